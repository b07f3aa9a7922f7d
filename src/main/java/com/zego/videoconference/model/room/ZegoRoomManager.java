/*
 * Runs one conference room session as a single shared instance: it enters and leaves rooms through
 * the room SDK, tracks progress in a RoomState, and relays SDK room events to app listeners. init
 * registers RoomCallback with the SDK. RoomCallback forwards each event to one of three private
 * handlers, which update shared fields (room id, device lock, active courseware, sharing status,
 * room state) and then notify the matching listener list. clearCallbacks unregisters the SDK
 * callback and resets the session fields. pullAllMeetingData starts five asynchronous pulls, and
 * onLoad merges their results in a bit mask so listeners hear once per pull that the data is ready
 * or has failed. The class also keeps meeting view state such as audio-only mode, the main
 * speaker, the room-wide mute, mic and camera permission checks, and a screen capture helper.
 */
package com.zego.videoconference.model.room;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.zego.appdc.ZegoAPPDCSDK;
import com.zego.avkit.ZegoStreamPublish;
import com.zego.documentplugin.ZegoDocumentManager;
import com.zego.room.IZegoRoomCallback;
import com.zego.room.ZegoRoom;
import com.zego.room.ZegoRoomModel;
import com.zego.user.ZegoUser;
import com.zego.user.ZegoUserModel;
import com.zego.videoconference.application.VideoConferenceApplication;
import com.zego.videoconference.business.activity.login.LoginInfo;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.videoconference.model.device.ZegoDeviceManager;
import com.zego.videoconference.model.entry.ZegoEntryManager;
import com.zego.videoconference.model.preference.RoomPreference;
import com.zego.videoconference.model.preference.ZegoPreferenceManager;
import com.zego.videoconference.model.screenshare.IScreenCapture;
import com.zego.videoconference.model.screenshare.SurfaceScreenCapture2;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.videoconference.utils.SharedPreferencesUtil;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.zegosdk.IZegoAsyncActionCallback;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.manager.RoomBaseManager;
import com.zego.zegosdk.room.EnterExtraInfo;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance is held by the nested Instance holder and created when getInstance is first called.
 * It overrides the init, clearData and clearCallbacks hooks of RoomBaseManager.
 */
public class ZegoRoomManager extends RoomBaseManager {

  // 双向互动
  public static final int MODE_VIDEO = 0;
  // 互动加课件
  public static final int MODE_SHARE_FOLLOW = 1;

  /**
   * Values written under SHARING_STATE in the room notice JSON and read back into
   * currentSharingStatus.
   */
  public static final int SHARING_DEFAULT = 0;
  public static final int SHARING_FOLLOW = 1;

  /**
   * Bit in mEnterAction. Its value of 4 keeps it apart from MICPHONE (1) and CAMERA (2), which are
   * tested against the same field in onEnterRoom.
   */
  public static final int REENTER = 1 << 2;
  /**
   * Keys of the room notice JSON. Sharing courseware 7 produces {"active_doc_id":"7","sharing":1}.
   */
  public static final String SHARING_STATE = "sharing";
  public static final String ACTIVE_COURSEWARE_ID = "active_doc_id";
  public static final int LOGIN_TYPE_WEB = 0;
  public static final int LOGIN_TYPE_NATIVE = 1;
  /**
   * Produces the blank whiteboard name: room id "r1" gives "blank_r1".
   */
  private static final String BLANK_WHITE_BOARD_NAME_FORMAT = "blank_%s";
  private static final String TAG = "ZegoRoomManager";
  /**
   * Bits tested against mEnterAction when a fresh entry builds the local user model.
   */
  public static final int MICPHONE = 0x1;
  public static final int CAMERA = 0x2;
  // 服务端分配的 AppID
  private static final long APP_ID = 0L;
  /**
   * Copy-on-write, so dispatch loops iterate a snapshot and a listener can unregister itself while
   * being notified. The room-info and user-count lists are plain ArrayLists, so their listeners
   * must not add or remove entries while being notified.
   */
  private CopyOnWriteArrayList<SDKRoomStateCallback> sdkRoomStateCallbacks;
  private ArrayList<RoomInfoCallback> roomInfoCallbacks;
  private ArrayList<UserCountChangedCallback> userCountChangedCallbacks;
  /**
   * Internal handlers that RoomCallback forwards to. clearCallbacks sets them to null, and
   * RoomCallback's null checks then drop any late SDK events.
   */
  private MyRoomInfoCallback myRoomInfoCallback;
  private MyUserCountChangedCallback myUserCountChangedCallback;
  private MySDKRoomStateCallback myRoomStateCallback;
  /**
   * The object registered with the room SDK; init re-creates it on every call.
   */
  private IZegoRoomCallback roomCallback;
  private boolean mIsMute = false;
  /**
   * Real room id, learned from the enter extra info in onEnterRoom. It is null before the first
   * entry and "" after clearCallbacks.
   */
  private String mRoomId;
  private String mRoomNumber;
  private String mRoomName;
  /**
   * Room-wide mic and camera lock set by the host. previousLockState receives the old value before
   * every write to deviceLock.
   */
  private boolean deviceLock;
  private boolean previousLockState;
  /**
   * Courseware id taken from the room notice, or null when the notice is empty or malformed.
   */
  private String mActiveCoursewareId;
  // 首次进入是否展示了默认白板
  private boolean hadEnteredDefaultWhiteBoard = false;
  // 进入房间
  private String mToken;
  /**
   * Read only by the native (non-web-view) branch of enterRoomInternal.
   */
  private LoginInfo mLoginInfo;
  /**
   * Bit mask of MICPHONE, CAMERA and REENTER that decides how onEnterRoom builds the local user.
   */
  private int mEnterAction = 0;
  /**
   * Set by onReconnect and cleared only by clearCallbacks.
   */
  private boolean hasTemporaryDisconnected;
  /**
   * Moves through OUTSIDE_ROOM, PENDING_ENTERING, INSIDE_ROOM and PENDING_LEAVING; enterRoom,
   * pendingLeaveRoom and the SDK state handlers each check it before acting.
   */
  private RoomState mRoomState = RoomState.OUTSIDE_ROOM;
  private int roomMode = MODE_SHARE_FOLLOW;
  /**
   * Updated from the SHARING_STATE key of the room notice.
   */
  private int currentSharingStatus = SHARING_DEFAULT;
  // 首次进入等待数据加载完成标志位
  // 缺省态
  public static final int MEETING_DATA_LOADING = 0;
  // 用户信息
  public static final int USER_DATA_READY = 1;
  // 视频模块
  public static final int VIDEO_MODULE_DATA_READY = 1 << 1;
  // 白板
  public static final int WHITE_BOARD_DATA_READY = 1 << 2;
  // 课件
  public static final int DOCUMENT_DATA_READY = 1 << 3;
  // 课程
  public static final int COURSE_MODULE_DATA_READY = 1 << 4;
  // 数据加载完成的标志位
  public static final int MEETING_DATA_READY = USER_DATA_READY | VIDEO_MODULE_DATA_READY | WHITE_BOARD_DATA_READY
      | DOCUMENT_DATA_READY | COURSE_MODULE_DATA_READY;
  // 数据加载失败
  public static final int MEETING_DATA_LOADING_FAILED = -1;
  // 初始化标志位
  private int mMeetingDataStatus = MEETING_DATA_LOADING;
  // 屏幕采集
  private IScreenCapture captureMgr;
  // 纯音频模式
  private boolean isAudioOnly = false;
  /**
   * Created once with the instance, unlike the lists that init replaces, so listeners can register
   * here before init. clearCallbacks empties it.
   */
  private final CopyOnWriteArrayList<AudioOnlyListener> audioOnlyListeners = new CopyOnWriteArrayList<>();
  // 演讲布局的主讲人
  private String mainSpeakerUserId;
  // The largest grid the meeting video window lays out (VideoViewUtils: 3 x 3 from seven views on).
  private static final int MAX_VIDEO_COLUMN_COUNT_MOBILE = 3;
  /**
   * Both grid limits are fixed at 3 and are exposed through their getters.
   */
  private static final int MAX_VIDEO_ROW_COUNT_MOBILE = 3;

