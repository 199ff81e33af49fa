/*
 * Wraps a single YuMe SDK object in a singleton created on first use. Callers attach the ad to a
 * frame, player and controller, ask whether an ad is ready, show a pre-roll and forward back
 * presses. The SDK's ad events come back through onAdEvent to the one registered listener.
 */
package com.calvezo.livefreetv.util.ads;

import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.yume.android.sdk.YuMeAdBlockType;
import com.yume.android.sdk.YuMeAdEvent;
import com.yume.android.sdk.YuMeSDK;

/**
 * The app's one connection to the YuMe SDK: it places the SDK's ad views and hands its events on.
 */
public class YumeInterface implements YuMeSDK.EventListener {

    public interface YumeEventListener {
        void onEvent(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo);
    }

    private static YumeInterface sInstance;

    /**
     * The SDK is built with this object as its event listener, so one SDK stays tied to the
     * singleton.
     */
    private final YuMeSDK mSDK = new YuMeSDK(this);
    private YumeEventListener mListener;

    public static YumeInterface getInstance() {
        if (sInstance == null)
            sInstance = new YumeInterface();
        return sInstance;
    }

    public void setParentView(FrameLayout frame, VideoView player, MediaController controller) {
        mSDK.setParentView(frame, player, controller);
    }

    public void setListener(YumeEventListener listener) {
        mListener = listener;
    }

    public boolean isEnabled() {
        return mSDK.isReady();
    }

    public boolean displayAd() {
        // Always asks for the pre-roll block; the boolean is the SDK's answer.
        return mSDK.showAd(YuMeAdBlockType.PREROLL);
    }

    public void backKeyPressed() {
        mSDK.backKeyPressed();
    }

    @Override
    public void onAdEvent(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo) {
        // Events that arrive before a listener is set, or after it is set to null, are dropped.
        if (mListener != null)
            mListener.onEvent(adBlockType, adEvent, eventInfo);
    }
}
