/*
 * Assembles the components of a mobile live screen into one container and then swaps components in
 * and out as the session changes mode. init creates the container, fills it from buildComponents
 * and registers for back presses. buildComponents merges the hidden set with one visible set,
 * chosen from the live core's preview and voice flags. Later mode calls and core events look
 * components up by name and replace, remove or add them, often ending in enterLianMaiMode or
 * exitLianMaiMode. Those two swap the mic order components and show or dismiss the anchor pager
 * popup. Every method depends on the componentContainer and template fields, which init sets, so
 * init must run before anything else.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import android.support.v4.app.Fragment;
import android.util.SparseArray;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.payone.LiveApiSpInterface;
import com.yy.mobile.liveapi.treasurehunt.ARTreasureHuntApi;
import com.yy.mobile.liveapi.basketball.BasketballApi;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.ComponentContainer;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.PublicChatBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.DoubleDeviceOpenLiveConnectionPanelComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.DragSmallWindowComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.EBusinessComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MicOnlineAnchorViewPagerComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAdjustCameraComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorBasicFunctionComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveAnchorSettingPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveBasicInfoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveChangeQualityComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveChatMessageComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveControlVideoViewContainerContainer;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveFilterAndStickerComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveFilterSelectComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveFullscreenTipsComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveLianMaiApplyListComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveMultiMicWatchVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveNewGiftStream;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveNobleJoinAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLivePluginFrameComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveSoundEffectComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveVideoComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveVideoControlComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoAcceptComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoConnectingComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoEntryComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoInvitePageComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoTipsComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.NewMobileLiveStickerComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.SelectOpenLiveModeComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.MobileLiveAnchorAccentGiftComponnent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveAnchorMusicListComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveHotMusicComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveLocalMusicPopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveMusicControllerComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.MobileLiveSearchMusicComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.MobileLiveLoading;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreview;
import com.yy.mobile.ui.happybasketball.HappyBasketballDanMuComponent;
import com.yy.mobile.ui.happybasketball.HostHappyBasketballComponent;
import com.yy.mobile.ui.lianmai.mobilelive.component.MultiMicOrderComponent;
import com.yy.mobile.ui.likelamp.LikeLampComponent;
import com.yy.mobile.ui.mic.MicOrderComponent;
import com.yy.mobile.ui.mic.OnlineComponent;
import com.yy.mobile.ui.plugincenter.PluginCenterComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.publicchat.PublicChatEventHandler;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BasicFunctionApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.playtogether.IPlayTogetherClient;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;

import java.util.List;
import java.util.Map;

/**
 * Each component is keyed by the int that getComponentId returns for a name, so a name used here
 * must match the name that the replace, remove and add calls below use.
 */
public class MobileLiveHostComponentRoot extends ChannelSectionTemplate implements BackPressedListener {
    private static final String LOG_TAG = "MobileLiveHostComponentRoot";
    /**
     * Stays null until init runs, which is why the mode methods check it first and do nothing
     * while it is null.
     */
    MobileLiveControlVideoViewContainerContainer componentContainer;
    /**
     * Set only in init. The chat and lianmai methods call its getBehavior and getPopupComponent
     * without a null check, so they need init to have run.
     */
    Template template;

    @Override
    public Fragment getFragment() {
        // Returns the container created in init, or null if init has not run yet.
        return getComponentContainer();
    }

    /**
     * The components must be set before the container's init so that the container starts with the
     * full set built below. Registering with the back-pressed manager comes last, after the
     * container exists, so the onBackPressed override below is reached.
     */
    public void init(Template template) {
        this.template = template;
        this.componentContainer = new MobileLiveControlVideoViewContainerContainer();
        this.componentContainer.setComponents(buildComponents());
        this.componentContainer.init(template);
        template.getBackPressedManager().careBackPressed(this);
    }

