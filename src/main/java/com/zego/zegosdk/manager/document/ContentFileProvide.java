/*
 * Downloads a file from a URL into the app cache directory and reports progress, success or error
 * through Callback. loadFile builds a cache name and reports an existing file at once; otherwise
 * it starts a DownloadTask on the supplied executor. The task streams the response into a
 * temporary file in the same folder. On the UI thread it then renames that file to the target, or
 * deletes it, and calls fileDownloadSuccess or fileDownloadError. Those forward to the callback
 * and drop the task reference.
 */
package com.zego.zegosdk.manager.document;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.zego.zegosdk.Logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;

public class ContentFileProvide {
    private static final String TAG = "ContentFileProvide";
    private Callback callback;
    private Context context;
    private DownloadTask mDownloadTask;
    /**
     * Holds the provider weakly, so pending work does not keep it alive. Once the provider is
     * collected, doInBackground returns at once and onPostExecute only logs.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        private WeakReference<ContentFileProvide> provideWeakReference;
        /**
         * Fixed when the task is built, so a later loadFile that changes provide.file does not
         * redirect this download.
         */
        private final File target;
        /**
         * Set only after a 200 response, and stays null if the request fails earlier;
         * onPostExecute checks for that before deleting.
         */
        private File temp;
        DownloadTask(ContentFileProvide provide) {
            this.provideWeakReference = new WeakReference<>(provide);
            this.target = provide.file;
        }

        @Override
        protected String doInBackground(String... sUrl) {
            ContentFileProvide provide = provideWeakReference.get();
            if (provide == null) {
                return null;
            }
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                // Both timeouts are 15 seconds. A timeout surfaces as an exception, and its text
                // becomes the error result.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();

                // A non-200 response returns a message instead of null. onPostExecute treats any
                // non-null result as a failure and deletes the temporary file.
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                // This is -1 when the server sends no length, and then no progress is published.
                int fileLength = connection.getContentLength();
                input = connection.getInputStream();
                // Created beside the target so that the final renameTo stays within one directory.
                temp = File.createTempFile("download", null, target.getParentFile());
                output = new FileOutputStream(temp);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // A cancelled AsyncTask gets onCancelled instead of onPostExecute, so no
                    // callback fires for this return.
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;

                    if (fileLength > 0) {
                        // total is a long, so total * 100 cannot overflow an int. For example,
                        // 2048 of 8192 bytes gives 25.
                        publishProgress((int) (total * 100 / fileLength));
                    }

                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, including a malformed URL or an I/O error, becomes a non-null
                // result and is reported as a download error.
                return e.toString();
            } finally {
                // Errors while closing are swallowed, and the connection is still disconnected
                // afterwards.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress != null) {
                ContentFileProvide provide = provideWeakReference.get();
                if (provide != null && provide.callback != null) {
                    provide.callback.updateDownloadProgress(progress);
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            ContentFileProvide provide = provideWeakReference.get();
            Logger.printLog(TAG, "onPostExecute = " + result);
            if (provide == null) {
                Logger.printLog(TAG, "onPostExecute provide = null");
                return;
            }
            if (result != null) {
                // The partial download is kept in a temporary file, which is removed here.
                boolean success = temp == null || temp.delete();
                if (!success) {
                    Logger.printLog(TAG, "删除异常下载的文件失败");
                }
                provide.fileDownloadError(result);
            } else {
                // If the rename fails, the temporary file is deleted and the failure goes through
                // the same error path as a failed download.
                if (!temp.renameTo(target)) {
                    temp.delete();
                    provide.fileDownloadError("Failed to move downloaded file");
                    return;
                }
                provide.file = target;
                provide.fileDownloadSuccess();
            }
        }

    }
    /**
     * Target of the current download. loadFile sets it, and downloadSuccess receives it.
     */
    private File file;
    ExecutorService newFixedThreadPool;

    public ContentFileProvide(Context context, ExecutorService newFixedThreadPool, Callback callback) {
        this.context = context;
        this.callback = callback;
        this.newFixedThreadPool = newFixedThreadPool;
        // Creates the cache folder if it is missing; the result of mkdirs is not checked.
        File fileFolder = new File(context.getCacheDir().getAbsolutePath());
        Logger.printLog(TAG, "ContentFileProvide() fileFolder = " + context.getCacheDir().getAbsolutePath());
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
    }
    /**
     * A null or empty URL returns without any callback. A cache hit calls downloadSuccess
     * synchronously, inside this call.
     */
    public void loadFile(String url) {
        Logger.printLog(TAG, "loadFile() called with: url = [" + url + "]");
        if (TextUtils.isEmpty(url)) {
            return;
        }

        // 根据url创建要下载的文件
        File file = createCacheFile(url);
        // The cache name combines a hash of the URL with its guessed file name. An existing file
        // is reported without downloading.
        if (file.exists()) {
            //已经存在，不重复保存
            callback.downloadSuccess(file);
        } else {
            // The task takes its target from this field when created and fileDownloadSuccess
            // reports it, so it must be set before the task is created.
            this.file = file;
            mDownloadTask = new DownloadTask(this);
            mDownloadTask.executeOnExecutor(newFixedThreadPool, url);
        }
    }

    private File createCacheFile(String url) {
        Logger.printLog(TAG, "createCacheFile() called with: url = [" + url + "]");
        // guessFileName derives a name from the URL path and falls back to a generic name. The hex
        // hash prefix tells apart different URLs with the same name, for example "1a2b3c_a.pdf".
        String localFilename = URLUtil.guessFileName(url, null, null);
        Logger.printLog(TAG, "createCacheFile() called with: localFilename = [" + localFilename + "]");
        File file = new File(context.getCacheDir().getAbsolutePath() +
                File.separator +
                Integer.toHexString(url.hashCode()) + "_" +
                localFilename);
        return file;
    }

    private void fileDownloadSuccess() {
        Logger.printLog(TAG, "fileDownloadSuccess callback = " + callback);
        if (callback != null) {
            callback.downloadSuccess(file);
        }
        // Cleared after either outcome, so a finished task is no longer referenced.
        mDownloadTask = null;
    }

    private void fileDownloadError(String result) {
        Logger.printLog(TAG, "fileDownloadError callback = " + callback);
        if (callback != null) {
            callback.downloadError(result);
        }
        mDownloadTask = null;
    }




    public interface Callback {
        /**
         * Receives the percentages the task publishes, each from 0 to 100.
         */
        void updateDownloadProgress(Integer... progress);
        void downloadSuccess(File file);
        void downloadError(String result);
    }
}
