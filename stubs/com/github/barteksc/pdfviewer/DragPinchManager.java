/*
 * Stand-in for the AndroidPdfViewer fork's DragPinchManager (not served): the gesture handlers of
 * a PDFView that its owner feeds. Drags and flings scroll the document vertically; there is no
 * zoom, so a pinch changes nothing.
 */
package com.github.barteksc.pdfviewer;

import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

public class DragPinchManager {

    private final PDFView pdfView;

    DragPinchManager(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    public boolean onDown(MotionEvent e) {
        pdfView.stopFling();
        return true;
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!pdfView.isSwipeEnabled()) {
            return false;
        }
        pdfView.moveRelativeTo(-distanceY);
        pdfView.loadPageByOffset();
        return true;
    }

    public void onScrollEnd(MotionEvent e) {
        pdfView.loadPageByOffset();
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!pdfView.isSwipeEnabled()) {
            return false;
        }
        pdfView.fling(velocityY);
        return true;
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {
        return false;
    }

    public void onScaleEnd(ScaleGestureDetector detector) {
    }
}
