/*
 * A guide panel inflated from guide_window_layout that shows a share prompt and, for the host, a
 * row of action buttons. The open-file, whiteboard and screen-share buttons send their clicks
 * through this view's onClick to one OnViewClickListener, which the host sets with
 * setOnViewClickListener. setStyleForHostAndAdmin switches the texts and the button row between
 * the host look and the waiting-participant look.
 */
package com.zego.videoconference.business.guide;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zego.videoconference.R;

public class GuideWindow extends LinearLayout implements View.OnClickListener {

    private TextView tvStartShare;
    private TextView tvShareTips;
    private TextView tvOpenFile;
    private TextView tvGotoWhiteboard;
    private OnViewClickListener mOnViewClickListener;
    private LinearLayout llButtonLayout;
    private View shareScreenBtn;

    public GuideWindow(Context context) {
        // The shorter constructors chain to the three-argument one, so inflation and view lookup
        // happen once whichever constructor is used.
        this(context, null);

    }

    public GuideWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public GuideWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflates with this as the root and attaches the children here; initView must run after
        // it because findViewById only searches those children.
        LayoutInflater.from(context).inflate(R.layout.guide_window_layout, this);
        initView();
    }

    private void initView() {
        // Only three views get this as click listener; the two text views are labels that
        // setStyleForHostAndAdmin changes.
        tvStartShare = findViewById(R.id.tvStartShare);

        tvShareTips = findViewById(R.id.tvShareTips);
        tvOpenFile = findViewById(R.id.tvOpenFile);
        tvOpenFile.setOnClickListener(this);
        tvGotoWhiteboard = findViewById(R.id.tvGotoWhiteboard);
        tvGotoWhiteboard.setOnClickListener(this);
        llButtonLayout = findViewById(R.id.llButtonLayout);
        shareScreenBtn = findViewById(R.id.tvShareScreen);
        shareScreenBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvOpenFile:
                // Each case checks for a listener, so clicks before setOnViewClickListener is
                // called are ignored.
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.openFile();
                }
                break;
            case R.id.tvGotoWhiteboard:
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.gotoWhiteboard();
                }
                break;
            case R.id.tvShareScreen:
                if (mOnViewClickListener != null) {
                    mOnViewClickListener.screenShareBtnClicked();
                }
                break;
        }
    }

    public void setStyleForHostAndAdmin(boolean isHost) {
        if (isHost) {
            tvStartShare.setText(R.string.share_start);
            llButtonLayout.setVisibility(View.VISIBLE);
            tvShareTips.setText(R.string.await_me_to_share);
        } else {
            tvStartShare.setText(R.string.share_await);
            // GONE rather than INVISIBLE, so the hidden button row takes no layout space for
            // non-hosts.
            llButtonLayout.setVisibility(View.GONE);
            tvShareTips.setText(R.string.await_host_to_come);
        }
    }

    public void setOnViewClickListener(OnViewClickListener listener) {
        mOnViewClickListener = listener;
    }

    public interface OnViewClickListener {

        void openFile();

        void gotoWhiteboard();

        void screenShareBtnClicked();
    }
}
