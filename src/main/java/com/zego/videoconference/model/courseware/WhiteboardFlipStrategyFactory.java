/*
 * Chooses how a whiteboard turns a scroll offset into a point, using the same document-type split
 * as CoursewareInfo's scroll mode. The factory returns one of three OffsetStrategy
 * implementations, and the whiteboard view calls offset on it.
 */
package com.zego.videoconference.model.courseware;

import android.graphics.PointF;

import com.zego.whiteboardplugin.ZegoWhiteboardManager;
import com.zego.whiteboardplugin.ZegoWhiteboardView;
import com.zego.zegosdk.Logger.Logger;

class WhiteboardFlipStrategyFactory {

    /**
     * TYPE_PPT gives the PPT strategy, TYPE_UNKNOWN the blank one, and every other type, such as
     * DOC, IMG or PDF, the vertical Pdf strategy.
     */
    public static ZegoWhiteboardView.OffsetStrategy create(int type) {
        ZegoWhiteboardView.OffsetStrategy strategy;
        switch (type) {
            case ZegoCoursewareViewModel.TYPE_PPT:
                strategy = new PPTOffsetStrategy();
                break;
            case ZegoCoursewareViewModel.TYPE_UNKNOWN:
                strategy = new BlankOffsetStrategy();
                break;
            default:
                strategy = new PdfOffsetStrategy();
                break;
        }
        return strategy;
    }

    /**
     * Writes the offset into x and zero into y of the given point, changing it in place.
     */
    static class BlankOffsetStrategy implements ZegoWhiteboardView.OffsetStrategy {

        @Override
        public void offset(PointF offsetPoint, float offset) {
            // 空白画布方向 x
            offsetPoint.set(offset, 0.f);
        }
    }

    static class PPTOffsetStrategy implements ZegoWhiteboardView.OffsetStrategy {
        private static final String TAG = "PPTOffsetStrategy";

        /**
         * Leaves offsetPoint unchanged, so no scroll position is written; it logs the call and
         * clears the currently active whiteboard instead.
         */
        @Override
        public void offset(PointF offsetPoint, float offset) {
            Logger.printLog(TAG, "offset() called with: offsetPoint = [" + offsetPoint + "], offset = [" + offset + "]");
            ZegoWhiteboardManager.getInstance().getActiveWhiteboard().clear();
        }
    }

    static class PdfOffsetStrategy implements ZegoWhiteboardView.OffsetStrategy {

        /**
         * Zeroes x and writes the offset into y.
         */
        @Override
        public void offset(PointF offsetPoint, float offset) {
            // 其他的（doc、pdf）将文档方向设置为 y
            offsetPoint.set(0, offset);
        }
    }
}
