/*
 * UserModel holds one conference participant's state: identity, role, permission bits,
 * mic/camera/speaker flags, entry time, room id, the ids of the streams they publish, and their
 * video modules keyed by module id. Stream-kind lookups cross-check streamList against
 * videoModuleModels, so a stream counts as screen share, media or stage video only when a module
 * of that kind names it. getWeight and getVideoWeight turn role and state into numbers for ranking
 * users, and sVideoComparator ranks user ids by resolving them through ZegoUserManager. The
 * publish-stream getters delegate to ZegoStreamManager, and the main-stream ones need setRoomId to
 * have been called first.
 */
package com.zego.videoconference.model.user;

import com.zego.user.ZegoUserModel;
import com.zego.videoconference.model.stream.ZegoStreamManager;
import com.zego.videoconference.model.videomodule.VideoModuleModel;
import com.zego.videoconference.model.videomodule.ZegoVideoModuleManager;
import com.zego.zegosdk.Logger.Logger;
import com.zego.videoconference.utils.ZegoJavaUtil;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class UserModel {
    private static final String TAG = "UserModel";
    public static final int ROLE_HOST = 1;
    public static final int ROLE_ATTENDEE = 2;
    public static final int ROLE_MANAGER = 32;
    /**
     * Keyed by module id, so adding a module whose id is already present replaces the earlier
     * entry.
     */
    private HashMap<Long,VideoModuleModel> videoModuleModels;

    /**
     * addStreamId keeps this list free of duplicates; insertion order decides which stream the
     * lookups below return when several match.
     */
    private List<String> streamList;
    private String userId;
    private String userName;
    private int role;
    private long permissions;
    private boolean isMicEnable;
    private boolean isCameraEnable;
    /**
     * Speaker starts on, and neither constructor changes it.
     */
    private boolean isSpeakerEnable = true;
    private long enterTime;
    private String roomId;

    /**
     * Walks the streams in list order and checks each one against every module, returning the
     * first stream that a screen-share module names as its stream id. Returns null when nothing
     * matches, including when either collection is empty.
     */
    public String getScreenShareStreamId() {
        for (String stream : streamList) {
            for (Long moduleId: videoModuleModels.keySet()
            ) {
                VideoModuleModel videoModuleModel = videoModuleModels.get(moduleId);
                if(videoModuleModel.isShareScreen() && stream.equals(videoModuleModel.getStreamId())){
                    return stream;
                }
            }

        }
        return null;
    }

    public void removeScreenShareStreamId(){
        String  screenShareStreamId = getScreenShareStreamId();
        // strHasContent guards the null result, so nothing is removed when the user has no
        // screen-share stream.
        if(ZegoJavaUtil.strHasContent(screenShareStreamId)){
            removeStreamId(screenShareStreamId);
        }
    }

    /**
     * Same search as getScreenShareStreamId, but it matches media modules.
     */
    public String getMediaShareStreamId() {
        for (String stream : streamList) {
            for (Long moduleId: videoModuleModels.keySet()
            ) {
                VideoModuleModel videoModuleModel = videoModuleModels.get(moduleId);
                if(videoModuleModel.isMedia() && stream.equals(videoModuleModel.getStreamId())){
                    return stream;
                }
            }

        }
        return null;
    }

    public void removeMediaShareStreamId(){
        String  mediaShareStreamId = getMediaShareStreamId();
        if(ZegoJavaUtil.strHasContent(mediaShareStreamId)){
            removeStreamId(mediaShareStreamId);
        }
    }

    /**
     * Same search again, but it matches main modules, so only a stream that a main module names
     * counts as stage video.
     */
    public String getStageVideoStreamId() {
        for (String stream : streamList) {
            for (Long moduleId: videoModuleModels.keySet()
            ) {
                VideoModuleModel videoModuleModel = videoModuleModels.get(moduleId);
                if(videoModuleModel.isMain() && stream.equals(videoModuleModel.getStreamId())){
                    return stream;
                }
            }
        }
        return null;
    }
    /**
     * Unlike getStageVideoStreamId, this decides by the stream id alone through
     * ZegoStreamManager.isMainStream and never consults the modules.
     */
    public String  getVideoStreamId() {
        Logger.printLog(TAG, "getVideoStreamId() called");
        for (String stream : streamList) {
            if(ZegoStreamManager.isMainStream(stream)){
                return stream;
            }
        }
        return null;
    }
    public void removeVideoStreamId(){
        String  videoStreamId = getVideoStreamId();
        if(ZegoJavaUtil.strHasContent(videoStreamId)){
            removeStreamId(videoStreamId);
        }
    }

    /**
     * A user gets a cell in the meeting video grid while the mic or the camera is on.
     */
    public boolean showMainStreamView() {
        return isMicEnable || isCameraEnable;
    }

    /**
     * Orders user ids by their users' video weight (compareVideoWeight), host first.
     */
    public static final Comparator<String> sVideoComparator = (userId1, userId2) ->
            compareVideoWeight(ZegoUserManager.getInstance().getUserModel(userId1),
                    ZegoUserManager.getInstance().getUserModel(userId2));

    /**
     * Reads the global module map from ZegoVideoModuleManager, not this user's own
     * videoModuleModels. Returns true when any module with this userId is reserved for the camera.
     */
    public boolean isOnStage() {
        HashMap<Long, VideoModuleModel> snapshot = ZegoVideoModuleManager.getInstance().getVideoModuleModels();
        for (VideoModuleModel videoModel : snapshot.values()) {
            if (videoModel.getUserId().equals(userId) && videoModel.getReserved() == VideoModuleModel.RESERVED_CAMERA) {
                return true;
            }
        }
        return false;
    }

    /**
     * The contains check makes repeated adds harmless: adding "s1" twice leaves a single "s1".
     */
    public void addStreamId(String streamId) {
        if (!streamList.contains(streamId)) {
            streamList.add(streamId);
        }
    }


    public boolean findStreamId(String streamId) {
        if (streamList.contains(streamId)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the list field itself, so a caller's changes alter this model's streams.
     */
    public List<String> getUserStreams() {
        return streamList;
    }

    /**
     * Resolves to remove(Object), which drops the first equal entry and does nothing when the id
     * is absent.
     */
    public void removeStreamId(String streamId) {
        streamList.remove(streamId);
    }

    public long getEnterTime() {
        return enterTime;
    }

    public void setEnterTime(long enterTime) {
        this.enterTime = enterTime;
    }

    public static UserModel newInstance(ZegoUserModel zegoUserModel) {
        return new UserModel(zegoUserModel);
    }

    /**
     * Leaves the id, name and roomId null and role 0, which matches no role constant. Creating
     * both collections here lets the stream lookups return null instead of throwing.
     */
    public UserModel() {
        videoModuleModels = new HashMap<>();
        streamList = new ArrayList<>();
    }

    /**
     * Copies the SDK user's fields. The mic flag is the inverse of the SDK mute flag, so a muted
     * user gets isMicEnable false.
     */
    public UserModel(ZegoUserModel zegoUserModel) {
        this.userId = zegoUserModel.id();
        this.userName = zegoUserModel.name();
        this.isCameraEnable = zegoUserModel.isVideoEnabled();
        this.isMicEnable = !zegoUserModel.isMute();
        this.permissions = zegoUserModel.permissions();
        this.role = zegoUserModel.role();
        this.enterTime = zegoUserModel.enterTime();
        videoModuleModels = new HashMap<>();
        streamList = new ArrayList<>();
    }

    public void addVideoModuleModel(VideoModuleModel videoModuleModel){
        videoModuleModels.put(videoModuleModel.getModuleId(),videoModuleModel);
    }
    public void  removeVideoModuleModel( Long moduleId){
        videoModuleModels.remove(moduleId);
    }

    public HashMap<Long,VideoModuleModel>getVideoModuleModels(){
        return videoModuleModels;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public long getPermissions() {
        return permissions;
    }

    /**
     * Any nonzero bit counts, whichever permission it stands for.
     */
    public boolean hasPermission() {
        return permissions != 0;
    }

    public void setPermissions(long permissions) {
        this.permissions = permissions;
    }

    public boolean isMicEnable() {
        return isMicEnable;
    }

    public void setMicEnable(boolean micEnable) {
        isMicEnable = micEnable;
    }

    public boolean isCameraEnable() {
        return isCameraEnable;
    }

    public void setCameraEnable(boolean cameraEnable) {
        isCameraEnable = cameraEnable;
    }

    public boolean isSpeakerEnable() {
        return isSpeakerEnable;
    }

    public void setSpeakerEnable(boolean speakerEnable) {
        isSpeakerEnable = speakerEnable;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    /**
     * Throws IllegalArgumentException when roomId is null or empty, so setRoomId must run before
     * this getter and getPublishMainStreamTitle.
     */
    public String getPublishMainStreamId() {
        if(ZegoJavaUtil.isStringEmpty(roomId)){
            throw new IllegalArgumentException("roomId 为空");
        }
        return ZegoStreamManager.getPublishMainStreamId(this, roomId);
    }

    public String getPublishMainStreamTitle() {
        if(ZegoJavaUtil.isStringEmpty(roomId)){
            throw new IllegalArgumentException("roomId 为空");
        }
        return ZegoStreamManager.getPublishMainStreamTitle(this,roomId);
    }
    /**
     * Unlike the main-stream getters, the screen-share getters pass roomId on without checking it.
     */
    public String getPublishScreenShareStreamId() {
        return ZegoStreamManager.getPublishScreenShareStreamId(this,roomId);
    }
    public String getPublishScreenShareStreamTitle() {
        return ZegoStreamManager.getPublishScreenShareStreamTitle(this,roomId);
    }

    /**
     * A null userId throws NullPointerException.
     */
    public static boolean isiOSScreenStreamPushUser(String userId) {
        return  userId.startsWith("i-rp-");
    }

    /**
     * Strips the screen-push prefix before comparing. For example, "i-rp-abc" matches the user
     * "abc". String.replace removes every occurrence of the prefix, not just the leading one.
     */
    boolean isSameUser(String streamUserId){
        if(UserModel.isiOSScreenStreamPushUser(streamUserId)){
            streamUserId =streamUserId.replace("i-rp-","");
        }
        return  userId.equals(streamUserId);
    }
    /**
     * Only the host and manager roles count; attendees and unknown roles return false.
     */
    public boolean isManager() {
        return this.getRole() == ROLE_HOST || this.getRole() == ROLE_MANAGER;
    }

    /**
     * Larger means higher rank. The host gets Integer.MAX_VALUE outright, so nothing is ever added
     * to it and it cannot overflow. Everyone else sums flags: 1000 for manager, 100 for any
     * permission, 10 for camera and 1 for mic. A manager with permissions, camera off and mic on
     * scores 1000 + 100 + 1 = 1101, and the highest non-host score is 1111.
     */
    public int getWeight() {
        int weight = 0;
        if (role == ROLE_HOST) {
            weight = Integer.MAX_VALUE;
        } else {
            if (role == ROLE_MANAGER) {
                weight = 1000;
            }
            if (this.permissions != 0) {
                weight += 100;
            }
            if (this.isCameraEnable) {
                weight += 10;
            }
            if (this.isMicEnable) {
                weight += 1;
            }
        }
        return weight;
    }

    /**
     * Smaller sorts first. The host gets 0, attendees and unknown roles get their raw enterTime,
     * and managers get enterTime minus one day (86,400,000 ms). For example, a manager who entered
     * at 90,000,000 scores 3,600,000 and sorts ahead of an attendee who entered at 50,000,000.
     */
    public long getVideoWeight() {
        long weight = 0;
        switch (role) {
            case ROLE_HOST:
                weight = 0;
                break;
            case ROLE_MANAGER:
                weight = enterTime - 24 * 60 * 60 * 1000L;
                break;
            case ROLE_ATTENDEE:
                weight = enterTime;
                break;
            default:
                weight = enterTime;
                break;
        }
        return weight;
    }

    /**
     * Compares the two long weights directly instead of subtracting them, which would need a cast
     * to int. Returns -1, 0 or 1 for ascending order, and calls getVideoWeight again for each
     * comparison.
     */
    public static int compareVideoWeight(UserModel userModel1, UserModel userModel2) {
        int ret = 0;
        if (userModel1.getVideoWeight() > userModel2.getVideoWeight()) {
            ret = 1;
        } else if (userModel1.getVideoWeight() < userModel2.getVideoWeight()) {
            ret = -1;
        }
        return ret;
    }


    @Override
    public String toString() {
        return "UserModel{" +
                "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", role=" + role +
                ", permissions=" + permissions +
                ", isMicEnable=" + isMicEnable +
                ", isCameraEnable=" + isCameraEnable +
                ", isSpeakerEnable=" + isSpeakerEnable +
                ", enterTime=" + enterTime +
                ", publishTitle='" + streamList + '\'' +
                '}';
    }

    /**
     * A shorter log form than toString that leaves out role, permissions and entry time.
     */
    public String getSimpleMessage() {
        return "userId='" + userId + '\'' +
                ", userName='" + userName + '\'' +
                ", isMicEnable=" + isMicEnable +
                ", isCameraEnable=" + isCameraEnable +
                ", isSpeakerEnable=" + isSpeakerEnable +
                ",videoStreamId='" + streamList + '\'' +
                '}';
    }

}
