package com.zego.videoconference.utils;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.zego.videoconference.R;

/**
 * Ready-made alert dialogs. The create methods return the dialog unshown; the show methods show
 * it at once.
 */
public class AlertDialogUtils {

    public interface OnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }

    /**
     * "New version" dialog with the release notes: Download or Cancel. It can only be closed
     * through its buttons.
     */
    public static AlertDialog createUpdateDialog(Activity activity, String targetVersionName, String releaseNotes, OnClickListener listener) {
        return new AlertDialog.Builder(activity)
                .setTitle(activity.getString(R.string.new_version_placeholder, targetVersionName))
                .setMessage(releaseNotes)
                .setCancelable(false)
                .setPositiveButton(R.string.download, (dialog, which) -> listener.onPositiveClick())
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onNegativeClick())
                .create();
    }

    /**
     * "Update failed" dialog: Download (in the browser) or Cancel. It can only be closed through
     * its buttons.
     */
    public static void showUpdateFailedDialog(Activity activity, OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.update_failed)
                .setMessage(R.string.update_failed_description)
                .setCancelable(false)
                .setPositiveButton(R.string.download, (dialog, which) -> listener.onPositiveClick())
                .setNegativeButton(R.string.cancel, (dialog, which) -> listener.onNegativeClick())
                .show();
    }

    /**
     * A spinner with a message, which cannot be cancelled by the user.
     */
    public static AlertDialog createProgressDialog(Activity activity, int messageResId) {
        View view = activity.getLayoutInflater().inflate(R.layout.dialog_loading_progress, null, false);
        TextView message = view.findViewById(R.id.loading_progress_message);
        message.setText(messageResId);
        return new AlertDialog.Builder(activity)
                .setView(view)
                .setCancelable(false)
                .create();
    }
}
