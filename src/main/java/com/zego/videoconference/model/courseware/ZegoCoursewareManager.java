/*
 * Tracks the room's coursewares. Each courseware is a custom module of one type that links a
 * document, or no document for the blank board, to a whiteboard. Opening chains openDocument,
 * createWhiteboard and createCoursewareModel. The SDK's onCreate reply reaches the bridge from
 * addCreateCallback, and onCreateSuccess stores and activates the result. Caller callbacks wait in
 * callbackMap under a local key or an SDK seq until they are answered. Every failure drops the
 * pending-open entry, and a failure after the document opens also closes it.
 * ZegoCoursewareCallback applies pushed list, add, remove, destroy and page events to
 * coursewareMap and emptyCourseware, so init must run first.
 */
package com.zego.videoconference.model.courseware;

import android.graphics.Point;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import com.zego.custommodule.IZegoCustomModuleCallback;
import com.zego.custommodule.ZegoCustomModuleModel;
import com.zego.documentplugin.ZegoDocumentManager;
import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.whiteboardplugin.WBViewMsgSender;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.whiteboardplugin.ZegoWhiteboardWrapper;
import com.zego.zegosdk.IZegoAsyncActionCallback;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoContentMap;
import com.zego.zegosdk.ZegoCustomModuleWrapper;
import com.zego.zegosdk.manager.RoomBaseManager;
import com.zego.videoconference.utils.DisplayWindowUtils;
import com.zego.videoconference.utils.ZegoJavaUtil;
import com.zego.videoconference.utils.ZegoUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Singleton reached through getInstance; the private constructor leaves the Instance holder as the
 * only creator. init, unInit, clearData and clearCallbacks override RoomBaseManager hooks, and the
 * maps the other methods read are created either in init or at their declaration.
 */
public class ZegoCoursewareManager extends RoomBaseManager {

    /**
     * Values kept in mPendingOpenCourseware. getPendingOpenCoursewareState returns
     * COURSEWARE_STATE_NONE for a document with no entry, and openCourseware stores
     * COURSEWARE_STATE_PENDING when it starts an open.
     */
    public static final int COURSEWARE_STATE_NONE = 0;
    public static final int COURSEWARE_STATE_PENDING = 1;
    public static final int COURSEWARE_STATE_OPEN_FAILED = 2;
    public static final int BLANK_WHITE_BOARD_PAGE_COUNT = 5;
    private static final String TAG = "ZegoCoursewareManager";
    /**
     * Module type used to register the callback, fetch the list and create models; onRemoved
     * ignores removed wrappers whose type differs.
     */
    private static final int COURSE_MODULE_TYPE = 1002;
    /**
     * Waiting callbacks, keyed either by a caller callback's hashCode (the local seq of an open or
     * create) or by a seq the custom module SDK returned from getList or create. Entries leave
     * through answer, the addCreateCallback bridge, the posted onGetList runnable or
     * clearCallbacks.
     */
    private SparseArray<IZegoAsyncActionCallback> callbackMap;
    /**
     * Module id to wrapper for coursewares other than the blank board; the blank one is kept only
     * in emptyCourseware, so lookups check both.
     */
    private ZegoContentMap<Long, ZegoCoursewareWrapper> coursewareMap;
    /**
     * The blank courseware, with no document, or null until a list, an add or a blank creation
     * sets it; onGetList and clearData reset it.
     */
    private ZegoCoursewareWrapper emptyCourseware;
    private IZegoCustomModuleCallback coursewareCallback;
    /**
     * Id asked for by activeCoursewareLocal before that courseware was known here, or -1 for none.
     * checkActiveCourseware applies it when the courseware arrives, and every activation through
     * the private activeCoursewareLocal sets it back to -1.
     */
    private long cacheActiveCoursewareId = -1;
    private OnDestroyListener mCoursewareDestroyListener = null;
    /**
     * Document id to state for opens in progress. openCourseware treats any entry, whatever its
     * state, as a running open, and each ending of the open chain in this class, success or
     * failure, removes the entry.
     */
    private Map<String, Integer> mPendingOpenCourseware = new HashMap<>();
    /**
     * UI callbacks told about activation, the guide window and removals; registerCallback does not
     * check for duplicates, so one object added twice is called twice.
     */
    private List<ICourseCallback> mCourseCallbacks = new ArrayList<>();
    /**
     * Single listener for list, create and destroy events; setCoursewareModelListener replaces any
     * previous one.
     */
    private ICoursewareModelListener mCoursewareModelListener;

    private ZegoCoursewareManager() {}

    public static ZegoCoursewareManager getInstance() {
        return Instance.INSTANCE;
    }

    public void setOnDestroyListener(OnDestroyListener listener) {
        mCoursewareDestroyListener = listener;
    }

    /**
     * Overwrites the state for this document. Any stored state, even COURSEWARE_STATE_OPEN_FAILED,
     * makes openCourseware answer -200 for that document until the entry is removed.
     */
    public void setPendingOpenCoursewareState(String documentId, int state) {
        mPendingOpenCourseware.put(documentId, state);
    }

    /**
     * The key is checked first because the map holds Integer values, and unboxing a null from get
     * would throw.
     */
    public int getPendingOpenCoursewareState(String documentId) {
        if (mPendingOpenCourseware.containsKey(documentId)) {
            return mPendingOpenCourseware.get(documentId);
        } else {
            return COURSEWARE_STATE_NONE;
        }
    }

    /**
     * Counts entries of every state, not only pending ones.
     */
    public int getPendingOpenCoursewareCount() {
        return mPendingOpenCourseware.size();
    }

    @Override
    public void init() {
        // The maps are built before the callback is registered, because every reply it handles
        // reads them.
        coursewareMap = new ZegoContentMap<>();
        callbackMap = new SparseArray<>();
        coursewareCallback = new ZegoCoursewareCallback();
        // From here on, results and notifications for this module type arrive in
        // ZegoCoursewareCallback.
        ZegoCustomModuleWrapper.getInstance().registerCallback(COURSE_MODULE_TYPE, coursewareCallback);
    }

