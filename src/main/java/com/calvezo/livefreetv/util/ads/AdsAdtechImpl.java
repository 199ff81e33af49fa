/*
 * Shows pre-roll video ads through an AdtechVideoView placed inside the player's ad container. The
 * constructor only checks the Adtech configuration from API. The view itself is built each time
 * setVisibleAdsControl receives VISIBLE and is detached when it receives GONE. Before each play,
 * the request's key-value parameters are rebuilt from the current configuration: optional
 * Brightroll parameters, an alias carrying the channel number, and custom variables whose
 * placeholders are filled from the current channel. An error and a normal completion from the view
 * both reach the AdsListener as onComplete, so the caller resumes playback in either case.
 */
package com.calvezo.livefreetv.util.ads;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.adtech.mobilesdk.vast.AdType;
import com.adtech.mobilesdk.vast.AdtechVideoConfiguration;
import com.adtech.mobilesdk.vast.AdtechVideoView;
import com.adtech.mobilesdk.vast.VideoViewListener;
import com.calvezo.livefreetv.CalveZoTV;
import com.calvezo.livefreetv.R;
import com.calvezo.livefreetv.activity.MainActivity;
import com.calvezo.livefreetv.activity.helper.AdsHelper;
import com.calvezo.livefreetv.api.API;
import com.calvezo.livefreetv.api.model.Adtech;
import com.calvezo.livefreetv.api.model.Brightroll;
import com.calvezo.livefreetv.api.model.Channel;
import com.calvezo.livefreetv.api.util.Log;

import java.util.Iterator;
import java.util.Map;

public class AdsAdtechImpl implements Ads {
    private MainActivity mActivity;

    /**
     * Container that receives the ad view; mAdsLayoutHolder is only shown or hidden.
     */
    private RelativeLayout mAdsHolder;
    /**
     * Null until initAdsPlayer first creates a view; each later successful creation replaces it.
     */
    private AdtechVideoView mAdsHolderPlayer;
    private LinearLayout mAdsLayoutHolder;
    private AdsListener mListener;

    private boolean mEnabled;

    private AdsHelper mAdsHelper;

    /**
     * onPrepared is ignored, while onError and onCompletion both map to onComplete, so a failed ad
     * does not leave the caller waiting.
     */
    private VideoViewListener mAdsListener = new VideoViewListener() {
        @Override
        public void onPrepared() {
        }

        @Override
        public void onError() {
            if (mListener != null) {
                mListener.onComplete();
            }
        }

        @Override
        public void onCompletion() {
            if (mListener != null) {
                mListener.onComplete();
            }
        }
    };

    /**
     * mEnabled is decided once here from the configuration and is not rechecked later, even though
     * initAdsPlayer and play read the configuration again.
     */
    public AdsAdtechImpl(AdsHelper helper) {
        mActivity = MainActivity.getInstance();
        mAdsHelper = helper;
        mEnabled = false;

        mAdsLayoutHolder = (LinearLayout) mActivity.findViewById(R.id.videoplayer_ads_holder);
        mAdsHolder = (RelativeLayout) mActivity.findViewById(R.id.videoplayer_ads);

        Adtech adtechConfig = API.getInstance().getAdtech();
        if (adtechConfig.isValidConfiguration()) {
            mEnabled = true;
        }
    }

