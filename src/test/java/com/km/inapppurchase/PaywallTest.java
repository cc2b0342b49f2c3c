package com.km.inapppurchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.android.billingclient.api.BillingClient;
import com.km.recoverphotos.R;
import com.km.recoverphotos.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import abtest.AbTestHelper;

@RunWith(RobolectricTestRunner.class)
public class PaywallTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void assignVariant(String variant) {
        context.getSharedPreferences("ab_test", Context.MODE_PRIVATE).edit().putString("variant", variant).commit();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View byText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = byText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private View byText(Activity activity, int stringId) {
        return byText(activity.getWindow().getDecorView(), activity.getString(stringId));
    }

    private static String text(Activity activity, int viewId) {
        return ((TextView) activity.findViewById(viewId)).getText().toString();
    }

    private static String toastAfterTask() throws InterruptedException {
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /** Each variant shows its layout and price, and the purchase hands back that variant's product. */
    private void paywallSells(String variant, int title, int buy, int priceText, String price, String productId) {
        assignVariant(variant);
        try (ActivityController<IapV2Activity> c = Robolectric.buildActivity(IapV2Activity.class).setup()) {
            IapV2Activity a = c.get();
            idle();
            assertNotNull(byText(a, title));
            assertEquals(android.text.Html.fromHtml(a.getString(priceText, price)).toString(), text(a, R.id.tv_free_trial));
            assertTrue(byText(a, buy).performClick());
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals(productId, shadowOf(a).getResultIntent().getStringExtra("purcaseType"));
            assertFalse(PurchaseHelper.isPurchased(a));
        }
    }

    @Test
    public void eachVariantPaywallSellsItsProduct() {
        paywallSells("A", R.string.iap_title_a, R.string.iap_start_free_trial,
                R.string.per_week_price_post_free_trial, "$4.99", "recoverdeleted.freetrial.weekly02");
        paywallSells("B", R.string.iap_title_b, R.string.iap_continue,
                R.string.per_week_price_post_free_trial_1, "$3.99", "recoverdeleted.weekly01");
        paywallSells("C", R.string.iap_title_c, R.string.iap_start_free_trial,
                R.string.per_week_price_post_free_trial_2, "$6.99", "recoverdeleted.freetrial.weekly03");
    }

    @Test
    public void paywallRestoreAndClose() {
        assignVariant("B");
        try (ActivityController<IapV2Activity> c = Robolectric.buildActivity(IapV2Activity.class).setup()) {
            IapV2Activity a = c.get();
            assertTrue(byText(a, R.string.iap_restore).performClick());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals("recoverdeleted.restore", shadowOf(a).getResultIntent().getStringExtra("purcaseType"));
        }
        try (ActivityController<IapV2Activity> c = Robolectric.buildActivity(IapV2Activity.class).setup()) {
            IapV2Activity a = c.get();
            assertTrue(a.findViewById(R.id.iv_close_iap).performClick());
            assertTrue(a.isFinishing());
            assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        }
    }

    @Test
    public void optionsPaywallShowsPriceAndReturnsChoice() {
        assignVariant("A");
        try (ActivityController<InAppPurchaseOptionsActivity> c =
                     Robolectric.buildActivity(InAppPurchaseOptionsActivity.class).setup()) {
            InAppPurchaseOptionsActivity a = c.get();
            idle();
            assertEquals(a.getString(R.string.per_week_price_post_free_trial, "$4.99"), text(a, R.id.tv_price));
            assertTrue(a.findViewById(R.id.btn_purchase).performClick());
            assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
            assertEquals("recoverdeleted.freetrial.weekly02", shadowOf(a).getResultIntent().getStringExtra("purcaseType"));
        }
        Intent upgrade = new Intent(context, InAppPurchaseOptionsActivity.class).putExtra("upgradeSku", "recoverdeleted.weekly01");
        try (ActivityController<InAppPurchaseOptionsActivity> c =
                     Robolectric.buildActivity(InAppPurchaseOptionsActivity.class, upgrade).setup()) {
            InAppPurchaseOptionsActivity a = c.get();
            assertTrue(byText(a, R.string.iap_restore).performClick());
            assertEquals("recoverdeleted.restore", shadowOf(a).getResultIntent().getStringExtra("purcaseType"));
        }
        for (int closer : new int[]{R.id.btn_dismiss, R.id.iv_close}) {
            try (ActivityController<InAppPurchaseOptionsActivity> c =
                         Robolectric.buildActivity(InAppPurchaseOptionsActivity.class).setup()) {
                InAppPurchaseOptionsActivity a = c.get();
                assertTrue(a.findViewById(closer).performClick());
                assertTrue(a.isFinishing());
                assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
            }
        }
    }

    /** The variant is drawn once and every later screen and call sees the same one. */
    @Test
    public void abTestKeepsItsVariant() {
        String first;
        try (ActivityController<IapV2Activity> c = Robolectric.buildActivity(IapV2Activity.class).setup()) {
            first = AbTestHelper.getVariant(c.get());
            assertTrue(first.matches("[ABC]"));
        }
        for (int i = 0; i < 5; i++) {
            try (ActivityController<IapV2Activity> c = Robolectric.buildActivity(IapV2Activity.class).setup()) {
                int title = first.equals("A") ? R.string.iap_title_a : first.equals("B") ? R.string.iap_title_b : R.string.iap_title_c;
                assertNotNull(byText(c.get(), title));
                assertEquals(first, AbTestHelper.getVariant(context));
            }
        }
    }

    /** A restored purchase is acknowledged: the flag is set and the app restarts from SplashScreen. */
    @Test
    public void restoredPurchaseIsAcknowledgedAndRestartsApp() throws InterruptedException {
        assignVariant("A");
        BillingClient.givePurchaseForTest(context, "recoverdeleted.freetrial.weekly01");
        try (ActivityController<IapV2Activity> c = Robolectric.buildActivity(IapV2Activity.class).setup()) {
            IapV2Activity a = c.get();
            idle();
            assertFalse(PurchaseHelper.isPurchased(a));
            PurchaseHelper.purchaseSource = IapV2Activity.class.getSimpleName();
            PurchaseHelper.restorePurchases(a);
            idle();
            assertTrue(PurchaseHelper.isPurchased(a));
            Intent next = shadowOf(a).getNextStartedActivity();
            assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
            assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, next.getFlags());
            assertTrue(a.isFinishing());
            assertEquals(a.getString(R.string.purchase_successful), toastAfterTask());
        }
    }

    /** Nothing to restore: the acknowledgement fails, the user stays unpaid and is told so. */
    @Test
    public void restoreWithoutPurchaseLeavesUnpaid() throws InterruptedException {
        assignVariant("B");
        try (ActivityController<InAppPurchaseOptionsActivity> c =
                     Robolectric.buildActivity(InAppPurchaseOptionsActivity.class).setup()) {
            InAppPurchaseOptionsActivity a = c.get();
            PurchaseHelper.purchaseSource = InAppPurchaseOptionsActivity.class.getSimpleName();
            PurchaseHelper.restorePurchases(a);
            idle();
            assertFalse(PurchaseHelper.isPurchased(a));
            assertNull(shadowOf(a).getNextStartedActivity());
            assertFalse(a.isFinishing());
            assertEquals(a.getString(R.string.purchase_failed), toastAfterTask());
        }
    }
}
