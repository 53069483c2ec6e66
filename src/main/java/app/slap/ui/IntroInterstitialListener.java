/*
 * Reacts to interstitial ad events on the intro screen: it logs loading, records clicks in
 * analytics and, when the ad fails to load or is closed, hands control back to the intro activity
 * through continueAfterAd, so the intro goes on with or without an ad.
 */
package app.slap.ui;

import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.zennemex.theslapapp.IntroActivity;

public class IntroInterstitialListener extends AdListener {
    public final IntroActivity activity;

    public IntroInterstitialListener(IntroActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onAdLoaded() {
        Log.d("TheSlapApp:IntroActvty", "Interstitial ad is loaded and ready to be displayed!");
    }

    @Override
    public void onAdFailedToLoad(LoadAdError adError) {
        StringBuilder builder = new StringBuilder("Interstitial ad failed to load: ");
        builder.append(adError.message);
        Log.e("TheSlapApp:IntroActvty", builder.toString());
        this.activity.continueAfterAd();
    }

    @Override
    public void onAdOpened() {
    }
    @Override
    public void onAdClicked() {
        // A null Bundle logs the event with no parameters.
        this.activity.analytics.logEvent("interstitial_ad_clicked", null);
    }
    @Override
    public void onAdImpression() {
    }

    @Override
    public void onAdClosed() {
        Log.e("TheSlapApp:IntroActvty", "Interstitial ad dismissed.");
        this.activity.continueAfterAd();
    }

}
