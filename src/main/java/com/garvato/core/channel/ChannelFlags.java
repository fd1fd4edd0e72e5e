package com.garvato.core.channel;

/**
 * Process-wide static state; both flags start false and keep their last set value.
 */
public class ChannelFlags {

    private static boolean firstFlag = false;
    private static boolean secondFlag = false;

    public static boolean getFirstFlag() {
        return firstFlag;
    }

    public static void setFirstFlag(boolean firstFlag) {
        ChannelFlags.firstFlag = firstFlag;
    }

    public static boolean getSecondFlag() {
        return secondFlag;
    }

    public static void setSecondFlag(boolean secondFlag) {
        ChannelFlags.secondFlag = secondFlag;
    }
}
