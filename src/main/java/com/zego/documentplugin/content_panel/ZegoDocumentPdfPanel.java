/*
 * Shows a document file fetched by ContentFileProvide in a PDFView and keeps its vertical position
 * in step with other participants. activeContent starts one download at a time. loadSuccess passes
 * the file to initLoadPdfFile. A PDF loads at once. Any other file is turned into a one-page PDF
 * on a worker thread, then laid out and loaded on the main thread. loadComplete reports the page
 * count and restores the position stored in the model. Touches go through a GestureDetector into
 * the PDFView's drag manager. The end of a drag or fling broadcasts the new position, and
 * sdkFlipPage applies positions received from others.
 */
package com.zego.documentplugin.content_panel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnFlingStopListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.listener.OnPageScrollListener;
import com.github.barteksc.pdfviewer.listener.OnRenderListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Image;
import com.itextpdf.text.Rectangle;
import com.itextpdf.text.pdf.PdfContentByte;
import com.itextpdf.text.pdf.PdfPageEventHelper;
import com.itextpdf.text.pdf.PdfWriter;
import com.zego.document.ZegoDocumentModel;
import com.zego.documentplugin.ZegoDocumentMsgSender;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.R;
import com.zego.videoconference.utils.DisplayWindowUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows a downloaded document in a PDFView. Images are first converted to a one-page PDF. The
 * vertical scroll position is shared as a fraction of the content length through the courseware's
 * reserved value: message 1006 carries it, in millionths of the content length.
 */
