/*
 * Shows the active screen share in one of two panels. If the current user created the share, a
 * local panel is shown with a close button. Otherwise the sharer's stream is played into a
 * ScreenVideoCellView. startShare and stopShare choose the branch by the module's creator, and
 * mVideoModuleModel holds the active share between those calls. The close button confirms in a
 * dialog, then hides the local panel and stops capture. A touch release while either panel is
 * visible also fires this frame's click listener.
 */
package com.zego.videoconference.business.video.screenshare;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.zego.videoconference.R;
import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.videoconference.widget.dialog.ZegoMeetingDialog;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.ZegoUserManager;

/**
 *  屏幕共享展示界面
 */
public class ScreenShareWindowView extends FrameLayout {
    private static final String TAG = "ScreenShareWindowView";
    /**
     * Non-null only between startShare and stopShare. isShareViewShowed reports exactly that.
     */
    private VideoModuleModel mVideoModuleModel;
    /**
     * 本地绘制共享界面
     */
    private View screenShareLocal;
    /**
     * 远端绘制共享界面
     */
    private ScreenVideoCellView screenShareRemote;


    public ScreenShareWindowView(Context context) {
        super(context);
        initView();
    }

    public ScreenShareWindowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ScreenShareWindowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View screenShareLayout = inflater.inflate(R.layout.screen_share_window,this,true);
        this.screenShareLocal = screenShareLayout.findViewById(R.id.screen_share_local);
        this.screenShareRemote = screenShareLayout.findViewById(R.id.screen_share_remote);
        View screenShareClose = screenShareLayout.findViewById(R.id.screen_share_local_close);
        // Both panels start hidden until startShare picks one.
        setLocalViewVisibility(false);
        setRemoteViewVisibility(false);
        screenShareClose.setOnClickListener(view -> {
            ZegoMeetingDialog dialog = ZegoMeetingDialog.newInstance(getContext().getString(R.string.share_screen_end_sharing_title),
                    getContext().getString(R.string.share_screen_end_self_sharing_tips));
            dialog.setConfirmListener(() -> {
                setLocalViewVisibility(false);
                ZegoRoomManager.getInstance().stopCaptureBySelf();
            });
            // The dialog needs a fragment manager. If the context isn't an AppCompatActivity,
            // tapping close does nothing.
            if (getContext() instanceof AppCompatActivity){
                dialog.show(((AppCompatActivity) getContext()).getSupportFragmentManager(), null);
            }
        });
    }

    /**
     * 设置本地共享界面是否显示
     * @param show show
     */
    private void setLocalViewVisibility(boolean show) {
        Logger.printLog(TAG, "setLocalViewVisibility() called with: show = [" + show + "]");
        this.screenShareLocal.setVisibility(show ? VISIBLE : GONE);
    }

    private boolean getLocalViewVisibility() {
        return screenShareLocal.getVisibility() == VISIBLE;
    }

    private void setRemoteViewVisibility(boolean show) {
        screenShareRemote.setVisibility(show ? VISIBLE : GONE);
    }

    private void startPlayRemoteShare(VideoModuleModel moduleModel) {
        // The cell is given its ids and play state before playback starts on its texture view.
        this.screenShareRemote.setModuleId(moduleModel.getModuleId());
        this.screenShareRemote.setUserId(moduleModel.getCreatorId());
        this.screenShareRemote.setStreamId(moduleModel.getStreamId());
        this.screenShareRemote.setPlayState(true);
        setRemoteViewVisibility(true);
        ZegoStreamManager.getInstance().startPlay(moduleModel.getStreamId(),
                this.screenShareRemote.getTextureView(),
                0);
    }

    private void stopPlayRemoteShare() {
        // The zoom is reset so the next remote share starts at 1x.
        this.screenShareRemote.resetScale();
        this.screenShareRemote.setPlayState(false);
        this.screenShareRemote.updateSurfaceTexture();
        setRemoteViewVisibility(false);
        // The stream id comes from the stored model. stopShare calls this before clearing that
        // model, so the order there matters.
        if (mVideoModuleModel != null) {
            ZegoStreamManager.getInstance().stopPlay(mVideoModuleModel.getStreamId());
        }
    }


    /**
     * Branches on whether the creator is the current user. The model is stored afterwards so
     * stopShare can find the stream.
     */
    public void startShare(VideoModuleModel videoModuleModel) {
        if (ZegoUserManager.getInstance().isSelf(videoModuleModel.getCreatorId())) {
            setLocalViewVisibility(true);
        } else {
            startPlayRemoteShare(videoModuleModel);
        }
        mVideoModuleModel = videoModuleModel;
        // The room background is set only while a share is active. stopShare removes it.
        this.setBackgroundColor(ContextCompat.getColor(getContext(),R.color.room_background));

    }

    /**
     * The passed model decides local or remote, but the remote stop uses the stream of the stored
     * model.
     */
    public void stopShare(VideoModuleModel videoModuleModel) {
        if (ZegoUserManager.getInstance().isSelf(videoModuleModel.getCreatorId())) {
            setLocalViewVisibility(false);
        } else {
            stopPlayRemoteShare();
        }
        mVideoModuleModel = null;
        this.setBackground(null);
    }
    public void setDebugListener(ZegoStreamView.DebugListener debugListener) {
        screenShareRemote.setDebugListener(debugListener);
    }
    public boolean isShareViewShowed() {
        return mVideoModuleModel != null;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            // 若为 ACTION_UP ,且当前分享界面可见可进行 callOnClick
            case MotionEvent.ACTION_UP:
                // if current share is displaying and click the share ui
                if ((this.screenShareLocal.getVisibility() == VISIBLE
                        || screenShareRemote.getVisibility() == VISIBLE)) {
                    // This fires on every release while a panel is visible, including the end of
                    // drags and pinches. The event still reaches the children through super below.
                    callOnClick();
                }
                break;
            default:
        }
        return super.dispatchTouchEvent(event);
    }
}
