// Stand-in for the Brightroll ad SDK (not available here). An ad shows nothing: fetch() reports
// adFetched on the main thread (adFetchFailed without a site placement), show() reports
// adDismissed.
package com.calvezo.livefreetv.util.ads.brightrollsdk;

import android.os.Handler;
import android.os.Looper;

public class Ad {
    private final RTB mRTB = new RTB();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdDelegate mDelegate;
    private int mSitePlacementId;

    public void setDelegate(AdDelegate delegate) {
        mDelegate = delegate;
    }

    public void setSitePlacementId(int sitePlacementId) {
        mSitePlacementId = sitePlacementId;
    }

    public RTB getRTB() {
        return mRTB;
    }

    public void fetch() {
        mHandler.post(new Runnable() {
            public void run() {
                if (mSitePlacementId > 0)
                    mDelegate.adFetched(Ad.this);
                else
                    mDelegate.adFetchFailed(Ad.this);
            }
        });
    }

    public void show() {
        mHandler.post(new Runnable() {
            public void run() {
                mDelegate.adDismissed(Ad.this);
            }
        });
    }
}
