/*
 * Declares the sign-in operations: signing in, checking the sign-in, and fetching history and
 * today's details, each taking a uid.
 */
package com.garvato.core.signin;

import com.garvato.core.IBaseCore;

public interface ISignInCore extends IBaseCore {

    /*签到*/
    void signIn(long uid, String signKey, String signValue);

    /*检查是否签到*/
    void checkSigned(long uid);

    /*签到历史*/
    void requestSignHistory(long uid);

    /*今日签到详情*/
    void requestSignDetailsToday(long uid);


}
