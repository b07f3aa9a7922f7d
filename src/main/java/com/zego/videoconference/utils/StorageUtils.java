package com.zego.videoconference.utils;

import android.os.Environment;

import java.io.File;

/**
 * Only builds path strings and never creates directories. Log, SDK log and download paths follow
 * externalPathBase, while cache and data paths follow internalPathBase.
 */
public class StorageUtils {


    /**
     * 外部存储的根路径
     */
    private static final String SD_CARD_ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * 使用的包名
     */
    private static final String PACKAGE_NAME = "com.zego.galtalin";

    /**
     * 内存的根路径
     */
    @SuppressWarnings("CanBeFinal")
    private static String internalPathBase = SD_CARD_ROOT_PATH;

    /**
     * SD卡下的包目录
     */
    @SuppressWarnings("CanBeFinal")
    private static final String PACKAGE_DIRECTORY = SD_CARD_ROOT_PATH + File.separator + PACKAGE_NAME;
    @SuppressWarnings("CanBeFinal")
    public static String externalPathBase = PACKAGE_DIRECTORY;

    /**
     * log 的目录
     */
    private static String LOG_DIRECTORY = internalPathBase + File.separator + "LOG";

    /**
     * webcache目录
     */
    private static String APP_CACHE_DIR = internalPathBase + File.separator + "webcache";

    /**
     * App 日志存放目录
     */
    private static String APP_LOG_PATH = LOG_DIRECTORY + File.separator + "APP_LOG/";

    /**
     * SDK 日志存放目录
     */
    private static String SDK_LOG_PATH = LOG_DIRECTORY + File.separator + "SDK_LOG/";

    /**
     * 设置app使用 外部存储的根路径
     *
     * @param basePath 根路径
     */
    public static void setExternalPathBase(String basePath) {
        // The getters read the base on every call, so only paths fetched after this call use the
        // new base.
        externalPathBase = basePath;
    }


    /**
     * 设置app使用 内存的根路径
     *
     * @param basePath 根路径
     */
    public static void setInternalPathBase(String basePath) {
        internalPathBase = basePath;

    }

    /**
     * 获取 log 的根目录，这里一定是根目录，因为这里还要生成 app_log 和 sdk_log 的 目录，因此只能是根目录
     *
     * @return log 根目录
     */
    public static String getLogPath() {
        // With base "/x" this gives "/x/LOG", and the SDK log path is "/x/LOG/SDK_LOG/". The LOG
        // path has no trailing separator, but the SDK, APP and download paths do.
        return externalPathBase + File.separator + "LOG";
    }


    /**
     * 获取 SDK 存放log的目录
     *
     * @return SDK log 目录
     */
    public static String getSdkLogPath() {
        return getLogPath() + File.separator + "SDK_LOG/";
    }


    /**
     * 获取 APP 存放log的目录
     *
     * @return APP log 目录
     */
    public static String getAppLogPath() {
        return getLogPath() + File.separator + "APP_LOG/";
    }


    /**
     * 获取app中缓存的 path
     *
     * @return 目录
     */
    public static String getAppCacheDir() {
        return internalPathBase + File.separator + "webcache";
    }

    /**
     * 获取app缓存的根目录
     *
     * @return Root path
     */
    public static String getAppDataFolder() {
        // Ends with the separator so callers can append a file name directly.
        return internalPathBase + File.separator;
    }

    /**
     * 获取APP下载的存放路径
     *
     * @return Root path
     */
    public static String getDownloadFolder() {
        return externalPathBase + File.separator + "Download/";
    }
}
