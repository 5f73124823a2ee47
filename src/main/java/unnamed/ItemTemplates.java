/*
 * Builds, once when the class loads, the static option rows and category factories that the
 * background panel assembles into sections. Fields initialize in textual order, so defaultText
 * exists before textTag aliases it, and the two table-driven arrays are filled by the build
 * methods during class loading. The empty arrays stand for sections that have no rows.
 */
package unnamed;

import com.lanlavo.base.common.BackgroundTextures;
import com.lanlavo.base.common.ColorPalette;
import com.lanlavo.base.common.ColorTables;

import collage.maker.photoeditor.R;

/**
 * The fixed rows of the background panel (ItemListFactory) and the category of each section. A
 * category's x is its label (a string resource); 0 marks a section without a label, which the
 * category bar does not show.
 */
public class ItemTemplates {
    public static final IntPair.IntPairFactory baseFactory = new IntPair.IntPairFactory(0);
    /**
     * Labelled with the blur category string; imageFactory, stickerFactory and colorFactory carry
     * the image, texture and color labels.
     */
    public static final IntPair.IntPairFactory textFactory = new IntPair.IntPairFactory(R.string.panels_category_blur);
    public static final IntPair.IntPairFactory imageFactory = new IntPair.IntPairFactory(R.string.panels_category_image);
    public static final IntPair.IntPairFactory stickerFactory = new IntPair.IntPairFactory(R.string.panels_category_texture);
    public static final IntPair.IntPairFactory fontFactory = new IntPair.IntPairFactory(0);
    public static final IntPair.IntPairFactory colorFactory = new IntPair.IntPairFactory(R.string.panels_category_color);
    public static final IntPair.IntPairFactory shadowFactory = new IntPair.IntPairFactory(0);
    public static final IntPair.IntPairFactory strokeFactory = new IntPair.IntPairFactory(0);
    public static final IntPair.IntPairFactory alignFactory = new IntPair.IntPairFactory(0);
    public static final IntPair.IntPairFactory spacingFactory = new IntPair.IntPairFactory(0);
    public static final IntPair.IntPairFactory opacityFactory = new IntPair.IntPairFactory(0);

    /**
     * Row between two sections (a type tag no option uses, so OptionAdapter shows a plain row).
     */
    public static final TypeTagBase separatorTag = new TypeTagBase((byte) 5) {
    };

    /**
     * First row of the single-photo panel: no background.
     */
    public static final TypeTagBase leadTag = new FallbackCodec();

    /**
     * The blurred-photo row that is not tied to one photo: its text is the path of a blurred photo
     * chosen elsewhere, or null for the first photo.
     */
    public static final TextData defaultText = new TextData();
    /**
     * The same object as defaultText, not a copy, so a text set on defaultText shows in this row
     * too.
     */
    public static final TypeTagBase textTag = defaultText;

    /**
     * The textures of BackgroundTextures row 2, each keyed by the entry at the same place in
     * ColorTables row 2 (ColorSlot.findColorIndex gives back the column).
     */
    public static final TypeTagBase[] leadingTags = buildTextures();
    public static final TypeTagBase[] colorTags = buildColors();
    public static final TypeTagBase[] fontTags = {};
    public static final TypeTagBase[] shadowTags = {};
    public static final TypeTagBase[] strokeTags = {};
    public static final TypeTagBase[] alignTags = {};
    public static final TypeTagBase[] spacingTags = {};
    public static final TypeTagBase[] opacityTags = {};

    private static TypeTagBase[] buildTextures() {
        // Both rows come from row 2 of their tables, and keys and textures are paired by column.
        int[] keys = ColorTables.colors[2];
        int[] textures = BackgroundTextures.resourceIds[2];
        // The shorter row sets the count, so a surplus entry in either table is left out instead
        // of indexing past the other: 10 keys and 8 textures give 8 slots.
        TypeTagBase[] tags = new TypeTagBase[Math.min(keys.length, textures.length)];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = new ColorSlot(keys[i], textures[i]);
        }
        return tags;
    }

    private static TypeTagBase[] buildColors() {
        // One ColorItem per palette entry, in palette order.
        TypeTagBase[] tags = new TypeTagBase[ColorPalette.colors.length];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = new ColorItem(ColorPalette.colors[i]);
        }
        return tags;
    }
}
