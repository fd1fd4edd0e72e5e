/*
 * Shows notices pinned to the bottom of a live room, using one root layout that attachHost
 * inflates and adds to container 0. Noble-mall warnings arrive as queue messages through
 * onExecute, which lazily builds the banner, fills in its text and click-through URL, shows it,
 * and schedules hideNobleMallRunnable after the message's delay. attachHost must register and
 * create the warn core before it starts the "noble_mall_warn" queue. The static statProperties
 * carries the current top channel sid as "key1" into statistics; it is set on attach and again on
 * each successful channel join. Orientation changes adjust the text size and side margins.
 */
package com.yy.live.module.privilege;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.module.noble.core.INobleMallCore;
import com.yy.live.module.noble.core.NobleMallWarnCore;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.userinterfaceQueue.IQueueClient;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.channel.userinterfaceQueue.QueueRegistry;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.truelove.TrueLoveInfo;

public class PrivilegeModule extends ELBasicModule {

    /**
     * Static, so every instance shares it; its "key1" holds the top sid that is sent with the
     * true-love click statistic.
     */
    private static final Property statProperties = new Property();

    /**
     * 真爱公告跟容器
     */
    private ViewGroup trueLoveNoticeContainer;
    /**
     * 真爱公告内容
     */
    private View trueLoveNoticeView;
    /**
     * 全局公告根容器，真爱和。。公告共享
     */
    private ViewGroup noticeRootContainer;
    /**
     * 魔钻公告容器
     */
    private ViewGroup nobleMallContainer;

    private View nobleCloseButton;

    private TextView nobleNoticeText;

    private TextView extraTextOne;
    private TextView extraTextTwo;

    /**
     * 真爱和魔钻共享
     */
    private IChannelLinkCore channelLinkCore;

    private RelativeLayout.LayoutParams noticeLayoutParams;

