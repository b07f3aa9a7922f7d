/*
 * Holds a text block anchored at a board point and paints it through DrawTools, keeping the Layout
 * returned by the last paint to place the cursor. beginEdit registers the graph for keyboard
 * messages and asks for the IME. While it is editing, each commit, delete or enter message changes
 * the buffer at the cursor, drops the stale layout, reports the whole text to the listener and
 * asks for a repaint. editingDone undoes the registration and hides the IME, and a second call
 * does nothing.
 */
package com.zego.whiteboardplugin.graph;

import android.graphics.Point;
import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.zego.whiteboard.ZegoWhiteboardGraphicProperties;
import com.zego.whiteboardplugin.DrawTools;
import com.zego.whiteboardplugin.WBViewMsgSender;
import com.zego.zegosdk.ZegoMsgReceiver;
import com.zego.zegosdk.ZegoMsgSender;

/**
 * Text at a point. While it is edited it takes the keyboard's input from {@link WBViewMsgSender}
 * (commit, delete, enter), shows a frame and a cursor, and hands the whole new text to its
 * {@link InputListener}.
 */
public class TextGraph extends Graph implements ZegoMsgReceiver {

    public interface InputListener {
        void onTextUpdate(CharSequence text);
    }

    /**
     * Frame padding in board units, turned into pixels by getPadding.
     */
    private static final int TEXT_PADDING = 4;
    private final Point point;
    private final StringBuilder text;
    private InputListener inputListener;
    private TextPaint textPaint;
    private Layout layout;
    private boolean editing;
    /**
     * Insert position in the text, from 0 up to its length.
     */
    private int cursor;

    public TextGraph(long id, Point point, String text, InputListener inputListener) {
        // A z-order of -1 means it has no drawing level yet.
        super(id, -1L);
        this.point = new Point(point);
        this.text = new StringBuilder(text == null ? "" : text);
        this.inputListener = inputListener;
        this.textPaint = DrawTools.createTextPaint();
        // A text starts with the cursor after its last character.
        this.cursor = this.text.length();
    }

    public TextGraph(long id, Point point, InputListener inputListener) {
        this(id, point, "", inputListener);
    }

    public void setInputListener(InputListener inputListener) {
        this.inputListener = inputListener;
    }

    public void setPoint(int x, int y) {
        point.set(x, y);
    }

    public String getText() {
        return text.toString();
    }

    public void setText(String newText) {
        text.setLength(0);
        text.append(newText == null ? "" : newText);
        // Keeps the cursor inside the new text: a cursor at 8 over a 5-character text moves to 5.
        cursor = Math.min(cursor, text.length());
        // Cleared so that no cursor is placed with the old text's layout before the next paint.
        layout = null;
    }

    @Override
    public void setProperties(ZegoWhiteboardGraphicProperties properties) {
        super.setProperties(properties);
        textPaint = DrawTools.createTextPaint(properties);
        layout = null;
    }

    @Override
    public void draw() {
        Point start = new Point(point.x + offsetPoint.x, point.y + offsetPoint.y);
        // Each paint refreshes the layout that the cursor and onInnerTouchWithoutLayout rely on.
        layout = DrawTools.drawText(start, text.toString(), textPaint);
        if (editing) {
            DrawTools.drawTextBounds(text.toString(), getRange().getPadding(), start, textPaint);
            DrawTools.drawCursor(start, cursor, layout);
        }
    }

    @Override
    protected Rect computeBounds() {
        return DrawTools.getTextBounds(text.toString(), point, textPaint);
    }

    /**
     * The frame of an edited text keeps a few board units around it.
     */
    @Override
    protected int getPadding() {
        return (int) DrawTools.zego2px(TEXT_PADDING);
    }

    /**
     * Inside the text: while editing, the cursor moves to the touched character.
     */
    @Override
    public boolean onInnerTouch(int x, int y) {
        boolean inside = super.onInnerTouch(x, y);
        if (inside && editing) {
            onInnerTouchWithoutLayout(x, y);
        }
        return inside;
    }

    /**
     * Moves the cursor to the character at the board point, with the layout of the last paint.
     */
    public void onInnerTouchWithoutLayout(int x, int y) {
        if (layout == null) {
            return;
        }
        // Turns the board point into layout coordinates by subtracting the anchor and the offset.
        // Example: anchor (100,50), offset (20,0), touch (150,70) asks for the line at 20 and the
        // offset at x 30.
        int line = layout.getLineForVertical(y - point.y - offsetPoint.y);
        cursor = layout.getOffsetForHorizontal(line, x - point.x - offsetPoint.x);
    }

    @Override
    public boolean beginEdit() {
        editing = true;
        // Editing always resumes with the cursor at the end of the text.
        cursor = text.length();
        WBViewMsgSender.getInstance().registerReceiver(this);
        WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_SHOW_IME);
        return true;
    }

    @Override
    public void editingDone() {
        if (!editing) {
            return;
        }
        editing = false;
        WBViewMsgSender.getInstance().unRegister(this);
        WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_HIDE_IME);
    }

    @Override
    public void createdDone() {
        editingDone();
    }

    /**
     * Lays the text out, so that its range has the size of the text.
     */
    @Override
    public void dragDone() {
        // Width Integer.MAX_VALUE means lines break only at newline characters.
        layout = new StaticLayout(text.toString(), textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
    }

    @Override
    public boolean checkGraphLegal() {
        // Text made only of whitespace counts as empty.
        return text.toString().trim().length() > 0;
    }

    @Override
    public void handZegoMsg(int msg, Object... extras) {
        // Messages that arrive after editing ended change nothing.
        if (!editing) {
            return;
        }
        switch (msg) {
            case ZegoMsgSender.MSG_COMMIT_TEXT:
                // Each CharSequence extra is inserted in turn and the cursor moves past it, so the
                // next one follows it.
                for (Object extra : extras) {
                    if (extra instanceof CharSequence) {
                        text.insert(cursor, extra);
                        cursor += ((CharSequence) extra).length();
                    }
                }
                break;
            case ZegoMsgSender.MSG_KEY_EVENT_DEL:
                // A delete at the start has nothing to remove and returns before the listener and
                // the repaint.
                if (cursor == 0) {
                    return;
                }
                text.deleteCharAt(cursor - 1);
                cursor--;
                break;
            case ZegoMsgSender.MSG_KEY_EVENT_ENTER:
                text.insert(cursor, '\n');
                cursor++;
                break;
            default:
                // Other messages return before the text is reported or repainted.
                return;
        }
        layout = null;
        if (inputListener != null) {
            // The listener receives the StringBuilder itself, not a String.
            inputListener.onTextUpdate(text);
        }
        WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_INVALIDATE);
    }
}
