package com.zego.videoconference.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.zego.videoconference.R;
import com.zego.videoconference.utils.ZegoAndroidUtils;

/**
 * Shows the download of an update as a bar and a percentage. It cannot be cancelled by the user.
 */
public class DownloadProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView progressText;

    public DownloadProgressDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_download_progress);
        progressBar = findViewById(R.id.download_progress_bar);
        progressText = findViewById(R.id.download_progress_text);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Sets the window to 300dp wide and as tall as its content. Call it after show().
     */
    public void reSizeDialog() {
        getWindow().setLayout(ZegoAndroidUtils.dp2px(getContext(), 300), android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param progress percentage done, 0 to 100
     */
    public void setProgressBarProgress(int progress) {
        progressBar.setProgress(progress);
        progressText.setText(getContext().getString(R.string.download_progress_percent, progress));
    }
}
