/*
 * Adapts a custom-module model into a courseware. The model's title holds the document id,
 * extraInfo holds the whiteboard name, content holds CoursewareInfo JSON and reserved holds the
 * current page. The whiteboard, opened document, info and offset strategy are looked up or built
 * lazily and cached once non-null. Page changes go to the model first and then to the opened
 * document, or to a locally built blank document when none is open.
 */
package com.zego.videoconference.model.courseware;

import com.google.gson.Gson;
import com.zego.custommodule.ZegoCustomModuleModel;
import com.zego.document.ZegoDocument;
import com.zego.documentplugin.ZegoDocumentManager;
import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.whiteboardplugin.ZegoWhiteboardView;
import com.zego.whiteboardplugin.ZegoWhiteboardWrapper;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoContentMap;

public class ZegoCoursewareWrapper implements ZegoContentMap.IZegoContent<ZegoCoursewareWrapper> {

    private static final String TAG = "ZegoCoursewareWrapper";
    /**
     * Source of every id and name here; most methods dereference it directly, and only withCanvas
     * and hasDocument check it for null.
     */
    private ZegoCustomModuleModel model;

    private ZegoWhiteboardWrapper whiteboard;
    private ZegoDocumentWrapper document;
    // 没有文档时使用的空白 document
    private ZegoDocumentWrapper blankDocument;

    /**
     * Built from the document type on first request and kept afterwards, so the type seen at that
     * first call decides the strategy.
     */
    private ZegoWhiteboardView.OffsetStrategy whiteboardOffsetStrategy;

    private CoursewareInfo info;

    /**
     * Stores the last page given to either setter; getCurrentPage reads the model instead of this
     * field.
     */
    private int reserved;

    public ZegoCoursewareWrapper(ZegoCustomModuleModel model) {
        this.model = model;
        Logger.printLog(TAG, "ZegoCoursewareWrapper() called with: documentModel.getDocumentId = [" + model.title() + "],CoursewareId = " + model.id());
    }

    public long getId() {
        return model.id();
    }

    public String getDocumentId() {
        return model.title();
    }

    public String getWhiteboardName() {
        return model.extraInfo();
    }

    public int getModuleType() {
        return model.type();
    }

    public ZegoWhiteboardWrapper getWhiteboard() {
        // A null lookup result is not cached, so each later call asks the manager again until the
        // whiteboard exists.
        if (whiteboard == null) {
            whiteboard = ZegoWhiteboardManager.getInstance().getWhiteboardWrapper(getWhiteboardName());
            if (whiteboard == null) {
                Logger.printLog(TAG, "getWhiteboard: 白板管理类查询不到白板");
            }
        }
        return whiteboard;
    }

    public ZegoDocumentWrapper getDocument() {
        if (document == null) {
            // Cached only once the manager returns an opened document; until then each call
            // repeats the lookup.
            document = ZegoDocumentManager.getInstance().getOpenedDocument(this.getDocumentId());
        }
        return document;
    }

    public CoursewareInfo getInfo() {
        if (info == null) {
            Gson gson = new Gson();
            // Gson returns null for null content, leaving info null and causing a reparse on the
            // next call.
            info = gson.fromJson(model.content(), CoursewareInfo.class);
        }
        return info;
    }

    /**
     * True only for a non-empty extraInfo; "" or null give false.
     */
    public boolean withCanvas() {
        return model != null && model.extraInfo() != null && model.extraInfo().length() > 0;
    }

    public boolean hasDocument() {
        return model != null && model.title() != null && model.title().length() > 0;
    }

    /**
     * Deliberately empty: an incoming content update leaves this wrapper unchanged.
     */
    @Override
    public void update(ZegoCoursewareWrapper content) {
    }

    @Override
    public String toString() {
        return "ZegoCustomModuleModel{" +
                "mId=" + model.id() +
                ", mTitle='" + model.title() + '\'' +
                ", mContent='" + model.content() + '\'' +
                ", mExtraInfo='" + model.extraInfo() + '\'' +
                ",createTime ='" + getCreateTime() + '\'' +
                '}';
    }

    /**
     * TYPE_UNKNOWN when no document is open, which is how blank canvases are typed elsewhere.
     */
    public int getDocumentType() {
        ZegoDocumentWrapper document = this.getDocument();
        if (document == null) {
            return ZegoCoursewareViewModel.TYPE_UNKNOWN;
        }
        return document.getType();
    }

    public String getTitle() {
        ZegoDocumentWrapper document = this.getDocument();
        if (document == null) {
            return null;
        }
        return document.getTitle();
    }

    public long getCreateTime() {
        return model.createTime();
    }

    public ZegoWhiteboardView.OffsetStrategy getWhiteboardOffsetStrategy() {
        if (whiteboardOffsetStrategy == null) {
            whiteboardOffsetStrategy = WhiteboardFlipStrategyFactory.create(this.getDocumentType());
        }
        return whiteboardOffsetStrategy;
    }

    /**
     * The page is stored in the model before forwarding, so getCurrentPage reports it even when no
     * document is open.
     */
    public void setCoursewareCurrentPage(int page) {
        reserved = page;
        model.setReserved(page);
        ZegoDocumentWrapper document = this.getDocument();
        if (document != null) {
            document.setCurrentPage(page);
        } else {
            ZegoDocumentWrapper blankDocument = getBlankDocument();
            if (blankDocument != null) {
                blankDocument.setCurrentPage(page);
            }
        }
    }

    /**
     * sdk 翻页
     */
    public void setCoursewareCurrentPageFromSdk(int page) {
        reserved = page;
        model.setReserved(page);
        ZegoDocumentWrapper document = this.getDocument();
        if (document != null) {
            document.sdkFlipPage(page);
        } else {
            ZegoDocumentWrapper blankDocument = getBlankDocument();
            if (blankDocument != null) {
                blankDocument.sdkFlipPage(page);
            }
        }
    }

    /**
     * Built once from a document model created under the whiteboard name, with the manager's blank
     * page count.
     */
    public ZegoDocumentWrapper getBlankDocument() {
        if (blankDocument == null) {
            blankDocument = new ZegoDocumentWrapper(ZegoDocument.getInstance().createModel(getWhiteboardName()));
            blankDocument.setPageCount(ZegoCoursewareManager.BLANK_WHITE_BOARD_PAGE_COUNT);
        }
        return blankDocument;
    }

    public int getCurrentPage() {
        return model.reserved();
    }

    public boolean isBlank() {
        // Returns false when the model has no whiteboard name.
        return getWhiteboardName() != null && getWhiteboardName().startsWith("blank_");
    }
}
