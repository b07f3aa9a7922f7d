/*
 * Builds an alert dialog whose texts travel in the fragment's argument bundle, while the button
 * listener is held in a plain field. The factory packs the four texts and the cancelable flag.
 * onCreateDialog reads them back and adds the negative button only when a negative text was
 * stored. A fragment recreated by the fragment manager gets its texts back but starts with a null
 * listener, so its buttons then only close the dialog.
 */
package com.zego.videoconference.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A title, a message and a positive button, plus a negative button when its text is given.
 */
public class ConfirmDialogFragment extends DialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";
    private static final String ARG_POSITIVE = "positive";
    private static final String ARG_NEGATIVE = "negative";

    /**
     * Set only by newInstance and not stored in the bundle, so it does not survive recreation of
     * the fragment.
     */
    private ConfirmDialogListener listener;

    public interface ConfirmDialogListener {
        void onPositiveClick(DialogInterface dialog, int which);

        void onNegativeClick(DialogInterface dialog, int which);
    }

    /**
     * @param negative   text of the negative button, or null for none
     * @param cancelable whether back and a touch outside close the dialog
     */
    public static ConfirmDialogFragment newInstance(String message, String title, String positive, String negative,
                                                    boolean cancelable, ConfirmDialogListener listener) {
        ConfirmDialogFragment fragment = new ConfirmDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_POSITIVE, positive);
        args.putString(ARG_NEGATIVE, negative);
        fragment.setArguments(args);
        // Kept as the fragment's own flag rather than in the bundle; DialogFragment carries it
        // through its saved state.
        fragment.setCancelable(cancelable);
        fragment.listener = listener;
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Throws if the fragment has no arguments, as when it was created without newInstance.
        Bundle args = requireArguments();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
                .setTitle(args.getString(ARG_TITLE))
                .setMessage(args.getString(ARG_MESSAGE))
                .setPositiveButton(args.getString(ARG_POSITIVE), (dialog, which) -> {
                    // Null-checked because a recreated fragment has no listener; the alert dialog
                    // still closes after the click.
                    if (listener != null) {
                        listener.onPositiveClick(dialog, which);
                    }
                });
        String negative = args.getString(ARG_NEGATIVE);
        // Bundle.getString returns null both for a stored null and for a missing key, and in
        // either case the dialog gets only the positive button.
        if (negative != null) {
            builder.setNegativeButton(negative, (dialog, which) -> {
                if (listener != null) {
                    listener.onNegativeClick(dialog, which);
                }
            });
        }
        return builder.create();
    }
}
