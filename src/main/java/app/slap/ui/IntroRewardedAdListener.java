/*
 * Receives the result of loading a rewarded ad from the intro screen and keeps the outcome on the
 * application object: on success it logs an event and copies the activity's rewardedAd into
 * MyApplication so it outlives the activity, and on failure it logs and clears that slot.
 */
package app.slap.ui;

import android.util.Log;

import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.zennemex.theslapapp.IntroActivity;
import com.zennemex.theslapapp.MyApplication;

public class IntroRewardedAdListener extends RewardedAdLoadCallback {
    public final IntroActivity activity;

    public IntroRewardedAdListener(IntroActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onRewardedAdLoaded() {
        Log.d("TheSlapApp:IntroActvty", "onRewardedAdLoaded: ");
        this.activity.analytics.logEvent("rewarded_ad_loaded", null);
        ((MyApplication) this.activity.getApplication()).rewardedAd = this.activity.rewardedAd;
    }

    @Override
    public void onRewardedAdFailedToLoad(LoadAdError adError) {
        Log.d("TheSlapApp:IntroActvty", "onRewardedAdFailedToLoad:");
        this.activity.analytics.logEvent("rewarded_ad_load_failed", null);
        ((MyApplication) this.activity.getApplication()).rewardedAd = null;
    }

}
