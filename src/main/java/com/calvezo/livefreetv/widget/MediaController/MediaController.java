/*
 * A frame of toggle buttons that sits over the player, starts hidden and appears on show().
 * Play/pause, fullscreen and close act directly on the VideoViewExt given to setPlayer. The
 * quality and record buttons report to their listeners, and the record listener may refuse a start
 * or stop, which flips the button back. setPlayer has to come before show() or any tap, because
 * those use the player without a null check.
 */
package com.calvezo.livefreetv.widget.MediaController;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ToggleButton;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.widget.VideoViewExt;

/**
 * The player's controls: play/pause, the quality toggler (stream 0 low, 1 high), record, a loading
 * indicator, fullscreen and close.
 */
public class MediaController extends FrameLayout {

    public interface OnStreamChangedListener {
        void onStreamChange(int stream);
    }

    public interface OnRecordingListener {
        /**
         * @return false when the recording cannot start
         */
        boolean onRecordingStart();

        /**
         * @return false when the recording is not valid yet; it then goes on
         */
        boolean onRecordingStop();
    }

    private VideoViewExt mPlayer;
    private final ToggleButton mPause;
    private final ToggleButton mQuality;
    private final ToggleButton mRecord;
    private final ProgressBar mLoading;
    private final View mFullscreen;
    /**
     * The stream the quality toggle shows, 0 low or 1 high. setStream changes it without touching
     * the button until updateStreamToggler or show runs.
     */
    private int mStream;
    /**
     * isFullscreen compares this with the fullscreen-on drawable, so any other icon set here
     * counts as fullscreen.
     */
    private int mFullscreenIcon = R.drawable.widget_mediacontroller_fullscreen_on_background;
    private OnStreamChangedListener mStreamChangedListener;
    private OnRecordingListener mRecordingListener;

    public MediaController(Context context) {
        super(context);
        inflate(context, R.layout.widget_mediacontroller, this);
        mPause = (ToggleButton) findViewById(R.id.mediacontroller_pause);
        mQuality = (ToggleButton) findViewById(R.id.mediacontroller_quality);
        mRecord = (ToggleButton) findViewById(R.id.mediacontroller_record);
        mLoading = (ProgressBar) findViewById(R.id.mediacontroller_loading);
        mFullscreen = findViewById(R.id.mediacontroller_fullscreen);
        // Stays hidden until show() runs, as it does on a tap on the player.
        setVisibility(GONE);

        mPause.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // A ToggleButton flips its checked state before onClick runs, so checked here
                // means the user has just asked to pause.
                if (mPause.isChecked())
                    mPlayer.pause();
                else
                    mPlayer.start();
            }
        });
        mQuality.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // Switches between 0 and 1; any value other than 1 becomes 1.
                mStream = mStream == 1 ? 0 : 1;
                updateStreamToggler();
                if (mStreamChangedListener != null)
                    mStreamChangedListener.onStreamChange(mStream);
            }
        });
        mRecord.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // With no listener the button still toggles on screen, but nothing records.
                if (mRecordingListener == null)
                    return;
                // Checked means a start was asked for. A refused start unchecks the button, and a
                // refused stop checks it again so the recording goes on.
                if (mRecord.isChecked()) {
                    if (!mRecordingListener.onRecordingStart())
                        mRecord.setChecked(false);
                } else if (!mRecordingListener.onRecordingStop())
                    mRecord.setChecked(true);
            }
        });
        mFullscreen.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mPlayer.changeSize();
            }
        });
        findViewById(R.id.mediacontroller_close).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                mPlayer.closeChannel();
            }
        });
    }

    public void setPlayer(VideoViewExt player) {
        mPlayer = player;
    }

    public void setOnStreamChangedListener(OnStreamChangedListener listener) {
        mStreamChangedListener = listener;
    }

    public void setOnRecordingListener(OnRecordingListener listener) {
        mRecordingListener = listener;
    }

    public void show() {
        updateStreamToggler();
        // Keeps the pause button in step with the player each time the controls appear: it shows
        // checked when nothing is playing.
        mPause.setChecked(!mPlayer.isPlaying());
        setVisibility(VISIBLE);
    }

    public void setStream(int stream) {
        mStream = stream;
    }

    public void updateStreamToggler() {
        mQuality.setChecked(mStream == 1);
    }

    public void setStreamTogglerEnabled(boolean enabled) {
        mQuality.setEnabled(enabled);
    }

    /**
     * Also ends the button's recording state.
     */
    public void setRecordingEnabled(boolean enabled) {
        mRecord.setEnabled(enabled);
        // Unchecked whether enabling or disabling, so the recording state never survives this
        // call.
        mRecord.setChecked(false);
    }

    public void setFullscreenIcon(int resId) {
        mFullscreenIcon = resId;
        mFullscreen.setBackgroundResource(resId);
    }

    public boolean isFullscreen() {
        return mFullscreenIcon != R.drawable.widget_mediacontroller_fullscreen_on_background;
    }

    public void setLoading(boolean show) {
        mLoading.setVisibility(show ? VISIBLE : GONE);
    }

    public boolean isShowingLoading() {
        // Reads the indicator's visibility instead of keeping a separate flag.
        return mLoading.getVisibility() == VISIBLE;
    }
}
