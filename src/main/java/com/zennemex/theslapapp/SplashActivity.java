/*
 * Shows a fullscreen splash screen with a banner ad. After 5 seconds it opens IntroActivity when
 * the stored first flag is unset and MainActivity otherwise, then finishes. A single Handler holds
 * the pending launch: onStop and onBackPressed cancel it, and onRestart posts a fresh delay. The
 * static navigationStarted flag, cleared in onCreate, lets startNextActivity launch only once and
 * blocks a launch after Back.
 */
package com.zennemex.theslapapp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.AdRequest;

import app.slap.ui.SplashBannerListener;

import com.google.firebase.analytics.FirebaseAnalytics;

public class SplashActivity extends AppCompatActivity {
    public Handler handler = null;
    public AdView adView = null;
    public FirebaseAnalytics analytics;
    private static final String TAG = "TheSlapApp:SplashActvty";
    /**
     * Static, so every instance of this activity shares it; onCreate clears it for each new
     * instance.
     */
    public static boolean navigationStarted = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        navigationStarted = false;
        Log.d(TAG, "onCreate: ++");
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        analytics = FirebaseAnalytics.getInstance(this);
        setContentView(R.layout.splash_layout);
        adView = new AdView(this);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(getString(R.string.banner_main_screen));
        Log.d(TAG, "loadAdmobBannerAd:");
        AdRequest.Builder requestBuilder = new AdRequest.Builder();
        requestBuilder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        AdRequest adRequest = requestBuilder.build();

        adView.setAdListener(new SplashBannerListener(this));
        adView.loadAd(adRequest);
        // Launch the next screen after the splash delay
        handler = new Handler();
        // The launch runs 5000 ms after onCreate unless it is cancelled first.
        handler.postDelayed(new Runnable() {
            public void run() {
                startNextActivity();
            }
        }, 5000);
    }

    @Override
    public void onBackPressed() {
        Log.d(TAG, "onBackPressed: ");
        navigationStarted = true;
        // Passing null removes every pending callback on this handler, so the delayed launch
        // cannot fire after Back.
        handler.removeCallbacksAndMessages(null);
        super.onBackPressed();
    }
    @Override
    public void onStop() {
        Log.i(TAG, "onStop");

        // Leaving the screen before 5 s cancels the launch; onRestart posts it again.
        handler.removeCallbacksAndMessages(null);
        super.onStop();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // The delay starts over at a full 5 seconds rather than the time left when onStop ran.
        handler.postDelayed(new Runnable() {
            public void run() {
                startNextActivity();
            }
        }, 5000);
    }

    private void startNextActivity() {
        Log.d(TAG, "startNextActivity: ++");

        Context ctx = this;
        // Setting the flag before navigating turns any later call into a no-op.
        if (!navigationStarted) {
            navigationStarted = true;
            SharedPreferences sharedPref = getSharedPreferences(
                    getString(R.string.preference_file_key), Context.MODE_PRIVATE);
            // A missing "first" key reads as false and leads to IntroActivity. This class only
            // reads the key and never writes it.
            boolean isFirst = sharedPref.getBoolean("first", false);

            if (!isFirst) {
                startActivity(new Intent(ctx, IntroActivity.class));
            } else {
                launchMainActivity(ctx);
            }
            // The splash is finished on both paths, so it leaves the back stack once the next
            // screen starts.
            finish();
        }
    }

    private void launchMainActivity (Context ctx) {
        Log.d(TAG, "launchMainActivity: ++");

        Intent i = new Intent(ctx, MainActivity.class);
        startActivity(i);
    }
}
