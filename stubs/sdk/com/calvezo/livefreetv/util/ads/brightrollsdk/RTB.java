// Stand-in for the Brightroll ad SDK (not available here): the app's real-time bidding details.
package com.calvezo.livefreetv.util.ads.brightrollsdk;

public class RTB {
    private String mAppUrl;
    private String mAppName;
    private boolean mHasPrivacyPolicy;
    private boolean mPaid;

    public void setAppUrl(String appUrl) {
        mAppUrl = appUrl;
    }

    public void setAppName(String appName) {
        mAppName = appName;
    }

    public void setHasPrivacyPolicy(boolean hasPrivacyPolicy) {
        mHasPrivacyPolicy = hasPrivacyPolicy;
    }

    public void setPaid(boolean paid) {
        mPaid = paid;
    }
}
