// Stand-in for the host's sign-in SDK: no sign-in service is reached, so tokens are empty and tunnelled data goes nowhere.
package com.yy.mobile.sdkwrapper.login;

public class LoginSdk {
    private static final LoginSdk instance = new LoginSdk();

    /** The SDK's session of the signed-in account. */
    public static class SessionHolder {
        public static LoginSdk getInstance() {
            return instance;
        }

        public static LoginSdk getLoginSdk() {
            return instance;
        }
    }

    public static class Companion {
        public static LoginSdk getInstance() {
            return instance;
        }
    }

    public String getToken(String appId) {
        return "";
    }

    public String getToken2(String name, String sign) {
        return "";
    }

    public String getOTP(String appId) {
        return "";
    }

    public String getWebToken() {
        return "";
    }

    public boolean transmitDataViaSignalTunel(String serviceName, int appId, byte[] data) {
        return false;
    }
}
