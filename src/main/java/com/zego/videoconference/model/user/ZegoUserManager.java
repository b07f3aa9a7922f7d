/*
 * Keeps the conference member list and the local user's own state in step with room and user SDK
 * events. init registers a user-event callback with ZegoUser and a user-count callback with
 * ZegoRoomManager. pullList requests the member list page by page, and onGetUserList merges each
 * page and reports once through the caller's callback, looked up by sequence number. Online and
 * offline events add, replace or remove entries. Camera, mic, permission and speaker changes,
 * whether requested here or reported by the room, update the matching entry, are copied onto the
 * self model, and reach registered IUserCallback listeners. initUserModel or restorePreUserModel
 * must run before a list pull, because the merge reads the self model.
 */
package com.zego.videoconference.model.user;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zego.room.ZegoRoom;
import com.zego.user.IZegoUserCallback;
import com.zego.user.ZegoUser;
import com.zego.user.ZegoUserModel;
import com.zego.videoconference.model.device.ZegoDeviceManager;
import com.zego.videoconference.model.room.UserCountChangedCallback;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.zegosdk.IZegoAsyncActionCallback;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.manager.RoomBaseManager;
import com.zego.zegosdk.room.EnterExtraInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Process-wide singleton reached through getInstance; its collections are only created in init, so
 * init has to run before the list-handling members are used.
 */
public class ZegoUserManager extends RoomBaseManager {

  private static final String TAG = "ZegoUserManager";

  /**
   * Completion callbacks for outstanding user-list requests, keyed by the sequence number
   * getUserList returns; each entry is removed when its request finishes or fails.
   */
  private SparseArray<IZegoAsyncActionCallback> callbackMap;
  /**
   * Room member list, self included after a pull; copy-on-write so loops over it don't break when
   * entries are set, added or removed during iteration, and getUserModels hands out this same live
   * list.
   */
  private CopyOnWriteArrayList<UserModel> mUserModels;
  /**
   * Users whose ids UserModel classifies as iOS screen push; each add first removes an entry with
   * the same id, so at most one model per id is kept.
   */
  private ArrayList<UserModel> iOSScreenStreamPushUsers;
  private UserCountChangedCallback userCountChangedCallback;
  private ArrayList<IUserCallback> mUserCallbacks;
  private UserModel mUserModel;//自己
  /**
   * Saved self state; restorePreUserModel reads it without a null check, so it must be set before
   * that call, and resetSelfPermissions consumes it once and clears it.
   */
  private UserModel mPreUserModel;

  public static final int PERMISSION_NONE = 0; //普通成员权限
  public static final int PERMISSION_WHITE_BOARD = 1;//白板操作权限
  public static final int PERMISSION_DOCUMENT = 2; //文件操作权限

  private ZegoUserManager() {
  }

  /**
   * Holder idiom: the JVM initializes this class on the first getInstance call, so INSTANCE is
   * built lazily and exactly once.
   */
  private static class Instance {
    private static final ZegoUserManager INSTANCE = new ZegoUserManager();
  }

  public static ZegoUserManager getInstance() {
    return Instance.INSTANCE;
  }

  @Override
  public void init() {
    UserCallback userCallback = new UserCallback();
    //需要注册回调
    Logger.printLog(TAG, "ZegoUserManager registerCallback");
    ZegoUser.getInstance().registerCallback(userCallback);
    // Every init call creates fresh collections, so a re-init starts from empty lists and drops
    // any pending list callbacks.
    callbackMap = new SparseArray<>();
    userCountChangedCallback = new MyUserCountChangedCallback();
    ZegoRoomManager
        .getInstance()
        .addUserCountChangedCallback(userCountChangedCallback);
    mUserModels = new CopyOnWriteArrayList<>();
    mUserCallbacks = new ArrayList<>();
    iOSScreenStreamPushUsers = new ArrayList<>();
  }

  @Override
  public void unInit() {
    // clearCallbacks reads userCountChangedCallback to unregister it from ZegoRoomManager, so it
    // has to run before this clears the field.
    super.unInit();
    mPreUserModel = null;
    userCountChangedCallback = null;
  }

  @Override
  public void clearData() {
    // Empties room data but keeps listeners and the self model, which initUserModel or
    // restorePreUserModel replace.
    mUserModels.clear();
    callbackMap.clear();
    iOSScreenStreamPushUsers.clear();
  }

