package com.zego.videoconference.business.toolbar.documenttool;

/**
 * Told by {@link DocumentToolbarLayout} when its arrows (or a swipe) move to another page.
 */
public interface IDocumentToolbarCallback {

    /**
     * @param page the new page, one-based
     */
    void onPageChange(int page);
}
