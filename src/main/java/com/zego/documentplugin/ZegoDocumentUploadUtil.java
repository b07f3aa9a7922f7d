package com.zego.documentplugin;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.fragment.app.Fragment;

import com.zego.zegosdk.Logger.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Picks a document to upload and turns the picked Uri into a file path. A content Uri has no path
 * the app may read under scoped storage, so its content is copied into the app's own storage.
 */
public class ZegoDocumentUploadUtil {

    private static final String TAG = "ZegoDocumentUploadUtil";
    private static final String UPLOAD_FOLDER = "upload";

    private static final String[] MIME_TYPES = {
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "text/plain",
            "image/jpeg",
            "image/png",
            "image/bmp"
    };

    public static void startChooseFile(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(createChooseFileIntent(), requestCode);
    }

    public static void startChooseFile(Fragment fragment, int requestCode, String title) {
        fragment.startActivityForResult(Intent.createChooser(createChooseFileIntent(), title), requestCode);
    }

    private static Intent createChooseFileIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, MIME_TYPES);
        return intent;
    }

    /**
     * @return the path of a local copy of the picked content, or null when it cannot be read
     */
    public static String getPath(Activity activity, Uri uri) {
        Logger.printLog(TAG, "getPath() called with: uri = [" + uri + "]");
        if (uri == null) {
            return null;
        }
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        File folder = new File(activity.getFilesDir(), UPLOAD_FOLDER);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        File target = new File(folder, getDisplayName(activity, uri));
        try (InputStream input = activity.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(target)) {
            if (input == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException | SecurityException e) {
            Logger.printLog(TAG, "getPath() copy failed: " + e);
            target.delete();
            return null;
        }
        return target.getAbsolutePath();
    }

    private static String getDisplayName(Activity activity, Uri uri) {
        String name = null;
        try (Cursor cursor = activity.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            Logger.printLog(TAG, "getDisplayName() failed: " + e);
        }
        if (TextUtils.isEmpty(name)) {
            name = uri.getLastPathSegment();
        }
        // Only the last segment is kept, so a name cannot point outside the upload folder.
        return new File(TextUtils.isEmpty(name) ? "document" : name).getName();
    }

    /**
     * True for a path on this device, false for none or a network address.
     */
    public static boolean isLocal(String path) {
        return !TextUtils.isEmpty(path) && !URLUtil.isNetworkUrl(path);
    }
}
