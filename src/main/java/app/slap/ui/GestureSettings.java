/*
 * Holds the app's gesture, reward, timer and subscription settings in one process-wide instance
 * and mirrors them to a private SharedPreferences file. getInstance records the caller's context,
 * builds the instance once and takes that context as the Refresher; the constructor then starts
 * billing and listens for preference changes. Callers change fields of the inner GestureState and
 * call persist, directly or through its setters, which writes each field with its own commit. Each
 * commit can reach onSharedPreferenceChanged, which calls the refresher, and billing results reset
 * the subscription flags and persist again.
 */
package app.slap.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import app.slap.ui.billing.BillingManager;

import com.android.billingclient.api.Purchase;
import com.zennemex.theslapapp.R;

import java.util.List;

public class GestureSettings implements SharedPreferences.OnSharedPreferenceChangeListener, BillingManager.Listener {
    /**
     * Set on every getInstance call from the context passed in, so that context must implement
     * Refresher; onSharedPreferenceChanged calls it.
     */
    static public Refresher refresher = null;
    static public GestureSettings instance = null;
    /**
     * Replaced on each getInstance call; every read and write below resolves the preference file
     * through it, and the writes and persist also cast it to Activity.
     */
    static public Context appContext = null;
    public BillingManager billingManager = null;
    /**
     * Becomes true only when the billing client reports that setup has finished.
     */
    public boolean initialized = false;

    public interface Refresher {
        public void refresh(int msgCode);
    }

    public GestureSettings() {
        // Reads the static appContext, so it must already be set (getInstance does this) before
        // construction; the billing manager keeps the Activity seen at construction even after
        // appContext changes.
        billingManager = new BillingManager((Activity) appContext, this);
        final SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        prefs.registerOnSharedPreferenceChangeListener(this);
    }

    static public void persist(GestureSettings settings) {
        settings.writeBoolean(R.string.GESTURE_SWITCH_VALUE, settings.state.gestureEnabled);
        settings.writeInt(R.string.GESTURE_SENSITIVITY_VALUE, settings.state.sensitivity);
        settings.writeInt(R.string.SLAP_COUNT_VALUE, settings.state.slapCount);
        settings.writeInt(R.string.AD_COUNTER, settings.state.rewardsAvailable);
        settings.writeInt(R.string.DAY_OF_YEAR, settings.state.dayOfYear);
        settings.writeBoolean(R.string.GOLD_MONTHLY_SUBSCRIBER, settings.state.goldSubscriber);
        final SharedPreferences prefs = ((Activity) appContext).getApplication().getSharedPreferences(appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor preferenceEditor = prefs.edit();
        // The helpers have no long writer, so timerStart is put and committed here directly;
        // autoRenewing is not among the written fields and stays in memory only.
        preferenceEditor.putLong(appContext.getString(R.string.TIMER_START), settings.state.timerStart);
        preferenceEditor.commit();
        settings.writeInt(R.string.SOUND_EFFECT, settings.state.soundEffect);
    }

    static public GestureSettings getInstance(Context ctx) {
        appContext = ctx;
        if (instance == null) {
            instance = new GestureSettings();
        }
        // The cast throws ClassCastException if the context does not implement Refresher.
        refresher = (Refresher) appContext;
        return instance;
    }

    public final boolean readBoolean(int key, int defaultKey) {
        SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        // Both arguments are resource ids: the key id names the preference, and the default id
        // points to a boolean resource used when the key is absent.
        boolean defaultValue = appContext.getResources().getBoolean(defaultKey);
        return prefs.getBoolean(appContext.getString(key), defaultValue);
    }

    public final int readInt(int key, int defaultKey) {
        SharedPreferences prefs = appContext.getSharedPreferences(appContext.getString(R.string.preference_file_key),
                Context.MODE_PRIVATE);
        int defaultValue = appContext.getResources().getInteger(defaultKey);
        return prefs.getInt(appContext.getString(key), defaultValue);
    }

    public final void writeBoolean(int key, boolean value) {
        final SharedPreferences prefs = ((Activity) appContext).getApplication().getSharedPreferences(appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor preferenceEditor = prefs.edit();
        preferenceEditor.putBoolean(appContext.getString(key), value);
        // commit writes synchronously on the calling thread before returning, and registered
        // change listeners are then notified.
        preferenceEditor.commit();
    }

    public final void writeInt(int key, int value) {
        final SharedPreferences prefs = ((Activity) appContext).getApplication().getSharedPreferences(appContext.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        final SharedPreferences.Editor preferenceEditor = prefs.edit();
        preferenceEditor.putInt(appContext.getString(key), value);
        preferenceEditor.commit();
    }

    /**
     * Ignores which key changed and always passes the same code 101; the refresher must be set by
     * then.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        //Use this to update values;
        refresher.refresh(101);
    }

    @Override
    public void onBillingClientSetupFinished() {
        initialized = true;
    }

    /**
     * Gold while the monthly subscription is owned; autoRenewing tells whether it auto-renews.
     */
    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        // Flags are cleared first, so an empty purchase list ends as non-gold; the list itself
        // must be non-null. If the monthly subscription appears more than once, the last match
        // decides autoRenewing.
        state.goldSubscriber = false;
        state.autoRenewing = false;
        for (Purchase purchase : purchases) {
            if ("com.zennemex.theslapapp.subscription.monthly".equals(purchase.getSku())) {
                state.goldSubscriber = true;
                state.autoRenewing = purchase.isAutoRenewing();
            }
        }
        // Saves the new goldSubscriber flag together with the rest of the state.
        persist(this);
    }

    /**
     * Non-static inner class, so each instance is tied to its enclosing settings, which its
     * setters hand to persist. Assigning a field directly does not save it; callers must call
     * persist afterwards.
     */
    public class GestureState {
        public boolean gestureEnabled = false;
        public int sensitivity = 0;
        public int slapCount = 0;
        public int rewardsAvailable = 0;
        public boolean goldSubscriber = false;
        /**
         * dayOfYear and timerStart default to -1; RewardCountdownTimer sets timerStart back to -1
         * when its countdown ends.
         */
        public int dayOfYear = -1;
        public long timerStart = -1L;
        public boolean autoRenewing = false;
        public int soundEffect = 0;

        // Lets holders of the state persist it through its owning settings
        public GestureSettings getSettings() {
            return GestureSettings.this;
        }

        public void setTimerStart(long value) {
            this.timerStart = value;
            // Each setter writes the whole state, not just its own field.
            GestureSettings.persist(GestureSettings.this);
        }

        public void setRewardsAvailable(int value) {
            Log.i("TheSlapApp", "++++ setRewardsAvailable:" + value);
            this.rewardsAvailable = value;
            GestureSettings.persist(GestureSettings.this);
        }

        public void setSlapCount(int value) {
            this.slapCount = value;
            GestureSettings.persist(GestureSettings.this);
        }
    }

    /**
     * Instance field initializers run before the constructor body, so the state exists before
     * billing or preference callbacks can touch it.
     */
    public GestureState state = new GestureState();

}
