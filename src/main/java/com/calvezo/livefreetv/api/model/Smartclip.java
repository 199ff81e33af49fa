package com.calvezo.livefreetv.api.model;

import org.json.JSONObject;

/**
 * Smartclip configuration from the API server: the pre-roll's ad URL.
 */
public class Smartclip {
    private final String mAdsUrl;

    public Smartclip(JSONObject json) {
        mAdsUrl = json == null ? "" : json.optString("adsUrl");
    }

    public boolean isValidConfiguration() {
        return mAdsUrl.length() > 0;
    }

    public String getAdsUrl() {
        return mAdsUrl;
    }
}
