/*
 * Tests player behaviour for particular server channels. These cover a parental block, a channel
 * opened in the browser, adult confirmation, a delayed local start, quality toggling and watch
 * timeouts. Other tests cover layouts chosen by the @Config screen qualifiers, DVR and TV guide
 * intents, lifecycle and screen lock, and touch, back key and keyboard input. Timers run on the
 * main looper's clock, so seconds passed to idleFor are looper time, not waiting. Controller
 * buttons are usually reached by touching the video view first and then the button.
 */
package com.calvezo.livefreetv;

import static android.app.AlertDialog.BUTTON_NEGATIVE;
import static android.app.AlertDialog.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ToggleButton;

import com.calvezo.livefreetv.activity.LoginActivity;
import com.calvezo.livefreetv.activity.MainActivity;
import com.calvezo.livefreetv.activity.SubscriptionsActivity;
import com.calvezo.livefreetv.api.API;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowVideoView;

public class PlayerTest extends AppTest {

    @Test
    public void parentalBlockShowsTheRestrictedDialog() throws Exception {
        start(new Intent());
        // Channel 3 is restricted; the dialog shows and nothing plays.
        pick(3);
        assertEquals(text(R.string.parental_control_restricted), message());
        assertNull(playing());
    }

    @Test
    public void fakeChannelOpensItsUrlInTheBrowser() throws Exception {
        start(new Intent());
        // Channel 4 does not play; it starts an ACTION_VIEW intent for the server's /web path.
        pick(4);
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:" + server.getPort() + "/web", browser.getDataString());
    }

    @Test
    public void adultChannelAsksOnce() throws Exception {
        start(new Intent());
        pick(5);
        assertEquals(text(R.string.videoplayer_adult_dialog_message), message());
        // Declining leaves nothing playing; accepting on the next pick plays the low stream.
        click(BUTTON_NEGATIVE);
        assertNull(playing());
        pick(5);
        click(BUTTON_POSITIVE);
        assertEquals("/live/5/low.m3u8?t=1", playing());
        pick(1);
        // After switching to channel 1 and back, no dialog appears, so the earlier yes is kept for
        // the activity.
        pick(5);
        assertNull(dialog());
        assertEquals("/live/5/low.m3u8?t=1", playing());
    }

    @Test
    public void localChannelWaitsForItsStartTimeout() throws Exception {
        start(new Intent());
        pick(6);
        assertEquals("City TV starts in 5 seconds.", message());
        assertNull(playing());
        // Five seconds of looper time is enough for the delayed start to play the low stream.
        idleFor(5);
        assertEquals("/live/6/low.m3u8?t=1", playing());
        pick(6);
        // Cancelling the delay dialog drops the pending start, so even 6 s later, past the 5 s
        // delay, nothing plays.
        click(BUTTON_NEGATIVE);
        idleFor(6);
        assertNull(playing());
    }

    @Test
    public void qualityTogglerSwitchesStreamAndWatchTimeout() throws Exception {
        start(new Intent());
        pick(2);
        ToggleButton quality = activity.findViewById(R.id.mediacontroller_quality);
        // The first touch shows the media controller; the second hits the quality toggle in it.
        touch(R.id.videoplayer_videoview);
        touch(R.id.mediacontroller_quality);
        assertEquals("/live/2/high.m3u8?t=1", playing());
        assertTrue(API.getInstance().getSetting().isCurrentQualityHigh());
        // The high stream of channel 2 stops within 31 s of looper time.
        idleFor(31);
        assertNull(playing());

        pick(8);
        // Channel 8 leaves the toggle disabled; a forced click only toasts that no high stream
        // exists and keeps low playing.
        assertFalse(quality.isEnabled());
        quality.performClick();
        assertEquals(text(R.string.videoplayer_streamhigh_notfound), toast());
        assertFalse(quality.isChecked());
        assertEquals("/live/8/low.m3u8?t=1", playing());
    }

    @Test
    @Config(qualifiers = "land")
    public void closeHidesTheFullscreenPlayer() throws Exception {
        start(new Intent());
        pick(1);
        assertEquals(R.drawable.widget_mediacontroller_fullscreen_return_background, fullscreenBackground());
        touch(R.id.videoplayer_videoview);
        // Close hides the player holder and shows the channel list again.
        touch(R.id.mediacontroller_close);
        assertEquals(View.GONE, visibility(R.id.videoplayer_holder));
        assertEquals(View.VISIBLE, visibility(R.id.channels_list));
        assertNull(playing());
    }

