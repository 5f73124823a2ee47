/*
 * Shows the app's settings screen and keeps each setting's label in step with its stored value.
 * onCreate fills the toolbar and the rows from stored preferences and sends row taps to onClick.
 * onClick opens a single-choice dialog, a feedback or rate dialog, or the path chooser. Dialog
 * choices go through setMaxSize and setImageFormat, which store only changed values and refresh
 * labels through the saved root view. A language change recreates the screen and sets a static
 * flag, so leaving with back restarts MainPage as a new task.
 */
package com.lanlavo.collage.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import collage.maker.photoeditor.R;

import com.lanlavo.base.AppHelper;
import com.lanlavo.base.common.ContextUtils;
import com.lanlavo.base.self.BaseActivity;
import com.lanlavo.base.self.SizeOptions;
import com.lanlavo.collage.MainPage;

import java.util.ArrayList;
import java.util.Arrays;

import unnamed.BaseCollage;
import unnamed.AppPreferences;
import unnamed.FeedbackDialogs;
import unnamed.Languages;
import unnamed.LanguagePrefs;
import unnamed.PageLogger;

public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Static so it outlives the recreate() that follows a language choice; only the language
     * dialog sets it and only onBackPressed clears it.
     */
    public static boolean languageChanged = false;
    private ActionBar actionBar;
    private View rootView;
    /**
     * sizeIndex starts at 0 and is recomputed by showSizeDialog before any size choice can reach
     * setMaxSize.
     */
    private int maxSize, sizeIndex;
    private boolean usePng;

    @Override
    public void onStart() {
        super.onStart();
        // Logs the page under the same "Setting" name that onClick uses for its events.
        PageLogger.logPageError("Setting");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a3);

        Toolbar toolbar = (Toolbar) findViewById(R.id.qe);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeAsUpIndicator(R.drawable.cz);
        actionBar.setTitle(R.string.ge);

        // This local shadows the field, which is assigned only at the end of onCreate; the setters
        // check the field for null before touching labels.
        View rootView = findViewById(R.id.lx);
        // On API 30 and later the save-path row is hidden and never gets a listener, so the path
        // chooser can be opened only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            rootView.findViewById(R.id.l2).setVisibility(View.GONE);
        } else {
            rootView.findViewById(R.id.l2).setOnClickListener(this);
        }
        rootView.findViewById(R.id.n2).setOnClickListener(this);
        rootView.findViewById(R.id.g_).setOnClickListener(this);
        rootView.findViewById(R.id.hl).setOnClickListener(this);
        rootView.findViewById(R.id.fv).setOnClickListener(this);
        rootView.findViewById(R.id.kf).setOnClickListener(this);

        // Each row's value label is filled from stored preferences; the size label shows the
        // stored pixel value with a "P" suffix, so a stored 1080 shows as "1080P".
        String photoPath = BaseCollage.getSavePath(getApplicationContext());
        ((TextView) rootView.findViewById(R.id.l4)).setText(photoPath);
        maxSize = AppPreferences.getStoredInt(getApplicationContext());
        ((TextView) rootView.findViewById(R.id.n6)).setText(maxSize + "P");

        // The stored flag picks the extension label: true shows ".PNG" and false shows ".JPG".
        usePng = AppPreferences.getFlagTwo(getApplicationContext());
        ((TextView) rootView.findViewById(R.id.gb)).setText(usePng ? ".PNG" : ".JPG");

        // A negative stored index means no language was picked, so the default-language string is
        // shown instead of indexing Languages.names.
        int languageIndex = LanguagePrefs.getIndex(AppHelper.getAppContext());
        ((TextView) rootView.findViewById(R.id.hn)).setText((languageIndex < 0) ? getString(R.string.ad) : Languages.names[languageIndex]);
        ((TextView) rootView.findViewById(R.id.qt)).setText(getString(R.string.ev) + ContextUtils.getVersionName(AppHelper.getAppContext()));
        this.rootView = rootView;
    }

    /**
     * index is a position in SizeOptions.sizes, and it matches the dialog position because the
     * dialog lists a prefix of that array. Nothing is stored or redrawn when index equals
     * sizeIndex.
     */
    private void setMaxSize(int index) {
        if (this.sizeIndex != index) {
            this.sizeIndex = index;
            maxSize = SizeOptions.sizes[index];
            AppPreferences.setStoredInt(getApplicationContext(), maxSize);
            if (rootView != null) {
                ((TextView) rootView.findViewById(R.id.n6)).setText(maxSize + "P");
            }
        }
    }

    /**
     * Maps dialog position 0 to JPG and 1 to PNG and compares it with the current flag read as 0
     * or 1, so an unchanged pick writes nothing.
     */
    private void setImageFormat(int selectedIndex) {
        if ((usePng ? 1 : 0) != selectedIndex) {
            usePng = selectedIndex == 1;
            AppPreferences.setFlagTwo(getApplicationContext(), usePng);
            if (rootView != null) {
                ((TextView) rootView.findViewById(R.id.gb)).setText(usePng ? ".PNG" : ".JPG");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The label is refreshed only when the chooser returns result code 52226 (a folder was
        // chosen); requestCode is not checked.
        if (resultCode == 52226 && rootView != null) {
            ((TextView) rootView.findViewById(R.id.l4)).setText(BaseCollage.getSavePath(getApplicationContext()));
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showFormatDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Preselects the current format with the same mapping, 0 for JPG and 1 for PNG, that
        // setImageFormat reads back.
        int checked = usePng ? 1 : 0;
        builder.setTitle(R.string.g8);
        builder.setSingleChoiceItems(new String[]{".JPG", ".PNG"}, checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                // Once the activity is finishing the choice is ignored and the dialog stays open.
                if (!isFinishing()) {
                    setImageFormat(i);
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is cleared before MainPage is started with clear-task and new-task, so one
        // language change leads to one restart.
        if (languageChanged) {
            languageChanged = false;
            startActivity(new Intent(this, MainPage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    @Override
    public void onClick(View view) {
        // Taps are ignored once the activity is finishing; each handled row logs an event named
        // after it before it acts.
        if (!isFinishing()) {
            switch (view.getId()) {
                case R.id.fv:
                    PageLogger.logError("Setting", "Feedback");
                    FeedbackDialogs.showFeedbackDialog(this, false);
                    return;
                case R.id.g_:
                    PageLogger.logError("Setting", "Format");
                    showFormatDialog();
                    return;
                case R.id.hl:
                    PageLogger.logError("Setting", "Language");
                    showLanguageDialog();
                    return;
                case R.id.kf:
                    PageLogger.logError("Setting", "Rate");
                    FeedbackDialogs.showRateDialog(this);
                    return;
                case R.id.l2:
                    PageLogger.logError("Setting", "Path");
                    // Reachable only below API 30, since onCreate hides this row otherwise; the
                    // result comes back through onActivityResult.
                    startActivityForResult(new Intent(this, PathChooserActivity.class), 1650);
                    return;
                case R.id.n2:
                    PageLogger.logError("Setting", "Size");
                    showSizeDialog();
                    return;
                default:
                    return;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    private void showLanguageDialog() {
        // index 0 is the "default" entry, so stored indices are shifted by one
        int checked = LanguagePrefs.getIndex(getApplicationContext()) + 1;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The list holds the default entry plus every language name, so dialog position i stands
        // for stored index i - 1. For example, stored 2 preselects position 3, and choosing
        // position 0 stores -1, which onCreate shows as the default label.
        ArrayList<String> items = new ArrayList<>(Languages.names.length + 1);
        items.add(getString(R.string.ad));
        items.addAll(Arrays.asList(Languages.names));
        builder.setTitle(R.string.cu);
        builder.setSingleChoiceItems(items.toArray(new String[items.size()]), checked, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Any tap closes the dialog; a tap on the entry that is already checked changes
                // nothing.
                dialogInterface.dismiss();
                if (checked != i) {
                    LanguagePrefs.setIndex(getApplicationContext(), i - 1);
                    // After the new index is stored, the app locale is updated and the static flag
                    // is set for onBackPressed. recreate() then rebuilds this screen so its labels
                    // load in the new language.
                    AppHelper.getInstance().updateLocale(AppHelper.getAppContext());
                    languageChanged = true;
                    recreate();
                }
            }
        });
        builder.show();
    }

    private void showSizeDialog() {
        // Builds the list from the front of SizeOptions.sizes and stops at the first entry below
        // 640, so entries after it are never offered even if they are larger; {1080, 720, 480,
        // 960} would list only 1080P and 720P.
        int i = 0;
        ArrayList<String> sizesArray = new ArrayList<>(SizeOptions.sizes.length);
        // sizeIndex stays -1 when the stored size is not among the listed entries, and a checked
        // item of -1 opens the dialog with nothing preselected.
        sizeIndex = -1;
        while (i < SizeOptions.sizes.length) {
            if (SizeOptions.sizes[i] < 640) {
                break;
            }
            sizesArray.add(SizeOptions.sizes[i] + "P");
            if (maxSize == SizeOptions.sizes[i]) {
                sizeIndex = i;
            }
            i++;
        }
        String[] arr = sizesArray.toArray(new String[sizesArray.size()]);
        AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
        builder.setTitle(R.string.f8);
        builder.setSingleChoiceItems(arr, sizeIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int i) {
                if (!isFinishing()) {
                    // setMaxSize compares the tapped position with the sizeIndex found above, so
                    // tapping the preselected size again stores nothing.
                    setMaxSize(i);
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Returns false without handling anything while the activity is finishing.
        if (isFinishing()) {
            return false;
        }
        // For the item id compared here the back handling runs, including the MainPage restart
        // after a language change; every item is then still passed to the superclass.
        if (menuItem.getItemId() == 16908332) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
