// Stand-in for the host app's login kinds.
package com.yy.mobile.bizmodel.login;

public enum LoginType {
    Passport
}
