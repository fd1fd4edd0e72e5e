package com.garvato.core.mobilelive;

/**
 * Whether gift animations are shown in mobile live, from the "giftanimation" switch.
 */
public enum GiftAnimationFunctionOnOrOffMode {
    GIFT_ANIMATION_FUNCTION_MODE_UNKNOW,
    GIFT_ANIMATION_FUNCTION_MODE_ON,
    GIFT_ANIMATION_FUNCTION_MODE_OFF
}
