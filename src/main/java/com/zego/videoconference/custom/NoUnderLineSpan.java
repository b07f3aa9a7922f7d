package com.zego.videoconference.custom;

import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

/**
 * A link drawn without an underline. A click goes to the listener instead of opening the URL.
 */
public class NoUnderLineSpan extends URLSpan {

    private View.OnClickListener listener;

    public NoUnderLineSpan(String url) {
        super(url);
    }

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View widget) {
        if (listener != null) {
            listener.onClick(widget);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
