// Stand-in for the sign-in SDK's ticket helper: there is no sign-in server here, so no ticket is ever issued ("").
package com.yy.udbauth;

public class UdbAuthHelper {

    public static String getTicket(String appId) {
        return "";
    }

    public static String getTicket() {
        return getTicket(null);
    }
}
