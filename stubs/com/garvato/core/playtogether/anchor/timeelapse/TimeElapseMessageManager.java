// Stand-in for the host SDK's TimeElapseMessageManager.
package com.garvato.core.playtogether.anchor.timeelapse;

public class TimeElapseMessageManager {
    public static final TimeElapseMessageManager INSTANCE = new TimeElapseMessageManager();
}
