/*
 * Base class for Robolectric tests of MainActivity. Before each test it reroutes AsyncTask work
 * onto one background thread while counting the tasks in flight, starts an ApiServer and points
 * the app's API setting at that server. Subclasses call start to build the activity, then drive it
 * with pick, tap, touch, seek and click, and read results back through toast, dialog, message,
 * playing and visibility. pick, seek and click end in settle, which relies on the running counter
 * that the executor override keeps. That override must therefore be installed before any task is
 * started.
 */
package com.calvezo.livefreetv;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calvezo.livefreetv.activity.MainActivity;
import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.widget.VideoViewExt;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.ApiServer;

/**
 * Starts MainActivity against the API server stand-in, as the app runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Made anew for each test and stopped after it; tests read and change its data, brokenReports
     * and recordings directly.
     */
    protected ApiServer server;
    /**
     * controller, activity and video are set only by start, so helpers that use them need start to
     * have run.
     */
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected VideoViewExt video;
    /**
     * Number of tasks handed to the pool and not yet finished; settle treats zero as "no server
     * work pending".
     */
    private final AtomicInteger running = new AtomicInteger();
    /**
     * Runs the app's background tasks one at a time, as AsyncTask does.
     */
    protected final ExecutorService pool = Executors.newSingleThreadExecutor();

    @Before
    public void startServer() throws Exception {
        // The count goes up on the handing-over thread before queuing, so settle never sees zero
        // between hand-off and the task's start. The count goes down in finally, so a task that
        // throws still counts as done.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            running.incrementAndGet();
            pool.execute(() -> {
                try {
                    task.run();
                } finally {
                    running.decrementAndGet();
                }
            });
        });
        // The port actually in use is read back with getPort, both here and in every URL the tests
        // compare.
        server = new ApiServer("stubs/api-data.properties", 0);
        // Set before start so the activity's first requests already go to this server.
        API.getInstance().getSetting().setApiUrl("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void stopServer() {
        // shutdownNow interrupts the worker, so a task still blocked, such as a latch wait, ends
        // with the test.
        pool.shutdownNow();
        server.stop();
    }

    protected void start(Intent intent) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so it is visible and its
        // first requests are already queued.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        video = activity.findViewById(R.id.videoplayer_videoview);
        // Waits until the channel list and anything else loaded at launch has arrived.
        settle();
    }

    /**
     * Waits for the background tasks and runs what they hand back.
     */
    protected void settle() throws InterruptedException {
        ShadowLooper looper = shadowOf(getMainLooper());
        // At most 2000 rounds, with at least 5 ms of real sleep in each busy round, so a task that
        // never ends stops the wait after roughly 10 s or more without failing the test.
        for (int i = 0; i < 2000; i++) {
            looper.idle();
            // With nothing running, 60 ms of looper time lets short delayed posts fire. The second
            // check is needed because such a post may have started a new task or queued more
            // messages.
            if (running.get() == 0) {
                looper.idleFor(Duration.ofMillis(60));
                if (running.get() == 0 && looper.isIdle())
                    return;
            } else
                Thread.sleep(5);
        }
    }

    /**
     * Taps the channel in the list (listed in id order); pick also waits for what follows.
     */
    protected void tap(int channelId) {
        ListView list = activity.findViewById(R.id.channels_list);
        // The position is the id minus one, so channel 1 is row 0 and channel 9 is row 8. This
        // holds only while the list has no gaps in its ids.
        list.performItemClick(null, channelId - 1, channelId - 1);
    }

    /**
     * Tests that must act while the server reply is still pending use tap instead, since settle
     * would wait for it.
     */
    protected void pick(int channelId) throws InterruptedException {
        tap(channelId);
        settle();
    }

    /**
     * Taps the view's centre by a touch sent through the activity, after a layout pass.
     */
    protected void touch(int viewId) {
        // One second of looper time lets pending layout and posts run, so the position and size
        // read below are those of the laid-out view.
        idleFor(1);
        View view = activity.findViewById(viewId);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // For example, a view at (100, 40) in the window that is 200 × 80 is touched at (200, 80).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // Down and up share one time and point, a tap with no movement; dispatching through the
        // activity routes it through the view hierarchy as a real touch would.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // Runs whatever the UP event posted, such as the view's click handling.
        shadowOf(getMainLooper()).idle();
    }

    protected void idleFor(int seconds) {
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    protected void seek(String offset) throws InterruptedException {
        // Needs the menu item to open a showing dialog whose content view is an EditText; the
        // positive button then applies the offset and settles.
        shadowOf(activity).clickMenuItem(R.id.action_seek);
        ((EditText) shadowOf(dialog()).getView()).setText(offset);
        click(AlertDialog.BUTTON_POSITIVE);
    }

    protected String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String text(int resId) {
        return activity.getString(resId);
    }

    protected String playing() {
        return video.isPlaying() ? video.getVideoURI().toString().replace("http://127.0.0.1:" + server.getPort(), "") : null;
    }

    protected AlertDialog dialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A dismissed dialog gives null, so assertNull(dialog()) checks that no dialog is up.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    protected void click(int button) throws InterruptedException {
        dialog().getButton(button).performClick();
        settle();
    }

    protected String message() {
        // Needs a showing dialog, since dialog() is passed straight to the shadow.
        return shadowOf(dialog()).getMessage().toString();
    }

    protected int visibility(int viewId) {
        return activity.findViewById(viewId).getVisibility();
    }


    protected void provider(int provider) {
        // Works only if the config text contains exactly "provider":0, and it affects only config
        // requests served after the call.
        server.data.setProperty("config", server.data.getProperty("config").replace("\"provider\":0", "\"provider\":" + provider));
    }
}
