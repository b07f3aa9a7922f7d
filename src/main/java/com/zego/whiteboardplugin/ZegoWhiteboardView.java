/*
 * Renders one whiteboard wrapper and routes input to it. Touches are shifted by the current offset
 * into board coordinates before the wrapper's brush sees them, and drawing translates the canvas
 * the opposite way, so graphs line up with the fingers. Every panel flip and scroll goes through
 * applyOffset, which lets the strategy rewrite the shared offset point, tells the wrapper, and
 * repaints. While attached, the view receives the whiteboard message bus: it shows or hides the
 * keyboard on IME messages and repaints on every message. Its input connection turns typed text,
 * deletions and Enter into bus messages for the brushes.
 */
package com.zego.whiteboardplugin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;

import com.zego.documentplugin.content_panel.IFullContentPanelOperate;
import com.zego.zegosdk.Logger.Logger;
import com.zego.zegosdk.ZegoMsgReceiver;
import com.zego.zegosdk.ZegoMsgSender;

/**
 * Shows one whiteboard over the document and draws on it: touches go to the board's current brush
 * and the board's graphs are painted with {@link DrawTools}. As the listener of the document
 * panels it follows their flips and scrolls through its {@link OffsetStrategy}. It is also the
 * keyboard's target while a text is edited; the keyboard's done action ends the editing (2004).
 */
public class ZegoWhiteboardView extends View implements IFullContentPanelOperate, ZegoMsgReceiver {

    private static final String TAG = "ZegoWhiteboardView";

    /**
     * Turns a document's flip or scroll (in pixels) into the whiteboard's offset.
     */
    public interface OffsetStrategy {
        void offset(PointF offsetPoint, float offset);
    }

    private ZegoWhiteboardWrapper mWhiteboard;
    private OffsetStrategy mOffsetStrategy;
    /**
     * One mutable point handed to the strategy, which writes the new offset into it. Because the
     * field is final, the strategy always receives the same object.
     */
    private final PointF mOffsetPoint = new PointF();

    public ZegoWhiteboardView(Context context) {
        this(context, null);
    }

