/*
 * Callback returning a query result both as a Gson object and as raw text.
 */
package com.zego.videoconference.model.conference;

import com.google.gson.Gson;

public interface QueryListListener{
    public void onQuery(int errorCode, int requestId, Gson gson, String rawInfo);
}
