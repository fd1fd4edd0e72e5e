// Stand-in for the host core's advertisement interface.
package com.garvato.core.advertisement;

import com.garvato.core.IBaseCore;

/**
 * The room's advertisement; changes reach IAdvertisementClient updateAd and removeAd.
 */
public interface IAdvertisementCore extends IBaseCore {

    /** The advertisement shown now, or null. */
    Advertisement getCurrentAd();
}
