/*
 * Drives the in-meeting document panel by passing user actions to the document, courseware and
 * room singletons and turning their callbacks into view updates. The presenter is itself the
 * listener for both the document and courseware managers, set in registerCallback and cleared in
 * unRegisterCallback. Opening a document either creates its courseware when none exists or
 * switches room sharing to the existing one. Progress indicators are shown before a request and
 * hidden in the matching callback. List queries read straight from the document manager, and the
 * presenter holds no state of its own.
 */
package com.zego.videoconference.business.file;

import com.zego.videoconference.business.BasePresenter;
import com.zego.videoconference.business.activity.meeting.MeetingPresenter;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareManager;
import com.zego.zegosdk.manager.cmodule.courseware.ZegoCoursewareWrapper;
import com.zego.zegosdk.manager.document.ZegoDocumentManager;
import com.zego.zegosdk.manager.document.ZegoDocumentWrapper;
import com.zego.zegosdk.manager.room.ZegoRoomManager;

public class ZegoFilePresenter extends BasePresenter<ZegoFileContract.View>
        implements ZegoFileContract.Presenter, ZegoDocumentManager.IDocumentModelListener, ZegoCoursewareManager.ICoursewareListener {
    private static final String TAG = "ZegoFilePresenter";

    public ZegoFilePresenter(ZegoFileContract.View view, MeetingPresenter parent) {
        view.setPresenter(this);
        setParentPresenter(parent);
    }

    @Override
    public void registerCallback() {
        ZegoDocumentManager.getInstance().setDocumentModelListener(this);
        ZegoCoursewareManager.getInstance().registerCallback(this);
    }

    @Override
    public void unRegisterCallback() {
        ZegoDocumentManager.getInstance().setDocumentModelListener(null);
        ZegoCoursewareManager.getInstance().registerCallback(null);
    }

    @Override
    public void uploadDocument(String filePath, String folderId) {
        // 1. 上传文件
        // 1. Upload files

        getView().showUploadFileProgress(true);
        // The progress shown above is hidden in onUploadDocument, which also passes err to the
        // view.
        ZegoDocumentManager.getInstance().upload(filePath, folderId);
    }

    // 2. 打开文件
    // 2. Open files
    @Override
    public void openFile(String docId) {
        Logger.printLog(TAG, "openFile(), doc id [" + docId + "]");

        ZegoDocumentManager documentModel = ZegoDocumentManager.getInstance();
        ZegoCoursewareManager courseWareModel = ZegoCoursewareManager.getInstance();

        // This lookup chooses the path, the same one isDocumentOpened uses: no courseware means
        // the document must be opened, while an existing one only needs to be shared.
        ZegoCoursewareWrapper courseWare = courseWareModel.getCoursewareByDocumentId(docId);

        // 2.1 如果课件不存在: 打开课件
        // 2.1 If the courseware does not exist: open it
        if (courseWare == null) {
            // Looks in the current organisation folder first, then among personal documents.
            ZegoDocumentWrapper documentWrapper = documentModel.getCurrentOrgDirDocument(docId);
            if (documentWrapper == null) {
                documentWrapper = documentModel.getPersonalDocument(docId);
            }

            // PPT 文档显示专门的进度框
            // PPT documents show a dedicated progress dialog

            if (documentWrapper.getType() == 1) {
                getView().showOpenPPTDialog(true);
            }

            getView().showOpenDocumentProgress(true);
            // The callback hides both the PPT dialog and the general progress, whichever was
            // shown. err 0 reports completion, -200 is dropped without a toast, and any other code
            // shows an error toast.
            courseWareModel.openCourseware(docId, (seq, err, courseware) -> {
                getView().showOpenPPTDialog(false);
                getView().showOpenDocumentProgress(false);
                if (err == 0) {
                    getView().onOpenComplete(docId);
                } else if (err != -200) {
                    getView().showOpenDocumentErrorToast(err);
                }
            });

            // Returns here so switchDocument is not reached while the open is still pending.
            return;
        }

        // 2.2 如果课件已经存在: 切换为共享该文档
        // 2.2 If the courseware already exists: switch to sharing it
        switchDocument(docId, true);
    }

    @Override
    public void deleteDocument(String docId) {
        getView().showDeleteDocumentProgress(true);

        // delete takes an array, so the single id is wrapped. onDeleteDocument hides the progress
        // shown above.
        String[] docIds = new String[]{docId};
        ZegoDocumentManager documentModel = ZegoDocumentManager.getInstance();
        documentModel.delete(docIds);
    }

    @Override
    public void switchDocument(String documentId, boolean changeState) {
        Logger.printLog(TAG, "switchDocument() called with: docId = [" + documentId + "], sharing = [" + changeState + "]");


        ZegoRoomManager roomModel = ZegoRoomManager.getInstance();
        ZegoCoursewareManager courseWareModel = ZegoCoursewareManager.getInstance();
        ZegoCoursewareWrapper newWareWrapper = courseWareModel.getCoursewareByDocumentId(documentId);
        // Does nothing for a document without courseware, which openFile creates first.
        if (newWareWrapper == null) {
            return;
        }

        // In room mode 1, an ongoing share of the same module ends the call. Otherwise the module
        // is set and sharing is changed only if it differs. For example, with no share, the same
        // module and changeState true, the module is set again and sharing turns on.
        if (roomModel.getRoomMode() == 1) {
            if (roomModel.isRoomInSharingState()) {
                // 当前已经处于共享状态 "Currently sharing"
                ZegoCoursewareWrapper courseWare = courseWareModel.getActiveCourseWare();
                if (courseWare != null && courseWare.getModuleId() == newWareWrapper.getModuleId()) return;
            }
            // 设置共享
            // Set sharing
            roomModel.setCurrentSharingModule("" + newWareWrapper.getModuleId());
            // The sharing state is written only when it differs from changeState.
            if (roomModel.isRoomInSharingState() != changeState) {
                roomModel.setRoomSharingState(changeState);
            }
        } else {
            // In any other mode nothing happens while the active courseware already has this
            // module, whatever the sharing state. So the same module active with changeState false
            // leaves sharing untouched.
            ZegoCoursewareWrapper courseWare = courseWareModel.getActiveCourseWare();
            if (courseWare == null || courseWare.getModuleId() != newWareWrapper.getModuleId()) {
                roomModel.setCurrentSharingModule("" + newWareWrapper.getModuleId());
                if (roomModel.isRoomInSharingState() != changeState) {
                    roomModel.setRoomSharingState(changeState);
                }
            }
        }
    }

    @Override
    public void enterFolder(String orgFolderId, String folderName) {
        // onImportDocument is the only method here that hides the import progress shown next.
        getView().hideUploadLayout();
        getView().showImportDocumentProgress(true);

        ZegoDocumentManager.getInstance().enterFolder(orgFolderId, folderName);

    }

    @Override
    public void back() {
        ZegoDocumentManager.getInstance().back();
    }

    @Override
    public void onMyDocumentListChanged() {
        getView().notifyMyDocumentListChanged();
    }

    @Override
    public void onUploadDocument(int err) {
        getView().showUploadFileProgress(false);
        getView().notifyUploadDocument(err);
    }

    @Override
    public void onOpenDocument(int err) {
        // Clears both open indicators whatever err is. Errors from courseware opening are reported
        // in openFile's own callback.
        getView().showOpenDocumentProgress(false);
        getView().showOpenPPTDialog(false);
    }

    @Override
    public void onImportDocument(int err) {
        getView().showImportDocumentProgress(false);

        // On success the list is refreshed with no toast. Any non-zero err shows a toast only.
        if (err == 0) {
            getView().notifyMyDocumentListChanged();
            return;
        }

        getView().showImportDocumentErrorToast(err);
    }

    @Override
    public void onDeleteDocument(int err) {
        getView().showDeleteDocumentProgress(false);
        getView().notifyDeleteDocument(err);
    }

    @Override
    public void onCreateCourseware(int err, ZegoCoursewareWrapper courseware, boolean invalid) {
        // Tells the view which document is now open, whatever err is.
        getView().notifyOpenDocument(courseware.getDocumentId());
    }

    @Override
    public void onDestroyCourseware(int err, ZegoCoursewareWrapper courseware, boolean invalid) {
        // Tells the view which document closed, whatever err is.
        getView().notifyCloseDocument(courseware.getDocumentId());
    }

    @Override
    public void onOpenedDocumentListChanged() {
    }

    @Override
    public void onGetCoursewareList() {

    }

    @Override
    public int getOrgDocumentCount() {
        ZegoDocumentManager documentModel = ZegoDocumentManager.getInstance();
        return documentModel.getCurrentOrgDirDocumentCount();
    }

    @Override
    public ZegoDocumentWrapper getOrgDocument(int position) {
        // position indexes the current organisation folder, the same list whose size
        // getOrgDocumentCount returns.
        ZegoDocumentManager documentModel = ZegoDocumentManager.getInstance();
        return documentModel.getCurrentOrgDirDocument(position);
    }

    @Override
    public boolean isDocumentOpened(String docId) {
        ZegoCoursewareManager courseWareModel = ZegoCoursewareManager.getInstance();
        // A document counts as opened as soon as a courseware exists for it.
        return courseWareModel.getCoursewareByDocumentId(docId) != null;
    }

    @Override
    public String getParentFolderName() {
        return ZegoDocumentManager.getInstance().getParentFolderName();
    }
}
