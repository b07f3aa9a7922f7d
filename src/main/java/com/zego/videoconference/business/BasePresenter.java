package com.zego.videoconference.business;

import com.zego.videoconference.business.activity.meeting.MeetingPresenter;

/**
 * Presenter side of a presenter pair. The view is held once attachView has run; getActiveView
 * gives it only while the view says it is active, and null otherwise. Presenters inside a meeting
 * name the meeting's presenter as their parent and listen to the managers between
 * registerCallback and unRegisterCallback.
 */
public class BasePresenter<V extends BaseView<?>> {

    private V view;

    private MeetingPresenter parentPresenter;

    public void attachView(V view) {
        this.view = view;
    }

    public V getView() {
        return view;
    }

    public V getActiveView() {
        if (view != null && view.isActive()) {
            return view;
        }
        return null;
    }

    public void setParentPresenter(MeetingPresenter parentPresenter) {
        this.parentPresenter = parentPresenter;
    }

    public void registerCallback() {
    }

    public void unRegisterCallback() {
    }
}
