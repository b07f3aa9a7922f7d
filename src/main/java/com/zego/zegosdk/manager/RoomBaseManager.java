package com.zego.zegosdk.manager;

/**
 * Base of the per-room managers: init registers the manager's SDK callbacks and sets up its data,
 * clearData drops the room's data and clearCallbacks drops the registrations.
 */
public abstract class RoomBaseManager {

    public abstract void init();

    public abstract void clearData();

    public abstract void clearCallbacks();

    /**
     * Data first, while the callbacks are still registered, then the callbacks.
     */
    public void unInit() {
        clearData();
        clearCallbacks();
    }
}
