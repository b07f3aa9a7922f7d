/*
 * Keeps a process-wide registry of whiteboard wrappers keyed by board id and keeps it in step with
 * the whiteboard SDK through two callback objects that init registers. Create and list requests
 * finish later: the SDK returns a sequence number, the caller's callback is parked in callbackMap
 * under it, and it is fired and removed when an SDK event with the same seq arrives. Canvas events
 * are routed by board id to the matching wrapper so its drawing follows remote edits. The chosen
 * brush or graphic type is cached so it can be applied when a board is made active later. init
 * must run before anything that touches the maps, because it is what creates them.
 */
package com.zego.whiteboardplugin;

import android.graphics.Point;
import android.text.TextUtils;
import android.util.SparseArray;

import com.zego.whiteboard.IZegoWhiteboardCallback;
import com.zego.whiteboard.IZegoWhiteboardCanvasCallback;
import com.zego.whiteboard.ZegoWhiteboard;
import com.zego.whiteboard.ZegoWhiteboardGraphicProperties;
import com.zego.whiteboard.ZegoWhiteboardModel;
import com.zego.whiteboard.ZegoWhiteboardSettings;
import com.zego.zegosdk.IZegoAsyncActionCallback;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoContentMap;
import com.zego.zegosdk.manager.RoomBaseManager;

import java.util.Arrays;

/**
 * Single shared instance; the SDK callbacks registered in init are inner classes that read and
 * write this object's maps directly.
 */
public class ZegoWhiteboardManager extends RoomBaseManager{
    private static final String TAG = "ZegoWhiteboardManager";
    private static final boolean DEBUG = true;

    /**
     * Board id of the active board, or -1 for none; only setActiveWhiteboardName sets it and only
     * resetActiveWhiteboard clears it.
     */
    private long activeWhiteboardId = -1;

    public static final int OPERATE_MODE_NONE = 100;
    public static final int OPERATE_MODE_SELECT = 101;
    public static final int OPERATE_MODE_DRAW = 102;
    public static final int OPERATE_MODE_ERASE = 103;

    /**
     * Last value passed to setOperateMode or either setGraphType, or -1 until then;
     * setActiveWhiteboardName applies it to a newly active board only when it is above zero.
     */
    private int cacheBrushType = -1;

    /**
     * Caller callbacks waiting for an SDK reply, keyed by the int sequence number that
     * createWhiteboard or pullList got back from the SDK.
     */
    private SparseArray<IZegoAsyncActionCallback> callbackMap;

    /**
     * Board id to wrapper; filled by onCreate, onGetList and onAdded, and emptied by onDestroy,
     * onRemoved, resetActiveWhiteboard and unInit.
     */
    private ZegoContentMap<Long, ZegoWhiteboardWrapper> zegoWhiteboardMap;

    private OnDestroyListener mOnDestroyListener;

    public static ZegoWhiteboardManager getInstance() {
        return Instance.INSTANCE;
    }

    /**
     * Holder class: the JVM builds INSTANCE only when getInstance first touches Instance, and
     * class initialization runs once even under concurrent calls.
     */
    private static class Instance {
        private static final ZegoWhiteboardManager INSTANCE = new ZegoWhiteboardManager();
    }

    private ZegoWhiteboardManager() {
    }

    @Override
    public void init() {
        // Fresh maps replace any from an earlier run, so callbacks parked before a re-init are
        // dropped with the old callbackMap.
        zegoWhiteboardMap = new ZegoContentMap<>();
        callbackMap = new SparseArray<>();
        Logger.printLog(TAG, "init()");
        IZegoWhiteboardCallback whiteboardCallback = new WhiteboardCallback();
        IZegoWhiteboardCanvasCallback canvasCallback = new CanvasCallback();
        // From here on every SDK board and canvas event lands in the inner classes below and
        // changes this manager's maps.
        ZegoWhiteboard.getInstance().registerWhiteboardCallback(whiteboardCallback);
        ZegoWhiteboard.getInstance().registerCanvasCallback(canvasCallback);
    }

