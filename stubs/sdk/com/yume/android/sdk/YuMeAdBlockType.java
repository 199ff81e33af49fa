// Stand-in for the YuMe ad SDK (not available here): the ad slot types that the app asks for.
package com.yume.android.sdk;

public enum YuMeAdBlockType {
    PREROLL
}
