/*
 * Describes one room video module, copied from a ZegoCustomModuleModel by newInstance and then
 * patched by setters as later changes arrive. Its position and size stay in standard units; the
 * local getters convert them through DisplayWindowUtils on every call, so they follow the current
 * display width. The kind tests and the play state are all worked out from the reserved value, and
 * the media getters parse the JSON content again on each read.
 */
package com.zego.videoconference.model.videomodule;

import android.graphics.Point;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;
import com.zego.custommodule.ZegoCustomModuleModel;
import com.zego.videoconference.utils.DisplayWindowUtils;

/**
 * One video module (custom module of type 1001) of the room. The title holds the owner's user id
 * and the extra info the stream shown in it. The reserved value tells the kind: 0 a camera block,
 * 1 a screen share, 2 or more a shared media file (2 playing, 3 paused), whose duration, position
 * and audio-only flag travel in the module content as JSON. Geometry is kept in standard units.
 */
public class VideoModuleModel {

    public static final int RESERVED_CAMERA = 0;
    public static final int RESERVED_SHARE_SCREEN = 1;
    public static final int MEDIA_PLAYING = 2;
    public static final int MEDIA_PAUSED = 3;

    private long moduleId;
    private String userId;
    private String userName;
    private String streamId;
    /**
     * Any value of 2 or more counts as media, and for media the value itself is the play state.
     */
    private int reserved;
    private String content;
    private int standardLeft;
    private int standardTop;
    private int standardWidth;
    private int standardHeight;
    private int windowState;
    private int zOrder;

    public static VideoModuleModel newInstance(ZegoCustomModuleModel module, String userName) {
        VideoModuleModel model = new VideoModuleModel();
        model.moduleId = module.id();
        model.userId = module.title();
        // The user name comes from the caller, not from the module, and setUserName can replace it
        // later.
        model.userName = userName;
        model.streamId = module.extraInfo();
        model.reserved = module.reserved();
        model.content = module.content();
        // The position is read once, and its x and y are stored as separate standard values.
        Point position = module.position();
        model.standardLeft = position.x;
        model.standardTop = position.y;
        model.standardWidth = module.width();
        model.standardHeight = module.height();
        model.windowState = module.windowState();
        model.zOrder = module.zOrder();
        return model;
    }

    public long getModuleId() {
        return moduleId;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Returns the same title-based id as getUserId.
     */
    public String getCreatorId() {
        return userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getCreatorName() {
        return userName;
    }

    public String getStreamId() {
        return streamId;
    }

    public int getReserved() {
        return reserved;
    }

    public void setReserved(int reserved) {
        this.reserved = reserved;
    }

    public void setContent(String content) {
        this.content = content;
    }

    /**
     * TextUtils.equals treats two null strings as the same content.
     */
    public boolean isSameContent(String content) {
        return TextUtils.equals(this.content, content);
    }

    /**
     * Has the same test as isCamera: reserved equals 0.
     */
    public boolean isMain() {
        return reserved == RESERVED_CAMERA;
    }

    public boolean isCamera() {
        return reserved == RESERVED_CAMERA;
    }

    public boolean isShareScreen() {
        return reserved == RESERVED_SHARE_SCREEN;
    }

    public boolean isMedia() {
        return reserved >= MEDIA_PLAYING;
    }

    /**
     * The play state of a media module (2 playing, 3 paused), 0 for other modules.
     */
    public int getVideoPlayState() {
        // For example, reserved 3 gives 3, while reserved 1 (screen share) gives 0.
        return isMedia() ? reserved : 0;
    }

    public boolean isPlaying() {
        return getVideoPlayState() == MEDIA_PLAYING;
    }

    /**
     * Each of these three getters parses the content again, so reading all three parses it three
     * times.
     */
    public boolean isMediaAudioOnly() {
        return getMediaInfo().audioOnly;
    }

    public long getMediaDuration() {
        return getMediaInfo().duration;
    }

    public long getPlayCurrentPosition() {
        return getMediaInfo().position;
    }

    private MediaInfo getMediaInfo() {
        MediaInfo info = null;
        // Null, empty or unparsable content falls back to a default MediaInfo: duration 0,
        // position 0, audioOnly false.
        if (!TextUtils.isEmpty(content)) {
            try {
                // Gson maps the keys named in the SerializedName annotations; missing keys keep
                // their defaults.
                info = new Gson().fromJson(content, MediaInfo.class);
            } catch (JsonSyntaxException e) {
                // Only JsonSyntaxException is caught here.
                e.printStackTrace();
            }
        }
        return info == null ? new MediaInfo() : info;
    }

    public int getStandardLeft() {
        return standardLeft;
    }

    public void setStandardLeft(int standardLeft) {
        this.standardLeft = standardLeft;
    }

    public int getStandardTop() {
        return standardTop;
    }

    public void setStandardTop(int standardTop) {
        this.standardTop = standardTop;
    }

    public void setStandardWidth(int standardWidth) {
        this.standardWidth = standardWidth;
    }

    public void setStandardHeight(int standardHeight) {
        this.standardHeight = standardHeight;
    }

    public int getLeft() {
        // For example, standardLeft 25000 on a display 1080 pixels wide gives round(25000 * 1080 /
        // 100000) = 270.
        return DisplayWindowUtils.getLocalValue(standardLeft);
    }

    public int getTop() {
        return DisplayWindowUtils.getLocalValue(standardTop);
    }

    public int getWidth() {
        return DisplayWindowUtils.getLocalValue(standardWidth);
    }

    public int getHeight() {
        return DisplayWindowUtils.getLocalValue(standardHeight);
    }

    public int getWindowState() {
        return windowState;
    }

    public void setWindowState(int windowState) {
        this.windowState = windowState;
    }

    public int getOrder() {
        return zOrder;
    }

    /**
     * Lower z-order first, so the module on top comes last.
     */
    public static int compareZOrder(VideoModuleModel first, VideoModuleModel second) {
        // Integer.compare sorts in ascending order without overflow, so the method can be used as
        // a Comparator through a method reference.
        return Integer.compare(first.getOrder(), second.getOrder());
    }

    public String getSimpleMessage() {
        // A short identity string; toString adds the name, geometry, window state, z-order and
        // content to it.
        return "moduleId=" + moduleId + ", userId=" + userId + ", streamId=" + streamId + ", reserved=" + reserved;
    }

    @Override
    public String toString() {
        return "VideoModuleModel{" + getSimpleMessage()
                + ", userName=" + userName
                + ", standard=" + standardLeft + "," + standardTop + " " + standardWidth + "x" + standardHeight
                + ", windowState=" + windowState
                + ", zOrder=" + zOrder
                + ", content=" + content + '}';
    }

    private static class MediaInfo {
        @SerializedName("duration")
        long duration;
        @SerializedName("position")
        long position;
        /**
         * The JSON key is audio_only, while the field is audioOnly.
         */
        @SerializedName("audio_only")
        boolean audioOnly;
    }
}
