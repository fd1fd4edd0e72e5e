// Stand-in for the host SDK's LocationInfo.
package com.garvato.core.live.livedata;

public class LocationInfo {
}
