// Stand-in for the host SDK's IM core: friends, black list and messages of the host's IM; the
// stand-in has no friends and no black list, and sends nothing.
package com.garvato.core.im;

import com.garvato.core.IBaseCore;

public interface IImCore extends IBaseCore {
    default long getMsgId() { return 0; }
    default boolean isInBlackList(long uid) { return false; }
    default void sendFriendRequest(long uid, int source, String message) { }
    default boolean isFriend(long uid) { return false; }
    default void addFriend(long uid, int source, String message) { }
}
