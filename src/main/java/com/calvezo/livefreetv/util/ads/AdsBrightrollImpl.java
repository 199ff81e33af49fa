/*
 * Fetches one Brightroll ad through the bundled SDK as soon as the configuration is valid, and
 * shows it on play. mAds and mAdsReady together track at most one outstanding ad. play, stop, a
 * failed fetch and a dismissal each clear mAds, and setVisibleAdsControl(GONE) starts the next
 * fetch. setListener and resize do nothing, so this provider never calls onComplete.
 */
package com.calvezo.livefreetv.util.ads;

import android.app.Activity;
import android.view.View;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.activity.MainActivity;
import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.api.model.Brightroll;
import com.calvezo.livefreetv.api.util.Log;
import com.calvezo.livefreetv.util.ads.brightrollsdk.Ad;
import com.calvezo.livefreetv.util.ads.brightrollsdk.AdDelegate;
import com.calvezo.livefreetv.util.ads.brightrollsdk.RTB;

public class AdsBrightrollImpl implements Ads, AdDelegate {
    private Ad mAds;
    private boolean mAdsReady;
    private MainActivity mActivity;
    private final Brightroll mConfig;

    public AdsBrightrollImpl() {
        mActivity = MainActivity.getInstance();
        mConfig = API.getInstance().getBrightroll();
        if (mConfig.isValidConfiguration()) {
            fetchAd();
        }
    }

    /**
     * Does nothing while mAds is set, so only one request is ever in flight. The RTB fields are
     * set before fetch starts the request.
     */
    private void fetchAd() {
        if (mAds != null) {
            Log.d("Ad already downloading...");
        } else {
            // Resetting the flag before the new request keeps play from showing an ad before
            // adFetched marks it ready.
            mAdsReady = false;
            mAds = new Ad();
            mAds.setDelegate(this);
            mAds.setSitePlacementId(mConfig.getSiteId());

            RTB rtb = mAds.getRTB();
            rtb.setAppUrl(mConfig.getAppUrl());
            rtb.setAppName(mActivity.getResources().getString(R.string.app_name));
            rtb.setHasPrivacyPolicy(true);
            rtb.setPaid(false);

            mAds.fetch();

            Log.d("Ad downloading started...");
        }
    }

    private boolean isReady() {
        return mAdsReady && mAds != null;
    }

    /**
     * The ready flag alone is not trusted. isReady also requires mAds, which stop, play and the
     * failure or dismissal of that same ad clear; a fetch that stop dropped sets nothing.
     */
    @Override
    public void adFetched(Ad ad) {
        Log.d("Ad downloading finish!");
        if (ad == mAds)
            mAdsReady = true;
    }

    @Override
    public void adFetchFailed(Ad ad) {
        Log.d("Ad downloading failed!");
        if (ad == mAds)
            mAds = null;
    }

    @Override
    public void adDismissed(Ad ad) {
        Log.d("Ad downloading dismissed!");
        if (ad == mAds)
            mAds = null;
    }

    @Override
    public Activity getAdActivity() {
        return mActivity;
    }

    @Override
    public boolean isEnabled() {
        return mConfig.isValidConfiguration();
    }

    @Override
    public boolean play() {
        boolean result = false;
        // Needs both a valid configuration and a fetched ad. Clearing mAds after show lets the
        // next fetch start and makes a later callback for the shown ad fail the identity checks.
        if (isEnabled() && isReady()) {
            mAds.show();
            mAds = null;
            result = true;
        }
        return result;
    }

    @Override
    public void stop() {
        // Only drops the reference. Callbacks for the dropped ad then fail the identity checks, so
        // the flags stay untouched.
        mAds = null;
    }

    @Override
    public void setVisibleAdsControl(int visible) {
        if (visible == View.GONE) {
            Log.d("Retry download ads...");
            fetchAd();
        }
    }

    @Override
    public void setListener(AdsListener listener) {
    }

    @Override
    public void resize(int width, int height) {
    }
}
