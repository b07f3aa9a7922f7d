/*
 * Drives the meeting screen: onViewCreated binds the views, builds the stage and waiting-strip
 * presenters over the shared MeetingPresenter, wires the tool buttons and registers with the
 * courseware manager. onMeetingDataReady, called by the presenter or by onViewCreated when the
 * data came first, registers this fragment once with the user, video module, room and message
 * sources, guarded by mMeetingShown. Those callbacks then keep the member list, the chat, the
 * shared screen and the device lock in step. releaseMeeting undoes those registrations at most
 * once, on kick-out, on leave and when the view is destroyed. Leaving stops the capture window
 * service and finishes the activity.
 */
package com.zego.videoconference.business.activity.meeting;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.message.IZegoMessageCallback;
import com.zego.message.ZegoMessage;
import com.zego.message.ZegoMessageModel;
import com.zego.videoconference.R;
import com.zego.videoconference.adapter.ChatWindowAdapter;
import com.zego.videoconference.adapter.MembersAdapter;
import com.zego.videoconference.business.BaseView;
import com.zego.videoconference.business.activity.BaseActivity;
import com.zego.videoconference.business.chat.ChatMessageModel;
import com.zego.videoconference.business.courseware.CoursewareLayout;
import com.zego.videoconference.business.setting.AboutWindow;
import com.zego.videoconference.business.setting.MoreWindow;
import com.zego.videoconference.business.setting.SettingWindow;
import com.zego.videoconference.business.toolbar.IToolBarCallback;
import com.zego.videoconference.business.toolbar.avdevicewindow.AvDevicesWindow;
import com.zego.videoconference.business.video.VideoViewClickListener;
import com.zego.videoconference.business.video.ZegoStreamView;
import com.zego.videoconference.business.video.coldbench.ColdBenchPresenter;
import com.zego.videoconference.business.video.coldbench.ColdBenchWindow;
import com.zego.videoconference.business.video.screenshare.CaptureWindowService;
import com.zego.videoconference.business.video.screenshare.ScreenShareWindowView;
import com.zego.videoconference.business.video.stagevideo.StageVideoPresenter;
import com.zego.videoconference.business.video.stagevideo.StageVideoWindow;
import com.zego.videoconference.business.video.videomeetingmode.NormalVideoCellView;
import com.zego.videoconference.business.video.videomeetingmode.StreamDebugWindow;
import com.zego.videoconference.business.video.videomeetingmode.VideoAudioWindow;
import com.zego.videoconference.model.courseware.ICourseCallback;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.videoconference.model.courseware.ZegoCoursewareWrapper;
import com.zego.videoconference.model.room.RoomInfoCallback;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.user.IUserCallback;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.model.videomodule.IVideoModuleCallback;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.utils.StorageUtils;
import com.zego.videoconference.utils.ToastUtils;
import com.zego.videoconference.utils.Utils;
import com.zego.videoconference.widget.dialog.ZegoAlertDialog;
import com.zego.videoconference.widget.dialog.ZegoMeetingDialog;
import com.zego.zegosdk.Logger.Logger;

import cn.galtalin.sdk.v0.ZLJoinMeetingUIConfig;
import cn.galtalin.sdk.v0.ZLRunningMeeting;

/**
 * The meeting screen. The video windows (grid with its audio-only view, or stage with the waiting
 * strip), the screen share, the member list, the chat and the drawers (settings, more, about, the
 * device popup) are shown once the meeting's data is ready. Leaving always goes through
 * leaveRoom, which closes the screen.
 */
