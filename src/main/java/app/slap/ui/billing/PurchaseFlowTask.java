package app.slap.ui.billing;

import com.android.billingclient.api.BillingFlowParams;

/**
 * Launches the purchase flow for one SKU; oldSku is the SKU it replaces, or null. The outcome
 * comes back through BillingManager.onPurchasesUpdated.
 */
public class PurchaseFlowTask implements Runnable {
    public final BillingManager billingManager;
    public final String oldSku;
    public final String sku;
    public final String skuType;

    public PurchaseFlowTask(BillingManager manager, String oldSkuId, String skuId, String billingType) {
        this.billingManager = manager;
        this.oldSku = oldSkuId;
        this.sku = skuId;
        this.skuType = billingType;
    }

    @Override
    public void run() {
        BillingFlowParams params = BillingFlowParams.newBuilder().setSku(sku).setType(skuType).setOldSku(oldSku).build();
        billingManager.billingClient.launchBillingFlow(billingManager.activity, params);
    }
}
