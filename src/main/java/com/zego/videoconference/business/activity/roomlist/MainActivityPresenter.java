/*
 * Connects the room-list view to ZegoConferenceManager. History fetches, history removal and
 * conference-list queries are delegated to the manager, while item clicks and join requests are
 * forwarded to the attached view. Results that arrive asynchronously reach the view only if one is
 * still active at that moment.
 */
package com.zego.videoconference.business.activity.roomlist;

import com.zego.appdc.conference.ZegoConferenceQuery;
import com.zego.videoconference.business.BasePresenter;
import com.zego.videoconference.business.activity.roomlist.ConferenceListBean;
import com.zego.zegosdk.bean.HistoryConference;
import com.zego.videoconference.model.conference.QueryListListener;
import com.zego.videoconference.model.conference.ZegoConferenceManager;

import java.util.List;

class MainActivityPresenter extends BasePresenter<MainActivityContact.View> implements MainActivityContact.Presenter {

    private static final String TAG = "MainActivityPresenter";

    public MainActivityPresenter() {
    }

    @Override
    public void getConferenceHistory(int type) {
        // The callback can run after the view has detached, so the active view is checked inside
        // it before the history JSON is parsed with the supplied Gson and comparator; the type
        // argument is not passed on.
        ZegoConferenceManager.getInstance().getHistory((seq, json, gson, comparator) -> {
            if (this.getActiveView() != null) {
                List<HistoryConference> list = ZegoConferenceManager.parseHistoryToList(json, gson, comparator);
                getActiveView().updateHistoryConferenceList(list);
            }
        });
    }

    @Override
    public void removeHistoryRecord(int type, String conferenceID) {
        ZegoConferenceManager.getInstance().removeHistoryRecord(conferenceID);
    }

    @Override
    public void onMeetingItemClick(ConferenceListBean conferenceListBean) {
        getActiveView().showMeetingDetail(conferenceListBean);
    }


    public void showJoinRoomLoadingDialog(String roomID, String password, boolean isAudienceJoin) {
        if (getActiveView() != null) {
            getActiveView().showJoinRoomLoadingDialog(roomID, password, isAudienceJoin);
        }
    }


    @Override
    public void queryConferenceList(ZegoConferenceQuery query, QueryListListener listener) {
        ZegoConferenceManager.getInstance().queryConferenceList(query, listener);
    }

    /**
     * Not part of the Presenter contract, so callers need the concrete presenter type to reach it.
     */
    public void moveToMeetingList() {
        if (getActiveView() != null) {
            getActiveView().moveToMeetingListPage();
        }
    }

}
