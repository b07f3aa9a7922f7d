/*
 * A stage window that plays shared media and adds a player bar, progress bars and a sound-wave
 * layer to the inherited ModuleView layout. The constructor builds these in a set order: the
 * player bar is inflated into mBottomLayout, then the wave view is inserted into mSelectedLayout,
 * and only then are the default visibilities applied. setTotalTime and updateProgress drive the
 * two progress bars and time labels. play and pause switch the overlays, and the hasPlayed flag
 * decides whether pause shows a paused mask or a waiting message.
 */
package com.zego.videoconference.business.video.stagevideo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zego.videoconference.R;
import com.zego.videoconference.business.video.SoundWaveView;
import com.zego.videoconference.utils.Utils;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.utils.DisplayWindowUtils;

public class VideoPlayerView extends ModuleView{

    private static final String TAG = "VideoPlayerView";

    /**
     * Set by play and never cleared here, so once the media has played, pause shows the mask text
     * instead of the creator's waiting message.
     */
    protected boolean hasPlayed = false;

    private TextView mPlayTime;
    private TextView mTotalTime;
    private ProgressBar mBottomProgressBar;
    private ProgressBar mCenterProgressBar;
    private RelativeLayout mPlayerBar;
    private LinearLayout mProgressLayout;
    private SoundWaveView mSoundWaveView;

    private TextView mViewMaskText;
    private TextView mPendingTextView;

    private static final int MIN_WIDTH = 400;
    public static final int MIN_HEIGHT = 224;

    public VideoPlayerView(Context context) {
        this(context,null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public VideoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This must run before the visibility calls below, because it assigns mPlayerBar,
        // mProgressLayout and mBottomProgressBar.
        initPlayerBar();
        mViewMaskText = findViewById(R.id.view_mask_text);
        mVideoView.setVisibility(View.GONE);
        // The 400 by 224 minimum is given in Android units and converted to local units before it
        // reaches setMinSize.
        setMinSize(DisplayWindowUtils.AndroidLength2LocalLength(MIN_WIDTH), DisplayWindowUtils.AndroidLength2LocalLength(MIN_HEIGHT));

        addWaveView();
        mPendingTextView = findViewById(R.id.view_mask_pending_text);
        mIsSelected = false;
        // By default the progress layout with the time labels and the center bar is hidden, the
        // thin bottom bar stays visible, and the toolbar background is removed.
        mProgressLayout.setVisibility(GONE);
        mBottomProgressBar.setVisibility(VISIBLE);
        mPlayerBar.setBackground(null);
    }

    private void addWaveView(){

        mSoundWaveView = new SoundWaveView(mContext);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The inherited padding values become margins so the wave view lines up with the padded
        // content rather than the outer frame.
        layoutParams.setMargins(leftPadding, topPadding, rightPadding, bottomPadding);
        mSoundWaveView.setLayoutParams(layoutParams);
        // Index 0 puts the wave view behind every other child of mSelectedLayout; it stays hidden
        // until play or pause shows it.
        mSelectedLayout.addView(mSoundWaveView, 0);
        mSoundWaveView.setVisibility(GONE);
    }

    private void initPlayerBar(){
        mPlayerBar = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.player_toolbar, null);
        mBottomLayout.addView(mPlayerBar);
        mProgressLayout = mPlayerBar.findViewById(R.id.progress_layout);
        mPlayTime = mPlayerBar.findViewById(R.id.play_time);
        mTotalTime = mPlayerBar.findViewById(R.id.total_time);
        mCenterProgressBar = mPlayerBar.findViewById(R.id.center_progressBar);
        mBottomProgressBar = mPlayerBar.findViewById(R.id.bottom_progressBar);
    }

    @Override
    public boolean isMovable()
    {
        // Dragging is refused while mWindowState equals 2; in every other state the parent's rule
        // decides.
        return super.isMovable() && (mWindowState != 2);
    }

    public void updateProgress(int progress){
        mCenterProgressBar.setProgress(progress);
        mBottomProgressBar.setProgress(progress);
        // Both bars take the same value. ProgressBar clamps it to the max from setTotalTime, so
        // setTotalTime should be called first, or progress is capped at the default max.
        mPlayTime.setText(Utils.formatTime("%s:%s:%s", progress));
        // The first nonzero progress report hides the waiting text, even if play was never called.
        if (progress > 0){
            mPendingTextView.setVisibility(GONE);
        }
    }

    @Override
    public void play(){
        hasPlayed = true;
        mPendingTextView.setVisibility(GONE);
        // INVISIBLE rather than GONE keeps the mask text's layout space, so hiding and showing it
        // does not reflow its siblings.
        mViewMaskText.setVisibility(View.INVISIBLE);
        mVideoView.setVisibility(VISIBLE);
        mSoundWaveView.setVisibility(VISIBLE);
    }

    @Override
    public void pause(){
        Logger.printLog(TAG, "pause,hasPlayed: "+hasPlayed);
        if (hasPlayed){
            mViewMaskText.setVisibility(VISIBLE);
            mSoundWaveView.setVisibility(VISIBLE);
        }else {
            // The view's tag must hold a Long module id; a null tag or a tag of another type
            // throws here. If no module matches the id, the overlays are left unchanged.
            long moduleId = (long) getTag();
            VideoModuleModel videoModuleModel = ZegoVideoModuleManager.getInstance().getVideoModule(moduleId);
            if (videoModuleModel != null){
                mPendingTextView.setText(getContext().getString(R.string.media_waiting_text, videoModuleModel.getCreatorName()));
                mPendingTextView.setVisibility(VISIBLE);
                mSoundWaveView.setVisibility(GONE);
            }
        }

    }

    public void setTotalTime(int totalTime){
        mCenterProgressBar.setMax(totalTime);
        mBottomProgressBar.setMax(totalTime);
        mTotalTime.setText(Utils.formatTime("%s:%s:%s", totalTime));
    }

    /**
     * An empty override, so selecting this view has no visual effect; the constructor sets
     * mIsSelected to false directly.
     */
    @Override
    public void setIsSelected(boolean isSelected) {
        // 影音点击时不展示边框
    }
}
