// Stand-in for the host app's login state: logged out until the host's own login call (login) is made.
package com.yy.mobile.bizmodel.login;

public class LoginUtil {

    private static volatile boolean logined;
    private static volatile long uid;
    private static volatile long yyId;
    private static volatile String accountName = "";
    private static volatile ThirdType thirdType = ThirdType.None;

    /** The host's login call: the account is logged in from now on. */
    public static synchronized void login(long loginUid, long loginYyId, String name, ThirdType type) {
        uid = loginUid;
        yyId = loginYyId;
        accountName = name == null ? "" : name;
        thirdType = type == null ? ThirdType.None : type;
        logined = true;
    }

    /** The host's logout call. */
    public static synchronized void logout() {
        logined = false;
        uid = 0;
        yyId = 0;
        accountName = "";
        thirdType = ThirdType.None;
    }

    public static boolean isLogined() {
        return logined;
    }

    public static boolean isAnonymousLogin() {
        return !logined;
    }

    public static long getUid() {
        return uid;
    }

    public static long getYyId() {
        return yyId;
    }

    public static String getAccountName() {
        return accountName;
    }

    public static ThirdType getThirdType() {
        return thirdType;
    }

    /** The stand-in's login never fails, so there is no error code to report. */
    public static int getLoginErrorCode() {
        return 0;
    }

    /** The state above is always current here: nothing to reload. */
    public static void initLoginState() {
    }

    // The same operations under the other names the callers use.
    public static boolean isLogin() { return isLogined(); }
    public static boolean isLoggedIn() { return isLogined(); }
    public static boolean isUserLogin() { return isLogined(); }
    public static long getCurrentUid() { return getUid(); }
    public static long getLoginUid() { return getUid(); }
    public static long getMyUid() { return getUid(); }
}
