package com.yy.mobile.ui.basicfunction;

/**
 * The screen brightness the user chose in a channel, kept while the room is open.
 */
public class BrightnessHolder {
    public long sid;
    public long ssid;
    /** True once the brightness was set for this channel. */
    public boolean isValid;
    /** 0..255, or -1 when unknown. */
    public int brightness = -1;
}
