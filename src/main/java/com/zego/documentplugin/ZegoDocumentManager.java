/*
 * Keeps the client-side state of document handling on top of the ZegoDocument and ZegoSharedFile
 * singletons: the user's documents, the documents open in the room, and a path of shared folders
 * with cached contents. Requests go out through SDK calls that return a sequence number. Results
 * come back later through DocumentCallback and SharedFileCallback, which update the lists and
 * forward events to one IDocumentModelListener and one OnCloseListener. Entering a shared folder
 * takes two round trips, getList and then importDocuments, both tracked in mSequenceToFolderId.
 * Call init(String) before use; unInit unregisters the callbacks and drops folder state, while
 * clearData drops the document lists.
 */
package com.zego.documentplugin;

import android.text.TextUtils;
import android.util.SparseArray;

import com.zego.appdc.sharedfile.IZegoSharedFileCallback;
import com.zego.appdc.sharedfile.ZegoSharedFile;
import com.zego.document.IZegoDocumentCallback;
import com.zego.document.ZegoDocument;
import com.zego.document.ZegoDocumentModel;
import com.zego.room.ZegoRoom;
import com.zego.room.ZegoRoomResourceToken;
import com.zego.zegosdk.IZegoAsyncActionCallback;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.manager.RoomBaseManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Stack;

/**
 * Singleton reached through getInstance; the constructor is private and the instance lives in the
 * Instance holder.
 */
public class ZegoDocumentManager extends RoomBaseManager {
    private static final String TAG = "ZegoDocumentManager";
    /**
     * Id of the folder whose data is still being fetched; while it is non-null, enterFolder
     * ignores new calls, and onEnterFolder resets it to null.
     */
    private String mEnteringFolderId;
    /**
     * Reported through onImportDocument when an SDK call returns sequence 0 instead of starting a
     * request.
     */
    private static final int GET_SHARED_FILE_LIST_ERROR = -1;
    private IDocumentModelListener mDocumentModelListener;
    private OnCloseListener mOnCloseListener;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes; upload rejects larger files before calling the SDK.
     */
    private static final long MAX_FILE_SIZE = 1024 * 1024 * 20;
    /**
     * True from init or pullList until the first my-documents answer arrives; checkInitFlag reads
     * it.
     */
    private boolean requestUserDocumentsFlag = false;
    /**
     * True from init or pullList until the first opened-list answer arrives; checkInitFlag reads
     * it.
     */
    private boolean requestOpenedDocumentsFlag = false;
    private IZegoDocumentCallback mDocumentCallback = new DocumentCallback();
    /**
     * Completion handler for the current pullList, held until both list answers are in.
     */
    private IZegoAsyncActionCallback pullCallback;
    /**
     * First non-zero error seen by either list answer since pullList reset it to 0.
     */
    private int pullErrorCode;
    //open seq -> callback
    private SparseArray<IZegoAsyncActionCallback> mCallbackMap = new SparseArray<>();
    /**
     * Root-level documents, unique by id; new entries are appended at the end.
     */
    private List<ZegoDocumentWrapper> mMyDocumentList = new ArrayList<>();
    /**
     * Open documents, unique by id; new entries are inserted at index 0, so the newest comes
     * first.
     */
    private List<ZegoDocumentWrapper> mOpenedDocuments = new LinkedList<>();

    /**
     * Folder ids from the outermost to the current folder; the top is the folder being shown, and
     * an empty stack means the root level.
     */
    private Stack<String> mFolderPath = new Stack<>();
    /**
     * Maps a folder id to the name given with it to enterFolder, and getParentFolderName reads it
     * back for the top folder.
     */
    private Map<String, String> mFolderIdToParentFolderName = new HashMap<>();
    /**
     * Cached document list per folder id, filled by onImport; back keeps these entries, so
     * re-entering a folder needs no request.
     */
    private Map<String, List<ZegoDocumentWrapper>> mFolderIdToDocuments = new HashMap<>();

