/*
 * Turns slap detection on or off from the switch. Turning on starts the sensor service with the
 * foreground action and the saved sensitivity, binds to it, marks the activity bound, persists
 * gestureEnabled and warns when media volume is low. Every other case unbinds, stops the service
 * and persists gestureEnabled as false.
 */
package app.slap.ui;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.util.Log;
import android.widget.CompoundButton;

import com.google.android.material.snackbar.Snackbar;
import com.zennemex.theslapapp.MainActivity;
import com.zennemex.theslapapp.R;
import com.zennemex.theslapapp.SensorListenerService;

public class SlapSwitchListener implements CompoundButton.OnCheckedChangeListener {
    public final MainActivity activity;

    public SlapSwitchListener(MainActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The else branch takes every other case, including a check while already bound, not only
        // an uncheck.
        if (!this.activity.bound && isChecked) {
            this.activity.analytics.logEvent("switch_turned_on", null);
            this.activity.gestureSwitch.setText(R.string.slap_gesture_detection_on);

            Intent serviceIntent = new Intent("com.zennemex.theslapapp.SensorListenerService.FOREGROUND");
            serviceIntent.setClass(this.activity, SensorListenerService.class);
            // The sensitivity goes along as a start extra, read at the moment the switch is turned
            // on.
            serviceIntent.putExtra("SlapDetectionSensitivity", this.activity.settings.sensitivity);
            this.activity.startService(serviceIntent);

            Intent intent = new Intent(this.activity, SensorListenerService.class);
            // BIND_AUTO_CREATE creates the service if needed; the bound flag set next is what the
            // condition above tests.
            this.activity.bindService(intent, this.activity.serviceConnection, Context.BIND_AUTO_CREATE);

            this.activity.bound = true;
            this.activity.settings.gestureEnabled = true;
            GestureSettings.persist(this.activity.settings.getSettings());
            // Alert if media volume is low
            AudioManager audioManager = (AudioManager) this.activity.getSystemService(Context.AUDIO_SERVICE);
            int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.i("TheSlapApp", "checkVolume:" + streamVolume);
            // Uses the integer half of the maximum: with a maximum of 15 the threshold is 7, so
            // volume 6 shows the prompt and 7 does not.
            if (streamVolume < audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 2) {
                this.activity.makeSnackbar(this.activity.getString(R.string.volume_low_prompt), Snackbar.LENGTH_LONG).show();
            }
        } else {
            this.activity.analytics.logEvent("switch_turned_off", null);
            this.activity.gestureSwitch.setText(R.string.slap_gesture_detection_off);

            // unbinding from SensorService
            this.activity.unbindService(this.activity.serviceConnection);

            // stopping the SensorListenerService
            Intent serviceIntent = new Intent(this.activity, SensorListenerService.class);
            this.activity.stopService(serviceIntent);

            this.activity.bound = false;
            this.activity.settings.gestureEnabled = false;
            GestureSettings.persist(this.activity.settings.getSettings());
        }
    }
}
