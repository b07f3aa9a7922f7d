/*
 * Drawer panel with four tappable rows: about, exit room, invite and the background. Each click is
 * forwarded to one MoreWindowCallBack method. While no callback has been set, clicks do nothing.
 * The host can hide the invite row through setInviteVisibility.
 */
package com.zego.videoconference.business.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.zego.videoconference.R;

public class MoreWindow extends LinearLayout implements View.OnClickListener {

    private LinearLayout mRlInvite;
    private MoreWindowCallBack mCallback;

    public MoreWindow(Context context) {
        this(context, null);
    }

    public MoreWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MoreWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.drawer_more_content, this);
        initView();
    }

    private void initView() {
        ((RelativeLayout) findViewById(R.id.rlMoreWindow)).setOnClickListener(this);
        // The invite row is kept in a field because it is the only row whose visibility changes
        // after construction.
        mRlInvite = (LinearLayout) findViewById(R.id.rlInvite);
        mRlInvite.setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.rlAbout)).setOnClickListener(this);
        ((LinearLayout) findViewById(R.id.rlExitRoom)).setOnClickListener(this);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE.
     */
    public void setInviteVisibility(int visibility) {
        mRlInvite.setVisibility(visibility);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlAbout:
                if (mCallback != null) {
                    mCallback.enterAbout();
                }
                break;
            case R.id.rlExitRoom:
                if (mCallback != null) {
                    mCallback.exitRoom();
                }
                break;
            // The invite row is routed to enterShare, not to a method named for inviting.
            case R.id.rlInvite:
                if (mCallback != null) {
                    mCallback.enterShare();
                }
                break;
            // A tap on the panel's root layout, outside the rows, is reported as a background
            // click.
            case R.id.rlMoreWindow:
                if (mCallback != null) {
                    mCallback.onBackgroundClick();
                }
                break;

            default:
                break;
        }
    }

    public void setCallBack(MoreWindowCallBack callBack) {
        this.mCallback = callBack;
    }

    public interface MoreWindowCallBack {

        public void enterAbout();

        public void exitRoom();

        public void enterShare();

        public void onBackgroundClick();
    }
}
