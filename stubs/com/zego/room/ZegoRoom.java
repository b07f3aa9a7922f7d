/*
 * Stand-in for the maker's closed room SDK (com.zego.room.ZegoRoom): a small working replacement
 * of the meeting room, kept in memory on this device (room records live in
 * com.zego.standin.StandIn). Entering puts the local user into the room and answers with the JSON
 * the app reads as EnterExtraInfo; leaving takes the user and their streams out again; the users
 * present, the room notice and the room lock are kept per room and reported through
 * IZegoRoomCallback. Requests return first and are answered later on the main thread.
 *
 * The token given to enterWithToken may be any non-empty string. A token handed out by the
 * meeting-server stand-in (com.zego.appdc.conference.ZegoConference.attend) brings the enter
 * answer the meeting server made for it (ZegoConference.getEnterExtraInfo), and the room answers
 * with that JSON. A token that is itself a JSON object, or Base64 of one, is read the same way (its
 * keys are EnterExtraInfo's: roomId, roomName, roomNumber, userId, userName, role, permissions,
 * companyName, companyId, appId, defCamId, defMicId, defSpkId, groupName, groupCode,
 * enableLogSettings, enableMicSettings, enableCamSettings, camApplyMultilayer, camEncode_w,
 * camEncode_h, audioDeviceMode). For any other token the room id is derived from the token (the
 * same token leads to the same room), the user is the signed-in account of the platform
 * stand-in (or its guest), and whoever enters an empty room becomes its host. Keys the source
 * leaves out are filled in: this device's default devices, and null or 0 for room settings the
 * meeting did not set (the app then uses its own).
 *
 * Test hooks (simulate*) stand for the other participants; they go through the same callbacks.
 */
package com.zego.room;

import android.util.Base64;

