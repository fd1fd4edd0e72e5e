// Stand-in for the sign-in SDK's event of a lost sign-in link.
package com.yy.mobile.sdkwrapper.login.event;

public class LoginLinkConnectErrorEventArgs {
}
