/*
 * Builds a floating, draggable debug overlay that shows channel, media, timing and anchor
 * diagnostics as a column of small text rows in a system alert window. A soft-referenced singleton
 * is created on demand. When the app is debuggable and a preference allows it, addToStage
 * registers an annotated core listener, attaches the overlay only while the channel state is not
 * No_Channel, and subscribes to three event-bus streams. Core callbacks and bus events then
 * refresh rows through setTextOrHide, which hides a row when its text is empty and moves calls
 * made off the main thread onto a main-looper handler. Leaving a channel resets rows and calls
 * removeFromStage, which detaches the window and drops the listener, the subscriptions and any
 * pending callbacks.
 */
package com.yy.mobile.ui.widget.channelmedaivideoinfo;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.yylive.media.EncodeKeys;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.ChannelAudioStateInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.NoVideoInfoEvent;
import com.yy.mobile.sdkwrapper.yylive.media.event.VideoViewerStatInfo;
import com.yy.mobile.sdkwrapper.yylive.media.event.AnchorInfoEvent;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.timing.TimingTracker;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfig;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LiveEventBusHolder;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.media.YYVideoCodeRateInfo;
import com.garvato.core.media.VideoStreamInfo;
import com.garvato.core.statistic.JoinChannelEventStatistic;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * window视图：频道视频相关信息
 */
public class ChannelMediaVideoInfoView extends LinearLayout {
    private static final String TAG = "ChannelMediaVideoInfoView";
    /**
     * Field initializers run after the super constructor, so getContext here already returns the
     * application context passed to it. addToWindow fetches the manager again if this ends up
     * null.
     */
    private WindowManager windowManager = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
    /**
     * Shared by addToWindow, which fills in type, flags, size and start position, and by dragging,
     * which only rewrites x and y before calling updateViewLayout.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    /**
     * Bound to the main looper. It runs the deferred addToStage work and text updates requested
     * from other threads. cancelCallbacks empties it.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper());
    /**
     * downX/downY hold where the finger touched inside the view at ACTION_DOWN. rawX/rawY hold the
     * screen position of the latest event. updateWindowPosition subtracts the first pair from the
     * second.
     */
    private float downX, downY, rawX, rawY;
    //视图控件
    protected TextView channelStateView;
    protected TextView myUidView;
    protected TextView channelInfoView;
    protected TextView channelTplView;
    protected TextView videoStartView;
    protected TextView pVideoView;
    protected TextView uVideoView;
    protected TextView k1k2k3View;
    //add anchorDecodeSize
    protected TextView anchorDecodeSizeView;
    protected TextView anchorDecodeSize2View;
    protected TextView mediaState1View;
    protected TextView bitRateSize1View;
    protected TextView mediaState2View;
    protected TextView bitRateSize2View;
    protected TextView rateCodeListView;
    protected TextView audioStateView;
    protected TextView noVideoInfoView;
    //joinChannel timing info
    protected TextView slipTimeView;
    protected TextView leaveChannelTimeView;
    protected TextView joinChannelTimeView;
    protected TextView firstFrameTimeView;
    protected TextView totalTimeView;

    protected TextView anchorInfoView;

    protected TextView rttView;
    protected TextView bitRateView;
    protected TextView decodeBitRateView;
    protected TextView decodeFrameRateView;
    protected TextView anchorInfoExtView;

    protected TextView encodeTypeView;

    /**
     * Held softly, so the collector may reclaim the overlay under memory pressure. getInstance
     * then builds a fresh one with empty rows and no listener registered.
     */
    private static SoftReference<ChannelMediaVideoInfoView> instanceRef;
    /**
     * Used to build every child row and to convert dip to pixels for the start position.
     */
    private Context context = AppConfig.getInstance().getAppContext();
    /**
     * A zero-length array whose only role is to serve as the monitor for instance creation.
     */
    static final byte[] sLock = new byte[0];

    /**
     * Passed to TextView.setTextSize(float), which reads it as scaled pixels (sp).
     */
    private float textSize = 7f;
    /**
     * Parsed again for every row, giving each row the same light background.
     */
    private String bgColor = "#D6D0D2";

    /**
     * Cached so updateChannelInfo can redraw the audio row after a re-attach. Its starting value 1
     * and the reset on leaving both render as NoAudio.
     */
    private int audioState = 1;

    /**
     * Holds the three event-bus subscriptions. It is cleared, not disposed, so the same composite
     * can be refilled on every attach.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Returns the shared overlay, building a new one under sLock when none exists yet or the soft
     * reference has been cleared.
     */
    public static ChannelMediaVideoInfoView getInstance() {
        if (instanceRef == null || instanceRef.get() == null) {
            synchronized (sLock) {
                final ChannelMediaVideoInfoView instance = new ChannelMediaVideoInfoView();
                instanceRef = new SoftReference<ChannelMediaVideoInfoView>(instance);
            }
        }
        return instanceRef.get();
    }

