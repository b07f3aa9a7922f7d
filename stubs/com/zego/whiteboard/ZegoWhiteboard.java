/*
 * Stand-in for the maker's closed whiteboard SDK (com.zego.whiteboard.ZegoWhiteboard): a small
 * working replacement that keeps the whiteboards of each room in memory (room data of
 * com.zego.standin.StandIn). Boards are created, listed and destroyed; each has a canvas
 * (ZegoWhiteboardCanvas) holding its graphics and a scroll position. Requests return a sequence
 * number first and are answered later on the main thread; what other participants do comes from
 * the simulateRemote* test hooks and is reported through the same callbacks. A request for a
 * board the room does not have fails with ERROR_NO_SUCH_WHITEBOARD, which the app treats as
 * "already destroyed".
 */
package com.zego.whiteboard;

import android.graphics.Point;

import com.zego.standin.StandIn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class ZegoWhiteboard {

    /** The room has no whiteboard with the id given. */
    public static final int ERROR_NO_SUCH_WHITEBOARD = 80001101;

    /** scrollCanvas / onScrollCanvas directions. */
    private static final int SCROLL_HORIZONTAL = 1;
    private static final int SCROLL_VERTICAL = 2;

    static final ZegoWhiteboard INSTANCE = new ZegoWhiteboard();

    volatile IZegoWhiteboardCallback boardCallback;
    volatile IZegoWhiteboardCanvasCallback canvasCallback;
    private ZegoWhiteboardSettings settings = new ZegoWhiteboardSettings();

    /** One board of a room. */
    static final class Board {
        final ZegoWhiteboardModel model;
        final ZegoWhiteboardCanvas canvas;
        final int width;
        final int height;

        Board(ZegoWhiteboardModel model, boolean withCanvas, int width, int height) {
            this.model = model;
            this.canvas = withCanvas ? new ZegoWhiteboardCanvas(model.id) : null;
            this.width = width;
            this.height = height;
        }
    }

    /** The whiteboards of one room, in order of creation. */
    static final class Boards {
        final LinkedHashMap<Long, Board> byId = new LinkedHashMap<>();
    }

    private ZegoWhiteboard() {
        StandIn.addListener(new StandIn.Listener() {
            @Override
            public void onWorldReset() {
                boardCallback = null;
                canvasCallback = null;
                synchronized (INSTANCE) {
                    settings = new ZegoWhiteboardSettings();
                }
            }
        });
    }

    public static ZegoWhiteboard getInstance() {
        StandIn.checkWorld();
        return INSTANCE;
    }

    public void registerWhiteboardCallback(IZegoWhiteboardCallback callback) {
        this.boardCallback = callback;
    }

    public void registerCanvasCallback(IZegoWhiteboardCanvasCallback callback) {
        this.canvasCallback = callback;
    }

    /** Colour and size for new graphics (shared by all boards). */
    public synchronized ZegoWhiteboardSettings getSettings() {
        return settings;
    }

    synchronized ZegoWhiteboardSettings settings() {
        return settings;
    }

    /** A new, not yet created board; type 1 is a plain drawing board. */
    public ZegoWhiteboardModel createModel(int type) {
        return new ZegoWhiteboardModel(type);
    }

    private static Boards boards(StandIn.Room room) {
        return room.part(Boards.class, Boards::new);
    }

    /**
     * Creates the board in the current room, with a canvas of width x height when withCanvas is
     * set; answered by onCreate with the room's board (id filled in).
     */
    public int create(ZegoWhiteboardModel model, boolean withCanvas, int width, int height) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        int error = 0;
        ZegoWhiteboardModel answer = model;
        if (room == null) {
            error = StandIn.ERROR_NOT_IN_ROOM;
        } else if (model == null || model.name().isEmpty() || width < 0 || height < 0) {
            error = StandIn.ERROR_BAD_ARGUMENT;
        } else {
            ZegoWhiteboardModel stored = model.copy();
            stored.id = StandIn.nextId();
            Boards boards = boards(room);
            synchronized (boards) {
                boards.byId.put(stored.id, new Board(stored, withCanvas, width, height));
            }
            answer = stored.copy();
        }
        final int finalError = error;
        final ZegoWhiteboardModel result = answer;
        StandIn.post(() -> {
            IZegoWhiteboardCallback cb = boardCallback;
            if (cb != null) {
                cb.onCreate(seq, finalError, result);
            }
        });
        return seq;
    }

    /** Lists the current room's boards; answered by onGetList. */
    public int getList() {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        final int error = room == null ? StandIn.ERROR_NOT_IN_ROOM : 0;
        final List<ZegoWhiteboardModel> list = new ArrayList<>();
        if (room != null) {
            Boards boards = boards(room);
            synchronized (boards) {
                for (Board b : boards.byId.values()) {
                    list.add(b.model.copy());
                }
            }
        }
        StandIn.post(() -> {
            IZegoWhiteboardCallback cb = boardCallback;
            if (cb != null) {
                cb.onGetList(seq, error, list.toArray(new ZegoWhiteboardModel[0]));
            }
        });
        return seq;
    }

    /** Destroys a board of the current room with its graphics; answered by onDestroy. */
    public int destroy(final long whiteboardId) {
        final int seq = StandIn.nextSeq();
        StandIn.Room room = StandIn.room();
        int error;
        if (room == null) {
            error = StandIn.ERROR_NOT_IN_ROOM;
        } else {
            Boards boards = boards(room);
            synchronized (boards) {
                error = boards.byId.remove(whiteboardId) != null ? 0 : ERROR_NO_SUCH_WHITEBOARD;
            }
        }
        final int finalError = error;
        StandIn.post(() -> {
            IZegoWhiteboardCallback cb = boardCallback;
            if (cb != null) {
                cb.onDestroy(seq, finalError, whiteboardId);
            }
        });
        return seq;
    }

    /** The canvas of a board of the current room, or null (no such board, or made without one). */
    public ZegoWhiteboardCanvas getCanvas(long whiteboardId) {
        Board board = board(whiteboardId);
        return board == null ? null : board.canvas;
    }

    /**
     * Scrolls the board's canvas: direction 1 sideways, 2 down; percent 0..1 of the scrollable
     * length (clamped). Answered by onScrollCanvas.
     */
    public int scrollCanvas(final long whiteboardId, final int direction, float percent) {
        final int seq = StandIn.nextSeq();
        final float value = Math.max(0f, Math.min(1f, percent));
        Board board = board(whiteboardId);
        int error = 0;
        if (StandIn.room() == null) {
            error = StandIn.ERROR_NOT_IN_ROOM;
        } else if (board == null) {
            error = ERROR_NO_SUCH_WHITEBOARD;
        } else if (direction == SCROLL_HORIZONTAL) {
            board.model.horizontalScrollPercent = value;
        } else if (direction == SCROLL_VERTICAL) {
            board.model.verticalScrollPercent = value;
        } else {
            error = StandIn.ERROR_BAD_ARGUMENT;
        }
        final int finalError = error;
        StandIn.post(() -> {
            IZegoWhiteboardCallback cb = boardCallback;
            if (cb != null) {
                cb.onScrollCanvas(seq, finalError, whiteboardId, direction, value);
            }
        });
        return seq;
    }

    private static Board board(long whiteboardId) {
        StandIn.Room room = StandIn.room();
        if (room == null) {
            return null;
        }
        Boards boards = boards(room);
        synchronized (boards) {
            return boards.byId.get(whiteboardId);
        }
    }

    // ------------------------------------------------------------------ test hooks

    private static StandIn.Room requireUser(String userId) {
        getInstance();
        StandIn.Room room = StandIn.room();
        if (room == null || !room.members.containsKey(userId)) {
            throw new IllegalStateException("user " + userId + " is not in the room");
        }
        return room;
    }

    private static Board requireCanvas(long whiteboardId) {
        Board board = board(whiteboardId);
        if (board == null || board.canvas == null) {
            throw new IllegalStateException("whiteboard " + whiteboardId + " has no canvas in the room");
        }
        return board;
    }

    /** Test hook: userId creates a board with a canvas (onAdded). Returns its id. */
    public static long simulateRemoteCreate(String userId, String name, int width, int height) {
        StandIn.Room room = requireUser(userId);
        ZegoWhiteboardModel m = new ZegoWhiteboardModel(1);
        m.setName(name);
        m.setAspectRatio(width, height);
        m.id = StandIn.nextId();
        Boards boards = boards(room);
        synchronized (boards) {
            boards.byId.put(m.id, new Board(m, true, width, height));
        }
        final ZegoWhiteboardModel added = m.copy();
        StandIn.post(() -> {
            IZegoWhiteboardCallback cb = INSTANCE.boardCallback;
            if (cb != null) {
                cb.onAdded(added);
            }
        });
        return m.id;
    }

    /** Test hook: another participant destroys the board (onRemoved). */
    public static void simulateRemoteDestroy(final long whiteboardId) {
        getInstance();
        StandIn.Room room = StandIn.requireRoom();
        Boards boards = boards(room);
        synchronized (boards) {
            if (boards.byId.remove(whiteboardId) == null) {
                throw new IllegalStateException("whiteboard " + whiteboardId + " is not in the room");
            }
        }
        StandIn.post(() -> {
            IZegoWhiteboardCallback cb = INSTANCE.boardCallback;
            if (cb != null) {
                cb.onRemoved(whiteboardId);
            }
        });
    }

    /** Test hook: another participant scrolls the board (onCanvasScrolled). */
    public static void simulateRemoteScroll(final long whiteboardId, float horizontal, float vertical) {
        getInstance();
        Board board = board(whiteboardId);
        if (board == null) {
            throw new IllegalStateException("whiteboard " + whiteboardId + " is not in the room");
        }
        final float h = Math.max(0f, Math.min(1f, horizontal));
        final float v = Math.max(0f, Math.min(1f, vertical));
        board.model.horizontalScrollPercent = h;
        board.model.verticalScrollPercent = v;
        StandIn.post(() -> {
            IZegoWhiteboardCallback cb = INSTANCE.boardCallback;
            if (cb != null) {
                cb.onCanvasScrolled(whiteboardId, h, v);
            }
        });
    }

    /**
     * Test hook: userId draws a finished graphic on the board: type 1 path (all points), 2 text
     * (first point, text), 4 line, 8 rectangle, 16 ellipse (first and last point). Reported by
     * onPathUpdated / onTextUpdated / onLineUpdated / onRectUpdated / onEllipseUpdated. Returns the
     * graphic's id.
     */
    public static long simulateRemoteDraw(long whiteboardId, String userId, int type, int color, int size,
                                          Point[] points, String text) {
        StandIn.Room room = requireUser(userId);
        if (points == null || points.length == 0) {
            throw new IllegalArgumentException("a graphic needs at least one point");
        }
        if (type != ZegoWhiteboardCanvas.TYPE_PATH && type != ZegoWhiteboardCanvas.TYPE_TEXT
                && type != ZegoWhiteboardCanvas.TYPE_LINE && type != ZegoWhiteboardCanvas.TYPE_RECT
                && type != ZegoWhiteboardCanvas.TYPE_ELLIPSE) {
            throw new IllegalArgumentException("unknown graphic type " + type);
        }
        return requireCanvas(whiteboardId).canvas.remoteDraw(type, color, size, points, text, userId,
                room.nameOf(userId));
    }

    /** Test hook: userId moves a graphic to offset from where it was drawn (onItemMoved). */
    public static void simulateRemoteMove(final long whiteboardId, final long graphicId, final Point offset,
                                          final String userId) {
        StandIn.Room room = requireUser(userId);
        if (!requireCanvas(whiteboardId).canvas.remoteMove(graphicId, offset)) {
            throw new IllegalStateException("graphic " + graphicId + " is not on whiteboard " + whiteboardId);
        }
        final String userName = room.nameOf(userId);
        final Point moved = new Point(offset);
        StandIn.post(() -> {
            IZegoWhiteboardCanvasCallback cb = INSTANCE.canvasCallback;
            if (cb != null) {
                cb.onItemMoved(whiteboardId, graphicId, moved, userId, userName);
            }
        });
    }

    /** Test hook: userId deletes a graphic (onItemDeleted). */
    public static void simulateRemoteDelete(final long whiteboardId, final long graphicId, final String userId) {
        StandIn.Room room = requireUser(userId);
        if (!requireCanvas(whiteboardId).canvas.remoteDelete(graphicId)) {
            throw new IllegalStateException("graphic " + graphicId + " is not on whiteboard " + whiteboardId);
        }
        final String userName = room.nameOf(userId);
        StandIn.post(() -> {
            IZegoWhiteboardCanvasCallback cb = INSTANCE.canvasCallback;
            if (cb != null) {
                cb.onItemDeleted(whiteboardId, graphicId, userId, userName);
            }
        });
    }

    /** Test hook: userId clears the board (onClear). */
    public static void simulateRemoteClear(final long whiteboardId, final String userId) {
        StandIn.Room room = requireUser(userId);
        requireCanvas(whiteboardId).canvas.clear();
        final String userName = room.nameOf(userId);
        StandIn.post(() -> {
            IZegoWhiteboardCanvasCallback cb = INSTANCE.canvasCallback;
            if (cb != null) {
                cb.onClear(whiteboardId, userId, userName);
            }
        });
    }
}
