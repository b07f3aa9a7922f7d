/*
 * Holds one update-check answer, filled by Gson from JSON whose snake_case keys are bound through
 * @SerializedName, and turns the packed integer target version into a dotted name used both for
 * display and for the downloaded file's name.
 */
package com.zego.videoconference.model.update;

import com.google.gson.annotations.SerializedName;

public class UpdateInfo {
    /**
     * Four decimal parts, filled in major, minor, revision, release order by getTargetVersionName.
     */
    private static final String VERSION_NAME_FORMAT = "%d.%d.%d.%d";

    private String description;
    @SerializedName("app_website")
    private String appWebsite;
    @SerializedName("local_version")
    private int localVersion;
    @SerializedName("target_version")
    private int targetVersion;
    @SerializedName("target_file_url")
    private String targetFileUrl;
    @SerializedName("target_file_hash")
    private String targetFileHash;

    @SerializedName("update_type")
    private int updateType;
    @SerializedName("force_update")
    private boolean forceUpdate;
    @SerializedName("release_notes")
    private String releaseNotes;

    private int source;
    /**
     * getTargetVersionName computes its result from targetVersion and does not read this field, so
     * a name stored here is not what that getter returns.
     */
    private String targetVersionName;

    public UpdateInfo() {
    }

    /**
     * Unpacks targetVersion as top 4 bits major, next 4 minor, next 4 revision and low 20 bits
     * release, so the first three range 0 to 15 and release 0 to 1048575. Example: 0x12300005
     * gives 1, 2, 3 and 5, formatted as 1.2.3.5. The unsigned shift keeps major in 0 to 15 even
     * when the top bit makes the int negative.
     */
    public String getTargetVersionName() {
        int major = (targetVersion & 0xf0000000) >>> 28;
        int minor = (targetVersion & 0x0f000000) >> 24;
        int revision = (targetVersion & 0x00f00000) >> 20;
        int release = (targetVersion & 0x000fffff);
        return String.format(VERSION_NAME_FORMAT, major, minor, revision, release);
    }

    public void setTargetVersionName(String targetVersionName) {
        this.targetVersionName = targetVersionName;
    }

    public int getLocalVersion() {
        return localVersion;
    }

    public void setLocalVersion(int localVersion) {
        this.localVersion = localVersion;
    }

    public int getTargetVersion() {
        return targetVersion;
    }

    public void setTargetVersion(int targetVersion) {
        this.targetVersion = targetVersion;
    }

    public String getTargetFileUrl() {
        return targetFileUrl;
    }

    public void setTargetFileUrl(String targetFileUrl) {
        this.targetFileUrl = targetFileUrl;
    }

    public String getTargetFileHash() {
        return targetFileHash;
    }

    public void setTargetFileHash(String targetFileHash) {
        this.targetFileHash = targetFileHash;
    }

    public int getUpdateType() {
        return updateType;
    }

    public void setUpdateType(int updateType) {
        this.updateType = updateType;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }

    public void setForceUpdate(boolean forceUpdate) {
        this.forceUpdate = forceUpdate;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }

    public String getAppWebsite() {
        return appWebsite;
    }

    public void setAppWebsite(String appWebsite) {
        this.appWebsite = appWebsite;
    }

    public int getSource() {
        return source;
    }

    public void setSource(int source) {
        this.source = source;
    }
}
