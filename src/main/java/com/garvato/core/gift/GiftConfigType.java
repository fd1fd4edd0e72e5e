package com.garvato.core.gift;

/**
 * The sections of the gift config; GiftConfigParser keeps one item map per type.
 */
public enum GiftConfigType {
    None,
    PaidGift,
    FreeGift,
    PrepaidGift,
    GiftCombo,
    VrGift,
    BigGift
}
