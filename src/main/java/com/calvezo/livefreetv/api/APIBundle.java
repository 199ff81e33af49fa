package com.calvezo.livefreetv.api;

/**
 * Which API server the app talks to.
 */
public class APIBundle {
    public static String getBundle() {
        return API.getInstance().getSetting().getApiUrl();
    }
}
