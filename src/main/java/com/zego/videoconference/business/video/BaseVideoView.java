/*
 * Builds a video tile by inflating a layout that holds a TextureView, two name labels, a close
 * icon, a camera placeholder and a microphone wave view, and lets callers resize it and place it
 * inside its parent. Size is set through the layout params width and height, and position through
 * the left and top margins, so the view's params must be FrameLayout.LayoutParams. Full screen
 * mode records the tile's size and position, stretches the tile over the parent and raises it, and
 * exiting restores the recorded values.
 */
package com.zego.videoconference.business.video;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zego.videoconference.R;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.ZegoViewUtil;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.DimenUtil;

/**
 * Subclasses reach the child views and the recorded origin through the protected fields.
 */
@Deprecated
public class BaseVideoView extends FrameLayout {
    private static final String TAG = "BaseVideoView";
    private volatile boolean isFullScreen = false;
    /**
     * The recorded size and position that exitFullScreenPlay restores; a height of 0 means nothing
     * is recorded yet.
     */
    protected int mOriginHeight;
    protected int mOriginWidth;
    protected float mOriginX;
    protected float mOriginY;
    protected int mParentHeight;
    protected int mParentWidth;
    protected Context mContext;
    protected TextureView mVideoView;
    protected FrameLayout mRootView;
    protected ImageView mDefaultCameraIcon;
    protected ImageView mClosedImageView;
    protected TextView mUserName;
    protected TextView mTopUserName;
    private String mStreamId;
    protected String mUserId;
    protected MicrophoneWaveView mSoundWaveView;

    public boolean isFullScreen() {
        return isFullScreen;
    }

    public void setFullScreen(boolean full) {
        isFullScreen = full;
    }

    public BaseVideoView(@NonNull Context context) {
        this(context, null);
    }

    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Inflates with this view as root, so each child is found in this view's own tree; an id
     * missing from the layout leaves its field null.
     */
    public BaseVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        View view = LayoutInflater.from(context).inflate(R.layout.video_view_layout, this);
        mRootView = view.findViewById(R.id.video_view_toot);
        mVideoView = view.findViewById(R.id.video_view);
        mDefaultCameraIcon = view.findViewById(R.id.default_camera);
        mClosedImageView = view.findViewById(R.id.close_image_view);
        ZegoViewUtil.expandTouchArea(mClosedImageView, DimenUtil.dp2px(mContext, 5));
        mUserName = view.findViewById(R.id.base_video_user_name);
        mTopUserName = view.findViewById(R.id.top_user_name);
        mSoundWaveView = findViewById(R.id.sound_wave);
    }

    /**
     * 放大播放
     */
    public void enterFullscreenPlay() {
        isFullScreen = true;
        // Captures only when no height is recorded, so a second call while already full screen
        // does not overwrite the origin with the parent's size; a nonzero height from
        // setOriginSize also skips this capture.
        if (mOriginHeight == 0) {
            mOriginWidth = getWidth();
            mOriginHeight = getHeight();
            // getX includes any translation, while exitFullScreenPlay writes the value back as a
            // margin.
            mOriginX = getX();
            mOriginY = getY();
        }
        // The parent must be a ViewGroup that has been laid out; a 1080 by 720 parent gives a 1080
        // by 720 tile at margins 0,0.
        ViewGroup viewGroup = (ViewGroup) getParent();
        int width = viewGroup.getWidth();
        int height = viewGroup.getHeight();
        // 宽高设置成父控件的宽高
        setSize(width, height);
        setPosition(0, 0);
        bringToFront();
    }

    /**
     * Checked by ColdBenchVideoView on every move event; it reads the permission of the user model
     * held by the ZegoUserManager singleton.
     */
    public boolean isMovable() {
        // 是否有权限
        return ZegoUserManager.getInstance().getUserModel().hasPermission();
    }

    /**
     * 取消放大播放
     */
    public void exitFullScreenPlay() {
        isFullScreen = false;
        // 恢复成之前的宽高
        setSize(mOriginWidth, mOriginHeight);
        // The float origin is truncated, so an X of 12.7 becomes a 12 pixel margin.
        setPosition((int) mOriginX, (int) mOriginY);
    }

    /**
     * 设置顶部的 userName
     *
     * @param userName
     */
    public void setTopUserName(String userName) {
        // Shows the top label and hides the bottom one; setUserName shows the bottom label again
        // but leaves the top one as it is.
        mTopUserName.setVisibility(VISIBLE);
        mUserName.setVisibility(GONE);
        mTopUserName.setText(userName);
    }

    /**
     * 设置 userName
     *
     * @param userName
     */
    public void setUserName(String userName) {
        Logger.printLog(TAG, "setUserName() userName = " + userName);
        mUserName.setVisibility(VISIBLE);
        mUserName.setText(userName);
    }

    /**
     * 设置视频数据
     */
    public void setVideoData(String userId, String streamId) {
        mUserId = userId;
        mStreamId = streamId;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getStreamId() {
        return mStreamId;
    }

    /**
     * 设置 VideoView 的宽高
     *
     * @param width  控件宽
     * @param height 控件高
     */
    public void setSize(int width, int height) {
        // Layout params exist only once the view has been added to a parent; setLayoutParams then
        // requests a new layout.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    /**
     * 设置原始的宽高
     *
     * @param width
     * @param height
     */
    public void setOriginSize(int width, int height) {
        // Only records values; nothing moves until exitFullScreenPlay applies them.
        mOriginWidth = width;
        mOriginHeight = height;
    }

    /**
     * 设置原始的位置
     *
     * @param x
     * @param y
     */
    public void setOriginPosition(int x, int y) {
        mOriginX = x;
        mOriginY = y;
    }

    /**
     * 设置位置
     *
     * @param left
     * @param top
     */
    public void setPosition(int left, int top) {
        Logger.printLog(TAG, "setPosition() left = " + left + ", top = " + top);
        // LayoutParams here is FrameLayout.LayoutParams, so the cast fails under any other params
        // type.
        LayoutParams params = (LayoutParams) getLayoutParams();
        params.leftMargin = left;
        params.topMargin = top;
        setLayoutParams(params);
    }

    /**
     * 获取 Video View
     *
     * @return Video View
     */
    public TextureView getVideoView() {
        return mVideoView;
    }


    /**
     * 设置是否可关闭
     * 是否显示 close Image View
     *
     * @param visibility VISIBLE：显示 GONE：隐藏
     */
    public void setClosable(int visibility) {
        mClosedImageView.setVisibility(visibility);
    }

    /**
     * 修改是否存在权限
     *
     * @param hasPermission
     */
    public void onPermissionChanged(boolean hasPermission) {
        Drawable drawable = getResources().getDrawable(R.mipmap.video_view_authority);
        // setCompoundDrawables uses the bounds already on the drawable, so they are set to its
        // minimum size before it is attached.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        if (hasPermission) {
            mUserName.setCompoundDrawables(drawable, null, null, null);   //设置左图标
            // The 8 is in pixels, not dp.
            mUserName.setCompoundDrawablePadding(8);   //设置图标和text之间的间距
        } else {
            mUserName.setCompoundDrawables(null, null, null, null);   //清除左图标
        }
    }

    public void updateSoundLevel(float soundLevel, float emaAverage) {
        mSoundWaveView.updateSoundLevel(soundLevel, emaAverage);
    }

    public void setSoundWaveViewVisibility(int visibility) {
        mSoundWaveView.setVisibility(visibility);
    }

    @Override
    public String toString() {
        return "[VideoView" + " userId = " + getUserId() + ",streamId =" + getStreamId() + "]";
    }
}