    // The hidden components are always present; the visible set depends on the current live mode.
    private SparseArray<IComponent> buildComponents() {
        // The hidden set is the array that gets returned, and the chosen visible set is copied
        // into it.
        SparseArray<IComponent> components = getHiddenComponents();
        SparseArray<IComponent> visibleComponents = null;
        // The preview check runs before the voice check, so if both report true, the preview
        // set (preview and mode selection) is used and the voice set is not.
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isPreviewMode()) {
            visibleComponents = getFooterComponents();
        } else if (ICoreManagerBase.getCore(IMobileLiveCore.class).isVoiceLiveMode()) {
            visibleComponents = getBodyComponents();
        } else {
            visibleComponents = getHeaderComponents();
        }

        // SparseArray.put overwrites an existing key, so a visible component whose id matches a
        // hidden one replaces that hidden entry. Every other id adds one more component.
        for (int i = 0; i < visibleComponents.size(); i++) {
            int key = visibleComponents.keyAt(i);
            components.put(key, visibleComponents.get(key));
        }
        return components;
    }

    @Override
    public SparseArray<IComponent> getHeaderComponents() {
        // This is the full set used when the live core reports neither preview mode nor voice
        // mode. Each entry is a fresh instance, except the JS-supported component, which comes
        // from BasicFunctionApi, and the plugin frame, which comes from getInstance.
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(getComponentId("MobileLiveMultiMicWatchVideoComponent"), MobileLiveMultiMicWatchVideoComponent.newInstance(true));
        components.put(getComponentId("MobileLiveChatMessageComponent"), MobileLiveChatMessageComponent.createInstance());
        components.put(getComponentId("MobileLiveBasicInfoComponent"), new MobileLiveBasicInfoComponent());
        components.put(getComponentId("MobileLiveAnchorBasicFunctionComponent"), MobileLiveAnchorBasicFunctionComponent.newInstance(true));
        components.put(getComponentId("LikeLampComponent"), LikeLampComponent.newInstance(false));
        components.put(getComponentId("MobileLiveNewGiftStream"), new MobileLiveNewGiftStream());
        components.put(getComponentId("MobileLiveNobleJoinAnimation"), new MobileLiveNobleJoinAnimation());
        components.put(getComponentId("EBusinessComponent"), new EBusinessComponent());
        components.put(getComponentId("MobileLiveMusicControllerComponent"), new MobileLiveMusicControllerComponent());
        // The video control component is added only when both the app config and the stored
        // preference allow it (see isVideoControlEnabled).
        if (isVideoControlEnabled()) {
            components.put(getComponentId("MobileLiveVideoControlComponent"), new MobileLiveVideoControlComponent());
        }

        components.put(getComponentId("MobileLiveAnchorAccentGiftComponnent"), new MobileLiveAnchorAccentGiftComponnent());
        components.put(getComponentId("MobileLiveAnchorSettingPopupComponent"), new MobileLiveAnchorSettingPopupComponent());
        components.put(getComponentId("MicOnlineAnchorViewPagerComponent"), new MicOnlineAnchorViewPagerComponent());
        components.put(getComponentId("PrivateChatComponent"), PrivateChatComponent.newInstance());
        components.put(getComponentId("MultiMicOrderComponent"), new MultiMicOrderComponent());
        components.put(getComponentId("OnlineComponent"), new OnlineComponent());
        components.put(getComponentId("MobileLiveSoundEffectComponent"), MobileLiveSoundEffectComponent.newInstance());
        // This instance is supplied by BasicFunctionApi through CoreApiManager, not built here.
        // The key is still taken from the name, so it is stored under getComponentId of that name.
        components.put(getComponentId("JsSupporttedComponent"), CoreApiManager.getInstance().getApi(BasicFunctionApi.class).getJsSupporttedComponentInstance());
        components.put(getComponentId("MobileLiveMusicComponent"), new MobileLiveMusicComponent());
        components.put(getComponentId("MobileLiveLocalMusicPopupComponent"), new MobileLiveLocalMusicPopupComponent(false));
        components.put(getComponentId("MobileLiveHotMusicComponent"), new MobileLiveHotMusicComponent());
        components.put(getComponentId("MobileLiveAnchorMusicListComponent"), new MobileLiveAnchorMusicListComponent());
        components.put(getComponentId("MobileLiveSearchMusicComponent"), new MobileLiveSearchMusicComponent());
        components.put(getComponentId("MobileLiveLianMaiApplyListComponent"), new MobileLiveLianMaiApplyListComponent());
        components.put(getComponentId("MobileLiveChangeQualityComponent"), new MobileLiveChangeQualityComponent());
        // The id is looked up with the name string as written here, and it differs from the class
        // name. A later lookup must use this exact string.
        components.put(getComponentId("MobileLiveFullScreenTipsComonent"), new MobileLiveFullscreenTipsComponent());
        components.put(getComponentId("DoubleDeviceOpenLiveConnectionPanelComponent"), DoubleDeviceOpenLiveConnectionPanelComponent.newInstance());
        components.put(getComponentId("DragSmallWindowComponent"), DragSmallWindowComponent.newInstance());
        components.put(getComponentId("MobileLiveYiQiBoEntryComponent"), new MobileLiveYiQiBoEntryComponent());
        components.put(getComponentId("MobileLiveYiQiBoInvitePageComponent"), new MobileLiveYiQiBoInvitePageComponent());
        components.put(getComponentId("MobileLiveYiQiBoConnectingComponent"), new MobileLiveYiQiBoConnectingComponent());
        components.put(getComponentId("MobileLiveYiQiBoAcceptComponent"), new MobileLiveYiQiBoAcceptComponent());
        components.put(getComponentId("MobileLiveYiQiBoTipsComponent"), new MobileLiveYiQiBoTipsComponent());
        components.put(getComponentId("PluginCenterComponent"), new PluginCenterComponent());
        components.put(getComponentId("MobileLivePluginFrameComponent"), MobileLivePluginFrameComponent.getInstance());
        // The AR and pay components go in last, so an id they share with an entry above replaces
        // that entry.
        putArComponents(components);
        putPayComponents(components);
        return components;

    }

    @Override
    public SparseArray<IComponent> getBodyComponents() {
        // buildComponents uses this two-entry set when the live core reports voice live mode and
        // not preview mode. The plugin frame entry comes from the same getInstance call as in the
        // header set.
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(getComponentId("MobileLiveLoading"), MobileLiveLoading.newInstance());
        components.put(getComponentId("MobileLivePluginFrameComponent"), MobileLivePluginFrameComponent.getInstance());
        return components;
    }

    @Override
    public SparseArray<IComponent> getFooterComponents() {
        // buildComponents uses this set when the live core reports preview mode.
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(getComponentId("MobileLivePreview"), MobileLivePreview.newInstance());
        components.put(getComponentId("SelectOpenLiveModeComponent"), SelectOpenLiveModeComponent.newInstance());
        return components;
    }

    @Override
    public SparseArray<IComponent> getHiddenComponents() {
        // These components are built for every mode, because buildComponents always starts from
        // this array.
        SparseArray<IComponent> components = new SparseArray<>();
        components.put(getComponentId("MobileLiveVideoComponent"), MobileLiveVideoComponent.newInstance(true));
        // Exactly one of the two filter components is added, and the sticker core's flag picks
        // which one. The sticker component below is added in either case.
        if (ICoreManagerBase.getCore(IMobileLiveStickerCore.class).isStickerEnabled()) {
            components.put(getComponentId("MobileLiveFilterAndStickerComponent"), MobileLiveFilterAndStickerComponent.newInstance());
        } else {
            components.put(getComponentId("MobileLiveFilterSelectComponent"), MobileLiveFilterSelectComponent.newInstance());
        }
        components.put(getComponentId("NewMobileLiveStickerComponent"), NewMobileLiveStickerComponent.newInstance());
        components.put(getComponentId("MobileLiveAdjustCameraComponent"), MobileLiveAdjustCameraComponent.newInstance());
        components.put(getComponentId("happy_basketball_container"), new HostHappyBasketballComponent());
        return components;
    }

    /**
     * Adds AR components that come from ARTreasureHuntApi. The API's map gives an int id and a
     * component class. The id is turned into a component name, and that name gives the key used in
     * the array.
     */
    private void putArComponents(SparseArray<IComponent> components) {
        ARTreasureHuntApi api = CoreApiManager.getInstance().getApi(ARTreasureHuntApi.class);
        // With no API registered, nothing is added and a warning is logged. The rest of the header
        // set is unaffected.
        if (api == null) {
            MLog.w(LOG_TAG, "~~~ putComponentForAr but api is null");
            return;
        }
        final Map<Integer, Class<? extends IComponent>> arComponentMap = api.getComponents();
        // A null or empty map adds nothing.
        if (arComponentMap != null && arComponentMap.size() > 0) {
            for (Map.Entry<Integer, Class<? extends IComponent>> entry : arComponentMap.entrySet()) {
                int id = entry.getKey();
                MLog.i(LOG_TAG, "~~~~ putComponentForAr id = %d", id);
                String name = null;
                // Only ids 4, 3 and 1 have a name here. For example, an entry with id 3 is stored
                // under getComponentId("MobileLiveArControllerComponent"). Any other id reaches
                // the continue below and is skipped.
                if (id == 4) {
                    name = "MapComponent";
                } else if (id == 3) {
                    name = "MobileLiveArControllerComponent";
                } else if (id == 1) {
                    name = "MobileLiveAnimationArComponent";
                } else {
                    continue;
                }
                try {
                    // Class.newInstance needs a no-argument constructor it can reach. Any
                    // exception from creating or attaching the component is caught and logged, and
                    // the loop moves on to the next entry.
                    IComponent component = entry.getValue().newInstance();
                    // The component is stored before addComponent runs, so if attaching throws,
                    // the component stays in the array even though it was never attached.
                    components.put(getComponentId(name), component);
                    // The true flag is passed through to the API. Its meaning is decided by
                    // ARTreasureHuntApi.
                    api.addComponent(component, true);
                } catch (Exception e) {
                    MLog.e(LOG_TAG, "~~~~ new Instance error ");
                }
            }
        }
    }

    /**
     * Hands the array to LiveApiSpInterface, which decides what to put in it, together with the id
     * for the "PlayTogetherView" name and the value 0. Without the API nothing is added.
     * onPluginActivated also uses this method, with a fresh, empty array.
     */
    private void putPayComponents(SparseArray<IComponent> components) {
        LiveApiSpInterface api = CoreApiManager.getInstance().getApi(LiveApiSpInterface.class);
        if (api == null) {
            MLog.w(LOG_TAG, "~~~ putComponentForPayOne but api is null");
            return;
        }
        api.addPayComponent(components, getComponentId("PlayTogetherView"), 0);
    }

    private boolean isVideoControlEnabled() {
        // Both checks must pass. The preference defaults to false, so the component stays off
        // until that preference has been stored as true.
        return AppConfig.getInstance().isVideoControlSupported() && PrefUtil.getInstance().getBoolean("PREF_ENABLE_MOBILE_LIVE_VIDEO_CONTROL", false);
    }

    /**
     * Recreates the multi-mic video component in the live_watch_yyconnector_video view and then
     * enters lianmai mode. Both steps share one try, so if the replacement throws,
     * enterLianMaiMode is skipped and the error is only logged.
     */
    public void switchToYYConnectorMode() {
        MLog.i(LOG_TAG, "toYYConnectorLiveMode");
        if (componentContainer != null) {
            try {
                replaceComponent("MobileLiveMultiMicWatchVideoComponent", MobileLiveMultiMicWatchVideoComponent.newInstance(true), R.id.live_watch_yyconnector_video);
                enterLianMaiMode();
            } catch (Throwable throwable) {
                MLog.printErrStackTrace(LOG_TAG, throwable);
            }
        }
    }

    public void enterLianMaiMode() {
        // Nothing happens unless the container, its activity and the activity's isActivityValid
        // are all true. The cast assumes the hosting activity is a LiveBaseActivity.
        if (getComponentContainer() != null && getComponentContainer().getActivity() != null && ((LiveBaseActivity) getComponentContainer().getActivity()).isActivityValid()) {
            // exitLianMaiMode swaps these back the other way. Calling the two in turn keeps one of
            // the two mic order components in place.
            removeComponent("MultiMicOrderComponent");
            addComponent("MicOrderComponent", new MicOrderComponent());
            IPopupComponent popupComponent = template.getPopupComponent(MicOnlineAnchorViewPagerComponent.class);
            // The popup is shown only when it is a BasePopupComponent and the template has a popup
            // host. An error from show is logged and not rethrown.
            if (popupComponent != null && popupComponent instanceof BasePopupComponent &&
                    template.getPopupHost() != null) {
                try {
                    popupComponent.show();
                } catch (Throwable throwable) {
                    MLog.e(LOG_TAG, "toUnLianMaiMode() error : " + throwable.toString());
                }
            }
        }
    }

    /**
     * The reverse of switchToYYConnectorMode. It moves the video component back to
     * live_watch_video and then exits lianmai mode, and exitLianMaiMode is skipped if the
     * replacement throws.
     */
    public void quitYYConnectorMode() {
        MLog.i(LOG_TAG, "quitYYConnectorLiveMode");
        if (componentContainer != null) {
            try {
                replaceComponent("MobileLiveMultiMicWatchVideoComponent", MobileLiveMultiMicWatchVideoComponent.newInstance(true), R.id.live_watch_video);
                exitLianMaiMode();
            } catch (Throwable throwable) {
                MLog.printErrStackTrace(LOG_TAG, throwable);
            }
        }
    }

    /**
     * Picks enter or exit from the flag. Each call is wrapped on its own so that an error is
     * logged and goes no further. Nothing happens before init, because the container is still null
     * then.
     */
    public void switchLianMaiMode(boolean isLianMaiMode) {
        if (componentContainer != null) {
            if (isLianMaiMode) {
                try {
                    enterLianMaiMode();
                } catch (Throwable throwable) {
                    MLog.printErrStackTrace(this, throwable);
                }
            } else {
                try {
                    exitLianMaiMode();
                } catch (Throwable throwable) {
                    MLog.printErrStackTrace(this, throwable);
                }
            }
        }
    }

    /**
     * Builds a new chat message component and hands it the existing model and view from
     * PublicChatBehavior. Chat state then carries over when the component is placed back into
     * live_chat_messages. The behavior lookups run even when the container is null.
     */
    public void restoreCommonScreen() {
        MLog.i(LOG_TAG, "restoreCommonScreen");
        PublicChatBaseModel chatModel = template.getBehavior(PublicChatBehavior.class).getChatModel();
        PublicChatEventHandler chatEventHandler = template.getBehavior(PublicChatBehavior.class).getChatView();
        MobileLiveChatMessageComponent chatMessageComponent = MobileLiveChatMessageComponent.createInstance();
        chatMessageComponent.setChatModel(chatModel);
        chatMessageComponent.setChatView(chatEventHandler);
        if (componentContainer != null) {
            try {
                replaceComponent("MobileLiveChatMessageComponent", chatMessageComponent, R.id.live_chat_messages);
            } catch (Throwable throwable) {
                MLog.printErrStackTrace(LOG_TAG, throwable);
            }
        }
    }

    /**
     * Same as restoreCommonScreen except that the new component is marked expanded and goes into
     * the common_screen_enlarged view. Switching between the two replaces the component each time
     * instead of changing it in place.
     */
    public void enlargeCommonScreen() {
        MLog.i(LOG_TAG, "enlargeCommonScreen");
        PublicChatBaseModel chatModel = template.getBehavior(PublicChatBehavior.class).getChatModel();
        PublicChatEventHandler chatEventHandler = template.getBehavior(PublicChatBehavior.class).getChatView();
        MobileLiveChatMessageComponent chatMessageComponent = MobileLiveChatMessageComponent.createInstance();
        chatMessageComponent.setPanelExpanded(true);
        chatMessageComponent.setChatModel(chatModel);
        chatMessageComponent.setChatView(chatEventHandler);
        if (componentContainer != null) {
            try {
                replaceComponent("MobileLiveChatMessageComponent", chatMessageComponent, R.id.common_screen_enlarged);
            } catch (Throwable throwable) {
                MLog.printErrStackTrace(this, throwable);
            }
        }
    }

    public void exitLianMaiMode() {
        // Uses the same activity guard as enterLianMaiMode. Unlike enter, it dismisses the popup
        // without checking for a popup host, and an error from dismiss is logged.
        if (getComponentContainer() != null && getComponentContainer().getActivity() != null && ((LiveBaseActivity) getComponentContainer().getActivity()).isActivityValid()) {
            removeComponent("MicOrderComponent");
            addComponent("MultiMicOrderComponent", new MultiMicOrderComponent());
            IPopupComponent popupComponent = template.getPopupComponent(MicOnlineAnchorViewPagerComponent.class);
            if (popupComponent != null && popupComponent instanceof BasePopupComponent) {
                try {
                    ((BasePopupComponent) popupComponent).dismiss();
                } catch (Throwable throwable) {
                    MLog.e(this, throwable.toString());
                }
            }
        }
    }

    /**
     * Moves the video component into trans_liveroom_lianmai_video2, may swap chat for the
     * basketball bullet screen, and then enters lianmai mode. All three steps share one try, so a
     * throw in an earlier step skips the later ones.
     */
    public void toTransLiveRoomLianMaiMode() {
        MLog.i(this, "toTransLiveRoomLianMaiMode");
        if (componentContainer != null) {
            try {
                replaceComponent("MobileLiveMultiMicWatchVideoComponent", MobileLiveMultiMicWatchVideoComponent.newInstance(true), R.id.trans_liveroom_lianmai_video2);
                setHappyBasketballBullet(true);
                enterLianMaiMode();
            } catch (Throwable throwable) {
                MLog.printErrStackTrace(this, throwable);
            }
        }
    }

    /**
     * Uses the same target view as the trans live room mode, but leaves the basketball bullet
     * screen alone.
     */
    public void toVoiceLiveMode() {
        MLog.i(this, "toVoiceLiveMode");
        if (componentContainer != null) {
            try {
                replaceComponent("MobileLiveMultiMicWatchVideoComponent", MobileLiveMultiMicWatchVideoComponent.newInstance(true), R.id.trans_liveroom_lianmai_video2);
                enterLianMaiMode();
            } catch (Throwable throwable) {
                MLog.printErrStackTrace(this, throwable);
            }
        }
    }

    /**
     * Mirrors toVoiceLiveMode. It returns the video component to live_watch_video and exits
     * lianmai mode.
     */
    public void quitVoiceLiveMode() {
        MLog.i(this, "quitVoiceLiveMode");
        if (componentContainer != null) {
            try {
                replaceComponent("MobileLiveMultiMicWatchVideoComponent", MobileLiveMultiMicWatchVideoComponent.newInstance(true), R.id.live_watch_video);
                exitLianMaiMode();
            } catch (Throwable throwable) {
                MLog.printErrStackTrace(this, throwable);
            }
        }
    }

    /**
     * Mirrors toTransLiveRoomLianMaiMode. It restores the video view, puts the chat back if the
     * bullet screen is showing, and then exits lianmai mode.
     */
    public void quitTransLiveRoomLianMaiMode() {
        MLog.i(this, "quitTransLiveRoomLianMaiMode");
        if (componentContainer != null) {
            try {
                replaceComponent("MobileLiveMultiMicWatchVideoComponent", MobileLiveMultiMicWatchVideoComponent.newInstance(true), R.id.live_watch_video);
                setHappyBasketballBullet(false);
                exitLianMaiMode();
            } catch (Throwable throwable) {
                MLog.printErrStackTrace(this, throwable);
            }
        }
    }

    /**
     * Swaps chat for the basketball bullet screen or back again. Both branches must use the same
     * "basektball_bullet_screen" key, because the false branch finds the bullet screen by that
     * key.
     */
    public void setHappyBasketballBullet(boolean isLianMaiMode) {
        if (isLianMaiMode) {
            // The swap to the bullet screen happens only while BasketballApi reports happy
            // basketball as open. Otherwise the chat component stays.
            if (CoreApiManager.getInstance().getApi(BasketballApi.class).isHappyBasketballOpen()) {
                MLog.i(LOG_TAG, "checkHappyBasketballComponent replace chat message to bullet");
                removeComponent("MobileLiveChatMessageComponent");
                addComponent("basektball_bullet_screen", HappyBasketballDanMuComponent.newInstance2());
            }
        } else {
            // Chat is restored only if a bullet screen is registered, so calling this with false
            // when no swap happened leaves the current chat component untouched. The restored chat
            // is a fresh instance and is not given the PublicChatBehavior model or view the way
            // restoreCommonScreen does.
            if (getComponent("basektball_bullet_screen") != null) {
                MLog.i(LOG_TAG, "checkHappyBasketballComponent replace bullet to chat message");
                removeComponent("basektball_bullet_screen");
                addComponent("MobileLiveChatMessageComponent", MobileLiveChatMessageComponent.createInstance());
            }
        }
    }

    @Override
    public ComponentContainer getComponentContainer() {
        return componentContainer;
    }

    @Override
    public Map<String, Integer> getComponentIdMap() {
        // Calls through to the container without a null check, so it needs init to have run first.
        return componentContainer.getComponentIdMap();
    }

    @Override
    public List<IComponent> getComponents() {
        // Also calls through to the container, so it needs init to have run first as well.
        return componentContainer.getComponents();
    }

    @Override
    public boolean onBackPressed() {
        // Returns true in every case. What true means is decided by the template's
        // BackPressedManager, where init registers this object.
        return true;
    }

    @Override
    public boolean persist() {
        // Returns true in every case.
        return true;
    }

    /**
     * The core event handlers below turn lianmai and trans-channel notifications into
     * enterLianMaiMode or exitLianMaiMode. A matching start also enters lianmai mode. Each call
     * still passes through the activity guard in those two methods.
     */
    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void toTransChannelLianMaiMode() {
        enterLianMaiMode();
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void toUnTransChannelLianMaiMode() {
        exitLianMaiMode();
    }

    @CoreEvent(coreClientClass = ILianMaiClient.class)
    public void onTranTransChannelLianMaiMatchingStart() {
        enterLianMaiMode();
    }

    /**
     * The handler body is empty, so a live mode change does not rebuild anything here. The visible
     * set is chosen once, when buildComponents runs from init.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onLiveModeChanged(int liveMode) {
    }

    /**
     * Entering and exiting here use the same enter and exit methods as the lianmai client events
     * above.
     */
    @CoreEvent(coreClientClass = ITransChannelLianMaiClient.class)
    public void onTransConnectingStart() {
        MLog.i(LOG_TAG, "onTransConnectingStart");
        enterLianMaiMode();
    }

    @CoreEvent(coreClientClass = ITransChannelLianMaiClient.class)
    public void onTransConnectingEnd() {
        MLog.i(LOG_TAG, "onTransConnectingEnd");
        exitLianMaiMode();
    }

    /**
     * Builds a separate array holding only the pay components and passes it to the container's
     * updateComponents. If LiveApiSpInterface is missing, the array passed is empty.
     */
    @CoreEvent(coreClientClass = IPlayTogetherClient.class)
    public void onPluginActivated() {
        SparseArray<IComponent> payComponents = new SparseArray<>();
        putPayComponents(payComponents);
        if (componentContainer != null) {
            componentContainer.updateComponents(payComponents);
        }
    }

}
