// Stand-in for the host SDK's AuthVCore (the AuthV core under its other name).
package com.garvato.core.authv;

public interface AuthVCore extends IAuthVCore {
    default void requestAuthVList(long uid, Object callback) {
        queryAuthVList(uid, callback);
    }
}
