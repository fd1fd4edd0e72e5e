/*
 * Manages the turntable entry in a channel screen. On attach it registers as a core client and,
 * unless the logged-in user is broadcasting mobile live, asks the turntable core for the entry
 * state. The answer comes back through onQueryTurnTableEntry. That method either opens the wheel
 * directly, when the host is a TurnTableAttachedActivity, or builds an entry view and hands it to
 * the basic-function core as an ActionInfo. The daily red dot and the first-recharge tip keep
 * their state in per-uid preferences keyed by a formatted date. Two Runnables on one shared
 * Handler delay the icon load and the tip display, and detach cancels them and drops the handler,
 * tasks and activity.
 */
package com.yy.mobile.ui.turntable;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicfunction.ActionInfo;
import com.yy.mobile.ui.basicfunction.data.ActionCallBack;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.firstrecharge.FirstRechargeTipPopup;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.core.IChannelTurntableCore;
import com.yy.mobile.ui.turntable.core.ChannelTurntableCoreImpl;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo;
import com.yy.mobile.ui.turntable.info.TurnTableTurMessage;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.utils.IHandlerCore;

import java.util.List;
import java.util.Map;

public class TurnTableEntryController {
    /**
     * Tag under which the entry is added to, and later removed from, the basic-function core.
     */
    private String entryKey = "turn_table_entry";
    private ActionInfo actionInfo;
    /**
     * openMode is the standing mode and lastOpenMode the mode for the next show only.
     * onShowTurnTable passes both and then resets lastOpenMode to openMode.
     */
    private int openMode = 0;
    private int lastOpenMode = 0;
    private View entryView;
    private RecycleImageView entryIcon;
    private ImageView discoveryBadge;
    private FragmentActivity activity;
    private Handler handler = new Handler();
    private FirstRechargeTipPopup firstRechargeTips;

    /**
     * Set once a tip has been shown and never reset here, so each controller instance shows the
     * tip at most once.
     */
    private boolean firstRechargeTipShown;
    private boolean moreRedDotShown;

    private TurnTableOpener turnTableOpener;

    /**
     * Sets both fields so the next show receives the same value for both mode arguments.
     */
    public void setOpenMode(int mode) {
        this.openMode = mode;
        this.lastOpenMode = mode;
    }

