package com.zego.videoconference.business.activity.meeting

/**
 * Layout state of the meeting on screen: whether the layout follows the one synced to the room,
 * whether that is the speech layout (one main speaker), and the synced layout's id. Cleared when
 * the meeting screen closes.
 */
object ConferenceData {

    var syncLayout = false

    var isSpeechLayout = false

    var conferenceLayout = 0

    fun clear() {
        syncLayout = false
        isSpeechLayout = false
        conferenceLayout = 0
    }
}
