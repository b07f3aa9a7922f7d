/*
 * Callbacks a toolbar reports to its host: button clicks, a page change by index, a meeting-mode
 * switch and graffiti.
 */
package com.zego.videoconference.business.toolbar;

public interface IToolBarCallback {

    void onFileBtnClicked();

    void onCaptureClicked();

    void onWhiteBoardBtnClicked();

    void onExcelIndexClicked();

    void onMemberListClick();

    void onChatClick();

    void onPageChange(int index);

    void onSwitchMeetingMode(boolean isBigScreen);

    void onGraffitiClick();
}