    /**
     * Sequence numbers from both getList and importDocuments, each mapped to the folder it is for.
     */
    private SparseArray<String> mSequenceToFolderId = new SparseArray<>();

    /**
     * An empty string means no document is active.
     */
    private String mActiveOpenedDocumentId = "";

    private boolean mShareFolderVisible = true;
    private String mDocumentUploadTarget = "";

    public static ZegoDocumentManager getInstance() {
        return Instance.INSTANCE;
    }

    private SharedFileCallback mSharedFileCallback = new SharedFileCallback(this);

    private ZegoDocumentManager() {
    }

    /**
     * The no-argument form does nothing; the setup lives in init(String).
     */
    @Override
    public void init() {
    }

    /**
     * Calls unInit first, so a second init does not leave stale folder state. It also sets both
     * request flags, so a later pullList callback waits for both list answers.
     */
    public void init(String documentUploadTarget) {
        Logger.printLog(TAG, "init() called with: documentUploadTarget = [" + documentUploadTarget + "]");
        unInit();
        mDocumentUploadTarget = documentUploadTarget;
        requestOpenedDocumentsFlag = true;
        requestUserDocumentsFlag = true;
        ZegoDocument.getInstance().setCustomUploadTarget(mDocumentUploadTarget);
        ZegoDocument.getInstance().registerCallback(mDocumentCallback);
        ZegoSharedFile.getInstance().registerCallback(mSharedFileCallback);
    }

    public void setShareFolderVisible(boolean visible) {
        Logger.printLog(TAG, "setShareFolderVisible() called with: mShareFolderVisible = [" + visible + "]");
        mShareFolderVisible = visible;
    }


    /**
     * Leaves mMyDocumentList, mOpenedDocuments and mSequenceToFolderId as they are; clearData
     * empties those.
     */
    @Override
    public void unInit() {
        Logger.printLog(TAG, "unInit() called");
        super.unInit();
        ZegoDocument.getInstance().registerCallback(null);
        ZegoSharedFile.getInstance().registerCallback(null);
        mActiveOpenedDocumentId = "";
        mEnteringFolderId = null;
        mDocumentModelListener = null;
        mCallbackMap.clear();
        mFolderPath.clear();
        mFolderIdToParentFolderName.clear();
        mFolderIdToDocuments.clear();
    }

    @Override
    public void clearCallbacks() {

    }

    @Override
    public void clearData() {
        mSequenceToFolderId.clear();
        mOpenedDocuments.clear();
        mMyDocumentList.clear();
    }

    public boolean isShareFolderVisible() {
        return mShareFolderVisible;
    }

    /**
     * Worked example: my-documents answers with -5 first, so pullErrorCode becomes -5. The opened
     * list then answers with 0, pullErrorCode stays -5, and pullCallback gets -5.
     */
    private void checkInitFlag(int error) {
        Logger.printLog(TAG, "checkInitFlag() called" + ",requestOpenedDocumentsFlag = " + requestOpenedDocumentsFlag
                + ",requestUserDocumentsFlag = " + requestUserDocumentsFlag);
        // The first error of either list since pullList is the one reported.
        if (pullErrorCode == 0) {
            pullErrorCode = error;
        }
        // Both flags are set in init and pullList and are cleared by the first answer to each list
        // request, so pullCallback waits for both. Once both are clear, it is called once and
        // dropped.
        if (!requestOpenedDocumentsFlag && !requestUserDocumentsFlag) {
            if (pullCallback != null)
                pullCallback.onComplete(pullErrorCode);
            pullCallback = null;
        }
    }

    /**
     * Both requests are sent together, and the answers may arrive in either order; checkInitFlag
     * completes the callback after the second one.
     */
    public void pullList(IZegoAsyncActionCallback callback) {
        pullCallback = callback;
        pullErrorCode = 0;
        requestOpenedDocumentsFlag = true;
        requestUserDocumentsFlag = true;
        ZegoDocument.getInstance().getMyDocuments();
        ZegoDocument.getInstance().getOpenedList();
    }

