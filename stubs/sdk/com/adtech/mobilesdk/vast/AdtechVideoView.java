// Stand-in for the Adtech VAST SDK (not available here). The player view shows no ad: play()
// reports onPrepared and onCompletion on the main thread, or onError when the configuration
// cannot make a request; stop() drops what is not yet reported.
package com.adtech.mobilesdk.vast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdtechVideoView extends View {
    private final AdtechVideoConfiguration mConfiguration = new AdtechVideoConfiguration();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private VideoViewListener mListener;

    public AdtechVideoView(Context context) {
        super(context);
    }

    public AdtechVideoConfiguration getConfiguration() {
        return mConfiguration;
    }

    public void setVideoURI(String uri) {
    }

    public void setVideoViewListener(VideoViewListener listener) {
        mListener = listener;
    }

    public void play() {
        mHandler.post(new Runnable() {
            public void run() {
                if (mListener == null)
                    return;
                if (mConfiguration.canRequest()) {
                    mListener.onPrepared();
                    mListener.onCompletion();
                } else
                    mListener.onError();
            }
        });
    }

    public void stop() {
        mHandler.removeCallbacksAndMessages(null);
    }
}
