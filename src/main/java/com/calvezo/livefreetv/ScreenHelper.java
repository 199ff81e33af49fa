package com.calvezo.livefreetv;

import android.content.res.Configuration;

/**
 * Screen size classes: large screens play beside the channel list, others only in fullscreen.
 */
public class ScreenHelper {

    private static int getSizeClass() {
        return CalveZoTV.getInstance().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
    }

    public static boolean isLargeScreen() {
        return getSizeClass() >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isBig() {
        return getSizeClass() >= Configuration.SCREENLAYOUT_SIZE_XLARGE;
    }
}
