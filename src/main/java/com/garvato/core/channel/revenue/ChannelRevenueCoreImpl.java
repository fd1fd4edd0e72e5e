/*
 * Answers getRevenueTags by returning the medal info map from the ChannelRevenueCore2 instance
 * obtained through CoreFactory.
 */
package com.garvato.core.channel.revenue;

import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreFactory;

import java.util.Map;

/**
 * @see IBaseChannelRevenueCore
 */
public class ChannelRevenueCoreImpl extends AbstractBaseCore implements IBaseChannelRevenueCore {

    @Override
    public Map<String, String> getRevenueTags() {
        return CoreFactory.getCore(ChannelRevenueCore2.class).getMedalInfo();
    }

}
