// Stand-in for the channel SDK's OnlineUserListEvent event.
package com.yy.mobile.sdkwrapper.yylive.event;

import com.yy.mobile.bizmodel.userinfo.UserInfoItem;
import java.util.List;

/**
 * The channel SDK's event for the online user list.
 */
public class OnlineUserListEvent extends SessListEvent {
    public OnlineUserListEvent(int eventType, long seq, long timestamp, long topSid, List<UserInfoItem> items) {
        super(eventType, seq, timestamp, topSid, items);
    }
}
