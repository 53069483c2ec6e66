package com.zennemex.theslapapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import app.slap.ui.GestureSettings;

import com.google.firebase.analytics.FirebaseAnalytics;

import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;

/**
 * Starts each test on a fresh app, as a new process would (the app's and Snackbar's singletons
 * cleared), with media info for the raw sounds as the device's decoder gives it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;
    protected FirebaseAnalytics analytics;

    @Before
    public void freshProcess() throws ReflectiveOperationException {
        GestureSettings.instance = null;
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
        app = RuntimeEnvironment.getApplication();
        analytics = FirebaseAnalytics.getInstance(app);
        analytics.events.clear();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10_000, 0));
    }

    protected SharedPreferences prefs() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), 0);
    }

    protected void store(int key, int value) {
        prefs().edit().putInt(app.getString(key), value).commit();
    }

    /**
     * Robolectric's Spinner reports onCreate's setSelection at once and again at the first layout,
     * where a device reports it once; the second report previews the sound, which is let start and
     * paused here.
     */
    protected ActivityController<MainActivity> launchMain() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idleFor(100);
        assertPlays(controller.get().slapSound);
        controller.get().slapSound.pause();
        return controller;
    }

    protected static void assertPlays(MediaPlayer player) {
        for (int i = 0; i < 200 && !player.isPlaying(); i++) {
            try {
                Thread.sleep(5); // playSound starts the player on a thread of its own
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(player.isPlaying());
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static int today() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
