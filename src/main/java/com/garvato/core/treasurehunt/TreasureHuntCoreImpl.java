/*
 * Keeps the AR treasure-hunt state for a live room and switches the live stream between AR and
 * single-anchor modes. openArLiveType is the main entry: for audiences it only broadcasts start or
 * end events, while for the host it resets the mobile live core and changes the live type before
 * announcing start or stop. Component classes and component instances, split by host and audience,
 * are stored in maps for UI code to fetch later, and release clears the instances and flags.
 * getArLiveType turns the current live config and PK state into a small integer code.
 */
package com.garvato.core.treasurehunt;

import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.util.HashMap;
import java.util.Map;

public class TreasureHuntCoreImpl extends ARTreasureHuntApi {

    private static final String TAG = "TreasureHuntCoreImpl";
    /**
     * Filled by addComponents; a key given again replaces the earlier class.
     */
    private Map<Integer, Class<? extends IComponent>> componentClassMap = new HashMap<>();

    /**
     * 主播相关组建
     */
    private Map<Class<? extends IComponent>, IComponent> hostComponents = new HashMap<>();

    /**
     * 观众相关的组件
     */
    private Map<Class<? extends IComponent>, IComponent> audienceComponents = new HashMap<>();

    private boolean hostFlag = false;
    private boolean audienceFlag = false;

    private boolean arOpen = false;

    @Override
    public boolean isArSupported() {
        // This is the same channel flag that openArLiveType clears when it switches to camera;
        // while it is set, AR is reported unsupported.
        if (com.garvato.core.channel.ChannelFlags.getFirstFlag()) {
            return false;
        }

        LiveConfig liveConfig = (LiveConfig) (ICoreManagerBase.getLiveMedia().getLiveConfig());
        // Otherwise support needs a live config that is single or AR.
        return liveConfig != null &&
                (liveConfig.isSingleOrAr());
    }

    @Override
    public void openArLiveType(boolean isHost, boolean bOpen) {
        YLog.info(TAG, " openArLiveType isHost = %b  bOpen = %b, ", isHost, bOpen);
        // Recorded before the role split, so both hosts and audiences update it.
        arOpen = bOpen;
        if (!isHost) {
            if (bOpen) {
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onAudienceARTreasureHuntStart");
            } else {
                ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onAudienceARTreasureHuntEnd");
            }
            return;
        }

        if (bOpen) {
            LiveConfig liveConfig = (LiveConfig) (ICoreManagerBase.getLiveMedia().getLiveConfig());
            // Only a host not already in AR mode restarts; with a null config or an AR stream,
            // nothing beyond arOpen changes.
            if (liveConfig != null && !liveConfig.isAr()) {
                //直接停播后再切换到AR推流
                YLog.info(TAG, " openArLiveType : notifyStopCurrentLive()");
                ((ConfigApi) ICoreManagerBase.getCore(IMobileLiveCore.class)).reset();
                ((LiveMediaCoreApi) ICoreManagerBase.getLiveMedia()).setLiveType(LiveConfig.Type.AR);
                // Clearing the flag here means the camera switch is announced once, and it lets
                // isArSupported return true again given a suitable config.
                if (com.garvato.core.channel.ChannelFlags.getFirstFlag()){
                    YLog.info(TAG," is channel record so switch to camera");
                    com.garvato.core.channel.ChannelFlags.setFirstFlag(false);
                    ICoreManagerBase.notifyClients(IMobileLiveClient.class,"onArTypeChangeToCamera");
                }
                //自定打开AR宝
                notifyArTreasureHunt(true);
            }
        } else {
            //改为单主播
            ((LiveMediaCoreApi) ICoreManagerBase.getLiveMedia()).setLiveType(LiveConfig.Type.SINGLE);
            // Closing clears stopCurrent before the stop event is sent.
            setStopCurrent(false);
            notifyArTreasureHunt(false);
        }
    }

    @Override
    public void addComponents(Map<Integer, Class<? extends IComponent>> componentsClass) {
        // Null or empty input is skipped without logging.
        if (componentsClass != null && componentsClass.size() > 0) {
            YLog.info(TAG, " onArComponentLoad");
            componentClassMap.putAll(componentsClass);
        }
    }

    @Override
    public Map<Integer, Class<? extends IComponent>> getComponents() {
        return componentClassMap;
    }