    @Override
    public void unInit() {
        // Only the destroy listener is dropped here; the maps and the SDK registration are left to
        // clearCallbacks.
        super.unInit();
        mCoursewareDestroyListener = null;
    }

    @Override
    public void clearData() {
        // Resets per-room state but keeps coursewareMap and callbackMap, which clearCallbacks
        // empties.
        emptyCourseware = null;
        cacheActiveCoursewareId = -1;
        mPendingOpenCourseware.clear();
    }

    @Override
    public void clearCallbacks() {
        // Passing null removes the registration. The stored callbacks are then dropped without
        // being answered, so no waiting caller hears back after this.
        ZegoCustomModuleWrapper.getInstance().registerCallback(COURSE_MODULE_TYPE, null);
        coursewareMap.clear();
        callbackMap.clear();
        mCourseCallbacks.clear();
    }

    public void registerCallback(ICourseCallback callback) {
        mCourseCallbacks.add(callback);
    }

    public void unRegisterCallback(ICourseCallback callback) {
        mCourseCallbacks.remove(callback);
    }

    /**
     * The list arrives later in onGetList, which handles a reply only when its seq is still in
     * callbackMap.
     */
    public void pullList(IZegoAsyncActionCallback callback) {
        Logger.printLog(TAG, "pullList() called with: callback = [" + callback + "]");
        int seq = ZegoCustomModuleWrapper.getInstance().getList(COURSE_MODULE_TYPE);
        Logger.printLog(TAG, "pullList() seq: " + seq);
        // A seq of 0 is taken as no request sent; the callback is then not stored, so nothing in
        // this class answers it.
        if (seq != 0) {
            callbackMap.put(seq, callback);
        }
    }

    /**
     * The outcome comes back through onDestroy, which reports to the OnDestroyListener rather than
     * to a callback.
     */
    public void destroy(long moduleId) {
        ZegoCustomModuleWrapper.getInstance().destroy(moduleId);
    }

    /**
     * The empty document id marks the blank case, which onCreateSuccess activates without the
     * activate flag. onGetList later treats a module as blank only when its title is empty and its
     * extra info, the whiteboard name, starts with blank_. Names given here need that prefix to be
     * recognised after a list reload.
     */
    public void createBlankWhiteboard(String whiteboardName, int width, int height, IZegoAsyncActionCallback callback) {
        Logger.printLog(TAG, "createBlankWhiteboard() called with: blankWhiteboardName = [" + whiteboardName + "], callback = [" + callback + "]");
        createWhiteboard("", whiteboardName, width, height, callback);
    }

    public void createWhiteboard(String documentId, String name, int width, int height, IZegoAsyncActionCallback callback) {
        Logger.printLog(TAG, "createWhiteboard() called with: whiteboardName = [" + name + "], callback = [" + callback + "]");
        // A courseware already tied to this whiteboard name, including the blank one, is returned
        // at once with code 0 and no request is made.
        ZegoCoursewareWrapper courseware = getCoursewareByWhiteboardName(name);
        if (courseware != null) {
            callback.onComplete(0, courseware);
            return;
        }
        // The callback's hashCode is its key, so one callback object can wait on only one request
        // at a time; a second put under the same key replaces the first.
        int localSeq = callback.hashCode();
        callbackMap.put(localSeq, callback);
        createWhiteboard(localSeq, documentId, name, width, height);
    }

    /**
     * Linear scan of coursewareMap, then the blank courseware; whiteboardName must not be null
     * because equals is called on it.
     */
    public ZegoCoursewareWrapper getCoursewareByWhiteboardName(String whiteboardName) {
        for (ZegoCoursewareWrapper wrapper : coursewareMap.values()) {
            if (whiteboardName.equals(wrapper.getWhiteboardName())) {
                return wrapper;
            }
        }
        ZegoCoursewareWrapper emptyCourseware = getEmptyCourseware();
        if (emptyCourseware != null && whiteboardName.equals(emptyCourseware.getWhiteboardName())) {
            return getEmptyCourseware();
        }
        return null;
    }

    public ZegoCoursewareWrapper getEmptyCourseware() {
        return emptyCourseware;
    }

    public void openCourseware(String documentId, IZegoAsyncActionCallback callback) {
        Logger.printLog(TAG, "openCourseware() called with: documentId = [" + documentId + "]");
        // There are three outcomes. An already open courseware answers 0 with the wrapper. A
        // document with a pending entry answers -200 with an empty string. Otherwise the document
        // is marked pending and the chain starts.
        ZegoCoursewareWrapper courseware = getCoursewareByDocumentId(documentId);

        if (courseware != null) {
            callback.onComplete(0, courseware);
            return;
        }

        if (mPendingOpenCourseware.containsKey(documentId)) {
            Logger.printLog(TAG, "openCourseware() [" + documentId + "] pending open");
            callback.onComplete(-200, "");
        } else {
            // The pending mark goes in before the document is opened, so a second openCourseware
            // for the same id during the chain gets -200 instead of starting another open.
            mPendingOpenCourseware.put(documentId, COURSEWARE_STATE_PENDING);
            int localSeq = callback.hashCode();
            callbackMap.put(localSeq, callback);
            openDocument(localSeq, documentId);
        }
    }

    /**
     * Same lookup order as getCoursewareByWhiteboardName, matching on document id instead;
     * documentId must not be null.
     */
    public ZegoCoursewareWrapper getCoursewareByDocumentId(String documentId) {
        for (ZegoCoursewareWrapper wrapper : coursewareMap.values()) {
            if (documentId.equals(wrapper.getDocumentId())) {
                return wrapper;
            }
        }
        ZegoCoursewareWrapper emptyCourseware = getEmptyCourseware();
        if (emptyCourseware != null && emptyCourseware.getDocumentId().equals(documentId)) {
            return getEmptyCourseware();
        }
        return null;
    }

