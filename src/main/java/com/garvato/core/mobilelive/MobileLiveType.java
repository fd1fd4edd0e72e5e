package com.garvato.core.mobilelive;

/**
 * What kind of mobile live the user runs, if any.
 */
public enum MobileLiveType {
    NOT_LIVING,
    MOBILE_LIVE_TYPE_NORMAL,
    MOBILE_LIVE_TYPE_LIAN_MAI,
    MOBILE_LIVE_TYPE_MSHOW
}
