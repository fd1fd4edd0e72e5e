// Stand-in for the host SDK's LoginSdk.
package com.yy.mobile.sdkwrapper.login;

public class LoginSdk {
}
