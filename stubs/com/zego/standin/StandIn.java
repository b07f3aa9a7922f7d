/*
 * Stand-in plumbing, not a type of any maker SDK. It is shared by the stand-ins for the maker's
 * closed room, user, stream, message, custom-module, media, document and whiteboard SDKs
 * (com.zego.room, .user, .streaminfo, .message, .custommodule, .avkit, .document, .whiteboard):
 * sequence numbers, delivery on the main thread, the application context, and the in-memory state
 * of the rooms this device has entered (members, streams, notice, lock, and a slot per SDK package
 * for its own room data).
 *
 * All state belongs to one "world": the running Application. When the Application instance
 * changes (a new Robolectric test), every room and every registered SDK callback is dropped, the
 * way a fresh process starts from nothing.
 */
package com.zego.standin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

public final class StandIn {

    /** Id of the one camera of this device (the app selects cameras by index). */
    public static final String CAMERA_ID = "0";
    /** Id of the one microphone of this device. */
    public static final String MICROPHONE_ID = "microphone-0";
    /** Id of the one speaker of this device. */
    public static final String SPEAKER_ID = "speaker-0";

    /** Role values the room uses (the app's UserModel reads the same numbers). */
    public static final int ROLE_HOST = 1;
    public static final int ROLE_ATTENDEE = 2;
    public static final int ROLE_MANAGER = 32;

    /** Stand-in error: the request needs an entered room and there is none (or another one). */
    public static final int ERROR_NOT_IN_ROOM = 10001;
    /** Stand-in error: the user named in the request is not in the room. */
    public static final int ERROR_NO_SUCH_USER = 10002;
    /** Stand-in error: the local user's role does not allow the request. */
    public static final int ERROR_NO_PERMISSION = 10003;
    /** Stand-in error: a request argument is empty or out of range. */
    public static final int ERROR_BAD_ARGUMENT = 10004;

    private static final AtomicLong IDS = new AtomicLong();
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();

    private static final Map<String, Room> ROOMS = new HashMap<>();
    private static Room sCurrent;
    private static Object sWorld;
    private static boolean sWorldKnown;
    private static Method sCurrentApplication;

    private StandIn() {
    }

    /** Events between the stand-in packages. Each SDK singleton registers one when created. */
    public interface Listener {
        default void onRoomEntered(Room room) {
        }

        /** The enter answer has been delivered: announce what the room already holds. */
        default void onEnterAnswered(Room room) {
        }

        default void onRoomLeft(Room room) {
        }

        default void onMemberLeft(Room room, Member member, List<String> removedStreams) {
        }

        /** The Application changed: forget registered callbacks and per-process state. */
        default void onWorldReset() {
        }
    }

    /** A user present in a room. */
    public static final class Member {
        public final String id;
        public String name;
        public int role;
        public int permissions;
        public boolean videoEnabled;
        public boolean mute = true;
        public long enterTime;

        public Member(String id, String name, int role, int permissions) {
            this.id = id;
            this.name = name;
            this.role = role;
            this.permissions = permissions;
            this.enterTime = System.currentTimeMillis();
        }

        public boolean isManager() {
            return role == ROLE_HOST || role == ROLE_MANAGER;
        }
    }

    /** One meeting room as the server would keep it. */
    public static final class Room {
        public final String id;
        public String title = "";
        public String number = "";
        public String notice = "";
        public boolean muted;
        public String selfId;
        public String resourceToken = "";
        public final LinkedHashMap<String, Member> members = new LinkedHashMap<>();
        /** Streams published in the room: stream id to the publishing user's id. */
        public final LinkedHashMap<String, String> streams = new LinkedHashMap<>();
        public long lastMessageId;
        private final Map<Class<?>, Object> parts = new HashMap<>();

        Room(String id) {
            this.id = id;
        }

        public Member self() {
            return selfId == null ? null : members.get(selfId);
        }

        public boolean isSelf(String userId) {
            return selfId != null && selfId.equals(userId);
        }

        public String nameOf(String userId) {
            Member m = members.get(userId);
            return m == null ? "" : m.name;
        }

        /** The room data an SDK package keeps here (its boards, modules, opened documents). */
        @SuppressWarnings("unchecked")
        public synchronized <T> T part(Class<T> key, Supplier<T> create) {
            Object value = parts.get(key);
            if (value == null) {
                value = create.get();
                parts.put(key, value);
            }
            return (T) value;
        }
    }

    // ------------------------------------------------------------------ world

    public static void addListener(Listener listener) {
        LISTENERS.add(listener);
    }

