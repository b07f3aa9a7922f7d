/*
 * Read-only view of a shared item's module id, share time and content name.
 */
package com.zego.zegosdk.manager;

public interface SharingInfo {
    long getModuleId();
    long getShareTime();
    String getContentName();
}
