package com.zego.videoconference.application

import android.content.Context
import com.zego.videoconference.business.language.AppLanguage

/**
 * App-wide settings: the UI language screens apply in attachBaseContext.
 */
object AppSetting {

    fun createLanguageContext(context: Context): Context {
        return AppLanguage.attachBaseContext(context, AppLanguage.currentLocal)
    }
}
