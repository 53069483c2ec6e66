/*
 * Handles the result of requesting review info and, on success, launches the review dialog itself.
 * It builds the dialog-wrapper intent with the confirmation intent, the current window flags and a
 * result receiver, starts it, dismisses the progress dialog and attaches a ReviewCompleteListener
 * to the task that the receiver completes.
 */
package app.slap.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.util.Log;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.internal.ReviewManagerImpl;
import com.google.android.play.core.review.internal.ReviewResultReceiver;
import com.google.android.play.core.tasks.OnCompleteListener;
import com.google.android.play.core.tasks.OnCompleteListenerEntry;
import com.google.android.play.core.tasks.Task;
import com.google.android.play.core.tasks.TaskCompletionSource;
import com.google.android.play.core.tasks.TaskExecutors;
import com.zennemex.theslapapp.MainActivity;

public class ReviewRequestListener implements OnCompleteListener<ReviewInfo> {
    public final MainActivity activity;
    public final ReviewManagerImpl reviewManager;
    public final ProgressDialog dialog;

    public ReviewRequestListener(MainActivity activityRef, ReviewManagerImpl managerRef, ProgressDialog progressDialog) {
        this.activity = activityRef;
        this.reviewManager = managerRef;
        this.dialog = progressDialog;
    }

    @Override
    public void onComplete(Task<ReviewInfo> task) {
        // On failure the dialog is dismissed and a log line is written.
        if (task.isSuccessful()) {
            ReviewInfo reviewInfo = task.getResult();
            Intent intent = new Intent(this.activity, PlayCoreDialogWrapperActivity.class);
            intent.putExtra("confirmation_intent", reviewInfo.a());
            intent.putExtra("window_flags", this.activity.getWindow().getDecorView().getWindowSystemUiVisibility());
            TaskCompletionSource completionSource = new TaskCompletionSource<>();
            // The receiver posts through the manager's handler and completes completionSource,
            // whose task is the one watched below.
            intent.putExtra("result_receiver", new ReviewResultReceiver(this.reviewManager.handler, completionSource));
            this.activity.startActivity(intent);
            Task reviewTask = completionSource.task;
            this.dialog.dismiss();
            ReviewCompleteListener reviewCompleteListener = new ReviewCompleteListener(this);
            // The listener is queued to run on the main thread.
            reviewTask.listeners.add(new OnCompleteListenerEntry<>(TaskExecutors.MAIN_THREAD, reviewCompleteListener));
            // Covers a result that came in before the listener was added: if the task is already
            // complete, the listener fires now instead of never.
            reviewTask.notifyIfComplete();
            // Returning here keeps the failure path below from dismissing the dialog a second
            // time.
            return;
        }
        this.dialog.dismiss();
        Log.d("TheSlapAppMainActvty", "Error in Review");
    }
}
