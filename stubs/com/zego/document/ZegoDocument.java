/*
 * Stand-in for the maker's closed document SDK (com.zego.document.ZegoDocument): a small working
 * replacement built on this device's storage.
 *
 * - "My documents" is a local store: upload copies the file into the app's storage (the folder
 *   set with setCustomUploadTarget when it is an absolute path, else
 *   <filesDir>/zego_documents/<id>/<name>) and answers with its model: id, name, type from the
 *   extension, size, page count (read from the file for a PDF, 1 for an image) and the first page's
 *   aspect ratio. The store's index is kept in index.json beside the files, so the documents stay
 *   after a restart. Only PDF and image files can be shown on this device; other types are refused
 *   with ERROR_UNSUPPORTED_TYPE (their conversion needs the maker's server).
 * - The documents opened in a meeting are room data (com.zego.standin.StandIn): open, close and
 *   the opened list work in the room this device is in.
 * - importDocuments turns a shared-folder listing (JSON, see readListing) into models that can be
 *   opened.
 *
 * Every request returns a sequence number first and is answered later on the main thread.
 */
package com.zego.document;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.zego.standin.StandIn;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ZegoDocument {

    /** The local file to upload does not exist (the app shows "file does not exist"). */
    public static final int ERROR_FILE_NOT_FOUND = -2000;
    /** No document with the id given (the app shows "file does not exist"). */
    public static final int ERROR_NO_SUCH_DOCUMENT = -2003;
    /** My documents already hold a document of that name (the app shows "already exists"). */
    public static final int ERROR_ALREADY_EXISTS = -2004;
    /** The file's type cannot be shown on this device, or the file is not what its name says. */
    public static final int ERROR_UNSUPPORTED_TYPE = -2005;
    /** The store could not be written (no storage, copy failed, malformed listing). */
    public static final int ERROR_STORAGE = -2007;
    /** The document is not open in the room (the app treats this as "already closed"). */
    public static final int ERROR_NOT_OPENED = 90001101;

    static final int TYPE_BLANK = 0;
    static final int TYPE_PPT = 1;
    static final int TYPE_DOC = 2;
    static final int TYPE_XLS = 4;
    static final int TYPE_PDF = 8;
    static final int TYPE_IMAGE = 16;
    static final int TYPE_TEXT = 32;
    static final int TYPE_WEB = 64;
    static final int TYPE_FOLDER = 128;

    private static final String INDEX_FILE = "index.json";

    private static final ZegoDocument INSTANCE = new ZegoDocument();

    private volatile IZegoDocumentCallback callback;
    private String uploadTarget = "";
    /** My documents by id, in order of upload; null until read from the index. */
    private LinkedHashMap<String, ZegoDocumentModel> myDocuments;
    /** Documents listed by imported shared folders, by id. */
    private final LinkedHashMap<String, ZegoDocumentModel> shared = new LinkedHashMap<>();

    /** The documents opened in one room, newest last. */
    static final class Opened {
        final LinkedHashMap<String, ZegoDocumentModel> byId = new LinkedHashMap<>();
    }

    private ZegoDocument() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                synchronized (INSTANCE) {
                    callback = null;
                    uploadTarget = "";
                    myDocuments = null;
                    shared.clear();
                }
            }
        });
    }

    public static ZegoDocument getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerCallback(IZegoDocumentCallback callback) {
        this.callback = callback;
    }

    /** Folder uploads are stored in ("" or a relative name: the default folder). */
    public synchronized void setCustomUploadTarget(String target) {
        String t = target == null ? "" : target;
        if (!t.equals(uploadTarget)) {
            uploadTarget = t;
            myDocuments = null;
        }
    }

    /** A blank document (type 0) named name, for a whiteboard without a file behind it. */
    public ZegoDocumentModel createModel(String name) {
        ZegoDocumentModel m = new ZegoDocumentModel();
        m.title = name == null ? "" : name;
        m.type = TYPE_BLANK;
        return m;
    }

    // ------------------------------------------------------------------ my documents

    /** Stores a copy of the local file at path; answered by onUpload. */
    public int upload(String path, String folderId) {
        final int seq = StandIn.nextSeq();
        int error = 0;
        ZegoDocumentModel stored = null;
        synchronized (this) {
            File source = path == null ? null : new File(path);
            File root = storeRoot();
            if (source == null || !source.isFile()) {
                error = ERROR_FILE_NOT_FOUND;
            } else if (root == null) {
                error = ERROR_STORAGE;
            } else {
                String name = source.getName();
                int type = typeOf(name);
                if (type != TYPE_PDF && type != TYPE_IMAGE) {
                    error = ERROR_UNSUPPORTED_TYPE;
                } else if (findByTitle(name) != null) {
                    error = ERROR_ALREADY_EXISTS;
                } else {
                    String id = "doc-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                    File dir = new File(root, id);
                    File copy = new File(dir, name);
                    try {
                        if (!dir.mkdirs() && !dir.isDirectory()) {
                            throw new IOException("cannot make " + dir);
                        }
                        copyFile(source, copy);
                        ZegoDocumentModel m = describe(copy, id, type);
                        if (m == null) {
                            deleteTree(dir);
                            error = ERROR_UNSUPPORTED_TYPE;
                        } else {
                            m.folder = folderId == null ? "" : folderId;
                            myDocuments().put(id, m);
                            saveIndex();
                            stored = m.copy();
                        }
                    } catch (IOException e) {
                        deleteTree(dir);
                        error = ERROR_STORAGE;
                    }
                }
            }
        }
        final int finalError = error;
        final ZegoDocumentModel answer = stored;
        StandIn.post(() -> {
            IZegoDocumentCallback cb = callback;
            if (cb != null) {
                cb.onUpload(seq, finalError, answer);
            }
        });
        return seq;
    }

    /** Lists my documents; answered by onGetMyDocuments. */
    public int getMyDocuments() {
        final int seq = StandIn.nextSeq();
        final List<ZegoDocumentModel> list = new ArrayList<>();
        final int error;
        synchronized (this) {
            if (storeRoot() == null) {
                error = ERROR_STORAGE;
            } else {
                for (ZegoDocumentModel m : myDocuments().values()) {
                    list.add(m.copy());
                }
                error = 0;
            }
        }
        StandIn.post(() -> {
            IZegoDocumentCallback cb = callback;
            if (cb != null) {
                cb.onGetMyDocuments(seq, error, list.toArray(new ZegoDocumentModel[0]));
            }
        });
        return seq;
    }

    /**
     * Deletes my documents with these ids (their stored files too); answered by onDelete with the
     * ids deleted. Unknown ids are skipped; when none is known the answer is
     * ERROR_NO_SUCH_DOCUMENT. Documents open in a meeting stay open there.
     */
    public int delete(String[] documentIds) {
        final int seq = StandIn.nextSeq();
        final List<String> deleted = new ArrayList<>();
        int error = 0;
        synchronized (this) {
            if (storeRoot() == null) {
                error = ERROR_STORAGE;
            } else if (documentIds != null) {
                for (String id : documentIds) {
                    ZegoDocumentModel m = id == null ? null : myDocuments().remove(id);
                    if (m != null) {
                        deleteTree(new File(m.path).getParentFile());
                        deleted.add(id);
                    }
                }
                if (!deleted.isEmpty()) {
                    saveIndex();
                }
            }
            if (error == 0 && deleted.isEmpty()) {
                error = ERROR_NO_SUCH_DOCUMENT;
            }
        }
        final int finalError = error;
        StandIn.post(() -> {
            IZegoDocumentCallback cb = callback;
            if (cb != null) {
                cb.onDelete(seq, finalError, deleted.toArray(new String[0]));
            }
        });
        return seq;
    }

    // ------------------------------------------------------------------ opened in the room

    private static Opened opened(StandIn.Room room) {
        return room.part(Opened.class, Opened::new);
    }

    /** Lists the documents open in the current room; answered by onGetOpenedList. */
    public int getOpenedList() {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        final List<ZegoDocumentModel> list = new ArrayList<>();
        final int error = room == null ? StandIn.ERROR_NOT_IN_ROOM : 0;
        if (room != null) {
            Opened opened = opened(room);
            synchronized (opened) {
                for (ZegoDocumentModel m : opened.byId.values()) {
                    list.add(m.copy());
                }
            }
        }
        StandIn.post(() -> {
            IZegoDocumentCallback cb = callback;
            if (cb != null) {
                cb.onGetOpenedList(seq, error, list.toArray(new ZegoDocumentModel[0]));
            }
        });
        return seq;
    }

    /**
     * Opens a document (of my documents or of an imported shared folder) in the current room at
     * startPage; answered by onOpen. A document already open in the room is answered as it is.
     */
    public int open(String documentId, int startPage) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        int error = 0;
        ZegoDocumentModel answer = null;
        if (room == null) {
            error = StandIn.ERROR_NOT_IN_ROOM;
        } else {
            Opened opened = opened(room);
            synchronized (opened) {
                ZegoDocumentModel m = opened.byId.get(documentId);
                if (m == null) {
                    ZegoDocumentModel source = find(documentId);
                    if (source == null || source.type == TYPE_FOLDER) {
                        error = ERROR_NO_SUCH_DOCUMENT;
                    } else {
                        m = source.copy();
                        m.currentPage = startPage;
                        opened.byId.put(m.id, m);
                    }
                }
                if (m != null) {
                    answer = m.copy();
                }
            }
        }
        final int finalError = error;
        final ZegoDocumentModel model = answer;
        StandIn.post(() -> {
            IZegoDocumentCallback cb = callback;
            if (cb != null) {
                cb.onOpen(seq, finalError, model);
            }
        });
        return seq;
    }

    /** Closes a document open in the current room; answered by onClose. */
    public int close(final String documentId) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        int error;
        if (room == null) {
            error = StandIn.ERROR_NOT_IN_ROOM;
        } else {
            Opened opened = opened(room);
            synchronized (opened) {
                error = opened.byId.remove(documentId) != null ? 0 : ERROR_NOT_OPENED;
            }
        }
        final int finalError = error;
        StandIn.post(() -> {
            IZegoDocumentCallback cb = callback;
            if (cb != null) {
                cb.onClose(seq, finalError, documentId);
            }
        });
        return seq;
    }

    // ------------------------------------------------------------------ shared folders

    /**
     * Reads the listing of shared folder folderId (the JSON the shared-file service answers, see
     * readListing) into documents that can be opened; answered by onImport.
     */
    public int importDocuments(String folderId, String listingJson) {
        final int seq = StandIn.nextSeq();
        final List<ZegoDocumentModel> models = new ArrayList<>();
        int error = 0;
        try {
            for (ZegoDocumentModel m : readListing(folderId, listingJson)) {
                synchronized (this) {
                    shared.put(m.id, m);
                }
                models.add(m.copy());
            }
        } catch (JSONException e) {
            error = ERROR_STORAGE;
            models.clear();
        }
        final int finalError = error;
        StandIn.post(() -> {
            IZegoDocumentCallback cb = callback;
            if (cb != null) {
                cb.onImport(seq, finalError, models.toArray(new ZegoDocumentModel[0]));
            }
        });
        return seq;
    }

    /**
     * A listing is a JSON array of entries, or an object holding that array under "file_list"
     * (what the shared-file stand-in answers), "list", "files", "data" or "items". An entry has "id" (or "file_id"), "name" (or "title", "file_name"),
     * optionally "type" (the type numbers of ZegoDocumentModel.type; 128 = folder; else taken
     * from the name's extension), "is_folder", "path" (a local file) or "url", "size" and
     * "page_count". A local PDF or image file gets its pages and aspect ratio read from the file.
     */
    private List<ZegoDocumentModel> readListing(String folderId, String json) throws JSONException {
        List<ZegoDocumentModel> result = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return result;
        }
        String text = json.trim();
        JSONArray entries = null;
        if (text.startsWith("[")) {
            entries = new JSONArray(text);
        } else {
            JSONObject o = new JSONObject(text);
            for (String key : new String[]{"file_list", "list", "files", "data", "items"}) {
                if (o.optJSONArray(key) != null) {
                    entries = o.optJSONArray(key);
                    break;
                }
            }
            if (entries == null) {
                Iterator<String> keys = o.keys();
                while (keys.hasNext() && entries == null) {
                    entries = o.optJSONArray(keys.next());
                }
            }
        }
        if (entries == null) {
            return result;
        }
        for (int i = 0; i < entries.length(); i++) {
            JSONObject e = entries.optJSONObject(i);
            if (e == null) {
                continue;
            }
            String name = first(e, "name", "title", "file_name");
            String id = first(e, "id", "file_id");
            if (id.isEmpty()) {
                id = (folderId == null ? "" : folderId + "/") + name;
            }
            boolean folder = e.optBoolean("is_folder", false) || e.optInt("type", -1) == TYPE_FOLDER;
            ZegoDocumentModel m = null;
            String path = e.optString("path", "");
            String url = e.optString("url", "");
            if (!folder && path.isEmpty() && url.startsWith("file:")) {
                path = Uri.parse(url).getPath();
            }
            if (!folder && path != null && !path.isEmpty() && new File(path).isFile()) {
                File file = new File(path);
                int type = e.has("type") ? e.optInt("type") : typeOf(file.getName());
                if (type == TYPE_PDF || type == TYPE_IMAGE) {
                    m = describe(file, id, type);
                }
            }
            if (m == null) {
                m = new ZegoDocumentModel();
                m.id = id;
                m.type = folder ? TYPE_FOLDER : (e.has("type") ? e.optInt("type") : typeOf(name));
                m.url = url;
                m.size = e.optLong("size", 0L);
                m.pageCount = e.optInt("page_count", m.type == TYPE_IMAGE ? 1 : 0);
            }
            m.title = name.isEmpty() ? m.title : name;
            m.folder = folder ? m.title : (folderId == null ? "" : folderId);
            result.add(m);
        }
        return result;
    }

    private static String first(JSONObject o, String... keys) {
        for (String k : keys) {
            String v = o.optString(k, "");
            if (!v.isEmpty()) {
                return v;
            }
        }
        return "";
    }

    // ------------------------------------------------------------------ the store

    private File storeRoot() {
        File root;
        if (uploadTarget.startsWith("/")) {
            root = new File(uploadTarget);
        } else {
            Context context = StandIn.context();
            if (context == null) {
                return null;
            }
            root = new File(context.getFilesDir(), uploadTarget.isEmpty() ? "zego_documents" : uploadTarget);
        }
        if (!root.isDirectory() && !root.mkdirs()) {
            return null;
        }
        return root;
    }

    private LinkedHashMap<String, ZegoDocumentModel> myDocuments() {
        if (myDocuments == null) {
            myDocuments = new LinkedHashMap<>();
            File root = storeRoot();
            File index = root == null ? null : new File(root, INDEX_FILE);
            if (index != null && index.isFile()) {
                try {
                    JSONArray array = new JSONArray(new String(readAll(index), StandardCharsets.UTF_8));
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject o = array.getJSONObject(i);
                        ZegoDocumentModel m = new ZegoDocumentModel();
                        m.id = o.getString("id");
                        m.title = o.getString("title");
                        m.type = o.getInt("type");
                        m.pageCount = o.getInt("pageCount");
                        m.aspectRatioWidth = o.getInt("aspectRatioWidth");
                        m.aspectRatioHeight = o.getInt("aspectRatioHeight");
                        m.size = o.getLong("size");
                        m.folder = o.optString("folder", "");
                        m.path = o.getString("path");
                        m.url = Uri.fromFile(new File(m.path)).toString();
                        if (new File(m.path).isFile()) {
                            myDocuments.put(m.id, m);
                        }
                    }
                } catch (IOException | JSONException e) {
                    // An unreadable index leaves the store empty; the next upload rewrites it.
                }
            }
        }
        return myDocuments;
    }

    private void saveIndex() {
        File root = storeRoot();
        if (root == null) {
            return;
        }
        JSONArray array = new JSONArray();
        try {
            for (ZegoDocumentModel m : myDocuments().values()) {
                JSONObject o = new JSONObject();
                o.put("id", m.id);
                o.put("title", m.title);
                o.put("type", m.type);
                o.put("pageCount", m.pageCount);
                o.put("aspectRatioWidth", m.aspectRatioWidth);
                o.put("aspectRatioHeight", m.aspectRatioHeight);
                o.put("size", m.size);
                o.put("folder", m.folder);
                o.put("path", m.path);
                array.put(o);
            }
            try (OutputStream out = new FileOutputStream(new File(root, INDEX_FILE))) {
                out.write(array.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (JSONException | IOException e) {
            // The documents stay in memory; only a restart would lose them.
        }
    }

    private ZegoDocumentModel findByTitle(String title) {
        for (ZegoDocumentModel m : myDocuments().values()) {
            if (m.title.equals(title)) {
                return m;
            }
        }
        return null;
    }

    private synchronized ZegoDocumentModel find(String id) {
        if (id == null) {
            return null;
        }
        ZegoDocumentModel m = storeRoot() == null ? null : myDocuments().get(id);
        return m != null ? m : shared.get(id);
    }

    static int typeOf(String name) {
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        switch (ext) {
            case "ppt":
            case "pptx":
                return TYPE_PPT;
            case "doc":
            case "docx":
                return TYPE_DOC;
            case "xls":
            case "xlsx":
                return TYPE_XLS;
            case "pdf":
                return TYPE_PDF;
            case "jpg":
            case "jpeg":
            case "png":
            case "bmp":
            case "gif":
            case "webp":
                return TYPE_IMAGE;
            case "txt":
                return TYPE_TEXT;
            case "htm":
            case "html":
                return TYPE_WEB;
            default:
                return -1;
        }
    }

    /** The model of a stored PDF or image file, or null when the file is not one. */
    private static ZegoDocumentModel describe(File file, String id, int type) {
        ZegoDocumentModel m = new ZegoDocumentModel();
        m.id = id;
        m.title = file.getName();
        m.type = type;
        m.size = file.length();
        m.path = file.getAbsolutePath();
        m.url = Uri.fromFile(file).toString();
        if (type == TYPE_PDF) {
            int[] pdf = readPdf(file);
            if (pdf == null) {
                return null;
            }
            m.pageCount = pdf[0];
            m.aspectRatioWidth = pdf[1];
            m.aspectRatioHeight = pdf[2];
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            m.pageCount = 1;
            m.aspectRatioWidth = Math.max(options.outWidth, 0);
            m.aspectRatioHeight = Math.max(options.outHeight, 0);
        }
        return m;
    }

    private static final Pattern PAGE_OBJECT = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES_COUNT = Pattern.compile("/Count\\s+(\\d+)");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s+(-?[\\d.]+)\\s*\\]");

    /**
     * {pages, width, height} of a PDF, or null when the file is not a PDF with pages. The platform
     * PdfRenderer is asked first; where it cannot run, the page objects in the file are counted
     * (or, in a file whose objects are compressed, the page tree's /Count is read).
     */
    private static int[] readPdf(File file) {
        int pages = 0;
        int width = 0;
        int height = 0;
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            pages = renderer.getPageCount();
            if (pages > 0) {
                try (PdfRenderer.Page page = renderer.openPage(0)) {
                    width = page.getWidth();
                    height = page.getHeight();
                }
            }
        } catch (Throwable e) {
            pages = 0;
        }
        String text;
        try {
            text = new String(readAll(file), StandardCharsets.ISO_8859_1);
        } catch (IOException e) {
            return null;
        }
        if (!text.startsWith("%PDF-")) {
            return null;
        }
        if (pages <= 0) {
            Matcher page = PAGE_OBJECT.matcher(text);
            while (page.find()) {
                pages++;
            }
            if (pages == 0) {
                Matcher count = PAGES_COUNT.matcher(text);
                while (count.find()) {
                    pages = Math.max(pages, Integer.parseInt(count.group(1)));
                }
            }
        }
        if (pages <= 0) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            Matcher box = MEDIA_BOX.matcher(text);
            if (box.find()) {
                width = Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
                height = Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
            }
        }
        return new int[]{pages, Math.max(width, 0), Math.max(height, 0)};
    }

    private static byte[] readAll(File file) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static void copyFile(File from, File to) throws IOException {
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static void deleteTree(File f) {
        if (f == null || !f.exists()) {
            return;
        }
        File[] children = f.listFiles();
        if (children != null) {
            for (File c : children) {
                deleteTree(c);
            }
        }
        f.delete();
    }

    // ------------------------------------------------------------------ test hooks

    /**
     * Test hook: userId (another user in the current room) opens their own PDF or image file in
     * the meeting. Reported by onOpened; returns the document's id.
     */
    public static String simulateRemoteOpen(String userId, String localPath) {
        getInstance();
        StandIn.Room room = StandIn.room();
        if (room == null || !room.members.containsKey(userId) || room.isSelf(userId)) {
            throw new IllegalStateException("user " + userId + " is not another user in the room");
        }
        File file = new File(localPath);
        int type = typeOf(file.getName());
        ZegoDocumentModel m = file.isFile() && (type == TYPE_PDF || type == TYPE_IMAGE)
                ? describe(file, "doc-" + UUID.randomUUID().toString().replace("-", "").substring(0, 16), type)
                : null;
        if (m == null) {
            throw new IllegalArgumentException("not a PDF or image file: " + localPath);
        }
        Opened opened = opened(room);
        synchronized (opened) {
            opened.byId.put(m.id, m);
        }
        final ZegoDocumentModel answer = m.copy();
        StandIn.post(() -> {
            IZegoDocumentCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onOpened(answer);
            }
        });
        return m.id;
    }

    /** Test hook: another participant closes a document open in the room (onClosed). */
    public static void simulateRemoteClose(final String documentId) {
        getInstance();
        StandIn.Room room = StandIn.requireRoom();
        Opened opened = opened(room);
        synchronized (opened) {
            if (opened.byId.remove(documentId) == null) {
                throw new IllegalStateException("document " + documentId + " is not open in the room");
            }
        }
        StandIn.post(() -> {
            IZegoDocumentCallback cb = INSTANCE.callback;
            if (cb != null) {
                cb.onClosed(documentId);
            }
        });
    }
}
