/*
 * Keeps a local map of the room's custom video modules of type 1001, creates and destroys camera
 * and screen-share modules through ZegoCustomModuleWrapper, and forwards the wrapper's module
 * events to attached IVideoModuleCallback listeners. Requests go out through the wrapper, and
 * their results come back later to the inner ZegoVideoModuleCallback. That callback updates
 * videoModuleModels and the owning UserModel before it notifies listeners. Pending completion
 * callbacks wait in callbackMap under the sequence number the wrapper returned. init must run
 * first because it builds the collections and registers the inner callback, and clearData and
 * clearCallbacks tear that state down again.
 */
package com.zego.videoconference.model.videomodule;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zego.custommodule.IZegoCustomModuleCallback;
import com.zego.custommodule.ZegoCustomModuleModel;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.user.UserModel;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.zegosdk.IZegoAsyncActionCallback;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoCustomModuleWrapper;
import com.zego.zegosdk.manager.RoomBaseManager;
import com.zego.videoconference.utils.DisplayWindowUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

/**
 * A single instance is held by the Instance holder class and is created when getInstance is first
 * called.
 */
public class ZegoVideoModuleManager extends RoomBaseManager {
    private static final String TAG = ZegoVideoModuleManager.class.getSimpleName();
    /**
     * 创建自定义视频类型 1001
     */
    private static final int VIDEO_MODULE_TYPE = 1001;

    /**
     * key 创建自定义视频的唯一序列号；  value，异步action回调
     */
    private SparseArray<IZegoAsyncActionCallback> callbackMap;
    /**
     * Listeners are called in the order they were attached. ArrayList allows duplicates, so a
     * listener attached twice is notified twice, and detaching removes only one copy.
     */
    private ArrayList<IVideoModuleCallback> videoModuleCallbacks;
    /**
     * Maps each module id to the model of a known video module. Most wrapper events are ignored
     * unless their id is already a key here.
     */
    private HashMap<Long, VideoModuleModel> videoModuleModels;
    /**
     * Only one create listener is held. Each setCreateModuleCallback call replaces the previous
     * one, and null turns it off.
     */
    private CreateModuleCallback createModuleCallback;

    private static class Instance {
        private final static ZegoVideoModuleManager INSTANCE = new ZegoVideoModuleManager();
    }

    private ZegoVideoModuleManager() {

    }

    public static ZegoVideoModuleManager getInstance() {
        return Instance.INSTANCE;
    }

    @Override
    public void init() {
        // New collections replace any old ones, so calling init again drops pending completion
        // callbacks, listeners and known modules.
        callbackMap = new SparseArray<>();
        videoModuleCallbacks = new ArrayList<>();
        videoModuleModels = new HashMap<>();
        IZegoCustomModuleCallback customModuleCallback = new ZegoVideoModuleCallback();
        // Registering for this type routes the wrapper's events for type 1001 to the inner
        // callback. clearCallbacks undoes this by registering null.
        ZegoCustomModuleWrapper.getInstance().registerCallback(VIDEO_MODULE_TYPE, customModuleCallback);
    }

    @Override
    public void clearData() {
        // Only the local user's modules are destroyed on the server, and other users' modules are
        // just forgotten. Because the map is cleared right after, the later onDestroy finds no key
        // and fires no onVideoModuleRemove.
        if (videoModuleModels != null) {
            Collection<VideoModuleModel> videoModuleModelCollection =  videoModuleModels.values();
            for (VideoModuleModel moduleModel : videoModuleModelCollection) {
                if (ZegoUserManager.getInstance().isSelf(moduleModel.getUserId())) {
                    destroy(moduleModel.getModuleId(), null);
                }
            }
            videoModuleModels.clear();
        }
    }

    @Override
    public void clearCallbacks() {
        // Registering null stops event delivery. Known modules stay in the map, and clearData is
        // what empties it.
        ZegoCustomModuleWrapper.getInstance().registerCallback(VIDEO_MODULE_TYPE, null);
        callbackMap.clear();
        videoModuleCallbacks.clear();
    }

    public void attachVideoModuleCallback(IVideoModuleCallback iVideoModuleCallback) {

        videoModuleCallbacks.add(iVideoModuleCallback);
    }

    public void detachVideoModuleCallback(IVideoModuleCallback iVideoModuleCallback) {
        videoModuleCallbacks.remove(iVideoModuleCallback);
    }