    @Override
    public void unInit() {
        super.unInit();
        Logger.printLog(TAG, "unInit()");
        // Both registrations are replaced with null before the map is cleared; callbackMap and
        // activeWhiteboardId are left as they are.
        ZegoWhiteboard.getInstance().registerWhiteboardCallback(null);
        ZegoWhiteboard.getInstance().registerCanvasCallback(null);
        zegoWhiteboardMap.clear();
    }

    public ZegoWhiteboardWrapper getActiveWhiteboard() {
        // Only ids above zero count as set, and -1 means none. With no active board this returns
        // null; setOperateMode and setGraphType then only cache the choice.
        if (activeWhiteboardId > 0) {
            return zegoWhiteboardMap.get(activeWhiteboardId);
        } else {
            return null;
        }
    }

    public long getActiveWhiteboardId() {
        return activeWhiteboardId;
    }

    public void resetActiveWhiteboard() {
        Logger.printLog(TAG, "resetActiveWhiteboard() called");
        if (activeWhiteboardId > 0) {
            // The wrapper leaves the registry too, so later lookups by id or name miss it until
            // onAdded or a successful pullList stores it again.
            zegoWhiteboardMap.remove(activeWhiteboardId);
            activeWhiteboardId = -1;
        }
    }

    /**
     * Creation is keyed by name: if a board with this name is already registered, the callback
     * fires at once with code 0 and that wrapper, and no request is sent. Two calls with the same
     * name before the first onCreate arrives both send requests, since the first board is not yet
     * in the map.
     */
    public void createWhiteboard(String name, int width, int height, IZegoAsyncActionCallback callback) {
        Logger.printLog(TAG, "createWhiteboard() called with: name = [" + name + "], callback = [" + callback + "]");
        ZegoWhiteboardWrapper zegoWhiteboardWrapper = getWhiteboardWrapper(name);
        if (zegoWhiteboardWrapper != null) {
            callback.onComplete(0, zegoWhiteboardWrapper);
            return;
        }

        // The model is given its name and aspect ratio before create is called, so the SDK gets
        // them with the request.
        ZegoWhiteboardModel whiteboard = ZegoWhiteboard.getInstance().createModel(1);
        whiteboard.setName(name);
        whiteboard.setAspectRatio(width, height);
        int seq = ZegoWhiteboard.getInstance().create(whiteboard, true, width, height);
        // A seq of 0 means no request went out, so the caller fails at once with -9999999 instead
        // of waiting for an onCreate that will not come.
        if (seq == 0) {
            callback.onComplete(-9999999);
        } else {
            // The callback now waits for onCreate with this seq, which stores the wrapper and
            // passes it on.
            callbackMap.put(seq, callback);
        }
    }

    public ZegoWhiteboardWrapper getWhiteboardWrapper(long id) {
        // Also returns null when init has not yet created the map.
        if (zegoWhiteboardMap == null || zegoWhiteboardMap.isEmpty()) {
            return null;
        }
        return zegoWhiteboardMap.get(id);
    }

    /**
     * Linear scan of the registered wrappers; the first one whose name equals the argument wins,
     * so with duplicate names the result depends on the map's iteration order. An empty or null
     * name returns null without scanning.
     */
    public ZegoWhiteboardWrapper getWhiteboardWrapper(String name) {
        Logger.printLog(TAG, "getWhiteboardWrapper() called with: name = [" + name + "]");
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (zegoWhiteboardMap == null || zegoWhiteboardMap.isEmpty()) {
            return null;
        }
        Logger.printLog(TAG, "zegoWhiteboardMap values = " + zegoWhiteboardMap.values( ).toString( ));
        for (ZegoWhiteboardWrapper zwb: zegoWhiteboardMap.values()) {
            if (name.equals(zwb.getName())) {
                Logger.printLog(TAG, "getWhiteboardWrapper() returned: " + zwb);
                return zwb;
            }
        }

        return null;
    }

