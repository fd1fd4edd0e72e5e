// Stand-in for the host's media constants of watermark placement.
package com.garvato.core.media.bratevik;

public class ConstantsProtoWrapper {

    public enum WaterMarkOriginWrapper {
        TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }
}
