package com.zego.videoconference.business.document;

import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.videoconference.business.BaseView;

/**
 * MVP 约束基类
 */
public interface ZegoDocumentContract {

    /**
     * View side of the document module: list pages, progress indicators, error toasts and change
     * notifications pushed by the presenter.
     */
    interface View extends BaseView<ZegoDocumentPresenter> {

        /**
         * 显示我的文档页面
         */
        void showMyDocumentList();

        /**
         * 显示 Import 文档错误信息
         * @param errorCode 错误码
         */
        void showImportDocumentErrorToast(int errorCode);

        /**
         * 显示 Open 文档错误信息
         * @param errorCode 错误码
         */
        void showOpenDocumentErrorToast(int errorCode);

        /**
         * 显示/隐藏 文档上传中进度条
         * @param show true 显示，false 隐藏
         */
        void showUploadFileProgress(boolean show);

        /**
         * 隐藏文档上传中布局
         */
        void hideUploadLayout();

        /**
         * 启用/禁用 上传文档
         * @param enable true 启用，false 禁用
         */
        void enableUploadFile(boolean enable);

        /**
         * 显示/隐藏 文档导入中进度条
         * @param show true 显示，false 隐藏
         */
        void showImportDocumentProgress(boolean show);

        /**
         * 显示/隐藏 PPT打开中弹窗
         * @param show true 显示，false 隐藏
         */
        void showOpenPPTDialog(boolean show);

        /**
         * 显示/隐藏 文档打开中进度条
         * @param show true 显示，false 隐藏
         */
        void showOpenDocumentProgress(boolean show);

        /**
         * 显示/隐藏 文档删除中进度条
         * @param show true 显示，false 隐藏
         */
        void showDeleteDocumentProgress(boolean show);

        /**
         * 插入/删除 item
         */
        void notifyOpenDocument(String docId);
        /**
         * Called with the document id of a courseware that was destroyed, after its item is
         * removed from the opened list.
         */
        void notifyCloseDocument(String docId);

        /**
         * 通知文档列表发生变化
         */
        void notifyMyDocumentListChanged();
        /**
         * Redraws the whole opened-document list, for example after the courseware list is
         * fetched.
         */
        void notifyOpenedDocumentListChanged();

        /**
         * 通知文档上传结果
         */
        void notifyUploadDocument(int currCount, int totalCount);

        /**
         * 通知文档删除
         * @param errorCode 错误码
         */
        void notifyDeleteDocument(int errorCode);

        /**
         * active文档变化
         */
        void notifyActiveOpenedDocumentChanged();

        /**
         * 文档打开完成
         * @param docId 文档id
         */
        void onOpenComplete(String docId);
    }

    /**
     * Presenter side: document list queries, upload, open, close, delete and folder navigation.
     */
    interface Presenter {

        /**
         * 展示文档 Fragment 页面
         */
        void showDocumentFragment();

        /**
         * 隐藏文档 Fragment 页面
         */
        void hideDocumentFragment();

        void hideUploadLayout();

        void getMyDocumentList();

        void uploadDocument(String filePath, String folderId);

        void openDocument(String docId);

        void deleteDocument(String docId);
        void closeDocument(String docId);
        /**
         * isSharing is passed through as the external-sharing flag when the courseware is
         * activated.
         */
        void switchDocument(String docId, boolean isSharing);
        
        void enterFolder(String folderId, String folderName);
        void back();

        int getMyDocumentCount();
        /**
         * The int overload reads by list position and the String overload looks up by document id.
         */
        ZegoDocumentWrapper getMyDocument(int index);
        ZegoDocumentWrapper getMyDocument(String docId);

        int getOpenedDocumentCount();
        /**
         * Opened documents are counted and indexed as coursewares, so index is a courseware
         * position below getOpenedDocumentCount().
         */
        ZegoDocumentWrapper getOpenedDocument(int index);

        boolean isDocumentOpened(String docId);
        String getActiveOpenedDocumentId();

        boolean checkUserDocumentPermission();
        boolean isShareFolderVisible();
        boolean isInSharedFolder();
        String getParentFolderName();
    }

    /**
     * 文档 Fragment 隐藏回调
     */
    interface IDocumentFragmentListener {
        /**
         * Called when the document fragment should be hidden; the presenter forwards
         * hideDocumentFragment() here when a listener is set.
         */
        void onHideDocumentFragment();
    }
}
