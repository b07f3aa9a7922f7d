/*
 * Routes the events of the one custom-module SDK to the managers of several module types. Requests
 * go out through the wrapper, which records the type that asked under the returned seq. An answer
 * is matched by that seq once, and the entry is then removed. Module ids learn their type from
 * list, create and added events, and later events of that module are routed by id. An event whose
 * type is unknown, or whose type has no callback, is dropped. destroy with a callback keeps it
 * under the seq until the SDK answers.
 */
package com.zego.zegosdk;

import android.graphics.Point;
import android.util.SparseArray;
import android.util.SparseIntArray;

import com.zego.custommodule.IZegoCustomModuleCallback;
import com.zego.custommodule.ZegoCustomModule;
import com.zego.custommodule.ZegoCustomModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.zegosdk.Logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Shares the one custom-module SDK between the managers of the module types (video modules,
 * coursewares): each registers a callback for its type, and every SDK event goes to the callback of
 * the type it concerns. The type of a request is remembered by its seq, the type of a module by its
 * id as soon as the module is seen.
 */
public class ZegoCustomModuleWrapper {

    private static final String TAG = "ZegoCustomModuleWrapper";

    /**
     * Callback of each module type, keyed by type code; one per type.
     */
    private final SparseArray<IZegoCustomModuleCallback> callbacks = new SparseArray<>();
    /**
     * Seq of each outstanding request mapped to the type that sent it; bySeq removes the entry
     * when the answer is routed.
     */
    private final SparseIntArray seqTypes = new SparseIntArray();
    /**
     * Module id to type, filled from list, create and added events.
     */
    private final Map<Long, Integer> moduleTypes = new HashMap<>();
    /**
     * Destroy callbacks waiting for their answer, keyed by seq.
     */
    private final SparseArray<IZegoAsyncActionCallback> destroyCallbacks = new SparseArray<>();
    /**
     * The single callback handed to the SDK; it fans every event out to the type callbacks.
     */
    private final Router router = new Router();

    /**
     * The JVM builds INSTANCE once, when getInstance first loads Holder.
     */
    private static final class Holder {
        private static final ZegoCustomModuleWrapper INSTANCE = new ZegoCustomModuleWrapper();
    }

    private ZegoCustomModuleWrapper() {
    }

    public static ZegoCustomModuleWrapper getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * A null callback stops the events of that type. The SDK keeps the one router registered.
     */
    public void registerCallback(int type, IZegoCustomModuleCallback callback) {
        if (callback == null) {
            // Removing a type leaves its pending seqs and known modules in place; their events
            // then find no callback.
            callbacks.remove(type);
        } else {
            callbacks.put(type, callback);
            // Each non-null registration hands the same router to the SDK again.
            ZegoCustomModule.getInstance().registerCallback(router);
        }
    }

    public ZegoCustomModuleModel createModel(int type, int maxCount) {
        return ZegoCustomModule.getInstance().createModel(type, maxCount);
    }

    public int create(ZegoCustomModuleModel model, boolean isUnique) {
        int seq = ZegoCustomModule.getInstance().create(model, isUnique);
        // Records the requesting type so that onCreate reaches that type's callback.
        seqTypes.put(seq, model.type());
        return seq;
    }

    public int getList(int type) {
        int seq = ZegoCustomModule.getInstance().getList(type);
        // Records the type so that onGetList is answered to the manager that asked.
        seqTypes.put(seq, type);
        return seq;
    }

    public int destroy(long moduleId) {
        int seq = ZegoCustomModule.getInstance().destroy(moduleId);
        // Only a module already seen in an event has a known type. Otherwise the seq is not
        // recorded, and onDestroy falls back to the module id.
        Integer type = moduleTypes.get(moduleId);
        if (type != null) {
            seqTypes.put(seq, type);
        }
        return seq;
    }

    /**
     * Destroys a module of any type; the callback, if any, gets the error code of the answer.
     */
    public void destroy(long moduleId, IZegoAsyncActionCallback callback) {
        int seq = destroy(moduleId);
        // The callback is stored only for a non-zero seq; with seq 0 it is never called.
        if (callback != null && seq != 0) {
            destroyCallbacks.put(seq, callback);
        }
    }

