/*
 * Stand-in for the closed platform SDK (com.zego.appdc.sharedfile): ZegoSharedFile, the
 * organisation's shared folder. Only the signed-in account's organisation has one: the folder on
 * this machine that the setting sharedfile.folder names (none by default: an empty folder). Its
 * root is folder id "", a subfolder's id is its path below the root. A listing is
 * {"folder_id":..,"file_list":[{"id","name","is_folder", and for a file "path","size"}]}, the
 * form ZegoDocument.importDocuments reads. Errors: 1 not signed in, 10004 no organisation, 2 no
 * resource token, 4 unknown folder.
 */
package com.zego.appdc.sharedfile;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zego.appdc.StandIn;
import com.zego.appdc.StandInDirectory;

import java.io.File;
import java.util.Arrays;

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
        String id = folderId == null ? "" : folderId;
        String root = StandIn.setting("sharedfile.folder", "");
        File folder = new File(root, id);
        StandInDirectory.Account account = StandInDirectory.signedIn();
        if (account == null) {
            error = 1;
        } else if (account.companyId == 0) {
            error = 10004;
        } else if (token == null || token.isEmpty()) {
            error = 2;
        } else if (!id.isEmpty() && (root.isEmpty() || id.contains("..") || !folder.isDirectory())) {
            error = 4;
        } else {
            error = 0;
            JsonArray list = new JsonArray();
            File[] files = root.isEmpty() ? null : folder.listFiles();
            if (files != null) {
                Arrays.sort(files);
                for (File file : files) {
                    JsonObject entry = new JsonObject();
                    entry.addProperty("id", id.isEmpty() ? file.getName() : id + "/" + file.getName());
                    entry.addProperty("name", file.getName());
                    entry.addProperty("is_folder", file.isDirectory());
                    if (file.isFile()) {
                        entry.addProperty("path", file.getAbsolutePath());
                        entry.addProperty("size", file.length());
                    }
                    list.add(entry);
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("folder_id", id);
            json.add("file_list", list);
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
