/*
 * Saves the sensitivity only when the user lets go of the seek bar: it logs the final position as
 * the force parameter, copies it into the settings state and persists it, while progress during
 * the drag is ignored.
 */
package app.slap.ui;

import android.os.Bundle;
import android.widget.SeekBar;

import com.zennemex.theslapapp.MainActivity;

public class SensitivitySeekBarListener implements SeekBar.OnSeekBarChangeListener {
    public final MainActivity activity;

    public SensitivitySeekBarListener(MainActivity activityRef) {
        this.activity = activityRef;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Bundle params = new Bundle();
        params.putInt("force", this.activity.sensitivitySeekBar.getProgress());
        this.activity.analytics.logEvent("sensitivity_changed", params);

        this.activity.settings.sensitivity = this.activity.sensitivitySeekBar.getProgress();
        // Assigning the field alone would not save it, hence the explicit persist.
        GestureSettings.persist(this.activity.settings.getSettings());
    }
}