    public int setReserved(long moduleId, int reserved) {
        return ZegoCustomModule.getInstance().setReserved(moduleId, reserved);
    }

    /**
     * The z-order for a module raised now: the server time, kept within int range.
     */
    public static long calcModuleZorder() {
        return ZegoVideoModuleManager.calcModuleZorder();
    }

    private IZegoCustomModuleCallback bySeq(int seq) {
        // -1 marks an unknown seq; deleting the entry means a second answer with the same seq
        // finds no type.
        int type = seqTypes.get(seq, -1);
        seqTypes.delete(seq);
        return type == -1 ? null : callbacks.get(type);
    }

    private IZegoCustomModuleCallback byModule(long moduleId) {
        Integer type = moduleTypes.get(moduleId);
        return type == null ? null : callbacks.get(type);
    }

    private IZegoCustomModuleCallback byModel(ZegoCustomModuleModel model) {
        // The type is recorded before the lookup, so all later events for this id reach the same
        // manager.
        moduleTypes.put(model.id(), model.type());
        return callbacks.get(model.type());
    }

    private class Router implements IZegoCustomModuleCallback {

        @Override
        public void onGetList(int seq, int errorCode, ZegoCustomModuleModel[] moduleList) {
            // The type of each listed module is recorded first, so later events for those ids can
            // be routed by id.
            if (moduleList != null) {
                for (ZegoCustomModuleModel model : moduleList) {
                    moduleTypes.put(model.id(), model.type());
                }
            }
            IZegoCustomModuleCallback callback = bySeq(seq);
            if (callback != null) {
                callback.onGetList(seq, errorCode, moduleList);
            }
        }

        @Override
        public void onCreate(int seq, int errorCode, ZegoCustomModuleModel module) {
            // The seq entry is consumed even when the module is null, so a failed create still
            // reaches the requesting type once.
            IZegoCustomModuleCallback callback = bySeq(seq);
            if (module != null) {
                moduleTypes.put(module.id(), module.type());
            }
            if (callback != null) {
                callback.onCreate(seq, errorCode, module);
            }
        }

        @Override
        public void onAdded(ZegoCustomModuleModel module) {
            IZegoCustomModuleCallback callback = byModel(module);
            if (callback != null) {
                callback.onAdded(module);
            }
        }

        @Override
        public void onDestroy(int seq, int errorCode, long moduleId) {
            Logger.printLog(TAG, "onDestroy() seq = " + seq + ", errorCode = " + errorCode + ", moduleId = " + moduleId);
            IZegoCustomModuleCallback callback = bySeq(seq);
            // A destroy of a module whose type was unknown left no seq entry, so the module id is
            // tried instead.
            if (callback == null) {
                callback = byModule(moduleId);
            }
            if (callback != null) {
                callback.onDestroy(seq, errorCode, moduleId);
            }
            // The destroy callback runs after the type callback and is removed first, so it is
            // called at most once per seq.
            IZegoAsyncActionCallback destroyCallback = destroyCallbacks.get(seq);
            if (destroyCallback != null) {
                destroyCallbacks.remove(seq);
                destroyCallback.onComplete(errorCode);
            }
        }

        @Override
        public void onRemoved(long moduleId) {
            // Events without a seq are routed by module id only, so an id not seen in a list,
            // create or added event is dropped.
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onRemoved(moduleId);
            }
        }