    public void createVideoModule(String userID) {
        // The new module takes the first stage slot that no existing module occupies.
        createVideoModule(userID, getPosition());
    }

    /**
     * Derives a z-order from server-aligned time, which is the local clock plus the room's server
     * offset, reduced modulo Integer.MAX_VALUE. For example, a timestamp of 2,147,483,650 gives 3.
     * Later calls give larger values until the modulo wraps. For a non-negative timestamp the
     * result stays below Integer.MAX_VALUE, so the int cast in createVideoModule loses nothing.
     */
    public static long calcModuleZorder() {
        long zOrder;
        long timestamp = ZegoRoomManager.getInstance().getServerTimestampOffset() + System.currentTimeMillis();
        zOrder = timestamp % Integer.MAX_VALUE;
        return zOrder;
    }

    /**
     * Links a model to its owner and stores it. It returns true only when the module id was not
     * yet a key, and event handlers use that result to decide whether onVideoModuleAdd fires. If
     * ZegoUserManager doesn't know the owner, the model keeps whatever user name it already had.
     */
    private boolean addVideoModule(VideoModuleModel videoModuleModel) {
        // 1. 将 VideoModuleModel 设置到 自己/远端用户 模型中
        ZegoUserManager zegoUserManager = ZegoUserManager.getInstance();
        UserModel userModel = zegoUserManager.getUserModel(videoModuleModel.getUserId());
        if (userModel != null) {
            videoModuleModel.setUserName(userModel.getUserName());
            userModel.addVideoModuleModel(videoModuleModel);
        }
        // When the owner is the local user, the self model also gets the module, so own modules
        // are reachable through getUserModel() with no argument.
        UserModel self = zegoUserManager.getUserModel();
        if (videoModuleModel.getUserId().equals(self.getUserId())) {
            self.addVideoModuleModel(videoModuleModel);
        }

        // 2. 更新 VideoModuleModels
        boolean isNew = false;
        if (videoModuleModels.containsKey(videoModuleModel.getModuleId())) {
            Logger.printLog(TAG, "addVideoModule  update" + videoModuleModel.getModuleId() + ",size =" + videoModuleModels.size());
        } else {
            Logger.printLog(TAG, "addVideoModule add " + videoModuleModel.getModuleId() + ",size =" + videoModuleModels.size());
            isNew = true;
        }
        // put replaces the value, so on an update the new object is stored even though isNew stays
        // false.
        videoModuleModels.put(videoModuleModel.getModuleId(), videoModuleModel);
        return isNew;
    }

    /**
     * 获取已共享的 VideoModule
     */
    public VideoModuleModel getScreenSharedModule() {
        for (VideoModuleModel videoModuleModel: videoModuleModels.values()) {
            if (videoModuleModel.isShareScreen())
                return videoModuleModel;
        }
        return null;
    }

    /**
     * Removes the module from the map and from both the owner's and the self UserModel. An unknown
     * id returns null and leaves the user models untouched. Called directly, it notifies no
     * listener; onVideoRemove adds the notifications and stops the share stream.
     */
    public VideoModuleModel removeVideoModule(long zegoCustomModuleId) {

        VideoModuleModel videoModuleModel = videoModuleModels.remove(zegoCustomModuleId);
        ZegoUserManager zegoUserManager = ZegoUserManager.getInstance();
        if (videoModuleModel != null) {
            UserModel userModel = zegoUserManager.getUserModel(videoModuleModel.getUserId());
            if (userModel != null) {
                userModel.removeVideoModuleModel(zegoCustomModuleId);
            }
            UserModel self = zegoUserManager.getUserModel();
            if (self != null) {
                self.removeVideoModuleModel(zegoCustomModuleId);
            }
        }
        return videoModuleModel;
    }

    public VideoModuleModel getVideoModule(long zegoCustomModuleId) {
        return videoModuleModels.get(zegoCustomModuleId);
    }

    /**
     * Scans linearly and returns the first match in HashMap order. A null or empty id returns null
     * without scanning.
     */
    public VideoModuleModel getVideoModule(String streamID) {
        if (TextUtils.isEmpty(streamID))
            return null;

        Collection<VideoModuleModel> videoModuleModelCollection =  videoModuleModels.values();
        for (VideoModuleModel moduleModel : videoModuleModelCollection) {
            if (streamID.equals(moduleModel.getStreamId())) {
                return moduleModel;
            }
        }

        return null;
    }

