/*
 * Launches the main screen over chosen stored values and checks what it shows: slaps left, rewards
 * left as a number picture, the reward button's label and cooldown, and the stored day. store
 * writes DAY_OF_YEAR, SLAP_COUNT_VALUE, AD_COUNTER or TIMER_START before launch, so a test can set
 * up a first run, the same day or a new day. The tests also cover share, the volume and back keys,
 * and the midnight alarm that AlarmReceiver handles.
 */
package com.zennemex.theslapapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** Jobs 3, 9, 12, 13 and 14: the main screen's state, rewards, share, keys and midnight alarm. */
public class MainScreenTest extends AppTestBase {

    /**
     * Returns the resource id the view's drawable was created from, which tells which picture is
     * shown.
     */
    private static int imageRes(MainActivity main, int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstRunGivesDefaultSlapsAndFiveRewards() {
        MainActivity main = launchMain().get();
        // With empty preferences the first run starts at 20 slaps, while a new day, tested below,
        // resets to 10.
        assertEquals("20 slaps available", text(main, R.id.textViewSlapsAvail));
        assertEquals(R.drawable.number_five, imageRes(main, R.id.ad_counter_view));
        assertEquals(R.drawable.reward_active, imageRes(main, R.id.reward_image));
        assertEquals("Upgrade", text(main, R.id.upgradeBtn));
        assertEquals("Get 5 slaps", text(main, R.id.earnRewardsBtn));
        // Launch writes the day, so a later launch on the same day keeps the counts.
        assertEquals(today(), prefs().getInt(app.getString(R.string.DAY_OF_YEAR), -1));
    }

    @Test
    public void sameDayKeepsTheStoredCounts() {
        // The stored day equals today, so the zero counts are kept instead of reset.
        store(R.string.DAY_OF_YEAR, today());
        store(R.string.SLAP_COUNT_VALUE, 0);
        store(R.string.AD_COUNTER, 0);
        MainActivity main = launchMain().get();
        assertEquals("Out of slaps", text(main, R.id.textViewSlapsAvail));
        // With no rewards left the number picture hides and the button is disabled with Claim
        // tomorrow.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.ad_counter_view).getVisibility());
        assertEquals(R.drawable.reward_disabled, imageRes(main, R.id.reward_image));
        assertEquals("Claim tomorrow", text(main, R.id.earnRewardsBtn));
        assertFalse(main.rewardButton.isEnabled());
    }

    @Test
    public void newDayResetsSlapsAndRewards() {
        // Any stored day other than today counts as a new day; today plus one simply differs.
        store(R.string.DAY_OF_YEAR, today() + 1);
        store(R.string.SLAP_COUNT_VALUE, 0);
        store(R.string.AD_COUNTER, 0);
        MainActivity main = launchMain().get();
        // Slaps reset to the daily 10, not to the first-run 20, and rewards go back to five.
        assertEquals("10 slaps available", text(main, R.id.textViewSlapsAvail));
        assertEquals(R.drawable.number_five, imageRes(main, R.id.ad_counter_view));
        assertEquals(today(), prefs().getInt(app.getString(R.string.DAY_OF_YEAR), -1));
    }

    @Test
    public void rewardAddsFiveSlapsThenCountsDown() {
        MainActivity main = launchMain().get();
        // A claim adds five slaps, 20 plus 5 makes 25, uses one of the five rewards and starts a
        // two-minute cooldown.
        main.rewardButton.performClick();
        idle();
        assertEquals(25, main.settings.slapCount);
        assertEquals(4, prefs().getInt(app.getString(R.string.AD_COUNTER), 0));
        assertEquals("5 slaps added", text(main, R.id.snackbar_text));
        assertEquals(R.drawable.number_four, imageRes(main, R.id.ad_counter_view));
        assertFalse(main.rewardButton.isEnabled());
        // The label reads 2:00 or 1:59, depending on whether a second passed after the claim.
        assertTrue(text(main, R.id.earnRewardsBtn).matches("Next reward in (2:00|1:59)"));
        // After the full 120 seconds of looper time the button works again and timerStart returns
        // to -1, the value for no cooldown.
        idleFor(120_000);
        assertEquals("Get 5 slaps", text(main, R.id.earnRewardsBtn));
        assertTrue(main.rewardButton.isEnabled());
        assertEquals(-1L, main.settings.timerStart);
    }

    @Test
    public void fifthClaimOfTheDaySaysClaimTomorrow() {
        store(R.string.DAY_OF_YEAR, today());
        // With one reward left, this claim takes the counter to zero.
        store(R.string.AD_COUNTER, 1);
        MainActivity main = launchMain().get();
        main.rewardButton.performClick();
        idle();
        assertEquals("Claim tomorrow", text(main, R.id.earnRewardsBtn));
        assertFalse(main.rewardButton.isEnabled());
        // No cooldown starts when nothing is left to claim.
        assertEquals(-1L, main.settings.timerStart);
    }

    @Test
    public void cooldownResumesOrEndsFromTheStoredStart() {
        store(R.string.DAY_OF_YEAR, today());
        // The cooldown began 30.5 s ago, leaving 89.5 s of 120; the label shows 1:29, so part
        // seconds are dropped.
        prefs().edit().putLong(app.getString(R.string.TIMER_START), System.currentTimeMillis() - 30_500).commit();
        MainActivity main = launchMain().get();
        assertFalse(main.rewardButton.isEnabled());
        assertEquals("Next reward in 1:29", text(main, R.id.earnRewardsBtn));

        // 121 s is past the 120 s cooldown, so updateUi ends it and stores -1.
        main.settings.timerStart = System.currentTimeMillis() - 121_000;
        main.updateUi();
        assertTrue(main.rewardButton.isEnabled());
        assertEquals(-1L, prefs().getLong(app.getString(R.string.TIMER_START), 0));
    }

    @Test
    public void shareOpensAChooserWithTheStoreLink() {
        MainActivity main = launchMain().get();
        main.onShareClicked(null);
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share The Slap App", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Slap your phone and it slaps back! http://play.google.com/store/apps/details?id=com.zennemex.theslapapp",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void volumeKeysMoveMusicAndBackGoesHomeWhileListening() {
        MainActivity main = launchMain().get();
        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        // Volume keys are consumed and move the music stream one step, 5 to 6 and back to 5.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With gestures off Back starts nothing; with them on it opens the home screen, and the
        // activity is not finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertNull(nextStarted());
        main.settings.gestureEnabled = true;
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertTrue(nextStarted().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(main.isFinishing());
    }

    @Test
    public void midnightAlarmStartsTheNewDay() {
        store(R.string.DAY_OF_YEAR, today());
        store(R.string.SLAP_COUNT_VALUE, 2);
        store(R.string.AD_COUNTER, 1);
        MainActivity main = launchMain().get();
        // Launch schedules a repeating alarm with a one-day interval.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        // Delivered as Android would: to the receiver that the manifest resolves the alarm's intent to.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // The alarm's intent must resolve through the manifest to AlarmReceiver, or the broadcast
        // would never reach it.
        assertEquals(AlarmReceiver.class.getName(), app.getPackageManager().queryBroadcastReceivers(fired, 0).get(0).activityInfo.name);
        // The test delivers the broadcast itself; the open screen then shows the daily 10 slaps
        // and five rewards with no further call.
        new AlarmReceiver().onReceive(app, fired);
        assertEquals("10 slaps available", text(main, R.id.textViewSlapsAvail));
        assertEquals(R.drawable.number_five, imageRes(main, R.id.ad_counter_view));
    }
}