        @Override
        public void onZOrderChanged(long moduleId, int zOrder) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onZOrderChanged(moduleId, zOrder);
            }
        }

        @Override
        public void onEnabledChanged(long moduleId, boolean enabled) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onEnabledChanged(moduleId, enabled);
            }
        }

        @Override
        public void onAddOperator(int seq, int errorCode, long moduleId, String userId, int permission) {
            // Operator answers are routed by the module id, not by seq; their seq is passed on
            // unchanged.
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onAddOperator(seq, errorCode, moduleId, userId, permission);
            }
        }

        @Override
        public void onRemoveOperator(int seq, int errorCode, long moduleId, String userId) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onRemoveOperator(seq, errorCode, moduleId, userId);
            }
        }

        @Override
        public void onSetPermissions(int seq, int errorCode, long moduleId, String userId, int permission) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetPermissions(seq, errorCode, moduleId, userId, permission);
            }
        }

        @Override
        public void onOperatorAdded(long moduleId, String userId, int permission) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onOperatorAdded(moduleId, userId, permission);
            }
        }

        @Override
        public void onOperatorRemoved(long moduleId, String userId) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onOperatorRemoved(moduleId, userId);
            }
        }

        @Override
        public void onPermissionsChanged(long moduleId, String userId, int permission) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onPermissionsChanged(moduleId, userId, permission);
            }
        }

        @Override
        public void onMove(int seq, int errorCode, long moduleId, Point point) {
            // The point is handed on as the SDK gave it.
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onMove(seq, errorCode, moduleId, point);
            }
        }

        @Override
        public void onSetTitle(int seq, int errorCode, long moduleId, String title) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetTitle(seq, errorCode, moduleId, title);
            }
        }

        @Override
        public void onTitleChanged(long moduleId, String title) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onTitleChanged(moduleId, title);
            }
        }

        @Override
        public void onResize(int seq, int errorCode, long moduleId, int width, int height) {
            // Width and height go to the manager unchanged.
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onResize(seq, errorCode, moduleId, width, height);
            }
        }

        @Override
        public void onSetVisible(int seq, int errorCode, long moduleId, boolean visible) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetVisible(seq, errorCode, moduleId, visible);
            }
        }

        @Override
        public void onVisibleChanged(long moduleId, boolean visible) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onVisibleChanged(moduleId, visible);
            }
        }

        @Override
        public void onSetEnabled(int seq, int errorCode, long moduleId, boolean enabled) {
            // Enable answers are routed by module id, so an unknown id drops them like any other
            // event.
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetEnabled(seq, errorCode, moduleId, enabled);
            }
        }

        @Override
        public void onSetExtraInfo(int seq, int errorCode, long moduleId, String extraInfo) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetExtraInfo(seq, errorCode, moduleId, extraInfo);
            }
        }

        @Override
        public void onExtraInfoChanged(long moduleId, String extraInfo) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onExtraInfoChanged(moduleId, extraInfo);
            }
        }

        @Override
        public void onSetContent(int seq, int errorCode, long moduleId, String content) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetContent(seq, errorCode, moduleId, content);
            }
        }

        @Override
        public void onContentChanged(long moduleId, String content) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onContentChanged(moduleId, content);
            }
        }

        @Override
        public void onSetWindowState(int seq, int errorCode, long moduleId, int windowState) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetWindowState(seq, errorCode, moduleId, windowState);
            }
        }

        @Override
        public void onWindowStateChanged(long moduleId, int windowState) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onWindowStateChanged(moduleId, windowState);
            }
        }

        @Override
        public void onSetZOrder(int seq, int errorCode, long moduleId, int zOrder) {
            // The z-order in the answer is passed on as an int, as the SDK reports it.
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetZOrder(seq, errorCode, moduleId, zOrder);
            }
        }

        @Override
        public void onSizeChanged(long moduleId, int width, int height) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSizeChanged(moduleId, width, height);
            }
        }

        @Override
        public void onPositionChanged(long moduleId, Point point) {
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onPositionChanged(moduleId, point);
            }
        }

        @Override
        public void onSetReserved(int seq, int errorCode, long moduleId, int reserved) {
            // The answer to setReserved comes back here, routed by module id rather than by the
            // seq that setReserved returned.
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onSetReserved(seq, errorCode, moduleId, reserved);
            }
        }

        @Override
        public void onReservedChanged(long moduleId, int reserved) {
            // Changes made elsewhere reach the manager of the module's type as soon as its id is
            // known.
            IZegoCustomModuleCallback callback = byModule(moduleId);
            if (callback != null) {
                callback.onReservedChanged(moduleId, reserved);
            }
        }
    }
}