    /**
     * Returns the live map, not a copy, so any change a caller makes alters the manager's own
     * state.
     */
    public HashMap<Long, VideoModuleModel> getVideoModuleModels() {
        return videoModuleModels;
    }

    /**
     * Models pulled through onGetList are built with no user name. This loop fills in the name
     * from each owner's UserModel and links the model to that owner, and also to the self model
     * when the owner is the local user.
     */
    public void bindVideoModuleToUser() {
        for(VideoModuleModel moduleModel: videoModuleModels.values()) {
            UserModel userModel = ZegoUserManager.getInstance().getUserModel(moduleModel.getUserId());
            moduleModel.setUserName(userModel.getUserName());
            userModel.addVideoModuleModel(moduleModel);

            if (ZegoUserManager.getInstance().isSelf(userModel.getUserId())) {
                ZegoUserManager.getInstance().getUserModel().addVideoModuleModel(moduleModel);
            }
        }
    }

    /**
     * 返回第一个未被已有视频模块占用的舞台位置
     */
    private Point getPosition() {

        int count = 0;
        Set<Long> longSets = videoModuleModels.keySet();
        boolean isConflict;
        Point newPoint;
        do {
            newPoint = DisplayWindowUtils.getStageVideoPosition(count);
            count++;
            Logger.printLog(TAG, "newPoint left = " + newPoint.x + ", newPoint top = " + newPoint.y);
            // With no modules, slot 0 is returned at once. Breaking here also keeps the loop
            // condition from reading isConflict, which this path never assigns.
            if (longSets.size() == 0)
                break;

            Point point;
            isConflict = false;
            for (Long zegoCustomModuleId : longSets) {
                VideoModuleModel model = videoModuleModels.get(zegoCustomModuleId);
                point = new Point(model.getStandardLeft(), model.getStandardTop());
                Logger.printLog(TAG, "videoPosition left = " + point.x + ", videoPosition top = " + point.y);
                if (DisplayWindowUtils.isSamePosition(point, newPoint)) {
                    isConflict = true;
                    break;
                }
            }

        } while (isConflict);

        return newPoint;
    }

    /**
     * title is a user id. It selects that user's model for the stream id, the delete flag is
     * decided against the local user, and onVideoAdded later finds the owner through the module's
     * title. This only sends the request; the module enters the map when onCreate or onAdded
     * reports it.
     */
    public void createVideoModule(String title, Point position) {

        ZegoUserManager userManager = ZegoUserManager.getInstance();
        UserModel userModel = userManager.getUserModel(title);

        ZegoCustomModuleModel moduleModel = ZegoCustomModuleWrapper.getInstance().createModel(VIDEO_MODULE_TYPE, 1000);
        // delFlag 删除标记，1：表示可以删除；0：表示不可删除
        moduleModel.setDeleteFlag(title.equals(ZegoUserManager.getInstance().getUserModel().getUserId()) ? 1 : 0);
        // ·uniqueFlag：房间内的模块唯一性策略，一般一个用户名下只允许创建一个模块
        moduleModel.setUniqueFlag(18);
        // 标记当前服务器版本的模块属性
        moduleModel.setReserved(VideoModuleModel.RESERVED_CAMERA);
        moduleModel.setTitle(title);
        // zOrder 模块Z序
        moduleModel.setZOrder((int) calcModuleZorder());
        // visible 标记模块是否可见
        moduleModel.setVisible(true);
        // enable 标记模块是否可用
        moduleModel.setEnabled(true);
        // The user's camera stream id travels in the module's extra info.
        moduleModel.setExtraInfo(userModel.getVideoStreamId());

        moduleModel.setWidth(25000);
        moduleModel.setHeight(14062);

        moduleModel.setPosition(position);
        // The result arrives later in onCreate. The returned sequence number is not kept, so no
        // completion callback is tied to this request.
        ZegoCustomModuleWrapper.getInstance().create(moduleModel, true);
    }

    public void setCreateModuleCallback(CreateModuleCallback createModuleCallback) {
        this.createModuleCallback = createModuleCallback;
    }

