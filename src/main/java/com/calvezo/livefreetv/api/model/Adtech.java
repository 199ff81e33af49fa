package com.calvezo.livefreetv.api.model;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Adtech pre-roll configuration from the API server; ipAddress is the device's address as the
 * server saw it.
 */
public class Adtech {
    private final String mDomain;
    private final int mNetwork;
    private final int mSubNetwork;
    private final String mAlias;
    private final boolean mBrightrollEnabled;
    private final String mIpAddress;
    private final Map<String, String> mCustomVars = new LinkedHashMap<String, String>();

    public Adtech(JSONObject json) {
        if (json == null)
            json = new JSONObject();
        mDomain = json.optString("domain");
        mNetwork = json.optInt("network");
        mSubNetwork = json.optInt("subnetwork");
        mAlias = json.optString("alias");
        mBrightrollEnabled = json.optBoolean("brightroll");
        mIpAddress = json.optString("ipAddress");
        JSONObject vars = json.optJSONObject("customVars");
        if (vars != null) {
            Iterator<String> keys = vars.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                mCustomVars.put(key, vars.optString(key));
            }
        }
    }

    public boolean isValidConfiguration() {
        return mDomain.length() > 0 && mNetwork > 0;
    }

    public boolean isValidAlias() {
        return mAlias.length() > 0;
    }

    public String getDomain() {
        return mDomain;
    }

    public int getNetwork() {
        return mNetwork;
    }

    public int getSubNetwork() {
        return mSubNetwork;
    }

    public String getAlias() {
        return mAlias;
    }

    public boolean isBrightrollEnabled() {
        return mBrightrollEnabled;
    }

    public String getIpAddress() {
        return mIpAddress;
    }

    public Map<String, String> getCustomVars() {
        return mCustomVars;
    }
}
