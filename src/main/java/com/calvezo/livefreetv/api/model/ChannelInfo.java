package com.calvezo.livefreetv.api.model;

import android.os.SystemClock;

import org.json.JSONObject;

/**
 * What the API server tells of a channel before it plays: its streams, timeouts (seconds) and
 * flags. It also keeps the recording made of it.
 */
public class ChannelInfo {
    private final int mId;
    private final ChannelStream mStreamLow;
    private final ChannelStream mStreamHigh;
    private final long mWatchTimeout;
    private final boolean mLocal;
    private final long mStartTimeout;
    private final String mStartTimeoutMessage;
    private final boolean mSeekable;
    private final boolean mRecordable;
    private final long mStartTime;
    private long mForwardOffset;
    private RecordingRequest mLastRecording;
    private long mRecordingStarted;

    public ChannelInfo(JSONObject json) {
        mId = json.optInt("id");
        mStreamLow = new ChannelStream(json.optJSONObject("low"));
        mStreamHigh = new ChannelStream(json.optJSONObject("high"));
        mWatchTimeout = json.optLong("watchTimeout");
        mLocal = json.optBoolean("local");
        mStartTimeout = json.optLong("startTimeout");
        mStartTimeoutMessage = json.optString("startTimeoutMessage");
        mSeekable = json.optBoolean("seekable");
        mRecordable = json.optBoolean("recordable");
        mStartTime = json.optLong("startTime");
    }

    public int getId() {
        return mId;
    }

    public ChannelStream getStreamLow() {
        return mStreamLow;
    }

    public ChannelStream getStreamHigh() {
        return mStreamHigh;
    }

    public long getWatchTimeout() {
        return mWatchTimeout;
    }

    public boolean isLocal() {
        return mLocal;
    }

    public long getStartTimeout() {
        return mStartTimeout;
    }

    public String getStartTimeoutMessage() {
        return mStartTimeoutMessage;
    }

    /**
     * An offset is appended to the URL's query, so only a seekable channel's http streams seek.
     */
    public boolean isSeekable(String url) {
        return mSeekable && url != null && url.startsWith("http://");
    }

    public boolean isRecordable() {
        return mRecordable;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public void setForwardOffset(long offset) {
        mForwardOffset = offset;
    }

    /**
     * The recording starts at the wall clock's time; its length comes from the monotonic clock.
     */
    public void startRecording() {
        mRecordingStarted = SystemClock.elapsedRealtime();
        mLastRecording = new RecordingRequest(mId, System.currentTimeMillis(), mForwardOffset);
    }

    public void stopRecording() {
        if (mLastRecording != null)
            mLastRecording.setEnd(mLastRecording.getStart() + SystemClock.elapsedRealtime() - mRecordingStarted);
    }

    public RecordingRequest getLastRecording() {
        return mLastRecording;
    }
}
