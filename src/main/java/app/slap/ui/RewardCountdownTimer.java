/*
 * Counts down the reward wait, writing the remaining time as minutes and seconds onto the main
 * activity's reward button on each tick, then enables claiming and clears the stored timer start
 * when done.
 */
package app.slap.ui;

import android.os.CountDownTimer;

import com.zennemex.theslapapp.MainActivity;
import com.zennemex.theslapapp.R;

import java.util.Locale;

public class RewardCountdownTimer extends CountDownTimer {
    public final MainActivity activity;

    public RewardCountdownTimer(MainActivity activityRef, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.activity = activityRef;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division truncates: 125400 ms gives 125 s, shown as 2 and 5, and anything under
        // 1000 ms shows 0 and 0.
        int seconds = (int) (millisUntilFinished / 1000);
        String text = String.format(
                Locale.getDefault(),
                this.activity.getString(R.string.reward_timer),
                seconds / 60,
                seconds % 60
        );
        this.activity.rewardButton.setText(text);
    }

    @Override
    public void onFinish() {
        this.activity.enableRewardClaim();
        // setTimerStart persists the whole state.
        this.activity.settings.setTimerStart(-1L);
    }
}
