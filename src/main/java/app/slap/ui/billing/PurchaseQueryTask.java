package app.slap.ui.billing;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

/**
 * Queries the owned subscriptions and hands the answer on as a purchase update.
 */
public class PurchaseQueryTask implements Runnable {
    public final BillingManager billingManager;

    public PurchaseQueryTask(BillingManager manager) {
        this.billingManager = manager;
    }

    @Override
    public void run() {
        Purchase.PurchasesResult result = billingManager.billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        billingManager.onPurchasesUpdated(result.getResponseCode(), result.getPurchasesList());
    }
}