import com.zego.appdc.StandInDirectory;
import com.zego.appdc.conference.ZegoConference;
import com.zego.standin.StandIn;
import com.zego.user.ZegoUserModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class ZegoRoom {

    /** Users per onGetUserList page; a longer list is paged with the marker. */
    private static final int USER_PAGE_SIZE = 50;

    /** Permissions bits of the app's ZegoUserManager: whiteboard 1, document 2. */
    private static final int ALL_PERMISSIONS = 1 | 2;

    private static final ZegoRoom INSTANCE = new ZegoRoom();

    private volatile IZegoRoomCallback callback;

    private ZegoRoom() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                callback = null;
            }
        });
    }

    public static ZegoRoom getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerCallback(IZegoRoomCallback callback) {
        this.callback = callback;
    }

    public ZegoRoomModel createModel(String roomId) {
        return new ZegoRoomModel(roomId);
    }

    /**
     * Enters the room the token stands for. Returns 0 when the request is accepted (the outcome
     * arrives in onEnterRoom), or an error code.
     */
    public int enterWithToken(String token, long appId) {
        if (token == null || token.trim().isEmpty()) {
            return StandIn.ERROR_BAD_ARGUMENT;
        }
        JSONObject ticket = readTicket(token.trim());
        String roomId = ticket.optString("roomId", "");
        if (roomId.isEmpty()) {
            roomId = "room-" + Integer.toHexString(token.trim().hashCode());
        }
        String userId = ticket.optString("userId", "");
        String userName = ticket.optString("userName", "");
        if (userId.isEmpty()) {
            StandInDirectory.Account account = StandInDirectory.signedIn();
            userId = account != null ? String.valueOf(account.id) : StandInDirectory.guestId();
            if (userName.isEmpty()) {
                userName = account != null ? StandInDirectory.accountName(account) : StandInDirectory.guestName();
            }
        }
        if (userName.isEmpty()) {
            userName = userId;
        }
        StandIn.Room room = StandIn.roomRecord(roomId);
        Integer role = ticket.has("role") ? ticket.optInt("role") : null;
        Integer permissions = ticket.has("permissions") ? ticket.optInt("permissions") : null;
        if (ticket.has("roomName")) {
            room.title = ticket.optString("roomName");
        }
        if (ticket.has("roomNumber")) {
            room.number = ticket.optString("roomNumber");
        }
        return enterRoom(room, userId, userName, role, permissions, appId, ticket);
    }

    /** Native login path: enters roomModel as userModel. Returns 0 when accepted. */
    public int enter(ZegoRoomModel roomModel, ZegoUserModel userModel) {
        if (roomModel == null || userModel == null || isEmpty(roomModel.roomId) || isEmpty(userModel.id())) {
            return StandIn.ERROR_BAD_ARGUMENT;
        }
        StandIn.Room room = StandIn.roomRecord(roomModel.roomId);
        if (!roomModel.title.isEmpty()) {
            room.title = roomModel.title;
        }
        String name = isEmpty(userModel.name()) ? userModel.id() : userModel.name();
        Integer role = userModel.role() > 0 ? userModel.role() : null;
        return enterRoom(room, userModel.id(), name, role, null, 0L, new JSONObject());
    }

    private int enterRoom(final StandIn.Room room, String userId, String userName, Integer role,
                          Integer permissions, long appId, JSONObject ticket) {
        boolean emptyRoom = true;
        for (StandIn.Member m : room.members.values()) {
            if (!m.id.equals(userId)) {
                emptyRoom = false;
                break;
            }
        }
        int finalRole = role != null ? role : (emptyRoom ? StandIn.ROLE_HOST : StandIn.ROLE_ATTENDEE);
        StandIn.Member self = new StandIn.Member(userId, userName, finalRole, 0);
        self.permissions = permissions != null ? permissions : (self.isManager() ? ALL_PERMISSIONS : 0);
        if (room.number.isEmpty()) {
            room.number = room.id;
        }
        if (room.title.isEmpty()) {
            room.title = room.number;
        }
        room.resourceToken = UUID.randomUUID().toString();
        StandIn.enter(room, self);

        final String extraInfo = buildExtraInfo(room, self, appId, ticket);
        final String roomId = room.id;
        final String notice = room.notice;
        final int count = room.members.size();
        final boolean locked = room.muted;
        StandIn.post(() -> {
            IZegoRoomCallback cb = callback;
            if (cb != null) {
                cb.onEnterRoom(0, roomId, extraInfo);
                if (!notice.isEmpty()) {
                    cb.onRoomNoticeInfoChanged(roomId, notice);
                }
                if (locked) {
                    cb.onRoomMuteStateChanged(roomId, true);
                }
                cb.onRoomMemberCountChanged(roomId, count);
            }
            StandIn.enterAnswered(room);
        });
        return 0;
    }

    private static String buildExtraInfo(StandIn.Room room, StandIn.Member self, long appId,
                                         JSONObject ticket) {
        try {
            JSONObject o = new JSONObject(ticket.toString());
            o.put("roomId", room.id);
            o.put("roomName", room.title);
            o.put("roomNumber", room.number);
            o.put("userId", self.id);
            o.put("userName", self.name);
            o.put("role", self.role);
            o.put("permissions", self.permissions);
            putIfAbsent(o, "appId", appId);
            putIfAbsent(o, "companyName", "");
            putIfAbsent(o, "groupName", "");
            putIfAbsent(o, "defCamId", StandIn.CAMERA_ID);
            putIfAbsent(o, "defMicId", StandIn.MICROPHONE_ID);
            putIfAbsent(o, "defSpkId", StandIn.SPEAKER_ID);
            // Room settings the meeting did not set stay null (the app then uses its own value);
            // the three plain int settings use 0, which the app also reads as "not set".
            for (String key : new String[]{"companyId", "groupCode", "enableLogSettings",
                    "enableMicSettings", "enableCamSettings", "camApplyMultilayer"}) {
                putIfAbsent(o, key, JSONObject.NULL);
            }
            for (String key : new String[]{"camEncode_w", "camEncode_h", "audioDeviceMode"}) {
                putIfAbsent(o, key, 0);
            }
            return o.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void putIfAbsent(JSONObject o, String key, Object value) throws JSONException {
        if (!o.has(key)) {
            o.put(key, value);
        }
    }

    /**
     * What the token says: the meeting server's enter answer for it, or the token read as a JSON
     * object (plain or Base64); an empty object for an opaque token.
     */
    private static JSONObject readTicket(String token) {
        String handedOut = ZegoConference.getEnterExtraInfo(token);
        JSONObject o = handedOut == null ? null : parseObject(handedOut);
        if (o == null) {
            o = parseObject(token);
        }
        if (o == null) {
            for (int flags : new int[]{Base64.DEFAULT, Base64.URL_SAFE}) {
                try {
                    o = parseObject(new String(Base64.decode(token, flags), StandardCharsets.UTF_8));
                } catch (IllegalArgumentException e) {
                    o = null;
                }
                if (o != null) {
                    break;
                }
            }
        }
        return o != null ? o : new JSONObject();
    }

    private static JSONObject parseObject(String text) {
        String t = text.trim();
        if (!t.startsWith("{")) {
            return null;
        }
        try {
            return new JSONObject(t);
        } catch (JSONException e) {
            return null;
        }
    }

    /** Leaves the room (null or "" means the current one); answered by onLeaveRoom. */
    public int leave(String roomId) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room(roomId);
        final String id = room != null ? room.id : roomId;
        final int error = room != null ? 0 : StandIn.ERROR_NOT_IN_ROOM;
        if (room != null) {
            StandIn.leave();
        }
        StandIn.post(() -> {
            IZegoRoomCallback cb = callback;
            if (cb != null) {
                cb.onLeaveRoom(error, id);
            }
        });
        return seq;
    }

    /** Locks (mute true) or unlocks the room's devices for attendees; host or manager only. */
    public int setMute(String roomId, final boolean mute) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room(roomId);
        final String id = room != null ? room.id : roomId;
        final int error;
        if (room == null) {
            error = StandIn.ERROR_NOT_IN_ROOM;
        } else if (room.self() == null || !room.self().isManager()) {
            error = StandIn.ERROR_NO_PERMISSION;
        } else {
            room.muted = mute;
            error = 0;
        }
        StandIn.post(() -> {
            IZegoRoomCallback cb = callback;
            if (cb != null) {
                cb.onSetRoomMute(seq, error, id, mute);
            }
        });
        return seq;
    }

    /** Stores the room notice (the app keeps its active-courseware JSON there). */
    public int setNoticeInfo(String roomId, final String noticeInfo) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room(roomId);
        final String id = room != null ? room.id : roomId;
        final int error = room != null ? 0 : StandIn.ERROR_NOT_IN_ROOM;
        if (room != null) {
            room.notice = noticeInfo == null ? "" : noticeInfo;
        }
        StandIn.post(() -> {
            IZegoRoomCallback cb = callback;
            if (cb != null) {
                cb.onSetRoomNoticeInfo(seq, error, id, noticeInfo);
            }
        });
        return seq;
    }

    /**
     * Asks for the users present, in order of entry, one page at a time. order is 1 (by entry,
     * the only order the app uses); marker is null or "" for the first page, else the marker of
     * the previous answer.
     */
    public int getUserList(String roomId, int order, String marker) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room(roomId);
        final String id = room != null ? room.id : roomId;
        int error = room != null ? 0 : StandIn.ERROR_NOT_IN_ROOM;
        int start = 0;
        if (error == 0 && marker != null && !marker.isEmpty()) {
            try {
                start = Integer.parseInt(marker);
            } catch (NumberFormatException e) {
                error = StandIn.ERROR_BAD_ARGUMENT;
            }
        }
        final List<ZegoUserModel> page = new ArrayList<>();
        String next = "";
        if (error == 0) {
            List<StandIn.Member> all = new ArrayList<>(room.members.values());
            int end = Math.min(all.size(), start + USER_PAGE_SIZE);
            for (int i = start; i < end; i++) {
                page.add(new ZegoUserModel(all.get(i)));
            }
            if (end < all.size()) {
                next = String.valueOf(end);
            }
        }
        final int finalError = error;
        final String nextMarker = next;
        StandIn.post(() -> {
            IZegoRoomCallback cb = callback;
            if (cb != null) {
                cb.onGetUserList(seq, finalError, id, page.toArray(new ZegoUserModel[0]), nextMarker);
            }
        });
        return seq;
    }

    /** Server clock minus this device's clock: the room server is this device, so 0. */
    public long getServerTimestampOffset() {
        return 0L;
    }

    /** The token for the current room's resources; an empty token outside a room. */
    public ZegoRoomResourceToken getResourceToken() {
        StandIn.Room room = StandIn.room();
        if (room == null) {
            return new ZegoRoomResourceToken("", 0L);
        }
        return new ZegoRoomResourceToken(room.resourceToken, System.currentTimeMillis() / 1000L);
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    // ------------------------------------------------------------------ test hooks

    private static StandIn.Room requireRoom() {
        getInstance();
        return StandIn.requireRoom();
    }

    /**
     * Test hook: another user enters the current room (camera off, microphone muted). Reported by
     * onUserOnline(roomId, user, false) and onRoomMemberCountChanged. Joining again while present
     * reports the user as updated (isUpdate true).
     */
    public static void simulateRemoteUserJoin(String userId, String userName, int role) {
        StandIn.Room room = requireRoom();
        StandIn.Member member = room.members.get(userId);
        final boolean update = member != null;
        if (member == null) {
            member = new StandIn.Member(userId, userName, role, 0);
            member.permissions = member.isManager() ? ALL_PERMISSIONS : 0;
            room.members.put(userId, member);
        } else {
            member.name = userName;
            member.role = role;
        }
        final String roomId = room.id;
        final ZegoUserModel model = new ZegoUserModel(member);
        final int count = room.members.size();
        StandIn.post(() -> {
            IZegoRoomCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onUserOnline(roomId, model, update);
                if (!update) {
                    cb.onRoomMemberCountChanged(roomId, count);
                }
            }
        });
    }

    /**
     * Test hook: another user leaves the current room. Their streams are removed first (announced
     * by the stream stand-in), then onUserOffline and onRoomMemberCountChanged.
     */
    public static void simulateRemoteUserLeave(String userId) {
        StandIn.Room room = requireRoom();
        if (room.isSelf(userId)) {
            throw new IllegalArgumentException("use simulateKickOut for the local user");
        }
        if (StandIn.removeMember(room, userId, true) == null) {
            throw new IllegalStateException("user " + userId + " is not in the room");
        }
        final String roomId = room.id;
        final int count = room.members.size();
        StandIn.post(() -> {
            IZegoRoomCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onUserOffline(roomId, userId);
                cb.onRoomMemberCountChanged(roomId, count);
            }
        });
    }

    /** Test hook: another participant changes the room notice (onRoomNoticeInfoChanged). */
    public static void simulateRemoteNotice(final String noticeInfo) {
        StandIn.Room room = requireRoom();
        room.notice = noticeInfo == null ? "" : noticeInfo;
        final String roomId = room.id;
        StandIn.post(() -> {
            IZegoRoomCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onRoomNoticeInfoChanged(roomId, noticeInfo);
            }
        });
    }

    /** Test hook: the host on another device locks or unlocks the room (onRoomMuteStateChanged). */
    public static void simulateRemoteRoomMute(final boolean mute) {
        StandIn.Room room = requireRoom();
        room.muted = mute;
        final String roomId = room.id;
        StandIn.post(() -> {
            IZegoRoomCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onRoomMuteStateChanged(roomId, mute);
            }
        });
    }

    /** Test hook: the local user is removed from the room by the host (onKickOut). */
    public static void simulateKickOut(final int errorCode) {
        StandIn.Room room = requireRoom();
        final String roomId = room.id;
        StandIn.leave();
        StandIn.post(() -> {
            IZegoRoomCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onKickOut(errorCode, roomId);
            }
        });
    }

    /**
     * Test hook: the connection breaks. A temporary break keeps the local user in the room; a
     * permanent one takes them out (onDisconnect).
     */
    public static void simulateDisconnect(final int errorCode, final boolean temporarily) {
        StandIn.Room room = requireRoom();
        final String roomId = room.id;
        if (!temporarily) {
            StandIn.leave();
        }
        StandIn.post(() -> {
            IZegoRoomCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onDisconnect(errorCode, roomId, temporarily);
            }
        });
    }

    /** Test hook: a temporarily broken connection is back (onReconnect). */
    public static void simulateReconnect() {
        StandIn.Room room = requireRoom();
        final String roomId = room.id;
        StandIn.post(() -> {
            IZegoRoomCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onReconnect(0, roomId);
            }
        });
    }
}