    /**
     * Built on the application context, so the overlay is not tied to any activity. The rows are
     * added in a fixed order, and that order is their top-to-bottom order on screen. Any Throwable
     * is only logged, so a partly built view can still be returned by getInstance.
     */
    private ChannelMediaVideoInfoView() {
        super(AppConfig.getInstance().getAppContext());
        try {
            // setBackgroundColor installs a color drawable. Because of that, getBackground on the
            // next line is non-null and can take the alpha.
            setBackgroundColor(0x00000000);
            getBackground().setAlpha(200);

            LayoutParams params;
            LinearLayout container = new LinearLayout(context);
            container.setOrientation(LinearLayout.VERTICAL);
            // A single WRAP_CONTENT params object is shared by every row, so each row sizes to its
            // own text.
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

            channelStateView = new TextView(context);
            channelStateView.setTextSize(textSize);
            channelStateView.setBackgroundColor(Color.parseColor(bgColor));
            channelStateView.setTextColor(Color.BLACK);
            // Only this row gets starting text. The other rows stay blank until an update or event
            // sets them through setTextOrHide.
            channelStateView.setText("ChannelState:");
            channelStateView.setLayoutParams(params);
            container.addView(channelStateView);

            myUidView = new TextView(context);
            myUidView.setTextSize(textSize);
            myUidView.setBackgroundColor(Color.parseColor(bgColor));
            myUidView.setTextColor(Color.BLACK);
            myUidView.setLayoutParams(params);
            container.addView(myUidView);

            channelInfoView = new TextView(context);
            channelInfoView.setTextSize(textSize);
            channelInfoView.setBackgroundColor(Color.parseColor(bgColor));
            channelInfoView.setTextColor(Color.BLACK);
            channelInfoView.setLayoutParams(params);
            container.addView(channelInfoView);

            channelTplView = new TextView(context);
            channelTplView.setTextSize(textSize);
            channelTplView.setBackgroundColor(Color.parseColor(bgColor));
            channelTplView.setTextColor(Color.BLACK);
            channelTplView.setLayoutParams(params);
            container.addView(channelTplView);

            videoStartView = new TextView(context);
            videoStartView.setTextSize(textSize);
            videoStartView.setBackgroundColor(Color.parseColor(bgColor));
            videoStartView.setTextColor(Color.BLACK);
            videoStartView.setLayoutParams(params);
            container.addView(videoStartView);

            pVideoView = new TextView(context);
            pVideoView.setTextSize(textSize);
            pVideoView.setBackgroundColor(Color.parseColor(bgColor));
            pVideoView.setTextColor(Color.BLACK);
            pVideoView.setLayoutParams(params);
            container.addView(pVideoView);

            uVideoView = new TextView(context);
            uVideoView.setTextSize(textSize);
            uVideoView.setBackgroundColor(Color.parseColor(bgColor));
            uVideoView.setTextColor(Color.BLACK);
            uVideoView.setLayoutParams(params);
            container.addView(uVideoView);

            k1k2k3View = new TextView(context);
            k1k2k3View.setTextSize(textSize);
            k1k2k3View.setBackgroundColor(Color.parseColor(bgColor));
            k1k2k3View.setTextColor(Color.BLACK);
            k1k2k3View.setLayoutParams(params);
            container.addView(k1k2k3View);

            anchorDecodeSizeView = new TextView(context);
            anchorDecodeSizeView.setTextSize(textSize);
            anchorDecodeSizeView.setBackgroundColor(Color.parseColor(bgColor));
            anchorDecodeSizeView.setTextColor(Color.BLACK);
            anchorDecodeSizeView.setLayoutParams(params);
            container.addView(anchorDecodeSizeView);

            anchorDecodeSize2View = new TextView(context);
            anchorDecodeSize2View.setTextSize(textSize);
            anchorDecodeSize2View.setBackgroundColor(Color.parseColor(bgColor));
            anchorDecodeSize2View.setTextColor(Color.BLACK);
            anchorDecodeSize2View.setLayoutParams(params);
            container.addView(anchorDecodeSize2View);

            mediaState1View = new TextView(context);
            mediaState1View.setTextSize(textSize);
            mediaState1View.setBackgroundColor(Color.parseColor(bgColor));
            mediaState1View.setTextColor(Color.BLACK);
            mediaState1View.setLayoutParams(params);
            container.addView(mediaState1View);

            bitRateSize1View = new TextView(context);
            bitRateSize1View.setTextSize(textSize);
            bitRateSize1View.setBackgroundColor(Color.parseColor(bgColor));
            bitRateSize1View.setTextColor(Color.BLACK);
            bitRateSize1View.setLayoutParams(params);
            container.addView(bitRateSize1View);

            mediaState2View = new TextView(context);
            mediaState2View.setTextSize(textSize);
            mediaState2View.setBackgroundColor(Color.parseColor(bgColor));
            mediaState2View.setTextColor(Color.BLACK);
            mediaState2View.setLayoutParams(params);
            container.addView(mediaState2View);

            bitRateSize2View = new TextView(context);
            bitRateSize2View.setTextSize(textSize);
            bitRateSize2View.setBackgroundColor(Color.parseColor(bgColor));
            bitRateSize2View.setTextColor(Color.BLACK);
            bitRateSize2View.setLayoutParams(params);
            container.addView(bitRateSize2View);

            rateCodeListView = new TextView(context);
            rateCodeListView.setTextSize(textSize);
            rateCodeListView.setBackgroundColor(Color.parseColor(bgColor));
            rateCodeListView.setTextColor(Color.BLACK);
            rateCodeListView.setLayoutParams(params);
            container.addView(rateCodeListView);

            audioStateView = new TextView(context);
            audioStateView.setTextSize(textSize);
            audioStateView.setBackgroundColor(Color.parseColor(bgColor));
            audioStateView.setTextColor(Color.BLACK);
            audioStateView.setLayoutParams(params);
            container.addView(audioStateView);

            noVideoInfoView = new TextView(context);
            noVideoInfoView.setTextSize(textSize);
            noVideoInfoView.setBackgroundColor(Color.parseColor(bgColor));
            noVideoInfoView.setTextColor(Color.BLACK);
            noVideoInfoView.setLayoutParams(params);
            container.addView(noVideoInfoView);

            //joinChannel timing info
            slipTimeView = new TextView(context);
            slipTimeView.setTextSize(textSize);
            slipTimeView.setBackgroundColor(Color.parseColor(bgColor));
            slipTimeView.setTextColor(Color.BLACK);
            slipTimeView.setLayoutParams(params);
            container.addView(slipTimeView);
            leaveChannelTimeView = new TextView(context);
            leaveChannelTimeView.setTextSize(textSize);
            leaveChannelTimeView.setBackgroundColor(Color.parseColor(bgColor));
            leaveChannelTimeView.setTextColor(Color.BLACK);
            leaveChannelTimeView.setLayoutParams(params);
            container.addView(leaveChannelTimeView);
            joinChannelTimeView = new TextView(context);
            joinChannelTimeView.setTextSize(textSize);
            joinChannelTimeView.setBackgroundColor(Color.parseColor(bgColor));
            joinChannelTimeView.setTextColor(Color.BLACK);
            joinChannelTimeView.setLayoutParams(params);
            container.addView(joinChannelTimeView);
            firstFrameTimeView = new TextView(context);
            firstFrameTimeView.setTextSize(textSize);
            firstFrameTimeView.setBackgroundColor(Color.parseColor(bgColor));
            firstFrameTimeView.setTextColor(Color.BLACK);
            firstFrameTimeView.setLayoutParams(params);
            container.addView(firstFrameTimeView);
            totalTimeView = new TextView(context);
            totalTimeView.setTextSize(textSize);
            totalTimeView.setBackgroundColor(Color.parseColor(bgColor));
            totalTimeView.setTextColor(Color.BLACK);
            totalTimeView.setLayoutParams(params);
            container.addView(totalTimeView);

            anchorInfoView = new TextView(context);
            anchorInfoView.setTextSize(textSize);
            anchorInfoView.setBackgroundColor(Color.parseColor(bgColor));
            anchorInfoView.setTextColor(Color.BLACK);
            anchorInfoView.setLayoutParams(params);
            container.addView(anchorInfoView);

            rttView = new TextView(context);
            rttView.setTextSize(textSize);
            rttView.setBackgroundColor(Color.parseColor(bgColor));
            rttView.setTextColor(Color.BLACK);
            rttView.setLayoutParams(params);
            container.addView(rttView);
            bitRateView = new TextView(context);
            bitRateView.setTextSize(textSize);
            bitRateView.setBackgroundColor(Color.parseColor(bgColor));
            bitRateView.setTextColor(Color.BLACK);
            bitRateView.setLayoutParams(params);
            container.addView(bitRateView);
            decodeBitRateView = new TextView(context);
            decodeBitRateView.setTextSize(textSize);
            decodeBitRateView.setBackgroundColor(Color.parseColor(bgColor));
            decodeBitRateView.setTextColor(Color.BLACK);
            decodeBitRateView.setLayoutParams(params);
            container.addView(decodeBitRateView);
            decodeFrameRateView = new TextView(context);
            decodeFrameRateView.setTextSize(textSize);
            decodeFrameRateView.setBackgroundColor(Color.parseColor(bgColor));
            decodeFrameRateView.setTextColor(Color.BLACK);
            decodeFrameRateView.setLayoutParams(params);
            container.addView(decodeFrameRateView);
            anchorInfoExtView = new TextView(context);
            anchorInfoExtView.setTextSize(textSize);
            anchorInfoExtView.setBackgroundColor(Color.parseColor(bgColor));
            anchorInfoExtView.setTextColor(Color.BLACK);
            anchorInfoExtView.setLayoutParams(params);
            container.addView(anchorInfoExtView);

            encodeTypeView = new TextView(context);
            encodeTypeView.setTextSize(textSize);
            encodeTypeView.setBackgroundColor(Color.parseColor(bgColor));
            encodeTypeView.setTextColor(Color.BLACK);
            encodeTypeView.setLayoutParams(params);
            container.addView(encodeTypeView);

            // The rows sit inside one vertical container, and the container is the only direct
            // child of this horizontal layout.
            addView(container);
            // Position and size stay zero until addToWindow overwrites them with WRAP_CONTENT and
            // the requested coordinates.
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = 0;
            layoutParams.height = 0;
            setupTouchListener();
        } catch (Throwable t) {
            Logger.error("ChannelMediaVideoInfoView init error = ", t);
        }

    }

