/*
 * Drives the main screen's video view: it takes a channel id or a direct URL, fetches channel info
 * through the activity's async task manager, picks a low or high stream from that info and plays
 * it. It also reacts to player, controller, screen-lock and activity lifecycle events. For a
 * channel id, start(int) applies parental, link-only and adult checks, then either hands off to
 * the ads helper or sends a channel info request. onChannelInfo stores the result and posts
 * playChannel, which may first wait out a local-channel delay and then calls internalPlay. The
 * listeners and dialogs share mChannelInfo, mChannelId, the chosen stream URL and quality, and the
 * state value the activity sets. The constructor looks up its views in MainActivity.getInstance(),
 * so that activity's layout has to exist before a VideoHelper is built.
 */
package com.calvezo.livefreetv.activity.helper;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calvezo.livefreetv.CalveZoTV;
import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.ScreenHelper;
import com.calvezo.livefreetv.activity.AboutActivity;
import com.calvezo.livefreetv.activity.LoginActivity;
import com.calvezo.livefreetv.activity.MainActivity;
import com.calvezo.livefreetv.activity.SubscriptionsActivity;
import com.calvezo.livefreetv.adapter.ChannelsAdapter;
import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.api.APIBundle;
import com.calvezo.livefreetv.api.model.Channel;
import com.calvezo.livefreetv.api.model.ChannelInfo;
import com.calvezo.livefreetv.api.model.ChannelStream;
import com.calvezo.livefreetv.api.model.RecordingRequest;
import com.calvezo.livefreetv.api.util.HttpResponse;
import com.calvezo.livefreetv.api.util.Log;
import com.calvezo.livefreetv.receiver.ScreenReceiver;
import com.calvezo.livefreetv.util.AsyncTaskManager.Command.BrokenChannelCommand;
import com.calvezo.livefreetv.util.AsyncTaskManager.Command.ChannelInfoCommand;
import com.calvezo.livefreetv.util.AsyncTaskManager.Command.RecordRequestCommand;
import com.calvezo.livefreetv.util.AsyncTaskManager.Task;
import com.calvezo.livefreetv.widget.MediaController.MediaController;
import com.calvezo.livefreetv.widget.VideoViewExt;

public class VideoHelper {

    /**
     * Values for mCurrentState, set from outside through setState. This class tests only
     * FULLSCREEN and HIDDEN by name. mCurrentState starts at 0, which matches none of the three
     * until setState is first called, so in that window getState() != STATE_HIDDEN is true.
     */
    public final static int STATE_HIDDEN = 1;
    public final static int STATE_VISIBLE = 2;
    public final static int STATE_FULLSCREEN = 3;

    private Context mContext;
    /**
     * Last id passed to start(int). The next call compares against it to tell a new channel from a
     * replay of the same one. The adult dialog's Yes button sets it to -1 so that the retried
     * start counts as a new channel.
     */
    private int mChannelId;
    private MainActivity mActivity;
    private RelativeLayout mVideoInfo;
    /**
     * Set only by onChannelInfo and onChannelInfoDebug, and cleared at the start of onChannelInfo.
     * Stream choice, watch timeouts, recording and the free SD dialog all read it.
     */
    private ChannelInfo mChannelInfo;
    /**
     * The stream URL and quality last recorded by setChannelStreamInfo. The broken-channel report
     * sends them. start(String) empties both, which keeps DVR playback out of that report.
     */
    private String mChannelInfoStream;
    private String mChannelInfoQuality;
    private VideoViewExt mVideoPlayer;
    private MediaController mVideoController;
    /**
     * One reusable toast, so a new message replaces the shown text instead of queuing another
     * toast. Both showToast overloads only change its text and show it.
     */
    private Toast mToaster;

    /**
     * Both Handlers bind to the looper of the thread that builds this object, so the watch timeout
     * and local-channel tasks run on that thread.
     */
    private Handler mWatchTimeoutHandler = new Handler();

    private Handler mLocalChannelTimeoutHandler = new Handler();
    /**
     * Holds the local-channel wait dialog, but showAdultDialog stores its dialog here too.
     * mLocalChannelTask dismisses whichever one is still showing.
     */
    private AlertDialog mLocalChannelDialog;
    /**
     * One-shot pass that mLocalChannelTask sets, so the second playChannel call skips the local
     * wait. playChannel clears it again as soon as it takes the play branch.
     */
    private boolean mCanPlayLocal = false;
    /**
     * Once the adult dialog is accepted this stays true for the helper's lifetime, because no code
     * in this class resets it. Later adult channels then skip the dialog.
     */
    private boolean mIsAdultConfirmed = false;
    /**
     * Allows the first stream error for the saved play channel to pass silently.
     * showStreamErrorDialog sets it to false, so every later error shows the dialog.
     */
    private boolean mErrorDialogCanCancel = true;
    /**
     * True after start(String) and false after start(int). The screen-lock listener checks it to
     * choose suspend() over baseSuspend().
     */
    private boolean mIsDVR = false;

    /**
     * Chooses between hiding the player with visibility GONE and shrinking it to 8 by 8 pixels. It
     * is initialized true and not reassigned in this class, so playerHide, playerShow and
     * isPlayerHidden take the visibility path.
     */
    private boolean mIsRealHidePlayer = true;

    private int mCurrentState;

    /**
     * Posted by onChannelInfo with a 50 ms delay on the video view, so playChannel runs on the UI
     * thread after the current callback returns.
     */
    private Runnable mLoadPlayerStream = new Runnable() {
        public void run() {
            playChannel();
        }
    };

