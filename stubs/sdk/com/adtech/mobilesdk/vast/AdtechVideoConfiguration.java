// Stand-in for the Adtech VAST SDK (not available here): what an ad request is made of.
package com.adtech.mobilesdk.vast;

import java.util.LinkedHashMap;
import java.util.Map;

public class AdtechVideoConfiguration {
    private final Map<String, String> mKeyValues = new LinkedHashMap<String, String>();
    private AdType[] mAdTypes = new AdType[0];
    private String mDomain;
    private int mNetworkId;
    private int mSubnetworkId;
    private String mAlias;

    public void setLinearAdTypes(AdType... adTypes) {
        mAdTypes = adTypes;
    }

    public void setDomain(String domain) {
        mDomain = domain;
    }

    public void setNetworkId(int networkId) {
        mNetworkId = networkId;
    }

    public void setSubnetworkId(int subnetworkId) {
        mSubnetworkId = subnetworkId;
    }

    public void setAlias(String alias) {
        mAlias = alias;
    }

    public String getAlias() {
        return mAlias;
    }

    public void addKeyValueParameter(String key, String value) {
        mKeyValues.put(key, value);
    }

    public void clearKeyValueParameters() {
        mKeyValues.clear();
    }

    public Map<String, String> getExtraKeyValueParams() {
        return mKeyValues;
    }

    /**
     * A request needs a domain, a network and an ad type.
     */
    boolean canRequest() {
        return mDomain != null && mDomain.length() > 0 && mNetworkId > 0 && mAdTypes.length > 0;
    }
}
