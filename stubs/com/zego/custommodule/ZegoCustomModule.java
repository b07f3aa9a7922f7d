/*
 * Stand-in for the maker's closed custom-module SDK (com.zego.custommodule.ZegoCustomModule): a
 * small working replacement that keeps the custom modules of each room in memory (in the room
 * record of com.zego.standin.StandIn). Modules are created, listed by type, moved, resized,
 * reordered, given reserved values and destroyed; every request returns a sequence number first
 * and is answered later on the main thread through the registered callback. Changes made by other
 * participants come from the simulateRemote* test hooks and are reported as notifications.
 *
 * createModel(type, capacity): capacity is the most modules of that type a room holds (the app
 * asks 1000 for video windows and 10 for courseware); create fails with ERROR_MODULE_LIMIT beyond
 * it. A request for a module the room does not have fails with ERROR_MODULE_NOT_FOUND, which the
 * app's managers treat as "already destroyed".
 */
package com.zego.custommodule;

import android.graphics.Point;

import com.zego.standin.StandIn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ZegoCustomModule {

    /** The room has no module with the id given. */
    public static final int ERROR_MODULE_NOT_FOUND = 70001101;
    /** The room already holds as many modules of this type as the model's capacity allows. */
    public static final int ERROR_MODULE_LIMIT = 10101;

    private static final ZegoCustomModule INSTANCE = new ZegoCustomModule();

    private volatile IZegoCustomModuleCallback callback;

    /** The custom modules of one room, in order of creation. */
    static final class Modules {
        final LinkedHashMap<Long, ZegoCustomModuleModel> byId = new LinkedHashMap<>();
    }

    private ZegoCustomModule() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                callback = null;
            }
        });
    }

    public static ZegoCustomModule getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerCallback(IZegoCustomModuleCallback callback) {
        this.callback = callback;
    }

    /** A new, not yet created module of the given type; see the class comment for capacity. */
    public ZegoCustomModuleModel createModel(int type, int capacity) {
        return new ZegoCustomModuleModel(type, capacity);
    }

    private static Modules modules(StandIn.Room room) {
        return room.part(Modules.class, Modules::new);
    }

    /**
     * Creates the module in the current room; answered by onCreate with the room's copy (id and
     * create time filled in). unique is kept with the request like the model's unique flag; the
     * room enforces no uniqueness here (only the capacity).
     */
    public int create(ZegoCustomModuleModel model, boolean unique) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        int error = 0;
        ZegoCustomModuleModel created = null;
        if (room == null) {
            error = StandIn.ERROR_NOT_IN_ROOM;
        } else if (model == null) {
            error = StandIn.ERROR_BAD_ARGUMENT;
        } else {
            Modules modules = modules(room);
            synchronized (modules) {
                int sameType = 0;
                for (ZegoCustomModuleModel m : modules.byId.values()) {
                    if (m.type == model.type) {
                        sameType++;
                    }
                }
                if (model.capacity > 0 && sameType >= model.capacity) {
                    error = ERROR_MODULE_LIMIT;
                } else {
                    created = model.copy();
                    created.id = StandIn.nextId();
                    created.createTime = System.currentTimeMillis();
                    created.ownerId = room.selfId == null ? "" : room.selfId;
                    modules.byId.put(created.id, created);
                }
            }
        }
        final int finalError = error;
        final ZegoCustomModuleModel answer = created != null ? created.copy() : model;
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = callback;
            if (cb != null) {
                cb.onCreate(seq, finalError, answer);
            }
        });
        return seq;
    }

    /** Lists the current room's modules of one type; answered by onGetList. */
    public int getList(int type) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        final int error = room == null ? StandIn.ERROR_NOT_IN_ROOM : 0;
        final List<ZegoCustomModuleModel> list = new ArrayList<>();
        if (room != null) {
            Modules modules = modules(room);
            synchronized (modules) {
                for (ZegoCustomModuleModel m : modules.byId.values()) {
                    if (m.type == type) {
                        list.add(m.copy());
                    }
                }
            }
        }
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = callback;
            if (cb != null) {
                cb.onGetList(seq, error, list.toArray(new ZegoCustomModuleModel[0]));
            }
        });
        return seq;
    }

    /** Destroys a module of the current room; answered by onDestroy. */
    public int destroy(final long moduleId) {
        final int seq = StandIn.nextSeq();
        final int error = change(moduleId, m -> true, true);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = callback;
            if (cb != null) {
                cb.onDestroy(seq, error, moduleId);
            }
        });
        return seq;
    }

    /** Sets the module's reserved value (the app keeps the courseware page there); onSetReserved. */
    public int setReserved(final long moduleId, final int reserved) {
        final int seq = StandIn.nextSeq();
        final int error = change(moduleId, m -> {
            m.setReserved(reserved);
            return true;
        }, false);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = callback;
            if (cb != null) {
                cb.onSetReserved(seq, error, moduleId, reserved);
            }
        });
        return seq;
    }

    /** Moves the module to position (standard units); answered by onMove. */
    public int move(final long moduleId, Point position) {
        final int seq = StandIn.nextSeq();
        final Point target = position == null ? null : new Point(position);
        final int error = target == null ? StandIn.ERROR_BAD_ARGUMENT : change(moduleId, m -> {
            m.setPosition(target);
            return true;
        }, false);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = callback;
            if (cb != null) {
                cb.onMove(seq, error, moduleId, target == null ? null : new Point(target));
            }
        });
        return seq;
    }

    /** Resizes the module (standard units, both above 0); answered by onResize. */
    public int resize(final long moduleId, final int width, final int height) {
        final int seq = StandIn.nextSeq();
        final int error = width <= 0 || height <= 0 ? StandIn.ERROR_BAD_ARGUMENT : change(moduleId, m -> {
            m.setWidth(width);
            m.setHeight(height);
            return true;
        }, false);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = callback;
            if (cb != null) {
                cb.onResize(seq, error, moduleId, width, height);
            }
        });
        return seq;
    }

    /** Sets the module's z-order; answered by onSetZOrder. */
    public int setZOrder(final long moduleId, final int zOrder) {
        final int seq = StandIn.nextSeq();
        final int error = change(moduleId, m -> {
            m.setZOrder(zOrder);
            return true;
        }, false);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = callback;
            if (cb != null) {
                cb.onSetZOrder(seq, error, moduleId, zOrder);
            }
        });
        return seq;
    }

    private interface Edit {
        boolean apply(ZegoCustomModuleModel module);
    }

    /** Applies edit to the current room's module; removes it when remove is set. */
    private static int change(long moduleId, Edit edit, boolean remove) {
        StandIn.Room room = StandIn.room();
        if (room == null) {
            return StandIn.ERROR_NOT_IN_ROOM;
        }
        Modules modules = modules(room);
        synchronized (modules) {
            ZegoCustomModuleModel m = modules.byId.get(moduleId);
            if (m == null) {
                return ERROR_MODULE_NOT_FOUND;
            }
            edit.apply(m);
            if (remove) {
                modules.byId.remove(moduleId);
            }
        }
        return 0;
    }

    // ------------------------------------------------------------------ test hooks

    private static StandIn.Room requireRoom() {
        getInstance();
        return StandIn.requireRoom();
    }

    /**
     * Test hook: userId (present in the room) creates a module; reported by onAdded. Returns the
     * new module's id.
     */
    public static long simulateRemoteCreate(String userId, int type, String title, String extraInfo,
                                            String content, int reserved) {
        StandIn.Room room = requireRoom();
        if (!room.members.containsKey(userId)) {
            throw new IllegalStateException("user " + userId + " is not in the room");
        }
        ZegoCustomModuleModel m = new ZegoCustomModuleModel(type, 0);
        m.setTitle(title);
        m.setExtraInfo(extraInfo);
        m.setContent(content);
        m.setReserved(reserved);
        m.setVisible(true);
        m.setEnabled(true);
        m.id = StandIn.nextId();
        m.createTime = System.currentTimeMillis();
        m.ownerId = userId;
        Modules modules = modules(room);
        synchronized (modules) {
            modules.byId.put(m.id, m);
        }
        final ZegoCustomModuleModel added = m.copy();
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onAdded(added);
            }
        });
        return m.id;
    }

    /** Test hook: another participant destroys the module; reported by onRemoved. */
    public static void simulateRemoteDestroy(final long moduleId) {
        requireRoom();
        requireFound(change(moduleId, m -> true, true), moduleId);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onRemoved(moduleId);
            }
        });
    }

    /** Test hook: another participant sets the reserved value (page); onReservedChanged. */
    public static void simulateRemoteReserved(final long moduleId, final int reserved) {
        requireRoom();
        requireFound(change(moduleId, m -> {
            m.setReserved(reserved);
            return true;
        }, false), moduleId);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onReservedChanged(moduleId, reserved);
            }
        });
    }

    /** Test hook: another participant moves the module; onPositionChanged. */
    public static void simulateRemoteMove(final long moduleId, final Point position) {
        requireRoom();
        requireFound(change(moduleId, m -> {
            m.setPosition(position);
            return true;
        }, false), moduleId);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onPositionChanged(moduleId, new Point(position));
            }
        });
    }

    /** Test hook: another participant resizes the module; onSizeChanged. */
    public static void simulateRemoteResize(final long moduleId, final int width, final int height) {
        requireRoom();
        requireFound(change(moduleId, m -> {
            m.setWidth(width);
            m.setHeight(height);
            return true;
        }, false), moduleId);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onSizeChanged(moduleId, width, height);
            }
        });
    }

    /** Test hook: another participant sets the module's content; onContentChanged. */
    public static void simulateRemoteContent(final long moduleId, final String content) {
        requireRoom();
        requireFound(change(moduleId, m -> {
            m.setContent(content);
            return true;
        }, false), moduleId);
        StandIn.post(() -> {
            IZegoCustomModuleCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onContentChanged(moduleId, content);
            }
        });
    }

    private static void requireFound(int error, long moduleId) {
        if (error != 0) {
            throw new IllegalStateException("module " + moduleId + " is not in the room (" + error + ")");
        }
    }
}
