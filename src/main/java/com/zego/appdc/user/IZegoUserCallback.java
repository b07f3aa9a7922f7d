package com.zego.appdc.user;

public interface IZegoUserCallback {

    //query interface
    void onQueryInfo(int seq, int result, ZegoUserInfo[] userInfos);

    //bind account
    void onBindAccount(int seq, int result, ZegoUserInfo userOauth);

    //Current login information
    void onGetSelfInformation(int seq, int result, ZegoUserInfo info);

    //modify information at personal center
    void onModifyInformation(int seq, int result, ZegoUserInfo info);

    //join organization
    void onJoinOrganization(int seq, int result);

    //terminate joining the organization
    void onAbortJoinOrganization(int seq, int result);

    //quit from the current organization
    void onQuitFromOrganization(int seq, int result);

    //organization join status changed
    void onOrganizationStatusChange(int seq, int result);

    //get user's service-related information
    void onGetServiceData(int seq, int result, String data);

    //feedback
    void onFeedback(int seq, int result);

    //Query conference duration
    void onQueryConferenceTimeFlow(int seq, int result, String timeFlow);

    //kick out
    void onKickOut(int seq, int result);

    //interface for user message push
    void onMessageChange(String message);

    //Check whether a password has been set
    void onCheckIsSetPassword(int seq,int result);
}
