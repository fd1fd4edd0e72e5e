package com.yy.mobile.ui.basicchanneltemplate.uicore;

import com.garvato.core.ICoreClient;

/**
 * Events of the room layout.
 */
public interface IBasicComponentClient extends ICoreClient {

    void onLayoutSizeChanged(int posX, int posY, int width, int height);
}
