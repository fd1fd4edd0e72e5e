package com.yy.mobile.ui.streamlight.core;

import com.yy.mobile.ui.streamlight.NobleIconHelper;

/**
 * The icons of the identities shown beside a nick (the noble levels); an API put in CoreApiManager at load.
 */
public class EntIdentityIconSetBase {

    /** The small icon of the noble level, 0 when the level has none. */
    public int getIdentityIcon(int nobleLevel) {
        return NobleIconHelper.getNobleIcon(nobleLevel);
    }
}
