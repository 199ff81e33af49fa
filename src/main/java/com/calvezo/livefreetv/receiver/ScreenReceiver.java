package com.calvezo.livefreetv.receiver;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Follows the screen lock: locked from screen off until the user is present again (or the screen
 * comes on without a keyguard), and tells the listener of each change.
 */
public class ScreenReceiver extends BroadcastReceiver {

    public interface ScreenLockListener {
        void onScreenLockChanged(boolean isLock);
    }

    private ScreenLockListener mListener;
    private boolean mLocked = false;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_OFF.equals(action))
            setLocked(true);
        else if (Intent.ACTION_USER_PRESENT.equals(action))
            setLocked(false);
        else if (Intent.ACTION_SCREEN_ON.equals(action)) {
            KeyguardManager keyguard = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            if (!keyguard.isKeyguardLocked())
                setLocked(false);
        }
    }

    private void setLocked(boolean locked) {
        if (mLocked != locked) {
            mLocked = locked;
            if (mListener != null)
                mListener.onScreenLockChanged(locked);
        }
    }

    public void setScreenLockListener(ScreenLockListener listener) {
        mListener = listener;
    }

    public void removeScreenLockListener(ScreenLockListener listener) {
        if (mListener == listener)
            mListener = null;
    }

    /**
     * @return true while the screen is locked
     */
    public boolean getCurrentState() {
        return mLocked;
    }
}
