/*
 * Presenter for the document panel: it forwards view actions to the document, courseware and
 * whiteboard manager singletons and turns their callbacks into view updates. registerCallback
 * attaches it to those managers and unRegisterCallback detaches every listener again. The most
 * involved path is closing a document. closeDocument records a bit mask per courseware module and
 * starts up to three teardowns at once. Each success listener clears its own bit through an
 * id-to-module map, and once the mask reaches zero, checkCloseDocumentFlag chooses which
 * courseware becomes active and drops the module's entries.
 */
package com.zego.videoconference.business.document;

import android.text.TextUtils;
import android.util.LongSparseArray;

import com.zego.documentplugin.ZegoDocumentManager;
import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.videoconference.business.BasePresenter;
import com.zego.videoconference.business.activity.meeting.MeetingPresenter;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.videoconference.model.courseware.ZegoCoursewareViewModel;
import com.zego.videoconference.model.courseware.ZegoCoursewareWrapper;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.videoconference.model.user.ZegoUserManager;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.zegosdk.IZegoAsyncActionCallback;
import com.zego.zegosdk.Logger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * 文档模块 Presenter
 */
public class ZegoDocumentPresenter extends BasePresenter<ZegoDocumentContract.View> implements ZegoDocumentContract.Presenter, ZegoDocumentManager.IDocumentModelListener, ZegoCoursewareManager.ICoursewareModelListener {

    private static final String TAG = "ZegoDocumentPresenter";
    
    /**
     * Used only by hideDocumentFragment; when it is null, hiding does nothing here.
     */
    private ZegoDocumentContract.IDocumentFragmentListener mFragmentListener;

    /**
     * Links the view to this presenter and records the parent presenter; manager listeners are
     * attached later in registerCallback, not here.
     */
    public ZegoDocumentPresenter(ZegoDocumentContract.View documentView, MeetingPresenter presenter,
                                 ZegoDocumentContract.IDocumentFragmentListener listener) {
        documentView.setPresenter(this);
        setParentPresenter(presenter);
        mFragmentListener = listener;
    }

    /**
     * Makes this presenter the model listener of the document and courseware managers and installs
     * the three teardown listeners. The document close listener is installed only here, while
     * closeDocument installs the courseware and whiteboard ones again itself.
     */
    @Override
    public void registerCallback() {
        ZegoDocumentManager.getInstance().setDocumentModelListener(this);
        ZegoCoursewareManager.getInstance().setCoursewareModelListener(this);

        ZegoCoursewareManager.getInstance().setOnDestroyListener(mCoursewareDestroyListener);
        ZegoWhiteboardManager.getInstance().setOnDestroyListener(mWhiteboardDestroyListener);
        ZegoDocumentManager.getInstance().setOnCloseListener(mDocumentCloseListener);
    }

    /**
     * Passes null for every listener set in registerCallback; entries recorded for closes already
     * in progress stay in the maps.
     */
    @Override
    public void unRegisterCallback() {
        ZegoDocumentManager.getInstance().setDocumentModelListener(null);
        ZegoCoursewareManager.getInstance().setCoursewareModelListener(null);

        ZegoCoursewareManager.getInstance().setOnDestroyListener(null);
        ZegoWhiteboardManager.getInstance().setOnDestroyListener(null);
        ZegoDocumentManager.getInstance().setOnCloseListener(null);
    }

    @Override
    public void showDocumentFragment() {
        // The upload layout is hidden before the list is shown, so the panel opens on the document
        // list.
        getView().hideUploadLayout();
        getView().showMyDocumentList();
    }

    @Override
    public void hideDocumentFragment() {
        if (mFragmentListener != null) {
            mFragmentListener.onHideDocumentFragment();
        }
    }

    @Override
    public void hideUploadLayout() {
        getView().hideUploadLayout();
    }

    @Override
    public void getMyDocumentList() {
        ZegoDocumentManager.getInstance().getMyDocumentList();
    }

