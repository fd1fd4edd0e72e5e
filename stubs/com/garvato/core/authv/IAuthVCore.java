// Stand-in for the host SDK's AuthV core (verified-user badges): no user is verified, so no
// answer comes.
package com.garvato.core.authv;

import com.garvato.core.IBaseCore;

public interface IAuthVCore extends IBaseCore {
    default void requestAuthV(long uid, Object callback) { }
    default void queryAuthVList(long uid, Object callback) { }
    default void queryAuthV(long uid, Object callback) { }
}