    /**
     * An already open document completes the callback at once, with 0 and no SDK call; otherwise
     * the callback waits for onOpen.
     */
    public void openDocument(String fileId, IZegoAsyncActionCallback callback) {
        ZegoDocumentWrapper ret = getOpenedDocument(fileId);
        if (ret != null) {
            callback.onComplete(0, ret);
        } else {
            openDocumentSdk(fileId, callback);
        }
    }

    /**
     * Returns what ZegoDocument.upload returns, or 0 when the file is rejected locally. A
     * rejection is still reported through onUploadDocument with code -2000 for a missing file or
     * -2006 for one over MAX_FILE_SIZE.
     */
    public int upload(String filePath, String fileId) {

        File file = new File(filePath);
        if (!file.exists()) {
            onUploadDocument(-2000, null);
        } else if (file.length() > MAX_FILE_SIZE) {
            onUploadDocument(-2006, null);
        } else {
            return ZegoDocument.getInstance().upload(filePath, fileId);
        }
        return 0;
    }

    /**
     * At most one folder can be entered at a time. A cached folder is pushed and reported as 0
     * right away. An uncached one is pushed later in onImport, once its documents arrive.
     */
    public void enterFolder(String fileId, String fileName) {
        if (mEnteringFolderId != null) {
            return;
        }

        mEnteringFolderId = fileId;

        // The first name given for an id is kept; later calls do not overwrite it.
        if (!mFolderIdToParentFolderName.containsKey(fileId)) {
            mFolderIdToParentFolderName.put(fileId, fileName);
        }
        if (!mFolderIdToDocuments.containsKey(fileId)) {
            requestFolderData(fileId);
        } else {
            mFolderPath.push(mEnteringFolderId);
            onEnterFolder(0);
        }

    }

    /**
     * 需要获取共享文件夹对应需要的数据的时候调用,获取到数据之后会走{@link SharedFileCallback#onGetList}
     **/
    public void requestFolderData(String fileId) {
        // Set here as well as in enterFolder, because updateCurrentFolderData calls this method
        // directly for each folder on the path.
        mEnteringFolderId = fileId;

        Logger.printLog(TAG, "requestFolderData() called with: folderId = [" + fileId + "]");
        // The room's resource token and its timestamp go with the shared-file request.
        ZegoRoomResourceToken token = ZegoRoom.getInstance().getResourceToken();
        int seq = ZegoSharedFile.getInstance().getList(fileId, token.token(), token.timestamp());
        // Sequence 0 means the SDK started no request, so the listener gets
        // GET_SHARED_FILE_LIST_ERROR and the pending folder is cleared.
        if (seq == 0) {
            Logger.printLog(TAG, "requestFolderData folder :" + fileId + " failed");
            onEnterFolder(GET_SHARED_FILE_LIST_ERROR);
        }
        mSequenceToFolderId.put(seq, fileId);
    }

    /**
     * Popping makes the parent folder, or the root when the stack is empty, the source for
     * getMyDocumentCount and getMyDocument, so the listener is told the list changed.
     */
    public void back() {
        if (!mFolderPath.empty()) {
            mFolderPath.pop();

            if (mDocumentModelListener != null) {
                mDocumentModelListener.onMyDocumentListChanged();
            }
        }
    }

    /**
     * Returns the SDK's value; the result arrives in onClose.
     */
    public int close(String fileId) {
        return ZegoDocument.getInstance().close(fileId);
    }

    /**
     * Returns the SDK's value; the result arrives in onDelete, which removes the ids from
     * mMyDocumentList.
     */
    public int delete(String[] fileIds) {
        return ZegoDocument.getInstance().delete(fileIds);
    }

