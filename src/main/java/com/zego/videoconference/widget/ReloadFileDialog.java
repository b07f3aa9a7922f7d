/*
 * Shows a load-failed notice as an inline view rather than a window. It inflates a shared dialog
 * layout into itself, shows a reload button, hides the negative button, and forwards reload taps
 * to a listener of its own nested interface.
 */
package com.zego.videoconference.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zego.videoconference.R;

public class ReloadFileDialog extends LinearLayout implements View.OnClickListener {
    public ReloadFileDialog(Context context) {
        this(context, null);
    }

    public ReloadFileDialog(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Both shorter constructors chain here, so the layout is inflated and wired once whether the
     * view is built in code or from XML.
     */
    public ReloadFileDialog(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.dialog_layout, this);
        initView();
    }

    private void initView() {
        TextView message = findViewById(R.id.message);
        message.setText(R.string.load_failed);

        TextView positive = findViewById(R.id.positive);
        positive.setVisibility(VISIBLE);
        positive.setOnClickListener(this);
        positive.setText(R.string.reload);

        TextView negative = findViewById(R.id.negative);
        negative.setVisibility(GONE);
    }

    private OnClickListener mListener;

    /**
     * Takes the nested interface, not View.OnClickListener, so this overloads the view's own click
     * setter rather than replacing it.
     */
    public void setOnClickListener(OnClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.positive) {
            if (mListener != null) {
                mListener.onPositiveClick();
            }
        }
    }

    /**
     * This view only ever calls onPositiveClick, since the negative button is hidden and gets no
     * listener.
     */
    public interface OnClickListener {
        void onPositiveClick();

        void onNegativeClick();
    }
}
