package cn.galtalin.sdk.v1;

/**
 * This holder is package-private and visible only inside cn.galtalin.sdk.v1.
 */
class TLSDKConstants {
    /**
     * 频道id
     */
    public static final int CHANNEL_ID = 19;
}
