// Stand-in for the host's advertisement service: an ad service is not rebuilt, so no advertisement is shown.
package com.garvato.core.advertisement;

import com.garvato.core.AbstractBaseCore;

public class AdvertisementCore extends AbstractBaseCore implements IAdvertisementCore {

    @Override
    public Advertisement getCurrentAd() {
        return null;
    }
}
