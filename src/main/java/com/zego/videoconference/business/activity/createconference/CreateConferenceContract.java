/*
 * Declares both sides of the conference scheduling screen. The presenter side loads, adds and
 * restores attendees and creates or updates a conference. The view side receives results, attendee
 * counts and error codes.
 */
package com.zego.videoconference.business.activity.createconference;

import com.zego.videoconference.business.BaseView;
import com.zego.videoconference.business.activity.roomlist.ConferenceListBean;

import java.util.List;

public interface CreateConferenceContract {
    interface Presenter {

        void getSelectedMembers();

        void getAttendees();

        void addAttendees(List<ConferenceListBean.HostBean> attendees);

        void restoreSelectedMembers();

        void createConference(ConferenceListBean conferenceListBean);

        /**
         * In the implementing presenter, isSave set to true sends flag 1 and false sends flag 2.
         */
        void updateConference(ConferenceListBean conferenceListBean, boolean isSave);

        void release();
    }

    interface View extends BaseView<CreateConferencePresenter> {
        void showError(int err);

        void showError(String method, int err);

        void updateSelectedAttendee(int count);

        void onCreateConferenceSuccess();

        void onCreateConferenceFailed(int err);

        void onUpdateConferenceSuccess();

        void onUpdateConferenceFailed(int err);
    }

}
