// Stand-in for the YuMe ad SDK (not available here): the ad events that the app listens to.
package com.yume.android.sdk;

public enum YuMeAdEvent {
    YUME_ADEVENT_ADCOMPLETED,
    YUME_ADEVENT_ADERROR
}
