package com.calvezo.livefreetv.api.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

import java.util.Random;

/**
 * Brightroll configuration: site id and app url from the API server, the rest from the device.
 */
public class Brightroll {
    private final Context mContext;
    private final int mSiteId;
    private final String mAppUrl;
    private final Random mRandom = new Random();

    public Brightroll(Context context, JSONObject json) {
        if (json == null)
            json = new JSONObject();
        mContext = context;
        mSiteId = json.optInt("siteId");
        mAppUrl = json.optString("appUrl");
    }

    public boolean isValidConfiguration() {
        return mSiteId > 0 && mAppUrl.length() > 0;
    }

    public int getSiteId() {
        return mSiteId;
    }

    public String getAppUrl() {
        return mAppUrl;
    }

    public String getDeviceId() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getDeviceIdType() {
        return "android_id";
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getUserAgent() {
        return System.getProperty("http.agent");
    }

    public String getNetworkType() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        if (network == null)
            return "none";
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * A new random number for each ad request, so that no cache answers it.
     */
    public String getCacheRandom() {
        return Integer.toString(mRandom.nextInt(Integer.MAX_VALUE));
    }
}
