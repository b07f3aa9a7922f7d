/*
 * A whiteboard toolbar with tool buttons, a color tip that toggles the PaletteWindow, and an undo
 * button. Each tool tap goes through onToolViewSelected, which keeps one tool highlighted and
 * hides the palette. It then goes through setOperation, which sends an operate mode and a graph
 * type to the ZegoWhiteboardManager singleton. Palette choices come back through a listener that
 * tints the color tip and sets the graph color. The text brush also asks the host, via
 * OnAutoCreateTextGraphListener, to create a text graph, and onCreateTextGraphDone switches to the
 * pointer and hands the host a point for editing.
 */
package com.zego.videoconference.business.toolbar.whiteboardtool;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.zego.videoconference.R;
import com.zego.zegosdk.Logger.Logger;
import com.zego.whiteboardplugin.ZegoWhiteboardManager;

public class WhiteboardToolbarLayout extends LinearLayout implements View.OnClickListener {
    private PaletteWindow mPaletteWindow;
    private WhiteBoardToolView mPointer;
    private WhiteBoardToolView mPaintBrush;
    private WhiteBoardToolView mTextBrush;
    private WhiteBoardToolView mRectangleBrush;
    private WhiteBoardToolView mOvalBrush;
    private WhiteBoardToolView mEraser;
    private LinearLayout mWithDrawerLayout;
    /**
     * The last tool given the highlight; resetPreView clears it before another tool is selected,
     * so at most one tool shows as selected.
     */
    private View mPreSelectedView;
    private LinearLayout mColorTips;
    private static final String TAG = "WhiteboardToolbarLayout";
    /**
     * Time in milliseconds of the last accepted text-brush tap; it starts at 0, so the first tap
     * always passes the one-second check.
     */
    long lastTextBrushClickedTime;
    private OnAutoCreateTextGraphListener mOnAutoCreateTextGraphListener;

    public WhiteboardToolbarLayout(Context context) {
        this(context, null);
    }