    public void attach(FragmentActivity context) {
        // Registration lets the @CoreEvent methods receive notifications. It is paired with
        // removeClient in detach.
        ICoreManagerBase.addClient(this);
        // The implementation is registered only when none is registered yet. The getCore call then
        // creates the instance right away.
        if (!CoreFactory.hasRegisteredCoreClass(IChannelTurntableCore.class)) {
            CoreFactory.registerCoreClass(IChannelTurntableCore.class, ChannelTurntableCoreImpl.class);
            CoreFactory.getCore(IChannelTurntableCore.class);
        }
        this.activity = context;

        // A broadcasting user gets no opener and no entry query. The query answer and join-channel
        // handlers also return early for such users.
        if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive()) {
            turnTableOpener = new TurnTableOpener();
            ICoreManagerBase.getCore(IChannelTurntableCore.class).queryTurnTableEntry();
        }
    }

    public void detach() {
        ICoreManagerBase.removeClient(this);

        // Pending tasks are removed before the handler is dropped, so a queued Runnable is not
        // left behind after detach.
        handler.removeCallbacks(iconLoadTask);
        handler.removeCallbacks(tipsShowTask);
        iconLoadTask = null;
        tipsShowTask = null;
        handler = null;

        actionInfo = null;
        // An attached activity never adds the entry, because its query branch opens the wheel
        // instead. So only other hosts remove it.
        if (!(activity instanceof TurnTableAttachedActivity))
            ICoreManagerBase.getCore(IBasicFunctionCore.class).removeActionInfo(entryKey);

        if (firstRechargeTips != null)
            firstRechargeTips.release();
        activity = null;
    }

    private Runnable iconLoadTask = new Runnable() {

        @Override
        public void run() {
            // Drops any other queued copy so that one post leads to one load. The icon URL comes
            // from the shared TurnTableManager.entryInfo, and the built-in wheel drawable serves
            // as both placeholder and error image.
            handler.removeCallbacks(iconLoadTask);
            ImageLoader.loadImage(TurnTableManager.entryInfo.icon_src,
                    entryIcon, ImageOptions.defaultOptions(), R.drawable.img_slide_menu_biz_wheel,
                    R.drawable.img_slide_menu_biz_wheel);
        }
    };

    private void showFirstRechargeTips() {
        // Four gates apply: the side menu is visible, the entry view exists, no tip has been shown
        // in this instance, and the shared entryInfo is marked first-recharge.
        if (functionComponentVisible && entryView != null && !firstRechargeTipShown && TurnTableManager.entryInfo.hasFirstRecharge) {
            final PreferenceUtil pref = PreferenceUtil.getInstance(LoginUtil.getUid());
            final String storedDate = pref.getString("TURNTABLE_FIRSTRECHARGE_TIPS", null);
            final String nowDate = DateUtils.formatTime(System.currentTimeMillis(), "year-mon-day");
            // Today's stamp is written before the popup shows, so the tip appears at most once per
            // day per uid. A stored stamp equal to today skips it until the formatted date
            // changes.
            if (storedDate == null || !storedDate.equals(nowDate)) {
                pref.putString("TURNTABLE_FIRSTRECHARGE_TIPS", nowDate);
                firstRechargeTipShown = true;

                // The popup is created lazily once and then reused. It is released in detach and
                // dismissed on kick-off.
                if (firstRechargeTips == null) {
                    firstRechargeTips = new FirstRechargeTipPopup();
                    firstRechargeTips.setActivity(activity);
                }
                firstRechargeTips.show(entryView);
            }
        }
    }

    private void showMoreRedDot() {
        // Only users with a first recharge get the dot. A null entryInfo also skips it.
        if (TurnTableManager.entryInfo == null || !TurnTableManager.entryInfo.hasFirstRecharge)
            return;
        final PreferenceUtil pref = PreferenceUtil.getInstance(LoginUtil.getUid());
        final String storedDate = pref.getString("TURNTABLE_MORE_REDDOT", null);
        final String nowDate = DateUtils.formatTime(System.currentTimeMillis(), "year-mon-day");
        // Unlike the tip, no date is written here. The stamp is stored only by clearMoreRedDot, so
        // each query adds the tag again until a menu state change clears it.
        if (storedDate == null || !storedDate.equals(nowDate)) {

            moreRedDotShown = true;
            ICoreManagerBase.getCore(IBasicFunctionCore.class).addTag("TURNTABLE_LOTTERY_REDDOT");
        }
    }

    private void clearMoreRedDot() {
        // Acts only once showMoreRedDot has set the flag. The flag is never reset, so later menu
        // changes rewrite the same day stamp and remove the tag again.
        if (moreRedDotShown) {
            final PreferenceUtil pref = PreferenceUtil.getInstance(LoginUtil.getUid());
            final String nowDate = DateUtils.formatTime(System.currentTimeMillis(), "year-mon-day");
            pref.putString("TURNTABLE_MORE_REDDOT", nowDate);
            ICoreManagerBase.getCore(IBasicFunctionCore.class).removeTag("TURNTABLE_LOTTERY_REDDOT");
        }
    }

    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onQueryTurnTableEntry(int result, TurnTableEntryInfo turnTableEntryInfo) {
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive()) {
            Logger2.info(this, "isLoginUserMobileLive");
            return;
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onQueryTurnTableState result" + result + "turnTableEntryInfo=" + turnTableEntryInfo);
        }
        // In an attached activity the answer decides between opening the wheel and closing the
        // host. Only status 1 counts as open; a null info or any other status shows a toast and
        // finishes the activity.
        if (activity instanceof TurnTableAttachedActivity) {
            if (turnTableEntryInfo != null && turnTableEntryInfo.status == 1) {
                TurnTableLoading.showLoading(activity);
                turnTableOpener.openTurnTable();
            }  else {
                Toast.makeText(activity, "转盘服务暂时关闭", Toast.LENGTH_SHORT)
                        .show();
                activity.finish();
            }
        } else {
            if (turnTableEntryInfo != null && turnTableEntryInfo.status == 1) {
                showMoreRedDot();
                // The ActionInfo, entry view and listeners are built only on the first open
                // answer. Later answers reuse them and only update the badge and add the action
                // info again.
                if (actionInfo == null) {
                    actionInfo = new ActionInfo();
                    actionInfo.showBusinessType = 1;
                    actionInfo.actionPos = 2;
                    actionInfo.actionTag = entryKey;
                    actionInfo.callBack = new ActionCallBack() {
                        @Override
                        public View getView() {
                            // Each time the core asks for the view, the icon load is rescheduled
                            // 500 ms later, so a burst of requests collapses into one load.
                            handler.removeCallbacks(iconLoadTask);
                            handler.postDelayed(iconLoadTask, 500);
                            return entryView;
                        }
                    };
                    entryView = LayoutInflater.from(activity).inflate(R.layout.turntable_entry_layout, null);
                    entryView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // A logged-in user gets the loading indicator and the wheel opens.
                                // Without a login, but with a LoginApi, a login dialog shows; with
                                // no LoginApi nothing opens. Throwables are only logged at debug
                                // level, and the menu hide and statistic event run in every case.
                                if (CoreApiManager.getInstance().getApi(LoginApi.class)!= null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
                                    TurnTableLoading.showLoading(activity);
                                    turnTableOpener.openTurnTable();
                                } else if (CoreApiManager.getInstance().getApi(LoginApi.class)!= null) {
                                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(activity, "请先登录");
                                }
                            } catch (Throwable t) {
                                if (!Logger2.isLogLevelAboveDebug()) {
                                    Logger2.debug(this, t.getMessage());
                                }
                            }
                            ICoreManagerBase.getCore(IBasicFunctionCore.class).hideSlideFunctions();
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0023");

                        }
                    });
                    entryIcon = (RecycleImageView) entryView.findViewById(R.id.img_option_item_icon2);
                    discoveryBadge = (ImageView) entryView.findViewById(R.id.img_option_item_discovery);
                }
                // first_lottery 1 shows the discovery badge. onFirstLottery hides it later.
                if (turnTableEntryInfo.first_lottery == 1) {
                    discoveryBadge.setVisibility(View.VISIBLE);
                } else {
                    discoveryBadge.setVisibility(View.GONE);
                }

                // Added on every open answer, not only the first one.
                ICoreManagerBase.getCore(IBasicFunctionCore.class).addActionInfo(actionInfo);
                // The result of isLuckyWheelHidden is stored here, and showFirstRechargeTips needs
                // it to be true.
                functionComponentVisible = ICoreManagerBase.getCore(IBasicFunctionCore.class).isLuckyWheelHidden();
                // Reads the shared TurnTableManager.entryInfo, not the parameter, and waits 1 s
                // before trying the tip.
                if (TurnTableManager.entryInfo.hasFirstRecharge) {
                    handler.postDelayed(tipsShowTask, 1000);
                }
            }
        }
    }

    /**
     * Written by the query answer and by slide-state events, and read as a gate for the
     * first-recharge tip.
     */
    private boolean functionComponentVisible;

    @CoreEvent(coreClientClass = IBasicFunctionClient.class)
    public void onSlideFunctionComponentStateChanged(boolean isMenuShowProcessing) {
        // Schedules the tip 500 ms later under the same gates as showFirstRechargeTips. The extra
        // handler check covers events that arrive after detach. The red dot is cleared on every
        // state change, shown or hidden.
        functionComponentVisible = isMenuShowProcessing;
        if (functionComponentVisible && entryView != null && !firstRechargeTipShown && TurnTableManager.entryInfo.hasFirstRecharge
                && handler != null) {
            handler.postDelayed(tipsShowTask, 500);
        }
        clearMoreRedDot();
    }

    private Runnable tipsShowTask = new Runnable() {

        @Override
        public void run() {
            // The handler may already be null when detach has run, so it is checked before use.
            if (handler != null) {
                handler.removeCallbacks(tipsShowTask);
            }
            showFirstRechargeTips();
        }
    };

    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onInLiveComponentStartTurnTable() {

            if (entryView != null) {
                // Marks this one open as mode 1, then reuses the click path with its login check,
                // loading indicator and statistic. Nothing happens until the entry view has been
                // built.
                lastOpenMode = 1;
                entryView.performClick();
            }

    }

    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void requestOpenTurnTable() {
        Logger2.info(this, "requestOpenTurnTable");
        // Uses the cached status in the shared entryInfo instead of querying again. Unlike the
        // click path, it shows no loading indicator.
        if (TurnTableManager.entryInfo != null && TurnTableManager.entryInfo.status == 1) {
            try {
                if (CoreApiManager.getInstance().getApi(LoginApi.class)!= null && CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
                    turnTableOpener.openTurnTable();
                } else if (CoreApiManager.getInstance().getApi(LoginApi.class)!= null) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(activity, "请先登录");
                }
            } catch (Throwable t) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, t.getMessage());
                }
            }
        }
    }

    /**
     * Time of the last show request in milliseconds, used by onShowTurnTable to debounce.
     */
    private long lastShowTime = 0;

    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onFirstLottery() {
        if (discoveryBadge != null) {
            discoveryBadge.setVisibility(View.GONE);
        }
    }

    // ignores show requests arriving within two seconds of the previous one
    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onShowTurnTable(String param) {
        long current = System.currentTimeMillis();
        // The timestamp updates even when a request is dropped. With requests at t, t+1500 and
        // t+3000 ms, only the first shows, because each gap of 1500 ms is under 2000.
        if (current - lastShowTime > 2000) {
            TurnTableComponent.show(activity, param, openMode, lastOpenMode);
            // The one-off mode applies to a single show and then reverts to openMode.
            lastOpenMode = openMode;
        }
        lastShowTime = current;
    }

    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onQueryTrunTableFullServiceAnnouncement(long ret, Map<String, String> map, List<Map<String, String>> list) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onQueryTrunTableFullServiceAnnouncement] @@@");
        }
        // Only ret 0 with a map is handled. The map is changed in place: id becomes "3" and
        // only_key a random integer from 0 up to, but not including, 3000000.
        if (ret == 0 && map != null) {
            map.put("id", "3");
            map.put("only_key", "" + (int) (3000000 * Math.random()));
            TurnTableTurMessage turMessage = new TurnTableTurMessage();
            turMessage.map = map;
            turMessage.channel_message_type = ChannelMessage.ChannelMsgType.TURNTABLE_MESSAGE_TYPE;
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "onQueryTrunTableFullServiceAnnouncement type= " + map.get("type"));
            }
            // Fills the message's nickname and text from the map before it is dispatched.
            buildAnnouncementText(turMessage);
            // Type "0" goes to the gift danmu clients and the channel message list. Type "1" posts
            // a combo all-channel notify with the name and parsed ch_id. Any other type is
            // dropped.
            if ("0".equals(map.get("type"))) {
                ICoreManagerBase.notifyClients(IGiftClient.class, "appendGiftDanMu", turMessage);
                ICoreManagerBase.getChannelLinkCore().appendChannelMessage(turMessage);
            } else if ("1".equals(map.get("type"))) {
                ICoreManagerBase.getCore(IHandlerCore.class).postNotifyClients(
                        IGiftClient.class, "onComboAllChannelNotify", map.get("name"), -1, -1, -1, -1, StringUtil.safeParseInt(map.get("ch_id")), 1, "", 0L, map);
            }
        }
    }

    private Spannable buildAnnouncementText(TurnTableTurMessage data) {
        Map<String, String> map = data.map;
        // Missing keys default to an empty name, counts of "0" and an empty ch_id. An empty or
        // missing desc returns null and leaves text unset.
        String name = map.get("name") != null ? map.get("name") : "";
        String prize_qty = (map.get("red_num") != null ? map.get("red_num") : "0");
        String surp_qty = (map.get("left") != null ? map.get("left") : "0");
        String desc = map.get("desc");
        String ch_id = map.get("ch_id") != null ? map.get("ch_id") : "";
        if (desc == null || desc.length() == 0)
            return null;
        data.nickname = name;
        // For example, desc "[name] got [num], [left] left in [short_chId]" with red_num 5, left 2
        // and ch_id 88 yields " got 5, 2 left in 88". The name is removed from the text because it
        // is carried separately in nickname.
        data.text = desc.replace("[name]", "").replace("[num]", prize_qty).replace("[short_chId]", ch_id).replace("[left]", surp_qty);
        return new SpannableString(data.text);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive()) {
            Logger2.info(this, "isLoginUserMobileLive");
            return;
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[onJoinChannelSuccess],channelInfo.channelType==" + channelInfo.channelType);
        }
        // Queries again on every channel join, so the entry reflects the channel just joined.
        ICoreManagerBase.getCore(IChannelTurntableCore.class).queryTurnTableEntry();
    }

    //首冲
    @CoreEvent(coreClientClass = IChannelTurntableClient.class)
    public void onRechargeTurnTableEffect(long ret, Map<String, String> map, List<Map<String, String>> list) {
        // All three fc_ keys must be present, otherwise the event is ignored. coupon_qty and
        // fc_lastday are not required and go through safeParseInt like the rest, after which
        // onUpdateLottery is posted to the turntable clients.
        if (map != null && TurnTableManager.entryInfo != null
                && map.containsKey("fc_got_coupon")
                && map.containsKey("fc_coupon_can_get")
                && map.containsKey("fc_tomorrow_coupon")) {
            TurnTableManager.entryInfo.hasFirstRecharge = true;
            TurnTableManager.entryInfo.coupon_qty = StringUtil.safeParseInt(map.get("coupon_qty"));
            TurnTableManager.entryInfo.fc_got_coupon = StringUtil.safeParseInt(map.get("fc_got_coupon"));
            TurnTableManager.entryInfo.fc_coupon_can_get = StringUtil.safeParseInt(map.get("fc_coupon_can_get"));
            TurnTableManager.entryInfo.fc_tomorrow_coupon = StringUtil.safeParseInt(map.get("fc_tomorrow_coupon"));
            TurnTableManager.entryInfo.fc_lastday = StringUtil.safeParseInt(map.get("fc_lastday"));
            ICoreManagerBase.getCore(IHandlerCore.class).postNotifyClients(IChannelTurntableClient.class, "onUpdateLottery");
        }
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onKickOff(byte[] nickname, int reason) {
        // On kick-off the popup is only dismissed; it is released in detach.
        if (firstRechargeTips != null) {
            firstRechargeTips.dismiss();
        }
    }

}
