/*
 * Lets the user paint a blur or clear mask over one collage layer's image, then saves the result
 * as a JPEG in the cache directory and points that layer at the new file. onCreate picks the layer
 * from the shared EditState by the index in the intent, loads its original image (or its current
 * one) into a MaskPaintView sized to the decoded image, and wires the two seek bars and the two
 * mode toggles. The file write runs on a background thread and posts back to the UI thread, which
 * updates the layer and returns to CollageActivity only if the screen is still open.
 */
package com.lanlavo.collage.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import collage.maker.photoeditor.R;

import com.lanlavo.base.AppHelper;
import com.lanlavo.base.common.ToastUtil;
import com.lanlavo.base.self.BaseActivity;
import com.lanlavo.collage.widget.CheckedImageView;

import java.io.IOException;

import unnamed.AppPreferences;
import unnamed.BitmapDecoder;
import unnamed.CollageItem;
import unnamed.EditState;
import unnamed.ImageFileUtil;
import unnamed.MaskPaintView;

public class BlurActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {
    private String imagePath;
    private View levelPanel;
    private SeekBar seekBar;
    private MaskPaintView blurView;
    private CollageItem selectedItem;
    /**
     * Stroke widths are remembered per mode so that switching modes restores the last width used
     * in that mode; both start at MaskPaintView.strokeWidth.
     */
    private int blurProgress, clearProgress;
    private View seekContainer;
    private CheckedImageView blurOption;
    private CheckedImageView clearOption;

    /**
     * The setProgress call here is not from the user, so onProgressChanged ignores it and the
     * stored width for the other mode is left unchanged.
     */
    private void switchMode(boolean useBlur) {
        if (useBlur) {
            blurOption.setChecked(true);
            clearOption.setChecked(false);
            levelPanel.setVisibility(View.VISIBLE);
            seekBar.setProgress(blurProgress);
            blurView.setClearMode(false);
        } else {
            blurOption.setChecked(false);
            clearOption.setChecked(true);
            levelPanel.setVisibility(View.GONE);
            seekBar.setProgress(clearProgress);
            blurView.setClearMode(true);
        }
    }

    private void onConfirm() {
        saveBlurredImage();
    }

    private void returnToCollage() {
        Intent intent = new Intent(this, CollageActivity.class);
        // The boolean extra is always false on this route; CollageActivity decides what it means.
        intent.putExtra("uXiUdxPT", false);
        startActivity(intent);
        finish();
    }

    private void saveBlurredImage() {
        // The mask bitmap is built on the UI thread before the worker starts, so the worker only
        // compresses and writes it.
        final Bitmap bitmap = blurView.createMaskBitmap(
                imagePath, AppPreferences.getStoredInt(getApplicationContext()));

        new Thread() {
            @Override
            public void run() {
                // A millisecond timestamp keeps repeated saves from overwriting each other unless
                // two land in the same millisecond.
                String filename = System.currentTimeMillis() + "_blur.jpg";
                try {
                    ImageFileUtil.saveBitmap(AppHelper.getContext(), bitmap,
                            getCacheDir().getPath(), filename, Bitmap.CompressFormat.JPEG);
                } catch (IOException e) {
                    e.printStackTrace();
                    // Stay on this screen so the edit is kept and the user can try again.
                    AppHelper.getInstance().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The screen may have finished while the write was running, so the
                            // error toast is shown only if it is still open.
                            if (!isFinishing()) {
                                ToastUtil.showMessageRes(BlurActivity.this, R.string.e8);
                            }
                        }
                    });
                    return;
                }

                // Rebuilds the same cache directory and filename that were passed to saveBitmap.
                final String filePath = getCacheDir() + "/" + filename;
                AppHelper.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // If the screen closed during the save, the layer keeps its old path.
                        if (isFinishing()) {
                            return;
                        }

                        // onCreate prefers getOriginalPath, so a later visit starts from that path
                        // when it is set rather than from this blurred file.
                        selectedItem.imagePath = filePath;
                        returnToCollage();
                    }
                });
            }
        }.start();
    }

    @Override
    public void onBackPressed() {
        returnToCollage();
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after finish, such as a second confirm tap, are dropped.
        if (isFinishing())
            return;

        switch (view.getId()) {
            case R.id.ju:
                onConfirm();
                break;

            case R.id.ee:
                returnToCollage();
                break;

            case R.id.bx:
                // Tapping the mode that is already active does nothing.
                if (blurOption.isChecked()) {
                    return;
                }
                switchMode(true);
                break;

            case R.id.ea:
                if (clearOption.isChecked()) {
                    return;
                }
                switchMode(false);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.a2);
        findViewById(R.id.ju).setOnClickListener(this);
        findViewById(R.id.ee).setOnClickListener(this);

        seekContainer = findViewById(R.id.n3);
        levelPanel = findViewById(R.id.ey);
        seekBar = seekContainer.findViewById(R.id.n4);
        SeekBar levelBar = levelPanel.findViewById(R.id.ez);
        // One value seeds the bar and both remembered widths.
        seekBar.setProgress(clearProgress = blurProgress = MaskPaintView.strokeWidth);
        levelBar.setProgress(MaskPaintView.blurLevel);
        seekBar.setOnSeekBarChangeListener(this);
        levelBar.setOnSeekBarChangeListener(this);

        blurOption = (CheckedImageView) findViewById(R.id.bx);
        clearOption = (CheckedImageView) findViewById(R.id.ea);
        // The screen opens with the clear toggle checked, so stroke bar drags update clearProgress
        // until blur is chosen.
        clearOption.setChecked(true);
        blurOption.setOnClickListener(this);
        clearOption.setOnClickListener(this);

        blurView = new MaskPaintView(this);

        // With no layers in the shared state there is nothing to edit; the layer index defaults to
        // 0 when the intent has none.
        if (EditState.getInstance().getLayers() == null) {
            finish();
            return;
        }

        selectedItem = EditState.getInstance().getLayers()[getIntent().getIntExtra("2dRQmtIk", 0)];
        // Get original image path.
        imagePath = selectedItem.getOriginalPath();
        if (imagePath == null) {
            // The original picture may not be set;
            // fall back to the current image path.
            imagePath = selectedItem.imagePath;
        }

        if (imagePath == null) {
            finish();
            return;
        }

        // loadImage gives the decoded size, or null when the image can't be loaded, which closes
        // the screen; otherwise the view is centered at exactly that size.
        BitmapDecoder.ImageSize size = blurView.loadImage(imagePath);
        if (size == null) {
            finish();
            return;
        }

        ViewGroup content = findViewById(R.id.by);
        FrameLayout.LayoutParams imageLp = new FrameLayout.LayoutParams(
                size.width, size.height, Gravity.CENTER);
        content.addView(blurView, imageLp);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags count, so programmatic setProgress calls from onCreate and switchMode
        // change nothing.
        if (isFinishing() || fromUser == false) {
            return;
        }

        if (seekBar == this.seekBar) {
            // The offset keeps the stroke width at 5 or more: progress 0 gives width 5, and 20
            // gives 25.
            progress += 5;
            if (clearOption.isChecked()) {
                clearProgress = progress;
                blurView.setStrokeWidth(true, progress);
            } else {
                blurProgress = progress;
                blurView.setStrokeWidth(false, progress);
            }
        } else {
            // The offset keeps the blur level at 1 or more: progress 0 gives level 1.
            blurView.setBlurLevel(progress + 1);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
