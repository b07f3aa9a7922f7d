package com.zego.docs.callback;

import com.zego.docs.model.ZegoDocsPageReply;

public interface IZegoDocsSDKGetPageImageCallback {

    /**
     * GetPageImage result callback
     * @param errorCode     error code
     * @param token         the token returned in the request interface
     * @param index         page index
     * @param step          animation step
     * @param pageInfo      page information
     * @param userData      user data
     */
    void onGetPageImage(int errorCode, int token, int index, int step, ZegoDocsPageReply pageInfo, Object userData);
}
