/*
 * Drives the app's launch under Robolectric with native graphics on a 360 by 640 dp xhdpi screen.
 * It resolves the launcher activity from the manifest, then builds whatever activity the previous
 * one started, until none starts another. The decor view of the last activity is walked for shown
 * texts and drawn into a bitmap. buildFolder reads the test_config.properties resource to find
 * where to write the PNG.
 */
package com.zego.videoconference;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Properties;

/**
 * Starts the app as a launcher would: the manifest's MAIN/LAUNCHER activity, then every screen it
 * opens in turn. Prints the screen reached and its visible texts, and saves it as
 * app-start.png in the build folder (target/ by default). Not part of the test suite; run it with
 * mvn -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Application app = ApplicationProvider.getApplicationContext();
        // setPackage limits the query to this app's own activities.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> launchers = app.getPackageManager().queryIntentActivities(intent, 0);
        // Failing here names the cause instead of failing later at get(0).
        if (launchers.isEmpty()) {
            throw new IllegalStateException("no MAIN/LAUNCHER activity in the manifest");
        }
        // Only the first match is used; if there are several launcher activities, the order
        // returned by queryIntentActivities decides.
        intent.setClassName(app, launchers.get(0).activityInfo.name);

        Activity activity = null;
        // Each screen's setup may start another, which getNextStartedActivity hands back; a null
        // intent ends the chain.
        while (intent != null) {
            // asSubclass makes a component that is not an Activity fail with a ClassCastException
            // before it is built.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("start: " + screen.getName());
            activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
            // Runs the main-thread work due now, so a start that a screen posts instead of doing
            // at once is still seen below.
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(app).getNextStartedActivity();
        }

        // activity is not null here, because intent is set before the loop and the body therefore
        // runs at least once.
        System.out.println("screen: " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(buildFolder(), "app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // isShown is false when this view or any ancestor is not visible, so nothing under a
        // hidden group is printed.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    /**
     * The Maven build folder: the one that holds aapt/resources.ap_, as the build's
     * com/android/tools/test_config.properties names it.
     */
    private static File buildFolder() throws Exception {
        Properties config = new Properties();
        try (InputStream in = AppLauncher.class.getClassLoader().getResourceAsStream("com/android/tools/test_config.properties")) {
            config.load(in);
        }
        // Two parent steps up from the resources.ap_ path: for example, target/aapt/resources.ap_
        // gives target.
        return new File(config.getProperty("android_resource_apk")).getParentFile().getParentFile();
    }
}
