// Stand-in for the channel SDK's UserInfoEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import java.util.List;

/**
 * The channel SDK's event for channel member records.
 */
public class UserInfoEvent {
    private final List<UserInfoItem> uinfos;

    public UserInfoEvent(List<UserInfoItem> uinfos) {
        this.uinfos = uinfos;
    }

    public List<UserInfoItem> getUinfos() {
        return uinfos;
    }
}
