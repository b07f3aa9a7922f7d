/*
 * Stand-in for the closed platform SDK (com.zego.appdc.update): ZegoUpdate, the app version
 * check. It answers "no newer version" (error 0, empty JSON) unless the settings file names a
 * target version (update.target_version, with update.target_file_url, update.force_update,
 * update.release_notes, update.description); then it answers that version as the update JSON.
 */
package com.zego.appdc.update;

import com.google.gson.JsonObject;
import com.zego.appdc.StandIn;

public class ZegoUpdate {

    private static final ZegoUpdate INSTANCE = new ZegoUpdate();

    private IZegoUpdateCallback callback;

    private ZegoUpdate() {
    }

    public static ZegoUpdate getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoUpdateCallback callback) {
        this.callback = callback;
    }

    public int checkUpdate(int source) {
        int seq = StandIn.nextSeq();
        String answer = updateJson(source);
        StandIn.post(() -> {
            IZegoUpdateCallback current = callback;
            if (current != null) {
                current.onCheckUpdate(seq, 0, answer);
            }
        });
        return seq;
    }

    private static String updateJson(int source) {
        long target = StandIn.settingLong("update.target_version", 0L);
        if (target <= 0) {
            return "";
        }
        JsonObject json = new JsonObject();
        json.addProperty("target_version", target);
        json.addProperty("target_file_url", StandIn.setting("update.target_file_url", ""));
        json.addProperty("force_update", StandIn.settingBoolean("update.force_update", false));
        json.addProperty("release_notes", StandIn.setting("update.release_notes", ""));
        json.addProperty("description", StandIn.setting("update.description", ""));
        json.addProperty("source", source);
        return json.toString();
    }
}
