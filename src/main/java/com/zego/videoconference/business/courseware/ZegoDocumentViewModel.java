/*
 * Wraps a ZegoDocumentModel as a list item by copying its id, type and title at construction, and
 * maps the type code to a list icon resource. The constructor is private, so instances come only
 * from newInstance or makeList. Equality and hashing use the id alone, so two items with the same
 * id but different titles count as the same element in lists and hash-based collections.
 */
package com.zego.videoconference.business.courseware;

import com.zego.document.ZegoDocumentModel;
import com.zego.videoconference.R;

import java.util.ArrayList;
import java.util.List;

/**
 * zego 文档Model封装,中间类
 */
public class ZegoDocumentViewModel {
    /**
     * The type codes from 1 to 64 are distinct powers of two, with 0 for unknown;
     * TYPE_BLANK_WHITEBOARD lies outside that sequence.
     */
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_PPT = 1;
    public static final int TYPE_DOC = 2;
    public static final int TYPE_EXCEL = 4;
    public static final int TYPE_PDF = 8;
    public static final int TYPE_IMG = 16;
    public static final int TYPE_TXT = 32;
    public static final int TYPE_WEB = 64;
    public static final int TYPE_BLANK_WHITEBOARD = 10086;

    private String id;
    private int type;
    private String title;


    public String getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * TYPE_UNKNOWN gets the whiteboard icon. TXT, WEB, TYPE_BLANK_WHITEBOARD and any value not
     * listed fall through to the PDF icon, so type 32 shows the same icon as type 8.
     */
    public int getImageResource() {
        int iconId;
        switch (type) {
            case TYPE_PPT:
                iconId = R.mipmap.filelist_icon_ppt_normal;
                break;
            case TYPE_DOC:
                iconId = R.mipmap.filelist_icon_word_normal;
                break;
            case TYPE_PDF:
                iconId = R.mipmap.filelist_icon_pdf_normal;
                break;
            case TYPE_EXCEL:
                iconId = R.mipmap.filelist_icon_excel_normal;
                break;
            case TYPE_IMG:
                iconId = R.mipmap.filelist_icon_pic_normal;
                break;
            case TYPE_UNKNOWN:
                iconId = R.mipmap.filelist_icon_whiteboard_normal;
                break;
            case TYPE_TXT:
            case TYPE_WEB:
            default:
                iconId = R.mipmap.filelist_icon_pdf_normal;
                break;
        }
        return iconId;
    }

    /**
     * Only the ids are compared. A null or any object of another class fails the instanceof test
     * and yields false.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof ZegoDocumentViewModel) {
            ZegoDocumentViewModel tarDetail = (ZegoDocumentViewModel) o;
            return getId().equals(tarDetail.id);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0; otherwise the id's hash is used, which keeps hashing consistent
        // with the id-only equals.
        return id == null ? 0 : id.hashCode();
    }

    private ZegoDocumentViewModel(ZegoDocumentModel model) {
        this.id = model.id();
        this.type = model.type();
        this.title = model.title();
    }

    public static ZegoDocumentViewModel newInstance(ZegoDocumentModel zegoFileModel) {
        return new ZegoDocumentViewModel(zegoFileModel);
    }


    /**
     * Builds a new list in the input's order with one wrapper per model; an empty input gives an
     * empty list.
     */
    public static List<ZegoDocumentViewModel> makeList(List<ZegoDocumentModel> list) {
        List<ZegoDocumentViewModel> documentList = new ArrayList<>();
        for (ZegoDocumentModel model : list) {
            documentList.add(ZegoDocumentViewModel.newInstance(model));
        }
        return documentList;
    }
}
