package com.zego.videoconference.business.video;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Microphone glyph whose body fills from the bottom with the speaker's sound level.
 */
public class MicrophoneWaveView extends View {

    private final Paint mOutlinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLevelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mBody = new RectF();
    /**
     * 0 to 1: the share of the body that is filled.
     */
    private float mLevel;

    public MicrophoneWaveView(Context context) {
        this(context, null);
    }

    public MicrophoneWaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mOutlinePaint.setStyle(Paint.Style.STROKE);
        mOutlinePaint.setColor(Color.WHITE);
        mLevelPaint.setStyle(Paint.Style.FILL);
        mLevelPaint.setColor(Color.parseColor("#2ecc71"));
    }

    /**
     * Levels below the threshold count as silence. For example a level of 40 with threshold 3
     * fills 40% of the body, and a level of 2 fills nothing.
     *
     * @param soundLevel 0 to 100
     * @param threshold  lowest level that counts as speech
     */
    public void updateSoundLevel(float soundLevel, float threshold) {
        float level = soundLevel < threshold ? 0 : Math.min(soundLevel, 100f) / 100f;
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
        float stroke = Math.max(1f, w / 12f);
        mOutlinePaint.setStrokeWidth(stroke);
        mBody.set(w * 0.3f, h * 0.1f, w * 0.7f, h * 0.7f);
        float radius = mBody.width() / 2;
        if (mLevel > 0) {
            canvas.save();
            canvas.clipRect(mBody.left, mBody.bottom - mBody.height() * mLevel, mBody.right, mBody.bottom);
            canvas.drawRoundRect(mBody, radius, radius, mLevelPaint);
            canvas.restore();
        }
        canvas.drawRoundRect(mBody, radius, radius, mOutlinePaint);
        canvas.drawLine(w / 2, h * 0.78f, w / 2, h * 0.92f, mOutlinePaint);
    }
}
