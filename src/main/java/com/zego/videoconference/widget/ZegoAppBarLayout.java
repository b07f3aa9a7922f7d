/*
 * A fixed-height app bar that inflates its own layout into this ConstraintLayout, with a title
 * (plus optional drop arrow), a back button, a right-hand text action and a close button. The
 * constructors read the title and right text from XML attributes, then initView inflates the
 * children and wires their click listeners. Each listener forwards the click to a callback only if
 * one is registered, then passes the view to the analytics tracking helper. The public setters
 * change child views afterwards, so they rely on initView having run during construction.
 */
package com.zego.videoconference.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zego.videoconference.utils.ZegoAndroidUtils;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.zego.videoconference.R;

public class ZegoAppBarLayout extends ConstraintLayout {

    private View centerTextViewLl;
    private TextView centerTextView;
    private ImageView dropArrowIv;
    private ImageButton backBtn;
    private TextView rightTextView;
    private View closeBtn;

    private String title;
    private String rightText;

    private BackPressedCallback backPressedCallback;

    private RightTextClickedCallback rightTextClickedCallback;
    private ClosePressedCallback closePressedCallback;

    public ZegoAppBarLayout(Context context) {
        this(context, null);
    }

    public ZegoAppBarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The attributes are read before initView because initView copies title and rightText into the
     * text views; with no attributes both stay null and the views start empty.
     */
    public ZegoAppBarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ZegoAppBarLayout);
            // Index 1 of the styleable array is kept as the title and index 0 as the right text;
            // the array is recycled right after reading.
            title = typedArray.getString(1);
            rightText = typedArray.getString(0);
            typedArray.recycle();
        }
        initView();
    }

    private void initView() {
        // With attachToRoot true, inflate returns this bar itself, so the layout params set next
        // apply to the bar: full parent width and 44dp converted to pixels.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_appbar_login, this, true);
        view.setLayoutParams(new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT,
                ZegoAndroidUtils.dp2px(getContext(), 44.0F)));
        centerTextViewLl = view.findViewById(R.id.zego_appbar_center_ll);
        centerTextView = view.findViewById(R.id.zego_appbar_center_textview);
        centerTextView.setText(title);
        dropArrowIv = view.findViewById(R.id.zego_appbar_drop_arrow);

        rightTextView = view.findViewById(R.id.zego_appbar_right_textview);
        rightTextView.setText(rightText);
        // The callback receives the view's current text, so text changed later through
        // setRightText is what gets reported.
        rightTextView.setOnClickListener(v -> {
            if (rightTextClickedCallback != null) {
                rightTextClickedCallback.onRightTextClicked(rightTextView.getText());
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        backBtn = view.findViewById(R.id.zego_appbar_left_back);
        // The callback field is read at click time, so a callback registered after construction
        // still takes effect, and one set to null is skipped.
        backBtn.setOnClickListener(v -> {
            if (backPressedCallback != null) {
                backPressedCallback.onBackBtnPressed(backBtn);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
        closeBtn = view.findViewById(R.id.zego_appbar_close);
        closeBtn.setOnClickListener(v -> {
            if (closePressedCallback != null) {
                closePressedCallback.onCloseBtnPressed(closeBtn);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        });
    }

    /**
     * GONE also removes the arrow from layout measurement, not just from sight.
     */
    public void setDropArrowIvVisible(boolean visible) {
        dropArrowIv.setVisibility(visible ? VISIBLE : GONE);
    }

    public ImageView getDropArrowView() {
        return dropArrowIv;
    }

    public void setLeftBtnDrawable(int res) {
        backBtn.setImageResource(res);
    }

    public void setCenterText(CharSequence title) {
        centerTextView.setText(title);
    }

    public TextView getCenterText() {
        return centerTextView;
    }

    public View getCenterView() {
        return centerTextViewLl;
    }

    /**
     * Passing null stops forwarding back clicks; the tracking call still runs.
     */
    public void setBackPressedCallback(BackPressedCallback callback) {
        backPressedCallback = callback;
    }

    public void setBackPressedDrawable(int resId) {
        backBtn.setImageResource(resId);
    }

    public void setRightTextEnable(boolean enable) {
        rightTextView.setEnabled(enable);
    }

    public void setRightTextViewVisible(boolean visible) {
        rightTextView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightTextViewColor(int color) {
        rightTextView.setTextColor(color);
    }

    public void setRightText(CharSequence rightText) {
        rightTextView.setText(rightText);
    }

    public void setRightTextClickedCallback(RightTextClickedCallback rightTextClickedCallback) {
        this.rightTextClickedCallback = rightTextClickedCallback;
    }

    /**
     * Registering a callback also forces the close button visible, even when the callback is null.
     */
    public void setClosePressedCallback(ClosePressedCallback callback) {
        closeBtn.setVisibility(VISIBLE);
        closePressedCallback = callback;
    }

    /**
     * Visibility here is separate from the callback, so hiding the button leaves any registered
     * callback in place.
     */
    public void showCloseBtn(boolean visible) {
        closeBtn.setVisibility(visible ? VISIBLE : GONE);
    }

    public interface BackPressedCallback {
        void onBackBtnPressed(View backButton);
    }

    public interface RightTextClickedCallback {
        void onRightTextClicked(CharSequence rightText);
    }

    public interface ClosePressedCallback {
        void onCloseBtnPressed(View closeButton);
    }
}
