// Stand-in for the host core's share text interface.
package com.garvato.core.share;

import com.garvato.core.IBaseCore;

/**
 * Asks the server for the texts of one share; answers IShareTextClient onResponeShareInfo(ShareDescInfo) and
 * onShareLanguagePersonalInfo(ShareLanguagePersonalInfo), with null when the request failed.
 */
public interface IShareTextConfigurationCore extends IBaseCore {

    void requestShareDescInfo(long topSid, long subSid, long uid);

    /** contentType 1 = live, 2 = replay; shareType 1 = another's live, 2 = one's own; channel "-1" for none. */
    void requestShareLanguage(int terminal, int contentType, int platform, int shareType, long uid, long topSid,
            long subSid, String channel);
}
