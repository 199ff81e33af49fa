package com.calvezo.livefreetv.api.model;

/**
 * A recording of a channel, from the start to the stop of the record button (milliseconds).
 */
public class RecordingRequest {
    public static final int ERROR_NONE = 0;
    public static final int ERROR_SMALL = 2;
    public static final int ERROR_PAST = 3;

    private static final long MIN_LENGTH = 60 * 1000;

    private final int mChannelId;
    private final long mStart;
    private final long mForwardOffset;
    private long mEnd;
    private String mTitle;
    private String mDescription;

    public RecordingRequest(int channelId, long start, long forwardOffset) {
        mChannelId = channelId;
        mStart = start;
        mForwardOffset = forwardOffset;
    }

    public void setEnd(long end) {
        mEnd = end;
    }

    /**
     * @return ERROR_SMALL under one minute, ERROR_PAST when the channel plays at a forward offset
     * (what is recorded has already been broadcast), ERROR_NONE otherwise
     */
    public int getError() {
        if (mEnd - mStart < MIN_LENGTH)
            return ERROR_SMALL;
        if (mForwardOffset > 0)
            return ERROR_PAST;
        return ERROR_NONE;
    }

    public boolean isValid() {
        return getError() == ERROR_NONE;
    }

    public int getChannelId() {
        return mChannelId;
    }

    public long getStart() {
        return mStart;
    }

    public long getEnd() {
        return mEnd;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }
}
