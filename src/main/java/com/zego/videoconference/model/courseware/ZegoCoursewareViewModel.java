/*
 * Gives a list row a fixed snapshot of a courseware: id, title, type, document id and creation
 * time, copied from a ZegoCoursewareWrapper when it is built. It also defines the document type
 * constants used across the courseware package. It maps the type to a list icon and reports a live
 * time for blank canvases.
 */
package com.zego.videoconference.model.courseware;

import com.zego.videoconference.R;

public class ZegoCoursewareViewModel {

    private static final String TAG = "ZegoCoursewareViewModel";
    private String title;
    private String documentId;
    private long id;
    private int type;
    private long createTime;


    // 文件类型
    public static final int TYPE_UNKNOWN = 0;
    /**
     * After TYPE_UNKNOWN (0) the values are distinct powers of two, 1 through 64; the switches
     * here compare with equality, so only a single type value matches a case.
     */
    public static final int TYPE_PPT = 1;
    public static final int TYPE_DOC = 1 << 1;
    public static final int TYPE_EXCEL = 1 << 2;
    public static final int TYPE_PDF = 1 << 3;
    public static final int TYPE_IMG = 1 << 4;
    public static final int TYPE_TXT = 1 << 5;
    public static final int TYPE_WEB = 1 << 6;

    /**
     * Values are read once; later changes in the wrapper are not reflected here. Title is null and
     * type is TYPE_UNKNOWN when the wrapper has no opened document.
     */
    public ZegoCoursewareViewModel(ZegoCoursewareWrapper wrapper) {
        id = wrapper.getId();
        title = wrapper.getTitle();
        type = wrapper.getDocumentType();
        documentId = wrapper.getDocumentId();
        createTime = wrapper.getCreateTime();
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public String getDocumentId() {
        return documentId;
    }

    /**
     * For TYPE_UNKNOWN the stored value, including one set by setCreateTime, is never returned.
     */
    public long getCreateTime() {
        if (type == TYPE_UNKNOWN) {
            // 空白画布每次按当前时间计算
            return System.currentTimeMillis();
        }
        return createTime;
    }

    /**
     * TYPE_PDF, TYPE_TXT, TYPE_WEB and any unlisted value all fall through to the pdf icon; for
     * example TYPE_TXT (32) shows the pdf icon.
     */
    public int getImageResource() {
        int resId;
        switch (type) {
            case ZegoCoursewareViewModel.TYPE_PPT:
                resId = R.mipmap.filelist_icon_ppt_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_DOC:
                resId = R.mipmap.filelist_icon_word_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_EXCEL:
                resId = R.mipmap.filelist_icon_excel_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_IMG:
                resId = R.mipmap.filelist_icon_pic_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_UNKNOWN:
                resId = R.mipmap.filelist_icon_whiteboard_normal;
                break;
            case ZegoCoursewareViewModel.TYPE_PDF:
            default:
                resId = R.mipmap.filelist_icon_pdf_normal;
                break;
        }
        return resId;
    }

    /**
     * Prints the stored createTime, not the live time getCreateTime gives for blank canvases.
     */
    @Override
    public String toString() {
        return "ZegoCoursewareViewModel{" +
                "id=" + id +
                ", title='" + title + '\'' +
                ", type=" + type +
                ", documentId='" + documentId + '\'' +
                ", createTime=" + createTime +
                '}';
    }
}
