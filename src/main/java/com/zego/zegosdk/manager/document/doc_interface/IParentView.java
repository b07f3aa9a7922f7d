/*
 * Declares a parent view that reports its scale and can reset its size and position.
 */
package com.zego.zegosdk.manager.document.doc_interface;

public interface IParentView {

    void resetToOriginalSizeAndPosition();

    float getScale();
}
