// Stand-in for the host core's danmu config interface.
package com.garvato.core.basicgunview;

import com.garvato.core.IBaseCore;

/**
 * Which danmu renderer a channel uses.
 */
public interface IDanmuConfigCore extends IBaseCore {

    DanmuConfigValue getDanmuConfigValue(long topSid, boolean liveStyleLayout);
}