    @Test
    @Config(qualifiers = "large")
    public void closeBesideTheListAsksToExit() throws Exception {
        start(new Intent());
        pick(1);
        // On a large screen the player sits beside the list, so close asks to exit instead, and
        // yes finishes the activity.
        activity.findViewById(R.id.mediacontroller_close).performClick();
        assertEquals(text(R.string.exit_message), message());
        click(BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    @Config(qualifiers = "large")
    public void fullscreenButtonTogglesFullscreen() throws Exception {
        start(new Intent());
        pick(1);
        View fullscreen = activity.findViewById(R.id.mediacontroller_fullscreen);
        touch(R.id.videoplayer_videoview);
        touch(R.id.mediacontroller_fullscreen);
        // Fullscreen hides the list and switches the button to its off background.
        assertEquals(View.GONE, visibility(R.id.channels_list));
        assertEquals(R.drawable.widget_mediacontroller_fullscreen_off_background, fullscreenBackground());
        // The controller is already up, so a direct click restores the list and the on background
        // while the same stream keeps playing.
        fullscreen.performClick();
        assertEquals(View.VISIBLE, visibility(R.id.channels_list));
        assertEquals(R.drawable.widget_mediacontroller_fullscreen_on_background, fullscreenBackground());
        assertEquals("/live/1/low.m3u8?t=1", playing());
    }

    private int fullscreenBackground() {
        // Returns the resource id that the button's current background was made from, which tells
        // the three fullscreen drawables apart.
        return shadowOf(activity.findViewById(R.id.mediacontroller_fullscreen).getBackground()).getCreatedFromResId();
    }

    @Test
    public void watchTimeoutSendsAGuestToSignInForTheFreeChannel() throws Exception {
        start(new Intent());
        pick(2);
        // As a guest, channel 2 stops after 91 s and a login screen is started for a result.
        idleFor(91);
        assertNull(playing());
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        // Both the request code and the needFreeSD extra carry 2, the picked channel's id.
        assertEquals(2, login.requestCode);
        assertEquals(2, login.intent.getIntExtra("needFreeSD", 0));

        // Quality is set high before signing in, yet channel 2 later plays low.
        API.getInstance().getSetting().setCurrentQuality(true);
        Activity loginActivity = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((ViewGroup) loginActivity.findViewById(android.R.id.content)).getChildAt(0).performClick();
        shadowOf(activity).receiveResult(login.intent, shadowOf(loginActivity).getResultCode(),
                shadowOf(loginActivity).getResultIntent());
        settle();
        assertTrue(API.getInstance().isLoggedIn());
        assertEquals("/live/2/low.m3u8?t=1", playing());
    }

    @Test
    public void watchTimeoutOffersFreeSdOrSubscription() throws Exception {
        // Signed in before start, so the timeout offers free SD instead of a login screen.
        API.getInstance().getSetting().setLoggedIn(true);
        start(new Intent());
        pick(2);
        idleFor(91);
        assertEquals(text(R.string.videoplayer_freesdmode_dialog_message), message());
        click(BUTTON_POSITIVE);
        assertEquals("/live/2/low.m3u8?t=1", playing());
        pick(1);
        // Channel 1 keeps playing after 61 s.
        idleFor(61);
        assertEquals("/live/1/low.m3u8?t=1", playing());

        pick(8);
        // For channel 8, 31 s opens the subscriptions screen.
        idleFor(31);
        assertEquals(SubscriptionsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dvrUrlPlaysWithoutBrokenChannelReports() throws Exception {
        String url = "http://127.0.0.1:" + server.getPort() + "/recordings/3.mp4";
        Intent dvr = new Intent().putExtra(MainActivity.EXTRA_DVR_ID, 3).putExtra(MainActivity.EXTRA_DVR_URL, url);
        // A DVR id and URL in the intent play that recording at start, with no pick.
        start(dvr);
        assertEquals("/recordings/3.mp4", playing());
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        settle();
        // A player error during DVR playback sends no broken channel report.
        assertTrue(server.brokenReports.isEmpty());

        pick(2);
        // Redelivering the DVR intent through a stop and restart replaces channel 2. After 91 s
        // the recording still plays, although channel 2 stopped at 91 s for a guest.
        controller.pause().stop().newIntent(dvr).restart().resume();
        idleFor(91);
        assertEquals("/recordings/3.mp4", playing());
    }

    @Test
    public void tvGuideChannelPlaysAtStart() throws Exception {
        // The TV guide extra plays channel 1 straight after start.
        start(new Intent().putExtra(MainActivity.EXTRA_TVGUIDE_CHANNEL, 1));
        assertEquals("/live/1/low.m3u8?t=1", playing());
    }

    @Test
    public void screenLockSuspendsAndUnlockResumes() throws Exception {
        start(new Intent());
        pick(1);
        // Screen off suspends the video and user present resumes it, each checked after settle.
        activity.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        settle();
        assertEquals(ShadowVideoView.SUSPEND, shadowOf(video).getCurrentVideoState());
        activity.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        settle();
        assertEquals(ShadowVideoView.RESUME, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void pauseAndStartResumePlayback() throws Exception {
        start(new Intent());
        pick(1);
        // Reports the player as prepared before pausing; stopping then suspends the video and
        // hides it, and restart with resume brings both back.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        controller.pause().stop();
        assertEquals(ShadowVideoView.SUSPEND, shadowOf(video).getCurrentVideoState());
        assertEquals(View.GONE, video.getVisibility());
        controller.restart().resume();
        assertEquals(ShadowVideoView.RESUME, shadowOf(video).getCurrentVideoState());
        assertEquals(View.VISIBLE, video.getVisibility());
    }

    @Test
    public void tapOnThePlayerHidesTheSearchKeyboard() throws Exception {
        start(new Intent());
        pick(1);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // With the search keyboard up, touching the video hides the keyboard and shows the media
        // controller.
        imm.showSoftInput(activity.mSearchAction.getView(), 0);
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        assertFalse(shadowOf(imm).isSoftInputVisible());
        assertTrue(activity.findViewById(R.id.mediacontroller_quality).isShown());
    }

    @Test
    @Config(qualifiers = "large")
    public void backKeyHidesTheChannel() throws Exception {
        start(new Intent());
        pick(1);
        // On a large screen the back key stops the channel and shows the info panel again.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertNull(playing());
        assertEquals(View.VISIBLE, visibility(R.id.videoplayer_information));
    }
}
