/*
 * Ignores account changes, so MOBILE_LIVE_HOST never rejoins when the uid changes.
 */
package com.garvato.core.accountchanged;

public class MobileLiveHostAccountChanged implements ChannelLinkAccountChanged {
    @Override
    public void onLoginAccountChanged(long preUid, long curUid) {
    }
}
