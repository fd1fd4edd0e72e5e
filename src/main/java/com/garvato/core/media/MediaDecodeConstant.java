package com.garvato.core.media;

import java.util.List;

/**
 * The server's rule for hardware decoding: from which OS and app version, for guests, and for
 * which uid ranges.
 */
public class MediaDecodeConstant {

    /** Whether the decoder falls back to software when hardware decoding fails. */
    public static boolean hardwareDecodeFallback;

    public static class DecodeSwitchInfo {
        public int osVersion;
        public String yyVersion;
        public boolean guestEnable;
        public List<List<Integer>> uidList;

        @Override
        public String toString() {
            return "DecodeSwitchInfo{osVersion=" + osVersion + ", yyVersion='" + yyVersion + "', guestEnable=" + guestEnable + ", uidList=" + uidList + '}';
        }
    }
}
