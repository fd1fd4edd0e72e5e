/*
 * Callback a channel template implements to react when the logged-in user id changes.
 */
package com.garvato.core.accountchanged;

public interface ChannelLinkAccountChanged {
    void onLoginAccountChanged(long preUid, long curUid);
}
