package com.zennemex.theslapapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.util.Calendar;

/**
 * Receives MainActivity's midnight alarm and starts the new day: today's day, the day's rewards
 * and the day's slaps are stored, and a running main screen refreshes through its preference
 * listener.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!"com.zennemex.theslapapp.MIDNIGHT_ALARM".equals(intent.getAction())) {
            return;
        }
        Log.d("TheSlapApp:AlarmRcvr", "onReceive: new day");
        Resources res = context.getResources();
        SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.preference_file_key), Context.MODE_PRIVATE);
        prefs.edit()
                .putInt(context.getString(R.string.DAY_OF_YEAR), Calendar.getInstance().get(Calendar.DAY_OF_YEAR))
                .putInt(context.getString(R.string.AD_COUNTER), res.getInteger(R.integer.MAX_ADS_PER_DAY))
                .putInt(context.getString(R.string.SLAP_COUNT_VALUE), res.getInteger(R.integer.SLAPS_AVAILABLE_DAILY))
                .commit();
    }
}
