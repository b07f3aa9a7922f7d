/*
 * Stand-in for the closed platform SDK (com.zego.appdc.conference): ZegoConference, the meeting
 * server, kept in memory. It creates, edits, cancels, lists and details meetings (weekly ones
 * as occurrences), hands out their passwords, lets users and guests attend, keeps each user's
 * attend history, and holds the attendee selection of a scheduling context (a new context starts
 * with the signed-in user selected).
 *
 * FOR THE ROOM STAND-IN: a successful attend answers onAttend(seq, 0, info, extraInfoJson) where
 * info.token() is the room token and extraInfoJson the room's extra info. The room stand-in gets
 * the same extra info back with
 *     ZegoConference.getEnterExtraInfo(String token)   // null for a token never handed out
 * and should answer onEnterRoom(0, <"roomId" of that JSON>, <that JSON>). Its keys are the
 * EnterExtraInfo fields: roomId, roomName, roomNumber, userId, userName, role (1 host, 2
 * attendee), permissions (1 host, 0 attendee), companyName, companyId, appId, defCamId, defMicId,
 * defSpkId, groupName, groupCode, enableLogSettings, enableMicSettings, enableCamSettings,
 * camApplyMultilayer, camEncode_w, camEncode_h, audioDeviceMode.
 *
 * JSON in: create takes the CreateConferenceBean JSON (subject, begin_timestamp in ms, duration
 * in minutes, password, host{id}, settings{enable_host_cam, enable_host_mic, enable_attendee_cam,
 * enable_attendee_mic}, recurrence{freq:"weekly"|""}, attendees[{id}]); update takes the same keys
 * plus "conference_id" (or "id"), "instance_id" and "flag" (1 this occurrence, 2 this and later
 * ones); keys left out keep their value.
 * JSON out: query {"conference_list":[meeting..]}, getInformation one meeting, where a meeting
 * has the ConferenceListBean keys (id, instance_id, subject, begin_timestamp, duration, status,
 * host{id,name,cellphone}, attendees[{id,name,cellphone,email}], attendee_count, password (host
 * only), encrypted, can_modify, recurrence{freq}, is_global_accelerate, settings{.., 
 * recording_policy{..}}); getAttendees {"attendees":[{id,name,cellphone,email}]}; getHistory
 * {"<meeting id>":"<entry JSON string>"} with entries {id, instance_id, subject, begin_timestamp,
 * duration, host{id,name}, encrypted, attend_timestamp}.
 * Meeting ids are 9-digit numbers; instance ids count a weekly meeting's occurrences from "0".
 * Status: 1 not started, 2 in progress, 4 ended (by the clock), 8 cancelled.
 * Errors: 1 not signed in, 2 not the host, 4 bad parameter or no context, 5 unknown user, 20001
 * no such meeting, 20002 ended, 20003 wrong password, 20007 cancelled, 20010 password needed,
 * 50001 unknown department (a department is an organisation).
 */