    /**
     * Order on tap: report event 51010/0004 with statProperties, hide the notice, try to open the
     * recharge page, then mark the red dot dismissed. The notice is hidden even when the recharge
     * page does not open.
     */
    private View.OnClickListener trueLoveClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!Logger2.isAboveDebugLevel()) {
                Logger2.debug(this, "trueLoveNoticeContainer click");
            }
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51010", "0004", statProperties);
            trueLoveNoticeContainer.setVisibility(View.GONE);
            openTrueLoveRecharge();
            ICoreManagerBase.getCore(ITrueLoveCore.class).markRedDotDismissed();
        }
    };

    /**
     * Opens the page only while the activity is alive and the current user is a true-love user of
     * the top-mic anchor, whose id is converted with Uint32.toUInt. The URL combines the top-mic
     * id, the channel's top and sub sids, and the logged-in uid. Navigation is skipped when no
     * NavigationUtilApi is registered.
     */
    private void openTrueLoveRecharge() {
        if (isActivityAlive() && TrueLoveInfo.MyTrueLoveInfo.isTrueLoveUser(Uint32.toUInt(getChannelLinkCore().getCurrentTopMicId()))) {
            String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelTrueLoveRecharge,
                    channelLinkCore.getCurrentTopMicId(),
                    channelLinkCore.getCurrentChannelInfo().topSid,
                    channelLinkCore.getCurrentChannelInfo().subSid,
                    LoginUtil.getUid());
            if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                        .toJSSupportedWebView(activity,
                                url);
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        // Registers the warn core only when nothing is bound to the interface yet, so an earlier
        // registration is kept.
        if (!CoreFactory.hasRegisteredCoreClass(INobleMallCore.class)) {
            CoreFactory.registerCoreClass(INobleMallCore.class, NobleMallWarnCore.class);
        }
        // Made before the queue is started: warnings that came while no room showed wait in it.
        ICoreManagerBase.getCore(INobleMallCore.class);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // The root is inflated before the queue starts, so initNobleMall can find the banner
        // container if a waiting warning is delivered straight away.
        noticeRootContainer = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.privilege_over_due_notice_root, null);
        QueueRegistry.getQueue("noble_mall_warn").setRunning(false);
        QueueRegistry.getQueue("noble_mall_warn").startProcessing();
        ViewGroup container = host.getContainer(0);
        // Full width, content height, aligned to the parent bottom. onVisibilityChanged later
        // edits the margins of this same params object, so the field must keep this instance.
        noticeLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        noticeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        container.addView(noticeRootContainer, noticeLayoutParams);

        // Sets the initial key1 from the current channel; onJoinChannelSuccess overwrites it on
        // later joins.
        if (ICoreManagerBase.getChannelLinkCore() != null) {
            statProperties.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
        }
    }

    /**
     * Lazy, one-time setup: it finds the true-love container inside the root, attaches the click
     * listener and adds a notice view 250dp wide. It returns without doing anything if the root
     * was never inflated, and once the container is set, later calls do nothing.
     */
    private void initTrueLoveNotice() {
        if (trueLoveNoticeContainer == null) {
            if (noticeRootContainer == null) return;
            trueLoveNoticeContainer = (ViewGroup) noticeRootContainer.findViewById(R.id.layout_truelove_notice_container);
            trueLoveNoticeContainer.setOnClickListener(trueLoveClickListener);


            trueLoveNoticeView = LayoutInflater.from(activity).inflate(R.layout.truelove_layout_over_due_notice, null);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) DensityUtil.dpToPx(250, activity), ViewGroup.LayoutParams.MATCH_PARENT);
            trueLoveNoticeContainer.addView(trueLoveNoticeView, params);
        }
    }


    /**
     * Lazy, one-time setup like initTrueLoveNotice. Text is 13sp when display density is below 2
     * (for example 1.5) and 14sp otherwise. The close button hides the whole banner container, and
     * the content is added 250dp wide.
     */
    private void initNobleMall() {
        if (nobleMallContainer == null) {
            if (noticeRootContainer == null) return;
            nobleMallContainer = (ViewGroup) noticeRootContainer.findViewById(R.id.layout_noble_mall_container);
            View view = LayoutInflater.from(activity).inflate(R.layout.privilege_layout_over_due_notice, null);
            nobleNoticeText = (TextView) view.findViewById(R.id.noble_notice_txt);
            if (activity.getResources().getDisplayMetrics().density < 2) {
                nobleNoticeText.setTextSize(13f);
            } else {
                nobleNoticeText.setTextSize(14f);
            }
            nobleCloseButton = view.findViewById(R.id.iv_chat_message_close);
            nobleCloseButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    nobleMallContainer.setVisibility(View.GONE);
                }
            });

            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) DensityUtil.dpToPx(250, activity), ViewGroup.LayoutParams.MATCH_PARENT);
            nobleMallContainer.addView(view, params);
        }
    }

    /**
     * Ignores null messages and payloads that are not a WarnMessage, and shows a null message text
     * as empty. Each warning replaces the click listener with one that opens its own jumpUrl.
     * Removing the pending hide before posting a new one means only the latest delay counts. For
     * example, a 3000 ms warning arriving 2000 ms after a 5000 ms one hides the banner at 5000 ms
     * overall, not at 5000 ms after the first.
     */
    @CoreEvent(coreClientClass = IQueueClient.class)
    public void onExecute(final QueueMessage queueMessage) {
        if (queueMessage != null && queueMessage.data instanceof NobleMallWarnCore.WarnMessage) {
            initNobleMall();
            final NobleMallWarnCore.WarnMessage warnMessage = (NobleMallWarnCore.WarnMessage) queueMessage.data;
            if (nobleNoticeText != null) {
                nobleNoticeText.setText(warnMessage.message != null ? warnMessage.message : "");
            }

            if (nobleMallContainer != null) {
                nobleMallContainer.setVisibility(View.VISIBLE);
                nobleMallContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                                    .toJSSupportedWebView(activity
                                            , warnMessage.jumpUrl);
                        }
                    }
                });
            }

            getHandler2().removeCallbacks(hideNobleMallRunnable);
            getHandler2().postDelayed(hideNobleMallRunnable, queueMessage.delay);
        }
    }

    /**
     * Hides only the noble-mall banner; the true-love notice is left unchanged.
     */
    private Runnable hideNobleMallRunnable = new Runnable() {
        @Override
        public void run() {
            if (nobleMallContainer != null) nobleMallContainer.setVisibility(View.GONE);
        }
    };


    /**
     * Landscape sets 18sp text and 60dp side margins on the root, while portrait restores the
     * density-based size and zero margins. Because the params object is the one the root was added
     * with, changing its fields and calling requestLayout applies them without re-adding the view.
     * The text size is skipped until initNobleMall has run.
     */
    @Override
    public void onVisibilityChanged(boolean isLandscape) {
        if (isLandscape) {
            if (nobleNoticeText != null) {
                nobleNoticeText.setTextSize(18f);
            }
            if (noticeLayoutParams != null && noticeRootContainer != null) {
                noticeLayoutParams.rightMargin = (int) DensityUtil.dpToPx(60, activity);
                noticeLayoutParams.leftMargin = (int) DensityUtil.dpToPx(60, activity);
                noticeRootContainer.requestLayout();
            }
        } else {
            if (nobleNoticeText != null) {
                if (activity.getResources().getDisplayMetrics().density < 2) {
                    nobleNoticeText.setTextSize(13f);
                } else {
                    nobleNoticeText.setTextSize(14f);
                }
            }
            if (noticeLayoutParams != null && noticeRootContainer != null) {
                noticeLayoutParams.rightMargin = 0;
                noticeLayoutParams.leftMargin = 0;
                noticeRootContainer.requestLayout();
            }
        }
    }

    /**
     * Updates the shared key1 so later click statistics carry the joined channel's top sid.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        statProperties.putString("key1", String.valueOf(channelInfo.topSid));
    }

}
