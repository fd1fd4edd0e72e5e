package com.garvato.core.gift;

/**
 * Which combo view (the big one or the small one) an onGiftComboTypeState event is about.
 */
public enum GiftComboType {
    BIG,
    SMALL
}