    /**
     * First step of the open chain. On success it sizes a whiteboard for the document and moves on
     * to createWhiteboard, passing the document id as both the whiteboard name and the document id
     * that becomes the module title.
     */
    private void openDocument(final int localSeq, final String documentId) {
        Logger.printLog(TAG, "openDocument() called with: documentId = [" + documentId + "]");
        ZegoDocumentManager.getInstance().openDocument(documentId, new IZegoAsyncActionCallback() {
            @Override
            public void onComplete(int errorCode, Object... extra) {
                Logger.printLog(TAG, "onComplete() called with: errorCode = [" + errorCode + "], extra = [" + extra + "]");
                if (errorCode == 0) {
                    // The courseware may already exist by the time the document opens. This path
                    // returns it to the caller without creating a second whiteboard.
                    ZegoCoursewareWrapper existing = getCoursewareByDocumentId(documentId);
                    if (existing != null) {
                        Logger.printLog(TAG, "onComplete() [" + documentId + "] already opened");
                        mPendingOpenCourseware.remove(documentId);
                        answer(localSeq, 0, existing);
                        return;
                    }
                    ZegoDocumentWrapper docWapper = ZegoUtils.findExtraByType(ZegoDocumentWrapper.class, extra);
                    // Only a document wrapper of type 1 gets a size fitted to its aspect ratio; a
                    // missing wrapper or any other type creates the whiteboard as 0 by 0.
                    if (docWapper != null && docWapper.getType() == 1) {
                        float screenRatio = DisplayWindowUtils.getWidthHeightRate();
                        float whiteBoardWidth = DisplayWindowUtils.getDeviceStandardWidth();
                        float whiteBoardHeight = DisplayWindowUtils.getDeviceStandardHeight();

                        int docWidth = docWapper.getDocumentModel().aspectRatioWidth();
                        int docHeight = docWapper.getDocumentModel().aspectRatioHeight();

                        // Fits the document inside the device standard size. A document wider than
                        // the screen keeps the standard width and shrinks the height; any other
                        // document keeps the height and shrinks the width. With a 16:9 screen of
                        // 1600 by 900, a 4:3 document gives 1200 by 900, and a 21:9 document gives
                        // 1600 by 685 after the int cast.
                        if (((float) docWidth / docHeight) > screenRatio) {
                            whiteBoardHeight = (float) (1.0 * docHeight / docWidth * whiteBoardWidth);
                        } else {
                            whiteBoardWidth = (float) (1.0 * docWidth / docHeight * whiteBoardHeight);
                        }
                        createWhiteboard(localSeq, documentId, documentId, (int) whiteBoardWidth, (int) whiteBoardHeight);
                    } else {
                        createWhiteboard(localSeq, documentId, documentId, 0, 0);
                    }
                } else {
                    // The pending mark is cleared before answering, so the caller can start the
                    // open again from inside its callback.
                    mPendingOpenCourseware.remove(documentId);
                    answer(localSeq, errorCode, "");
                }
            }
        });
    }

    /**
     * Second step, shared by document opens and blank creation. documentId is empty in the blank
     * case, and the failure branch still passes it to close and remove.
     */
    private void createWhiteboard(final int localSeq, @Nullable final String documentId, final String name, int width, int height) {
        Logger.printLog(TAG, "createWhiteboard() called with: localSeq = [" + localSeq + "], name = [" + name + "]");
        ZegoWhiteboardManager.getInstance().createWhiteboard(name, width, height, new IZegoAsyncActionCallback() {
            @Override
            public void onComplete(int errorCode, Object... extra) {
                Logger.printLog(TAG, "onComplete() called with: errorCode = [" + errorCode + "], extra = [" + extra + "]");
                if (errorCode == 0) {
                    createCoursewareModel(localSeq, documentId, name);
                } else {
                    // The caller is answered before the rollback, so inside its callback the
                    // document still reads as pending.
                    answer(localSeq, errorCode, "");

                    ZegoDocumentManager.getInstance().close(documentId);
                    mPendingOpenCourseware.remove(documentId);
                }
            }
        });
    }

    /**
     * Third step: describes the courseware as a custom module. The title carries the document id
     * and the extra info carries the whiteboard name, which onGetList reads to tell the blank
     * courseware apart. Content and reserved come from a CoursewareInfo built on getMyDocument's
     * result for this id.
     */
    private void createCoursewareModel(final int localSeq, @Nullable final String documentId, final String whiteboardName) {
        Logger.printLog(TAG, "createCoursewareModel() called with: localSeq = [" + localSeq + "], documentId = [" + documentId + "], whiteboardName = [" + whiteboardName + "]");
        ZegoCustomModuleModel coursewareModel = ZegoCustomModuleWrapper.getInstance().createModel(COURSE_MODULE_TYPE, 10);
        coursewareModel.setTitle(documentId);
        coursewareModel.setExtraInfo(whiteboardName);
        ZegoDocumentWrapper myDocument = ZegoDocumentManager.getInstance().getMyDocument(documentId);
        CoursewareInfo info = new CoursewareInfo(myDocument);
        coursewareModel.setContent(info.toJsonString());
        coursewareModel.setReserved(info.mapReserved());
        coursewareModel.setVisible(true);
        // create returns the seq that its onCreate reply will carry; this code treats 0 as
        // failure.
        int seq = ZegoCustomModuleWrapper.getInstance().create(coursewareModel, true);
        Logger.printLog(TAG, "createCoursewareModel() seq: " + seq);
        // On failure the caller gets -10086. The document is then closed, the whiteboard made in
        // the previous step is looked up by name and destroyed, and the pending mark is cleared.
        if (seq == 0) {
            answer(localSeq, -10086, "");

            ZegoDocumentManager.getInstance().close(documentId);
            long whiteboardId = ZegoWhiteboardManager.getInstance().getWhiteboardWrapper(whiteboardName).getId();
            ZegoWhiteboardManager.getInstance().destroy(whiteboardId);
            mPendingOpenCourseware.remove(documentId);
        } else {
            // On success the caller's local key stays in callbackMap, and a bridge is stored under
            // the SDK seq that later answers that local key.
            addCreateCallback(localSeq, seq, documentId, whiteboardName);
        }
    }

