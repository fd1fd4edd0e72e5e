package com.yy.mobile.liveapi.gift;

import com.garvato.core.gift.GiftConfigType;

/**
 * A free gift config item for the host; business is the business code of the free gift.
 */
public class ExternalFreeGiftConfig extends ExternalGiftConfig {
    public Integer num;
    public Integer countDown;
    public boolean isCountDown;
    public Integer price;
    public boolean isAvaliable;
    public int business;
    public int orderId;
    public String freezeMsg;

    public ExternalFreeGiftConfig(GiftConfigType configType) {
        super(configType);
    }
}
