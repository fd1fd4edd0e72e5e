// Stand-in for the host SDK's LastLoginAccountInfo.
package com.garvato.core.auth;

public class LastLoginAccountInfo {
}
