/*
 * Draws whiteboard shapes, text, selection boxes and a text cursor onto one shared Canvas held in
 * static state. Whiteboard units are converted to pixels with a shared ratio. Setup depends on
 * order: setZegoPxRadio, and setMetrics for the dp helpers, must come before init, which sizes the
 * outline and cursor strokes from that ratio. setCanvas must come before any draw call. Shape and
 * text paints are copied from static templates and given a color and size, taken either from the
 * current defaults or from a graphic's properties.
 */
package com.zego.whiteboardplugin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.zego.whiteboard.ZegoWhiteboardGraphicProperties;
import com.zego.zegosdk.Logger.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DrawTools {

    private static Paint paint = new Paint();
    private static int strokeWidth;
    /**
     * Pixels per whiteboard unit; it starts at 0, so every zego2px result is 0 until
     * setZegoPxRadio runs.
     */
    private static float zegoPxRadio;
    private static int contentColor = Color.BLACK;
    private static int textSize;
    private static Canvas canvas;




    /**
     * Selection outline pair: a white inner stroke and a black outer stroke drawn outside it by
     * outerRangePadding, so the box has both a white and a black edge.
     */
    private static Paint rangePaintInner, rangePaintOuter;
    private static float outerRangePadding;
    private static TextPaint textPaint;
    private static DisplayMetrics metrics;
    private static Paint cursorPaint;
    private static Path cursorPath;

    private static final String TAG = "DrawTools";

    static {
        Log.i(TAG, "static initializer: " + Build.VERSION.SDK_INT);
        // Base template for shape paints, with stroke style and round caps; its 20px width is
        // replaced by zego2px in every createPaint copy.
        paint.setDither(true);
        paint.setStrokeWidth(20);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        rangePaintInner = new Paint(paint);
        rangePaintInner.setColor(Color.WHITE);

        rangePaintOuter = new Paint(rangePaintInner);
        rangePaintOuter.setColor(Color.BLACK);


        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setDither(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(50);

        // Copied from the white inner outline paint, but setContentColor overwrites its color.
        cursorPaint = new Paint(rangePaintInner);

        cursorPath = new Path();
    }

    public static void setMetrics(DisplayMetrics metrics) {
        DrawTools.metrics = metrics;
    }

    public static void init() {
        Logger.printLog(TAG, "init() called with: metrics = [" + metrics + "]");
        // All these widths use zegoPxRadio as it is at this moment, and a later setZegoPxRadio
        // does not resize them until init runs again. For example, ratio 2 gives 2px strokes and
        // 3.6px outer padding.
        rangePaintInner.setStrokeWidth(zego2px(1));
        rangePaintOuter.setStrokeWidth(zego2px(1));
        outerRangePadding = zego2px((float) 1.8);
        cursorPaint.setStrokeWidth(zego2px(1));
    }

    public static void setCanvas(Canvas canvas) {
        DrawTools.canvas = canvas;
    }

    public static void setContentColor(int color) {
        contentColor = color;
        // The cursor takes the content color, so it matches newly typed text.
        cursorPaint.setColor(color);
    }

    public static Paint createPaint() {
        return createPaint(contentColor, strokeWidth);
    }


    public static Paint createPaint(ZegoWhiteboardGraphicProperties property) {
        return createPaint(property.color(), property.size());
    }

    /**
     * Copies the template so each caller gets its own paint; e.g. zegoLength 4 at ratio 1.5 gives
     * a 6px stroke.
     */
    public static Paint createPaint(int color, int zegoLength) {
        Paint p = new Paint(paint);
        p.setColor(color);
        p.setStrokeWidth(zego2px(zegoLength));
        return p;
    }

    public static TextPaint createTextPaint() {
        return createTextPaint(contentColor, textSize);
    }

    public static TextPaint createTextPaint(ZegoWhiteboardGraphicProperties property) {
        return createTextPaint(property.color(), property.size());
    }

    public static TextPaint createTextPaint(int color, int zegoTextSize) {
        TextPaint textPaint = new TextPaint(DrawTools.textPaint);
        textPaint.setColor(color);
        // Text is scaled by 9/8 on top of the unit conversion; e.g. size 16 at ratio 2 gives 32px,
        // then 36px.
        textPaint.setTextSize(zego2px(zegoTextSize) * 9 / 8);
        return textPaint;
    }


    public static void drawPoint(float x, float y, Paint p) {
        canvas.drawPoint(x, y, p);
    }

    public static void drawLine(int startX, int startY, int x, int y, Paint p) {
        canvas.drawLine(startX, startY, x, y, p);
    }

    public static void drawRange(int left, int top, int right, int bottom) {
        drawRange(new Rect(left, top, right, bottom));
    }

    public static void drawRange(Rect r) {
        // sort swaps edges so that left is at most right and top is at most bottom; this also
        // changes the caller's Rect.
        r.sort();
        canvas.drawRect(r, rangePaintInner);
        // The outer box grows by outerRangePadding on each side, so the black stroke sits just
        // outside the white one.
        canvas.drawRect(r.left - outerRangePadding,
                r.top - outerRangePadding,
                r.right + outerRangePadding,
                r.bottom + outerRangePadding,
                rangePaintOuter);
    }

    /**
     * Corners may come in any order; min and max rebuild a normalized rectangle.
     */
    public static void drawSquare(int left, int top, int right, int bottom, Paint p) {
        int l, t, r, b;
        l = Math.min(left, right);
        t = Math.min(top, bottom);
        r = Math.max(left, right);
        b = Math.max(top, bottom);

        canvas.drawRect(l, t, r, b, p);
    }

    public static void drawPath(Path path, Paint p) {
        canvas.drawPath(path, p);
    }

    public static void drawOval(int left, int top, int right, int bottom, Paint p) {
        RectF oval = new RectF(left, top, right, bottom);
        oval.sort();
        if (Build.VERSION.SDK_INT == 28) {
            // On API 28 anti-aliasing is only enabled for small ovals or ovals with a moderate aspect ratio
            int width = Math.abs(right - left);
            int height = Math.abs(bottom - top);

            boolean aa = width < 200 && height < 300;

            Log.i(TAG, "drawOval: width  = " + width + ", height = " + height);


            // When height is non-zero the ratio check replaces the size result, which only stands
            // when height is 0. E.g. 400 by 10 gives ratio 40, so anti-aliasing is on; 1000 by 10
            // gives 100, so it is off; 100 by 0 keeps the size result, so it is on.
            if (!aa || height != 0) {
                float ratio = width * 1f / height;
                aa = ratio > 0.012 && ratio < 80f;
                Log.i(TAG, "drawOval: ratio = " + ratio);
            }

            p.setAntiAlias(aa);
            canvas.drawOval(oval, p);
            // The passed paint is left anti-aliased after the call, whatever its setting was
            // before.
            p.setAntiAlias(true);
        } else {
            canvas.drawOval(oval, p);
        }
    }

    public static StaticLayout drawText(Point start, String text, TextPaint textPaint) {
        StaticLayout staticLayout = getStaticLayout(text, textPaint);

        // Save and restore undo the translate, so later draws keep the canvas origin.
        canvas.save();
        canvas.translate(start.x, start.y);
        staticLayout.draw(canvas);
        canvas.restore();
        // Returned so the caller can hand the same layout to drawCursor.
        return staticLayout;
    }

    public static void drawTextBounds(String text, int padding, Point start, TextPaint textPaint) {
        // Padding is added on every side before the two outline strokes are drawn, as in
        // drawRange.
        Rect rect = getTextBounds(text, start, textPaint);
        rect = new Rect(rect.left - padding, rect.top - padding, rect.right + padding, rect.bottom + padding);

        RectF outer = new RectF(rect.left - outerRangePadding,
                rect.top - outerRangePadding,
                rect.right + outerRangePadding,
                rect.bottom + outerRangePadding);

        canvas.drawRect(rect, rangePaintInner);
        canvas.drawRect(outer, rangePaintOuter);
    }

    public static Rect getTextBounds(String text, Point start, TextPaint textPaint) {
        StaticLayout staticLayout = getStaticLayout(text, textPaint);

        List<Integer> lineWidthList = new ArrayList<>();

        for (int i = 0; i < staticLayout.getLineCount(); i++) {
            lineWidthList.add((int) staticLayout.getLineWidth(i));
        }

        return new Rect(start.x, start.y, start.x + Collections.max(lineWidthList), start.y + staticLayout.getHeight());
    }

    private static StaticLayout getStaticLayout(String text, TextPaint textPaint) {
        // With a width of Integer.MAX_VALUE, lines break only at newline characters; spacing
        // multiplier 1 and extra 0 keep the default line height.
        return new StaticLayout(text, textPaint, Integer.MAX_VALUE, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
    }

    public static void drawCursor(Point start, int cursor, Layout layout) {
        // The cursor shape comes in layout coordinates; the offset shifts it by the same start
        // point that drawText translates by. cursorPath is a single static path reused on every
        // call.
        layout.getCursorPath(cursor, cursorPath, "");
        cursorPath.offset(start.x, start.y);
        canvas.drawPath(cursorPath, cursorPaint);


    }


    public static float dp2px(float size) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, metrics);
    }

    public static float zego2px(float zegoLength) {
        return zegoLength * zegoPxRadio;
    }

    public static float px2zego(float pxLength) {
        return pxLength / zegoPxRadio;
    }

    /**
     * Scales by densityDpi/160; e.g. at 480 dpi the factor is 3, so 90px gives 30dp.
     */
    public static float px2dp(float pxLength) {
        int dpi = metrics.densityDpi;

        float factor = dpi / 160f;

        return pxLength / factor;
    }

    public static double getL(Point a, Point b) {
        return getL(a.x, a.y, b.x, b.y);
    }


    public static double getL(float a, float b, float c, float d) {
        // Euclidean distance with arguments as (x1, y1, x2, y2); e.g. (0,0) and (3,4) give 5.
        return Math.sqrt(Math.pow(d - b, 2) + Math.pow(a - c, 2));
    }

    public static Point toPoint(Point orignalPoint) {
        return new Point(orignalPoint);
    }

    public static void setStrokeWidth(int strokeWidth) {
        DrawTools.strokeWidth = strokeWidth;
    }

    public static void setTextSize(int textSize) {
        DrawTools.textSize = textSize;
    }

    public static void setZegoPxRadio(float zegoPxRadio) {
        DrawTools.zegoPxRadio = zegoPxRadio;
    }
}
