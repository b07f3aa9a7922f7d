/*
 * Stand-in for the maker's closed whiteboard SDK (com.zego.whiteboard.ZegoWhiteboardCanvas): the
 * graphics of one whiteboard, kept with the room's board (obtained through
 * ZegoWhiteboard.getCanvas). The local user's drawing is recorded here as the app's brushes do
 * it: beginDraw starts a graphic (1 path, 2 text, 4 line, 8 rectangle, 16 ellipse) with the
 * colour and size of the settings for its type, the draw calls extend it, endDraw finishes it.
 * Graphics are moved (by their offset from where they were drawn), edited, deleted and cleared.
 * The local user's own changes are not echoed back (the view has already drawn them); load reports
 * every graphic of the board through IZegoWhiteboardCanvasCallback, and other participants'
 * changes (ZegoWhiteboard test hooks) are reported there too, as is what undo takes back.
 */
package com.zego.whiteboard;

import android.graphics.Point;

import com.zego.standin.StandIn;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ZegoWhiteboardCanvas {

    static final int TYPE_PATH = 1;
    static final int TYPE_TEXT = 2;
    static final int TYPE_LINE = 4;
    static final int TYPE_RECT = 8;
    static final int TYPE_ELLIPSE = 16;

    /** One graphic of the board. */
    static final class Graphic {
        final long id;
        final int type;
        final ZegoWhiteboardGraphicProperties properties;
        final List<Point> points = new ArrayList<>();
        String text = "";
        Point offset = new Point(0, 0);
        final String ownerId;
        final String ownerName;

        Graphic(long id, int type, ZegoWhiteboardGraphicProperties properties, Point begin,
                String ownerId, String ownerName) {
            this.id = id;
            this.type = type;
            this.properties = properties;
            this.points.add(new Point(begin));
            this.ownerId = ownerId;
            this.ownerName = ownerName;
        }

        Point begin() {
            return new Point(points.get(0));
        }

        Point end() {
            return new Point(points.get(points.size() - 1));
        }

        void setEnd(int x, int y) {
            if (points.size() == 1) {
                points.add(new Point(x, y));
            } else {
                points.get(points.size() - 1).set(x, y);
            }
        }
    }

    final long whiteboardId;
    private final LinkedHashMap<Long, Graphic> graphics = new LinkedHashMap<>();
    private Graphic drawing;
    /** The local user's last changes, newest first: what undo takes back. */
    private final ArrayDeque<Runnable> undoSteps = new ArrayDeque<>();

    ZegoWhiteboardCanvas(long whiteboardId) {
        this.whiteboardId = whiteboardId;
    }

    /** Starts a graphic of type at (x, y) and returns its id (0 for an unknown type). */
    public synchronized long beginDraw(int type, int x, int y) {
        if (type != TYPE_PATH && type != TYPE_TEXT && type != TYPE_LINE && type != TYPE_RECT
                && type != TYPE_ELLIPSE) {
            return 0;
        }
        endDraw();
        StandIn.Room room = StandIn.room();
        String ownerId = room == null || room.selfId == null ? "" : room.selfId;
        String ownerName = room == null ? "" : room.nameOf(ownerId);
        ZegoWhiteboardGraphicProperties properties =
                ZegoWhiteboard.INSTANCE.settings().propertiesFor(type);
        drawing = new Graphic(StandIn.nextId(), type, properties, new Point(x, y), ownerId, ownerName);
        graphics.put(drawing.id, drawing);
        return drawing.id;
    }

    /** Adds a point to the path being drawn. */
    public synchronized void drawPath(int x, int y) {
        if (drawing != null && drawing.type == TYPE_PATH) {
            drawing.points.add(new Point(x, y));
        }
    }

    /** Moves the end of the line being drawn. */
    public synchronized void drawLine(int x, int y) {
        if (drawing != null && drawing.type == TYPE_LINE) {
            drawing.setEnd(x, y);
        }
    }

    /** Moves the corner opposite the start of the rectangle being drawn. */
    public synchronized void drawRect(int x, int y) {
        if (drawing != null && drawing.type == TYPE_RECT) {
            drawing.setEnd(x, y);
        }
    }

    /** Moves the corner of the box of the ellipse being drawn. */
    public synchronized void drawEllipse(int x, int y) {
        if (drawing != null && drawing.type == TYPE_ELLIPSE) {
            drawing.setEnd(x, y);
        }
    }

    /** Sets the text of the text graphic being drawn. */
    public synchronized void drawText(String text) {
        if (drawing != null && drawing.type == TYPE_TEXT) {
            drawing.text = text == null ? "" : text;
        }
    }

    /** Finishes the graphic being drawn; an empty text graphic is dropped. */
    public synchronized void endDraw() {
        if (drawing != null && drawing.type == TYPE_TEXT && drawing.text.isEmpty()) {
            graphics.remove(drawing.id);
        } else if (drawing != null) {
            final Graphic drawn = drawing;
            undoSteps.push(() -> takeBack(drawn));
        }
        drawing = null;
    }

    /** Sets the graphic's offset from where it was drawn. */
    public synchronized void moveItem(long graphicId, int x, int y) {
        Graphic g = graphics.get(graphicId);
        if (g != null) {
            g.offset = new Point(x, y);
        }
    }

    /** moveItem for several graphics; null entries are skipped. */
    public synchronized void moveItems(ZegoWhiteboardMoveInfo[] moves) {
        if (moves == null) {
            return;
        }
        for (ZegoWhiteboardMoveInfo move : moves) {
            if (move != null) {
                moveItem(move.graphicId, move.pos.x, move.pos.y);
            }
        }
    }

    /** Replaces the text of a text graphic. */
    public synchronized void editText(long graphicId, String text) {
        Graphic g = graphics.get(graphicId);
        if (g != null && g.type == TYPE_TEXT) {
            g.text = text == null ? "" : text;
        }
    }

    /** Deletes one graphic (eraser, undo). */
    public synchronized void deleteItem(long graphicId) {
        if (drawing != null && drawing.id == graphicId) {
            drawing = null;
        }
        final Graphic erased = graphics.remove(graphicId);
        if (erased != null) {
            undoSteps.push(() -> bringBack(erased));
        }
    }

    /**
     * Takes back the local user's last change: a graphic drawn goes, an erased one comes back;
     * reported through IZegoWhiteboardCanvasCallback.
     */
    public void undo() {
        Runnable step;
        synchronized (this) {
            endDraw();
            step = undoSteps.poll();
        }
        if (step != null) {
            step.run();
        }
    }

    private void takeBack(final Graphic g) {
        synchronized (this) {
            graphics.remove(g.id);
        }
        StandIn.post(() -> {
            IZegoWhiteboardCanvasCallback cb = ZegoWhiteboard.INSTANCE.canvasCallback;
            if (cb != null) {
                cb.onItemDeleted(whiteboardId, g.id, g.ownerId, g.ownerName);
            }
        });
    }

    private void bringBack(Graphic g) {
        synchronized (this) {
            graphics.put(g.id, g);
        }
        StandIn.post(report(g));
    }

    /** Deletes every graphic of the board. */
    public synchronized void clear() {
        drawing = null;
        graphics.clear();
        undoSteps.clear();
    }

    /**
     * Reports every graphic of the board through IZegoWhiteboardCanvasCallback (and the offset of
     * those that were moved), then onLoad(whiteboardId, 0), on the main thread.
     */
    public void load() {
        final List<Graphic> all;
        synchronized (this) {
            all = new ArrayList<>(graphics.values());
        }
        final List<Runnable> reports = new ArrayList<>();
        for (Graphic g : all) {
            reports.add(report(g));
        }
        StandIn.post(() -> {
            for (Runnable r : reports) {
                r.run();
            }
            IZegoWhiteboardCanvasCallback cb = ZegoWhiteboard.INSTANCE.canvasCallback;
            if (cb != null) {
                cb.onLoad(whiteboardId, 0);
            }
        });
    }

    /** What reporting g looks like to the canvas callback (state taken now, sent when run). */
    private Runnable report(Graphic g) {
        final long id = g.id;
        final int type = g.type;
        final ZegoWhiteboardGraphicProperties p = g.properties;
        final Point[] points;
        final String text;
        final Point offset;
        final String ownerId = g.ownerId;
        final String ownerName = g.ownerName;
        synchronized (this) {
            points = new Point[g.points.size()];
            for (int i = 0; i < points.length; i++) {
                points[i] = new Point(g.points.get(i));
            }
            text = g.text;
            offset = new Point(g.offset);
        }
        return () -> {
            IZegoWhiteboardCanvasCallback cb = ZegoWhiteboard.INSTANCE.canvasCallback;
            if (cb == null) {
                return;
            }
            Point begin = points[0];
            Point end = points[points.length - 1];
            switch (type) {
                case TYPE_PATH:
                    cb.onPathUpdated(whiteboardId, id, p, points);
                    break;
                case TYPE_TEXT:
                    cb.onTextUpdated(whiteboardId, id, p, begin, text);
                    break;
                case TYPE_LINE:
                    cb.onLineUpdated(whiteboardId, id, p, begin, end);
                    break;
                case TYPE_RECT:
                    cb.onRectUpdated(whiteboardId, id, p, begin, end);
                    break;
                default:
                    cb.onEllipseUpdated(whiteboardId, id, p, begin, end);
                    break;
            }
            if (offset.x != 0 || offset.y != 0) {
                cb.onItemMoved(whiteboardId, id, offset, ownerId, ownerName);
            }
        };
    }

    // ------------------------------------------------------------------ for the test hooks

    /** Adds a finished graphic by another participant and reports it. */
    long remoteDraw(int type, int color, int size, Point[] points, String text, String userId,
                    String userName) {
        Graphic g;
        synchronized (this) {
            ZegoWhiteboardGraphicProperties properties = new ZegoWhiteboardGraphicProperties(color, size);
            g = new Graphic(StandIn.nextId(), type, properties, points[0], userId, userName);
            for (int i = 1; i < points.length; i++) {
                g.points.add(new Point(points[i]));
            }
            g.text = text == null ? "" : text;
            graphics.put(g.id, g);
        }
        StandIn.post(report(g));
        return g.id;
    }

    /** Removes a graphic for another participant; false when the board has no such graphic. */
    synchronized boolean remoteDelete(long graphicId) {
        return graphics.remove(graphicId) != null;
    }

    /** Moves a graphic for another participant; false when the board has no such graphic. */
    synchronized boolean remoteMove(long graphicId, Point offset) {
        Graphic g = graphics.get(graphicId);
        if (g == null) {
            return false;
        }
        g.offset = new Point(offset);
        return true;
    }
}