  /**
   * Private so that all access goes through getInstance.
   */
  private ZegoRoomManager() {
  }

  public static ZegoRoomManager getInstance() {
    return Instance.INSTANCE;
  }

  /**
   * Builds new, empty listener lists on each call, so listeners registered before a repeated init
   * are lost. The add/remove methods for the three callback lists throw NullPointerException until
   * init has run once.
   */
  @Override
  public void init() {
    Logger.printLog(TAG, "init() called");
    roomInfoCallbacks = new ArrayList<RoomInfoCallback>();
    sdkRoomStateCallbacks = new CopyOnWriteArrayList<SDKRoomStateCallback>();
    userCountChangedCallbacks = new ArrayList<UserCountChangedCallback>();
    mActiveCoursewareId = null;
    hadEnteredDefaultWhiteBoard = false;
    // The handlers are created before the SDK callback is registered, so the first forwarded event
    // already finds them non-null.
    myRoomStateCallback = new MySDKRoomStateCallback();
    myRoomInfoCallback = new MyRoomInfoCallback();
    myUserCountChangedCallback = new MyUserCountChangedCallback();
    roomCallback = new RoomCallback();
    ZegoRoom.getInstance().registerCallback(roomCallback);
    // 视频加载
    ZegoStreamManager.getInstance().init();
  }

  /**
   * Resets the data-load mask so the next onLoad cycle starts from zero. It releases capture
   * resources but keeps the helper itself; clearCallbacks is what drops it.
   */
  @Override
  public void clearData() {
    hadEnteredDefaultWhiteBoard = false;
    mActiveCoursewareId = null;
    mMeetingDataStatus = MEETING_DATA_LOADING;
    clearCaptureResources();
  }

  @Override
  public void clearCallbacks() {
    Logger.printLog(TAG, "clearCallbacks() called");
    roomCallback = null;
    myRoomInfoCallback = null;
    myRoomStateCallback = null;
    myUserCountChangedCallback = null;
    ZegoRoom.getInstance().registerCallback(null);
    if (roomInfoCallbacks != null) {
      roomInfoCallbacks.clear();
    }
    if (sdkRoomStateCallbacks != null) {
      sdkRoomStateCallbacks.clear();
    }
    if (userCountChangedCallbacks != null) {
      userCountChangedCallbacks.clear();
    }
    audioOnlyListeners.clear();
    isAudioOnly = false;
    mainSpeakerUserId = null;
    mIsMute = false;
    // Set to "" rather than null, so a later getBlankWhiteboardName yields "blank_" and
    // saveRoomInfo's equals check never matches a real room.
    mRoomId = "";
    mRoomNumber = "";
    deviceLock = false;
    previousLockState = false;
    mEnterAction = 0;
    hasTemporaryDisconnected = false;
    captureMgr = null;
    mRoomState = RoomState.OUTSIDE_ROOM;
  }

  public boolean isMute() {
    return mIsMute;
  }

  public String getRoomId() {
    return mRoomId;
  }

  public String getRoomNumber() {
    return mRoomNumber;
  }

  public String getRoomName() {
    return mRoomName;
  }

  public void setActiveCoursewareId(String activeCoursewareId) {
    mActiveCoursewareId = activeCoursewareId;
  }

  public String getActiveCoursewareId() {
    return mActiveCoursewareId;
  }

  public void setHadEnteredDefaultWhiteBoard(boolean hadEnteredDefaultWhiteBoard) {
    this.hadEnteredDefaultWhiteBoard = hadEnteredDefaultWhiteBoard;
  }

  public boolean hadEnteredDefaultWhiteBoard() {
    return hadEnteredDefaultWhiteBoard;
  }

  /**
   * Uses the current room id, so its result depends on whether onEnterRoom has already run.
   */
  public String getBlankWhiteboardName() {
    return String.format(BLANK_WHITE_BOARD_NAME_FORMAT, getRoomId());
  }

  /**
   * Passes straight through to the SDK's offset between server and local time.
   */
  public long getServerTimestampOffset() {
    return ZegoRoom.getInstance().getServerTimestampOffset();
  }

  //--------------------------------------------注册/反注册回调模块
  public void addRoomStateCallback(SDKRoomStateCallback callback) {
    // Duplicates are rejected with an equals check, so each listener is notified at most once per
    // event.
    if (sdkRoomStateCallbacks.contains(callback)) {
      return;
    }
    sdkRoomStateCallbacks.add(callback);
  }

  /**
   * Returns false when the listener was not registered.
   */
  public boolean removeRoomStateCallback(SDKRoomStateCallback callback) {
    return sdkRoomStateCallbacks.remove(callback);
  }

  public void addRoomInfoCallback(RoomInfoCallback callback) {
    // Requires init to have created the list.
    if (roomInfoCallbacks.contains(callback)) {
      return;
    }
    roomInfoCallbacks.add(callback);
  }

  public boolean removeRoomInfoCallback(RoomInfoCallback callback) {
    return roomInfoCallbacks.remove(callback);
  }

  public void addUserCountChangedCallback(UserCountChangedCallback callback) {
    // Requires init to have created the list.
    if (userCountChangedCallbacks.contains(callback)) {
      return;
    }
    userCountChangedCallbacks.add(callback);
  }

  public boolean removeUserCountChangedCallback(UserCountChangedCallback callback) {
    return userCountChangedCallbacks.remove(callback);
  }