public class MeetingFragment extends Fragment implements BaseView<MeetingPresenter>, IToolBarCallback,
        VideoViewClickListener, ZegoStreamView.DebugListener, SettingWindow.SettingWindowListener,
        MoreWindow.MoreWindowCallBack, AboutWindow.AboutWindowListener, AvDevicesWindow.AvDeviceListener,
        IUserCallback, IVideoModuleCallback, RoomInfoCallback, IZegoMessageCallback, ICourseCallback {

    private static final String TAG = "MeetingFragment";
    /**
     * onRequestPermissionsResult tells the mic request from the camera request by these codes, so
     * the two must stay different.
     */
    private static final int REQUEST_AUDIO_PERMISSION = 1001;
    private static final int REQUEST_VIDEO_PERMISSION = 1002;

    /**
     * onViewCreated passes whatever this holds at that moment to the stage and waiting-strip
     * presenters and to the courseware layout, so setPresenter has to come first for them to see
     * it.
     */
    private MeetingPresenter mPresenter;
    /**
     * Built in onViewCreated over their windows; their callbacks are registered in
     * onMeetingDataReady and dropped in releaseMeeting.
     */
    private StageVideoPresenter mStageVideoPresenter;
    private ColdBenchPresenter mColdBenchPresenter;
    /**
     * Attached in onViewCreated and detached in onDestroyView; it receives the document,
     * whiteboard and guide window calls this fragment forwards.
     */
    private CoursewareLayout mCourseware;

    private View mTitleBar;
    private TextView mTitleView;
    private View mToolBar;
    private StageVideoWindow mStageVideoWindow;
    private VideoAudioWindow mVideoAudioWindow;
    private ColdBenchWindow mColdBenchWindow;
    private ScreenShareWindowView mScreenShareWindowView;
    private StreamDebugWindow mStreamDebugWindow;
    private SettingWindow mSettingWindow;
    private MoreWindow mMoreWindow;
    private AboutWindow mAboutWindow;
    private AvDevicesWindow mAvDevicesWindow;

    /**
     * Members drawer, toggled by the members tool button; its list is filtered by the search text
     * after every edit.
     */
    private View mMembersWindow;
    private EditText mMembersSearch;
    private MembersAdapter mMembersAdapter;

    /**
     * Chat drawer: rows sent from here are added as sending and updated later by onSendMessage,
     * matched by their seq.
     */
    private View mChatWindow;
    private RecyclerView mChatList;
    private EditText mChatInput;
    private ChatWindowAdapter mChatAdapter;

    /**
     * true: the grid of videos (with its audio-only view); false: the stage with the waiting strip.
     */
    private boolean mIsVideoMeeting = true;
    /**
     * Set while the windows follow the meeting, between the data being ready and the release.
     */
    private boolean mMeetingShown;
    /**
     * Set when showShareFloatWindow asked the capture window service to show its floating window;
     * disMissShareFloatWindow sends the hide request only while this is set, then clears it.
     */
    private boolean mShareFloatShown;
    /**
     * Set when the meeting API opened the screen (ZLRunningMeeting.startDefaultMeetingUI).
     */
    private ZLJoinMeetingUIConfig mUiConfig;

    public static MeetingFragment newInstance() {
        return new MeetingFragment();
    }

    @Override
    public void setPresenter(MeetingPresenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Checked by onMeetingDataReady so a ready notice that arrives before the view exists, or
     * after the fragment is removed, changes nothing.
     */
    @Override
    public boolean isActive() {
        return isAdded() && getView() != null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_meeting, container, false);
    }

    /**
     * Binds the views and wires the listeners; the meeting's windows are filled only through
     * onMeetingDataReady.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mTitleBar = view.findViewById(R.id.meeting_title_bar);
        mTitleView = view.findViewById(R.id.meeting_title);
        mToolBar = view.findViewById(R.id.meeting_tool_bar);
        mStageVideoWindow = view.findViewById(R.id.stage_video_window);
        mVideoAudioWindow = view.findViewById(R.id.video_audio_window);
        mColdBenchWindow = view.findViewById(R.id.cold_bench_window);
        mScreenShareWindowView = view.findViewById(R.id.screen_share_window);
        mStreamDebugWindow = view.findViewById(R.id.stream_debug_window);
        mSettingWindow = view.findViewById(R.id.setting_window);
        mMoreWindow = view.findViewById(R.id.more_window);
        mAboutWindow = view.findViewById(R.id.about_window);
        mAvDevicesWindow = view.findViewById(R.id.av_devices_window);
        mMembersWindow = view.findViewById(R.id.members_window);
        mMembersSearch = view.findViewById(R.id.members_search);
        mChatWindow = view.findViewById(R.id.chat_window);
        mChatList = view.findViewById(R.id.chat_list);
        mChatInput = view.findViewById(R.id.chat_input);

        // Each presenter is built over its window and the meeting presenter and then attached; the
        // stage window also gets this fragment. Their callbacks are registered later, in
        // onMeetingDataReady.
        mStageVideoPresenter = new StageVideoPresenter(mStageVideoWindow, mPresenter);
        mStageVideoPresenter.attachView(mStageVideoWindow);
        mStageVideoWindow.attachFragment(this);
        mColdBenchPresenter = new ColdBenchPresenter(mColdBenchWindow, mPresenter);
        mColdBenchPresenter.attachView(mColdBenchWindow);

        // Grid cells report close-button taps to onViewClicked and debug requests to
        // onStreamDebug; a tap on the grid itself toggles the title bar and tool bar.
        mVideoAudioWindow.setVideoViewClickListener(this);
        mVideoAudioWindow.setDebugListener(this);
        mVideoAudioWindow.setOnClickListener(v -> updateTitleBarVisibility());
        // A tap on a cell of the waiting strip puts its user on the stage.
        mColdBenchWindow.setVideoViewClickListener((userId, streamId) ->
                ZegoVideoModuleManager.getInstance().createVideoModule(userId));
        // The shared screen also reports debug requests to onStreamDebug, and a tap on it toggles
        // the bars just like the grid.
        mScreenShareWindowView.setDebugListener(this);
        mScreenShareWindowView.setOnClickListener(v -> updateTitleBarVisibility());
        // Only a shown share takes touches (its views keep them); otherwise they reach the videos.
        mScreenShareWindowView.setClickable(false);
        // Each drawer calls back into this fragment through the listener interfaces implemented
        // further down.
        mSettingWindow.setLogoutListener(this);
        mMoreWindow.setCallBack(this);
        mAboutWindow.setAboutWindowListener(this);
        mAvDevicesWindow.setAvDeviceListener(this);

        mMembersAdapter = new MembersAdapter(getContext());
        RecyclerView membersList = view.findViewById(R.id.members_list);
        membersList.setLayoutManager(new LinearLayoutManager(getContext()));
        membersList.setAdapter(mMembersAdapter);
        // Filters the member list after every edit; only the final text matters, so the two other
        // watcher methods stay empty.
        mMembersSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The adapter's Filter does the matching; an empty search text is passed on as it
                // is.
                mMembersAdapter.getFilter().filter(s.toString());
            }
        });

        mChatAdapter = new ChatWindowAdapter(getContext());
        mChatList.setLayoutManager(new LinearLayoutManager(getContext()));
        mChatList.setAdapter(mChatAdapter);
        // The send button posts the chat input; the Enter key is not wired here.
        view.findViewById(R.id.chat_send).setOnClickListener(v -> sendChatMessage());

        view.findViewById(R.id.meeting_leave).setOnClickListener(v -> showLeaveRoomDialog());
        view.findViewById(R.id.meeting_setting).setOnClickListener(v -> showSettingWindow());
        // Opens the device popup when it is not visible and closes it otherwise;
        // showAvDevicesWindow initialises or unregisters it to match.
        view.findViewById(R.id.meeting_tool_devices).setOnClickListener(v -> showAvDevicesWindow(mAvDevicesWindow.getVisibility() != View.VISIBLE));
        view.findViewById(R.id.meeting_tool_members).setOnClickListener(v -> onMemberListClick());
        view.findViewById(R.id.meeting_tool_chat).setOnClickListener(v -> onChatClick());
        view.findViewById(R.id.meeting_tool_share).setOnClickListener(v -> onCaptureClicked());
        // Each tap flips the layout based on the current mIsVideoMeeting: the grid becomes the
        // stage, and the stage becomes the grid.
        view.findViewById(R.id.meeting_tool_layout).setOnClickListener(v -> onSwitchMeetingMode(!mIsVideoMeeting));
        // The audio-only toggle reads its current state from the room manager, not from a field
        // here.
        view.findViewById(R.id.meeting_tool_audio_only).setOnClickListener(v ->
                ZegoRoomManager.getInstance().setAudioOnly(!ZegoRoomManager.getInstance().isAudioOnly()));
        // The more drawer is closed again by onBackgroundClick, enterAbout, exitRoom and
        // enterShare.
        view.findViewById(R.id.meeting_tool_more).setOnClickListener(v -> mMoreWindow.setVisibility(View.VISIBLE));
        view.findViewById(R.id.meeting_tool_file).setOnClickListener(v -> onFileBtnClicked());
        view.findViewById(R.id.meeting_tool_whiteboard).setOnClickListener(v -> onWhiteBoardBtnClicked());
        view.findViewById(R.id.meeting_tool_graffiti).setOnClickListener(v -> onGraffitiClick());
        // The shared documents and the whiteboard, shown as the courseware manager says.
        mCourseware = view.findViewById(R.id.meeting_courseware);
        // The courseware layout gets this fragment and the meeting presenter.
        mCourseware.attach(this, mPresenter);
        // Registered for the whole life of the view, unlike the callbacks in onMeetingDataReady;
        // onDestroyView unregisters it.
        ZegoCoursewareManager.getInstance().registerCallback(this);

        // Null when the screen was not opened through the meeting API, and applyUiConfig then does
        // nothing.
        mUiConfig = (ZLJoinMeetingUIConfig) requireActivity().getIntent().getSerializableExtra(ZLRunningMeeting.EXTRA_UI_CONFIG);
        // Applied at once so hidden entries never show; it runs again in onMeetingDataReady and on
        // each bar toggle, because those steps change the title or the tool bar.
        applyUiConfig();

        // The data may be ready before the screen is: the presenter's notice then found no view.
        if (ZegoRoomManager.getInstance().isRoomDataPrepared()) {
            onMeetingDataReady();
        }
    }

    @Override
    public void onDestroyView() {
        // releaseMeeting runs first so the managers drop this fragment before its views go; it
        // returns at once if the meeting was already released.
        releaseMeeting();
        ZegoCoursewareManager.getInstance().unRegisterCallback(this);
        // Detached after its manager callback is removed, so no courseware notice is forwarded to
        // a detached layout.
        mCourseware.detach();
        super.onDestroyView();
    }

    // region room lifecycle

    /**
     * Shows the meeting once its data is ready, and tells the room the devices the user entered
     * with, which starts publishing. A device without its permission stays off.
     */
    public void onMeetingDataReady() {
        Logger.printLog(TAG, "onMeetingDataReady() called, shown = " + mMeetingShown);
        // A notice with no view does nothing here; onViewCreated calls this method again if the
        // data is already prepared by then.
        if (!isActive()) {
            return;
        }
        mTitleView.setText(ZegoRoomManager.getInstance().getRoomName());
        // Registration happens once per shown meeting: a second ready notice only refreshes the
        // views below. releaseMeeting clears the flag, so a later call would register again.
        if (!mMeetingShown) {
            mMeetingShown = true;
            ZegoUserManager.getInstance().registerUserCallback(this);
            ZegoVideoModuleManager.getInstance().attachVideoModuleCallback(this);
            ZegoRoomManager.getInstance().addRoomInfoCallback(this);
            ZegoMessage.getInstance().registerCallback(this);
            mStageVideoPresenter.registerCallback();
            mColdBenchPresenter.registerCallback();
        }
        UserModel self = ZegoUserManager.getInstance().getUserModel();
        // The member list learns whether the own user is a manager before it gets every user, so
        // the rows are built knowing that.
        mMembersAdapter.setIsMaster(self.isManager());
        mMembersAdapter.setData(ZegoUserManager.getInstance().getUserModels());
        mSettingWindow.updateViews();
        // Applied again because the title was just set to the room name; a customized title from
        // the config replaces it once more.
        applyUiConfig();
        // Reapplies the current mode, the grid unless the user switched, so the windows match
        // mIsVideoMeeting now that they have data.
        onSwitchMeetingMode(mIsVideoMeeting);
        mStageVideoPresenter.updateVideoViews();
        mColdBenchPresenter.updateVideoViews();
        // A share already running when the data arrives is shown at once; shares that start later
        // arrive through onVideoModuleAdd.
        VideoModuleModel shareModule = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
        if (shareModule != null) {
            mScreenShareWindowView.startShare(shareModule);
        }

        // Each device starts as the user entered with, and only if its permission is granted. For
        // example, a user who entered with the camera on but without CAMERA starts with the camera
        // off. A grant requested later through requestVideoPermission turns it on in
        // onRequestPermissionsResult.
        String selfId = self.getUserId();
        ZegoUserManager.getInstance().enableMic(selfId, self.isMicEnable() && hasPermission(Manifest.permission.RECORD_AUDIO));
        ZegoUserManager.getInstance().enableCamera(selfId, self.isCameraEnable() && hasPermission(Manifest.permission.CAMERA));
    }

    /**
     * Shows the failure, asks the presenter to leave the room and then closes the screen.
     */
    public void onMeetingDataFailed() {
        ToastUtils.showTopToast(getContext(), R.string.meeting_data_load_failed);
        mPresenter.leaveRoom();
        leaveRoom();
    }

    /**
     * Entering failed, so only the screen is closed and the presenter is not asked to leave; the
     * toast shows the error code.
     */
    public void onEnterRoomFailed(int errorCode) {
        ToastUtils.showTopToast(getContext(), getString(R.string.meeting_enter_failed, errorCode));
        leaveRoom();
    }

    /**
     * The host removed this user; the room has already let the user go.
     */
    public void onKickOut() {
        // Released before the dialog so the screen stops following the room while the dialog
        // waits. Back and outside taps don't dismiss the dialog, so its button is what closes the
        // screen.
        releaseMeeting();
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.meeting_kick_out)
                .setCancelable(false)
                .setPositiveButton(R.string.meeting_ok, (dialog, which) -> leaveRoom())
                .show();
    }

    public void onDisconnect(boolean isReconnecting) {
        // Only a BaseActivity host can show the warning; with any other host nothing is shown.
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showTopWarning(getString(R.string.meeting_disconnected));
        }
    }

    public void onReconnect() {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).showTopTips(getString(R.string.meeting_reconnected));
        }
    }

    /**
     * Confirming asks the presenter, if there is one, to leave the room and then closes the
     * screen. The dialog lives in the child fragment manager, so it belongs to this fragment.
     */
    public void showLeaveRoomDialog() {
        ZegoMeetingDialog dialog = ZegoMeetingDialog.newInstance(getString(R.string.meeting_leave_title),
                getString(R.string.meeting_leave_content));
        dialog.setConfirmListener(() -> {
            if (mPresenter != null) {
                mPresenter.leaveRoom();
            }
            leaveRoom();
        });
        dialog.show(getChildFragmentManager(), "leave_room");
    }

    /**
     * Stops following the meeting and closes the screen, which goes back to the screen it was
     * opened from. The room itself is left through the presenter.
     */
    public void leaveRoom() {
        Logger.printLog(TAG, "leaveRoom() called");
        // The order is release, then hide the floating window (only if it was shown), then stop
        // the capture window service and finish. With no activity attached, only the release and
        // the flag check run.
        releaseMeeting();
        disMissShareFloatWindow();
        Activity activity = getActivity();
        if (activity != null) {
            // Stopped on every leave, even when no floating window was shown, so the service does
            // not outlive the screen.
            activity.stopService(new Intent(activity, CaptureWindowService.class));
            activity.finish();
        }
    }

    /**
     * The meeting's time is used up: the user can only leave.
     */
    public void showTimeEndDialog() {
        // Like the leave dialog, but back and outside taps don't dismiss it, so confirming is the
        // only way out.
        new AlertDialog.Builder(requireContext())
                .setMessage(R.string.meeting_time_end)
                .setCancelable(false)
                .setPositiveButton(R.string.meeting_ok, (dialog, which) -> {
                    if (mPresenter != null) {
                        mPresenter.leaveRoom();
                    }
                    leaveRoom();
                })
                .show();
    }

    /**
     * The user's organisation changed while the meeting goes on.
     */
    public void setOrgHasChange(boolean hasChange, int orgStatus, String tenantName) {
        Logger.printLog(TAG, "setOrgHasChange() called with: hasChange = [" + hasChange + "], orgStatus = [" + orgStatus + "]");
        // The dialog needs an AppCompatActivity host; if hasChange is false nothing is shown.
        if (hasChange && getActivity() instanceof AppCompatActivity) {
            ZegoAlertDialog.showOrgChangedDialog((AppCompatActivity) getActivity(), orgStatus, tenantName);
        }
    }

    /**
     * Only logs the trim level; no cache is dropped here.
     */
    public void onActivityTrimMemory(int level) {
        // The document window, once joined here, can drop its page caches at this point.
        Logger.printLog(TAG, "onActivityTrimMemory() called with: level = [" + level + "]");
    }

    /**
     * Undoes the registrations made in onMeetingDataReady. The mMeetingShown guard makes a second
     * call return at once, so kick-out followed by leaveRoom and onDestroyView unregisters only
     * once.
     */
    private void releaseMeeting() {
        if (!mMeetingShown) {
            return;
        }
        mMeetingShown = false;
        ZegoUserManager.getInstance().unRegisterUserCallback(this);
        ZegoVideoModuleManager.getInstance().detachVideoModuleCallback(this);
        ZegoRoomManager.getInstance().removeRoomInfoCallback(this);
        // Clears the message callback by registering null in place of this fragment.
        ZegoMessage.getInstance().registerCallback(null);
        mStageVideoPresenter.unRegisterCallback();
        mColdBenchPresenter.unRegisterCallback();
        // The grid is paused, and the device and setting drawers drop their callbacks too; they
        // register again themselves the next time they are opened.
        mVideoAudioWindow.pause();
        mAvDevicesWindow.unRegisterCallback();
        mSettingWindow.unRegisterCallback();
    }
    // endregion

    // region title bar and windows

    /**
     * Shows or hides the title bar and the tool bar together.
     */
    public void updateTitleBarVisibility() {
        // Toggles from the title bar's current state, and the tool bar always takes the same
        // value.
        int visibility = mTitleBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE;
        mTitleBar.setVisibility(visibility);
        mToolBar.setVisibility(visibility);
        // Reapplies a forced tool bar mode after the toggle: for example, always hidden keeps the
        // tool bar GONE even when the title bar comes back.
        applyUiConfig();
    }

    /**
     * Applies the meeting API's UI config: the entries it hides, the tool bar mode and the title.
     */
    private void applyUiConfig() {
        View view = getView();
        // Nothing is applied without a config from the meeting API, or once the view is gone.
        if (mUiConfig == null || view == null) {
            return;
        }
        // Each flag only hides: a false flag leaves the entry as it is, so nothing is ever shown
        // again here. Entries missing from the layout are skipped by hideIf.
        hideIf(view.findViewById(R.id.meeting_tool_chat), mUiConfig.isChatHidden);
        hideIf(view.findViewById(R.id.meeting_tool_members), mUiConfig.isAttendeesHidden);
        hideIf(view.findViewById(R.id.meeting_tool_share), mUiConfig.isShareHidden);
        hideIf(view.findViewById(R.id.meeting_tool_more), mUiConfig.isMoreHidden);
        hideIf(view.findViewById(R.id.av_devices_camera_layout), mUiConfig.isCameraHidden);
        hideIf(view.findViewById(R.id.tvCamera), mUiConfig.isCameraHidden);
        hideIf(view.findViewById(R.id.av_devices_mic_layout), mUiConfig.isMicrophoneHidden);
        hideIf(view.findViewById(R.id.tvMicroPhone), mUiConfig.isMicrophoneHidden);
        hideIf(view.findViewById(R.id.iv_upload), mUiConfig.isUploadFileHidden);
        // The invite entry lives in the more drawer, so that window hides it itself.
        if (mUiConfig.isInviteHidden) {
            mMoreWindow.setInviteVisibility(View.GONE);
        }
        // Any other bar mode leaves the tool bar to the toggle in updateTitleBarVisibility.
        if (mUiConfig.bottomBarHiddenMode == ZLJoinMeetingUIConfig.ZLMeetingBarHiddenMode.ZLMeetingBarAlwaysHidden) {
            mToolBar.setVisibility(View.GONE);
        } else if (mUiConfig.bottomBarHiddenMode == ZLJoinMeetingUIConfig.ZLMeetingBarHiddenMode.ZLMeetingBarAlwaysDisplayed) {
            mToolBar.setVisibility(View.VISIBLE);
        }
        // A customized title replaces the room name that onMeetingDataReady sets.
        if (mUiConfig.customizedTitle != null) {
            mTitleView.setText(mUiConfig.customizedTitle);
        }
    }

    /**
     * Changes nothing for a null entry or a false flag, so it can be called for views the layout
     * may lack.
     */
    private static void hideIf(View entry, boolean hidden) {
        if (entry != null && hidden) {
            entry.setVisibility(View.GONE);
        }
    }

    /**
     * Where the document window and the whiteboard join the meeting: the whiteboard tools are
     * shown when the first file is opened.
     */
    public void showWhiteBoardTools() {
        Logger.printLog(TAG, "showWhiteBoardTools() called");
        mCourseware.showWhiteBoardTools();
    }

    /**
     * Before it is shown, the drawer is told the own camera and mic state (as not done by an
     * operator), refreshed and registered; onHideClicked unregisters and hides it.
     */
    private void showSettingWindow() {
        UserModel self = ZegoUserManager.getInstance().getUserModel();
        mSettingWindow.onCameraChanged(self.getUserId(), self.isCameraEnable(), false);
        mSettingWindow.onMicChanged(self.getUserId(), self.isMicEnable(), false);
        mSettingWindow.updateViews();
        mSettingWindow.registerCallback();
        mSettingWindow.setVisibility(View.VISIBLE);
    }

    /**
     * Opening initialises the popup before showing it; closing drops its callbacks before hiding
     * it, the same step releaseMeeting takes.
     */
    private void showAvDevicesWindow(boolean show) {
        if (show) {
            mAvDevicesWindow.init();
            mAvDevicesWindow.setVisibility(View.VISIBLE);
        } else {
            mAvDevicesWindow.unRegisterCallback();
            mAvDevicesWindow.setVisibility(View.GONE);
        }
    }

    public void showShareFloatWindow() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The capture window service reads the SHOW extra; true asks it to show its floating
        // window.
        Intent intent = new Intent(activity, CaptureWindowService.class);
        intent.putExtra("SHOW", true);
        activity.startService(intent);
        mShareFloatShown = true;
    }

    public void disMissShareFloatWindow() {
        Activity activity = getActivity();
        // Sends the hide request only after a show, and only once; with no activity attached the
        // flag stays set.
        if (activity == null || !mShareFloatShown) {
            return;
        }
        Intent intent = new Intent(activity, CaptureWindowService.class);
        intent.putExtra("SHOW", false);
        activity.startService(intent);
        mShareFloatShown = false;
    }
    // endregion

    // region IToolBarCallback

    /**
     * Where the document window joins the meeting (the file button).
     */
    @Override
    public void onFileBtnClicked() {
        Logger.printLog(TAG, "onFileBtnClicked() called");
        mCourseware.showDocumentWindow();
    }

    /**
     * Starts sharing the own screen, or stops it while it is shared. The permission asked for comes
     * back through onActivityResult.
     */
    @Override
    public void onCaptureClicked() {
        // A capture status above zero counts as sharing, so the tap stops the own capture. Zero or
        // below starts one, and this fragment is passed so the permission answer comes back to
        // onActivityResult.
        if (ZegoRoomManager.getInstance().getCaptureStatus() > 0) {
            ZegoRoomManager.getInstance().stopCaptureBySelf();
        } else {
            ZegoRoomManager.getInstance().startCapture(getActivity(), this);
        }
    }

    /**
     * Where the whiteboard joins the meeting (the whiteboard button).
     */
    @Override
    public void onWhiteBoardBtnClicked() {
        Logger.printLog(TAG, "onWhiteBoardBtnClicked() called");
        mCourseware.gotoWhiteboard();
    }

    /**
     * Where the document window joins the meeting (the sheet index of a spreadsheet).
     */
    @Override
    public void onExcelIndexClicked() {
        // Only logs; the sheet index has no effect on this screen.
        Logger.printLog(TAG, "onExcelIndexClicked() called");
    }

    @Override
    public void onMemberListClick() {
        // Toggles the members drawer between shown and gone.
        mMembersWindow.setVisibility(mMembersWindow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onChatClick() {
        mChatWindow.setVisibility(mChatWindow.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    /**
     * Where the document window joins the meeting (page flips).
     */
    @Override
    public void onPageChange(int index) {
        Logger.printLog(TAG, "onPageChange() called with: index = [" + index + "]");
        mCourseware.onPageChange(index);
    }

    /**
     * true shows the grid of videos; false the stage with the waiting strip.
     */
    @Override
    public void onSwitchMeetingMode(boolean isBigScreen) {
        // Keeps the choice so onMeetingDataReady can reapply it and the layout button can flip it.
        // All three windows get the mode before any visibility changes.
        mIsVideoMeeting = isBigScreen;
        mVideoAudioWindow.setMeetingMode(isBigScreen);
        mStageVideoWindow.setMeetingMode(isBigScreen);
        mColdBenchWindow.setMeetingMode(isBigScreen);
        // Showing the grid starts it following the users; it is shown only when it was hidden.
        int gridVisibility = isBigScreen ? View.VISIBLE : View.GONE;
        if (mVideoAudioWindow.getVisibility() != gridVisibility) {
            mVideoAudioWindow.setVisibility(gridVisibility);
        }
        // The stage is the opposite of the grid: true hides it and false shows it.
        mStageVideoWindow.setVisibility(isBigScreen ? View.GONE : View.VISIBLE);
    }

    /**
     * Where the whiteboard joins the meeting (the pen button).
     */
    @Override
    public void onGraffitiClick() {
        Logger.printLog(TAG, "onGraffitiClick() called");
        // The pen button toggles the whiteboard tools, using the courseware layout's own shown
        // state.
        if (mCourseware.isWhiteBoardToolsShown()) {
            mCourseware.hideWhiteBoardTools();
        } else {
            mCourseware.showWhiteBoardTools();
        }
    }
    // endregion

    // region video cells

    /**
     * The close button of a grid cell enlarges the cell over the grid, or puts it back.
     */
    @Override
    public void onViewClicked(String userId, String streamId) {
        // Only the user id picks the cell; if the user has no grid cell, nothing happens.
        NormalVideoCellView videoView = mVideoAudioWindow.getVideoView(userId);
        if (videoView == null) {
            return;
        }
        if (videoView.isExpanded()) {
            videoView.shrink();
        } else {
            videoView.expand();
        }
    }

    @Override
    public void onStreamDebug(String streamId) {
        // The debug window starts showing the stream that the grid or the shared screen reported.
        mStreamDebugWindow.startDebug(streamId);
    }
    // endregion

    // region drawers

    @Override
    public void onHideClicked() {
        // Drops the setting drawer's callbacks, then hides the about drawer as well, so one call
        // closes whichever of the two is open.
        mSettingWindow.unRegisterCallback();
        mSettingWindow.setVisibility(View.GONE);
        mAboutWindow.setVisibility(View.GONE);
    }

    @Override
    public void requestAudioPermission() {
        // The answer comes back to onRequestPermissionsResult with this request code.
        requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_PERMISSION);
    }

    @Override
    public void requestVideoPermission() {
        requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_VIDEO_PERMISSION);
    }

    /**
     * A granted permission turns on the device it was asked for.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is read, since each request asks for one permission. A denied
        // request, or a cancelled one with empty results, turns nothing on.
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        String selfId = ZegoUserManager.getInstance().getUserModel().getUserId();
        if (requestCode == REQUEST_AUDIO_PERMISSION) {
            ZegoUserManager.getInstance().enableMic(selfId, true);
        } else if (requestCode == REQUEST_VIDEO_PERMISSION) {
            ZegoUserManager.getInstance().enableCamera(selfId, true);
        }
    }

    @Override
    public void enterAbout() {
        // The about drawer refreshes its status before it is shown, and the more drawer closes.
        mMoreWindow.setVisibility(View.GONE);
        mAboutWindow.updateStatus();
        mAboutWindow.setVisibility(View.VISIBLE);
    }

    @Override
    public void exitRoom() {
        mMoreWindow.setVisibility(View.GONE);
        showLeaveRoomDialog();
    }

    /**
     * Invites others by sharing the meeting's name and number.
     */
    @Override
    public void enterShare() {
        mMoreWindow.setVisibility(View.GONE);
        // The invite text holds the room name and the room id as formatted by
        // Utils.getConferenceIdWithHyphen; the chooser offers any app that takes plain text.
        String text = getString(R.string.meeting_invite_text, ZegoRoomManager.getInstance().getRoomName(),
                Utils.getConferenceIdWithHyphen(ZegoRoomManager.getInstance().getRoomId()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.meeting_invite)));
    }

    @Override
    public void onBackgroundClick() {
        // A tap outside the more drawer's content closes it.
        mMoreWindow.setVisibility(View.GONE);
    }

    /**
     * Shares where the app keeps its logs.
     */
    @Override
    public void onShareClicked() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Only the path is shared, as plain text, not the log files themselves.
        intent.putExtra(Intent.EXTRA_TEXT, StorageUtils.getLogPath());
        startActivity(Intent.createChooser(intent, getString(R.string.meeting_share_log)));
    }
    // endregion

    // region chat

    private void sendChatMessage() {
        String content = mChatInput.getText().toString();
        // Input that is empty or only whitespace is dropped; a message with text is sent with its
        // spaces as typed.
        if (TextUtils.isEmpty(content.trim())) {
            return;
        }
        ZegoMessageModel messageModel = ZegoMessage.getInstance().createModel();
        messageModel.setContent(content);
        messageModel.setCategory(1);
        messageModel.setType(1);
        // The seq returned by sendMessage ties the local row to the later onSendMessage result.
        // The row is shown as sending right away, under the own user name.
        int seq = ZegoMessage.getInstance().sendMessage(messageModel);
        String owner = ZegoUserManager.getInstance().getUserModel().getUserName();
        addChatMessage(new ChatMessageModel(owner, content, ChatMessageModel.STATUS_SENDING, seq));
        // The input is cleared only after the message is sent and listed.
        mChatInput.setText("");
    }

    private void addChatMessage(ChatMessageModel message) {
        mChatAdapter.addData(message);
        // At least the row just added is present, so the position is never below zero.
        mChatList.scrollToPosition(mChatAdapter.getItemCount() - 1);
    }

    @Override
    public void onSendMessage(int seq, int errorCode, long messageId) {
        // Error code 0 marks the row as sent and any other code as failed. The whole list redraws
        // because only the seq is known here, not a position.
        mChatAdapter.onSendMessage(seq, messageId, errorCode == 0 ? ChatMessageModel.STATUS_SENT : ChatMessageModel.STATUS_FAILED);
        mChatAdapter.notifyDataSetChanged();
    }

    @Override
    public void onReceiveMessage(String roomId, ZegoMessageModel message) {
        // Received rows take seq 0, since seq only matches rows sent from here, and keep the
        // message's own id.
        ChatMessageModel chatMessage = new ChatMessageModel(message.fromUserName(), message.content(),
                ChatMessageModel.STATUS_RECEIVED, 0);
        chatMessage.setMessageId(message.id());
        addChatMessage(chatMessage);
    }
    // endregion

    // region IUserCallback: the member list

    @Override
    public void onUserEnterRoom(UserModel userModel, boolean isUpdate) {
        // New and updated users both go to updateData; this code treats the two cases the same
        // way.
        mMembersAdapter.updateData(userModel);
    }

    @Override
    public void onUserExitRoom(String userId, String userName) {
        // The row is removed by user id; the name is not needed.
        mMembersAdapter.removeData(userId);
    }

    @Override
    public void onPermissionChanged(String targetUserId, long permissions) {
        mMembersAdapter.onPermissionChanged(targetUserId, permissions);
    }

    @Override
    public void onMicChanged(String targetUserId, boolean isEnable, boolean isOperator) {
        mMembersAdapter.onMicStatusChanged(targetUserId, isEnable);
    }

    @Override
    public void onCameraChanged(String targetUserId, boolean isEnable, boolean isOperator) {
        mMembersAdapter.onCameraStatusChanged(targetUserId, isEnable);
    }

    @Override
    public void onSpeakerChanged(String userId, boolean isEnable) {
        mMembersAdapter.onSpeakerStatusChanged(userId, isEnable);
    }
    // endregion

    // region IVideoModuleCallback: the shared screen

    @Override
    public void onVideoModuleAdd(VideoModuleModel videoModuleModel) {
        // Only screen-share modules are shown here; null and any other modules are ignored.
        if (videoModuleModel != null && videoModuleModel.isShareScreen()) {
            mScreenShareWindowView.startShare(videoModuleModel);
        }
    }

    @Override
    public void onVideoModuleRemove(VideoModuleModel videoModuleModel, boolean autoDestroy) {
        if (videoModuleModel != null && videoModuleModel.isShareScreen()) {
            mScreenShareWindowView.stopShare(videoModuleModel);
            // The own share is over (stop button, floating window, screen off): the capture ends.
            if (ZegoUserManager.getInstance().isSelf(videoModuleModel.getCreatorId())) {
                ZegoRoomManager.getInstance().stopCapture();
            }
        }
    }

    /**
     * Module order, size, position, window state, reserved and pull notices need nothing on this
     * screen.
     */
    @Override
    public void onModuleZOrderChanged(long moduleId, int zOrder) {
    }

    @Override
    public void onModuleSizeChanged(long moduleId, int width, int height) {
    }

    @Override
    public void onModulePositionChanged(long moduleId, int left, int top) {
    }

    @Override
    public void onModuleWindowStateChanged(long moduleId, int windowState) {
    }

    @Override
    public void onReservedChanged(long moduleId, int reserved) {
    }

    @Override
    public void onPullFinished() {
    }
    // endregion

    // region RoomInfoCallback: the room's device lock

    @Override
    public void onRoomMuteStateChanged(String roomId, boolean mute) {
        // The device popup follows the room's lock, and the member list redraws so every row
        // reflects it.
        mAvDevicesWindow.onRoomLockStateChanged(mute);
        mMembersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSetRoomMute(int seq, int errorCode, String roomId, boolean mute) {
        // Only the result of a successful own request (error code 0) is applied; on failure the
        // lock shown stays as it was.
        if (errorCode != 0) {
            return;
        }
        mAvDevicesWindow.onRoomLockStateChanged(mute);
        mMembersAdapter.notifyDataSetChanged();
    }

    @Override
    public void onSetRoomNoticeInfo(int seq, int errorCode, String roomId, String noticeInfo) {
    }

    @Override
    public void onRoomNoticeInfoChanged(String roomId, String noticeInfo) {
        // A changed room notice makes the courseware layout show the room's active document or
        // whiteboard.
        mCourseware.showRoomActiveCourseware();
    }

    /**
     * Silence, question silence and profile notices need nothing on this screen.
     */
    @Override
    public void onRoomSilenceStateChanged(String roomId, boolean silence) {
    }

    @Override
    public void onRoomQAAQuestionSilenceStateChanged(String roomId, boolean silence) {
    }

    @Override
    public void onGetRoomProfile(int seq, int errorCode, String profile) {
    }

    @Override
    public void onSetRoomSilence(int seq, int errorCode, String roomId, boolean silence) {
    }

    @Override
    public void onSetRoomQAAQuestionSilence(int seq, int errorCode, String roomId, boolean silence) {
    }
    // endregion

    // region ICourseCallback: the shared document or whiteboard

    @Override
    public void showGuideWindow() {
        // The courseware manager's notices go straight to the courseware layout, which decides
        // what to show.
        mCourseware.showGuideWindow();
    }

    @Override
    public void hideGuideWindow() {
        mCourseware.hideGuideWindow();
    }

    @Override
    public void onActiveCourseware(ZegoCoursewareWrapper courseware) {
        mCourseware.onActiveCourseware(courseware);
    }

    @Override
    public void onRemoveCourseware(ZegoCoursewareWrapper courseware) {
        mCourseware.onRemoveCourseware(courseware);
    }
    // endregion

    /**
     * The answer to the screen capture permission goes to the room manager, which starts the share.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked here, so every activity result reaches the room manager.
        ZegoRoomManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    private boolean hasPermission(String permission) {
        // Uses requireContext, so it must run while the fragment is attached; its caller
        // onMeetingDataReady has already checked isActive.
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }
}
