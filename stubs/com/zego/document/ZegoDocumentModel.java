/*
 * Stand-in for the maker's closed document SDK (com.zego.document): one document (or shared-folder
 * entry) as the document store reports it. Models handed to the app are its own copies;
 * setCurrentPage changes only that copy.
 */
package com.zego.document;

public class ZegoDocumentModel {
    String id = "";
    String title = "";
    String url = "";
    int type;
    int pageCount;
    int currentPage;
    int aspectRatioWidth;
    int aspectRatioHeight;
    long size;
    String folder = "";
    /** Local file of the document ("" for a blank document or a folder). */
    String path = "";

    ZegoDocumentModel() {
    }

    ZegoDocumentModel copy() {
        ZegoDocumentModel m = new ZegoDocumentModel();
        m.id = id;
        m.title = title;
        m.url = url;
        m.type = type;
        m.pageCount = pageCount;
        m.currentPage = currentPage;
        m.aspectRatioWidth = aspectRatioWidth;
        m.aspectRatioHeight = aspectRatioHeight;
        m.size = size;
        m.folder = folder;
        m.path = path;
        return m;
    }

    public String id() {
        return id;
    }

    /** The document's name (the uploaded file's name). */
    public String title() {
        return title;
    }

    /** Where the document's content is: a file: URL of the stored copy ("" for blank / folder). */
    public String url() {
        return url;
    }

    /** 0 blank, 1 PPT, 2 DOC, 4 XLS, 8 PDF, 16 image, 32 text, 64 web page, 128 folder. */
    public int type() {
        return type;
    }

    /** Pages: counted from the file for a PDF, 1 for an image. */
    public int pageCount() {
        return pageCount;
    }

    public int currentPage() {
        return currentPage;
    }

    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    /** Width part of the first page's aspect ratio (PDF points or image pixels). */
    public int aspectRatioWidth() {
        return aspectRatioWidth;
    }

    public int aspectRatioHeight() {
        return aspectRatioHeight;
    }

    /** Size of the stored file in bytes. */
    public long size() {
        return size;
    }

    /** For a folder entry its own name; for a document the name of the folder holding it. */
    public String folder() {
        return folder;
    }

    @Override
    public String toString() {
        return "ZegoDocumentModel{id=" + id + ", title=" + title + ", type=" + type
                + ", pages=" + pageCount + ", url=" + url + "}";
    }
}
