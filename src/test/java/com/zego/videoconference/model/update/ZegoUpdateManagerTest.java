/*
 * Tests the app update flow from launch. offerUpdate sets the system properties that the update
 * check reads during the AppDC init, MainActivity is built as the meeting list, and then the
 * dialogs, the download and the install intent are checked. A loopback HttpServer on a free port
 * serves a 4096-byte APK at one path and a 404 at another. ZegoUpdateManager is a singleton, so
 * tearDown clears the properties, closes its dialogs and clears its new-version flag. The download
 * ends on another thread, and waitForDownload alternates idling the main looper with short sleeps
 * until the manager reports it is done.
 */
package com.zego.videoconference.model.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.core.app.ApplicationProvider;

import com.sun.net.httpserver.HttpServer;
import com.zego.videoconference.R;
import com.zego.videoconference.business.activity.roomlist.MainActivity;
import com.zego.videoconference.utils.StorageUtils;
import com.zego.videoconference.widget.DownloadProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/**
 * App update (J26) from the app's start: the AppDC init checks through the update stand-in, whose
 * answer is set by "standin.update.*" system properties; the APK is served by a local server.
 */
@RunWith(RobolectricTestRunner.class)
public class ZegoUpdateManagerTest {

    /**
     * 2.7.0.1 in the SDK's version layout (4 + 4 + 4 + 20 bits).
     */
    private static final int TARGET_VERSION = (2 << 28) | (7 << 24) | 1;
    /**
     * This must match TARGET_VERSION, which packs 2 in the top four bits, 7 in the next four, 0 in
     * the third field and 1 in the low 20 bits: 536870912 + 117440512 + 1 = 654311425. The name is
     * used in the dialog title and in the downloaded file name.
     */
    private static final String TARGET_VERSION_NAME = "2.7.0.1";
    /**
     * These are the suffixes of the property names that offerUpdate sets. tearDown clears each of
     * them so a later test sees no offer.
     */
    private static final String[] KEYS = {"target_version", "target_file_url", "force_update", "release_notes"};

    /**
     * A small APK: far below the 8 MB that the download check once demanded.
     */
    private static final byte[] APK = new byte[4096];

    static {
        // Every byte is 7, so the byte-for-byte compare in the install test fails on a truncated
        // or altered download.
        Arrays.fill(APK, (byte) 7);
    }

