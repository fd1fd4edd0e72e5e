// Stand-in for the host SDK's IUserInfoCore.
package com.garvato.core.user;

public interface IUserInfoCore {
    default void requestVerifyStatus(long uid) { }
    default void requestQupaiInfo(long mUid) { }
    default void requestGalleryInfo(long uid) { }
}
