/*
 * Stand-in for the maker's closed media SDK (com.zego.avkit): the description of a frame handed to
 * ZegoVideoExternalCapture.getIncomingMemory (screen sharing from memory).
 */
package com.zego.avkit;

public class ZegoVideoExternalCaptureFrame {
    int width;
    int height;
    int[] strides = new int[4];
    int rotation;
    int pixelFormat;

    public ZegoVideoExternalCaptureFrame() {
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Bytes per row of each plane (the app sends RGBA in the first plane). */
    public void setStrides(int[] strides) {
        this.strides = strides == null ? new int[4] : strides.clone();
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setPixelFormat(int pixelFormat) {
        this.pixelFormat = pixelFormat;
    }
}
