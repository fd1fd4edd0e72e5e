/*
 * Adds noble-membership features to a live room module: once attached to a host it binds two noble
 * controllers into the host's first two containers, gives the sidebar core the noble emotion tab
 * and page, and subscribes to noble upgrade events on the event bus. An upgrade event is held in
 * upgradeEvent and shown only when no gift combo animation is playing and the module is visible;
 * the end of a combo and onShow both release a held event. Core event callbacks add a noble tab to
 * the profile page, pass level-up channel messages to the gift danmu display, and query noble info
 * for the first user in the mic queue when that user changes. onDestroy tears down the two
 * controllers and the bus subscription.
 */
package com.yy.live.module.noble;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.ui.LevelIconUtil;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.live.module.giftdanmu.GiftDanmuManager;
import com.yy.live.module.nobleemotion.NobleEmotionFragment;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.ui.noble.NobleLightController;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.profile.uicore.IProfileBasicClient;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.ui.streamlight.StreamLightManager;
import com.yy.mobile.ui.widget.comble.ComboGiftView;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.micinfo.IChannelMicClient;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.gift.GiftComboType;
import com.garvato.core.gift.IGiftComboClient;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleLevelUpgradeChannelMessage;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.NobleCore;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.noble.event.NobleUpGradeEvent;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * attachHost sets up the views, controllers and subscription; onHide and onShow switch the paused
 * flag that decides whether an upgrade is shown at once or deferred; onDestroy releases what
 * attachHost created.
 */
public class NobleModule extends ELBasicModule {
    /**
     * Containers 0 and 1 of the host, cast to RelativeLayout; both are set only when attachHost
     * gets a non-null host.
     */
    RelativeLayout nobleTabContainer;
    RelativeLayout nobleBadgeContainer;
    NobleLightController nobleLevelView;
    NobleExpireController nobleRankView;
    /**
     * Held weakly so this module does not keep the profile page's inflated tab alive; every reader
     * checks both the reference and its referent for null.
     */
    WeakReference<RadioButton> nobleTabButton;

    /**
     * True from onHide until the next onShow; while true, upgrade results are never shown and are
     * deferred through pendingUpgrade instead.
     */
    private boolean paused = false;
    /**
     * Set when an upgrade arrives or a combo ends while hidden; onShow consumes it once and resets
     * it before showing.
     */
    private boolean pendingUpgrade = false;
    /**
     * The latest unshown upgrade event; a newer event overwrites it, and showUpgradeResult sets it
     * back to null once handled.
     */
    private NobleUpGradeEvent upgradeEvent;

	/**
	 * Bus subscriptions owned by this module, disposed and emptied in onDestroy.
	 */
	private List<Disposable> subscriptions = new ArrayList<>();

