package com.zego.videoconference.model.courseware;

/**
 * Told by {@link ZegoCoursewareManager} which courseware to show: the screen that hosts the
 * document and whiteboard views implements it.
 */
public interface ICourseCallback {

    void showGuideWindow();

    void hideGuideWindow();

    void onActiveCourseware(ZegoCoursewareWrapper courseware);

    void onRemoveCourseware(ZegoCoursewareWrapper courseware);
}
