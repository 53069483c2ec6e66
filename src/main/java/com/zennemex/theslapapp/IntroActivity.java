package com.zennemex.theslapapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.slap.ui.IntroInterstitialListener;
import app.slap.ui.IntroRewardedAdListener;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * First-run screen. It preloads a rewarded ad for MyApplication and an interstitial that is shown
 * when the user moves on.
 */
public class IntroActivity extends AppCompatActivity {
    public FirebaseAnalytics analytics;
    public RewardedAd rewardedAd = null;
    public InterstitialAd interstitialAd = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        analytics = FirebaseAnalytics.getInstance(this);

        rewardedAd = new RewardedAd(this, getString(R.string.slap_reward));
        rewardedAd.loadAd(new AdRequest.Builder().build(), new IntroRewardedAdListener(this));

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.intro_interstitial));
        interstitialAd.setAdListener(new IntroInterstitialListener(this));
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the interstitial when it is loaded; its listener continues once it is closed.
     */
    public void onContinueClicked(View view) {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            continueAfterAd();
        }
    }

    /**
     * Marks the first run as done, where SplashActivity reads it, and opens the main screen.
     */
    public void continueAfterAd() {
        Log.d("TheSlapApp:IntroActvty", "continueAfterAd: ");
        getSharedPreferences(getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .edit().putBoolean("first", true).apply();
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
