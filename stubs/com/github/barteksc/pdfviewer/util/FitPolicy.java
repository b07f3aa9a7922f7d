/*
 * Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.util.FitPolicy (the library is not
 * served): how a page is scaled into the view. FIXED_WIDTH is the fork's name for width fitting.
 */
package com.github.barteksc.pdfviewer.util;

public enum FitPolicy {
    WIDTH, HEIGHT, BOTH, FIXED_WIDTH
}