  @Override
  public void clearCallbacks() {
    Logger.printLog(TAG, "ZegoUserManager clearCallbacks");
    //注销回调
    ZegoUser.getInstance().registerCallback(null);
    ZegoRoomManager.getInstance().removeUserCountChangedCallback(userCountChangedCallback);
    mUserCallbacks.clear();
  }

  /**
   * Receives room events forwarded by ZegoRoomManager and routes user online and offline changes
   * into the singleton.
   */
  private class MyUserCountChangedCallback implements UserCountChangedCallback {

    @Override
    public void onGetUserList(int seq, int errorCode, String roomId, ZegoUserModel[] zegoUserModels, String marker) {
      Logger.printLog(TAG, "onGetUserList() called with: seq = ["
          + seq + "], errorCode = [" + errorCode + "], mRoomId = ["
          + roomId + "], zegoUserModels = [" + Arrays.toString(zegoUserModels) + "], marker = [" + marker + "]");
      IZegoAsyncActionCallback callback = callbackMap.get(seq);
      // On error the caller gets the code and nothing from this page is merged; entries merged
      // from earlier pages stay.
      if (errorCode != 0) {
        callback.onComplete(errorCode, "");
        callbackMap.remove(seq);
        return;
      }
      Logger.printLog(TAG, "onGetUserList,getUserId(): " + mUserModel.getUserId() + ",.name = " + mUserModel.getUserName());
      for (ZegoUserModel zegoUserModel : zegoUserModels) {
        UserModel userModel = UserModel.newInstance(zegoUserModel);
        Logger.printLog(TAG, "onGetUserList,model.id(): " + zegoUserModel.id() + ",model.name = " + zegoUserModel.name() + ",newUser: " + userModel.getSimpleMessage());
        // Another user's entry is replaced in place, keeping its list position. Unlike
        // onUserOnline, the replacement doesn't carry over stream ids recorded on the old entry.
        if (!isSelf(userModel.getUserId())) {
          boolean find = false;
          for (final UserModel model : mUserModels) {
            if (model.getUserId().equals(userModel.getUserId())) {
              //replace
              mUserModels.set(mUserModels.indexOf(model), userModel);
              find = true;
              break;
            }
          }
          // A new id that UserModel classifies as iOS screen push is not appended to the main
          // list; it only goes to the side list below.
          if (!find && !UserModel.isiOSScreenStreamPushUser(userModel.getUserId())) {
            mUserModels.add(userModel);
          }
          Logger.printLog(TAG, "onGetUserList,userModel: " + zegoUserModel.id() + ",find = " + find);
        } else {
          //自己
          resetSelfPermissions(zegoUserModel);
          mUserModel.setEnterTime(zegoUserModel.enterTime());
          // A later pull of the same room lists self again; self stays in the list once.
          if (!mUserModels.contains(mUserModel)) {
            mUserModels.add(mUserModel);
          }
        }
        // Side list keeps only the latest model per id: a same-id entry is removed before the new
        // one is appended.
        if (UserModel.isiOSScreenStreamPushUser(userModel.getUserId())) {
          for (final UserModel model : iOSScreenStreamPushUsers) {
            if (model.getUserId().equals(userModel.getUserId())) {
              iOSScreenStreamPushUsers.remove(model);
              break;
            }
          }
          iOSScreenStreamPushUsers.add(userModel);
        }
      }
      Logger.printLog(TAG, "marker:" + marker);
      // A non-empty marker means more pages. The old sequence entry is dropped and pullList files
      // the same callback under the new sequence number, so the caller gets one onComplete, either
      // after the last page or on the first error. Example: three pages cause two further pullList
      // calls and one onComplete with code 0.
      if (!TextUtils.isEmpty(marker)) {
        callbackMap.remove(seq);
        pullList(roomId, marker, callback);
      } else {
        callback.onComplete(errorCode, "");
        callbackMap.remove(seq);
      }
    }

    @Override
    public void onUserOnline(String roomId, ZegoUserModel model, boolean isUpdate) {
      ZegoUserManager.getInstance().onUserOnline(model, isUpdate);
    }

    @Override
    public void onUserOffline(String roomId, String userID) {
      ZegoUserManager.getInstance().onUserOffline(userID);
    }

    /**
     * Member count changes are ignored here.
     */
    @Override
    public void onRoomMemberCountChanged(String roomId, int count) {

    }
  }

  /**
   * Handles two kinds of SDK events: results of this client's own requests (carrying seq and
   * errorCode), whose local state was already applied when the request was sent, and changes
   * pushed by the room about a user.
   */
  private class UserCallback implements IZegoUserCallback {

