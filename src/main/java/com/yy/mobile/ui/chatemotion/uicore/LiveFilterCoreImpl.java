/*
 * Keeps the client's live chat filter flags in memory, starting from defaults and refreshed from
 * LiveChatFiltrationConfig. The constructor registers a listener that copies each non-null config
 * update into the fields, passes the cached config to the config core's updateConfig, then
 * registers itself with addClient. onLoginSucceed is marked as an IAuthClient event and repeats
 * the updateConfig call for a positive uid. Getters return whatever the last update stored, and
 * the emotion flag is written only through its setter.
 */
package com.yy.mobile.ui.chatemotion.uicore;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.config.livesettings.LiveChatFiltrationConfig;

import java.util.HashMap;

public class LiveFilterCoreImpl extends AbstractBaseCore implements LiveFilterCore {

    public static final String TAG = "LiveFilterCoreImpl";
    /**
     * Until the first update arrives, chat filtering reads as on and the other config-driven flags
     * read as off.
     */
    private boolean chatFilterOn = true;

    private boolean publicScreenFiltered = false;

    private boolean privateChatFiltered = false;

    private boolean roomFiltered = false;

    private boolean giftFiltered = false;

    /**
     * Config updates never touch this flag; only setEmotionEnabled changes it.
     */
    private boolean emotionEnabled = true;

    private boolean audioFiltered = false;

    private boolean extraFiltered = false;

    /**
     * Keyed by uid. Each update replaces the whole map with the reference taken from the config
     * data, and isUserFiltered guards against that reference being null.
     */
    public HashMap<Long, Long> filteredUsers = new HashMap<Long, Long>();

    /**
     * requestFilterState runs first, so the listener is attached before this instance registers
     * itself as a client.
     */
    public LiveFilterCoreImpl() {
        requestFilterState();
        ICoreManagerBase.addClient(this);
    }


    private void requestFilterState() {
        Logger2.info(TAG, "requestChatClientFilterState", new Object[0]);
        (ICoreManagerBase.
                getCore(IConfigCore.class)).
                getConfig(LiveChatFiltrationConfig.class).
                addListener(new ConfigListener() {
                    public void onUpdate(Config config) {
                        // A null config leaves every flag at its previous value.
                        if (config != null) {
                            Logger2.info("[LiveFilterCoreImpl]", "[ConfigListener] [onUpdate]:" + config, new Object[0]);
                            // Each flag is copied from a differently named field of the config
                            // data, for example privateChatFiltered from isVrLiveBlackList and
                            // audioFiltered from isH265Support. This listener is the only place
                            // that links the two sets of names.
                            publicScreenFiltered = ((LiveChatFiltrationConfig) config).getData().publicScreenFilter;
                            privateChatFiltered = ((LiveChatFiltrationConfig) config).getData().isVrLiveBlackList;
                            chatFilterOn = ((LiveChatFiltrationConfig) config).getData().isNeedClientFilter;
                            filteredUsers = ((LiveChatFiltrationConfig) config).getData().mSidSsidMap;
                            roomFiltered = ((LiveChatFiltrationConfig) config).getData().isVrReplayBlackList;
                            audioFiltered = ((LiveChatFiltrationConfig) config).getData().isH265Support;
                            giftFiltered = ((LiveChatFiltrationConfig) config).getData().isVrReplayVideoDistortionBlackList;
                            extraFiltered = ((LiveChatFiltrationConfig) config).getData().extraFilter;
                        }
                    }
                });
        LiveChatFiltrationConfig config = (ICoreManagerBase.
                getCore(IConfigCore.class)).
                getConfig(LiveChatFiltrationConfig.class);

        // updateConfig is called only when the config core returns a config object for this class.
        if (config != null) {
            // The debug line is built only when the log level allows debug output.
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("[LiveFilterCoreImpl]", "[requestChatClientFilterState] requestConfig", new Object[0]);
            }
            (ICoreManagerBase.
                    getCore(IConfigCore.class)).
                    updateConfig(config);
        }
    }

    /**
     * 需要请求最新数据
     */
    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        Logger2.info(TAG, "onLoginSucceed, uid:" + uid, new Object[0]);
        // A uid of zero or below skips the request.
        if (uid > 0) {
            ICoreManagerBase.getCore(IConfigCore.class).updateConfig((ICoreManagerBase.
                    getCore(IConfigCore.class)).
                    getConfig(LiveChatFiltrationConfig.class));
        }
    }

    @Override
    public boolean isChatFilterOn() {
        return chatFilterOn;
    }

    @Override
    public boolean isUserFiltered(long uid, long filterTime) {
        // The uid is boxed to Long to match the map's keys. Only the presence of the key counts,
        // and a null map gives false.
        if (filteredUsers != null) {
            return filteredUsers.containsKey(uid);
        } else {
            return false;
        }
    }

    @Override
    public boolean isPublicScreenFiltered() {
        return publicScreenFiltered;
    }

    @Override
    public boolean isPrivateChatFiltered() {
        return privateChatFiltered;
    }

    @Override
    public boolean isRoomFiltered() {
        return roomFiltered;
    }

    @Override
    public boolean isGiftFiltered() {
        return giftFiltered;
    }

    @Override
    public boolean isEmotionEnabled() {
        return emotionEnabled;
    }

    @Override
    public boolean isAudioFiltered() {
        return audioFiltered;
    }

    @Override
    public void setEmotionEnabled(boolean emotionEnabled) {
        this.emotionEnabled = emotionEnabled;
    }

}
