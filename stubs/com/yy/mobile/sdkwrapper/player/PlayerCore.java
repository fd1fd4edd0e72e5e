// Stand-in for the host SDK's PlayerCore.
package com.yy.mobile.sdkwrapper.player;

public interface PlayerCore {
}
