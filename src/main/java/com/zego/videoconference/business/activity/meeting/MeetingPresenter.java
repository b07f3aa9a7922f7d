package com.zego.videoconference.business.activity.meeting;

import com.zego.videoconference.business.BasePresenter;
import com.zego.videoconference.model.ZegoApiManager;
import com.zego.videoconference.model.room.AppRoomStateCallback;
import com.zego.videoconference.model.room.ZegoRoomManager;
import com.zego.zegosdk.Logger.Logger;

/**
 * Presenter of the meeting screen and parent of the presenters of its windows. The room was
 * entered before the screen opened: once the room has answered the enter, the meeting's data is
 * pulled, and the screen shows its windows when the data is ready. It follows the room until
 * unRegisterCallback.
 */
public class MeetingPresenter extends BasePresenter<MeetingFragment> implements AppRoomStateCallback {

    private static final String TAG = "MeetingPresenter";

    public MeetingPresenter(MeetingFragment fragment) {
        fragment.setPresenter(this);
        attachView(fragment);
        registerCallback();
        // The enter may already be answered when the screen opens; otherwise onEnterRoom pulls.
        if (ZegoRoomManager.getInstance().getRoomState() == ZegoRoomManager.RoomState.INSIDE_ROOM
                && !ZegoRoomManager.getInstance().isRoomDataPrepared()) {
            ZegoRoomManager.getInstance().pullAllMeetingData();
        }
    }

    @Override
    public void registerCallback() {
        ZegoRoomManager.getInstance().addRoomStateCallback(this);
    }

    @Override
    public void unRegisterCallback() {
        ZegoRoomManager.getInstance().removeRoomStateCallback(this);
    }

    /**
     * Asks the room to let this user go; the room answers with onLeaveRoom. A room already left
     * (a lasting disconnect) sends no answer, so the managers are reset here as the answer does.
     */
    public void leaveRoom() {
        Logger.printLog(TAG, "leaveRoom() called");
        ZegoRoomManager.getInstance().pendingLeaveRoom();
        if (ZegoRoomManager.getInstance().getRoomState() == ZegoRoomManager.RoomState.OUTSIDE_ROOM) {
            ZegoRoomManager.getInstance().unInit();
            ZegoApiManager.getInstance().unInitRoomRelative();
        }
    }

    @Override
    public void onEnterRoom(int errorCode, String roomID, String preStatus) {
        Logger.printLog(TAG, "onEnterRoom() called with: errorCode = [" + errorCode + "], roomID = [" + roomID + "]");
        if (ZegoRoomManager.getInstance().getRoomState() == ZegoRoomManager.RoomState.INSIDE_ROOM) {
            ZegoRoomManager.getInstance().pullAllMeetingData();
        } else if (getActiveView() != null) {
            getActiveView().onEnterRoomFailed(errorCode);
        }
    }

    @Override
    public void onDataPrepareSuccessed() {
        Logger.printLog(TAG, "onDataPrepareSuccessed() called");
        if (getActiveView() != null) {
            getActiveView().onMeetingDataReady();
        }
    }

    @Override
    public void onDataPrepareFailed() {
        Logger.printLog(TAG, "onDataPrepareFailed() called");
        if (getActiveView() != null) {
            getActiveView().onMeetingDataFailed();
        }
    }

    @Override
    public void onLeaveRoom(int errorCode, String roomID) {
        Logger.printLog(TAG, "onLeaveRoom() called with: errorCode = [" + errorCode + "], roomID = [" + roomID + "]");
    }

    @Override
    public void onKickOut(int reason, String roomID) {
        Logger.printLog(TAG, "onKickOut() called with: reason = [" + reason + "], roomID = [" + roomID + "]");
        if (getActiveView() != null) {
            getActiveView().onKickOut();
        }
    }

    /**
     * A temporary break is only shown; after a lasting one the user is no longer in the room.
     */
    @Override
    public void onDisconnect(int errorCode, String roomID, boolean isReconnecting) {
        Logger.printLog(TAG, "onDisconnect() called with: errorCode = [" + errorCode + "], isReconnecting = [" + isReconnecting + "]");
        if (getActiveView() != null) {
            getActiveView().onDisconnect(isReconnecting);
        }
    }

    @Override
    public void onReconnect(int errorCode, String roomID) {
        Logger.printLog(TAG, "onReconnect() called with: errorCode = [" + errorCode + "]");
        if (getActiveView() != null) {
            getActiveView().onReconnect();
        }
    }
}
