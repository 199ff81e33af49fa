// Stand-in for the Brightroll ad SDK (not available here): the ad's callbacks.
package com.calvezo.livefreetv.util.ads.brightrollsdk;

import android.app.Activity;

public interface AdDelegate {
    void adFetched(Ad ad);

    void adFetchFailed(Ad ad);

    void adDismissed(Ad ad);

    Activity getAdActivity();
}
