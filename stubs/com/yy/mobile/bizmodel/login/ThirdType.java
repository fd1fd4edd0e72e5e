// Stand-in for the host app's third-party login types.
package com.yy.mobile.bizmodel.login;

public enum ThirdType {
    None, QQ, SINA, WECHAT, MI
}
