/*
 * Keeps an in-memory model of a room's documents: a flat, id-unique list of document wrappers
 * (personal uploads, opened and imported documents) plus navigation state for shared folders.
 * Public methods start asynchronous SDK requests that return a sequence number, and the SDK
 * answers later through DocumentCallback and SharedFileCallback. Those callbacks update the list
 * and notify the single IDocumentModelListener. Entering a folder takes two round trips, getList
 * and then importDocuments, both tracked by sequence in mImportSequenceToFolderId; the import
 * result caches the folder's documents and pushes it on mFolderPath. init must run first because
 * it registers both callbacks, and unInit detaches them and clears navigation state.
 */
package com.zego.zegosdk.manager.document;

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
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareManager;
import com.zego.zegosdk.manager.preference.ZegoPreferenceManager;
import com.zego.zegosdk.utils.ZegoJavaUtil;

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
 * Singleton with a private constructor, so every caller shares one document list and one folder
 * stack.
 */
public class ZegoDocumentManager extends RoomBaseManager {

    private static final String TAG = "ZegoDocumentManager";
    /**
     * Passed to onEnterFolder when getList or importDocuments returns sequence 0, which the code
     * treats as a request that was never started.
     */
    private static final int GET_SHARED_FILE_LIST_ERROR = -1;
    private static final long MAX_FILE_SIZE = 20 * 1024 * 1024;

    /**
     * Stays true from init or pullList until the next onGetMyDocuments result arrives. While it is
     * true, checkInitFlag holds back pullCallback.
     */
    private boolean requestUserDocumentsFlag = false; // 是否重新请求文件
    private IZegoDocumentCallback mDocumentCallback = new DocumentCallback();
    /**
     * Open requests waiting for onOpen, keyed by the sequence number that open returned; each
     * entry is removed once its answer has been delivered.
     */
    private SparseArray<IZegoAsyncActionCallback> mCallbackMap = new SparseArray<>();
    /**
     * addDocumentInner keeps ids unique here; opened and imported documents go to the head,
     * personal ones to the tail.
     */
    private List<ZegoDocumentWrapper> mDocumentWrapperList = new LinkedList<>();
    /**
     * Folder ids from outermost to current; the top is the folder read by
     * getCurrentOrgDirDocument*, and an empty stack means the root.
     */
    private Stack<String> mFolderPath = new Stack<>();
    /**
     * Display name stored for a folder id the first time enterFolder sees it; getParentFolderName
     * reads it for the top of the stack.
     */
    private Map<String, String> mFolderIdToParentFolderName = new HashMap<>();
    /**
     * Cached contents of each imported folder; when an id is present, enterFolder can skip the
     * network round trip.
     */
    private Map<String, List<ZegoDocumentWrapper>> mFolderIdToDocuments = new HashMap<>();
    /**
     * Pending request sequence to folder id; the same folder is stored first under the getList
     * sequence and then under the importDocuments sequence.
     */
    private SparseArray<String> mImportSequenceToFolderId = new SparseArray<>();
    private IDocumentModelListener mDocumentModelListener;
    /**
     * Non-null while a folder load is in flight; enterFolder ignores new calls until onEnterFolder
     * resets it.
     */
    private String mEnteringFolderId;
    private OnCloseListener mOnCloseListener;
    private String mDocumentUploadTarget = "";
    /**
     * Built in a field initializer with this, and it keeps the manager only through a weak
     * reference.
     */
    private IZegoSharedFileCallback mSharedFileCallback = new SharedFileCallback(
            this);
    /**
     * Set by pullList and completed once, either by onGetMyDocuments on error or by checkInitFlag
     * on success.
     */
    private IZegoAsyncActionCallback pullCallback;

    private ZegoDocumentManager() {

    }

    public static ZegoDocumentManager getInstance() {
        return Instance.INSTANCE;
    }

    @Override
    public void init() {

    }

