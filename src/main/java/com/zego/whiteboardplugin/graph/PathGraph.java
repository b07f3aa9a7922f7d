/*
 * Keeps a freehand stroke as a list of copied board points and adds the graph's offset only when
 * painting or hit testing. draw() joins the points into one Path, or paints a single dot when
 * there is only one point. Bounds are the union of all points. A touch is shifted back by the
 * offset and measured against each segment, so a touch in an empty corner of the bounding box
 * misses the line.
 */
package com.zego.whiteboardplugin.graph;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;

import com.zego.whiteboardplugin.DrawTools;

import java.util.ArrayList;
import java.util.List;

/**
 * A freehand line through the points it was given.
 */
public class PathGraph extends Graph {

    /**
     * How far from the line, in pixels beyond half the stroke, a touch still hits it.
     */
    private static final int TOUCH_SLOP = 10;
    /**
     * Points in creation order, without the offset; the list holds its own copies, so callers may
     * reuse the points they pass in.
     */
    private final List<Point> points = new ArrayList<>();

    public PathGraph(long id, Point start, long zOrder) {
        super(id, zOrder);
        points.add(new Point(start));
    }

    public PathGraph(long id, Point[] points, long zOrder) {
        super(id, zOrder);
        setPoints(points);
    }

    /**
     * The point is copied, so the caller may reuse it.
     */
    public void lineTo(Point point) {
        points.add(new Point(point));
    }

    public void setPoints(Point[] newPoints) {
        points.clear();
        for (Point p : newPoints) {
            points.add(new Point(p));
        }
    }

    @Override
    public void draw() {
        if (points.isEmpty()) {
            return;
        }
        Point first = points.get(0);
        if (points.size() == 1) {
            // A single point has no segment to stroke, so it is painted as a dot.
            DrawTools.drawPoint(first.x + offsetPoint.x, first.y + offsetPoint.y, paint);
            return;
        }
        Path path = new Path();
        path.moveTo(first.x + offsetPoint.x, first.y + offsetPoint.y);
        for (int i = 1; i < points.size(); i++) {
            Point p = points.get(i);
            path.lineTo(p.x + offsetPoint.x, p.y + offsetPoint.y);
        }
        DrawTools.drawPath(path, paint);
    }

    @Override
    protected Rect computeBounds() {
        Rect bounds = new Rect();
        if (points.isEmpty()) {
            return bounds;
        }
        Point first = points.get(0);
        // Starting from the first point rather than an empty Rect keeps the origin (0,0) out of
        // the bounds of a line drawn far from it.
        bounds.set(first.x, first.y, first.x, first.y);
        for (Point p : points) {
            bounds.union(p.x, p.y);
        }
        return bounds;
    }

    /**
     * Hits only near the line itself, not anywhere in its bounding box.
     */
    @Override
    public boolean onInnerTouch(int x, int y) {
        // Example: a stroke width of 6 gives a reach of 3 + 10 = 13 board pixels.
        float reach = paint.getStrokeWidth() / 2 + TOUCH_SLOP;
        // The touch is moved into the same unshifted space as the stored points.
        int px = x - offsetPoint.x;
        int py = y - offsetPoint.y;
        for (int i = 0; i < points.size(); i++) {
            Point a = points.get(i);
            // At the last index the final point is paired with itself, so a one-point line is
            // tested by its distance to that point.
            Point b = points.get(Math.min(i + 1, points.size() - 1));
            if (distanceToSegment(px, py, a, b) <= reach) {
                return true;
            }
        }
        return false;
    }

    private static double distanceToSegment(int x, int y, Point a, Point b) {
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double lengthSquared = dx * dx + dy * dy;
        // t is where the touch projects onto the line through a and b, as a fraction of the
        // segment; a zero-length segment uses its start. Clamping to 0..1 picks the nearer end
        // when the projection falls outside. Example: a=(0,0), b=(10,0), touch (15,3): t=1.5 is
        // clamped to 1, and the distance to (10,0) is about 5.83.
        double t = lengthSquared == 0 ? 0 : ((x - a.x) * dx + (y - a.y) * dy) / lengthSquared;
        t = Math.max(0, Math.min(1, t));
        return DrawTools.getL((float) x, (float) y, (float) (a.x + t * dx), (float) (a.y + t * dy));
    }

    @Override
    public boolean checkGraphLegal() {
        return !points.isEmpty();
    }
}
