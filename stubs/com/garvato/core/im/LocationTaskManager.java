// Stand-in for the host SDK's LocationTaskManager.
package com.garvato.core.im;

public class LocationTaskManager {
}
