// Stand-in for the host SDK's PlayerStatus.
package com.yy.mobile.sdkwrapper.player;

public class PlayerStatus {
}