  public void addAudioOnlyListener(AudioOnlyListener listener) {
    // Works before init because this list is created with the instance.
    if (audioOnlyListeners.contains(listener)) {
      return;
    }
    audioOnlyListeners.add(listener);
  }

  public boolean removeAudioOnlyListener(AudioOnlyListener listener) {
    return audioOnlyListeners.remove(listener);
  }

  //--------------------------------------------纯音频模式
  public boolean isAudioOnly() {
    return isAudioOnly;
  }

  /**
   * Listeners hear only a real switch; setting the current mode again tells nobody.
   */
  public void setAudioOnly(boolean audioOnly) {
    Logger.printLog(TAG, "setAudioOnly() called with: audioOnly = [" + audioOnly + "]");
    if (isAudioOnly == audioOnly) {
      return;
    }
    isAudioOnly = audioOnly;
    // Listeners run synchronously on the caller's thread, in registration order.
    for (AudioOnlyListener listener : audioOnlyListeners) {
      listener.onSwitch(audioOnly);
    }
  }

  //--------------------------------------------演讲布局
  public String getMainSpeakerUserId() {
    return mainSpeakerUserId;
  }

  /**
   * Takes the speaker of the synced layout as the main speaker of this meeting view.
   */
  public void setMainSpeaker(SyncLayoutValue syncLayoutValue) {
    // syncLayoutValue must be non-null. A null speaker_id clears the main speaker.
    Logger.printLog(TAG, "setMainSpeaker() called with: speaker_id = [" + syncLayoutValue.speaker_id + "]");
    mainSpeakerUserId = syncLayoutValue.speaker_id;
  }

  /**
   * Returns the fixed limit of 3 columns; the row getter below returns 3 as well.
   */
  public int getMaxMeetingRoomVideoColumnCountMobile() {
    return MAX_VIDEO_COLUMN_COUNT_MOBILE;
  }

  public int getMaxMeetingRoomVideoRowCountMobile() {
    return MAX_VIDEO_ROW_COUNT_MOBILE;
  }
  //--------------------------------------------房间模块

  public void saveEnterRoomInfo(String token, int enterAction) {
    // Stores the token that the web-view login path enters with. It also stores the action bits;
    // for example MICPHONE|CAMERA = 3 requests mic and camera on at a fresh entry.
    mToken = token;
    mEnterAction = enterAction;
  }

  /**
   * The token the meeting was attended with, "" before any.
   */
  public String getConferenceTokenId() {
    return mToken == null ? "" : mToken;
  }

  /**
   * Checks the REENTER bit alone: mEnterAction 5 (REENTER|MICPHONE) gives true, and 3 gives false.
   */
  public boolean isReEnter() {
    if ((mEnterAction & REENTER) != 0) {
      return true;
    }
    return false;
  }

  /**
   * Keeps the login data that the native entry path needs and caches it in shared preferences.
   */
  public void saveEnterRoomInfo(LoginInfo loginInfo) {
    mLoginInfo = loginInfo;
    SharedPreferencesUtil.getInstance().cacheLoginInfo(loginInfo);
  }

  /**
   * Entry state machine. From OUTSIDE_ROOM the SDK is called at once. From PENDING_LEAVING the
   * request is deferred by marking PENDING_ENTERING, and onLeaveRoom then re-enters. From
   * INSIDE_ROOM the current room is left first. A second request while PENDING_ENTERING is
   * ignored. Deferred re-entries call enterRoom(false), so the isReEnter argument only takes
   * effect when the state is OUTSIDE_ROOM.
   */
  public void enterRoom(boolean isReEnter) {
    Logger.printLog(TAG, "enterRoom() mRoomState = " + mRoomState.name());
    switch (mRoomState) {
      case OUTSIDE_ROOM:
        enterRoomInternal(isReEnter);
        break;
      case PENDING_LEAVING:
        mRoomState = RoomState.PENDING_ENTERING;
        break;
      case INSIDE_ROOM:
        // pendingLeaveRoom first sets PENDING_LEAVING. The state is then overwritten so that
        // onLeaveRoom takes the re-enter branch instead of tearing the session down.
        pendingLeaveRoom();
        mRoomState = RoomState.PENDING_ENTERING;
        break;
      case PENDING_ENTERING:
        break;
    }
  }

  //---------------------------------------进出房间,control房间开关等接口模块
  private void enterRoomInternal(boolean isReEnter) {
    Logger.printLog(TAG, "enterRoomInternal() called with: isReEnter = [" + isReEnter + "]");
    // A non-zero code means the SDK refused the request synchronously; success only means the
    // request was accepted, and the result arrives later in onEnterRoom.
    int retCode = 0;
    // 重新进入时清空房间数据
    if (isReEnter) {
      // A re-entry wipes API and preference room data and sets REENTER, so onEnterRoom restores
      // the stored previous user model instead of building a new one.
      ZegoApiManager.getInstance().clearRoomData();
      ZegoPreferenceManager.getInstance().clearRoomData();
      mEnterAction |= REENTER;
    }
    // The web-view path enters with the token from saveEnterRoomInfo(String, int). The native path
    // builds room and user models from mLoginInfo, so saveEnterRoomInfo(LoginInfo) must have been
    // called first.
    if (VideoConferenceApplication.getAppApplication().loginWithWebView()) {
      Logger.printLog(TAG, "enterRoomInternal,getAppId = " + APP_ID);
      retCode = ZegoRoom.getInstance().enterWithToken(mToken, APP_ID);
    } else {
      // room
      ZegoRoomModel roomModel = ZegoRoom.getInstance().createModel(mLoginInfo.getRoomId());
      roomModel.setTitle(mLoginInfo.getRoomName());
      // user
      int role = getUserRole(mLoginInfo.getRole());
      // On this path mEnterAction is rebuilt from getEnterAction plus the REENTER bit, so bits
      // stored by saveEnterRoomInfo(String, int) do not carry over.
      mEnterAction = getEnterAction(mLoginInfo.getEnterType()) | (isReEnter ? REENTER : 0);
      ZegoUserModel userModel = ZegoUser.getInstance().createModel(mLoginInfo.getUserId(), mLoginInfo.getUserName(), role);
      retCode = ZegoRoom.getInstance().enter(roomModel, userModel);
    }
    Logger.printLog(TAG, "enterRoom() loginWithWebView:" + VideoConferenceApplication.getAppApplication().loginWithWebView() + ",result = " + retCode);
    // 进房失败时通知回调
    if (retCode != 0) {
      // mRoomId here still holds the previous session's value, because the new id is only learned
      // in onEnterRoom.
      for (SDKRoomStateCallback callback : sdkRoomStateCallbacks) {
        callback.onEnterRoom(retCode, mRoomId, "");
      }
      mRoomState = RoomState.OUTSIDE_ROOM;
    } else {
      // Stays PENDING_ENTERING until MySDKRoomStateCallback.onEnterRoom moves it to INSIDE_ROOM or
      // OUTSIDE_ROOM.
      mRoomState = RoomState.PENDING_ENTERING;
    }
  }

