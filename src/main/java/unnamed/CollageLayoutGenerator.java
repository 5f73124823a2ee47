/*
 * Randomly tiles a 100x100 square into a requested number of rectangular pieces for a collage.
 * buildPieces drives the process: the first call splits the whole square through pickLayout and
 * turns the result by a random multiple of 90 degrees with rotateAndNormalize. Each later
 * recursive call removes one piece chosen by pickPiece and splits it again, until the target count
 * is reached. pickLayout stores the rectangle to split in currentParent, which the split methods
 * read, and createLayoutOfType draws the split percentages from randomSplitSize. Each piece keeps
 * its canvas position in minX/minY, its width and height in maxX/maxY, a four-corner outline
 * relative to its own origin, and its centre in lastPoint.
 */
package unnamed;

import android.graphics.Matrix;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class CollageLayoutGenerator {
    private Random random;
    /**
     * Working set of pieces; buildPieces clears it at depth 0 and swaps one piece for its split
     * halves at each deeper level.
     */
    private List<Stroke> pieces;
    /**
     * Scratch x values of the current shape's rotated outline, filled by rotateAndNormalize and
     * read then emptied by normalizeShape; yCoords holds the matching y values.
     */
    List<Float> xCoords;
    List<Float> yCoords;
    /**
     * Rectangle the split methods carve up; pickLayout must set it before createLayoutOfType runs.
     */
    private Stroke currentParent;
    /**
     * Number of picks pickPiece has rejected as too small since the last reset.
     */
    private int failedPicks;
    /**
     * Index of the previous pick, which randomIndexExcluding will not return next; it starts at 0.
     */
    private int lastPickIndex;
    private int pieceCount;
    /**
     * Smallest width and height, in the 0..100 units of the square, a piece may have to be picked
     * for further splitting; pickPiece lowers it when picks keep failing.
     */
    private int minPieceSize;

    public CollageLayoutGenerator(int shapeCount) {
        this.random = new Random();
        this.pieces = new ArrayList<>();
        this.xCoords = new ArrayList<>();
        this.yCoords = new ArrayList<>();
        this.failedPicks = 0;
        this.pieceCount = shapeCount;
        // With a shapeCount of zero this integer division throws ArithmeticException before
        // minPieceSize is set.
        int minSideArea = 10000 / shapeCount;
        // Example: 10 pieces give round(29.0) = 29, and 7 pieces give round(41.43) = 41.
        this.minPieceSize = Math.round(290.0F / shapeCount);
    }

    /**
     * Turns a rotated outline back into a piece. The bounding box of the values gathered in
     * xCoords and yCoords gives the new position (minX, minY) and size (maxX, maxY), and the
     * outline is shifted so its box starts at the local origin. The scratch lists must hold at
     * least one value, since Collections.min and max throw NoSuchElementException on an empty
     * list.
     */
    private void normalizeShape(Stroke shape) {
        shape.minX = Collections.min(this.xCoords).floatValue();
        shape.minY = Collections.min(this.yCoords).floatValue();
        shape.maxX = Collections.max(this.xCoords).floatValue() - shape.minX;
        shape.maxY = Collections.max(this.yCoords).floatValue() - shape.minY;
        // Emptying the lists here keeps the next shape's bounding box from including this shape's
        // points.
        this.xCoords.clear();
        this.yCoords.clear();
        for (PointF point : shape.points) {
            point.x -= shape.minX;
            point.y -= shape.minY;
        }
        // Centre of the piece in its own coordinates, matching what the split methods store.
        shape.lastPoint = new PointF(shape.maxX * 0.5F, shape.maxY * 0.5F);
    }

    /**
     * Draws two percentages for this depth and hands them to one of seven split patterns. The
     * first value sets horizontal proportions and the second vertical ones, where a pattern uses
     * them. A layoutType outside 0..6 returns an empty list. pickLayout asks only for types 0 and
     * 1.
     */
    private List<Stroke> createLayoutOfType(int layoutType, int depth) {
        float widthPercent = (float) this.randomSplitSize(depth);
        float heightPercent = (float) this.randomSplitSize(depth);
        List<Stroke> layout = new ArrayList<>();
        switch (layoutType) {
            case 0:
                layout = this.splitTopBottom(widthPercent, heightPercent);
                break;
            case 1:
                layout = this.splitLeftRight(widthPercent, heightPercent);
                break;
            case 2:
                layout = this.splitLeftIntoTwo(widthPercent, heightPercent);
                break;
            case 3:
                layout = this.splitTopLeftCorner(widthPercent, heightPercent);
                break;
            case 4:
                layout = this.splitTopLeftBottomStrip(widthPercent, heightPercent);
                break;
            case 5:
                layout = this.splitTopStripThenBottomPair(widthPercent, heightPercent);
                break;
            case 6:
                layout = this.splitIntoQuadrants(widthPercent, heightPercent);
        }

        return layout;
    }

    /**
     * Cuts currentParent with one horizontal line: the upper piece gets the second percentage of
     * its height and the lower piece the rest, both at full width. Example: a parent at (0,0) of
     * size 100x60 with 40 gives a 100x24 piece at y 0 and a 100x36 piece at y 24. Each outline
     * lists its corners from the local origin as top-left, top-right, bottom-right, bottom-left.
     */
    private List<Stroke> splitTopBottom(float depthRatio, float depth) {
        List<Stroke> shape = new ArrayList<>();
        Stroke topHalf = new Stroke();
        topHalf.minX = this.currentParent.minX;
        topHalf.minY = this.currentParent.minY;
        topHalf.maxX = this.currentParent.maxX;
        topHalf.maxY = depth / 100.0F * this.currentParent.maxY;
        topHalf.lastPoint = new PointF(topHalf.maxX * 0.5F, topHalf.maxY * 0.5F);
        Stroke bottomHalf = new Stroke();
        bottomHalf.minX = this.currentParent.minX;
        bottomHalf.minY = this.currentParent.minY + topHalf.maxY;
        bottomHalf.maxX = this.currentParent.maxX;
        bottomHalf.maxY = this.currentParent.maxY - topHalf.maxY;
        bottomHalf.lastPoint = new PointF(bottomHalf.maxX * 0.5F, bottomHalf.maxY * 0.5F);
        List<PointF> topPoints = new ArrayList<>();
        topPoints.add(new PointF(0.0F, 0.0F));
        topPoints.add(new PointF(topHalf.maxX, 0.0F));
        topPoints.add(new PointF(topHalf.maxX, topHalf.maxY));
        topPoints.add(new PointF(0.0F, topHalf.maxY));
        List<PointF> bottomPoints = new ArrayList<>();
        bottomPoints.add(new PointF(0.0F, 0.0F));
        bottomPoints.add(new PointF(bottomHalf.maxX, 0.0F));
        bottomPoints.add(new PointF(bottomHalf.maxX, bottomHalf.maxY));
        bottomPoints.add(new PointF(0.0F, bottomHalf.maxY));
        topHalf.points = topPoints;
        bottomHalf.points = bottomPoints;
        shape.add(topHalf);
        shape.add(bottomHalf);
        return shape;
    }

    /**
     * Cuts currentParent with one vertical line: the left piece gets the first percentage of its
     * width and the right piece the remainder, both at full height. Example: a 100x100 parent with
     * 45 yields widths 45 and 55, with the right piece starting at x 45.
     */
    private List<Stroke> splitLeftRight(float depthRatio, float bottom) {
        List<Stroke> shapes = new ArrayList<>();
        Stroke leftHalf = new Stroke();
        leftHalf.minX = this.currentParent.minX;
        leftHalf.minY = this.currentParent.minY;
        leftHalf.maxX = depthRatio / 100.0F * this.currentParent.maxX;
        leftHalf.maxY = this.currentParent.maxY;
        leftHalf.lastPoint = new PointF(leftHalf.maxX * 0.5F, leftHalf.maxY * 0.5F);
        Stroke rightHalf = new Stroke();
        rightHalf.minX = this.currentParent.minX + leftHalf.maxX;
        rightHalf.minY = this.currentParent.minY;
        rightHalf.maxX = this.currentParent.maxX - leftHalf.maxX;
        rightHalf.maxY = this.currentParent.maxY;
        rightHalf.lastPoint = new PointF(rightHalf.maxX * 0.5F, rightHalf.maxY * 0.5F);
        List<PointF> leftPoints = new ArrayList<>();
        leftPoints.add(new PointF(0.0F, 0.0F));
        leftPoints.add(new PointF(leftHalf.maxX, 0.0F));
        leftPoints.add(new PointF(leftHalf.maxX, leftHalf.maxY));
        leftPoints.add(new PointF(0.0F, leftHalf.maxY));
        List<PointF> rightPoints = new ArrayList<>();
        rightPoints.add(new PointF(0.0F, 0.0F));
        rightPoints.add(new PointF(rightHalf.maxX, 0.0F));
        rightPoints.add(new PointF(rightHalf.maxX, rightHalf.maxY));
        rightPoints.add(new PointF(0.0F, rightHalf.maxY));
        leftHalf.points = leftPoints;
        rightHalf.points = rightPoints;
        shapes.add(leftHalf);
        shapes.add(rightHalf);
        return shapes;
    }

    /**
     * Makes a full-height left column leftRatio percent wide and splits the remaining right column
     * horizontally. The right column's first piece (rightBottom) sits at the parent's top edge
     * with bottomLeftHeight percent of the height; rightTop fills the space beneath it.
     */
    private List<Stroke> splitLeftIntoTwo(float leftRatio, float bottomLeftHeight) {
        List<Stroke> shape = new ArrayList<>();
        Stroke leftTop = new Stroke();
        leftTop.minX = this.currentParent.minX;
        leftTop.minY = this.currentParent.minY;
        leftTop.maxX = leftRatio / 100.0F * this.currentParent.maxX;
        leftTop.maxY = this.currentParent.maxY;
        leftTop.lastPoint = new PointF(leftTop.maxX * 0.5F, leftTop.maxY * 0.5F);
        Stroke rightBottom = new Stroke();
        rightBottom.minX = this.currentParent.minX + leftTop.maxX;
        rightBottom.minY = this.currentParent.minY;
        rightBottom.maxX = this.currentParent.maxX - leftTop.maxX;
        // Example: a 100x100 parent with 50 and 40 gives a 50x100 left piece, a 50x40 piece at
        // (50,0) and a 50x60 piece at (50,40).
        rightBottom.maxY = bottomLeftHeight / 100.0F * this.currentParent.maxY;
        rightBottom.lastPoint = new PointF(rightBottom.maxX * 0.5F, rightBottom.maxY * 0.5F);
        Stroke rightTop = new Stroke();
        rightTop.minX = rightBottom.minX;
        rightTop.minY = this.currentParent.minY + rightBottom.maxY;
        rightTop.maxX = rightBottom.maxX;
        rightTop.maxY = this.currentParent.maxY - rightBottom.maxY;
        rightTop.lastPoint = new PointF(rightTop.maxX * 0.5F, rightTop.maxY * 0.5F);
        List<PointF> leftTopPoints = new ArrayList<>();
        leftTopPoints.add(new PointF(0.0F, 0.0F));
        leftTopPoints.add(new PointF(leftTop.maxX, 0.0F));
        leftTopPoints.add(new PointF(leftTop.maxX, leftTop.maxY));
        leftTopPoints.add(new PointF(0.0F, leftTop.maxY));
        List<PointF> rightBottomPoints = new ArrayList<>();
        rightBottomPoints.add(new PointF(0.0F, 0.0F));
        rightBottomPoints.add(new PointF(rightBottom.maxX, 0.0F));
        rightBottomPoints.add(new PointF(rightBottom.maxX, rightBottom.maxY));
        rightBottomPoints.add(new PointF(0.0F, rightBottom.maxY));
        List<PointF> rightTopPoints = new ArrayList<>();
        rightTopPoints.add(new PointF(0.0F, 0.0F));
        rightTopPoints.add(new PointF(rightTop.maxX, 0.0F));
        rightTopPoints.add(new PointF(rightTop.maxX, rightTop.maxY));
        rightTopPoints.add(new PointF(0.0F, rightTop.maxY));
        leftTop.points = leftTopPoints;
        rightBottom.points = rightBottomPoints;
        rightTop.points = rightTopPoints;
        shape.add(leftTop);
        shape.add(rightBottom);
        shape.add(rightTop);
        return shape;
    }

    /**
     * Splits into an upper-left block of the given width and height percentages, a full-height
     * column to its right, and a block of the same width under the upper-left one. Example:
     * 100x100 with 60 and 30 gives 60x30 at (0,0), 40x100 at (60,0) and 60x70 at (0,30).
     */
    private List<Stroke> splitTopLeftCorner(float horizontalRatio, float verticalRatio) {
        List<Stroke> shape = new ArrayList<>();
        Stroke topLeft = new Stroke();
        topLeft.minX = this.currentParent.minX;
        topLeft.minY = this.currentParent.minY;
        topLeft.maxX = horizontalRatio / 100.0F * this.currentParent.maxX;
        topLeft.maxY = verticalRatio / 100.0F * this.currentParent.maxY;
        topLeft.lastPoint = new PointF(topLeft.maxX * 0.5F, topLeft.maxY * 0.5F);
        Stroke topRight = new Stroke();
        topRight.minX = this.currentParent.minX + topLeft.maxX;
        topRight.minY = this.currentParent.minY;
        topRight.maxX = this.currentParent.maxX - topLeft.maxX;
        topRight.maxY = this.currentParent.maxY;
        topRight.lastPoint = new PointF(topRight.maxX * 0.5F, topRight.maxY * 0.5F);
        Stroke bottomLeft = new Stroke();
        bottomLeft.minX = this.currentParent.minX;
        bottomLeft.minY = this.currentParent.minY + topLeft.maxY;
        bottomLeft.maxX = topLeft.maxX;
        bottomLeft.maxY = this.currentParent.maxY - topLeft.maxY;
        bottomLeft.lastPoint = new PointF(bottomLeft.maxX * 0.5F, bottomLeft.maxY * 0.5F);
        List<PointF> topLeftPoints = new ArrayList<>();
        topLeftPoints.add(new PointF(0.0F, 0.0F));
        topLeftPoints.add(new PointF(topLeft.maxX, 0.0F));
        topLeftPoints.add(new PointF(topLeft.maxX, topLeft.maxY));
        topLeftPoints.add(new PointF(0.0F, topLeft.maxY));
        List<PointF> topRightPoints = new ArrayList<>();
        topRightPoints.add(new PointF(0.0F, 0.0F));
        topRightPoints.add(new PointF(topRight.maxX, 0.0F));
        topRightPoints.add(new PointF(topRight.maxX, topRight.maxY));
        topRightPoints.add(new PointF(0.0F, topRight.maxY));
        List<PointF> bottomLeftPoints = new ArrayList<>();
        bottomLeftPoints.add(new PointF(0.0F, 0.0F));
        bottomLeftPoints.add(new PointF(bottomLeft.maxX, 0.0F));
        bottomLeftPoints.add(new PointF(bottomLeft.maxX, bottomLeft.maxY));
        bottomLeftPoints.add(new PointF(0.0F, bottomLeft.maxY));
        topLeft.points = topLeftPoints;
        topRight.points = topRightPoints;
        bottomLeft.points = bottomLeftPoints;
        shape.add(topLeft);
        shape.add(topRight);
        shape.add(bottomLeft);
        return shape;
    }

    /**
     * Splits into two side-by-side blocks sharing the top verticalRatio percent of the height, the
     * left one horizontalRatio percent wide, above a full-width strip holding the rest. Example:
     * 100x100 with 60 and 30 gives 60x30 at (0,0), 40x30 at (60,0) and 100x70 at (0,30).
     */
    private List<Stroke> splitTopLeftBottomStrip(float horizontalRatio, float verticalRatio) {
        List<Stroke> shapes = new ArrayList<>();
        Stroke topLeft = new Stroke();
        topLeft.minX = this.currentParent.minX;
        topLeft.minY = this.currentParent.minY;
        topLeft.maxX = horizontalRatio / 100.0F * this.currentParent.maxX;
        topLeft.maxY = verticalRatio / 100.0F * this.currentParent.maxY;
        topLeft.lastPoint = new PointF(topLeft.maxX * 0.5F, topLeft.maxY * 0.5F);
        Stroke topRight = new Stroke();
        topRight.minX = this.currentParent.minX + topLeft.maxX;
        topRight.minY = this.currentParent.minY;
        topRight.maxX = this.currentParent.maxX - topLeft.maxX;
        topRight.maxY = topLeft.maxY;
        topRight.lastPoint = new PointF(topRight.maxX * 0.5F, topRight.maxY * 0.5F);
        Stroke bottom = new Stroke();
        bottom.minX = this.currentParent.minX;
        bottom.minY = this.currentParent.minY + topLeft.maxY;
        bottom.maxX = this.currentParent.maxX;
        bottom.maxY = this.currentParent.maxY - topRight.maxY;
        bottom.lastPoint = new PointF(bottom.maxX * 0.5F, bottom.maxY * 0.5F);
        List<PointF> topLeftPoints = new ArrayList<>();
        topLeftPoints.add(new PointF(0.0F, 0.0F));
        topLeftPoints.add(new PointF(topLeft.maxX, 0.0F));
        topLeftPoints.add(new PointF(topLeft.maxX, topLeft.maxY));
        topLeftPoints.add(new PointF(0.0F, topLeft.maxY));
        List<PointF> topRightPoints = new ArrayList<>();
        topRightPoints.add(new PointF(0.0F, 0.0F));
        topRightPoints.add(new PointF(topRight.maxX, 0.0F));
        topRightPoints.add(new PointF(topRight.maxX, topRight.maxY));
        topRightPoints.add(new PointF(0.0F, topRight.maxY));
        List<PointF> bottomPoints = new ArrayList<>();
        bottomPoints.add(new PointF(0.0F, 0.0F));
        bottomPoints.add(new PointF(bottom.maxX, 0.0F));
        bottomPoints.add(new PointF(bottom.maxX, bottom.maxY));
        bottomPoints.add(new PointF(0.0F, bottom.maxY));
        topLeft.points = topLeftPoints;
        topRight.points = topRightPoints;
        bottom.points = bottomPoints;
        shapes.add(topLeft);
        shapes.add(topRight);
        shapes.add(bottom);
        return shapes;
    }

    /**
     * Splits into a full-width strip holding topStripHeight percent of the height above a row of
     * two pieces, the left one leftRatio percent wide. The returned list runs strip, right piece,
     * left piece.
     */
    private List<Stroke> splitTopStripThenBottomPair(float leftRatio, float topStripHeight) {
        List<Stroke> shapes = new ArrayList<>();
        Stroke topStrip = new Stroke();
        topStrip.minX = this.currentParent.minX;
        topStrip.minY = this.currentParent.minY;
        topStrip.maxX = this.currentParent.maxX;
        topStrip.maxY = topStripHeight / 100.0F * this.currentParent.maxY;
        topStrip.lastPoint = new PointF(topStrip.maxX * 0.5F, topStrip.maxY * 0.5F);
        Stroke bottomLeft = new Stroke();
        bottomLeft.minX = this.currentParent.minX;
        bottomLeft.minY = this.currentParent.minY + topStrip.maxY;
        bottomLeft.maxX = leftRatio / 100.0F * this.currentParent.maxX;
        bottomLeft.maxY = this.currentParent.maxY - topStrip.maxY;
        bottomLeft.lastPoint = new PointF(bottomLeft.maxX * 0.5F, bottomLeft.maxY * 0.5F);
        Stroke bottomRight = new Stroke();
        bottomRight.minX = this.currentParent.minX + bottomLeft.maxX;
        bottomRight.minY = bottomLeft.minY;
        bottomRight.maxX = this.currentParent.maxX - bottomLeft.maxX;
        bottomRight.maxY = bottomLeft.maxY;
        bottomRight.lastPoint = new PointF(bottomRight.maxX * 0.5F, bottomRight.maxY * 0.5F);
        List<PointF> topStripPoints = new ArrayList<>();
        topStripPoints.add(new PointF(0.0F, 0.0F));
        topStripPoints.add(new PointF(topStrip.maxX, 0.0F));
        topStripPoints.add(new PointF(topStrip.maxX, topStrip.maxY));
        topStripPoints.add(new PointF(0.0F, topStrip.maxY));
        List<PointF> bottomRightPoints = new ArrayList<>();
        bottomRightPoints.add(new PointF(0.0F, 0.0F));
        bottomRightPoints.add(new PointF(bottomRight.maxX, 0.0F));
        bottomRightPoints.add(new PointF(bottomRight.maxX, bottomRight.maxY));
        bottomRightPoints.add(new PointF(0.0F, bottomRight.maxY));
        List<PointF> bottomLeftPoints = new ArrayList<>();
        bottomLeftPoints.add(new PointF(0.0F, 0.0F));
        bottomLeftPoints.add(new PointF(bottomLeft.maxX, 0.0F));
        bottomLeftPoints.add(new PointF(bottomLeft.maxX, bottomLeft.maxY));
        bottomLeftPoints.add(new PointF(0.0F, bottomLeft.maxY));
        topStrip.points = topStripPoints;
        bottomRight.points = bottomRightPoints;
        bottomLeft.points = bottomLeftPoints;
        shapes.add(topStrip);
        shapes.add(bottomRight);
        shapes.add(bottomLeft);
        return shapes;
    }

    /**
     * Splits into four blocks meeting at one cross point set by the two percentages, listed
     * clockwise from top-left. Example: 100x100 with 40 and 70 gives 40x70 at (0,0), 60x70 at
     * (40,0), 60x30 at (40,70) and 40x30 at (0,70).
     */
    private List<Stroke> splitIntoQuadrants(float horizontalRatio, float verticalRatio) {
        List<Stroke> shapes = new ArrayList<>();
        Stroke topLeft = new Stroke();
        topLeft.minX = this.currentParent.minX;
        topLeft.minY = this.currentParent.minY;
        topLeft.maxX = horizontalRatio / 100.0F * this.currentParent.maxX;
        topLeft.maxY = verticalRatio / 100.0F * this.currentParent.maxY;
        topLeft.lastPoint = new PointF(topLeft.maxX * 0.5F, topLeft.maxY * 0.5F);
        Stroke topRight = new Stroke();
        topRight.minX = topLeft.minX + topLeft.maxX;
        topRight.minY = topLeft.minY;
        topRight.maxX = this.currentParent.maxX - topLeft.maxX;
        topRight.maxY = topLeft.maxY;
        topRight.lastPoint = new PointF(topRight.maxX * 0.5F, topRight.maxY * 0.5F);
        Stroke bottomRight = new Stroke();
        bottomRight.minX = topRight.minX;
        bottomRight.minY = topRight.minY + topRight.maxY;
        bottomRight.maxX = topRight.maxX;
        bottomRight.maxY = this.currentParent.maxY - topLeft.maxY;
        bottomRight.lastPoint = new PointF(bottomRight.maxX * 0.5F, bottomRight.maxY * 0.5F);
        Stroke bottomLeft = new Stroke();
        bottomLeft.minX = topLeft.minX;
        bottomLeft.minY = bottomRight.minY;
        bottomLeft.maxX = topLeft.maxX;
        bottomLeft.maxY = bottomRight.maxY;
        bottomLeft.lastPoint = new PointF(bottomLeft.maxX * 0.5F, bottomLeft.maxY * 0.5F);
        List<PointF> topLeftPoints = new ArrayList<>();
        topLeftPoints.add(new PointF(0.0F, 0.0F));
        topLeftPoints.add(new PointF(topLeft.maxX, 0.0F));
        topLeftPoints.add(new PointF(topLeft.maxX, topLeft.maxY));
        topLeftPoints.add(new PointF(0.0F, topLeft.maxY));
        List<PointF> topRightPoints = new ArrayList<>();
        topRightPoints.add(new PointF(0.0F, 0.0F));
        topRightPoints.add(new PointF(topRight.maxX, 0.0F));
        topRightPoints.add(new PointF(topRight.maxX, topRight.maxY));
        topRightPoints.add(new PointF(0.0F, topRight.maxY));
        List<PointF> bottomRightPoints = new ArrayList<>();
        bottomRightPoints.add(new PointF(0.0F, 0.0F));
        bottomRightPoints.add(new PointF(bottomRight.maxX, 0.0F));
        bottomRightPoints.add(new PointF(bottomRight.maxX, bottomRight.maxY));
        bottomRightPoints.add(new PointF(0.0F, bottomRight.maxY));
        List<PointF> bottomLeftPoints = new ArrayList<>();
        bottomLeftPoints.add(new PointF(0.0F, 0.0F));
        bottomLeftPoints.add(new PointF(bottomLeft.maxX, 0.0F));
        bottomLeftPoints.add(new PointF(bottomLeft.maxX, bottomLeft.maxY));
        bottomLeftPoints.add(new PointF(0.0F, bottomLeft.maxY));
        topLeft.points = topLeftPoints;
        topRight.points = topRightPoints;
        bottomRight.points = bottomRightPoints;
        bottomLeft.points = bottomLeftPoints;
        shapes.add(topLeft);
        shapes.add(topRight);
        shapes.add(bottomRight);
        shapes.add(bottomLeft);
        return shapes;
    }

    /**
     * Chooses between a top/bottom split (0) and a left/right split (1) for parent. With at most
     * four target pieces the choice is random. Otherwise the cut crosses the longer side, so a
     * 100x60 parent is split left/right and a square one top/bottom.
     */
    private List<Stroke> pickLayout(int numPieces, int depth, Stroke parent) {
        // Must be set before the split runs, since each split method reads the parent rectangle
        // from this field.
        this.currentParent = parent;
        int layoutType = 1;
        if (this.pieceCount <= 4) {
            layoutType = this.random.nextInt(2);
        } else if (numPieces <= 2) {
            if (depth != 0) {
                layoutType = parent.maxX > parent.maxY ? 1 : 0;
            } else {
                this.random.nextInt(2);
                layoutType = parent.maxX > parent.maxY ? 1 : 0;
            }
        } else if (numPieces <= 3) {
            this.random.nextInt(2);
            layoutType = parent.maxX > parent.maxY ? 1 : 0;
        } else {
            this.random.nextInt(2);
            layoutType = parent.maxX > parent.maxY ? 1 : 0;
        }

        return this.createLayoutOfType(layoutType, depth);
    }

    /**
     * Draws a uniform index in [0, bound) and draws again, recursively, while it equals
     * lastPickIndex. bound must be positive, as Random.nextInt throws IllegalArgumentException
     * otherwise.
     */
    private synchronized int randomIndexExcluding(int bound) {
        int newIndex = this.random.nextInt(bound);
        return newIndex == this.lastPickIndex ? this.randomIndexExcluding(bound) : newIndex;
    }

    /**
     * Picks a random piece to split next, never the same index twice in a row. When the list holds
     * more than four pieces, a piece narrower or shorter than minPieceSize is rejected and the
     * pick is retried, and each rejection counts toward failedPicks.
     */
    private Stroke pickPiece(List<Stroke> shapes, int depth) {
        // Once as many picks have failed as there are pieces, the limit drops by 30 percent with
        // truncation, for example 29 to 20 (from 20.3), and counting starts over, so repeated
        // misses make smaller pieces acceptable.
        if (this.failedPicks >= shapes.size()) {
            // Too many rejected picks: relax the minimum size
            this.minPieceSize = (int) ((float) this.minPieceSize * 0.7F);
            this.failedPicks = 0;
        }

        // The index is stored before the piece is checked, so a rejected index is excluded from
        // the immediate retry.
        this.lastPickIndex = this.randomIndexExcluding(shapes.size());
        Stroke piece = shapes.get(this.lastPickIndex);
        // With four or fewer pieces any pick is accepted, whatever its size.
        if (shapes.size() > 4 && (piece.maxX < (float) this.minPieceSize || piece.maxY < (float) this.minPieceSize)) {
            ++this.failedPicks;
            return this.pickPiece(shapes, depth - 2);
        } else {
            return piece;
        }
    }

    /**
     * Returns a split percentage. At depth 0 it is 60..69 with at most four target pieces, else
     * 37..66. At depth 1 it is 33..67 or 39..63 on the same condition, and deeper it is 37..61.
     * Example: nextInt(30) returning 12 at depth 0 with ten pieces gives 49.
     */
    private int randomSplitSize(int depth) {
        if (depth == 0) {
            return this.pieceCount <= 4 ? this.random.nextInt(10) + 60 : this.random.nextInt(30) + 37;
        } else {
            return depth == 1 ? (this.pieceCount <= 4 ? this.random.nextInt(35) + 33 : this.random.nextInt(25) + 39) : this.random.nextInt(25) + 37;
        }
    }

    // Rotates every shape around the centre of the 100x100 area and shifts the start corner of its outline
    protected synchronized List<Stroke> rotateAndNormalize(List<Stroke> shapes, boolean keepPosition) {
        // direction is the turn in degrees; numRotations is the offset, in array slots, of the
        // outline's new first corner. Case 0 leaves shapes unturned.
        int direction = 0;
        int numRotations = 0;
        // Uses a fresh Random rather than the field, picking one of seven turns with equal chance.
        switch (new Random().nextInt(7)) {
            case 0:
            default:
                break;
            case 1:
                direction = 90;
                numRotations = -2;
                break;
            case 2:
                direction = 180;
                numRotations = -4;
                break;
            case 3:
                direction = 270;
                numRotations = -6;
                break;
            case 4:
                direction = -90;
                numRotations = 2;
                break;
            case 5:
                direction = -180;
                numRotations = 4;
                break;
            case 6:
                direction = -270;
                numRotations = 6;
        }

        List<Stroke> newShapes = new ArrayList<>();
        for (Stroke shape : shapes) {
            Stroke newShape = shape.clone();
            List<PointF> points = newShape.points;
            // With keepPosition the local corners are first moved to canvas coordinates, so
            // rotating about the canvas centre (50,50) also moves the piece to its turned place.
            if (keepPosition) {
                for (PointF point : points) {
                    point.x += newShape.minX;
                    point.y += newShape.minY;
                }
            }
            int size = points.size();
            // Points are flattened to x0,y0,x1,y1,... as Matrix.mapPoints expects.
            float src[] = new float[size * 2];
            int srcIndex = 0;
            for (int pointIndex = 0; pointIndex < size; ++pointIndex) {
                src[srcIndex++] = points.get(pointIndex).x;
                src[srcIndex++] = points.get(pointIndex).y;
            }
            float dst[] = src.clone();
            Matrix matrix = new Matrix();
            // On Android's y-down canvas a positive angle turns clockwise. Example for 90 degrees:
            // a piece at (0,0) of size 40x100 has corners (0,0),(40,0),(40,100),(0,100), which map
            // to (100,0),(100,40),(0,40),(0,0).
            matrix.postRotate((float) direction, 50.0F, 50.0F);
            matrix.mapPoints(dst, src);
            int length = dst.length;
            List<PointF> rotatedPoints = new ArrayList<>();
            int startIndex;
            // Picks the slot where the rotated outline must start so it again begins at its
            // top-left corner and keeps its corner order. For four corners (length 8): 90 gives
            // 8-2=6, the old bottom-left; 180 gives 4, the old bottom-right; 270 gives 2, the old
            // top-right; -90, -180 and -270 give 2, 4 and 6; 0 gives 0. In the example above the
            // outline becomes (0,0),(100,0),(100,40),(0,40).
            if (direction > 0) {
                startIndex = numRotations + length;
            } else {
                startIndex = 0 + numRotations;
            }

            // index advances twice per pass, once inside the constructor call and once in the loop
            // header, so each pass reads one x,y pair. This loop takes the pairs from startIndex
            // to the end, and the next loop wraps round to the pairs before it.
            for (int index = startIndex; index < length; ++index) {
                PointF point = new PointF(dst[index++], dst[index]);
                this.xCoords.add(Float.valueOf(point.x));
                this.yCoords.add(Float.valueOf(point.y));
                rotatedPoints.add(point);
            }

            for (int index = 0; index < startIndex; ++index) {
                PointF point = new PointF(dst[index++], dst[index]);
                this.xCoords.add(Float.valueOf(point.x));
                this.yCoords.add(Float.valueOf(point.y));
                rotatedPoints.add(point);
            }

            newShape.points = rotatedPoints;
            // normalizeShape then gives the piece its new box; in the example that is position
            // (0,0) and size 100x40.
            this.normalizeShape(newShape);
            newShapes.add(newShape);
        }

        return newShapes;
    }

    /**
     * Builds the layout by recursion on depth and returns the generator's own pieces list, which
     * the next call with depth 0 clears. Callers start a new layout with depth 0.
     */
    protected List<Stroke> buildPieces(int depth) {
        if (depth == 0) {
            this.pieces.clear();
            Stroke stroke = new Stroke();
            stroke.minX = 0.0F;
            stroke.minY = 0.0F;
            stroke.maxX = 100.0F;
            stroke.maxY = 100.0F;
            // The root split is the only one passed through rotateAndNormalize, so its two pieces
            // take one of the square's orientations with positions on the canvas; later splits
            // work on those positions directly.
            List<Stroke> rotated = this.rotateAndNormalize(this.pickLayout(this.pieceCount, 0, stroke), true);
            this.pieces.addAll(rotated);
        } else {
            // Each level starts its rejection count afresh; minPieceSize is not reset and stays
            // lowered.
            this.failedPicks = 0;
            Stroke piece = this.pickPiece(this.pieces, depth);
            this.pieces.remove(piece);
            // The chosen piece is replaced by its two halves, so the count grows by one per level;
            // for pieceCount 5 it goes 2, 3, 4, 5. numPieces is the count still missing after the
            // removal.
            this.pieces.addAll(this.pickLayout(this.pieceCount - this.pieces.size(), depth + 1, piece));
        }

        // Stops once the list holds at least pieceCount pieces; with pieceCount 1 the root split
        // already gives two.
        return this.pieces.size() < this.pieceCount ? this.buildPieces(depth + 1) : this.pieces;
    }
}
