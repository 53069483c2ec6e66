/*
 * Runs the main screen of a slap-gesture app. Slap and sensor-error events arrive from
 * SensorListenerService through onEvent: a slap plays the chosen sound and, for non-subscribers,
 * spends one slap from a stored allowance. Preference values are copied by loadSettings into the
 * GestureState object `settings`, which GestureSettings also holds. updateUi draws that state and
 * applies the daily reset of slaps and ad rewards and a 120-second wait between rewarded ads.
 * Banner and rewarded ads are taken from MyApplication when it has preloaded them, otherwise they
 * are loaded here. onCreate must run loadSettings before loadSlapSound and the spinner setup, and
 * onResume reloads settings before it calls updateUi.
 */
package com.zennemex.theslapapp;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.play.core.review.internal.ReviewManagerImpl;
import com.google.android.play.core.review.internal.ReviewService;
import com.google.android.play.core.tasks.OnCompleteListenerEntry;
import com.google.android.play.core.tasks.TaskExecutors;
import com.google.android.play.core.review.internal.ReviewRequest;
import com.google.android.play.core.tasks.TaskCompletionSource;
import com.google.android.play.core.tasks.Task;
import app.slap.ui.GestureSettings;
import app.slap.ui.RewardCountdownTimer;
import app.slap.ui.ReviewRequestListener;
import app.slap.ui.SensitivitySeekBarListener;
import app.slap.ui.SlapSwitchListener;
import app.slap.ui.billing.BillingManager;
import app.slap.ui.billing.PurchaseFlowTask;
import app.slap.ui.billing.PurchaseQueryTask;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.Executor;

/**
 * Serves as the service's slap listener (onEvent), the GestureSettings refresh target (refresh)
 * and the sound spinner's selection listener.
 */
public class MainActivity extends AppCompatActivity implements SensorListenerService.SlapListener, GestureSettings.Refresher, AdapterView.OnItemSelectedListener {

    public static final int REQUEST_NONE = 0;
    public AdView bannerAd = null;
    public RewardedAd rewardedAd = null;
    public MediaPlayer slapSound = null;
    public MediaPlayer errorSound = null;
    /**
     * Assigned in loadSettings to the very object held in GestureSettings' state field, so a field
     * write made through either reference is seen through the other.
     */
    public GestureSettings.GestureState settings = null;
    public SensorListenerService sensorService = null;
    public FirebaseAnalytics analytics;
    /**
     * On connection the binder's service is stored and this activity is registered as its slap
     * listener, which is what routes onEvent calls here; a disconnect leaves sensorService
     * unchanged.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            SensorListenerService.LocalBinder binder = (SensorListenerService.LocalBinder) service;
            sensorService = binder.getService();
            sensorService.setSlapListener(MainActivity.this);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {

        }
    };
    /**
     * onDestroy calls unbindService only when this flag is true.
     */
    public boolean bound = false;
    /**
     * Countdown that keeps the reward button disabled until the wait ends; onPause cancels it and
     * setTimerToClaimReward replaces it.
     */
    public CountDownTimer rewardTimer = null;
    public Switch gestureSwitch;
    public SeekBar sensitivitySeekBar;
    public Button rewardButton;
    public TextView slapsAvailableText;
    /**
     * Set just before onCreate's programmatic setSelection so that the first onItemSelected
     * callback stores the choice without playing a preview; onItemSelected then clears it so later
     * user picks do play.
     */
    public boolean spinnerInitialized = false;
    public Spinner soundSpinner;

    @Override
    public void onEvent(int eventType) {
        switch (eventType) {
            case 101: {
                // The retry calls onEvent again, so the check repeats every 90 ms until the player
                // has stopped; the slap is counted and played only on the pass that finds it idle.
                if (slapSound.isPlaying()) {
                    Log.i("TheSlapApp", "Slap detected but previous sound still playing");
                    //retry shortly instead of discarding the slap
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onEvent(101);
                        }
                    }, 90);
                    return;
                }

