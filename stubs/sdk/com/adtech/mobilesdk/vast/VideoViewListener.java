// Stand-in for the Adtech VAST SDK (not available here): the player's callbacks.
package com.adtech.mobilesdk.vast;

public interface VideoViewListener {
    void onPrepared();

    void onError();

    void onCompletion();
}
