/*
 * Client callback through which listeners are told to close the channel info component.
 */
package com.yy.mobile.ui.channelofficialInfo.uicore;

import com.garvato.core.ICoreClient;

public interface IChannelInfoOfficialUIClient extends ICoreClient{

    public void closeChannelInfoComponent();
}
