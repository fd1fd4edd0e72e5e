// Stand-in for the channel SDK's UserInfoPageEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import java.util.List;

/**
 * The channel SDK's event for a page of channel member records.
 */
public class UserInfoPageEvent {
    private final List<UserInfoItem> userInfos;

    public UserInfoPageEvent(List<UserInfoItem> userInfos) {
        this.userInfos = userInfos;
    }

    public List<UserInfoItem> getUserInfos() {
        return userInfos;
    }
}
