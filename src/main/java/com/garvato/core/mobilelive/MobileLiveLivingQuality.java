package com.garvato.core.mobilelive;

/**
 * Quality of the anchor's upstream while living.
 */
public enum MobileLiveLivingQuality {
    MOBILE_LIVE_LIVING_QUALITY_NORMAL,
    MOBILE_LIVE_LIVING_QUALITY_GOOD,
    MOBILE_LIVE_LIVING_QUALITY_BAD
}
