/*
 * Robolectric tests of the home screen, MainPage. Each tile tap is checked through the next
 * started intent and, for collage tiles, the mode index left in ResourceConfig.tempIndex; the
 * camera button's capture request, the permission flow through system settings, the remove-ads
 * purchase and the uncaught-exception handler are covered too. startHome grants or denies the
 * media permission before building the activity, since the tiles check it when tapped. Billing's
 * purchased state and FlagStore are static, so resetBilling clears them after every test.
 */
package com.lanlavo.collage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import collage.maker.photoeditor.R;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.lanlavo.collage.activities.GallerySelector;
import com.lanlavo.collage.activities.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import unnamed.FlagStore;
import unnamed.ResourceConfig;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The purchase id the tests mark as bought and expect among billing's purchase requests.
     */
    private static final String SKU = "shamble.collagemaker.removeads";

    private MainPage startHome(boolean granted) {
        Application app = RuntimeEnvironment.getApplication();
        if (granted) {
            shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        }
        return Robolectric.buildActivity(MainPage.class).setup().get();
    }

    private Intent tap(int id, boolean granted) {
        MainPage home = startHome(granted);
        home.findViewById(id).performClick();
        // Idling delivers a start that the click only posted.
        ShadowLooper.idleMainLooper();
        // null when the tap started nothing.
        return shadowOf(home).getNextStartedActivity();
    }

    @After
    public void resetBilling() {
        BillingProcessor.setPurchasedForTest(SKU, false);
        FlagStore.setEnabled(false);
    }

    @Test
    public void collageTilesOpenThePickerInTheirMode() {
        assertEquals(GallerySelector.class.getName(), tap(R.id.gn, true).getComponent().getClassName());
        // Each tile leaves its own mode index: gn 0, gh 1, n1 5; the field is static, so each
        // assertion must follow its own tap.
        assertEquals(0, ResourceConfig.tempIndex);
        assertEquals(GallerySelector.class.getName(), tap(R.id.gh, true).getComponent().getClassName());
        assertEquals(1, ResourceConfig.tempIndex);
        assertEquals(GallerySelector.class.getName(), tap(R.id.n1, true).getComponent().getClassName());
        assertEquals(5, ResourceConfig.tempIndex);
    }

    @Test
    public void settingsTileOpensSettings() {
        assertEquals(SettingsActivity.class.getName(), tap(R.id.ly, true).getComponent().getClassName());
    }

    @Test
    public void cameraButtonAsksForAPhotoIntoAProviderUri() {
        MainPage home = startHome(true);
        home.findViewById(R.id.dt).performClick();
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        assertEquals("collage.maker.photoeditor.provider", output.getAuthority());
    }

    @Test
    public void withoutPermissionATileAsksForItFirst() {
        MainPage home = startHome(false);
        home.findViewById(R.id.gn).performClick();
        // Without the permission the tile starts the system request instead; the test then answers
        // with request code 2748 itself.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        assertEquals(2748, shadowOf(home).getLastRequestedPermission().requestCode);

        // Denied: the app's page in the system settings, where it can still be granted.
        home.onRequestPermissionsResult(2748, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Granted there, the tile's action runs on return.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        // The tile's pending action must run on the next resume once the permission is granted.
        shadowOf(home).receiveResult(settings, android.app.Activity.RESULT_OK, null);
        home.onResume();
        assertEquals(GallerySelector.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void returningFromSettingsStillDeniedStaysHome() {
        MainPage home = startHome(false);
        home.findViewById(R.id.gn).performClick();
        shadowOf(home).getNextStartedActivity();
        home.onRequestPermissionsResult(2748, new String[]{Manifest.permission.READ_MEDIA_IMAGES},
                new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        Intent settings = shadowOf(home).getNextStartedActivity();
        // Cancelled and still denied: the resume must start nothing.
        shadowOf(home).receiveResult(settings, android.app.Activity.RESULT_CANCELED, null);
        home.onResume();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void removeAdsAsksBillingAndPremiumHidesTheAds() {
        tap(R.id.kt, true);
        // The tap only has to have asked billing for SKU.
        assertTrue(BillingProcessor.getPurchaseRequests().contains(SKU));

        BillingProcessor.setPurchasedForTest(SKU, true);
        MainPage home = startHome(true);
        // After one idle the purchased state must switch FlagStore on and hide kt and b5; b5 is
        // checked for null first so the GONE check can't pass by a missing view.
        ShadowLooper.idleMainLooper();
        assertTrue(FlagStore.isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.kt).getVisibility());
        assertNotNull(home.findViewById(R.id.b5));
        assertEquals(View.GONE, home.findViewById(R.id.b5).getVisibility());
    }

    @Test
    public void anUncaughtErrorRestartsHome() {
        MainPage home = startHome(true);
        // Calling the default handler directly runs it without crashing the test thread; it must
        // start the home screen again and finish the current one.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("test"));
        assertEquals(MainPage.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }
}
