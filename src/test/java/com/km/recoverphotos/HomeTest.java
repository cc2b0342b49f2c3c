/*
 * Exercises onboarding, the home screen's buttons, the paywall, the delayed subscription check and
 * the all-files-access path through PermissionActivity, all under Robolectric. Storage access is
 * set either through runtime permission grants or, via allFilesAccess, through the app-op mode
 * behind Environment.isExternalStorageManager. Started activities are taken off the shadow queue
 * one at a time, so each assertion consumes the start it checks. Results are handed back with
 * receiveResult to drive the on-result paths. Timed behaviour is driven by advancing the main
 * looper's clock.
 */
package com.km.recoverphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.android.billingclient.api.BillingClient;
import com.km.inapppurchase.IapV2Activity;
import com.km.inapppurchase.PurchaseHelper;
import com.km.vault.ui.pinPage.PinActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** Onboarding, the later home screen (MainActivity) and its permission path (PermissionActivity). */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application context shared by preference reads, permission grants and app-op setup.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** Sets the all-files access the settings page grants. */
    private void allFilesAccess(boolean granted) {
        // Adds an external storage dir so the storage-manager check has a volume to report on. The
        // manage_external_storage op mode for this app's uid and package decides that check:
        // MODE_ALLOWED grants access and MODE_ERRORED denies it.
        ShadowEnvironment.addExternalDir("sdcard");
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode("android:manage_external_storage",
                context.getApplicationInfo().uid, context.getPackageName(), granted ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String startedClass(Activity a) {
        // Consumes the next started intent, so two calls read two different starts. If nothing was
        // started, getComponent is called on null and throws.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    /** Next to the last page, then next: MainActivity opens from onboarding, and for an unpaid user it opens the paywall. */
    @Test
    public void onboardingNextToTheLastPageOpensHomeWhichShowsPaywall() {
        Intent home;
        try (ActivityController<OnBoardingActivity> c = Robolectric.buildActivity(OnBoardingActivity.class).setup()) {
            OnBoardingActivity a = c.get();
            ViewPager2 pager = a.findViewById(R.id.view_pager);
            assertTrue(a.findViewById(R.id.btn_next).performClick());
            idle();
            assertEquals(1, pager.getCurrentItem());
            assertTrue(a.findViewById(R.id.btn_next).performClick());
            idle();
            assertEquals(2, pager.getCurrentItem());
            // Before the last page, each next click only moves the pager one page, and no activity
            // starts.
            assertNull(shadowOf(a).getNextStartedActivity());
            assertTrue(a.findViewById(R.id.btn_next).performClick());
            // Next on page 2, the last page, starts MainActivity with isFromOnBoarding set,
            // finishes onboarding and records onboarding_shown in the ab_test preferences.
            home = shadowOf(a).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
            assertTrue(home.getBooleanExtra("isFromOnBoarding", false));
            assertTrue(a.isFinishing());
            assertTrue(context.getSharedPreferences("ab_test", Context.MODE_PRIVATE).getBoolean("onboarding_shown", false));
        }
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup()) {
            // Opened with that intent and with no stored purchase, the home screen starts the
            // paywall at once.
            assertEquals(IapV2Activity.class.getName(), startedClass(c.get()));
        }
    }

    /** The paywall's restore finds the account's purchase: flag set, app restarted from SplashScreen. */
    @Test
    public void paywallRestoreFromOnboardingRestartsAsPurchaser() {
        // Registers an owned purchase under the trial product id so that the restore has something
        // to find.
        BillingClient.givePurchaseForTest(context, "recoverdeleted.freetrial.weekly01");
        Intent home = new Intent(context, MainActivity.class).putExtra("isFromOnBoarding", true);
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup()) {
            MainActivity a = c.get();
            idle();
            ShadowActivity.IntentForResult paywall = shadowOf(a).getNextStartedActivityForResult();
            // The paywall answers RESULT_OK with the restore type in the purcaseType extra. Home
            // then finds the purchase, sets the stored flag and restarts from SplashScreen in a
            // new, cleared task.
            shadowOf(a).receiveResult(paywall.intent, Activity.RESULT_OK, new Intent().putExtra("purcaseType", "recoverdeleted.restore"));
            idle();
            assertTrue(PurchaseHelper.isPurchased(a));
            Intent restart = shadowOf(a).getNextStartedActivity();
            assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
            assertTrue(a.isFinishing());
        }
    }

    /** With storage granted each button opens its screen; a purchaser gets no banner and no paywall. */
    @Test
    public void homeButtonsOpenTheirScreensWhenGranted() {
        // Both legacy storage permissions are granted and the purchase flag is set, so no dialog,
        // banner or paywall interrupts the button clicks.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PurchaseHelper.setPurchased(context, true);
        Intent home = new Intent(context, MainActivity.class).putExtra("isFromOnBoarding", true);
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, home).setup()) {
            MainActivity a = c.get();
            assertNull(shadowOf(a).getNextStartedActivity());
            assertEquals(View.GONE, a.findViewById(R.id.ad_container).getVisibility());
            // For a purchaser the ad container is gone, and the content sits in a packed chain
            // with a vertical bias of 0.3.
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) a.findViewById(R.id.content_layout).getLayoutParams();
            assertEquals(0.3f, params.verticalBias, 0f);
            assertEquals(ConstraintLayout.LayoutParams.CHAIN_PACKED, params.verticalChainStyle);
            int[] buttons = {R.id.btn_scan, R.id.btn_duplicate_scan, R.id.btn_vault, R.id.btn_menu};
            Class<?>[] screens = {ScanActivity.class, DuplicateScanActivity.class, PinActivity.class, MenuActivity.class};
            // Each click must start exactly its own screen. startedClass consumes that start, so
            // the next iteration sees only its own.
            for (int i = 0; i < buttons.length; i++) {
                assertTrue(a.findViewById(buttons[i]).performClick());
                assertEquals(screens[i].getName(), startedClass(a));
            }
        }
    }

    /**
     * Without all-files access the dialog shows; dismissing it opens PermissionActivity. Its settings
     * button opens the settings page; coming back granted opens the screen asked for, coming back
     * without access opens PermissionActivity.
     */
    @Test
    public void withoutAccessDialogLeadsToSettingsOrPermissionScreen() {
        // Access stays denied through the first two buttons.
        allFilesAccess(false);
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            assertTrue(a.findViewById(R.id.btn_scan).performClick());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(a.getString(R.string.message_manage_permission_dialog, a.getString(R.string.app_name)),
                    ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // Cancelling the dialog, instead of pressing its button, leads to PermissionActivity.
            dialog.cancel();
            idle();
            assertEquals(PermissionActivity.class.getName(), startedClass(a));

            assertTrue(a.findViewById(R.id.btn_duplicate_scan).performClick());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            // The positive button starts the all-files-access settings page for result. The same
            // intent is the only plain start, so nothing else started alongside it.
            ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
            assertEquals(settings.intent, shadowOf(a).getNextStartedActivity());
            assertNull(shadowOf(a).getNextStartedActivity());
            // Both returns from settings use RESULT_CANCELED, so the outcome rests on the access
            // check alone. Without access, PermissionActivity opens.
            shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertEquals(PermissionActivity.class.getName(), startedClass(a));

            assertTrue(a.findViewById(R.id.btn_vault).performClick());
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            settings = shadowOf(a).getNextStartedActivityForResult();
            // Access is granted while the settings page is open. On return, the screen the button
            // asked for, here the vault's PinActivity, opens instead.
            allFilesAccess(true);
            shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertEquals(PinActivity.class.getName(), startedClass(a));
        }
    }

    /** After 3 s the subscription check finds the stand-in's purchase, sets the flag and restarts. */
    @Test
    public void subscriptionCheckFindsPurchaseAndRestarts() {
        // Registers an active subscription for the delayed check to find.
        BillingClient.givePurchaseForTest(context, "recoverdeleted.weekly01");
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            // The check runs 3 seconds after setup. At 2.9 s the flag is still unset, and 200 ms
            // more passes the delay, so the flag is set and the app restarts.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
            assertFalse(PurchaseHelper.isPurchased(a));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(PurchaseHelper.isPurchased(a));
            Intent restart = shadowOf(a).getNextStartedActivity();
            assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
            assertTrue(a.isFinishing());
        }
    }

    /** A lapsed subscription only clears the stored flag. */
    @Test
    public void subscriptionCheckClearsLapsedFlag() {
        // The flag says purchased, but no purchase is registered. After the delayed check the flag
        // is cleared, with no restart and no finish.
        PurchaseHelper.setPurchased(context, true);
        try (ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup()) {
            MainActivity a = c.get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            assertFalse(PurchaseHelper.isPurchased(a));
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
        }
    }

    /** Understood opens the settings page; returning without access keeps the screen, with it closes. */
    @Test
    public void permissionScreenOpensSettingsAndClosesOnceGranted() {
        allFilesAccess(false);
        try (ActivityController<PermissionActivity> c = Robolectric.buildActivity(PermissionActivity.class).setup()) {
            PermissionActivity a = c.get();
            assertTrue(a.findViewById(R.id.btn_understood).performClick());
            ShadowActivity.IntentForResult settings = shadowOf(a).getNextStartedActivityForResult();
            assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, settings.intent.getAction());
            // The settings intent targets this app by a package: URI built from its package name.
            assertEquals("package:com.km.recoverphotos", settings.intent.getData().toString());
            // Returning still without access keeps the screen open for another try.
            shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertFalse(Environment.isExternalStorageManager());
            assertFalse(a.isFinishing());

            assertTrue(a.findViewById(R.id.btn_understood).performClick());
            settings = shadowOf(a).getNextStartedActivityForResult();
            // Access is granted while away, so the same return now finishes the screen.
            allFilesAccess(true);
            shadowOf(a).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
            assertTrue(a.isFinishing());
        }
    }
}
