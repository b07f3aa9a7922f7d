package com.zego.videoconference.model.person;

/**
 * Told when the organisation status of the signed-in account changes.
 */
public interface OrgChangeCallback {

    void onOrgChanged(int orgStatus);
}
