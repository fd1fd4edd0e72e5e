package com.yy.mobile.ui.anchorInfoCard.uicore;

import com.garvato.core.IBaseCore;

/**
 * Opens the anchor info card of a user from anywhere in the room.
 */
public interface IAnchorInfoCardCore extends IBaseCore {
    void showAnchorInfoCard(long uid, boolean landscape, String iconUrl);
}