    /**
     * When the view reports a broken stream, playback is torn down the same way as a close: stop,
     * leave fullscreen, clear the source, show the info panel, hide the ads helper. A report is
     * queued only when a stream URL was recorded, so after start(String) left the URL empty
     * nothing is sent.
     */
    private VideoViewExt.OnBrokenChannelListener mBrokenChannelListener = new VideoViewExt.OnBrokenChannelListener() {
        @Override
        public void onBrokenChannel() {
            if (isValidChannelInfo()) {
                if (mVideoPlayer != null)
                    mVideoPlayer.stopPlayback();

                if (getState() == STATE_FULLSCREEN)
                    mActivity.hidePlayer();

                mVideoPlayer.clearVideoSource();
                showPlayerInfo(true);
                getAdsHelper().hide();

                if (mChannelInfoStream != null && mChannelInfoStream.length() > 0) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.videoplayer_broken_channel_reporting), Toast.LENGTH_SHORT).show();
                    // The report carries the channel id together with the exact URL and quality
                    // that failed, so the server sees which of the low or high streams broke.
                    mActivity.getAsyncTaskManager().setupTask(new Task(new BrokenChannelCommand(mChannelInfo.getId(),
                            mChannelInfoStream, mChannelInfoQuality)));
                }
            }
        }
    };

    /**
     * In fullscreen, closing leaves fullscreen and clears the player. Outside fullscreen, a close
     * that comes from a dialog finishes the whole activity, and any other close asks the channel
     * helper for its exit dialog.
     */
    private VideoViewExt.OnCloseChannelListener mCloseChannelListener = new VideoViewExt.OnCloseChannelListener() {
        @Override
        public void onCloseChannel(boolean isFromDialog) {
            if (getState() == STATE_FULLSCREEN) {
                mActivity.hidePlayer();
                showPlayerInfo(true);
                getAdsHelper().hide();
                if (mVideoPlayer != null)
                    mVideoPlayer.clearVideoSource();
            } else {
                if (isFromDialog)
                    mActivity.finish();
                else {
                    if (mActivity.getChannelHelper() != null)
                        mActivity.getChannelHelper().showExitDialog();
                }
            }
        }

        // Suspends instead of stopping, then does the same teardown as a fullscreen close.
        // isFromDialog makes no difference here.
        @Override
        public void onHideChannel(boolean isFromDialog) {
            suspend();
            if (getState() == STATE_FULLSCREEN)
                mActivity.hidePlayer();
            mVideoPlayer.clearVideoSource();
            showPlayerInfo(true);
            getAdsHelper().hide();
        }
    };

    /**
     * Acts only while the player is not hidden, or on a large screen in any state. On lock, DVR
     * playback is suspended only if playing, while live playback is base-suspended if playing and
     * otherwise stopped. On unlock, it resumes only when nothing plays, a URI is still set and the
     * state is not HIDDEN. So a large screen with the player hidden still pauses on lock but stays
     * paused on unlock.
     */
    private ScreenReceiver.ScreenLockListener mScreenLockListener = new ScreenReceiver.ScreenLockListener() {
        @Override
        public void onScreenLockChanged(boolean isLock) {
            if (getState() != STATE_HIDDEN || ScreenHelper.isLargeScreen()) {
                if (isLock) {
                    getAdsHelper().hide();
                    if (isDvr()) {
                        if (mVideoPlayer.isPlaying())
                            mVideoPlayer.suspend();
                    } else if (mVideoPlayer.isPlaying())
                        mVideoPlayer.baseSuspend();
                    else
                        mVideoPlayer.stopPlayback();
                } else if (!mVideoPlayer.isPlaying()) {
                    // do not execute if video was stopped previously
                    if (mVideoPlayer.getVideoURI() != null) {
                        // do not execute if the player is hidden
                        if (getState() != STATE_HIDDEN)
                            resume();
                    }
                }
            }
        }
    };

    /**
     * The current state decides the direction, not the maximize argument: fullscreen goes back to
     * the normal player, and any other state goes to fullscreen.
     */
    private VideoViewExt.OnChangeSizeListener mChangeSizeListener = new VideoViewExt.OnChangeSizeListener() {
        @Override
        public void onChangeSizeChannel(boolean maximize) {
            if (getState() == STATE_FULLSCREEN)
                mActivity.hidePlayer();
            else
                mActivity.showPlayer();
        }
    };

    /**
     * Index 1 means high and any other index means low. If the chosen stream has no URL, the
     * toggler is moved back to the other index and a toast explains, while the current playback
     * keeps running. Otherwise the new URL is recorded, which also saves the quality setting, and
     * the player restarts on it. A stream whose watch timeout is 0 leaves any running timer
     * untouched.
     */
    private MediaController.OnStreamChangedListener mStreamChangeListener = new MediaController.OnStreamChangedListener() {
        @Override
        public void onStreamChange(int stream) {
            if (isValidChannelInfo()) {
                String url = null;
                String quality = null;
                ChannelStream channelStream = null;
                if (stream == 1) { // high selected
                    quality = "high";
                    url = mChannelInfo.getStreamHigh().getUrl();
                    channelStream = mChannelInfo.getStreamHigh();
                    if (url == null) {
                        // High has no URL, so the toggler goes back to index 0 to match the low
                        // stream that is still playing.
                        mVideoController.setStream(0);
                        mVideoController.updateStreamToggler();
                        showToast(mContext.getString(R.string.videoplayer_streamhigh_notfound));
                    }
                } else {
                    quality = "low";
                    url = mChannelInfo.getStreamLow().getUrl();
                    channelStream = mChannelInfo.getStreamLow();
                    if (url == null) {
                        mVideoController.setStream(1);
                        mVideoController.updateStreamToggler();
                        showToast(mContext.getString(R.string.videoplayer_streamlow_notfound));
                    }
                }

                if (url != null) {
                    setChannelStreamInfo(url, quality);
                    mVideoPlayer.stopPlayback();
                    mVideoPlayer.setVideoURI(Uri.parse(url));
                    mVideoPlayer.start();

                    if (channelStream != null) {
                        long time = channelStream.getWatchTimeout();
                        if (time > 0) {
                            startWatchTimeoutTimer(time);
                        }
                    }
                }
            }
        }
    };

    /**
     * Created in the constructor with this helper as its argument, before init() runs.
     */
    private AdsHelper mAdsHelper;

    /**
     * onRecordingStart returns false with a toast when no user is logged in, and otherwise marks
     * the channel info as recording and returns true. onRecordingStop returns
     * checkRecordingStatus's verdict. With no channel info it returns true without doing anything.
     */
    private MediaController.OnRecordingListener mRecordingListener = new MediaController.OnRecordingListener() {
        @Override
        public boolean onRecordingStart() {
            boolean result = true;
            if (!API.getInstance().isLoggedIn()) {
                showToast(R.string.record_not_logged);
                result = false;
            } else {
                if (mChannelInfo != null)
                    mChannelInfo.startRecording();
            }
            return result;
        }

        @Override
        public boolean onRecordingStop() {
            boolean result = true;
            if (mChannelInfo != null) {
                mChannelInfo.stopRecording();
                result = checkRecordingStatus();
            }
            return result;
        }
    };

    /**
     * Fires after the local channel's start timeout. It dismisses the wait dialog if that dialog
     * is still up, grants the one-shot pass and calls playChannel again, which now reaches the
     * play branch.
     */
    private Runnable mLocalChannelTask = new Runnable() {
        @Override
        public void run() {
            if (mLocalChannelDialog != null && mLocalChannelDialog.isShowing()) {
                try {
                    mLocalChannelDialog.dismiss();
                } catch (Exception e) {
                    Log.d(e.getMessage());
                }
            }
            mCanPlayLocal = true;
            playChannel();
        }
    };

    /**
     * Fires when the watch timeout runs out. It tears playback down and, only if something was
     * playing, sends the user on. A logged-in user gets the free SD dialog for a channel in free
     * SD mode and the subscriptions screen otherwise. A logged-out user is sent to login with the
     * matching extra.
     */
    private Runnable mWatchTimeoutTask = new Runnable() {
        @Override
        public void run() {
            Log.d("VideoHelper: startWatchTimeoutTimer => TIMEOUT");

            // Read before stop() so the redirect depends on whether playback was running at the
            // moment the timer fired.
            boolean isPlaying = false;
            if (mVideoPlayer != null && mVideoPlayer.isPlaying())
                isPlaying = true;

            stop();
            if (getState() == STATE_FULLSCREEN)
                mActivity.hidePlayer();
            mVideoPlayer.clearVideoSource();
            showPlayerInfo(true);
            getAdsHelper().hide();

            if (isPlaying) {
                boolean isFreeSD = false;
                // A channel lookup runs only for a positive id. Otherwise isFreeSD stays false and
                // the subscription path is taken.
                if (mChannelId > 0) {
                    Channel ch = CalveZoTV.getChannel(mChannelId);
                    if (ch != null && ch.isFreeSdMode())
                        isFreeSD = true;
                }

                if (API.getInstance().isLoggedIn()) {
                    if (isFreeSD)
                        showFreeSdDialog();
                    else {
                        // go to subscriptions
                        mActivity.startActivity(new Intent(mContext, SubscriptionsActivity.class));
                    }
                } else {
                    // go to login screen!
                    Intent intent = new Intent(mContext, LoginActivity.class);
                    // LoginActivity receives either the channel id under "needFreeSD" or the
                    // "needSubscription" flag, with request code REQUEST_LOGIN.
                    if (isFreeSD)
                        intent.putExtra("needFreeSD", mChannelId);
                    else
                        intent.putExtra("needSubscription", true);
                    mActivity.startActivityForResult(intent, MainActivity.REQUEST_LOGIN);
                }
            }
        }
    };

    /**
     * Tapping the logo on the info panel opens the about screen.
     */
    private View.OnClickListener mVideoLogoClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Log.d("VideoHelper: VideoLogo click");
            mActivity.startActivity(new Intent(mContext, AboutActivity.class));
        }
    };

    /**
     * Any tap on the media controller closes the search keyboard if the activity has a search
     * action.
     */
    private VideoViewExt.OnMediaControllerClickListener mMediaControllerClickListener = new VideoViewExt.OnMediaControllerClickListener() {
        @Override
        public void onClick(boolean isFullscreen) {
            if (mActivity != null && mActivity.mSearchAction != null)
                mActivity.mSearchAction.hideKeyboard();
        }
    };
    /**
     * Built on first use in showRecordingSaveDialog and reused afterwards, together with its
     * inflated view.
     */
    private AlertDialog mSaveRecordingsDialog;

    /**
     * activityOnPause records whether video was playing, and activityOnStart reads it to choose
     * between resuming and resetting. setPlayAfterPause lets the activity override the recorded
     * value.
     */
    private boolean mPlayAfterPause;

    /**
     * Looks up the player, info panel and label views in the activity singleton. The version label
     * gets " (DEV)" in debug builds, and only debug builds fill in and reveal the bundle row. The
     * ads helper is created and then init() wires the controller.
     */
    @SuppressLint("ShowToast")
    public VideoHelper() {
        Log.d("Construct: VideoHelper()");

        mActivity = MainActivity.getInstance();
        mContext = mActivity.getContext();
        mVideoPlayer = (VideoViewExt) mActivity.findViewById(R.id.videoplayer_videoview);
        mVideoInfo = (RelativeLayout) mActivity.findViewById(R.id.videoplayer_information);

        // Created without show(), which is what the ShowToast suppression covers. showToast later
        // only sets the text and shows it.
        mToaster = Toast.makeText(mContext, "", Toast.LENGTH_SHORT);

        /** Info **/
        TextView infoVersion = (TextView) mActivity.findViewById(R.id.videoplayer_information_version);
        if (infoVersion != null) {
            String currentVersion = CalveZoTV.getVersion();
            if (API.isAndroidDebug)
                currentVersion += " (DEV)";
            infoVersion.setText(currentVersion);
        }

        TextView infoBundle = (TextView) mActivity.findViewById(R.id.videoplayer_information_bundle);
        if (infoBundle != null && API.isAndroidDebug) {
            infoBundle.setText(APIBundle.getBundle());
            LinearLayout layout = (LinearLayout) mActivity
                    .findViewById(R.id.videoplayer_information_bundle_holder);
            if (layout != null)
                layout.setVisibility(View.VISIBLE);
        }

        ImageView logo = (ImageView) mActivity.findViewById(R.id.videoplayer_information_logo);
        if (logo != null) {
            logo.setOnClickListener(mVideoLogoClickListener);
        }

        // AdsHelper gets this helper before init(), so mVideoController is still null while
        // AdsHelper's constructor runs.
        mAdsHelper = new AdsHelper(this);

        init();
    }

    public AdsHelper getAdsHelper() {
        return mAdsHelper;
    }

    /**
     * Playback and the watch timer stop first on every path. A channel that is not watchable gets
     * the parental dialog, and a fake channel opens its URL in an external viewer. An unconfirmed
     * adult channel gets the confirmation dialog. Every other case, including an unknown id where
     * ch is null, hides the ads helper: a new channel goes through showOrPlay, and a repeat of the
     * same id goes straight to a channel info request.
     */
    public void start(int channelId) {
        boolean isNewChannelSelected = false;
        mIsDVR = false;
        // mChannelId starts at 0, so the first call with any nonzero id counts as new. Example:
        // start(5) then start(5) calls showOrPlay(5) the first time and sendChannelInfoRequest(5)
        // the second time.
        if (mChannelId != channelId) {
            isNewChannelSelected = true;
        }
        mChannelId = channelId;

        Channel ch = CalveZoTV.getChannel(channelId);
        mVideoPlayer.stopPlayback();
        stopWatchTimeoutTimer();

        if (ch != null && !ch.isWatchable()) {
            showParentalControlDialog();
        } else if (ch != null && ch.isFake()) {
            showPlayerInfo(true);
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(ch.getUrl()));
            mActivity.startActivity(browserIntent);
        } else if (ch != null && ch.isAdultContent() && !mIsAdultConfirmed) {
            showAdultDialog();
        } else {
            getAdsHelper().hide();
            if (isNewChannelSelected) {
                getAdsHelper().showOrPlay(channelId);
            } else {
                sendChannelInfoRequest(channelId);
            }
        }
    }

    /**
     * Plays a direct DVR URL without any channel info request. Clearing the stream fields keeps
     * broken-channel reports off, and the toggler is disabled because only one URL exists.
     * playChannel(url) still refuses on a small screen that is not fullscreen.
     */
    public void start(String url) {
        mIsDVR = true;
        mVideoPlayer.stopPlayback();
        stopWatchTimeoutTimer();
        getAdsHelper().hide();
        mChannelInfoStream = "";
        mChannelInfoQuality = "";
        if (mVideoController != null)
            mVideoController.setStreamTogglerEnabled(false);
        playChannel(url);
    }

    public boolean isDvr() {
        return mIsDVR;
    }

    /**
     * A non-positive id is only logged. The quality sent comes from isLowStreamSelected, which at
     * this point still sees the previously loaded mChannelInfo, because onChannelInfo replaces it
     * only when the response arrives.
     */
    public void sendChannelInfoRequest(int channelId) {
        if (channelId <= 0)
            Log.d("Invalid channel id for channel info request!");
        else {
            String streamQuality = isLowStreamSelected() ? "low" : "high";
            Task task = new Task(new ChannelInfoCommand(channelId, streamQuality));
            task.setMessage(mContext.getString(R.string.loading_channel_info));
            // The loading dialog cannot be cancelled while the request runs. onChannelInfo makes
            // it cancelable again.
            mActivity.setAsyncDialogCancelable(false);
            mActivity.getAsyncTaskManager().setupTask(task);
        }
    }

    /**
     * A null title or description keeps the recording's current value. An empty string from the
     * dialog fields replaces it. With no channel info, or a last recording that is missing or
     * invalid, only an internal-error toast appears.
     */
    private void sendRecordingsRequest(String title, String description) {
        RecordingRequest recording = null;
        if (mChannelInfo != null)
            recording = mChannelInfo.getLastRecording();

        if (recording != null && recording.isValid()) {
            if (title != null)
                recording.setTitle(title);
            if (description != null)
                recording.setDescription(description);
            Task task = new Task(new RecordRequestCommand(recording));
            task.setMessage(mContext.getString(R.string.loading_recordings_request));
            mActivity.setAsyncDialogCancelable(false);
            mActivity.getAsyncTaskManager().setupTask(task);
        } else
            showToast(R.string.error_internal);
    }

    public int getState() {
        return mCurrentState;
    }

    /**
     * Stores the new state and updates the controller's fullscreen icon to match. The state is
     * only recorded here, and other methods read it to decide what to do.
     */
    public void setState(int state) {
        mCurrentState = state;
        onSetState(state);
    }

    /**
     * Fullscreen on a large screen gets the off icon, fullscreen on a small screen gets the return
     * icon, and every other state gets the on icon.
     */
    private void onSetState(int state) {
        if (mVideoController != null) {
            if (state == STATE_FULLSCREEN && ScreenHelper.isLargeScreen())
                mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_off_background);
            else if (state == STATE_FULLSCREEN)
                mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_return_background);
            else
                mVideoController.setFullscreenIcon(R.drawable.widget_mediacontroller_fullscreen_on_background);
        }
    }

    /**
     * Runs once from the constructor. The controller gets its stream and recording listeners
     * before it is attached to the video view, and the view then gets its broken, close, size and
     * click listeners.
     */
    private void init() {
        mPlayAfterPause = false;
        mVideoPlayer.requestFocus();
        mVideoController = new MediaController(mContext);
        mVideoController.setOnStreamChangedListener(mStreamChangeListener);
        mVideoController.setOnRecordingListener(mRecordingListener);
        mVideoPlayer.setMediaController(mVideoController);
        mVideoPlayer.setOnBrokenChannelListener(mBrokenChannelListener);
        mVideoPlayer.setOnCloseChannelListener(mCloseChannelListener);
        mVideoPlayer.setOnChangeSizeListener(mChangeSizeListener);
        mVideoPlayer.setOnMediaControllerClickListener(mMediaControllerClickListener);
    }

    public ChannelInfo getChannelInfo() {
        return mChannelInfo;
    }

    /**
     * On a small screen outside fullscreen this only logs. Otherwise, for valid info, it starts
     * the watch timer before the local-channel check. Example: with a local start timeout of 10
     * and a watch timeout of 300, the first call arms a 300 s timer and a 10 s wait, and the
     * second call after the wait re-arms the timer at 300 s.
     */
    public void playChannel() {
        if (!ScreenHelper.isLargeScreen() && getState() != STATE_FULLSCREEN) {
            Log.d("Cant start playing without fullscreen on small display!");
        } else if (isValidChannelInfo()) {
            long time = mChannelInfo.getWatchTimeout();
            // if channel have watch timeout, then start timer
            if (time > 0)
                startWatchTimeoutTimer(time);

            // if its local, we have to wait to start channel
            mLocalChannelTimeoutHandler.removeCallbacks(mLocalChannelTask);
            if (mChannelInfo.isLocal() && !mCanPlayLocal) {
                // The start timeout is in seconds: a value of 10 posts the task after 10000 ms.
                mLocalChannelTimeoutHandler.postDelayed(mLocalChannelTask, mChannelInfo.getStartTimeout() * 1000);
                showLocalChannelDialog(mChannelInfo.getStartTimeoutMessage());
            } else {
                // The pass is used up here, so the next play of a local channel waits again.
                mCanPlayLocal = false;

                String url = null;
                try {
                    // Stream selection failures arrive as exceptions carrying a localized message,
                    // which goes into the error dialog. Playback is then skipped.
                    url = getChannelStream();
                } catch (Exception e) {
                    showStreamErrorDialog(e.getMessage());
                    return;
                }

                // The seek action is hidden first and shown again only for a seekable URL, so it
                // does not stay visible from the previous channel.
                mActivity.getActionBarHelper().hideAction(mActivity.mSeekAction);
                if (mChannelInfo.isSeekable(url))
                    mActivity.getActionBarHelper().showAction(mActivity.mSeekAction);
                if (mVideoController != null)
                    mVideoController.setRecordingEnabled(mChannelInfo.isRecordable());

                Log.d("VideoHelper: Play channel " + mChannelInfo.getId() + ": " + url);

                // A seekable stream starts at the channel's start time. Others pass 0, which
                // internalPlay still hands to setStartTime because 0 is not negative.
                long offset = 0;
                if (mChannelInfo.isSeekable(url))
                    offset = mChannelInfo.getStartTime();
                internalPlay(url, offset);
            }
        }
    }

    /**
     * Restarts the current stream at a forward offset, with no screen-state check. A stream
     * selection error returns silently. A positive offset is stored on the channel info and
     * appended as a query parameter: offset 30 turns URL U into U + "&offset=30". It then plays
     * through internalPlay(url), which passes -1, so the player's start time is left as it is.
     */
    public void playChannelOffset(long offset) {
        String url = null;
        try {
            url = getChannelStream();
        } catch (Exception e) {
            return;
        }

        if (url != null && url.length() > 0) {
            if (offset > 0) {
                mChannelInfo.setForwardOffset(offset);
                url += "&offset=" + offset;
            }
            internalPlay(url);
        }
    }

    /**
     * Same small-screen guard as playChannel(). A null or empty URL does nothing, and a non-empty
     * one starts at offset 0.
     */
    public void playChannel(String url) {
        // if user hidden player, nothing to do
        if (!ScreenHelper.isLargeScreen() && getState() != STATE_FULLSCREEN) {
            Log.d("Cant start playing without fullscreen on small display!");
        } else if (url != null && url.length() > 0) {
            Log.d("VideoHelper: Play url => " + url);
            internalPlay(url, 0);
        }
    }

    /**
     * -1 marks "no start time". internalPlay then skips setStartTime, because that call happens
     * only for offsets of 0 or more.
     */
    private void internalPlay(String url) {
        internalPlay(url, -1);
    }

    /**
     * Order matters: the ads controls go away, the info panel is hidden (which also shows the
     * player), the view is made visible, the orientation is forced to landscape, and the view is
     * raised and focused before the URI is set and started. Any exception is only logged, leaving
     * the UI in whatever state it reached.
     */
    private void internalPlay(String url, long offset) {
        if (url != null) {
            try {
                getAdsHelper().hideAdsControls();
                showPlayerInfo(false);
                showPlayerView();

                // Sensor landscape is used only from Gingerbread on; older versions get fixed landscape.
                int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                    orientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE;

                mActivity.setRequestedOrientation(orientation);
                mVideoPlayer.bringToFront();
                mVideoPlayer.requestFocus();

                if (offset >= 0)
                    mVideoPlayer.setStartTime(offset);

                mVideoPlayer.setVideoURI(Uri.parse(url));
                mVideoPlayer.start();

            } catch (Exception e) {
                Log.d("VideoHelper: " + e.getMessage());
            }
        }
    }

    private String getChannelStream() throws Exception {
        if (!isValidChannelInfo())
            throw new Exception(mContext.getString(R.string.videoplayer_streamerror_notvalid));

        String url = null;
        String low = mChannelInfo.getStreamLow().getUrl();
        String high = mChannelInfo.getStreamHigh().getUrl();
        String quality = "";

        if (low != null && (isLowStreamSelected() || high == null)) {
            url = low;
            quality = "low";
            mVideoController.setStream(0);
        }

        if (high != null && url == null) {
            url = high;
            quality = "high";
            mVideoController.setStream(1);
        }

        if (url == null || url.length() <= 0)
            throw new Exception(mContext.getString(R.string.videoplayer_streamerror_notfound));
        else if (!url.contains("rtsp://") && !url.contains("http://"))
            throw new Exception(mContext.getString(R.string.videoplayer_streamerror_wrongsteamtype));

        mVideoController.setStreamTogglerEnabled(high != null && low != null);
        setChannelStreamInfo(url, quality);

        return url;
    }

    /**
     * The channel named by mRedirectToFreeChannel always gets the low stream, and every other
     * channel follows the saved quality setting.
     */
    private boolean isLowStreamSelected() {
        return mChannelInfo != null
                && mActivity.mRedirectToFreeChannel == mChannelInfo.getId() ||
                API.getInstance().getSetting().isCurrentQualityLow();
    }

    /**
     * Info counts as valid only when it is present and its id is positive. Every stream and report
     * path checks this first.
     */
    private boolean isValidChannelInfo() {
        return (mChannelInfo != null && mChannelInfo.getId() > 0);
    }

    /**
     * show=true takes effect only outside fullscreen, where it hides the player behind the info
     * panel. In fullscreen, show=true falls to the else branch and keeps the player showing.
     * show=false always hides the panel and shows the player.
     */
    public void showPlayerInfo(boolean show) {
        if (show && getState() != STATE_FULLSCREEN) {
            playerHide();
            mVideoInfo.setVisibility(View.VISIBLE);
        } else {
            mVideoInfo.setVisibility(View.GONE);
            playerShow();
        }
    }

    /**
     * activityOnStart checks this for null to decide whether there is anything to resume.
     */
    public Uri getPlayedUrl() {
        return mVideoPlayer.getVideoURI();
    }

    /**
     * Clears the source, shows the info panel and resets the channel list selection, so no channel
     * stays highlighted after playback is dropped.
     */
    public void clearPlayerState() {
        if (mVideoPlayer != null)
            mVideoPlayer.clearVideoSource();
        showPlayerInfo(true);
        if (mActivity.getChannelHelper() != null) {
            ChannelsAdapter adapter = mActivity.getChannelHelper().getAdapter();
            if (adapter != null)
                mActivity.getChannelHelper().getAdapter().resetSelection();
        }
    }

    /**
     * Start all listeners
     */
    public void activityOnStart() {
        // register or listener
        ScreenReceiver screenReceiver = CalveZoTV.getInstance().getScreenReceiver();
        if (screenReceiver != null) {
            screenReceiver.setScreenLockListener(mScreenLockListener);
            // check screen lock/manual
            if (screenReceiver.getCurrentState())
                return;
        }

        // A null DVR URL is treated as empty, so the length checks below cannot fail.
        String dvrChannel = mActivity.getPlayDvr();
        if (dvrChannel == null)
            dvrChannel = "";

        // Resume only when video was playing at pause, the player is not hidden, a URI remains,
        // and no TV-guide channel or DVR URL is waiting. Anything else resets the player and then
        // plays the pending TV-guide channel, else the pending DVR URL, else leaves fullscreen.
        if (mPlayAfterPause && getState() != STATE_HIDDEN && getPlayedUrl() != null && mActivity.getPlayAfterTvguide() <= 0 &&
                dvrChannel.length() <= 0) {
            resume();
        } else {
            clearPlayerState();
            int channelId = mActivity.getPlayAfterTvguide();
            if (channelId > 0) {
                // The pending id is cleared before playing, so it is used once.
                mActivity.setPlayAfterTvguide(0);
                mActivity.playChannel(channelId);
            } else if (dvrChannel.length() > 0) {
                mActivity.playChannel(dvrChannel);
                mActivity.setPlayDvr(0, "");
            } else if (getState() == STATE_FULLSCREEN) {
                mActivity.hidePlayer();
            }
        }
    }

    /**
     * Start listeners
     */
    public void activityOnResume() {
        // register or listener
        ScreenReceiver screenReceiver = CalveZoTV.getInstance().getScreenReceiver();
        if (screenReceiver != null) {
            screenReceiver.setScreenLockListener(mScreenLockListener);
        }
    }

    /**
     * Stops a stream that is still loading, records whether video plays, and unregisters the
     * screen-lock listener. The playing state is recorded before the simulated lock call below,
     * because that call pauses the player and would otherwise make mPlayAfterPause false.
     */
    public void activityOnPause() {
        getAdsHelper().hide();
        if (mVideoController != null && mVideoController.isShowingLoading() && mVideoPlayer != null) {
            mVideoPlayer.stopPlayback();
        }
        mPlayAfterPause = false;
        if (mVideoPlayer != null && mVideoPlayer.isPlaying())
            mPlayAfterPause = true;

        // unregister or listener
        ScreenReceiver screenReceiver = CalveZoTV.getInstance().getScreenReceiver();
        if (screenReceiver != null) {
            screenReceiver.removeScreenLockListener(mScreenLockListener);
            // When the receiver's current state is false and video still plays, the lock handler
            // is called directly with true, so pausing the activity pauses playback the same way a
            // screen lock does.
            if (!screenReceiver.getCurrentState() && mVideoPlayer != null &&
                    mVideoPlayer.isPlaying())
                mScreenLockListener.onScreenLockChanged(true);
        }
    }

    public void setPlayAfterPause(boolean isPlayable) {
        mPlayAfterPause = isPlayable;
    }

    /**
     * Unregister listener and hide player
     */
    public void activityOnStop() {
        getAdsHelper().hide();
        // unregister or listener
        ScreenReceiver screenReceiver = CalveZoTV.getInstance().getScreenReceiver();
        if (screenReceiver != null) {
            screenReceiver.removeScreenLockListener(mScreenLockListener);
            if (!screenReceiver.getCurrentState() && mVideoPlayer != null &&
                    mVideoPlayer.isPlaying())
                mScreenLockListener.onScreenLockChanged(true);
        }

        if (mVideoPlayer != null)
            mVideoPlayer.setVisibility(View.GONE);
    }

    /**
     * A cancelled request stops playback and shows the info panel, and keeps the old mChannelInfo.
     * Otherwise the info and stream fields are cleared before the result is read, so a null result
     * leads to the retry dialog. An exception only logs and leaves mChannelInfo null.
     */
    public void onChannelInfo(Task task) {
        mActivity.setAsyncDialogCancelable(true);
        if (task.isCancelled()) {
            if (isPlaying())
                stop();
            showPlayerInfo(true);
        } else {
            mChannelInfo = null;
            mChannelInfoStream = "";
            mChannelInfoQuality = "";
            try {
                Object obj = task.get();
                if (obj != null) {
                    mChannelInfo = (ChannelInfo) obj;
                    if (mVideoPlayer != null)
                        mVideoPlayer.postDelayed(mLoadPlayerStream, 50);
                    else
                        playChannel();
                } else
                    showErrorNoChannelInfoDialog();

            } catch (Exception e) {
                Log.d("ChannelInfo: " + e.getMessage());
            }
        }
    }

    /**
     * Any 2xx status shows the recorded toast. Other statuses join the record title, ". " and the
     * server's message: a 409 with message Conflict shows "<record title>. Conflict". A null
     * result shows the internal error toast.
     */
    public void onRecordRequest(Task task) {
        mActivity.setAsyncDialogCancelable(true);
        try {
            Object obj = task.get();
            if (obj != null) {
                HttpResponse response = (HttpResponse) obj;
                int status = response.getResponseCode();
                if (status >= 200 && status < 300) {
                    showToast(mActivity.getString(R.string.recordings_recorded));
                } else {
                    String message = mActivity.getString(R.string.record_title) + ". " + response.getResponseMessage();
                    showToast(message);
                }
            } else
                showToast(R.string.error_internal);
        } catch (Exception e) {
            Log.d("RecordRequest: " + e.getMessage());
        }
    }

    /**
     * Loads channel info only to copy the selected stream URL to the clipboard, with no playback.
     * It still replaces mChannelInfo, and through getChannelStream it changes the controller's
     * stream index and the saved quality.
     */
    public void onChannelInfoDebug(Task task) {
        mActivity.setAsyncDialogCancelable(true);
        if (!task.isCancelled()) {
            mChannelInfo = null;
            try {
                Object obj = task.get();
                if (obj != null) {
                    mChannelInfo = (ChannelInfo) obj;
                    String url = null;
                    try {
                        url = getChannelStream();
                    } catch (Exception e) {
                        Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if (url.length() > 0) {
                        CalveZoTV.toClipboard(url);
                        Toast.makeText(mContext,
                                mContext.getString(R.string.debug_copy_channel_info_ok),
                                Toast.LENGTH_SHORT).show();
                    }
                } else
                    Toast.makeText(mContext,
                            mContext.getString(R.string.api_error_nochannelinfo_message),
                            Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
                Log.d("ChannelInfoDebug: " + e.getMessage());
            }
        }
    }

    /**
     * A null result fails to unbox to boolean and throws NullPointerException. The catch logs it,
     * and no toast appears.
     */
    public void onBrokenChannel(Task task) {
        if (!task.isCancelled()) {
            try {
                boolean result = (Boolean) task.get();
                if (result) {
                    Toast.makeText(mContext,
                            mContext.getString(R.string.videoplayer_broken_channel_reported),
                            Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                Log.d("BrokenChannel: " + e.getMessage());
            }
        }
    }

    private void showToast(String message) {
        if (mToaster != null) {
            mToaster.setText(message);
            mToaster.show();
        }
    }

    private void showToast(int resId) {
        if (mToaster != null) {
            mToaster.setText(resId);
            mToaster.show();
        }
    }

    /**
     * Video Player controls
     */

    public void suspend() {
        if (mVideoPlayer != null) {
            Log.d("VideoHelper: suspend()");
            mVideoPlayer.baseSuspend();
        }
    }

    /**
     * Makes the view visible, then, if nothing plays, starts when the player reports it can play
     * and otherwise asks it to resume from its suspended state.
     */
    public void resume() {
        if (mVideoPlayer != null) {
            Log.d("VideoHelper: resume()");
            showPlayerView();
            if (!mVideoPlayer.isPlaying()) {
                if (mVideoPlayer.canPlay())
                    mVideoPlayer.start();
                else
                    mVideoPlayer.baseResume();
            }
        }
    }

    public void stop() {
        if (mVideoPlayer != null) {
            Log.d("VideoHelper: stop()");
            mVideoPlayer.stopPlayback();
        }
    }

    public void hideAllControls() {
        if (mVideoPlayer != null)
            mVideoPlayer.hideAllControls();
    }

    public boolean isPlaying() {
        return (mVideoPlayer != null && mVideoPlayer.isPlaying());
    }

    /**
     * The saved quality becomes high only when quality equals "high" in any case. "low" and ""
     * both save low. A null quality throws inside the try and is only logged, after the two fields
     * were already set.
     */
    private void setChannelStreamInfo(String url, String quality) {
        mChannelInfoStream = url;
        mChannelInfoQuality = quality;
        try {
            Log.d("Set stream: " + quality);
            API.getInstance().getSetting().setCurrentQuality(quality.equalsIgnoreCase("high"));
        } catch (Exception e) {
            Log.d("setCurrentQuality: " + e.getMessage());
        }
    }

    /**
     * The timeout is in seconds: 120 posts the task after 120000 ms. Any pending timeout is
     * removed first, so only the latest one can fire.
     */
    private void startWatchTimeoutTimer(long time) {
        stopWatchTimeoutTimer();
        Log.d("VideoHelper: startWatchTimeoutTimer => " + time);
        mWatchTimeoutHandler.postDelayed(mWatchTimeoutTask, 1000 * time);
    }

    private void stopWatchTimeoutTimer() {
        mWatchTimeoutHandler.removeCallbacks(mWatchTimeoutTask);
    }

    /**
     * The dialog cannot be cancelled, so the user must choose. Retry resends the request for
     * mChannelId. Close suspends the player, leaves the player screen and shows the info panel.
     */
    public void showErrorNoChannelInfoDialog() {
        Log.d("VideoHelper: showErrorNoChannelInfoDialog()");
        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.api_error_nochannelinfo_title)
                    .setMessage(R.string.api_error_nochannelinfo_message)
                    .setPositiveButton(R.string.buttons_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            sendChannelInfoRequest(mChannelId);
                        }
                    })
                    .setNegativeButton(R.string.buttons_close, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mVideoPlayer.baseSuspend();
                            mActivity.hidePlayer();
                            showPlayerInfo(true);
                        }
                    }).setCancelable(false).show();
        } catch (Exception e) {
            Log.d("showErrorNoChannelInfoDialog(): " + e.getMessage());
        }
    }

    /**
     * An empty or null message falls back to the default text. Cancel only removes the pending
     * start task, so the channel does not play and mCanPlayLocal stays false.
     */
    private void showLocalChannelDialog(String message) {
        Log.d("VideoHelper: showLocalChannelDialog()");
        try {
            if (message == null || message.length() <= 0)
                message = mContext.getString(R.string.videoplayer_localchannel_dialog_message);
            mLocalChannelDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.videoplayer_localchannel_dialog_title)
                    .setMessage(message)
                    .setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mLocalChannelTimeoutHandler.removeCallbacks(mLocalChannelTask);
                        }
                    }).setCancelable(false).show();
        } catch (Exception e) {
            Log.d("showLocalChannelDialog(): " + e.getMessage());
        }
    }

    /**
     * Yes records the confirmation and sets mChannelId to -1 before calling start again. That
     * makes the retry count as a new channel and go through showOrPlay. No tears playback down
     * like a stream error.
     */
    private void showAdultDialog() {
        Log.d("VideoHelper: showAdultDialog()");
        try {
            mLocalChannelDialog = new AlertDialog.Builder(mContext)
                    .setTitle(R.string.videoplayer_adult_dialog_title)
                    .setMessage(R.string.videoplayer_adult_dialog_message)
                    .setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            mIsAdultConfirmed = true;
                            int channelId = mChannelId;
                            mChannelId = -1;
                            start(channelId);
                        }
                    })
                    .setNegativeButton(R.string.buttons_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mVideoPlayer != null)
                                mVideoPlayer.stopPlayback();
                            if (getState() == STATE_FULLSCREEN)
                                mActivity.hidePlayer();
                            mVideoPlayer.clearVideoSource();
                            showPlayerInfo(true);
                            getAdsHelper().hide();
                        }
                    }).setCancelable(false).show();
        } catch (Exception e) {
            Log.d("showAdultDialog(): " + e.getMessage());
        }
    }

    /**
     * A null or empty message does nothing. The first error for a channel that matches the saved
     * play channel only clears the player and shows the info panel. Later errors, or errors on
     * other channels, show a dialog whose OK button tears playback down.
     */
    private void showStreamErrorDialog(String message) {
        if (message != null && message.length() > 0) {
            if (mErrorDialogCanCancel && mChannelId > 0 && mChannelId == API.getInstance().getSetting().getChannelPlay()) {
                Log.d("Disabled: showStreamErrorDialog()");
                mErrorDialogCanCancel = false;
                mVideoPlayer.clearVideoSource();
                showPlayerInfo(true);
            } else {
                Log.d("VideoHelper: showStreamErrorDialog()");
                try {
                    new AlertDialog.Builder(mContext)
                            .setTitle(R.string.widget_videoview_error_title)
                            .setMessage(message)
                            .setNegativeButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    if (mVideoPlayer != null)
                                        mVideoPlayer.stopPlayback();
                                    if (getState() == STATE_FULLSCREEN)
                                        mActivity.hidePlayer();
                                    mVideoPlayer.clearVideoSource();
                                    showPlayerInfo(true);
                                    getAdsHelper().hide();
                                }
                            }).setCancelable(false).show();
                } catch (Exception e) {
                    Log.d("showStreamErrorDialog(): " + e.getMessage());
                }
            }
        }
    }

    /**
     * Yes plays the low stream directly without a new channel info request, and on screens that
     * are not big it shows the player first. A missing low URL only shows a toast. No opens
     * subscriptions.
     */
    private void showFreeSdDialog() {
        Log.d("VideoHelper: showFreeSdDialog()");
        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.videoplayer_freesdmode_dialog_title)
                    .setMessage(R.string.videoplayer_freesdmode_dialog_message)
                    .setPositiveButton(R.string.buttons_yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ChannelStream stream = mChannelInfo.getStreamLow();
                            String url = mChannelInfo.getStreamLow().getUrl();
                            if (url == null)
                                showToast(mContext.getString(R.string.videoplayer_streamlow_notfound));
                            else {
                                if (!ScreenHelper.isBig())
                                    mActivity.showPlayer();
                                showPlayerInfo(false);
                                setChannelStreamInfo(url, "low");
                                mVideoController.setStream(0);
                                mVideoPlayer.setVideoURI(Uri.parse(url));
                                mVideoPlayer.start();

                                // The low stream's own watch timeout re-arms the timer, so free SD
                                // viewing has its own limit.
                                if (stream != null) {
                                    long time = stream.getWatchTimeout();
                                    if (time > 0) {
                                        startWatchTimeoutTimer(time);
                                    }
                                }
                            }
                        }
                    })
                    .setNegativeButton(R.string.buttons_no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // go to subscriptions
                            mActivity.startActivity(new Intent(mContext, SubscriptionsActivity.class));
                        }
                    })
                    .setCancelable(false)
                    .show();
        } catch (Exception e) {
            Log.d("showFreeSdDialog(): " + e.getMessage());
        }
    }

    /**
     * The dialog can be cancelled, and OK only closes it. start(int) stopped playback before this
     * dialog, and nothing else changes.
     */
    private void showParentalControlDialog() {
        Log.d("VideoHelper: showParentalControlDialog");
        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.activity_preferences_parental_control)
                    .setMessage(R.string.parental_control_restricted)
                    .setPositiveButton(R.string.buttons_ok, null).show();
        } catch (Exception e) {
            Log.d("showParentalControlDialog: " + e.getMessage());
        }
    }

    /**
     * Recordings
     */

    /**
     * Check recording status and show appropriate dialogs
     *
     * @return false if the last recording is not valid, true otherwise
     */
    private boolean checkRecordingStatus() {
        boolean result = true;

        if (mChannelInfo == null)
            showToast(R.string.error_internal);
        else {
            RecordingRequest recording = mChannelInfo.getLastRecording();
            if (recording == null)
                showToast(R.string.error_internal);
            else if (!recording.isValid()) {
                // Only ERROR_PAST and ERROR_SMALL show a dialog. Any other invalid recording still
                // returns false without a message.
                if (recording.getError() == RecordingRequest.ERROR_PAST)
                    showRecordingErrorDialog(R.string.record_error_past);
                if (recording.getError() == RecordingRequest.ERROR_SMALL)
                    showRecordingErrorDialog(R.string.record_error_small);
                result = false;
            } else {
                // A valid recording keeps the result true and opens the save dialog, where OK
                // sends the request with the entered title and description.
                showRecordingSaveDialog(recording);
            }
        }

        return result;
    }

    /**
     * The dialog and its inflated view are built once and reused. Both buttons reset the fields so
     * the next recording starts empty. If building fails, mSaveRecordingsDialog stays null and the
     * show call below throws, which is only logged.
     */
    private void showRecordingSaveDialog(RecordingRequest request) {
        Log.d("VideoHelper: showRecordingSaveDialog");

        if (mSaveRecordingsDialog == null) {
            try {
                final View dialogView = mActivity.getLayoutInflater().inflate(R.layout.recordings_save_dialog, null);
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.record_title);
                builder.setView(dialogView);
                builder.setPositiveButton(R.string.buttons_ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        String title = getRecordingSaveDialogTitle(dialogView);
                        String description = getRecordingSaveDialogDescription(dialogView);
                        sendRecordingsRequest(title, description);
                        resetRecordingSaveDialog(dialogView);
                    }
                });
                builder.setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetRecordingSaveDialog(dialogView);
                    }
                });
                mSaveRecordingsDialog = builder.create();
            } catch (Exception e) {
                Log.d("showRecordingSaveDialog create: " + e.getMessage());
            }
        }
        try {
            mSaveRecordingsDialog.show();
        } catch (Exception e) {
            Log.d("showRecordingSaveDialog show: " + e.getMessage());
        }
    }

    /**
     * Clears both fields, puts focus back on the title, and hides the soft keyboard using the
     * title field's window token.
     */
    private void resetRecordingSaveDialog(View dialogView) {
        if (dialogView != null) {
            EditText titleEdit = (EditText) dialogView.findViewById(R.id.recordings_save_title_text);
            if (titleEdit != null) {
                titleEdit.setText("");
                titleEdit.requestFocus();
            }
            EditText descriptionEdit = (EditText) dialogView.findViewById(R.id.recordings_save_description_text);
            if (descriptionEdit != null)
                descriptionEdit.setText("");

            if (titleEdit != null) {
                try {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0);
                } catch (Exception e) {
                    Log.d("resetRecordingSaveDialog: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Returns null when the view or field is missing, and otherwise the typed text, which may be
     * empty. sendRecordingsRequest keeps the old title on null and overwrites it on any string.
     */
    private String getRecordingSaveDialogTitle(View dialogView) {
        String result = null;
        if (dialogView != null) {
            EditText editText = (EditText) dialogView.findViewById(R.id.recordings_save_title_text);
            if (editText != null) {
                result = editText.getText().toString();
            }
        }

        return result;
    }

    /**
     * Same null rule as the title: a missing view or field gives null, so the recording keeps its
     * description.
     */
    private String getRecordingSaveDialogDescription(View dialogView) {
        String result = null;
        if (dialogView != null) {
            EditText editText = (EditText) dialogView.findViewById(R.id.recordings_save_description_text);
            if (editText != null) {
                result = editText.getText().toString();
            }
        }

        return result;
    }

    /**
     * Wait only closes the dialog. Cancel turns recording back on in the controller.
     */
    private void showRecordingErrorDialog(int messageId) {
        Log.d("VideoHelper: showRecordingErrorDialog");

        try {
            new AlertDialog.Builder(mContext)
                    .setTitle(R.string.record_title)
                    .setMessage(messageId)
                    .setPositiveButton(R.string.buttons_wait, null)
                    .setNegativeButton(R.string.buttons_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (mVideoController != null) {
                                mVideoController.setRecordingEnabled(true);
                            }
                        }
                    }).show();
        } catch (Exception e) {
            Log.d("showRecordingErrorDialog: " + e.getMessage());
        }
    }

    /**
     * With no player this reports hidden. The width test uses the same 8-pixel size that
     * playerHide sets, so the two must change together.
     */
    public boolean isPlayerHidden() {
        boolean result = true;

        if (mVideoPlayer != null) {
            if (mIsRealHidePlayer)
                result = mVideoPlayer.getVisibility() == View.GONE;
            else {
                ViewGroup.LayoutParams params = mVideoPlayer.getLayoutParams();
                result = params.width == 8;
            }
        }

        return result;
    }

    /**
     * The shrink path resizes the view to 8 by 8, clears its centering rule (passing 0 removes the
     * rule) and paints it black instead of removing it from layout.
     */
    public void playerHide() {
        if (mVideoPlayer != null) {
            if (mIsRealHidePlayer) {
                mVideoPlayer.setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
                videoParams.width = 8;
                videoParams.height = 8;
                videoParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                mVideoPlayer.setLayoutParams(videoParams);
                mVideoPlayer.setBackgroundColor(Color.BLACK);
            }
        }
    }

    /**
     * The shrink path copies the parent's layout width and height, which may be size constants
     * rather than pixels, restores centering and makes the background transparent.
     */
    public void playerShow() {
        if (mVideoPlayer != null) {
            if (mIsRealHidePlayer) {
                mVideoPlayer.setVisibility(View.VISIBLE);
            } else {
                RelativeLayout parent = (RelativeLayout) mVideoPlayer.getParent();
                if (parent != null) {
                    ViewGroup.LayoutParams params = parent.getLayoutParams();
                    RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) mVideoPlayer.getLayoutParams();
                    videoParams.width = params.width;
                    videoParams.height = params.height;
                    videoParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    mVideoPlayer.setLayoutParams(videoParams);
                    mVideoPlayer.setBackgroundColor(Color.TRANSPARENT);
                }
            }
        }
    }

    /**
     * Make the video player visible if it is gone
     */
    private void showPlayerView() {
        if (mVideoPlayer != null) {
            if (mVideoPlayer.getVisibility() == View.GONE)
                mVideoPlayer.setVisibility(View.VISIBLE);
        }
    }

}