    /**
     * Builds the local user's screen-share module at position 0,0 with a fixed size, z-order and
     * window state. It returns the wrapper's sequence number, which onCreate passes on to
     * createModuleCallback so the caller can match the result.
     */
    public int createScreenShareModule() {
        ZegoUserManager userManager = ZegoUserManager.getInstance();
        UserModel userModel = userManager.getUserModel();

        ZegoCustomModuleModel moduleModel = ZegoCustomModuleWrapper.getInstance().createModel(VIDEO_MODULE_TYPE, 1000);
        // delFlag 删除标记，1：表示可以删除；0：表示不可删除
        moduleModel.setDeleteFlag(userModel.getUserId().equals(ZegoUserManager.getInstance().getUserModel().getUserId()) ? 1 : 0);
        // ·uniqueFlag：房间内的模块唯一性策略，一般一个用户名下只允许创建一个模块
        moduleModel.setUniqueFlag(16);
        // 标记当前服务器版本的模块属性
        moduleModel.setReserved(VideoModuleModel.RESERVED_SHARE_SCREEN);
        moduleModel.setTitle(userModel.getUserId());
        // zOrder 模块Z序
        moduleModel.setZOrder(129);
        // visible 标记模块是否可见
        moduleModel.setVisible(true);
        // enable 标记模块是否可用
        moduleModel.setEnabled(true);
        moduleModel.setWindowState(2);
        // Extra info carries the screen-share publish stream id instead of the camera stream.
        moduleModel.setExtraInfo(userModel.getPublishScreenShareStreamId());

        moduleModel.setWidth(100000);
        moduleModel.setHeight(47968);
        moduleModel.setPosition(new Point(0,0));
        return ZegoCustomModuleWrapper.getInstance().create(moduleModel, true);
    }

    /**
     * Callers filter unknown module ids before this is called. The z-order is passed on without
     * being stored in the model.
     */
    private void onZOrderChanged(long moduleId, int zOrder) {
        for(IVideoModuleCallback callback : videoModuleCallbacks) {
            callback.onModuleZOrderChanged(moduleId, zOrder);
        }
    }

    /**
     * The module title holds the owner's user id, which is used to find the user name. A model is
     * built on every report, but listeners hear onVideoModuleAdd only the first time an id
     * appears; a repeat just refreshes the stored object.
     */
    private void onVideoAdded(ZegoCustomModuleModel videoModuleModel) {

        UserModel userModel = ZegoUserManager.getInstance().getUserModel(videoModuleModel.title());
        VideoModuleModel model = VideoModuleModel.newInstance(videoModuleModel, userModel.getUserName());
        Logger.printLog(TAG, "onVideoAdded " + model);
        boolean isNew = addVideoModule(model);
        if (isNew) {
            for (IVideoModuleCallback moduleCallback : videoModuleCallbacks) {
                moduleCallback.onVideoModuleAdd(model);
            }
        }
    }

    /**
     * autoDestroy is true when onDestroy answers a destroy request and false when onRemoved
     * reports the removal. An unknown id does nothing.
     */
    private void onVideoRemove(long moduleId, boolean autoDestroy) {
        VideoModuleModel videoModuleModel = removeVideoModule(moduleId);
        Logger.printLog(TAG, "onVideoRemove videoModuleModel removed: " + videoModuleModel);
        if (videoModuleModel != null) {
            // Removing a share-screen module also ends its media. The local user's own share stops
            // the aux-channel publish, and another user's share stops playing that stream.
            if (videoModuleModel.isShareScreen()) {
                if (ZegoUserManager.getInstance().isSelf(videoModuleModel.getUserId())) {
                    ZegoStreamManager.getInstance().stopPublishAuxChannel();
                } else {
                    ZegoStreamManager.getInstance().stopPlay(videoModuleModel.getStreamId());
                }
            }
            for (IVideoModuleCallback moduleCallback : videoModuleCallbacks) {
                moduleCallback.onVideoModuleRemove(videoModuleModel, autoDestroy);
            }
        }
    }

    /**
     * Only called for ids already in the map. The new size is written into the stored model in
     * standard units before the model is re-linked to its owner.
     */
    private void onVideoSizeChanged(long moduleId, int width, int height) {
        VideoModuleModel videoModuleModel = videoModuleModels.get(moduleId);
        videoModuleModel.setStandardWidth(width);
        videoModuleModel.setStandardHeight(height);

        UserModel userModel = ZegoUserManager.getInstance().getUserModel(videoModuleModel.getUserId());
        // The model is already in the map, so addVideoModule here only refreshes it and fires no
        // onVideoModuleAdd. Listeners get values converted by getLocalValue, while the model keeps
        // standard units.
        userModel.addVideoModuleModel(videoModuleModel);
        addVideoModule(videoModuleModel);

        for (IVideoModuleCallback moduleCallback : videoModuleCallbacks) {
            moduleCallback.onModuleSizeChanged(moduleId, DisplayWindowUtils.getLocalValue(width), DisplayWindowUtils.getLocalValue(height));
        }
    }

