/*
 * Picks one of three strategies by an integer type and applies the given offset value through it.
 * The strategy for type 0 writes the value into a point as x. The one for type 1 clears the active
 * whiteboard and leaves the point alone. Any other type writes the value as y. Each strategy keeps
 * the last value it was given and returns it from getValue.
 */
package com.zego.zegosdk.manager.cmodule.courseware;

import android.graphics.PointF;

import com.zego.zegosdk.manager.whiteboard.ZegoWhiteboardManager;

public class FlipStrategyFactory {


    /**
     * Any type other than 0 or 1, negatives included, falls through to the vertical strategy.
     */
    public static OffsetStrategy create(int type) {
        switch (type) {
            case 0:
                return new BlankWBOffsetStrategy();
            case 1:
                return new PPTWBOffsetStrategy();
            default:
                return new PdfWBOffsetStrategy();
        }
    }

    public interface OffsetStrategy {
        /**
         * Implementations read the second argument as either an x or a y offset, and getValue
         * returns the last one passed.
         */
        void offset(PointF pointF, float y);
        float getValue();
    }

    static class PPTWBOffsetStrategy implements OffsetStrategy {
        private static final String TAG = "PPTWBOffsetStrategy";

        float value;

        @Override
        public void offset(PointF pointF, float y) {
            // PPT时清除白板内容
            ZegoWhiteboardManager.getInstance().getActiveWhiteboard().clear();
            // The point argument is never changed here, so callers see the offset only through
            // getValue.
            value = y;

        }

        @Override
        public float getValue() {
            return value;
        }
    }


    static class PdfWBOffsetStrategy implements OffsetStrategy {


        float value;

        @Override
        public void offset(PointF pointF, float y) {
            // Resets x to 0, so a point at (5, 2) offset by 30 becomes (0, 30).
            pointF.set(0, y);
            value = y;
        }

        @Override
        public float getValue() {
            return value;
        }
    }


    static class BlankWBOffsetStrategy implements OffsetStrategy {

        float value;

        @Override
        public void offset(PointF pointF, float x) {
            // Resets y to 0, so a point at (5, 2) offset by 30 becomes (30, 0).
            pointF.set(x, 0);
            value = x;
        }

        @Override
        public float getValue() {
            return value;
        }
    }


}
