// Stand-in for the host SDK's MomentInfo.
package com.garvato.core.moment;

public class MomentInfo {
    public String shareReplayPid;
    public String icon;
    public String name;
    public String shareTitle;
    public String shareContent;
    public long uid;
    public ShareTab shareTab;

    public enum ShareTab {
        NORMAL,
        REPLAY
    }
}
