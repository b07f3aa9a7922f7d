/*
 * Computes the size and top-left position of each video tile inside a parent area, as two-element
 * double arrays of {width, height} and {left, top}. The two public methods dispatch on mode:
 * MODE_DEDUCE selects an even grid whose cell size depends only on the view count, and any other
 * mode value selects a layout with a large main view at index 0 and smaller views around it. The
 * size and position methods for one mode take the same count, parent size and index, so a tile is
 * placed by calling both.
 */
package com.zego.videoconference.business.video.videomeetingmode;

import com.zego.zegosdk.Logger.Logger;

public class VideoViewUtils {

    private static final String TAG = "VideoViewUtils";
    public static final int MODE_DEDUCE = 1;
    public static final int MODE_TEACHER = 2;

    public static double[] getViewSize(int viewCount, double parentWidth, double parentHeight, int index, int mode) {
        // In grid mode the index is ignored, since every grid cell has the same size.
        if (mode == MODE_DEDUCE) {
            return VideoViewUtils.getViewSize(viewCount, parentWidth, parentHeight);
        } else {
            return VideoViewUtils.getViewSize(viewCount, parentWidth, parentHeight, index);
        }
    }

    public static double[] getViewPosition(int viewCount, double parentWidth, double parentHeight, int index, int mode) {
        if (mode == MODE_DEDUCE) {
            return getDeduceViewPosition(viewCount, parentWidth, parentHeight, index);
        } else {
            return getViewPosition(viewCount, parentWidth, parentHeight, index);
        }
    }

    //viewCount view的数量
    //parentWidth view 所在位置的可控宽度
    //parentHeight view 所在位置的可控高度
    //return array[0] 宽度 array[1] 高度，viewCount <= 0 时返回 null
    private static double[] getViewSize(int viewCount, double parentWidth, double parentHeight) {
        Logger.printLog(TAG, "getViewSize() viewCount = " + viewCount + ", parentWidth = " + parentWidth + ", parentHeight = " + parentHeight);
        if (viewCount <= 0) {
            return null;
        }
        double width = 0, height = 0;
        // Grid shape by count: 1 fills the parent, 2 is two columns, 3 or 4 a 2x2 grid, 5 or 6
        // three columns by two rows, 7 or more a 3x3 grid. Example: 5 views in 1080x720 gives
        // 360x360 cells.
        switch (viewCount) {
            case 1:
                width = parentWidth;
                height = parentHeight;
                break;
            case 2:
                width = parentWidth / 2;
                height = parentHeight;
                break;
            case 3:
            case 4:
                width = parentWidth / 2;
                height = parentHeight / 2;
                break;
            case 5:
            case 6:
                width = parentWidth / 3;
                height = parentHeight / 2;
                break;
            default:
                width = parentWidth / 3;
                height = parentHeight / 3;
                break;
        }
        Logger.printLog(TAG, "getViewSize() width = " + width + ", height = " + height);
        return new double[]{width, height};
    }

    //viewCount view的数量
    //parentWidth view 所在位置的可控宽度
    //parentHeight view 所在位置的可控高度
    //viewIndex 当前view 处于位置的index
    // return array[0] 左侧位置 array[1] 顶部位置
    private static double[] getDeduceViewPosition(int viewCount, double parentWidth, double parentHeight, int viewIndex) {
        Logger.printLog(TAG, "getDeduceViewPosition() viewCount = " + viewCount + ", parentWidth = " + parentWidth + ", parentHeight = " + parentHeight + ", viewIndex = " + viewIndex);
        // An index outside the count falls back to the top-left corner.
        if (viewCount <= viewIndex) {
            return new double[]{0, 0};
        }
        double width = 0, height = 0;
        if (viewCount >= 7) {
            // viewIndex / 3 is integer division, so it gives the row before scaling. Example:
            // index 4 of 8 in 900x900 is column 1, row 1, so left 300 and top 300.
            width = viewIndex % 3 * (parentWidth / 3);
            height = viewIndex / 3 * (parentHeight / 3);
        } else {
            if (viewCount == 6 || viewCount == 5) {
                width = viewIndex % 3 * (parentWidth / 3);
                height = viewIndex / 3 * (parentHeight / 2);
            } else if (viewCount == 4) {
                width = viewIndex % 2 * (parentWidth / 2);
                height = viewIndex / 2 * (parentHeight / 2);
            } else if (viewCount == 3) {
                // With 3 views the third sits alone on the second row; a quarter-width left with a
                // half-width cell centers it. Example: width 800 gives left 200 and right edge
                // 600.
                width = viewIndex == 2 ? parentWidth / 4 : viewIndex % 2 * (parentWidth / 2);
                height = viewIndex / 2 * (parentHeight / 2);
            } else if (viewCount == 2) {
                width = viewIndex * (parentWidth / 2);
            }
        }
        Logger.printLog(TAG, "getDeduceViewPosition() left = " + width + ", top = " + height);
        return new double[]{width, height};
    }

