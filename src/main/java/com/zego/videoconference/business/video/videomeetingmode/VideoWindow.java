/*
 * Shows one video cell per room participant whose microphone or camera is on, and shows a centred
 * empty-state text with an icon when no cells are present. The lifecycle methods and the user,
 * stream and network callbacks all funnel into a private add/remove pair. That pair keeps the list
 * of shown users and the cell children in step. It then re-runs the layout, which sorts users by
 * video weight and gives each cell a grid position and size from VideoViewUtils. Callbacks are
 * registered in onResume and removed in onPause, before the views are cleared, so no late callback
 * can re-add a cell to a paused window.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zego.videoconference.R;
import com.zego.videoconference.business.video.VideoViewClickListener;
import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.stream.IRemoteNetworkListener;
import com.zego.videoconference.model.stream.IStreamCallback;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.IUserCallback;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.utils.DisplayWindowUtils;
import com.zego.videoconference.utils.ZegoAndroidUtils;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implements the user, stream and remote-network listener interfaces so the managers can push
 * state changes straight into the cell grid.
 */
public class VideoWindow extends FrameLayout implements IUserCallback, IStreamCallback,
	IRemoteNetworkListener {

	private static final String TAG = "VideoWindow";
	private static final boolean DEBUG = false;

	// region field define

	private Context mContext;
	/**
	 * Gates stream playback: tryPlayVideoStream starts playing only while this is true.
	 */
	private boolean mIsVideoMeeting = true;
	/**
	 * Passed unchanged to VideoViewUtils as the layout mode for both size and position.
	 */
	private int mMode = 1;

	/**
	 * Users that currently have a cell, in the order that gives each cell its slot index in
	 * layoutVideoViews, which sorts this list first.
	 */
	private List<UserModel> mUserModels = new ArrayList<>();

	/**
	 * Handed to each cell when it is created, so changing it later affects only cells created
	 * afterwards.
	 */
	ZegoStreamView.DebugListener mDebugListener;
	private VideoViewClickListener videoViewClickListener;

	/**
	 * Created lazily, once, and then only attached or detached; checkEmptyBg detects the empty
	 * state by finding it at child index 0.
	 */
	private TextView mEmptyBg;
    // endregion

	// region go through life
	public void setVideoViewClickListener(VideoViewClickListener videoViewClickListener) {
		// The close-click lambda on each cell reads this field when the click happens, so it must
		// be set before any cell's close button can be pressed.
		this.videoViewClickListener = videoViewClickListener;
	}

	public VideoWindow(Context context) {
		this(context, null);
	}

	public VideoWindow(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public VideoWindow(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// Every window starts in the empty state; the first addVideoView detaches this view again.
		setEmptyBgVisible(true);
	}

	/**
	 * Rebuilds the grid from the user manager's current list, adding a cell for each user with mic
	 * or camera on, and only then starts listening for changes.
	 */
	public void onResume() {
		Logger.printLog(TAG,"onResume() called");
		setVisibility(View.VISIBLE);
		List<UserModel> userModels = ZegoUserManager.getInstance().getUserModels();
		for (UserModel userModel : userModels) {
		    if (userModel.isMicEnable() || userModel.isCameraEnable()) {
		        addView(userModel);
            }
		}
		registerCallback();
	}

	public void onPause() {
		Logger.printLog(TAG,"onPause() called");
		setVisibility(View.GONE);
		// Unregistering before clearing prevents a callback that arrives between the two steps
		// from adding a cell to the cleared, hidden window.
		unRegisterCallback();
		clearViews();
	}

	public void registerCallback() {
        Logger.printLog(TAG,"registerCallback() called");
		ZegoUserManager.getInstance().registerUserCallback(VideoWindow.this);
		ZegoStreamManager.getInstance().registerStreamCallback(VideoWindow.this);
		ZegoStreamManager.getInstance().addRemoteNetworkListener(VideoWindow.this);
	}

	public void unRegisterCallback() {
        Logger.printLog(TAG,"unRegisterCallback() called");
		ZegoUserManager.getInstance().unRegisterUserCallback(VideoWindow.this);
		ZegoStreamManager.getInstance().unRegisterStreamCallback(VideoWindow.this);
		ZegoStreamManager.getInstance().removeRemoteNetworkListener(VideoWindow.this);
	}
    // endregion

	// region add/remove cell view
	public NormalVideoCellView addVideoView(UserModel userModel) {
		// Detaches the empty view first, so checkEmptyBg turns false as soon as the first cell is
		// added. The cell is appended after any existing cells, and its camera and mic flags are
		// copied from the model. Playback and layout are left to the caller.
		Logger.printLog(TAG,"addVideoView() called with: userModel = [" + userModel + "]");
		setEmptyBgVisible(false);

		// 初始化VideoView
		String userId = userModel.getUserId();
		Logger.printLog(TAG,"addVideoView() userModel = " + userModel.getSimpleMessage());
		NormalVideoCellView baseVideoView = getCacheBaseVideoView();
		baseVideoView.setUserId(userId);
		baseVideoView.setStreamId(userModel.getVideoStreamId());
		baseVideoView.setUserName(userModel);
		baseVideoView.setPlayState(userModel.isCameraEnable());
		baseVideoView.setMicEnable(userModel.isMicEnable());
		baseVideoView.setOnCloseClickListener((view) -> videoViewClickListener.onViewClicked(view.getUserId(), view.getStreamId()));

		baseVideoView.setDebugListener(mDebugListener);
		addView(baseVideoView);
		return baseVideoView;
	}

	public void setDebugListener(ZegoStreamView.DebugListener debugListener) {
		this.mDebugListener = debugListener;
	}

	/**
	 * Toggles a cell's play state for a user who stays on screen because their mic is on. Playback
	 * is attempted only when the camera turns on; turning it off just updates the cell's state
	 * here.
	 */
	private void updateVideoView(boolean cameraEnabled, String userId, String streamId) {
		Logger.printLog(TAG,"onCameraChanged() called with: cameraEnabled = [" + cameraEnabled + "], userId = ["
			+ userId + "], streamId = [" + streamId + "]");

		if (checkEmptyBg()) {
			return;
		}

		NormalVideoCellView videoView = getVideoView(userId);
		if (videoView == null) {
			return;
		}
		videoView.setPlayState(cameraEnabled);

		if (cameraEnabled) {
			tryPlayVideoStream(streamId, userId, videoView);
		}
	}

	/**
	 * Detaches only the cell; callers remove the user from mUserModels themselves. The empty view
	 * comes back only when no child of any kind is left.
	 */
	public void removeVideoView(String userId) {
		Logger.printLog(TAG,"removeVideoView() userId = " + userId);
		NormalVideoCellView videoView = getVideoView(userId);
		if (videoView != null) {
			removeView(videoView);
		}
		if (getChildCount() == 0) {
			setEmptyBgVisible(true);
		}
	}

	/**
	 * Linear search by user id that stops at the first child that is not a cell. While the empty
	 * view sits at index 0 it returns null at once, with no scan.
	 */
	public NormalVideoCellView getVideoView(String userId) {
		if (checkEmptyBg()) {
			Logger.printLog(TAG, "getVideoView,emptyBg: " + true);
			return null;
		}
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			if (!(getChildAt(i) instanceof NormalVideoCellView)) {
				break;
			}
			NormalVideoCellView baseVideoView = (NormalVideoCellView) getChildAt(i);
			if (baseVideoView.getUserId().equals(userId)) {
				return baseVideoView;
			}
		}
		return null;
	}

	/**
	 * Always builds a fresh cell; no view is reused.
	 */
	public NormalVideoCellView getCacheBaseVideoView() {
		return new NormalVideoCellView(mContext);
	}
    // endregion

	// region layout views
	public void layoutVideoViews() {
		// Gives each cell the slot of its user in the weight-sorted mUserModels list. A cell whose
		// user is no longer known to the user manager is detached, and the whole pass restarts so
		// that count and slots are recomputed. An expanded cell keeps its current position and
		// size but still records its grid slot as its origin. It is moved to the front at the end,
		// so it draws over the others.
		Logger.printLog(TAG,"layoutVideoViews() called");
		if (checkEmptyBg()) {
			return;
		}

		sortVideoUsers();

		double realWindowWidth = DisplayWindowUtils.getDisplayWidth();
		double realWindowHeight = DisplayWindowUtils.getDisplayHeight();
		int count = getChildCount();
		double[] viewSize = VideoViewUtils.getViewSize(count, realWindowWidth, realWindowHeight, 0, mMode);
		NormalVideoCellView expandedView = null;
		for (int i = 0; i < count; i++) {
			if (!(getChildAt(i) instanceof NormalVideoCellView)) {
				break;
			}
			NormalVideoCellView videoView = (NormalVideoCellView) getChildAt(i);
			UserModel userModel = ZegoUserManager.getInstance().getUserModel(videoView.getUserId());
			if (userModel == null) {
				Logger.printLog(TAG,"layoutVideoViews() userModel is null i = " + i);
				removeView(videoView);
				layoutVideoViews();
				return;
			}

			// Stays -1 if the user has a cell but is not in mUserModels, and that value is still
			// passed to getViewPosition.
			int index = -1;
			for (int j = mUserModels.size() - 1; j >= 0; j--) {
				if (mUserModels.get(j).getUserId().equals(userModel.getUserId())) {
					index = j;
					break;
				}
			}

			double[] pos = VideoViewUtils.getViewPosition(count, realWindowWidth,
				realWindowHeight, index, mMode);

			Logger.printLog(TAG,"layoutVideoViews()"
				+ " index = " + index
				+ ",user:" + userModel.getSimpleMessage()
				+ ", viewSize = " + viewSize[0] + "," + viewSize[1]
				+ ", left = " + pos[0]
				+ ", top = " + pos[1]
				+ ", isExpend = " + videoView.isExpanded());

			if (videoView.isExpanded()) {
				expandedView = videoView;
			} else {
				videoView.setPosition((int) pos[0], (int) pos[1]);
				videoView.setSize((int) viewSize[0], (int) viewSize[1]);
			}
			videoView.setOriginPosition((int) pos[0], (int) pos[1]);
			videoView.setOriginSize((int) viewSize[0], (int) viewSize[1]);
		}

		// 展开的视图放到最前展示
		if (expandedView != null) {
			expandedView.bringToFront();
		}

		Logger.printLog(TAG, "end LayoutVideoViews");
	}

	/**
	 * Does nothing if either id is empty. Otherwise the cell always records the stream id, but the
	 * stream is started only in video-meeting mode and only when the cell's texture view is
	 * visible, using the fill mode from preferences.
	 */
	private void tryPlayVideoStream(String streamId, String userId, NormalVideoCellView baseVideoView) {
		Logger.printLog(TAG,"tryPlayVideoStream() called with:"
			+ " streamId = [" + streamId + "]"
			+ ", userId = [" + userId + "]"
			+ ", baseVideoView = [" + baseVideoView + "]");
		if (ZegoJavaUtil.isStringEmpty(streamId)
			|| ZegoJavaUtil.isStringEmpty(userId)) {
			return;
		}

		baseVideoView.setStreamId(streamId);

		Logger.printLog(TAG, "tryPlayVideoStream()"
				+ "  mIsVideoMeeting = " + mIsVideoMeeting
				+ ", visible = " + (baseVideoView.getTextureView().getVisibility() == View.VISIBLE)
		);

		if (mIsVideoMeeting
			&& baseVideoView.getTextureView().getVisibility() == View.VISIBLE) { // 处于视频会议模式

			ZegoStreamManager.getInstance().startPlay(streamId,
				baseVideoView.getTextureView(),
				ZegoPreferenceManager.getInstance().getVideoFillMode());

		}
	}

	public void setMeetingMode(boolean isVideoMeeting) {
		Logger.printLog(TAG, "setMeetingMode() called with: isVideoMeeting = [" + isVideoMeeting + "]");

		mIsVideoMeeting = isVideoMeeting;
	}

	/**
	 * Clears the user list and all children together, then re-adds the empty view, which becomes
	 * child 0 again.
	 */
	public void clearViews() {
		mUserModels.clear();
		removeAllViews();
		setEmptyBgVisible(true);
	}

	/**
	 * A cell whose stream id has no content is passed a null user id, so tryPlayVideoStream
	 * returns early for it. Cells are walked from the last child back to the first.
	 */
	private void resumeStream() {
		Logger.printLog(TAG,"resumeStream() ");
		if (!mIsVideoMeeting
				|| checkEmptyBg()) {
			return;
		}

		Logger.printLog(TAG, "resumeStream() called");

		int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			if (!(getChildAt(i) instanceof NormalVideoCellView)) {
				break;
			}

			NormalVideoCellView baseVideoView = (NormalVideoCellView) getChildAt(i);
			String userId = null;
			if (ZegoJavaUtil.strHasContent(baseVideoView.getStreamId())) {
				userId = baseVideoView.getUserId();
			}
			tryPlayVideoStream(baseVideoView.getStreamId(),
				userId, baseVideoView);
		}
	}
    // endregion

	// region empty bg
	private void createEmptyBg() {
        // setCompoundDrawables needs the drawable to have bounds, so they are set to its minimum
        // size before it is attached above the text.
        Logger.printLog(TAG,"createEmptyBg() ");
		TextView emptyBg = new TextView(mContext);
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = ZegoAndroidUtils.dp2px(mContext, 120);
		emptyBg.setGravity(Gravity.CENTER);
		emptyBg.setText(R.string.video_empty_tips);
		emptyBg.setLineSpacing(ZegoAndroidUtils.dp2px(getContext(), 7), 1.0f);
		emptyBg.setIncludeFontPadding(false);
		emptyBg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		emptyBg.setTextColor(getResources().getColor(R.color.video_window_empty_text_color));
		Drawable drawable = getResources().getDrawable(R.mipmap.video_meeting_empty);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		emptyBg.setCompoundDrawables(null, drawable, null, null);
		emptyBg.setCompoundDrawablePadding(ZegoAndroidUtils.dp2px(mContext, 18));
		mEmptyBg = emptyBg;
		mEmptyBg.setLayoutParams(params);
	}

	/**
	 * ViewGroup.addView throws if the view already has a parent, so true is passed only while the
	 * empty view is detached: at construction, after removeAllViews, or when the child count has
	 * dropped to zero.
	 */
	private void setEmptyBgVisible(boolean visible) {
		Logger.printLog(TAG,"setEmptyBgVisible() ");
		if (mEmptyBg == null) {
			createEmptyBg();
		}

		if (visible) {
			addView(mEmptyBg);
		} else {
			removeView(mEmptyBg);
		}
	}

	private boolean checkEmptyBg() {
		// The empty view is only ever added to a layout with no children, so its presence always
		// shows up at index 0.
		return getChildCount() > 0 && getChildAt(0) instanceof TextView;
	}
    // endregion

	// region views
	private void addView(UserModel userModel) {
		// Guards against duplicates by user id, so repeated callbacks for the same user create one
		// cell. A new user is appended to mUserModels, gets a cell and a play attempt, and then
		// the whole grid is laid out again.
		if (getVideoView(userModel.getUserId()) == null) {
			mUserModels.add(userModel);

			Logger.printLog(TAG, "addView() userId = " + userModel.getUserId()
				+ ", " + mUserModels.size());

			NormalVideoCellView videoView = addVideoView(userModel);
			tryPlayVideoStream(videoView.getStreamId(), videoView.getUserId(), videoView);
			layoutVideoViews();
		}
	}

	/**
	 * Removes the first model with this id. The break is needed because removing from an ArrayList
	 * inside a for-each loop and then continuing would throw ConcurrentModificationException. The
	 * cell is removed and the grid relaid out only when a model was found.
	 */
	private void removeView(String userId) {
		boolean removeSuccess = false;
		for (UserModel userModel : mUserModels) {
			if (userId.equals(userModel.getUserId())) {
				mUserModels.remove(userModel);
				removeSuccess = true;
				break;
			}
		}

		Logger.printLog(TAG, "removeView() removeSuccess = " + removeSuccess
			+ ", userId = " + userId
			+ mUserModels.size());

		if (removeSuccess) {
			removeVideoView(userId);
			layoutVideoViews();
		}
	}

	public void sortVideoUsers() {
		Logger.printLog(TAG,"sortVideoUsers() ");
		// Sorts ascending by video weight and reduces the long difference to its sign rather than
		// casting it to int. For example, weights 5 and 2 give a difference of 3, which returns 1,
		// so the weight-2 user sorts first.
		Collections.sort(mUserModels, (userModel, other) -> {
			long value = userModel.getVideoWeight() - other.getVideoWeight();
			if (value == 0) {
				return 0;
			}
            return (value > 0) ? 1 : -1;
        });
	}
    // endregion

	// region IUserCallback
	@Override
	public void onCameraChanged(String userId, boolean cameraEnabled, boolean userSelf) {
		// A cell exists while mic or camera is on. If the mic is on, the cell survives a camera
		// change and only its play state is updated. If the mic is off, the camera alone decides
		// whether the cell is added or removed.
		Logger.printLog(TAG,"onCameraChanged() called with: userId = [" + userId + "], enable = [" + cameraEnabled + "], selfSwitch = [" + userSelf + "]");


		UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
		if (userModel == null) {
			return;
		}
		if (userModel.isMicEnable()) {
			updateVideoView(cameraEnabled, userId, userModel.getVideoStreamId());
		} else {
			if (cameraEnabled) {
			    addView(userModel);
			} else {
			    removeView(userId);
			}
		}
	}

	/**
	 * Mirrors onCameraChanged. With the camera off, the mic decides whether the cell exists; with
	 * the camera on, only the mic indicator of the matching cell changes.
	 */
	@Override
	public void onMicChanged(String userId, boolean micEnabled, boolean userSelf) {
		Logger.printLog(TAG,"onMicChanged() called with: userId = [" + userId + "], enable = [" + micEnabled + "], selfSwitch = [" + userSelf + "]");
		UserModel userModel = ZegoUserManager.getInstance().getUserModel(userId);
		if (userModel == null) {
			return;
		}
		if (!userModel.isCameraEnable()) {
		    if (micEnabled) {
		        addView(userModel);
            } else {
		        removeView(userId);
            }
		} else {
			int count = getChildCount();
			for (int i = count - 1; i >= 0; i--) {
				if (!(getChildAt(i) instanceof NormalVideoCellView)) {
					break;
				}
				NormalVideoCellView baseVideoView = (NormalVideoCellView)getChildAt(i);
				if (userId.equals(baseVideoView.getUserId())) {
					baseVideoView.setMicEnable(micEnabled);
				}
			}
		}
	}


	@Override
	public void onPermissionChanged(String userId, long permission, boolean userSelf) {
		Logger.printLog(TAG,"onPermissionChanged() called with: userId = [" + userId + "], permissions = [" + permission + "], selfSwitch = [" + userSelf + "]");
	}

	@Override
	public void onSpeakerChanged(String userId, boolean speakerEnabled) {

	}


	@Override
	public void onUserEnterRoom(UserModel userModel,  boolean isUpdate) {
        Logger.printLog(TAG,"onUserEnterRoom() called with: userModel = [" + userModel + "], updated = [" + isUpdate + "]");
		// Users who join with both mic and camera off get no cell until one of them turns on.
		if (userModel.isMicEnable() || userModel.isCameraEnable()) {
			addView(userModel);
		}
	}

	@Override
	public void onUserExitRoom(String userId, String userName) {
	    Logger.printLog(TAG,"onUserExitRoom() called with: userId = [" + userId + "], userName = [" + userName + "]");
		// Safe to call for users without a cell; removeView does nothing when the id is not in
		// mUserModels.
		removeView(userId);
	}

	@Override
	public void onSoundLevelUpdate(String streamId, float level) {

		// Matches cells by stream id and scales the level by 5 for the local user and by 3 for
		// others. The update is posted to the view's message queue, so the cell is redrawn on the
		// UI thread.
		if (checkEmptyBg()) {
			return;
		}
		int count = getChildCount();
		for (int i = count - 1; i >= 0; i--) {
			if (!(getChildAt(i) instanceof NormalVideoCellView)) {
				break;
			}
			NormalVideoCellView baseVideoView = (NormalVideoCellView)getChildAt(i);
			if (streamId.equals(baseVideoView.getStreamId())) {
				String userId = baseVideoView.getUserId();
				final float ratio = ZegoUserManager.getInstance().isSelf(userId) ? 5.0f : 3.0f;
				post(() -> baseVideoView.updateSoundLevel(level, ratio));
			}
		}
	}
	// endregion

	// region IStreamCallback
	@Override
	public void onStreamAdd(String userId, String streamId) {
		Logger.printLog(TAG,"onStreamAdd() called with: userId = [" + userId + "], streamId = [" + streamId + "]");

		// Auxiliary streams are ignored. A main stream is played only if its user already has a
		// cell; otherwise the stream id is picked up when the cell is created.
		if (ZegoStreamManager.isAuxStream(streamId)) {
			// 辅流，不予处理
			return;
		}

		NormalVideoCellView videoView = getVideoView(userId);
		if (videoView == null) {
			return;
		}
		tryPlayVideoStream(streamId, userId, videoView);
	}

	@Override
	public void onStreamRemove(String userId, String streamId) {
		// 不予处理，通过退房间调用removeView清除VideoView
	}
	// endregion

	// region IRemoteNetworkListener
	@Override
	public void onQualityChange(String streamId, boolean isWeakNetwork) {
		// Maps the video stream back to its user, then to that user's cell. If either lookup
		// fails, the event is dropped.
		UserModel userModel = ZegoUserManager.getInstance().getUserIdByVideoStreamId(streamId);
		if (userModel == null) return;
		NormalVideoCellView videoView = getVideoView(userModel.getUserId());
		if (videoView == null) {
			return;
		}

		videoView.showWeakNetworkIcon(isWeakNetwork);
	}
	// endregion

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On ACTION_DOWN, if any cell is expanded, the parent is told not to intercept and true is
		// returned. This makes the view consume the gesture, so its later events of the gesture
		// arrive here rather than being taken by a scrolling parent. The scan stops at the first
		// child that is not a cell.
		boolean superResult = super.onTouchEvent(event);
		boolean neadInterception = false;
		int action = event.getActionMasked();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
					NormalVideoCellView videoView = null;
					for (int i = 0; i < getChildCount(); i++) {
						if (!(getChildAt(i) instanceof NormalVideoCellView)) {
							break;
						}
						videoView = (NormalVideoCellView) getChildAt(i);
						if (videoView.isExpanded()) {
							// an expanded view keeps the touch sequence from the parent
							getParent().requestDisallowInterceptTouchEvent(true);
							neadInterception = true;
							break;
						}
					}
		}
		return superResult || neadInterception;
	}
}
