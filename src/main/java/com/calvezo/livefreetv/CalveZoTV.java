package com.calvezo.livefreetv;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.api.model.Channel;
import com.calvezo.livefreetv.receiver.ScreenReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: owns the API client, the loaded channel list and the screen lock receiver.
 */
public class CalveZoTV extends Application {
    private static CalveZoTV sInstance;
    private static List<Channel> sChannels = new ArrayList<Channel>();

    private ScreenReceiver mScreenReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        sChannels = new ArrayList<Channel>();
        API.init(this);

        mScreenReceiver = new ScreenReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        registerReceiver(mScreenReceiver, filter);
    }

    public static CalveZoTV getInstance() {
        return sInstance;
    }

    public ScreenReceiver getScreenReceiver() {
        return mScreenReceiver;
    }

    public static void setChannels(List<Channel> channels) {
        sChannels = channels;
    }

    /**
     * @return the loaded channel with this id, or null when it is unknown
     */
    public static Channel getChannel(int channelId) {
        for (Channel channel : sChannels) {
            if (channel.getId() == channelId)
                return channel;
        }
        return null;
    }

    /**
     * @return the manifest's versionName
     */
    public static String getVersion() {
        try {
            return sInstance.getPackageManager().getPackageInfo(sInstance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static void toClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) sInstance.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(text, text));
    }
}
