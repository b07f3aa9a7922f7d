/*
 * A tool button made of an icon and a label, inflated from white_board_tool_view. setSelected
 * swaps the background, the label color and the icon's selected state together, and records the
 * state in its own field, which isSelected returns.
 */
package com.zego.videoconference.business.toolbar.whiteboardtool;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zego.videoconference.R;

public class WhiteBoardToolView extends LinearLayout {
    private TextView textView;
    private ImageView imageView;
    /**
     * Package-visible selection flag that stands in for the View's built-in selected state when
     * isSelected is called.
     */
    boolean isSelected;

    public WhiteBoardToolView(Context context) {
        this(context, null);
    }

    public WhiteBoardToolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteBoardToolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.white_board_tool_view, this);
        imageView = view.findViewById(R.id.image_view);
        textView = view.findViewById(R.id.text_view);
    }

    public void setText(int resId){
        textView.setText(resId);
    }

    public void setText(String text){
        textView.setText(text);
    }

    public void setImage(int resId){
        imageView.setImageResource(resId);
    }

    @Override
    public void setSelected(boolean selected) {
        if (selected){
            setBackground(getResources().getDrawable(R.drawable.white_board_tool_view_select_bg));
            imageView.setSelected(true);
            textView.setTextColor(getResources().getColor(R.color.white_board_tool_selected_text_color));
        }else {
            setBackground(getResources().getDrawable(R.drawable.white_board_tool_view_unselect_bg));
            imageView.setSelected(false);
            textView.setTextColor(getResources().getColor(R.color.white_board_tool_default_text_color));
        }
        isSelected = selected;

    }

    @Override
    public boolean isSelected() {
        return isSelected;
    }
}
