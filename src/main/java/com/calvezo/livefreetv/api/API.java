package com.calvezo.livefreetv.api;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.calvezo.livefreetv.api.model.Adtech;
import com.calvezo.livefreetv.api.model.Brightroll;
import com.calvezo.livefreetv.api.model.Channel;
import com.calvezo.livefreetv.api.model.ChannelInfo;
import com.calvezo.livefreetv.api.model.RecordingRequest;
import com.calvezo.livefreetv.api.model.Setting;
import com.calvezo.livefreetv.api.model.Smartclip;
import com.calvezo.livefreetv.api.util.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The API server's client: the channel list, channel info, the ads configuration, broken channel
 * reports and recording requests. The server's base URL is a setting.
 */
public class API {
    public static boolean isAndroidDebug;

    private static API sInstance;

    private final Context mContext;
    private final Setting mSetting;
    private int mAdsProvider;
    private Adtech mAdtech = new Adtech(null);
    private Brightroll mBrightroll;
    private Smartclip mSmartclip = new Smartclip(null);

    private API(Context context) {
        mContext = context;
        mSetting = new Setting(context);
        mBrightroll = new Brightroll(context, null);
    }

    public static void init(Context context) {
        sInstance = new API(context);
        isAndroidDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static API getInstance() {
        return sInstance;
    }

    public Setting getSetting() {
        return mSetting;
    }

    public boolean isLoggedIn() {
        return mSetting.isLoggedIn();
    }

    /**
     * @return the Ads.PROVIDER_* that the server's configuration names, 0 for none
     */
    public int getAdsProvider() {
        return mAdsProvider;
    }

    public Adtech getAdtech() {
        return mAdtech;
    }

    public Brightroll getBrightroll() {
        return mBrightroll;
    }

    public Smartclip getSmartclip() {
        return mSmartclip;
    }

    public void loadConfiguration() throws IOException, JSONException {
        JSONObject config = new JSONObject(request("/config", null).getResponseMessage());
        mAdtech = new Adtech(config.optJSONObject("adtech"));
        mBrightroll = new Brightroll(mContext, config.optJSONObject("brightroll"));
        mSmartclip = new Smartclip(config.optJSONObject("smartclip"));
        mAdsProvider = config.optInt("provider");
    }

    public List<Channel> getChannels() throws IOException, JSONException {
        JSONArray array = new JSONArray(request("/channels", null).getResponseMessage());
        List<Channel> channels = new ArrayList<Channel>();
        for (int i = 0; i < array.length(); i++)
            channels.add(new Channel(array.getJSONObject(i)));
        return channels;
    }

    /**
     * @return null when the server has no info for the channel
     */
    public ChannelInfo getChannelInfo(int channelId, String quality) throws IOException, JSONException {
        HttpResponse response = request("/channel?id=" + channelId + "&quality=" + encode(quality), null);
        if (response.getResponseCode() != HttpURLConnection.HTTP_OK)
            return null;
        return new ChannelInfo(new JSONObject(response.getResponseMessage()));
    }

    /**
     * @return true when the server accepted the report
     */
    public boolean reportBrokenChannel(int channelId, String url, String quality) throws IOException {
        HttpResponse response = request("/broken", "id=" + channelId + "&url=" + encode(url) + "&quality=" + encode(quality));
        return response.getResponseCode() == HttpURLConnection.HTTP_OK
                && Boolean.parseBoolean(response.getResponseMessage().trim());
    }

    public HttpResponse sendRecordingRequest(RecordingRequest recording) throws IOException {
        return request("/recordings", "channel=" + recording.getChannelId()
                + "&start=" + recording.getStart() / 1000 + "&end=" + recording.getEnd() / 1000
                + "&title=" + encode(recording.getTitle()) + "&description=" + encode(recording.getDescription()));
    }

    private static String encode(String value) throws IOException {
        return value == null ? "" : URLEncoder.encode(value, "UTF-8");
    }

    /**
     * A GET, or a form POST when form is not null; the reply's body is its message.
     */
    private HttpResponse request(String path, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(mSetting.getApiUrl() + path).openConnection();
        try {
            if (form != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; )
                    body.write(buffer, 0, n);
                in.close();
            }
            return new HttpResponse(code, body.toString("UTF-8"));
        } finally {
            connection.disconnect();
        }
    }
}
