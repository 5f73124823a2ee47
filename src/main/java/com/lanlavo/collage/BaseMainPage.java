/*
 * Home screen base that routes button clicks to collage modes, the camera or settings behind a
 * permission check. A click stores the view id, then either dispatches at once or requests
 * permission. A grant dispatches, while a refusal opens the permission settings, whose return is
 * flagged in onActivityResult and rechecked in onResume. Camera output goes to a file whose path
 * survives state saving and is opened in the editor on return. Whether onPremiumReady runs depends
 * on a stored flag at startup or on billing callbacks.
 */
package com.lanlavo.collage;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import collage.maker.photoeditor.R;

import com.android.facebook.ads;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.PurchaseInfo;
import com.lanlavo.base.common.ContextUtils;
import com.lanlavo.collage.activities.CollageActivity;
import com.lanlavo.collage.activities.GallerySelector;
import com.lanlavo.collage.activities.ParentActivity;
import com.lanlavo.collage.activities.SettingsActivity;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.DebugLog;
import unnamed.PermissionUtils;
import unnamed.ResourceConfig;
import unnamed.CrashHandler;
import unnamed.BaseCollage;
import unnamed.FlagStore;
import unnamed.EditMode;
import unnamed.CollageItem;
import unnamed.StorageDirs;
import unnamed.EditState;
import unnamed.FontListManager;