    /**
     * The callback is stored under the returned sequence and completed by onOpen. If the SDK
     * returns 0, the callback fails at once with -999999 and an empty string.
     */
    private void openDocumentSdk(String fileId, IZegoAsyncActionCallback callback) {
        int seq = ZegoDocument.getInstance().open(fileId, 0);
        if (seq == 0) {
            Logger.printLog(TAG, "openDocument() returned: " + seq);
            callback.onComplete(-999999, "");
        } else {
            mCallbackMap.put(seq, callback);
        }
    }

    /**
     * 清空缓存并重新请求当前路径上所有文件夹的数据
     */
    public void updateCurrentFolderData() {
        mSequenceToFolderId.clear();
        // Names are copied before the map is cleared, so that each folder still on the path gets
        // its name back.
        Map<String, String> folderNames = new HashMap<>(mFolderIdToParentFolderName);
        mFolderIdToParentFolderName.clear();
        mFolderIdToDocuments.clear();

        List<String> tmpStack = new ArrayList<>(mFolderPath.size());
        if (!mFolderPath.empty()) {

            // The current top folder is recorded as pending before the stack is emptied.
            mEnteringFolderId = mFolderPath.peek();
            // Popping and inserting at index 0 restores outermost-first order: a path of A then B
            // (B on top) gives tmpStack [A, B].
            while (!mFolderPath.isEmpty()) {
                tmpStack.add(0, mFolderPath.pop());
            }
            // Requests go out outermost first. onImport pushes each folder again as its answer
            // arrives, so the path is rebuilt in answer order.
            for (String fileId : tmpStack) {
                mFolderIdToParentFolderName.put(fileId, folderNames.get(fileId));
                requestFolderData(fileId);
                Logger.printLog(TAG, "updateCurrentFolderData,folder: " + fileId);
            }
        } else {
            // At the root there are no folders to refetch.
            mEnteringFolderId = null;
        }
    }

    public void setOnCloseListener(OnCloseListener listener) {
        mOnCloseListener = listener;
    }

    public void getMyDocumentList() {
        ZegoDocument.getInstance().getMyDocuments();
    }

    public void setDocumentModelListener(IDocumentModelListener listener) {
        mDocumentModelListener = listener;
    }

    /**
     * Worked example: with the share folder visible and 3 root documents, the count is 1 + 3 = 4.
     * Inside a folder, the top folder's cached list is counted instead.
     */
    public int getMyDocumentCount() {
        int count = 0;
        count += mShareFolderVisible ? 1 : 0;
        if (mFolderPath.empty()) {
            count += mMyDocumentList.size();
        } else {
            String folderId = mFolderPath.peek();
            count += mFolderIdToDocuments.get(folderId).size();
        }
        return count;
    }

    public ZegoDocumentWrapper getMyDocument(int index) {
        List<ZegoDocumentWrapper> data;
        // When the share-folder entry is visible it takes position 0, so index 1 maps to data[0]
        // and index 0 becomes -1.
        index = mShareFolderVisible ? index - 1 : index;
        if (mFolderPath.empty()) {
            data = mMyDocumentList;
        } else {
            String folderId = mFolderPath.peek();
            data = mFolderIdToDocuments.get(folderId);
        }
        // Out of range, including the -1 of the share-folder slot, gives null; index + 1 > size is
        // the same test as index >= size.
        if (index < 0 || index + 1 > data.size()) {
            return null;
        } else {
            return data.get(index);
        }
    }

    /**
     * Only the current level is searched: the root list, or the top folder's cached list.
     */
    public ZegoDocumentWrapper getMyDocument(String fileId) {
        List<ZegoDocumentWrapper> data;
        if (mFolderPath.empty()) {
            data = mMyDocumentList;
        } else {
            String folderId = mFolderPath.peek();
            data = mFolderIdToDocuments.get(folderId);
        }

        for (ZegoDocumentWrapper document : data) {
            if (TextUtils.equals(document.getId(), fileId)) {
                return document;
            }
        }
        return null;
    }

