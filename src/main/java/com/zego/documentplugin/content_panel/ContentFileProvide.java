/*
 * Provides a local copy of a document URL for a content panel, reusing a file in the app cache
 * directory when one exists and downloading otherwise. loadFile turns the URL into a cache path;
 * on a hit it calls loadSuccess at once on the calling thread, and on a miss it stores the path in
 * the shared field file and starts a DownloadTask on the AsyncTask thread pool. The task writes to
 * a temporary file in the same directory and reports percentages through updateProgress. In
 * onPostExecute it either renames the temporary file to the cache path and calls loadSuccess, or
 * deletes it and calls loadError. The task holds the provider only weakly, so results are dropped
 * if the provider has been collected.
 */
package com.zego.documentplugin.content_panel;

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
import java.net.URLConnection;
import java.util.concurrent.Executors;

/**
 * 文件下载的控制器，优先使用缓存文件，下载失败时删除未下载完的文件
 */
public class ContentFileProvide {

    private static final String TAG = "ContentFileProvide";
    private Context context;
    private Callback callback;
    /**
     * Target cache path of the current download; set by loadFile before the task starts and read
     * by the task both to place its temporary file and as the rename target.
     */
    private File file;
    private DownloadTask mDownloadTask;

    /**
     * @param activity 上下文，用于获取缓存目录
     * @param callback 回调
     */
    ContentFileProvide(Context activity, Callback callback) {
        this.context = activity;
        this.callback = callback;

        // Creating the cache directory up front lets createTempFile and the later rename into it
        // work on first use.
        File fileFolder = new File(activity.getCacheDir().getAbsolutePath());
        Logger.printLog(TAG, "ContentFileProvide() fileFolder = " + activity.getCacheDir().getAbsolutePath());
        if (!fileFolder.exists()) {
            fileFolder.mkdirs();
        }
    }

    /**
     * 通过判断缓存的方法下载
     *
     * @param url 文件地址
     */
    public void loadFile(String url) {
        Logger.printLog(TAG, "loadFile() called with: url = [" + url + "]");
        // A null or empty URL produces no callback at all.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The cache key is derived from the whole URL plus the file name guessed from it. Any
        // existing file with that name counts as a complete hit.
        File cacheFile = createCacheFile(url);
        if (cacheFile.exists()) {
            callback.loadSuccess(cacheFile);
        } else {
            file = cacheFile;
            mDownloadTask = new DownloadTask(this);
            mDownloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }


    private File createCacheFile(String url) {
        Logger.printLog(TAG, "createCacheFile() called with: url = [" + url + "]");
        // nameUUIDFromBytes gives the same name-based UUID for the same URL bytes, so a URL always
        // maps to the same file, while two URLs with the same guessed file name still get distinct
        // names.
        String localFilename = java.util.UUID.nameUUIDFromBytes(url.getBytes()) + "_" + URLUtil.guessFileName(url, null, null);
        Logger.printLog(TAG, "createCacheFile() called with: localFilename = [" + localFilename + "]");
        return new File(context.getCacheDir().getAbsolutePath() + File.separator + localFilename);
    }

    private void fileDownloadSuccess() {
        Logger.printLog(TAG, "fileDownloadSuccess callback = " + callback);
        if (callback != null) {
            callback.loadSuccess(file);
        }
        mDownloadTask = null;
    }

    private void fileDownloadError(String error) {
        Logger.printLog(TAG, "fileDownloadError callback = " + callback);
        if (callback != null) {
            callback.loadError(error);
        }
        mDownloadTask = null;
    }

    public interface Callback {
        void loadSuccess(File file);

        void loadError(String error);

        void updateProgress(Integer[] progress);
    }

    /**
     * Returns null on success or an error text that onPostExecute turns into loadError; being
     * static with a weak reference, a running download does not keep the provider alive.
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {
        private WeakReference<ContentFileProvide> provideWeakReference;
        private File temp;

        DownloadTask(ContentFileProvide provide) {
            provideWeakReference = new WeakReference<>(provide);
        }

        @Override
        protected String doInBackground(String... sUrl) {
            ContentFileProvide provide = provideWeakReference.get();
            // If the provider is already gone the task does nothing, and onPostExecute then finds
            // the same null reference and returns.
            if (provide == null) {
                return null;
            }
            InputStream input = null;
            OutputStream output = null;
            URLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                // A file: URL (a document stored on this device) is copied the same way.
                connection = url.openConnection();
                // Each limit is 15000 ms; a connect or a single read that stalls longer throws,
                // and the exception text becomes the error.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection instanceof HttpURLConnection
                        && ((HttpURLConnection) connection).getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + ((HttpURLConnection) connection).getResponseCode()
                            + " " + ((HttpURLConnection) connection).getResponseMessage();
                }

                // This is -1 when the size is unknown, and then no progress is published.
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                temp = File.createTempFile("download", null, provide.file.getParentFile());
                output = new FileOutputStream(temp);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0)
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any failure, such as a malformed URL or an I/O error, is reported as the
                // exception's text rather than thrown.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection instanceof HttpURLConnection)
                    ((HttpURLConnection) connection).disconnect();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if (progress != null) {
                ContentFileProvide provide = provideWeakReference.get();
                if (provide != null && provide.callback != null) {
                    // Runs on the main thread and passes an array holding the single percentage.
                    provide.callback.updateProgress(progress);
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
                boolean isDeleteSuccess = temp == null || temp.delete();
                if (!isDeleteSuccess) {
                    Logger.printLog(TAG, "删除异常下载的文件失败");
                }
                provide.fileDownloadError(result);
            } else {
                // The file gets its cache name only when complete, so a loadFile made meanwhile
                // does not take a partial file for a cached copy.
                if (!temp.renameTo(provide.file)) {
                    temp.delete();
                    provide.fileDownloadError("Failed to move downloaded file");
                    return;
                }
                provide.fileDownloadSuccess();
            }
        }
    }
}
