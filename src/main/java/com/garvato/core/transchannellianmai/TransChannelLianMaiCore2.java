package com.garvato.core.transchannellianmai;

/**
 * Codes of the cross-channel co-host (lian mai) core.
 */
public class TransChannelLianMaiCore2 {

    /** Why a cross-channel co-host session is cancelled. */
    public enum CancelType {
        USER_CANCELLED,
        CO_LIVE_ENDED
    }

    /** Which matching logic a request runs under. */
    public enum LogicTag {
        DEFAULT,
        RESERVED_1
    }
}
