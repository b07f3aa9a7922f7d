/*
 * Drives the meeting's file panel under Robolectric: uploading, opening, paging, deleting and
 * closing documents, following one opened by another user, and browsing a shared folder. Each test
 * works on a meeting entered in setUp after any earlier one is left, and leaves it again in
 * tearDown. Uploads click the upload popup, answer the GET_CONTENT picker with a file Uri, then
 * wait until the document manager lists the title. Remote cases simulate a user's join, document
 * open, board, custom module and a room notice naming that module. The PNG and PDF files are
 * generated here, in the activity's cache directory.
 */
package com.zego.videoconference.business.courseware;

import static com.zego.videoconference.business.courseware.InMeeting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.zego.custommodule.ZegoCustomModule;
import com.zego.document.ZegoDocument;
import com.zego.documentplugin.ZegoDocumentManager;
import com.zego.documentplugin.ZegoDocumentWrapper;
import com.zego.room.ZegoRoom;
import com.zego.standin.StandIn;
import com.zego.videoconference.R;
import com.zego.videoconference.model.courseware.CoursewareInfo;
import com.zego.videoconference.model.courseware.ZegoCoursewareManager;
import com.zego.videoconference.model.courseware.ZegoCoursewareWrapper;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.whiteboard.ZegoWhiteboard;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The file panel of a meeting reached from the app's start: upload, open, flip, delete, close.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class DocumentsTest {

    /**
     * The meeting for the current test; sharedFolderListsItsFilesAndOpensAPdf replaces it with one
     * entered through enter(1).
     */
    private InMeeting room;

    @Before
    public void setUp() {
        // Any room a previous test left open is left before entering, so each test starts from a
        // newly entered meeting.
        InMeeting.leaveEarlierRoom();
        room = InMeeting.enter();
    }

    @After
    public void tearDown() {
        // Leaving again here means the next test does not find this meeting still open.
        InMeeting.leaveEarlierRoom();
    }

    @Test
    public void uploadedPdfOpensFlipsAndCloses() throws IOException {
        // The random six-character suffix keeps the title unique, because myDocument returns the
        // first document whose title matches.
        String name = "minutes-" + UUID.randomUUID().toString().substring(0, 6) + ".pdf";
        File pdf = writePdf(name, 3);

        openFilePanel();
        // upload returns only once the document is listed and the loading layer is hidden.
        upload(R.id.upload_file, pdf);

        // In my documents, with its pages.
        ZegoDocumentWrapper document = myDocument(name);
        assertNotNull("uploaded " + name + " is in my documents", document);
        assertEquals(3, document.getPageCount());
        assertTrue(room.texts().contains(name));

        // Opened: the document is shown with its first page, and the arrows move the page.
        clickRow(R.id.my_file_recyclerView, name);
        // The label reads "current/total", so opening a three-page PDF shows 1/3.
        room.waitFor("the page index", () -> "1/3".equals(pageIndex()));
        assertTrue(room.find(R.id.courseware_board_area).isShown());
        ZegoCoursewareWrapper courseware = room.courseware().getActiveCourseware();
        assertNotNull(courseware);
        assertEquals(document.getId(), courseware.getDocumentId());

        room.click(R.id.page_index_right);
        room.waitFor("page 2", () -> "2/3".equals(pageIndex()));
        room.click(R.id.page_index_right);
        room.waitFor("page 3", () -> "3/3".equals(pageIndex()));
        // On the last page a further right arrow leaves the label at 3/3, which is asserted at
        // once because no change is expected to wait for.
        room.click(R.id.page_index_right);
        assertEquals("3/3", pageIndex());
        room.click(R.id.page_index_left);
        room.waitFor("back to page 2", () -> "2/3".equals(pageIndex()));

        // Closed from the opened documents: nothing is shared any more.
        openFilePanel();
        // Switches the panel to the documents already open, and exactly one courseware is open at
        // this point.
        room.click(R.id.already_open_file_textview);
        assertEquals(1, ZegoCoursewareManager.getInstance().getCoursewareCount());
        // A long click on an open row asks for the close confirmation, which confirm finds by its
        // title tag.
        longClickRow(R.id.already_open_file_recyclerView, name);
        confirm(room.activity.getString(R.string.close_file_title));
        room.waitFor("the document closed", () -> ZegoCoursewareManager.getInstance().getCoursewareCount() == 0);
        room.waitFor("the guide", () -> room.find(R.id.courseware_guide_window).isShown());
        // Once closed, the document manager no longer returns the document as opened.
        assertNull(ZegoDocumentManager.getInstance().getOpenedDocument(document.getId()));
        assertFalse(room.find(R.id.courseware_document_toolbar).isShown());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadedPictureOpensAsOnePage() throws IOException {
        String name = "photo-" + UUID.randomUUID().toString().substring(0, 6) + ".png";
        File png = writePng(name);

        openFilePanel();
        upload(R.id.upload_picture, png);

        ZegoDocumentWrapper document = myDocument(name);
        assertNotNull("uploaded " + name + " is in my documents", document);
        assertEquals(1, document.getPageCount());

        clickRow(R.id.my_file_recyclerView, name);
        room.waitFor("the page index", () -> "1/1".equals(pageIndex()));
        // A one-page picture has no next page, so the right arrow leaves the label at 1/1.
        room.click(R.id.page_index_right);
        assertEquals("1/1", pageIndex());
    }

    @Test
    public void toolbarPenTogglesItsToolsOverADocumentAndWhiteboardOpensTheBlankBoard() throws IOException {
        String name = "slide-" + UUID.randomUUID().toString().substring(0, 6) + ".png";
        openFilePanel();
        upload(R.id.upload_picture, writePng(name));
        clickRow(R.id.my_file_recyclerView, name);
        room.waitFor("the page index", () -> "1/1".equals(pageIndex()));
        View tools = room.find(R.id.courseware_whiteboard_toolbar);
        // Clicks on the pen button toggle the board tools: after the first click they are hidden
        // and after the second they are shown. The third click toggles once more before the
        // whiteboard button is pressed.
        room.click(R.id.meeting_tool_graffiti);
        assertFalse(tools.isShown());
        room.click(R.id.meeting_tool_graffiti);
        assertTrue("the pen tools over the document", tools.isShown());
        room.click(R.id.meeting_tool_graffiti);

        // The whiteboard button makes active a board whose name starts with "blank_", and the
        // tools are shown over it.
        room.click(R.id.meeting_tool_whiteboard);
        room.waitFor("the blank board", () -> ZegoWhiteboardManager.getInstance().getActiveWhiteboard().getName().startsWith("blank_"));
        assertTrue(tools.isShown());
    }

    @Test
    public void deletedDocumentLeavesMyDocuments() throws IOException {
        String name = "draft-" + UUID.randomUUID().toString().substring(0, 6) + ".pdf";
        File pdf = writePdf(name, 1);
        openFilePanel();
        upload(R.id.upload_file, pdf);
        assertNotNull(myDocument(name));

        // A long click on a row in my documents asks for the delete confirmation.
        longClickRow(R.id.my_file_recyclerView, name);
        confirm(room.activity.getString(R.string.delete_file_title));
        room.waitFor("the document deleted", () -> myDocument(name) == null);
        assertFalse(room.texts().contains(name));
    }

    @Test
    public void documentOpenedByAnotherUserIsFollowed() throws IOException {
        String documentId = openRemotely("bob-4", "remote-");
        long moduleId = addCoursewareModule("bob-4", documentId);
        // Lets the module creation be processed on the main looper before the notice arrives
        // through the room.
        idle();
        ZegoRoom.simulateRemoteNotice(activeNotice(moduleId));

        assertFollowed(documentId);
    }

    /**
     * Bob's notice reaches this device before his courseware module does: the blank board is
     * shown until the module arrives, then his document.
     */
    @Test
    public void documentNoticedBeforeItsModuleArrivesIsFollowed() throws IOException {
        String documentId = openRemotely("bob-6", "early-");
        long moduleId = addCoursewareModule("bob-6", documentId);
        // The notice goes straight to the room manager with no idle after the module creation, so
        // it is handled before the module has been processed.
        ZegoRoomManager.getInstance().onRoomNoticeInfoChanged(ZegoRoomManager.getInstance().getRoomId(), activeNotice(moduleId));

        assertFollowed(documentId);
    }

    /**
     * Another user joins and opens a two-page PDF as ZegoCoursewareManager does: the document,
     * then a board named by its id. Returns the document's id.
     */
    private String openRemotely(String userId, String prefix) throws IOException {
        // Two steps must be processed in order: the join and the PDF write, then, after idle, the
        // remote open.
        ZegoRoom.simulateRemoteUserJoin(userId, "Bob", StandIn.ROLE_ATTENDEE);
        File pdf = writePdf(prefix + UUID.randomUUID().toString().substring(0, 6) + ".pdf", 2);
        idle();
        String documentId = ZegoDocument.simulateRemoteOpen(userId, pdf.getPath());
        // The board and the module both depend on the document being opened on this device first.
        room.waitFor("the document opened", () -> ZegoDocumentManager.getInstance().getOpenedDocument(documentId) != null);
        ZegoWhiteboard.simulateRemoteCreate(userId, documentId, 0, 0);
        idle();
        return documentId;
    }

    /**
     * The courseware module that user creates for the document (type 1002, title = document id,
     * extra = board name); the notice naming it comes after. Returns the module's id.
     */
    private static long addCoursewareModule(String userId, String documentId) {
        // getOpenedDocument is only non-null after openRemotely, so this call must come after it.
        CoursewareInfo info = new CoursewareInfo(ZegoDocumentManager.getInstance().getOpenedDocument(documentId));
        return ZegoCustomModule.simulateRemoteCreate(userId, 1002, documentId, documentId, info.toJsonString(), info.mapReserved());
    }

    private static String activeNotice(long moduleId) {
        // The module id is written as a string. For example, id 7 gives {"active_doc_id": "7",
        // "sharing": 1}.
        return "{\"active_doc_id\": \"" + moduleId + "\", \"sharing\": 1}";
    }

    private void assertFollowed(String documentId) {
        // Both the board area and "1/2" are required, since openRemotely uploads a two-page PDF.
        room.waitFor("the page index", () -> room.find(R.id.courseware_board_area).isShown() && "1/2".equals(pageIndex()));
        assertEquals(documentId, room.courseware().getActiveCourseware().getDocumentId());
    }

    /**
     * An organisation member's shared folder lists the folder that sharedfile.folder names; a
     * subfolder is entered and its PDF opened in the meeting with its pages.
     */
    @Test
    public void sharedFolderListsItsFilesAndOpensAPdf() throws IOException {
        File folder = new File(room.activity.getCacheDir(), "shared-" + UUID.randomUUID().toString().substring(0, 6));
        // mkdirs on "plans" also creates the folder itself, which writePdf needs because it
        // resolves names against the cache directory. The random suffix keeps mkdirs from failing
        // on an existing folder.
        assertTrue(new File(folder, "plans").mkdirs());
        writePdf(folder.getName() + "/agenda.pdf", 1);
        writePdf(folder.getName() + "/budget.pdf", 2);
        writePdf(folder.getName() + "/plans/roadmap.pdf", 3);
        // The property is set before the meeting is entered again, since the meeting from setUp
        // was entered without it.
        System.setProperty("standin.sharedfile.folder", folder.getPath());
        try {
            InMeeting.leaveEarlierRoom();
            room = InMeeting.enter(1);
            openFilePanel();
            clickRow(R.id.my_file_recyclerView, room.activity.getString(R.string.file_sharedfolder));
            room.waitFor("the shared folder", () -> room.texts().containsAll(List.of("agenda.pdf", "budget.pdf", "plans")));
            clickRow(R.id.my_file_recyclerView, "plans");
            room.waitFor("the subfolder", () -> room.texts().contains("roadmap.pdf"));
            clickRow(R.id.my_file_recyclerView, "roadmap.pdf");
            room.waitFor("the page index", () -> "1/3".equals(pageIndex()));
        } finally {
            // The property is cleared even when a wait fails, so later tests do not see this
            // folder.
            System.clearProperty("standin.sharedfile.folder");
        }
    }

    // ---- the file panel

    private void openFilePanel() {
        room.click(R.id.meeting_tool_file);
        // Every other helper assumes the panel is open after this click.
        assertTrue(room.find(R.id.courseware_document_window_container).isShown());
    }

    /**
     * The upload icon, then the popup's entry; the picker is answered with the file.
     */
    private void upload(int entryId, File file) {
        room.click(R.id.iv_upload);
        // The most recent popup window Robolectric recorded for the application is the one the
        // upload icon just showed.
        PopupWindow popup = shadowOf(room.activity.getApplication()).getLatestPopupWindow();
        assertNotNull("the upload popup", popup);
        popup.getContentView().findViewById(entryId).performClick();
        // Lets the entry's click start the picker before the started activity is read.
        idle();

        ShadowActivity shadow = shadowOf(room.activity);
        // Reads the pending startActivityForResult request, then delivers RESULT_OK with the
        // file's Uri, as a picker would.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull("a picker is started", request);
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Waits for the loading layer to hide as well as for the list entry, so the next clicks do
        // not land while loading is still shown.
        room.waitFor("the upload of " + file.getName(), () -> myDocument(file.getName()) != null
                && !room.find(R.id.fl_loading_layout).isShown());
    }

    /**
     * Scans my documents by index and returns the first one whose title matches, skipping null
     * entries. It returns null when none matches.
     */
    private static ZegoDocumentWrapper myDocument(String title) {
        ZegoDocumentManager manager = ZegoDocumentManager.getInstance();
        for (int i = 0; i < manager.getMyDocumentCount(); i++) {
            ZegoDocumentWrapper document = manager.getMyDocument(i);
            if (document != null && title.equals(document.getTitle())) {
                return document;
            }
        }
        return null;
    }

    private View row(int listId, String title) {
        RecyclerView list = room.find(listId);
        // A RecyclerView has children only after layout, and only rows bound on screen are
        // searched.
        room.layout();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.file_name_textview);
            // The text is compared with contentEquals because getText returns a CharSequence that
            // need not be a String.
            if (name != null && title.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row \"" + title + "\" in the list; shown: " + room.texts());
    }

    /**
     * A user's taps on the list come further apart than its 200 ms debounce.
     */
    private void clickRow(int listId, String title) {
        try {
            // Waiting out the list's debounce keeps a click soon after the previous one from being
            // dropped.
            Thread.sleep(200);
        } catch (InterruptedException e) {
            // Restores the interrupt flag that sleep cleared; the click still follows.
            Thread.currentThread().interrupt();
        }
        row(listId, title).performClick();
        // Runs the work the click posted to the main looper before the caller checks anything.
        idle();
    }

    private void longClickRow(int listId, String title) {
        row(listId, title).performLongClick();
        idle();
    }

    /**
     * The positive button of the confirmation shown under this tag (its title).
     */
    private void confirm(String tag) {
        Fragment window = null;
        // Searches each top-level fragment's child manager for the panel fragment, keeping the
        // last one found.
        for (Fragment fragment : room.activity.getSupportFragmentManager().getFragments()) {
            Fragment found = fragment.getChildFragmentManager().findFragmentByTag(DocumentWindow.class.getSimpleName());
            if (found != null) {
                window = found;
            }
        }
        assertNotNull("the file panel", window);
        // The dialog is registered under its title in the manager that holds the panel.
        DialogFragment dialogFragment = (DialogFragment) window.getParentFragmentManager().findFragmentByTag(tag);
        assertNotNull("the dialog \"" + tag + "\"", dialogFragment);
        ((AlertDialog) dialogFragment.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the positive button so the caller's waits see its effect.
        idle();
    }

    private String pageIndex() {
        TextView within = room.find(R.id.within_page_index);
        TextView pure = room.find(R.id.pure_page_index);
        // The page label is shown in one of two views, and the shown one is read; when neither is
        // shown, the pure label is read.
        return (within.isShown() ? within : pure).getText().toString();
    }

    // ---- files made here

    private File writePng(String name) throws IOException {
        // A 64 by 48 solid blue image; for PNG, Bitmap.compress ignores the quality value of 100.
        Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(room.activity.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * A PDF with the given number of A4 pages, each with a line on it.
     */
    private File writePdf(String name, int pages) throws IOException {
        // Objects are numbered from 1 in list order: 1 is the catalog, 2 is the page tree, page i
        // is object 3+2i and its content stream is 4+2i. With two pages, kids is "3 0 R 5 0 R "
        // and the streams are objects 4 and 6.
        List<String> objects = new ArrayList<>();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages; i++) {
            kids.append(3 + 2 * i).append(" 0 R ");
        }
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages + " >>");
        for (int i = 0; i < pages; i++) {
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents " + (4 + 2 * i) + " 0 R >>");
            // Sets the line width to 4 and strokes a horizontal line from x=50 to x=500 at
            // y=100+50i, so the third page's line is at y=200.
            String content = "4 w 50 " + (100 + 50 * i) + " m 500 " + (100 + 50 * i) + " l S";
            // Length counts chars, which equal bytes here because the content is ASCII and is
            // written as ISO-8859-1.
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        write(out, "%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object is written, giving the byte position the xref
            // entry needs.
            offsets.add(out.size());
            write(out, (i + 1) + " 0 obj\n" + objects.get(i) + "\nendobj\n");
        }
        // The table's own byte position is what startxref gives after the trailer.
        int xref = out.size();
        // The table covers objects 0 through n, and entry 0 is the free-list head with generation
        // 65535.
        StringBuilder table = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is exactly 20 bytes: a ten-digit offset, a space, a five-digit
            // generation, a space, "n", a space and a newline.
            table.append(String.format("%010d 00000 n \n", offset));
        }
        // Size counts entry 0 as well, and Root points to the catalog, object 1.
        table.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        write(out, table.toString());
        File file = new File(room.activity.getCacheDir(), name);
        try (FileOutputStream fileOut = new FileOutputStream(file)) {
            out.writeTo(fileOut);
        }
        return file;
    }

    private static void write(ByteArrayOutputStream out, String text) {
        // One byte per char keeps out.size() in step with the offsets recorded for the xref table.
        byte[] bytes = text.getBytes(StandardCharsets.ISO_8859_1);
        out.write(bytes, 0, bytes.length);
    }
}