    // return array[0] 左侧位置 array[1] 顶部位置
    private static double[] getViewPosition(int viewCount, double parentWidth, double parentHeight, int viewIndex) {
        double width = 0, height = 0;
        // The main view at index 0 stays at the top-left corner; only smaller views are offset.
        if (viewIndex != 0) {
            if(viewCount >= 7){
                // With 7 or more views, small views fill the right half two per row: index 1 is at
                // left 0.5 * width and top 0, index 2 at left 0.75 * width and top 0, and index 3
                // at left 0.5 * width and top 0.25 * height.
                int row = (viewIndex - 1) % 2 + 1;
                width = (0.5 + (row-1)*0.25)*parentWidth;
                height = (viewIndex-1)/2 *0.25 *parentHeight;
            }else if (viewCount == 6 || viewCount == 5) {
                if (viewIndex == 1) {
                    width = 2 * parentWidth / 3;
                } else if (viewIndex == 2) {
                    width = 2 * parentWidth / 3;
                    height = parentHeight / 3;
                } else if (viewIndex == 3) {
                    height = 2 * parentHeight / 3;
                } else if (viewIndex == 4 || viewIndex == 5) {
                    width = (viewIndex - 3) * parentWidth / 3;
                    height = 2 * parentHeight / 3;
                }
            } else if (viewCount == 4) {
                // With 4 views the three small views share the row below the main view, which
                // spans the full width; index 1 keeps left 0.
                height = 0.6 * parentHeight;
                if (viewIndex == 1) {
                } else if (viewIndex == 2 || viewIndex == 3) {
                    width = (viewIndex - 1) * parentWidth / 3;
                }
            } else if (viewCount == 3) {
                // With 3 views the two small views fill the right 0.4 of the width, one above the
                // other.
                width = 0.6 * parentWidth;
                height = viewIndex == 1 ? 0 : 0.5 * parentHeight;
            } else if (viewCount == 2) {
                // The small view overlays the full-size main view near its bottom-right corner, 10
                // units in from both edges. Example: 1000x600 gives left 690 and top 410 with size
                // 300x180, ending at 990 and 590.
                width = 0.7 * parentWidth - 10;
                height = 0.7 * parentHeight - 10;
            }
        }
        return new double[]{width, height};
    }

    // return array[0] 宽度 array[1] 高度
    private static double[] getViewSize(int viewCount, double parentWidth, double parentHeight, int viewIndex) {
        double width = 0, height = 0;
        // Main view sizes match the positions: with 7 or more views the main view takes the left
        // half at full height while quarter-size small views fill the right half.
        if (viewIndex == 0) {
            switch (viewCount) {
                case 1:
                case 2:
                    width = parentWidth;
                    height = parentHeight;
                    break;
                case 3:
                    width = 0.6 * parentWidth;
                    height = parentHeight;
                    break;
                case 4:
                    width = parentWidth;
                    height = 0.6 * parentHeight;
                    break;
                case 5:
                case 6:
                    width = 0.6 * parentWidth;
                    height = 0.6 * parentHeight;
                    break;
                default:
                    width = 0.5 * parentWidth;
                    height = parentHeight;
                    break;
            }
        } else {
            if (viewCount == 2) {
                width = 0.3 * parentWidth;
                height = 0.3 * parentHeight;
            } else if (viewCount == 3) {
                width = 0.4 * parentWidth;
                height = 0.5 * parentHeight;
            } else if (viewCount >= 4 && viewCount <= 6) {
                width = parentWidth / 3;
                height = parentHeight / 3;
            } else {
                width = parentWidth * 0.25;
                height = parentHeight * 0.25;
            }

        }

        return new double[]{width, height};
    }


}
