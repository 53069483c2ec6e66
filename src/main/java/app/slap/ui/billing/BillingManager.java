package app.slap.ui.billing;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

/**
 * Owns the billing client. The connection is started at once; when it is set up the listener is
 * told and the owned purchases are queried. Work that needs the service runs through
 * runWhenConnected, which connects first when the service is not connected.
 */
public class BillingManager implements PurchasesUpdatedListener {
    public final Activity activity;
    public final Listener listener;
    public final BillingClient billingClient;
    public boolean serviceConnected = false;
    public int connectionResponseCode = BillingClient.BillingResponse.SERVICE_DISCONNECTED;

    public interface Listener {
        void onBillingClientSetupFinished();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    public BillingManager(Activity activityRef, Listener listenerRef) {
        this.activity = activityRef;
        this.listener = listenerRef;
        this.billingClient = BillingClient.newBuilder(activityRef).setListener(this).build();
        runWhenConnected(new Runnable() {
            @Override
            public void run() {
                listener.onBillingClientSetupFinished();
                new PurchaseQueryTask(BillingManager.this).run();
            }
        });
    }

    public void runWhenConnected(final Runnable task) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                Log.d("TheSlapApp:Billing", "onBillingSetupFinished: " + responseCode);
                connectionResponseCode = responseCode;
                if (responseCode == BillingClient.BillingResponse.OK) {
                    serviceConnected = true;
                    task.run();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                serviceConnected = false;
            }
        });
    }

    /**
     * Only a successful answer reaches the listener: a cancelled or failed flow changes nothing.
     */
    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
        Log.d("TheSlapApp:Billing", "onPurchasesUpdated: " + responseCode);
        if (responseCode == BillingClient.BillingResponse.OK) {
            listener.onPurchasesUpdated(purchases);
        }
    }
}
