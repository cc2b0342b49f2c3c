/*
 * Tests MainScreen's navigation drawer by firing menu items directly through the NavigationView
 * menu, then reading the permission requests and activity starts they leave on the activity's
 * shadow. Storage permissions gate the scan items. A notification launch intent triggers its scan
 * only once, even across recreation. The share and privacy items start chooser and browser
 * intents.
 */
package com.km.recoverphotos;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainScreenDrawerTest {

    /**
     * The runtime permissions the scan items request and that the tests grant.
     */
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void scanItemsAskForStorageUntilGrantedThenOpenScan() {
        try (ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class).setup()) {
            MainScreen a = c.get();
            Menu menu = a.<NavigationView>findViewById(R.id.nav_view).getMenu();

            // Without storage access, a scan item requests both permissions with request code 333.
            // Robolectric records the request and also a matching REQUEST_PERMISSIONS activity
            // start.
            menu.performIdentifierAction(R.id.nav_scan_duplicate_photos, 0);
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            assertEquals(333, request.requestCode);
            assertArrayEquals(STORAGE, request.requestedPermissions);
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(a).getNextStartedActivity().getAction());

            shadowOf(a.getApplication()).grantPermissions(STORAGE);
            // Once access is granted, another scan item skips the request and starts ScanActivity
            // for result with request code 222.
            menu.performIdentifierAction(R.id.nav_photoframe, 0);
            ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(ScanActivity.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(222, started.requestCode);
        }
    }

    @Test
    public void notificationLaunchStartsItsScanOnceThoughRecreated() {
        // Permissions are granted up front so the notification's scan can start during setup.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Intent tap = new Intent(RuntimeEnvironment.getApplication(), MainScreen.class).putExtra("isFromNotif", true).putExtra("scanType", 10101);
        try (ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class, tap).setup()) {
            assertEquals(ScanActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
            // Recreation keeps the same launch intent, yet no second start follows, so the
            // notification extras are acted on only once.
            c.recreate();
            assertNull(shadowOf(c.get()).getNextStartedActivity());
        }
    }

    @Test
    public void shareAndPrivacyItems() {
        try (ActivityController<MainScreen> c = Robolectric.buildActivity(MainScreen.class).setup()) {
            MainScreen a = c.get();
            Menu menu = a.<NavigationView>findViewById(R.id.nav_view).getMenu();

            menu.performIdentifierAction(R.id.nav_share, 0);
            Intent chooser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, share.getAction());
            // The share text must contain the share_link string, the package name and a referrer
            // parameter, joined in that order.
            assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(a.getString(R.string.share_link) + a.getPackageName() + "&referrer="));

            menu.performIdentifierAction(R.id.nav_privacy_policy, 0);
            Intent browser = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals("https://www.recoverphotos.example/privacy2android.html", browser.getDataString());
        }
    }
}