    /** Answers the caller's callback stored under localSeq once, and forgets it. */
    private void answer(int localSeq, int errorCode, Object... extra) {
        IZegoAsyncActionCallback callback = callbackMap.get(localSeq);
        // The entry is removed before the call, so a callback that starts a new request from
        // inside onComplete can store itself under the same key without being erased afterwards.
        callbackMap.remove(localSeq);
        if (callback != null) {
            callback.onComplete(errorCode, extra);
        }
    }

    /**
     * Links the SDK seq to the caller's local seq. onCreate looks up this bridge by seq, and the
     * bridge finishes the open by calling onCreateSuccess or by rolling back.
     */
    private void addCreateCallback(final int localSeq, final int seq, final String documentId, final String whiteboardName) {
        Logger.printLog(TAG, "addCreateCallback() called with: localSeq = [" + localSeq + "], seq = [" + seq + "], documentId = [" + documentId + "]");
        callbackMap.put(seq, new IZegoAsyncActionCallback() {
            @Override
            public void onComplete(int errorCode, Object... extra) {
                Logger.printLog(TAG, "addCreateCallback onComplete() called with: errorCode = [" + errorCode + "], extra = [" + extra + "]");

                // Both branches first clear the pending mark and this bridge's own entry; onCreate
                // only reads the entry, so this removal is what frees the seq key.
                mPendingOpenCourseware.remove(documentId);
                callbackMap.remove(seq);

                if (errorCode == 0) {
                    // onCreate passes a wrapper built from the created module as the extra, which
                    // is picked out here by type.
                    ZegoCoursewareWrapper wrapper = ZegoUtils.findExtraByType(ZegoCoursewareWrapper.class, extra);
                    onCreateSuccess(localSeq, wrapper, documentId);
                } else {
                    // Failure answers the caller with the SDK's reason, then closes the document
                    // and destroys the whiteboard if it can still be found by name.
                    answer(localSeq, errorCode, "");

                    ZegoDocumentManager.getInstance().close(documentId);
                    ZegoWhiteboardWrapper whiteboard = ZegoWhiteboardManager.getInstance().getWhiteboardWrapper(whiteboardName);
                    if (whiteboard != null) {
                        ZegoWhiteboardManager.getInstance().destroy(whiteboard.getId());
                    }
                }
            }
        });
    }

    /**
     * Final step: stores the wrapper, activates it, then answers the caller, so the caller
     * receives a courseware that is already active.
     */
    private void onCreateSuccess(final int localSeq, ZegoCoursewareWrapper wrapper, final String documentId) {
        Logger.printLog(TAG, "onCreateSuccess() called with: localSeq = [" + localSeq + "], documentId = [" + documentId + "], wrapper = [" + wrapper + "]");
        // Here the blank case is told apart by a null document, while onGetList uses the title and
        // extra info.
        if (wrapper.getDocument() == null) {
            emptyCourseware = wrapper;
        } else {
            coursewareMap.put(wrapper.getId(), wrapper);
        }

        // An empty document id means the blank-whiteboard path from createBlankWhiteboard.
        if (ZegoJavaUtil.isStringEmpty(documentId)) {
            Logger.printLog(TAG, "onCreateSuccess,documentId: " + "isEmpty");
            boolean isSharing = ZegoRoomManager.getInstance().getCurrentSharingStatus() == ZegoRoomManager.SHARING_FOLLOW;
            //公共白板的教学课件创建完成后
            // 在音视频直播SDK 发送 Active Courseware 命令到 服务器保存数据时：sendActivate = false ； sendShare = isSharing;
            activeCourseware(wrapper.getId(), false, isSharing);
        } else {
            //用户打开文档，创建课件成功后，需要激活课件
            activeCourseware(wrapper.getId(), true, true);
        }

        answer(localSeq, 0, wrapper);
    }

    /**
     * @param sendActivate 发送教学课件改变通知给音视频直播SDK（打开白板时）
     * @param sendShare    发送教学课件改变通知给音视频直播SDK（公共白板时）
     */
    public void activeCourseware(long id, boolean sendActivate, boolean sendShare) {
        Logger.printLog(TAG, "activeCourseware() called with: coursewareId = [" + id + "], sendActive = [" + sendActivate + "], sendShare = [" + sendShare + "]");
        // Local activation runs first, and a room notification follows only when either flag is
        // true. For example, (id, false, false) only switches the local board, while (id, false,
        // true) also notifies with share set to true.
        activeCoursewareLocal(id, sendActivate);
        //发送教学课件改变通知给音视频直播SDK
        if (sendActivate || sendShare) {
            ZegoRoomManager.getInstance().sendRoomNotifyActiveCourseware(id, sendShare);
        }
    }

    /**
     * Active 教学课件,打开白板
     * @param activeId 教学课件id
     * @param sendActivate 发送教学课件改变通知给音视频直播SDK（公共白板时）
     */
    public void activeCoursewareLocal(long activeId, boolean sendActivate) {
        Logger.printLog(TAG, "activeCoursewareLocal() called with: activeId = [" + activeId + "], sendActivateCourseware = [" + sendActivate + "]");
        String documentId;
        // The id resolves in one of three ways. A known courseware is activated with its own
        // document id. An unknown id while the blank courseware exists activates the blank one and
        // uses its id, as text, as the document id. With neither, nothing is activated, the id is
        // cached and the document id is empty. Example: with blank id 7 and request 12 missing
        // from coursewareMap, the blank board shows, 12 is cached and "7" becomes the active
        // document id.
        ZegoCoursewareWrapper courseware = coursewareMap.get(activeId);
        if (courseware != null) {
            documentId = courseware.getDocumentId();
            activeCoursewareLocal(courseware, sendActivate);
        } else {
            courseware = emptyCourseware;
            if (courseware != null) {
                documentId = String.valueOf(courseware.getId());
                activeCoursewareLocal(emptyCourseware, sendActivate);
                // Another id missing from coursewareMap shows the blank courseware until that
                // courseware arrives (onGetList or onAdded), so it is cached after the call.
                if (activeId != courseware.getId()) {
                    cacheActiveCoursewareId = activeId;
                }
            } else {
                cacheActiveCoursewareId = activeId;
                documentId = "";
            }
        }

        // Runs on every branch, so the document manager's active id follows the latest request
        // even when nothing was activated.
        ZegoDocumentManager.getInstance().setActiveOpenedDocumentId(documentId);
    }

