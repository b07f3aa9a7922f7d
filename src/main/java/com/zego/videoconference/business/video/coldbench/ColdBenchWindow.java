/*
 * Displays a horizontally scrolling strip of small video cells, one per participant, which a
 * presenter drives through the contract's View methods. Cells are taken from a reuse cache and
 * placed by left margin according to the presenter's sorted user list. Their playback follows
 * camera state, audio-only switches and meeting mode. The mIsVideoMeeting flag gates every
 * playback attempt through tryPlayVideoStream, and the cell count in mColdBenchLayout sets the
 * page buttons, margins and scroll padding. setPresenter must run before layoutVideoViews or any
 * playback, and setVideoViewClickListener must run before any cell is tapped.
 */
package com.zego.videoconference.business.video.coldbench;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zego.videoconference.R;
import com.zego.videoconference.business.video.VideoViewClickListener;
import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.room.AudioOnlyListener;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.ZegoAndroidUtils;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 等候区
 */
public class ColdBenchWindow extends ConstraintLayout implements ColdBenchWindowContract.View, AudioOnlyListener {

    /**
     * Once the strip holds more than this many cells, the page indicator group is shown and the
     * side margins and scroll padding are dropped; with 5 cells the indicators become visible.
     */
    public static final int MAX_CHILD_COUNT = 4;
    private static final String TAG = "ColdBenchWindow";
    private ColdBenchPresenter mPresenter;
    /**
     * True while in video-meeting mode; in that mode the strip is hidden and tryPlayVideoStream
     * never starts playback, so every play path here depends on it.
     */
    private boolean mIsVideoMeeting = true;
    private MaxWidthHorizontalScrollView mColdBenchScrollView;
    private FrameLayout mColdBenchLayout;
    private View mPageIndexers;
    private Context mContext;
    private GradientDrawable mDrawable;
    private View mScrollParent;
    /**
     * Cell width in pixels, converted from 108dp; it is also the horizontal step between cells in
     * layoutVideoViews. These initializers run after the super constructor, so getContext() is
     * already available.
     */
    private int viewWidth = ZegoAndroidUtils.dp2px(getContext(), 108f);
    private int viewHeight = ZegoAndroidUtils.dp2px(getContext(), 60f);
    /**
     * Container margins, applied by updatePageIndex: left/right only while there are 1 to
     * MAX_CHILD_COUNT cells, top/bottom whenever there is at least one cell.
     */
    private int startLeft = ZegoAndroidUtils.dp2px(getContext(), 3f);
    private int startTop = ZegoAndroidUtils.dp2px(getContext(), 3f);
    private VideoViewClickListener videoViewClickListener;
    private View lastPageBtn;
    private View rightPageBtn;
    /**
     * Detached cells kept for reuse; cacheView lets this grow to at most 21 entries, and
     * getCacheVideoView takes from the end, so the most recently cached cell is reused first.
     */
    private ArrayList<BenchVideoCellView> cacheBaseVideoViews = new ArrayList<>(25);


    public ColdBenchWindow(Context context) {
        this(context, null);
    }

