/*
 * Stand-in for Sensors Analytics' SensorsDataAutoTrackHelper
 * (com.sensorsdata.analytics.android:SensorsAnalyticsSDK), whose click tracking the Sensors Gradle
 * plugin normally injects into click handlers. That SDK is not served by the registry, and
 * analytics is not served here, so the tracking call does nothing.
 */
package com.sensorsdata.analytics.android.sdk;

import android.view.View;

public class SensorsDataAutoTrackHelper {

    public static void trackViewOnClick(View view) {
    }
}
