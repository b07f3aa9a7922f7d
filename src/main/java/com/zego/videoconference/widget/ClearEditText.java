/*
 * Adds a tappable clear icon to a text field. The constructor loads the icon and hooks a text
 * watcher, and both text changes and focus changes feed one method that puts the icon into the end
 * compound-drawable slot or takes it out. Touch handling checks whether an up event fell inside
 * that slot's horizontal band. If so, it empties the text, which fires the watcher again and hides
 * the icon.
 */
package com.zego.videoconference.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.zego.videoconference.R;

/**
 * A text field with a clear button at its end, shown while the field has focus and holds text.
 * Tapping the button empties the field.
 */
public class ClearEditText extends AppCompatEditText {

    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = ContextCompat.getDrawable(context, R.drawable.clear_edit_text_icon);
        // setCompoundDrawables draws a drawable with the bounds it already has, so the icon needs
        // bounds of its intrinsic size before it is placed.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateClearIcon();
            }
        });
        // Sets the starting state, so a field that begins without focus or text shows no icon.
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    private void updateClearIcon() {
        // The icon shows only when both conditions hold: focus alone, or text alone, hides it.
        boolean visible = hasFocus() && getText() != null && getText().length() > 0;
        Drawable[] drawables = getCompoundDrawables();
        // Only index 2, the right-hand slot, changes. Any left, top or bottom drawables already
        // set on the view are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Acts only while a right-hand drawable is present, which updateClearIcon arranges
        // whenever the icon is visible.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            // The band ends at the right padding and is as wide as the icon. For example, a width
            // of 400, right padding of 20 and an icon 48 wide give x from 332 to 380.
            int iconStart = getWidth() - getPaddingRight() - clearDrawable.getIntrinsicWidth();
            if (event.getX() >= iconStart && event.getX() <= getWidth() - getPaddingRight()) {
                // Emptying the text triggers afterTextChanged, which removes the icon. Returning
                // true keeps the up event from reaching the base class.
                setText("");
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