    /**
     * Asks the SDK for the board list; on success onGetList rebuilds the registry from it before
     * the callback gets only the error code.
     */
    public void pullList(IZegoAsyncActionCallback callback) {
        int seq = ZegoWhiteboard.getInstance().getList();
        // Seq 0 means nothing was sent, so the callback fails at once with the same -9999999 code
        // as createWhiteboard.
        if (seq == 0) {
            callback.onComplete(-9999999);
        } else {
            callbackMap.put(seq, callback);
        }
    }

    /**
     * Returns the SDK's seq as is and parks no callback; the outcome arrives through onDestroy and
     * is reported only to the OnDestroyListener.
     */
    public int destroy(long id) {
        return ZegoWhiteboard.getInstance().destroy(id);
    }

    /**
     * One listener at a time; a new call replaces the old one, and null silences destroy results.
     */
    public void setOnDestroyListener(OnDestroyListener listener) {
        mOnDestroyListener = listener;
    }

    private void performDestroySuccess(long whiteboardId) {
        if (mOnDestroyListener != null) {
            mOnDestroyListener.onDestroySuccess(whiteboardId);
        }
    }

    private void performDestroyFailure(int errorCode, long whiteboardId) {
        if (mOnDestroyListener != null) {
            mOnDestroyListener.onDestroyFailure(errorCode, whiteboardId);
        }
    }

    public interface OnDestroyListener {
        void onDestroySuccess(long whiteboardId);
        void onDestroyFailure(int errorCode, long whiteboardId);
    }

    /**
     * Returns false and changes nothing when no registered board has this name, so it must run
     * after onCreate or onGetList has stored the board. The RuntimeException is only built to put
     * its text into the log; it is never thrown.
     */
    public boolean setActiveWhiteboardName(String activeWhiteboardName) {
        Logger.printLog( TAG, "setActiveWhiteboardName() called with: activeWhiteboardName = [" + activeWhiteboardName + "]" );
        ZegoWhiteboardWrapper whiteboardWrapper = getWhiteboardWrapper(activeWhiteboardName);
        if (whiteboardWrapper == null) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("setActiveWhiteboardName: activeWhiteboardName = " + activeWhiteboardName + " 不存在对应白板")
                    .append(new RuntimeException("设置活动白板名，该白板名找不到对应白板！请检查时序！"));
            Logger.printLog(TAG, stringBuilder.toString());
            return false;
        }