  /**
   * Capture resources are released even when no leave is sent. The SDK leave is requested only
   * from INSIDE_ROOM or PENDING_ENTERING, and the real teardown happens when onLeaveRoom arrives.
   */
  public void pendingLeaveRoom() {
    ZegoRoomManager.getInstance().clearCaptureResources();
    Logger.printLog(TAG, "pendingLeaveRoom() called, mRoomState = " + mRoomState);
    if (mRoomState == RoomState.PENDING_LEAVING ||
        mRoomState == RoomState.OUTSIDE_ROOM) {
      return;
    }
    ZegoRoom.getInstance().leave(mRoomId);
    mRoomState = RoomState.PENDING_LEAVING;
  }

  /**
   * Muting sets the play volume to 0 through a call with an empty stream id. Unmuting sets 100 the
   * same way and then sets volume 0 again on the stream of each other user whose speaker is
   * disabled; the local user is skipped.
   */
  public void closeRoomVoice(boolean isMute) {
    Logger.printLog(TAG, "closeRoomVoice() called with: isMute = [" + isMute + "]");
    mIsMute = isMute;
    ZegoStreamManager.getInstance().setPlayVolume(isMute ? 0 : 100, "");
    if (!mIsMute) {
      for (UserModel m : ZegoUserManager.getInstance().getUserModels()) {
        if (ZegoUserManager.getInstance().isSelf(m.getUserId())) {
          continue;
        }
        if (!m.isSpeakerEnable()) {
          ZegoStreamManager.getInstance().setPlayVolume(0,m.getVideoStreamId());
        }
      }
    }
  }

  /**
   * Only sends the request. deviceLock changes when onSetRoomMute reports success or
   * onRoomMuteStateChanged arrives.
   */
  public void setRoomLock(boolean bLock) {
    ZegoRoom.getInstance().setMute(mRoomId, bLock);
  }

  /**
   * Converts the numeric id to a string, so 42 becomes "42".
   */
  public void sendRoomNotifyActiveCourseware(long id, boolean isSharing) {
    sendRoomNotifyActiveCourseware(String.valueOf(id), isSharing);
  }

  public int getCurrentSharingStatus() {
    return currentSharingStatus;
  }

  public int getRoomMode() {
    return roomMode;
  }

