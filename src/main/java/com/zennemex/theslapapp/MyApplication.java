package com.zennemex.theslapapp;

import android.app.Application;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;

/**
 * Holds the ads that earlier screens preloaded: the splash's banner and the intro's rewarded ad.
 * MainActivity takes them over.
 */
public class MyApplication extends Application {
    public AdView bannerAd = null;
    public RewardedAd rewardedAd = null;
}
