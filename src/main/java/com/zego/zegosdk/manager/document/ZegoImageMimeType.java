/*
 * Returns the image MIME types the document code accepts, as a new array on each call, in the
 * order BMP, JPEG, PNG.
 */
package com.zego.zegosdk.manager.document;

public class ZegoImageMimeType {
    private static final String MIME_TYPE_JPG = "image/jpeg";
    private static final String MIME_TYPE_BMP = "image/bmp";
    private static final String MIME_TYPE_PNG = "image/png";

    public static String[] getSupportedMimeTypes() {
        return new String[]{MIME_TYPE_BMP, MIME_TYPE_JPG, MIME_TYPE_PNG};
    }
}
