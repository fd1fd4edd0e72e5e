package com.yy.mobile.ui.anchorInfoCard.uicore;

import com.garvato.core.AbstractBaseCore;

/**
 * Asks the room's anchor info card module to show a user's card (IAnchorInfoCardClient onShowCard).
 */
public class AnchorInfoCardCoreImpl extends AbstractBaseCore implements IAnchorInfoCardCore {

    @Override
    public void showAnchorInfoCard(long uid, boolean landscape, String iconUrl) {
        notifyClients(IAnchorInfoCardClient.class, "onShowCard", uid, landscape, iconUrl);
    }
}
