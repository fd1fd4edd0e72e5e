package com.yy.mobile.ui.streamlight.core;

import com.garvato.core.IBaseCore;

/**
 * The replay's gift config for its stream light (ReplayGiftCoreImpl): the replay's own gift xml.
 */
public interface IRecordStreamLightCore extends IBaseCore {
    String getReplayGiftXml();
}
