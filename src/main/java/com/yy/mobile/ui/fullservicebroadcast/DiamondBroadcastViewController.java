/*
 * Turns channel-wide broadcast events (gift combos, red packets, balloons, hourly rank, week star,
 * true-love upgrades) into BCItem entries on the shared BroadCastQueue, then draws each item the
 * queue hands back. Event handlers build or reformat an item, and onComboAllChannelNotify and
 * addToQueue set its display time. onBroadCastNotify then hides the previous banner and dispatches
 * by bc_type to one of two lazily created animation views, to the inflated layout, or to a
 * week-star client callback. showBroadcast records the item's top and sub channel, which the
 * shared click listener later uses to offer a channel switch. The constructor registers for core
 * events; destroy unregisters, clears the queue and drops the views.
 */
package com.yy.mobile.ui.fullservicebroadcast;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.ui.LinkDialogHelper;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.richtop.core.IRichTopClient;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.truelove.TreasureUpgradeBanner;
import com.yy.mobile.ui.utils.DimenUtil;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.broadcast.BroadcastClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.dispensechannel.IDispenseChannelClient;
import com.garvato.core.dispensechannel.DispenseChannelCore;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.messagequeue.IMessageQueueClient;
import com.garvato.core.messagequeue.BCItem;
import com.garvato.core.messagequeue.BroadCastEntity;
import com.garvato.core.messagequeue.BroadCastQueue;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.songchoose.ISongChooseCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.ITrueLoveCore;
import com.garvato.core.truelove.TrueLoveInfo;
import com.garvato.core.truelove.TrueLoveMessage;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DiamondBroadcastViewController {

    private static final String TAG = "DiamondBroadcastViewController";
    /**
     * Static, so every controller instance shares it. key1 holds the current top channel and is
     * refreshed on init and on channel join. Each send path writes all of key2 to key4 just before
     * its statistics event.
     */
    public static final Property statProperty = new Property();
    // 连击
    private RecycleImageView comboIcon;
    private TextView comboChannelSidView;
    LinearLayout rootLayout;
    ImageView flashLight;
    Bitmap flashBitmap;
    Canvas flashCanvas;

    Paint paint;
    Paint clearPaint;
    PorterDuffXfermode dstInXfermode;
    Random random;

    // 礼物信息
    TextView giftBcInfo;

    TextView infoText;
    /**
     * Channel of the banner being shown. showBroadcast writes it from the item's sid, and both
     * channel-switch paths in the click listener read it.
     */
    private long topChannelId;
    /**
     * Sub-channel of that banner, 0 when the item carries no numeric "subch". jumpToChannel uses
     * it only when the plugin property enables sub-channel switching, while the song-choose leave
     * path always passes it.
     */
    private long subChannelId;
    /**
     * Filled asynchronously by onRequestChannelType after showBroadcast asks DispenseChannelCore
     * about a diamond-styled item; in this class it only appears in a debug log.
     */
    private int channelType;
    private RecycleImageView diamondJump;
    private TextView upgradeName;
    private TextView upgradeLevel;
    private ImageView anchorTreasureLevel;

    // 通用升级
    private LinearLayout gradeRoot;
    private LinearLayout otherBroadcastRoot;

    //星耀执行栏
    private LinearLayout starTaskRoot;
    private TextView starTaskLevel;
    private TextView starTaskName;
    private TextView starTaskScore;

    // special effect
    private BcAnimationView bcAnimationView;
    private BroadcastAnimationView broadcastAnimationView;
    private RelativeLayout.LayoutParams broadcastLayoutParams;

    private Bitmap[] lightBitmaps;
    /**
     * Item most recently delivered by the queue. The click listener, isSameChannel and the
     * statistics calls all read its sid, subch, bcType and level. It stays null until the first
     * delivery.
     */
    private BCItem currentItem;
    private ViewGroup container;
    private View broadcastView;
    private TreasureUpgradeBanner trueLoveController;
    /**
     * Set by onOrientationChange; formatDesc keeps nicknames at full length only while it is true.
     */
    private boolean isLandscape;

    /**
     * Holds the latest sweep animator so destroy can end it if it is still running.
     */
    private ValueAnimator flashAnimator;
    /**
     * Overwritten with the level of every true-love (bc_type 3) banner that is shown.
     */
    int lastLevel = -14214;
    /**
     * Becomes true once showBroadcast passes the hide check, and stays true until releaseViews or
     * destroy resets it.
     */
    private boolean isShowing = false;
    /**
     * Cleared by destroy and by onSwipeVertical.
     */
    private LinkedList<BCItem> pendingItems = new LinkedList<BCItem>();

    /**
     * 85 dp, converted to pixels once at construction; flashRunnable subtracts it from the root
     * width to get the point where the light sweep stops.
     */
    private final float flashOffset = DensityUtil.dip2px(85, AppConfig.getInstance().getAppContext());

    /**
     * Replaced wholesale with the extendInfo of each bc_type 2 notification; destroy sets it to
     * null.
     */
    private Map<String, String> bcType2Extend = new HashMap<String, String>();
    /**
     * Replaced with the map of the latest bc_type 3 notification. showBroadcast reads this field
     * instead of the queued item's own extendInfo, so when two upgrades are queued before the
     * first is shown, both banners display the newer values.
     */
    private Map<String, String> trueLoveExtend = new HashMap<String, String>();
    private RemindController remindController = null;
    /**
     * Built by onWeekStarBrocastNotify and handed to week-star clients when the matching bc_type 6
     * item leaves the queue. It keeps its last value when a later notification builds nothing.
     */
    private SpannableString weekStarSpannable = null;

    /**
     * Shared by broadcastView, diamondJump and the banners of both animation views, so a tap on
     * any banner is handled the same way. It does nothing while currentItem is null.
     */
    private View.OnClickListener bannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if(!Logger2.noDebug()){
                Logger2.debug(broadcastView,"view click@@@@"+currentItem,new Object[0]);
            }
            if (currentItem != null) {
                if (!Logger2.noDebug()){
                    Logger2.debug(broadcastView,"view click@@@@:sid = "+currentItem.sid +", ssid = "+currentItem.subch,new Object[0]);
                }
                // A new dialog manager for each tap, bound to the controller's context.
                DialogLinkManager linkManager = new DialogLinkManager(context);
                // Fills key2 to key4 before the send below. key3 is bcType plus one, so a bc_type
                // 0 gift reports "1".
                statProperty.putString("key2", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));
                statProperty.putString("key3", String.valueOf(currentItem.bcType+ 1));
                statProperty.putString("key4", String.valueOf(currentItem.level));
                ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                        .sendEventStatistic(LoginUtil.getUid(), "51030", "0002", statProperty);
                if(!Logger2.noDebug()){
                    Logger2.debug(this,"sid=="+currentItem.sid+",topSid==="+(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo()).topASid +",channelType==" +DiamondBroadcastViewController.this.channelType + ",level=="+currentItem.level + "" +
                            ",openShow()=="+PrefUtil.instance().getBoolean("openShow") + ""
                            ,new Object[0]);
                }
                // Tapping a banner for the channel the user is already in only shows an OK notice
                // and never navigates.
                if (isSameChannel((ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo()))) {
                    linkManager.showOkDialog("您已在当前直播间", true, true,
                            new DialogLinkManager.OkDialogListener() {
                                @Override
                                public void onOk() {
                                }
                            });
                } else {
                    if(!Logger2.noDebug()){
                        Logger2.debug(broadcastView,"[view click],level::"+currentItem.level+",bc_type::"+currentItem.bcType,new Object[0]);
                    }
                    // Only these items offer a switch. For example, a bc_type 0 gift at level 2
                    // matches none of the tests, so the tap does nothing beyond the statistics
                    // event.
                    if (currentItem.bcType == 4 || currentItem.bcType == 5 || currentItem.bcType == 7 || currentItem.level == 4 || currentItem.level == 3 || currentItem.bcType == 1) {
                        // While song choosing is open and its anchor is the current top mic, the
                        // user is first asked to stay. Choosing to leave navigates and notifies
                        // song-choose clients.
                        if (ICoreManagerBase.getCore(ISongChooseCore.class) != null
                                && ICoreManagerBase.getCore(ISongChooseCore.class).isSongChooseOpen()
                                && ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()
                                == ICoreManagerBase.getCore(ISongChooseCore.class).getSongChooseInfo().anchorUid) {
                            linkManager.showTitleOkCancelDialog("真的要离开吗？", "大大，点歌主播正在为你服务，恳请继续留在直播间欣赏哦~",
                                    "留在主播间", "残忍离去", false, false,
                                    new DialogLinkManager.OkCancelDialogListener() {
                                        @Override
                                        public void onOk() {
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Passes topChannelId and subChannelId straight to
                                            // navigation, without the plugin check that
                                            // jumpToChannel applies to the sub-channel.
                                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).universalToChannel(context, String.valueOf(topChannelId), String.valueOf(subChannelId), "", null);
                                            ICoreManagerBase.notifyClients(ISongChooseClient.class, "onSongChooseUserForceExitLive");
                                        }
                                    });
                        } else if(!tryShowSwitchDialog(linkManager)){
                            linkManager.showOkCancelDialog("是否切换频道？", "确定", "取消", true, true,
                              new DialogLinkManager.OkCancelDialogListener() {
                                  @Override
                                  public void onCancel() {
                                  }

                                  @Override
                                  public void onOk() {
                                      jumpToChannel();
                                  }
                              });
                        }
                    }
                }
            }
        }
    };

    /**
     * Posted with the item's display time, for true-love banners only. Each new queue delivery
     * removes it first, so an older timer cannot hide a newer banner.
     */
    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    private long lastShowTime = 0;

    /**
     * Both are built on first use and then reused, so the top margin chosen at that moment sticks
     * unless onJoinChannelSuccess edits the object in place.
     */
    protected RelativeLayout.LayoutParams portraitLayoutParams;
    protected RelativeLayout.LayoutParams landscapeLayoutParams;
    /**
     * Sweeps flashLight from x 0 to the root's measured width minus flashOffset, showing
     * flashBitmap at the start and hiding the light at the end. Example: a root 1080 px wide with
     * a flashOffset of 255 px (85 dp at density 3) ends the sweep at 825 px.
     */
    Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            // The first argument is the duration, 10 ms; the varargs at the end give the start and
            // end offsets.
            startFlashAnimation(10, new ValueAnimator.AnimatorUpdateListener() {
                                    @Override
                                    public void onAnimationUpdate(ValueAnimator animation) {
                                        setFlashTranslationX((Float) animation.getAnimatedValue());
                                    }
                                }, new Animator.AnimatorListener() {
                                    @Override
                                    public void onAnimationStart(Animator animation) {
                                        flashLight.setVisibility(View.VISIBLE);
                                        flashLight.setImageBitmap(flashBitmap);
                                    }

                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        flashLight.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onAnimationCancel(Animator animation) {
                                    }

                                    @Override
                                    public void onAnimationRepeat(Animator animation) {
                                    }
                                }, 0, rootLayout.getMeasuredWidth() - flashOffset
            );

        }
    };
    /**
     * Carries hideRunnable and flashRunnable; destroy removes every callback and message from it.
     */
    private Handler handler = new UiHandler();

    private Context context;
    /**
     * If initView throws, the error is only logged and construction continues, so the instance is
     * still registered for events.
     */
    public DiamondBroadcastViewController(Context context, ViewGroup container) {
        this.context = context;
        try {
            initView(context, container);
        } catch (Throwable e) {
            Logger2.error(this,"[DiamondBroadcastViewController],init,error!",new Object[0]);
        }
        // Registers this instance with the core manager so its @CoreEvent methods receive events;
        // destroy makes the matching removal.
        ICoreManagerBase.addClient(this);
    }

    public void initView(Context context, ViewGroup container) {
        this.container = container;
        // Inflated without a parent, so the layout's own root layout parameters are not applied.
        // The view gets the cached portrait parameters when it is added below.
        View v = LayoutInflater.from(context).inflate(R.layout.layout_broadcast, null);
        this.broadcastView = v;
        // INVISIBLE rather than GONE keeps the banner's space in the container; show and hide
        // switch between VISIBLE and INVISIBLE.
        broadcastView.setVisibility(View.INVISIBLE);
        comboChannelSidView = (TextView) v.findViewById(R.id.tv_combo_channel_sid);
        comboIcon = (RecycleImageView) v.findViewById(R.id.iv_combo_icon);
        flashLight = (ImageView) v.findViewById(R.id.iv_flash_light);
        rootLayout = (LinearLayout) v.findViewById(R.id.ll_root);
        giftBcInfo = (TextView) v.findViewById(R.id.tv_gift_bc_info);
        infoText = (TextView)v.findViewById(R.id.tv_info);
        diamondJump = (RecycleImageView)v.findViewById(R.id.diamond_jump_new);
        upgradeName = (TextView)v.findViewById(R.id.name_new_upgrade);
        upgradeLevel = (TextView)v.findViewById(R.id.level_new_upgrade);
        anchorTreasureLevel = (ImageView)v.findViewById(R.id.treasure_level_new_anchor);
        gradeRoot = (LinearLayout)v.findViewById(R.id.ll_root_grade);
        otherBroadcastRoot = (LinearLayout)v.findViewById(R.id.other_boardcast_new);
        starTaskRoot = (LinearLayout)v.findViewById(R.id.ll_root_truelove_star_task);
        starTaskLevel = (TextView)v.findViewById(R.id.star_task_new_level);
        starTaskName = (TextView)v.findViewById(R.id.name_new_star_task);
        starTaskScore = (TextView)v.findViewById(R.id.star_task_new_score);

        paint = new Paint();
        clearPaint = new Paint();
        dstInXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        // CLEAR mode wipes both colour and alpha wherever clearPaint draws, while dstInXfermode
        // keeps the destination only where the source is opaque.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        // Must come after the findViewById calls, because getPortraitLayoutParams also resizes
        // rootLayout and would otherwise meet a null field.
        container.addView(v, getPortraitLayoutParams());

        // key1 is set here only when channel info already exists; otherwise it waits for
        // onJoinChannelSuccess.
        if (ICoreManagerBase.getChannelLinkCore() != null && ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo() != null) {
            statProperty.putString("key1",String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
        }

        broadcastView.setOnClickListener(bannerClickListener);
        diamondJump.setOnClickListener(bannerClickListener);
        // Created once, then reused by the red-packet reminder and by the gift-button dismissal.
        if(remindController == null){
            remindController = new RemindController();
        }
    }

    /**
     * Wraps the arguments in a BCItem and hands it to the shared queue. Nothing is drawn until the
     * queue calls onBroadCastNotify back.
     */
    public void addToQueue(String senderUid, int type, int num, int comboNum, int level, long sid, int bc_type, String toNick, String desc, Map<String, String> extendInfo) {
        BCItem item = new BCItem(senderUid, type, num, comboNum, level, sid, bc_type, toNick, desc, extendInfo);
        // True-love upgrades (bc_type 3) stay for 14 s, everything else for 8 s. The value reaches
        // showBroadcast as duration, where only bc_type 3 uses it to schedule hiding.
        if (bc_type == 3) {
            item.time = 14 * 1000;
        } else {
            item.time = 8 * 1000;
        }
        BroadCastQueue.getInstance().enqueue(item);
    }

    /**
     * The queue's delivery callback. A BCItem replaces whatever is on screen: both animation views
     * and the inflated banner are hidden, its pending hide is cancelled, and the item is drawn. An
     * empty placeholder entity only hides everything, and any other entity is ignored.
     */
    @CoreEvent(coreClientClass = IMessageQueueClient.class)
    public void onBroadCastNotify(BroadCastEntity entity) {
        if (entity != null && entity instanceof BCItem) {
            if (bcAnimationView != null) {
                bcAnimationView.setVisibility(View.GONE);
            }
            if(broadcastAnimationView != null) {
                broadcastAnimationView.setVisibility(View.GONE);
            }
            BCItem item = (BCItem) entity;
            // Must be assigned before showBroadcast, because the statistics calls inside it read
            // currentItem.bcType and currentItem.level.
            currentItem = item;
            Logger2.info("devuser", "handleMessage  BCItem : " + item,new Object [0]);
            this.hide();
            // Without this, a hide timer left by an earlier true-love banner could fire while the
            // new one is showing.
            handler.removeCallbacks(hideRunnable);
            if (item != null) {
                showBroadcast(item.senderUid, item.fromNick, item.type, item.num, item.comboNum, item.level, item.sid, item.bcType, item.toNick, item.desc, item.extendInfo, item.time);
            }
        } else if (entity != null && entity.isEmptyPlaceholder) {
            if(bcAnimationView != null) {
                bcAnimationView.setVisibility(View.GONE);
            }
            if(broadcastAnimationView != null) {
                broadcastAnimationView.setVisibility(View.GONE);
            }
            hide();
        }
    }

    /**
     * Receives the answer to the requestChannelType call made for diamond items and keeps only the
     * type.
     */
    @CoreEvent(coreClientClass = IDispenseChannelClient.class)
    public void onRequestChannelType(String topCid, String subCid, String reTopCid, String reSubCid, int type, long uid, Map<String, String> fullExtendInfo) {
        if (!Logger2.noDebug()) {
            Logger2.debug(this, "receive requestChannelType topCid:" + topCid + ",subCid:" + subCid + ",reTopCid:"
                            + reTopCid + ",reSubCid:" + reSubCid
                            + ",type:" + type + ",uid:" + uid
                    ,new Object[0]);
        }
        this.channelType = type;
    }

    /**
     * Matches the current channel against currentItem. The top ids must be equal, and the
     * sub-channel is compared only when the item has one. Example: item sid 100 with subch 0
     * against top 100, sub 7 counts as the same channel; item subch 7 against sub 8 does not.
     * Returns false when either side is null.
     */
    private boolean isSameChannel(ChannelInfo currentChannelInfo) {
        boolean ret = false;
        if (currentItem != null && currentChannelInfo != null) {
            if(!Logger2.noDebug()){
                Logger2.debug(this,"view click@@@@:sid = "+currentChannelInfo.topASid +", ssid = "+currentChannelInfo.subSid,new Object[0]);
            }
            // Compares with topASid from the channel info, not with topSid.
            boolean isSameTop = currentItem.sid == currentChannelInfo.topASid;

            if(currentItem.subch > 0){
                ret = isSameTop && currentItem.subch == currentChannelInfo.subSid;
            }else {
                ret = isSameTop;
            }

        }

        return ret;
    }

    /**
     * Lets LinkDialogHelper decide whether a link dialog is needed; its action 1 jumps to the
     * channel. The return value tells the caller whether a dialog was shown.
     */
    private boolean tryShowSwitchDialog(DialogLinkManager linkManager) {
        LinkDialogHelper helper = new LinkDialogHelper(linkManager);
        helper.setListener(new LinkDialogHelper.LinkDialogListener() {
            @Override
            public void onDialogAction(int action) {
                if(action == 1){
                    jumpToChannel();
                }
            }
        });
        return helper.showLinkDialogIfNeeded();
    }

    /**
     * Switches to topChannelId. Unless the plugin property ComboAllChannelNotifyToSubSid is true,
     * the sub-channel is sent as "0" rather than subChannelId.
     */
    private void jumpToChannel() {
        // false is passed as the default, and the cast unboxes the returned value.
        boolean comboAllChannelNotifyToSubSid = (Boolean) ICoreManagerBase
                .getCore(PluginConfigCore.class)
                .getPluginProperty(PluginPropertyKey.ComboAllChannelNotifyToSubSid.getKey(), false);
        if(!comboAllChannelNotifyToSubSid){
            TemplateSelector.getInstance().gotoChannelPrepare(context, String.valueOf(topChannelId), String.valueOf(0), "", null);
        }else {
            TemplateSelector.getInstance().gotoChannelPrepare(context, String.valueOf(topChannelId), String.valueOf(subChannelId), "", null);
        }
    }

    /**
     * Only bc_type 0 draws here. Levels below 2 are raised to 2 so a colour branch in
     * buildGiftSpannable matches; levels above 4 get no colour branch. num 10 and comboNum 3 give
     * "10x3组". The icon URL comes from "GIFT_PICURL" when present, otherwise from the gift config
     * for type, which is also used when extendInfo is null.
     */
    private void showGiftBroadcast(String sendNick, int type, int num, int comboNum, int level, long sid, int bc_type, String toNick, String desc, Map<String, String> extendInfo) {
        if (bc_type == 0) {
            if (level < 2) {
                level = 2;
            }
            String info = num + "x" + comboNum + "组";

            String giftIconUrl = null;
            boolean isContainsKey = extendInfo != null && extendInfo.containsKey("GIFT_PICURL");
            if(isContainsKey){
                giftIconUrl = extendInfo.get("GIFT_PICURL");
            } else {
                giftIconUrl = GiftConfigParser.getInstance().getGiftIconPath(type);
            }
            Logger2.info(this, "isContainsKey:" + isContainsKey + " giftIconUrl:" + giftIconUrl, new Object[0]);
            // The icon is sized 16 x 16 dp, and the default gift drawable stands in until the real
            // icon is available.
            SpannableString txt = buildGiftSpannable(level, sendNick, giftIconUrl, info, (int) DensityUtil.dip2px(16, AppConfig.getInstance().getAppContext()), (int) DensityUtil.dip2px(16, AppConfig.getInstance().getAppContext()), R.drawable.ic_default_gift, toNick);
            // Created and attached to the container on the first gift, then reused; its banner
            // shares the click listener.
            if(bcAnimationView == null){
                bcAnimationView = new BcAnimationView(context);
                container.addView(bcAnimationView);
                if(bcAnimationView.getBanner() != null)
                    bcAnimationView.getBanner().setOnClickListener(bannerClickListener);
            }

            bcAnimationView.updateBanner(level, sid, txt);
            bcAnimationView.playAnimation();
            // Uses the same key2 to key4 layout as the click event, but is sent with a different
            // event code.
            statProperty.putString("key2", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));
            statProperty.putString("key3", String.valueOf(currentItem.bcType+ 1));
            statProperty.putString("key4", String.valueOf(currentItem.level));
            ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                    .sendEventStatistic(LoginUtil.getUid(), "51030", "0001", statProperty);

            // Each gift gets new wrap-content parameters, centred horizontally only in landscape.
            broadcastLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
            int ori = mConfiguration.orientation; //获取屏幕方向
            if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                broadcastLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }
            bcAnimationView.setLayoutParams(broadcastLayoutParams);
            bcAnimationView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Does nothing while UiUtils.shouldHideBroadcast() is true. The top channel is sid. The
     * sub-channel comes from extendInfo "subch" only when it is non-empty and all digits: "12345"
     * gives 12345, while "12a" or a missing key gives 0. A digit string beyond the long range
     * makes Long.parseLong throw. A null extendInfo gives 0.
     */
    private void showBroadcast(long senderUid, String sendNick, int type, int num, int comboNum, int level, long sid, int bc_type, String toNick, String desc, Map<String, String> extendInfo, int duration) {
        if ( !UiUtils.shouldHideBroadcast()) {
            isShowing = true;

            topChannelId = sid;
            subChannelId = 0;
            String sssidData = extendInfo != null ? extendInfo.get("subch") : null;
            if(!TextUtils.isEmpty(sssidData) && TextUtils.isDigitsOnly(sssidData)) {
                subChannelId = Long.parseLong(sssidData);
            }

            // Diamond styling for items at level 4 and for every bc_type 1 item: the special
            // background, the jump icon, and a channel-type request whose answer arrives in
            // onRequestChannelType.
            if(level == 4||bc_type == 1) {
                rootLayout.setBackgroundResource(R.drawable.bc_diamond_bg);
                diamondJump.setVisibility(View.VISIBLE);
                DispenseChannelCore dispenseChannelCore = ICoreManagerBase.getCore(DispenseChannelCore.class);
                dispenseChannelCore.requestChannelType(String.valueOf(sid), String.valueOf(0), null);
            } else {
                rootLayout.setBackgroundResource(R.drawable.bc_common_bg);
                diamondJump.setVisibility(View.GONE);
            }

            // bc_type 2 and unknown types draw nothing here. Types 0, 1, 4, 5 and 7 use the
            // animation views, 3 uses the inflated banner, and 6 forwards to week-star clients.
            switch (bc_type) {
                case 0:
                    showGiftBroadcast(sendNick, type, num, comboNum, level, sid, bc_type, toNick, desc, extendInfo);
                    break;
                case 1:
                    if(!Logger2.noDebug()){
                        Logger2.debug(this,"[showBroadcast],extendInfo:"+extendInfo,new Object[0]);
                    }
                    // bc_type 1 draws only when "BCRANGE" is "3" or "4". Any other value, a
                    // missing key or a null map shows nothing and sends no statistics.
                    if(extendInfo != null && extendInfo.get("BCRANGE") != null && extendInfo.get("BCRANGE").equals("3")) {
                        statProperty.putString("key2", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));
                        statProperty.putString("key3", String.valueOf(currentItem.bcType+ 1));
                        statProperty.putString("key4", extendInfo.get("BCRANGE"));
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                                .sendEventStatistic(LoginUtil.getUid(), "51030", "0001", statProperty);
                        // "name" and "anchor_name" must both be present or showBalloonBroadcast
                        // returns early; a missing "left" selects the shorter message.
                        showBalloonBroadcast(extendInfo.get("name"), extendInfo.get("anchor_name"), sid, 3, extendInfo.get("left"));
                    } else if(extendInfo != null && extendInfo.get("BCRANGE") != null && extendInfo.get("BCRANGE").equals("4")) {
                        statProperty.putString("key2", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));
                        statProperty.putString("key3", String.valueOf(currentItem.bcType+ 1));
                        statProperty.putString("key4", extendInfo.get("BCRANGE"));
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                                .sendEventStatistic(LoginUtil.getUid(), "51030", "0001", statProperty);
                        showBalloonBroadcast(extendInfo.get("name"), extendInfo.get("anchor_name"), sid, 4, extendInfo.get("left"));
                    }
                    break;
                case 2:
                    break;
                case 3:
                    // Reads the map saved by the latest bc_type 3 notification, not
                    // item.extendInfo.
                    String targetClass = trueLoveExtend.get("target_class");
                    String addPercent = trueLoveExtend.get("add_percent");
                    String starLevel = this.starLevelName(targetClass);
                    TrueLoveInfo.TreasureGroupData treasureData = TreasureBadgeCache.getCurrentGroupData();
                    String conventionName = "珍爱团";
                    // Falls back to the built-in group name when there is no cached group data or
                    // no medal name.
                    if (treasureData != null && !TextUtils.isEmpty(treasureData.groupMedalName)) {
                        conventionName = treasureData.groupMedalName;
                    }

                    otherBroadcastRoot.setVisibility(View.GONE);
                    gradeRoot.setVisibility(View.GONE);
                    starTaskRoot.setVisibility(View.VISIBLE);
                    starTaskLevel.setText(starLevel);
                    starTaskName.setText(conventionName);
                    starTaskScore.setText(addPercent);

                    // duration is the item's time, which is 14 s for items queued through
                    // addToQueue.
                    handler.postDelayed(hideRunnable, duration);
                    break;
                case 4:
                    statProperty.putString("key2", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));
                    // Subtracting one turns bcType 4 into "3". The bc_type 5 branch subtracts two,
                    // so both red-packet kinds report key3 "3", and key4 ("3" or "4") tells them
                    // apart.
                    statProperty.putString("key3", String.valueOf(currentItem.bcType - 1));
                    statProperty.putString("key4", "3");
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendEventStatistic(LoginUtil.getUid(), "51030", "0001", statProperty);

                    // Level 1 with background type 3; the bc_type 5 branch below uses level 2 and
                    // background type 4.
                    showRedPacketBroadcast(sendNick, toNick, sid, 1, 3);
                    break;
                case 5:

                    statProperty.putString("key2", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));
                    statProperty.putString("key3", String.valueOf(currentItem.bcType - 2));
                    statProperty.putString("key4", "4");
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                            .sendEventStatistic(LoginUtil.getUid(), "51030", "0001", statProperty);

                    showRedPacketBroadcast(sendNick, toNick, sid, 2, 4);
                    break;
                case 6:
                    if(!Logger2.noDebug()){
                        Logger2.debug("tester002", "zhouxing come on@@@ weekStarSpannable::"+weekStarSpannable,new Object[0]);
                    }
                    // Sends whatever weekStarSpannable holds at delivery time, which can still be
                    // null if no week-star text was built.
                    ICoreManagerBase.notifyClients(IWeekStarClient.class, "onBackWeekStarBroadcast",weekStarSpannable);
                    break;
                case 7:
                    showTopRankBroadcast(sendNick, senderUid);
                    break;
                default:
                    break;
            }
            // 只有珍爱团广播使用本视图展示
            if (bc_type == 3) {
                broadcastView.bringToFront();
                show();
                lastLevel = level;
                handler.post(flashRunnable);
            }
        }
    }

    /**
     * Builds " sender 送给 recipient gift info" with both nicks cut to 7 characters, colours it by
     * level, and puts the icon over every "gift" match. A missing icon shows as the default
     * drawable at first and is swapped in by an asynchronous load.
     */
    private SpannableString buildGiftSpannable(int level, String sendNick, String icon, String info, int width, int height, int defaultIconRes, String toNick) {
        if (sendNick == null) {
            sendNick = "";
        }

        if (toNick == null) {
            toNick = "";
        }

        if (sendNick.length() >= 7) {
            sendNick = sendNick.substring(0, 7);
        }

        if (toNick.length() >= 7) {
            toNick = toNick.substring(0, 7);
        }

        // Span offsets follow from this layout. With sender "Alice" (5 characters), the sender
        // span is 1 to 6, 送给 sits at 7 to 9, and the recipient starts at 10, i.e. sender length
        // plus 5.
        String message = " " + sendNick + " 送给 " + toNick + " gift " + info;

        SpannableString txt = new SpannableString(message);
        int sendColor = 0;
        int sendTxtColor = 0;
        int countInfoColor = 0;

        // Only levels 2 to 4 pick colours; any other level leaves all three at 0, which is fully
        // transparent.
        if (level == 2) {
            sendColor = context.getResources().getColor(R.color.sender_color_3);
            sendTxtColor = context.getResources().getColor(R.color.send_txt_color_3);
            countInfoColor = context.getResources().getColor(R.color.countinfo_color_3);
        } else if (level == 3) {
            sendColor = context.getResources().getColor(R.color.sender_color_2);
            sendTxtColor = context.getResources().getColor(R.color.send_txt_color_2);
            countInfoColor = context.getResources().getColor(R.color.countinfo_color_2);
        } else if (level == 4) {
            sendColor = context.getResources().getColor(R.color.sender_color_1);
            sendTxtColor = context.getResources().getColor(R.color.send_txt_color_1);
            countInfoColor = context.getResources().getColor(R.color.countinfo_color_1);
        }
        // Base colour for everything after the leading space; the narrower spans added next cover
        // the two nicknames and 送给.
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(countInfoColor);
        txt.setSpan(colorSpan, 1, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (sendNick.length() > 0) {
            // Skipped for an empty sender nick; the recipient span below is skipped the same way.
            txt.setSpan(new ForegroundColorSpan(sendColor), 1, sendNick.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (toNick.length() > 0) {
            txt.setSpan(new ForegroundColorSpan(sendColor), sendNick.length() + 5, sendNick.length() + 5 + toNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String pattern = "送给";
        Pattern mPattern = Pattern.compile(pattern);
        Matcher mMatcher = mPattern.matcher(message);
        while (mMatcher.find()) {
            txt.setSpan(new ForegroundColorSpan(sendTxtColor), mMatcher.start(), mMatcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String strMessagePattern = "gift";
        final Pattern messagePattern = Pattern.compile(strMessagePattern);
        // Every "gift" match gets the icon, including one inside a nickname.
        Matcher matcher = messagePattern.matcher(message);
        ImageOptions options = new ImageOptions(width, height);
        // A cache hit is used at once. On a miss, the default drawable is used and the real bitmap
        // is fetched.
        BitmapDrawable drawable = ImageLoader.getBitmapDrawableFromCache(icon, options);
        if (null == drawable) {
            drawable = BitmapDrawables.fromResource(width, height, defaultIconRes);
            final ImageOptions finalOptions = options;
            // On success the bitmap is cached with the same options, an icon span is laid over the
            // same txt, and the banner is refreshed through updateTxtInfo. A failed load keeps the
            // default icon.
            ImageLoader.loadBitmap(AppConfig.getInstance().getAppContext(), icon, new ImageLoader.ImageLoadCallback() {

                @Override
                public void onLoadFailed(Exception error) {

                }

                @Override
                public void onLoadComplete(Bitmap bitmap) {
                    if (null != bitmap) {
                        BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getAppContext().getResources(), bitmap);
                        ImageLoader.putBitmapDrawableToCache(icon, drawable, finalOptions);
                        drawable.setBounds(0, 0, width, height);

                        Matcher m = messagePattern.matcher(message);
                        while (m.find()) {
                            txt.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }

                        // Refreshes whichever gift view exists when the load completes; if it has
                        // been released, nothing is redrawn.
                        if (bcAnimationView != null) {
                            bcAnimationView.updateTxtInfo(txt);
                        }
                    }

                }
            });
        }
        // ImageSpan takes its size from the drawable's bounds, so the bounds are set before the
        // spans are attached.
        drawable.setBounds(0, 0, width, height);
        while (matcher.find()) {
            txt.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return txt;
    }

    /**
     * Returns 8 s for every level.
     */
    private long getDisplayDuration(int level) {
        return 8 * 1000;
    }


    /**
     * Indexed 0 to 3.
     */
    private int[] levelIconRes = new int[] // 广播资源
      {
        R.drawable.bc_notify_copper,
        R.drawable.bc_notify_silver,
        R.drawable.bc_notify_gold,
        R.drawable.bc_notify_diamonds};

    private int[] levelColorRes = new int[] // 广播数字颜色
      {
        R.color.copper_color,
        R.color.silver_color,
        R.color.gold_color,
        R.color.diamonds_color};

    /**
     * Adds one image per decimal digit of level. Each image is inserted at index 0, so digits
     * taken from the right end up in reading order: 305 adds 5, then 0, then 3, leaving 3 0 5.
     * Zero or a negative level adds nothing, and iconRes needs an entry for every digit that
     * occurs.
     */
    private void addDigitIcons(LinearLayout layout, int[] iconRes, int level) {
        int digit = level % 10;
        int cnt = 0;
        while (level > 0) {
            RecycleImageView icon = new RecycleImageView(context);
            ImageLoader.loadImage(iconRes[digit], icon, ImageOptions.defaultOptions());
            icon.setVisibility(View.VISIBLE);
            layout.addView(icon, 0, digitLayoutParams);
            level = level / 10;
            digit = level % 10;
            cnt++;
        }
    }
    /**
     * One params object with weight 1, shared by every digit image.
     */
    private LinearLayout.LayoutParams digitLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT, 1);

    private boolean hasPendingBroadcast = false;

    /**
     * Built once. The top margin is 56 dp when the channel has official program info and 48 dp
     * otherwise, decided from the channel at the first call; onJoinChannelSuccess adjusts it
     * later. Each call also switches rootLayout to full width.
     */
    protected ViewGroup.LayoutParams getPortraitLayoutParams() {
        if (portraitLayoutParams == null) {
            portraitLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo() != null
                    && ICoreManagerBase
                    .getCore(IChannelOfficialInfoCore.class)
                    .hasOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid)) {
                // 有公告文案 的时候直接对齐广播
                portraitLayoutParams.topMargin = (int) DensityUtil.dip2px(56, context);
            } else {
                portraitLayoutParams.topMargin = (int) DensityUtil.dip2px(48, context);
            }
        }


        // The cast holds only while rootLayout carries RelativeLayout parameters from its parent
        // layout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // Undoes the 320 dp minimum width that getLandscapeLayoutParams sets.
        rootLayout.setMinimumWidth(-1);
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        return portraitLayoutParams;
    }

    /**
     * Landscape counterpart of getPortraitLayoutParams: the same cached top-margin rule, but
     * rootLayout wraps its content with a minimum width of 320 dp instead of filling the parent.
     */
    protected ViewGroup.LayoutParams getLandscapeLayoutParams() {

        if(landscapeLayoutParams == null){
            landscapeLayoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

            if (ICoreManagerBase
                    .getCore(IChannelOfficialInfoCore.class)
                    .hasOfficialProgramInfo(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid)) {
                // 有公告文案 的时候直接对齐广播
                landscapeLayoutParams.topMargin = (int)DensityUtil.dip2px(56,context);
            } else {
                landscapeLayoutParams.topMargin = (int) DensityUtil.dip2px(48, context);
            }
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rootLayout.getLayoutParams();
        // -2 is WRAP_CONTENT.
        layoutParams.width = -2;
        rootLayout.setMinimumWidth((int)DensityUtil.dip2px(320,context));
        return landscapeLayoutParams;
    }

    /**
     * Fills a description template. Nulls become "", [name] and [short_chId] are replaced, [left]
     * only when left is given, and everything from the first link-scheme prefix on is cut off.
     * Example: "[name] at [short_chId]" with nick "Bob" and chId "88" gives "Bob at 88".
     */
    private String formatDesc(String desc, String nick, String chId, String left ) {
        desc = desc == null ? "" : desc;
        nick = nick == null ? "" : nick;
        chId = chId == null ? "" : chId;
        // Portrait only: a nick of 7 or more characters is cut to its first 7.
        if(!isLandscape && nick.length() >= 7 ){
            nick = nick.substring(0,7);
        }
        desc = desc.replace("[name]", nick)
                .replace("[short_chId]", chId);
        String noYYLink = desc;

        // With a null left, the [left] placeholder stays in the text.
        if (left != null) {
            noYYLink = noYYLink.replace("[left]", left);
        }

        if (noYYLink.contains("yy://")) {
            noYYLink = noYYLink.substring(0, noYYLink.indexOf("yy://"));
        }
        return noYYLink;

    }

    /**
     * Queues an hourly-rank item as bc_type 7 for 8 s. It uses s as sid, ss as subch and as as
     * senderUid, puts n in the constructor's first slot, and passes an empty map.
     */
    @CoreEvent(coreClientClass = IRichTopClient.class)
    public void onHourRankBC(String n, long as, long s, long ss) {
        Logger2.info("DiamondBroadcastViewController", "onHourRankBC n=" + n + ",s=" + s + ",as=" + as, new Object[0]);
        BCItem item = new BCItem(n, 0, 0, 0, 0, s, 7, "", "", new HashMap<String, String>());
        item.time = 8000;
        item.subch = ss;
        item.senderUid = as;
        BroadCastQueue.getInstance().enqueue(item);
    }


    /**
     * Central entry for every bc_type. For a null extendInfo or type 0 the description stays "".
     * Types 2 and 3 only store their map, types 4 to 6 keep "", and all other types build the
     * description with formatDesc. Every call also queues a new item.
     */
    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onComboAllChannelNotify(String senderUid, int type, int num, int comboNum, int level, int sid, int bc_type, String toNick, long toUid, Map<String, String> extendInfo) {
        Logger2.info(this, "[]onComboAllChannelNotify nick: " + senderUid + " level: " + level + " sid: " + sid + " bc_type: " + bc_type + ",toNick::"+toNick+"", ",toUid" + toUid + ",extendInfo:" + extendInfo);

        String strNotifyDesc = "";
        // Each branch only sets strNotifyDesc or one stored map; the queueing at the end runs for
        // all of them.
        if (extendInfo == null || bc_type == 0) {
            //extendInfo 为空，bc_type == 0，不做处理
        } else if (bc_type == 2) {
            bcType2Extend = extendInfo;
        }else if (bc_type == 3) {//珍爱团升级
            // This is the map the true-love banner reads when its item is shown.
            trueLoveExtend = extendInfo;
        } else if (bc_type == 4
                || bc_type == 5
                || bc_type == 6) {

        } else {

            strNotifyDesc = extendInfo.get("desc");

            String nick = extendInfo.get("name");
            String chId = extendInfo.get("ch_id");
            String left = extendInfo.get("left");
            strNotifyDesc = formatDesc(strNotifyDesc, nick, chId, left);
        }
        // Built once: slot 0 is a blank 105 x 27 dp bitmap, and slots 1 to 3 are decoded from
        // resources.
        if (context != null && lightBitmaps == null) {
            lightBitmaps = new Bitmap[4];
            lightBitmaps[0] = Bitmap.createBitmap((int) DensityUtil.dip2px(105, context), (int) DensityUtil.dip2px(27, context), Bitmap.Config.ARGB_4444);
            lightBitmaps[1] = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_silver);
            lightBitmaps[2] = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_gold);
            lightBitmaps[3] = BitmapFactory.decodeResource(context.getResources(), R.drawable.light_diamonds);
        }
        // sid is an int here and is widened to long in the item.
        addToQueue(senderUid, type, num, comboNum, level, sid, bc_type, toNick, strNotifyDesc, extendInfo);
    }

    /**
     * Starts the shared fade-in animation on rootLayout; the listener reacts to nothing.
     */
    private void fadeInRoot() {
        Animation mAnim = AnimationUtils.loadAnimation(context,com.garvato.liveapi.R.anim.fade_in);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootLayout.startAnimation(mAnim);
    }

    /**
     * Returns a jittered point near a circle of radius 13.5 (182.25 is 13.5 squared). x is in [0,
     * 13.5), y is the circle's height above it, and both then shift by a random amount of up to
     * 13.5. Example: x 0 gives y 13.5, so the result lies in (0, 13.5] horizontally and [0, 13.5)
     * vertically.
     */
    private PointF nextRandomPoint() {
        if (random == null) {
            random = new Random();
        }

        PointF pointF = new PointF();
        float x = random.nextFloat() * 13.5f;
        float y = (float) Math.sqrt(182.25 - x * x);
        pointF.x = x + 13.5f - random.nextFloat() * 13.5f;
        pointF.y = 13.5f - y + random.nextFloat() * 13.5f;
        return pointF;
    }

    /**
     * Same as fadeInRoot, but with the fade-out animation.
     */
    private void fadeOutRoot() {
        Animation mAnim = AnimationUtils.loadAnimation(context,
                com.garvato.liveapi.R.anim.fade_out);
        mAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        rootLayout.startAnimation(mAnim);
    }

    /*
     * 水平平移闪光条
     * */
    private void setFlashTranslationX(float offset) {
        flashLight.setTranslationX(offset);
    }

    /*
     * 开始动画
     * */
    private void startFlashAnimation(long duration, ValueAnimator.AnimatorUpdateListener animListener, Animator.AnimatorListener listener, float ... values) {
        flashAnimator = ValueAnimator.ofFloat(values).setDuration(duration);
        flashAnimator.addUpdateListener(animListener);
        flashAnimator.addListener(listener);
        flashAnimator.start();
    }

    /**
     * Refreshes key1 and sets broadcastView's top margin: 56 dp when the joined channel has
     * official program info, else 48 dp. It edits the params object the view currently holds.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        statProperty.putString("key1", String.valueOf(channelInfo.topSid));

        boolean isOfficialProgram = false;

        isOfficialProgram = ICoreManagerBase
                .getCore(IChannelOfficialInfoCore.class)
                .hasOfficialProgramInfo(channelInfo.topSid);

        // After onOrientationChange this is one of the cached portrait or landscape objects, so
        // the new margin carries over when that object is reused.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)broadcastView.getLayoutParams();

      if (isOfficialProgram) {
          // 有公告文案 的时候直接对齐广播
          layoutParams.topMargin = (int) DensityUtil.dip2px(56, context);
      } else {
          layoutParams.topMargin = (int) DensityUtil.dip2px(48, context);
      }
    }

    /**
     * Shows only the inflated banner; callers make its child rows visible first.
     */
    public void show() {
        broadcastView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        broadcastView.setVisibility(View.INVISIBLE);

        // The star-task row is hidden too, so case 3 of showBroadcast must make it visible again
        // before calling show.
        starTaskRoot.setVisibility(View.INVISIBLE);
    }

    /**
     * Stores the orientation for formatDesc and swaps in the cached params for broadcastView. Both
     * animation views get one new params object, centred only in landscape.
     */
    public void onOrientationChange(boolean isLandscape) {
        this.isLandscape = isLandscape;
        if(!Logger2.noDebug()){
            Logger2.debug("tester002","orientationChange come on::isLandscape::"+isLandscape,new Object[0]);
        }
        if(isLandscape){
            broadcastView.setLayoutParams(getLandscapeLayoutParams());
            broadcastLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            broadcastLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            if(bcAnimationView != null)
                bcAnimationView.setLayoutParams(broadcastLayoutParams);
            if(broadcastAnimationView != null)
            broadcastAnimationView.setLayoutParams(broadcastLayoutParams);

        }else {
            broadcastView.setLayoutParams(getPortraitLayoutParams());
            broadcastLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            if(bcAnimationView != null)
                bcAnimationView.setLayoutParams(broadcastLayoutParams);
            if(broadcastAnimationView != null)
            broadcastAnimationView.setLayoutParams(broadcastLayoutParams);
        }
    }

    /**
     * 释放各个view资源（视图可以复用）
     */
    public void releaseViews() {
        if(bcAnimationView != null){
            bcAnimationView.release();
            bcAnimationView = null;
        }

        if(broadcastAnimationView != null){
            broadcastAnimationView.release();
            broadcastAnimationView = null;
        }
        isShowing = false;
    }

    /**
     * Tears down in this order: animation views removed and released, sweep ended, handler
     * cleared, event registration removed, banner dismissed, references dropped, and finally the
     * BroadCastQueue singleton emptied.
     */
    public void destroy() {
        if(bcAnimationView != null){
            container.removeView(bcAnimationView);
            bcAnimationView.release();
            bcAnimationView = null;
        }

        if(broadcastAnimationView != null){
            container.removeView(broadcastAnimationView);
            broadcastAnimationView.release();
            broadcastAnimationView = null;
        }
        // end() jumps to the final value and fires onAnimationEnd, which hides flashLight.
        if (flashAnimator != null && flashAnimator.isRunning())
            flashAnimator.end();
        pendingItems.clear();
        isShowing = false;
        handler.removeCallbacksAndMessages(null);
        ICoreManagerBase.removeClient(this);
        if (trueLoveController != null) {
            trueLoveController.dismissBanner();
        }
        context = null;
        bcType2Extend = null;
        BroadCastQueue.getInstance().clear();
    }

    /**
     * Handles a push map. Type "3" is a true-love upgrade. Outside a live session, the badge is
     * marked shown with the "bglevel" name, and a channel message is appended only when "level" is
     * above "prevlevel". Example: level "5", prevlevel "4" and bglevel "2" append "Lv5" with the
     * icon for background level 2. Type "6" goes through onComboAllChannelNotify as a bc_type 3
     * item with placeholder values.
     */
    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryMobPushRsp(long uid, long datatime, Map<String, String> data) {


        // Null or empty maps, and maps without a "type", are ignored.
        if (null != data && data.size() > 0) {
            String type = data.get("type");
            if (TextUtils.isEmpty(type)) {
                return;
            }
            if ("3".equals(type)) {
                if (!ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving()) {
                    ICoreManagerBase.getCore(ITrueLoveCore.class).setTreasureBadgeShown(true);
                    TreasureBadgeCache.getInstance().setTreasureName(data.get("bglevel"));
                }
                int currentLevel = StringUtil.safeParseInt(data.get("level"));
                int preLevel = StringUtil.safeParseInt(data.get("prevlevel"));
                int preBgLevel = StringUtil.safeParseInt(data.get("bglevel"));
                if (currentLevel > preLevel) {
                    TrueLoveMessage message = buildTrueLoveUpgradeMessage(currentLevel + "", preBgLevel);
                    ICoreManagerBase.getCore(IChannelLinkCore.class).appendChannelMessage(message);
                }
            } else if ("6".equalsIgnoreCase(type)) {
                // The whole map becomes trueLoveExtend, so its "target_class" and "add_percent"
                // feed the star-task row.
                onComboAllChannelNotify("fromNick", -1, -1, -1, -1, -1, 3, "toNick", 0L, data);
            }
        }

    }

    /**
     * Queued as bc_type 4, with giftId's int value in the sid slot and the other numbers at -1.
     */
    @CoreEvent(coreClientClass = BroadcastClient.class)
    public void onPRedPacketGoldBC(String fromNick, String toNick, Uint32 giftId, Uint32 priceCode, Uint32 giftNum, Map<String, String> extend) {
        onComboAllChannelNotify(fromNick, -1, -1, -1, -1, giftId.intValue(), 4, toNick, 0L, extend);
    }

    /**
     * Same as the handler above, but queued as bc_type 5.
     */
    @CoreEvent(coreClientClass = BroadcastClient.class)
    public void onPRedPacketDiamondBC(String fromNick, String toNick, Uint32 giftId, Uint32 priceCode, Uint32 giftNum, Map<String, String> extend) {
        onComboAllChannelNotify(fromNick, -1, -1, -1, -1, giftId.intValue(), 5, toNick, 0L, extend);
    }

    /**
     * Shows the reminder only outside a live session and while broadcasts are not hidden. context
     * must be an Activity here because of the cast.
     */
    @CoreEvent(coreClientClass = BroadcastClient.class)
    public void onPRedPacketDiamondRemindBC(String template, Map<String, String> data) {
        if(!ICoreManagerBase.getCore(IMobileLiveCore.class).isLiving()) {
            if (!UiUtils.shouldHideBroadcast()) {
                remindController.attachActivity(((Activity) context));
                remindController.createView(null, container);
                remindController.showRemind(template);
            }
        }
    }

    /**
     * Maps "1", "2" and "3" to star-level names; anything else, null included, falls back to the
     * first name.
     */
    private String starLevelName(String level) {
        if ("1".equalsIgnoreCase(level)) {
            return "一星级";
        } else if ("2".equalsIgnoreCase(level)) {
            return "二星级";
        } else if ("3".equalsIgnoreCase(level)) {
            return "三星级";
        }
        //防止获取不到文案
        return "一星级";
    }

    /**
     * On a vertical swipe, each existing animation view is removed, released and dropped, and the
     * pending list and the shared queue are cleared. When neither view exists, nothing is cleared.
     */
    @CoreEvent(coreClientClass = ITouchComponentClient.class)
    public void onSwipeVertical() {
        if(bcAnimationView != null){
            if(pendingItems.size() > 0){
                pendingItems.clear();
            }
            BroadCastQueue.getInstance().clear();
            container.removeView(bcAnimationView);
            bcAnimationView.release();
            bcAnimationView = null;
        }
        if(broadcastAnimationView != null){
            if(pendingItems.size() > 0){
                pendingItems.clear();
            }
            BroadCastQueue.getInstance().clear();
            container.removeView(broadcastAnimationView);
            broadcastAnimationView.release();
            broadcastAnimationView = null;
        }
    }

    /**
     * Builds "sender在anchor直播间任性狂撒巨额" + marker + " 啦！" with both nicks cut to 7 characters, and
     * replaces the marker with a 20 dp red-packet icon.
     */
    private SpannableString buildRedPacketSpannable(String senderNick, String anchorNick) {
        String pattern = "red_packet_flag";
        if (senderNick == null) {
            senderNick = "";
        }
        if (anchorNick == null) {
            anchorNick = "";
        }
        if (senderNick.length() >= 7) {
            senderNick = senderNick.substring(0, 7);
        }
        if (anchorNick.length() >= 7) {
            anchorNick = anchorNick.substring(0, 7);
        }
        String message = senderNick + "在" + anchorNick + "直播间任性狂撒巨额" + pattern + " 啦！";
        SpannableString txt = new SpannableString(message);
        Pattern mPattern = Pattern.compile(pattern);
        Matcher m = mPattern.matcher(message);
        int width = (int) DensityUtil.dip2px(20, context);
        int height = (int) DensityUtil.dip2px(20, context);
        // Both nicks are at most 7 characters and the marker has 15, so the only match is the
        // inserted marker and exactly one span is set.
        while (m.find()) {
            BitmapDrawable drawable = BitmapDrawables.fromResource(width, height, R.drawable.red_packet_bg);
            drawable.setBounds(0, 0, width, height);
            CenteredImageSpan span = new CenteredImageSpan(drawable, 2.0f);
            txt.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return txt;
    }

    /**
     * Creates the animation view on first need, attaches it to container, and wires its banner to
     * the shared click listener.
     */
    private void ensureBroadcastView() {
        if (broadcastAnimationView == null) {
            broadcastAnimationView = new BroadcastAnimationView(context);
            container.addView(broadcastAnimationView);
            if (broadcastAnimationView.getBanner() != null) {
                broadcastAnimationView.getBanner().setOnClickListener(bannerClickListener);
            }
        }
    }

    /**
     * Shows nothing when name or number is null. name is cut to 8 characters and number to 7, and
     * a null left selects the short message without the box count.
     */
    private void showBalloonBroadcast(String name, String number, long sid, int bcType, String left) {
        if (name == null || number == null) {
            return;
        }

        if (name.length() >= 8) {
            name = name.substring(0, 8);
        }

        if (number.length() >= 7 ) {
            number = number.substring(0, 7 );
        }

        String message = "";
        if(left == null){
            message = name + "在" + number + "直播间送出浪漫热气球之约!";
        }else {
            message = "      " + name + "在" + number + "直播间送出浪漫热气球之约！还有" + left + "个宝箱等你来抢！";
        }

        SpannableString txt = new SpannableString(message);

        if (broadcastAnimationView == null) {
            ensureBroadcastView();
        }

        // bcType 3 passes 3 and 5 to setBroadcastData, and bcType 4 passes 4 twice. Any other
        // value sets no data but still plays.
        if (bcType == 3) {
            broadcastAnimationView.setBroadcastData(sid, txt, 3, 5);
        } else if(bcType == 4){
            broadcastAnimationView.setBroadcastData(sid, txt, 4, bcType);
        }

        // Plays first, then applies wrap-content params, centred in landscape.
        broadcastAnimationView.playAnimation();
        broadcastLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            broadcastLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        broadcastAnimationView.setLayoutParams(broadcastLayoutParams);
        broadcastAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Same placement steps as showBalloonBroadcast, with level and bgType passed straight to
     * setBroadcastData.
     */
    private void showRedPacketBroadcast(final String senderNick, final String anchorNick, final long sid, final int level, final int bgType) {
        SpannableString txt = buildRedPacketSpannable(senderNick, anchorNick);
        if (broadcastAnimationView == null) {
            ensureBroadcastView();
        }
        broadcastAnimationView.setBroadcastData(sid, txt, level, bgType);
        broadcastAnimationView.playAnimation();
        broadcastLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            broadcastLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        broadcastAnimationView.setLayoutParams(broadcastLayoutParams);
        broadcastAnimationView.setVisibility(View.VISIBLE);
    }

    /**
     * Builds and colours the hourly-rank text, places it in the animation view, and adds a channel
     * line under the banner when a real banner exists. senderNick must be non-null, because its
     * length sets a span end.
     */
    private void showTopRankBroadcast(final String senderNick, final long sid) {


        SpannableString txt = new SpannableString("恭喜【" + senderNick + "】赢得小时榜第一名，成为本时段最火主播！");
        txt.setSpan(new ForegroundColorSpan(Color.parseColor("#fff9d4")), 0, txt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Covers 【, the nick and 】. "恭喜【" is 3 characters, so with nick "Ann" the span runs from 2
        // to 7.
        txt.setSpan(new ForegroundColorSpan(Color.parseColor("#fbf438")), 2, senderNick.length() + 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // Counts back from the fixed tail: length minus 14 to length minus 11 covers the three
        // characters 第一名.
        txt.setSpan(new ForegroundColorSpan(Color.parseColor("#fbf438")), txt.length() - 14, txt.length() - 11, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        if (broadcastAnimationView == null) {
            ensureBroadcastView();
        }
        // Unlike the other animation paths, this one does not call playAnimation; startBanner
        // below runs only when getRealBanner returns a view.
        broadcastAnimationView.setBroadcastData(sid, txt, 2, 0);
        broadcastLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Configuration mConfiguration = context.getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            broadcastLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        }
        broadcastAnimationView.setLayoutParams(broadcastLayoutParams);
        broadcastAnimationView.setVisibility(View.VISIBLE);
        BroadcastLinearLayout linearLayout = broadcastAnimationView.getRealBanner();
        if (linearLayout != null) {
            // A screen-wide line, centred and 43 dp from the top, showing "频道：" followed by the
            // sid.
            RelativeLayout.LayoutParams sidParams = new RelativeLayout.LayoutParams(broadcastAnimationView.getScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
            sidParams.topMargin = DimenUtil.dip2px(AppConfig.getInstance().getAppContext(), 43);
            sidParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            linearLayout.setLayoutParams(sidParams);
            SpannableString sidTxt = new SpannableString("频道：" + sid);
            sidTxt.setSpan(new ForegroundColorSpan(Color.parseColor("#f6f09c")), 0, sidTxt.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            linearLayout.setSid(sidTxt);
            broadcastAnimationView.startBanner();
        }
    }

    /**
     * Dismisses the red-packet reminder whenever a gift button view is reported.
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftButtonClick(View mGiftBtnView) {
        if (mGiftBtnView != null && remindController != null) {
            remindController.dismissRemind();
        }
    }

    /**
     * Builds a true-love upgrade channel message. In the spannable, the "medelIcon" marker is
     * replaced by the large badge for bgLevel, while message.text keeps the marker.
     */
    private TrueLoveMessage buildTrueLoveUpgradeMessage(String targetLevel, int bgLevel) {

        TrueLoveMessage message = new TrueLoveMessage();
        message.channel_message_type = ChannelMessage.ChannelMsgType.TURE_LOVE_UPGRADE_TYPE;
        String pattern = "medelIcon" ;
        message.text = "恭喜 珍爱团 升级至Lv" + targetLevel + ",主播获得"+pattern+"认证";
        SpannableStringBuilder txt = new SpannableStringBuilder(message.text);
        // Looked up once, shared by every match, and drawn at its intrinsic size.
        BitmapDrawable drawable = ImageLoader.getDrawableFromResource(TreasureBadgeCache.getInstance().getTreasureBigIconRes(bgLevel), ImageOptions.originalOptions());

        Pattern mPattern = Pattern.compile(pattern);
        Matcher m = mPattern.matcher(message.text);

        while (m.find()) {
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            CenteredImageSpan span = new CenteredImageSpan(drawable, 2.0f);
            if (span != null) {
                txt.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        message.spannable = txt;
        return message;
    }

    /**
     * Acts only when the current channel matches: top channel equals anchorId, or sub-channel
     * equals chId. Nicks longer than 7 characters become 7 characters plus "...", and a null one
     * becomes "". An empty desc builds nothing.
     */
    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onWeekStarBrocastNotify(long anchorId, long chId, String anchorNick, String imgUrl, String desc, Map<String, String> extendInfo) {
        if(!Logger2.noDebug()){
            Logger2.debug("tester002","[onWeekStarBrocastNotify],cid::"+anchorId+",anchordNick::"+anchorNick,new Object[0]);
        }

        ChannelInfo curInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        if (curInfo != null && (curInfo.topSid == anchorId || curInfo.subSid == chId)) {
            String senderNick = anchorNick == null ? "" : anchorNick;
            if(!TextUtils.isEmpty(senderNick) && senderNick.length() > 7){
                senderNick = senderNick.substring(0,7) + "...";
            }
            if (!TextUtils.isEmpty(desc)) {
                // anchorId passes through its decimal string to an int for the template's chId.
                // The builder also queues the bc_type 6 item itself, so this assignment can happen
                // after that item was queued.
                weekStarSpannable = buildWeekStarSpannable(StringUtil.safeParseInt(String.valueOf(anchorId)), senderNick, imgUrl, desc, extendInfo);
            }
        }
    }
    /**
     * The nick placeholder is replaced literally, so a '$' or '\' in sendNick is copied as text.
     */
    private SpannableString buildWeekStarSpannable(int chId, String sendNick, String icon, String desc, Map<String, String> extendInfo) {
        // replaceAll takes a regex, and "#cid#" contains no special characters, so it matches
        // literally.
        desc = desc.replaceAll("#cid#", "" + chId);
        String message = desc.replace("#nick_name#", sendNick);
        SpannableString txt = new SpannableString(message);
        int sendColor = 0;
        int sendTxtColor = 0;
        sendColor = context.getResources().getColor(R.color.font_color_10);
        sendTxtColor = context.getResources().getColor(R.color.social_color_10);
        // Base colour from index 1 to the end, leaving the first character uncoloured.
        txt.setSpan(new ForegroundColorSpan(sendColor), 1, message.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Searches desc after the chId replacement. The index matches the nick's position in
        // message only when no earlier "#nick_name#" precedes it. Example: "#nick_name# wins" with
        // nick "Bob" colours 0 to 3.
        int nickIndex = desc.lastIndexOf("#nick_name#");
        if (nickIndex >= 0) {
            txt.setSpan(new ForegroundColorSpan(sendTxtColor), nickIndex, nickIndex + sendNick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        // With an icon URL, the item is queued once the icon is available: at once on a cache hit,
        // otherwise after a successful download. A failed download queues nothing. Without a URL,
        // the item is queued at once.
        if (!TextUtils.isEmpty(icon)) {
            if(!Logger2.noDebug()){
                Logger2.debug("tester002","[onWeekStarBrocastNotify],iconUrl not empty::",new Object[0]);
            }

            String strMessagePattern = "#icon_url#";
            final Pattern messagePattern = Pattern.compile(strMessagePattern);
            Matcher matcher = messagePattern.matcher(message);
            final int width = (int) DensityUtil.dip2px(16, context);
            final int height = (int) DensityUtil.dip2px(16, context);
            final ImageOptions options = new ImageOptions(width, height);
            BitmapDrawable drawable = ImageLoader.getBitmapDrawableFromCache(icon, options);
            if (null == drawable) {
                drawable = BitmapDrawables.fromResource(width, height, R.drawable.ic_default_gift);
                final String iconUrl = icon;
                final SpannableString finalTxt1 = txt;
                // The callback adds the real icon span to the same text object that
                // weekStarSpannable will hold, then queues the item.
                ImageLoader.loadBitmap(AppConfig.getInstance().getAppContext(), icon, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadFailed(Exception error) {
                        if(!Logger2.noDebug()){
                            Logger2.debug("DiamondBroadcastViewController","[onErrorResponse],error::"+error,new Object[0]);
                        }
                    }

                    @Override
                    public void onLoadComplete(Bitmap bitmap) {
                        if (null != bitmap) {
                            BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getAppContext().getResources(), bitmap);
                            ImageLoader.putBitmapDrawableToCache(iconUrl, drawable, options);
                            drawable.setBounds(0, 0, width, height);

                            Matcher m = messagePattern.matcher(message);
                            while (m.find()) {
                                finalTxt1.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }

                            if(!Logger2.noDebug()){
                                Logger2.debug("tester002","[onWeekStarBrocastNotify],iconUrl not empty onRespone::",new Object[0]);
                            }
                            // sendNick travels as toNick and chId as sid. bc_type 6 keeps an empty
                            // description, so only the stored spannable carries the text.
                            onComboAllChannelNotify("weekstar_broadcast", -1, -1, -1, -1,chId, 6, sendNick,0L,extendInfo);

                        }
                    }
                });
            } else{
                if(!Logger2.noDebug()){
                    Logger2.debug("tester002","else--[onWeekStarBrocastNotify],iconUrl not empty",new Object[0]);
                }

                onComboAllChannelNotify("weekstar_broadcast", -1, -1, -1, -1,chId, 6, sendNick,0L,extendInfo);
            }

            // The default or cached drawable is sized 16 x 16 dp before its spans are set.
            drawable.setBounds(0, 0, width, height);
            while (matcher.find()) {
                txt.setSpan(new ImageSpan(drawable, DynamicDrawableSpan.ALIGN_BOTTOM), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }else {
            if(!Logger2.noDebug()){
                Logger2.debug("tester002", "[onWeekStarBrocastNotify],iconUrl empty::", new Object[0]);
            }
            onComboAllChannelNotify("weekstar_broadcast", -1, -1, -1, -1, chId, 6, sendNick, 0L, extendInfo);
        }
        return txt;
    }
}
