/*
 * A file loading progress display made of a progress bar and a percent label. The constructor
 * inflates the layout into this view and caches both children, and setProgressBarProgress updates
 * them together.
 */
package com.zego.videoconference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zego.videoconference.R;

/**
 * 文件加载进度条显示UI
 */
public class OpenFileProgressBar extends LinearLayout {

    private ProgressBar mProgressBar;
    private TextView mProgressTextView;

    public OpenFileProgressBar(Context context) {
        this(context, null);
    }

    public OpenFileProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenFileProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.open_file_progress_bar_layout, this);
        initView();
    }

    private void initView() {
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mProgressTextView = (TextView) findViewById(R.id.tvProgress);
    }

    public void setProgressBarProgress(int progress) {
        // The max is reset to 100 on every call, so progress is read as a percentage. For example,
        // 42 fills 42% of the bar and shows "42%". The bar clamps out-of-range values, but the
        // label shows the raw number.
        mProgressBar.setMax(100);
        mProgressBar.setProgress(progress);
        mProgressTextView.setText(progress + "%");
    }
}
