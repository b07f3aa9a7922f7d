/*
 * Checks that AppLanguage.attachBaseContext returns a context whose resources report the chosen
 * language as the first locale of their configuration, once for English and once for Simplified
 * Chinese.
 */
package com.zego.videoconference.business.language;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppLanguageTest {

    @Test
    public void attachBaseContextGivesTheChosenLanguage() {
        Context base = ApplicationProvider.getApplicationContext();
        Context english = AppLanguage.attachBaseContext(base, AppLanguage.ENGLISH);
        assertEquals(Locale.ENGLISH, english.getResources().getConfiguration().getLocales().get(0));
        // The same base context is passed again, so the Chinese result shows the language comes
        // from the argument.
        Context chinese = AppLanguage.attachBaseContext(base, AppLanguage.SIMPLIFIED_CHINESE);
        assertEquals(Locale.SIMPLIFIED_CHINESE, chinese.getResources().getConfiguration().getLocales().get(0));
    }
}
