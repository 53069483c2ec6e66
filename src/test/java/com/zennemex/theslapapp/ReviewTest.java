/*
 * Follows the Rate button through the Play in-app review flow. The request shows a progress
 * dialog, and its completion launches the review activity and closes the dialog. The end of that
 * activity logs the user_finished_review analytics event. ReviewRequestListener handles the
 * request task and ReviewCompleteListener the flow's end; the last two tests drive each of them
 * directly through task sources.
 */
package com.zennemex.theslapapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import app.slap.ui.ReviewCompleteListener;
import app.slap.ui.ReviewRequestListener;

import com.google.android.play.core.common.PlayCoreDialogWrapperActivity;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.internal.ReviewManagerImpl;
import com.google.android.play.core.review.internal.ReviewService;
import com.google.android.play.core.tasks.OnCompleteListenerEntry;
import com.google.android.play.core.tasks.TaskCompletionSource;
import com.google.android.play.core.tasks.TaskExecutors;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Job 11: the in-app review flow behind the Rate button. */
public class ReviewTest extends AppTestBase {

    @Test
    public void rateRunsTheReviewFlowAndLogsItsEnd() {
        MainActivity main = launchMain().get();
        main.onRateClicked(null);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        // The dialog stays up until the request task completes on the looper.
        assertTrue(progress.isShowing());
        // The review activity's component must be enabled, or the intent below could not start it.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, PlayCoreDialogWrapperActivity.class)));
        idle();
        Intent review = nextStarted();
        // The started intent targets the wrapper activity and carries a confirmation intent,
        // window flags and a result receiver.
        assertEquals(PlayCoreDialogWrapperActivity.class.getName(), review.getComponent().getClassName());
        assertNotNull(review.getParcelableExtra("confirmation_intent"));
        assertTrue(review.hasExtra("window_flags"));
        assertNotNull(review.getParcelableExtra("result_receiver"));
        assertFalse(progress.isShowing());
        // The event waits for the flow to end, not just to launch.
        assertFalse(analytics.events.contains("user_finished_review"));

        // Running the wrapper activity ends the flow, and idling delivers the completion to the
        // listener.
        Robolectric.buildActivity(PlayCoreDialogWrapperActivity.class, review).setup();
        idle();
        assertTrue(analytics.events.contains("user_finished_review"));
    }

    @Test
    public void aListenerAddedAfterTheFlowEndedStillRuns() {
        MainActivity main = launchMain().get();
        TaskCompletionSource<Void> flow = new TaskCompletionSource<>();
        // The task completes before any listener is added, so only notifyIfComplete can run the
        // late listener.
        flow.setResult(null);
        // The manager and dialog are null because only the completion path runs here.
        ReviewCompleteListener listener = new ReviewCompleteListener(new ReviewRequestListener(main, null, null));
        flow.task.listeners.add(new OnCompleteListenerEntry<>(TaskExecutors.MAIN_THREAD, listener));
        flow.task.notifyIfComplete();
        idle();
        assertTrue(analytics.events.contains("user_finished_review"));
    }

    @Test
    public void aFailedRequestClosesTheDialogAndLogs() {
        MainActivity main = launchMain().get();
        ProgressDialog progress = new ProgressDialog(main);
        progress.show();
        TaskCompletionSource<ReviewInfo> request = new TaskCompletionSource<>();
        // A failed request takes the error path, and no review screen starts.
        request.setException(new IllegalStateException("store not reached"));
        new ReviewRequestListener(main, new ReviewManagerImpl(new ReviewService(main)), progress).onComplete(request.task);
        idle();
        assertNull(nextStarted());
        assertFalse(progress.isShowing());
        // This tag has no colon after TheSlapApp, unlike the billing tag.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("TheSlapAppMainActvty");
        assertEquals("Error in Review", logs.get(logs.size() - 1).msg);
    }
}
