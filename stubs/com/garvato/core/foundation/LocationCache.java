// Stand-in for the host SDK's LocationCache.
package com.garvato.core.foundation;

public class LocationCache {
}