    /**
     * Called by every SDK entry point. Drops all state when the running Application is not the
     * one the state was made for.
     */
    public static void checkWorld() {
        Object app = currentApplication();
        List<Listener> toReset = null;
        synchronized (StandIn.class) {
            if (sWorldKnown && sWorld == app) {
                return;
            }
            boolean hadWorld = sWorldKnown;
            sWorld = app;
            sWorldKnown = true;
            ROOMS.clear();
            sCurrent = null;
            if (hadWorld) {
                toReset = new ArrayList<>(LISTENERS);
            }
        }
        if (toReset != null) {
            for (Listener l : toReset) {
                l.onWorldReset();
            }
        }
    }

    /** The running Application, or null outside an Android runtime. */
    public static Context context() {
        Object app = currentApplication();
        return app instanceof Context ? (Context) app : null;
    }

    private static Object currentApplication() {
        try {
            if (sCurrentApplication == null) {
                sCurrentApplication = Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication");
            }
            return sCurrentApplication.invoke(null);
        } catch (Throwable e) {
            return null;
        }
    }

    // ------------------------------------------------------------------ async

    /**
     * Next request sequence number; never 0. It comes from the platform stand-ins' one counter
     * (com.zego.appdc.StandIn), so no two requests in flight carry the same number.
     */
    public static int nextSeq() {
        return com.zego.appdc.StandIn.nextSeq();
    }

    /** Next id for a module, board or graphic; never 0. */
    public static long nextId() {
        return IDS.incrementAndGet();
    }

    /** Runs the answer later on the main thread. */
    public static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    // ------------------------------------------------------------------ rooms

    /** The room this device is in, or null. */
    public static synchronized Room room() {
        return sCurrent;
    }

    /** Test hooks: the room this device is in; it must be in one. */
    public static Room requireRoom() {
        Room room = room();
        if (room == null) {
            throw new IllegalStateException("this device is not in a room");
        }
        return room;
    }

    /** The room this device is in when its id is roomId (null or "" means the current room). */
    public static synchronized Room room(String roomId) {
        if (sCurrent == null) {
            return null;
        }
        if (roomId == null || roomId.isEmpty() || roomId.equals(sCurrent.id)) {
            return sCurrent;
        }
        return null;
    }

    /** The room record for roomId, made on first use. */
    public static synchronized Room roomRecord(String roomId) {
        Room room = ROOMS.get(roomId);
        if (room == null) {
            room = new Room(roomId);
            ROOMS.put(roomId, room);
        }
        return room;
    }

    /** Makes room the current room with self as present member, and tells the other packages. */
    public static void enter(Room room, Member self) {
        Room previous;
        synchronized (StandIn.class) {
            previous = sCurrent;
        }
        if (previous != null) {
            leave();
        }
        synchronized (StandIn.class) {
            Member existing = room.members.get(self.id);
            if (existing != null) {
                // A second device of the same user replaces the first one's presence.
                room.members.remove(self.id);
            }
            room.members.put(self.id, self);
            room.selfId = self.id;
            sCurrent = room;
        }
        for (Listener l : LISTENERS) {
            l.onRoomEntered(room);
        }
    }

    /** Called by the room stand-in right after it delivered the enter answer. */
    public static void enterAnswered(Room room) {
        for (Listener l : LISTENERS) {
            l.onEnterAnswered(room);
        }
    }

    /** Leaves the current room: the local user and their streams go; the room record stays. */
    public static void leave() {
        Room room;
        synchronized (StandIn.class) {
            room = sCurrent;
            if (room == null) {
                return;
            }
            sCurrent = null;
        }
        Member self = room.self();
        if (self != null) {
            removeMember(room, self.id, false);
        }
        room.selfId = null;
        for (Listener l : LISTENERS) {
            l.onRoomLeft(room);
        }
    }

    /**
     * Removes a member and the streams they published. Tells the other packages when notify is
     * set (a remote user left).
     */
    public static Member removeMember(Room room, String userId, boolean notify) {
        Member member;
        List<String> removed = new ArrayList<>();
        synchronized (StandIn.class) {
            member = room.members.remove(userId);
            if (member == null) {
                return null;
            }
            for (Map.Entry<String, String> e : new ArrayList<>(room.streams.entrySet())) {
                if (userId.equals(e.getValue())) {
                    room.streams.remove(e.getKey());
                    removed.add(e.getKey());
                }
            }
        }
        if (notify) {
            for (Listener l : LISTENERS) {
                l.onMemberLeft(room, member, removed);
            }
        }
        return member;
    }
}
