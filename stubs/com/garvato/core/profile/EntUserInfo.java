// Stand-in for the host SDK's EntUserInfo.
package com.garvato.core.profile;

public class EntUserInfo {
}
