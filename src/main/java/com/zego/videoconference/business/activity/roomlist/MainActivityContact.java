package com.zego.videoconference.business.activity.roomlist;

import com.zego.appdc.conference.ZegoConferenceQuery;
import com.zego.videoconference.business.BaseView;
import com.zego.videoconference.business.activity.roomlist.ConferenceListBean;
import com.zego.zegosdk.bean.HistoryConference;
import com.zego.videoconference.model.conference.QueryListListener;

import java.util.List;

public interface MainActivityContact {
    interface View extends BaseView<MainActivityPresenter> {

        /**
         * displays a dialog to enter a password
         * @param roomId
         */
        void showEnterPasswordDialog(String roomId);

        /**
         * move to conference list page
         */
        void moveToMeetingListPage();

        void showMeetingDetail(ConferenceListBean conferenceListBean);

        void updateHistoryConferenceList(List<HistoryConference> list);

        /**
         * display loading
         * @param roomId
         * @param password
         * @param isAudienceJoin
         */
        void showJoinRoomLoadingDialog(String roomId,String password, boolean isAudienceJoin);
    }

    interface Presenter {
        void getConferenceHistory(int type);

        void removeHistoryRecord(int type, String roomId);

        /**
         * show conference details
         * @param conferenceListBean
         */
        void onMeetingItemClick(ConferenceListBean conferenceListBean);

        /**
         * displays loading dialog
         * @param roomId            conference id
         * @param password          conference password
         * @param isAudienceJoin     whether joined as an audience
         */
        void showJoinRoomLoadingDialog(String roomId, String password, boolean isAudienceJoin);

        //Query the conference list
        void queryConferenceList(ZegoConferenceQuery query, QueryListListener listener);
    }

}
