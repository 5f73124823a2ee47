/*
 * Base activity that re-applies a shared resource configuration whenever resources are attached or
 * fetched, tints the status bar on resume unless a subclass opts out, and logs a screen name on
 * start when one is given. It also offers helpers that replace or remove fragments by container
 * id, and keeps a static flag tracking resume and pause.
 */
package com.lanlavo.base.self;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import collage.maker.photoeditor.R;

import com.lanlavo.base.AppHelper;

import unnamed.AdCallback;
import unnamed.PageLogger;

public abstract class BaseActivity extends AppCompatActivity implements AdCallback {
    /**
     * When set, onResume leaves the status bar color untouched.
     */
    protected boolean immersive = false;

    /**
     * Applies the app's resource configuration to the new base context before attaching it.
     *
     * @param newBase    The new base context
     */
    @Override
    public void attachBaseContext(Context newBase) {
        Resources resources = newBase.getResources();
        AppHelper helper = AppHelper.getInstance();
        // The configuration is pushed into the incoming context's resources before super attaches
        // it; with no helper instance the context is attached unchanged.
        if (helper != null) AppHelper.applyConfig(resources, helper.getResourceConfig());
        super.attachBaseContext(newBase);
    }

    /**
     * Returns the activity's {@link Resources} with the app's resource configuration applied.
     *
     * @return Resources
     */
    @Override
    public Resources getResources() {
        Resources resources = super.getResources();
        AppHelper helper = AppHelper.getInstance();
        // Runs on every call, so resources handed out always carry the current configuration, even
        // one changed after attach.
        if (helper != null) AppHelper.applyConfig(resources, helper.getResourceConfig());
        return resources;
    }

    /**
     * The default null makes onStart skip logging; subclasses override it to supply a name.
     */
    protected String getScreenName() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.lanlavo.base.ActivityInitializer.init(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        resumed = true;
        super.onResume();
        // Subclasses that draw behind the status bar set immersive before the first resume so this
        // color does not overwrite theirs.
        if (!immersive && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int basicColor = getResources().getColor(R.color.ab);
            getWindow().setStatusBarColor(basicColor);
        }
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        String name = getScreenName();
        if (name != null) {
            PageLogger.logPageError(name);
        }
    }

    @Override
    public void onAdEvent() {

    }

    @Override
    public void onAdClicked() {

    }

    /**
     * Static, so it reflects the latest onResume or onPause of any BaseActivity instance, not just
     * this one.
     */
    public static boolean resumed;

    protected ViewGroup getFragmentContainer() {
        return null;
    }

    public void addFragment(int slot, Fragment fragment, String tag) {
        if (isFinishing()) return;
        addFragmentTo(getSupportFragmentManager(), slot, fragment, tag);
    }

    public void addFragmentTo(FragmentManager fm, int slot, Fragment fragment, String tag) {
        if (isFinishing()) return;
        FragmentTransaction transaction = fm.beginTransaction();
        // replace drops whatever fragment already sits in the container slot.
        // commitAllowingStateLoss lets this run after state is saved, but then the change is not
        // part of the restored state.
        transaction.replace(slot, fragment, tag);
        transaction.commitAllowingStateLoss();
    }

    public Fragment removeFragment(int slot, String tag) {
        if (isFinishing()) return null;
        Fragment fragment = getSupportFragmentManager().findFragmentById(slot);
        // A null tag matches any fragment in the slot. Returns the removed fragment, or null when
        // nothing matched or the activity is finishing.
        if (fragment != null && (tag == null || tag.equals(fragment.getTag()))) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
            return fragment;
        }
        return null;
    }
}
