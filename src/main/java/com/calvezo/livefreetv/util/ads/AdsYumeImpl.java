/*
 * Connects the shared YumeInterface wrapper to a VideoView inside a FrameLayout, which this class
 * adds to the player's ad container. The instance initializer looks up the containers. The
 * constructor builds the frame and video view once, hands both to the wrapper and registers the
 * event listener. isEnabled, play and stop delegate to the wrapper, and a completed or failed ad
 * is reported as onComplete. Visibility and size changes are applied to each view the class holds.
 */
package com.calvezo.livefreetv.util.ads;

import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.activity.MainActivity;
import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;

public class AdsYumeImpl implements Ads {
    private MainActivity mActivity;

    private AdsListener mListener;
    private YumeInterface mYumeSDK;

    private RelativeLayout mAdsHolder;
    private LinearLayout mAdsLayoutHolder;
    private VideoView mAdsHolderPlayer;
    private FrameLayout mAdsHolderFrame;

    /**
     * Only the completed and error events are acted on, so both outcomes let the caller resume;
     * all other events are ignored.
     */
    private YumeInterface.YumeEventListener mYumeEventListener = new YumeInterface.YumeEventListener() {
        @Override
        public void onEvent(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo) {
            if (adEvent == YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED || adEvent == YuMeAdEvent.YUME_ADEVENT_ADERROR) {
                if (mListener != null) {
                    mListener.onComplete();
                }
            }
        }
    };

    {
        // Runs before the constructor body, so the containers are known when the constructor
        // checks mAdsHolder.
        mActivity = MainActivity.getInstance();
        mAdsLayoutHolder = (LinearLayout) mActivity.findViewById(R.id.videoplayer_ads_holder);
        mAdsHolder = (RelativeLayout) mActivity.findViewById(R.id.videoplayer_ads);
    }

    public AdsYumeImpl() {
        if (mAdsHolder != null) {
            // Removes whatever the container held before, so only this frame remains.
            mAdsHolder.removeAllViews();
            mAdsHolderFrame = new FrameLayout(mActivity.getContext());
            if (mAdsHolderFrame != null) {
                // The frame fills the container, while the video view wraps its content until
                // resize gives it an explicit size.
                ViewGroup.LayoutParams fLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                if (fLayoutParams != null) {
                    mAdsHolderFrame.setLayoutParams(fLayoutParams);
                }

                mAdsHolderPlayer = new VideoView(mActivity.getContext());
                ViewGroup.LayoutParams vLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (vLayoutParams != null) {
                    mAdsHolderPlayer.setLayoutParams(vLayoutParams);
                }

                mAdsHolderFrame.addView(mAdsHolderPlayer);
                mAdsHolder.addView(mAdsHolderFrame);
            }
        }

        // When the container is missing, the frame and view are null and are passed to the wrapper
        // as null. When getInstance returns null, isEnabled and play return false and stop does
        // nothing.
        mYumeSDK = YumeInterface.getInstance();
        if (mYumeSDK != null) {
            mYumeSDK.setParentView(mAdsHolderFrame, mAdsHolderPlayer, null);
            mYumeSDK.setListener(mYumeEventListener);
        }
    }

    @Override
    public boolean isEnabled() {
        return mYumeSDK != null ? mYumeSDK.isEnabled() : false;
    }

    @Override
    public boolean play() {
        return mYumeSDK != null ? mYumeSDK.displayAd() : false;
    }

    @Override
    public void stop() {
        if (mYumeSDK != null) {
            // stop is passed on to the wrapper as a back-key press.
            mYumeSDK.backKeyPressed();
        }
    }

    @Override
    public void setVisibleAdsControl(int visible) {
        if (mAdsHolderPlayer != null) {
            mAdsHolderPlayer.setVisibility(visible);
        }

        if (mAdsHolderFrame != null) {
            mAdsHolderFrame.setVisibility(visible);
        }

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
     * The frame and the video view both get the same width and height. Nothing happens unless both
     * were built in the constructor.
     */
    @Override
    public void resize(int width, int height) {
        if (isLayoutLoaded()) {
            ViewGroup.LayoutParams fLayoutParams = mAdsHolderFrame.getLayoutParams();
            fLayoutParams.width = width;
            fLayoutParams.height = height;
            mAdsHolderFrame.setLayoutParams(fLayoutParams);

            ViewGroup.LayoutParams vLayoutParams = mAdsHolderPlayer.getLayoutParams();
            vLayoutParams.width = width;
            vLayoutParams.height = height;
            mAdsHolderPlayer.setLayoutParams(vLayoutParams);
        }
    }

    private boolean isLayoutLoaded() {
        return mAdsHolderFrame != null && mAdsHolderPlayer != null;
    }
}
