// Stand-in for the host SDK's MenuInfo.
package com.garvato.core.live.gson;

public class MenuInfo {
    public String tabName;
    public int id;
}
