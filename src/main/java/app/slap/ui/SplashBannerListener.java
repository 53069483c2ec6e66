/*
 * Tracks the banner ad loaded on the splash screen so it can be reused: on load it logs an event
 * and stores the activity's adView in MyApplication, on failure it clears that slot and logs, and
 * clicks are recorded in analytics.
 */
package app.slap.ui;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.zennemex.theslapapp.MyApplication;
import com.zennemex.theslapapp.SplashActivity;

public class SplashBannerListener extends AdListener {
    public final SplashActivity activity;

    public SplashBannerListener(SplashActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onAdLoaded() {
        Log.d("TheSlapApp:SplashActvty", "onAdLoaded:");
        this.activity.analytics.logEvent("preload_banner_ad_loaded", null);
        ((MyApplication) this.activity.getApplication()).bannerAd = this.activity.adView;
    }

    /**
     * Clearing the slot means a later reader sees null rather than a banner from an earlier load.
     */
    @Override
    public void onAdFailedToLoad(LoadAdError loadAdError) {
        ((MyApplication) this.activity.getApplication()).bannerAd = null;
        this.activity.analytics.logEvent("preload_banner_ad_loading_err", null);
        Log.i("TheSlapApp:SplashActvty", "Banner ad failed to load");
    }

    @Override
    public void onAdClosed() {
    }

    @Override
    public void onAdOpened() {
    }

    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdClicked() {
        this.activity.analytics.logEvent("preloaded_banner_ad_clicked", null);
    }
}
