// Stand-in for the host SDK's PlayerOptions.
package com.yy.mobile.sdkwrapper.player;

public class PlayerOptions {
    public int type;
}