    /**
     * Calls unInit first so a repeated init does not leave earlier callbacks or navigation state
     * behind. It sets the flag so that pullCallback is not completed before the personal list
     * arrives. The document list itself is kept; clearData empties it.
     */
    public void init(String documentUploadTarget) {
        Logger.printLog(TAG,
                "init() called with: documentUploadTarget = [" + documentUploadTarget + "]");
        unInit();
        mDocumentUploadTarget = documentUploadTarget;
        requestUserDocumentsFlag = true;
        ZegoDocument.getInstance().setCustomUploadTarget(mDocumentUploadTarget);
        ZegoDocument.getInstance().registerCallback(mDocumentCallback);
        ZegoSharedFile.getInstance().registerCallback(mSharedFileCallback);
    }

    @Override
    public void unInit() {
        Logger.printLog(TAG, "unInit() called");
        super.unInit();
        // Registering null detaches this manager from the SDK, so later answers are not delivered
        // here.
        ZegoDocument.getInstance().registerCallback(null);
        ZegoSharedFile.getInstance().registerCallback(null);
        mEnteringFolderId = null;
        mDocumentModelListener = null;
        mCallbackMap.clear();
        mFolderPath.clear();
        mFolderIdToParentFolderName.clear();
        mFolderIdToDocuments.clear();
    }

    @Override
    public void clearData() {
        mImportSequenceToFolderId.clear();
        mDocumentWrapperList.clear();
    }

    @Override
    public void clearCallbacks() {

    }

    /**
     * Reports completion with 0; an error of the personal list is reported by onGetMyDocuments
     * instead. pullCallback is called once and dropped.
     */
    private void checkInitFlag() {
        if (requestUserDocumentsFlag) {
            return;
        }
        if (pullCallback != null) {
            pullCallback.onComplete(0);
        }
        pullCallback = null;
    }

    /**
     * Replaces any callback still pending from an earlier pull; that earlier callback is never
     * completed.
     */
    public void pullList(IZegoAsyncActionCallback callback) {
        pullCallback = callback;
        requestUserDocumentsFlag = true;
        ZegoDocument.getInstance().getMyDocuments();
    }

    /**
     * A document counts as already open only when the courseware manager knows its id and the
     * wrapper is in the list; then the callback completes synchronously with 0 and no SDK call is
     * made.
     */
    public void openDocument(final String documentId,
                             final IZegoAsyncActionCallback callback) {
        ZegoDocumentWrapper wrapper = getOpenedDocument(documentId);
        if (wrapper != null) {
            callback.onComplete(0, wrapper);
        } else {
            openDocumentSdk(documentId, callback);
        }
    }

    /**
     * Returns the SDK sequence when the upload starts. Otherwise it returns 0 and reports through
     * onUploadDocument: -2000 when the file is missing, -2006 when it is larger than the
     * courseware size limit from preferences. For example, with a 20 MB limit, a 25 MB file gives
     * -2006 and no upload.
     */
    public int upload(String filePath, String fileName) {
        File file = new File(filePath);
        if (!file.exists()) {
            onUploadDocument(-2000, null);
        } else if (file.length() > ZegoPreferenceManager.getInstance().getLimitedCoursewareFilesize()) {
            onUploadDocument(-2006, null);
        } else {
            return ZegoDocument.getInstance().upload(filePath, fileName);
        }
        return 0;
    }

    /**
     * While another folder load is pending, the call is dropped without notification. For a cached
     * folder the id is pushed at once and success is reported synchronously; otherwise the
     * two-step load starts.
     */
    public void enterFolder(String folderId, String folderName) {
        if (mEnteringFolderId != null) {
            return;
        }
        mEnteringFolderId = folderId;
        if (!mFolderIdToParentFolderName.containsKey(folderId)) {
            mFolderIdToParentFolderName.put(folderId, folderName);
        }
        if (!mFolderIdToDocuments.containsKey(folderId)) {
            requestFolderData(folderId);
        } else {
            mFolderPath.push(mEnteringFolderId);
            onEnterFolder(0);
        }
    }

