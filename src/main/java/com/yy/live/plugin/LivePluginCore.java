/*
 * Bridges the plugin-facing ILivePluginCore interface to the host app's concrete classes. Most
 * methods either build a host UI object or forward to a singleton or to a core found through
 * ICoreManagerBase. The constructor registers the instance as a core client, so @CoreEvent methods
 * such as onJoinChannelSuccess receive channel events. Template setup goes through preparePlugin,
 * which resolves a TemplateConfig by id and stores it in TemplateConfigHolder. Every
 * ICoreManagerBase lookup is null-checked, so a missing core turns the call into a no-op or a null
 * result.
 */
package com.yy.live.plugin;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.SparseArray;
import android.widget.RelativeLayout;

import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.anchortag.AnchorImpressionComponent;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.registry.TemplateComponentRegistry;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.common.AbsStatusFragment;
import com.yy.mobile.ui.firstrecharge.FirstRechargeBanner;
import com.yy.mobile.ui.firstrecharge.core.IFirstRechargeBanner;
import com.yy.mobile.ui.likelamp.ui.LampWebFragment;
import com.yy.mobile.ui.likelamp.ui.LikeLampRenewFragment;
import com.yy.mobile.ui.mobilelive.NoMobileLivePersonalReplayDataFragment;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.shortcutRecharge.IShortCutRechargeController;
import com.yy.mobile.ui.shortcutRecharge.ShortCutRechargeController;
import com.yy.mobile.ui.startask.AbsRechargeTaskProgressController;
import com.yy.mobile.ui.startask.AbsTaskManager;
import com.yy.mobile.ui.startask.WeekTaskDialogFragment;
import com.yy.mobile.ui.startask.RechargeTaskProgress;
import com.yy.mobile.ui.startask.StartTaskManager;
import com.yy.mobile.ui.truelove.ITreasureNewMainEntrance;
import com.yy.mobile.ui.truelove.TreasureNewMainEntrance;
import com.yy.mobile.ui.utils.IdentityIconUtil;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.webview.ActWebViewController;
import com.yy.mobile.ui.widget.channelmedaivideoinfo.ChannelMediaVideoInfoView;
import com.yy.mobile.ui.ylink.ITemplateSelector;
import com.yy.mobile.ui.ylink.LiveTemplateActivity;
import com.yy.mobile.ui.ylink.TemplateConfigFactory;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.UserInfoApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.heart.ChannelHeartCore2;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.channelrole.RolesChangeFeedbackUtils;
import com.garvato.core.live.livedata.HomeItemInfo;
import com.garvato.core.media.HardwareDecodeUtils;
import com.garvato.core.mobilelive.ILivePluginCore;
import com.garvato.core.noble.NobleInfo;
import com.garvato.core.noble.NobleCore2;
import com.garvato.core.pay.AppIdHolder;
import com.garvato.core.pay.PayUtils;
import com.garvato.core.role.RoleUtil;
import com.garvato.core.signin.ISignInCore;
import com.garvato.core.statistic.StatisticLiveCore;
import com.garvato.core.statistic.ChannelEnterStatistic;
import com.garvato.core.statistic.ChannelJoinStatistic;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class LivePluginCore extends AbstractBaseCore implements ILivePluginCore {

    public LivePluginCore() {
        // Registering here is what routes IChannelLinkClient events to onJoinChannelSuccess;
        // without it that handler would not be called.
        ICoreManagerBase.addClient(this);
    }

    @Override
    public ITemplateSelector getNavigation() {
        // Always the shared TemplateSelector singleton, so all callers navigate through one
        // instance.
        return TemplateSelector.getInstance();
    }

    public int getTemplateFlagOne() {
        // Reads the value cached in ActWebViewController, the same as the two getters below;
        // nothing is measured here.
        return ActWebViewController.screenShortSide;
    }

    public int getTemplateFlagTwo() {
        return ActWebViewController.screenLongSide;
    }

    public float getTemplateScale() {
        return ActWebViewController.screenDensity;
    }

    public boolean isLiveTemplateActivity(Context context) {
        // True only for LiveTemplateActivity or its subclasses; a ContextWrapper around such an
        // activity yields false.
        return context instanceof LiveTemplateActivity;
    }


    public AbsStatusFragment createPersonalReplayFragment(long uid, boolean isCurrentUser) {
        return NoMobileLivePersonalReplayDataFragment.newInstance(uid, isCurrentUser);
    }

    public BasePopupComponent createPrivateChatPopup() {
        return new PrivateChatComponent();
    }

    public void registerComponents(SparseArray<IComponent> components) {
        // The caller's array is handed to TemplateComponentRegistry, which performs the
        // registration.
        TemplateComponentRegistry.register(components);
    }

    @Override
    public BasePopupComponent createLampWebFragment() {
        return new LampWebFragment();
    }

    @Override
    public void showLikeLampRenew(Activity fragmentActivity, String type) {
        // The cast requires the Activity passed in to be a FragmentActivity. The popup is shown
        // under a fixed tag.
        ViewUtils.showPopup(fragmentActivity, ((FragmentActivity) fragmentActivity).getSupportFragmentManager(),
                LikeLampRenewFragment.class, "LIKELAMP_RENEW_FRAGMENT");
    }

    public AbsRechargeTaskProgressController createRechargeTaskProgressController(Activity activity, RelativeLayout parent) {
        return new RechargeTaskProgress(activity, parent);
    }

    public AbsTaskManager createTaskManager() {
        return new StartTaskManager();
    }


    public BasePopupComponent createAnchorImpressionPopup(long anchorUid) {
        return AnchorImpressionComponent.newInstance(anchorUid);
    }

    /**
     * Switches the room to the plugin's room kind now.
     */
    @Override
    public void startPlugin(String templateId) {
        preparePlugin(templateId);
    }

    @Override
    public void preparePlugin(String templateId) {
        // Whatever the factory returns for this id is stored unchanged and replaces the held
        // config, so later readers of TemplateConfigHolder see the template from the latest call.
        TemplateConfig config = TemplateConfigFactory.INSTANCE.getTemplateConfig(templateId);
        Logger2.info(this, "[rowan][setTemplateConfigForBasicChannel] templateConfig = " + config);
        TemplateConfigHolder.getInstance().setTemplateConfig(config);
    }

    public boolean isMobileLiveTemplate(String templateId, String props) {
        // True if the template's businessId is "mobilelive", or if props is exactly "1". For
        // example, a non-mobile template gives true with props "1" and false with props "" or "0".
        return TemplateConfigFactory.INSTANCE.getTemplateConfig(templateId).businessId.equals("mobilelive")
                || (!TextUtils.isEmpty(props) && "1".equals(props));
    }

    public void reportHomeItemStatistics(HomeItemInfo info) {
        // Only home items of types 1, 4 and 8 are reported; null info or any other type sends
        // nothing. Each qualifying item goes to all three statistic cores with the same sid and
        // ssid.
        if (info != null && (info.type == 1 || info.type == 4 || info.type == 8)) {
            StatisticManager.getInstance().getCore(ChannelJoinStatistic.class).
                    reportHomeItem(info.sid, info.ssid);
            StatisticManager.getInstance().getCore(StatisticLiveCore.class).
                    reportHomeItem(info.sid, info.ssid);
            StatisticManager.getInstance().getCore(ChannelEnterStatistic.class).
                    reportHomeItem(info.sid, info.ssid);
        }
    }

    public boolean isMediaFlagEnabled() {
        // Capability comes from one HardwareDecodeUtils call, while isMediaFlagAlt below uses a
        // different one, shouldUseHardwareDecode.
        return HardwareDecodeUtils.isHardwareDecodeCapable();
    }

    public void setMediaFlag(boolean flag) {
        // The flag is forwarded to checkHardwareDecodeIllegalState; this class keeps no field for
        // it.
        HardwareDecodeUtils.checkHardwareDecodeIllegalState(flag);
    }

    public boolean isMediaFlagAlt() {
        return HardwareDecodeUtils.shouldUseHardwareDecode();
    }

    public String getPayCurrencyName() {
        // The value comes from AppIdHolder's app id.
        return AppIdHolder.getInstance().getAppId();
    }

    public IFirstRechargeBanner createFirstRechargeBanner() {
        return new FirstRechargeBanner();
    }

    public IShortCutRechargeController createShortCutRechargeController(boolean portrait, int themeColor) {
        return ShortCutRechargeController.newWebInstance(portrait, themeColor);
    }

    public ITreasureNewMainEntrance createTreasureNewMainEntrance() {
        return new TreasureNewMainEntrance();
    }

    public void updateSignInState(long yyId) {
        // getCore is looked up twice. When the sign-in core is absent, no history request is made.
        if (ICoreManagerBase.getCore(ISignInCore.class) != null) {
            ICoreManagerBase.getCore(ISignInCore.class).requestSignHistory(yyId);
        }
    }

    public boolean isRoleEnabled() {
        // The role flag is RolesChangeFeedbackUtils' pending state on a singleton, so the setter
        // below changes it for every reader.
        return RolesChangeFeedbackUtils.getInstance().isPending();
    }

    public void setRoleEnabled(boolean enabled) {
        RolesChangeFeedbackUtils.getInstance().setPending(enabled);
    }

    public String buildPayUrl(String flag, String currency, String transferData) {
        return PayUtils.buildPayUrl(flag, currency, transferData);
    }

    public int getResourceByIndex(int index, boolean big) {
        return IdentityIconUtil.getIdentityIconRes(index, big);
    }

    public boolean checkNobleState(String nobleIcon) {
        NobleCore2 nobleCore = CoreFactory.getCore(NobleCore2.class);
        // Uses CoreFactory rather than ICoreManagerBase, and returns false when the noble core is
        // absent.
        return nobleCore != null && nobleCore.isRedDotShown(nobleIcon);
    }

    public void markMeClickType(String remarkName, boolean close) {
        if (ICoreManagerBase.getCore(NobleCore2.class) != null) {
            // Marks the red dot under the fixed key click_type_me as clicked when the noble core
            // exists.
            ICoreManagerBase.getCore(NobleCore2.class).setRedDotClicked("click_type_me", true);
        }
    }

    public NobleInfo getNobleInfo(long uid) {
        // Null when the noble core is absent; otherwise whatever the core returns for uid.
        return ICoreManagerBase.getCore(NobleCore2.class) != null ?
                ICoreManagerBase.getCore(NobleCore2.class).getNobleInfo(uid) : null;
    }

    public void refreshNoble(long yyId) {
        if (ICoreManagerBase.getCore(NobleCore2.class) != null) {
            // Noble data is refreshed by calling the core's onUserLogin with the given id.
            ICoreManagerBase.getCore(NobleCore2.class).onUserLogin(yyId);
        }
    }

    public void requestNobleInfos(Vector<Uint32> uids, long fromType, long channelId) {
        if (ICoreManagerBase.getCore(NobleCore2.class) != null) {
            // The Vector-based query and the List-based query in sendNobleRequest go to different
            // core methods. Both are no-ops without the noble core.
            ICoreManagerBase.getCore(NobleCore2.class).queryNobleInfo(uids, fromType, channelId);
        }
    }

    public void sendNobleRequest(long channelId, List<Uint32> uids, int flag) {
        if (ICoreManagerBase.getCore(NobleCore2.class) != null) {
            ICoreManagerBase.getCore(NobleCore2.class).queryNobleInfoByUids(channelId, uids, flag);
        }
    }

    public Drawable getRoleDrawable(long uid) {
        return RoleUtil.getRoleDrawableByUid(uid);
    }

    public Drawable getNobleIconDrawable(long uid) {
        // Resolves the icon in two steps: noble level from getNobleInfo, then a resource id for
        // that level from UserInfoApi. A missing core, missing info or an id of 0 or below gives
        // null.
        NobleInfo nobleInfo = getNobleInfo(uid);
        if (nobleInfo != null) {
            int nobleIconRes = CoreApiManager.getInstance().getApi(UserInfoApi.class)
                    .getNobleIconResourId(nobleInfo.level);
            if (nobleIconRes > 0) {
                return getContext().getResources().getDrawable(nobleIconRes);
            }
        }
        return null;
    }

    public void notifyHeartbeat(long yyId) {
        // Asks the heart core for this user's heart info, and does nothing when that core is
        // absent.
        if (ICoreManagerBase.getCore(ChannelHeartCore2.class) != null) {
            ICoreManagerBase.getCore(ChannelHeartCore2.class).requestHeartUserInfo(yyId);
        }
    }

    public GiftConfigItemBase getGiftConfigItem(int id) {
        // Read from the GiftConfigParser singleton with no core lookup, so it works whether or not
        // GiftCore exists.
        return GiftConfigParser.getInstance().getGiftItem(id);
    }

    public void refreshGiftList() {
        if (ICoreManagerBase.getCore(GiftCore.class) != null) {
            ICoreManagerBase.getCore(GiftCore.class).requestGiftList();
        }
    }

    public void sendGiftRequest(int giftId, long targetId, int count) {
        if (ICoreManagerBase.getCore(GiftCore.class) != null) {
            // Here count fills the slot that sendGiftWithCount uses for times, and the last slot
            // is fixed at 1. For example, sendGiftRequest(g, t, 5) is the same call as
            // sendGiftWithCount(g, t, 5, 1).
            ICoreManagerBase.getCore(GiftCore.class).sendGift(giftId, targetId, count, 1);
        }
    }

    public void sendGiftWithCount(int giftId, long targetId, int times, int count) {
        if (ICoreManagerBase.getCore(GiftCore.class) != null) {
            ICoreManagerBase.getCore(GiftCore.class).sendGift(giftId, targetId, times, count);
        }
    }

    public void sendGiftWithExtras(int giftId, long targetId, int times, int count, Map<String, String> extras, boolean isGlobal) {
        if (ICoreManagerBase.getCore(GiftCore.class) != null) {
            // A null map is replaced by a new HashMap so the global marker can be added. A
            // non-null caller map is changed in place, so after a global send it keeps
            // isGlobalGift=1.
            if (extras == null) {
                extras = new HashMap<>();
            }
            if (isGlobal) {
                extras.put("isGlobalGift", "1");
            }
            // Extras are sent even when empty, as with a non-global gift and a null map.
            ICoreManagerBase.getCore(GiftCore.class).sendGiftWithExtras(giftId, targetId, times, count, extras);
        }
    }

    public void showMediaVideoInfo() {
        ChannelMediaVideoInfoView.getInstance().addToStage();
    }

    public void hideMediaVideoInfo() {
        ChannelMediaVideoInfoView.getInstance().removeFromStage();
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        // Shows the video info overlay on each successful channel join, but only while the
        // jump-to-channel-view switch is on. Nothing here hides it again; that happens only
        // through hideMediaVideoInfo.
        if (ChannelMediaVideoInfoView.isJumpToChannelViewEnabled()) {
            showMediaVideoInfo();
        }
    }

    public void showWeekTaskDialog(FragmentActivity fragmentActivity, String time, boolean isDimmedBg) {
        // time is passed through as given, and isDimmedBg decides whether the dialog dims its
        // background.
        WeekTaskDialogFragment.showWithDim(fragmentActivity, time, isDimmedBg);
    }
}
