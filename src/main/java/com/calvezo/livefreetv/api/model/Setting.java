/*
 * Reads and writes the quality choice, the last played channel, the login flag and the API URL in
 * one private preferences file named "settings". Each setter writes through apply, which saves in
 * the background, while later reads from the same SharedPreferences see the new value at once.
 */
package com.calvezo.livefreetv.api.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The user's saved settings, kept in SharedPreferences.
 */
public class Setting {
    /**
     * The API server on this machine, unless the setting points elsewhere.
     */
    public static final String DEFAULT_API_URL = "http://127.0.0.1:8080";

    private final SharedPreferences mPrefs;

    public Setting(Context context) {
        mPrefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public boolean isCurrentQualityHigh() {
        // Low is the default when nothing was saved. isCurrentQualityLow is the negation of this,
        // so exactly one of the two is true.
        return mPrefs.getBoolean("qualityHigh", false);
    }

    public boolean isCurrentQualityLow() {
        return !isCurrentQualityHigh();
    }

    public void setCurrentQuality(boolean high) {
        mPrefs.edit().putBoolean("qualityHigh", high).apply();
    }

    public int getChannelPlay() {
        // Returns 0 when no channel has been saved yet.
        return mPrefs.getInt("channelPlay", 0);
    }

    public void setChannelPlay(int channelId) {
        mPrefs.edit().putInt("channelPlay", channelId).apply();
    }

    public boolean isLoggedIn() {
        return mPrefs.getBoolean("loggedIn", false);
    }

    public void setLoggedIn(boolean loggedIn) {
        mPrefs.edit().putBoolean("loggedIn", loggedIn).apply();
    }

    public String getApiUrl() {
        return mPrefs.getString("apiUrl", DEFAULT_API_URL);
    }

    public void setApiUrl(String url) {
        mPrefs.edit().putString("apiUrl", url).apply();
    }
}
