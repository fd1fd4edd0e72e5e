// Stand-in for the host SDK's PlayerStateListener.
package com.yy.mobile.sdkwrapper.player;

public interface PlayerStateListener {
}
