/*
 * Exercises slap detection, from sensor readings to sound and slap count. Sensors are added to
 * Robolectric's sensor manager with a chosen maximum range, and each reading puts one value on x
 * with 9.8 on z. switchOn goes the way Android would: the switch starts and binds
 * SensorListenerService, and the test hands the start intent over itself. The detector's state
 * reads 100 while waiting, 104 after a back-and-forth swing and 105 after a slap, which sends
 * event 101 to the slap listener. MainActivity.onEvent plays a sound and charges one slap, or
 * plays the error sound when none is left.
 */
package com.zennemex.theslapapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

/** Jobs 4 to 8: the gesture switch, slap detection, sensor failures, sensitivity and sounds. */
public class SlapTest extends AppTestBase {

    private SensorManager sensors() {
        return (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    }

    private Sensor addSensor(int type, float range) {
        // The maximum range decides whether the service accepts the sensor: 78 passes, 50 is
        // rejected as too low.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensor).setMaximumRange(range);
        shadowOf(sensors()).addSensor(sensor);
        return sensor;
    }

    private void send(Sensor sensor, float... xs) {
        for (float x : xs) {
            // Gravity sits on z, so each value tests one sideways push on x.
            shadowOf(sensors()).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, new float[]{x, 0, 9.8f}).build(), sensor);
        }
    }

    /** Switches gestures on, with the service created, started and bound as Android would. */
    private SensorListenerService switchOn(MainActivity main) {
        // The service is created here and its binder registered, so MainActivity's bindService
        // gets back this same instance.
        SensorListenerService service = Robolectric.buildService(SensorListenerService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SensorListenerService.class), service.onBind(null));
        main.gestureSwitch.setChecked(true);
        // Checking the switch only records a start request; passing that intent to onStartCommand
        // runs the start.
        service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        idle();
        return service;
    }

    @Test
    public void switchStartsTheListeningServiceAndWarnsOfLowVolume() {
        addSensor(Sensor.TYPE_ACCELEROMETER, 78);
        MainActivity main = launchMain().get();
        ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_MUSIC, 1, 0);
        // Music volume 1 is low enough for the switch to show the low-volume warning.
        SensorListenerService service = switchOn(main);
        assertSame(service, main.sensorService);
        assertTrue(prefs().getBoolean(app.getString(R.string.GESTURE_SWITCH_VALUE), false));
        assertEquals("Listening for slaps", shadowOf(shadowOf(service).getLastForegroundNotification()).getContentText());
        assertEquals(app.getString(R.string.volume_low_prompt), text(main, R.id.snackbar_text));

        // Switching off stops the service, unbinds and stores false.
        main.gestureSwitch.setChecked(false);
        assertEquals(SensorListenerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(main.bound);
        assertFalse(prefs().getBoolean(app.getString(R.string.GESTURE_SWITCH_VALUE), true));
    }

    @Test
    public void aSlapPlaysTheSoundAndChargesOneSlap() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, 78);
        MainActivity main = launchMain().get();
        switchOn(main);
        // Six readings of 40 in a row make one slap; the detector test shows five are not enough.
        send(accelerometer, 40, 40, 40, 40, 40, 40);
        assertPlays(main.slapSound);
        assertEquals("19 slaps available", text(main, R.id.textViewSlapsAvail));
        assertTrue(analytics.events.contains("slap_detected_played"));
    }

    @Test
    public void withNoSlapsLeftTheErrorSoundPlays() {
        store(R.string.DAY_OF_YEAR, today());
        store(R.string.SLAP_COUNT_VALUE, 0);
        MainActivity main = launchMain().get();
        // 101 is the event the detector sends for a slap, fed in here without a sensor.
        main.onEvent(101);
        assertPlays(main.errorSound);
        assertEquals(0, prefs().getInt(app.getString(R.string.SLAP_COUNT_VALUE), -1));
        assertTrue(analytics.events.contains("slap_detected_not_played"));
    }

    @Test
    public void aSlapWaitsForABusyPlayer() {
        MainActivity main = launchMain().get();
        // A playing slap sound holds the charge back; once paused, the slap is charged within 90
        // ms of looper time.
        main.slapSound.start();
        main.onEvent(101);
        assertEquals(20, main.settings.slapCount);
        main.slapSound.pause();
        idleFor(90);
        assertEquals(19, main.settings.slapCount);
    }

    @Test
    public void detectorTellsSlapsFromShakesAndSkipsAfterEach() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, 78);
        Intent start = new Intent().putExtra("SlapDetectionSensitivity", 3);
        SensorListenerService service = Robolectric.buildService(SensorListenerService.class, start).create().startCommand(0, 1).get();
        List<Integer> events = new ArrayList<>();
        service.setSlapListener(events::add);

        // At sensitivity 3, a reading of 32 leaves the detector waiting.
        send(accelerometer, 32);
        assertEquals(100, service.detector.state);
        // 33 then -30, a swing one way and back, moves it to 104 without an event.
        send(accelerometer, 33, -30);
        assertEquals(104, service.detector.state);
        // It holds 104 for six more readings and returns to 100 on the seventh, so readings right
        // after a swing are skipped.
        send(accelerometer, 0, 0, 0, 0, 0, 0);
        assertEquals(104, service.detector.state);
        send(accelerometer, 0);
        assertEquals(100, service.detector.state);
        assertTrue(events.isEmpty());

        // Six readings of 40 give state 105 and exactly one event 101; the first five give none.
        send(accelerometer, 40, 40, 40, 40, 40);
        assertTrue(events.isEmpty());
        send(accelerometer, 40);
        assertEquals(105, service.detector.state);
        assertEquals(List.of(101), events);
    }

    @Test
    public void inThePocketReadingsAreIgnored() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, 78);
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY, 5);
        SensorListenerService service = Robolectric.buildService(SensorListenerService.class, new Intent()).create().startCommand(0, 1).get();
        List<Integer> events = new ArrayList<>();
        service.setSlapListener(events::add);
        // Proximity 0 means near, and the accelerometer readings are ignored; 5, the sensor's
        // maximum range, means far and lets the next six readings count.
        send(proximity, 0);
        send(accelerometer, 40, 40, 40, 40, 40, 40);
        assertEquals(100, service.detector.state);
        send(proximity, 5);
        send(accelerometer, 40, 40, 40, 40, 40, 40);
        assertEquals(List.of(101), events);
    }

    private void assertFailureTurnsTheSwitchOff(MainActivity main, String message) {
        switchOn(main);
        // The failure dialog comes up within a second of looper time.
        idleFor(1000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        // Pressing its positive button turns the switch off and stops the service.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(main.gestureSwitch.isChecked());
        assertEquals(SensorListenerService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void sensorFailuresShowADialogThatTurnsTheSwitchOff() {
        MainActivity main = launchMain().get();
        // With no accelerometer at all the dialog gives the not-found message.
        assertFailureTurnsTheSwitchOff(main, "Motion Sensor not found. 'Slap gesture' detection will be disabled");
        // A range of 50 is found but too small.
        addSensor(Sensor.TYPE_ACCELEROMETER, 50);
        assertFailureTurnsTheSwitchOff(main, "Range of motion sensor on this device is too low for SLAP gesture to work.\n'Slap gesture' detection will be disabled");
    }

    @Test
    public void sensitivityIsStoredAndReachesTheRunningDetector() {
        Sensor accelerometer = addSensor(Sensor.TYPE_ACCELEROMETER, 78);
        MainActivity main = launchMain().get();
        SensorListenerService service = switchOn(main);
        main.sensitivitySeekBar.setProgress(5);
        // setProgress does not call onStopTrackingTouch, where the value gets saved, so the test
        // calls it.
        shadowOf(main.sensitivitySeekBar).getOnSeekBarChangeListener().onStopTrackingTouch(main.sensitivitySeekBar);
        assertEquals(5, prefs().getInt(app.getString(R.string.GESTURE_SENSITIVITY_VALUE), 0));
        // At sensitivity 5, a reading of 36 leaves the detector at 100 and 37 moves it to 102, a
        // higher bar than 32 and 33 at sensitivity 3.
        send(accelerometer, 36);
        assertEquals(100, service.detector.state);
        send(accelerometer, 37);
        assertEquals(102, service.detector.state);
    }

    @Test
    public void aChosenSoundIsSavedAndPreviewedAndTheSlapPicturePlaysIt() {
        MainActivity main = launchMain().get();
        MediaPlayer first = main.slapSound;
        // Picking a sound stores its index, replaces slapSound with a new player and plays a
        // preview.
        main.soundSpinner.setSelection(4);
        assertEquals(4, prefs().getInt(app.getString(R.string.SOUND_EFFECT), 0));
        assertTrue(first != main.slapSound);
        assertPlays(main.slapSound);
        main.slapSound.pause();
        // Clicking the slap picture plays the chosen sound again.
        main.findViewById(R.id.imageView).performClick();
        assertPlays(main.slapSound);
    }
}
