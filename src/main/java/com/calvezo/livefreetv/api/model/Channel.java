/*
 * Builds a channel from one JSON object of the server's list and exposes each field through a
 * read-only getter. Because toString returns the title, an adapter can show and filter the channel
 * without extra code.
 */
package com.calvezo.livefreetv.api.model;

import org.json.JSONObject;

/**
 * A channel of the list, as the API server sends it.
 */
public class Channel {
    private final int mId;
    private final String mTitle;
    private final String mGroup;
    private final String mAlias;
    private final String mType;
    private final String mUrl;
    private final boolean mFake;
    private final boolean mAdult;
    private final boolean mFreeSdMode;
    private final boolean mWatchable;

    public Channel(JSONObject json) {
        // The opt getters never throw on a missing key. An absent value becomes 0, an empty string
        // or false, so a partial object still yields a channel.
        mId = json.optInt("id");
        mTitle = json.optString("title");
        mGroup = json.optString("group");
        mAlias = json.optString("alias");
        mType = json.optString("type");
        mUrl = json.optString("url");
        mFake = json.optBoolean("fake");
        mAdult = json.optBoolean("adult");
        mFreeSdMode = json.optBoolean("freeSd");
        // Unlike the other flags, this one defaults to true, so a channel counts as blocked only
        // when the server sends false.
        mWatchable = json.optBoolean("watchable", true);
    }

    public int getId() {
        return mId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getGroup() {
        return mGroup;
    }

    public String getAlias() {
        return mAlias;
    }

    public String getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }

    public boolean isFake() {
        return mFake;
    }

    public boolean isAdultContent() {
        return mAdult;
    }

    public boolean isFreeSdMode() {
        return mFreeSdMode;
    }

    /**
     * @return false when parental control blocks the channel
     */
    public boolean isWatchable() {
        return mWatchable;
    }

    /**
     * The list shows and filters channels by title.
     */
    @Override
    public String toString() {
        return mTitle;
    }
}