    /**
     * First step of loading a folder. The returned sequence is mapped to the folder id so that
     * onGetSharedFileList can tell which folder the listing belongs to.
     */
    public void requestFolderData(String folderId) {
        mEnteringFolderId = folderId;
        Logger.printLog(TAG,
                "requestFolderData() called with: folderId = [" + folderId + "]");
        ZegoRoomResourceToken tokenModel = ZegoRoom.getInstance().getResourceToken();
        int seq = ZegoSharedFile.getInstance().getList(folderId,
                tokenModel.token(), tokenModel.timestamp());
        if (seq == 0) {

            Logger.printLog(TAG, "requestFolderData folder :" + folderId + " failed");
            onEnterFolder(GET_SHARED_FILE_LIST_ERROR);
        }
        mImportSequenceToFolderId.put(seq, folderId);
    }

    /**
     * Pops one level and has the listener redraw through onMyDocumentListChanged; at the root
     * nothing happens and no notification is sent.
     */
    public void back() {
        Logger.printLog(TAG, "back,mFolderPath: " + mFolderPath);
        Logger.printLog(TAG, "back,mFolderPath.size(): " + mFolderPath.size());
        if (!mFolderPath.empty()) {
            mFolderPath.pop();
            if (null != mDocumentModelListener) {
                mDocumentModelListener.onMyDocumentListChanged();
            }
        }
    }

    public int close(String documentId) {
        return ZegoDocument.getInstance().close(documentId);
    }

    public int delete(String[] idList) {
        return ZegoDocument.getInstance().delete(idList);
    }

    /**
     * Sequence 0 means the SDK did not start the open, so the callback fails immediately with
     * -999999 instead of being stored.
     */
    private void openDocumentSdk(String documentId,
                                 IZegoAsyncActionCallback callback) {
        int seq = ZegoDocument.getInstance().open(documentId, 0);
        if (seq == 0) {
            Logger.printLog(TAG, "openDocument() returned: " + seq);
            callback.onComplete(-999999, "");
        } else {
            mCallbackMap.put(seq, callback);
        }
    }

    // 刷新当前层文件夹内容
    public void updateCurrentFolderData() {
        mImportSequenceToFolderId.clear();
        mFolderIdToDocuments.clear();
        List<String> folderList = new ArrayList<>(mFolderPath.size());

        if (!mFolderPath.empty()) {
            mEnteringFolderId = mFolderPath.peek(); // 入到了N层
            while (!mFolderPath.isEmpty()) {
                // Inserting at index 0 reverses the pop order, so the list runs from the outermost
                // folder inward.
                folderList.add(0, mFolderPath.pop()); // 将当前路径的文件夹出栈
            }
            for (String folderId : folderList) {
                mEnteringFolderId = folderId;
                requestFolderData(folderId);
                Logger.printLog(TAG, "updateCurrentFolderData,folder: " + folderId);
            }
        } else { // 入到了根目录
            mEnteringFolderId = null;
        }
    }

    /**
     * Deduplicates by id. An existing entry keeps its position, but its personal flag is
     * overwritten by the new wrapper's, so an opened document that also appears in the personal
     * list becomes personal. Returns true only when the wrapper was actually added.
     */
    private boolean addDocumentInner(ZegoDocumentWrapper wrapper, boolean toHead) {
        boolean documentExist = false;
        for (ZegoDocumentWrapper document : mDocumentWrapperList) {
            if (TextUtils.equals(wrapper.getId(), document.getId())) {
                // 文件已存在，不需要再加入到列表里面
                documentExist = true;
                document.setPersonalFile(wrapper.isPersonalFile());
                break;
            }
        }
        if (!documentExist) {
            if (toHead) {
                mDocumentWrapperList.add(0, wrapper);
            } else {
                mDocumentWrapperList.add(wrapper);
            }
        }
        return !documentExist;
    }

    private void deleteDocumentInner(String documentId) {
        for (ZegoDocumentWrapper document : mDocumentWrapperList) {
            if (TextUtils.equals(document.getId(), documentId)) {
                // The break is required: removing inside a for-each and then continuing would
                // throw ConcurrentModificationException. Only the first match is removed.
                mDocumentWrapperList.remove(document);
                break;
            }
        }
    }

    public void setOnCloseListener(OnCloseListener l) {
        mOnCloseListener = l;
    }

    public interface OnCloseListener {
        void onCloseSuccess(String documentId);

        void onCloseFailure(int code, String documentId);
    }

