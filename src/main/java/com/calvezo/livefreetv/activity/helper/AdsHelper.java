package com.calvezo.livefreetv.activity.helper;

import android.view.View;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.activity.MainActivity;
import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.util.ads.Ads;
import com.calvezo.livefreetv.util.ads.AdsAdtechImpl;
import com.calvezo.livefreetv.util.ads.AdsBrightrollImpl;
import com.calvezo.livefreetv.util.ads.AdsListener;
import com.calvezo.livefreetv.util.ads.AdsSmartclipImpl;
import com.calvezo.livefreetv.util.ads.AdsYumeImpl;

/**
 * Plays the pre-roll of the provider that the server's configuration names, then asks for the
 * channel's info.
 */
public class AdsHelper implements AdsListener {
    private final VideoHelper mVideoHelper;
    private Ads mAds;
    private int mProvider;
    private int mChannel;
    /**
     * true while an ad plays and its completion is awaited.
     */
    private boolean mPlaying;

    public AdsHelper(VideoHelper videoHelper) {
        mVideoHelper = videoHelper;
    }

    /**
     * @return the channel whose ad plays
     */
    public int getChannel() {
        return mChannel;
    }

    /**
     * The provider is built when the configuration first names it, or names another.
     */
    private Ads getAds() {
        int provider = API.getInstance().getAdsProvider();
        if (provider != mProvider) {
            mProvider = provider;
            switch (provider) {
                case Ads.PROVIDER_YUME:
                    mAds = new AdsYumeImpl();
                    break;
                case Ads.PROVIDER_ADTECH:
                    mAds = new AdsAdtechImpl(this);
                    break;
                case Ads.PROVIDER_SMARTCLIP:
                    mAds = new AdsSmartclipImpl();
                    break;
                case Ads.PROVIDER_BRIGHTROLL:
                    mAds = new AdsBrightrollImpl();
                    break;
                default:
                    mAds = null;
            }
            if (mAds != null)
                mAds.setListener(this);
        }
        return mAds;
    }

    /**
     * Plays the ad before the channel; with no ad to wait for, the channel info is asked at once.
     */
    public void showOrPlay(int channelId) {
        mChannel = channelId;
        Ads ads = getAds();
        if (ads != null && ads.isEnabled()) {
            ads.setVisibleAdsControl(View.VISIBLE);
            View player = MainActivity.getInstance().findViewById(R.id.videoplayer_holder);
            ads.resize(player.getWidth(), player.getHeight());
            // Brightroll reports no completion.
            mPlaying = ads.play() && mProvider != Ads.PROVIDER_BRIGHTROLL;
            if (mPlaying)
                return;
            hideAdsControls();
        }
        mVideoHelper.sendChannelInfoRequest(channelId);
    }

    @Override
    public void onComplete() {
        mPlaying = false;
        hideAdsControls();
        mVideoHelper.sendChannelInfoRequest(mChannel);
    }

    /**
     * Stops the ad that plays; a prefetched one is kept.
     */
    public void hide() {
        if (mPlaying)
            mAds.stop();
        mPlaying = false;
        hideAdsControls();
    }

    public void hideAdsControls() {
        if (mAds != null)
            mAds.setVisibleAdsControl(View.GONE);
    }
}
