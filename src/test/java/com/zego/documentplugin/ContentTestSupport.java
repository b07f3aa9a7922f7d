/*
 * Helpers shared by the document tests: they join a room through StandIn, start and stop the
 * whiteboard, document and courseware managers, write small PDFs with iText and upload them. They
 * also pump Robolectric's main looper until an asynchronous answer shows up. A test calls
 * enterRoom before initManagers when it needs a room, and unInitManagers when it ends. upload does
 * not read the manager's list right after the call; it polls the list through idleUntil until the
 * uploaded title appears.
 */
package com.zego.documentplugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.itextpdf.text.Document;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.zego.standin.StandIn;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/**
 * What the content-layer tests share: a room to be in, the three managers, a PDF file, and
 * waiting for the stand-ins' answers on the main thread.
 */
public final class ContentTestSupport {

    private ContentTestSupport() {
    }

    public static void enterRoom() {
        StandIn.checkWorld();
        // Every caller gets the same room and the same single member with StandIn.ROLE_HOST.
        StandIn.enter(StandIn.roomRecord("content-room"),
                new StandIn.Member("content-user", "Content User", StandIn.ROLE_HOST, 0));
    }

    public static void initManagers() {
        ZegoWhiteboardManager.getInstance().init();
        ZegoDocumentManager.getInstance().init("");
        ZegoCoursewareManager.getInstance().init();
    }

    public static void unInitManagers() {
        // Stops the managers in the reverse of the order initManagers starts them, and leaves the
        // room only after all three have stopped.
        ZegoCoursewareManager.getInstance().unInit();
        ZegoDocumentManager.getInstance().unInit();
        ZegoWhiteboardManager.getInstance().unInit();
        StandIn.leave();
    }

    /** Runs the main thread's tasks (delayed ones too) until the condition holds. */
    public static void idleUntil(BooleanSupplier condition) {
        // Up to 500 rounds with a 10 ms sleep between them, so a condition gets about five seconds
        // of sleeping, plus the time the task runs take, before the final assertion fails the
        // test.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).runToEndOfTasks();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and stops waiting; the assertion after the loop
                // still gets one last look at the condition.
                Thread.currentThread().interrupt();
                break;
            }
        }
        // Reached only when the loop ran out or was interrupted, so a condition that became true
        // during the last sleep still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }

    /**
     * Runs the queued main-thread tasks once without waiting on anything; tests use it to let
     * follow-up callbacks fire before they count them.
     */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
    }

    /** Writes a PDF with the given number of A4 pages. */
    public static File writePdf(File file, int pages) throws Exception {
        Document document = new Document();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The writer must be bound to the stream before open(), and content can be added only
            // after open().
            PdfWriter.getInstance(document, out);
            document.open();
            for (int i = 0; i < pages; i++) {
                // Every page after the first starts with newPage, so pages = 3 gives three pages
                // holding "Page 1", "Page 2" and "Page 3".
                if (i > 0) {
                    document.newPage();
                }
                document.add(new Paragraph("Page " + (i + 1)));
            }
            // Closing the document writes out the PDF before try-with-resources closes the stream.
            document.close();
        }
        return file;
    }

    /** Uploads the file into my documents and returns its wrapper from the manager's list. */
    public static ZegoDocumentWrapper upload(File file) {
        ZegoDocumentManager manager = ZegoDocumentManager.getInstance();
        manager.upload(file.getAbsolutePath(), null);
        // A one-slot array lets the lambda hand the matched wrapper back out.
        final ZegoDocumentWrapper[] found = new ZegoDocumentWrapper[1];
        idleUntil(() -> {
            for (int i = 0; i < manager.getMyDocumentCount(); i++) {
                ZegoDocumentWrapper document = manager.getMyDocument(i);
                // The first wrapper whose title equals the file's name wins, so if two documents
                // with that name are listed, the one found depends on list order.
                if (document != null && file.getName().equals(document.getTitle())) {
                    found[0] = document;
                    return true;
                }
            }
            return false;
        });
        // Never null when reached: if no title ever matched, idleUntil's assertion would already
        // have failed the test.
        return found[0];
    }
}