    private final Application app = ApplicationProvider.getApplicationContext();
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which offerUpdate reads back. Binding to
        // loopback keeps the server on this machine.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/galtalin.apk", exchange -> {
            // Sending the exact length gives the response a fixed Content-Length of 4096 bytes.
            exchange.sendResponseHeaders(200, APK.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(APK);
            }
        });
        server.createContext("/missing.apk", exchange -> {
            // A length of -1 means no body is sent. The 404 makes any download from this path
            // fail.
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
        });
        server.start();
        // Storage counts as mounted unless a test changes it. One failure test sets it to removed
        // to reach the toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        // stop(0) closes the server at once, without waiting for open exchanges.
        server.stop(0);
        for (String key : KEYS) {
            System.clearProperty("standin.update." + key);
        }
        // The manager is a singleton kept between tests.
        ZegoUpdateManager.getInstance().disMissUpdateDialog();
        ZegoUpdateManager.getInstance().dismissDownloadDialog();
        // Clearing the flag keeps a version found in one test from carrying into the next, where
        // noNewerVersionShowsNoDialog expects none.
        ZegoUpdateManager.getInstance().setHasNewVersion(false);
    }

    @Test
    public void newerVersionShowsTheDialogOnTheMeetingListAndTheDownloadIsInstalled() throws Exception {
        offerUpdate("/galtalin.apk", false);
        MainActivity main = openMeetingList();

        AlertDialog dialog = updateDialog(main);
        assertEquals(app.getString(R.string.new_version_placeholder, TARGET_VERSION_NAME), dialogTitle(dialog));
        assertEquals("Faster meetings", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // Positive starts the download. The progress dialog must have been shown by the time it
        // ends.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDownload();
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof DownloadProgressDialog));

        // The expected name is the fixed prefix, then the version name, then .apk:
        // com.zego.galtalin2.7.0.1.apk in the download folder.
        File apk = new File(StorageUtils.getDownloadFolder(), "com.zego.galtalin" + TARGET_VERSION_NAME + ".apk");
        assertTrue(apk.getPath(), apk.exists());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));

        // The installer intent is taken from the activity's started intents. It must grant read
        // access to a content URI under the app's fileProvider authority.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertNotNull("the installer was not started", install);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals(app.getPackageName() + ".fileProvider", uri.getAuthority());
        assertEquals("com.zego.videoconference.fileProvider", uri.getAuthority());

        // After handing the APK to the installer the app ends.
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        // The process is killed only after a delay, so 500 ms of looper time is run before
        // checking again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void noNewerVersionShowsNoDialog() {
        // No properties are set here, so the check finds no newer version.
        MainActivity main = openMeetingList();

        assertFalse(ZegoUpdateManager.getInstance().hasNewVersion());
        assertEquals(0, updateDialogCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void forcedUpdateCannotBeDismissed() {
        offerUpdate("/galtalin.apk", true);
        MainActivity main = openMeetingList();

        AlertDialog dialog = updateDialog(main);
        // The forced dialog is not cancelable, so back is ignored and the dialog stays shown.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.onBackPressed();
        idle();
        assertTrue(dialog.isShowing());

        // Refusing a forced update ends the app.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void optionalUpdateCanBeRefused() {
        offerUpdate("/galtalin.apk", false);
        MainActivity main = openMeetingList();

        AlertDialog dialog = updateDialog(main);
        // On an optional offer, Negative closes the dialog and clears hasNewVersion without ending
        // the process.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(ZegoUpdateManager.getInstance().hasNewVersion());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Was: every download failure ended the app, even when the update was optional.
     */
    @Test
    public void failedDownloadOfAnOptionalUpdateKeepsTheAppRunning() {
        offerUpdate("/missing.apk", false);
        MainActivity main = openMeetingList();

        // The server fails: the "update failed" dialog, then Cancel.
        updateDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDownload();
        // Once the download has ended, the latest dialog is expected to be the failure notice.
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(failed.isShowing());
        assertEquals(app.getString(R.string.update_failed), dialogTitle(failed));
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));

        // The storage is not available: a toast.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // A second download is started directly, not through the dialog, while storage is removed.
        // It must end with the toast and no kill.
        ZegoUpdateManager.getInstance().startDownloadApk(main);
        waitForDownload();
        assertEquals(app.getString(R.string.sdcard_not_available), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
        assertFalse(main.isFinishing());
    }

    @Test
    public void failedDownloadOfAForcedUpdateEndsTheApp() {
        offerUpdate("/missing.apk", true);
        MainActivity main = openMeetingList();

        updateDialog(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDownload();
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.update_failed), dialogTitle(failed));
        // With force set, Cancel on the failure dialog ends the process, unlike the optional case.
        failed.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Was: a newer version answered while no screen was up threw a NullPointerException on the
     * main thread.
     */
    @Test
    public void newerVersionAnsweredBeforeTheMeetingListShowsThere() {
        offerUpdate("/galtalin.apk", false);
        idle(); // the AppDC init and the check answer, no screen yet

        assertTrue(ZegoUpdateManager.getInstance().hasNewVersion());
        // With no screen up, the manager still keeps the answer: hasNewVersion is set and the
        // packed version is stored, but no dialog has been counted.
        assertEquals(TARGET_VERSION, ZegoUpdateManager.getInstance().getUpdateInfo().getTargetVersion());
        assertEquals(0, updateDialogCount());

        // Opening the meeting list afterwards then shows exactly one update dialog on it.
        updateDialog(openMeetingList());
        assertEquals(1, updateDialogCount());
    }

    // ---- helpers

    private void offerUpdate(String path, boolean force) {
        System.setProperty("standin.update.target_version", String.valueOf(TARGET_VERSION));
        // The URL uses the port the server was given; the path chooses between the APK and the
        // 404.
        System.setProperty("standin.update.target_file_url", "http://127.0.0.1:" + server.getAddress().getPort() + path);
        System.setProperty("standin.update.force_update", String.valueOf(force));
        System.setProperty("standin.update.release_notes", "Faster meetings");
    }

    /**
     * The meeting list is in front when the AppDC init (started by the Application) answers.
     */
    private static MainActivity openMeetingList() {
        // setup() runs the activity through create, start and resume. The idle after it runs what
        // the init has posted to the main looper.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    private static AlertDialog updateDialog(MainActivity main) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("no update dialog", dialog instanceof AlertDialog);
        assertTrue(dialog.isShowing());
        // activityOf unwraps the dialog's context to confirm that the dialog belongs to this
        // activity and not to another one.
        assertSame(main, activityOf(dialog.getContext()));
        return (AlertDialog) dialog;
    }

    /**
     * The "new version" dialogs shown so far in this test.
     */
    private int updateDialogCount() {
        // Dialogs are counted by title rather than by type, because the failure notice is also an
        // AlertDialog.
        String title = app.getString(R.string.new_version_placeholder, TARGET_VERSION_NAME);
        int count = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof AlertDialog && title.equals(dialogTitle((AlertDialog) dialog))) {
                count++;
            }
        }
        return count;
    }

    private static Activity activityOf(Context context) {
        // Walks getBaseContext until it reaches an Activity or a context that is not a wrapper. A
        // non-Activity end makes the cast throw.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    private static String dialogTitle(AlertDialog dialog) {
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        // A dialog without the appcompat title view gives null here, so it never matches in
        // updateDialogCount.
        return title == null ? null : title.getText().toString();
    }

    /**
     * The download runs on OkHttp's thread and reports back through the main thread.
     */
    private static void waitForDownload() {
        // Waits ten seconds at most. Each round idles first, so the download's main-thread reports
        // land, and only then checks isDownloading.
        long deadline = System.currentTimeMillis() + 10_000;
        do {
            idle();
            if (!ZegoUpdateManager.getInstance().isDownloading()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // On interrupt the flag is restored and the wait ends without failing.
                return;
            }
        } while (System.currentTimeMillis() < deadline);
        // Reached only after the deadline passes while isDownloading is still true.
        throw new AssertionError("the download did not end");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