    public ZegoWhiteboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // DrawTools is set up through static calls, so its metrics and density come from the most
        // recently constructed view's context.
        DrawTools.setMetrics(metrics);
        DrawTools.setZegoPxRadio(metrics.density);
        DrawTools.init();
        // Lets requestFocus succeed in touch mode, which showing the keyboard on MSG_SHOW_IME
        // depends on.
        setFocusableInTouchMode(true);
    }

    /**
     * Shows this board, moved the way the strategy says for its document.
     */
    public void setZegoWhiteboardWrapper(ZegoWhiteboardWrapper whiteboard, OffsetStrategy offsetStrategy) {
        Logger.printLog(TAG, "setZegoWhiteboardWrapper() called with: whiteboard = [" + whiteboard + "]");
        // Switching to another board sends 2004 so text editing on the previous board ends.
        // Setting the same board again does not send it.
        if (mWhiteboard != null && mWhiteboard != whiteboard) {
            WBViewMsgSender.getInstance().send(2004);
        }
        mWhiteboard = whiteboard;
        mOffsetStrategy = offsetStrategy;
        // The new board starts at offset (0, 0) until the next panel callback moves it.
        mOffsetPoint.set(0, 0);
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registered only while attached, so a detached view gets no bus messages and is not kept
        // by the sender after detaching.
        WBViewMsgSender.getInstance().registerReceiver(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        WBViewMsgSender.getInstance().unRegister(this);
        // Sent after unregistering, so this view is no longer among the receivers of its own
        // end-editing message.
        WBViewMsgSender.getInstance().send(2004);
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // An unconsumed down event means the rest of that gesture is not delivered here.
        if (mWhiteboard == null) {
            return false;
        }
        // The brushes work in board coordinates: the view's point plus the board's offset.
        MotionEvent boardEvent = MotionEvent.obtain(event);
        // For example, a touch at (100, 200) with an offset of (0, 1500) reaches the brush as
        // (100, 1700).
        boardEvent.offsetLocation(mOffsetPoint.x, mOffsetPoint.y);
        boolean handled = mWhiteboard.onTouchEvent(boardEvent);
        // The copy from obtain is recycled here; the original event still belongs to the caller.
        boardEvent.recycle();
        invalidate();
        return handled;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mWhiteboard == null) {
            return;
        }
        DrawTools.setCanvas(canvas);
        canvas.save();
        // The inverse of the touch shift: with an offset of 1500, a graph at board y 1700 is drawn
        // at view y 200.
        canvas.translate(-mOffsetPoint.x, -mOffsetPoint.y);
        mWhiteboard.drawGraphs();
        canvas.restore();
    }

    private void applyOffset(float offset) {
        if (mOffsetStrategy != null) {
            // The strategy changes mOffsetPoint in place. Without a strategy the point keeps its
            // last value, and the wrapper is told that value again.
            mOffsetStrategy.offset(mOffsetPoint, offset);
        }
        if (mWhiteboard != null) {
            mWhiteboard.onWhiteboardOffset(mOffsetPoint.x, mOffsetPoint.y);
        }
        invalidate();
    }

    // ---- listener of the document panels

    @Override
    public void activeContent(String docPath) {
    }

    @Override
    public void localFlipPage(int offset) {
        // Local and SDK flips and scrolls are handled alike: each passes its pixel amount to
        // applyOffset.
        applyOffset(offset);
    }

    @Override
    public void sdkFlipPage(int offset) {
        applyOffset(offset);
    }

    @Override
    public void scrollTo(float offset) {
        applyOffset(offset);
    }

    @Override
    public void scrollDone(float offset) {
        applyOffset(offset);
    }

    @Override
    public int getContentLength() {
        // Reports the view's width both as content length and as view width.
        return getWidth();
    }

    @Override
    public int getViewWidth() {
        return getWidth();
    }

    @Override
    public boolean onDocumentViewTouch(MotionEvent event) {
        // Document touches take the same path as touches on this view, including the board-offset
        // shift.
        return onTouchEvent(event);
    }

    @Override
    public View asView() {
        return this;
    }

    @Override
    public void addListenerOperate(IFullContentPanelOperate operate) {
    }

    // ---- messages and keyboard

    @Override
    public void handZegoMsg(int msg, Object... extras) {
        // Looked up on each message; the null checks below skip keyboard calls when no service is
        // returned.
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        switch (msg) {
            case ZegoMsgSender.MSG_SHOW_IME:
                // Focus comes first so that showSoftInput is asked to open the keyboard for this
                // view, which declares itself a text editor below.
                requestFocus();
                if (imm != null) {
                    imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
                }
                break;
            case ZegoMsgSender.MSG_HIDE_IME:
                if (imm != null) {
                    imm.hideSoftInputFromWindow(getWindowToken(), 0);
                }
                break;
            default:
                break;
        }
        // Repaints for every bus message, including the wrapper's MSG_INVALIDATE, which falls to
        // the default case.
        invalidate();
    }

    @Override
    public boolean onCheckIsTextEditor() {
        // Declaring itself a text editor lets the input method manager treat this plain View as a
        // place to type.
        return true;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Multi-line text with a Done action. NO_EXTRACT_UI asks the keyboard not to switch to a
        // full-screen edit field, so the board stays visible.
        outAttrs.inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI;
        // With fullEditor false the connection keeps no editable buffer, so typed text is
        // forwarded to the bus and not stored here.
        return new BaseInputConnection(this, false) {
            @Override
            public boolean commitText(CharSequence text, int newCursorPosition) {
                WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_COMMIT_TEXT, text.toString());
                return true;
            }

            @Override
            public boolean deleteSurroundingText(int beforeLength, int afterLength) {
                // Each character before the cursor becomes one delete message; afterLength is not
                // read.
                for (int i = 0; i < beforeLength; i++) {
                    WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_KEY_EVENT_DEL);
                }
                return true;
            }

            @Override
            public boolean sendKeyEvent(KeyEvent event) {
                // Acts only on key-down, so the matching up event sends nothing; every key event
                // is reported as consumed.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                        WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_KEY_EVENT_DEL);
                    } else if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                        WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_KEY_EVENT_ENTER);
                    } else if (event.getUnicodeChar() != 0) {
                        // getUnicodeChar returns 0 for keys that produce no character; any other
                        // key sends its character as committed text.
                        WBViewMsgSender.getInstance().send(ZegoMsgSender.MSG_COMMIT_TEXT, String.valueOf((char) event.getUnicodeChar()));
                    }
                }
                return true;
            }

            @Override
            public boolean performEditorAction(int actionCode) {
                // Any editor action, including Done, ends text editing through the same 2004 sent
                // on board changes and on detach.
                WBViewMsgSender.getInstance().send(2004);
                return true;
            }
        };
    }
}
