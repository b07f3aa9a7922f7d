/*
 * Wraps a document model and reads its id, title, url, type and page count straight from that
 * model on each call. The one value it keeps itself is a personal-file flag, which the model does
 * not carry.
 */
package com.zego.zegosdk.manager.document;

import com.zego.document.ZegoDocumentModel;
import com.zego.zegosdk.Logger.Logger;

public class ZegoDocumentWrapper {
    private static final String TAG = "ZegoDocumentWrapper";
    private ZegoDocumentModel documentModel;
    /**
     * Defaults to false and changes only through setPersonalFile, so a wrapper counts as not
     * personal until a caller marks it.
     */
    private boolean isPersonalFile;

    public ZegoDocumentWrapper(ZegoDocumentModel documentModel) {
        this.documentModel = documentModel;
        // Concatenating this calls toString, which reads the model, so the model passed in must
        // not be null or construction throws here.
        Logger.printLog(TAG, "ZegoDocumentWrapper,: " + this);

    }

    public String getUrl() {
        return documentModel.url();
    }

    public String getId() {
        return documentModel.id();
    }

    public String getTitle() {
        return documentModel.title();
    }

    public ZegoDocumentModel getDocumentModel() {
        return documentModel;
    }

    public boolean isPersonalFile() {
        return isPersonalFile;
    }

    public void setPersonalFile(boolean personalFile) {
        isPersonalFile = personalFile;
    }

    @Override
    public String toString() {
        return "ZegoDocumentWrapper{" +
                "id =" + documentModel.id() +
                ",title =" +documentModel.title() +
                ",url =" +documentModel.url() +
                ",pagecount=" + documentModel.pageCount();
    }


    public int getType() {
        return documentModel.type();
    }

    public int getPageCount() {
        return documentModel.pageCount();
    }


    // 类型 2、4、8、16 按分页文档处理
    public boolean isPdf() {
        // Any other type value, including 0, returns false; getType is read from the model again
        // for each comparison.
        return (getType() == 2 || getType() == 4 || getType() == 8 || getType() == 16);
    }
}
