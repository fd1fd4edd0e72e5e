/*
 * Refreshes gift configuration for replay playback. The constructor registers the instance as a
 * core client so the event handler fires. On each replay gift event it reads the replay core's
 * gift config JSON, takes its "xml" field and passes a non-empty result to the shared gift config
 * parser, while the event payload itself is only logged.
 */
package com.yy.mobile.ui.streamlight.core;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.mobilelive.IMobileLiveReplayCore;

import org.json.JSONObject;

public class ReplayGiftCoreImpl extends AbstractBaseCore implements IRecordStreamLightCore {
    public ReplayGiftCoreImpl() {
        ICoreManagerBase.addClient(this);
    }

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void notifyReplayGiftRes(String content) {
        Logger2.info(this, "notifyReplayGiftRes content=%s", new Object[]{content});
        String replayGiftXml = getReplayGiftXml();
        if (!StringUtil.isNullOrEmpty(replayGiftXml)) {
            GiftConfigParser.getInstance().updateGiftConfig(replayGiftXml);
        }
    }

    /**
     * Returns null when the config is empty or not valid JSON; a missing "xml" key yields an empty
     * string from optString, which the caller's emptiness check also skips.
     */
    public String getReplayGiftXml() {
        String replayGiftConfig = ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getReplayGiftConfig();
        if (!StringUtil.isNullOrEmpty(replayGiftConfig)) {
            try {
                return new JSONObject(replayGiftConfig).optString("xml");
            } catch (Exception e) {
                Logger2.error(this, e);
            }
        }
        return null;
    }
}
