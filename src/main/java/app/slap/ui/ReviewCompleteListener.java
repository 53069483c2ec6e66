/*
 * Runs after the in-app review flow finishes and logs a completion event through the analytics of
 * the activity held by the review request listener that created it.
 */
package app.slap.ui;

import android.util.Log;

import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.Task;

public class ReviewCompleteListener implements OnCompleteListener<Void> {
    public final ReviewRequestListener reviewFlow;

    public ReviewCompleteListener(ReviewRequestListener rf) {
        this.reviewFlow = rf;
    }

    @Override
    public void onComplete(Task<Void> task) {
        Log.d("TheSlapAppMainActvty", "Review Completed ");
        this.reviewFlow.activity.analytics.logEvent("user_finished_review", null);
    }
}