    /**
     * Shows the blank courseware. Before the room's default whiteboard was entered, it only shows
     * the guide window and notifies the room with an empty id. Afterwards, if the blank courseware
     * exists, it activates it locally and notifies the room with its id. With neither, nothing
     * happens.
     */
    public void activeBlankCourseware() {
        boolean isSharing = ZegoRoomManager.getInstance().getCurrentSharingStatus() == ZegoRoomManager.SHARING_FOLLOW;
        //第一次进房
        if (!ZegoRoomManager.getInstance().hadEnteredDefaultWhiteBoard()) {
            for (ICourseCallback callback : mCourseCallbacks) {
                callback.showGuideWindow();
            }
            ZegoRoomManager.getInstance().sendRoomNotifyActiveCourseware("", isSharing);
        } else if ((emptyCourseware != null)) {
            activeCoursewareLocal(emptyCourseware.getId(), true);
            ZegoRoomManager.getInstance().sendRoomNotifyActiveCourseware(emptyCourseware.getId(), isSharing);
        }
    }

    /**
     * Shorthand used when a cached activation is fulfilled; passing true always takes the
     * whiteboard-switch branch below.
     */
    private void activeCoursewareLocal(ZegoCoursewareWrapper coursewareWrapper) {
        activeCoursewareLocal(coursewareWrapper, true);
    }

    /**
     * Active 教学课件,打开白板
     * @param coursewareWrapper 教学课件package
     * @param sendActivateCourseware 发送教学课件改变通知给音视频直播SDK（公共白板时）
     */
    private void activeCoursewareLocal(ZegoCoursewareWrapper coursewareWrapper, boolean sendActivateCourseware) {
        Logger.printLog(TAG, "activeCoursewareLocal() called with: coursewareWrapper = [" + coursewareWrapper + "], sendActivateCourseware = [" + sendActivateCourseware + "]");
        // The cache is cleared first, so an activation requested earlier by id is dropped once any
        // courseware is activated.
        cacheActiveCoursewareId = -1;
        // With the flag false and the blank courseware, only the guide window is shown and the
        // active whiteboard is left as it is. emptyCourseware must be non-null whenever the flag
        // is false, because its id is read here.
        if (!sendActivateCourseware && coursewareWrapper.getId() == emptyCourseware.getId()) {
            //第一次进房,打开白板
            for (ICourseCallback callback : mCourseCallbacks) {
                callback.showGuideWindow();
            }
        } else if (ZegoWhiteboardManager.getInstance().setActiveWhiteboardName(coursewareWrapper.getWhiteboardName())) {
            //非第一次进房,打开白板
            for (ICourseCallback callback : mCourseCallbacks) {
                // Listeners hear about the activation only when setActiveWhiteboardName returned
                // true.
                callback.onActiveCourseware(coursewareWrapper);
                callback.hideGuideWindow();
            }
        }
    }

    /**
     * Counts only coursewares in coursewareMap; the blank courseware is not included.
     */
    public int getCoursewareCount() {
        return coursewareMap.size();
    }

    /**
     * Copies and sorts all coursewares newest first on each call, so positions follow creation
     * time. With create times 100, 300 and 200, position 0 is the one at 300 and position 2 the
     * one at 100. The sort is stable, so ties keep the iteration order of coursewareMap.
     */
    public ZegoCoursewareWrapper getCoursewareByPosition(int position) {
        List<ZegoCoursewareWrapper> coursewareList = new ArrayList<>();
        coursewareList.addAll(coursewareMap.values());
        Collections.sort(coursewareList, new Comparator<ZegoCoursewareWrapper>() {
            @Override
            public int compare(ZegoCoursewareWrapper o1, ZegoCoursewareWrapper o2) {
                if (o1.getCreateTime() > o2.getCreateTime()) {
                    return -1;
                } else if (o1.getCreateTime() < o2.getCreateTime()) {
                    return 1;
                }
                return 0;
            }
        });
        // Same as 0 <= position < size; out-of-range positions return null, for example 3 with
        // three coursewares.
        if (position >= 0 && position + 1 <= coursewareList.size()) {
            return coursewareList.get(position);
        }
        return null;
    }

    /**
     * Looks in coursewareMap first and falls back to the blank courseware when its id matches;
     * returns null otherwise.
     */
    public ZegoCoursewareWrapper getCourseware(long coursewareId) {
        ZegoCoursewareWrapper courseware = coursewareMap.get(coursewareId);
        if (null == courseware && null != emptyCourseware && coursewareId == emptyCourseware.getId()) {
            courseware = emptyCourseware;
        }
        return courseware;
    }

    /**
     * Writes the page into the module's reserved field; the local wrapper's page changes only when
     * onSetReserved reports success. Unknown document ids are ignored.
     */
    public void onLocalDocumentFlipPage(String documentId, int reserved) {
        ZegoCoursewareWrapper courseware = getCoursewareByDocumentId(documentId);
        if (courseware != null) {
            ZegoCustomModuleWrapper.getInstance().setReserved(courseware.getId(), reserved);
        }
    }

    public void setCoursewareModelListener(ICoursewareModelListener listener) {
        mCoursewareModelListener = listener;
    }