    /**
     * Only called for ids already in the map. The event point is stored as the standard left and
     * top, and listeners get the getLocalValue conversions.
     */
    private void onVideoMoved(long moduleId, Point point) {
        VideoModuleModel videoModuleModel = videoModuleModels.get(moduleId);
        int left = point.x;
        int top = point.y;
        videoModuleModel.setStandardLeft(left);
        videoModuleModel.setStandardTop(top);
        Logger.printLog(TAG, "onVideoMoved() :" + videoModuleModel.getLeft() + " x " + videoModuleModel.getTop());

        UserModel userModel = ZegoUserManager.getInstance().getUserModel(videoModuleModel.getUserId());
        // Re-linking the owner and calling addVideoModule on a known id only refresh the entries,
        // so no add event fires.
        userModel.addVideoModuleModel(videoModuleModel);

        addVideoModule(videoModuleModel);
        for (IVideoModuleCallback moduleCallback : videoModuleCallbacks) {
            moduleCallback.onModulePositionChanged(moduleId, DisplayWindowUtils.getLocalValue(left), DisplayWindowUtils.getLocalValue(top));
        }
    }

    /**
     * The map is emptied before the request, so the manager knows no modules until onGetList
     * arrives. A zero sequence number is not stored, and onGetList drops results with no entry for
     * their number. In that case the map stays empty and the callback is never called.
     */
    public void pullVideoModule(IZegoAsyncActionCallback callback) {
        Logger.printLog(TAG, "pullVideoModule() called with: callback = [" + callback + "]");
        videoModuleModels.clear();
        int seq = ZegoCustomModuleWrapper.getInstance().getList(VIDEO_MODULE_TYPE);
        Logger.printLog(TAG, "pullVideoModule() seq: " + seq);
        if (seq != 0) {
            callbackMap.put(seq, callback);
        }
    }

    /**
     * The result arrives in onDestroy, and the model stays in the map until then. The callback is
     * stored only when it is non-null and the sequence number is nonzero. Otherwise only listeners
     * learn the outcome, through onVideoModuleRemove.
     */
    public void destroy(long moduleId, IZegoAsyncActionCallback callback) {
        Logger.printLog(TAG, "destroy() called with: callback = [" + callback + "]");
        int seq = ZegoCustomModuleWrapper.getInstance().destroy(moduleId);
        if (callback != null && seq != 0) {
            callbackMap.put(seq, callback);
        }
    }

    /**
     * 模块元数据
     */
    public void onModuleContentUpdate(long moduleId, String content) {
        // The module keeps the latest content, which carries a media module's play data.
        VideoModuleModel videoModuleModel = videoModuleModels.get(moduleId);
        if (videoModuleModel != null) {
            videoModuleModel.setContent(content);
        }
        // Listeners are told even when moduleId is not in the map. The inner onContentChanged
        // checks the map before it calls this.
        for(IVideoModuleCallback callback : videoModuleCallbacks) {
            callback.onModuleContentUpdate(moduleId, content);
        }
    }

    /**
     * Applies every wrapper event for the video type to the outer state. Many setter
     * acknowledgements and the operator and permission events are left empty. Most handlers ignore
     * ids that are not in videoModuleModels.
     */
    private class ZegoVideoModuleCallback implements IZegoCustomModuleCallback {

        @Override
        public void onGetList(int seq, int errorCode, ZegoCustomModuleModel[] moduleList) {
            Logger.printLog(TAG, "onGetList() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], moduleList = [" + moduleList.length + "]");

            // Only answers to a pullVideoModule request are merged, and lists for other sequence
            // numbers are ignored entirely.
            if (callbackMap.indexOfKey(seq) < 0)
                return;

            // The list is merged whatever errorCode says, and the error code reaches only the
            // completion callback.
            for (ZegoCustomModuleModel module : moduleList) {

                // These ids are never put in the map, so the onDestroy that follows notifies no
                // listener.
                if (ZegoUserManager.getInstance().isSelf(module.title())) {
                    // 自己名下已存在的视频模块直接删除
                    ZegoVideoModuleManager.getInstance().destroy(module.id(), null);
                } else {
                    // Remote modules are stored with no user name and without onVideoModuleAdd,
                    // and listeners learn of them through onPullFinished. addVideoModule still
                    // links each one to its owner's UserModel when the owner is known.
                    VideoModuleModel videoModuleModel = VideoModuleModel.newInstance(module, null);
                    addVideoModule(videoModuleModel);
                    Logger.printLog(TAG, "onGetList,: " + videoModuleModel.getSimpleMessage());
                }
            }
            // Listeners hear this once the pulled modules are merged, so the map holds them.
            for (IVideoModuleCallback callback : videoModuleCallbacks) {
                callback.onPullFinished();
            }
            IZegoAsyncActionCallback callback = callbackMap.get(seq);
            if (callback != null) {
                callback.onComplete(errorCode);
                callbackMap.remove(seq);
            }
        }

