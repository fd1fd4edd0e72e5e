/*
 * Defines the live-room Max values and the key strings that the livesettings config classes return
 * from getConfigKey.
 */
package com.garvato.core.config;

public class LiveBssCode extends BssCode {

    public enum Max implements MaxEnum {
        mobile,
        mobyy
    }

    public class ConfigCodes {

        public static final String CONFIG_NAME = "liveconfig";

        //CBA
        public static final String CBA_NAME = "CBA";

        //直播房间
        public static final String ROOM_NAME = "room";
    }
}