    public ColdBenchWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColdBenchWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the layout directly, so the later findViewById
        // calls search the inflated tree.
        View view = LayoutInflater.from(context).inflate(R.layout.cold_bench_window_layout, this);
        mColdBenchScrollView = view.findViewById(R.id.cold_bench_scroll_view);
        mColdBenchLayout = view.findViewById(R.id.cold_bench_layout);
        mContext = context;
        mScrollParent = view.findViewById(R.id.scroll_parent);
        mDrawable = new GradientDrawable();
        mDrawable.setShape(GradientDrawable.RECTANGLE);
        mDrawable.setColor(Color.parseColor("#343434"));//颜色
        mDrawable.setCornerRadius(ZegoAndroidUtils.dp2px(getContext(), 3f));
        mScrollParent.setBackground(mDrawable);
        mPageIndexers = findViewById(R.id.group_pageIndexer);
        lastPageBtn = view.findViewById(R.id.bench_left_lastpage);
        lastPageBtn.setOnClickListener(v -> {
            mColdBenchScrollView.pageScroll(View.FOCUS_LEFT);
        });
        rightPageBtn = view.findViewById(R.id.bench_right_nextpage);
        rightPageBtn.setOnClickListener(v -> {
            mColdBenchScrollView.pageScroll(View.FOCUS_RIGHT);
        });
        // Each edge dims only its own button to half opacity, and any scroll restores both, so a
        // button stays dimmed only until the next scroll.
        mColdBenchScrollView.setScrollEdgeListener(new MaxWidthHorizontalScrollView.ScrollEdgeListener() {
            @Override
            public void onScrollLeftMost() {
                lastPageBtn.setAlpha(0.5f);
            }

            @Override
            public void onScrollRightMost() {
                rightPageBtn.setAlpha(0.5f);
            }

            @Override
            public void onScroll(int dx) {
                rightPageBtn.setAlpha(1f);
                lastPageBtn.setAlpha(1f);
            }

        });
        mPageIndexers.setVisibility(GONE);
        // Keeps the page indicator group in step with the cell count whenever a cell is added to
        // or removed from the container.
        mColdBenchLayout.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
                mPageIndexers.setVisibility(mColdBenchLayout.getChildCount() > MAX_CHILD_COUNT ? VISIBLE : GONE);
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                mPageIndexers.setVisibility(mColdBenchLayout.getChildCount() > MAX_CHILD_COUNT ? VISIBLE : GONE);
            }
        });
        // Applies the empty-container margins and padding before any cell exists.
        updatePageIndex();
    }

    /**
     * Must be set before a cell is tapped, because the tap lambda in addBenchVideoView calls it
     * without a null check.
     */
    public void setVideoViewClickListener(VideoViewClickListener listener) {
        this.videoViewClickListener = listener;
    }

    @Override
    public boolean isActive() {
        return true;
    }

    @Override
    public void setPresenter(ColdBenchPresenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    public void registerAudioOnlyListener() {
        ZegoRoomManager.getInstance().addAudioOnlyListener(this);
    }

    @Override
    public void unRegisterAudioOnlyListener() {
        ZegoRoomManager.getInstance().removeAudioOnlyListener(this);
    }

    @Override
    public void onSwitch(boolean switchValue) {
        // Only main streams of other users are touched; the local user's cell is left as it is.
        Logger.printLog(TAG, "onSwitch() called with: audioOnly = [" + switchValue + "] visibility = " + getVisibility() + mIsVideoMeeting);
        for (int i = 0; i < mColdBenchLayout.getChildCount(); i++) {
            ZegoStreamView baseVideoView = (ZegoStreamView) mColdBenchLayout.getChildAt(i);
            if (!ZegoUserManager.getInstance().isSelf(baseVideoView.getUserId())) {
                UserModel userModel = ZegoUserManager.getInstance().getUserModel(baseVideoView.getUserId());
                // Entering audio-only: an unknown user is treated as having the camera on, so its
                // video is still switched off, and the cell is marked as not playing before the
                // stream's video is deactivated.
                if (switchValue) {
                    if (ZegoStreamManager.isMainStream(baseVideoView.getStreamId())) {
                        boolean isCameraEnabled = false;
                        if (userModel != null) {
                            isCameraEnabled = userModel.isCameraEnable();
                        } else isCameraEnabled = true;
                        if (isCameraEnabled) {
                            baseVideoView.setPlayState(false);
                            ZegoStreamManager.getInstance()
                                    .setStreamVideoActive(baseVideoView.getStreamId(), false, baseVideoView.getTextureView());
                        }
                    }
                } else {
                    // Leaving audio-only: video is reactivated only for a known user whose camera
                    // is on, and tryPlayVideoStream then replays it only outside video-meeting
                    // mode.
                    if (ZegoStreamManager.isMainStream(baseVideoView.getStreamId())) {
                        boolean isCameraEnable = (userModel != null) && userModel.isCameraEnable();
                        if (isCameraEnable) {
                            ZegoStreamManager.getInstance().
                                    setStreamVideoActive(baseVideoView.getStreamId(), true, baseVideoView.getTextureView());
                            baseVideoView.setPlayState(true);
                            tryPlayVideoStream(baseVideoView.getStreamId(), baseVideoView.getUserId(), baseVideoView);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void addBenchVideoView(UserModel userModel) {
        // The user ID is captured once, so the tap lambda always reports the user the cell was
        // filled for.
        String finalCurrentUserId = userModel.getUserId();
        Logger.printLog(TAG, "addVideoView() userModel userID = " + finalCurrentUserId);
        // Reuses a cached cell when one is available; either way it comes back sized viewWidth by
        // viewHeight.
        BenchVideoCellView baseVideoView = getCacheVideoView();
        Logger.printLog(TAG, "addBenchVideoView() minimumWidth = " + baseVideoView.getMinimumWidth());
        baseVideoView.findViewById(R.id.base_video_layout_root).setBackgroundColor(Color.parseColor("#1e1e1e"));
        baseVideoView.setUserId(finalCurrentUserId);
        baseVideoView.setStreamId(userModel.getVideoStreamId());
        baseVideoView.setUserName(userModel);
        baseVideoView.setMicEnable(userModel.isMicEnable());
        // The play state follows the camera flag, so a user with the camera off gets a cell that
        // is not shown as playing.
        baseVideoView.setPlayState(userModel.isCameraEnable());

        baseVideoView.setTapListener((v) -> {
            videoViewClickListener.onViewClicked(finalCurrentUserId, baseVideoView.getStreamId());
        });
        // Playback is attempted before the cell is attached; its horizontal position is set only
        // later, by layoutVideoViews.
        tryPlayVideoStream(userModel.getVideoStreamId(), finalCurrentUserId, baseVideoView);
        mColdBenchLayout.addView(baseVideoView);
        // Adding the child has already updated the indicators; this then adjusts the container
        // margins for the new count.
        updatePageIndex();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        Logger.printLog(TAG, "onVisibilityChanged() visibility = " + visibility);
        if (visibility == VISIBLE) {
            // Streams are resumed only once room data is ready, since resumeStream looks up each
            // cell's user model.
            if (ZegoRoomManager.getInstance().isRoomDataPrepared()) {
                resumeStream();
            }

        }

    }

    @Override
    public void onCameraChanged(boolean benchVideoCameraEnable, String updateUserID, String streamId) {
        Logger.printLog(TAG, "onCameraChanged() called with: cameraEnabled = [" + benchVideoCameraEnable + "], streamId = [" + streamId + "]");
        // If no cell exists for the user, the event is dropped. Turning the camera off only
        // changes the play state, while turning it on also retries playback with the given stream
        // ID.
        ZegoStreamView baseVideoView = getVideoView(updateUserID);
        if (baseVideoView == null) return;
        baseVideoView.setPlayState(benchVideoCameraEnable);
        if (benchVideoCameraEnable) {
            tryPlayVideoStream(streamId, updateUserID, baseVideoView);
        }

    }

    @Override
    public void onMicChanged(String updateUserID, boolean micEnable) {
        ZegoStreamView baseVideoView = getVideoView(updateUserID);
        if (baseVideoView == null) return;
        baseVideoView.setMicEnable(micEnable);
    }

    @Override
    public void onPermissionChanged(String userId, long permission) {
        // Every cell in the strip is sent back to the bench, whichever user's permission changed.
        for (int i = 0; i < mColdBenchLayout.getChildCount(); i++) {
            BenchVideoCellView baseVideoView = (BenchVideoCellView) mColdBenchLayout.getChildAt(i);
            baseVideoView.backToBench();
        }
    }

    @Override
    public void layoutVideoViews() {
        // The list is sorted first so that each user's index gives its slot; for example, with a
        // viewWidth of 300 px, the user at index 2 gets a left margin of 600 px.
        mPresenter.sortVideoUsers();
        List<UserModel> userModels = mPresenter.getVideoUserList();
        Logger.printLog(TAG, "start layout videoViews," +
                "getChildCount：" + mColdBenchLayout.getChildCount() + "video user list size :" + userModels.size() + ",video user list :" + userModels);
        for (int i = 0; i < mColdBenchLayout.getChildCount(); i++) {
            ZegoStreamView baseVideoView = (ZegoStreamView) mColdBenchLayout.getChildAt(i);
            UserModel baseVideoViewUserModel = ZegoUserManager.getInstance().getUserModel(baseVideoView.getUserId());
            if (baseVideoViewUserModel != null) {
                int index = userModels.indexOf(baseVideoViewUserModel);
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) baseVideoView.getLayoutParams();
                if (index != -1)
                    params.leftMargin = viewWidth * index;
                else
                    params.leftMargin = viewWidth * (i);
                baseVideoView.setLayoutParams(params);
            } else {
                Logger.printLog(TAG, "layoutVideoViews() userModel is null i = " + i);
                // A cell whose user no longer exists is removed, and the layout restarts
                // recursively so that the remaining cells are placed against the updated child
                // list.
                mColdBenchLayout.removeView(baseVideoView);
                updatePageIndex();
                layoutVideoViews();
            }
        }
        Logger.printLog(TAG, "end layoutVideoViews");
    }

    @Override
    public void removeBenchVideoView(String currentUserID) {
        Logger.printLog(TAG, "removeVideoView() userId = " + currentUserID);
        BenchVideoCellView coldBenchVideoView = getVideoView(currentUserID);
        if (coldBenchVideoView != null) {
            // The cell goes to the cache, which resets it through cache(), before it leaves the
            // container.
            cacheView(coldBenchVideoView);
            mColdBenchLayout.removeView(coldBenchVideoView);
            updatePageIndex();
        }
    }

    @Override
    public void resetBenchVideoViewPosition(String benchUserID, String streamId) {
        BenchVideoCellView coldBenchVideoView = getVideoView(benchUserID);
        if (coldBenchVideoView != null) {
            Logger.printLog(TAG, "resetBenchVideoViewPosition() called : coldBenchVideoView.getStreamId() = ["
                    + coldBenchVideoView.getStreamId() + "], streamId = [" + streamId + "]");
            // Only the cell showing this exact stream is reset, so an event for another stream of
            // the same user leaves it alone.
            if (coldBenchVideoView.getStreamId().equals(streamId)) {
                coldBenchVideoView.backToBench();
            }
        }
    }

    @Override
    public void onStreamAdd(String streamUserID, String streamId) {
        Logger.printLog(TAG, "onStreamAdd() called with: userId = [" + streamUserID + "], streamId = [" + streamId + "]");
        // Auxiliary streams are ignored; bench cells play main streams only.
        if(ZegoStreamManager.isAuxStream(streamId))return;
        ZegoStreamView baseVideoView = getVideoView(streamUserID);

        if (baseVideoView != null) {
            UserModel userModel = ZegoUserManager.getInstance().getUserModel(streamUserID);
            if (userModel != null) {
                // The play state is refreshed from the camera flag before playback is retried with
                // the new stream ID.
                baseVideoView.setPlayState(userModel.isCameraEnable());
                tryPlayVideoStream(streamId, streamUserID, baseVideoView);
            } else {
                Logger.printLog(TAG, "onStreamAdd,userModel == nulll: ");
            }
        }
    }

    public void cacheView(BenchVideoCellView view) {
        // Because the size is checked before adding, the cache holds at most 21 cells, and any
        // further cell is simply not kept.
        if (cacheBaseVideoViews.size() <= 20) {
            cacheBaseVideoViews.add(view);
            view.cache();
        }
    }

    public BenchVideoCellView getCacheVideoView() {
        Logger.printLog(TAG, "getCacheVideoView() cacheBaseVideoViews size = " + cacheBaseVideoViews.size());
        BenchVideoCellView coldBenchVideoView;
        // Taking the last entry means removing it does not shift the rest of the list.
        if (cacheBaseVideoViews.size() > 0) {
            coldBenchVideoView = cacheBaseVideoViews.get(cacheBaseVideoViews.size() - 1);
            cacheBaseVideoViews.remove(cacheBaseVideoViews.size() - 1);
        } else {
            coldBenchVideoView = new BenchVideoCellView(mContext);

        }
        // The size is reapplied on every use, so recycled and newly built cells get the same
        // dimensions.
        coldBenchVideoView.setSize(viewWidth, viewHeight);
        return coldBenchVideoView;
    }

    public BenchVideoCellView getVideoView(String userId) {
        // A linear scan returns the first cell with a matching user ID, or null; every child is
        // cast to BenchVideoCellView, so the container must hold only such cells.
        for (int i = 0; i < mColdBenchLayout.getChildCount(); i++) {
            BenchVideoCellView baseVideoView = (BenchVideoCellView) mColdBenchLayout.getChildAt(i);
            if (baseVideoView.getUserId().equals(userId)) {
                return baseVideoView;
            }
        }
        return null;
    }

    /**
     * try to start play stream
     */
    private void tryPlayVideoStream(String streamId, String userId, ZegoStreamView baseVideoView) {
        Logger.printLog(TAG, "tryPlayVideoStream() called with: streamId = [" + streamId + "], userId = [" + userId + "], baseVideoView = [" + baseVideoView + "]");
        // Empty stream or user IDs end the call at once; resumeStream relies on this for cells
        // that have no stream.
        if (ZegoJavaUtil.isStringEmpty(streamId) ||
                ZegoJavaUtil.isStringEmpty(userId)) {
            return;
        }

        // A cell without a stream adopts the given one, so the equality check below then passes.
        if (ZegoJavaUtil.isStringEmpty(baseVideoView.getStreamId())) {
            baseVideoView.setStreamId(streamId);
        }

        // play stream with same streamID
        if (baseVideoView.getStreamId().equals(streamId)) {
            // visibility
            if (!mIsVideoMeeting && baseVideoView.getTextureView().getVisibility() == VISIBLE) {
                // Playback starts only outside video-meeting mode and while the cell's texture
                // view is visible, and the presenter performs the actual play call.
                Logger.printLog(TAG, "tryPlayVideoStream(),mIsVideoMeeting: " + mIsVideoMeeting);
                mPresenter.playVideo(streamId, baseVideoView.getTextureView());
            }
        }

    }

    /**
     * resume视频流，
     */
    private void resumeStream() {
        // In video-meeting mode the strip is hidden, so nothing is resumed.
        if (mIsVideoMeeting) return;
        for (int i = 0; i < mColdBenchLayout.getChildCount(); i++) {
            ZegoStreamView baseVideoView = (ZegoStreamView) mColdBenchLayout.getChildAt(i);
            String streamId = baseVideoView.getStreamId();
            String userId = null;
            // The mic state is refreshed only for cells that have a stream; for the others, userId
            // stays null and tryPlayVideoStream returns immediately.
            if (ZegoJavaUtil.strHasContent(streamId)) {
                userId = baseVideoView.getUserId();
                UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
                if (userModel != null)
                    baseVideoView.setMicEnable(userModel.isMicEnable());
                else
                    Logger.printLog(TAG, "resumeStream,userModel == null: ");
            }
            tryPlayVideoStream(streamId, userId, baseVideoView);
        }
    }


    /**
     * 切换会议模式，视频会议模式下隐藏等候区
     */
    public void setMeetingMode(boolean isVideoMeeting) {
        // The flag is set before resumeStream runs, so resuming sees audio mode. Streams are
        // resumed before the strip is made visible again.
        mIsVideoMeeting = isVideoMeeting;
        if (isVideoMeeting) {
            mColdBenchScrollView.setVisibility(GONE);
        } else {
            resumeStream();
            mColdBenchScrollView.setVisibility(VISIBLE);
        }
    }

    /**
     * 移除所有视频视图
     */
    @Override
    public void clearViews() {
        Logger.printLog(TAG, "clearViews() called");
        // Cells removed here bypass the reuse cache.
        mColdBenchLayout.removeAllViews();
    }


    @Override
    public void onStreamSoundUpdate(String streamId, float soundLevel) {
        for (int i = 0; i < mColdBenchLayout.getChildCount(); i++) {
            ZegoStreamView baseVideoView = (ZegoStreamView) mColdBenchLayout.getChildAt(i);
            // Every cell whose stream matches is updated, and post queues the update on the view's
            // message queue so it runs on the UI thread.
            if (streamId.equals(baseVideoView.getStreamId())) {
                String userId = baseVideoView.getUserId();
                // The threshold passed with the level is 3 for other users and 5 for the local
                // user.
                float valid = 3;
                if (ZegoUserManager.getInstance().isSelf(userId)) {//sound filter
                    valid = 5;
                }
                float finalValid = valid;
                post(() -> baseVideoView.updateSoundLevel(soundLevel, finalValid));
            }
        }
    }

    /**
     * Chooses one of three margin modes by cell count. With no cells, margins are zero and padding
     * is on. With 1 to 4 cells, startLeft/startTop margins are used and padding is on. With 5 or
     * more, only the top/bottom margins are kept and padding is off.
     */
    private void updatePageIndex() {
        Logger.printLog(TAG, "updatePageIndex,getChildCount(): " + mColdBenchLayout.getChildCount());
        if (mColdBenchLayout.getChildCount() == 0) {
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mColdBenchLayout.getLayoutParams();
            fl.topMargin = fl.bottomMargin =
                    fl.leftMargin = fl.rightMargin = 0;
            mColdBenchLayout.setLayoutParams(fl);
            mColdBenchScrollView.setHasPadding(true);
        } else if (mColdBenchLayout.getChildCount() <= MAX_CHILD_COUNT) {
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mColdBenchLayout.getLayoutParams();
            fl.topMargin = fl.bottomMargin = startTop;
            fl.leftMargin = fl.rightMargin = startLeft;
            mColdBenchLayout.setLayoutParams(fl);
            mColdBenchScrollView.setHasPadding(true);
        } else {
            FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams) mColdBenchLayout.getLayoutParams();
            fl.topMargin = fl.bottomMargin = startTop;
            fl.rightMargin = fl.leftMargin = 0;
            mColdBenchLayout.setLayoutParams(fl);
            mColdBenchScrollView.setHasPadding(false);
        }
    }

}
