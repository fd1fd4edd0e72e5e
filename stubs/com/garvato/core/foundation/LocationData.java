// Stand-in for the host SDK's LocationData.
package com.garvato.core.foundation;

public class LocationData {
}
