/*
 * Stand-in for the maker's closed document SDK (com.zego.document): the callback the app
 * implements (documentplugin/ZegoDocumentManager.DocumentCallback). Methods with a seq answer the
 * local user's requests; the others report what other participants did.
 */
package com.zego.document;

public interface IZegoDocumentCallback {

    void onUpload(int seq, int errorCode, ZegoDocumentModel document);

    void onImport(int seq, int errorCode, ZegoDocumentModel[] documents);

    void onGetMyDocuments(int seq, int errorCode, ZegoDocumentModel[] documents);

    void onDelete(int seq, int errorCode, String[] documentIds);

    void onGetOpenedList(int seq, int errorCode, ZegoDocumentModel[] openedList);

    void onOpen(int seq, int errorCode, ZegoDocumentModel document);

    void onClose(int seq, int errorCode, String documentId);

    void onFlipPage(int seq, int errorCode, String documentId, int page);

    void onAddOperator(int seq, int errorCode, String documentId, String userId, int permissions);

    void onRemoveOperator(int seq, int errorCode, String documentId, String userId);

    void onSetPermissions(int seq, int errorCode, String documentId, String userId, int permissions);

    void onOpened(ZegoDocumentModel document);

    void onClosed(String documentId);

    void onPageFlipped(String documentId, int page);

    void onOperatorAdded(String documentId, String userId, int permissions);

    void onOperatorRemoved(String documentId, String userId);

    void onPermissionsChanged(String documentId, String userId, int permissions);
}
