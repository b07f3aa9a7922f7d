/*
 * Stand-in for the closed platform SDK (com.zego.appdc.organization): the organisation service's
 * listener.
 */
package com.zego.appdc.organization;

public interface IZegoOrganizationCallback {

    void onGetHierarchy(int seq, int errorCode, String keyForHierarchy);

    void onQueryInformation(int seq, int errorCode, String organization);
}
