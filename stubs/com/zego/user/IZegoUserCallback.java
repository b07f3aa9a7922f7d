/*
 * Stand-in for the maker's closed room-user SDK (com.zego.user): the callback the app implements
 * (model/user/ZegoUserManager.UserCallback). The onSet / onEnable methods answer the local user's
 * requests; the onUser methods report changes made by someone else.
 */
package com.zego.user;

public interface IZegoUserCallback {

    void onSetMemberMute(int seq, int errorCode, String userId, boolean mute);

    void onEnableMemberVideo(int seq, int errorCode, String userId, boolean enabled);

    void onSetMemberPermissions(int seq, int errorCode, String userId, int permissions);

    void onUserMute(String userId, boolean mute);

    void onUserVideoEnabled(String userId, boolean enabled);

    void onUserPermissionsChanged(String userId, int permissions);

    void onSetSelfAvatar(int seq, int errorCode, String userId, String avatarUrl);

    void onSetSelfRaiseHand(int seq, int errorCode, String userId, boolean isRaiseHand);

    void onUserSilence(String userId, boolean isSilence);

    void onUserGiftCountChanged(String userId, int giftCount);

    void onUserAvatarChanged(String userId, String avatarUrl);

    void onUserRaiseHand(String userId, boolean isRaiseHand);

    void onSetMemberSilence(int seq, int errorCode, String userId, boolean isSilence);

    void onSetMemberGiftCount(int seq, int errorCode, String userId, int giftCount);
}
