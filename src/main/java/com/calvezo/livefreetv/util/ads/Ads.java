/*
 * Common contract for the video ad providers. Each implementation reports whether it can be used,
 * starts and stops an ad, shows or hides its views and resizes them.
 */
package com.calvezo.livefreetv.util.ads;

public interface Ads {
    static final int PROVIDER_YUME       = 1;
    static final int PROVIDER_ADTECH     = 2;
    static final int PROVIDER_SMARTCLIP  = 3;
    static final int PROVIDER_BRIGHTROLL = 4;

    public boolean isEnabled();
    public boolean play();
    public void stop();
    public void setVisibleAdsControl(int visible);
    public void setListener(AdsListener listener);
    public void resize(int width, int height);
}