    /**
     * The listener records raw coordinates before the switch, so a MOVE always uses its own screen
     * position together with the offset captured at the last DOWN.
     */
    private void setupTouchListener() {
        setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                rawX = event.getRawX();
                // The vertical raw position is shifted up by 50 pixels before it becomes the
                // window y.
                rawY = event.getRawY() - 50;
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    updateWindowPosition();
                    break;
                default:
                    break;
                }
                return false;
            }
        });
    }

    /**
     * Example: a DOWN at (30,20) inside the view, then a MOVE at raw (400,650), gives rawY 600 and
     * a window origin of (370,580). With LEFT|TOP gravity the grabbed point therefore follows the
     * finger, apart from the 50 pixel shift.
     */
    private void updateWindowPosition() {
        layoutParams.x = (int) (rawX - downX);
        layoutParams.y = (int) (rawY - downY);
        // updateViewLayout needs the view to already belong to this WindowManager. Drag events
        // only arrive while the view is shown in the window.
        windowManager.updateViewLayout(this, layoutParams); // 刷新显示
    }

    /**
     * 移除 view
     */
    public void removeFromStage() {
        // Detaches first and then empties the handler. That also cancels a delayed addToStage that
        // was still waiting, so an overlay removed within its 2000 ms delay does not come back.
        try {
            removeFromWindow();
            cancelCallbacks();
        } catch (Throwable t) {
            Logger.error("ChannelMediaVideoInfoView removeFormStage error = ", t);
        }
    }

    /**
     * The window is removed only if the view is currently attached; the listener and subscriptions
     * are always dropped. clear() disposes the current
     * subscriptions but keeps the composite usable, so a later subscribeEvents can add to it
     * again. dispose() would instead make every later add be disposed at once.
     */
    private void removeFromWindow() {
        if (getParent() != null) {
            windowManager.removeViewImmediate(this);
        }
        unregisterCoreListener();

        disposables.clear();
    }

    private void cancelCallbacks() {
        // A null token removes every pending runnable and message. That includes the deferred
        // addToStage work and text updates posted by setTextOrHide.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Clears first because addToStage and addToWindow both call this. Without the clear, each
     * event type would gain another subscriber and every row would be updated several times per
     * event.
     */
    private void subscribeEvents() {
        disposables.clear();
        subscribeAudioState();
        subscribeAnchorInfo();
        subscribeNoVideoInfo();
    }

    /**
     * Each subscribe adds new subscriptions to disposables. They stay live until the next clear in
     * removeFromWindow, addToWindow or subscribeEvents.
     */
    private void subscribeNoVideoInfo() {
        // observeOn(mainThread) delivers events on the main looper, so setTextOrHide takes its
        // direct path instead of posting.
        disposables.add(LiveEventBusHolder.getLiveEventBus()
                .ofType(NoVideoInfoEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<NoVideoInfoEvent>() {
                    @Override
                    public void accept(@NonNull NoVideoInfoEvent noVideoInfoEvent) {
                        handleNoVideoInfo(noVideoInfoEvent);
                    }

                    public void handleNoVideoInfo(@NonNull NoVideoInfoEvent noVideoInfoEvent) {
                        // String concatenation turns a null message into the text
                        // "noVideoInfo:null", so the row is shown rather than hidden.
                        setTextOrHide(noVideoInfoView, "noVideoInfo:" + noVideoInfoEvent.message);
                    }
                }));
    }

    private void subscribeAudioState() {
        // Each audio-state event is logged and recorded in the join-channel statistic, which is
        // then asked to end if complete. The state is cached and its row redrawn.
        disposables.add(LiveEventBusHolder.getLiveEventBus()
                .ofType(ChannelAudioStateInfo.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<ChannelAudioStateInfo>() {
                    @Override
                    public void accept(@NonNull ChannelAudioStateInfo channelAudioStateInfo) {
                        handleAudioState(channelAudioStateInfo);
                    }

                    public void handleAudioState(@NonNull ChannelAudioStateInfo channelAudioStateInfo) {
                        Logger.info(TAG, "[MediaCore Response] => [onChannelAudioStateNotify] channelAudioStateInfo.state = " + channelAudioStateInfo.state);
                        StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).addEvent("AudioStateNotify", "" + channelAudioStateInfo.state);
                        StatisticManager.getInstance().getStatistic(JoinChannelEventStatistic.class).endIfComplete();
                        // States other than 1 to 3 are still cached, but updateAudioStateText
                        // leaves the row showing its previous text.
                        audioState = channelAudioStateInfo.state;
                        updateAudioStateText(audioState);
                    }
                }));
    }

    private void subscribeAnchorInfo() {
        disposables.add(LiveEventBusHolder.getLiveEventBus()
                .ofType(AnchorInfoEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<AnchorInfoEvent>() {
                    @Override
                    public void accept(@NonNull AnchorInfoEvent anchorInfo) {
                        handleAnchorInfo(anchorInfo);
                    }

                    public void handleAnchorInfo(@NonNull AnchorInfoEvent anchorInfo) {
                        if (anchorInfo != null) {
                            // The text spans several lines through embedded newlines. intDatas and
                            // strDatas print through their own string conversion.
                            setTextOrHide(anchorInfoView,
                                    "auchor_info:uid:" + anchorInfo.uid +
                                            " \nuserGroupId:" + anchorInfo.userGroupId +
                                            " \nstreamId:" + anchorInfo.streamId +
                                            " \nintDatas:" + anchorInfo.intDatas +
                                            " \nstrDatas:" + anchorInfo.strDatas);
                        }
                    }
                }));
    }

    /**
     * Runs on every detach, including removeViewImmediate from removeFromWindow or addToWindow.
     * Pending handler work is dropped whenever the overlay leaves the screen.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cancelCallbacks();
    }

    /**
     * On the main thread the steps run at once. From any other thread the same steps are posted to
     * the main looper 2000 ms later, and the enable flag is checked again at that point. A
     * preference turned off during the delay is therefore honoured. The start y is 100 dip
     * converted to pixels; at density 2.0 that is 200 px.
     */
    @TargetApi(11)
    public void addToStage() {
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (ChannelMediaVideoInfoView.isJumpToChannelViewEnabled()) {
                    registerCoreListener(); // register core listener
                    // The listener is registered even when there is no channel. A later
                    // onJoinChannelProgress can then rerun this method and attach the window once
                    // a channel exists.
                    if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
                        addToWindow(0, (int) DensityUtil.dipToPx(100, context));
                    }
                    // When addToWindow has just run, it has already subscribed. This call clears
                    // and subscribes again, so exactly one subscription per stream remains.
                    subscribeEvents();
                }
            } else {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (ChannelMediaVideoInfoView.isJumpToChannelViewEnabled()) {
                            registerCoreListener(); // register core listener
                            if (ICoreManagerBase.getChannelCore().getChannelState() != ChannelState.No_Channel) {
                                addToWindow(0, (int) DensityUtil.dipToPx(100, context));
                            }
                            subscribeEvents();
                        }
                    }
                }, 2000);
            }
        } catch (Throwable t) {
            Logger.error("ChannelMediaVideoInfoView addToStage error = ", t);
        }
    }

    /**
     * Both conditions must hold. The preference defaults to false, so the overlay stays off until
     * it is set, and it never appears in a non-debuggable build.
     */
    public static boolean isJumpToChannelViewEnabled() {
        return AppConfig.getInstance().isDebuggable() && PrefUtil.getInstance().getBoolean("PRE_SETTING_JUMP_TO_CHANNELVIEW", false);
    }

    private void registerCoreListener() {
        // Removes any earlier registration before adding, so repeated calls from addToStage and
        // addToWindow do not depend on addClient ignoring duplicates.
        unregisterCoreListener();
        ICoreManagerBase.addClient(coreListener);
    }

    private void unregisterCoreListener() {
        ICoreManagerBase.removeClient(coreListener);
    }

    /**
     * 添加到 window 中
     */
    private void addToWindow(int x, int y) {
        if (windowManager == null) {
            windowManager = (WindowManager) this.getContext().getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        }
        WindowManager.LayoutParams param = this.layoutParams;
        // A system alert window floats above the app's activities, and showing it needs the
        // overlay permission. NOT_FOCUSABLE keeps key input going to the app underneath.
        // NOT_TOUCH_MODAL lets touches outside the overlay reach windows behind it.
        param.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        param.format = PixelFormat.RGBA_8888;
        param.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        param.x = x;
        param.y = y;
        param.width = WindowManager.LayoutParams.WRAP_CONTENT;
        param.height = WindowManager.LayoutParams.WRAP_CONTENT;
        param.gravity = Gravity.LEFT | Gravity.TOP;
        // WindowManager.addView throws if the view is already attached. An attached overlay is
        // therefore removed first, and its listener and subscriptions are dropped with it.
        if (getParent() != null) {
            windowManager.removeViewImmediate(this);
            unregisterCoreListener();

            disposables.clear();
        }
        windowManager.addView(this, param);
        // The listener and subscriptions are restored right after adding, because the branch above
        // or an earlier removeFromStage may have dropped them.
        registerCoreListener();

        subscribeEvents();

        // Fills the rows at once, so the overlay shows current data without waiting for the next
        // core event.
        updateChannelInfo();
        updateVideoInfo();
    }

    /**
     * Null or empty text sets the row to GONE, so it takes no space. Callers pass "" to clear a
     * row. Calls from other threads are posted to the main-looper handler, and a null view is
     * ignored on both paths.
     */
    public void setTextOrHide(final TextView view, final String text) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            if (view != null) {
                if (!TextUtils.isEmpty(text)) {
                    view.setVisibility(View.VISIBLE);
                    view.setText(text);
                } else {
                    view.setVisibility(View.GONE);
                }
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (view != null) {
                        if (!TextUtils.isEmpty(text)) {
                            view.setVisibility(View.VISIBLE);
                            view.setText(text);
                        } else {
                            view.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

    Object coreListener = new Object() {

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void onJoinChannelProgress(final long sid, final long ssid, final int progress) {
            getInstance().removeFromStage();
            getInstance().addToStage();
            setTextOrHide(channelStateView, "channelState:" + ICoreManagerBase.getChannelCore().getChannelState());
            setTextOrHide(noVideoInfoView, "");
        }

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void onRequestJoinChannelExist(ChannelInfo channelInfo, CoreError error) {
            // Both join outcomes refresh the same identity, template, audio and timing rows.
            updateChannelInfo();
        }

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void onJoinChannelSuccess(ChannelInfo channelInfo) {
            updateChannelInfo();
        }

        @CoreEvent(coreClientClass = IChannelLinkClient.class)
        public void leaveCurrentChannel(ChannelInfo oldChannelInfo) {
            audioState = 1;
            setTextOrHide(audioStateView, "audioState:" + "NoAudio");
            setTextOrHide(channelStateView, "channelState:" + ICoreManagerBase.getChannelCore().getChannelState());
            setTextOrHide(noVideoInfoView, "");
            setTextOrHide(anchorInfoView, "");
            setTextOrHide(rttView, "");
            setTextOrHide(bitRateView, "");
            setTextOrHide(decodeBitRateView, "");
            setTextOrHide(decodeFrameRateView, "");
            setTextOrHide(anchorInfoExtView, "");

            setTextOrHide(encodeTypeView, "");

            getInstance().removeFromStage();
        }

        @CoreEvent(coreClientClass = IMediaClient.class)
        public void onVideoChanged() {
            Logger.info(TAG, "~~ onVideoChanged");
            updateVideoInfo();
            updateTimeInfo();
        }

        @CoreEvent(coreClientClass = IMediaClient.class)
        public void onVideoMetaDataInfoUpdate(final StreamInfo streamInfo, List<StreamInfo> informations) {
            Logger.info(TAG, "~~ onVideoMetaDataInfoUpdate");
            updateVideoInfo();
            updateTimeInfo();
        }

        @CoreEvent(coreClientClass = IMediaClient.class)
        public void onMediaVideoViewerStatInfo(VideoViewerStatInfo videoViewerStatInfo) {
            if (videoViewerStatInfo != null) {
                setTextOrHide(rttView, "RTT:" + videoViewerStatInfo.rttMap.get(EncodeKeys.Rtt.KEY));
                String bitRate = "";
                String decodeBitRate = "";
                String decodeFrameRate = "";
                Set<Map.Entry<String, Map<Integer, String>>> entries = videoViewerStatInfo.streamStats.entrySet();
                for (Map.Entry<String, Map<Integer, String>> entry : entries) {
                    Map<Integer, String> map = entry.getValue();
                    if (map != null) {
                        bitRate += ("," + map.get(EncodeKeys.Stream.BIT_RATE));
                        decodeBitRate += ("," + map.get(EncodeKeys.Stream.DECODE_BIT_RATE));
                        decodeFrameRate += ("," + map.get(EncodeKeys.Stream.DECODE_FRAME_RATE));
                    }
                }
                setTextOrHide(bitRateView, "BitRate:" + bitRate);
                setTextOrHide(decodeBitRateView, "DecodeBitRate:" + decodeBitRate);
                setTextOrHide(decodeFrameRateView, "DecodeFrameRate:" + decodeFrameRate);
            }
        }

        @CoreEvent(coreClientClass = IMediaClient.class)
        public void addChannelMediaAnchorInfoExt(String anchorInfoExt, boolean isAppend) {
            // Appending continues the row's current text, or starts from the prefix when the row
            // is empty. For example, "anchorInfoExt:a" plus "b" becomes "anchorInfoExt:ab".
            // Otherwise the text is replaced. The current text is read from the view on the
            // calling thread.
            if (isAppend) {
                setTextOrHide(anchorInfoExtView, (TextUtils.isEmpty(anchorInfoExtView.getText()) ? "anchorInfoExt:" : anchorInfoExtView.getText()) + anchorInfoExt);
            } else {
                setTextOrHide(anchorInfoExtView, "anchorInfoExt:" + anchorInfoExt);
            }
        }

        @CoreEvent(coreClientClass = IMediaClient.class)
        public void onMediaVideoDecodingVideoSizeChanged(final List<StreamInfo> videoInfos, final StreamInfo decodingVideoInfo) {
            // The first stream goes to the first row. Every later stream overwrites the second
            // row, so with three streams the second row shows the third one. An empty list leaves
            // both rows unchanged.
            for (int i = 0; i < videoInfos.size(); i++) {
                StreamInfo info = videoInfos.get(i);
                if (i == 0) {
                    setTextOrHide(anchorDecodeSizeView, "anchorUid:" + info.anchorUid + " decodeSize:" + info.width + "x" + info.height);
                } else {
                    setTextOrHide(anchorDecodeSize2View, "anchorUid:" + info.anchorUid + " decodeSize:" + info.width + "x" + info.height);
                }
            }
        }
    };

    /**
     * Maps 1, 2 and 3 to labels. Any other state leaves the row's text as it was.
     */
    private void updateAudioStateText(int state) {
        switch (state) {
        case 1:
            setTextOrHide(audioStateView, "audioState:" + "NoAudio");
            break;
        case 2:
            setTextOrHide(audioStateView, "audioState:" + "RecvAudio");
            break;
        case 3:
            setTextOrHide(audioStateView, "audioState:" + "RecvNoAudio");
            break;
        default:
            break;
        }
    }

    /**
     * Reads the current channel and template from the core and holder, then redraws the cached
     * audio state and the timing rows.
     */
    private void updateChannelInfo() {
        ChannelInfo channelInfo = ICoreManagerBase.getChannelCore().getCurrentChannelInfo();

        setTextOrHide(channelStateView, "channelState:" + ICoreManagerBase.getChannelCore().getChannelState());

        long myUid = LoginUtil.getUid();
        // A uid of 0 from LoginUtil falls back to the user core's id.
        myUid = myUid == 0 ? ICoreManagerBase.getUserCore().getUserId() : myUid;
        setTextOrHide(myUidView, "myUid:" + myUid);

        setTextOrHide(channelInfoView, "channelInfo:" + channelInfo.topASid + "/" + channelInfo.topSid + "/" + channelInfo.subSid);

        TemplateConfig config = TemplateConfigHolder.getInstance().getTemplateConfig();
        // A missing template config prints the literal "null" after the slash, so the row is still
        // shown.
        setTextOrHide(channelTplView, "channelTpl:" + ICoreManagerBase.getChannelCore().getCurrentTplType()
                + "/" + ((config == null) ? "null" : config.businessId));

        updateAudioStateText(audioState);

        updateTimeInfo();
    }

    private void updateTimeInfo() {
        // Each row shows a phase duration from TimingTracker. Phases 4 and 5 share one row,
        // separated by a slash.
        setTextOrHide(slipTimeView, "slipTime :" + TimingTracker.getInstance().getPhase1Duration());
        setTextOrHide(leaveChannelTimeView, "leaveChannelTime :" + TimingTracker.getInstance().getPhase2Duration());
        setTextOrHide(joinChannelTimeView, "joinchannelTime :" + TimingTracker.getInstance().getPhase3Duration());
        setTextOrHide(firstFrameTimeView, "arriveTime/firstFrametime :"
                + TimingTracker.getInstance().getPhase4Duration()
                + "/" + TimingTracker.getInstance().getPhase5Duration());
        setTextOrHide(totalTimeView, "totalTime :" + TimingTracker.getInstance().getPhase6Duration());
    }

    /**
     * Only the first two decode streams are used: index 0 fills pVideo and index 1 fills uVideo. A
     * null or empty list shows "pVideo:null" and "uVideo:null". Example: uid 123, stream 5, frame
     * rate 15, size 640x360 gives "pVideo:123/5/15/[640,360]".
     */
    private void updateVideoInfo() {
        setTextOrHide(channelStateView, "channelState:" + ICoreManagerBase.getChannelCore().getChannelState());
        setTextOrHide(videoStartView, "videoStart:" + ICoreManagerBase.getMediaCore().isVideoStart());

        VideoStreamInfo pVideo = null;
        VideoStreamInfo uVideo = null;
        List<VideoStreamInfo> videoStreamInfos = ICoreManagerBase.getMediaCore().getAllDecodeVideoStreamInfo();
        if (videoStreamInfos != null) {
            if (videoStreamInfos.size() > 0) {
                pVideo = videoStreamInfos.get(0);
            }
            if (videoStreamInfos.size() > 1) {
                uVideo = videoStreamInfos.get(1);
            }
        }

        if (pVideo != null) {
            setTextOrHide(pVideoView, "pVideo:"
                    + pVideo.getUid() + "/" + pVideo.getStreamId()
                    + "/" + pVideo.getFrameRate()
                    + "/["
                    + pVideo.getWidth() + "," + pVideo.getHeight()
                    + "]");
        } else {
            setTextOrHide(pVideoView, "pVideo:null");
        }

        if (uVideo != null) {
            setTextOrHide(uVideoView, "uVideo:"
                    + uVideo.getUid() + "/" + uVideo.getStreamId()
                    + "/" + uVideo.getFrameRate()
                    + "/["
                    + uVideo.getWidth() + "," + uVideo.getHeight()
                    + "]");
        } else {
            setTextOrHide(uVideoView, "uVideo:null");
        }

        if (pVideo != null) {
            setTextOrHide(k1k2k3View, "k1k2k3:["
                    + pVideo.getK1() + ","
                    + pVideo.getK2() + ","
                    + pVideo.getK3() +
                    "]");
            setTextOrHide(bitRateSize1View, "bitRateSize1:" + pVideo.getBitRate() / 1000);
            // The code shows 1 as arrive, 2 as start and 3 as stop. Any other value leaves the row
            // with its previous text.
            if (pVideo.getMediaState() == 1) {
                setTextOrHide(mediaState1View, "mediaState1:arrive");
            } else if (pVideo.getMediaState() == 2) {
                setTextOrHide(mediaState1View, "mediaState1:start");
            } else if (pVideo.getMediaState() == 3) {
                setTextOrHide(mediaState1View, "mediaState1:stop");
            }
        } else {
            // Without a first stream, its k1k2k3, bit-rate and state rows are hidden rather than
            // left stale.
            setTextOrHide(k1k2k3View, "");
            setTextOrHide(bitRateSize1View, "");
            setTextOrHide(mediaState1View, "");
        }

        if (uVideo != null) {
            setTextOrHide(bitRateSize2View, "bitRateSize2:" + uVideo.getBitRate() / 1000);
            if (uVideo.getMediaState() == 1) {
                setTextOrHide(mediaState2View, "mediaState2:arrive");
            } else if (uVideo.getMediaState() == 2) {
                setTextOrHide(mediaState2View, "mediaState2:start");
            } else if (uVideo.getMediaState() == 3) {
                setTextOrHide(mediaState2View, "mediaState2:stop");
            }
        } else {
            setTextOrHide(bitRateSize2View, "");
            setTextOrHide(mediaState2View, "");
        }

        // No rate-code info from the media core hides the row.
        YYVideoCodeRateInfo info = ICoreManagerBase.getMediaCore().getYYVideoCodeRateInfo();
        if (info != null) {
            setTextOrHide(rateCodeListView, "rateCodeList:"
                    + info.rateCode + " list:" + info.rateCodeList);
        } else {
            setTextOrHide(rateCodeListView, "");
        }


        // Maps 2 to H265, 1 to H264 and anything else to Other. The second stream is always
        // prefixed with a comma. A first stream of 1 and a second of 2 give "H264,H265". Only a
        // second stream gives ",H265". With neither, "EncodeType:" is still shown.
        String encodeType = "";
        if (pVideo != null) {
            if (pVideo.getEncodeType() == 2) {
                encodeType += "H265";
            } else if (pVideo.getEncodeType() == 1) {
                encodeType += "H264";
            } else {
                encodeType += "Other";
            }
        }
        if (uVideo != null) {
            if (uVideo.getEncodeType() == 2) {
                encodeType += ",H265";
            } else if (uVideo.getEncodeType() == 1) {
                encodeType += ",H264";
            } else {
                encodeType += ",Other";
            }
        }
        setTextOrHide(encodeTypeView, "EncodeType:" + encodeType);
        //Add for debug.
        Logger.info("~ channelMediaVideoInfoView", "EncodeType:" + encodeType);
    }
}
