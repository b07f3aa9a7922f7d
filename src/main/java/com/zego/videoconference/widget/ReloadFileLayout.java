/*
 * A load-failure panel that reuses the generic meeting dialog layout. It hides the close and left
 * buttons and shows a load-failed message with a single reload button. A click on that button goes
 * through onClick to the one registered OnReloadClickListener, and with no listener set the click
 * does nothing.
 */
package com.zego.videoconference.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zego.videoconference.R;
import com.zego.videoconference.utils.ZegoAndroidUtils;

/**
 * 文件重新加载的 UI
 */
public class ReloadFileLayout extends LinearLayout implements View.OnClickListener {
    private static final int default_right_btn_color = Color.parseColor("#1a7bff");
    /**
     * Read only in initView, which runs during construction, to build the reload button's
     * background.
     */
    private int rightBgColor = default_right_btn_color;// 右边主按钮背景色

    private int radiusDp = 4;// 矩形圆角

    public ReloadFileLayout(Context context) {
        this(context, null);
    }

    public ReloadFileLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ReloadFileLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated children, so the lookups in initView find
        // them.
        LayoutInflater.from(context).inflate(R.layout.layout_zego_meeting_dialog, this);
        initView();
    }

    private void initView() {
        findViewById(R.id.close).setVisibility(GONE);// 关闭按钮隐藏
        findViewById(R.id.title);

        TextView content = (TextView) findViewById(R.id.content);
        content.setText(R.string.load_failed);
        // 重新加载按钮事件
        final TextView rightBtn = (TextView) findViewById(R.id.right_btn);
        rightBtn.setVisibility(VISIBLE);
        rightBtn.setOnClickListener(this);
        rightBtn.setText(R.string.module_reload);
        final TextView leftBtn = (TextView) findViewById(R.id.left_btn);
        leftBtn.setVisibility(GONE);
        //右边按钮圆角矩形背景
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(rightBgColor);//背景色
        // The 4dp radius is converted to pixels for the screen density.
        gradientDrawable.setCornerRadius(ZegoAndroidUtils.dp2px(getContext(), radiusDp));//圆角
        rightBtn.setBackground(gradientDrawable);
    }

    /**
     * Holds only one listener: each set replaces the previous one, and setting null disables the
     * callback.
     */
    private OnReloadClickListener mListener;

    public void setOnReloadClickListener(OnReloadClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // This view is registered as the click listener, and the id check limits the callback to
        // the reload button.
        if (id == R.id.right_btn) {
            if (mListener != null) {
                mListener.OnReloadClick();
            }
        }
    }

    public interface OnReloadClickListener {
        public void OnReloadClick();
    }
}
