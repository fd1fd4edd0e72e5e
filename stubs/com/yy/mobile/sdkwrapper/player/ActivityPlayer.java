// Stand-in for the host SDK's ActivityPlayer.
package com.yy.mobile.sdkwrapper.player;

public class ActivityPlayer {
}
