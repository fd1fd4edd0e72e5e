// Stand-in for the host core's share configuration interface.
package com.garvato.core.share;

import com.garvato.core.IBaseCore;

/**
 * The share texts configured on the server (default templates per page and share type, banner texts), and the
 * timestamp that the share links of one share carry.
 */
public interface IShareInfoCore extends IBaseCore {

    /** Loads the configuration again; until it answers the last one (or none) stays in use. */
    void refreshShareInfo();

    /** contentType 1 = live, 2 = replay; shareType 1 = another's live, 2 = one's own. Null when not configured. */
    ShareLanguageDefaultInfo getDefaultShareInfo(int contentType, int platform, int shareType);

    /** A configured banner text, or null. */
    String getBannerCfg(int type, int page, int index);

    /** Starts a new share: the next getShareTimestamp is taken anew. */
    void clearShareCache();

    long getShareTimestamp();
}
