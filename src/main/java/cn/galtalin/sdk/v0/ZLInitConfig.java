package cn.galtalin.sdk.v0;

/**
 * What ZLSDK.init is started with: the app's id and name, its business domain, and the folders
 * for the SDK's data and logs.
 */
public class ZLInitConfig {
    public long appID;
    public String appName;
    public String domain;
    public String dataFolder;
    public String logFolder;
}
