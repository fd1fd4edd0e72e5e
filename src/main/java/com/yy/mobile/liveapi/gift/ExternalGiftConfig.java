package com.yy.mobile.liveapi.gift;

import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigType;

/**
 * A gift config item the host gives or gets; it goes into the plug-in's gift config as it is.
 */
public class ExternalGiftConfig extends GiftConfigItemBase {

    public ExternalGiftConfig(GiftConfigType configType) {
        super(configType);
    }
}
