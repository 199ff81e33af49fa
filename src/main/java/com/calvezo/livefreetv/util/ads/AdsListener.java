/*
 * The single callback through which the ad implementations tell the caller that playback may
 * continue.
 */
package com.calvezo.livefreetv.util.ads;

public interface AdsListener {
    public void onComplete();
}
