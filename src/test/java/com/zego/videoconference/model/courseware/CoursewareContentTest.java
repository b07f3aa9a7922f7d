/*
 * Exercises ZegoCoursewareManager with the document and whiteboard plugins inside an entered room:
 * opening a PDF courseware, flipping its page locally, creating a blank board, and being refused
 * when the room is full. A receiver registered on ZegoDocumentMsgSender records every message with
 * its extras. lastMessage reads the newest Integer extra for a message code, and idleUntil runs
 * the looper until a callback or message has arrived. setUp enters the room and starts the
 * managers before registering, and tearDown unregisters before stopping them, so the receiver is
 * attached only while the managers run.
 */
package com.zego.videoconference.model.courseware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.zego.custommodule.ZegoCustomModule;
import com.zego.documentplugin.ContentTestSupport;
import com.zego.documentplugin.ZegoDocumentMsgSender;
import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.documentplugin.content_panel.ILocalContentPanelOperate;
import com.zego.documentplugin.content_panel.ZegoDocumentPdfPanel;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.whiteboardplugin.ZegoWhiteboardView;
import com.zego.zegosdk.ZegoMsgReceiver;
import com.zego.videoconference.utils.ZegoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CoursewareContentTest {

    private final Context context = ApplicationProvider.getApplicationContext();
    /**
     * Each entry is {message code, extras array}, kept in order of arrival so lastMessage can scan
     * back from the end.
     */
    private final List<Object[]> documentMessages = new ArrayList<>();
    private final ZegoMsgReceiver recorder = (msg, extras) -> {
        documentMessages.add(new Object[]{msg, extras});
        // What the document toolbar does with a local flip.
        if (msg == 1006) {
            ZegoCoursewareManager.getInstance().onLocalDocumentFlipPage(
                    ZegoUtils.findExtraByType(String.class, extras), ZegoUtils.findExtraByType(Integer.class, extras));
        }
    };

    @Before
    public void setUp() {
        ContentTestSupport.enterRoom();
        ContentTestSupport.initManagers();
        ZegoDocumentMsgSender.getInstance().registerReceiver(recorder);
    }

    @After
    public void tearDown() {
        ZegoDocumentMsgSender.getInstance().unRegister(recorder);
        ContentTestSupport.unInitManagers();
    }

    private ZegoCoursewareWrapper openCourseware(String documentId) {
        final ZegoCoursewareWrapper[] opened = new ZegoCoursewareWrapper[1];
        // -1 means no answer yet, so idleUntil stops on any answer, either success (0) or an
        // error, and the asserts then tell the two apart.
        final int[] error = {-1};
        ZegoCoursewareManager.getInstance().openCourseware(documentId, (code, extra) -> {
            error[0] = code;
            opened[0] = ZegoUtils.findExtraByType(ZegoCoursewareWrapper.class, extra);
        });
        ContentTestSupport.idleUntil(() -> error[0] != -1);
        assertEquals(0, error[0]);
        assertNotNull(opened[0]);
        return opened[0];
    }

    /**
     * Scans from the newest record backwards, so a repeated message gives its latest value. It
     * returns null when the code was never recorded, and the idleUntil conditions treat that as
     * not yet.
     */
    private Integer lastMessage(int what) {
        for (int i = documentMessages.size() - 1; i >= 0; i--) {
            if ((int) documentMessages.get(i)[0] == what) {
                // Index 1 holds the extras array, which is cast back to Object[] so the Integer
                // can be found in it.
                return ZegoUtils.findExtraByType(Integer.class, (Object[]) documentMessages.get(i)[1]);
            }
        }
        return null;
    }

    @Test
    public void openedPdfCoursewareKeepsThePageCountOfTheFile() throws Exception {
        // Three pages are written into the PDF, so the courseware opened from it must report 3
        // both in its info and in its document.
        File pdf = ContentTestSupport.writePdf(new File(context.getCacheDir(), "three-pages.pdf"), 3);
        ZegoDocumentWrapper document = ContentTestSupport.upload(pdf);

        ZegoCoursewareWrapper courseware = openCourseware(document.getId());

        assertEquals(3, courseware.getInfo().getPageCount());
        assertEquals(3, courseware.getDocument().getPageCount());
    }

    @Test
    public void localPageFlipReachesTheDocumentAndTheModule() throws Exception {
        File pdf = ContentTestSupport.writePdf(new File(context.getCacheDir(), "flip.pdf"), 3);
        ZegoCoursewareWrapper courseware = openCourseware(ContentTestSupport.upload(pdf).getId());
        ZegoDocumentWrapper document = courseware.getDocument();

        // For this file the panel must be the PDF kind. activeContent loads the document URL, and
        // message 1004 carries the loaded page count.
        ILocalContentPanelOperate panel = document.getDocumentContentPanel(context);
        assertTrue(panel instanceof ZegoDocumentPdfPanel);
        panel.activeContent(document.getUrl());
        ContentTestSupport.idleUntil(() -> lastMessage(1004) != null);
        assertEquals(Integer.valueOf(3), lastMessage(1004));
        // The user flips once the loaded document is shown at the room's page.
        ContentTestSupport.idle();

        panel.localFlipPage(2);
        // Page 2 of three equal pages starts at a third of the content: 333333 millionths.
        int expected = 333333;
        ContentTestSupport.idleUntil(() -> document.getDocumentModel().currentPage() == expected);
        // Flipping to page 2 makes message 1005 carry 1, so that value counts pages from zero.
        assertEquals(Integer.valueOf(1), lastMessage(1005));

        // The module in the room holds the value too: a fresh list reads it back.
        final int[] listed = {-1};
        // pullList reads the module list from the room again. Once its callback has run,
        // getCourseware must give the same 333333 that the flip stored.
        ZegoCoursewareManager.getInstance().pullList((code, extra) -> listed[0] = code);
        ContentTestSupport.idleUntil(() -> listed[0] != -1);
        assertEquals(expected, ZegoCoursewareManager.getInstance().getCourseware(courseware.getId()).getCurrentPage());
    }

    @Test
    public void blankBoardHasFivePages() {
        final ZegoCoursewareWrapper[] blank = new ZegoCoursewareWrapper[1];
        // Creates a 1600 by 900 board named blank_content-room. The wait below watches only for
        // the wrapper, not the code.
        ZegoCoursewareManager.getInstance().createBlankWhiteboard("blank_content-room", 1600, 900,
                (code, extra) -> blank[0] = ZegoUtils.findExtraByType(ZegoCoursewareWrapper.class, extra));
        ContentTestSupport.idleUntil(() -> blank[0] != null);

        ZegoDocumentWrapper blankDocument = blank[0].getBlankDocument();
        // Both the constant and the load message 1004 must equal 5, which ties
        // BLANK_WHITE_BOARD_PAGE_COUNT to the five pages the panel reports.
        assertEquals(ZegoCoursewareManager.BLANK_WHITE_BOARD_PAGE_COUNT, blankDocument.getPageCount());

        // A whiteboard view is set as the listener first; then the blank content is activated with
        // an empty URL.
        blankDocument.setListenerOperate(new ZegoWhiteboardView(context));
        blankDocument.getDocumentContentPanel(context).activeContent("");
        ContentTestSupport.idleUntil(() -> lastMessage(1004) != null);
        assertEquals(Integer.valueOf(5), lastMessage(1004));
    }

    @Test
    public void coursewareRefusedByAFullRoomIsAnsweredAndRolledBack() throws Exception {
        // The room holds at most 10 coursewares.
        for (int i = 0; i < 10; i++) {
            // Ten modules of type 1002, created as if by another user, fill the room, so both
            // requests below must be refused with ERROR_MODULE_LIMIT.
            ZegoCustomModule.simulateRemoteCreate("content-user", 1002, "", "board-" + i, "", 0);
        }
        String documentId = ContentTestSupport.upload(
                ContentTestSupport.writePdf(new File(context.getCacheDir(), "full.pdf"), 1)).getId();
        // One slot per request; each stays -1 until its own callback runs.
        final int[] error = {-1, -1};
        ZegoCoursewareManager.getInstance().openCourseware(documentId, (code, extra) -> error[0] = code);
        ZegoCoursewareManager.getInstance().createBlankWhiteboard("blank_content-room", 1600, 900,
                (code, extra) -> error[1] = code);
        ZegoWhiteboardManager boards = ZegoWhiteboardManager.getInstance();
        // The wait also requires both whiteboard wrappers to be gone. This checks the rollback: a
        // refused request leaves no board under the document id or under the blank name.
        ContentTestSupport.idleUntil(() -> error[0] != -1 && error[1] != -1
                && boards.getWhiteboardWrapper(documentId) == null
                && boards.getWhiteboardWrapper("blank_content-room") == null);
        assertEquals(ZegoCustomModule.ERROR_MODULE_LIMIT, error[0]);
        assertEquals(ZegoCustomModule.ERROR_MODULE_LIMIT, error[1]);
        // The refused open also leaves the document's pending-open state at COURSEWARE_STATE_NONE.
        assertEquals(ZegoCoursewareManager.COURSEWARE_STATE_NONE,
                ZegoCoursewareManager.getInstance().getPendingOpenCoursewareState(documentId));
    }
}