  /**
   * A null or empty id is written as "". ("7", true) sends {"active_doc_id":"7","sharing":1}. The
   * local fields are not set here; they change when the SDK echoes the notice through
   * onSetRoomNoticeInfo with error code 0 or through onRoomNoticeInfoChanged.
   */
  public void sendRoomNotifyActiveCourseware(String activeCoursewareId, boolean isSharing) {
    Logger.printLog(TAG, "sendRoomNotifyActiveCourseware() called with: activeDocId = [" + activeCoursewareId + "], sharing = [" + isSharing + "]");
    JSONObject object = new JSONObject();
    try {
      String activeDocId = ZegoJavaUtil.isStringEmpty(activeCoursewareId) ? "" : activeCoursewareId;
      object.put(ACTIVE_COURSEWARE_ID, activeDocId);
      object.put(SHARING_STATE, isSharing ? SHARING_FOLLOW : SHARING_DEFAULT);
      ZegoRoom.getInstance().setNoticeInfo(mRoomId, object.toString());
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  /**
   * 主持人禁用所有
   */
  public boolean isDeviceLock() {
    return deviceLock;
  }

  /**
   * Holds the lock value from before the latest change. After the host locks the room, this
   * returns false while isDeviceLock returns true.
   */
  public boolean getPreviousDeviceLockState() {
    return previousLockState;
  }

  /**
   * A manager may operate any mic. Anyone else may operate only their own mic, and only while the
   * room is not locked; another user's mic always gives false.
   */
  public boolean canMicphoneOperate(UserModel userModel) {
    UserModel myself = ZegoUserManager.getInstance().getUserModel();
    // 主持人不受限制
    if (myself.isManager()) {
      return true;
    }

    return userModel.getUserId().equals(myself.getUserId()) && !deviceLock;
  }

  /**
   * 如果设置了禁麦 麦显示灰色
   */
  public boolean changeAlphaOfMic(UserModel userModel) {
    // True only for a non-manager viewing their own mic while the room is locked, which is exactly
    // the case where canMicphoneOperate refuses because of the lock.
    UserModel myself = ZegoUserManager.getInstance().getUserModel();
    if (myself.isManager()) {
      return false;
    }

    return userModel.getUserId().equals(myself.getUserId()) && deviceLock;
  }

  /**
   * 主持人可操作全部
   * 自己可操作自己
   */
  public boolean canCameraOperate(UserModel userModel) {
    // For the caller's own camera, a manager is always allowed and anyone else only while
    // unlocked. For another user's camera, a manager is allowed only while that camera is enabled,
    // and a non-manager never.
    UserModel myself = ZegoUserManager.getInstance().getUserModel();
    boolean operate = false;

    if (userModel.getUserId().equals(myself.getUserId())) {
      operate = myself.isManager() || !deviceLock;
    } else {
      operate = myself.isManager() ? userModel.isCameraEnable() : false;
    }
    return operate;
  }

  /**
   * camera和micphone 同一种逻辑 抽取改进
   */
  public boolean changeAlphaOfCamera(UserModel userModel) {
    // Camera dimming follows the same rule as the mic.
    return changeAlphaOfMic(userModel);
  }

  /**
   * True only when the caller is a manager and the other user is not; a manager viewing another
   * manager gets false.
   */
  public boolean canAuthorityOperate(UserModel otherUserModel) {
    UserModel myself = ZegoUserManager.getInstance().getUserModel();
    return !otherUserModel.isManager() && myself.isManager();
  }

  /**
   * Feeds a notice through the same path as the SDK event. It throws NullPointerException before
   * init or after clearCallbacks, when the handler is null.
   */
  public void onRoomNoticeInfoChanged(String roomId, String noticeInfo) {
    myRoomInfoCallback.onRoomNoticeInfoChanged(roomId, noticeInfo);
  }

  public RoomState getRoomState() {
    return mRoomState;
  }

  private int getEnterAction(int enterType) {
    return 0;
  }

  /**
   * Maps login role 0 to 1 and any other value to 2.
   */
  private int getUserRole(int role) {
    if (role == 0) {
      return 1;
    }
    return 2;
  }

  /**
   * 检查
   */
  public static boolean checkCoursewareValid(String strCoursewareId) {
    // Null or empty counts as valid. Any other value must parse as a long: "12" passes, "abc"
    // fails, and "99999999999999999999" overflows, throws NumberFormatException and fails.
    try {
      if (ZegoJavaUtil.isStringEmpty(strCoursewareId)) {
        return true;
      }

      Long.valueOf(strCoursewareId);
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  public boolean hasTemporaryDisconnected() {
    return hasTemporaryDisconnected;
  }

  //---------------------------------------------------------房间数据拉取模块

  private void pullUserList() {
    // Uses mRoomId, so this must run after a successful onEnterRoom. Success sets the user bit and
    // any error code marks the whole load as failed.
    ZegoUserManager.getInstance().pullList(getInstance().getRoomId(), null, new IZegoAsyncActionCallback() {
      @Override
      public void onComplete(int errCode, Object... args) {
        if (errCode == 0) {
          onLoad(USER_DATA_READY);
        } else {
          onLoad(MEETING_DATA_LOADING_FAILED);
        }
      }
    });
  }

  /**
   * Sets the video-module bit on success; any error fails the whole load.
   */
  private void pullVideoModule() {
    Logger.printLog(TAG, "pullVideoModule() called");
    ZegoVideoModuleManager.getInstance().pullVideoModule(new IZegoAsyncActionCallback() {
      @Override
      public void onComplete(int errCode, Object... args) {
        if (errCode != 0) {
          onLoad(MEETING_DATA_LOADING_FAILED);
        } else {
          onLoad(VIDEO_MODULE_DATA_READY);
        }
      }
    });
  }

  /**
   * Sets the whiteboard bit on success; any error fails the whole load.
   */
  private void pullWhiteBoards() {
    Logger.printLog(TAG, "pullWhiteBoards() called");
    ZegoWhiteboardManager.getInstance().pullList(new IZegoAsyncActionCallback() {
      @Override
      public void onComplete(int errCode, Object... args) {
        if (errCode != 0) {
          onLoad(MEETING_DATA_LOADING_FAILED);
        } else {
          onLoad(WHITE_BOARD_DATA_READY);
        }
      }
    });
  }

  /**
   * Sets the document bit on success; any error fails the whole load.
   */
  private void pullDocuments() {
    Logger.printLog(TAG, "pullDocuments() called");
    ZegoDocumentManager.getInstance().pullList(new IZegoAsyncActionCallback() {
      @Override
      public void onComplete(int errorCode, Object... extra) {
        if (errorCode != 0) {
          onLoad(MEETING_DATA_LOADING_FAILED);
        } else {
          onLoad(DOCUMENT_DATA_READY);
        }
      }
    });
  }

  /**
   * Sets the course-module bit on success; any error fails the whole load.
   */
  private void pullCourseModule() {
    Logger.printLog(TAG, "pullCourseWare() called");
    ZegoCoursewareManager.getInstance().pullList(new IZegoAsyncActionCallback() {
      @Override
      public void onComplete(int errorCode, Object... extra) {
        Logger.printLog(TAG, "onComplete() called with: errorCode = [" + errorCode + "], extra = [" + extra + "]");
        if (errorCode != 0) {
          onLoad(MEETING_DATA_LOADING_FAILED);
        } else {
          onLoad(COURSE_MODULE_DATA_READY);
        }
      }
    });
  }

  /**
   * Resets the mask and fires all five pulls without waiting. Their callbacks may complete in any
   * order, and onLoad merges them.
   */
  public void pullAllMeetingData() {
    mMeetingDataStatus = MEETING_DATA_LOADING;
    pullUserList();
    pullVideoModule();
    pullWhiteBoards();
    pullDocuments();
    pullCourseModule();
  }

  /**
   * profile返回结果会出现有的快有的慢的情况，包含网络原因和业务侧处理异步逻辑的原因。
   */
  private void onLoad(int FLAG) {
    // The mask is 1|2|4|8|16 = 31 when complete. If the flags arrive as 1, 4, 2, 16, 8, the status
    // becomes 1, 5, 7, 23 and then 31, and readiness fires on the last one. A -1 makes the status
    // stick at failed, so later successes are ignored until the next pullAllMeetingData. A
    // repeated flag changes nothing because OR is idempotent.
    Logger.printLog(TAG, "onLoad() dataFlag = " + FLAG + ", mMeetingDataStatus = " + mMeetingDataStatus);
    if (mMeetingDataStatus == MEETING_DATA_LOADING_FAILED) {
      // 数据已经加载失败
      return;
    }
    if (FLAG == MEETING_DATA_LOADING_FAILED) {
      // 数据加载失败，通知页面
      mMeetingDataStatus = MEETING_DATA_LOADING_FAILED;
      for (SDKRoomStateCallback callback : sdkRoomStateCallbacks) {
        // Only listeners that are AppRoomStateCallback receive the data-prepared notices; plain
        // SDKRoomStateCallback listeners are skipped.
        if (callback instanceof AppRoomStateCallback) {
          ((AppRoomStateCallback) callback).onDataPrepareFailed();
        }
      }
      return;
    }

    // This check stops binding and the timer from running a second time if a late callback arrives
    // after the mask is full.
    if (mMeetingDataStatus == MEETING_DATA_READY) {
      return;
    }
    mMeetingDataStatus |= FLAG;
    if (mMeetingDataStatus == MEETING_DATA_READY) {
      //添加绑定
      ZegoVideoModuleManager.getInstance().bindVideoModuleToUser();
      ZegoStreamManager.getInstance().bindStreamToUser();
      // 添加声音更新timer
      ZegoStreamManager.getInstance().startSoundUpdateTimer();
      for (SDKRoomStateCallback callback : sdkRoomStateCallbacks) {
        if (callback instanceof AppRoomStateCallback) {
          ((AppRoomStateCallback) callback).onDataPrepareSuccessed();
        }
      }
    }
  }

  /**
   * A partial mask such as 5, or a failed load, reports false both here and in isRoomDataLoading.
   */
  public boolean isRoomDataPrepared() {
    return mMeetingDataStatus == MEETING_DATA_READY;
  }

  public boolean isRoomDataLoading() {
    return mMeetingDataStatus == MEETING_DATA_LOADING;
  }

  /**
   * Notices for any room other than mRoomId are ignored. An empty notice
   * resets both values. Bad JSON also resets them. A missing key keeps the previous value.
   */
  private void saveRoomInfo(String roomId, String noticeInfo) {
    try {
      if (roomId.equals(mRoomId)) {
        if (!TextUtils.isEmpty(noticeInfo)) {
          JSONObject object = new JSONObject(noticeInfo);
          // A notice that lacks the key leaves the previous courseware id in place.
          if (object.has(ACTIVE_COURSEWARE_ID)) {
            mActiveCoursewareId = object.getString(ACTIVE_COURSEWARE_ID);
          }
          checkCoursewareValid(mActiveCoursewareId);
          if (object.has(SHARING_STATE)) {
            // If the value cannot be read as an int, the JSONException path resets both fields.
            currentSharingStatus = object.getInt(SHARING_STATE);
          }
        } else {
          mActiveCoursewareId = null;
          currentSharingStatus = SHARING_DEFAULT;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
      mActiveCoursewareId = null;
      currentSharingStatus = SHARING_DEFAULT;
    }
  }

  /**
   * Works only on Android 5.0 and later. An existing helper is reused, so the Activity is used
   * only when the first helper is created. Permission is requested only while the capture status
   * is not positive, and the result must be passed back through onActivityResult.
   */
  public void startCapture(Activity activity, Fragment fragment) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      captureMgr = captureMgr == null ? new SurfaceScreenCapture2(activity) : captureMgr;
      boolean startCapture = getInstance().getCaptureStatus() > 0;
      if (!startCapture) {
        captureMgr.requestScreenCapturePermission(fragment);
      }
    }
  }

  /**
   * Does nothing when no screen-share module exists. Otherwise it destroys the module without a
   * completion callback and stops that publish. captureMgr is left untouched.
   */
  public void stopCaptureBySelf() {
    final VideoModuleModel videoModule = ZegoVideoModuleManager.getInstance().getScreenSharedModule();
    if (videoModule != null) {
      ZegoVideoModuleManager.getInstance().destroy(videoModule.getModuleId(), null);
      ZegoStreamPublish.getInstance().stopPublishing(1, 0, "");
    }
  }

  /**
   * Always drops the helper, so the next startCapture creates a new one and asks for permission
   * again.
   */
  public void stopCapture() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (captureMgr != null) {
        captureMgr.stopCapture();
      }
    }
    captureMgr = null;
  }

  /**
   * Returns 0 without a helper or below Android 5.0; startCapture treats any value above 0 as
   * already capturing.
   */
  public int getCaptureStatus() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (captureMgr != null) {
        return captureMgr.getCaptureStatus();
      }
    }
    return 0;
  }