        // Example: setGraphType(8) with no board active only caches 8; a later
        // setActiveWhiteboardName("a") then switches board "a" to 8 before it becomes active. A
        // cached -1 is skipped.
        if (cacheBrushType > 0) {
            whiteboardWrapper.switchBrush(cacheBrushType);
        }
        activeWhiteboardId = whiteboardWrapper.getId();
        return true;
    }

    /**
     * Every mode is cached, but only SELECT and ERASE are pushed to the active board right away;
     * NONE and DRAW reach a board only through the cache at the next setActiveWhiteboardName.
     */
    public void setOperateMode(int mode) {
        cacheBrushType = mode;
        switch (mode) {
            case OPERATE_MODE_SELECT:
            case OPERATE_MODE_ERASE:
                if (getActiveWhiteboard() != null) {
                    getActiveWhiteboard().switchBrush(mode);
                }
                break;
        }
    }

    /**
     * A -1 is still cached, and since -1 is not above zero it also stops setActiveWhiteboardName
     * from applying any earlier choice.
     */
    public void setGraphType(int graphicType) {
        cacheBrushType = graphicType;
        if (graphicType != -1 && getActiveWhiteboard() != null) {
            getActiveWhiteboard().switchBrush(graphicType);
        }
    }

    /**
     * Same as {@link #setGraphType(int)}, for the board with this id rather than the active one.
     */
    public void setGraphType(int graphicType, long whiteboardId) {
        // The cache is shared, so a type set here for one board is also applied to whichever board
        // setActiveWhiteboardName activates next.
        cacheBrushType = graphicType;
        ZegoWhiteboardWrapper whiteboardWrapper = getWhiteboardWrapper(whiteboardId);
        if (graphicType != -1 && whiteboardWrapper != null) {
            whiteboardWrapper.switchBrush(graphicType);
        }
    }

    /**
     * One color is written into the SDK settings for graphic types 2, 1, 8, 4 and 16, and
     * DrawTools gets it too so local drawing matches.
     */
    public void setGraphColor(int color) {
        Logger.printLog( TAG, "setGraphColor() called with:  color = [" + color + "]" );
        ZegoWhiteboardSettings settings = ZegoWhiteboard.getInstance().getSettings();
        settings.setGraphicColor(2, color);
        settings.setGraphicColor(1, color);

        settings.setGraphicColor(8, color);
        settings.setGraphicColor(4, color);
        settings.setGraphicColor(16, color);

        DrawTools.setContentColor(color);
    }

    public int getGraphColor() {
        // Reads type 1 only; it matches every type set by setGraphColor unless a type's color was
        // changed some other way.
        return ZegoWhiteboard.getInstance().getSettings().getGraphicColor(1);
    }

    public void setStrokeWidth(int graphicType, int strokeWidth) {
        Logger.printLog( TAG, "setStrokeWidth() called with: graphType = [" + graphicType + "], size = [" + strokeWidth + "]" );
        // A width of -1 means no change, for both the SDK and DrawTools.
        if (strokeWidth != -1) {
            ZegoWhiteboard.getInstance().getSettings().setGraphicSize(graphicType, strokeWidth);
            // DrawTools holds one width for all types, so the last call wins there, while the SDK
            // keeps a size per type.
            DrawTools.setStrokeWidth(strokeWidth);
        }
    }

    /**
     * Type 2 gets a font size rather than a stroke width, and unlike setStrokeWidth there is no -1
     * guard.
     */
    public void setTextSize(int fontSize) {
        ZegoWhiteboard.getInstance().getSettings().setGraphicSize(2, fontSize);
        DrawTools.setTextSize(fontSize);
    }

    /**
     * Sets the width for types 1, 8, 4 and 16 but not 2, whose size is owned by setTextSize;
     * DrawTools receives the same width four times.
     */
    public void setStrokeWidth(int strokeWidth) {
        setStrokeWidth(1, strokeWidth);
        setStrokeWidth(8, strokeWidth);
        setStrokeWidth(4, strokeWidth);
        setStrokeWidth(16, strokeWidth);
    }

    @Override
    public void clearCallbacks() {
    }

    @Override
    public void clearData() {
    }

    public float getWidthHeightRate() {
        // Fixed value, the same whatever width and height the boards were created with.
        return 2.0846906F;
    }

    /**
     * Each handler looks up the wrapper by the event's board id, whether or not that board is the
     * active one, and ignores events for ids not in the registry.
     */
    private class CanvasCallback implements IZegoWhiteboardCanvasCallback {

        @Override
        public void onLoad(long whiteboardId, int fileId) {
            // Only logged; the second argument is printed under the label errorCode.
            Logger.printLog( TAG, "onLoad() called with: whiteboardId = [" + whiteboardId + "], errorCode = [" + fileId + "]" );
        }

        @Override
        public void onPathUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties graphicProperties, Point[] points) {
            Logger.printLog( TAG, "onPathUpdated() called with: whiteboardId = [" + whiteboardId + "], graphicId = [" + graphicId + "], graphicProperties = [" + graphicProperties + "], points = [" + points + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                // The wrapper redraws the path for this graphic id from the points the SDK sent.
                activeWhiteboard.updatePath(graphicProperties, graphicId, points);
            }
        }

        @Override
        public void onTextUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties graphicProperties, Point pointBegin, String text) {
            Logger.printLog( TAG, "onTextUpdated() called with: whiteboardId = [" + whiteboardId + "], graphicId = [" + graphicId + "], graphicProperties = [" + graphicProperties + "], pointBegin = [" + pointBegin + "], text = [" + text + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                activeWhiteboard.updateText(graphicProperties, graphicId, pointBegin, text);
            }
        }

        @Override
        public void onLineUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties graphicProperties, Point pointBegin, Point pointEnd) {
            Logger.printLog( TAG, "onLineUpdated() called with: whiteboardId = [" + whiteboardId + "], graphicId = [" + graphicId + "], graphicProperties = [" + graphicProperties + "], pointBegin = [" + pointBegin + "], pointEnd = [" + pointEnd + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                activeWhiteboard.updateLine(graphicProperties, graphicId ,pointBegin, pointEnd);
            }
        }

        @Override
        public void onRectUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties graphicProperties, Point pointBegin, Point pointEnd) {
            Logger.printLog( TAG, "onRectUpdated() called with: whiteboardId = [" + whiteboardId + "], graphicId = [" + graphicId + "], graphicProperties = [" + graphicProperties + "], pointBegin = [" + pointBegin + "], pointEnd = [" + pointEnd + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                activeWhiteboard.updateRect(graphicProperties, graphicId, pointBegin, pointEnd);
            }
        }

        @Override
        public void onEllipseUpdated(long whiteboardId, long graphicId, ZegoWhiteboardGraphicProperties graphicProperties, Point pointBegin, Point pointEnd) {
            Logger.printLog( TAG, "onEllipseUpdated() called with: whiteboardId = [" + whiteboardId + "], graphicId = [" + graphicId + "], graphicProperties = [" + graphicProperties + "], pointBegin = [" + pointBegin + "], pointEnd = [" + pointEnd + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                activeWhiteboard.updateOval(graphicProperties, graphicId, pointBegin, pointEnd);
            }
        }

        @Override
        public void onItemMoved(long whiteboardId, long graphicId, Point dstPos, String userId, String userName) {
            Logger.printLog( TAG, "onItemMoved() called with: whiteboardId = [" + whiteboardId + "], graphicId = [" + graphicId + "], dstPos = [" + dstPos + "], userId = [" + userId + "], userName = [" + userName + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                // Moves the existing graphic to the new position; the user who moved it is only
                // logged.
                activeWhiteboard.moveGraph(graphicId, dstPos);
            }
        }

        @Override
        public void onItemDeleted(long whiteboardId, long graphicId, String userId, String userName) {
            Logger.printLog( TAG, "onItemDeleted() called with: whiteboardId = [" + whiteboardId + "], graphicId = [" + graphicId + "], userId = [" + userId + "], userName = [" + userName + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                activeWhiteboard.deleteGraph(graphicId);
            }
        }

        @Override
        public void onClear(long whiteboardId, String userId, String userName) {
            Logger.printLog( TAG, "onClear() called with: whiteboardId = [" + whiteboardId + "], userId = [" + userId + "], userName = [" + userName + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                // Removes every graphic from that board's wrapper; the rest of the registry is
                // untouched.
                activeWhiteboard.clearGraphs();
            }
        }

        @Override
        public void onItemZOrderChanged(long whiteboardId, long graphicId, long newLevel) {
            Logger.printLog( TAG, "onItemZOrderChanged() called with: whiteboardId = [" + whiteboardId + "], graphicId = [" + graphicId + "], zOrder = [" + newLevel + "]" );
            ZegoWhiteboardWrapper activeWhiteboard = getWhiteboardWrapper(whiteboardId);
            if (activeWhiteboard != null) {
                // Hands the new level straight to the wrapper, which reorders the graphic.
                activeWhiteboard.changeGraphZOrder(graphicId, newLevel);
            }
        }
    }


    /**
     * Events that carry a seq are replies to requests sent through this manager; the rest are
     * changes pushed by the SDK, which only update the registry or a wrapper.
     */
    private class WhiteboardCallback implements IZegoWhiteboardCallback {
        @Override
        public void onCreate(int seq, int errorCode, ZegoWhiteboardModel whiteboard) {
            Logger.printLog( TAG, "onCreate() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], whiteboard.name = [" + (whiteboard != null ? whiteboard.name() : null) + "]" );
            // A wrapper is built even when errorCode is non-zero, so a failed create can still
            // hand the caller a wrapper if the SDK supplied a model.
            ZegoWhiteboardWrapper whiteboardWrapper = whiteboard != null ? new ZegoWhiteboardWrapper(whiteboard) : null;
            // The wrapper is stored before the caller's callback runs, so the callback can already
            // look the board up by id or name. It is stored only when creation succeeded.
            if (errorCode == 0 && whiteboard != null) {
                zegoWhiteboardMap.put(whiteboard.id(), whiteboardWrapper);
            }
            // Even when no callback is parked for this seq, a successful board has already been
            // registered above.
            IZegoAsyncActionCallback callback = callbackMap.get(seq);
            if (callback != null) {
                callback.onComplete(errorCode, whiteboardWrapper);
                callbackMap.remove(seq);
            }
        }

        @Override
        public void onDestroy(int seq, int errorCode, long whiteboardId) {
            Logger.printLog( TAG, "onDestroy() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], whiteboardId = [" + whiteboardId + "]" );
            // Codes 0 and 80001101 both take the success path: the board leaves the registry and
            // the listener hears success. Any other code leaves the map unchanged and reports
            // failure with that code.
            if (errorCode == 0 || errorCode == 80001101) {
                // activeWhiteboardId is not reset here, so if this was the active board
                // getActiveWhiteboard then returns null.
                zegoWhiteboardMap.remove(whiteboardId);
                performDestroySuccess(whiteboardId);
            } else {
                performDestroyFailure(errorCode, whiteboardId);
            }
        }

        @Override
        public void onGetList(int seq, int errorCode, ZegoWhiteboardModel[] whiteboardList) {
            Logger.printLog( TAG, "onGetList() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], whiteboardList = [" + Arrays.toString(whiteboardList) + "]" );
            // indexOfKey is negative when no callback is parked under this seq, so replies to
            // lists this manager did not request change nothing.
            int keyIndex = callbackMap.indexOfKey(seq);
            Logger.printLog( TAG, "onGetList() keyIndex = " + keyIndex );
            if (keyIndex < 0) {
                // No pending request for this sequence
                return;
            }
            // On success the map is rebuilt to mirror the returned list, so boards missing from it
            // are dropped. activeWhiteboardId is not changed here, so getActiveWhiteboard can then
            // return null.
            if (errorCode == 0 && whiteboardList != null) {
                zegoWhiteboardMap.clear();
                for (ZegoWhiteboardModel model: whiteboardList) {
                    Logger.printLog( TAG, "onGetList() model = " + model.id() +", name = " + model.name());
                    ZegoWhiteboardWrapper whiteboardWrapper = new ZegoWhiteboardWrapper(model);
                    zegoWhiteboardMap.put(model.id(), whiteboardWrapper);
                }
            }
            // Callers get only the error code; they read the boards from the registry, for example
            // through getWhiteboardWrapper.
            IZegoAsyncActionCallback callback = callbackMap.get(seq);
            Logger.printLog( TAG, "onGetList() callback = " + callback );
            if (callback != null) {
                callback.onComplete(errorCode);
                callbackMap.remove(seq);
            }
        }

        /**
         * Logged only; none of the events from here to onPermissionsChanged change the registry or
         * any wrapper, apart from the two scroll handlers.
         */
        @Override
        public void onSetAspectRatio(int seq, int errorCode, long whiteboardId, int width, int height) {
            Logger.printLog( TAG, "onSetAspectRatio() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], whiteboardId = [" + whiteboardId + "], width = [" + width + "], height = [" + height + "]" );
        }

        @Override
        public void onAddOperator(int seq, int errorCode, long whiteboardId, String userId, int privilege) {
            Logger.printLog( TAG, "onAddOperator() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], whiteboardId = [" + whiteboardId + "], userId = [" + userId + "], permissions = [" + privilege + "]" );
        }

        @Override
        public void onRemoveOperator(int seq, int errorCode, long whiteboardId, String userId) {
            Logger.printLog( TAG, "onRemoveOperator() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], whiteboardId = [" + whiteboardId + "], userId = [" + userId + "]" );
        }

        @Override
        public void onSetPermissions(int seq, int errorCode, long whiteboardId, String userId, int privilege) {
            Logger.printLog( TAG, "onSetPermissions() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], whiteboardId = [" + whiteboardId + "], userId = [" + userId + "], permissions = [" + privilege + "]" );
        }

        @Override
        public void onScrollCanvas(int seq, int errorCode, long whiteboardId, int direction, float scroll_percent) {
            Logger.printLog( TAG, "onScrollCanvas() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], whiteboardId = [" + whiteboardId + "], direction = [" + direction + "], scroll_percent = [" + scroll_percent + "]" );
            ZegoWhiteboardWrapper whiteboardWrapper = getWhiteboardWrapper(whiteboardId);
            if (whiteboardWrapper == null) {
                return;
            }
            // Direction 1 scrolls only the first axis and direction 2 only the second, matching
            // the horizontal then vertical argument order used in onCanvasScrolled; any other
            // direction is ignored.
            if (direction == 1) {
                whiteboardWrapper.scroll(scroll_percent, 0);
            } else if (direction == 2) {
                whiteboardWrapper.scroll(0, scroll_percent);
            }
        }

        @Override
        public void onAdded(ZegoWhiteboardModel whiteboard) {
            Logger.printLog( TAG, "onAdded() called with: whiteboard = [" + whiteboard + "]" );
            // A wrapper already stored under this id is replaced by the new one.
            ZegoWhiteboardWrapper whiteboardWrapper = new ZegoWhiteboardWrapper(whiteboard);
            zegoWhiteboardMap.put(whiteboard.id(), whiteboardWrapper);
        }

        @Override
        public void onRemoved(long whiteboardId) {
            Logger.printLog( TAG, "onRemoved() called with: whiteboardId = [" + whiteboardId + "]" );
            // Unlike onDestroy, this neither calls the OnDestroyListener nor resets
            // activeWhiteboardId.
            zegoWhiteboardMap.remove(whiteboardId);
        }

        @Override
        public void onAspectRatioChanged(long whiteboardId, int width, int height) {
            Logger.printLog( TAG, "onAspectRatioChanged() called with: whiteboardId = [" + whiteboardId + "], width = [" + width + "], height = [" + height + "]" );
        }

        @Override
        public void onOperatorAdded(long whiteboardId, String userId, int privilege) {
            Logger.printLog( TAG, "onOperatorAdded() called with: whiteboardId = [" + whiteboardId + "], userId = [" + userId + "], permissions = [" + privilege + "]" );
        }

        @Override
        public void onOperatorRemoved(long whiteboardId, String userId) {
            Logger.printLog( TAG, "onOperatorRemoved() called with: whiteboardId = [" + whiteboardId + "], userId = [" + userId + "]" );
        }

        @Override
        public void onPermissionsChanged(long whiteboardId, String userId, int privilege) {
            Logger.printLog( TAG, "onPermissionsChanged() called with: whiteboardId = [" + whiteboardId + "], userId = [" + userId + "], permissions = [" + privilege + "]" );
        }

        @Override
        public void onCanvasScrolled(long whiteboardId, float horizontal_scroll_percent, float vertical_scroll_percent) {
            Logger.printLog( TAG, "onCanvasScrolled() called with: whiteboardId = [" + whiteboardId + "], horizontal_scroll_percent = [" + horizontal_scroll_percent + "], vertical_scroll_percent = [" + vertical_scroll_percent + "]" );
            ZegoWhiteboardWrapper whiteboardWrapper = getWhiteboardWrapper(whiteboardId);
            if (whiteboardWrapper != null) {
                // Both axes are applied in one call, unlike onScrollCanvas, which moves one axis
                // and passes 0 for the other.
                whiteboardWrapper.scroll(horizontal_scroll_percent, vertical_scroll_percent);
            }
        }
    }
}