    /**
     * onDestroySuccess receives -1 as the whiteboard id and null as the document id when onDestroy
     * could not find them.
     */
    public interface OnDestroyListener {
        void onDestroySuccess(long coursewareId, long whiteboardId, String documentId);

        void onDestroyFailure(int errorCode, long coursewareId);
    }

    /**
     * onCreateCourseware receives the module title, which createCoursewareModel sets to the
     * document id; onDestroyCourseware can receive null from onDestroy.
     */
    public interface ICoursewareModelListener {
        void onGetCoursewareList();

        void onCreateCourseware(String documentId);

        void onDestroyCourseware(String documentId);
    }

    /**
     * Holder class: the JVM creates INSTANCE on the first call to getInstance, and class
     * initialisation runs only once even with several threads.
     */
    private static class Instance {
        private static final ZegoCoursewareManager INSTANCE = new ZegoCoursewareManager();
    }

    /**
     * Receives two kinds of calls for the courseware module type. Results of requests carry the
     * seq returned when the request was made, while pushed notifications of changes carry no seq.
     */
    private class ZegoCoursewareCallback implements IZegoCustomModuleCallback {

        /**
         * 获取自定义模块List的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleList 所有的自定义模块列表
         */
        @Override
        public void onGetList(int seq, final int reason, ZegoCustomModuleModel[] moduleList) {
            Logger.printLog(TAG, "onGetList() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleList = [" + Arrays.toString(moduleList) + "]");
            // Replies to list requests that pullList did not store, or that were already answered,
            // are dropped before any state is touched.
            if (callbackMap.indexOfKey(seq) < 0) {
                return;
            }

            // The list replaces local state entirely: coursewareMap and the blank courseware are
            // rebuilt from the reply.
            coursewareMap.clear();
            emptyCourseware = null;
            for (ZegoCustomModuleModel courseware : moduleList) {
                ZegoCoursewareWrapper wrapper = new ZegoCoursewareWrapper(courseware);
                // A module with an empty title whose extra info starts with blank_ is the blank
                // courseware; if several match, the last one wins.
                if (courseware.title().isEmpty() && courseware.extraInfo().startsWith("blank_")) {
                    emptyCourseware = wrapper;
                } else {
                    coursewareMap.put(wrapper.getId(), wrapper);
                }
                // Each arriving courseware, the blank one included, can fulfil a cached
                // activation.
                checkActiveCourseware(wrapper);
            }

            // The caller's callback, given only the reason, runs later through
            // WBViewMsgSender.post, and its entry stays in callbackMap until then. Callers read
            // the list itself through the getters.
            WBViewMsgSender.getInstance().post(() -> {
                IZegoAsyncActionCallback callback = callbackMap.get(seq);
                if (callback != null) {
                    callback.onComplete(reason);
                    callbackMap.remove(seq);
                }
            });

            if (mCoursewareModelListener != null) {
                mCoursewareModelListener.onGetCoursewareList();
            }
        }

        private void checkActiveCourseware(ZegoCoursewareWrapper courseware) {
            // The cached id is applied when the list or onAdded brings in that courseware. The > 0
            // test keeps the -1 "no cache" value from matching. activeCoursewareLocal(wrapper)
            // passes true, which skips the emptyCourseware comparison, so emptyCourseware is not
            // read while the list is still being rebuilt.
            if (cacheActiveCoursewareId > 0
                    && cacheActiveCoursewareId == courseware.getId()) {
                activeCoursewareLocal(courseware);
            }
        }

        /**
         * 创建自定义模块的返回回调
         *
         * @param seq    sdk生成的请求的唯一标识
         * @param reason 结果码，0为成功
         * @param module 创建好的自定义模块信息
         */
        @Override
        public void onCreate(int seq, int reason, final ZegoCustomModuleModel module) {
            Logger.printLog(TAG, "onCreate() called with: seq = [" + seq + "], errorCode = [" + reason + "], module = [" + module + "]");
            // Non-zero reasons are passed to the stored callback as well. The callback stored
            // under seq is the one added by addCreateCallback.
            if (reason != 0) {
                IZegoAsyncActionCallback failCallback = callbackMap.get(seq);
                if (failCallback != null) {
                    failCallback.onComplete(reason, "");
                }
            } else {
                ZegoCoursewareWrapper courseware = new ZegoCoursewareWrapper(module);
                IZegoAsyncActionCallback callback = callbackMap.get(seq);
                if (callback != null) {
                    callback.onComplete(reason, courseware);
                }

                // Only successful creations reach the model listener, with the title set in
                // createCoursewareModel, which is empty for the blank courseware.
                if (mCoursewareModelListener != null) {
                    mCoursewareModelListener.onCreateCourseware(module.title());
                }
            }
        }

        /**
         * 销毁自定义模块的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   需要销毁的自定义模块ID
         */
        @Override
        public void onDestroy(int seq, int reason, long moduleId) {
            Logger.printLog(TAG, "onDestroy() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "]");
            // Besides 0, reason 70001101 is handled as a success; any other reason goes to
            // onDestroyFailure and leaves coursewareMap unchanged.
            if (reason != 0 && reason != 70001101) {
                if (mCoursewareDestroyListener != null) {
                    mCoursewareDestroyListener.onDestroyFailure(reason, moduleId);
                }
                return;
            }

            // The blank courseware is not in coursewareMap, so destroying it reports -1 and null
            // and leaves emptyCourseware set.
            ZegoCoursewareWrapper wrapper = coursewareMap.get(moduleId);

            // whiteboardId stays -1 when the wrapper is unknown or has no canvas; documentId stays
            // null when the wrapper is unknown or has no document.
            long whiteboardId = -1;
            if (wrapper != null && wrapper.withCanvas()) {
                whiteboardId = wrapper.getWhiteboard().getId();
            }

            String documentId = null;
            if (wrapper != null && wrapper.hasDocument()) {
                documentId = wrapper.getDocumentId();
            }
            // The removal happens before the listeners run, so they already see the courseware
            // gone from coursewareMap.
            coursewareMap.remove(moduleId);

            if (mCoursewareDestroyListener != null) {
                mCoursewareDestroyListener.onDestroySuccess(moduleId, whiteboardId, documentId);
            }

            if (mCoursewareModelListener != null) {
                mCoursewareModelListener.onDestroyCourseware(documentId);
            }
        }

