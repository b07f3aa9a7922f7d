/*
 * A module window for a camera stream. It shows the mask from the base view and hides the bottom
 * bar. The operator label appears only while the view is selected and movable. A small sound-wave
 * badge in the bottom-right corner is created the first time a sound level arrives.
 */
package com.zego.videoconference.business.video.stagevideo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.zego.videoconference.R;
import com.zego.videoconference.business.video.MicrophoneWaveView;
import com.zego.videoconference.utils.ZegoAndroidUtils;

public class VideoChatView extends ModuleView {

    private MicrophoneWaveView mSoundWaveView;


    public VideoChatView(Context context) {
        this(context, null, 0);
    }

    public VideoChatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoChatView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mViewMask.setVisibility(VISIBLE);

        mBottomLayout.setVisibility(GONE);
    }


    @Override
    public void setIsSelected(boolean isSelected) {
        super.setIsSelected(isSelected);

        // INVISIBLE keeps the label's layout space, so showing and hiding it does not shift other
        // content.
        if (isSelected && isMovable()) {
            mOperatorTextView.setVisibility(VISIBLE);
        } else {
            mOperatorTextView.setVisibility(INVISIBLE);
        }
    }

    public void updateSoundLevel(float soundLevel, float voiceFactor) {
        // Created lazily, so a view that never receives a level never gets the badge.
        if (mSoundWaveView == null) {
            createSoundWaveView();
        }

        mSoundWaveView.updateSoundLevel(soundLevel, voiceFactor);
    }

    @Override
    public void onPermissionChanged(boolean hasStageVideoPermission) {
        super.onPermissionChanged(hasStageVideoPermission);

        Drawable drawableNoPermission = getResources().getDrawable(R.mipmap.video_view_authority);
        drawableNoPermission.setBounds(0, 0, drawableNoPermission.getMinimumWidth(),
                drawableNoPermission.getMinimumHeight());
    }

    private void createSoundWaveView() {
        mSoundWaveView = new MicrophoneWaveView(mContext);
        // The badge is a 16dp square pinned to the bottom-right, inset by 2dp plus the inherited
        // right and bottom padding values.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ZegoAndroidUtils.dp2px(mContext, 16),
                ZegoAndroidUtils.dp2px(mContext, 16));
        params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
        params.setMargins(0, 0, ZegoAndroidUtils.dp2px(mContext, 2) +  rightPadding,
                ZegoAndroidUtils.dp2px(mContext, 2) +  bottomPadding);
        mSoundWaveView.setLayoutParams(params);
        mSoundWaveView.setBackgroundResource(R.drawable.mic_wave_bg);

        addView(mSoundWaveView);
    }

}
