/*
 * Robolectric tests that open SettingsActivity from MainPage's R.id.ly, as a user would, and check
 * where each choice ends up: the save folder (picked in PathChooserActivity and read back by
 * BaseCollage), the size and format (AppPreferences), the language (applied to settings, to a
 * fresh settings screen and to a new MainPage), the feedback mail, the rating sheet and the
 * version text. openFromHome builds every test's settings screen, and the other helpers find
 * views, click dialog items or click RecyclerView rows, then idle the main looper where posted
 * work must run before asserting.
 */
package com.lanlavo.collage.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import collage.maker.photoeditor.R;

import com.lanlavo.base.self.AppInfo;
import com.lanlavo.collage.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import unnamed.AppPreferences;
import unnamed.BaseCollage;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /** Home, then its settings tile. */
    private ActivityController<SettingsActivity> openFromHome() {
        // The grant is held by the application shadow, so MainPage already sees READ_MEDIA_IMAGES
        // as granted when setup() creates it on the next line.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        MainPage home = Robolectric.buildActivity(MainPage.class).setup().get();
        home.findViewById(R.id.ly).performClick();
        // Settings is built from the intent that home's click actually started, so it gets that
        // intent's extras; setup() takes it through create, start and resume.
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup();
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView, and
     * NullPointerException if the activity has no such view.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void chooseInLatestDialog(int position) {
        // Works only when the newest dialog is an androidx AlertDialog built with a list; a dialog
        // of another type makes the cast throw.
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The row view is made through the adapter because the ListView has not been laid out; the
        // position is also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Idling runs the work the click posted, such as dismissing the dialog or updating the
        // screen, before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order: the first EditText found wins, and the result is null
     * when the tree holds none.
     */
    private static EditText findEdit(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEdit(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void tapRow(RecyclerView list, String name) {
        // RecyclerView makes view holders only during layout, so without this measure and layout
        // findViewHolderForAdapterPosition returns null; MeasureSpec 0 is UNSPECIFIED with size 0.
        list.measure(0, 0);
        // Rows that fall below the 3000-pixel height get no holder, so the lookup below would
        // throw NullPointerException for them.
        list.layout(0, 0, 1000, 3000);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // Each row's itemView is assumed to be the TextView itself; a row with another view
            // type makes this cast throw.
            if (((TextView) row).getText().toString().equals(name)) {
                row.performClick();
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    @Test
    public void saveFolderIsChosenInTheChooserAndReadBackBySaving() {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is forced to 29 only while settings is created, because the visibility checked
        // on R.id.l2 below is taken at creation; finally restores the real level even if creation
        // throws.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 29);
        SettingsActivity settings;
        try {
            settings = openFromHome().get();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(View.VISIBLE, settings.findViewById(R.id.l2).getVisibility());
        File target = new File(BaseCollage.getSavePath(settings), "MyPics");
        // Made before the chooser opens, so the chooser can list MyPics.
        target.mkdirs();
        settings.findViewById(R.id.l2).performClick();
        // This request intent is kept for two things: delivering the chooser's result back to
        // settings and building the second chooser below.
        Intent request = shadowOf(settings).getNextStartedActivityForResult().intent;
        PathChooserActivity chooser = Robolectric.buildActivity(PathChooserActivity.class, request).setup().get();
        tapRow(chooser.findViewById(R.id.path_list), "MyPics");
        assertEquals(target.getAbsolutePath(), text(chooser, R.id.mPath));
        chooser.findViewById(R.id.filemanager_ok).performClick();
        assertTrue(chooser.isFinishing());
        assertFalse(new File(target, "test.jpg").exists());
        // Robolectric does not pass the result back by itself; receiveResult hands settings the
        // chooser's code and data, as if the chooser had finished.
        shadowOf(settings).receiveResult(request, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals(target.getAbsolutePath(), text(settings, R.id.l4));
        // The chosen folder is stored where saving reads it, not only shown in R.id.l4.
        assertEquals(target.getAbsolutePath(), BaseCollage.getSaveDirectory(settings));

        // A second chooser from the same request, closed by R.id.filemanager_back instead of OK,
        // is expected to finish with result code 52227.
        PathChooserActivity again = Robolectric.buildActivity(PathChooserActivity.class, request).setup().get();
        again.findViewById(R.id.filemanager_back).performClick();
        assertEquals(52227, shadowOf(again).getResultCode());
    }

    @Test
    public void sizeAndFormatAreStoredForSaving() {
        SettingsActivity settings = openFromHome().get();
        settings.findViewById(R.id.n2).performClick();
        // Item 1 of the dialog is expected to show 2048P and store 2048, so the label and the
        // stored number have to agree.
        chooseInLatestDialog(1);
        assertEquals("2048P", text(settings, R.id.n6));
        assertEquals(2048, AppPreferences.getStoredInt(settings));

        // .JPG is the value before any choice; item 1 of the next dialog gives .PNG and sets
        // getFlagTwo.
        assertEquals(".JPG", text(settings, R.id.gb));
        settings.findViewById(R.id.g_).performClick();
        chooseInLatestDialog(1);
        assertEquals(".PNG", text(settings, R.id.gb));
        assertTrue(AppPreferences.getFlagTwo(settings));
    }

    @Test
    public void languageRecreatesTheScreenInItAndSurvivesARestart() {
        ActivityController<SettingsActivity> controller = openFromHome();
        assertEquals("Default", text(controller.get(), R.id.hn));
        // The label is read from the first child of R.id.hl, whose text is expected to change with
        // the language.
        assertEquals("Language", ((TextView) ((ViewGroup) controller.get().findViewById(R.id.hl)).getChildAt(0)).getText().toString());
        controller.get().findViewById(R.id.hl).performClick();
        // Item 4 of the language list is expected to be German; the idle in chooseInLatestDialog
        // lets the change apply before the checks.
        chooseInLatestDialog(4);
        assertEquals("de", controller.get().getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Deutsch", text(controller.get(), R.id.hn));
        assertEquals("Sprache", ((TextView) ((ViewGroup) controller.get().findViewById(R.id.hl)).getChildAt(0)).getText().toString());
        assertEquals("Im Store bewerten", text(controller.get(), R.id.kf));
        // Built with no intent and after the change, this settings screen still comes up in
        // German, so the choice must be stored and applied again at creation.
        SettingsActivity restarted = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertEquals("de", restarted.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Einstellungen", restarted.getSupportActionBar().getTitle().toString());
        // Back after a language change starts home again, so that it shows the new language.
        controller.get().onBackPressed();
        Intent homeAgain = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(MainPage.class.getName(), homeAgain.getComponent().getClassName());
        // It replaces the old task, so no home in the old words stays under it.
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking checks that both flags are present and still allows the intent to carry other
        // flags.
        assertEquals(newTask, homeAgain.getFlags() & newTask);
        // A home built from that intent shows German labels, confirming the restart carries the
        // new language.
        MainPage home = Robolectric.buildActivity(MainPage.class, homeAgain).setup().get();
        assertEquals("Einstellungen", text(home, R.id.ly));
        assertEquals("Kamera", text(home, R.id.dt));
        controller.get().findViewById(R.id.hl).performClick();
        chooseInLatestDialog(0);
    }

    @Test
    public void feedbackSendsTheTypedTextByMail() {
        SettingsActivity settings = openFromHome().get();
        settings.findViewById(R.id.fv).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button starts disabled while the EditText is empty.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // The EditText is found by walking the dialog's decor view, since the test uses no id for
        // it.
        findEdit(dialog.getWindow().getDecorView()).setText("hello there");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs any work posted by the click before the started mail intent is fetched.
        ShadowLooper.idleMainLooper();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The recipients must match AppInfo.EMAIL element for element and in the same order.
        assertArrayEquals(AppInfo.EMAIL, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("hello there"));
    }

    @Test
    public void fiveStarsOpenTheStoreAndFewerOpenFeedback() {
        SettingsActivity settings = openFromHome().get();
        settings.findViewById(R.id.kf).performClick();
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        sheet.findViewById(R.id.ko).performClick();
        // R.id.ko followed by R.id.kg is expected to open the store page for
        // collage.maker.photoeditor and set rateClicked in the default preferences.
        sheet.findViewById(R.id.kg).performClick();
        Intent store = shadowOf(settings).getNextStartedActivity();
        assertEquals("market://details?id=collage.maker.photoeditor", store.getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(settings).getBoolean("rateClicked", false));

        settings.findViewById(R.id.kf).performClick();
        View second = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        second.findViewById(R.id.km).performClick();
        // R.id.km followed by R.id.kg starts no store intent here; instead the newest dialog holds
        // an EditText, like the feedback dialog above.
        second.findViewById(R.id.kg).performClick();
        assertNotNull(findEdit(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
    }

    @Test
    public void versionRowShowsTheVersionName() {
        assertEquals("Version 1.0", text(openFromHome().get(), R.id.qt));
    }
}
