// Stand-in for the host SDK's LatestAccessPref.
package com.garvato.core.profile;

public class LatestAccessPref {
}
