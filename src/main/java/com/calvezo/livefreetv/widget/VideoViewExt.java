/*
 * Extends VideoView to track its source and whether the media player is released, and to send
 * player events to listeners. setVideoURI records the URI, marks the player open and shows the
 * controller's loading indicator. The prepared and error listeners set in the constructor hide the
 * indicator again, then seek to the start time or report a broken channel. stopPlayback and
 * baseSuspend mark the player released, setVideoURI and baseResume mark it open, and canPlay reads
 * both flags. Taps, the back key and the controller's buttons reach the listeners through this
 * view.
 */
package com.calvezo.livefreetv.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calvezo.livefreetv.widget.MediaController.MediaController;

/**
 * The channel player: a VideoView with the project's media controller, that reports broken
 * streams, close and resize requests and taps to its listeners.
 */
public class VideoViewExt extends VideoView {

    public interface OnBrokenChannelListener {
        void onBrokenChannel();
    }

    public interface OnCloseChannelListener {
        void onCloseChannel(boolean isFromDialog);

        void onHideChannel(boolean isFromDialog);
    }

    public interface OnChangeSizeListener {
        void onChangeSizeChannel(boolean maximize);
    }

    public interface OnMediaControllerClickListener {
        void onClick(boolean isFullscreen);
    }

    private MediaController mController;
    private OnBrokenChannelListener mBrokenChannelListener;
    private OnCloseChannelListener mCloseChannelListener;
    private OnChangeSizeListener mChangeSizeListener;
    private OnMediaControllerClickListener mMediaControllerClickListener;
    private Uri mUri;
    private long mStartTime;
    /**
     * true once the media player is released (stopPlayback, baseSuspend) and must be reopened.
     */
    private boolean mReleased = true;

    public VideoViewExt(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                showLoading(false);
                // The start time is in seconds and seekTo takes milliseconds, so 90 becomes 90000.
                // A value of 0 skips the seek.
                if (mStartTime > 0)
                    seekTo((int) (mStartTime * 1000));
            }
        });
        super.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                showLoading(false);
                if (mBrokenChannelListener != null)
                    mBrokenChannelListener.onBrokenChannel();
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                return true;
            }
        });
    }

    /**
     * Places the controller at the bottom of the player's RelativeLayout.
     */
    public void setMediaController(MediaController controller) {
        // The controller is added to this view's parent, so the view must already sit in a layout.
        // Its bottom rule takes effect only when that parent is a RelativeLayout.
        mController = controller;
        controller.setPlayer(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) getParent()).addView(controller, params);
    }

    /**
     * Keeps the controller above the player, so that its buttons get their touches.
     */
    @Override
    public void bringToFront() {
        super.bringToFront();
        if (mController != null)
            mController.bringToFront();
    }

    public void setOnBrokenChannelListener(OnBrokenChannelListener listener) {
        mBrokenChannelListener = listener;
    }

    public void setOnCloseChannelListener(OnCloseChannelListener listener) {
        mCloseChannelListener = listener;
    }

    public void setOnChangeSizeListener(OnChangeSizeListener listener) {
        mChangeSizeListener = listener;
    }

    public void setOnMediaControllerClickListener(OnMediaControllerClickListener listener) {
        mMediaControllerClickListener = listener;
    }

    @Override
    public void setVideoURI(Uri uri) {
        mUri = uri;
        // A new source reopens the player, so canPlay turns true once a URI is set.
        mReleased = false;
        showLoading(true);
        super.setVideoURI(uri);
    }

    public Uri getVideoURI() {
        return mUri;
    }

    public void clearVideoSource() {
        // This goes through the override, so the player is marked released before the URI is
        // cleared.
        stopPlayback();
        mUri = null;
        showLoading(false);
    }

    /**
     * @param startTime seconds to seek to once prepared
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    public boolean canPlay() {
        // Needs both a source and an open player. For example, after baseSuspend this is false
        // until baseResume.
        return mUri != null && !mReleased;
    }

    @Override
    public void stopPlayback() {
        mReleased = true;
        super.stopPlayback();
    }

    /**
     * Keeps the player and its position: start() goes on from there.
     */
    @Override
    public void suspend() {
        pause();
    }

    /**
     * Releases the player; baseResume() opens the stream again.
     */
    public void baseSuspend() {
        mReleased = true;
        super.suspend();
    }

    public void baseResume() {
        mReleased = false;
        super.resume();
    }

    public void hideAllControls() {
        if (mController != null)
            mController.setVisibility(GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // The controller lives in the parent, not in this view, so it would stay visible unless
        // hidden here.
        if (visibility != VISIBLE)
            hideAllControls();
    }

    private void showLoading(boolean show) {
        if (mController != null)
            mController.setLoading(show);
    }

    public void changeSize() {
        if (mChangeSizeListener != null)
            mChangeSizeListener.onChangeSizeChannel(!mController.isFullscreen());
    }

    public void closeChannel() {
        if (mCloseChannelListener != null)
            mCloseChannelListener.onCloseChannel(false);
    }

    /**
     * A tap shows or hides the controller.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN && mController != null) {
            // Only touch down toggles the controls; move and up events are consumed without
            // effect, because the method returns true for every event.
            if (mController.getVisibility() == VISIBLE)
                hideAllControls();
            else
                mController.show();
            // Runs on every press, after the toggle, with the controller's current fullscreen
            // state.
            if (mMediaControllerClickListener != null)
                mMediaControllerClickListener.onClick(mController.isFullscreen());
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && mCloseChannelListener != null) {
            // Back hides the channel instead of closing it and consumes the key. With no close
            // listener, the key goes to VideoView.
            mCloseChannelListener.onHideChannel(false);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
