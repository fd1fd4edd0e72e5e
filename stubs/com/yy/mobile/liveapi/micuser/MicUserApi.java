// Stand-in for the host live API library's MicUserApi.
package com.yy.mobile.liveapi.micuser;

import android.graphics.drawable.Drawable;
import com.garvato.core.user.UserInfo;
import java.util.Map;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * The users on the mic and their role icons, for the host.
 */
public abstract class MicUserApi extends BaseApi {

    public abstract Map<Long, UserInfo> getMicUsers();

    public abstract Drawable getRoleIcon(long uid);
}