    public WhiteboardToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WhiteboardToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        View view = LayoutInflater.from(context).inflate(R.layout.tool_bar_graffiti_layout_center, this);
        initView(view);
        initListener();
        // Runs last because it needs the color tip and the palette that initView looks up.
        setDefaultSelectedView();
    }

    /**
     * Board id sent with each graph-type change and checked by setDefaultPaintBrush; it stays 0
     * until setCurrentWhiteboardId is called.
     */
    private long currentWhiteboardId;

    public void setCurrentWhiteboardId(long id) {
        currentWhiteboardId = id;
    }

    private void initView(View view) {
        mPaletteWindow = view.findViewById(R.id.palette_window);
        mColorTips = view.findViewById(R.id.color_tips_layout);
        mPointer = view.findViewById(R.id.pointer);
        mPointer.setText(R.string.pointer);
        mPointer.setImage(R.drawable.toolbar_icon_pointer);
        mPaintBrush = view.findViewById(R.id.paint_brush);
        mPaintBrush.setText(R.string.brush);
        mPaintBrush.setImage(R.drawable.toolbar_icon_paint_brush);
        mTextBrush = view.findViewById(R.id.text_brush);
        mTextBrush.setText(R.string.text);
        mTextBrush.setImage(R.drawable.toolbar_icon_text);
        mRectangleBrush = view.findViewById(R.id.rectangle_brush);
        mRectangleBrush.setText(R.string.rectangle);
        mRectangleBrush.setImage(R.drawable.toolbar_icon_rectangle);
        mOvalBrush = view.findViewById(R.id.oval_brush);
        mOvalBrush.setText(R.string.ellipse);
        mOvalBrush.setImage(R.drawable.toolbar_icon_oval);
        mEraser = view.findViewById(R.id.eraser);
        mEraser.setText(R.string.eraser);
        mEraser.setImage(R.drawable.toolbar_icon_eraser);
        mWithDrawerLayout = view.findViewById(R.id.withdraw_layout);

    }

    private void setGraffitiColor(int color) {
        Logger.printLog(TAG, "setGraffitiColor() called with: color = [" + color + "]");
        Drawable drawable = ContextCompat.getDrawable(getContext(), R.drawable.white_board_tool_tips_view_bg);
        // The tip's background is recolored to the chosen color before that color is sent to the
        // whiteboard manager.
        mColorTips.setBackground(tintDrawable(drawable, ColorStateList.valueOf(color)));
        ZegoWhiteboardManager.getInstance().setGraphColor(color);
    }

    private Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // mutate gives the wrapped drawable its own state, so tinting it does not recolor other
        // uses of the same drawable resource.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable).mutate();
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    private void initListener() {
        mColorTips.setOnClickListener(this);
        mPointer.setOnClickListener(this);
        mPaintBrush.setOnClickListener(this);
        mTextBrush.setOnClickListener(this);
        mRectangleBrush.setOnClickListener(this);
        mOvalBrush.setOnClickListener(this);
        mEraser.setOnClickListener(this);
        mWithDrawerLayout.setOnClickListener(this);
        // Palette taps reach the whiteboard only through this listener and setGraffitiColor.
        mPaletteWindow.setPaletteColorListener(new PaletteWindow.PaletteColorListener() {
            @Override
            public void onColorSelected(int color) {
                Logger.printLog(TAG, "onColorSelected() called with: color = [" + color + "]");
                setGraffitiColor(color);
            }
        });
    }

    public void setDefaultPaintBrush() {
        // Applies the same selection and mode as tapping the brush, but only when the manager has
        // a wrapper for the current board id; otherwise it just logs.
        if (ZegoWhiteboardManager.getInstance().getWhiteboardWrapper(currentWhiteboardId) != null) {
            onToolViewSelected(mPaintBrush);
            setOperation(102, 1);
        } else {
            Log.i(TAG, "setDefaultPaintBrush: whiteboardWrapper == null");
        }

    }

    private void setDefaultSelectedView() {
        // Starts with graffiti_color_5 on both the tip and the palette highlight, and sends a
        // stroke width of 4 and a text size of 24 to the manager.
        setGraffitiColor(getResources().getColor(R.color.graffiti_color_5));
        mPaletteWindow.setDefaultColor(getResources().getColor(R.color.graffiti_color_5));
        ZegoWhiteboardManager.getInstance().setStrokeWidth(4);
        ZegoWhiteboardManager.getInstance().setTextSize(24);
    }

    // Operate modes: 101 pointer, 102 graph drawing, 103 eraser; graph type -1 leaves the type unchanged
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.color_tips_layout:
                // INVISIBLE counts as not visible here, so after onClosed a tap on the tip shows
                // the palette again.
                int visibility = (mPaletteWindow.getVisibility() != View.VISIBLE) ? View.VISIBLE : View.GONE;
                mPaletteWindow.setVisibility(visibility);
                break;
            case R.id.pointer:
                onToolViewSelected(mPointer);
                setOperation(101, -1);
                break;
            case R.id.paint_brush:
                onToolViewSelected(mPaintBrush);
                setOperation(102, 1);
                break;
            case R.id.text_brush:
                // Taps within one second of the last accepted one are dropped. For example, if a
                // tap was accepted at 10000 ms, a tap at 10600 gives 600, which is not over 1000,
                // so nothing happens and the stored time stays 10000.
                long curTime = System.currentTimeMillis();
                if (curTime - lastTextBrushClickedTime > 1000) {
                    onToolViewSelected(mTextBrush);
                    setOperation(102, 2);
                    // After switching to text drawing, the host is asked through the listener to
                    // create a text graph.
                    startCreateTextGraph();
                    lastTextBrushClickedTime = curTime;
                }
                break;
            case R.id.rectangle_brush:
                onToolViewSelected(mRectangleBrush);
                setOperation(102, 8);
                break;
            case R.id.oval_brush:
                onToolViewSelected(mOvalBrush);
                setOperation(102, 16);
                break;
            case R.id.eraser:
                onToolViewSelected(mEraser);
                setOperation(103, -1);
                break;
            case R.id.withdraw_layout:
                onUndoClicked();
                break;
        }
    }

    private void startCreateTextGraph() {
        if (mOnAutoCreateTextGraphListener != null) {
            mOnAutoCreateTextGraphListener.onCreateTextGraph();
        }
    }

    private void onUndoClicked() {
        // Undo applies to the manager's active whiteboard, not to currentWhiteboardId.
        ZegoWhiteboardManager.getInstance().getActiveWhiteboard().undo();
    }

    private void onToolViewSelected(WhiteBoardToolView view) {
        // Selecting any tool also closes the palette, so changing color needs a fresh tap on the
        // color tip.
        resetPreView();
        view.setSelected(true);
        setPaletteVisibility(GONE);
        mPreSelectedView = view;
    }

    private void setOperation(int operationMode, int graphType) {
        ZegoWhiteboardManager.getInstance().setOperateMode(operationMode);
        // Pointer and eraser pass -1, so no graph type is sent for them; drawing tools send theirs
        // for currentWhiteboardId.
        if (graphType != -1) {
            ZegoWhiteboardManager.getInstance().setGraphType(graphType, currentWhiteboardId);
        }
    }


    private void setPaletteVisibility(int visibility) {
        if (mPaletteWindow != null) {
            mPaletteWindow.setVisibility(visibility);
        }
    }

    private void resetPreView() {
        // instanceof is false for null, so this does nothing before any tool has been selected.
        if (mPreSelectedView instanceof WhiteBoardToolView) {
            mPreSelectedView.setSelected(false);
        }
    }

    public void onClosed() {
        // Uses INVISIBLE, unlike the GONE used on tool selection; the last tool loses its
        // highlight but stays in mPreSelectedView.
        setPaletteVisibility(INVISIBLE);
        resetPreView();
    }

    public void setOnCreateTextGraphListener(OnAutoCreateTextGraphListener onCreateTextGraphListener) {
        mOnAutoCreateTextGraphListener = onCreateTextGraphListener;
    }

    public void onCreateTextGraphDone(Point center) {
        // Goes through onClick so the pointer gets the full tap handling, highlight and mode 101,
        // before the host starts editing the text at center.
        onClick(mPointer);
        if (mOnAutoCreateTextGraphListener != null) {
            mOnAutoCreateTextGraphListener.onEditingTextGraph(center);
        }
    }

    public boolean isPointerSelected() {
        // Reads WhiteBoardToolView's own flag, which onClosed clears when the pointer was the last
        // tool, even though no other tool is then selected.
        return mPointer.isSelected();
    }

    public interface OnAutoCreateTextGraphListener {
        void onCreateTextGraph();

        void onEditingTextGraph(Point point);
    }
}
