package com.zego.videoconference.utils.download;

import android.net.Uri;

/**
 * Called on the download thread.
 */
public interface DownloadFileListener {

    /**
     * @param failedCode 1 the connection or the server failed, 2 the file could not be written
     */
    void downloadFailed(int failedCode);

    /**
     * @param uri file Uri of the downloaded file
     */
    void downloadSuccess(Uri uri);

    /**
     * @param progress progress[0] is the percentage done, 0 to 100
     */
    void onProgressUpdate(Integer... progress);
}
