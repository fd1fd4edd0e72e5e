package com.garvato.core.channel.audience;

import com.garvato.core.IBaseCore;

/**
 * The online audience of a sub-channel, page by page.
 */
public interface IAudienceCore extends IBaseCore {

    void getAudienceList(long topSid, long subSid, int pageNo, int pageSize, int timeStamp);

    default void requestAudienceList(long topSid, long subSid, int pageNo, int pageSize, int timeStamp) {
        getAudienceList(topSid, subSid, pageNo, pageSize, timeStamp);
    }
}
