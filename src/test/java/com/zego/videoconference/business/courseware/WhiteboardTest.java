package com.zego.videoconference.business.courseware;

import static com.zego.videoconference.business.courseware.InMeeting.drag;
import static com.zego.videoconference.business.courseware.InMeeting.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.recyclerview.widget.RecyclerView;

import com.zego.videoconference.R;
import com.zego.whiteboard.CanvasProbe;
import com.zego.whiteboard.ZegoWhiteboard;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.whiteboardplugin.ZegoWhiteboardWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * The whiteboard of a meeting reached from the app's start, drawn on through its toolbar and by
 * touch: what is drawn is on the board here and in the whiteboard stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class WhiteboardTest {

    private InMeeting room;
    private View board;
    private long boardId;

    @Before
    public void setUp() {
        InMeeting.leaveEarlierRoom();
        room = InMeeting.enter();
        // Nothing is shared yet: the guide leads to the room's blank board, with the pen chosen.
        room.waitFor("the guide", () -> room.find(R.id.courseware_guide_window).isShown());
        room.click(R.id.tvGotoWhiteboard);
        room.waitFor("the board", () -> room.find(R.id.courseware_board_area).isShown());
        assertTrue(room.find(R.id.courseware_whiteboard_toolbar).isShown());
        assertTrue(room.find(R.id.paint_brush).isSelected());
        board = room.find(R.id.courseware_whiteboard_view);
        ZegoWhiteboardWrapper active = ZegoWhiteboardManager.getInstance().getActiveWhiteboard();
        assertNotNull(active);
        assertTrue(active.getName().startsWith("blank_"));
        boardId = active.getId();
        assertTrue(board.getWidth() > 0 && board.getHeight() > 0);
    }

    @After
    public void tearDown() {
        InMeeting.leaveEarlierRoom();
    }

    @Test
    public void penStrokeShowsOnTheBoardAndReachesTheStandIn() {
        drag(board, 40, 40, 80, 60, 120, 90, 160, 100);

        List<CanvasProbe.Graphic> paths = CanvasProbe.graphics(boardId, 1);
        assertEquals(1, paths.size());
        CanvasProbe.Graphic path = paths.get(0);
        assertEquals(new Point(40, 40), path.points[0]);
        assertTrue(path.points.length >= 3);
        assertNotNull("the stroke is on the board", whiteboard().getGraph(path.id));
    }

    @Test
    public void rectangleTextAndColour() {
        // A colour from the palette, then a rectangle in it.
        room.click(R.id.color_tips_layout);
        RecyclerView palette = room.find(R.id.palette);
        assertTrue(palette.isShown());
        int colour = room.activity.getResources().getColor(R.color.graffiti_color_6);
        palette.getChildAt(5).performClick();
        idle();
        room.click(R.id.rectangle_brush);
        drag(board, 50, 50, 120, 90, 200, 150);

        List<CanvasProbe.Graphic> rects = CanvasProbe.graphics(boardId, 8);
        assertEquals(1, rects.size());
        assertEquals(colour, rects.get(0).color);
        assertEquals(new Point(50, 50), rects.get(0).points[0]);
        assertEquals(new Point(200, 150), rects.get(0).points[1]);
        assertNotNull(whiteboard().getGraph(rects.get(0).id));

        // The text tool puts a text in the middle of the board and opens it for typing.
        room.click(R.id.text_brush);
        List<CanvasProbe.Graphic> texts = CanvasProbe.graphics(boardId, 2);
        assertEquals(1, texts.size());
        String defaultText = room.activity.getString(R.string.text);
        assertEquals(defaultText, texts.get(0).text);
        assertTrue(room.find(R.id.pointer).isSelected());
        InputConnection input = board.onCreateInputConnection(new EditorInfo());
        input.commitText("!", 1);
        idle();
        assertEquals(defaultText + "!", CanvasProbe.graphics(boardId, 2).get(0).text);
        assertNotNull(whiteboard().getGraph(texts.get(0).id));
    }

    @Test
    public void selectedGraphMovesIsErasedAndUndoTakesBackTheLastChange() {
        room.click(R.id.rectangle_brush);
        drag(board, 50, 50, 100, 80, 150, 110);
        long id = CanvasProbe.graphics(boardId, 8).get(0).id;

        // Selected with the pointer and dragged by (40, 30).
        room.click(R.id.pointer);
        drag(board, 100, 80, 120, 95, 140, 110);
        CanvasProbe.Graphic moved = CanvasProbe.graphics(boardId, 8).get(0);
        assertEquals(new Point(40, 30), moved.offset);
        assertEquals(new Point(40, 30), whiteboard().getGraph(id).getOffsetPoint());

        // The eraser takes it off the board where it now is.
        room.click(R.id.eraser);
        drag(board, 140, 110, 141, 111);
        assertTrue(CanvasProbe.graphics(boardId, 8).isEmpty());
        assertNull(whiteboard().getGraph(id));

        // Undo brings the erased rectangle back, where it was moved to.
        room.click(R.id.withdraw_layout);
        assertEquals(new Point(40, 30), CanvasProbe.graphics(boardId, 8).get(0).offset);
        assertEquals(new Point(40, 30), whiteboard().getGraph(id).getOffsetPoint());

        // Two strokes; undo takes back the last one only.
        room.click(R.id.paint_brush);
        drag(board, 200, 150, 240, 160, 280, 170);
        drag(board, 200, 200, 240, 210, 280, 220);
        List<CanvasProbe.Graphic> paths = CanvasProbe.graphics(boardId, 1);
        assertEquals(2, paths.size());
        room.click(R.id.withdraw_layout);
        List<CanvasProbe.Graphic> left = CanvasProbe.graphics(boardId, 1);
        assertEquals(1, left.size());
        assertEquals(new Point(200, 150), left.get(0).points[0]);
        assertNotNull(whiteboard().getGraph(left.get(0).id));
        long undone = paths.get(0).id == left.get(0).id ? paths.get(1).id : paths.get(0).id;
        assertNull("the last stroke is off the board", whiteboard().getGraph(undone));
    }

    @Test
    public void doubleTappedTextTakesTypingUntilTheBoardScrolls() {
        // The text tool opens a new text for typing; a tap beside it closes it.
        room.click(R.id.text_brush);
        String defaultText = room.activity.getString(R.string.text);
        drag(board, 10, 10);

        // A double tap with the pointer opens it again.
        int x = board.getWidth() / 2;
        int y = board.getHeight() / 2;
        drag(board, x, y);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(board, x, y);
        InputConnection input = board.onCreateInputConnection(new EditorInfo());
        input.commitText("?", 1);
        idle();
        String typed = CanvasProbe.graphics(boardId, 2).get(0).text;
        assertEquals(defaultText.length() + 1, typed.length());
        assertTrue(typed.contains("?"));

        // Another participant scrolls the board: the text is closed and takes no more typing.
        ZegoWhiteboard.simulateRemoteScroll(boardId, 0, 0.5f);
        idle();
        input.commitText("!", 1);
        idle();
        assertEquals(typed, CanvasProbe.graphics(boardId, 2).get(0).text);
    }

    private ZegoWhiteboardWrapper whiteboard() {
        return ZegoWhiteboardManager.getInstance().getWhiteboardWrapper(boardId);
    }
}