    /**
     * Looks only among open documents, comparing ids with TextUtils.equals.
     */
    public ZegoDocumentWrapper getOpenedDocument(String fileId) {
        for (ZegoDocumentWrapper document : mOpenedDocuments) {
            if (TextUtils.equals(document.getId(), fileId)) {
                return document;
            }
        }
        return null;
    }

    /**
     * The listener hears only about real changes; setting the same id again is silent.
     */
    public void setActiveOpenedDocumentId(String activeOpenedDocumentId) {
        boolean changed = !TextUtils.equals(mActiveOpenedDocumentId, activeOpenedDocumentId);
        mActiveOpenedDocumentId = activeOpenedDocumentId;
        if (mDocumentModelListener != null && changed) {
            mDocumentModelListener.onActiveOpenedDocumentIdChanged();
        }
    }

    public String getActiveOpenedDocumentId() {
        return mActiveOpenedDocumentId;
    }

    /**
     * Non-static, so it reads and updates the manager's fields directly. Each handler first logs
     * its arguments.
     */
    private class DocumentCallback implements IZegoDocumentCallback {
        @Override
        public void onUpload(int seq, int error, ZegoDocumentModel model) {
            Logger.printLog(TAG, "onUpload() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], model = [" + model + "]");
            onUploadDocument(error, model);
        }

        @Override
        public void onImport(int seq, int error, ZegoDocumentModel[] model) {
            Logger.printLog(TAG, "onImport() called with: seq = [" + seq + "], error = ["
                    + error + "], models = [" + model + "]");
            // The sequence comes from onGetSharedFileList, which stored the importDocuments
            // sequence under the folder id.
            if (error == 0) {
                List<ZegoDocumentWrapper> modelList = new ArrayList<>();

                for (ZegoDocumentModel document : model) {
                    modelList.add(new ZegoDocumentWrapper(document));
                }

                String folderId = mSequenceToFolderId.get(seq);
                mSequenceToFolderId.remove(seq);
                mFolderIdToDocuments.put(folderId, modelList);

                // A refresh of the folder already on top of the path leaves the path as it is.
                // Otherwise the answered folder is pushed only now, after its documents are
                // stored, so getMyDocumentCount can read the list for the top folder.
                if (!mFolderPath.empty() && mFolderPath.peek().equals(folderId)) {
                } else {
                    mFolderPath.push(folderId);
                }
                Logger.printLog(TAG, "onImport,mFolderPath: " + mFolderPath.size());
                Logger.printLog(TAG, "onImport,mFolderPath.peek: " + mFolderPath.peek());
            }

            // Called on success and on error alike, so the pending folder is always cleared and
            // the listener always hears the result.
            onEnterFolder(error);
        }

        @Override
        public void onGetMyDocuments(int seq, int error, ZegoDocumentModel[] model) {
            Logger.printLog(TAG, "onGetMyDocuments() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], documentList = [" + Arrays.toString(model) + "]");
            // The list is merged before the flag is cleared, so a pullList callback fired by
            // checkInitFlag sees the updated list.
            onGetMyDocumentList(error, model);
            requestUserDocumentsFlag = false;
            checkInitFlag(error);
        }

        @Override
        public void onDelete(int seq, int error, String[] deleteFiles) {
            Logger.printLog(TAG, "onDelete() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], documentIdList = [" + Arrays.toString(deleteFiles) + "]");
            onDeleteDocument(error, deleteFiles);
        }

        @Override
        public void onGetOpenedList(int seq, int error, ZegoDocumentModel[] openedList) {
            Logger.printLog(TAG, "onGetOpenedList() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], documentList = [" + Arrays.toString(openedList) + "]");
            // The same ordering as in onGetMyDocuments: the opened list is updated before
            // checkInitFlag may complete pullList.
            onGetOpenedDocumentList(error, openedList);
            requestOpenedDocumentsFlag = false;
            checkInitFlag(error);
        }

