/*
 * Tests MenuActivity for a purchaser and for non-purchasers in variants A and B of the purchase
 * layout. openMenu stores the variant in the ab_test preferences before the activity starts, then
 * drains the main looper so that posted work settles. The tests check which buttons and paywall
 * layouts show, the intents each button starts, the trial purchase and restore paths, and the
 * toast shown by the restore's result task.
 */
package com.km.recoverphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.km.inapppurchase.PurchaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

    private static MenuActivity openMenu(String variant) {
        // commit writes synchronously, so the variant is stored before setupActivity runs the
        // screen's setup.
        RuntimeEnvironment.getApplication().getSharedPreferences("ab_test", Context.MODE_PRIVATE)
                .edit().putString("variant", variant).commit();
        MenuActivity activity = Robolectric.setupActivity(MenuActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int visibility(View root, int id) {
        return root.findViewById(id).getVisibility();
    }

    private static String price(View root, int layoutId) {
        // The id is looked up inside the given paywall layout, so each layout's own price view is
        // read.
        return ((TextView) root.findViewById(layoutId).findViewById(R.id.txt_price)).getText().toString();
    }

    @Test
    public void purchaserMenuSharesContactsRefundsAndRates() {
        PurchaseHelper.setPurchased(RuntimeEnvironment.getApplication(), true);
        MenuActivity activity = openMenu("A");
        ShadowActivity shadow = shadowOf(activity);
        View root = activity.findViewById(android.R.id.content);
        // A purchaser sees the refund and terms buttons and neither paywall layout, even with
        // variant A stored.
        assertEquals(View.VISIBLE, visibility(root, R.id.btn_refund));
        assertEquals(View.VISIBLE, visibility(root, R.id.btn_terms_of_service));
        assertEquals(View.GONE, visibility(root, R.id.layout_iap_a));
        assertEquals(View.GONE, visibility(root, R.id.layout_iap_b));

        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The referrer value is URL-encoded, with %3D standing for the equals sign.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(
                "details?id=com.km.recoverphotos&referrer=utm_source%3Dsocialsharehome"));

        activity.findViewById(R.id.btn_contact_us).performClick();
        assertEquals(ContactUsActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_refund).performClick();
        assertEquals(RefundActivity.class.getName(),
                shadow.getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.btn_terms_of_service).performClick();
        assertEquals("https://www.appmaker.example/iosterms.html",
                shadow.getNextStartedActivity().getDataString());

        // No Play Store here: the review request fails and its outcome is ignored.
        activity.findViewById(R.id.btn_rate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.btn_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void nonPurchaserSeesVariantPaywallWithItsPrice() {
        View a = openMenu("A").findViewById(android.R.id.content);
        assertEquals(View.GONE, visibility(a, R.id.btn_refund));
        assertEquals(View.GONE, visibility(a, R.id.btn_terms_of_service));
        assertEquals(View.VISIBLE, visibility(a, R.id.layout_iap_a));
        assertEquals(View.GONE, visibility(a, R.id.layout_iap_b));
        // Variant A shows only layout_iap_a, with the free-trial price text.
        assertEquals("3 days free, then $4.99 per week", price(a, R.id.layout_iap_a));

        // Variant B shows only layout_iap_b, with its own weekly price.
        View b = openMenu("B").findViewById(android.R.id.content);
        assertEquals(View.GONE, visibility(b, R.id.layout_iap_a));
        assertEquals(View.VISIBLE, visibility(b, R.id.layout_iap_b));
        assertEquals("Only $3.99 per week, cancel anytime", price(b, R.id.layout_iap_b));
    }

    @Test
    public void paywallPurchaseEndsCancelledAndRestoreOfOwnedPurchaseRestarts() throws InterruptedException {
        MenuActivity activity = openMenu("A");
        ShadowActivity shadow = shadowOf(activity);
        // With no purchase registered, the free-trial flow sets no flag and starts nothing.
        activity.findViewById(R.id.btn_free_trial).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(PurchaseHelper.isPurchased(activity));
        assertNull(shadow.getNextStartedActivity());

        // Registers an owned purchase so the restore finds it. The restore then sets the flag and
        // restarts from SplashScreen in a new, cleared task.
        BillingClient.givePurchaseForTest(activity, "recoverdeleted.freetrial.weekly02");
        activity.findViewById(R.id.btn_restore).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PurchaseHelper.isPurchased(activity));
        Intent restart = shadow.getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), restart.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.getFlags());
        assertTrue(activity.isFinishing());
        // The result task tells the user. Waited for: a task left writing preferences when the test
        // ends can hang on Robolectric's reset and stall later tests' AsyncTasks.
        for (int i = 0; i < 500 && ShadowToast.getLatestToast() == null; i++) {
            // Each round sleeps 20 ms and drains the looper. At most 500 rounds bound the wait to
            // about 10 seconds, after which the assertion below fails if no toast appeared.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(activity.getString(R.string.purchase_successful), ShadowToast.getTextOfLatestToast());
    }
}