                // Subscribers skip the counter and the analytics event entirely, so their slap
                // count never changes here.
                if (settings.goldSubscriber) {
                    playSound(slapSound);
                }else {
                    // Example: with slapCount 3 the log shows 2, 2 is stored and the slap sound
                    // plays; with slapCount 0 the error sound plays and the count stays 0.
                    int slaps = settings.slapCount;
                    String eventName;
                    if (slaps > 0) {
                        Log.i("TheSlapApp", "decrementSlapCount, new slaps value:" + --slaps);
                        settings.setSlapCount(slaps);
                        playSound(slapSound);
                        eventName = "slap_detected_played";
                    } else {
                        playSound(errorSound);
                        eventName = "slap_detected_not_played";
                    }
                    // Both outcomes are logged under different event names, so played and refused
                    // slaps can be counted separately.
                    analytics.logEvent(eventName, null);
                }

                return;
            }
            case 102: {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("ERROR");
                alertDialog.setMessage("Range of motion sensor on this device is too low for SLAP gesture to work.\n'Slap gesture' detection will be disabled");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // setChecked(false) triggers the SlapSwitchListener attached in onCreate
                        // when the switch is on, so disabling goes through the same path as a user
                        // toggle.
                        gestureSwitch.setChecked(false);
                    }
                });

                // Not cancelable, so the OK button is the only way out and the switch is always
                // unchecked when the dialog closes.
                alertDialog.setCancelable(false);
                alertDialog.show();
                return;
            }
            case 103: {
                final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                // Setting Dialog Title
                alertDialog.setTitle("ERROR");
                alertDialog.setMessage("Motion Sensor not found. 'Slap gesture' detection will be disabled");
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        gestureSwitch.setChecked(false);
                    }
                });

                alertDialog.setCancelable(false);
                alertDialog.show();
                return;
            }
        }
    }

    @Override
    public void refresh(int eventType) {
        switch (eventType) {
            case 101: {
                //Read settings and update sensorservice sensitivity value
                loadSettings();
                updateUi();
                // Must follow loadSettings because loadSlapSound reads settings.soundEffect to
                // pick the resource.
                loadSlapSound();
                //update sensorService sensitivity
                if (sensorService != null) {
                    sensorService.setGestureSensitivity(settings.sensitivity);
                }
                break;
            }
        }
    }

    /**
     * Builds, but does not show, a snackbar on the coordinator layout with an orange background
     * and centered black text; API 17 and up center via text alignment, older versions via
     * gravity.
     */
    public final Snackbar makeSnackbar(String message, int duration) {
        final Snackbar snackbar = Snackbar.make(findViewById(R.id.cordinatorLayout), message, duration);
        final View sbView = snackbar.getView();
        TextView textView = sbView.findViewById(R.id.snackbar_text);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            textView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        } else {
            textView.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        sbView.setBackgroundColor(getResources().getColor(R.color.colorOrange));
        textView.setTextColor(Color.BLACK);
        return snackbar;
    }

    /**
     * Fills the shared GestureState from stored preferences, each key falling back to the resource
     * named as its default, then points `settings` at that same state object.
     */
    public final void loadSettings() {
        GestureSettings gs = GestureSettings.getInstance(this);
        GestureSettings.GestureState gestureState = gs.state;
        // In every readBoolean and readInt call here the second argument is a resource id for the
        // default, not the default value itself.
        gestureState.gestureEnabled = gs.readBoolean(R.string.GESTURE_SWITCH_VALUE, R.bool.GESTURE_SWITCH_DEFAULT);
        gestureState.slapCount = gs.readInt(R.string.SLAP_COUNT_VALUE, R.integer.SLAPS_AVAILABLE_DEFAULT);
        gestureState.sensitivity = gs.readInt(R.string.GESTURE_SENSITIVITY_VALUE, R.integer.GESTURE_SENSITIVITY_DEFAULT);
        gestureState.rewardsAvailable = gs.readInt(R.string.AD_COUNTER, R.integer.MAX_ADS_PER_DAY);
        gestureState.dayOfYear = gs.readInt(R.string.DAY_OF_YEAR, R.integer.INVALID_DAY_OF_YEAR);
        gestureState.goldSubscriber = gs.readBoolean(R.string.GOLD_MONTHLY_SUBSCRIBER, R.bool.PAID_USER_DEFAULT);

        Context appContext = GestureSettings.appContext;
        SharedPreferences sharedPref = appContext.getSharedPreferences(appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        int noTimer = GestureSettings.appContext.getResources().getInteger(R.integer.NO_TIMER);
        // The timer start is a millisecond timestamp, so it is read with getLong straight from the
        // preference file, with the NO_TIMER integer resource value as the fallback.
        gestureState.timerStart = sharedPref.getLong(GestureSettings.appContext.getString(R.string.TIMER_START), noTimer);
        int sound = R.integer.DEFAULT_SOUND_EFFECT;
        gestureState.soundEffect = gs.readInt(R.string.SOUND_EFFECT, sound);

        settings = gs.state;

    }

    public final void loadBannerAd() {
        Log.d("TheSlapAppMainActvty", "loadAdmobBannerAd: ");
        // The assignment inside the condition sets bannerAd to the Application's ad even when that
        // ad is still loading; in that case the else branch replaces it with a new view.
        if ((bannerAd = ((MyApplication) getApplication()).bannerAd) != null && !bannerAd.isLoading()) {
            Log.d("TheSlapAppMainActvty", "Got banner ad from Application class: ");
            LinearLayout adContainer = findViewById(R.id.banner_container);
            // The preloaded ad is already loaded, so it is added to the container at once instead
            // of waiting for a callback.
            adContainer.addView(bannerAd);
            analytics.logEvent("banner_ad_preload_success", null);
        }else {
            Log.d("TheSlapAppMainActvty", "Re-loading banner ad, didn't get from Application class: ");
            analytics.logEvent("banner_ad_preload_failed", null);
            bannerAd = new AdView(this);
            bannerAd.setAdSize(AdSize.BANNER);
            bannerAd.setAdUnitId(getString(R.string.banner_main_screen));

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            final AdRequest adRequest = builder.build();

            // The new view is added to the container only in onAdLoaded, so a failed load leaves
            // the banner area empty and only logs the failure.
            bannerAd.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError error) {
                    analytics.logEvent("banner_ad_loading_err", null);
                    Log.i("TheSlapAppMainActvty", "Banner ad failed to load");
                }

                @Override
                public void onAdLoaded() {
                    Log.d("TheSlapAppMainActvty", "onBannerAdLoaded: ");
                    analytics.logEvent("banner_ad_loaded", null);
                    LinearLayout adContainer = findViewById(R.id.banner_container);
                    adContainer.addView(bannerAd);
                }

                @Override
                public void onAdClicked() {
                    analytics.logEvent("banner_ad_clicked", null);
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


            });
            bannerAd.loadAd(adRequest);

        }

    }

    /**
     * Takes the rewarded ad preloaded by MyApplication and clears that field so the same ad is not
     * handed out twice; otherwise creates a new ad and starts loading it. The load callbacks only
     * log, so readiness is later checked with isLoaded in onRewardButtonClicked.
     */
    public final void loadRewardedAd() {
        Log.d("TheSlapAppMainActvty", "loadAdmobRewardedAd: ");
        if ((rewardedAd = ((MyApplication) getApplication()).rewardedAd) != null) {
            //Got the ad from Application class
            ((MyApplication) getApplication()).rewardedAd = null;
            Log.d("TheSlapAppMainActvty", "Got rewarded ad from Application class: ");
        }else {
            Log.d("TheSlapAppMainActvty", "Did not get rewarded ad from Application class: ");
            rewardedAd = new RewardedAd(this, getString(R.string.slap_reward));
            RewardedAdLoadCallback adLoadCallBack = new RewardedAdLoadCallback() {
                @Override
                public void onRewardedAdLoaded() {
                    // Ad successfully loaded.
                    Log.d("TheSlapAppMainActvty", "onRewardedAdLoaded: ");
                }

                @Override
                public void onRewardedAdFailedToLoad(LoadAdError errorCode) {
                    // Ad failed to load.
                    Log.d("TheSlapAppMainActvty", "onRewardedAdFailedToLoad:");
                }
            };

            AdRequest.Builder builder = new AdRequest.Builder();
            builder.addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
            final AdRequest adRequest = builder.build();

            rewardedAd.loadAd(adRequest, adLoadCallBack);

        }
    }

    /**
     * Releases any previous player before creating one for the selected sound, so only one slap
     * player exists at a time.
     */
    public final void loadSlapSound() {
        MediaPlayer old = slapSound;
        if (old != null) {
            if (old.isPlaying()) {
                old.stop();
            }
            old.release();
            slapSound = null;
        }

        int soundId = 0;
        // soundEffect values 0 to 9 map in order to the ten slap resources; any other value
        // returns early and leaves slapSound null, so onSlapCartoonClicked then plays nothing and
        // playSound only logs.
        switch (settings.soundEffect) {
            case 0: {
                soundId = R.raw.slap_sound;
                break;
            }
            case 1: {
                soundId = R.raw.slap_sound_2;
                break;
            }
            case 2: {
                soundId = R.raw.slap_sound_3;
                break;
            }
            case 3: {
                soundId = R.raw.slap_sound_4;
                break;
            }
            case 4: {
                soundId = R.raw.slap_sound_5;
                break;
            }
            case 5: {
                soundId = R.raw.slap_sound_6;
                break;
            }
            case 6: {
                soundId = R.raw.slap_sound_7;
                break;
            }
            case 7: {
                soundId = R.raw.slap_sound_8;
                break;
            }
            case 8: {
                soundId = R.raw.slap_sound_9;
                break;
            }
            case 9: {
                soundId = R.raw.slap_sound_10;
                break;
            }
            default: {
                return;
            }
        }
        // MediaPlayer.create returns null when the player cannot be prepared, which leaves
        // slapSound null as in the default case.
        slapSound = MediaPlayer.create(this, soundId);
    }

    /**
     * Adds to the stored slap count and shows a snackbar that stays until dismissed; e.g. 2 slaps
     * plus a reward of 5 gives 7, and the message is formatted with the 5.
     */
    public final void addSlaps(int count) {
        settings.setSlapCount(settings.slapCount + count);
        Snackbar snackbar = makeSnackbar(String.format(getString(R.string.slap_count_updated), count), Snackbar.LENGTH_INDEFINITE);
        snackbar.show();
    }

    /**
     * Redraws the whole screen from `settings`, and along the way applies the daily reset and the
     * reward wait, so it has side effects on stored state and must run after loadSettings.
     */
    public final void updateUi() {
        GestureSettings.GestureState state = settings;
        gestureSwitch.setChecked(state.gestureEnabled);
        sensitivitySeekBar.setProgress(state.sensitivity);

        String slapsAvailableStr;

        // Subscribers see an unlimited label; others see their count or an out-of-slaps message
        // when the count is 0 or below.
        if (state.goldSubscriber) {
            slapsAvailableStr = String.format("%s %s", getString(R.string.unlimited), getString(R.string.available));
            slapsAvailableText.setText(slapsAvailableStr);
        }else {
            if (state.slapCount > 0) {
                slapsAvailableStr = String.format(Locale.getDefault(), "%d %s", settings.slapCount, getString(R.string.available));
            }else {
                slapsAvailableStr = getString(R.string.out_of_slaps);
            }
            slapsAvailableText.setText(slapsAvailableStr);
        }

        ImageView upgradeImgView = findViewById(R.id.upgradeImgView);
        TextView upgradeTxtView = findViewById(R.id.txtViewUpgrade);
        Button upgradeBtn = findViewById(R.id.upgradeBtn);

        // Subscribers get the gold image and text; non-subscribers get the upgrade offer with an
        // enabled button whose label onUpgradeClicked later compares to decide what to do.
        if (settings.goldSubscriber) {
            upgradeImgView.setImageResource(R.drawable.gold_subscription);
            upgradeTxtView.setText(R.string.gold_subscription_activated);
            // With autoRenewing unset, subscribers get a disabled button. When it is set, they can
            // reach cancellation.
            if (!settings.autoRenewing) {
                upgradeBtn.setText(R.string.autorenew_disabled);
                upgradeBtn.setEnabled(false);
            }else {
                upgradeBtn.setText(R.string.cancel_subscription);
                upgradeBtn.setEnabled(true);
            }

        }else {
            upgradeImgView.setImageResource(R.drawable.upgrade_with_cash);
            upgradeTxtView.setText(R.string.upgrade_with_cash);
            upgradeBtn.setText(R.string.upgrade);
            upgradeBtn.setEnabled(true);
        }

        // Uses -1 to mean no day recorded yet: the first run sets rewards to the daily maximum and
        // slaps to the starting default. A different day number, e.g. stored 40 and today 41,
        // resets rewards to the maximum and slaps to the daily allowance instead.
        int storedDay = state.dayOfYear;
        final Calendar calendar = Calendar.getInstance();
        int today = calendar.get(Calendar.DAY_OF_YEAR);
        if (storedDay == -1) {
            //first run
            state.dayOfYear = today;
            // dayOfYear is written as a plain field, so persist is called to save it; the two
            // counters are then changed through their setters.
            GestureSettings.persist(state.getSettings());
            state.setRewardsAvailable(getResources().getInteger(R.integer.MAX_ADS_PER_DAY));
            state.setSlapCount(getResources().getInteger(R.integer.SLAPS_AVAILABLE_DEFAULT));
        }else if (today != storedDay) {
            Log.d("TheSlapAppMainActvty", "resetAdCounterCheck: resetting reward count to 5");
            state.dayOfYear = today;
            GestureSettings.persist(state.getSettings());
            state.setRewardsAvailable(getResources().getInteger(R.integer.MAX_ADS_PER_DAY));
            int SlapsPerDay = getResources().getInteger(R.integer.SLAPS_AVAILABLE_DAILY);
            state.setSlapCount(SlapsPerDay);
        }

        //checkTimerStatus
        if (state.rewardsAvailable > 0) {
            Log.i("TheSlapAppMainActvty", "++++ checkTimerStatus rewardsAvailable:" + state.rewardsAvailable);
            long now = System.currentTimeMillis();
            long timerStartTime = state.timerStart;
            if (timerStartTime == -1L) {
                enableRewardClaim();
            }else {
                long elapsed = now - timerStartTime;
                final long TIMER_DURATION = 120 * 1000;
                if (elapsed >= TIMER_DURATION) {
                    //Time out
                    Log.d("TheSlapAppMainActvty", "checkTimerStatus: timer out");
                    enableRewardClaim();
                    state.setTimerStart(-1L);
                }else {
                    long timerDuration = TIMER_DURATION - elapsed;
                    Log.d("TheSlapAppMainActvty", "checkTimerStatus: timer to be continued for " + (timerDuration / (60 * 1000)) + "mins");
                    setTimerToClaimReward(timerDuration);
                }
            }
        }else {
            Log.d("TheSlapAppMainActvty", "checkTimerStatus: No more rewards to claim today");
            rewardButton.setText(getString(R.string.claim_tomorrow));
            rewardButton.setEnabled(false);
        }

        // Counts 1 to 5 each have a digit image; any other count, such as 0, falls to the -1
        // marker, which shows the disabled reward image and hides the counter.
        int counter = state.rewardsAvailable;
        Log.d("TheSlapAppMainActvty", "updateAdCountView: " + counter);
        ImageView counterView = findViewById(R.id.ad_counter_view);
        ImageView rewardView = findViewById(R.id.reward_image);
        int counterImageId;
        switch (counter) {
            case 1: {
                counterImageId = R.drawable.number_one;
                break;
            }
            case 2: {
                counterImageId = R.drawable.number_two;
                break;
            }
            case 3: {
                counterImageId = R.drawable.number_three;
                break;
            }
            case 4: {
                counterImageId = R.drawable.number_four;
                break;
            }
            case 5: {
                counterImageId = R.drawable.number_five;
                break;
            }
            default: {
                counterImageId = -1;
                break;
            }
        }

        if (counterImageId != -1) {
            rewardView.setImageDrawable(getResources().getDrawable(R.drawable.reward_active));
            counterView.setVisibility(View.VISIBLE);
            counterView.setImageDrawable(getResources().getDrawable(counterImageId));
        }else {
            rewardView.setImageDrawable(getResources().getDrawable(R.drawable.reward_disabled));
            counterView.setVisibility(View.INVISIBLE);
        }

        // The attention animation restarts on every call, so it replays each time the activity
        // resumes or settings refresh.
        Button earnRewardsBtn = findViewById(R.id.earnRewardsBtn);
        Animation enticeAnim = AnimationUtils.loadAnimation(getApplicationContext(),
                R.anim.entice);
        earnRewardsBtn.startAnimation(enticeAnim);

    }

    /**
     * Sets up analytics, the notification channel, settings, ads, views and listeners, the daily
     * alarm and the sounds; screen content is drawn later by onResume's updateUi.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Log.d("TheSlapAppMainActvty", "onCreate: ");

        // Obtain the FirebaseAnalytics instance.
        analytics = FirebaseAnalytics.getInstance(this);

        FirebaseCrash.setCrashCollectionEnabled(true);


        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel channel = new NotificationChannel("com.zennemex.theslapapp.listening", name, importance);
            channel.setDescription(description);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }

        // Loaded before loadSlapSound and the spinner selection below, both of which read
        // settings.
        loadSettings();

        Log.d("TheSlapAppMainActvty", "setupAds: ");

        // Any exception while setting up ads is only logged, so ad trouble never stops the
        // activity from starting.
        try {
            loadBannerAd();
            loadRewardedAd();
        }catch (Exception e) {
            Log.d("TheSlapAppMainActvty", e.toString());
        }

        gestureSwitch = findViewById(R.id.switch_button);
        sensitivitySeekBar = findViewById(R.id.seekBar);
        slapsAvailableText = findViewById(R.id.textViewSlapsAvail);
        rewardButton = findViewById(R.id.earnRewardsBtn);
        final Button upgradeButton = findViewById(R.id.upgradeBtn);

        // Both listeners receive this activity, so user changes can come back through refresh.
        gestureSwitch.setOnCheckedChangeListener(new SlapSwitchListener(this));
        sensitivitySeekBar.setOnSeekBarChangeListener(new SensitivitySeekBarListener(this));

        Log.d("TheSlapAppMainActvty", "setMidNightAlarm: ++");
        Context context = getApplicationContext();
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.setComponent(new ComponentName(context, AlarmReceiver.class));
        intent.setAction("com.zennemex.theslapapp.MIDNIGHT_ALARM");
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, and AlarmManager
        // replaces an existing alarm for the same intent, so each onCreate reschedules rather than
        // adds an alarm.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Set the alarm to start at approximately midnight
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);

        // Fires near 23:59:59 today and then about once a day; inexact repeating lets the system
        // shift delivery to batch alarms.
        alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent);

        Log.d("TheSlapAppMainActvty", "setMidNightAlarm: --");

        loadSlapSound();

        // Created once here and not in loadSlapSound, so changing the slap sound never touches the
        // error player.
        errorSound = MediaPlayer.create(this, R.raw.error2);

        final Spinner spinner = findViewById(R.id.spinner);
        soundSpinner = spinner;
        spinner.setOnItemSelectedListener(this);
        // Set before setSelection so that the selection callback it causes is treated as initial
        // and plays no preview.
        spinnerInitialized = true;
        spinner.setSelection(settings.soundEffect);

    }

    /**
     * Frees the players and the banner view, and clears MyApplication's banner reference so a
     * later loadBannerAd does not reuse a destroyed view.
     */
    @Override
    public void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
            ((MyApplication) getApplication()).bannerAd = null;
        }
        if (slapSound != null) {
            slapSound.release();
            slapSound = null;
        }
        if (errorSound != null) {
            errorSound.release();
            errorSound = null;
        }
        super.onDestroy();

        //unbind from service
        if (bound) {
            unbindService(serviceConnection);
        }

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


        Bundle bundle = new Bundle();
        bundle.putInt("item", position);
        analytics.logEvent("slap_sound_selected", bundle);

        settings.soundEffect = position;
        GestureSettings.persist(settings.getSettings());

        if (!spinnerInitialized) {
            loadSlapSound();
            playSound(slapSound);
        }else {
            spinnerInitialized = false;
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        AudioManager audio = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP: {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            case KeyEvent.KEYCODE_VOLUME_DOWN: {
                audio.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                return true;
            }
            // With gestures enabled, Back sends the user home instead of
            // finishing, so the activity stays alive. Otherwise it falls through to the default
            // handling.
            case KeyEvent.KEYCODE_BACK: {
                if (settings.gestureEnabled) {
                    Log.d("CDA", "onBackPressed Called");
                    Intent setIntent = new Intent(Intent.ACTION_MAIN);
                    setIntent.addCategory(Intent.CATEGORY_HOME);
                    setIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(setIntent);
                    return true;
                }

            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows an indeterminate progress dialog, enables the Play Core dialog wrapper activity, then
     * queues an in-app review request. The ReviewRequestListener is given the manager and the
     * dialog and runs on the main thread.
     */
    public void onRateClicked(View view) {
        analytics.logEvent("rate_btn_clicked", null);
        final ProgressDialog progress;
        progress = new ProgressDialog(this);
        progress.setMessage("Please wait..");
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.show();

        ComponentName compName = new ComponentName(getPackageName(), "com.google.android.play.core.common.PlayCoreDialogWrapperActivity");
        getPackageManager().setComponentEnabledSetting(compName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        Context context = getApplicationContext();
        if (context == null) {
            context = this;
        }
        ReviewManagerImpl reviewManager = new ReviewManagerImpl(new ReviewService(context));
        ReviewService reviewService = reviewManager.reviewService;
        Log.println(Log.INFO, "PlayCore", String.format("requestInAppReview (%s)", reviewService.packageName));
        TaskCompletionSource completionSource = new TaskCompletionSource<>();
        reviewService.requestQueue.post(new ReviewRequest(reviewService, completionSource, completionSource));
        Task request = completionSource.task;
        ReviewRequestListener listener = new ReviewRequestListener(this, reviewManager, progress);
        Executor executor = TaskExecutors.MAIN_THREAD;
        // The listener is registered before notifyIfComplete is called, so a task that has already
        // finished still gets delivered to it.
        request.listeners.add(new OnCompleteListenerEntry<>(executor, listener));
        request.notifyIfComplete();


    }

    @Override
    public void onPause() {
        super.onPause();
        if (rewardTimer != null) {
            rewardTimer.cancel();
            rewardTimer = null;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        loadSettings();
        GestureSettings settings = GestureSettings.getInstance(this);
        BillingManager billingManager = settings.billingManager;
        if (billingManager != null && settings.initialized && billingManager.connectionResponseCode == 0) {
            PurchaseQueryTask checkPendingPayments = new PurchaseQueryTask(billingManager);
            if (billingManager.serviceConnected) {
                checkPendingPayments.run();
            }else {
                billingManager.runWhenConnected(checkPendingPayments);
            }
        }

        updateUi();
    }

    /**
     * Uses one reward and, if more remain, starts the 120-second wait from now. Example: 5 becomes
     * 4 with timerStart set; 1 becomes 0 with no timer, and updateUi then shows the claim-tomorrow
     * state.
     */
    public void onRewardButtonClicked(View view) {
        Log.d("TheSlapAppMainActvty", "onRewardButtonClicked: ++");
        analytics.logEvent("reward_btn_clicked", null);
        GestureSettings.GestureState gs = settings;
        gs.setRewardsAvailable(gs.rewardsAvailable - 1);
        if (gs.rewardsAvailable > 0) {
            gs.setTimerStart(System.currentTimeMillis());
        }

        // With a loaded ad, the 5 slaps are granted only in onUserEarnedReward, and an exception
        // there is reported to analytics instead of crashing. Without one, the slaps are granted
        // directly and a new rewarded ad is requested.
        if (rewardedAd.isLoaded()) {
            RewardedAdCallback adRewardCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.
                }

                @Override
                public void onRewardedAdFailedToShow(LoadAdError errorCode) {
                    // Ad failed to display.
                }

                @Override
                public void onUserEarnedReward(RewardItem reward) {
                    // User earned reward.

                    try {
                        addSlaps(5);
                    }catch (Exception e) {
                        analytics.logEvent("slaps_reward_add_exception", null);
                    }
                }
            };
            rewardedAd.show(this, adRewardCallback);
        }else {
            Log.d("TAG", "The rewarded ad wasn't loaded yet.");
            addSlaps(5);
            loadRewardedAd();
        }

    }

    /**
     * Opens a chooser for a plain-text share of the sharing message followed by a store link for
     * this package, and passes the calling package and activity under both the androidx and
     * support-library extra keys.
     */
    public void onShareClicked(View view) {


        analytics.logEvent("share_btn_clicked", null);

        ComponentName callingActivity = getComponentName();

        Intent shareIntent = new Intent().setAction(Intent.ACTION_SEND);
        shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_PACKAGE", getPackageName());
        shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_PACKAGE", getPackageName());
        shareIntent.putExtra("androidx.core.app.EXTRA_CALLING_ACTIVITY", callingActivity);
        shareIntent.putExtra("android.support.v4.app.EXTRA_CALLING_ACTIVITY", callingActivity);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        shareIntent.setType("text/plain");

        String chooserTitle = getString(R.string.sharing_title);
        shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharing_message) + "http://play.google.com/store/apps/details?id=" + getPackageName());

        if (Intent.ACTION_SEND_MULTIPLE.equals(shareIntent.getAction())) {
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.removeExtra(Intent.EXTRA_STREAM);
        }

        startActivity(Intent.createChooser(shareIntent, chooserTitle));
    }

    /**
     * Chooses the action by the button's current label: the upgrade label starts the monthly
     * subscription purchase, run now if billing is connected or else queued. Any other label shows
     * a snackbar whose action opens the app's store page.
     */
    public void onUpgradeClicked(View view) {
        analytics.logEvent("upgrade_btn_clicked", null);
        Button button = (Button) view;
        CharSequence text = button.getText();
        if (TextUtils.equals(text, getString(R.string.upgrade))) {
            Log.d("TheSlapAppMainActvty", "onUpgradeClicked: ");

            GestureSettings gs = GestureSettings.getInstance(this);

            BillingManager billingManager = gs.billingManager;
            PurchaseFlowTask purchaseFlow = new PurchaseFlowTask(billingManager, null, "com.zennemex.theslapapp.subscription.monthly", "subs");
            if (billingManager.serviceConnected) {
                purchaseFlow.run();
            }else {
                billingManager.runWhenConnected(purchaseFlow);
            }
        }else {
            Snackbar cancelSnack = Snackbar.make(findViewById(R.id.cordinatorLayout), getString(R.string.cancel_subscription_prompt) , Snackbar.LENGTH_LONG);
            cancelSnack.show();
            View.OnClickListener cancellistener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The market scheme is tried first; if no app handles it, the same page is
                        // opened through the https store address instead.
                        startActivity(buildMarketIntent("market://details"));
                    } catch (ActivityNotFoundException e) {
                        startActivity(buildMarketIntent("https://play.google.com/store/apps/details"));
                    }
                }
            };

            CharSequence actionText = cancelSnack.getContext().getText(R.string.open_play_store);
            cancelSnack.setAction(actionText, cancellistener);
            cancelSnack.show();


        }
    }

    /**
     * slapSound is null when the saved sound index is outside 0 to 9 or the player could not be
     * created.
     */
    public void onSlapCartoonClicked(View view) {
        if (slapSound != null) {
            playSound(slapSound);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Starts playback on a new thread only when the player exists and is idle; a busy or null
     * player is just logged, so callers that must not lose a sound, like onEvent, retry on their
     * own. An IllegalStateException from start is logged.
     */
    public final void playSound(final MediaPlayer player) {
        if (player != null && !player.isPlaying()) {
            new Thread(new Runnable() {
                public void run() {
                    try {
                        player.start();
                    }catch (IllegalStateException e) {
                        Log.e("TheSlapAppMainActvty", e.toString());
                    }
                }
            }).start();
        }else {
            if (player != null) {
                Log.i("TheSlapAppMainActvty", "Cannot play as player already playing previous sound");
            }else {
                Log.i("TheSlapAppMainActvty", "Cannot play sound as player is null");
            }
        }
    }

    public final Intent buildMarketIntent(String base) {
        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse(String.format("%s?id=%s", base, getPackageName())));
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        return intent;
    }

    /**
     * Disables the reward button and starts a RewardCountdownTimer for the remaining time with
     * 1000 ms ticks, cancelling any running timer first so that only one counts down.
     */
    private void setTimerToClaimReward(long timerDuration) {
        Log.d("TheSlapAppMainActvty", "setTimerToClaimReward: ++++ timerDuration:" + timerDuration);
        rewardButton.setEnabled(false);
        if (rewardTimer != null) {
            rewardTimer.cancel();
        }
        rewardTimer = new RewardCountdownTimer(this, timerDuration, 1000);
        rewardTimer.start();
    }

    /**
     * Shows the get-reward label and enables the button; updateUi calls it when no wait is running
     * or the 120-second wait has passed.
     */
    public final void enableRewardClaim() {
        rewardButton.setText(getString(R.string.get_reward));
        rewardButton.setEnabled(true);
    }

}