        @Override
        public void onZOrderChanged(long moduleId, int zOrder) {
            Logger.printLog(TAG, "onZOrderChanged()");

            // Z-order changes for unknown modules are dropped here.
            if (videoModuleModels.containsKey(moduleId)) {
                ZegoVideoModuleManager.this.onZOrderChanged(moduleId, zOrder);
            }
        }

        @Override
        public void onEnabledChanged(long moduleId, boolean enabled) {

        }

        @Override
        public void onAdded(ZegoCustomModuleModel module) {
            Logger.printLog(TAG, "onAdded()");
            // The type check keeps other module types out of the map.
            if (module.type() == VIDEO_MODULE_TYPE) {
                onVideoAdded(module);
            }
        }

        @Override
        public void onCreate(int seq, int errorCode, ZegoCustomModuleModel module) {
            Logger.printLog(TAG, "onCreate() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], module = [" + module + "]");

            // onCreate and onAdded can both report the same module. addVideoModule returns false
            // on the second report, so listeners get onVideoModuleAdd only once.
            if (errorCode == 0 && module.type() == VIDEO_MODULE_TYPE) {
                onVideoAdded(module);
            }

            // createModuleCallback sees every create result, failures included, after a successful
            // module has already been added to the map.
            if (createModuleCallback != null) {
                createModuleCallback.onCreate(seq, errorCode, module);
            }
        }

        @Override
        public void onRemoved(long moduleId) {
            Logger.printLog(TAG, "onRemoved()");
            // A removal reported by the room notifies listeners with autoDestroy false.
            if (videoModuleModels.containsKey(moduleId)) {
                onVideoRemove(moduleId, false);
            }
        }

        @Override
        public void onDestroy(int seq, int errorCode, long moduleId) {
            Logger.printLog(TAG, "onDestroy()  errorCode = " + errorCode);
            // Only known modules produce listener events, and the completion callback below runs
            // either way.
            if (videoModuleModels.containsKey(moduleId)) {
                // 70001101 也按删除成功处理
                if (errorCode == 0 || errorCode == 70001101) {
                    onVideoRemove(moduleId, true);
                    Logger.printLog(TAG, "删除视频成功 ：moduleId = " + moduleId);
                } else {

                    Logger.printLog(TAG, "删除视频失败 ：moduleId = " + moduleId);
                    // On failure the model stays in the map and is announced again through
                    // onVideoModuleAdd.
                    for (IVideoModuleCallback moduleCallback : videoModuleCallbacks) {
                        moduleCallback.onVideoModuleAdd(videoModuleModels.get(moduleId));
                    }
                }
            }

            // A sequence number with no stored callback ends here, as it does for destroy calls
            // made with a null callback.
            if (callbackMap.indexOfKey(seq) < 0)
                return;

            IZegoAsyncActionCallback callback = callbackMap.get(seq);
            if (callback != null) {
                callback.onComplete(errorCode);
                callbackMap.remove(seq);
            }
        }

        @Override
        public void onAddOperator(int seq, int errorCode, long moduleId, String userId, int permission) {

        }

        @Override
        public void onRemoveOperator(int seq, int errorCode, long moduleId, String userId) {

        }

        @Override
        public void onSetPermissions(int seq, int errorCode, long moduleId, String userId, int permission) {

        }

        @Override
        public void onOperatorAdded(long moduleId, String userId, int permission) {

        }

        @Override
        public void onOperatorRemoved(long moduleId, String userId) {

        }

        @Override
        public void onPermissionsChanged(long moduleId, String userId, int permission) {

        }

