// Stand-in for the social module's account type check: the sign-in service is not part of this project, so no account
// is known to be blocked.
package com.yy.social.util;

public class AccountTypeUtil {

    public static boolean isBlocked() {
        return false;
    }
}
