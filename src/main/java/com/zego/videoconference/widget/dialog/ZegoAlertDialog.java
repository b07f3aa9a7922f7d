package com.zego.videoconference.widget.dialog;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import com.zego.videoconference.R;

/**
 * Notices about the user's organisation, each with a single OK button.
 */
public class ZegoAlertDialog extends DialogFragment {

    private static final String ARG_MESSAGE = "message";

    /**
     * Organisation status 1: the user was removed from the organisation.
     */
    private static final int ORG_STATUS_REMOVED = 1;

    private static ZegoAlertDialog newInstance(String message) {
        ZegoAlertDialog dialog = new ZegoAlertDialog();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Tells the user they left (status 1) or joined the organisation orgName.
     */
    public static void showOrgChangedDialog(AppCompatActivity activity, int status, String orgName) {
        int messageId = status == ORG_STATUS_REMOVED ? R.string.org_changed_removed : R.string.org_changed_joined;
        newInstance(activity.getString(messageId, orgName)).show(activity.getSupportFragmentManager(), null);
    }

    /**
     * Tells the user the meeting was left because they are no longer in the organisation orgName.
     */
    public static void showKickOffDialog(AppCompatActivity activity, String orgName) {
        newInstance(activity.getString(R.string.org_kick_off_meeting, orgName)).show(activity.getSupportFragmentManager(), null);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setMessage(requireArguments().getString(ARG_MESSAGE))
                .setPositiveButton(R.string.utils_ok, null)
                .create();
    }
}
