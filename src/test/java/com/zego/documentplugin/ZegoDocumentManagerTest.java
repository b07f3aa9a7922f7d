/*
 * Robolectric tests of ZegoDocumentManager's list, upload, open and close paths, run against
 * StandIn and ZegoDocument. Each test sets itself up through ContentTestSupport, entering a room
 * first when it needs one, and tearDown runs unInitManagers after every test. Callbacks write into
 * one-element arrays that start at -1 or null, and each test waits through idleUntil for those
 * values to change. One test reaches ZegoDocument's private callback by reflection and wraps it in
 * a proxy, so it can hide a close notice from the manager.
 */
package com.zego.documentplugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;

import androidx.test.core.app.ApplicationProvider;

import com.zego.document.IZegoDocumentCallback;
import com.zego.document.ZegoDocument;
import com.zego.standin.StandIn;
import com.zego.videoconference.utils.ZegoUtils;
import com.zego.zegosdk.ZegoMsgReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZegoDocumentManagerTest {

    private final Context context = ApplicationProvider.getApplicationContext();

    @After
    public void tearDown() {
        ContentTestSupport.unInitManagers();
    }

    @Test
    public void pullListReportsTheErrorOfAList() {
        // Not in a room: the opened list cannot be read.
        StandIn.checkWorld();
        ContentTestSupport.initManagers();
        // -1 means no answer yet; the wait below ends on any other code, whether success or error.
        final int[] result = {-1};
        ZegoDocumentManager.getInstance().pullList((code, extra) -> result[0] = code);
        ContentTestSupport.idleUntil(() -> result[0] != -1);
        assertEquals(StandIn.ERROR_NOT_IN_ROOM, result[0]);
    }

    @Test
    public void pullListAgainAnswersOnceWhenBothListsAreIn() {
        ContentTestSupport.enterRoom();
        ContentTestSupport.initManagers();
        final int[] first = {-1};
        ZegoDocumentManager.getInstance().pullList((code, extra) -> first[0] = code);
        // Waits for the first pull to answer so that its callback is not mixed into the count
        // below.
        ContentTestSupport.idleUntil(() -> first[0] != -1);

        final int[] calls = {0};
        // This callback counts how many times it runs rather than keeping a code.
        ZegoDocumentManager.getInstance().pullList((code, extra) -> calls[0]++);
        ContentTestSupport.idleUntil(() -> calls[0] > 0);
        // A further pass over the queue after the first call lets any second answer that is
        // already queued run, which would push calls to 2 and fail the assertion.
        ContentTestSupport.idle();
        assertEquals(1, calls[0]);
    }

    @Test
    public void documentUploadedAgainUnderTheSameNameShowsItsOwnPages() throws Exception {
        ContentTestSupport.enterRoom();
        ContentTestSupport.initManagers();
        ZegoDocumentManager manager = ZegoDocumentManager.getInstance();
        final Integer[] pages = {null};
        // Keeps the Integer extra of message 1004, which the assertions compare with the page
        // count of the PDF that was opened.
        ZegoMsgReceiver receiver = (msg, extras) -> {
            if (msg == 1004) {
                pages[0] = ZegoUtils.findExtraByType(Integer.class, extras);
            }
        };
        ZegoDocumentMsgSender.getInstance().registerReceiver(receiver);
        // The finally block unregisters the receiver, so it does not stay on the shared sender
        // after this test.
        try {
            // Two folders let both uploads be named plan.pdf while being different files: one with
            // one page, then one with three.
            File one = new File(context.getCacheDir(), "one");
            one.mkdirs();
            ZegoDocumentWrapper old = ContentTestSupport.upload(ContentTestSupport.writePdf(new File(one, "plan.pdf"), 1));
            // The wait below relies on activating the panel on the document's URL leading to
            // message 1004.
            old.getDocumentContentPanel(context).activeContent(old.getUrl());
            ContentTestSupport.idleUntil(() -> pages[0] != null);
            assertEquals(Integer.valueOf(1), pages[0]);

            // The count is taken before the delete, so the wait can tell when exactly one document
            // has left the list.
            int count = manager.getMyDocumentCount();
            manager.delete(new String[]{old.getId()});
            ContentTestSupport.idleUntil(() -> manager.getMyDocumentCount() == count - 1);
            File two = new File(context.getCacheDir(), "two");
            two.mkdirs();
            ZegoDocumentWrapper replaced = ContentTestSupport.upload(ContentTestSupport.writePdf(new File(two, "plan.pdf"), 3));
            // Cleared before the second activation, so the wait cannot pass on the first
            // document's value of 1.
            pages[0] = null;
            replaced.getDocumentContentPanel(context).activeContent(replaced.getUrl());
            ContentTestSupport.idleUntil(() -> pages[0] != null);
            // Three, not 1: the panel for the new upload must show the new file's pages even
            // though the old document had the same title.
            assertEquals(Integer.valueOf(3), pages[0]);
        } finally {
            ZegoDocumentMsgSender.getInstance().unRegister(receiver);
        }
    }

    @Test
    public void documentClosedAlreadyLeavesTheOpenedList() throws Exception {
        ContentTestSupport.enterRoom();
        ContentTestSupport.initManagers();
        ZegoDocumentManager manager = ZegoDocumentManager.getInstance();
        File pdf = ContentTestSupport.writePdf(new File(context.getCacheDir(), "closed.pdf"), 1);
        String id = ContentTestSupport.upload(pdf).getId();
        final int[] opened = {-1};
        manager.openDocument(id, (code, extra) -> opened[0] = code);
        ContentTestSupport.idleUntil(() -> opened[0] != -1);
        // After a successful open, the manager's opened list holds the uploaded id.
        assertNotNull(manager.getOpenedDocument(id));

        // Another member closes it while this device misses the notice.
        dropClosedNotices();
        ZegoDocument.simulateRemoteClose(id);
        ContentTestSupport.idle();
        // With onClosed swallowed, the manager still lists the document as opened after the remote
        // close; the close below starts from that entry.
        assertNotNull(manager.getOpenedDocument(id));

        final String[] closed = {null};
        // The listener is set before close so the success answer cannot arrive before anyone
        // listens.
        manager.setOnCloseListener(new ZegoDocumentManager.OnCloseListener() {
            @Override
            public void onCloseSuccess(String fileId) {
                closed[0] = fileId;
            }

            @Override
            public void onCloseFailure(int error, String fileId) {
            }
        });
        // Closing a document that another member already closed must still report success through
        // onCloseSuccess and remove it from the opened list.
        manager.close(id);
        ContentTestSupport.idleUntil(() -> closed[0] != null);
        assertNull(manager.getOpenedDocument(id));
    }

    /** Puts a filter before the manager's document callback that swallows onClosed. */
    private static void dropClosedNotices() throws Exception {
        Field field = ZegoDocument.class.getDeclaredField("callback");
        field.setAccessible(true);
        IZegoDocumentCallback managerCallback = (IZegoDocumentCallback) field.get(ZegoDocument.getInstance());
        // The proxy returns null for onClosed without reaching the saved callback, and hands every
        // other method, with its arguments, on to the saved callback.
        IZegoDocumentCallback filter = (IZegoDocumentCallback) Proxy.newProxyInstance(
                IZegoDocumentCallback.class.getClassLoader(), new Class<?>[]{IZegoDocumentCallback.class},
                (proxy, method, args) -> method.getName().equals("onClosed") ? null : method.invoke(managerCallback, args));
        // The filter only takes effect if registerCallback makes ZegoDocument call the proxy
        // instead of the callback read above.
        ZegoDocument.getInstance().registerCallback(filter);
    }
}
