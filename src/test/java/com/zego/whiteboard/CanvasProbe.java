/*
 * Collects the graphics a whiteboard canvas holds. It briefly swaps the shared canvas callback for
 * one that records each reported graphic, asks the canvas to load, and drains the main looper so
 * the reports arrive before the list is returned. Paths, texts, lines, rectangles and ellipses
 * become Graphic entries tagged 1, 2, 4, 8 and 16, moves set the offset of entries already
 * recorded, and deletes, clears and z-order changes are ignored. The app's callback is put back
 * even if loading throws, and the typed overload only filters the full list.
 */
package com.zego.whiteboard;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads what the whiteboard stand-in holds for a board: its canvas reports every graphic through
 * load(), to a listener put in place of the app's for that moment.
 */
public final class CanvasProbe {

    /** One graphic as the stand-in reports it. */
    public static final class Graphic {
        public long id;
        public int type;
        public int color;
        /**
         * Paths keep the array the canvas reported, texts hold their one anchor point, and lines,
         * rectangles and ellipses hold their begin and end points in that order.
         */
        public Point[] points;
        public String text;
        /**
         * Stays (0, 0) unless a move for this id is reported after the graphic itself has been
         * recorded.
         */
        public Point offset = new Point(0, 0);
    }

    private CanvasProbe() {
    }

    public static List<Graphic> graphics(long whiteboardId) {
        ZegoWhiteboardCanvas canvas = ZegoWhiteboard.getInstance().getCanvas(whiteboardId);
        List<Graphic> result = new ArrayList<>();
        // A board without a canvas gives an empty list and leaves the app's callback untouched.
        if (canvas == null) {
            return result;
        }
        // Kept so the finally block can restore it, because the recording callback is only meant
        // to live for this one load.
        IZegoWhiteboardCanvasCallback appCallback = ZegoWhiteboard.INSTANCE.canvasCallback;
        ZegoWhiteboard.INSTANCE.canvasCallback = new IZegoWhiteboardCanvasCallback() {
            private void add(long id, int type, ZegoWhiteboardGraphicProperties p, Point[] points, String text) {
                Graphic g = new Graphic();
                g.id = id;
                g.type = type;
                g.color = p.color();
                g.points = points;
                g.text = text;
                result.add(g);
            }

            @Override
            public void onLoad(long wb, int error) {
            }

            @Override
            public void onPathUpdated(long wb, long id, ZegoWhiteboardGraphicProperties p, Point[] points) {
                add(id, 1, p, points, null);
            }

            @Override
            public void onTextUpdated(long wb, long id, ZegoWhiteboardGraphicProperties p, Point point, String text) {
                add(id, 2, p, new Point[]{point}, text);
            }

            @Override
            public void onLineUpdated(long wb, long id, ZegoWhiteboardGraphicProperties p, Point begin, Point end) {
                add(id, 4, p, new Point[]{begin, end}, null);
            }

            @Override
            public void onRectUpdated(long wb, long id, ZegoWhiteboardGraphicProperties p, Point begin, Point end) {
                add(id, 8, p, new Point[]{begin, end}, null);
            }

            @Override
            public void onEllipseUpdated(long wb, long id, ZegoWhiteboardGraphicProperties p, Point begin, Point end) {
                add(id, 16, p, new Point[]{begin, end}, null);
            }

            @Override
            public void onItemMoved(long wb, long id, Point offset, String userId, String userName) {
                // Every recorded entry with the id gets its own copy of the offset, so later
                // changes to the reported Point do not reach the entry, and a move reported before
                // its graphic is lost.
                for (Graphic g : result) {
                    if (g.id == id) {
                        g.offset = new Point(offset);
                    }
                }
            }

            @Override
            public void onItemDeleted(long wb, long id, String userId, String userName) {
            }

            @Override
            public void onClear(long wb, String userId, String userName) {
            }

            @Override
            public void onItemZOrderChanged(long wb, long id, long level) {
            }
        };
        try {
            canvas.load();
            // Idling runs whatever the load posted to the main looper, so result is filled before
            // the app's callback is swapped back.
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            ZegoWhiteboard.INSTANCE.canvasCallback = appCallback;
        }
        return result;
    }

    /** The graphics of one type. */
    public static List<Graphic> graphics(long whiteboardId, int type) {
        List<Graphic> result = new ArrayList<>();
        // Loads the canvas afresh on each call, so the list reflects the canvas at this moment
        // rather than an earlier read.
        for (Graphic g : graphics(whiteboardId)) {
            if (g.type == type) {
                result.add(g);
            }
        }
        return result;
    }
}