@SuppressWarnings("ResultOfMethodCallIgnored")
public class ZegoDocumentPdfPanel
        implements IFullContentPanelOperate, ContentFileProvide.Callback, OnLoadCompleteListener, OnErrorListener, OnPageScrollListener,
        OnPageChangeListener, OnFlingStopListener {

    private static final String TAG = "ZegoDocumentPdfPanel";
    private Context context;
    private PDFView pdfView;
    /**
     * Shared by every panel, so at most ten image-to-PDF conversions run at once across all of
     * them.
     */
    private static ExecutorService newFixedThreadPool;
    /**
     * Set by activeContent; cleared only by loadSuccess or loadError.
     */
    private boolean downloading;
    private ContentFileProvide mContentFileProvide;
    /**
     * First the downloaded file, then for an image the generated PDF. onError deletes whatever it
     * holds at that moment.
     */
    private File mOpeningFile;
    /**
     * Main-thread handler shared by all panels. It brings conversion results back to the UI and
     * delays the first scroll after a load.
     */
    private static Handler handler;
    private OnUpdateProgressListener mOnUpdateProgressListener;
    /**
     * Set by createPdfFile. It is the page size of the generated PDF and, under fit mode BOTH, the
     * pixel size given to the view.
     */
    private float mPicWidth;
    private float mPicHeight;
    private FitPolicy mPicFitMode = FitPolicy.WIDTH;
    /**
     * A second panel that mirrors this one. It receives offsets as positive distances from the
     * top, not PDFView's own signed offsets.
     */
    private IFullContentPanelOperate mListenerOperate;
    private boolean mShouldResetViewSize = false;
    private static final float RESERVED_ACCURACY = 1000000f;
    private GestureDetector mGestureDetector;
    /**
     * Set only when the detector reports a drag, so lifting the finger after a plain tap does not
     * broadcast a position.
     */
    private boolean mScrolling;


    static {
        handler = new Handler(Looper.getMainLooper());
        newFixedThreadPool = Executors.newFixedThreadPool(10);
    }

    /**
     * currentPage holds the reserved position value, not a page index: sdkFlipPage stores into it
     * and loadComplete reads it back.
     */
    ZegoDocumentModel model;

    public ZegoDocumentPdfPanel(Context context, ZegoDocumentModel model, OnUpdateProgressListener onUpdateProgressListener) {
        downloading = false;
        Logger.printLog(TAG, "ZegoDocumentPdfPanel() called with: context = [" + context + "], model.currentPage = [" + model.currentPage() + "]");
        this.context = context;
        // Inflated without a parent; the host attaches it through asView.
        this.pdfView = (PDFView) LayoutInflater.from(context).inflate(R.layout.layout_zego_pdf_view, null);
        this.mOnUpdateProgressListener = onUpdateProgressListener;
        this.model = model;
        mGestureDetector = new GestureDetector(context, new PdfGestureListener());
    }

    /**
     * The reserved value is the scroll position in millionths of the content length.
     */
    private int convertLocalToTransfer(float value) {
        // Example: a fraction of 0.25 becomes 250000.
        return Math.round(value * RESERVED_ACCURACY);
    }

    private float convertTransferToLocal(int reserved) {
        // Example: 250000 becomes 0.25, which callers multiply by the content length to get a
        // pixel offset.
        return reserved / RESERVED_ACCURACY;
    }

    @Override
    public void activeContent(String arg) {
        Logger.printLog(TAG, "activeContent() called with: url = [" + arg + "]");
        // A panel that has its file already shows it: only the page messages are sent again.
        if (pdfView.isPdfLoadSuccess()) {
            updatePageIndex();
            return;
        }
        // A "file" query parameter, when present, replaces the whole argument as the download
        // source.
        Uri uri = Uri.parse(arg);
        String file = uri.getQueryParameter("file");
        if (!TextUtils.isEmpty(file)) {
            arg = file;
        }
        // Only one download runs per panel. A call made while one is in progress is dropped,
        // argument included, until loadSuccess or loadError clears the flag.
        if (!this.downloading) {
            this.downloading = true;
            mContentFileProvide = new ContentFileProvide(this.context, this);
            mContentFileProvide.loadFile(arg);
        }


    }

    @Override
    public void loadSuccess(File file) {
        Logger.printLog(TAG, "loadSuccess() called with: file = [" + file + "]");
        this.downloading = false;
        this.mContentFileProvide = null;
        initLoadPdfFile(file);
    }

    /**
     * Maps the EXIF orientation tag to rotation degrees: 3 gives 180, 6 gives 90, 8 gives 270. An
     * unreadable file, a missing tag or any other value gives 0.
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException e) {
            Logger.printLog(TAG, "cannot read exif" + e);
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt("Orientation", -1);
            if (orientation != -1) {
                switch (orientation) {
                    case 3:
                        degree = 180;
                        break;
                    case 6:
                        degree = 90;
                        break;
                    case 8:
                        degree = 270;
                }
            }
        }
        return degree;
    }

    /**
     * Runs on a worker thread. It writes the image as a one-page PDF beside it, with the same base
     * name and ".pdf", and returns that file. On failure it reports through onError and returns
     * null. It also sets mPicWidth, mPicHeight and mPicFitMode, which the main thread reads
     * afterwards.
     */
    private File createPdfFile(final File file) {
        final String imagePath = file.getPath();
        int degree = getExifOrientation(imagePath);
        // For a quarter turn, the upright width is the stored height, so the two sizes are swapped
        // below.
        boolean shouldChangeWidthAndHeight = degree == 90 || degree == 270;
        Logger.printLog(TAG, "loadFile() degree = " + degree);
        // The path needs a dot; without one, substring is given -1 and throws.
        final String path = imagePath.substring(0, imagePath.lastIndexOf(".")) + ".pdf";

        File pdfFile;
        Image img;

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Reads only the dimensions into options; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        mPicWidth = options.outWidth;
        mPicHeight = options.outHeight;
        Logger.printLog(TAG, "loadFile() mPicWidth = " + mPicWidth + ", mPicHeight = " + mPicHeight);
        if (shouldChangeWidthAndHeight) {
            mPicWidth = options.outHeight;
            mPicHeight = options.outWidth;
        }

        // Pictures within 640 by 400 are scaled against the display width under fit mode BOTH.
        // Example: display width 1080 and a 320x400 picture (ratio 0.8, below 1.6) give height
        // 400*1080/1280 = 337.5 and width 320*337.5/400 = 270.
        if (mPicWidth <= 640 && mPicHeight <= 400) {
            mPicFitMode = FitPolicy.BOTH;
            mShouldResetViewSize = true;
            float newWidth;
            float newHeight;
            if (mPicWidth / mPicHeight < 1.0f * 640 / 400) {
                newHeight = (float) (400.0 * DisplayWindowUtils.getDisplayWidth() / 1280.0);
                newWidth = mPicWidth * newHeight / mPicHeight;

            } else {
                newWidth = (float) (640.0 * DisplayWindowUtils.getDisplayWidth() / 1280.0);
                newHeight = mPicHeight * newWidth / mPicWidth;
            }
            mPicWidth = newWidth;
            mPicHeight = newHeight;
        } else if (mPicHeight / mPicWidth <= 2.2 && mPicWidth <= 1440) {
            mPicFitMode = FitPolicy.BOTH;
            mShouldResetViewSize = true;
            float newWidth;
            float newHeight;
            if (mPicWidth / mPicHeight < 1.0f * DisplayWindowUtils.getDisplayWidth() / DisplayWindowUtils.getDisplayHeight()) {
                newHeight = (float) DisplayWindowUtils.getDisplayHeight();
                newWidth = (float) (DisplayWindowUtils.getDisplayHeight() * (double) mPicWidth / (double) mPicHeight);
            } else {
                newWidth = (float) DisplayWindowUtils.getDisplayWidth();
                newHeight = (float) (DisplayWindowUtils.getDisplayWidth() * (double) mPicHeight / (double) mPicWidth);
            }
            mPicWidth = newWidth;
            mPicHeight = newHeight;
        } else {
            // Very tall or very wide pictures keep their pixel size and fit by width, so they
            // scroll vertically.
            mPicFitMode = FitPolicy.WIDTH;
        }
        Logger.printLog(TAG, "loadFile() mPicWidth222 = " + mPicWidth + ", mPicHeight222 = " + mPicHeight);

        float tempWidth = mPicWidth;
        float tempHeight = mPicHeight;
        int sampleSize = 1;
        // Halves both sides until the area is at most 8,294,400, so sampleSize is always a power
        // of two, as inSampleSize expects. Example: 4000x3000 (12,000,000) becomes 2000x1500 with
        // sampleSize 2.
        while (tempHeight * tempWidth > 8_294_400) {
            sampleSize *= 2;
            tempHeight /= 2;
            tempWidth /= 2;
        }
        try {
            Bitmap bmp;
            if (sampleSize == 1) {
                // With no sampling, iText reads the original file directly.
                img = Image.getInstance(imagePath);
            } else {
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                // Bitmap sizes are before rotation, so they are swapped again for a quarter turn.
                // This replaces the display-scaled size computed above with the decoded size.
                bmp = BitmapFactory.decodeFile(imagePath, options);
                if (shouldChangeWidthAndHeight) {
                    mPicWidth = bmp.getHeight();
                    mPicHeight = bmp.getWidth();
                } else {
                    mPicWidth = bmp.getWidth();
                    mPicHeight = bmp.getHeight();
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Re-encoded as PNG because iText takes the image as bytes here. The bitmap is
                // recycled once the bytes are copied out.
                bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] byteArray = baos.toByteArray();
                bmp.recycle();
                img = Image.getInstance(byteArray);
            }


            Logger.printLog(TAG, "loadFile() mPicWidth333 = " + mPicWidth + ", mPicHeight333 = " + mPicHeight);
            // Applies the negated EXIF degrees. scaleToFit then keeps the image within the page
            // size, anchored at the lower-left corner.
            img.setRotationDegrees(0 - degree);
            img.scaleToFit(mPicWidth, mPicHeight);
            img.setAbsolutePosition(0, 0);
            Logger.printLog(TAG, "loadFile() mPicWidth444 = " + mPicWidth + ", mPicHeight444 = " + mPicHeight + ",mPicFitMode:" + mPicFitMode);
            pdfFile = new File(path);

            // An existing PDF of the same name is reused without rewriting. The size fields above
            // are still set, so the layout code gets them.
            if (pdfFile.exists()) {
                return pdfFile;
            }

            // The page is exactly the computed size, so the scaled image covers it.
            Document document = new Document(new Rectangle(mPicWidth, mPicHeight));
            FileOutputStream fos = new FileOutputStream(path);
            try {
                PdfWriter pdfWriter = PdfWriter.getInstance(document, fos);
                pdfWriter.setPageEvent(new Background());
                document.open();
                document.newPage();
                document.add(img);
                document.close();
            } finally {
                // Closed in finally so the stream is released even when iText throws.
                fos.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partly written PDF is removed. onError then deletes mOpeningFile, which at this
            // point is still the downloaded image, and reports failure.
            pdfFile = new File(path);
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
            onError(e);
            return null;
        } catch (DocumentException e) {
            pdfFile = new File(path);
            if (pdfFile.exists()) {
                pdfFile.delete();
            }
            onError(e);
            return null;
        }

        return new File(path);
    }

    /**
     * Any name not ending in "pdf" counts as a picture; null does not.
     */
    private boolean isPicture(File mOpeningFile) {
        if (mOpeningFile == null) {
            return false;
        }
        String name = mOpeningFile.getName();
        return !name.endsWith("pdf");
    }


    @Override
    public void loadError(String msg) {
        Logger.printLog(TAG, "loadError() called with: msg = [" + msg + "]");
        this.downloading = false;
        mContentFileProvide = null;
        // Unlike loadSuccess, a failed download also forgets the opened file.
        this.mOpeningFile = null;
        if (mOnUpdateProgressListener != null) {
            mOnUpdateProgressListener.loadFinished(false);
        }
    }

    @Override
    public void updateProgress(Integer[] integers) {
        if (mOnUpdateProgressListener != null) {
            mOnUpdateProgressListener.onUpdateProgress(integers);
        }
    }


    /**
     * WIDTH until createPdfFile picks a mode for a picture.
     */
    public FitPolicy getImgFitMode() {
        return mPicFitMode;
    }

    private void initLoadPdfFile(final File file) {
        Logger.printLog(TAG, "initLoadPdfFile() called with: file = [" + file + "]");
        mOpeningFile = file;
        if (isPicture(mOpeningFile)) {
            // Conversion runs off the main thread. Layout and loading are posted back because the
            // view must be changed on the main thread.
            Runnable runnable = () -> {

                final File pdfFile = createPdfFile(file);
                if (pdfFile == null) {
                    return;
                }
                Runnable layoutAndLoad = () -> {

                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    // Under BOTH, each side smaller than the display shrinks the view to the
                    // picture; gravity centres it. Every other case fills the parent.
                    if (mPicWidth < DisplayWindowUtils.getDisplayWidth() && mPicFitMode == FitPolicy.BOTH) {
                        layoutParams.width = (int) mPicWidth;
                    }
                    if (mPicHeight < DisplayWindowUtils.getDisplayHeight() && mPicFitMode == FitPolicy.BOTH) {
                        layoutParams.height = (int) mPicHeight;
                    }
                    layoutParams.gravity = Gravity.CENTER;
                    pdfView.setLayoutParams(layoutParams);

                    // Switched to the PDF only now, so loadPdfFileInner opens the converted file
                    // rather than the image.
                    mOpeningFile = pdfFile;
                    loadPdfFileInner(mPicFitMode);
                };
                handler.post(layoutAndLoad);
            };
            newFixedThreadPool.execute(runnable);

        } else {
            // PDF 文件按宽度适配
            loadPdfFileInner(FitPolicy.FIXED_WIDTH);
        }

    }

    private void loadPdfFileInner(FitPolicy imgFitMode) {
        // Registers this panel for load, error, scroll, page change and fling stop. The render
        // callback tells the progress listener once the first pages are drawn.
        pdfView.fromFile(this.mOpeningFile)
                .pageFitPolicy(imgFitMode)
                .enableSwipe(true)
                .onLoad(this)
                .onError(this)
                .onPageScroll(this)
                .onPageChange(this)
                .onFlingStopped(this)
                .onRender(new OnRenderListener() {
                    @Override
                    public void onInitiallyRendered(int nbPages) {
                        if (mOnUpdateProgressListener != null) {
                            mOnUpdateProgressListener.onDrawCurrentPage();
                        }
                    }
                })
                .load();
    }


    @Override
    public void loadComplete(final int nbPages) {

        computeContentLength();//内部会将width=0-》有效值
        // Message 1004 carries the page count.
        ZegoDocumentMsgSender.getInstance().send(1004, nbPages);
        Logger.printLog(TAG, model.title() + ",loadComplete() called with: nbPages = [" + nbPages + "],getWidth:" + getViewWidth() + ",length :" + getContentLength());


        if (mOnUpdateProgressListener != null) {
            mOnUpdateProgressListener.loadFinished(true);
        }

        // Resets the view to fill its parent after every load, replacing any picture-sized layout
        // set in initLoadPdfFile.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

        layoutParams.gravity = Gravity.CENTER;
        pdfView.setLayoutParams(layoutParams);
        // 加载后回调时，base中的v可能已经更新了。
        // 如果不使用post的话，view还没有加载好...
        handler.postDelayed(() -> {
            // Example: stored value 250000 with content length 4000 gives offset 1000, so the
            // document moves to -1000. Load success is checked again because it may change during
            // the delay.
            float offset = convertTransferToLocal(model.currentPage()) * computeContentLength();
            if (pdfView.isPdfLoadSuccess()) {
                offsetPdf(-offset);
            }


        }, 32);
    }


    public int getPageCount() {
        return pdfView.getPageCount();
    }

    public int getOpenedPageCount() {
        return pdfView.getOpenedPageCount();
    }

    @Override
    public void onError(Throwable t) {

        Logger.printLog(TAG, "文件解析失败！onError() called with: t = [" + t + "]");
        // Deletes the file being opened, whether the downloaded one or the generated PDF.
        if (mOpeningFile != null && mOpeningFile.exists()) {
            boolean delete = mOpeningFile.delete();
            if (!delete) {
                Logger.printLog(TAG, "删除不完整的文件失败");

            }
        }

        if (mOnUpdateProgressListener != null) {
            mOnUpdateProgressListener.loadFinished(false);
        }
    }


    @Override
    public void onPageScrolled(int page, float positionOffset) {
        Logger.printLog(TAG, "onPageScrolled() called with: page = [" + page + "], positionOffset = [" + positionOffset + "]");
        if (mListenerOperate != null) {
            // PDFView's offset is negated so the mirror gets a positive distance from the top.
            mListenerOperate.scrollTo(-getCurrentYOffset());
        }
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        Logger.printLog(TAG, "onPageChanged() called with: page = [" + page + "], pageCount = [" + pageCount + "]");
        // Message 1005 carries the page index as PDFView reports it.
        ZegoDocumentMsgSender.getInstance().send(1005, page);
    }


    private float computeContentLength() {
        return pdfView.getContentLength();
    }

    @Override
    public void sdkFlipPage(int reserved) {

        Logger.printLog(TAG, model.title() + "sdkFlipPage() called with: reserved = " + reserved + ", contentLength = " + computeContentLength());
        model.setCurrentPage(reserved);
        offsetPdf(-(convertTransferToLocal(reserved) * computeContentLength()));

    }


    @Override
    public void localFlipPage(int targetPage) {

        Logger.printLog(TAG, "localFlipPage() called with: targetPage = [" + targetPage + "]");
        if (pdfView.isPdfLoadSuccess()) {
            // The offset is negated for PDFView, while the shared fraction uses the positive
            // value. Example: page 3 at offset 2400 of length 9600 gives 0.25, sent as 250000.
            float offset = pdfView.getPageOffset(targetPage - 1);//从0开始的
            offsetPdf(-offset);
            float value = offset * 1.0f / computeContentLength();
            ZegoDocumentMsgSender.getInstance().send(1006, model.id(), convertLocalToTransfer(value));

        }

    }

    /**
     * Callers pass a value of zero or below. loadPageByOffset updates the current page for that
     * position, and the mirror receives the positive distance truncated to int.
     */
    private void offsetPdf(float offset) {
        Logger.printLog(TAG, model.title() + "offsetPdf() called with: position = [" + offset + "]");
        //没有左右滑动 所以不需要处理x
        pdfView.moveTo(0, offset);
        pdfView.loadPageByOffset();
        if (mListenerOperate != null) {
            mListenerOperate.localFlipPage((int) -offset);
        }
    }

    /**
     * Takes PDFView's signed offset, tells the mirror, then broadcasts the fraction. With a
     * content length of zero the division gives NaN or infinity, which Math.round turns into 0 or
     * Integer.MAX_VALUE.
     */
    public void scrollDone(float currentYOffset) {
        Logger.printLog(TAG, "scrollDone() offset = " + currentYOffset + ", contentLength = " + computeContentLength());
        if (mListenerOperate != null) {
            mListenerOperate.scrollDone(-currentYOffset);
        }
        float contentLength = computeContentLength();

        float value = -currentYOffset / contentLength;
        Logger.printLog(TAG, "scrollDone() offset = " + currentYOffset + ", v = " + value);

        ZegoDocumentMsgSender.getInstance().send(1006, model.id(), convertLocalToTransfer(value));
    }

    /**
     * Moves the document to this distance from its top without telling anyone.
     */
    @Override
    public void scrollTo(float offset) {
        // Ignored until a document is loaded. Unlike offsetPdf, it sends nothing and does not
        // notify the mirror, so two mirrored panels do not echo each other.
        if (!pdfView.isPdfLoadSuccess()) {
            return;
        }
        pdfView.moveTo(0, -offset);
        pdfView.loadPageByOffset();
    }

    @Override
    public int getContentLength() {
        return (int) computeContentLength();
    }

    @Override
    public int getViewWidth() {

        // Uses the widest page's size as PDFView reports it.
        return (int) pdfView.getMaxWidthPageSize().getWidth();
    }

    public void updatePageIndex() {
        // Resends the current page and count, or zeros for both when nothing is loaded.
        if (pdfView.isPdfLoadSuccess()) {
            ZegoDocumentMsgSender.getInstance().send(1005, pdfView.getCurrentPage());
            ZegoDocumentMsgSender.getInstance().send(1004, pdfView.getPageCount());
        } else {
            ZegoDocumentMsgSender.getInstance().send(1005, 0);
            ZegoDocumentMsgSender.getInstance().send(1004, 0);
        }
    }

    @Override
    public View asView() {
        return pdfView;
    }

    public void clearPdfCache() {
        Logger.printLog(TAG, "pdfView.clearCache() : " + model.title());
        // Guarded so a second call does not recycle again.
        if (!pdfView.isRecycled())
            pdfView.recycle();
    }


    @Override
    public void addListenerOperate(IFullContentPanelOperate operate) {
        // Holds a single mirror; each call replaces the previous one.
        mListenerOperate = operate;
    }

    /**
     * Touches reach the gesture handlers below; lifting the finger after a scroll ends it.
     */
    @Override
    public boolean onDocumentViewTouch(MotionEvent event) {
        // The detector runs first, so a drag in this event sets mScrolling before the up or cancel
        // check below.
        boolean handled = mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScrolling) {
            mScrolling = false;
            onScrollEnd(event);
        }
        return handled;
    }

    /**
     * Forwards detector callbacks to the panel methods, which check load state before passing them
     * to PDFView's drag manager.
     */
    private class PdfGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return ZegoDocumentPdfPanel.this.onDown(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            mScrolling = true;
            ZegoDocumentPdfPanel.this.onScroll(e1, e2, distanceX, distanceY);
            // Always consumes the drag so the detector keeps sending it.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return ZegoDocumentPdfPanel.this.onFling(e1, e2, velocityX, velocityY);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return ZegoDocumentPdfPanel.this.onSingleTapConfirmed(e);
        }
    }

    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        if (!pdfView.isPdfLoadSuccess()) {
            return false;
        }
        // The library runs the fling; its end arrives through onFlingStopped.
        return pdfView.getDragPinchManager().onFling(e1, e2, velocityX, velocityY);
    }


    public void onScaleEnd(ScaleGestureDetector scaleGestureDetector, float imageViewScaleXY) {
        pdfView.getDragPinchManager().onScaleEnd(scaleGestureDetector);

    }

    /**
     * @return 是否已经处理
     */
    public boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector, float imageViewScaleXY) {

        return (!pdfView.isPdfLoadSuccess()) && false;

    }

    public void onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (!pdfView.isPdfLoadSuccess()) {
            return;
        }
        pdfView.getDragPinchManager().onScroll(e1, e2, distanceX, distanceY);
    }

    /**
     * Lets the drag manager finish the drag first, then broadcasts the position where it stopped.
     */
    public void onScrollEnd(MotionEvent e) {
        if (!pdfView.isPdfLoadSuccess()) {
            return;
        }
        pdfView.getDragPinchManager().onScrollEnd(e);
        scrollDone(pdfView.getCurrentYOffset());
    }

    public boolean onDown(MotionEvent e) {

        if (!pdfView.isPdfLoadSuccess()) {
            return false;
        }
        return pdfView.getDragPinchManager().onDown(e);
    }

    public boolean onSingleTapConfirmed(MotionEvent e) {

        if (!pdfView.isPdfLoadSuccess()) {
            return false;
        }
        return pdfView.getDragPinchManager().onSingleTapConfirmed(e);
    }

    /**
     * Returns 0 before a document is loaded, otherwise PDFView's signed offset, which the callers
     * negate.
     */
    public float getCurrentYOffset() {
        if (!pdfView.isPdfLoadSuccess()) {
            return 0;
        }
        return pdfView.getCurrentYOffset();
    }

    @Override
    public void onFlingStopped() {
        Logger.printLog(TAG, "onFlingStopped() called");

        // Broadcasts the same fraction as scrollDone but does not notify the mirror.
        float contentLength = computeContentLength();

        ZegoDocumentMsgSender.getInstance().send(1006, model.id()
                , convertLocalToTransfer(-getCurrentYOffset() / contentLength));
    }

    private float limit(float v, float min, float max) {
        return v < min ? min : (v > max ? max : v);
    }

    /**
     * Implemented by the host. It receives download progress, the load result (true from
     * loadComplete, false from loadError or onError) and the first render.
     */
    public interface OnUpdateProgressListener {
        void onUpdateProgress(Integer[] values);

        void loadFinished(boolean success);

        void onDrawCurrentPage();
    }


    /**
     * Fills each page's full rectangle beneath the content with the current fill colour; no colour
     * is set here.
     */
    public class Background extends PdfPageEventHelper {

        @Override
        public void onEndPage(PdfWriter writer, Document document) {

            PdfContentByte cb = writer.getDirectContentUnder();
            Rectangle rect = document.getPageSize();
            cb.rectangle(rect.getLeft(), rect.getBottom(), rect.getWidth(), rect.getHeight());
            cb.fill();
        }


    }
}
