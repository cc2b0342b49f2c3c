/*
 * Tests the ContactUsActivity and RefundActivity forms against a SupportServer that each test
 * starts for itself, reached through the support.base system property. A test types into fields
 * and clicks submit. It then pumps the main looper until the success panel or progress dialog
 * changes, and reads what the server stored. Blank-input tests check the field errors and that
 * nothing reaches the server. The last test checks that the refund email is filled in from the
 * device account once a purchase is recorded.
 */
package com.km.recoverphotos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.km.inapppurchase.PurchaseHelper;

import java.util.Map;
import java.util.function.BooleanSupplier;

import server.SupportServer;

@RunWith(RobolectricTestRunner.class)
public class SupportFormsTest {

    private SupportServer server;

    /**
     * A new server per test means getMessages and getRefunds hold only this test's submissions, so
     * get(0) is always its own.
     */
    @Before
    public void startServer() throws Exception {
        server = SupportServer.start(0);
        System.setProperty("support.base", "http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        // Cleared before stopping so no later test class reaches a closed port.
        System.clearProperty("support.base");
        server.stop();
    }

    /**
     * Idles the main looper between checks so results posted from the sending thread reach the
     * views. Fails after ten seconds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * Returns null when the field shows no error, so assertNull can confirm that an error was
     * cleared.
     */
    static String error(Activity activity, int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void contactMessageIsStoredAndSuccessPanelCloses() throws Exception {
        ContactUsActivity activity = Robolectric.setupActivity(ContactUsActivity.class);
        // The surrounding spaces must be trimmed before sending.
        type(activity, R.id.et_message, "  My photos are gone  ");
        click(activity, R.id.btn_submit);
        // The progress dialog shows at once on submit, before any reply.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        waitFor(() -> visibility(activity, R.id.layout_success) == View.VISIBLE);
        assertEquals(View.GONE, visibility(activity, R.id.btn_submit));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> stored = server.getMessages().get(0);
        assertEquals("My photos are gone", stored.get("message"));
        assertEquals(activity.getPackageName(), stored.get("app"));

        click(activity, R.id.btn_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankMessageSetsErrorAndSendsNothing() throws Exception {
        ContactUsActivity activity = Robolectric.setupActivity(ContactUsActivity.class);
        // A message of whitespace only counts as blank.
        type(activity, R.id.et_message, "   ");
        click(activity, R.id.btn_submit);

        assertEquals(activity.getString(R.string.mandatory_field), error(activity, R.id.et_message));
        // No dialog means validation stopped before any request began.
        assertNull(ShadowDialog.getLatestDialog());
        // A short wait and idle give any stray send time to arrive; without them the empty check
        // could pass too early.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getMessages().isEmpty());
    }

    @Test
    public void unreachableServerKeepsFormForAnotherTry() throws Exception {
        // Stopped before launch so the submission's connection fails.
        server.stop();
        ContactUsActivity activity = Robolectric.setupActivity(ContactUsActivity.class);
        type(activity, R.id.et_message, "Hello");
        click(activity, R.id.btn_submit);

        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // On failure the success panel stays hidden and submit stays visible, so the user can send
        // again.
        assertEquals(View.GONE, visibility(activity, R.id.layout_success));
        assertEquals(View.VISIBLE, visibility(activity, R.id.btn_submit));
    }

    @Test
    public void refundRequestIsStoredAndSuccessPanelShows() throws Exception {
        RefundActivity activity = Robolectric.setupActivity(RefundActivity.class);
        type(activity, R.id.et_email, " buyer@example.com ");
        type(activity, R.id.et_details, "Charged twice");
        click(activity, R.id.btn_submit);

        waitFor(() -> visibility(activity, R.id.layout_success) == View.VISIBLE);
        assertEquals(View.GONE, visibility(activity, R.id.btn_submit));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Map<String, String> stored = server.getRefunds().get(0);
        assertEquals("buyer@example.com", stored.get("email"));
        assertEquals("Charged twice", stored.get("details"));
        click(activity, R.id.btn_close);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void blankEmailAndDetailsShowBothErrors() throws Exception {
        RefundActivity activity = Robolectric.setupActivity(RefundActivity.class);
        String required = activity.getString(R.string.mandatory_field);
        // Both fields get an error from one click, not just the first empty one.
        click(activity, R.id.btn_submit);
        assertEquals(required, error(activity, R.id.et_email));
        assertEquals(required, error(activity, R.id.et_details));

        type(activity, R.id.et_email, "buyer@example.com");
        type(activity, R.id.et_details, " ");
        click(activity, R.id.btn_submit);
        // Filling the email clears its error, while the blank details keep theirs.
        assertNull(error(activity, R.id.et_email));
        assertEquals(required, error(activity, R.id.et_details));
        assertNull(ShadowDialog.getLatestDialog());
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.getRefunds().isEmpty());
    }

    @Test
    public void subscriberGetsAccountEmailFilledIn() {
        Activity context = Robolectric.setupActivity(RefundActivity.class);
        // The first screen was built before this account existed and with no purchase recorded, so
        // its email stays empty.
        shadowOf(AccountManager.get(context)).addAccount(new Account("me@example.com", "com.google"));
        assertEquals("", ((EditText) context.findViewById(R.id.et_email)).getText().toString());

        // With the purchase flag set, a newly built screen takes the account name as the email.
        PurchaseHelper.setPurchased(context, true);
        RefundActivity activity = Robolectric.setupActivity(RefundActivity.class);
        assertEquals("me@example.com", ((EditText) activity.findViewById(R.id.et_email)).getText().toString());
    }
}
