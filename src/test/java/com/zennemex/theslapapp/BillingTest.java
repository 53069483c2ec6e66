/*
 * Drives the monthly subscription through MainActivity's billing manager in a Robolectric run. The
 * tests set which purchases the client owns, then start a query by pausing and resuming or by
 * clicking Upgrade. They read the outcome off the upgrade button, the slap count, the stored
 * subscriber flag and the billing log. The newest entry under the billing tag shows the response
 * code that reached BillingManager.onPurchasesUpdated, which passes only an OK code on to the
 * screen.
 */
package com.zennemex.theslapapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import app.slap.ui.GestureSettings;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.json.JSONException;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Job 10: the monthly subscription, its purchase flow and query, and the gold state. */
public class BillingTest extends AppTestBase {

    /** The test's own call: the billing stand-in owns the monthly subscription from now on. */
    private void own(boolean autoRenewing) throws JSONException {
        // Needs a launched main screen, because freshProcess sets GestureSettings.instance to null
        // before each test.
        BillingClient client = GestureSettings.instance.billingManager.billingClient;
        // Clearing first leaves exactly one owned purchase, so a later call with the other flag
        // replaces the earlier purchase instead of adding to it.
        client.ownedPurchases.clear();
        client.ownedPurchases.add(new Purchase("{\"productId\":\"com.zennemex.theslapapp.subscription.monthly\",\"autoRenewing\":" + autoRenewing + "}", ""));
    }

    /**
     * Returns the message of the newest entry under the billing tag; with no entry, get(-1) throws
     * IndexOutOfBoundsException.
     */
    private static String lastBillingLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TheSlapApp:Billing");
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void upgradeRunsThePurchaseFlowOnceConnectedAndUnpaidStaysOnUpgrade() {
        MainActivity main = launchMain().get();
        // Code 0 comes from the owned-purchase query that runs once setup finishes.
        assertEquals("onPurchasesUpdated: 0", lastBillingLog());
        // Forces the disconnected state, so the click cannot launch the flow at once.
        GestureSettings.instance.billingManager.serviceConnected = false;
        main.findViewById(R.id.upgradeBtn).performClick();
        // The click alone logs nothing new; the flow's answer arrives only when the main looper
        // runs.
        assertEquals("onPurchasesUpdated: 0", lastBillingLog());
        idle();
        // Code 1 is not OK, so BillingManager drops it and the unpaid state checked below stays.
        assertEquals("onPurchasesUpdated: 1", lastBillingLog());
        assertEquals("Upgrade", text(main, R.id.upgradeBtn));
        assertEquals("20 slaps available", text(main, R.id.textViewSlapsAvail));
    }

    @Test
    public void eachResumeQueriesThePurchasesAndSetsTheGoldState() throws JSONException {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        own(true);
        // Pausing and resuming reruns the purchase query, which now finds the auto-renewing
        // subscription.
        controller.pause().resume();
        assertEquals("Unlimited slaps available", text(main, R.id.textViewSlapsAvail));
        assertEquals(R.drawable.gold_subscription, shadowOf(((ImageView) main.findViewById(R.id.upgradeImgView)).getDrawable()).getCreatedFromResId());
        assertEquals("Cancel subscription", text(main, R.id.upgradeBtn));
        assertTrue(main.findViewById(R.id.upgradeBtn).isEnabled());

        // Without auto-renew the button says so and is disabled, since there is nothing left to
        // cancel.
        own(false);
        controller.pause().resume();
        assertEquals("Autorenew disabled", text(main, R.id.upgradeBtn));
        assertFalse(main.findViewById(R.id.upgradeBtn).isEnabled());

        // With nothing owned the screen falls back to Upgrade and stores false; the default of
        // true makes the check fail if the key was never written.
        GestureSettings.instance.billingManager.billingClient.ownedPurchases.clear();
        controller.pause().resume();
        assertEquals("Upgrade", text(main, R.id.upgradeBtn));
        assertFalse(prefs().getBoolean(app.getString(R.string.GOLD_MONTHLY_SUBSCRIBER), true));
    }

    @Test
    public void aSubscriberIsOfferedTheStorePageToCancel() throws JSONException {
        ActivityController<MainActivity> controller = launchMain();
        MainActivity main = controller.get();
        own(true);
        controller.pause().resume();
        // A subscriber's button shows a snackbar prompt instead of a purchase flow, and the
        // snackbar's action opens the app's store page.
        main.findViewById(R.id.upgradeBtn).performClick();
        idle();
        assertEquals(app.getString(R.string.cancel_subscription_prompt), text(main, R.id.snackbar_text));
        main.findViewById(R.id.snackbar_action).performClick();
        Intent store = nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zennemex.theslapapp", store.getDataString());
    }
}
