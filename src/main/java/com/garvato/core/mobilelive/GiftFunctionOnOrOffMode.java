package com.garvato.core.mobilelive;

/**
 * Whether the gift list is offered in mobile live, from the "giftlist" switch.
 */
public enum GiftFunctionOnOrOffMode {
    GIFT_FUNCTION_MODE_UNKNOW,
    GIFT_FUNCTION_MODE_ON,
    GIFT_FUNCTION_MODE_OFF
}
