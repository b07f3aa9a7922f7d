/*
 * A semi-transparent rounded bar that shows how many participants have opened the current file out
 * of the total user count, and hides itself when the two counts match. The constructor fixes its
 * size and position, inflates its children, makes the icon a close button and paints the
 * background. Each setOpenCount call reads the user count afresh from the user manager singleton.
 * A showToast flag limits the completion toast to one showing, until setShowToast sets it back to
 * true.
 */
package com.zego.videoconference.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zego.videoconference.R;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.ZegoAndroidUtils;

/**
 * 当前文件已打开/总人数 UI
 */
public class OpenCourseCountView extends ConstraintLayout {

    private static final String TAG = "OpenCourseCount";
    private TextView textview;
    private boolean showToast = true;

    public OpenCourseCountView(Context context) {
        this(context, null);
    }

    public OpenCourseCountView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OpenCourseCountView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Height is fixed at 28dp and width wraps the text, so the 14dp corner radius below rounds
        // the ends fully.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ZegoAndroidUtils.dp2px(context, 28));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = ZegoAndroidUtils.dp2px(context, 19);
        setLayoutParams(layoutParams);

        // With attachToRoot true, inflate returns this view, so the children are looked up inside
        // it.
        View inflate = LayoutInflater.from(context).inflate(R.layout.layout_open_course_count, this, true);
        textview = inflate.findViewById(R.id.open_course_count_tv);
        ImageView imageView = inflate.findViewById(R.id.open_course_count_iv);

        // Tapping the icon only hides the bar. setOpenCount never sets it visible again, so only
        // an outside call to setVisible(true) brings it back.
        imageView.setOnClickListener(view -> {
            Logger.printLog(TAG, ("OpenCourseCount,setOnClickListener: "));
            setVisible(false);
        });

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#99000000"));//背景色
        gradientDrawable.setCornerRadius(ZegoAndroidUtils.dp2px(context, 14));//圆角
        setBackground(gradientDrawable);
    }

    public void setOpenCount(int openCountInt) {
        int userCount = ZegoUserManager.getInstance().getUserCount();
        Logger.printLog(TAG, ("setOpenCount() called with: openCount = [" + openCountInt + "],userCount:" + userCount+",isAttachedToWindow() :"+isAttachedToWindow()));
        String openStr = getContext().getString(R.string.file_opened_count_tips, openCountInt, userCount);
        textview.setText(openStr);
        // Only exact equality counts as done. For example, 5 of 5 hides the bar, but 6 of 5 leaves
        // it visible.
        if (openCountInt == userCount){
            setVisible(false);
            // When the view is detached, the flag stays true, so a later matching call made while
            // attached can still show the toast.
            if (showToast && isAttachedToWindow()){
                showToast = false;
                ToastUtils.showTopTips(R.string.file_opened_finish_tips);
            }
        }
    }

    public void setVisible(boolean isVisible) {
        setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    /**
     * 设置true，则表示弹出一次toast便不在弹出了
     * @param showToast
     */
    public void setShowToast(boolean showToast) {
        this.showToast = showToast;
    }
}