        @Override
        public void onOpen(int seq, int error, ZegoDocumentModel model) {
            Logger.printLog(TAG, "onOpen() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], model = [" + model + "]");
            // A null model becomes a null document, which onOpenDocument skips without adding
            // anything.
            ZegoDocumentWrapper document = (model != null) ? new ZegoDocumentWrapper(model) : null;
            // The shared list and the listener are updated for every open answer. The per-call
            // callback runs only if openDocumentSdk stored one under this sequence, and it is then
            // removed.
            onOpenDocument(error, document);

            IZegoAsyncActionCallback callback = mCallbackMap.get(seq);
            if (callback != null) {
                callback.onComplete(error, document);
                mCallbackMap.remove(seq);
            }
        }

        @Override
        public void onClose(int seq, int error, String fileId) {
            Logger.printLog(TAG, "onClose() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], documentId = [" + fileId + "]");
            // Error 90001101 (already closed) is reported to the close listener as success, and
            // onCloseDocument below drops the document from the opened list for it too.
            if (error == 0 || error == 90001101) {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onCloseSuccess(fileId);
                }
            } else {
                if (mOnCloseListener != null) {
                    mOnCloseListener.onCloseFailure(error, fileId);
                }
            }

            // The opened list is updated after the close listener has run, for success and for
            // 90001101 alike.
            onCloseDocument(error, fileId);
        }

        /**
         * These handlers only log; they change no state and notify no listener.
         */
        @Override
        public void onFlipPage(int seq, int error, String fileId, int page) {
            Logger.printLog(TAG, "onFlipPage() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], documentId = [" + fileId + "], targetPage = [" + page + "]");
        }

        @Override
        public void onAddOperator(int seq, int error, String fileId, String userId, int type) {
            Logger.printLog(TAG, "onAddOperator() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], documentId = [" + fileId + "], userId = [" + userId + "], permissions = [" + type + "]");
        }

        @Override
        public void onRemoveOperator(int seq, int error, String fileId, String userId) {
            Logger.printLog(TAG, "onRemoveOperator() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], documentId = [" + fileId + "], userId = [" + userId + "]");
        }

        @Override
        public void onSetPermissions(int seq, int error, String fileId, String userId, int type) {
            Logger.printLog(TAG, "onSetPermissions() called with: seq = [" + seq + "], errorCode = ["
                    + error + "], documentId = [" + fileId + "], userId = [" + userId + "], permissions = [" + type + "]");
        }

        /**
         * A notice that comes without a sequence is treated as a successful open, so no per-call
         * callback is completed.
         */
        @Override
        public void onOpened(ZegoDocumentModel model) {
            Logger.printLog(TAG, "onOpened() called with: model = [" + model + "]");
            ZegoDocumentWrapper document = new ZegoDocumentWrapper(model);
            onOpenDocument(0, document);
        }

        @Override
        public void onClosed(String fileId) {
            Logger.printLog(TAG, "onClosed() called with: documentId = [" + fileId + "]");
            // Handled like a successful close answer, but OnCloseListener is not called.
            onCloseDocument(0, fileId);
        }

        @Override
        public void onPageFlipped(String fileId, int page) {
            Logger.printLog(TAG, "onPageFlipped() called with: documentId = [" + fileId + "], targetPage = [" + page + "]");
        }

        @Override
        public void onOperatorAdded(String fileId, String userId, int type) {
            Logger.printLog(TAG, "onOperatorAdded() called with: documentId = [" + fileId + "], userId = [" + userId + "], permissions = [" + type + "]");
        }

        @Override
        public void onOperatorRemoved(String fileId, String userId) {
            Logger.printLog(TAG, "onOperatorRemoved() called with: documentId = [" + fileId + "], userId = [" + userId + "]");
        }

