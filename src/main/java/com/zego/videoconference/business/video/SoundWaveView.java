package com.zego.videoconference.business.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * Still sound-wave picture shown in a media module while only its sound is played.
 */
public class SoundWaveView extends View {

    private static final float[] BARS = {0.3f, 0.6f, 0.9f, 0.5f, 0.75f, 0.4f, 0.65f};

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SoundWaveView(Context context) {
        super(context);
        mPaint.setColor(Color.parseColor("#1a7bff"));
        setBackgroundColor(Color.parseColor("#1e1e1e"));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The bars take the middle half of the view, each with a gap of its own width.
        float slot = w / 2 / BARS.length;
        float left = w / 4;
        for (float bar : BARS) {
            float barHeight = h / 2 * bar;
            canvas.drawRect(left + slot / 4, (h - barHeight) / 2, left + slot * 3 / 4, (h + barHeight) / 2, mPaint);
            left += slot;
        }
    }
}
