/*
 * Declares the document panel contract. The presenter uploads, opens, deletes and shares
 * documents, moves through organisation folders and answers list queries by position or document
 * id. The view shows and hides progress for import, delete, upload and open, and is notified of
 * upload, open, close, delete and list changes along with their error codes.
 */
package com.zego.videoconference.business.file;

import com.zego.videoconference.business.BaseView;
import com.zego.zegosdk.manager.document.ZegoDocumentWrapper;

public interface ZegoFileContract {
    interface Presenter {
        void uploadDocument(String filePath, String folderId);

        void openFile(String doId);

        void deleteDocument(String docId);

        /**
         * changeState is the room sharing state wanted once the document's module is selected.
         */
        void switchDocument(String docId, boolean changeState);

        void enterFolder(String orgFolderId, String folderName);

        void back();

        ZegoDocumentWrapper getOrgDocument(int position);

        int getOrgDocumentCount();

        boolean isDocumentOpened(String docId);

        String getParentFolderName();
    }

    interface View extends BaseView<ZegoFilePresenter> {
        void showMyDocumentList();

        void showImportDocumentProgress(boolean isVisible);

        void showDeleteDocumentProgress(boolean isVisible);

        void showUploadFileProgress(boolean isVisible);

        void showOpenDocumentProgress(boolean isVisible);

        void hideUploadLayout();

        void showImportDocumentErrorToast(int err);

        void showOpenDocumentErrorToast(int err);

        void notifyUploadDocument(int err);

        void notifyOpenDocument(String docId);

        void showOpenPPTDialog(boolean isVisible);

        void notifyDeleteDocument(int err);

        void notifyCloseDocument(String docId);

        void notifyMyDocumentListChanged();

        void onOpenComplete(String docId);
    }
}