        @Override
        public void onMove(int seq, int errorCode, long moduleId, Point point) {

            // The move result updates the model whatever errorCode is. This handler and
            // onPositionChanged both go through onVideoMoved.
            if (videoModuleModels.containsKey(moduleId)) {
                onVideoMoved(moduleId, point);
            }
        }

        @Override
        public void onSetTitle(int seq, int errorCode, long moduleId, String title) {

        }

        @Override
        public void onTitleChanged(long moduleId, String title) {

        }

        @Override
        public void onResize(int seq, int errorCode, long moduleId, int width, int height) {
            Logger.printLog(TAG, "ZegoCustomModule onResize() errorCode = " + errorCode);
            if (videoModuleModels.containsKey(moduleId)) {
                // This calls the inner onSizeChanged, which checks the map again before it calls
                // onVideoSizeChanged.
                onSizeChanged(moduleId, width, height);
            }
        }

        @Override
        public void onSetVisible(int seq, int errorCode, long moduleId, boolean visible) {

        }

        @Override
        public void onVisibleChanged(long moduleId, boolean visible) {

        }

        @Override
        public void onSetEnabled(int seq, int errorCode, long moduleId, boolean enabled) {

        }

        @Override
        public void onSetExtraInfo(int seq, int errorCode, long moduleId, String extraInfo) {

        }

        @Override
        public void onExtraInfoChanged(long moduleId, String extraInfo) {

        }

        @Override
        public void onSetContent(int seq, int errorCode, long moduleId, String content) {

        }

        @Override
        public void onContentChanged(long moduleId, String content) {

            Logger.printLog(TAG, "ZegoCustomModule onContentChanged() content = " + content);
            // Content for unknown modules is dropped here, unlike a direct call to
            // onModuleContentUpdate.
            if (videoModuleModels.containsKey(moduleId)) {
                onModuleContentUpdate(moduleId, content);
            }
        }

        @Override
        public void onSetWindowState(int seq, int errorCode, long moduleId, int windowState) {

        }

        @Override
        public void onWindowStateChanged(long moduleId, int windowState) {
            Logger.printLog(TAG, "ZegoCustomModule onWindowStateChanged() moduleId = " + moduleId +", mWindowState = " + windowState);

            // The window state is not stored in the model, and only listeners of known modules are
            // told.
            if (videoModuleModels.containsKey(moduleId)) {
                for (IVideoModuleCallback moduleCallback : videoModuleCallbacks) {
                    moduleCallback.onModuleWindowStateChanged(moduleId, windowState);
                }
            }
        }

        @Override
        public void onSetZOrder(int seq, int errorCode, long moduleId, int zOrder) {
            Logger.printLog(TAG, "onSetZOrder() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], moduleId = [" + moduleId + "], zOrder = [" + zOrder + "]");
            // This resolves to the inner class's own onZOrderChanged, so the same map check
            // applies, whatever errorCode is.
            onZOrderChanged(moduleId, zOrder);
        }

        /**
         * onResize also lands here, so both kinds of size event end in onVideoSizeChanged.
         */
        @Override
        public void onSizeChanged(long moduleId, int width, int height) {

            if (videoModuleModels.containsKey(moduleId)) {
                onVideoSizeChanged(moduleId, width, height);
            }
        }

        @Override
        public void onPositionChanged(long moduleId, Point point) {
            Logger.printLog(TAG, "onPositionChanged() :" + point.x + " x " + point.y);

            if (videoModuleModels.containsKey(moduleId)) {
                onVideoMoved(moduleId, point);
            }
        }

        @Override
        public void onSetReserved(int seq, int errorCode, long moduleId, int reserved) {

        }

        @Override
        public void onReservedChanged(long moduleId, int reserved) {
            Logger.printLog(TAG, "ZegoCustomModule onReservedChanged() moduleId = " + moduleId + ", reserved = " + reserved);
            // A media module's reserved value is its play state.
            if (videoModuleModels.containsKey(moduleId)) {
                videoModuleModels.get(moduleId).setReserved(reserved);
                for (IVideoModuleCallback moduleCallback : videoModuleCallbacks) {
                    moduleCallback.onReservedChanged(moduleId, reserved);
                }
            }
        }
    }

    /**
     * Receives raw onCreate results, failures included, with the wrapper's sequence number, so
     * callers of createScreenShareModule can match their request.
     */
    public interface CreateModuleCallback {
        void onCreate(int seq, int errorCode, ZegoCustomModuleModel module);
    }
}
