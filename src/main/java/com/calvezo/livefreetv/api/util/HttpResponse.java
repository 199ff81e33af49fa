package com.calvezo.livefreetv.api.util;

/**
 * The status code and body text of an API server reply.
 */
public class HttpResponse {
    private final int mResponseCode;
    private final String mResponseMessage;

    public HttpResponse(int responseCode, String responseMessage) {
        mResponseCode = responseCode;
        mResponseMessage = responseMessage;
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public String getResponseMessage() {
        return mResponseMessage;
    }
}
