/*
 * Stand-in for AndroidPdfViewer's listener of the same name (the library is not served); see
 * com.github.barteksc.pdfviewer.PDFView.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnRenderListener {
    void onInitiallyRendered(int nbPages);
}
