/*
 * Stand-in for AndroidPdfViewer's com.github.barteksc.pdfviewer.PDFView (the library, and the fork
 * the code was written against, are not served). It shows a PDF file as a vertical list of pages,
 * measured with iText's PdfReader and rendered with android.graphics.pdf.PdfRenderer (where that
 * runs; elsewhere the pages stay blank), with the members the document panel calls:
 * loading through a Configurator, scrolling (moveTo, drag and fling through getDragPinchManager),
 * page offsets and the content length. No zoom.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.util.SizeF;
import android.util.SparseArray;
import android.view.View;
import android.widget.OverScroller;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnFlingStopListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfReader;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {

    private Configurator configurator;
    private ParcelFileDescriptor descriptor;
    private PdfRenderer renderer;
    private boolean loadSuccess;
    private boolean recycled;
    private boolean initiallyRendered;

    /** Page sizes in PDF points, then scaled to the view. */
    private SizeF[] pageSizes = new SizeF[0];
    private SizeF[] scaledSizes = new SizeF[0];
    private float[] pageOffsets = new float[0];
    private float contentLength;

    /** Zero or below: the document moves up as it is scrolled down. */
    private float currentYOffset;
    private int currentPage;

    private final SparseArray<Bitmap> pageBitmaps = new SparseArray<>();
    private final OverScroller scroller;
    private boolean flinging;
    private final DragPinchManager dragPinchManager;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        dragPinchManager = new DragPinchManager(this);
        setBackgroundColor(Color.LTGRAY);
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /**
     * This stub reads and lays out the pages synchronously on the calling thread, and it calls
     * onError, onLoad and onPageChange before returning. AndroidPdfViewer instead decodes the
     * document in a background task and reports afterwards.
     */
    private void load(Configurator configurator) {
        recycle();
        this.configurator = configurator;
        recycled = false;
        initiallyRendered = false;
        currentYOffset = 0;
        currentPage = 0;
        try {
            PdfReader reader = new PdfReader(configurator.file.getAbsolutePath());
            int count = reader.getNumberOfPages();
            pageSizes = new SizeF[count];
            for (int i = 0; i < count; i++) {
                Rectangle size = reader.getPageSizeWithRotation(i + 1);
                pageSizes[i] = new SizeF(size.getWidth(), size.getHeight());
            }
            reader.close();
        } catch (IOException | RuntimeException e) {
            recycle();
            if (configurator.onErrorListener != null) {
                configurator.onErrorListener.onError(e);
            }
            return;
        }
        openRenderer();
        loadSuccess = true;
        computeLayout();
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pageSizes.length);
        }
        if (configurator.onPageChangeListener != null) {
            configurator.onPageChangeListener.onPageChanged(currentPage, pageSizes.length);
        }
        invalidate();
    }

    private void openRenderer() {
        try {
            descriptor = ParcelFileDescriptor.open(configurator.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | RuntimeException | LinkageError e) {
            renderer = null;
        }
    }

    /**
     * Scales every page to the view by the fit policy and stacks them. Before the view has a size,
     * the screen's size stands in for it.
     */
    private void computeLayout() {
        float viewWidth = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        float viewHeight = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
        FitPolicy policy = configurator == null ? FitPolicy.WIDTH : configurator.fitPolicy;
        scaledSizes = new SizeF[pageSizes.length];
        pageOffsets = new float[pageSizes.length];
        float offset = 0;
        for (int i = 0; i < pageSizes.length; i++) {
            float scale;
            switch (policy) {
                case HEIGHT:
                    scale = viewHeight / pageSizes[i].getHeight();
                    break;
                case BOTH:
                    scale = Math.min(viewWidth / pageSizes[i].getWidth(), viewHeight / pageSizes[i].getHeight());
                    break;
                default:
                    scale = viewWidth / pageSizes[i].getWidth();
                    break;
            }
            scaledSizes[i] = new SizeF(pageSizes[i].getWidth() * scale, pageSizes[i].getHeight() * scale);
            pageOffsets[i] = offset;
            offset += scaledSizes[i].getHeight();
        }
        contentLength = offset;
        clearBitmaps();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (loadSuccess) {
            float fraction = contentLength == 0 ? 0 : currentYOffset / contentLength;
            computeLayout();
            moveTo(0, fraction * contentLength);
        }
    }

    public boolean isPdfLoadSuccess() {
        return loadSuccess;
    }

    public int getPageCount() {
        return pageSizes.length;
    }

    /**
     * Pages the open document holds (all of them once loaded).
     */
    public int getOpenedPageCount() {
        return loadSuccess ? pageSizes.length : 0;
    }

    /**
     * Height of all pages together, in pixels.
     */
    public float getContentLength() {
        return contentLength;
    }

    /**
     * Distance of the page's top from the document's top, in pixels.
     */
    public float getPageOffset(int page) {
        if (page < 0 || page >= pageOffsets.length) {
            return 0;
        }
        return pageOffsets[page];
    }

    public SizeF getMaxWidthPageSize() {
        SizeF widest = new SizeF(0, 0);
        for (SizeF size : scaledSizes) {
            if (size.getWidth() > widest.getWidth()) {
                widest = size;
            }
        }
        return widest;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public DragPinchManager getDragPinchManager() {
        return dragPinchManager;
    }

    /**
     * Shows the document moved to this offset (zero or below), kept inside the document.
     */
    public void moveTo(float offsetX, float offsetY) {
        float lowest = -Math.max(0, contentLength - getHeight());
        currentYOffset = Math.max(lowest, Math.min(0, offsetY));
        if (configurator != null && configurator.onPageScrollListener != null) {
            float range = -lowest;
            configurator.onPageScrollListener.onPageScrolled(currentPage, range == 0 ? 0 : -currentYOffset / range);
        }
        invalidate();
    }

    void moveRelativeTo(float dy) {
        moveTo(0, currentYOffset + dy);
    }

    /**
     * Makes the page in the middle of the view the current page, telling the listener of a change.
     */
    public void loadPageByOffset() {
        if (!loadSuccess) {
            return;
        }
        float middle = -currentYOffset + getHeight() / 2f;
        int page = 0;
        for (int i = 0; i < pageOffsets.length; i++) {
            if (pageOffsets[i] <= middle) {
                page = i;
            }
        }
        if (page != currentPage) {
            currentPage = page;
            if (configurator != null && configurator.onPageChangeListener != null) {
                configurator.onPageChangeListener.onPageChanged(page, pageSizes.length);
            }
        }
    }

    void fling(float velocityY) {
        int lowest = (int) -Math.max(0, contentLength - getHeight());
        scroller.forceFinished(true);
        scroller.fling(0, (int) currentYOffset, 0, (int) velocityY, 0, 0, lowest, 0);
        flinging = true;
        postInvalidateOnAnimation();
    }

    void stopFling() {
        scroller.forceFinished(true);
        flinging = false;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (!flinging) {
            return;
        }
        if (scroller.computeScrollOffset()) {
            moveTo(0, scroller.getCurrY());
            loadPageByOffset();
            postInvalidateOnAnimation();
        } else {
            flinging = false;
            loadPageByOffset();
            if (configurator != null && configurator.onFlingStopListener != null) {
                configurator.onFlingStopListener.onFlingStopped();
            }
        }
    }

    boolean isSwipeEnabled() {
        return configurator != null && configurator.enableSwipe;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!loadSuccess) {
            return;
        }
        float top = -currentYOffset;
        float bottom = top + getHeight();
        for (int i = 0; i < scaledSizes.length; i++) {
            float pageTop = pageOffsets[i];
            float pageBottom = pageTop + scaledSizes[i].getHeight();
            if (pageBottom < top || pageTop > bottom) {
                Bitmap old = pageBitmaps.get(i);
                if (old != null) {
                    old.recycle();
                    pageBitmaps.remove(i);
                }
                continue;
            }
            // This stub renders each visible page as one whole-page bitmap on the UI thread while
            // drawing. The library instead renders page parts on a background rendering thread.
            Bitmap bitmap = renderPage(i);
            if (bitmap != null) {
                float left = (getWidth() - scaledSizes[i].getWidth()) / 2f;
                canvas.drawBitmap(bitmap, left, pageTop + currentYOffset, null);
            }
        }
        if (!initiallyRendered) {
            initiallyRendered = true;
            if (configurator.onRenderListener != null) {
                configurator.onRenderListener.onInitiallyRendered(pageSizes.length);
            }
        }
    }

    private Bitmap renderPage(int index) {
        Bitmap bitmap = pageBitmaps.get(index);
        if (bitmap != null || renderer == null) {
            return bitmap;
        }
        int width = Math.max(1, (int) scaledSizes[index].getWidth());
        int height = Math.max(1, (int) scaledSizes[index].getHeight());
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        try (PdfRenderer.Page page = renderer.openPage(index)) {
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
        } catch (RuntimeException e) {
            bitmap.recycle();
            return null;
        }
        pageBitmaps.put(index, bitmap);
        return bitmap;
    }

    private void clearBitmaps() {
        for (int i = 0; i < pageBitmaps.size(); i++) {
            pageBitmaps.valueAt(i).recycle();
        }
        pageBitmaps.clear();
    }

    public void recycle() {
        stopFling();
        clearBitmaps();
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
            }
            descriptor = null;
        }
        loadSuccess = false;
        recycled = true;
    }

    public boolean isRecycled() {
        return recycled;
    }

    public class Configurator {
        private final File file;
        private FitPolicy fitPolicy = FitPolicy.WIDTH;
        private boolean enableSwipe = true;
        private OnLoadCompleteListener onLoadCompleteListener;
        private OnErrorListener onErrorListener;
        private OnPageScrollListener onPageScrollListener;
        private OnPageChangeListener onPageChangeListener;
        private OnFlingStopListener onFlingStopListener;
        private OnRenderListener onRenderListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator pageFitPolicy(FitPolicy fitPolicy) {
            this.fitPolicy = fitPolicy;
            return this;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener listener) {
            this.onLoadCompleteListener = listener;
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            this.onErrorListener = listener;
            return this;
        }

        public Configurator onPageScroll(OnPageScrollListener listener) {
            this.onPageScrollListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            this.onPageChangeListener = listener;
            return this;
        }

        public Configurator onFlingStopped(OnFlingStopListener listener) {
            this.onFlingStopListener = listener;
            return this;
        }

        public Configurator onRender(OnRenderListener listener) {
            this.onRenderListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