    @Override
    public void onSetMemberMute(int seq, int errorCode, String userId, boolean mute) {
      Logger.printLog(TAG, "onSetMemberMute() errorCode = " + errorCode);
      // enableMic sent mute = !enable, so passing mute back as the mic state sets the reverse of
      // the request. Example: enableMic(id, true) sends mute false; on failure the mic is set back
      // to false.
      if (errorCode != 0) {
        onMicEnable(userId, mute, true);
      }
    }

    @Override
    public void onEnableMemberVideo(int seq, int errorCode, String userId, boolean enabled) {
      Logger.printLog(TAG, "onEnableMemberVideo() errorCode = " + errorCode + ", userId = " + userId + " , enabled = " + enabled);
      // enabled is the requested state, so on failure its negation puts the camera back.
      if (errorCode != 0) {
        onCameraEnable(userId, !enabled, true);
      }
    }

    @Override
    public void onSetMemberPermissions(int seq, int errorCode, String userId, int permissions) {
      Logger.printLog(TAG, "onSetMemberPermissions() errorCode = " + errorCode);
      // On failure the value carried by the result is applied to the entry and listeners are told
      // again with isOperation true.
      if (errorCode != 0) {
        onPermissionsChanged(userId, permissions, true);
      }
    }

    @Override
    public void onUserMute(String userID, boolean mute) {
      Logger.printLog(TAG, "onUserMute() userId = " + userID + ", mute = " + mute);
      // The room reports a mute flag, so it is inverted into mic-enabled; isOperation false marks
      // a change that came from the room rather than a local request.
      onMicEnable(userID, !mute, false);
    }

    @Override
    public void onUserVideoEnabled(String userId, boolean enabled) {
      Logger.printLog(TAG, "onUserVideoEnabled() userId = " + userId + ", enable = " + enabled);
      onCameraEnable(userId, enabled, false);
    }

    @Override
    public void onUserPermissionsChanged(String userId, int permissions) {
      Logger.printLog(TAG, "onUserPermissionsChanged() userId = " + userId + ", permissions = " + permissions);
      onPermissionsChanged(userId, permissions, false);
    }

    /**
     * The remaining callbacks only log and change no state.
     */
    @Override
    public void onSetSelfAvatar(int seq, int errorCode, String userId, String avatarURL) {
      Logger.printLog(TAG, "onSetSelfAvatar() errorCode = " + errorCode);
    }

    @Override
    public void onSetSelfRaiseHand(int seq, int errorCode, String userId, boolean isRaiseHand) {
      Logger.printLog(TAG, "onSetSelfRaiseHand() errorCode = " + errorCode);
    }

    @Override
    public void onUserSilence(String userId, boolean isSlience) {
      Logger.printLog(TAG, "onUserSilence() userId = " + userId);
    }

    @Override
    public void onUserGiftCountChanged(String userId, int giftCount) {
      Logger.printLog(TAG, "onUserGiftCountChanged() userId = " + userId);
    }

    @Override
    public void onUserAvatarChanged(String userId, String avatarURL) {
      Logger.printLog(TAG, "onUserAvatarChanged() avatarURL = " + avatarURL);
    }

    @Override
    public void onUserRaiseHand(String userId, boolean isRaiseHand) {
      Logger.printLog(TAG, "onUserRaiseHand() userId = " + userId);
    }

    @Override
    public void onSetMemberSilence(int seq, int errorCode, String userId, boolean isSilence) {
      Logger.printLog(TAG, "onSetMemberSilence() errorCode = " + errorCode);
    }

    @Override
    public void onSetMemberGiftCount(int seq, int errorCode, String userId, int giftCount) {
      Logger.printLog(TAG, "onSetMemberGiftCount() errorCode = " + errorCode);
    }
  }

