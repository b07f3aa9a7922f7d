/*
 * Stand-in for the closed platform SDK (com.zego.appdc.sharedfile): ZegoSharedFile, the
 * organisation's shared folder. Only the signed-in account's organisation has one, its root is
 * folder id "", and nothing in the stand-ins puts files into it, so a listing is
 * {"folder_id":"","file_list":[]}. Errors: 1 not signed in, 10004 no organisation, 2 no resource
 * token, 4 unknown folder.
 */
package com.zego.appdc.sharedfile;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zego.appdc.StandIn;
import com.zego.appdc.StandInDirectory;

public class ZegoSharedFile {

    private static final ZegoSharedFile INSTANCE = new ZegoSharedFile();

    private IZegoSharedFileCallback callback;

    private ZegoSharedFile() {
    }

    public static ZegoSharedFile getInstance() {
        return INSTANCE;
    }

    public void registerCallback(IZegoSharedFileCallback callback) {
        this.callback = callback;
    }

    public int getList(String folderId, String token, long timestamp) {
        int seq = StandIn.nextSeq();
        int error;
        String answer = null;
        StandInDirectory.Account account = StandInDirectory.signedIn();
        if (account == null) {
            error = 1;
        } else if (account.companyId == 0) {
            error = 10004;
        } else if (token == null || token.isEmpty()) {
            error = 2;
        } else if (folderId != null && !folderId.isEmpty()) {
            error = 4;
        } else {
            error = 0;
            JsonObject json = new JsonObject();
            json.addProperty("folder_id", "");
            json.add("file_list", new JsonArray());
            answer = json.toString();
        }
        final int err = error;
        final String list = answer;
        StandIn.post(() -> {
            IZegoSharedFileCallback current = callback;
            if (current != null) {
                current.onGetList(seq, err, list);
            }
        });
        return seq;
    }
}