public abstract class BaseMainPage extends ParentActivity
        implements View.OnClickListener {

    private static final int REQUEST_PERMISSION_CODE = 2748;
    private static final int REQUEST_TAKE_PHOTO = 1929;
    private static final String REMOVE_ADS_SKU = "shamble.collagemaker.removeads";
    /**
     * Path the camera was asked to write; saved in instance state so it survives recreation while
     * the camera is open.
     */
    private String capturePath;
    /**
     * View id of the user-selected action, run once the required permission is available.
     */
    private int pendingActionId;
    /**
     * Set when the permission settings screen returns; the next onResume rechecks once and clears
     * it.
     */
    private boolean awaitingPermission;
    /**
     * Read from the launching intent; when true, the first onResume requests permission and clears
     * it.
     */
    private boolean noPermission;
    private boolean versionChanged;
    private BillingProcessor billingProcessor;
    private boolean firstRun;

    /**
     * Called once the required permission has been granted, either from the permission
     * request result or when the user returns from the permission settings.
     */
    private void onPermissionGranted() {
        dispatchAction();
    }

    private void applyImmersiveWindow() {
        // Set first so BaseActivity.onResume leaves the transparent status bar alone. From
        // Lollipop on, content is laid out behind both bars, with a fully transparent status bar
        // and a navigation bar of black at alpha 0x22. On KitKat only a translucent status bar is
        // applied.
        immersive = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                    | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            );
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(0x22000000);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
    }

    /**
     * Runs the stored user-selected action. Should only be called once the required
     * permission is available.
     */
    private void dispatchAction() {
        // pendingActionId starts at 0, which no case matches, so nothing runs before a click.
        // Every branch except settings finishes this activity after starting the next screen.
        switch (pendingActionId) {
            case R.id.gh:
                startFreeCollage();
                break;
            case R.id.gn:
                startGridCollage();
                break;
            case R.id.dt:
                takePhoto();
                break;
            case R.id.n1:
                startSingleGallery();
                break;
            case R.id.ly:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
        }
    }

    private int getVersionCode() {
        return ContextUtils.getVersionCode(getApplicationContext());
    }

    private void initPreferences() {
        SharedPreferences pref = getPreferences(0);
        // First run means the key was never written to this activity's preferences; the version
        // check below writes it on the first launch.
        if (pref.contains("THeBvdAN")) {
            firstRun = false;
            ResourceConfig.isFirstRun = false;
        } else {
            firstRun = true;
            ResourceConfig.isFirstRun = true;
        }
        // Example: stored 11 and installed 12 writes 12 and marks a version change; the next
        // launch reads 12 and does not. On a first launch the stored default 0 differs from the
        // version code.
        if (pref.getInt("THeBvdAN", 0) != getVersionCode()) {
            pref.edit().putInt("THeBvdAN", getVersionCode()).apply();
            versionChanged = true;
        } else {
            versionChanged = false;
        }
        // On any version change, including a first launch, one flag is set true and the other
        // equals firstRun: true for a fresh install, false after an upgrade.
        if (versionChanged) {
            SharedPreferences.Editor settingsEditor = PreferenceManager.getDefaultSharedPreferences(this).edit();
            settingsEditor.putBoolean("IJCOPhuG", true);
            if (!firstRun) {
                settingsEditor.putBoolean("BbZDE3lS", false);
            } else {
                settingsEditor.putBoolean("BbZDE3lS", true);
            }
            settingsEditor.apply();
        }
        // Runs on every creation, not only after a version change.
        new FontListManager().shouldUpdateFonts(this);
    }

    private void setupBilling() {
        billingProcessor = new BillingProcessor(getApplicationContext(), "YOUR_PLAY_LICENSE_KEY",
                new RemoveAdsListener(this));
        // Results arrive through RemoveAdsListener, which holds the page only weakly.
        billingProcessor.initialize();
    }

    protected abstract void initViews();

    /**
     * Empty hook for when the remove-ads purchase is known; it may run from onCreate or later from
     * a billing callback.
     */
    protected void onPremiumReady() {
    }

    /**
     * Go to album picking screen for a single photo
     */
    public void startSingleGallery() {
        EditState.getInstance().setModeTag("SG");
        DebugLog.log("88");
        ResourceConfig.tempIndex = 5;
        EditState.getInstance().resetAll();
        Intent intent = new Intent();
        intent.setClass(BaseMainPage.this, GallerySelector.class);
        startActivity(intent);
        // Home finishes after starting the picker, so this instance is gone when the picker is
        // left.
        finish();
    }

    /**
     * Go to photo editing screen
     */
    void openCollage(final String photoPath) {
        EditMode.setMode(EditMode.Mode.Single);
        ResourceConfig.openedFromCamera = true;
        DebugLog.log("88");
        ResourceConfig.tempIndex = 5;
        EditState.getInstance().resetAll();
        // The captured photo becomes the only layer of the freshly reset edit state.
        CollageItem[] items = new CollageItem[1];
        items[0] = new CollageItem(photoPath);
        EditState.getInstance().setLayers(items);
        String dir = new File(photoPath).getParent();
        // Set the loading directory with the photo directory
        EditState.getInstance().setLoadDirectory(dir);
        final Intent intent = new Intent();
        intent.setClass(this, CollageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    public String getScreenName() {
        return "Home";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // The settings screen returns no grant result, so onResume does the actual permission
            // check.
            awaitingPermission = true;
        } else if (requestCode == REQUEST_TAKE_PHOTO) {
            // The result code is ignored; a path that passes StorageDirs.isFileValid is what
            // decides whether the editor opens.
            if (capturePath != null && StorageDirs.isFileValid(capturePath, false)) {
                openCollage(capturePath);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        if (isFinishing()) return;
        if (v.getId() == R.id.kt) {
            // The purchase button skips the permission gate; billingProcessor is null when the
            // flag was already enabled at startup, so nothing happens then.
            if (billingProcessor != null) {
                billingProcessor.purchase(this, REMOVE_ADS_SKU);
            }
        } else {
            // Stored first so a grant now or after the settings screen runs the same action.
            pendingActionId = v.getId();
            if (!PermissionUtils.hasPermission(this)) {
                PermissionUtils.requestPermission(this, REQUEST_PERMISSION_CODE);
            } else {
                dispatchAction();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // Called before super.onCreate, ahead of everything else here.
        ads.get(this);
        super.onCreate(bundle);
        // Replaces the process-wide uncaught exception handler each time this activity is created.
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        noPermission = getIntent().getBooleanExtra("noPermission", false);
        setContentView(R.layout.c1);
        applyImmersiveWindow();
        // Views exist before onPremiumReady can run, whether it is called directly below or from a
        // billing callback.
        initViews();
        initPreferences();
        if (FlagStore.isEnabled()) {
            onPremiumReady();
        } else {
            setupBilling();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulled after release so later listener callbacks find no processor and skip their work.
        if (billingProcessor != null) {
            billingProcessor.release();
            billingProcessor = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] result) {
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // An empty result array counts as refused, as does any single denial.
            boolean granted = result.length > 0;
            for (int aResult : result) {
                if (aResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted) {
                // Uses the same request code, which onActivityResult turns into
                // awaitingPermission.
                PermissionUtils.openPermissionSettings(this, REQUEST_PERMISSION_CODE);
            } else {
                onPermissionGranted();
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle inState) {
        super.onRestoreInstanceState(inState);
        capturePath = inState.getString("capturePath");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // noPermission wins; awaitingPermission is only checked on a later resume. Each flag is
        // cleared after one use.
        if (noPermission) {
            PermissionUtils.requestPermission(this, REQUEST_PERMISSION_CODE);
            noPermission = false;
        } else if (awaitingPermission) {
            if (PermissionUtils.hasPermission(this)) {
                onPermissionGranted();
            }
            awaitingPermission = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle out) {
        // Written before super so it is part of the saved state.
        out.putString("capturePath", capturePath);
        super.onSaveInstanceState(out);
    }

    /**
     * Start take photo screen with the system camera widget
     */
    public void takePhoto() {
        String folder_image_camera = BaseCollage.getCameraFolder(BaseMainPage.this);
        // Name is "Camera_", the formatted time, a suffix and ".jpg". The suffix is millis mod 90
        // plus 10, so a remainder of 47 gives 57, always within 10 to 99.
        String currentDateandTime = "Camera_"
                + DateFormat.format("yyyyMMdd_HHmmss",
                System.currentTimeMillis()) + "" + (System.currentTimeMillis() % 90 + 10) + ".jpg";
        File cameraFile = new File(folder_image_camera, currentDateandTime);
        // Stored before the camera starts so onActivityResult can find the file.
        capturePath = cameraFile.getPath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // On API 23 and later this is a content URI served by FileProvider; older versions get a
        // plain file URI.
        Uri uri = com.lanlavo.collage.FileProvider.getUriForFile(cameraFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
        try {
            startActivityForResult(intent, REQUEST_TAKE_PHOTO);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Start free mode for creating a free collage
     */
    public void startFreeCollage() {
        EditMode.setMode(EditMode.Mode.Free);
        EditState.getInstance().setModeTag("free");
        DebugLog.log("82");
        ResourceConfig.tempIndex = 1;
        EditState.getInstance().resetAll();
        // Free and grid modes enable multi-pick; the single gallery path never calls it.
        EditState.getInstance().setMultiPick(true);
        final Intent intent = new Intent();
        intent.setClass(this, GallerySelector.class);
        startActivity(intent);
        finish();
    }

    public void startGridCollage() {
        EditMode.setMode(EditMode.Mode.Grid);
        EditState.getInstance().setModeTag("grid");
        DebugLog.log("90");
        ResourceConfig.tempIndex = 0;
        EditState.getInstance().resetAll();
        EditState.getInstance().setMultiPick(true);
        final Intent intent = new Intent();
        intent.setClass(this, GallerySelector.class);
        startActivity(intent);
        finish();
    }

    /**
     * Updates the premium state from billing events without leaking the activity.
     */
    private static class RemoveAdsListener implements BillingProcessor.IBillingHandler {

        WeakReference<BaseMainPage> pageRef;

        private RemoveAdsListener(BaseMainPage page) {
            pageRef = new WeakReference<BaseMainPage>(page);
        }

        @Override
        public void onBillingInitialized() {
            BaseMainPage page = pageRef.get();
            if (page == null) return;
            if (page.billingProcessor != null) {
                // The flag is overwritten from the processor's purchase record, so it can also
                // become false; onPremiumReady runs only when it is true.
                FlagStore.setEnabled(page.billingProcessor.isPurchased(REMOVE_ADS_SKU));
                if (FlagStore.isEnabled()) {
                    page.onPremiumReady();
                }
            }
        }

        @Override
        public void onPurchaseHistoryRestored() {
            BaseMainPage page = pageRef.get();
            if (page == null) return;
            if (page.billingProcessor != null) {
                FlagStore.setEnabled(page.billingProcessor.isPurchased(REMOVE_ADS_SKU));
                if (FlagStore.isEnabled()) {
                    page.onPremiumReady();
                }
            }
        }

        @Override
        public void onProductPurchased(String productId, PurchaseInfo details) {
            BaseMainPage page = pageRef.get();
            if (page == null) return;
            // Only the remove-ads product enables the flag, other ids are ignored; unlike the
            // other callbacks this does not need billingProcessor.
            if (REMOVE_ADS_SKU.equals(productId)) {
                FlagStore.setEnabled(true);
                page.onPremiumReady();
            }

        }

        @Override
        public void onBillingError(int i, Throwable throwable) {
        }
    }

}
