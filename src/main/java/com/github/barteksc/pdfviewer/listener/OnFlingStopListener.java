/*
 * Declares a single no-argument callback, onFlingStopped, for implementers.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnFlingStopListener {
    void onFlingStopped();
}