        @Override
        public void onPermissionsChanged(String fileId, String userId, int type) {
            Logger.printLog(TAG, "onPermissionsChanged() called with: documentId = [" + fileId + "], userId = [" + userId + "], permissions = [" + type + "]");
        }
    }

    /**
     * A successful upload adds the document unless its id is already listed. The listener hears
     * every result, with the current list size.
     */
    private void onUploadDocument(int error, ZegoDocumentModel model) {
        if (error == 0) {
            boolean contains = false;
            for (ZegoDocumentWrapper documentWrapper : mMyDocumentList) {
                if (TextUtils.equals(documentWrapper.getId(), model.id())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                mMyDocumentList.add(new ZegoDocumentWrapper(model));
            }
        }

        if (mDocumentModelListener != null) {
            mDocumentModelListener.onUploadDocument(error, mMyDocumentList.size());
        }
    }

    /**
     * Clearing the pending id lets the next enterFolder call through.
     */
    private void onEnterFolder(int error) {
        mEnteringFolderId = null;
        if (mDocumentModelListener != null) {
            mDocumentModelListener.onImportDocument(error);
        }
    }

    /**
     * Merges only: ids missing from the answer stay in the list, and on error neither the list nor
     * the listener changes.
     */
    private void onGetMyDocumentList(int error, ZegoDocumentModel[] model) {
        if (error != 0) {
            return;
        }

        for (ZegoDocumentModel document : model) {
            boolean contains = false;
            for (ZegoDocumentWrapper documentWrapper : mMyDocumentList) {
                if (TextUtils.equals(document.id(), documentWrapper.getId())) {
                    contains = true;
                    break;
                }
            }
            if (!contains) {
                mMyDocumentList.add(new ZegoDocumentWrapper(document));
            }
        }

        if (mDocumentModelListener != null) {
            mDocumentModelListener.onMyDocumentListChanged();
        }
    }

    /**
     * For each id, the first match is removed. The break ends the for-each loop right after
     * removal, so the iterator is not advanced over a modified list. The listener is told even
     * when the delete failed.
     */
    private void onDeleteDocument(int error, String[] deleteFiles) {
        if (error == 0) {
            for (String fileId : deleteFiles) {
                for (ZegoDocumentWrapper documentWrapper : mMyDocumentList) {
                    if (TextUtils.equals(documentWrapper.getId(), fileId)) {
                        mMyDocumentList.remove(documentWrapper);
                        break;
                    }
                }
            }
        }

        if (mDocumentModelListener != null) {
            mDocumentModelListener.onDeleteDocument(error);
        }
    }

    /**
     * Adds only ids not yet listed, each at the front, and notifies only if something was added.
     * Errors and empty answers change nothing.
     */
    private void onGetOpenedDocumentList(int error, ZegoDocumentModel[] openedList) {
        if (error == 0) {
            if (openedList.length != 0) {
                boolean shouldNotify = false;
                for (ZegoDocumentModel modelWrapper : openedList) {
                    boolean contains = false;
                    for (ZegoDocumentWrapper document : mOpenedDocuments) {
                        if (TextUtils.equals(modelWrapper.id(), document.getId())) {
                            contains = true;
                            break;
                        }
                    }

                    if (!contains) {
                        ZegoDocumentWrapper modelWrapperWrapper = new ZegoDocumentWrapper(modelWrapper);
                        Logger.printLog(TAG, "add opened document [" + modelWrapperWrapper + "] to list");
                        mOpenedDocuments.add(0, modelWrapperWrapper);
                        shouldNotify = true;
                    }
                }

                if (shouldNotify && mDocumentModelListener != null) {
                    mDocumentModelListener.onOpenedDocumentListChanged();
                }
            }
        }
    }

    /**
     * The listener hears every open result, errors included, while the list changes only on
     * success.
     */
    private void onOpenDocument(int error, ZegoDocumentWrapper openDocumentWrapper) {
        if (error == 0) {
            if (openDocumentWrapper != null) {
                boolean contains = false;
                for (ZegoDocumentWrapper document : mOpenedDocuments) {
                    if (TextUtils.equals(openDocumentWrapper.getId(), document.getId())) {
                        contains = true;
                        break;
                    }
                }

                if (!contains) {
                    Logger.printLog(TAG, "add opened document [" + openDocumentWrapper + "] to list");
                    mOpenedDocuments.add(0, openDocumentWrapper);
                }
            }
        }

        if (mDocumentModelListener != null) {
            mDocumentModelListener.onOpenDocument(error);
        }
    }

    /**
     * Closing the active document resets the active id to the empty string, without the listener
     * notice that setActiveOpenedDocumentId would send.
     */
    private void onCloseDocument(int error, String fileId) {
        if (error == 0 || error == 90001101) {
            if (TextUtils.equals(fileId, mActiveOpenedDocumentId)) {
                mActiveOpenedDocumentId = "";
            }

            for (int i = 0; i < mOpenedDocuments.size(); i++) {
                if (TextUtils.equals(mOpenedDocuments.get(i).getId(), fileId)) {
                    mOpenedDocuments.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * Second stage of entering a folder: the list string from the shared-file service goes to
     * importDocuments unchanged. The import sequence is registered so onImport can find the
     * folder.
     */
    private void onGetSharedFileList(int seq, int error, String list) {
        if (error == 0) {
            String fileId = mSequenceToFolderId.get(seq);
            int importSeq = ZegoDocument.getInstance().importDocuments(fileId, list);
            if (importSeq == 0) {
                onEnterFolder(GET_SHARED_FILE_LIST_ERROR);
            }
            mSequenceToFolderId.put(importSeq, fileId);
        } else {
            Logger.printLog(TAG, "get shared file list failed. error:" + error);
            onEnterFolder(error);
        }
    }

    public boolean isInSharedFolder() {
        return mFolderPath.size() != 0;
    }

    /**
     * Holds the manager through a WeakReference, and drops answers once the manager has been
     * collected.
     */
    private static class SharedFileCallback implements IZegoSharedFileCallback {
        private WeakReference<ZegoDocumentManager> mDocumentManager;

        SharedFileCallback(ZegoDocumentManager mZegoDocumentUtils) {
            mDocumentManager = new WeakReference<>(mZegoDocumentUtils);
        }

        @Override
        public void onGetList(int seq, int error, String list) {
            Logger.printLog(TAG, "onGetList() called with: seq = [" + seq + "], error = ["
                    + error + "], jsonResult = [" + list + "]");
            ZegoDocumentManager mZegoDocumentUtils = mDocumentManager.get();
            if (mZegoDocumentUtils != null) {
                mZegoDocumentUtils.onGetSharedFileList(seq, error, list);
            }
        }
    }

    /**
     * Returns the empty string at the root; otherwise it returns the name stored for the top
     * folder id.
     */
    public String getParentFolderName() {
        String parentFolderName = "";
        if (mFolderPath.size() > 0) {
            String folderId = mFolderPath.peek();
            parentFolderName = mFolderIdToParentFolderName.get(folderId);
        }

        return parentFolderName;
    }

    /**
     * The holder class is initialised on the first getInstance call, and the JVM's class
     * initialisation creates the instance exactly once.
     */
    private static class Instance {
        private static final ZegoDocumentManager INSTANCE = new ZegoDocumentManager();
    }

    /**
     * onImportDocument reports the outcome of entering a folder; onUploadDocument also gets the
     * size of mMyDocumentList.
     */
    public interface IDocumentModelListener {
        void onOpenDocument(int error);

        void onDeleteDocument(int error);

        void onImportDocument(int error);

        void onUploadDocument(int error, int size);

        void onMyDocumentListChanged();

        void onOpenedDocumentListChanged();

        void onActiveOpenedDocumentIdChanged();
    }

    /**
     * Called from onClose, which treats 90001101 as success.
     */
    public interface OnCloseListener {
        void onCloseSuccess(String fileId);

        void onCloseFailure(int error, String fileId);
    }
}
