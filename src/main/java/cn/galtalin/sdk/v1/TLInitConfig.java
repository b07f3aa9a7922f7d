package cn.galtalin.sdk.v1;

import cn.galtalin.sdk.v0.ZLInitConfig;

/**
 * SDK 初始化配置
 */
public class TLInitConfig {
    /**
     * App ID
     */
    public long appID;

    /**
     * App Name
     */
    public String appName;

    /**
     * 业务域名
     */
    public String domain;

    /**
     * 数据文件夹位置
     *
     * 存储 SDK 运行所需数据的文件夹
     */
    public String dataFolder;

    /**
     * Log 文件夹位置
     *
     * 存储 SDK 产生的日志文件的文件夹
     */
    public String logFolder;

    /**
     * @return ZLInitConfig SDK 初始化配置
     * @see cn.galtalin.sdk.v0.ZLInitConfig
     */
    ZLInitConfig toZLInitConfig() {
        // Every call builds a new ZLInitConfig from the current field values.
        ZLInitConfig zlInitConfig = new ZLInitConfig();
        zlInitConfig.appID = this.appID;
        zlInitConfig.appName = this.appName;
        zlInitConfig.dataFolder = this.dataFolder;
        zlInitConfig.logFolder = this.logFolder;
        zlInitConfig.domain = this.domain;
        return zlInitConfig;
    }
}