        /**
         * 设置自定义模块标题的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param title      自定义模块标题
         */
        @Override
        public void onSetTitle(int seq, int reason, long moduleId, String title) {
            // This callback and the other results for content, extra info, size, position,
            // z-order, enabled, visible and operator changes only log; none of them alters local
            // state.
            Logger.printLog(TAG, "onSetTitle() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], title = [" + title + "]");
        }

        /**
         * 更新自定义模块内容的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param content    自定义模块内容
         */
        @Override
        public void onSetContent(int seq, int reason, long moduleId, String content) {
            Logger.printLog(TAG, "onSetContent() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], content = [" + content + "]");
        }

        /**
         * 更新自定义模块预留字段的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param reserved   自定义模块预留字段
         */
        @Override
        public void onSetReserved(int seq, int reason, long moduleId, int reserved) {
            Logger.printLog(TAG, "onSetReserved() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], reserved = [" + reserved + "]");
            // A failed page write is ignored, leaving the wrapper's page as it was.
            if (reason != 0) {
                return;
            }

            // getCourseware also matches the blank courseware, so its page is tracked as well.
            ZegoCoursewareWrapper courseware = getCourseware(moduleId);
            if (courseware != null) {
                courseware.setCoursewareCurrentPage(reserved);
            }
        }

        /**
         * 更新自定义模块扩展信息的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param extra      自定义模块扩展信息
         */
        @Override
        public void onSetExtraInfo(int seq, int reason, long moduleId, String extra) {
            Logger.printLog(TAG, "onSetExtraInfo() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], extraInfo = [" + extra + "]");
        }

        /**
         * 更新自定义模块大小的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param width      自定义模块长
         * @param height     自定义模块高
         */
        @Override
        public void onResize(int seq, int reason, long moduleId, int width, int height) {
            Logger.printLog(TAG, "onResize() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], width = [" + width + "], height = [" + height + "]");
        }

        /**
         * 更新自定义模块位置信息的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param frame      自定义模块的位置
         */
        @Override
        public void onMove(int seq, int reason, long moduleId, Point frame) {
            Logger.printLog(TAG, "onMove() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], positon = [" + frame + "]");
        }

        /**
         * 更新自定义模块窗口状态的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param state      需要更新自定义模块的窗口状态
         */
        @Override
        public void onSetWindowState(int seq, int reason, long moduleId, int state) {

        }

        /**
         * 更新自定义模块Z轴的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param zOrder     自定义模块Z轴数值
         */
        @Override
        public void onSetZOrder(int seq, int reason, long moduleId, int zOrder) {
            Logger.printLog(TAG, "onSetZOrder() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], zOrder = [" + zOrder + "]");
        }

        /**
         * 更新自定义模块使能属性的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param isEnabled  是否使能
         */
        @Override
        public void onSetEnabled(int seq, int reason, long moduleId, boolean isEnabled) {
            Logger.printLog(TAG, "onSetEnabled() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], enabled = [" + isEnabled + "]");
        }

        /**
         * 更新自定义模块能见度的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param isVisible  是否可见
         */
        @Override
        public void onSetVisible(int seq, int reason, long moduleId, boolean isVisible) {
            Logger.printLog(TAG, "onSetVisible() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], visible = [" + isVisible + "]");
        }

        /**
         * 增加自定义模块操作者的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param userId     操作者ID
         * @param permissions 操作权限
         */
        @Override
        public void onAddOperator(int seq, int reason, long moduleId, String userId, int permissions) {
            Logger.printLog(TAG, "onAddOperator() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], userId = [" + userId + "], permissions = [" + permissions + "]");
        }

        /**
         * 移除自定义模块操作者的返回回调
         *
         * @param seq        sdk生成的请求的唯一标识
         * @param reason     结果码，0为成功
         * @param moduleId   自定义模块ID
         * @param userId     操作者ID
         */
        @Override
        public void onRemoveOperator(int seq, int reason, long moduleId, String userId) {
            Logger.printLog(TAG, "onRemoveOperator() called with: seq = [" + seq + "], errorCode = [" + reason + "], moduleId = [" + moduleId + "], userId = [" + userId + "]");
        }

        /**
         * 设置自定义模块操作权限的返回回调
         *
         * @param seq         sdk生成的请求的唯一标识
         * @param errorCode   结果码，0为成功
         * @param moduleId    自定义模块ID
         * @param userId      操作者ID
         * @param permissions 操作权限
         */
        @Override
        public void onSetPermissions(int seq, int errorCode, long moduleId, String userId, int permissions) {
            Logger.printLog(TAG, "onSetPermissions() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], moduleId = [" + moduleId + "], userId = [" + userId + "], permissions = [" + permissions + "]");
        }

        /**
         * 接收到自定义模块添加通知的回调
         *
         * @param module 自定义模块信息
         */
        @Override
        public void onAdded(ZegoCustomModuleModel module) {
            Logger.printLog(TAG, "onAdded() called with: module = [" + module.id() + "]");
            // Classified by a null document, as in onCreateSuccess; an added blank courseware
            // replaces any earlier one.
            ZegoCoursewareWrapper courseware = new ZegoCoursewareWrapper(module);
            if (courseware.getDocument() == null) {
                emptyCourseware = courseware;
            } else {
                coursewareMap.put(module.id(), courseware);
            }
            // Lets a courseware that was activated by id before it arrived become active now.
            checkActiveCourseware(courseware);

            if (mCoursewareModelListener != null) {
                // The model listener hears about every pushed addition, the blank one included,
                // with its title.
                mCoursewareModelListener.onCreateCourseware(module.title());
            }
        }