    @Override
    public void uploadDocument(String filePath, String folderId) {
        // The progress shown here is hidden again in onUploadDocument.
        getView().showUploadFileProgress(true);
        ZegoDocumentManager.getInstance().upload(filePath, folderId);
    }

    @Override
    public void openDocument(String docId) {
        // The method either activates an existing courseware or opens a new one. If the document
        // manager lists the document as opened and a courseware exists for it, or the courseware
        // manager reports a pending-open state of 2, switchDocument runs with external sharing on.
        // Otherwise the document's courseware is opened asynchronously.
        Logger.printLog(TAG, "openDocument(), doc id [" + docId + "]");

        final ZegoDocumentManager docMgr = ZegoDocumentManager.getInstance();
        if (docMgr.getOpenedDocument(docId) != null
                && ZegoCoursewareManager.getInstance().getCoursewareByDocumentId(docId) != null) {
            switchDocument(docId, true);
        } else {
            int pendingOpenState = ZegoCoursewareManager.getInstance().getPendingOpenCoursewareState(docId);
            if (pendingOpenState == 2) {
                switchDocument(docId, true);
            } else {
                // The document is taken from the user's own document list, not the opened list,
                // since no courseware is in use for it yet.
                final ZegoDocumentWrapper doc = docMgr.getMyDocument(docId);

                // type 1: PPT
                if (doc.getType() == ZegoCoursewareViewModel.TYPE_PPT) {
                    // PPT documents get the extra opening dialog on top of the ordinary progress
                    // indicator; the callback below hides both.
                    getView().showOpenPPTDialog(true);
                }
                getView().showOpenDocumentProgress(true);
                ZegoCoursewareManager.getInstance().openCourseware(docId, new IZegoAsyncActionCallback() {
                    @Override
                    public void onComplete(int i, Object... objects) {
                        Logger.printLog(TAG, "openCourseware onComplete() called with: errorCode = [" + i + "], extra = [" + objects + "]");
                        // Both indicators are hidden for every result. Code 0 reports completion
                        // to the view, -200 ends without feedback, and any other code shows the
                        // open error toast.
                        getView().showOpenPPTDialog(false);
                        getView().showOpenDocumentProgress(false);
                        if (i == 0) {
                            getView().onOpenComplete(docId);
                            Logger.printLog(TAG, "onComplete() called with: errorCode = [" + i + "], extra = [" + objects + "]");
                        } else if (i != -200) {
                            getView().showOpenDocumentErrorToast(i);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void deleteDocument(String docId) {
        // The manager takes an array, so the single id is wrapped in one; the progress shown here
        // is hidden in onDeleteDocument.
        getView().showDeleteDocumentProgress(true);
        String[] docIds = {docId};
        ZegoDocumentManager.getInstance().delete(docIds);
    }

    ////////////////////////////////////////////////////////////////////
    /////////////////////////  Destroy Callback  /////////////////////////
    ////////////////////////////////////////////////////////////////////
    private static final int MAX_RETRY_COUNT = 4;

    /**
     * One counter serves every module being closed, and any courseware destroy success resets it.
     */
    private int mCoursewareRetryCount = 0;
    private ZegoCoursewareManager.OnDestroyListener mCoursewareDestroyListener = new ZegoCoursewareManager.OnDestroyListener() {
        @Override
        public void onDestroySuccess(long moduleId, long containerId, String extra) {
            Logger.printLog(TAG, "[" + Long.toString(moduleId) + ", " + Long.toString(containerId)
                    + "] onDestroySuccess");

            // A module with no pending-close entry was not closed through closeDocument, so the
            // event is ignored and the retry counter keeps its value.
            Object flagsObj = mPendingCloseDocument.get(moduleId);
            if (flagsObj == null) {
                return;
            }

            mCoursewareRetryCount = 0;
            // The progress indicator is hidden on the first teardown success, even while the
            // whiteboard or document bit is still set.
            getView().showDeleteDocumentProgress(false);
            int flags = ((Integer) flagsObj).intValue();

            // The whiteboard and document bits are kept, so a mask of 7 becomes 6.
            flags &= 0xFE; // clear courseware flag
            mPendingCloseDocument.put(moduleId, flags);

            checkCloseDocumentFlag(moduleId);
        }

        @Override
        public void onDestroyFailure(int error, long moduleId) {
            Logger.printLog(TAG, "[" + Long.toString(moduleId) + "] onDestroyFailure, error:" + Integer.toString(error));

            // The retry counters are shared by every module closing at the same time. A failure
            // with the count above 4 gives up: counts 0 to 4 retry, so there are at most five
            // retries. Giving up clears the courseware flag, so the close can still complete and
            // the module can be closed again.
            if (mCoursewareRetryCount > MAX_RETRY_COUNT) {
                mCoursewareRetryCount = 0;
                getView().showDeleteDocumentProgress(false);
                Object flagsObj = mPendingCloseDocument.get(moduleId);
                if (flagsObj != null) {
                    mPendingCloseDocument.put(moduleId, ((Integer) flagsObj).intValue() & 0xFE);
                    checkCloseDocumentFlag(moduleId);
                }
            } else {
                mCoursewareRetryCount++;
                // Retries by destroying again; the result comes back through this same listener.
                ZegoCoursewareManager.getInstance().destroy(moduleId);
            }
        }
    };

    /**
     * Shared across modules like the courseware counter; any whiteboard destroy success resets it.
     */
    private int mWhiteboardRetryCount = 0;
    private ZegoWhiteboardManager.OnDestroyListener mWhiteboardDestroyListener = new ZegoWhiteboardManager.OnDestroyListener() {
        @Override
        public void onDestroySuccess(long moduleId) {
            Logger.printLog(TAG, "[" + Long.toString(moduleId) + "] onDestroySuccess");

            mWhiteboardRetryCount = 0;
            getView().showDeleteDocumentProgress(false);

            // Resolves the whiteboard back to the module being closed. A whiteboard with no
            // mapping leaves parentModuleId at 0, and then no flag is touched.
            long parentModuleId = 0;
            if (mWhiteboardIdToModuleId.indexOfKey(moduleId) >= 0) {
                parentModuleId = (Long) mWhiteboardIdToModuleId.get(moduleId);
                // The mapping is removed, so a repeated success for the same whiteboard finds
                // nothing and clears no bit a second time.
                mWhiteboardIdToModuleId.remove(moduleId);
            }

            if (parentModuleId != 0) {
                int flags = ((Integer) mPendingCloseDocument.get(parentModuleId)).intValue();

                // The courseware and document bits are kept, so a mask of 6 becomes 4.
                flags &= 0xfd; // clear whiteboard flag
                mPendingCloseDocument.put(parentModuleId, flags);

                checkCloseDocumentFlag(parentModuleId);
            }
        }

        @Override
        public void onDestroyFailure(int error, long moduleId) {
            Logger.printLog(TAG, "[" + Long.toString(moduleId) + "] onDestroyFailure");

            // Giving up here only resets the counter and hides progress. Unlike the courseware
            // listener, it leaves the whiteboard bit and its mapping in place.
            if (mWhiteboardRetryCount > MAX_RETRY_COUNT) {
                mWhiteboardRetryCount = 0;
                getView().showDeleteDocumentProgress(false);
            } else {
                mWhiteboardRetryCount++;
                ZegoWhiteboardManager.getInstance().destroy(moduleId);
            }
        }
    };

    /**
     * Shared across modules like the other two counters; any document close success resets it.
     */
    private int mDocumentRetryCount = 0;
    private ZegoDocumentManager.OnCloseListener mDocumentCloseListener = new ZegoDocumentManager.OnCloseListener() {
        @Override
        public void onCloseSuccess(String docId) {
            Logger.printLog(TAG, "[" + docId + "] onCloseSuccess");
            mDocumentRetryCount = 0;
            getView().showDeleteDocumentProgress(false);
            long parentModuleId = 0;
            // Resolves the document back to its module and removes the mapping, so the bit is
            // cleared at most once per close.
            if (mDocumentIdToModuleId.containsKey(docId)) {
                parentModuleId = mDocumentIdToModuleId.get(docId);
                mDocumentIdToModuleId.remove(docId);
            }

            if (parentModuleId != 0) {
                int flags = ((Integer) mPendingCloseDocument.get(parentModuleId)).intValue();
                // If this is the last bit left, a mask of 4 becomes 0, which lets
                // checkCloseDocumentFlag finish the close.
                flags &= 0xfb; // clear document flag
                mPendingCloseDocument.put(parentModuleId, flags);

                checkCloseDocumentFlag(parentModuleId);
            }
        }

        @Override
        public void onCloseFailure(int error, String docId) {
            Logger.printLog(TAG, "[" + docId + "] onCloseFailure, error:" + Integer.toString(error));
            // Once the retries run out, the document bit stays set, as in the whiteboard listener.
            if (mDocumentRetryCount > MAX_RETRY_COUNT) {
                mDocumentRetryCount = 0;
                getView().showDeleteDocumentProgress(false);
            } else {
                mDocumentRetryCount++;
                ZegoDocumentManager.getInstance().close(docId);
            }
        }
    };

    /**
     * Lets document close callbacks, which carry only a document id, find the module they belong
     * to.
     */
    private Map<String, Long> mDocumentIdToModuleId = new HashMap<>();
    /**
     * Lets whiteboard destroy callbacks find their module; closeDocument fills it before the
     * destroy call starts.
     */
    private LongSparseArray mWhiteboardIdToModuleId = new LongSparseArray<>();
    /**
     * Keeps the document id that closeDocument was called with, so checkCloseDocumentFlag can
     * compare it with the active document.
     */
    private LongSparseArray mModuleIdToDocumentId = new LongSparseArray<>();
    /**
     * Holds the remaining teardown bits per module; an existing entry means a close for that
     * module is in progress. These arrays are raw, so every read needs a cast.
     */
    private LongSparseArray mPendingCloseDocument = new LongSparseArray<>();

    /**
     * Does nothing until every bit for the module is cleared. If the active id is then empty or
     * equals the closed document's id, it activates the courseware at position 0, shared
     * externally only while the room's sharing status is SHARING_FOLLOW. If no courseware is left,
     * it activates a blank one instead. Finally it drops the module's entries, so closeDocument
     * can handle that module again.
     */
    private void checkCloseDocumentFlag(long moduleId) {
        // Each caller writes this entry just before the call, so the lookup finds it.
        int flags = ((Integer) mPendingCloseDocument.get(moduleId)).intValue();
        if (flags == 0) {
            final ZegoDocumentManager docMgr = ZegoDocumentManager.getInstance();
            String docId = (String) mModuleIdToDocumentId.get(moduleId);
            String activeDocId = docMgr.getActiveOpenedDocumentId();
            if (activeDocId.isEmpty() || TextUtils.equals(docId, activeDocId)) {
                final ZegoCoursewareManager courseMgr = ZegoCoursewareManager.getInstance();
                ZegoCoursewareWrapper courseware = courseMgr.getCoursewareByPosition(0);
                if (courseware != null) {
                    long coursewareId = courseware.getId();
                    boolean needSharedExternal = false;
                    if (ZegoRoomManager.getInstance().getCurrentSharingStatus() == ZegoRoomManager.SHARING_FOLLOW) {
                        needSharedExternal = true;
                    }

                    courseMgr.activeCourseware(coursewareId, true, needSharedExternal);
                } else {
                    courseMgr.activeBlankCourseware();
                }
            }

            mPendingCloseDocument.remove(moduleId);
            mModuleIdToDocumentId.remove(moduleId);
        }
    }

    @Override
    public void closeDocument(String docId) {
        final ZegoCoursewareManager courseMgr = ZegoCoursewareManager.getInstance();
        ZegoCoursewareWrapper courseware = courseMgr.getCoursewareByDocumentId(docId);

        if (courseware == null) {
            return;
        } else {
            long moduleId = courseware.getId();
            boolean pendingClose = mPendingCloseDocument.indexOfKey(moduleId) >= 0;
            if (pendingClose) {
                return;
            }

            getView().showDeleteDocumentProgress(true);

            // bit 1: courseware, bit 2: whiteboard, bit 4: document
            int flags = 1;
            // Example: a courseware with a canvas and a document ends with 1|2|4 = 7, and one with
            // only a document gets 5.
            if (courseware.withCanvas()) {
                flags |= 2;
            }

            if (courseware.hasDocument()) {
                flags |= 4;
            }

            // Entries are recorded before any teardown starts, so a callback that arrives during
            // the calls below finds them.
            mPendingCloseDocument.put(moduleId, flags);
            mModuleIdToDocumentId.put(moduleId, docId);

            // The listeners are set again right before each teardown, so the results go to this
            // presenter's listeners.
            courseMgr.setOnDestroyListener(mCoursewareDestroyListener);
            courseMgr.destroy(courseware.getId());

            // withCanvas and hasDocument are checked again here and must agree with the bits set
            // above; a bit whose teardown never starts is never cleared.
            if (courseware.withCanvas()) {
                ZegoWhiteboardManager whiteboardMgr = ZegoWhiteboardManager.getInstance();
                long whiteboardId = courseware.getWhiteboard().getId();

                mWhiteboardIdToModuleId.put(whiteboardId, moduleId);

                whiteboardMgr.setOnDestroyListener(mWhiteboardDestroyListener);
                whiteboardMgr.destroy(whiteboardId);
            }

            if (courseware.hasDocument()) {
                // The map key is the same id handed to close, so the close callback can find the
                // module by it.
                mDocumentIdToModuleId.put(courseware.getDocumentId(), moduleId);
                ZegoDocumentManager.getInstance().close(courseware.getDocumentId());
            }
        }
    }

    @Override
    public void switchDocument(String docId, boolean needExternalSharing) {
        // Does nothing when the document has no courseware. In share-follow room mode, the
        // activation is skipped only when the sharing status is SHARING_FOLLOW and the document is
        // already active; otherwise even an already active document is activated again. In any
        // other mode, the courseware is activated only when its document is not the active one.
        Logger.printLog(TAG, "switchDocument() called with: docId = [" + docId + "], sharing = [" + needExternalSharing + "]");

        final ZegoCoursewareManager courseMgr = ZegoCoursewareManager.getInstance();
        ZegoCoursewareWrapper courseware = courseMgr.getCoursewareByDocumentId(docId);

        if (courseware == null) {
            return;
        } else {
            if (ZegoRoomManager.getInstance().getRoomMode() == ZegoRoomManager.MODE_SHARE_FOLLOW) {
                if (ZegoRoomManager.getInstance().getCurrentSharingStatus() == ZegoRoomManager.SHARING_FOLLOW) {
                    String activeDocumentId = getActiveOpenedDocumentId();
                    if (TextUtils.equals(activeDocumentId, courseware.getDocumentId())) {
                        return;
                    }
                }

                courseMgr.activeCourseware(courseware.getId(), true, needExternalSharing);
            } else {
                String activeDocumentId = getActiveOpenedDocumentId();
                if (!TextUtils.equals(activeDocumentId, courseware.getDocumentId())) {
                    courseMgr.activeCourseware(courseware.getId(), true, needExternalSharing);
                }
            }
        }
    }

    @Override
    public void enterFolder(String folderId, String folderName) {
        // Blocks uploads and shows import progress; onImportDocument hides that progress when the
        // result arrives.
        getView().hideUploadLayout();
        getView().enableUploadFile(false);
        getView().showImportDocumentProgress(true);
        ZegoDocumentManager.getInstance().enterFolder(folderId, folderName);
    }

    @Override
    public void back() {
        // The shared-folder check runs after back(), so uploads are enabled according to the
        // folder reached.
        ZegoDocumentManager.getInstance().back();
        getView().enableUploadFile(!isInSharedFolder());
    }

    @Override
    public void onMyDocumentListChanged() {
        getView().notifyMyDocumentListChanged();
    }

    @Override
    public void onOpenedDocumentListChanged() {
        getView().notifyOpenedDocumentListChanged();
    }

    @Override
    public void onUploadDocument(int currCount, int totalCount) {
        getView().showUploadFileProgress(false);
        getView().notifyUploadDocument(currCount, totalCount);
    }

    @Override
    public void onOpenDocument(int errorCode) {
        // Hides the same two indicators as the openCourseware callback; the error code is not
        // used.
        getView().showOpenDocumentProgress(false);
        getView().showOpenPPTDialog(false);
    }

    @Override
    public void onImportDocument(int errorCode) {
        // On success the list refreshes and uploads stay as enterFolder left them. On failure,
        // uploads are enabled again outside the shared folder and the error toast is shown.
        getView().showImportDocumentProgress(false);
        if (errorCode == 0) {
            getView().notifyMyDocumentListChanged();
        } else {
            if (!isInSharedFolder()) {
                getView().enableUploadFile(true);
            }
            getView().showImportDocumentErrorToast(errorCode);
        }
    }

    @Override
    public void onDeleteDocument(int errorCode) {
        getView().showDeleteDocumentProgress(false);
        getView().notifyDeleteDocument(errorCode);
    }

    @Override
    public void onActiveOpenedDocumentIdChanged() {
        getView().notifyActiveOpenedDocumentChanged();
    }

    /**
     * Courseware creation and destruction are reported to the view as the opening and closing of
     * the related document.
     */
    @Override
    public void onCreateCourseware(String documentId) {
        getView().notifyOpenDocument(documentId);
    }

    @Override
    public void onDestroyCourseware(String documentId) {
        getView().notifyCloseDocument(documentId);
    }

    @Override
    public void onGetCoursewareList() {
        getView().notifyOpenedDocumentListChanged();
    }

    @Override
    public int getMyDocumentCount() {
        return ZegoDocumentManager.getInstance().getMyDocumentCount();
    }

    @Override
    public ZegoDocumentWrapper getMyDocument(int index) {
        return ZegoDocumentManager.getInstance().getMyDocument(index);
    }

    @Override
    public ZegoDocumentWrapper getMyDocument(String docId) {
        return ZegoDocumentManager.getInstance().getMyDocument(docId);
    }

    /**
     * Opened documents are counted and indexed by courseware, which matches getOpenedDocument and
     * isDocumentOpened.
     */
    @Override
    public int getOpenedDocumentCount() {
        int openedCount = ZegoCoursewareManager.getInstance().getCoursewareCount();
        Logger.printLog(TAG, "courseware count:" + openedCount);
        return openedCount;
    }

    /**
     * The index is a courseware position, in the same range that getOpenedDocumentCount reports.
     */
    @Override
    public ZegoDocumentWrapper getOpenedDocument(int index) {
        ZegoCoursewareWrapper courseware = ZegoCoursewareManager.getInstance().getCoursewareByPosition(index);
        ZegoDocumentWrapper document = courseware.getDocument();
        Logger.printLog(TAG, "getOpenedDocument for " + index + " , got [" + document + "]");
        return document;
    }

    /**
     * Checks only for a courseware, whereas openDocument also requires the document manager to
     * list the document as opened.
     */
    @Override
    public boolean isDocumentOpened(String docId) {
        return ZegoCoursewareManager.getInstance().getCoursewareByDocumentId(docId) != null;
    }

    @Override
    public String getActiveOpenedDocumentId() {
        return ZegoDocumentManager.getInstance().getActiveOpenedDocumentId();
    }

    @Override
    public boolean checkUserDocumentPermission() {
        return ZegoUserManager.getInstance().getUserModel().hasPermission();
    }

    @Override
    public boolean isShareFolderVisible() {
        return ZegoDocumentManager.getInstance().isShareFolderVisible();
    }

    @Override
    public boolean isInSharedFolder() {
        return ZegoDocumentManager.getInstance().isInSharedFolder();
    }

    @Override
    public String getParentFolderName() {
        return ZegoDocumentManager.getInstance().getParentFolderName();
    }

}
