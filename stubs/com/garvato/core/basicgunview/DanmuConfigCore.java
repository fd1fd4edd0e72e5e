// Stand-in for the host's danmu config: the renderer comes from the setting garvato.danmu.opengl (the canvas unless it is
// true), as the host's comes from its server config.
package com.garvato.core.basicgunview;

import com.garvato.core.AbstractBaseCore;

public class DanmuConfigCore extends AbstractBaseCore implements IDanmuConfigCore {

    @Override
    public DanmuConfigValue getDanmuConfigValue(long topSid, boolean liveStyleLayout) {
        return Boolean.getBoolean("garvato.danmu.opengl") ? DanmuConfigValue.OpenGLSurfaceView : DanmuConfigValue.Canvas;
    }
}
