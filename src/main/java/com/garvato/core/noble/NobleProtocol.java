package com.garvato.core.noble;

/**
 * Keys of the noble service's messages.
 */
public class NobleProtocol {

    /** Keys of the info map of a noble-bought broadcast. */
    public static class BuyNobleBc {
        public static final String KEY_UID = "uid";
        public static final String KEY_NICK = "nick";
        public static final String KEY_TYPE = "type";
        public static final String KEY_LEVEL = "level";
        public static final String KEY_NOBLE_LEVEL = "nobleLevel";
    }
}
