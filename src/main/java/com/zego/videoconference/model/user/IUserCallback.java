package com.zego.videoconference.model.user;

/**
 * Callbacks for user join, leave, permission and mic, camera or speaker changes.
 */
public interface IUserCallback {

    void onUserEnterRoom(UserModel userModel, boolean isUpdate);

    void onUserExitRoom(String userId, String userName);

    /**
     * Listeners implement one of the two forms; the manager calls this one.
     *
     * @param isOperator true when the change was made from this client
     */
    default void onPermissionChanged(String targetUserId, long permissions, boolean isOperator) {
        onPermissionChanged(targetUserId, permissions);
    }

    default void onPermissionChanged(String targetUserId, long permissions) {
    }

    void onMicChanged(String targetUserId, boolean isEnable, boolean isOperator);

    void onCameraChanged(String targetUserId, boolean isEnable, boolean isOperator);

    void onSpeakerChanged(String userId, boolean isEnable);
}
