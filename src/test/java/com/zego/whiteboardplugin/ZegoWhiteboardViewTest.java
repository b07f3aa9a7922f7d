package com.zego.whiteboardplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;

import androidx.test.core.app.ApplicationProvider;

import com.zego.documentplugin.ContentTestSupport;
import com.zego.whiteboard.IZegoWhiteboardCanvasCallback;
import com.zego.whiteboard.ZegoWhiteboard;
import com.zego.whiteboard.ZegoWhiteboardGraphicProperties;
import com.zego.whiteboardplugin.brush_state.SelectorBrush;
import com.zego.videoconference.utils.ZegoUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZegoWhiteboardViewTest {

    @Before
    public void setUp() {
        ContentTestSupport.enterRoom();
        ContentTestSupport.initManagers();
    }

    @After
    public void tearDown() {
        ContentTestSupport.unInitManagers();
    }

    /**
     * The callback writes into a one-element array because a lambda may only capture effectively
     * final locals. The method returns only once the wrapper has arrived, and the board is 1600 by
     * 900.
     */
    private ZegoWhiteboardWrapper createBoard(String name) {
        final ZegoWhiteboardWrapper[] board = new ZegoWhiteboardWrapper[1];
        ZegoWhiteboardManager.getInstance().createWhiteboard(name, 1600, 900,
                (code, extra) -> board[0] = ZegoUtils.findExtraByType(ZegoWhiteboardWrapper.class, extra));
        ContentTestSupport.idleUntil(() -> board[0] != null);
        return board[0];
    }

    private static void touch(ZegoWhiteboardView view, int action, int x, int y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, and the meta state is zero. The event is recycled
        // once dispatched because MotionEvent.obtain draws from a shared pool.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    /** The paths the whiteboard stand-in holds for the board, as its canvas reports them. */
    private static List<Point[]> pathsInStandIn(long whiteboardId) {
        final List<Point[]> paths = new ArrayList<>();
        // Marks that onLoad has run, since the load's reports can arrive later through the looper.
        final boolean[] loaded = {false};
        // A fresh recorder is registered on each call, so each read starts from an empty list.
        ZegoWhiteboard.getInstance().registerCanvasCallback(new IZegoWhiteboardCanvasCallback() {
            @Override
            public void onLoad(long id, int error) {
                loaded[0] = true;
            }

            @Override
            public void onPathUpdated(long id, long graphicId, ZegoWhiteboardGraphicProperties p, Point[] points) {
                paths.add(points);
            }

            @Override
            public void onTextUpdated(long id, long graphicId, ZegoWhiteboardGraphicProperties p, Point begin, String text) {
            }

            @Override
            public void onLineUpdated(long id, long graphicId, ZegoWhiteboardGraphicProperties p, Point begin, Point end) {
            }

            @Override
            public void onRectUpdated(long id, long graphicId, ZegoWhiteboardGraphicProperties p, Point begin, Point end) {
            }

            @Override
            public void onEllipseUpdated(long id, long graphicId, ZegoWhiteboardGraphicProperties p, Point begin, Point end) {
            }

            @Override
            public void onItemMoved(long id, long graphicId, Point position, String userId, String userName) {
            }

            @Override
            public void onItemDeleted(long id, long graphicId, String userId, String userName) {
            }

            @Override
            public void onClear(long id, String userId, String userName) {
            }

            @Override
            public void onItemZOrderChanged(long id, long graphicId, long level) {
            }
        });
        ZegoWhiteboard.getInstance().getCanvas(whiteboardId).load();
        // Returns as soon as onLoad has fired, and the paths recorded by then are what the caller
        // sees.
        ContentTestSupport.idleUntil(() -> loaded[0]);
        return paths;
    }

    @Test
    public void touchesDrawAPathIntoTheWhiteboardAndUndoTakesItBack() {
        ZegoWhiteboardWrapper board = createBoard("content-board");
        // The board must be the active one because the undo below goes through getActiveWhiteboard
        // rather than the wrapper held here.
        assertTrue(ZegoWhiteboardManager.getInstance().setActiveWhiteboardName("content-board"));
        ZegoWhiteboardManager.getInstance().setGraphType(1);

        ZegoWhiteboardView view = new ZegoWhiteboardView(ApplicationProvider.getApplicationContext());
        view.setZegoWhiteboardWrapper(board, null);
        touch(view, MotionEvent.ACTION_DOWN, 10, 10);
        touch(view, MotionEvent.ACTION_MOVE, 50, 60);
        touch(view, MotionEvent.ACTION_MOVE, 90, 80);
        // The up event repeats the last move's point, and the expected path has three points, so
        // the up must not add a fourth.
        touch(view, MotionEvent.ACTION_UP, 90, 80);

        List<Point[]> paths = pathsInStandIn(board.getId());
        assertEquals(1, paths.size());
        assertArrayEquals(new Point[]{new Point(10, 10), new Point(50, 60), new Point(90, 80)}, paths.get(0));

        ZegoWhiteboardManager.getInstance().getActiveWhiteboard().undo();

        assertEquals(0, pathsInStandIn(board.getId()).size());
    }

    @Test
    public void toolChosenWithoutActiveBoardWaitsForTheBoard() {
        // Clearing the active board first makes the select mode below arrive while there is no
        // board to apply it to.
        ZegoWhiteboardManager.getInstance().resetActiveWhiteboard();
        assertNull(ZegoWhiteboardManager.getInstance().getActiveWhiteboard());
        ZegoWhiteboardManager.getInstance().setOperateMode(ZegoWhiteboardManager.OPERATE_MODE_SELECT);

        ZegoWhiteboardWrapper board = createBoard("later-board");
        assertTrue(ZegoWhiteboardManager.getInstance().setActiveWhiteboardName("later-board"));
        // The brush can only come from the mode chosen before the board existed, applied when the
        // board became active.
        assertTrue(board.getCurrentBrush() instanceof SelectorBrush);
        assertNotNull(ZegoWhiteboardManager.getInstance().getActiveWhiteboard());
    }
}
