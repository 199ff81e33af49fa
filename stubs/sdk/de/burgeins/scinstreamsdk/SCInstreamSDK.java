// Stand-in for the Smartclip in-stream SDK (not available here). It shows no ad: onBeforeContent()
// tells the listener on the main thread that the content may start; skipAllAds() drops that when
// not yet told.
package de.burgeins.scinstreamsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class SCInstreamSDK {

    public interface ResponseListener {
        void proceedStart();

        void proceedEnd();

        int[] updateDimensions();

        void updateProgress(int durationTime, int positionTime, int bufferPercent);

        void pauseContent(boolean pause);

        void midrollIsActive(boolean active);

        void showControls();

        void hideControls();

        void linearPreparedToPlay();
    }

    public static class Config {
        private final List<String> mPrerolls = new ArrayList<String>();

        public void clearAdCalls() {
            mPrerolls.clear();
        }

        public void addPreroll(String url) {
            mPrerolls.add(url);
        }
    }

    private final Config mConfig = new Config();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ResponseListener mListener;
    private int[] mDimensions;

    public SCInstreamSDK(ViewGroup parent, Context context) {
    }

    public void setResponseListener(ResponseListener listener) {
        mListener = listener;
    }

    public Config config() {
        return mConfig;
    }

    public void onBeforeContent() {
        mHandler.post(new Runnable() {
            public void run() {
                mListener.proceedStart();
            }
        });
    }

    public void skipAllAds() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void resize() {
        mDimensions = mListener.updateDimensions();
    }
}
