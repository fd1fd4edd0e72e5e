// Stand-in for the host SDK's LoginLinkConnectErrorEventArgs.
package com.yy.mobile.sdkwrapper.login.event;

public class LoginLinkConnectErrorEventArgs {
}