    /**
     * Builds a fresh view and applies the fixed part of the configuration (pre-roll only, domain,
     * network and subnetwork). The per-play parameters are added later by
     * prepareAdtechConfiguration.
     */
    private void initAdsPlayer() {
        Adtech adtechConfig = API.getInstance().getAdtech();
        if (adtechConfig.isValidConfiguration()) {
            if (mAdsHolder != null) {
                // Clearing the holder first keeps repeated VISIBLE calls from stacking several ad
                // views in the container.
                mAdsHolder.removeAllViews();
                try {
                    mAdsHolderPlayer = new AdtechVideoView(mActivity.getContext());
                } catch(Exception e) {
                    Log.d("AdtechVideoView: " + e.getMessage());
                    // If construction throws, the method returns before any configuration, and
                    // mAdsHolderPlayer keeps whatever value it had before.
                    return;
                }
                if (mAdsHolderPlayer != null) {
                    ViewGroup.LayoutParams vLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    if (vLayoutParams != null) {
                        mAdsHolderPlayer.setLayoutParams(vLayoutParams);
                    }
                    mAdsHolder.addView(mAdsHolderPlayer);
                }
            }
            // This block also runs when the holder is missing, but then it only configures a view
            // left from an earlier call, if one exists.
            if (mAdsHolderPlayer != null) {
                try {
                    mAdsHolderPlayer.getConfiguration().setLinearAdTypes(AdType.PRE_ROLL);
                    mAdsHolderPlayer.getConfiguration().setDomain(adtechConfig.getDomain());
                    mAdsHolderPlayer.getConfiguration().setNetworkId(adtechConfig.getNetwork());
                    mAdsHolderPlayer.getConfiguration().setSubnetworkId(adtechConfig.getSubNetwork());

                    mAdsHolderPlayer.setVideoURI("http://localhost");
                    // Without this listener, completion and errors would never reach mListener.
                    mAdsHolderPlayer.setVideoViewListener(mAdsListener);
                } catch(Exception e) {
                    Log.d("AdtechVideoView setup: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Only detaches the views; mAdsHolderPlayer keeps its reference.
     */
    private void resetAdsPlayer() {
        if (mAdsHolder != null) {
            mAdsHolder.removeAllViews();
        }
    }

    /**
     * Appends the Brightroll key-value pairs, the IP address from the Adtech configuration and the
     * app name. The only caller runs it right after clearKeyValueParameters, so the pairs do not
     * pile up across plays.
     */
    private void addBrightRollConfiguration() {
        if (mAdsHolderPlayer != null && mActivity != null) {
            Adtech adtechConfig = API.getInstance().getAdtech();
            Brightroll brightrollConfig = API.getInstance().getBrightroll();
            AdtechVideoConfiguration config = mAdsHolderPlayer.getConfiguration();
            if (config != null) {
                config.addKeyValueParameter("siteId",      Integer.toString(brightrollConfig.getSiteId()));
                config.addKeyValueParameter("n",           brightrollConfig.getCacheRandom());
                config.addKeyValueParameter("br_dpids",    brightrollConfig.getDeviceId());
                config.addKeyValueParameter("br_dpidstype",brightrollConfig.getDeviceIdType());
                config.addKeyValueParameter("br_ip",       adtechConfig.getIpAddress());
                config.addKeyValueParameter("br_appurl",   brightrollConfig.getAppUrl());
                config.addKeyValueParameter("br_osvers",   brightrollConfig.getOsVersion());
                config.addKeyValueParameter("br_ua",       brightrollConfig.getUserAgent());
                config.addKeyValueParameter("br_network",  brightrollConfig.getNetworkType());
                config.addKeyValueParameter("br_appname",  mActivity.getResources().getString(R.string.app_name));
                Log.d("BRIGTHROLL SETTINGS: " + config.getExtraKeyValueParams().toString());
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Returns true only when a view exists and both the configuration step and play finish without
     * an exception. Before the first VISIBLE call there is no view, so the result is false.
     */
    @Override
    public boolean play() {
        boolean result = false;
        if (mAdsHolderPlayer != null) {
            try {
                prepareAdtechConfiguration();
                mAdsHolderPlayer.play();
                result = true;
            } catch (Exception e) {
                Log.d("AdtechVideoView play: " + e.getMessage());
            }
        }
        return result;
    }

    /**
     * The order matters: clearKeyValueParameters runs first so no parameter from an earlier play
     * survives, and then the Brightroll pairs, the alias and the custom variables are added.
     */
    private void prepareAdtechConfiguration() {
        Adtech adtechConfig = API.getInstance().getAdtech();
        if (adtechConfig.isValidConfiguration()) {
            AdtechVideoConfiguration config = mAdsHolderPlayer.getConfiguration();
            if (config != null) {
                config.clearKeyValueParameters();

                if (adtechConfig.isBrightrollEnabled()) {
                    addBrightRollConfiguration();
                }

                if (adtechConfig.isValidAlias()) {
                    String alias = adtechConfig.getAlias();
                    if (mAdsHelper != null) {
                        int channel = mAdsHelper.getChannel();
                        if (channel > 0) {
                            // String.replace substitutes every "{}". For example, alias "live_{}"
                            // with channel 12 becomes "live_12". When the channel is 0 or
                            // negative, "{}" stays in the alias as written.
                            alias = alias.replace("{}", Integer.toString(channel));
                        }
                    }
                    config.setAlias(alias);
                }

                // Each value goes through replaceCustomVariable first. If that throws, only that
                // entry is skipped and the loop goes on with the next one.
                Map<String, String> customVars = adtechConfig.getCustomVars();
                if (customVars != null && !customVars.isEmpty()) {
                    Iterator<Map.Entry<String, String>> iterator = customVars.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<String, String> entry = iterator.next();
                        if (entry != null) {
                            String key = entry.getKey();
                            String value = entry.getValue();
                            try {
                                value = replaceCustomVariable(value);
                            } catch(Exception e) {
                                Log.d("Cant replace value: " + e.getMessage());
                                continue;
                            }
                            // A string length is never below zero, so only a null key or value
                            // stops the pair; empty values are still added.
                            if (key != null && key.length() >= 0 && value != null && value.length() >= 0) {
                                Log.d("Add custom var: " + key + " => " + value);
                                config.addKeyValueParameter(key, value);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the value unchanged when it is null or empty, when there is no helper, or when
     * CalveZoTV has no channel for the id. Otherwise each placeholder is filled: for example,
     * "{channelTitle}-{quality}" for a channel titled "News" at high quality gives "News-high",
     * and "{groupId}" is always removed. A null channel field makes String.replace throw
     * NullPointerException, which the caller catches, skipping the entry.
     */
    private String replaceCustomVariable(String value) {
        if (value != null && value.length() > 0) {
            if (mAdsHelper != null) {
                int channelId = mAdsHelper.getChannel();
                Channel channel = CalveZoTV.getChannel(channelId);
                if (channel != null) {
                    value = value.replace("{groupId}", "");
                    value = value.replace("{groupName}", channel.getGroup());
                    value = value.replace("{channelId}", Integer.toString(channelId));
                    value = value.replace("{channelTitle}", channel.getTitle());
                    value = value.replace("{channelAlias}", channel.getAlias());
                    value = value.replace("{channelType}", channel.getType());
                    value = value.replace("{quality}", (API.getInstance().getSetting().isCurrentQualityHigh() ? "high" : "low"));
                    value = value.replace("{appname}", mActivity.getResources().getString(R.string.app_name));
                    // {guest} is "true" when no user is logged in, else "false".
                    value = value.replace("{guest}", Boolean.toString(!API.getInstance().isLoggedIn()));
                }
            }
        }
        return value;
    }

    /**
     * Exceptions from the view are logged and swallowed, so stop never throws.
     */
    @Override
    public void stop() {
        if (mAdsHolderPlayer != null) {
            try {
                mAdsHolderPlayer.stop();
            } catch(Exception e) {
                Log.d("AdtechVideoView stop: " + e.getMessage());
            }
        }
    }

    /**
     * Visibility is applied to the existing views first, and then VISIBLE builds a new view and
     * GONE detaches it. Any other value, such as INVISIBLE, only hides the views and keeps the
     * view in place. A view created here keeps its default visibility, because it did not exist
     * when the visibility calls ran.
     */
    @Override
    public void setVisibleAdsControl(int visible) {
        if (mAdsHolderPlayer != null) {
            mAdsHolderPlayer.setVisibility(visible);
        }

        if (mAdsLayoutHolder != null) {
            mAdsLayoutHolder.setVisibility(visible);
        }

        if (mAdsHolder != null) {
            mAdsHolder.setVisibility(visible);
        }

        if (visible == View.VISIBLE) {
            initAdsPlayer();
        }
        if (visible == View.GONE) {
            resetAdsPlayer();
        }
    }

    @Override
    public void setListener(AdsListener listener) {
        mListener = listener;
    }

    /**
     * Edits in place the layout params that initAdsPlayer gave the view, and only when a view
     * exists.
     */
    @Override
    public void resize(int width, int height) {
        if (isLayoutLoaded()) {
            ViewGroup.LayoutParams vLayoutParams = mAdsHolderPlayer.getLayoutParams();
            vLayoutParams.width = width;
            vLayoutParams.height = height;
            mAdsHolderPlayer.setLayoutParams(vLayoutParams);
        }
    }

    private boolean isLayoutLoaded() {
        return mAdsHolderPlayer != null;
    }
}