    public NobleModule() {
    }

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        if (host != null) {
            nobleTabContainer = (RelativeLayout) host.getContainer(0);
            nobleBadgeContainer = (RelativeLayout) host.getContainer(1);

            nobleLevelView = new NobleLightController();
            nobleLevelView.init(activity);
            nobleLevelView.bindView(host.getFragmentManager(), nobleTabContainer);

            nobleRankView = new NobleExpireController();
            nobleRankView.init(activity);
            nobleRankView.bindView(host.getFragmentManager(), nobleBadgeContainer);

            // Fills the noble info cache for whoever holds the top mic at attach time; later
            // changes arrive through the two mic queue callbacks below.
            queryNobleInfo(getChannelLinkCore().getCurrentTopMicUid());

            // The noble emotions in the chat input's emoticon panel: their tab, which switches the panel
            // from the normal emoticons to them, and their page.
            final LiveSidebarApi sidebar = ICoreManagerBase.getCore(LiveSidebarApi.class);
            // Returns a new fragment instance on each call rather than reusing one.
            sidebar.setFragmentProvider(new LiveSidebarApi.FragmentProvider() {
                @Override
                public Fragment getFragment() {
                    return NobleEmotionFragment.newInstance();
                }
            });
            sidebar.setViewProvider(new LiveSidebarApi.ViewProvider() {
                @Override
                public View getView() {
                    TextView tab = new TextView(activity);
                    tab.setText(R.string.str_noble_emotion_tab);
                    tab.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            sidebar.setSecondSwitchChecked(false);
                        }
                    });
                    return tab;
                }
            });
        }

        // Registered even when host is null, so the event handling works without the views; the
        // disposable is kept for onDestroy.
        Disposable disposable = EventBus.getDefault().register(NobleUpGradeEvent.class)
                .subscribe(new Consumer<NobleUpGradeEvent>() {

                    @Override
                    public void accept(@NonNull NobleUpGradeEvent nobleUpGradeEvent) throws Exception {
                        // Stored before the checks so that a deferred event can still be shown
                        // later by onGiftComboTypeState or onShow.
                        upgradeEvent = nobleUpGradeEvent;
                        // While hidden, remember the event and show it once the module is shown again
                        if (paused) {
                            pendingUpgrade = true;
                        }

                        // All three must hold to show now: for example, with a combo animation
                        // playing and the module visible, nothing is shown here and the event
                        // waits for onGiftComboTypeState(false, ...).
                        if (!ComboGiftView.isComboShowing && !StreamLightManager.getInstance().isComboShownState()
                                && !NobleModule.this.paused) {
                            showUpgradeResult();
                        }
                    }

                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Exception {
                        // Errors are only logged; nothing is shown or retried.
                        Logger2.error("NobleModule", "NobleUpGradeEvent error :", throwable);
                    }
                });
		subscriptions.add(disposable);

    }

    @CoreEvent(value = IGiftComboClient.class)
    public void onGiftComboTypeState(boolean show, GiftComboType type) {
        if (!Logger2.isLogDisabled())
            Logger2.info(this, "onGiftComboTypeState: " + show + ", " + type);
        // Any combo type ending will show a held upgrade event, or defer it to onShow while hidden.
        if (!show) {
            if (paused) {
                if (upgradeEvent != null) {
                    pendingUpgrade = true;
                }
            } else {
                // When upgradeEvent is null this call does nothing, so a combo ending with nothing
                // held has no effect.
                showUpgradeResult();
            }
        }
    }

    /**
     * Shows the result UI that matches upgradeEvent.type, then clears the event for every type, so
     * an event is shown at most once and types other than 1 and 2 are dropped silently.
     */
    private void showUpgradeResult() {
        if (upgradeEvent != null) {
            if (upgradeEvent.type == 1) {
                // For type 1 the new type and level come from the current noble info in
                // NobleCore3, not from the event, and reach the component under the keys newType
                // and newLevel.
                NobleInfoBean newNobleBean = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
                Bundle bundle = new Bundle();
                bundle.putInt("newType", newNobleBean.type);
                bundle.putInt("newLevel", newNobleBean.level);
                if (!Logger2.isLogDisabled())
                    Logger2.info(this, "level up newNobleBean type =" + newNobleBean.type + ",level = " + newNobleBean.level);
                NobleUpdateResultComponent.show((FragmentActivity) getContext(), bundle);

            } else if (upgradeEvent.type == 2) {
                // A negative old type or level drops the event with no popup; for example oldType
                // 1, oldLevel 3, newType 2 launches the popup with (1, 3, 2, 0) and reports one
                // statistic.
                if (upgradeEvent.oldType >= 0 && upgradeEvent.oldLevel >= 0) {
                    if (!Logger2.isLogDisabled())
                        Logger2.info(this, "noble up oldNobleBean type =" + upgradeEvent.oldType + ",level = " + upgradeEvent.oldLevel + ",newNobleBean type = " + upgradeEvent.newType);
                    NobleUpdatePopupComponent.launchWithLevels((FragmentActivity) getContext(), upgradeEvent.oldType, upgradeEvent.oldLevel, upgradeEvent.newType, 0);
                    IHiidoStatisticCore core1 = CoreFactory.getCore(IHiidoStatisticCore.class);
                    core1.reportStatistic(LoginUtil.getUid(), "51716", "0001");
                }

            }
            // Cleared for every event type, so a later combo end or onShow cannot show the same
            // event again.
            upgradeEvent = null;
        }
    }

    @CoreEvent(value = IProfileBasicClient.class)
    public void onClickViewTabNotify(View v) {
        if (v.getId() == R.id.rb_noble) {
            if (nobleTabButton != null) {
                RadioButton nobleTab = nobleTabButton.get();
                // Only acts when the tab is not already checked, so a repeated notification does
                // not click it again.
                if (nobleTab != null && !nobleTab.isChecked()) {
                    nobleTab.setChecked(true);
                    nobleTab.performClick();
                }
            }
        } else {
            if (nobleTabButton != null) {
                RadioButton nobleTab = nobleTabButton.get();
                if (nobleTab != null) {
                    nobleTab.setChecked(false);
                }
            }
        }
    }

    @CoreEvent(value = IProfileBasicClient.class)
    public void onPersonalCreateViewSuccessedNotify() {
        if (!Logger2.isLogDisabled())
            Logger2.info(this, "onPersonalCreateViewSuccessedNotify ");
        // Inflated without a parent, so the profile core decides where the button goes.
        RadioButton tabButton = (RadioButton) LayoutInflater.from(activity).inflate(R.layout.noble_tab_layout, null);
        float d = activity.getResources().getDisplayMetrics().density;
        // Only screens below density 2 get 3 px of bottom padding; for example 1.5 gets it, while
        // 2.0 and 3.0 keep the layout's padding.
        if (d < 2) {
            tabButton.setPadding(0, 0, 0, 3);
        }
        tabButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tabButton.isChecked()) {
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51005", "0003", LiveComponent.statisticProperty);
                }
            }
        });
        nobleTabButton = new WeakReference<>(tabButton);
        // Users whose current identity has a level above zero get the native noble profile
        // component; everyone else, including when EntIdentity.current is null, gets the web
        // fragment.
        if (EntIdentity.current != null && EntIdentity.current.level > 0) {
            ICoreManagerBase.getCore(IProfileBasicCore.class).setPriorityToInsertFragmentContent(true);
            // Both branches set insertion priority first and use the same slot 3; only the
            // fragment class and the trailing flag (true here, false below) differ.
            ICoreManagerBase.getCore(IProfileBasicCore.class).addFragmentContent(3,
                    NobleProfileComponet.class,
                    null,
                    tabButton, true);
        } else {
            // These two statistics are reported only on the non-noble path.
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "1603", "0005");
            CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "NoblePageSource", "303");
            ICoreManagerBase.getCore(IProfileBasicCore.class).setPriorityToInsertFragmentContent(true);
            ICoreManagerBase.getCore(IProfileBasicCore.class).addFragmentContent(3,
                    NobleWebFragment.class,
                    null,
                    tabButton, false);
        }

    }

    @CoreEvent(value = IEntIdentityClient.class)
    public void onAppendLevelUpMsg(NobleLevelUpgradeChannelMessage msg) {
        if (!Logger2.isLogDisabled())
            Logger2.info(this, "onAppendLevelUpMsg " + msg);
        // Level-up channel messages are shown through the gift danmu manager, using this module's
        // activity.
        GiftDanmuManager.getInstance().displayMessage(msg, activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.nobleLevelView != null) {
            nobleLevelView.destroy();
        }
        if (this.nobleRankView != null) {
            nobleRankView.destroy();
        }
		disposeSubscriptions();
    }

	/**
	 * Skips null and already-disposed entries, then empties the list, so a second call does
	 * nothing.
	 */
	private void disposeSubscriptions() {
		for (Disposable s : subscriptions) {
			if (s != null && !s.isDisposed()) {
				s.dispose();
			}
		}
		subscriptions.clear();
	}

    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        // Forwards the orientation flag to both controllers.
        nobleLevelView.dispatchVisibilityChanged(isLandscape);
        if (nobleRankView != null) {
            nobleRankView.dispatchVisibilityChanged(isLandscape);
        }
    }

    @CoreEvent(value = IEntIdentityClient.class)
    public void onQueryNobleInfoByUids(long result, int optType, List<Map<String, String>> list) {
        if (!Logger2.isLogDisabled() && !Logger2.isLogDisabled())
            Logger2.info(this, "result======" + result + "optType=====" + optType + "list.size=====" + (list != null ? list.size() : 0));
        if (list != null && list.size() > 0) {
            if (optType == 2) {
                Map<String, String> map = list.get(0);
                if (!Logger2.isLogDisabled())
                    Logger2.info(this, "==uid==" + list.get(0).get("uid"));
                // This branch only logs that the channel is not in mic queue mode; the reply
                // itself is not applied here.
                if (getChannelLinkCore().getChannelState() != ChannelState.In_Channel || getChannelLinkCore().getChannelInfo().channelMode != ChannelInfo.ChannelMode.MicQueue_Mode) {
                    if (!Logger2.isLogDisabled())
                        Logger2.info(this, "非麦序模式");
                }
            }

        }
    }

    @CoreEvent(value = IChannelMicClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> list) {
        if (!Logger2.isLogDisabled())
            Logger2.info(this, "onAudienceQueryTopMicInfo 首麦变化");
        if (getChannelLinkCore().getChannelState() == ChannelState.In_Channel && getChannelLinkCore().getChannelInfo().channelMode == ChannelInfo.ChannelMode.MicQueue_Mode) {
            if (!Logger2.isLogDisabled())
                Logger2.info(this, "麦序模式");
            if (list != null && list.size() > 0) {
                MicTopInfo user = list.get(0);
                // Queries only when the first uid differs from the last one seen; for example two
                // updates both headed by uid 42 send one query.
                if (topMicUid != user.uid) {
                    topMicUid = user.uid;
                    queryNobleInfo(user.uid);
                }

            }
        } else {
            if (!Logger2.isLogDisabled())
                Logger2.info(this, "非麦序模式");
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> uidList, long nickUid, long userOrder, boolean isLeave) {
        if (!Logger2.isLogDisabled())
            Logger2.info(this, "updateCurrentChannelMicQueue 麦序变化");

        if (getChannelLinkCore().getChannelState() == ChannelState.In_Channel && getChannelLinkCore().getChannelInfo().channelMode == ChannelInfo.ChannelMode.MicQueue_Mode) {
            if (!Logger2.isLogDisabled())
                Logger2.info(this, "麦序模式");
            if (uidList != null && uidList.size() > 0) {
                long uid = uidList.get(0);
                if (queueHeadUid != uid) {
                    queueHeadUid = uid;
                    queryNobleInfo(uid);
                }

            }
        } else {
            if (!Logger2.isLogDisabled())
                Logger2.info(this, "非麦序模式");
        }
    }

    /**
     * Last first-in-queue uids seen by the two mic callbacks; both start at 0, so a first uid of 0
     * is never queried through them.
     */
    private long topMicUid = 0;
    private long queueHeadUid = 0;

    /**
     * Asks NobleCore2 for noble info only when it has none cached for the uid; the request carries
     * the logged-in uid and optType 2.
     */
    private void queryNobleInfo(long nickUid) {
        if (ICoreManagerBase.getCore(NobleCore2.class).getNobleInfo(nickUid) == null) {
            List<Uint32> uids = new ArrayList<>();
            uids.add(new Uint32(nickUid));
            ICoreManagerBase.getCore(NobleCore2.class).queryNobleInfoByUids(LoginUtil.getUid(), uids, 2);
        }
    }

    /**
     * Starts with the auth V image shown and replaces it with the anchor level icon only in mic
     * queue mode with a level above zero; if the profile is not cached, requests it and leaves the
     * image shown.
     */
    private void updateAnchorLevelIcon(long uid) {
        ICoreManagerBase.getCore(AuthVManager.class).setAuthVImgHidden(false);
        EntUserInfo info = ICoreManagerBase.getCore(IProfileCore.class).getEntUserInfo(uid);
        if (info != null) {
            boolean isQueueMode = getChannelLinkCore().getChannelState() == ChannelState.In_Channel && getChannelLinkCore().getChannelInfo().channelMode == ChannelInfo.ChannelMode.MicQueue_Mode;
            if (isQueueMode) {
                if (info.anthorLv > 0) {
                    int level = info.anthorLv;
                    try {
                        // The image is hidden only after the drawable loads; a level with no icon
                        // resource shows the default image again.
                        Drawable drawable = activity.getResources().getDrawable(LevelIconUtil.getLevelIcon(level));
                        ICoreManagerBase.getCore(AuthVManager.class).setAuthVImgHidden(true);
                        ICoreManagerBase.getCore(AuthVManager.class).setAuthVBackground(drawable);
                    } catch (Resources.NotFoundException e) {
                        ICoreManagerBase.getCore(AuthVManager.class).setAuthVImgHidden(false);
                    }
                } else {
                    ICoreManagerBase.getCore(AuthVManager.class).setAuthVImgHidden(false);
                }
            } else {
                ICoreManagerBase.getCore(AuthVManager.class).setAuthVImgHidden(false);
            }
        } else {
            // Only requests the user info here; the icon is not updated by this call.
            ICoreManagerBase.getCore(IProfileCore.class).requestUserInfo(uid);
        }
    }

    @CoreEvent(value = IGiftUIListener.class)
    public void onGiftUICreated(RelativeLayout parentGifPanel) {
        // Requests the logged-in user's growup card whenever the gift panel is created, and again
        // each time it is shown.
        ICoreManagerBase.getCore(NobleCore2.class).requestGrowupCard(LoginUtil.getUid());
    }

    @CoreEvent(value = IGiftUIListener.class)
    public void onGiftUIShow() {
        ICoreManagerBase.getCore(NobleCore2.class).requestGrowupCard(LoginUtil.getUid());
    }

    @Override
    public void onShow() {
        super.onShow();
        paused = false;
        if (pendingUpgrade) {
            pendingUpgrade = false;
            showUpgradeResult();
        }
    }

    @Override
    public void onHide() {
        // Only sets the flag; events that arrive while hidden are kept in upgradeEvent and shown
        // on the next onShow.
        super.onHide();
        paused = true;
    }
}
