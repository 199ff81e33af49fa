/*
 * Plays Smartclip pre-roll ads with SCInstreamSDK inside the player's ad container. All setup
 * happens once in the constructor: with a valid configuration and an existing container, it clears
 * the container, records its size, creates the SDK and registers the configured ad URL as the only
 * pre-roll. mEnabled becomes true only if every step succeeds. play and stop forward to the SDK,
 * and resize stores the new size, which the SDK reads back through updateDimensions. The SDK's
 * proceedStart callback is what reports onComplete to the caller.
 */
package com.calvezo.livefreetv.util.ads;

import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.activity.MainActivity;
import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.api.model.Smartclip;
import com.calvezo.livefreetv.api.util.Log;

import de.burgeins.scinstreamsdk.SCInstreamSDK;

public class AdsSmartclipImpl implements Ads {
    private MainActivity mActivity;

    private RelativeLayout mAdsHolder;
    private SCInstreamSDK mSmartClipSDK;
    private LinearLayout mAdsLayoutHolder;

    private boolean mEnabled;

    private int mAdsHolderWidth;
    private int mAdsHolderHeight;

    private AdsListener mListener;
    /**
     * Of these callbacks, only proceedStart and updateDimensions do anything.
     */
    private SCInstreamSDK.ResponseListener mSmartclipResponseListener = new SCInstreamSDK.ResponseListener() {
        @Override
        public void proceedStart() {
            if (mListener != null) {
                mListener.onComplete();
            }
        }

        @Override
        public void proceedEnd() {
        }

        @Override
        public int[] updateDimensions() {
            // Returns the size most recently stored by the constructor or by resize, in a new
            // array on each call.
            return new int[] { mAdsHolderWidth, mAdsHolderHeight };
        }

        @Override
        public void updateProgress(int durationTime, int positionTime, int bufferPercent) {
        }

        @Override
        public void pauseContent(boolean pause) {
        }

        @Override
        public void midrollIsActive(boolean active) {
        }

        @Override
        public void showControls() {
        }

        @Override
        public void hideControls() {
        }

        @Override
        public void linearPreparedToPlay() {
        }
    };

    {
        // The instance initializer runs before the constructor body, so mActivity is already set
        // when the constructor looks up the views.
        mActivity = MainActivity.getInstance();
        mEnabled = false;
    }

    public AdsSmartclipImpl() {
        Smartclip smartclipConfig = API.getInstance().getSmartclip();
        if (smartclipConfig.isValidConfiguration()) {
            mAdsLayoutHolder = (LinearLayout) mActivity.findViewById(R.id.videoplayer_ads_holder);
            mAdsHolder = (RelativeLayout) mActivity.findViewById(R.id.videoplayer_ads);
            if (mAdsHolder != null) {
                mAdsHolder.removeAllViews();
                // These sizes are 0 if the container has not been laid out yet, and they stay 0
                // until resize supplies real ones.
                mAdsHolderWidth = mAdsHolder.getWidth();
                mAdsHolderHeight = mAdsHolder.getHeight();
                try {
                    mSmartClipSDK = new SCInstreamSDK(mAdsHolder, mActivity.getContext());
                    mSmartClipSDK.setResponseListener(mSmartclipResponseListener);
                    // Clearing first leaves the configured URL as the only ad call.
                    mSmartClipSDK.config().clearAdCalls();
                    mSmartClipSDK.config().addPreroll(smartclipConfig.getAdsUrl());
                    mEnabled = true;
                } catch(Exception e) {
                    Log.d("Smartclip SDK init error: " + e.getMessage());
                }
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    @Override
    public boolean play() {
        boolean result = false;
        if (mEnabled && mSmartClipSDK != null) {
            try {
                // The SDK is told that content is about to start, which lets it run the registered
                // pre-roll.
                mSmartClipSDK.onBeforeContent();
                result = true;
            } catch (Exception e) {
                Log.d("Smartclip SDK play error: " + e.getMessage());
            }
        }
        return result;
    }

    @Override
    public void stop() {
        if (mEnabled && mSmartClipSDK != null) {
            try {
                mSmartClipSDK.skipAllAds();
            } catch (Exception e) {
                Log.d("Smartclip SDK stop error: " + e.getMessage());
            }
        }
    }

    /**
     * Unlike the Adtech provider, this provider only toggles visibility. The SDK and its views are
     * never rebuilt here.
     */
    @Override
    public void setVisibleAdsControl(int visible) {
        if (mAdsLayoutHolder != null) {
            mAdsLayoutHolder.setVisibility(visible);
        }

        if (mAdsHolder != null) {
            mAdsHolder.setVisibility(visible);
        }
    }

    @Override
    public void setListener(AdsListener listener) {
        mListener = listener;
    }

    /**
     * The new size is stored before the SDK's resize runs, so updateDimensions already returns it.
     * Nothing changes when the container was not found.
     */
    @Override
    public void resize(int width, int height) {
        if (isLayoutLoaded()) {
            mAdsHolderWidth = width;
            mAdsHolderHeight = height;
            if (mEnabled && mSmartClipSDK != null) {
                mSmartClipSDK.resize();
            }
        }
    }

    private boolean isLayoutLoaded() {
        return mAdsHolder != null;
    }
}
