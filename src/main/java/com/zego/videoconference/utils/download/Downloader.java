/*
 * Downloads one URL into a named file using a shared OkHttpClient. startOkHttpDownload queues the
 * request and returns at once. OkHttp then calls back on its worker thread, where onResponse
 * checks the HTTP result and saveBody streams the body to disk. Progress percentages and the final
 * result go to the listener. Connection, HTTP status and read errors report as network failures;
 * folder and write errors report as storage failures.
 */
package com.zego.videoconference.utils.download;

import android.net.Uri;

import com.zego.zegosdk.Logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Downloads a file over HTTP with OkHttp into a folder, reporting progress and the result to a
 * listener on OkHttp's worker thread.
 */
public class Downloader {

    private static final String TAG = "Downloader";

    public static final int FAILED_NETWORK = 1;
    public static final int FAILED_STORAGE = 2;

    private static final Downloader INSTANCE = new Downloader();

    /**
     * One client for all downloads, so its connection pool and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient();

    private Downloader() {
    }

    public static Downloader getInstance() {
        return INSTANCE;
    }

    /**
     * Saves the body of url as folder/fileName, replacing an older file of that name.
     */
    public void startOkHttpDownload(String url, String folder, String fileName, DownloadFileListener listener) {
        Logger.printLog(TAG, "startOkHttpDownload() called with: url = [" + url + "], folder = [" + folder + "], fileName = [" + fileName + "]");
        Request request = new Request.Builder().url(url).get().build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Logger.printLog(TAG, "download onFailure: " + e.getMessage());
                listener.downloadFailed(FAILED_NETWORK);
            }

            @Override
            public void onResponse(Call call, Response response) {
                // try-with-resources closes the body on every path, which releases the connection
                // back to OkHttp.
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        Logger.printLog(TAG, "download failed, http code: " + response.code());
                        listener.downloadFailed(FAILED_NETWORK);
                        return;
                    }
                    saveBody(body, folder, fileName, listener);
                }
            }
        });
    }

    private void saveBody(ResponseBody body, String folder, String fileName, DownloadFileListener listener) {
        File dir = new File(folder);
        // Creates any missing parent folders. A folder that cannot be made counts as a storage
        // failure.
        if (!dir.exists() && !dir.mkdirs()) {
            listener.downloadFailed(FAILED_STORAGE);
            return;
        }
        File file = new File(dir, fileName);
        // contentLength is -1 when the server sends no length, and then no progress is reported,
        // only the final result.
        long total = body.contentLength();
        long done = 0;
        int lastPercent = -1;
        try (InputStream in = body.byteStream()) {
            try (OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int len;
                while (true) {
                    // Read errors are caught here and reported as network failures, separately
                    // from the write errors caught by the outer catch.
                    try {
                        len = in.read(buffer);
                    } catch (IOException e) {
                        Logger.printLog(TAG, "download read failed: " + e.getMessage());
                        listener.downloadFailed(FAILED_NETWORK);
                        return;
                    }
                    if (len == -1) {
                        break;
                    }
                    out.write(buffer, 0, len);
                    done += len;
                    if (total > 0) {
                        // Example: with total 20000, the first 8192-byte read gives 819200 / 20000
                        // = 40. done is a long, so the product does not overflow for large files.
                        int percent = (int) (done * 100 / total);
                        // Only changed percentages are sent, so each value is reported at most
                        // once.
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgressUpdate(percent);
                        }
                    }
                }
            }
        } catch (IOException e) {
            Logger.printLog(TAG, "download write failed: " + e.getMessage());
            listener.downloadFailed(FAILED_STORAGE);
            return;
        }
        // Reached only after the streams have closed without error, with the whole body written.
        listener.downloadSuccess(Uri.fromFile(file));
    }
}
