package com.google.firebase.crash;

import android.util.Log;

/**
 * Stand-in for Firebase Crash Reporting: it only records whether crash collection is on.
 */
public final class FirebaseCrash {
    public static boolean crashCollectionEnabled;

    public static void setCrashCollectionEnabled(boolean enabled) {
        crashCollectionEnabled = enabled;
        Log.i("FirebaseCrash", "crash collection " + (enabled ? "on" : "off"));
    }
}