  private void onUserOnline(ZegoUserModel zegoUserModel, boolean isUpdate) {
    Logger.printLog(TAG, "onUserOnline() called with: user = [" + zegoUserModel + "], update = [" + isUpdate + "]");
    UserModel userModel = UserModel.newInstance(zegoUserModel);
    // An update only replaces a known entry and never adds one. Listeners are notified
    // even when no entry matched.
    if (isUpdate) {
      // Stream ids recorded on the old entry are copied onto the new model so a user's known
      // streams survive the replacement.
      for (final UserModel model : mUserModels) {
        if (model.getUserId().equals(zegoUserModel.id())) {
          mUserModels.set(mUserModels.indexOf(model), userModel);
          for (String streamId : model.getUserStreams()) {
            userModel.addStreamId(streamId);
          }
          break;
        }
      }
      for (IUserCallback callback : mUserCallbacks) {
        callback.onUserEnterRoom(userModel, isUpdate);
      }
      return;
    }

    // With no enter time from the server, it is estimated as the server offset plus the local
    // clock. Example: offset 2000 and clock 1,000,000 give 1,002,000.
    if (zegoUserModel.enterTime() == 0) {
      userModel.setEnterTime(ZegoRoom.getInstance().getServerTimestampOffset() + System.currentTimeMillis());
    }
    boolean find = false;
    for (final UserModel model : mUserModels) {
      if (model.getUserId().equals(zegoUserModel.id())) {
        find = true;
        mUserModels.set(mUserModels.indexOf(model), userModel);
        for (String streamId : model.getUserStreams()) {
          userModel.addStreamId(streamId);
        }
        break;
      }
    }
    // Listeners only hear about new users outside the iOS screen-push set; a non-update event for
    // an already listed id replaces it silently.
    if (!find && !UserModel.isiOSScreenStreamPushUser(userModel.getUserId())) {
      mUserModels.add(userModel);
      for (IUserCallback callback : mUserCallbacks) {
        callback.onUserEnterRoom(userModel, isUpdate);
      }
    }
    if (UserModel.isiOSScreenStreamPushUser(userModel.getUserId())) {
      for (final UserModel model : iOSScreenStreamPushUsers) {
        if (model.getUserId().equals(userModel.getUserId())) {
          iOSScreenStreamPushUsers.remove(model);
          break;
        }
      }
      iOSScreenStreamPushUsers.add(userModel);
    }
  }

  private void onUserOffline(String userID) {
    Logger.printLog(TAG, "onUserOffline() called with: userId = [" + userID + "]");
    // Removal is by the matched object and the loop breaks right after, so shifted indices are
    // never read. The exit callback gets the name from the removed entry, and an unknown id
    // notifies nobody.
    for (int i = 0; i < mUserModels.size(); i++) {
      UserModel model = mUserModels.get(i);
      if (model.getUserId().equals(userID)) {
        mUserModels.remove(model);
        for (IUserCallback callback : mUserCallbacks) {
          callback.onUserExitRoom(userID, model.getUserName());
        }
        break;
      }
    }
    if (UserModel.isiOSScreenStreamPushUser(userID)) {
      for (final UserModel model : iOSScreenStreamPushUsers) {
        if (userID.equals(model.getUserId())) {
          iOSScreenStreamPushUsers.remove(model);
          break;
        }
      }
    }
  }

  public void registerUserCallback(IUserCallback iUserCallback) {
    mUserCallbacks.add(iUserCallback);
  }

  public void unRegisterUserCallback(IUserCallback iUserCallback) {
    mUserCallbacks.remove(iUserCallback);
  }

  /**
   * Callers get the live list rather than a copy, so they see later changes and their own edits
   * change the manager's state.
   */
  public List<UserModel> getUserModels() {
    return mUserModels;
  }

  /**
   * 自己的信息
   */
  public UserModel getUserModel() {
    return mUserModel;
  }

  public UserModel getMyUserModel() {
    return mUserModel;
  }

  /**
   * The user that publishes the given video stream, or null when no listed user has it.
   */
  public UserModel getUserIdByVideoStreamId(String streamId) {
    // Returns the first user in list order whose streams include streamId.
    for (UserModel user : mUserModels) {
      if (user.findStreamId(streamId)) {
        return user;
      }
    }
    return null;
  }

  /**
   * Users in the room's list, self included.
   */
  public int getUserCount() {
    // Before a pull, self counts only if online events or addUserModel put an entry in the list.
    return mUserModels.size();
  }

  /**
   * 保存自己当前的信息，用于之后恢复
   */
  public void storePreUserModel() {
    // Saves a reference, not a copy, so setters later called on the self model also change the
    // saved state until initUserModel or restorePreUserModel put in a new object.
    mPreUserModel = mUserModel;
  }

  public void setPreUserModel(UserModel user) {
    mPreUserModel = user;
  }