package com.zego.appdc.conference;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zego.appdc.StandIn;
import com.zego.appdc.StandInDirectory;
import com.zego.appdc.StandInDirectory.Account;
import com.zego.appdc.StandInDirectory.Company;
import com.zego.appdc.user.ZegoUserInfo;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ZegoConference {

    private static final String TAG = "ZegoConference";
    private static final ZegoConference INSTANCE = new ZegoConference();

    private static final long WEEK_MS = 7L * 24L * 60L * 60L * 1000L;
    private static final long MINUTE_MS = 60L * 1000L;
    /** Most occurrences of one weekly plan a list query looks at (about 50 years). */
    private static final int MAX_SCAN = 2600;

    private static final int NOT_STARTED = 1;
    private static final int IN_PROGRESS = 2;
    private static final int ENDED = 4;
    private static final int CANCELLED = 8;

    private static final int NO_SESSION = 1;
    private static final int NO_PERMISSION = 2;
    private static final int ERROR_PARAM = 4;
    private static final int USER_NOT_EXIST = 5;
    private static final int ROOM_NOT_EXIST = 20001;
    private static final int ROOM_ENDED = 20002;
    private static final int ROOM_PWD_ERROR = 20003;
    private static final int ROOM_CANCELED = 20007;
    private static final int ROOM_NEED_PWD = 20010;
    private static final int DEPARTMENT_NOT_EXIST = 50001;

    /** Room token to the extra info handed out with it. */
    private static final Map<String, String> ENTER_INFOS = new ConcurrentHashMap<>();

    /**
     * For the room stand-in: the extra info JSON of a room token handed out by attend, or null.
     */
    public static String getEnterExtraInfo(String token) {
        return token == null ? null : ENTER_INFOS.get(token);
    }

    /** What a meeting (or a run of its occurrences) looks like. */
    private static final class Plan {
        String subject;
        long begin;
        int duration;
        String password;
        boolean weekly;
        boolean hostCam;
        boolean hostMic;
        boolean attendeeCam;
        boolean attendeeMic;
        boolean allowAttendeeRecording;
        boolean automaticRecording;
        List<Long> attendees = new ArrayList<>();
        boolean cancelled;

        Plan copy() {
            Plan plan = new Plan();
            plan.subject = subject;
            plan.begin = begin;
            plan.duration = duration;
            plan.password = password;
            plan.weekly = weekly;
            plan.hostCam = hostCam;
            plan.hostMic = hostMic;
            plan.attendeeCam = attendeeCam;
            plan.attendeeMic = attendeeMic;
            plan.allowAttendeeRecording = allowAttendeeRecording;
            plan.automaticRecording = automaticRecording;
            plan.attendees = new ArrayList<>(attendees);
            plan.cancelled = cancelled;
            return plan;
        }
    }

    /**
     * A meeting: plans by the first occurrence they govern (a weekly plan governs every later
     * occurrence up to the next plan), and single-occurrence edits.
     */
    private static final class Meeting {
        final String id;
        final long hostId;
        final TreeMap<Integer, Plan> plans = new TreeMap<>();
        final Map<Integer, Plan> overrides = new HashMap<>();

        Meeting(String id, long hostId) {
            this.id = id;
            this.hostId = hostId;
        }
    }

    /** One occurrence of a meeting. */
    private static final class Occurrence {
        final Meeting meeting;
        final int index;
        final Plan plan;
        final long begin;

        Occurrence(Meeting meeting, int index, Plan plan, long begin) {
            this.meeting = meeting;
            this.index = index;
            this.plan = plan;
            this.begin = begin;
        }

        long end() {
            return begin + plan.duration * MINUTE_MS;
        }

        int status(long now) {
            if (plan.cancelled) {
                return CANCELLED;
            }
            if (now < begin) {
                return NOT_STARTED;
            }
            return now < end() ? IN_PROGRESS : ENDED;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Meeting> meetings = new LinkedHashMap<>();
    /** User key ("user:<id>" or "guest:<id>") to meeting id to history entry JSON. */
    private final Map<String, LinkedHashMap<String, String>> histories = new HashMap<>();

    private boolean contextOpen;
    private final Set<Long> selectedUsers = new LinkedHashSet<>();
    private final Set<Long> selectedDepartments = new LinkedHashSet<>();
    private Set<Long> savedUsers;
    private Set<Long> savedDepartments;

    private IZegoConferenceCallback callback;

    private ZegoConference() {
    }

    public static ZegoConference getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoConferenceCallback callback) {
        this.callback = callback;
    }

    // ---- meetings

    public synchronized int create(String json) {
        int seq = StandIn.nextSeq();
        Account me = StandInDirectory.signedIn();
        JsonObject in = parse(json);
        int error;
        String id = null;
        if (me == null) {
            error = NO_SESSION;
        } else if (in == null) {
            error = ERROR_PARAM;
        } else {
            long hostId = in.has("host") && in.get("host").isJsonObject()
                    ? longOf(in.getAsJsonObject("host"), "id", me.id) : me.id;
            Plan plan = new Plan();
            error = hostId != me.id ? NO_PERMISSION : apply(plan, in);
            if (error == 0) {
                id = newMeetingId();
                Meeting meeting = new Meeting(id, me.id);
                meeting.plans.put(0, plan);
                meetings.put(id, meeting);
                Log.i(TAG, "created meeting " + id + " \"" + plan.subject + "\" by " + me.id);
            }
        }
        String created = id;
        int err = error;
        post(cb -> cb.onCreate(seq, err, created));
        return seq;
    }

    public synchronized int update(String json) {
        int seq = StandIn.nextSeq();
        int error = changeMeeting(parse(json));
        post(cb -> cb.onUpdate(seq, error));
        return seq;
    }

    /**
     * type 1 cancels this occurrence, 2 this one and the later ones of a weekly meeting.
     */
    public synchronized int cancel(String conferenceId, String instanceId, int type) {
        int seq = StandIn.nextSeq();
        Account me = StandInDirectory.signedIn();
        Meeting meeting = conferenceId == null ? null : meetings.get(conferenceId);
        Occurrence occurrence = meeting == null ? null : resolve(meeting, instanceId);
        int error;
        if (me == null) {
            error = NO_SESSION;
        } else if (occurrence == null) {
            error = ROOM_NOT_EXIST;
        } else if (meeting.hostId != me.id) {
            error = NO_PERMISSION;
        } else {
            error = refuseChange(occurrence);
            if (error == 0) {
                Plan cancelled = occurrence.plan.copy();
                cancelled.begin = occurrence.begin;
                cancelled.cancelled = true;
                store(occurrence, cancelled, type == 2);
                Log.i(TAG, "cancelled meeting " + conferenceId + "/" + occurrence.index + (type == 2 ? " and later" : ""));
            }
        }
        post(cb -> cb.onCancel(seq, error));
        return seq;
    }

    public synchronized int query(ZegoConferenceQuery query) {
        int seq = StandIn.nextSeq();
        Account me = StandInDirectory.signedIn();
        int error;
        String answer = null;
        if (me == null) {
            error = NO_SESSION;
        } else if (query == null) {
            error = ERROR_PARAM;
        } else {
            error = 0;
            answer = list(me, query);
        }
        String list = answer;
        post(cb -> cb.onQuery(seq, error, list));
        return seq;
    }

    public synchronized int getInformation(String conferenceId, String instanceId) {
        int seq = StandIn.nextSeq();
        Meeting meeting = conferenceId == null ? null : meetings.get(conferenceId);
        Occurrence occurrence = meeting == null ? null : resolve(meeting, instanceId);
        String answer = occurrence == null ? "" : meetingJson(occurrence, viewerId(), System.currentTimeMillis()).toString();
        int error = occurrence == null ? ROOM_NOT_EXIST : 0;
        post(cb -> cb.onGetInformation(seq, error, answer));
        return seq;
    }

    /**
     * The host and the attendees may read the password.
     */
    public synchronized int getPassword(String conferenceId, String instanceId) {
        int seq = StandIn.nextSeq();
        Account me = StandInDirectory.signedIn();
        Meeting meeting = conferenceId == null ? null : meetings.get(conferenceId);
        Occurrence occurrence = meeting == null ? null : resolve(meeting, instanceId);
        int error;
        String password = "";
        if (me == null) {
            error = NO_SESSION;
        } else if (occurrence == null) {
            error = ROOM_NOT_EXIST;
        } else if (meeting.hostId != me.id && !occurrence.plan.attendees.contains(me.id)) {
            error = NO_PERMISSION;
        } else {
            error = 0;
            password = occurrence.plan.password == null ? "" : occurrence.plan.password;
        }
        String answer = password;
        post(cb -> cb.onGetPassword(seq, error, answer));
        return seq;
    }

    /**
     * Joins the meeting's current or next occurrence as the signed-in user, or as the guest set
     * with ZegoAPPDCSDK.setDefaultUserInfo. Only the host skips the password.
     */
    public synchronized int attend(String conferenceId, String password, boolean isMuteVideo) {
        int seq = StandIn.nextSeq();
        long now = System.currentTimeMillis();
        Account me = StandInDirectory.signedIn();
        Meeting meeting = conferenceId == null ? null : meetings.get(conferenceId.trim());
        Occurrence occurrence = meeting == null ? null : resolve(meeting, "");
        int error;
        ZegoConferenceInfo info = null;
        String extraInfo = "";
        if (occurrence == null) {
            error = ROOM_NOT_EXIST;
        } else if (occurrence.status(now) == CANCELLED) {
            error = ROOM_CANCELED;
        } else if (occurrence.status(now) == ENDED) {
            error = ROOM_ENDED;
        } else {
            boolean host = me != null && me.id == meeting.hostId;
            String required = occurrence.plan.password;
            if (!host && required != null && !required.isEmpty() && (password == null || password.isEmpty())) {
                error = ROOM_NEED_PWD;
            } else if (!host && required != null && !required.isEmpty() && !required.equals(password)) {
                error = ROOM_PWD_ERROR;
            } else {
                error = 0;
                String token = UUID.randomUUID().toString().replace("-", "");
                extraInfo = enterExtraInfo(occurrence, me, host).toString();
                ENTER_INFOS.put(token, extraInfo);
                info = new ZegoConferenceInfo(meeting.id, occurrence.plan.subject, token);
                remember(occurrence, me, now);
                Log.i(TAG, "attend " + meeting.id + "/" + occurrence.index + " as " + (me == null ? StandInDirectory.guestId() : me.id)
                        + (isMuteVideo ? " with video off" : ""));
            }
        }
        ZegoConferenceInfo answerInfo = info;
        String answerExtra = extraInfo;
        post(cb -> cb.onAttend(seq, error, answerInfo, answerExtra));
        return seq;
    }

    public synchronized int getHistory() {
        int seq = StandIn.nextSeq();
        JsonObject json = new JsonObject();
        LinkedHashMap<String, String> history = histories.get(userKey());
        if (history != null) {
            for (Map.Entry<String, String> entry : history.entrySet()) {
                json.addProperty(entry.getKey(), entry.getValue());
            }
        }
        String answer = json.toString();
        post(cb -> cb.onGetHistory(seq, answer));
        return seq;
    }

    /**
     * Takes a meeting id, or a JSON object carrying it as "id" / "conference_id".
     */
    public synchronized void removeHistoryRecord(String record) {
        String id = record == null ? "" : record.trim();
        JsonObject json = id.startsWith("{") ? parse(id) : null;
        if (json != null) {
            id = stringOf(json, "conference_id", stringOf(json, "id", ""));
        }
        LinkedHashMap<String, String> history = histories.get(userKey());
        if (history != null) {
            history.remove(id);
        }
    }

    // ---- attendee selection context

    public synchronized int createContext() {
        int seq = StandIn.nextSeq();
        contextOpen = true;
        selectedUsers.clear();
        selectedDepartments.clear();
        savedUsers = null;
        savedDepartments = null;
        Account me = StandInDirectory.signedIn();
        if (me != null) {
            selectedUsers.add(me.id);
        }
        post(cb -> cb.onCreateContext(seq, 0));
        return seq;
    }

    public synchronized int freeContext() {
        int seq = StandIn.nextSeq();
        int error = contextOpen ? 0 : ERROR_PARAM;
        contextOpen = false;
        selectedUsers.clear();
        selectedDepartments.clear();
        savedUsers = null;
        savedDepartments = null;
        post(cb -> cb.onFreeContext(seq, error));
        return seq;
    }

    public synchronized int addUser(long userId) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.findById(userId);
        int error = !contextOpen ? ERROR_PARAM : (account == null ? USER_NOT_EXIST : 0);
        if (error == 0) {
            selectedUsers.add(userId);
        }
        ZegoUserInfo[] added = error == 0 ? new ZegoUserInfo[]{StandInDirectory.toUserInfo(account)} : new ZegoUserInfo[0];
        post(cb -> cb.onAddUser(seq, error, added));
        return seq;
    }

    public synchronized int removeUser(long userId) {
        int seq = StandIn.nextSeq();
        Account account = StandInDirectory.findById(userId);
        int error = !contextOpen ? ERROR_PARAM : (account == null || !selectedUsers.contains(userId) ? USER_NOT_EXIST : 0);
        if (error == 0) {
            selectedUsers.remove(userId);
        }
        ZegoUserInfo[] removed = error == 0 ? new ZegoUserInfo[]{StandInDirectory.toUserInfo(account)} : new ZegoUserInfo[0];
        post(cb -> cb.onRemoveUser(seq, error, removed));
        return seq;
    }

    public synchronized int addDepartment(long departmentId) {
        int seq = StandIn.nextSeq();
        Company company = StandInDirectory.findCompany(departmentId);
        int error = !contextOpen ? ERROR_PARAM : (company == null ? DEPARTMENT_NOT_EXIST : 0);
        if (error == 0) {
            selectedDepartments.add(departmentId);
        }
        ZegoUserInfo[] added = error == 0 ? new ZegoUserInfo[]{StandInDirectory.toUserInfo(company)} : new ZegoUserInfo[0];
        post(cb -> cb.onAddDepartment(seq, error, added));
        return seq;
    }

    public synchronized int removeDepartment(long departmentId) {
        int seq = StandIn.nextSeq();
        Company company = StandInDirectory.findCompany(departmentId);
        int error = !contextOpen ? ERROR_PARAM
                : (company == null || !selectedDepartments.contains(departmentId) ? DEPARTMENT_NOT_EXIST : 0);
        if (error == 0) {
            selectedDepartments.remove(departmentId);
        }
        ZegoUserInfo[] removed = error == 0 ? new ZegoUserInfo[]{StandInDirectory.toUserInfo(company)} : new ZegoUserInfo[0];
        post(cb -> cb.onRemoveDepartment(seq, error, removed));
        return seq;
    }

    /**
     * The selected departments (isUser false) followed by the selected users, members of the
     * selected departments included.
     */
    public synchronized int getSelectedMembers() {
        int seq = StandIn.nextSeq();
        int error = contextOpen ? 0 : ERROR_PARAM;
        ZegoUserInfo[] members = contextOpen ? selection() : new ZegoUserInfo[0];
        post(cb -> cb.onGetSelectedMembers(seq, error, members));
        return seq;
    }

    public synchronized int getDepartmentMembers(long departmentId) {
        int seq = StandIn.nextSeq();
        Company company = StandInDirectory.findCompany(departmentId);
        List<ZegoUserInfo> members = new ArrayList<>();
        if (company != null) {
            for (Account account : StandInDirectory.membersOf(company.id)) {
                members.add(StandInDirectory.toUserInfo(account));
            }
        }
        int error = company == null ? DEPARTMENT_NOT_EXIST : 0;
        ZegoUserInfo[] answer = members.toArray(new ZegoUserInfo[0]);
        post(cb -> cb.onGetDepartmentMembers(seq, error, answer));
        return seq;
    }

    /**
     * The context's selected users as {"attendees":[..]}.
     */
    public synchronized int getAttendees() {
        int seq = StandIn.nextSeq();
        int error = contextOpen ? 0 : ERROR_PARAM;
        String answer = "";
        if (contextOpen) {
            JsonArray attendees = new JsonArray();
            for (long id : selectedUserIds()) {
                Account account = StandInDirectory.findById(id);
                if (account != null) {
                    attendees.add(personJson(account, true));
                }
            }
            JsonObject json = new JsonObject();
            json.add("attendees", attendees);
            answer = json.toString();
        }
        String result = answer;
        post(cb -> cb.onGetAttendees(seq, error, result));
        return seq;
    }

    /**
     * Those of the given users and departments that are selected.
     */
    public synchronized int getSelectedMembersFrom(ZegoUserInfo[] candidates) {
        int seq = StandIn.nextSeq();
        int error = !contextOpen ? ERROR_PARAM : (candidates == null ? ERROR_PARAM : 0);
        List<ZegoUserInfo> selected = new ArrayList<>();
        if (error == 0) {
            Set<Long> users = selectedUserIds();
            for (ZegoUserInfo candidate : candidates) {
                if (candidate != null && (candidate.isUser() ? users.contains(candidate.id())
                        : selectedDepartments.contains(candidate.id()))) {
                    selected.add(candidate);
                }
            }
        }
        ZegoUserInfo[] answer = selected.toArray(new ZegoUserInfo[0]);
        post(cb -> cb.onGetSelectedMembersFrom(seq, error, answer));
        return seq;
    }

    public synchronized int saveSelectedMembers() {
        int seq = StandIn.nextSeq();
        int error = contextOpen ? 0 : ERROR_PARAM;
        if (contextOpen) {
            savedUsers = new LinkedHashSet<>(selectedUsers);
            savedDepartments = new LinkedHashSet<>(selectedDepartments);
        }
        post(cb -> cb.onSaveSelectedMembers(seq, error));
        return seq;
    }

    /**
     * Puts back the selection last saved; without one the selection stays as it is.
     */
    public synchronized int restoreSelectedMembers() {
        int seq = StandIn.nextSeq();
        int error = contextOpen ? 0 : ERROR_PARAM;
        if (contextOpen && savedUsers != null) {
            selectedUsers.clear();
            selectedUsers.addAll(savedUsers);
            selectedDepartments.clear();
            selectedDepartments.addAll(savedDepartments);
        }
        ZegoUserInfo[] members = contextOpen ? selection() : new ZegoUserInfo[0];
        post(cb -> cb.onRestoreSelectedMembers(seq, error, members));
        return seq;
    }

    // ---- meeting helpers

    private int changeMeeting(JsonObject in) {
        Account me = StandInDirectory.signedIn();
        if (me == null) {
            return NO_SESSION;
        }
        if (in == null) {
            return ERROR_PARAM;
        }
        String id = stringOf(in, "conference_id", stringOf(in, "id", ""));
        Meeting meeting = meetings.get(id);
        Occurrence occurrence = meeting == null ? null : resolve(meeting, stringOf(in, "instance_id", ""));
        if (occurrence == null) {
            return ROOM_NOT_EXIST;
        }
        if (meeting.hostId != me.id) {
            return NO_PERMISSION;
        }
        int refused = refuseChange(occurrence);
        if (refused != 0) {
            return refused;
        }
        Plan changed = occurrence.plan.copy();
        changed.begin = occurrence.begin;
        int error = apply(changed, in);
        if (error != 0) {
            return error;
        }
        boolean onward = (int) longOf(in, "flag", 1) == 2;
        store(occurrence, changed, onward);
        Log.i(TAG, "updated meeting " + id + "/" + occurrence.index + (onward ? " and later" : ""));
        return 0;
    }

    private int refuseChange(Occurrence occurrence) {
        int status = occurrence.status(System.currentTimeMillis());
        if (status == CANCELLED) {
            return ROOM_CANCELED;
        }
        return status == ENDED ? ROOM_ENDED : 0;
    }

    /**
     * Puts a changed plan in place for one occurrence, or for it and the later ones.
     */
    private void store(Occurrence occurrence, Plan changed, boolean onward) {
        Meeting meeting = occurrence.meeting;
        Map.Entry<Integer, Plan> governing = meeting.plans.floorEntry(occurrence.index);
        boolean weekly = governing != null && governing.getValue().weekly;
        if (!weekly || onward) {
            meeting.plans.put(occurrence.index, changed);
            if (onward) {
                meeting.overrides.keySet().removeIf(index -> index >= occurrence.index);
            } else {
                meeting.overrides.remove(occurrence.index);
            }
        } else {
            changed.weekly = true;
            meeting.overrides.put(occurrence.index, changed);
        }
    }

    /**
     * Copies the fields present in the JSON into the plan and checks the result.
     */
    private static int apply(Plan plan, JsonObject in) {
        plan.subject = stringOf(in, "subject", plan.subject);
        plan.begin = longOf(in, "begin_timestamp", plan.begin);
        plan.duration = (int) longOf(in, "duration", plan.duration);
        plan.password = stringOf(in, "password", plan.password);
        if (in.has("recurrence") && in.get("recurrence").isJsonObject()) {
            plan.weekly = "weekly".equals(stringOf(in.getAsJsonObject("recurrence"), "freq", plan.weekly ? "weekly" : ""));
        }
        if (in.has("settings") && in.get("settings").isJsonObject()) {
            JsonObject settings = in.getAsJsonObject("settings");
            plan.hostCam = booleanOf(settings, "enable_host_cam", plan.hostCam);
            plan.hostMic = booleanOf(settings, "enable_host_mic", plan.hostMic);
            plan.attendeeCam = booleanOf(settings, "enable_attendee_cam", plan.attendeeCam);
            plan.attendeeMic = booleanOf(settings, "enable_attendee_mic", plan.attendeeMic);
            if (settings.has("recording_policy") && settings.get("recording_policy").isJsonObject()) {
                JsonObject policy = settings.getAsJsonObject("recording_policy");
                plan.allowAttendeeRecording = booleanOf(policy, "allow_attendee_recording", plan.allowAttendeeRecording);
                plan.automaticRecording = booleanOf(policy, "automatic_recording", plan.automaticRecording);
            }
        }
        if (in.has("attendees") && in.get("attendees").isJsonArray()) {
            List<Long> attendees = new ArrayList<>();
            for (JsonElement element : in.getAsJsonArray("attendees")) {
                long id = element.isJsonObject() ? longOf(element.getAsJsonObject(), "id", -1L) : -1L;
                if (StandInDirectory.findById(id) == null) {
                    return USER_NOT_EXIST;
                }
                if (!attendees.contains(id)) {
                    attendees.add(id);
                }
            }
            plan.attendees = attendees;
        }
        if (plan.subject == null || plan.subject.trim().isEmpty() || plan.begin <= 0 || plan.duration <= 0) {
            return ERROR_PARAM;
        }
        return 0;
    }

    /**
     * The occurrence with that index, or null when the meeting has none.
     */
    private static Occurrence occurrence(Meeting meeting, int index) {
        Map.Entry<Integer, Plan> governing = meeting.plans.floorEntry(index);
        if (index < 0 || governing == null) {
            return null;
        }
        Plan plan = governing.getValue();
        if (!plan.weekly && index != governing.getKey()) {
            return null;
        }
        Plan override = meeting.overrides.get(index);
        if (override != null) {
            return new Occurrence(meeting, index, override, override.begin);
        }
        return new Occurrence(meeting, index, plan, plan.begin + (index - governing.getKey()) * WEEK_MS);
    }

    /**
     * The occurrence an instance id names; for an empty id the one running or next to come (not
     * cancelled if any is left), else the last one.
     */
    private static Occurrence resolve(Meeting meeting, String instanceId) {
        if (instanceId != null && !instanceId.trim().isEmpty()) {
            try {
                return occurrence(meeting, Integer.parseInt(instanceId.trim()));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        long now = System.currentTimeMillis();
        Occurrence next = null;
        Occurrence nextCancelled = null;
        Occurrence last = null;
        for (Map.Entry<Integer, Plan> entry : meeting.plans.entrySet()) {
            int first = entry.getKey();
            Integer following = meeting.plans.higherKey(first);
            int limit = following == null ? Integer.MAX_VALUE : following;
            Plan plan = entry.getValue();
            int start = first;
            if (plan.weekly) {
                start = (int) Math.max(first, first + (now - plan.begin - plan.duration * MINUTE_MS) / WEEK_MS);
            }
            for (int index = start; index < limit && index <= start + 60; index++) {
                Occurrence occurrence = occurrence(meeting, index);
                if (occurrence == null) {
                    break;
                }
                if (occurrence.end() <= now) {
                    if (last == null || occurrence.begin > last.begin) {
                        last = occurrence;
                    }
                } else if (occurrence.plan.cancelled) {
                    if (nextCancelled == null || occurrence.begin < nextCancelled.begin) {
                        nextCancelled = occurrence;
                    }
                } else {
                    if (next == null || occurrence.begin < next.begin) {
                        next = occurrence;
                    }
                    break;
                }
                if (!plan.weekly) {
                    break;
                }
            }
        }
        if (next != null) {
            return next;
        }
        return nextCancelled != null ? nextCancelled : last;
    }

    private String list(Account me, ZegoConferenceQuery query) {
        long now = System.currentTimeMillis();
        long from = query.beginTimestamp;
        long to = query.endTimestamp <= 0 ? Long.MAX_VALUE : query.endTimestamp;
        int page = Math.max(1, query.page);
        int limit = query.count > 0 ? page * query.count : 100;
        List<Occurrence> found = new ArrayList<>();
        for (Meeting meeting : meetings.values()) {
            for (Map.Entry<Integer, Plan> entry : meeting.plans.entrySet()) {
                int first = entry.getKey();
                Integer following = meeting.plans.higherKey(first);
                int end = following == null ? Integer.MAX_VALUE : following;
                Plan plan = entry.getValue();
                int start = first;
                if (plan.weekly && from > plan.begin) {
                    start = (int) Math.max(first, first + (from - plan.begin - plan.duration * MINUTE_MS) / WEEK_MS);
                }
                int taken = 0;
                int scanned = 0;
                for (int index = start; index < end && taken < limit; index++) {
                    if (++scanned > MAX_SCAN) {
                        break;
                    }
                    Occurrence occurrence = occurrence(meeting, index);
                    if (occurrence == null) {
                        break;
                    }
                    long planned = plan.begin + (index - first) * WEEK_MS;
                    if (planned > to && occurrence.begin > to) {
                        break;
                    }
                    if (matches(occurrence, me, query, from, to, now)) {
                        found.add(occurrence);
                        taken++;
                    }
                    if (!plan.weekly) {
                        break;
                    }
                }
            }
        }
        found.sort((a, b) -> a.begin != b.begin ? Long.compare(a.begin, b.begin) : a.meeting.id.compareTo(b.meeting.id));
        int skip = query.count > 0 ? (page - 1) * query.count : 0;
        int take = query.count > 0 ? query.count : found.size();
        JsonArray array = new JsonArray();
        for (int i = skip; i < found.size() && i < skip + take; i++) {
            array.add(meetingJson(found.get(i), me.id, now));
        }
        JsonObject json = new JsonObject();
        json.add("conference_list", array);
        return json.toString();
    }

    private static boolean matches(Occurrence occurrence, Account me, ZegoConferenceQuery query, long from, long to, long now) {
        if (occurrence.meeting.hostId != me.id && !occurrence.plan.attendees.contains(me.id)) {
            return false;
        }
        if (query.status != 0 && (query.status & occurrence.status(now)) == 0) {
            return false;
        }
        if (query.includeAll) {
            return occurrence.begin <= to && occurrence.end() >= from;
        }
        return occurrence.begin >= from && occurrence.begin <= to;
    }

    private static JsonObject meetingJson(Occurrence occurrence, long viewerId, long now) {
        Meeting meeting = occurrence.meeting;
        Plan plan = occurrence.plan;
        int status = occurrence.status(now);
        boolean host = viewerId == meeting.hostId;
        boolean hasPassword = plan.password != null && !plan.password.isEmpty();
        JsonObject json = new JsonObject();
        json.addProperty("id", meeting.id);
        json.addProperty("instance_id", String.valueOf(occurrence.index));
        json.addProperty("subject", plan.subject);
        json.addProperty("begin_timestamp", occurrence.begin);
        json.addProperty("duration", plan.duration);
        json.addProperty("status", status);
        Account hostAccount = StandInDirectory.findById(meeting.hostId);
        json.add("host", hostAccount == null ? idOnly(meeting.hostId) : personJson(hostAccount, false));
        JsonArray attendees = new JsonArray();
        for (long id : plan.attendees) {
            Account account = StandInDirectory.findById(id);
            attendees.add(account == null ? idOnly(id) : personJson(account, true));
        }
        json.add("attendees", attendees);
        json.addProperty("attendee_count", plan.attendees.size());
        json.addProperty("password", host && hasPassword ? plan.password : "");
        json.addProperty("encrypted", hasPassword);
        json.addProperty("can_modify", host && status == NOT_STARTED);
        JsonObject recurrence = new JsonObject();
        recurrence.addProperty("freq", plan.weekly ? "weekly" : "");
        json.add("recurrence", recurrence);
        json.addProperty("is_global_accelerate", false);
        JsonObject settings = new JsonObject();
        settings.addProperty("enable_host_cam", plan.hostCam);
        settings.addProperty("enable_host_mic", plan.hostMic);
        settings.addProperty("enable_attendee_cam", plan.attendeeCam);
        settings.addProperty("enable_attendee_mic", plan.attendeeMic);
        JsonObject policy = new JsonObject();
        policy.addProperty("allow_attendee_recording", plan.allowAttendeeRecording);
        policy.addProperty("automatic_recording", plan.automaticRecording);
        settings.add("recording_policy", policy);
        json.add("settings", settings);
        return json;
    }

    private static JsonObject enterExtraInfo(Occurrence occurrence, Account me, boolean host) {
        Plan plan = occurrence.plan;
        Account hostAccount = StandInDirectory.findById(occurrence.meeting.hostId);
        JsonObject json = new JsonObject();
        json.addProperty("roomId", occurrence.meeting.id);
        json.addProperty("roomName", plan.subject);
        json.addProperty("roomNumber", occurrence.meeting.id);
        json.addProperty("userId", me == null ? StandInDirectory.guestId() : String.valueOf(me.id));
        json.addProperty("userName", me == null ? StandInDirectory.guestName() : me.name);
        json.addProperty("role", host ? 1 : 2);
        json.addProperty("permissions", host ? 1L : 0L);
        json.addProperty("companyName", hostAccount == null ? "" : StandInDirectory.companyName(hostAccount));
        json.addProperty("companyId", hostAccount == null ? 0L : hostAccount.companyId);
        json.addProperty("appId", StandInDirectory.appId());
        json.addProperty("defCamId", "");
        json.addProperty("defMicId", "");
        json.addProperty("defSpkId", "");
        json.addProperty("groupName", "");
        json.addProperty("groupCode", 0);
        json.addProperty("enableLogSettings", StandIn.settingInt("preference.log_settings", 0));
        json.addProperty("enableMicSettings", (host ? plan.hostMic : plan.attendeeMic) ? 1 : 0);
        json.addProperty("enableCamSettings", (host ? plan.hostCam : plan.attendeeCam) ? 1 : 0);
        json.addProperty("camApplyMultilayer", StandIn.settingBoolean("preference.camera_apply_multilayer", false) ? 1 : 0);
        json.addProperty("camEncode_w", StandIn.settingInt("preference.camera_encode_width", 640));
        json.addProperty("camEncode_h", StandIn.settingInt("preference.camera_encode_height", 360));
        json.addProperty("audioDeviceMode", StandIn.settingInt("preference.mobile_audio_device_mode", 0));
        return json;
    }

    private void remember(Occurrence occurrence, Account me, long now) {
        Account hostAccount = StandInDirectory.findById(occurrence.meeting.hostId);
        JsonObject entry = new JsonObject();
        entry.addProperty("id", occurrence.meeting.id);
        entry.addProperty("instance_id", String.valueOf(occurrence.index));
        entry.addProperty("subject", occurrence.plan.subject);
        entry.addProperty("begin_timestamp", occurrence.begin);
        entry.addProperty("duration", occurrence.plan.duration);
        JsonObject host = new JsonObject();
        host.addProperty("id", occurrence.meeting.hostId);
        host.addProperty("name", hostAccount == null ? "" : hostAccount.name);
        entry.add("host", host);
        entry.addProperty("encrypted", occurrence.plan.password != null && !occurrence.plan.password.isEmpty());
        entry.addProperty("attend_timestamp", now);
        String key = me == null ? "guest:" + StandInDirectory.guestId() : "user:" + me.id;
        LinkedHashMap<String, String> history = histories.computeIfAbsent(key, k -> new LinkedHashMap<>());
        history.remove(occurrence.meeting.id);
        history.put(occurrence.meeting.id, entry.toString());
    }

    private static String userKey() {
        Account me = StandInDirectory.signedIn();
        return me == null ? "guest:" + StandInDirectory.guestId() : "user:" + me.id;
    }

    private static long viewerId() {
        Account me = StandInDirectory.signedIn();
        return me == null ? -1L : me.id;
    }

    private String newMeetingId() {
        String id;
        do {
            id = String.valueOf(100_000_000 + random.nextInt(900_000_000));
        } while (meetings.containsKey(id));
        return id;
    }

    // ---- selection helpers

    private Set<Long> selectedUserIds() {
        Set<Long> ids = new LinkedHashSet<>(selectedUsers);
        for (long department : selectedDepartments) {
            for (Account account : StandInDirectory.membersOf(department)) {
                ids.add(account.id);
            }
        }
        return ids;
    }

    private ZegoUserInfo[] selection() {
        List<ZegoUserInfo> members = new ArrayList<>();
        for (long department : selectedDepartments) {
            Company company = StandInDirectory.findCompany(department);
            if (company != null) {
                members.add(StandInDirectory.toUserInfo(company));
            }
        }
        for (long id : selectedUserIds()) {
            Account account = StandInDirectory.findById(id);
            if (account != null) {
                members.add(StandInDirectory.toUserInfo(account));
            }
        }
        return members.toArray(new ZegoUserInfo[0]);
    }

    // ---- JSON helpers

    private static JsonObject personJson(Account account, boolean withEmail) {
        JsonObject json = new JsonObject();
        json.addProperty("id", account.id);
        json.addProperty("name", account.name);
        json.addProperty("cellphone", account.cellphone == null ? "" : account.cellphone);
        if (withEmail) {
            json.addProperty("email", account.email == null ? "" : account.email);
        }
        return json;
    }

    private static JsonObject idOnly(long id) {
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        return json;
    }

    private static JsonObject parse(String json) {
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            JsonElement element = JsonParser.parseString(json);
            return element.isJsonObject() ? element.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            Log.w(TAG, "not JSON: " + json);
            return null;
        }
    }

    private static String stringOf(JsonObject json, String key, String fallback) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? fallback : element.getAsString();
    }

    private static long longOf(JsonObject json, String key, long fallback) {
        JsonElement element = json.get(key);
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return fallback;
        }
        try {
            return element.getAsLong();
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static boolean booleanOf(JsonObject json, String key, boolean fallback) {
        JsonElement element = json.get(key);
        return element == null || element.isJsonNull() || !element.isJsonPrimitive() ? fallback : element.getAsBoolean();
    }

    private interface Answer {
        void to(IZegoConferenceCallback callback);
    }

    private void post(Answer answer) {
        StandIn.post(() -> {
            IZegoConferenceCallback current = callback;
            if (current != null) {
                answer.to(current);
            }
        });
    }
}