        /**
         * 接收到自定义模块移除通知的回调
         *
         * @param moduleId   移除的自定义模块ID
         */
        @Override
        public void onRemoved(long moduleId) {
            Logger.printLog(TAG, "onRemoved() called with: moduleId = [" + moduleId + "]");
            // Removes first and then checks the type. The blank courseware is not in
            // coursewareMap, so its removal returns here without notifying anyone.
            ZegoCoursewareWrapper wrapper = coursewareMap.remove(moduleId);
            if (wrapper == null || wrapper.getModuleType() != COURSE_MODULE_TYPE) {
                return;
            }
            // UI callbacks hear of the removal before the model listener.
            for (ICourseCallback callback : mCourseCallbacks) {
                callback.onRemoveCourseware(wrapper);
            }

            if (mCoursewareModelListener != null) {
                mCoursewareModelListener.onDestroyCourseware(wrapper.getDocumentId());
            }
        }

        /**
         * 接收到自定义模块标题更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param title      自定义模块标题
         */
        @Override
        public void onTitleChanged(long moduleId, String title) {
            // This notification and the other pushed changes of content, extra info, size,
            // position, z-order, enabled, visible and operators only log; among pushed changes,
            // only reserved changes update local state.
            Logger.printLog(TAG, "onTitleChanged() called with: moduleId = [" + moduleId + "], title = [" + title + "]");
        }

        /**
         * 接收到自定义模块内容更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param content    自定义模块内容
         */
        @Override
        public void onContentChanged(long moduleId, String content) {
            Logger.printLog(TAG, "onContentChanged() called with: moduleId = [" + moduleId + "], content = [" + content + "]");
        }

        /**
         * 接收到自定义模块预留字段更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param reserved   自定义模块预留字段
         */
        @Override
        public void onReservedChanged(long moduleId, int reserved) {
            Logger.printLog(TAG, "onReservedChanged() called with: moduleId = [" + moduleId + "], reserved = [" + reserved + "]");
            // A pushed page change goes through setCoursewareCurrentPageFromSdk, not the setter
            // onSetReserved uses for results of local writes. It also reaches the blank courseware
            // through getCourseware.
            ZegoCoursewareWrapper courseware = getCourseware(moduleId);
            if (courseware != null) {
                courseware.setCoursewareCurrentPageFromSdk(reserved);
            }
        }

        /**
         * 接收到自定义模块扩展信息更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param extra      自定义模块扩展信息
         */
        @Override
        public void onExtraInfoChanged(long moduleId, String extra) {
            Logger.printLog(TAG, "onExtraInfoChanged() called with: moduleId = [" + moduleId + "], extraInfo = [" + extra + "]");
        }

        /**
         * 接收到自定义模块大小更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param width      自定义模块长
         * @param height     自定义模块高
         */
        @Override
        public void onSizeChanged(long moduleId, int width, int height) {
            Logger.printLog(TAG, "onSizeChanged() called with: moduleId = [" + moduleId + "], width = [" + width + "], height = [" + height + "]");
        }

        /**
         * 接收到自定义模块窗口状态更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param state      自定义模块窗口状态
         */
        @Override
        public void onWindowStateChanged(long moduleId, int state) {

        }

        /**
         * 接收到自定义模块位置更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param rect       自定义模块的位置
         */
        @Override
        public void onPositionChanged(long moduleId, Point rect) {
            Logger.printLog(TAG, "onPositionChanged() called with: moduleId = [" + moduleId + "], position = [" + rect + "]");
        }

        /**
         * 接收到自定义模块Z轴更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param zOrder     自定义模块Z轴数值
         */
        @Override
        public void onZOrderChanged(long moduleId, int zOrder) {
            Logger.printLog(TAG, "onZOrderChanged() called with: moduleId = [" + moduleId + "], zOrder = [" + zOrder + "]");
        }

        /**
         * 接收到自定义模块使能属性更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param isEnabled  是否使能
         */
        @Override
        public void onEnabledChanged(long moduleId, boolean isEnabled) {
            Logger.printLog(TAG, "onEnabledChanged() called with: moduleId = [" + moduleId + "], enabled = [" + isEnabled + "]");
        }

        /**
         * 接收到自定义模块能见度更新的回调
         *
         * @param moduleId   自定义模块ID
         * @param isVisible  是否可见
         */
        @Override
        public void onVisibleChanged(long moduleId, boolean isVisible) {
            Logger.printLog(TAG, "onVisibleChanged() called with: moduleId = [" + moduleId + "], visible = [" + isVisible + "]");
        }

        /**
         * 接收到自定义模块增加操作者更新的回调
         *
         * @param moduleId    自定义模块ID
         * @param userId      操作者ID
         * @param permissions 操作权限
         */
        @Override
        public void onOperatorAdded(long moduleId, String userId, int permissions) {
            Logger.printLog(TAG, "onOperatorAdded() called with: moduleId = [" + moduleId + "], userId = [" + userId + "], permissions = [" + permissions + "]");
        }

        /**
         * 接收到自定义模块移除操作者更新的回调
         *
         * @param moduleId 自定义模块ID
         * @param userId   操作者ID
         */
        @Override
        public void onOperatorRemoved(long moduleId, String userId) {
            Logger.printLog(TAG, "onOperatorRemoved() called with: moduleId = [" + moduleId + "], userId = [" + userId + "]");
        }

        /**
         * 接收到自定义模块设置操作权限更新的回调
         *
         * @param moduleId    自定义模块ID
         * @param userId      操作者ID
         * @param permissions 操作权限
         */
        @Override
        public void onPermissionsChanged(long moduleId, String userId, int permissions) {
            Logger.printLog(TAG, "onPermissionsChanged() called with: moduleId = [" + moduleId + "], userId = [" + userId + "], permissions = [" + permissions + "]");
        }
    }

}
