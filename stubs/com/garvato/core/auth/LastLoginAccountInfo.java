// Stand-in for the host framework's last-login record.
package com.garvato.core.auth;

public class LastLoginAccountInfo {
    public boolean autoLogin;
}