  /**
   * Forwards the screen-capture permission result to the helper. It does nothing when no helper
   * exists.
   */
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (captureMgr != null) {
        captureMgr.onActivityResult(requestCode, resultCode, data);
      }
    }
  }

  /**
   * Releases the helper's resources but keeps the reference, unlike stopCapture.
   */
  public void clearCaptureResources() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      if (captureMgr != null) {
        captureMgr.clear();
      }
    }
  }

  /**
   * Holder class: the instance is created when the JVM first initializes this class, on the first
   * getInstance call.
   */
  private static class Instance {
    private static final ZegoRoomManager INSTANCE = new ZegoRoomManager();
  }

  /**
   * Each handler updates manager state before notifying listeners, so listeners that read the
   * getters see the new values.
   */
  private class MyRoomInfoCallback implements RoomInfoCallback {

    @Override
    public void onSetRoomNoticeInfo(int seq, int errorCode, String roomId, String noticeInfo) {
      Logger.printLog(TAG, "onSetRoomNoticeInfo() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], mRoomId = [" + roomId + "], noticeInfo = [" + noticeInfo + "]");
      // Only notices that were set successfully are stored, but listeners are also told about
      // failures through errorCode.
      if (errorCode == 0) {
        saveRoomInfo(roomId, noticeInfo);
      }
      for (RoomInfoCallback callback : roomInfoCallbacks) {
        callback.onSetRoomNoticeInfo(seq, errorCode, roomId, noticeInfo);
      }
    }

    /**
     * Synchronized on this handler, so two notices never interleave their writes to the courseware
     * id and sharing status.
     */
    @Override
    public synchronized void onRoomNoticeInfoChanged(String roomId, String noticeInfo) {
      Logger.printLog(TAG, "onRoomNoticeInfoChanged() called with: mRoomId = [" + roomId + "], noticeInfo = [" + noticeInfo + "]");
      saveRoomInfo(roomId, noticeInfo);
      for (RoomInfoCallback callback : roomInfoCallbacks) {
        callback.onRoomNoticeInfoChanged(roomId, noticeInfo);
      }
    }

    @Override
    public void onRoomMuteStateChanged(String roomId, boolean mute) {
      Logger.printLog(TAG, "RoomCallback onRoomMuteStateChanged()");
      // The old value is shifted into previousLockState before the overwrite, and listeners see
      // both updated values.
      previousLockState = deviceLock;
      deviceLock = mute;
      for (RoomInfoCallback roomInfoCallback : roomInfoCallbacks) {
        roomInfoCallback.onRoomMuteStateChanged(roomId, mute);
      }
    }

    @Override
    public void onRoomSilenceStateChanged(String roomId, boolean silence) {
      // These events are only logged and are not forwarded to RoomInfoCallback listeners.
      Logger.printLog(TAG, "RoomCallback onRoomSilenceStateChanged()");
    }

    @Override
    public void onRoomQAAQuestionSilenceStateChanged(String roomId, boolean silence) {
      Logger.printLog(TAG, "RoomCallback onRoomQAAQuestionSilenceStateChanged()");
    }

    @Override
    public void onGetRoomProfile(int seq, int errorCode, String profile) {
      Logger.printLog(TAG, "RoomCallback onGetRoomProfile()");
    }

    @Override
    public void onSetRoomMute(int seq, int errorCode, String roomId, boolean mute) {
      // deviceLock changes only when the set succeeded, but listeners hear every result.
      Logger.printLog(TAG, "RoomCallback onSetRoomMute()");
      if (errorCode == 0) {
        previousLockState = deviceLock;
        deviceLock = mute;
      }
      for (RoomInfoCallback callback : roomInfoCallbacks) {
        callback.onSetRoomMute(seq, errorCode, roomId, mute);
      }
    }

    @Override
    public void onSetRoomSilence(int seq, int errorCode, String roomId, boolean silence) {
      Logger.printLog(TAG, "RoomCallback onSetRoomSilence()");
    }

    @Override
    public void onSetRoomQAAQuestionSilence(int seq, int errorCode, String roomId, boolean silence) {
      Logger.printLog(TAG, "RoomCallback onSetRoomQAAQuestionSilence()");
    }
  }

  /**
   * Pure relay with no state: each event goes to every registered UserCountChangedCallback.
   */
  private class MyUserCountChangedCallback implements UserCountChangedCallback {

    @Override
    public void onGetUserList(int seq, int errorCode, String roomId, ZegoUserModel[] userList, String marker) {
      for (UserCountChangedCallback callback : userCountChangedCallbacks) {
        callback.onGetUserList(seq, errorCode, roomId, userList, marker);
      }
    }

    @Override
    public void onUserOnline(String roomId, ZegoUserModel user, boolean isUpdate) {
      for (UserCountChangedCallback callback : userCountChangedCallbacks) {
        callback.onUserOnline(roomId, user, isUpdate);
      }
    }

    @Override
    public void onUserOffline(String roomId, String userId) {
      for (UserCountChangedCallback callback : userCountChangedCallbacks) {
        callback.onUserOffline(roomId, userId);
      }
    }

    @Override
    public void onRoomMemberCountChanged(String roomId, int count) {
      for (UserCountChangedCallback callback : userCountChangedCallbacks) {
        callback.onRoomMemberCountChanged(roomId, count);
      }
    }
  }

  // SDK 房间回调，分发给内部的各个回调
  public class RoomCallback implements IZegoRoomCallback {

    @Override
    public void onGetUserList(int seq, int errorCode, String roomId, ZegoUserModel[] userList, String marker) {
      // Each method here checks its handler for null, because clearCallbacks sets the handlers to
      // null before unregistering from the SDK.
      if (myUserCountChangedCallback != null) {
        myUserCountChangedCallback.onGetUserList(seq, errorCode, roomId, userList, marker);
      }
    }

    // 用户登录房间回调

    @Override
    public void onEnterRoom(int errorCode, String roomId, String extraInfo) {
      if (myRoomStateCallback != null) {
        myRoomStateCallback.onEnterRoom(errorCode, roomId, extraInfo);
      }
    }

    // 用户登出当前房间回调

    @Override
    public void onLeaveRoom(int errorCode, String roomId) {
      if (myRoomStateCallback != null) {
        myRoomStateCallback.onLeaveRoom(errorCode, roomId);
      }
    }

    // 用户因网络原因断开连接回调

    @Override
    public void onDisconnect(int errorCode, String roomID, boolean isTemporarily) {
      if (myRoomStateCallback != null) {
        myRoomStateCallback.onDisconnect(errorCode, roomID, isTemporarily);
      }
    }

    @Override
    public void onReconnect(int errorCode, String roomID) {
      if (myRoomStateCallback != null) {
        myRoomStateCallback.onReconnect(errorCode, roomID);
      }
    }

    // 当前用户被房间管理踢出回调

    @Override
    public void onKickOut(int errorCode, String roomId) {
      if (myRoomStateCallback != null) {
        myRoomStateCallback.onKickOut(errorCode, roomId);
      }
    }

    // 设置房间公告回调

    @Override
    public void onSetRoomNoticeInfo(int seq, int errorCode, String roomId, String noticeInfo) {
      if (myRoomInfoCallback != null) {
        myRoomInfoCallback.onSetRoomNoticeInfo(seq, errorCode, roomId, noticeInfo);
      }
    }

    // 通知房间内有新增用户

    @Override
    public void onUserOnline(String roomId, ZegoUserModel userInfo, boolean isUpdate) {
      if (myUserCountChangedCallback != null) {
        myUserCountChangedCallback.onUserOnline(roomId, userInfo, isUpdate);
      }
    }

    // 通知房间内有用户已离开

    @Override
    public void onUserOffline(String roomId, String userId) {
      if (myUserCountChangedCallback != null) {
        myUserCountChangedCallback.onUserOffline(roomId, userId);
      }
    }

    // 房间公告变更回调

    @Override
    synchronized public void onRoomNoticeInfoChanged(String roomId, String noticeInfo) {
      // Synchronized on the RoomCallback instance, which adds a second lock in front of the
      // handler's own synchronized method.
      if (myRoomInfoCallback != null) {
        myRoomInfoCallback.onRoomNoticeInfoChanged(roomId, noticeInfo);
      }
    }

    @Override
    public void onRoomMemberCountChanged(String roomId, int count) {
      Logger.printLog(TAG, "RoomCallback onRoomMemberCountChanged()");
      if (myUserCountChangedCallback != null) {
        myUserCountChangedCallback.onRoomMemberCountChanged(roomId, count);
      }
    }

    @Override
    public void onRoomMuteStateChanged(String roomId, boolean mute) {
      Logger.printLog(TAG, "RoomCallback onRoomMuteStateChanged()");
      if (myRoomInfoCallback != null) {
        myRoomInfoCallback.onRoomMuteStateChanged(roomId, mute);
      }
    }

    @Override
    public void onRoomSilenceStateChanged(String roomId, boolean silence) {
      // The silence, Q&A silence, profile and silence-set events are only logged here and never
      // forwarded.
      Logger.printLog(TAG, "RoomCallback onRoomSilenceStateChanged()");
    }

    @Override
    public void onRoomQAAQuestionSilenceStateChanged(String roomId, boolean silence) {
      Logger.printLog(TAG, "RoomCallback onRoomQAAQuestionSilenceStateChanged()");
    }

    @Override
    public void onGetRoomProfile(int seq, int errorCode, String profile) {
      Logger.printLog(TAG, "RoomCallback onGetRoomProfile()");
    }

    @Override
    public void onSetRoomMute(int seq, int errorCode, String roomId, boolean mute) {
      Logger.printLog(TAG, "RoomCallback onSetRoomMute()");
      if (myRoomInfoCallback != null) {
        myRoomInfoCallback.onSetRoomMute(seq, errorCode, roomId, mute);
      }
    }

    @Override
    public void onSetRoomSilence(int seq, int errorCode, String roomId, boolean silence) {
      Logger.printLog(TAG, "RoomCallback onSetRoomSilence()");
    }

    @Override
    public void onSetRoomQAAQuestionSilence(int seq, int errorCode, String roomId, boolean silence) {
      Logger.printLog(TAG, "RoomCallback onSetRoomQAAQuestionSilence()");
    }
  }

  // SDK
  private class MySDKRoomStateCallback implements SDKRoomStateCallback {
    @Override
    public void onEnterRoom(int errorCode, String roomId, String extraInfo) {
      Logger.printLog(TAG, " onUserEnterRoom() mRoomId is " + roomId + ", errorCode is " + errorCode + ", extraInfo = " + extraInfo);
      // Gson returns null for a null or empty extraInfo, so entry counts as failed even when
      // errorCode is 0.
      EnterExtraInfo enterExtraInfo = (new Gson()).fromJson(extraInfo, EnterExtraInfo.class);
      boolean success = errorCode == 0 && enterExtraInfo != null;
      if (success) {
        // we can restore preUserModel if reEnter, because all data is consistent.
        mRoomId = enterExtraInfo.getRoomId();
        mRoomName = enterExtraInfo.getRoomName();
        mRoomNumber = enterExtraInfo.getRoomNumber();
        // A new entry always starts unlocked, and the old lock value is kept in previousLockState.
        previousLockState = deviceLock;
        deviceLock = false;

        // Aready EnterRoom success ,so the client can get the real roomId.
        ZegoPreferenceManager.getInstance().setRoomPreference(RoomPreference.getFromExtraInfo(enterExtraInfo, extraInfo));
        ZegoPreferenceManager.getInstance().printDebugMessage();

        // A re-entry restores the previous user model. A fresh entry builds it from the MICPHONE
        // and CAMERA bits.
        if (isReEnter()) {
          ZegoUserManager.getInstance().restorePreUserModel(enterExtraInfo);
        } else {
          // The mic is silent unless MICPHONE is set, and a saved per-account choice overrides the
          // bit. For example, mEnterAction 2 gives a silent mic and camera on, unless the
          // preferences store a different mic choice.
          boolean defaultSilentMic = (mEnterAction & MICPHONE) == 0;
          Logger.printLog(ZegoRoomManager.TAG, "onEnterRoom,silentMic: " + defaultSilentMic);
          // 优先设置之前的麦克风
          if (ZegoEntryManager.getInstance().isLogin()) {
            SharedPreferences preferences = SharedPreferencesUtil.getUserSp(String.valueOf(ZegoEntryManager.getInstance()
                .getCurrentAccountInfo().getUserId()));
            if (SharedPreferencesUtil.hasSilentMic(preferences)) {
              defaultSilentMic = SharedPreferencesUtil.getSilentMic(preferences);
            }
          }

          boolean cameraEnabled = (mEnterAction & CAMERA) != 0;
          // The third argument is the negated silence flag, so it means mic enabled.
          ZegoUserManager.getInstance().initUserModel(enterExtraInfo, cameraEnabled, !defaultSilentMic);
        }
        ZegoDeviceManager.getInstance().initPreference();

        boolean shareFolderVisible = false;
        if (ZegoEntryManager.getInstance().isLogin()) {
          shareFolderVisible = ZegoEntryManager.getInstance().getCurrentAccountInfo().hasBindCompany();
        }
        // 未登录或未绑定公司时不显示共享文件夹
        ZegoDocumentManager.getInstance().setShareFolderVisible(shareFolderVisible);
        ZegoAPPDCSDK.getInstance().setUserInfo(enterExtraInfo.getUserId(), enterExtraInfo.getUserName());
        ZegoAPPDCSDK.getInstance().setCompanyInfo(ZegoPreferenceManager.getInstance().getCompanyId(), enterExtraInfo.getCompanyName(), enterExtraInfo.getAppId());
        ZegoAPPDCSDK.getInstance().setRoomId(enterExtraInfo.getRoomId());
        // INSIDE_ROOM is set only after all setup, so listeners notified below see the final
        // state.
        mRoomState = RoomState.INSIDE_ROOM;
      } else {
        mRoomState = RoomState.OUTSIDE_ROOM;
      }

      // Listeners get the original arguments on both success and failure.
      for (SDKRoomStateCallback callback : sdkRoomStateCallbacks) {
        callback.onEnterRoom(errorCode, roomId, extraInfo);
      }
    }

    @Override
    public void onLeaveRoom(int errorCode, String roomId) {
      // Stops the sound timer and main publishing and clears the previous user model in both
      // branches.
      Logger.printLog(TAG, "onLeaveRoom() called with: errorCode = [" + errorCode + "], roomId = [" + roomId + "]");
      ZegoStreamManager.getInstance().cancelSoundUpdateTimer();
      ZegoStreamManager.getInstance().stopPublishMainChannel();
      ZegoUserManager.getInstance().setPreUserModel(null);
      // 如果mRoomState是PENDING_ENTERING，则需要继续进房
      if (mRoomState == RoomState.PENDING_ENTERING) {
        // The state must be OUTSIDE_ROOM before the call, because enterRoom starts a new entry
        // only from that state. Listeners are not told about this leave and nothing is
        // uninitialized.
        mRoomState = RoomState.OUTSIDE_ROOM;
        enterRoom(false);
      } else {
        // Listeners run before the state becomes OUTSIDE_ROOM, so getRoomState during these
        // callbacks still returns PENDING_LEAVING.
        for (SDKRoomStateCallback callback : sdkRoomStateCallbacks) {
          callback.onLeaveRoom(errorCode, roomId);
        }
        mRoomState = RoomState.OUTSIDE_ROOM;
        ZegoRoomManager.getInstance().unInit();
        ZegoApiManager.getInstance().unInitRoomRelative();
      }
    }

    @Override
    public void onDisconnect(int errorCode, String roomId, boolean isTemporarily) {
      Logger.printLog(TAG, "onDisconnect() called with: errorCode = [" + errorCode + "], roomId = [" + roomId + "], temporaryBroken = [" + isTemporarily + "]");
      // A temporary break leaves the state and media alone. A permanent one moves to OUTSIDE_ROOM
      // and stores the user model for a later restore, but does not uninitialize, unlike
      // onLeaveRoom.
      if (!isTemporarily) {
        mRoomState = RoomState.OUTSIDE_ROOM;
        ZegoStreamManager.getInstance().cancelSoundUpdateTimer();
        ZegoStreamManager.getInstance().stopPublishMainChannel();
        ZegoUserManager.getInstance().storePreUserModel();
      }
      for (SDKRoomStateCallback callback : sdkRoomStateCallbacks) {
        callback.onDisconnect(errorCode, roomId, isTemporarily);
      }
    }

    @Override
    public void onReconnect(int errorCode, String roomId) {
      for (SDKRoomStateCallback callback : sdkRoomStateCallbacks) {
        callback.onReconnect(errorCode, roomId);
      }
      // The flag is set after listeners run, so on the first reconnect hasTemporaryDisconnected
      // still returns false inside their callbacks.
      hasTemporaryDisconnected = true;
    }

    @Override
    public void onKickOut(int errorCode, String roomId) {
      Logger.printLog(TAG, "onKickOut() called with: errorCode = [" + errorCode + "], roomId = [" + roomId + "]");
      // Tears down like a normal leave, but there is no re-enter branch, and the state is
      // OUTSIDE_ROOM before listeners run.
      mRoomState = RoomState.OUTSIDE_ROOM;
      ZegoStreamManager.getInstance().cancelSoundUpdateTimer();
      ZegoStreamManager.getInstance().stopPublishMainChannel();
      ZegoUserManager.getInstance().setPreUserModel(null);
      for (SDKRoomStateCallback callback : sdkRoomStateCallbacks) {
        callback.onKickOut(errorCode, roomId);
      }
      ZegoRoomManager.getInstance().unInit();
      ZegoApiManager.getInstance().unInitRoomRelative();
    }


  }

  /**
   * A normal cycle goes OUTSIDE_ROOM, then PENDING_ENTERING (request accepted), then INSIDE_ROOM
   * (onEnterRoom succeeded), then PENDING_LEAVING (pendingLeaveRoom), then back to OUTSIDE_ROOM
   * (onLeaveRoom).
   */
  public enum RoomState {
    OUTSIDE_ROOM,// 房间外
    PENDING_ENTERING,// 请求进房中
    INSIDE_ROOM,// 房间内
    PENDING_LEAVING,// 请求离开房间中
  }
}
