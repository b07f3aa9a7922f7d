/*
 * Maps the app's short language codes to Locales and applies the chosen one to a Context's
 * resources. On API 24 and above it builds a configuration context, and below that it updates the
 * shared Resources in place. Codes missing from the supported map fall back to the system's
 * preferred locale. It also keeps a static scene code, which transferToSceneString uses to look up
 * scene-prefixed variants of existing string resources.
 */
package com.zego.videoconference.business.language;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AppLanguage {

    private static final String TAG = "AppLanguage";

    public static final String SIMPLIFIED_CHINESE = "chs"; // 简体
    public static final String TRADITIONAL_CHINESE = "cht"; // 繁体
    public static final String ENGLISH = "en"; // 英语

    /**
     * Only simplified Chinese and English are registered; the traditional Chinese code has no
     * entry, so getSupportLanguage treats it as unsupported and returns the system locale.
     */
    private static Map<String, Locale> mSupportLanguages = new HashMap<String, Locale>(2) {
        {
            put(SIMPLIFIED_CHINESE, Locale.SIMPLIFIED_CHINESE);
            put(ENGLISH, Locale.ENGLISH);
        }
    };

    public static String currentLocal = SIMPLIFIED_CHINESE;

    // =============平台设置==============
    public final static String MEETING = "M";
    public final static String EDUCATION = "E";

    /**
     * 标示当前平台，初始化默认为教育，切换场景在后面切换
     */
    public static String currentScene = EDUCATION;


    /**
     * 应用语言设置
     *
     * @param context
     * @param currentLanguage 应用当前语言
     */
    public static void applyLanguage(Context context, String currentLanguage) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();

        Locale locale = getSupportLanguage(currentLanguage);

        // On API 24 and above only the Configuration object is changed and updateConfiguration is
        // not called; below it the locale field is set and the Resources are updated in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
        } else {
            configuration.locale = locale;
            // api 24 以下不用 createConfigurationContext，而是用 updateConfiguration
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    /**
     * 应用语言设置
     *
     * @param context
     * @param currentLanguage 应用当前语言
     */
    public static Context attachBaseContext(Context context, String currentLanguage) {
        // On API 24 and above the returned Context is a new one carrying the locale, so callers
        // must use the return value; below that the passed context's resources are updated and
        // that same context comes back.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            context = createConfigurationResources(context, currentLanguage);
        } else {
            applyLanguage(context, currentLanguage);
        }
        return context;
    }

    /**
     * 创建配置资源
     *
     * @param context
     * @param language 语言
     * @return
     */
    private static Context createConfigurationResources(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale;
        //为了获取当前系统默认语言
        if (ZegoJavaUtil.isStringEmpty(language)) {
            // An empty or null language means the system's preferred locale; getSupportLanguage
            // would reach the same result, because neither is a key of the supported map.
            locale = getSystemPreferredLanguage();
        } else {
            locale = getSupportLanguage(language);
        }
        configuration.setLocale(locale);
        context = context.createConfigurationContext(configuration);
        return context;
    }

    /**
     * 获取系统支持的语言
     *
     * @param currentLanguage 当前语言
     * @return
     */
    public static Locale getSupportLanguage(String currentLanguage) {
        Locale locale;
        if (isSupportLanguage(currentLanguage)) {
            locale = mSupportLanguages.get(currentLanguage);
        } else {
            locale = getSystemPreferredLanguage();
        }
        return locale;
    }

    /**
     * 判断当前语言是否支持
     *
     * @param currentLanguage
     * @return
     */
    public static boolean isSupportLanguage(String currentLanguage) {
        if (mSupportLanguages.containsKey(currentLanguage))
            return true;
        return false;
    }

    /**
     * 获取当前默认语言
     *
     * @return
     */
    public static Locale getSystemPreferredLanguage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The first entry of the default LocaleList is the user's top preference; older APIs
            // expose only a single default Locale.
            return LocaleList.getDefault().get(0);
        } else {
            return Locale.getDefault();
        }
    }

    /**
     * 记录当前是哪个场景
     * E:教育；M：会议
     * @param scene
     */

    public static void setCurrentScene(String scene) {
        currentScene = scene;
    }

    /**
     * Example: with currentScene "E" and a resource whose entry name is title, this looks up a
     * string named E_title in the app package; getIdentifier returns 0 when no such string exists,
     * so the original id is returned.
     */
    public static int transferToSceneString(Context context,int resId) {
        String name = context.getResources().getResourceEntryName(resId);
        String sceneFirst = currentScene + "_" + name;
        int sceneRes = context.getResources().getIdentifier(sceneFirst, "string", context.getPackageName());
        if (sceneRes == 0) {//没有找到当前场景的字符串，则使用原资源
            return resId;
        } else {
            return sceneRes;
        }
    }
}
