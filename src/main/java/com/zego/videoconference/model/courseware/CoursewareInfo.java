/*
 * Holds a courseware's title, scroll mode and page count, and Gson turns it to and from JSON under
 * the snake_case keys in the SerializedName annotations. An instance comes from explicit values,
 * from an opened document wrapper, or from blank-canvas defaults when no wrapper is given. The
 * scroll mode drives mapReserved, which reduces it to a 1/0 flag.
 */
package com.zego.videoconference.model.courseware;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.zegosdk.Logger.Logger;

public class CoursewareInfo {
    private static final String TAG = "CoursewareInfo";

    @Expose
    @SerializedName("title")
    private String title;

    // 1:horizontal   2:vertical
    @Expose
    @SerializedName("scroll_mode")
    private int scrollMode;

    // 文档总页数
    @Expose
    @SerializedName("page_count")
    private int pageCount;

    public CoursewareInfo() {
    }

    public CoursewareInfo(String title, int scrollMode, int pageCount) {
        this.title = title;
        this.scrollMode = scrollMode;
        this.pageCount = pageCount;
    }

    /**
     * A null wrapper means a blank canvas: title "Canvas", scroll mode 4 and 5 pages; otherwise
     * the scroll mode is derived from the document type through mapScrollMode.
     */
    public CoursewareInfo(ZegoDocumentWrapper wrapper) {
        if (wrapper == null) {
            // 初始化空白画布
            setTitle("Canvas");
            setScrollMode(4);
            setPageCount(5);
        } else {
            setTitle(wrapper.getTitle());
            setScrollMode(mapScrollMode(wrapper.getType()));
            setPageCount(wrapper.getPageCount());
        }
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * The parameter is a boxed Integer assigned to an int field, so passing null throws
     * NullPointerException on unboxing; every call is logged first.
     */
    public void setPageCount(Integer pageCount) {
        Logger.printLog(TAG, "setPageCount() called with: pageCount = [" + pageCount + "]");
        this.pageCount = pageCount;
    }

    public int getScrollMode() {
        return scrollMode;
    }


    public void setScrollMode(Integer scrollMode) {
        this.scrollMode = scrollMode;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * A new Gson writes the instance fields under their serialized names, e.g.
     * {"title":"a","scroll_mode":1,"page_count":10}; the static TAG is not serialized.
     */
    public String toJsonString() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Gives 1 only for horizontal scroll mode 1; vertical mode 2 and the blank canvas mode 4 both
     * give 0.
     */
    public int mapReserved() {
        if (getScrollMode() == 1) {
            return 1;
        }
        return 0;
    }

    // PPT 横向滚动，空白画布为 4，其他文档纵向滚动
    private int mapScrollMode(int type) {
        // Worked cases: TYPE_PPT (1) gives 1, TYPE_UNKNOWN (0) gives 4, and TYPE_PDF (8) or any
        // other value gives 2.
        switch (type) {
            case ZegoCoursewareViewModel.TYPE_PPT:
                return 1;
            case ZegoCoursewareViewModel.TYPE_UNKNOWN:
                return 4;
            default:
                return 2;
        }
    }
}