    @Override
    public boolean isArComponentReady() {
        boolean result = false;
        // False when no LiveFilterCore is registered; otherwise mirrors its public-screen filter
        // state.
        if (ICoreManagerBase.getCore(LiveFilterCore.class) != null) {
            result = ICoreManagerBase.getCore(LiveFilterCore.class).isPublicScreenFiltered();
        }
        return result;
    }

    @Override
    public boolean isHostFlag() {
        return hostFlag;
    }

    @Override
    public boolean isAudienceFlag() {
        return audienceFlag;
    }

    @Override
    public void setHostFlag(boolean hostFlag) {
        this.hostFlag = hostFlag;
    }

    @Override
    public void setAudienceFlag(boolean audienceFlag) {
        this.audienceFlag = audienceFlag;
    }

    @Override
    public <T extends IComponent> T getComponent(Class<T> hostComponentClass, boolean ishost) {
        IComponent component = ishost ? hostComponents.get(hostComponentClass)
                : audienceComponents.get(hostComponentClass);
        if (component == null) {
            return null;
        }
        // Unchecked cast; it holds because addComponent keys each instance by its own runtime
        // class, so a lookup must use that exact class, not a supertype.
        return (T) component;
    }

    @Override
    public void addComponent(IComponent component, boolean ishost) {
         // A second component of the same class replaces the first in its role's map.
         if (ishost){
             hostComponents.put(component.getClass(),component);
         }else{
             audienceComponents.put(component.getClass(),component);
         }
    }

    @Override
    public void clearAudienceComponents() {
       audienceComponents.clear();
    }

    @Override
    public void clearHostComponents() {
         hostComponents.clear();
    }

    @Override
    public void setArConfigValue(String arConfigValue) {
       ((LiveConfig) (ICoreManagerBase.getLiveMedia().getLiveConfig())).arConfigValue = arConfigValue;
       // Writes the value into the live config, then calls updateExtraInfo on the same live media
       // core.
       ICoreManagerBase.getLiveMedia().updateExtraInfo();
    }

    @Override
    public int getArLiveType() {
        PkStateCore pkStateCore = ICoreManagerBase.getCore(PkStateCore.class);
        // A PK in progress takes precedence and yields 2, whatever the live type.
        if (pkStateCore == null || !pkStateCore.isPkInProgress()){
            LiveConfig liveConfig = (LiveConfig) (ICoreManagerBase.getLiveMedia().getLiveConfig());
            if (liveConfig != null) {
                // Maps SINGLE to 0, both LIANMAI types to 1, YYCONNECTOR to 3, DOUBLE to 4,
                // YY_ASSIST to 5 and DESCANT to 6; any other type or a null config falls through
                // to 0.
                switch (liveConfig.type) {
                    case SINGLE:
                        return 0;
                    case LIANMAI_1st:
                    case LIANMAI_2st:
                        return 1;
                    case YYCONNECTOR:
                        return 3;
                    case DOUBLE:
                        return 4;
                    case YY_ASSIST:
                        return 5;
                    case DESCANT:
                        return 6;
                }
            }
        }else {
            return 2;
        }
      return 0;
    }

    @Override
    public boolean isArOpen() {
        return arOpen;
    }

    @Override
    public void setArOpen(boolean arOpen) {
       this.arOpen = arOpen;
    }


    /**
     * Set through setStopCurrent; only the host close path and release clear it in this class.
     */
    private boolean stopCurrent = false;

    @Override
    public void setStopCurrent(boolean stopCurrent) {
      this.stopCurrent = stopCurrent;
    }

    @Override
    public boolean isStopCurrent() {
        return stopCurrent;
    }

    private boolean arRewardEnabled = true;

    @Override
    public boolean isArRewardChecked() {
        return arRewardEnabled;
    }

    @Override
    public void setArRewardEnabled(boolean enabled) {
        arRewardEnabled = enabled;
    }

    @Override
    public void release() {
        // Leaves componentClassMap and arRewardEnabled as they are.
        clearAudienceComponents();
        clearHostComponents();
        hostFlag = false;
        audienceFlag = false;
        arOpen = false;
        stopCurrent = false;
    }


    void notifyArTreasureHunt(boolean show) {

        if (show){
            (ICoreManagerBase.getCore(ILianMaiCore.class)).changeLianMaiSwitch(false);
            ICoreManagerBase.notifyClients(IMobileLiveClient.class,"onARTreasureHuntStart");
        }else{
            ICoreManagerBase.notifyClients(IMobileLiveClient.class,"onARTreasureHuntStop");
        }

    }

}
