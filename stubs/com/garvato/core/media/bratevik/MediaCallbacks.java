// Stand-in for the host SDK's MediaCallbacks.
package com.garvato.core.media.bratevik;

public class MediaCallbacks {
}
