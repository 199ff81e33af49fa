// Stand-in for the Adtech VAST SDK (not available here): the linear ad types.
package com.adtech.mobilesdk.vast;

public enum AdType {
    PRE_ROLL
}
