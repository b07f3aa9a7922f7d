package com.zego.videoconference.utils;

import android.graphics.Point;

import com.zego.videoconference.application.VideoConferenceApplication;

/**
 * Converts between local pixels on this screen and the room's standard units, which every client
 * shares for module positions and sizes. The full display width is STANDARD_WIDTH units (a screen
 * share module spans it), and a unit keeps the same length on both axes. The display is the
 * whole screen in its current orientation.
 */
public class DisplayWindowUtils {

    /**
     * Standard width of the whole display.
     */
    private static final int STANDARD_WIDTH = 100000;

    /**
     * Standard size of a camera module on stage, as created by the video module manager.
     */
    private static final int STAGE_VIDEO_WIDTH = 25000;
    private static final int STAGE_VIDEO_HEIGHT = 14062;

    public static double getDisplayWidth() {
        return ZegoAndroidUtils.getDeviceCurrentSize(VideoConferenceApplication.getAppContext()).x;
    }

    public static double getDisplayHeight() {
        return ZegoAndroidUtils.getDeviceCurrentSize(VideoConferenceApplication.getAppContext()).y;
    }

    /**
     * Display width divided by height.
     */
    public static float getWidthHeightRate() {
        return (float) (getDisplayWidth() / getDisplayHeight());
    }

    public static float getDeviceStandardWidth() {
        return STANDARD_WIDTH;
    }

    public static float getDeviceStandardHeight() {
        return STANDARD_WIDTH / getWidthHeightRate();
    }

    /**
     * Local pixels to standard units.
     */
    public static int getStandardValue(float localValue) {
        return (int) Math.round(localValue * STANDARD_WIDTH / getDisplayWidth());
    }

    /**
     * Standard units to local pixels.
     */
    public static int getLocalValue(int standardValue) {
        return (int) Math.round(standardValue * getDisplayWidth() / STANDARD_WIDTH);
    }

    /**
     * An Android length in dp to local pixels.
     */
    public static int AndroidLength2LocalLength(int length) {
        return ZegoAndroidUtils.dp2px(VideoConferenceApplication.getAppContext(), length);
    }

    /**
     * Standard top-left corner of stage slot number index: camera-sized cells filled left to right,
     * then row by row. Every index gives a different point.
     */
    public static Point getStageVideoPosition(int index) {
        int columns = STANDARD_WIDTH / STAGE_VIDEO_WIDTH;
        return new Point(index % columns * STAGE_VIDEO_WIDTH, index / columns * STAGE_VIDEO_HEIGHT);
    }

    /**
     * A local point on the display as a standard position.
     */
    public static Point getStageVideoPosition(float x, float y) {
        return new Point(getStandardValue(x), getStandardValue(y));
    }

    public static boolean isSamePosition(Point first, Point second) {
        return first.x == second.x && first.y == second.y;
    }

    /**
     * True when a view of that size at (x, y) lies wholly inside the display, keeping the margin
     * on every side.
     */
    public static boolean isViewWithinDisplay(float x, float y, int width, int height, int margin) {
        return x >= margin && y >= margin
                && x + width <= getDisplayWidth() - margin
                && y + height <= getDisplayHeight() - margin;
    }
}
