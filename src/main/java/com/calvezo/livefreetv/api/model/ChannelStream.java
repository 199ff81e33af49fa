package com.calvezo.livefreetv.api.model;

import org.json.JSONObject;

/**
 * One quality of a channel: its URL (null when the server has none) and its watch timeout in
 * seconds.
 */
public class ChannelStream {
    private final String mUrl;
    private final long mWatchTimeout;

    public ChannelStream(JSONObject json) {
        mUrl = json == null || json.isNull("url") ? null : json.optString("url");
        mWatchTimeout = json == null ? 0 : json.optLong("watchTimeout");
    }

    public String getUrl() {
        return mUrl;
    }

    public long getWatchTimeout() {
        return mWatchTimeout;
    }
}