  /**
   * The main list is searched first, matching with isSameUser; the side list is searched second,
   * matching ids by equals.
   */
  public UserModel getUserModel(String userID) {
    for (UserModel user : mUserModels) {
      if (user.isSameUser(userID)) {
        return user;
      }
    }

    for (UserModel pushUsers : iOSScreenStreamPushUsers) {
      if (pushUsers.getUserId().equals(userID)) {
        return pushUsers;
      }
    }

    Logger.printLog(TAG, "getUserModel : null ," + "userId = " + userID);
    return null;
  }

  public void addUserModel(UserModel userModel) {
    // No duplicate check: a user already in the list gains a second entry.
    mUserModels.add(userModel);
  }

  /**
   * 判断是当前用户
   */
  public boolean isSelf(String userId) {
    // An empty id, or no self model yet, counts as not self.
    if (TextUtils.isEmpty(userId) || mUserModel == null) {
      return false;
    }
    return userId.equals(mUserModel.getUserId());
  }

  /**
   * 获取当前开启视频或音频的用户数
   */
  public int getOpenVideoOrMicUserCount() {
    int count = 0;
    for (UserModel userModel : mUserModels) {
      // A user with both camera and mic on is counted once.
      if (userModel.isCameraEnable() || userModel.isMicEnable()) {
        count += 1;
      }
    }
    return count;
  }

  /**
   * Identity comes from extraInfo, while permissions, camera and mic come from the saved model.
   * Speaker state and enter time are not carried over.
   */
  public void restorePreUserModel(EnterExtraInfo extraInfo) {
    mUserModel = new UserModel();
    mUserModel.setUserId(extraInfo.getUserId());
    mUserModel.setUserName(extraInfo.getUserName());
    mUserModel.setRole(extraInfo.getRole());
    mUserModel.setRoomId(extraInfo.getRoomId());
    mUserModel.setPermissions(mPreUserModel.getPermissions());
    mUserModel.setCameraEnable(mPreUserModel.isCameraEnable());
    mUserModel.setMicEnable(mPreUserModel.isMicEnable());
  }

  /**
   * 房间初始化，获取自己的信息
   */
  public void initUserModel(EnterExtraInfo extraInfo, boolean cameraEnable, boolean micEnable) {
    // A new object, so it is not in mUserModels until a list pull adds it.
    mUserModel = new UserModel();
    mUserModel.setUserId(extraInfo.getUserId());
    mUserModel.setUserName(extraInfo.getUserName());
    mUserModel.setRole(extraInfo.getRole());
    mUserModel.setRoomId(extraInfo.getRoomId());
    mUserModel.setPermissions(extraInfo.getPermissions());
    mUserModel.setCameraEnable(cameraEnable);
    mUserModel.setMicEnable(micEnable);
  }

  /**
   * 打开摄像头
   *
   * @param userId 用户id
   * @param enable 是否打开
   */
  public void enableCamera(String userId, boolean enable) {
    Logger.printLog(TAG, "enableCamera() called with: userId = [" + userId + "], enable = [" + enable + "]");
    // The request is sent and the local state applied at once; onEnableMemberVideo puts it back if
    // the request fails.
    ZegoUser.getInstance().enableMemberVideo(userId, enable);
    onCameraEnable(userId, enable, true);
  }

  /**
   * 打开麦克风
   *
   * @param userId 用户id
   * @param enable 是否打开
   */
  public void enableMic(String userId, boolean enable) {
    Logger.printLog(TAG, "enableMic() called with: userId = [" + userId + "], enable = [" + enable + "]");
    // The SDK takes a mute flag, hence the inversion.
    ZegoUser.getInstance().setMemberMute(userId, !enable);
    onMicEnable(userId, enable, true);
  }

  /**
   * 授权白板/授权文档操作
   *
   * @param userId      用户id
   * @param permissions PERMISSION_NONE/PERMISSION_WHITE_BOARD/PERMISSION_DOCUMENT
   */
  public void setPermissions(String userId, long permissions) {
    // The cast keeps only the low 32 bits of permissions, so values must fit in an int.
    ZegoUser.getInstance().setMemberPermissions(userId, (int) permissions);
    onPermissionsChanged(userId, permissions, true);
  }

  /**
   * 扬声器切换,只做本地操作
   *
   * @param userId 用户id
   * @param enable 是否打开扬声器
   */
  public void enableSpeaker(String userId, boolean enable) {
    // Local only: no SDK request is sent.
    onSpeakerEnable(userId, enable);
  }

