/*
 * Shows a dialog that the user cannot cancel, with the target version in its title and the release
 * notes in a scrollable message, and two buttons: update now or cancel. Both buttons dismiss the
 * dialog before they act. Confirm only hands off to the listener. Cancel either shuts down the SDK
 * and exits the app for a forced update, or caches the offered target version, and then notifies
 * the listener.
 */
package com.zego.videoconference.custom;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;
import com.zego.videoconference.R;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.widget.dialog.ZegoBaseDialogFragment;
import com.zego.zegosdk.manager.ZegoApiManager;
import com.zego.zegosdk.utils.SharedPreferencesUtil;

public class UpdateDialogFragment extends ZegoBaseDialogFragment {

    private static final String TAG = "UpdateDialogFragment";
    private String version;
    private String updateNotes;
    private boolean isForceUpdate;
    private TextView mMessage;
    private View mUpdateView;
    private TextView mTitle;
    private View mCancel;

    /**
     * Back press and outside taps are both disabled, so the user can close the dialog only through
     * its two buttons.
     */
    @Override
    protected boolean cancelable() {
        return false;
    }

    @Override
    protected boolean canceledOnTouchOutside() {
        return false;
    }

    public interface UpdateClickListener {
        void onCancel();

        void onConfirm();
    }

    private UpdateClickListener mUpdateClickListener;

    public void setUpdateClickListener(UpdateClickListener mUpdateClickListener) {
        this.mUpdateClickListener = mUpdateClickListener;
    }

    public UpdateDialogFragment() {
    }

    private UpdateDialogFragment(String version, String updateNotes, boolean isForceUpdate) {
        this.version = version;
        this.updateNotes = updateNotes;
        this.isForceUpdate = isForceUpdate;
    }

    /**
     * The values are also copied into the arguments Bundle, because the framework keeps that
     * Bundle when it recreates the fragment through the public no-argument constructor; createView
     * reads them back from there.
     */
    public static UpdateDialogFragment newInstance(String version, String updateNotes, boolean isForceUpdate) {
        UpdateDialogFragment updateDialogFragment = new UpdateDialogFragment(version, updateNotes, isForceUpdate);
        Bundle args = new Bundle();
        args.putString("version", version);
        args.putString("updateNotes", updateNotes);
        args.putBoolean("isForceUpdate", isForceUpdate);
        updateDialogFragment.setArguments(args);
        return updateDialogFragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        Bundle args = getArguments();
        // Without arguments, the values from the private constructor stay in place; after the
        // public constructor they remain null or false.
        if (args != null) {
            version = args.getString("version");
            updateNotes = args.getString("updateNotes");
            isForceUpdate = args.getBoolean("isForceUpdate");
        }
        mUpdateView = inflater.inflate(R.layout.fragment_update_dialog, container, false);

        mTitle = mUpdateView.findViewById(R.id.title);
        mMessage = mUpdateView.findViewById(R.id.message);
        mTitle.setText(getString(R.string.new_version_placeholder, version));
        mMessage.setText(updateNotes);


        // Scrolling movement lets long release notes scroll inside the TextView instead of being
        // cut off.
        mMessage.setMovementMethod(ScrollingMovementMethod.getInstance());
        mCancel = mUpdateView.findViewById(R.id.left_btn);

        mCancel.setOnClickListener(v -> {
            VdsAgent.lambdaOnClick(v);
            cancelUpdate();
        });

        // update right now, the listener shows the download progress dialog
        mUpdateView.findViewById(R.id.right_btn).setOnClickListener((v) -> {
            VdsAgent.lambdaOnClick(v);
            updateRightNow();
        });

        return mUpdateView;
    }


    private void updateRightNow() {
        this.dismiss();
        if (mUpdateClickListener != null) {
            mUpdateClickListener.onConfirm();
        }
    }

    /**
     * The non-forced branch reads ZegoUpdateManager's stored update info, so that info must still
     * be set when the user cancels. In the forced branch the listener is still notified after the
     * SDK shutdown and the exit request.
     */
    private void cancelUpdate() {
        this.dismiss();
        if (isForceUpdate) {
            ZegoApiManager.getInstance().unInitSdk();
            VideoConferenceApplication.getAppApplication().exitApp();
        } else {
            SharedPreferencesUtil.getInstance().cacheServerVersion(ZegoUpdateManager.getInstance().getUpdateInfo().getTargetVersion());
        }
        if (mUpdateClickListener != null) {
            mUpdateClickListener.onCancel();
        }
    }


}
