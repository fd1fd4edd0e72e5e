/*
 * Drives the live-room lamp effect for a viewer: taps and long presses from the shared touch layer
 * queue the viewer's own lamps, server lamp lists queue other viewers' lamps and post chat
 * notices, and server config maps lamp ids to image URLs. A HandlerThread created in onCreateView
 * runs lampDispatchRunnable, which plays one queued lamp per step into the atmosphere view and
 * always serves own lamps before others. The same thread runs a two-second timer that reports the
 * tap count. A separate TaskScheduler loop draws lamps pushed by uid through the machine queue.
 * Trial state for non-members moves through server responses, timers and popups, and layout
 * margins follow orientation, video state and web view width.
 */
package com.yy.mobile.ui.likelamp;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.HandlerThread;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.util.ArrayMap;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.liveapi.webview.WebViewEventAdapter;
import com.yy.mobile.richtext.MedalRules;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.likelamp2.LikeLampManager;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.likelamp.core.ILikeLampClient;
import com.yy.mobile.ui.likelamp.core.LampConfigInfo;
import com.yy.mobile.ui.likelamp.core.LikeLampInfo;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.likelamp.ui.AtmosphereView;
import com.yy.mobile.ui.likelamp.ui.AtmosphereViewForTexture;
import com.yy.mobile.ui.likelamp.ui.IAtmosphereView;
import com.yy.mobile.ui.likelamp.ui.LongPressSelectController;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.publicchat.SongChooseTailManager;
import com.yy.mobile.ui.touch.TouchComponent;
import com.yy.mobile.ui.touch.uicore.ITouchComponentClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.utils.CommonWebPopupComponent;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.ui.utils.DimenUtil;
import com.yy.mobile.ui.widget.CenteredImageSpan;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.DeviceUtil;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.revenue.ChannelRevenueConstant;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.paosao.PaoSaoUtil;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.TrueLoveInfo;
import com.garvato.core.utils.IHandlerCore;
import com.garvato.core.webview.IWebViewClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class LikeLampComponent extends Component implements ILikeLampComponentBehavior {

    public static final String RENEW_FRAGMENT_TAG = "LIKELAMP_RENEW_FRAGMENT_TAG";

    public static final String EXTRA_IS_GUEST = "extra_is_guest";

    /**
     * These are preference key prefixes. Each is joined with the uid, and KEY_TODAY_SHOWN gets
     * todayDate in front of the uid, so the flags are kept per user and, where dated, per day.
     */
    public static final String KEY_TODAY_SHOWN = "TODAY_SHOWN_PERF";//当天是否展示过引导
    public static final String KEY_GUIDE_CLICKED = "GUIDE_CLICKED_PERF";//是否点击过引导
    public static final String KEY_GUIDE_FIRST_MONTH_CLICK = "GUIDE_FIRST_MONTH_CLICK";//是否已展示过会员亮灯引导
    public static final String KEY_GUIDE_FIRST_OTHER_MONTH_CLICK = "GUIDE_FIRST_OTHER_MONTH_CLICK";//是否已展示过普通亮灯引导
    /**
     * This is the period of periodicReportRunnable, which batches taps into one report every 2000
     * ms. The pace of lamp playback comes from getLampDelay instead.
     */
    private static final int SELF_LAMP_INTERVAL_MS = 2000;
    /**
     * Own taps beyond 5 still raise selfLampCount for reporting but queue no more plays. Lamp
     * lists from other viewers stop being accepted once 30 plays are owed. MAX_MONTH_PAY_LAMPS
     * limits how many free other-viewer lamps are drawn while an active lamp effect runs.
     */
    private static final int MAX_PENDING_SELF_LAMPS = 5;
    private static final int MAX_PENDING_OTHER_LAMPS = 30;
    private static final int MAX_MONTH_PAY_LAMPS = 8;
    /**
     * Prefix of a per-user preference keyed with todayDate. It marks that today's first-lamp
     * statistic has already been sent.
     */
    public static final String KEY_LAMP_TODAY_REPORT = "PREF_LAMP_TODAY_REPORT";
    /**
     * Static and shared: onCreate overwrites key1 with the current top channel id for every user
     * of this property.
     */
    public static final Property statProperty = new Property();
    /**
     * Preference key for lampConfVersion. onDestroy writes it and onCreate reads it back.
     */
    public static final String KEY_LAMP_CONF_VER = "pref_lamp_conf_ver";

    private ViewGroup lampContainer;
    private RelativeLayout lampLayout;
    /**
     * Built once and kept across view recreation. onCreateView creates it only when null and
     * attaches it only when it has no parent.
     */
    private IAtmosphereView atmosphereView;
    public LikeLampManager likeLampManager;
    private boolean isGuest;
    private boolean isMonthPayUser;
    private boolean isResumed;
    private boolean isGiftQuickLayoutVisible;
    private boolean isVideoNormal = true;
    private int webViewWidth;
    /**
     * isLampActive and isFlashing are set together by onLampActive and cleared by their own
     * delayed runnables, so flashing lasts one second longer than the effect.
     */
    private boolean isLampActive;
    private boolean isVideoLive;
    private boolean isFlashing;
    private int monthLampCount; //光效期间显示的他人亮灯数量
    private String activeLampImg;
    private String lampConfVersion = ""; //亮灯配置版本号
    private HandlerThread handlerThread;
    /**
     * Handler on handlerThread's looper. All dispatch, report and effect runnables run here, not
     * on the main thread.
     */
    private UiHandler workHandler;
    /**
     * The three cubic bitmaps drawn at random by flashRunnable. The array stays null when the
     * activity was not valid in onCreate.
     */
    private Bitmap[] lampBitmaps;
    /**
     * Recomputed in onResume and used as part of the daily preference keys.
     */
    private String todayDate;// yyyy-MM-dd 当天日期
    private int screenWidth;//屏幕宽度
    private ViewGroup decorView;

    private Context appContext;
    private LongPressSelectController longPressController;// 长按事件分发
    private CommonWebPopupComponent trialPopup;

    private ViewGroup overlayContainer;

    /**
     * Taps since the last report. reportLamps sends this count and resets it to zero.
     */
    private int selfLampCount = 0;//点亮多少灯
    /**
     * pendingSelfLamps and pendingOtherLamps count plays still owed by lampDispatchRunnable. They
     * are volatile because taps and events add to them while the worker thread consumes them.
     */
    private volatile int pendingSelfLamps = 0;//按照队列播放灯
    private volatile int pendingOtherLamps = 0;

    /**
     * True until the first report is sent, and set true again by resetState on each channel join.
     */
    private boolean isFirstReport = true;//点灯上报

    /**
     * Prevents lampDispatchRunnable from being posted twice. Whoever posts it sets the flag, the
     * runnable clears it when both counters reach zero, and onPause resets it.
     */
    private volatile boolean isDispatching = false;
    private int lampCounter = 0;

    /**
     * lampIdToImg maps lamp id to image URL and is rebuilt on each config. imgToReportId is keyed
     * by image URL and holds only configs with a non-empty report id.
     */
    private HashMap<String, String> lampIdToImg = new HashMap();
    private ArrayMap<String, String> imgToReportId = new ArrayMap();
    /**
     * Holds one entry per play of another viewer's lamp, so an info with times 3 appears three
     * times. The dispatcher polls entries from the head.
     */
    private LinkedList<LikeLampInfo> lampInfoQueue = new LinkedList<LikeLampInfo>();
    /**
     * The currently chosen member lamp. It is set from config, preferences or onSelectedIdChanged,
     * and stays empty until a config arrives.
     */
    private String selectedLampImg = "";
    private String selectedLampId = "";

    /**
     * True while a trial runs. Members and trial users share the member lamp path in dispatch,
     * reporting and the long-press menu.
     */
    private boolean isTrialActive = false;

    //免费亮灯配置列表
    private List<LampConfigInfo> freeMeLamps = new ArrayList<LampConfigInfo>();
    /**
     * Free lamp configs split by type free_me and free_other. pickFreeMeImg and pickFreeOtherImg
     * pick from these lists at random.
     */
    private List<LampConfigInfo> freeOtherLamps = new ArrayList<LampConfigInfo>();
    /**
     * Uids pushed by addLampByMachine, newest at the head, capped at 50 entries.
     */
    private LinkedList<String> machineLampQueue = new LinkedList<String>();

    /**
     * -1 means no pending trial action. componentOnClick acts on 1 or 2 and then returns it to -1,
     * and showTrialEnd also sets it to -1.
     */
    private int tryState = -1; //1-开始试用，2-试用结束
    /**
     * A self-rescheduling loop on TaskScheduler. It books its next run 300 to 400 ms ahead before
     * polling, so it keeps running while the queue is empty until onPause removes it. The sentinel
     * "no" from pollMachineLamp means there is nothing to draw.
     */
    private Runnable machineLampRunnable = new Runnable() {
        @Override
        public void run() {
            TaskScheduler.getInstance().schedule(machineLampRunnable, Double.valueOf(Math.random() * 100 + 300).longValue());
            String lamp = pollMachineLamp();
            if (!"no".equals(lamp)) {
                if (atmosphereView != null) {
                    atmosphereView.addLamp(true, lamp, true);
                }
            }
        }
    };

    /**
     * 会员亮灯亮灯缓存队列每隔一段时间判断是否需要触发其他亮灯
     */
    private Runnable lampDispatchRunnable = new Runnable() {
        @Override
        public void run() {
            // Plays one lamp per run. Own lamps always go first, so other viewers' lamps only
            // advance when no own lamp is pending.
            if (pendingSelfLamps > 0) {
                // Members and trial users play the selected lamp. The first such play per uid sets
                // a preference flag and shows the guide popup through getHandler() rather than
                // from this worker thread.
                if (isMonthPayUser || isTrialActive) {
                    if (!PrefUtil.getInstance().getBoolean(KEY_GUIDE_FIRST_MONTH_CLICK + LoginUtil.getUid(), false)) {
                        PrefUtil.getInstance().putBoolean(KEY_GUIDE_FIRST_MONTH_CLICK + LoginUtil.getUid(), true);
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                showFirstMonthGuide();
                            }
                        }, 0);
                    }
                    String reportId = imgToReportId.get(selectedLampImg);
                    if (!StringUtil.isEmpty(reportId)) {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51016", reportId, statProperty);//上报会员亮灯统计
                    }
                    // Type 2 is the form repeatLampRunnable uses while the active effect shows
                    // this same image. Otherwise the lamp is drawn as an ordinary own member lamp.
                    if (isLampActive && selectedLampImg.equals(activeLampImg)) {
                        atmosphereView.addLamp(selectedLampImg, 2);
                    } else {
                        atmosphereView.addLamp(true, selectedLampImg, true);
                    }
                } else {
                    // Non-members get a random free_me image, which is null when no such config is
                    // loaded.
                    String freeMeImg = pickFreeMeImg();
                    atmosphereView.addLamp(true, freeMeImg, false);
                }
                pendingSelfLamps--;
            } else if (pendingOtherLamps > 0) {
                // Paid entries look up their image through sourceStr in lampIdToImg. Anything
                // else, including a null poll from an empty queue, falls to the free branch.
                LikeLampInfo info = lampInfoQueue.poll();
                if (info != null && "1".equals(info.isMonthPayLamp)) {

                    String lampImg = lampIdToImg.get(info.sourceStr); //点亮会员亮灯
                    if (isLampActive && lampImg != null && lampImg.equals(activeLampImg)) {
                        atmosphereView.addLamp(lampImg, 2);
                    } else {
                        atmosphereView.addLamp(false, lampImg, true);
                    }
                } else {
                    // While an effect is active, only 8 free other-viewer lamps are drawn. Further
                    // plays are skipped but still counted down below. stopLampRunnable resets
                    // monthLampCount.
                    if (isLampActive && monthLampCount < MAX_MONTH_PAY_LAMPS) { //统计光效期间的亮灯数量
                        String freeOtherImg = pickFreeOtherImg();
                        atmosphereView.addLamp(false, freeOtherImg, false);
                        monthLampCount++;
                    }
                    if (!isLampActive) {
                        String freeOtherImg = pickFreeOtherImg();
                        atmosphereView.addLamp(false, freeOtherImg, false);
                    }
                }
                pendingOtherLamps--;
            }
            // Re-posts itself until both counters drain: 400 to 500 ms apart unless envType is 2,
            // then 350 to 450 ms. It then clears isDispatching so the next enqueue restarts it.
            if (pendingSelfLamps > 0 || pendingOtherLamps > 0) {
                workHandler.postDelayed(lampDispatchRunnable, getLampDelay(AppConfig.getInstance().envType != 2));
            } else {
                isDispatching = false;
            }
        }
    };

    /**
     * Runs every 2000 ms on the worker thread from onCreateView until the handler is cleared.
     * reportLamps does nothing when there were no taps.
     */
    private Runnable periodicReportRunnable = new Runnable() { //统计点亮次数
        @Override
        public void run() {
            reportLamps();
            workHandler.postDelayed(periodicReportRunnable, SELF_LAMP_INTERVAL_MS);
        }
    };

    /**
     * onLampActive posts this after the effect duration. Clearing isLampActive also stops
     * repeatLampRunnable at its next run.
     */
    private Runnable stopLampRunnable = new Runnable() {
        @Override
        public void run() {
            workHandler.removeCallbacks(this);
            isLampActive = false;
            monthLampCount = 0; //光效结束，重置计数
        }
    };

    /**
     * Fires one second after stopLampRunnable, which lets flashRunnable stop rescheduling itself.
     */
    private Runnable stopFlashRunnable = new Runnable() {
        @Override
        public void run() {
            workHandler.removeCallbacks(this);
            isFlashing = false;
        }
    };

    /**
     * Draws a random one of the three bitmaps every 200 ms while isFlashing. The removeCallbacks
     * at the start keeps at most one copy queued.
     */
    Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            workHandler.removeCallbacks(this);
            atmosphereView.addLamp(lampBitmaps[(int) Math.floor(Math.random() * lampBitmaps.length)]);
            if (isFlashing) {
                workHandler.postDelayed(this, 200);
            }
        }
    };

    /**
     * Redraws the active effect image as type 2 every 200 to 400 ms while isLampActive.
     */
    Runnable repeatLampRunnable = new Runnable() {
        @Override
        public void run() {
            workHandler.removeCallbacks(this);
            if (!TextUtils.isEmpty(activeLampImg)) {
                atmosphereView.addLamp(activeLampImg, 2);
            }
            if (isLampActive) {
                workHandler.postDelayed(this, Double.valueOf(Math.random() * 200 + 200).longValue());
            }
        }
    };

    /**
     * Handles the trial timeout. If the trial is running it shows the end popup at once. Otherwise
     * it sets tryState to 2, so the next tap in componentOnClick shows the popup.
     */
    private Runnable tryEndRunnable = new Runnable() {
        @Override
        public void run() { //试用结束
            if (isTrialActive) {
                showTrialEnd();
            } else {
                tryState = 2;
            }
        }
    };

    /**
     * onLikeLampTryRsp type 1 posts this after the cool time. It marks that the next tap should
     * request a trial upload.
     */
    private Runnable tryStateRunnable = new Runnable() {
        @Override
        public void run() {
            tryState = 1;
        }
    };

    /**
     * Queues the uid for the machine loop instead of drawing at once, so bursts are drawn spaced
     * out.
     */
    @CoreEvent(value = ILikeLampClient.class)
    public void addLampByMachine(String uid) {
        enqueueMachineLamp(uid);
    }

    /**
     * Draws immediately and bypasses machineLampQueue.
     */
    @CoreEvent(value = ILikeLampClient.class)
    public void addLampByMachineAuto(String uid) {
        if (atmosphereView != null) {
            atmosphereView.addLamp(true, uid, true);
        }
    }

    /**
     * Synchronized together with pollMachineLamp so adds and polls on the shared queue don't
     * interleave. The newest uid goes first, and the oldest is dropped once the size reaches 51.
     * For example, 50 queued plus one new makes 51, which is trimmed back to 50.
     */
    private synchronized void enqueueMachineLamp(String uid) {
        machineLampQueue.addFirst(uid);
        if (machineLampQueue.size() >= 51) {
            machineLampQueue.removeLast();
        }
    }

    /**
     * Takes the head, which is the most recently added uid, or returns the sentinel "no" when the
     * queue is empty.
     */
    private synchronized String pollMachineLamp() {
        String curUid;
        if (machineLampQueue.size() != 0) {
            if (!Logger2.isDisabled()) {
                Logger2.debug(this, "current list is :" + machineLampQueue.size());
            }
            curUid = machineLampQueue.poll();
        } else {
            curUid = "no";
        }
        return curUid;
    }

    /**
     * Shows a full-screen focusable popup unless another guide is showing. Its button only
     * dismisses it.
     */
    private void showFirstMonthGuide() {
        if (!UiUtils.isInGuide()) {
            final View contentView = View.inflate(getActivity(), R.layout.guide_lamplike_first_month_layout, null);
            final PopupWindow popupWindow = new PopupWindow(contentView,
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setFocusable(true);
            contentView.findViewById(R.id.lamplike_month_guide_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
            popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
        }
    }

    /**
     * Random delay between dispatch steps: 400 to 500 ms when isSlow, else 350 to 450 ms. Every
     * caller passes envType != 2 as isSlow.
     */
    long getLampDelay(boolean isSlow) {
        return isSlow ? (long) (Math.random() * 100 + 400) : (long) (Math.random() * 100 + 350);
    }

    /**
     * Factory that stores the guest flag in the arguments, so the flag survives fragment
     * recreation.
     */
    public static LikeLampComponent newInstance(boolean isGuest) {
        LikeLampComponent component = new LikeLampComponent();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_GUEST, isGuest);
        component.setArguments(args);
        return component;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appContext = getContext();
        // Arguments take precedence. Saved state is read only when arguments are missing, and then
        // holds the value written by onSaveInstanceState.
        if (this.getArguments() != null) {
            isGuest = this.getArguments().getBoolean(EXTRA_IS_GUEST);
        } else if (savedInstanceState != null) {
            isGuest = savedInstanceState.getBoolean(EXTRA_IS_GUEST);
        }
        // statProperty is static, so this sets key1 for every user of the property.
        statProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelCore().getCurrentChannel().topSid));
        if (ICoreManagerBase.getChannelCore().getCurrentChannel() != null) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestLampConfig(ICoreManagerBase.getChannelCore().getCurrentChannel().topSid);
        }

        likeLampManager = LikeLampManager.getInstance();

        // Membership is read once here and refreshed later by onUserLampState.
        isMonthPayUser = ICoreManagerBase.getCore(LikeLampCore.class).isMonthPay();
        if (checkActivityValid()) {
            lampBitmaps = new Bitmap[]{BitmapFactory.decodeResource(getResources(), R.drawable.icon_cubic_pink),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_cubic_yellow),
                    BitmapFactory.decodeResource(getResources(), R.drawable.icon_cubic_light_blue)};
        }

        // Restores the config version persisted in onDestroy, so onLampRsp refetches config only
        // when the server version differs.
        String ver = PrefUtil.getInstance().getString(KEY_LAMP_CONF_VER);
        if (!StringUtil.isEmpty(ver)) {
            lampConfVersion = ver;
        }
        screenWidth = DensityUtil.getScreenWidth(appContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        lampContainer = (ViewGroup) inflater.inflate(R.layout.fragment_like_lamp, container, false);
        if (atmosphereView == null) {
            // A texture-based atmosphere view is used for one device model on Android 4.3
            // (JELLY_BEAN_MR2). All other devices use AtmosphereView.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2 && "R7007".equals(Build.MODEL)) {
                atmosphereView = new AtmosphereViewForTexture(appContext);
            } else {
                atmosphereView = new AtmosphereView(appContext);
            }
        }
        // Attaches the atmosphere view only once. It sits in a 40x240 dp RelativeLayout pinned
        // bottom-right, which is added straight to the window decor view with a 44 dp bottom
        // margin, so it draws above the fragment's own layout.
        if (((View) atmosphereView).getParent() == null) {
            decorView = (ViewGroup) getActivity().getWindow().getDecorView();
            lampLayout = new RelativeLayout(appContext);

            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) DensityUtil.dipToPx(40, appContext),
                    (int) DensityUtil.dipToPx(240, appContext));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            lampLayout.addView((View) atmosphereView, layoutParams);

            RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            relativeLayoutParams.bottomMargin = DimenUtil.dip2px(appContext, 44.0F);//刷新常规布局，显示点亮
            decorView.addView(lampLayout, relativeLayoutParams);

            // The returned container starts at 100x240 dp with a 44 dp bottom margin.
            // updateLayoutMargins later replaces these params.
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams((int) DensityUtil.dipToPx(100, appContext),
                    (int) DensityUtil.dipToPx(240, appContext));
            frameLayoutParams.bottomMargin = DimenUtil.dip2px(appContext, 44.0F);
            lampContainer.setLayoutParams(frameLayoutParams);
        }

        // Applies the default web view width. This also runs updateLayoutMargins for the current
        // orientation.
        webviewwidth(ChannelRevenueConstant.DEFAULT_WEBVIEW_WIDTH);

        // Creates a new worker thread for each view. onDestroyView quits it, and posts to a
        // handler whose looper has quit are not run.
        handlerThread = new HandlerThread("LikeLampHandlerThread");
        handlerThread.start();
        Looper looper = handlerThread.getLooper();
        workHandler = new UiHandler(looper);
        workHandler.postDelayed(periodicReportRunnable, SELF_LAMP_INTERVAL_MS); //开启定时统计点亮次数

        // 设置全屏滑动和点亮
        if (getActivity() != null && getActivity().getSupportFragmentManager() != null) {
            // Registers with the shared touch component found by tag. Without it, taps never reach
            // componentOnClick.
            TouchComponent touchComponent = (TouchComponent) getActivity().getSupportFragmentManager().findFragmentByTag("basic_live_touch_component");
            if (touchComponent != null) {
                touchComponent.setTouchListener(this);
                touchComponent.setTouchClickable(true);
            }
        }

        longPressController = new LongPressSelectController(getActivity(), getHandler());
        // Lamps start fully transparent when touch is disabled in ITouchCore.
        if (!ICoreManagerBase.getCore(ITouchCore.class).isTouchEnabled()) {
            atmosphereView.setAlphaFactor(0.0f);
        } else {
            atmosphereView.setAlphaFactor(1.0f);
        }
        return lampContainer;
    }

    @Override
    public void onComponentHiddenChanged(boolean hidden) {
        // Passes !hidden as the orientation flag, so showing the component takes the portrait
        // branch and hiding it takes the landscape branch.
        super.onComponentHiddenChanged(hidden);
        updateLayoutMargins(!hidden);
    }

    /**
     * Gives the returned container and the decor-level lamp layout the same right and bottom
     * margins. Returns early until onCreateView has built both.
     */
    private void updateLayoutMargins(boolean isPortrait) {
        if (lampContainer == null || lampLayout == null) {
            return;
        }
        FrameLayout.LayoutParams frameLayoutParams = (FrameLayout.LayoutParams) lampLayout.getLayoutParams();
        // In landscape the lamps sit flush right. The bottom margin rises to 90 dp while the quick
        // gift bar is visible and is 44 dp otherwise.
        if (!isPortrait) {
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams((int) DensityUtil.dipToPx(100, appContext),
                    (int) DensityUtil.dipToPx(240, appContext));
            containerParams.gravity = Gravity.RIGHT;
            containerParams.rightMargin = 0;
            containerParams.bottomMargin = isGiftQuickLayoutVisible ? (int) DensityUtil.dipToPx(90, appContext) : (int) DensityUtil.dipToPx(44, appContext);
            //横屏FrameLayout点亮
            if (lampContainer.getParent() != null) {
                lampContainer.setLayoutParams(containerParams);
            }
            frameLayoutParams.rightMargin = 0;
            frameLayoutParams.bottomMargin = isGiftQuickLayoutVisible ? (int) DensityUtil.dipToPx(90, appContext) : (int) DensityUtil.dipToPx(44, appContext);
            lampLayout.setLayoutParams(frameLayoutParams);
        } else {
            FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams((int) DensityUtil.dipToPx(100, appContext),
                    (int) DensityUtil.dipToPx(240, appContext));
            containerParams.gravity = Gravity.RIGHT;
            // 宽屏且有网页时，点亮区域让出网页宽度
            boolean alignToWebView = screenWidth >= 750 && ((isVideoNormal && !isVideoLive) || (!isVideoNormal)) && webViewWidth != 0;
            // alignToWebView holds when screenWidth is at least 750, the video is not normal style
            // or not live, and a web view width is known. For example, screenWidth 1080, normal
            // style, not live and webViewWidth 300 give a 300 right margin.
            if (alignToWebView) {
                containerParams.rightMargin = webViewWidth;
                frameLayoutParams.rightMargin = webViewWidth;
            } else {
                containerParams.rightMargin = 0;
                frameLayoutParams.rightMargin = 0;
            }
            // Both branches set a 44 dp bottom margin, so in portrait the gift bar does not move
            // the lamps.
            if (isGiftQuickLayoutVisible && alignToWebView) {
                containerParams.bottomMargin = (int) DensityUtil.dipToPx(44, appContext);//刷新竖屏礼物条布局，显示点亮
                frameLayoutParams.bottomMargin = (int) DensityUtil.dipToPx(44, appContext);
            } else {
                containerParams.bottomMargin = (int) DensityUtil.dipToPx(44, appContext);//刷新竖屏常规布局，显示点亮
                frameLayoutParams.bottomMargin = (int) DensityUtil.dipToPx(44, appContext);
            }
            //竖屏FrameLayout点亮
            if (lampContainer.getParent() != null) {
                lampContainer.setLayoutParams(containerParams);
            }
            //竖屏RelativeLayout点亮
            lampLayout.setLayoutParams(frameLayoutParams);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(EXTRA_IS_GUEST, isGuest);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Restarts the atmosphere view and the machine loop, both of which onPause stopped.
        if (atmosphereView != null) {
            atmosphereView.onResume();
            if (machineLampRunnable != null) {
                TaskScheduler.getInstance().schedule(machineLampRunnable, 0);
            }
        }

        // Asks the server for the trial state. The answer arrives in onLikeLampTryRsp.
        if (ICoreManagerBase.getChannelCore().getCurrentChannel() != null && isLogined()) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestTry(LoginUtil.getUid());//清除状态
        }

        // Recomputed on each resume so the daily preference keys follow the current date.
        todayDate = DateFormats.getFormat("yyyy-MM-dd").format(new Date());

    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;

        // Discards owed plays, so the next tap or lamp list restarts dispatch from zero. The
        // worker handler and its report timer keep running.
        pendingSelfLamps = 0;
        pendingOtherLamps = 0;
        isDispatching = false;

        if (atmosphereView != null) {
            atmosphereView.onPause();
        }
        if (machineLampRunnable != null) {
            TaskScheduler.getInstance().removeCallbacks(machineLampRunnable);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (longPressController != null) {
            longPressController.release();//中断长按菜单
        }
        longPressController = null;
        // Quitting the thread stops all worker runnables, and the handler queue is cleared as
        // well. atmosphereView stays referenced for a later onCreateView.
        handlerThread.quit();
        handlerThread = null;
        if (workHandler != null) {
            workHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        // Persisted before super.onDestroy so the next instance starts from the latest config
        // version.
        PrefUtil.getInstance().putString(KEY_LAMP_CONF_VER, lampConfVersion);
        super.onDestroy();
        if (likeLampManager != null) {
            likeLampManager.destroy();
            likeLampManager = null;
        }
        if (periodicReportRunnable != null && workHandler != null) {
            workHandler.removeCallbacks(periodicReportRunnable);
        }
        appContext = null;
    }

    /**
     * touch事件监听(单击)
     *
     * @param view
     */
    @Override
    public void componentOnClick(View view) {
        // Each tap notifies red packet clients and queues an own lamp. For guest non-members it
        // also acts on the trial state: 1 uploads a trial request and 2 shows the end popup.
        ICoreManagerBase.notifyClients(IRedPacketClient.class, "componentOnClick");
        selfLampQueue();

        if (isGuest && !isMonthPayUser && tryState != -1) {
            if (tryState == 1) {
                ICoreManagerBase.getCore(LikeLampCore.class).requestTryUpload(LoginUtil.getUid());
                tryState = -1;
            } else if (tryState == 2) {
                showTrialEnd();
            }
        }
    }

    /**
     * touch事件监听(长按)
     */
    @Override
    public boolean componentOnLongClick(View view) {
        // Returns false so the view-level long click is not consumed. The MotionEvent overload
        // below shows the menu.
        return false;
    }

    @Override
    public void componentOnLongClick(MotionEvent event) {
        // The lamp selection menu is shown only to logged-in guests who are members or in a trial,
        // and not while a guide is up.
        if (isLogined() && (isMonthPayUser || isTrialActive) && isGuest && longPressController != null && !UiUtils.isInGuide()) {
            longPressController.showMenu(event);
        }
    }

    /**
     * Only logged-in guests queue lamps. Every tap counts for reporting, but at most 5 plays are
     * queued; for example, 7 fast taps give selfLampCount 7 and pendingSelfLamps 5. Posts the
     * dispatcher if it is idle.
     */
    private void selfLampQueue() {
        if (isLogined() && isGuest) {
            selfLampCount++;
            if (pendingSelfLamps < MAX_PENDING_SELF_LAMPS) {
                pendingSelfLamps++;
            }
            if (!isDispatching) {
                isDispatching = true;
                workHandler.postDelayed(lampDispatchRunnable, getLampDelay(AppConfig.getInstance().envType != 2));
            }
        }
    }

    /**
     * 点亮上报
     */
    private void reportLamps() {
        // Runs on the worker thread every 2000 ms. With no network, taps accumulate into the next
        // report.
        if (isNetworkAvailable() && selfLampCount> 0 && isLogined()) {
            String lampType = "0";// 点亮的类型 0
            // Members and trial users report the selected lamp id as the type. Everyone else
            // reports 0.
            if (isMonthPayUser || isTrialActive) {
                lampType = selectedLampId != null ? selectedLampId : "0";
            }

            String extendInfo = buildExtInfo();

            if (!Logger2.isDisabled()) Logger2.debug(this, "extendInfo=" + extendInfo);

            // The fan report needs user info for the nickname. A batch of 3 or more taps also
            // notifies onSendLamp.
            if (ICoreManagerBase.getUserCore().getUserInfo() != null) {
                ICoreManagerBase.getCore(LikeLampCore.class).sendFanReport(LoginUtil.getUid(), ICoreManagerBase.getUserCore().getUserInfo().nickName,
                        isFirstReport, selfLampCount, "0", isMonthPayUser || isTrialActive, lampType,
                        DeviceUtil.getDeviceId(appContext), false, extendInfo);
                if (selfLampCount >= 3) {
                    ICoreManagerBase.notifyClients(ILikeLampClient.class, "onSendLamp", selfLampCount);
                }
            }

            //数据上报至大数据
            long sid = ICoreManagerBase.getChannelCore().getCurrentUid();
            // The second report uses getCurrentUid from the channel core, and it is sent even when
            // user info is missing.
            LikeLampCore likeLampCore = ICoreManagerBase.getCore(LikeLampCore.class);
            likeLampCore.sendLampReport(sid, selfLampCount);

            // The count is reset only after a send, so taps are kept until a report actually goes
            // out.
            isFirstReport = false;
            selfLampCount = 0;
        }
    }

    private boolean isTodayReported(long uid) {
        // Reads the per-user flag for today's date. One flag covers both the normal and the member
        // first-lamp statistic.
        return PreferenceUtil.getUserPrefs(uid).getBoolean(KEY_LAMP_TODAY_REPORT + todayDate, false);
    }

    /**
     * 会员点亮日志
     */
    @CoreEvent(value = ILikeLampClient.class)
    public void onLampRsp(List<LikeLampInfo> infos) {
        // Listeners are notified before the filters below. When the first info's config version
        // differs from the stored one, the version is updated and config is refetched.
        if (infos != null && isResumed) {
            ICoreManagerBase.notifyClients(ILikeLampClient.class, "onRecieveLampList", infos);
            if (infos.size() > 0) {
                if (!lampConfVersion.equals(infos.get(0).lampConfVer)) {
                    lampConfVersion = infos.get(0).lampConfVer;
                    ICoreManagerBase.getCore(LikeLampCore.class).requestLampConfig(ICoreManagerBase.getChannelCore().getCurrentChannel().topSid);
                }
            }
        }
        // Lists are ignored while paused or while 30 other-viewer plays are already owed.
        if (infos == null || !isResumed || pendingOtherLamps >= MAX_PENDING_OTHER_LAMPS) {
            return;
        }

        long myUid = LoginUtil.getUid();
        for (LikeLampInfo info : infos) {
            // For the viewer's own first lamp, one of two statistic ids is sent, at most once per
            // day per user.
            if (info.isFirst == 1 && info.isMonthPayLamp != null && info.isMonthPayLamp.equals("0") && info.fansUid == myUid) {
                // 点亮了 第一次上报 uid 0019
                if (!isTodayReported(myUid)) {
                    PreferenceUtil.getUserPrefs(myUid).putBoolean(KEY_LAMP_TODAY_REPORT + todayDate, true);//当天第一次上报
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51010", "0019", statProperty);//普通亮灯，当天第一次
                }
            } else if (info.isFirst == 1 && info.isMonthPayLamp != null && info.isMonthPayLamp.equals("1") && info.fansUid == myUid) {
                // 点亮了 第一次上报 uid 0020
                if (!isTodayReported(myUid)) {
                    PreferenceUtil.getUserPrefs(myUid).putBoolean(KEY_LAMP_TODAY_REPORT + todayDate, true);//当天第一次上报
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51010", "0020", statProperty);//会员亮灯，当天第一次
                }
            }
            // First lamps that are paid or flagged for screen get a chat notice. The literal word
            // lampIcon in its text is later replaced by an image span.
            if (info.isFirst == 1 && ("1".equals(info.isMonthPayLamp) || info.isShowOnScreen == 1)) {
                LikeLampChannelMessage message = new LikeLampChannelMessage();
                if (ICoreManagerBase.getChannelCore().getCurrentChannel() != null) {
                    message.sid = ICoreManagerBase.getChannelCore().getCurrentChannel().topSid;
                }
                message.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
                message.priority = 1;
                message.uid = info.fansUid;//点灯人
                parseExtInfo(info.extInfo, message);
                message.nickname = info.fansNick;
                message.text = " 点亮了 " + "lampIcon";
                String str = message.getFormatNick() + " " + message.text; //人头和内容
                message.spannable = new SpannableStringBuilder(str);

                // Paid notices color the verb segment. If no lamp is selected they use the
                // atmosphere view's local pay drawable; otherwise they load this client's
                // selectedLampImg from its URL. The message is posted only once a drawable is
                // available.
                if ("1".equals(info.isMonthPayLamp)) {
                    message.isPaidLikeLamp = true;
                    int start = str.indexOf(" 点亮了 ");
                    if (message.spannable != null && start > -1) {
                        message.spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")),
                                start, start + " 点亮了 ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (TextUtils.isEmpty(selectedLampImg)) {
                        BitmapDrawable bd = atmosphereView.getLocalPay();
                        if (bd != null) {
                            setLampIconDrawable(str, bd, message);
                            ICoreManagerBase.getChannelCore().addChannelMessage(message);
                        }
                    } else {
                        setLampIconFromUrl(R.drawable.bottle, (int) DensityUtil.dipToPx(18, appContext),
                                (int) DensityUtil.dipToPx(18, appContext), str,
                                selectedLampImg, message, info.fansNick.length());
                    }
                } else { //普通亮灯
                    // Normal notices use a fixed 18 dp local icon and are posted only when it is
                    // created.
                    message.isPaidLikeLamp = false;
                    int start = str.indexOf(" 点亮了 ");
                    if (message.spannable != null && start > -1) {
                        message.spannable.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")),
                                start, start + " 点亮了 ".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    BitmapDrawable bd = BitmapDrawables.createDrawable((int) DensityUtil.dipToPx(18, appContext), (int) DensityUtil.dipToPx(18, appContext), R.drawable.icon_like_test);
                    if (bd != null) {
                        setLampIconDrawable(str, bd, message);
                        ICoreManagerBase.getChannelCore().addChannelMessage(message);
                    }
                }
            }

            // Each other-viewer lamp adds info.times plays. When the count reaches 30 it is
            // clamped and the remaining infos are skipped; for example, 25 owed plus times 8 gives
            // 33, which is set to 30.
            if (info.fansUid != myUid) {
                pendingOtherLamps += info.times;
                for (int i = 0; i < info.times; i++) {
                    lampInfoQueue.add(info);
                }
                if (!isDispatching) { //开始分发
                    isDispatching = true;
                    workHandler.postDelayed(lampDispatchRunnable, getLampDelay(AppConfig.getInstance().envType != 2));
                }
                if (pendingOtherLamps >= MAX_PENDING_OTHER_LAMPS) {
                    pendingOtherLamps = MAX_PENDING_OTHER_LAMPS;
                    break;
                }
            }
        }
    }

    /**
     * Clears per-channel counters, effect flags and layout inputs. The own tap count, the queues
     * and the trial state are kept.
     */
    private void resetState() {
        isFirstReport = true;
        pendingSelfLamps = 0;
        pendingOtherLamps = 0;
        isGiftQuickLayoutVisible = false;
        webViewWidth = 0;
        isLampActive = false;
        isFlashing = false;
        monthLampCount = 0; //重置光效期间亮灯计数
        isVideoLive = false;
        isVideoNormal = true;
    }

    /**
     * 进入频道成功
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Pausing then resuming restarts the atmosphere view for the new channel before its lamp
        // config is requested.
        resetState();
        if (atmosphereView != null) {
            atmosphereView.onPause();
            atmosphereView.onResume();
            atmosphereView.setLocalPayIndex();
        }

        //重新请求点亮数据
        if (ICoreManagerBase.getChannelCore().getCurrentChannel() != null) {
            ICoreManagerBase.getCore(LikeLampCore.class).requestLampConfig(channelInfo.topSid);
        }

        updateLayoutMargins(isPortrait());
    }

    @Override
    public void addLamp() {
        selfLampQueue();
    }

    /**
     * Returns true at most once per uid, because a true result writes the flag that blocks later
     * calls. It also returns false for non-guests, after the guide was clicked, or when the guide
     * was already shown today.
     */
    public boolean shouldShowOtherGuide() {
        long uid = LoginUtil.getUid();
        if (isGuest && !PrefUtil.getInstance().getBoolean(KEY_GUIDE_FIRST_OTHER_MONTH_CLICK + uid, false)
                && !PrefUtil.getInstance().getBoolean(KEY_GUIDE_CLICKED + uid, false)
                && !PrefUtil.getInstance().getBoolean(KEY_TODAY_SHOWN + todayDate + uid, false)) {
            PrefUtil.getInstance().putBoolean(KEY_GUIDE_FIRST_OTHER_MONTH_CLICK + uid, true);
            return true;
        }
        return false;
    }

    /**
     * Applies the same clicked and daily checks as shouldShowOtherGuide, without the once-only
     * flag.
     */
    private boolean isMonthGuideEligible() {//用户是否符合引导条件
        long uid = LoginUtil.getUid();
        return isGuest && !PrefUtil.getInstance().getBoolean(KEY_GUIDE_CLICKED + uid, false)
                && !PrefUtil.getInstance().getBoolean(KEY_TODAY_SHOWN + todayDate + uid, false);
    }

    @CoreEvent(value = ILikeLampClient.class)
    public void onLampConfig(List<LampConfigInfo> list) {
        // Rebuilds both maps and the free lists from scratch, then picks the selected lamp.
        clearConfigs();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                lampIdToImg.put(list.get(i).id, list.get(i).imgurl);
                if (list.get(i).reportId != null && list.get(i).reportId.length() > 0) {
                    imgToReportId.put(list.get(i).imgurl, list.get(i).reportId);
                }
            }
        }
        classifyConfigs(list);

        // With no stored id, the core's default lamp is used, or else the first pay lamp. The
        // choice is not written to preferences.
        if (PrefUtil.getInstance().getString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid()) == null) {//初始化第一个id
            LampConfigInfo selected = ICoreManagerBase.getCore(LikeLampCore.class).getDefaultLamp();

            if (selected == null && ICoreManagerBase.getCore(LikeLampCore.class).getPayLamps().size() > 0) {
                selected = ICoreManagerBase.getCore(LikeLampCore.class).getPayLamps().get(0);
            }
            if (selected != null) {
                selectedLampId = selected.id;
                selectedLampImg = lampIdToImg.get(selectedLampId);
            }
        } else {//有设置目标id，判断当前轮播拿不拿得到
            // A stored id that is still in the config is kept. Otherwise the first quick lamp, or
            // failing that the first pay lamp, replaces it and is saved.
            selectedLampId = PrefUtil.getInstance().getString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid());
            if (lampIdToImg.containsKey(selectedLampId)) {
                selectedLampImg = lampIdToImg.get(selectedLampId);
            } else {//拿不到则拿第一个
                ArrayMap<Integer, LampConfigInfo> lampConfigMap = ICoreManagerBase.getCore(LikeLampCore.class).getQuickLamps();
                if (lampConfigMap.size() > 0) {//走组件内部自己的排序
                    selectedLampId = lampConfigMap.valueAt(0).id;
                    selectedLampImg = lampIdToImg.get(selectedLampId);
                } else {//走默认配置列表的排序
                    selectedLampId = ICoreManagerBase.getCore(LikeLampCore.class).getPayLamps().get(0).id;
                    selectedLampImg = lampIdToImg.get(selectedLampId);
                }
                PrefUtil.getInstance().putString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid(), selectedLampId);
            }
        }
    }

    /**
     * Collects only free_me and free_other types. Lamps of other types are reached through
     * lampIdToImg.
     */
    private void classifyConfigs(List<LampConfigInfo> list) {
        for (LampConfigInfo info : list) {
            switch (info.type) {
                case "free_me":
                    freeMeLamps.add(info);
                    break;
                case "free_other":
                    freeOtherLamps.add(info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces every lampIcon placeholder with the image at lampImg, bounded to w by h, then posts
     * the message. A cached drawable posts at once; otherwise the message is posted from the load
     * callback, which also caches the drawable. On a load error nothing is posted.
     */
    public void setLampIconFromUrl(int defaultLamp, int w, int h, String text, String lampImg, ChannelMessage channelMessage, int length) { //加载大灯左重要信息区的图片
        if (!StringUtils.isBlank(text)) {
            final SpannableStringBuilder sb = new SpannableStringBuilder(channelMessage.spannable == null ? text : channelMessage.spannable);
            // Match offsets come from text but are applied to sb, so text must be the same text the
            // message spannable was built from.
            final Matcher m = Pattern.compile("lampIcon").matcher(text);
            final ImageOptions imageOpts = new ImageOptions(w, h);

            final BitmapDrawable bd = ImageLoader.loadCachedDrawable(lampImg, imageOpts);
            if (bd == null) {
                ImageLoader.loadAsync(AppConfig.getInstance().getAppContext(), lampImg, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapDrawable bitmapDrawable = new BitmapDrawable(AppConfig.getInstance().getAppContext().getResources(), bitmap);
                            if (bitmapDrawable != null) {
                                bitmapDrawable.setBounds(0, 0, w, h);
                                while (m.find()) {
                                    sb.setSpan(new CenteredImageSpan(bitmapDrawable, 2.0F),
                                            m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                                channelMessage.spannable = sb;
                                ICoreManagerBase.getChannelCore().addChannelMessage(channelMessage);
                            }
                            ImageLoader.cacheDrawable(lampImg, bitmapDrawable, imageOpts);
                        }
                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            } else {
                bd.setBounds(0, 0, w, h);
                while (m.find()) {
                    sb.setSpan(new CenteredImageSpan(bd, 2.0F),
                            m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                channelMessage.spannable = sb;
                ICoreManagerBase.getChannelCore().addChannelMessage(channelMessage);
            }
        }
    }

    /**
     * Picks uniformly at random and returns null when no free_me config is loaded.
     */
    private String pickFreeMeImg() {
        Random r = new Random();
        if (freeMeLamps != null && freeMeLamps.size() > 0) {
            int index = r.nextInt(freeMeLamps.size());
            LampConfigInfo selected = freeMeLamps.get(index);
            if (selected != null) {
                return selected.imgurl;
            }
        }
        return null;
    }

    /**
     * Same as pickFreeMeImg, but for free_other configs.
     */
    private String pickFreeOtherImg() {
        Random r = new Random();
        if (freeOtherLamps != null && freeOtherLamps.size() > 0) {
            int index = r.nextInt(freeOtherLamps.size());
            LampConfigInfo selected = freeOtherLamps.get(index);
            if (selected != null) {
                return selected.imgurl;
            }
        }
        return null;
    }

    /**
     * Empties the lists and maps in place. The null and size checks only skip needless work.
     */
    private void clearConfigs() {
        if (freeMeLamps != null && freeMeLamps.size() > 0) {
            freeMeLamps.clear();
        }
        if (freeOtherLamps != null && freeOtherLamps.size() > 0) {
            freeOtherLamps.clear();
        }
        if (lampIdToImg != null && lampIdToImg.size() > 0) {
            lampIdToImg.clear();
        }
        if (imgToReportId != null && imgToReportId.size() > 0) {
            imgToReportId.clear();
        }
    }

    /**
     * 构建拓展字段
     */
    private String buildExtInfo() {
        // Collects the sender's badges into JSON for the fan report, and parseExtInfo reads the
        // same keys back on receiving clients. Any exception is logged, and the result holds
        // whatever was put before it.
        JSONObject extendInfo = new JSONObject();
        try {
            /** 贵族等级处理 * */
            int nobleLevel = 0;
            int nobleV2 = 0;
            // Outside the old noble scheme, nobleType wins over actNobleType, and both are skipped
            // while noble identity is hidden.
            if (!ICoreManagerBase.getCore(NobleCore3.class).isOldNoble()) {
                if (!EntIdentity.isNobleHidden()) {
                    if (EntIdentity.UserNobleInfo.nobleType > 0) {
                        nobleLevel = EntIdentity.UserNobleInfo.nobleType;
                    } else if (EntIdentity.UserNobleInfo.actNobleType > 0) {
                        nobleLevel = EntIdentity.UserNobleInfo.actNobleType;
                    }
                }
            } else {
                // In the old scheme, a type above 0 and below the max type is sent as NobleLevel.
                // Anything else is packed into nobleV2 as type + level*10000; for example, type 8
                // at or above the max with level 3 gives 30008.
                NobleInfoBean info = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();
                if (info != null) {
                    if (info.type > 0 && info.type < ICoreManagerBase.getCore(NobleCore3.class).getMaxNobleType()) {
                        nobleLevel = info.type;
                    } else {
                        nobleV2 = info.type + info.level * 10000;
                    }
                }
            }
            /** 属性勋章名 & 真爱等级 */
            String trueloveMedal = "";
            String trueLoveLevel = "";
            boolean isCBA = false;
            TrueLoveInfo.TreasureGroupData data = TreasureBadgeCache.getCurrentGroupData();
            if (data != null) {
                trueloveMedal = data.actualMedal;
                trueLoveLevel = data.actualFansLevel;
                isCBA = data.isCBA;
            }

            /** 骑士等级 */
            int knightLevel = 0;
            // Knight and combo levels drop to 0 once their due times have passed.
            CavalierInfo cavalierInfo = ICoreManagerBase.getCore(CavalierCore.class).getCavalierInfo(LoginUtil.getUid());
            if (cavalierInfo != null) {
                if (TimeUtils.compareTime(TimeUtils.currentTime(), cavalierInfo.dueTime) >= 0) {
                    knightLevel = 0;
                } else {
                    knightLevel = cavalierInfo.medalLevel;
                }
            }

            int comboTaskLevel = 0;
            if (cavalierInfo != null) {
                if (TimeUtils.compareTime(TimeUtils.currentTime(), cavalierInfo.comboDueTime) >= 0) {
                    comboTaskLevel = 0;
                } else {
                    comboTaskLevel = cavalierInfo.comboLevel;
                }
            }
            extendInfo.put("NobleLevel", nobleLevel);
            extendInfo.put("nobleV2", nobleV2);
            extendInfo.put("treasureGroupMedalName", trueloveMedal);
            extendInfo.put("treasureGroupMedalType", isCBA ? "1" : "0");
            extendInfo.put("treasureFansLevel", trueLoveLevel);
            extendInfo.put("comboTaskLevel", comboTaskLevel);
            extendInfo.put("songchooseTail", SongChooseTailManager.getInstance().hasActiveTail());
            extendInfo.put("knightLevel", knightLevel);
            // 勋章
            UserMedalInfo userMedalInfo = ICoreManagerBase.getCore(UserMedalCore.class).getSelfMedalInfo();
            // The medal key is sent only when the user owns medals and the top-priority medal id
            // is positive.
            if (userMedalInfo != null && userMedalInfo.count > 0 && userMedalInfo.MaxPriorityMedalId != null && userMedalInfo.MaxPriorityMedalId.longValue() > 0) {
                extendInfo.put("UserMedalWallKey", userMedalInfo.MaxPriorityMedalId.toString());
            }
            // Adds the group fields that parseExtInfo reads back through GNAME_KEY and GLEVEL_KEY.
            PaoSaoUtil.addPaoSaoToJson(extendInfo);
        } catch (Exception e) {
            Logger2.error(this, e);
        }
        return extendInfo.toString();
    }

    /**
     * Copies the fields onto the notice message, and absent or empty keys leave the message's
     * defaults. A JSON parse error is logged and the message is left as it was.
     */
    private void parseExtInfo(String extInfo, final ChannelMessage returnMessage) {
        if (!StringUtil.isEmpty(extInfo)) {
            try {
                JSONObject json = new JSONObject(extInfo);
                String nobleLevel = json.optString("NobleLevel");
                String nobleV2 = json.optString("nobleV2");
                String trueloveMedal = json.optString("treasureGroupMedalName");//属性勋章名
                String isCBA = json.optString("treasureGroupMedalType");//属性勋章类型，1：CBA勋章
                String knightLevel = json.optString("knightLevel");//骑士等级
                String comboTaskLevel = json.optString("comboTaskLevel");//连击等级
                boolean songchooseTail = json.optBoolean("songchooseTail");//点唱台尾巴
                String trueLoveLevel = json.optString("treasureFansLevel");//真爱团等级
                String userMedalWallKey = json.optString("UserMedalWallKey");//最高优先级勋章id
                String paoSaoGroupName = json.optString(PaoSaoUtil.GNAME_KEY);
                int paoSiGroupLevel = json.optInt(PaoSaoUtil.GLEVEL_KEY, 0);

                if (!TextUtils.isEmpty(nobleLevel)) {
                    returnMessage.nobleLevel = StringUtil.parseInt(nobleLevel);
                }
                if (!TextUtils.isEmpty(nobleV2)) {
                    returnMessage.vulgarLevel = StringUtil.parseInt(nobleV2);
                }
                // Combo and medal wall tails are added only for positive values.
                if (!TextUtils.isEmpty(comboTaskLevel) && StringUtil.parseInt(comboTaskLevel) > 0) {
                    returnMessage.tailMap.put("comboTaskLevel", comboTaskLevel);
                }
                if (!TextUtils.isEmpty(userMedalWallKey) && StringUtil.parseInt(userMedalWallKey) > 0) {
                    returnMessage.tailMap.put("UserMedalWallKey", userMedalWallKey);
                }
                //添加点唱台尾巴
                if (songchooseTail && returnMessage.uid == LoginUtil.getUid()) {
                    // The song tail shows only on the viewer's own notices. Every parsed message
                    // gets an explicit true or false.
                    returnMessage.tailMap.put("songchooseTail", "true");
                } else {
                    returnMessage.tailMap.put("songchooseTail", "false");
                }
                if (!TextUtils.isEmpty(knightLevel)) {
                    returnMessage.knightLevel = StringUtil.parseInt(knightLevel);
                }
                if (!TextUtils.isEmpty(trueloveMedal)) {
                    returnMessage.trueloveMedal = trueloveMedal;
                }
                if (!TextUtils.isEmpty(trueLoveLevel)) {
                    returnMessage.trueLoveLevel = StringUtil.parseInt(trueLoveLevel);
                }
                // The group level is copied only together with a non-empty group name.
                if (!TextUtils.isEmpty(paoSaoGroupName)) {
                    returnMessage.paoSaoGroupName = paoSaoGroupName;
                    returnMessage.paoSaoGroupLevel = paoSiGroupLevel;
                }

                // Without an explicit medal type, CBA is derived from the medal name by
                // MedalRules.
                if (!TextUtils.isEmpty(isCBA)) {
                    returnMessage.isCBA = "1".equals(isCBA);
                } else {
                    returnMessage.isCBA = MedalRules.isCba(returnMessage.trueloveMedal);
                }
            } catch (JSONException e) {
                Log.e("LikeLampComponent", "Empty Catch on parseLikeLampResInfo", e);
            }
        }
    }

    /**
     * Does the same placeholder replacement as setLampIconFromUrl, with a given drawable at 18 dp,
     * but only updates the message; callers post it. Matches are found in text and applied to the
     * builder, so text must be the text the message's spannable was built from.
     */
    public void setLampIconDrawable(String text, BitmapDrawable bd, ChannelMessage channelMessage) { //加载大灯图片
        if (!StringUtils.isBlank(text)) {
            int w = (int) DensityUtil.dipToPx(18, appContext);
            int h = (int) DensityUtil.dipToPx(18, appContext);
            final SpannableStringBuilder sb = new SpannableStringBuilder(channelMessage.spannable == null ? text : channelMessage.spannable);
            Matcher m = Pattern.compile("lampIcon").matcher(text);
            bd.setBounds(0, 0, w, h);
            while (m.find()) {
                sb.setSpan(new CenteredImageSpan(bd, 2.0F),
                        m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            channelMessage.spannable = sb;
        }
    }

    @CoreEvent(value = ILikeLampClient.class)
    public void onSelectedIdChanged(String lampId) {
        // The image becomes null when the id is not in the current config.
        selectedLampId = lampId;
        selectedLampImg = lampIdToImg.get(selectedLampId);
    }

    @CoreEvent(value = ILikeLampClient.class)
    public void onUserLampState(String fansUid, String fansNick, String lampId, String lampType) {
        // Ignores its arguments and re-reads membership from the core.
        isMonthPayUser = ICoreManagerBase.getCore(LikeLampCore.class).isMonthPay();
    }

    /**
     * 礼物展示弹窗中
     */
    @CoreEvent(value = IGiftUIListener.class)
    public void onGiftUIShow() {
        // Dims the lamps to 30% while the gift panel shows. onGiftUIHide restores full alpha.
        if (atmosphereView != null) {
            atmosphereView.setAlphaFactor(0.3f);
        }
    }

    /**
     * 礼物展示弹窗中
     */
    @CoreEvent(value = IGiftUIListener.class)
    public void onGiftUICreated(RelativeLayout giftLayout) {
        if (atmosphereView != null) {
            atmosphereView.setAlphaFactor(0.3f);
        }
    }

    /***
     * 隐藏礼物弹窗
     */
    @CoreEvent(value = IGiftUIListener.class)
    public void onGiftUIHide() {
        if (atmosphereView != null) {
            atmosphereView.setAlphaFactor(1.0f);
        }
    }

    /***
     * 横屏滑动监听 -- 向右滑动时隐藏点亮，否则显示
     *
     * @param direction
     */
    @CoreEvent(value = ITouchComponentClient.class)
    public void onSwipeLandScape(String direction) {
        // Swiping right hides the lamps fully, and any other direction shows them.
        if ("swipe_right".equals(direction)) {
            if (atmosphereView != null) {
                atmosphereView.setAlphaFactor(0.0f);
            }
        } else {
            if (atmosphereView != null) {
                atmosphereView.setAlphaFactor(1.0f);
            }
        }
    }

    @CoreEvent(IWebViewClient.class)
    public void webviewwidth(float num) {
        // Fractional widths are truncated. A width of 0 turns off web view alignment in
        // updateLayoutMargins.
        webViewWidth = (int) num;
        updateLayoutMargins(isPortrait());
    }

    @CoreEvent(value = IMediaClient.class)
    public void onVideoChanged() {
        // isVideoLive is false when the video state is below 2 and either a template config
        // exists, the live type is missing or not living, or the state is below 1. For example,
        // state 1 with a template config is not live, while state 2 is always live. isVideoNormal
        // is false only for view site style 1.
        if (ICoreManagerBase.getMediaCore().getVideoState() < 2
                && (TemplateConfigHolder.getInstance().getTemplateConfig() != null
                || ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType() == null
                || ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType() == MobileLiveType.NOT_LIVING ||
                ICoreManagerBase.getMediaCore().getVideoState() < 1)) {
            isVideoLive = false;
        } else {
            isVideoLive = true;
        }

        MediaVideoViewSite mediaVideoViewSite = ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite();

        if (mediaVideoViewSite != null && mediaVideoViewSite.getStyle() == 1) {
            isVideoNormal = false;
        } else {
            isVideoNormal = true;
        }

        updateLayoutMargins(isPortrait());
    }


    @CoreEvent(value = IGiftUIListener.class)
    public void onGiftQuickLayoutVisibilityChanged(boolean isVisible) {
        isGiftQuickLayoutVisible = isVisible;
        updateLayoutMargins(isPortrait());
    }

    private boolean isPortrait() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 点灯排队
     */
    @CoreEvent(value = ILikeLampClient.class)
    public void onLampActive(String id, String duration) {
        if (!Logger2.isDisabled()) Logger2.debug(this, "onLampActive Receive");
        // New effects are ignored while one is running. The effect repeats for duration seconds
        // and flashing stops one second later; for example, "5" schedules the stop at 5000 ms and
        // the flash stop at 6000 ms.
        if (!isLampActive) {
            isLampActive = true;
            isFlashing = true;
        } else {
            return;
        }
        // activeLampImg is null when the id is not in the config. repeatLampRunnable then draws
        // nothing but keeps rescheduling until the stop.
        activeLampImg = lampIdToImg.get(id);
        workHandler.post(repeatLampRunnable);
        workHandler.post(flashRunnable);
        int lampDuration = StringUtil.parseInt(duration);
        workHandler.postDelayed(stopLampRunnable, lampDuration * 1000);
        workHandler.postDelayed(stopFlashRunnable, (lampDuration + 1) * 1000);
    }

    @CoreEvent(value = ILikeLampClient.class)
    public void onLikeLampTryRsp(int type, int coolTime, long countdown) {
        // Type 0 means no trial. Type 1 means no trial, and tryState becomes 1 after coolTime
        // seconds. Type 2 means a trial is running, which is remembered in the LIKE_LAMP_TRY
        // preference.
        switch (type) {
            case 0:
                isTrialActive = false;
                break;
            case 1:
                isTrialActive = false;
                getHandler().postDelayed(tryStateRunnable, coolTime * 1000);
                break;
            case 2:
                isTrialActive = true;
                PrefUtil.getInstance().putBoolean("LIKE_LAMP_TRY", true);
                break;
            default:
                break;
        }
        // Replaces any pending end timer. A running trial ends after countdown seconds, and a
        // remembered trial with countdown 0 ends at once.
        getHandler().removeCallbacks(tryEndRunnable);
        if (isTrialActive) {
            if (countdown > 0) {
                getHandler().postDelayed(tryEndRunnable, countdown * 1000);
            }
        }
        if (PrefUtil.getInstance().getBoolean("LIKE_LAMP_TRY", false) && countdown == 0) {
            getHandler().post(tryEndRunnable);
        }
    }

    private void showTrialEnd() {
        // Does nothing once onDestroy has cleared appContext. Otherwise it ends the trial locally,
        // shows the end popup, re-queries the trial state, hides the lamp editor, and clears the
        // stored trial flag.
        if (appContext != null) {
            isTrialActive = false;
            if (trialPopup == null) {
                trialPopup = new CommonWebPopupComponent();
            }
            String url = "https://popup.example/html/openAtmosphere/v2/trailPopupEnd.html";
            trialPopup.setUrl(url)
                    .setWidth(DimenUtil.dip2px(appContext, 280.0F))
                    .setHeight(DimenUtil.dip2px(appContext, 295.0F))
                    .setCancelable(true)
                    .setOutsideCancelable(true)
                    .setShowTitle(false)
                    .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                    .setWebViewListener(null)
                    .show(getFragmentManager(), "LIKE_LAMP_TRY_CLOSE");
            ICoreManagerBase.getCore(LikeLampCore.class).requestTry(LoginUtil.getUid());
            ICoreManagerBase.getCore(IHandlerCore.class).callClientMethod(ILikeLampClient.class, "hideLampLikeEdit");
            PrefUtil.getInstance().putBoolean("LIKE_LAMP_TRY", false);
            PrefUtil.getInstance().putBoolean(KEY_GUIDE_FIRST_MONTH_CLICK + LoginUtil.getUid(), false); //试用结束，可以重新显示引导
            tryState = -1;
        }
    }

    @CoreEvent(value = ILikeLampClient.class)
    public void onLikeLampTryUploadRsp(long countdown) {
        // Shows the trial start popup, and the trial counts as active only once its page finishes
        // loading. It also marks today's guide as shown and schedules the end after countdown
        // seconds.
        if (trialPopup == null) {
            trialPopup = new CommonWebPopupComponent();
        }
        String url = "https://popup.example/html/openAtmosphere/v2/trailPopup.html";
        trialPopup.setUrl(url)
                .setWidth(DimenUtil.dip2px(appContext, 280.0F))
                .setHeight(DimenUtil.dip2px(appContext, 295.0F))
                .setCancelable(true)
                .setOutsideCancelable(true)
                .setShowTitle(false)
                .setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
                .setWebViewListener(new WebViewEventAdapter() {
                    @Override
                    public void onPageFinished(WebView arg0, String arg1) {
                        super.onPageFinished(arg0, arg1);
                        isTrialActive = true;
                    }
                })
                .show(getFragmentManager(), "LIKE_LAMP_TRY_START");
        ICoreManagerBase.getCore(IHandlerCore.class).callClientMethod(ILikeLampClient.class, "hideLampLikeEdit");
        PrefUtil.getInstance().putBoolean(KEY_TODAY_SHOWN + todayDate + LoginUtil.getUid(), true); //当天展示标识
        getHandler().postDelayed(tryEndRunnable, countdown * 1000);
    }

    @CoreEvent(value = IChannelTurntableClient.class)
    public void onJsCallCloseWeb() {
        // Closes the trial popup when the web page asks to close, if a popup was ever created.
        if (trialPopup != null) {
            trialPopup.closePopup();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the support Fragment's private child fragment manager field by reflection after
        // detach. Any failure, such as a missing field, is only logged.
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Throwable t) {
            Logger2.warn(this, "[LikeLampComponent][onDetach Error]");
        }
    }
}
