/*
 * Opens one collage photo for mosaic editing. onCreate measures the photo and asks BitmapLoader
 * for a copy scaled to fit the screen. BitmapLoader reports back through the main-thread handler.
 * When the load message arrives, a MosaicView sized to that bitmap is added and the OK button is
 * wired, and the finger's strokes collect in that view. OK hands a copy of the strokes to
 * saveCollage. The save message then writes the new path into the selected item before
 * returnToCollage, which is also where back, cancel and load failures end.
 */
package com.lanlavo.collage.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import collage.maker.photoeditor.R;

import com.lanlavo.base.common.ToastUtil;
import com.lanlavo.base.self.BaseActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import unnamed.BitmapLoader;
import unnamed.CollageItem;
import unnamed.Doodle;
import unnamed.EditState;
import unnamed.ImageUtils;
import unnamed.ScreenUtils;

/**
 * The mosaic screen (CollageActivity.openMosaicEditor), built like BlurActivity: it opens on photo
 * "2dRQmtIk" of the collage, pixelates it where the finger draws, and OK saves it through
 * BitmapLoader.saveCollage; the collage editor then shows the saved file.
 */
public class MosaicActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The layer read from EditState in onCreate; a successful save writes the new path into it.
     */
    private CollageItem selectedItem;
    private String imagePath;
    private BitmapLoader loader;
    private MosaicView mosaicView;

    /** BitmapLoader's messages: 3088 loaded, 3120 saved (obj = path), 3136/3137 failed. */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // Messages that arrive after finishing are dropped, so no view is added and no screen
            // is started from a closing activity.
            if (isFinishing()) return;
            switch (msg.what) {
                case 3088:
                    Bitmap photo = loader.getResult();
                    // The view is laid out at the bitmap's own size and centred, so touch
                    // coordinates equal bitmap pixels.
                    mosaicView = new MosaicView(MosaicActivity.this, loader, photo);
                    ViewGroup content = findViewById(R.id.by);
                    content.addView(mosaicView, new FrameLayout.LayoutParams(
                            photo.getWidth(), photo.getHeight(), Gravity.CENTER));
                    // OK is wired only here, so it cannot be pressed before mosaicView exists.
                    findViewById(R.id.ju).setOnClickListener(MosaicActivity.this);
                    break;
                case 3120:
                    selectedItem.imagePath = (String) msg.obj;
                    returnToCollage();
                    break;
                case 3136:
                case 3137:
                    // With no view yet, the failure came from loading, so the screen leaves and
                    // names the file. After loading, a failed save shows a message and keeps the
                    // user here.
                    if (mosaicView == null) {
                        ToastUtil.showMessage(new WeakReference<>(MosaicActivity.this),
                                getString(R.string.gh, new File(imagePath).getName()));
                        returnToCollage();
                    } else {
                        ToastUtil.showMessageRes(MosaicActivity.this, R.string.e8);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mosaic_activity);
        findViewById(R.id.ee).setOnClickListener(this);
        selectedItem = EditState.getInstance().getLayers()[getIntent().getIntExtra("2dRQmtIk", 0)];
        imagePath = selectedItem.getPath();

        // The photo is loaded at the size it is shown: fitted into the screen under the top bar.
        int boxWidth = ScreenUtils.getScreenSize(this).x;
        // On a 1080x2340 screen at density 3 with a 66 px status bar, the box is 1080 by 2340 - 66
        // - 144 = 2130 px.
        int boxHeight = ScreenUtils.getScreenSize(this).y - ScreenUtils.getStatusBarHeight(getResources())
                - ScreenUtils.dpToPx(this, 48);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the header is read, so outWidth and outHeight arrive without decoding any pixels.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, bounds);
        int width = bounds.outWidth;
        int height = bounds.outHeight;
        // A 90 or 270 degree EXIF rotation swaps the sides, so the fit is computed for the photo
        // as it is displayed.
        if (ImageUtils.getExifRotation(imagePath) % 180 != 0) {
            width = bounds.outHeight;
            height = bounds.outWidth;
        }
        // Never enlarges. A 4000x3000 photo in a 1080x2130 box gets min(0.27, 0.71) = 0.27 and
        // loads at 1080x810, while an 800x600 photo keeps scale 1.
        float scale = Math.min(1f, Math.min((float) boxWidth / width, (float) boxHeight / height));
        loader = new BitmapLoader(handler);
        loader.loadScaled(selectedItem, imagePath, Math.round(width * scale), Math.round(height * scale));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs even if loading never finished; the handler's isFinishing check covers any message
        // still on its way.
        loader.release();
    }

    private void returnToCollage() {
        Intent intent = new Intent(this, CollageActivity.class);
        intent.putExtra("uXiUdxPT", false);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back never saves, so any drawn strokes are dropped.
        returnToCollage();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.ju) {
            // The strokes are in the shown photo's pixels; the loader scales them to the saved size.
            loader.saveCollage(selectedItem, imagePath, mosaicView.photo.getWidth(), mosaicView.photo.getHeight(),
                    new ArrayList<>(mosaicView.strokes));
        } else {
            // Any other click, the R.id.ee button, leaves without saving.
            returnToCollage();
        }
    }

    /** Shows the photo with the mosaic (BitmapLoader.pixelate) under the finger's strokes. */
    private static class MosaicView extends View {
        /**
         * Finished strokes in drawing order, in view pixels, which equal the shown photo's pixels.
         */
        final ArrayList<Doodle> strokes = new ArrayList<>();
        private final BitmapLoader loader;
        private final Bitmap photo;
        /**
         * Pixelated once when the view is built, so each touch only re-renders the strokes.
         */
        private final Bitmap mosaic;
        private final Paint paint = new Paint();
        private final float brushWidth;
        private Doodle current;
        /**
         * Latest render of the strokes over the mosaic, drawn above the photo and recycled before
         * each replacement.
         */
        private Bitmap shown;

        MosaicView(Context context, BitmapLoader loader, Bitmap photo) {
            super(context);
            this.loader = loader;
            this.photo = photo;
            mosaic = loader.pixelate(photo, 1f);
            brushWidth = ScreenUtils.dpToPx(context, 48);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    // Each gesture starts a new Doodle. Only ACTION_UP adds it to strokes, so a
                    // cancelled gesture leaves nothing behind.
                    current = new Doodle();
                    current.strokeWidth = brushWidth;
                    current.color = Color.WHITE;
                    current.addPoint(new PointF(event.getX(), event.getY()));
                    break;
                case MotionEvent.ACTION_MOVE:
                    current.addPoint(new PointF(event.getX(), event.getY()));
                    break;
                case MotionEvent.ACTION_UP:
                    current.addPoint(new PointF(event.getX(), event.getY()));
                    strokes.add(current);
                    current = null;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    current = null;
                    break;
                default:
                    // Other actions, such as extra pointers, are consumed without a re-render.
                    return true;
            }
            if (shown != null) shown.recycle();
            // The in-progress stroke is included, so the mosaic shows under the finger while it
            // moves.
            shown = loader.renderWithLayers(mosaic, paint, strokes, current, 1f);
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The full photo is drawn first, and the rendered layer goes over it at the same
            // origin.
            canvas.drawBitmap(photo, 0, 0, null);
            if (shown != null) {
                canvas.drawBitmap(shown, 0, 0, null);
            }
        }
    }
}