    public void getMyDocumentList() {
        ZegoDocument.getInstance().getMyDocuments();
    }

    public void setDocumentModelListener(IDocumentModelListener listener) {
        mDocumentModelListener = listener;
    }

    /**
     * Adds one extra slot when the current folder id has content, and
     * getCurrentOrgDirDocument(int) subtracts the same one. For example, folder "f1" holding 3
     * documents gives a count of 4, where index 0 maps to no document and indexes 1 to 3 map to
     * documents 0 to 2.
     */
    public int getCurrentOrgDirDocumentCount() {
        if (mFolderPath.empty()) {
            return 0;
        }
        String currentFolderId = mFolderPath.peek();
        int count = 0;
        if (ZegoJavaUtil.strHasContent(currentFolderId)) {
            count++;
        }
        if (mFolderIdToDocuments.get(currentFolderId) != null) {
            count = count + mFolderIdToDocuments.get(currentFolderId).size();
        }
        return count;
    }

    /**
     * Returns null at the root and for an index outside the folder after the one-slot shift.
     */
    public ZegoDocumentWrapper getCurrentOrgDirDocument(int index) {
        if (mFolderPath.empty()) {
            return null;
        }
        String folderId = mFolderPath.peek();
        List<ZegoDocumentWrapper> documents = mFolderIdToDocuments.get(folderId);
        if (ZegoJavaUtil.strHasContent(folderId)) {
            index = index - 1;
        }
        if (index < 0 || index >= documents.size()) {
            return null;
        }
        return documents.get(index);
    }

    /**
     * Searches only the folder on top of the stack, not the flat list.
     */
    public ZegoDocumentWrapper getCurrentOrgDirDocument(String documentId) {
        // 获取当前所在文件夹的课件
        if (mFolderPath.empty()) {
            return null;
        }
        String folderId = mFolderPath.peek();
        List<ZegoDocumentWrapper> documents = mFolderIdToDocuments.get(folderId);
        for (ZegoDocumentWrapper document : documents) {
            if (TextUtils.equals(document.getId(), documentId)) {
                return document;
            }
        }
        return null;
    }

    public ZegoDocumentWrapper getOpenedDocument(String documentId) {
        if (null != ZegoCoursewareManager.getInstance().getCoursewareByDocumentId(documentId)) {
            return getDocument(documentId);
        }
        return null;
    }

    /**
     * Linear scan that returns the first wrapper whose id equals documentId, or null.
     */
    public ZegoDocumentWrapper getDocument(String documentId) {
        for (ZegoDocumentWrapper document : mDocumentWrapperList) {
            if (document.getId().equals(documentId)) {
                return document;
            }
        }
        return null;
    }

    public ZegoDocumentWrapper getPersonalDocument(String documentId) {
        ZegoDocumentWrapper document = getDocument(documentId);
        if (document != null && document.isPersonalFile()) {
            return document;
        } else {
            return null;
        }
    }

    /**
     * The index counts only personal documents in list order. For example, in a list of [opened,
     * P1, opened, P2], index 1 returns P2, and index 2 returns null.
     */
    public ZegoDocumentWrapper getPersonalDocument(int index) {
        int dIndex = 0;
        for (int i = 0; i < mDocumentWrapperList.size(); i++) {
            ZegoDocumentWrapper wrapper = mDocumentWrapperList.get(i);
            if (wrapper.isPersonalFile()) {
                if (index == dIndex) {
                    return wrapper;
                }
                dIndex++;
            }
        }
        return null;
    }

    /**
     * Gives the bound for getPersonalDocument(int); it is recounted on each call.
     */
    public int getPersonalDocumentCount() {
        int count = 0;
        for (int i = 0; i < mDocumentWrapperList.size(); i++) {
            if (mDocumentWrapperList.get(i).isPersonalFile()) {
                count++;
            }
        }
        return count;
    }

    /**
     * A successful upload appends the new personal document at the tail. The listener hears both
     * success and failure, including the local codes -2000 and -2006 from upload.
     */
    private void onUploadDocument(int error, ZegoDocumentModel documentModel) {
        if (error == 0) {
            ZegoDocumentWrapper wrapper = new ZegoDocumentWrapper(documentModel);
            wrapper.setPersonalFile(true);
            addDocumentInner(wrapper, false);
        }
        if (null != mDocumentModelListener) {
            mDocumentModelListener.onUploadDocument(error);
        }
    }

