/*
 * Hands refresh requests to the ChannelAppIdConfig singleton, which fetches and parses the given
 * URL.
 */
package com.garvato.core.channel;

import com.garvato.core.AbstractBaseCore;

public class ChannelAppIdCore extends AbstractBaseCore implements IChannelAppIDCore {

    @Override
    public void refreshAppIds(String url) {
        ChannelAppIdConfig.getInstance().requestAppIdConfig(url);
    }
}
