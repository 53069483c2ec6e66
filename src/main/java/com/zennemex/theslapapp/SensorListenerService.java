/*
 * Runs as a foreground service that watches the accelerometer and proximity sensor and reports
 * slap gestures to one registered SlapListener. onStartCommand must run first. It posts the
 * notification, reads the sensitivity extra and checks the accelerometer, and if the sensor is
 * usable it creates the SlapDetector and registers both sensors. From then on, onSensorChanged
 * drives the detector with each reading. Proximity readings set inPocket, which blocks all
 * accelerometer handling while it is true. Bound clients reach the instance through LocalBinder to
 * set the listener or change sensitivity, and onDestroy unregisters the sensors.
 */
package com.zennemex.theslapapp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.slap.ui.SlapDetector;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class SensorListenerService extends Service implements SensorEventListener {
    private static final String TAG = "TheSlapApp";
    public FirebaseAnalytics analytics;
    public ArrayList<Float> xValues = new ArrayList<Float>(1500);
    public ArrayList<Float> yValues = new ArrayList<Float>(1500);
    public ArrayList<Float> zValues = new ArrayList<Float>(1500);
    public ArrayList<Long> timestamps = new ArrayList<Long>(1500);
    public float[] gravity = {0, 0, 0};
    public float[] linearAcceleration = {0, 0, 0};
    public String tag = "TheSlapApp";
    public SensorManager sensorManager = null;
    public Sensor accelerometer = null;
    public Sensor proximitySensor = null;
    /**
     * Gesture threshold level. onStartCommand overwrites it from the SlapDetectionSensitivity
     * extra, so a value set through setGestureSensitivity before the start is replaced.
     */
    public int sensitivity = 0;
    /**
     * Stays null until onStartCommand finds an accelerometer whose maximum range is at least 78,
     * so onSensorChanged does no detection before then.
     */
    public SlapDetector detector = null;
    public final IBinder binder = new LocalBinder();
    /**
     * The single receiver of events; setting a new one replaces the old one. Null is allowed, and
     * every send checks for it.
     */
    public SlapListener listener = null;
    /**
     * Set from proximity readings. While true, onSensorChanged drops accelerometer readings
     * entirely, so neither the gravity filter nor the detector state moves.
     */
    public boolean inPocket = false;
    public SensorListenerService() {
    }
    /**
     * Binder handed to clients that bind to this service.
     */
    public class LocalBinder extends Binder {
        /**
         * Returns the running service itself, so a bound client calls setSlapListener and
         * setGestureSensitivity on the same object that receives sensor events.
         */
        public SensorListenerService getService() {
            return SensorListenerService.this;
        }
    }
    public void setSlapListener(SlapListener slapListener) {
        listener = slapListener;
    }
    /**
     * A new sensitivity takes effect on the running detector at once.
     */
    public void setGestureSensitivity(int value) {
        sensitivity = value;
        if (detector != null) {
            detector.sensitivity = value;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(tag, "onCreate");
        // Create the Notification Channel to show on Android API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.channel_name);
            String description = getString(R.string.channel_description);
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            // This channel id must match the one given to NotificationCompat.Builder in
            // onStartCommand so the foreground notification lands in this channel.
            NotificationChannel channel = new NotificationChannel("com.example.theslapapp.listening", name, importance);
            channel.setDescription(description);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
        xValues.ensureCapacity(100);
        yValues.ensureCapacity(100);
        zValues.ensureCapacity(100);
        timestamps.ensureCapacity(100);
    }
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
    @Override
    public void onTaskRemoved(Intent rootIntent) {
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (sensorManager != null) {
            // Removes this listener from every sensor it was registered for, both accelerometer
            // and proximity, so no readings arrive after destruction.
            sensorManager.unregisterListener(this);
            sensorManager = null;
        }
    }
    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event == null) {
            return;
        }
        // Proximity readings only update inPocket and then return, so they never reach the slap
        // detector. Any value other than the sensor's maximum range counts as covered.
        if (event.sensor.getType() == Sensor.TYPE_PROXIMITY && proximitySensor != null) {
            if (event.values[0] != proximitySensor.getMaximumRange()) {
                // in pocket
                inPocket = true;
                Log.i(tag, "Phone in POCKET");
            } else {
                Log.i(tag, "Phone NOT in POCKET");
                inPocket = false;
            }
            return;
        }

        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && accelerometer != null && !inPocket) // and not in pocket
        {
            // With alpha 0.8, each reading moves the gravity estimate 20% toward the raw value.
            // Starting from 0, a steady 9.8 on one axis gives gravity 1.96 and linear acceleration
            // 7.84 after the first reading, and the estimate approaches 9.8 over later readings.
            final float alpha = 0.8f;

            // fetch acceleration data from accelerometer sensor
            // isolate the force of gravity using low-pass filter
            gravity[0] = alpha * gravity[0] + (1 - alpha) * event.values[0];
            gravity[1] = alpha * gravity[1] + (1 - alpha) * event.values[1];
            gravity[2] = alpha * gravity[2] + (1 - alpha) * event.values[2];
            linearAcceleration[0] = event.values[0] - gravity[0];
            linearAcceleration[1] = event.values[1] - gravity[1];
            linearAcceleration[2] = event.values[2] - gravity[2];

            boolean gestureDetected = false;

            // Slap detector state machine, fed with the raw x-axis reading
            if (detector != null) {
                // The detector works on the raw x value, not on the filtered linearAcceleration.
                float x = event.values[0];
                // Integer arithmetic: with detector.maxRange 78 and minPeak 25, step is (39 - 25)
                // / 5 = 2. Sensitivity 3 then needs |x| above 3 * 2 + 1 + 25 = 32, and higher
                // sensitivity values raise this threshold.
                int step = (detector.maxRange / 2 - detector.minPeak) / 5;
                if (detector.state == 100) {
                    // Waiting for a reading above the sensitivity threshold
                    if (Math.abs(x) > detector.sensitivity * step + 1 + detector.minPeak) {
                        // The triggering reading is kept as the reference for the reversal test,
                        // and the reading counter restarts at zero.
                        detector.firstValue = x;
                        detector.readingCount = 0.0F;
                        detector.state = 102;
                    }
                } else if (detector.state == 102) {
                    Log.d(TAG, "STATE_STARTED_DETECTING");
                    float sum = detector.firstValue + x;
                    Log.d(TAG, "sum:" + sum + " mFirstValue:" + detector.firstValue);
                    // The sum drops below the first value only when x has the opposite sign and
                    // |x| is under twice |firstValue|. With firstValue 40, x = -10 gives 30 and
                    // moves to state 104, while x = 10 gives 50 and x = -90 gives -50, so neither
                    // of those moves.
                    if (Math.abs(sum) < Math.abs(detector.firstValue)) {
                        detector.state = 104;
                        detector.skipCount = 0;
                        Log.d(TAG, "mState:STATE_SHAKE_DETECTED, mSkipCount=0");
                    } else if (detector.readingCount == 4.0F) {
                        detector.state = 105;
                        Log.d(TAG, "YAY! FOUND SLAP");
                        // Only this branch sets the flag, so the listener receives 101 only when
                        // state 105 is entered from 102.
                        gestureDetected = true;
                    } else {
                        detector.readingCount = detector.readingCount + 1.0F;
                    }
                } else if (detector.state == 104 || detector.state == 105) {
                    Log.d(TAG, detector.state == 104 ? "STATE_SHAKE_DETECTED" : "STATE_SLAP_DETECTED");
                    // Skip a number of readings before detecting again
                    if (detector.skipCount != detector.skipReadingsCount) {
                        detector.skipCount = detector.skipCount + 1;
                    } else {
                        detector.state = 100;
                        detector.skipCount = 0;
                        Log.d(TAG, "mSkipCount==SKIP_READINGS_COUNT");
                    }
                } else {
                    Log.e(TAG, "INVALID STATE REACHED IN SlapDetector");
                    // Any other state value is forced back to the waiting state, so the machine
                    // recovers on the next reading.
                    detector.state = 100;
                }
            }

            if (gestureDetected && listener != null) {
                listener.onEvent(101);
            }
        }
    }
    @Override
    public void onAccuracyChanged(Sensor s, int accuracy) {
    }
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        Log.i(tag, "in onStartCommand ...");
        // Tapping the notification opens MainActivity.
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        NotificationCompat.Builder nCompatBuilder = new NotificationCompat.Builder(this, "com.example.theslapapp.listening");
        nCompatBuilder.setSmallIcon(R.drawable.slap_bubble);
        nCompatBuilder.setContentText(getString(R.string.notification_message));
        nCompatBuilder.setContentIntent(pendingIntent);
        nCompatBuilder.setAutoCancel(true);

        Notification notification = nCompatBuilder.build();
        // The service moves to the foreground before the sensor checks, so notification 101 is
        // shown even when an early return below is taken.
        startForeground(101, notification);
        boolean storageAccess = intent.getBooleanExtra("StoragePermGranted", false);
        // The existing AccData.csv in external storage is deleted and created again. The stream is
        // opened in append mode and closed at once, so the file is left empty. Failures are
        // printed and ignored.
        if (storageAccess) {
            String filePath = Environment.getExternalStorageDirectory() + File.separator + "AccData.csv";
            Log.d(tag, "startWritingToFile: at path : " + filePath);
            File file = new File(filePath);
            if (file.exists())
                file.delete();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file, true);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // A missing extra gives sensitivity 0, the lowest non-negative threshold level.
        sensitivity = intent.getIntExtra("SlapDetectionSensitivity", 0);
        Log.i(TAG, "mGestureSensitivity rcvd from Activity:" + sensitivity);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager != null) {

            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (accelerometer != null) {
                Log.i(tag, "Accelerometer Max Range:" + accelerometer.getMaximumRange());
            }
        }
        // Both failure paths post their event 1000 ms later instead of calling it now. The
        // listener field is read when the runnable runs, so a client that sets its listener within
        // that second still receives 103 or 102. Both paths return before the detector is created,
        // so no readings are processed.
        if (accelerometer == null) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null) {
                        listener.onEvent(103);
                    }
                }
            }, 1000);
            return START_REDELIVER_INTENT;
        } else if (accelerometer.getMaximumRange() < 78) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(listener!=null) {
                        listener.onEvent(102);
                    }
                }
            }, 1000);
            return START_REDELIVER_INTENT;
        } else {

            if (sensorManager != null) {
                // The proximity sensor is registered before the accelerometer at the normal delay,
                // so inPocket updates independently of the detection rate.
                proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
                sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
            }
            // fetch maxRange from Sensor
            int minPeak = 25;
            // The maximum range is truncated to int here, and onSensorChanged divides it with
            // integer arithmetic when computing step.
            detector = new SlapDetector(sensitivity, minPeak,
                    (int) accelerometer.getMaximumRange(), 5);
            // The rate is given as a 40000 µs period, about 25 readings per second, which sets how
            // long the five-reading slap window lasts.
            sensorManager.registerListener(this, accelerometer, 40000);
            analytics = FirebaseAnalytics.getInstance(this);
            if (analytics != null) {
                // Firebase Analytics
                Bundle params = new Bundle();
                // The maximum range is logged as a sensor_range event once per successful start.
                params.putInt("max_range", (int) accelerometer.getMaximumRange());
                analytics.logEvent("sensor_range", params);
            }
        }
        return START_REDELIVER_INTENT;
    }

    /**
     * Receives event ids from this service. onSensorChanged sends 101 when a slap is found.
     * onStartCommand sends 103 when the accelerometer is missing and 102 when its range is under
     * 78.
     */
    public interface SlapListener {
        void onEvent(int eventId);
    }
}