    /**
     * Clears the pending marker so the next enterFolder is accepted, whatever the outcome, then
     * forwards the code.
     */
    private void onEnterFolder(int error) {
        mEnteringFolderId = null;
        if (null != mDocumentModelListener) {
            mDocumentModelListener.onImportDocument(error);
        }
    }

    /**
     * On error nothing changes and the listener is not notified. On success each model is merged
     * as personal at the tail.
     */
    private void onGetMyDocumentList(int error, ZegoDocumentModel[] documentList) {
        if (error != 0) {
            return;
        }
        for (ZegoDocumentModel model : documentList) {
            ZegoDocumentWrapper wrapper = new ZegoDocumentWrapper(model);
            wrapper.setPersonalFile(true);
            addDocumentInner(wrapper, false);
        }
        if (null != mDocumentModelListener) {
            mDocumentModelListener.onMyDocumentListChanged();
        }
    }

    /**
     * Removes the ids only on success, but notifies the listener in both cases.
     */
    private void onDeleteDocument(int error, String[] documentIdList) {
        if (error == 0) {
            for (String documentId : documentIdList) {
                deleteDocumentInner(documentId);
            }
        }
        if (null != mDocumentModelListener) {
            mDocumentModelListener.onDeleteDocument(error);
        }
    }

    /**
     * Each opened document is inserted at the head in turn, so the last in the array ends up
     * first; for example, [X, Y] makes the list start Y, X. An error or an empty array sends no
     * notification.
     */
    private void onGetOpenedDocumentList(int error,
                                         ZegoDocumentModel[] documentList) {
        if (error == 0 && documentList.length != 0) {
            for (ZegoDocumentModel model : documentList) {
                ZegoDocumentWrapper wrapper = new ZegoDocumentWrapper(model);
                addDocumentInner(wrapper, true);
            }
            if (null != mDocumentModelListener) {
                mDocumentModelListener.onOpenedDocumentListChanged();
            }
        }
    }

    /**
     * Merges the opened document at the head on success and a non-null wrapper; the listener hears
     * the code either way.
     */
    private void onOpenDocument(int error, ZegoDocumentWrapper wrapper) {
        if (error == 0) {
            if (wrapper != null) {
                addDocumentInner(wrapper, true);
            }
        }
        if (null != mDocumentModelListener) {
            mDocumentModelListener.onOpenDocument(error);
        }
    }

    /**
     * Second step of loading a folder: it hands the raw listing to importDocuments and maps the
     * new sequence to the same folder so that onImport can resolve it. A failed listing ends the
     * load through onEnterFolder with the SDK's code.
     */
    private void onGetSharedFileList(int seq, int error, String sharedFileInfo) {
        if (error == 0) {
            String folderId = mImportSequenceToFolderId.get(seq);
            Logger.printLog(TAG, "onGetSharedFileList,folderId: " + folderId);
            int newSeq = ZegoDocument.getInstance().importDocuments(folderId, sharedFileInfo);
            if (newSeq == 0) {
                onEnterFolder(GET_SHARED_FILE_LIST_ERROR);
            }
            mImportSequenceToFolderId.put(newSeq, folderId);
            Logger.printLog(TAG, "onGetSharedFileList,mImportSequenceToFolderId: " + mImportSequenceToFolderId);
        } else {
            Logger.printLog(TAG, "get shared file list failed. error:" + error);
            onEnterFolder(error);
        }
    }

    /**
     * Returns "" at the root. It can return null when the top folder reached the stack without
     * enterFolder recording its name.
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
     * Inner (non-static) class, so each SDK answer updates the manager's fields directly.
     */
    private class DocumentCallback implements IZegoDocumentCallback {

        @Override
        public void onUpload(int seq, int errorCode, ZegoDocumentModel zegoDocumentModel) {
            Logger.printLog(TAG,
                    "onUpload() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], model = [" + zegoDocumentModel + "]");
            onUploadDocument(errorCode, zegoDocumentModel);
        }