  /**
   * Only the first entry with a matching id is changed; for an unlisted id nothing happens, not
   * even for self. For self, the self model, stream publishing and the camera device are updated
   * even when the state is unchanged; listeners are only told on a real change.
   */
  private void onCameraEnable(String userId, boolean enable, boolean isOperation) {
    for (UserModel user : mUserModels) {
      if (user.getUserId().equals(userId)) {
        boolean previousCamera = user.isCameraEnable();
        user.setCameraEnable(enable);
        if (isSelf(userId)) {
          mUserModel.setCameraEnable(enable);
          // updatePublishState reads the self model, so the value has to be copied onto it first.
          updatePublishState();
          // For self, the local camera device is switched as well.
          ZegoDeviceManager.getInstance().enableCamera(enable);
        }
        if (previousCamera != enable) {
          for (IUserCallback callback : mUserCallbacks) {
            callback.onCameraChanged(userId, enable, isOperation);
          }
        } else {
          Logger.printLog(TAG, "onCameraEnable,与当前摄像头状态相同，过滤掉");
        }
        break;
      }
    }
  }

  /**
   * Same flow as onCameraEnable, for the microphone.
   */
  private void onMicEnable(String userId, boolean enable, boolean isOperation) {
    for (UserModel user : mUserModels) {
      if (user.getUserId().equals(userId)) {
        boolean previousMic = user.isMicEnable();
        user.setMicEnable(enable);
        if (isSelf(userId)) {
          mUserModel.setMicEnable(enable);
          updatePublishState();
          ZegoDeviceManager.getInstance().enableMicroPhone(enable);
        }
        if (previousMic != enable) {
          for (IUserCallback callback : mUserCallbacks) {
            callback.onMicChanged(userId, enable, isOperation);
          }
        } else {
          Logger.printLog(TAG, "onMicEnable,与当前麦克风状态相同，过滤掉");
        }
        break;
      }
    }
  }

  /**
   * Unlike camera and mic, listeners are notified on every call, even when permissions are
   * unchanged.
   */
  private void onPermissionsChanged(String userId, long permissions, boolean isOperation) {
    for (UserModel user : mUserModels) {
      if (user.getUserId().equals(userId)) {
        user.setPermissions(permissions);
        if (isSelf(userId)) {
          mUserModel.setPermissions(permissions);
        }
        for (IUserCallback callback : mUserCallbacks) {
          callback.onPermissionChanged(userId, permissions, isOperation);
        }
        break;
      }
    }
  }

  /**
   * Speaker state touches no device or stream, only the models and listeners.
   */
  private void onSpeakerEnable(String userId, boolean enable) {
    for (UserModel user : mUserModels) {
      if (user.getUserId().equals(userId)) {
        user.setSpeakerEnable(enable);
        if (isSelf(userId)) {
          mUserModel.setSpeakerEnable(enable);
        }
        for (IUserCallback callback : mUserCallbacks) {
          callback.onSpeakerChanged(userId, enable);
        }
        break;
      }
    }
  }

  /**
   * The main channel is published while self has the camera or the mic on. Example: camera off and
   * mic on keeps publishing, and turning the mic off too stops it.
   */
  private void updatePublishState() {
    if (mUserModel.isCameraEnable() || mUserModel.isMicEnable()) {
      ZegoStreamManager.getInstance().startPublishMainChannel();
    } else {
      ZegoStreamManager.getInstance().stopPublishMainChannel();
    }
  }

  public void pullList(String roomId, String marker, IZegoAsyncActionCallback callback) {
    int seq = ZegoRoom.getInstance().getUserList(roomId, 1, marker);
    Logger.printLog(TAG, "pullUserList() seq = " + seq);
    // The callback is stored under the returned sequence number, where onGetUserList finds it when
    // the page arrives.
    callbackMap.put(seq, callback);
  }

  private void resetSelfPermissions(ZegoUserModel zegoUserModel) {
    // A manager's permissions are left as set when the self model was created. Otherwise a saved
    // value is sent to the room through setPermissions and then cleared, so only the first pull
    // restores it; without one, the room's value is used. If self isn't in the list yet,
    // setPermissions finds no entry and notifies no listener, and the direct set below still
    // updates the self model.
    if (!mUserModel.isManager()) {
      //不是管理员时，有之前保存的权限则恢复
      long previousPermissions = mPreUserModel != null ? mPreUserModel.getPermissions() : zegoUserModel.permissions();
      if (mPreUserModel != null) {
        setPermissions(zegoUserModel.id(), previousPermissions);
        mPreUserModel = null;
      }
      mUserModel.setPermissions(previousPermissions);
    }
  }

}
