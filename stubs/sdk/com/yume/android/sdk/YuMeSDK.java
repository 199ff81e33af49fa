// Stand-in for the YuMe ad SDK (not available here). It shows no ad: showAd reports the ad
// completed on the main thread, or an error when no parent view was given; backKeyPressed drops
// a report not yet made.
package com.yume.android.sdk;

import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

public class YuMeSDK {

    public interface EventListener {
        void onAdEvent(YuMeAdBlockType adBlockType, YuMeAdEvent adEvent, String eventInfo);
    }

    private final EventListener mListener;
    private FrameLayout mParent;
    private Handler mHandler;

    public YuMeSDK(EventListener listener) {
        mListener = listener;
    }

    public void setParentView(FrameLayout parent, VideoView player, MediaController controller) {
        mParent = parent;
    }

    public boolean isReady() {
        return mParent != null;
    }

    public boolean showAd(final YuMeAdBlockType adBlockType) {
        final YuMeAdEvent event = isReady() ? YuMeAdEvent.YUME_ADEVENT_ADCOMPLETED : YuMeAdEvent.YUME_ADEVENT_ADERROR;
        mHandler = new Handler(Looper.getMainLooper());
        mHandler.post(new Runnable() {
            public void run() {
                mListener.onAdEvent(adBlockType, event, "");
            }
        });
        return true;
    }

    public void backKeyPressed() {
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }
}