        @Override
        public void onImport(int seq, int error,
                             ZegoDocumentModel[] documentModels) {
            Logger.printLog(TAG,
                    "onImport() called with: seq = [" + seq + "], error = [" + error + "], models = [" + documentModels + "]");
            // On success every model is both cached for its folder and merged at the head of the
            // flat list. The folder is pushed unless it is already on top, so a refresh of the
            // current folder does not duplicate it, and the sequence entry is removed.
            // onEnterFolder runs for success and failure alike.
            if (error == 0) {
                List<ZegoDocumentWrapper> list = new ArrayList<>();
                for (ZegoDocumentModel model : documentModels) {
                    ZegoDocumentWrapper wrapper = new ZegoDocumentWrapper(model);
                    list.add(wrapper);
                    addDocumentInner(wrapper, true);
                }

                String folderId = mImportSequenceToFolderId.get(seq);
                mFolderIdToDocuments.put(folderId, list);
                if (mFolderPath.empty()
                        || !mFolderPath.peek().equals(folderId)) {
                    mFolderPath.push(folderId);
                }
                mImportSequenceToFolderId.remove(seq);
            }
            onEnterFolder(error);
        }

        @Override
        public void onGetMyDocuments(int seq, int error,
                                     ZegoDocumentModel[] documentModels) {
            Logger.printLog(TAG,
                    "onGetMyDocuments() called with: seq = [" + seq + "], errorCode = [" + error + "], documentList = [" + Arrays.toString(documentModels) + "]");
            // The merge runs before the flag is cleared, so the list is up to date when
            // pullCallback completes.
            onGetMyDocumentList(error, documentModels);
            requestUserDocumentsFlag = false;
            // An error goes to the pending pull callback directly, because checkInitFlag would
            // only report 0.
            if (error != 0 && pullCallback != null) {
                pullCallback.onComplete(error);
                pullCallback = null;
            } else {
                checkInitFlag();
            }
        }

        @Override
        public void onDelete(int seq, int error, String[] documentIdList) {
            Logger.printLog(TAG,
                    "onDelete() called with: seq = [" + seq + "], errorCode = [" + error + "], documentIdList = [" + Arrays.toString(documentIdList) + "]");
            onDeleteDocument(error, documentIdList);
        }

        @Override
        public void onGetOpenedList(int seq, int error,
                                    ZegoDocumentModel[] documentModels) {
            Logger.printLog(TAG,
                    "onGetOpenedList() called with: seq = [" + seq + "], errorCode = [" + error + "], documentList = [" + Arrays.toString(documentModels) + "]");
            // checkInitFlag reports completion here only if the personal list has already arrived;
            // otherwise onGetMyDocuments does it.
            onGetOpenedDocumentList(error, documentModels);
            checkInitFlag();
        }

        @Override
        public void onOpen(int seq, int errorCode, ZegoDocumentModel zegoDocumentModel) {
            // The wrapper stays null when the SDK sends no model, and the per-request callback
            // then receives null.
            Logger.printLog(TAG, "onOpen() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], model = [" + zegoDocumentModel + "]");
            ZegoDocumentWrapper wrapper = null;
            if (null != zegoDocumentModel) {
                wrapper = new ZegoDocumentWrapper(zegoDocumentModel);
            }
            onOpenDocument(errorCode, wrapper);
            // The listener is notified before the caller's own callback, and the entry is removed
            // so that each open request is answered once.
            IZegoAsyncActionCallback callback = mCallbackMap.get(seq);
            if (null != callback) {
                callback.onComplete(errorCode, wrapper);
                mCallbackMap.remove(seq);
            }
        }

        @Override
        public void onClose(int seq, int errorCode, String documentId) {
            Logger.printLog(TAG, "onClose() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], documentId = [" + documentId + "]");
            // 如果已经被closed，也认为是成功
            if (errorCode == 0 || errorCode == 90001101) {
                if (null != mOnCloseListener) {
                    mOnCloseListener.onCloseSuccess(documentId);
                }
            } else {
                if (null != mOnCloseListener) {
                    mOnCloseListener.onCloseFailure(errorCode, documentId);
                }
            }
        }

