/*
 * Shows a custom-layout dialog whose title and message travel in the argument bundle, while the
 * confirm callback sits in a field set after creation. onCreateView fills both texts and wires the
 * three buttons. The close and left buttons only dismiss. The right button dismisses and then
 * calls the listener, if one is set.
 */
package com.zego.videoconference.widget.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zego.videoconference.R;

/**
 * The meeting screen's confirmation dialog: a title, a message, Cancel and OK, and a close
 * button. OK calls the confirm listener; every button closes the dialog.
 */
public class ZegoMeetingDialog extends DialogFragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CONTENT = "content";

    /**
     * Not part of the arguments. A fragment rebuilt by the fragment manager has none until
     * setConfirmListener is called again.
     */
    private ConfirmListener confirmListener;

    public interface ConfirmListener {
        void onConfirm();
    }

    public static ZegoMeetingDialog newInstance(String title, String content) {
        ZegoMeetingDialog dialog = new ZegoMeetingDialog();
        Bundle args = new Bundle();
        args.putString(ARG_TITLE, title);
        args.putString(ARG_CONTENT, content);
        dialog.setArguments(args);
        return dialog;
    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because a DialogFragment puts the returned view into its dialog
        // itself.
        View view = inflater.inflate(R.layout.layout_zego_meeting_dialog, container, false);
        Bundle args = requireArguments();
        TextView title = view.findViewById(R.id.title);
        title.setText(args.getString(ARG_TITLE));
        TextView content = view.findViewById(R.id.content);
        content.setText(args.getString(ARG_CONTENT));
        view.findViewById(R.id.close).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.left_btn).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.right_btn).setOnClickListener(v -> {
            // Dismisses first, so the callback runs after the dialog has been asked to close and
            // is skipped when no listener was set.
            dismiss();
            if (confirmListener != null) {
                confirmListener.onConfirm();
            }
        });
        return view;
    }
}
