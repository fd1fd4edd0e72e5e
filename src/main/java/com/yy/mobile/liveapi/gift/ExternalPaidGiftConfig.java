package com.yy.mobile.liveapi.gift;

import com.garvato.core.gift.GiftConfigType;

/**
 * A paid gift config item for the host.
 */
public class ExternalPaidGiftConfig extends ExternalGiftConfig {
    public Integer price;
    public boolean isBig;

    public ExternalPaidGiftConfig() {
        super(GiftConfigType.PaidGift);
    }
}