        @Override
        public void onFlipPage(int seq, int errorCode, String documentId, int targetPage) {
            Logger.printLog(TAG, "onFlipPage() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], documentId = [" + documentId + "], targetPage = [" + targetPage + "]");
        }

        @Override
        public void onAddOperator(int seq, int errorCode, String documentId, String userId, int permissions) {
            Logger.printLog(TAG, "onAddOperator() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], documentId = [" + documentId + "], userId = [" + userId + "], permissions = [" + permissions + "]");

        }

        @Override
        public void onRemoveOperator(int seq, int errorCode, String documentId, String userId) {
            Logger.printLog(TAG, "onRemoveOperator() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], documentId = [" + documentId + "], userId = [" + userId + "]");

        }

        @Override
        public void onSetPermissions(int seq, int errorCode, String documentId, String userId, int permissions) {
            Logger.printLog(TAG, "onSetPermissions() called with: seq = [" + seq + "], errorCode = [" + errorCode + "], documentId = [" + documentId + "], userId = [" + userId + "], permissions = [" + permissions + "]");

        }

        @Override
        public void onOpened(ZegoDocumentModel zegoDocumentModel) {
            Logger.printLog(TAG, "onOpened() called with: model = [" + zegoDocumentModel + "]");
            ZegoDocumentWrapper wrapper = new ZegoDocumentWrapper(zegoDocumentModel);
            onOpenDocument(0, wrapper);
        }

        @Override
        public void onClosed(String documentId) {
            Logger.printLog(TAG, "onClosed() called with: documentId = [" + documentId + "]");
        }

        @Override
        public void onPageFlipped(String documentId, int targetPage) {
            Logger.printLog(TAG, "onPageFlipped() called with: documentId = [" + documentId + "], targetPage = [" + targetPage + "]");

        }

        @Override
        public void onOperatorAdded(String documentId, String userId, int permissions) {
            Logger.printLog(TAG, "onOperatorAdded() called with: documentId = [" + documentId + "], userId = [" + userId + "], permissions = [" + permissions + "]");

        }

        @Override
        public void onOperatorRemoved(String documentId, String userId) {
            Logger.printLog(TAG, "onOperatorRemoved() called with: documentId = [" + documentId + "], userId = [" + userId + "]");
        }

        @Override
        public void onPermissionsChanged(String documentId, String userId, int permissions) {
            Logger.printLog(TAG, "onPermissionsChanged() called with: documentId = [" + documentId + "], userId = [" + userId + "], permissions = [" + permissions + "]");

        }
    }

    /**
     * Receives result codes from the handlers above, with 0 meaning success, and change
     * notifications that carry no data; it reads the manager's getters to refresh.
     */
    public interface IDocumentModelListener {

        void onImportDocument(int error);

        void onUploadDocument(int error);

        void onDeleteDocument(int error);

        void onMyDocumentListChanged();

        void onOpenedDocumentListChanged();

        void onOpenDocument(int error);

    }

    /**
     * Holder idiom: the JVM creates INSTANCE when getInstance first touches this class, and class
     * initialization is thread-safe.
     */
    private static class Instance {
        private static final ZegoDocumentManager INSTANCE = new ZegoDocumentManager();
    }

    private static class SharedFileCallback implements IZegoSharedFileCallback {

        /**
         * Weak, so a registered SDK callback does not keep the manager strongly reachable; once it
         * has been collected, answers are dropped.
         */
        private WeakReference<ZegoDocumentManager> mDocumentManager;

        SharedFileCallback(ZegoDocumentManager documentManager) {
            mDocumentManager = new WeakReference<>(documentManager);
        }

        @Override
        public void onGetList(int seq, int error, String sharedFileInfo) {
            Logger.printLog(TAG,
                    "onGetList() called with: seq = [" + seq + "], error = [" + error + "], jsonResult = [" + sharedFileInfo + "]");
            ZegoDocumentManager documentManager = mDocumentManager.get();
            if (null != documentManager) {
                documentManager.onGetSharedFileList(seq, error, sharedFileInfo);
            }
        }
    }
}
