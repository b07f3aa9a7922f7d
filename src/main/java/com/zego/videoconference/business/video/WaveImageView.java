package com.zego.videoconference.business.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Speaking indicator of the audio-only member list: three bars that grow with the sound level.
 */
public class WaveImageView extends ImageView {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mLevel;

    public WaveImageView(Context context) {
        this(context, null);
    }

    public WaveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setColor(Color.parseColor("#2ecc71"));
    }

    /**
     * @param soundLevel 0 to 100; levels below 3 show flat bars.
     */
    public void updateSoundLevel(int soundLevel) {
        int level = soundLevel < 3 ? 0 : Math.min(soundLevel, 100);
        if (level != mLevel) {
            mLevel = level;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        float slot = w / 3;
        float[] shares = {0.6f, 1f, 0.6f};
        for (int i = 0; i < shares.length; i++) {
            // A flat bar is a tenth of the height; a full level fills the height for the middle bar.
            float barHeight = Math.max(h / 10, h * shares[i] * mLevel / 100f);
            float left = slot * i + slot / 4;
            canvas.drawRect(left, (h - barHeight) / 2, left + slot / 2, (h + barHeight) / 2, mPaint);
        }
    }
}
