/*
 * Drawer panel that shows the app version, the meeting title and the conference ID, and offers
 * buttons to upload or share logs. The constructor inflates the layout and sets only the version
 * text. updateStatus must be called to fill in the room name and ID and to show or hide the log
 * rows. Close and background clicks, and share clicks, are passed to the AboutWindowListener if
 * one is set. Upload clicks go straight to the SDK manager.
 */
package com.zego.videoconference.business.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zego.videoconference.R;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.zegosdk.manager.sdk.ZegoSDKManager;
import com.zego.videoconference.utils.PackageInfoUtil;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.videoconference.utils.Utils;
import com.zego.zegosdk.Logger.Logger;

public class AboutWindow extends LinearLayout implements View.OnClickListener {

    private static final String TAG = "AboutWindow";

    @Override
    public void onClick(View v) {
        // Tapping the close icon or the background of the panel has the same effect: the host is
        // asked to hide the panel.
        switch (v.getId()) {
            case R.id.about_close_imageview:
            case R.id.llDrawerAbout:
                if (mAboutWindowListener != null) {
                    mAboutWindowListener.onHideClicked();
                }
                break;

            case R.id.about_upload_textview:
                uploadLogSdk();
                break;

            case R.id.about_share_textview:
                shareLog();
                break;
        }
    }

    private AboutWindowListener mAboutWindowListener;

    private TextView mMeetingTitle;

    private TextView mVersionCodeTextView;

    private TextView mConferenceIdView;

    public interface AboutWindowListener {
        void onHideClicked();

        void onShareClicked();
    }

    private void uploadLogSdk() {
        // The toast is shown before the upload call and does not depend on what the upload
        // returns.
        ToastUtils.showTopToast(getContext(), R.string.upload_log_succeed);
        ZegoSDKManager.getInstance().uploadSdkLog();
    }

    private void shareLog() {
        if (mAboutWindowListener != null) {
            mAboutWindowListener.onShareClicked();
        }
    }

    public void setAboutWindowListener(AboutWindowListener aboutWindowListener) {
        this.mAboutWindowListener = aboutWindowListener;
    }

    public AboutWindow(Context context) {
        this(context, null);
    }

    public AboutWindow(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AboutWindow(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated children to this view, so the
        // findViewById calls in initView can find them. It must therefore run before initView.
        LayoutInflater.from(context).inflate(R.layout.drawer_about_content, this);
        initView();
    }

    private void initView() {
        ((LinearLayout) findViewById(R.id.llDrawerAbout)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.about_close_imageview)).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_upload_textview)).setOnClickListener(this);
        ((TextView) findViewById(R.id.about_share_textview)).setOnClickListener(this);

        mMeetingTitle = (TextView) findViewById(R.id.about_meeting_title_textview);
        mVersionCodeTextView = (TextView) findViewById(R.id.about_version_number_textview);
        mConferenceIdView = (TextView) findViewById(R.id.conference_id_textview);

        // The version name is set once here. It is not refreshed in updateStatus.
        mVersionCodeTextView.setText(PackageInfoUtil.getPackageVersionName(getContext()));

    }

    public void updateStatus() {

        int logSettings = ZegoPreferenceManager.getInstance().getLogSettings();
        Logger.printLog(TAG, "updateStatus,logSettings : " + logSettings);
        //日志分享
        View shareView = findViewById(R.id.setting_share_layout);
        // Bit value 2 controls the share row and bit value 1 controls the upload row. For example,
        // 3 shows both rows, 2 shows only share, and 0 hides both.
        if ((logSettings & 2) != 0) {
            shareView.setVisibility(View.VISIBLE);
        } else {
            shareView.setVisibility(View.GONE);
        }

        //日志上传
        View uploadView = findViewById(R.id.setting_upload_layout);
        if ((logSettings & 1) != 0) {
            uploadView.setVisibility(View.VISIBLE);
        } else {
            uploadView.setVisibility(View.GONE);
        }
        //会议主题
        mMeetingTitle.setText(ZegoPreferenceManager.getInstance().getRoomName());

        // The displayed ID is the hyphenated form. The click handler below copies the raw room ID
        // instead.
        mConferenceIdView.setText(Utils.getConferenceIdWithHyphen(ZegoRoomManager.getInstance().getRoomId()));

        // A new listener replaces the old one on each updateStatus call. It reads the room ID at
        // click time, not when the listener is set.
        mConferenceIdView.setOnClickListener(v -> {
            // 显示复制提示
            ToastUtils.showTopToast(R.string.meeting_id_copy_complete);
            // 复制文本到剪贴板
            Utils.copyTextToClipboard(getContext(), ZegoRoomManager.getInstance().getRoomId());
        });
    }
}
