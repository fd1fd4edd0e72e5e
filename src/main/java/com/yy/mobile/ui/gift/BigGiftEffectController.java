/*
 * Plays full-screen big-gift animations for paid gift broadcasts, one gift at a time. A qualifying
 * broadcast first goes into the "ballon_biggift" delayed queue. When that queue hands it back
 * through onExecute, it joins pendingQueue. playNext then picks one of two render paths, chosen by
 * whether the gift config has a mobileSvgUrl: a frame animation drawn by a
 * BigGiftEffectTextureView from an unzipped resource pack, or a Y2A package played by Y2APlayer.
 * Downloads and unzips run on TaskScheduler and report back as messages to the main-looper
 * handler, which does all view work. When either animation ends, the end callback hides the
 * matching banner and starts the next pending gift.
 */
package com.yy.mobile.ui.gift;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.gift.BigGift.BigGiftEffectTextureView;
import com.yy.mobile.ui.gift.BigGift.BigGiftInfoView;
import com.yy.mobile.ui.streamlight.StreamLightManager;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.FileExistUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.y2aplayerandroid.Y2APlayer;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.KnightBadgeManager;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.userinterfaceQueue.IQueueClient;
import com.garvato.core.channel.userinterfaceQueue.QueueRegistry;
import com.garvato.core.channel.userinterfaceQueue.DelayedMessageQueue;
import com.garvato.core.channel.userinterfaceQueue.QueueMessage;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.gift.GiftCore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * attach must run before any gift can play, because onExecute drops gifts while effectContainer is
 * null. release unregisters the instance and drops every view and callback.
 */
public class BigGiftEffectController {
    /**
     * Render-path codes returned by getItemType. TYPE_SINGLE selects the texture-view frame
     * animation and TYPE_DOUBLE selects the Y2A player.
     */
    private final static int TYPE_SINGLE = 1;
    private final static int TYPE_DOUBLE = 2;
    private Context context;
    /**
     * Message codes handled by handler. Background tasks, player callbacks and the texture view
     * (through onAnimationMessage) post these codes so that view changes run on the main thread.
     */
    public static final int MSG_SHOW_INFO = 0X01;
    public static final int MSG_HIDE_INFO = 0X02;
    public static final int MSG_UNZIP_DONE = 0X03;
    public static final int MSG_PLAY_STOPPED = 0X04;
    public static final int MSG_SHOW_SECOND_INFO = 0X05;
    public static final int MSG_DOWNLOAD_SVGA = 0X06;
    public static final int MSG_INIT_VIEWS = 0X07;
    public static final int MSG_PLAY_SVGA = 0X08;
    public static final int MSG_HIDE_SECOND_INFO = 0X09;
    private RelativeLayout rootLayout;
    private RelativeLayout effectContainer;

    static final int STATE_IDLE = 0x00;
    static final int STATE_READY = 0x00;
    int playState = STATE_IDLE;
    private boolean landscape = false;
    /**
     * FIFO of gifts handed back by the delayed queue that have not started yet; playNext polls the
     * head. The queue is emptied on leaving the channel and on release, which drops any unplayed
     * gifts.
     */
    public ConcurrentLinkedQueue<PendingGift> pendingQueue = new ConcurrentLinkedQueue<PendingGift>();
    /**
     * The gift now being prepared or shown. The banners, playEffect and the download branch all
     * read it, so playNext must set it before MSG_SHOW_INFO, MSG_SHOW_SECOND_INFO,
     * MSG_DOWNLOAD_SVGA or MSG_INIT_VIEWS is handled.
     */
    private PendingGift currentGift;
    private Y2APlayer svgaPlayer;
    /**
     * These fields describe the download started most recently. svgaDownloadCallback and the two
     * unpack tasks read them back, so they always hold the values from whichever of downloadSvga
     * or downloadY2a ran last. unzipDir holds the local path of the downloaded frame pack.
     */
    private String svgaFilePath = "";
    private String unzipDir = "";
    private boolean isResDownload = false;
    private int giftId = 0;
    /**
     * Set only when onChatInputSwitch hid effectContainer, so closing the input re-shows only a
     * container that this controller hid itself.
     */
    private boolean hiddenByChatInput = false;

    /**
     * Set true only by a successful onPlayed from the Y2A player and set false by onStopped or
     * onInterrupted. The frame-animation path never changes it.
     */
    private boolean isPlaying = false;

    private LinearLayout infoLayout;
    private LinearLayout secondInfoLayout;
    private BigGiftInfoView bigGiftInfoView;
    private BigGiftInfoView nobleGiftInfoView;
    private BigGiftEffectTextureView effectView;

    /**
     * Y2APlayer callbacks. Each view change is posted to handler rather than done inside the
     * callback.
     */
    private Y2APlayer.PlayerListener playerListener = new Y2APlayer.PlayerListener() {
        @Override
        public void onLoaded(int i) {
            // The second banner is requested as soon as the package reports loaded, whatever error
            // code comes with it.
            Logger2.info(this, "wwd onLoaded errorCode=" + i, new Object[0]);
            handler.sendEmptyMessage(MSG_SHOW_SECOND_INFO);
        }

        @Override
        public void onPlayed(int i) {
            Logger2.info(this, "wwd onPlayed errorCode=" + i, new Object[0]);
            // Only error code 0 marks playback as running. Any other code leaves isPlaying as it
            // was.
            if (i == 0)
                isPlaying = true;
        }

        @Override
        public void onStopped() {
            Logger2.info(this, "wwd Player onStopped!", new Object[0]);
            // The player is reset for the next load, and isPlaying is cleared before
            // MSG_PLAY_STOPPED is posted, because that handler branch only advances the queue
            // while isPlaying is false.
            svgaPlayer.reset();
            isPlaying = false;
            handler.sendEmptyMessage(MSG_PLAY_STOPPED);
        }

        @Override
        public void onInterrupted() {
            // Hides the second banner but posts no MSG_PLAY_STOPPED, so an interruption does not
            // start the next gift.
            isPlaying = false;
            if (handler != null)
                handler.sendEmptyMessage(MSG_HIDE_SECOND_INFO);
        }
    };
    /**
     * Passed to the texture view in initEffectViews; these callbacks drive the frame-animation
     * path.
     */
    AnimationListener animationListener = new AnimationListener() {
        @Override
        public void onAnimationEnd() {
            // Acts only when the view itself reports that the animation ended. The flag is cleared
            // at once so that a repeated callback does not hide the banner or advance the queue a
            // second time.
            if (handler != null && effectView != null && effectView.isAnimationEnded()) {
                effectView.setAnimationEnd(false);
                handler.sendEmptyMessage(MSG_HIDE_INFO);
                // The next gift is started directly only while drawState is 0. In other draw
                // states it is left for onExecute or resume to start.
                if (BigGiftEffectTextureView.drawState == 0 &&
                        pendingQueue.size() > 0) {
                    playNext();
                }
            }
        }

        @Override
        public void onAnimationMessage(int msg) {
            // Forwards the view's code to handler. A code that matches none of the MSG_ constants
            // falls through handleMessage and is ignored.
            if (handler != null)
                handler.sendEmptyMessage(msg);
        }

        @Override
        public int getPendingCount() {
            return pendingQueue.size();
        }
    };
    /**
     * Shared by both download kinds. isResDownload, set by the download that was started, picks
     * the follow-up task. Either task is submitted to TaskScheduler with no delay, so the
     * unpacking runs off the main thread.
     */
    ResponseListener svgaDownloadCallback = new ResponseListener() {
        @Override
        public void onResponse(Object result) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "wwd download svga success!", new Object[0]);
            }
            if (isResDownload) {
                //下载压缩包
                TaskScheduler.getInstance().execute(downloadAndUnzipTask, 0L);
            } else {
                //下载y2a
                TaskScheduler.getInstance().execute(unpackStreamTask, 0L);
            }
        }
    };
    /**
     * Unpacks the downloaded Y2A file into a folder named after giftId under the resource
     * directory. It then posts MSG_PLAY_SVGA with the file path in obj and giftId in arg1.
     * playSvga unpacks the same file again, but skips entries whose size already matches.
     */
    private Runnable unpackStreamTask = new Runnable() {
        @Override
        public void run() {
            try {
                FileInputStream fileInputStream = new FileInputStream(svgaFilePath);

                // Example: giftId 42 gives <resDir>/42, the same folder that playSvga derives from
                // <resDir>/42.y2a.
                String tmpDir = AppConfig.getInstance().getResDir() + File.separator + String.format("%d", giftId);
                File tmpFile = new File(tmpDir);
                if (!tmpFile.exists()) {
                    // mkdir creates only this last level, so the resource directory itself has to
                    // exist already.
                    tmpFile.mkdir();
                }
                unpackZip(fileInputStream, tmpDir + File.separator);
                Message msg = new Message();
                msg.obj = svgaFilePath;
                if (handler != null) {
                    msg.what = MSG_PLAY_SVGA;
                    msg.arg1 = giftId;
                    handler.sendMessage(msg);
                }
            } catch (Exception ex) {
                // unpackZip reports failure only through its return value, which is ignored here,
                // so MSG_PLAY_SVGA is posted even after a failed unpack. Only an exception thrown
                // here, such as the file being missing when opened, skips the play message.
                Log.e("BigGiftEffectController", "Empty Catch on run", ex);
            }

        }
    };
    /**
     * Unzips the downloaded frame pack into the app's files directory. On an IOException it
     * deletes the whole resource directory and that files directory. MSG_UNZIP_DONE is posted from
     * finally, so playEffect is still attempted after a failed unzip.
     */
    private Runnable downloadAndUnzipTask = new Runnable() {
        @Override
        public void run() {
            String dir = getUnzipDirPath();
            try {
                FileUtils.unzip(unzipDir, dir, "");
            } catch (IOException e) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd [downloadAndUnZip],e==" + e, new Object[0]);
                }
                FileUtils.removeDir(AppConfig.getInstance().getResDir().getAbsolutePath());
                FileUtils.removeDir(dir);
            } finally {
                if (handler != null)
                    handler.sendEmptyMessage(MSG_UNZIP_DONE);
            }
        }
    };
    ErrorListener resDownloadErrorCallback = new ErrorListener() {
        @Override
        public void onErrorResponse(RequestError error) {
            Logger2.info(this, "wwd BigGift ResDownload is Error！", new Object[0]);
        }
    };
    DownloadProgressCallback downloadProgressCallback = new DownloadProgressCallback() {
        @Override
        public void onProgress(DownloadProgress download) {

        }
    };
    /**
     * Bound to the main looper, so every branch runs on the UI thread and may touch views. release
     * removes any messages still queued here.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_SHOW_INFO) {
                // Fills the frame-animation banner from currentGift. It uses the sender name, the
                // gift name and icon from the gift config, and the noble level from EXTEND, which
                // falls back to "0" when the key is absent.
                if (currentGift != null) {
                    String vipLevel = "0";
                    if (currentGift.giftEvent.EXTEND.get("noble") == null) {
                        vipLevel = "0";
                    } else {
                        vipLevel = currentGift.giftEvent.EXTEND.get("noble");
                    }
                    String name = "";
                    GiftConfigItemBase item = GiftConfigParser.getInstance().getGiftItem(currentGift.giftConfig.type);
                    if (item != null) {
                        name = item.name;
                    }
                    String path = GiftConfigParser.getInstance().getGiftIconPath(currentGift.giftConfig.type);
                    infoLayout.setVisibility(View.VISIBLE);
                    bigGiftInfoView.setGiftInfo(currentGift.giftEvent.FROM_NAME, name, path, StringUtil.safeParseInt(vipLevel));
                    // The receiver line is set only when EXTEND has client_show_style_tag equal to
                    // "1". Otherwise the view keeps whatever receiver text it already had.
                    if (!StringUtils.isEmpty(currentGift.giftEvent.EXTEND) && currentGift.giftEvent.EXTEND.containsKey("client_show_style_tag") && currentGift.giftEvent.EXTEND.get("client_show_style_tag").equals("1")) {
                        String text = currentGift.giftEvent.TO_NAME;
                        SpannableString ss = new SpannableString("送 " + text);
                        // The colour span starts at index 2, just after the two characters "送 ",
                        // and covers the whole name. Example: "Ann" gives "送 Ann" with the span
                        // from 2 to 5.
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")), 2, 2 + text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        bigGiftInfoView.setReceiverText(ss);
                    }
                    bigGiftInfoView.getContentView().setVisibility(View.VISIBLE);
                    // The more icon stays hidden while a big gift's info is on screen.
                    // MSG_HIDE_INFO or MSG_PLAY_STOPPED shows it again.
                    ICoreManagerBase.notifyClients(IGiftUIListener.class, "onToggleMoreIcon", new Object[]{false});
                }
            } else if (msg.what == MSG_HIDE_INFO) {
                // Hides only the frame-animation banner. The Y2A banner is handled by
                // MSG_PLAY_STOPPED and MSG_HIDE_SECOND_INFO.
                infoLayout.setVisibility(View.INVISIBLE);
                bigGiftInfoView.getContentView().setVisibility(View.INVISIBLE);
                ICoreManagerBase.notifyClients(IGiftUIListener.class, "onToggleMoreIcon", new Object[]{true});
            } else if (msg.what == MSG_UNZIP_DONE) {
                if (currentGift != null) {
                    playEffect();
                }
            } else if (msg.what == MSG_PLAY_STOPPED) {
                if (nobleGiftInfoView != null) {
                    nobleGiftInfoView.getContentView().setVisibility(View.INVISIBLE);
                }
                if (secondInfoLayout != null) {
                    secondInfoLayout.setVisibility(View.INVISIBLE);
                }
                ICoreManagerBase.notifyClients(IGiftUIListener.class, "onToggleMoreIcon", new Object[]{true});
                // Advances the queue only while the player is not marked as playing.
                if (pendingQueue.size() > 0 && !isPlaying)
                    playNext();

            } else if (msg.what == MSG_SHOW_SECOND_INFO) {
                //show info view
                String vipLevel = "0";
                // Requires currentGift to be non-null, because this branch reads it without a
                // check.
                if (currentGift.giftEvent.EXTEND.get("noble") == null) {
                    vipLevel = "0";
                } else {
                    vipLevel = currentGift.giftEvent.EXTEND.get("noble");
                }
                String name = "";
                GiftConfigItemBase item = GiftConfigParser.getInstance().getGiftItem(currentGift.giftConfig.type);
                if (item != null) {
                    name = item.name;
                }
                String path = GiftConfigParser.getInstance().getGiftIconPath(currentGift.giftConfig.type);
                if (secondInfoLayout != null) {
                    secondInfoLayout.setVisibility(View.VISIBLE);
                }

                ICoreManagerBase.notifyClients(IGiftUIListener.class, "onToggleMoreIcon", new Object[]{false});
                if (nobleGiftInfoView != null) {
                    nobleGiftInfoView.setGiftInfo(currentGift.giftEvent.FROM_NAME, name, path, StringUtil.safeParseInt(vipLevel));
                    if (!StringUtils.isEmpty(currentGift.giftEvent.EXTEND) && currentGift.giftEvent.TO_NAME != null && currentGift.giftEvent.EXTEND.containsKey("client_show_style_tag") && currentGift.giftEvent.EXTEND.get("client_show_style_tag").equals("1")) {
                        String text;
                        // Receiver names longer than five characters are cut to their first five.
                        // Example: "Alexander" shows as "送 Alexa", with the span covering indices
                        // 2 to 7.
                        if (currentGift.giftEvent.TO_NAME.length() > 5) {
                            text = currentGift.giftEvent.TO_NAME.substring(0, 5);
                        } else {
                            text = currentGift.giftEvent.TO_NAME;
                        }
                        SpannableString ss = new SpannableString("送 " + text);
                        ss.setSpan(new ForegroundColorSpan(Color.parseColor("#ffdd00")), 2, 2 + text.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        nobleGiftInfoView.setReceiverText(ss);
                    }
                    nobleGiftInfoView.getContentView().setVisibility(View.VISIBLE);
                }
            } else if (msg.what == MSG_DOWNLOAD_SVGA) {
                // Creates the player and its banner on first use. It then plays the gift's
                // <type>.y2a file from the resource directory, downloading it from mobileSvgUrl
                // first when the file is missing.
                initPlayer();
                String filePath = getY2aFilePath(currentGift.giftConfig.type);
                if (!FileExistUtils.exists(filePath)) {
                    downloadY2a(currentGift.giftConfig.mobileSvgUrl, filePath, currentGift.giftConfig.type);
                } else {
                    playSvga(filePath, currentGift.giftConfig.type);
                }
            } else if (msg.what == MSG_INIT_VIEWS) {
                // The views are built first because prepareAndPlay may call playEffect at once,
                // and playEffect does nothing without effectView.
                initEffectViews();
                prepareAndPlay();
            } else if (msg.what == MSG_PLAY_SVGA) {
                // obj and arg1 were filled in by unpackStreamTask.
                String filePath = (String) msg.obj;
                int gift = msg.arg1;
                playSvga(filePath, gift);
            } else if (msg.what == MSG_HIDE_SECOND_INFO) {
                // Hides only views that are currently visible. The player posts this message when
                // it is interrupted.
                if (nobleGiftInfoView != null && nobleGiftInfoView.getContentView().getVisibility() == View.VISIBLE) {
                    nobleGiftInfoView.getContentView().setVisibility(View.INVISIBLE);
                }
                if (secondInfoLayout != null && secondInfoLayout.getVisibility() == View.VISIBLE)
                    secondInfoLayout.setVisibility(View.INVISIBLE);
            }
        }
    };

    public BigGiftEffectController() {
        ICoreManagerBase.addClient(this);
    }

    /**
     * UI调用初始化
     *
     * @param context
     */
    public void attach(Context context, RelativeLayout layout) {
        // The context must be an Activity, since it is cast here for the window flag and again
        // later for the login dialog. Hardware acceleration is enabled for the whole window, and
        // the effect container is added over the given layout. The gift queue is set to not
        // running before startProcessing is called on it.
        this.context = context;
        ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        rootLayout = layout;
        initContainer();
        QueueRegistry.getQueue("ballon_biggift").setRunning(false);
        QueueRegistry.getQueue("ballon_biggift").startProcessing();
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onPaidGiftSendBroadcast(GiftProtocol.PPaidGiftBroadcastSingle event) {
        // Acts only for appType 2. A gift counts as big when its type is in the big-gift map or
        // EXTEND carries isbiggift = "1". Even then it is queued only if getBigGift finds a config
        // for its type.
        if (AppConfig.getInstance().appType == 2) {
            if (GiftConfigParser.getInstance().getBigGiftMap().containsKey(event.TYPE.intValue()) ||
                    (event.EXTEND.containsKey("isbiggift") && "1".equals(event.EXTEND.get("isbiggift")))) {
                // Sender and logged-in user ids are compared as decimal strings. For one's own
                // gift, the combo prompt appears only once the previous combo has finished.
                if (context != null && String.valueOf(event.FROM_ID.longValue()).equals(String.valueOf(LoginUtil.getUid()))) {
                    if (StreamLightManager.getInstance().isComboFinished())
                        showLoginPrompt();
                }
                final GiftConfigParser.BigGiftConfigItem bigGiftConfigItem = GiftConfigParser.getInstance().getBigGift(event.TYPE.intValue());
                if (bigGiftConfigItem != null) {
                    DelayedMessageQueue ballonQueue = QueueRegistry.getQueue("ballon_biggift");
                    QueueMessage queueMessage = new QueueMessage();
                    // The delay is the config's mobileTime times 1000, the same field playEffect
                    // scales. Example: mobileTime 5 gives 5000.
                    queueMessage.delay = bigGiftConfigItem.mobileTime * 1000;
                    queueMessage.data = new PendingGift(event, bigGiftConfigItem);
                    ballonQueue.enqueue(queueMessage);
                }
            }
        }
    }

    /**
     * 当请求队列执行到此条目时，会回调该方法
     *
     * @param message 请求队列信息
     */
    @CoreEvent(coreClientClass = IQueueClient.class)
    public void onExecute(QueueMessage message) {
        // Messages whose data is not a PendingGift are ignored. Before attach, or after release,
        // there is no container, so the gift is dropped.
        if (message.data instanceof PendingGift) {
            //add to pending queue
            if (effectContainer == null)
                return;
            pendingQueue.add((PendingGift) message.data);
            // Playback starts here only if this gift is the only one pending, nothing is marked as
            // playing, and the texture view either does not exist yet or has drawState 2.
            // Otherwise the gift waits for an animation end, MSG_PLAY_STOPPED or resume to call
            // playNext.
            if (!isPlaying && pendingQueue.size() == 1 && (effectView == null || effectView != null && BigGiftEffectTextureView.drawState == 2)) {
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "wwd onExecute size = 1!", new Object[0]);
                playNext();
            }
        }
    }

    private void playNext() {
        // Takes the head gift into currentGift. On an empty queue this sets currentGift to null
        // and does nothing else.
        currentGift = pendingQueue.poll();
        if (currentGift != null) {
            int type = getItemType(currentGift);
            if (type == TYPE_SINGLE) {
                // The first single-type gift builds its views through the handler. Later ones call
                // prepareAndPlay directly, without going through handler.
                if (effectView == null)
                    handler.sendEmptyMessage(MSG_INIT_VIEWS);
                else {
                    prepareAndPlay();
                }
            } else if (type == TYPE_DOUBLE) {
                // When drawState is 0, the texture view is paused before the Y2A path takes over.
                if (effectView != null && BigGiftEffectTextureView.drawState == 0)
                    effectView.pauseDraw();
                handler.sendEmptyMessage(MSG_DOWNLOAD_SVGA);
            }
        }
    }

    /**
     * Drops unplayed gifts, unregisters from core events, and empties and forgets the container
     * and all views. It also clears queued handler messages, releases the player and removes both
     * unpack tasks from TaskScheduler. Downloads already submitted to HttpRequestManager are not
     * cancelled here.
     */
    public void release() {
        Logger2.info(this, "wwd BigGiftEffectController", new Object[0]);
        if (pendingQueue.size() > 0)
            pendingQueue.clear();
        ICoreManagerBase.removeClient(this);
        if (context != null)
            StreamLightManager.getInstance().destroy();
        if (effectContainer != null) {
            effectContainer.removeAllViews();
            effectContainer = null;
        }
        if (bigGiftInfoView != null) {
            bigGiftInfoView = null;
        }
        if (effectView != null) {
            effectView = null;
        }
        if (infoLayout != null) {
            infoLayout = null;
        }
        if (secondInfoLayout != null) {
            secondInfoLayout = null;
        }
        if (nobleGiftInfoView != null) {
            nobleGiftInfoView = null;
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (downloadProgressCallback != null) {
            downloadProgressCallback = null;
        }
        if (resDownloadErrorCallback != null) {
            resDownloadErrorCallback = null;
        }
        if (svgaDownloadCallback != null) {
            svgaDownloadCallback = null;
        }
        if (svgaPlayer != null) {
            svgaPlayer.release();
            svgaPlayer = null;
        }
        if (playerListener != null) {
            playerListener = null;
        }
        if (context != null) {
            context = null;
        }
        TaskScheduler.getInstance().removeTask(downloadAndUnzipTask);
        TaskScheduler.getInstance().removeTask(unpackStreamTask);
    }

    public void pause() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd BigGiftEffectController is onPause!", new Object[0]);
        }
        // Only the texture view is paused; the Y2A player is not touched.
        if (effectView != null)
            effectView.pauseDraw();
    }

    public void resume() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd BigGiftEffectController is onResume!", new Object[0]);
        }
        // Decides from the head of pendingQueue without removing it, and type stays -1 when the
        // queue is empty. With nothing pending or a single-type head, the texture view resumes
        // drawing. With a double-type head, playNext starts that gift at once.
        int type = -1;
        if (pendingQueue.size() > 0) {
            PendingGift pendingGift = pendingQueue.peek();
            type = getItemType(pendingGift);
        }
        if ((type == TYPE_SINGLE || pendingQueue.size() == 0) && effectView != null) {
            effectView.resumeDraw();
        } else if (type == TYPE_DOUBLE && pendingQueue.size() > 0) {
            playNext();
        }
    }

    /**
     * Does nothing while effectView is null. Requires frameCount to be non-zero; integer division by zero
     * throws. Example: duration 5 s and frameCount 125 give 5000 / 125 = 40 ms per frame. Id 42
     * gives giftType "42/000".
     */
    public void playEffect() {

        // Runs only while the texture view's draw thread is alive. Otherwise the gift is skipped
        // without any message, and currentGift stays set.
        if (currentGift != null && effectView != null && effectView.isDrawThreadAlive()) {
            // The banner is posted rather than shown directly, so it appears after this method
            // returns, even when the call comes from the handler itself.
            handler.sendEmptyMessage(MSG_SHOW_INFO);
            String giftType = String.format("%d/000", currentGift.giftConfig.type);
            int durationMs = currentGift.giftConfig.mobileTime * 1000;
            int frame = currentGift.giftConfig.mobileFrame;
            effectView.setGiftType(giftType);
            effectView.setFrame(frame);
            // Each gift restarts from frame index 1.
            effectView.setFrameIndex(1);
            effectView.setDuration(durationMs / frame);
            effectView.requestDraw();

        }
    }

    public void setLandscape(boolean landscape) {
        this.landscape = landscape;
        if (effectView != null) {
            effectView.setLandscape(landscape);
        }
    }

    /**
     * Keeps only the text after the last separator and places it in the resource directory.
     * Example: "a/b/pack42.zip" gives "<resDir>/pack42.zip". A URL with no separator is used
     * whole.
     */
    private String resolveLocalPath(String url) {
        int index = url.lastIndexOf(File.separatorChar);
        if (index != -1) {
            url = url.substring(index + 1);
        }
        return AppConfig.getInstance().getResDir() + File.separator + url;
    }

    /**
     * The app's private files directory, with a trailing separator. prepareAndPlay treats an
     * existing <filesDir>/<type> folder as already unzipped.
     */
    private String getUnzipDirPath() {
        return ICoreManagerBase.getContext().getFilesDir() + File.separator;
    }

    /**
     * Marks the pending download as a frame pack and stores its local path for
     * downloadAndUnzipTask.
     */
    private void downloadSvga(String url, String localPath, int giftId) {
        this.isResDownload = true;
        this.unzipDir = localPath;
        HttpRequestManager.getInstance().submitDownloadRequest(url, localPath, svgaDownloadCallback, resDownloadErrorCallback, downloadProgressCallback);
    }

    /**
     * Example: id 42 gives <resDir>/42.y2a.
     */
    private String getY2aFilePath(int giftId) {
        return AppConfig.getInstance().getResDir() + File.separator + String.format("%d.y2a", giftId);
    }

    /**
     * Marks the pending download as a Y2A file and stores its path and id for unpackStreamTask.
     */
    private void downloadY2a(String url, String filePath, int giftId) {
        this.isResDownload = false;
        this.svgaFilePath = filePath;
        this.giftId = giftId;
        HttpRequestManager.getInstance().submitDownloadRequest(url, filePath, svgaDownloadCallback, resDownloadErrorCallback, downloadProgressCallback);
    }

    /**
     * 当前登陆用户提示
     */
    private void showLoginPrompt() {
        // Shows the combo button over rootLayout, passing 100 as the second argument in landscape
        // and 60 in portrait. A tap sends a combo when the user is logged in. Otherwise it opens
        // the login dialog, but only when that API is available.
        if (context != null) {
            if (landscape) {
                StreamLightManager.getInstance().showCombo(0, 100, rootLayout);
            } else {
                StreamLightManager.getInstance().showCombo(0, 60, rootLayout);
            }
            StreamLightManager.getInstance().setComboClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (LoginUtil.isLogined()) {
                        KnightBadgeManager.getInstance().onComboHit();
                        ICoreManagerBase.getCore(GiftCore.class).
                                onComboClick();
                    } else {
                        if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).
                                    showLoginDialogWithText(
                                            (Activity) context,
                                            "请先登录");
                        }
                    }
                }
            });
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatInputSwitch(boolean isOpen) {
        // Opening the input hides the container only while drawState is 0 or 1, and records that
        // in hiddenByChatInput. The player is hidden only while it is marked as playing. Closing
        // the input re-shows the container only if this method hid it, but always re-shows an
        // existing player.
        if (isOpen) {
            //input is opened
            if (effectContainer != null && (BigGiftEffectTextureView.drawState == 1 || BigGiftEffectTextureView.drawState == 0)) {
                effectContainer.setVisibility(View.INVISIBLE);
                hiddenByChatInput = true;
            }
            if (isPlaying && svgaPlayer != null) {
                svgaPlayer.setVisibility(View.INVISIBLE);
            }
            if (context != null)
                StreamLightManager.getInstance().removeCombo();
        } else {
            //input is close
            if (effectContainer != null && hiddenByChatInput) {
                hiddenByChatInput = false;
                effectContainer.setVisibility(View.VISIBLE);
            }
            if (svgaPlayer != null) {
                svgaPlayer.setVisibility(View.VISIBLE);
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Clears the leave flag that leaveCurrentChannel sets.
        if (effectView != null)
            effectView.setLeaveCurrentChannel(false);
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[wwd 离开当前频道!]", new Object[0]);
        }
        // Resets the texture view and drops unplayed gifts. The Y2A player and the delayed queue
        // are left as they are.
        if (effectView != null) {
            effectView.setLeaveCurrentChannel(true);
            effectView.reset();
        }
        if (pendingQueue.size() > 0)
            pendingQueue.clear();
    }

    private void initContainer() {
        // Without a context nothing is created and effectContainer stays null, which makes
        // onExecute drop every gift.
        if (context != null) {
            effectContainer = new RelativeLayout(context);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            rootLayout.addView(effectContainer, params);
        }
    }

    /**
     * Sizes in dp, converted to pixels with DensityUtil: the bottom margin of the banners and the
     * height of their translucent backgrounds.
     */
    private final static int INFO_BOTTOM_MARGIN_DP = 50;
    private final static int CONTAINER_HEIGHT_DP = 250;

    private void playSvga(String filePath, int giftId) {

        // Derives the unpack folder by replacing the first "<id>.y2a" in the path with "<id>".
        // Example: <resDir>/42.y2a gives <resDir>/42, and the player then loads
        // <resDir>/42/42.a2m.
        String dirPath = String.format("%d", giftId);
        dirPath = filePath.replaceFirst(String.format("%d.y2a", giftId), dirPath);
        String svgaFile = dirPath + File.separator + String.format("%d.a2m", giftId);
        Logger2.info(this, "wwd PlaySvgaAnimation " + svgaFile, new Object[0]);

        try {
            boolean fileExists = true;
            Logger2.info(this, "playSvgaAnimation " + dirPath, new Object[0]);
            File dirFile = new File(dirPath);

            if (!dirFile.exists()) {
                fileExists = dirFile.mkdir();
            }

            if (fileExists) {
                FileInputStream fileInputStream = new FileInputStream(filePath);
                java.io.BufferedInputStream bufferedInputStream = new java.io.BufferedInputStream(fileInputStream);
                File newFile = new File(dirPath);
                if (!newFile.exists()) {
                    fileExists = newFile.mkdir();
                }
                Logger2.info(this, bufferedInputStream + " resFile path " + newFile + File.separator, new Object[0]);
                if (fileExists) {
                    unzipEntries(bufferedInputStream, newFile + File.separator);
                }
                bufferedInputStream.close();
            }
            Logger2.info(this, "y2aFile path " + svgaFile, new Object[0]);
        } catch (Exception ex) {
            // A failure here is only logged. Loading and playing still go ahead with whatever the
            // folder already holds.
            Logger2.error(this, ex.getMessage(), new Object[0]);
        }

        // Requires the player to exist. MSG_DOWNLOAD_SVGA calls initPlayer before either route
        // that reaches this method.
        svgaPlayer.load(svgaFile);
        svgaPlayer.play(0, 1, 1);
    }

    /**
     * 解压特效包，已存在且大小相同的文件跳过
     */
    private boolean unzipEntries(java.io.BufferedInputStream in, String targetDirectory) {
        // The existing file's size comes from available() on a freshly opened stream. An entry
        // whose size is not recorded (-1) never matches and is always written. Entry names pass
        // through resolveEntryFile. On any IOException, the whole target directory is removed and
        // false is returned.
        boolean success = false;
        java.io.FileOutputStream out = null;
        try {

            java.util.zip.ZipInputStream zin = new java.util.zip.ZipInputStream(in);
            java.util.zip.ZipEntry entry;
            String name, dir;
            byte[] b = new byte[1024];
            while ((entry = zin.getNextEntry()) != null) {
                name = entry.getName();
                if (entry.isDirectory()) {
                    dir = targetDirectory + name;
                    resolveEntryFile(targetDirectory, name).mkdirs();
                } else {
                    int size = 0;
                    File file = resolveEntryFile(targetDirectory, name);
                    if (file.exists()) {
                        FileInputStream is = new FileInputStream(file);
                        size = is.available();
                        is.close();
                    }
                    Logger2.info(this, "file size=" + size + " file=" + name + " zesize=" + entry.getSize(), new Object[0]);
                    if (size != entry.getSize()) {
                        int n = -1;
                        out = new java.io.FileOutputStream(file);
                        while ((n = zin.read(b)) != -1) {
                            out.write(b, 0, n);
                        }
                        out.close();
                    }
                    zin.closeEntry();
                }
            }
            zin.close();
            success = true;
        } catch (IOException e) {
            Logger2.error(this, e.getMessage(), new Object[0]);
            FileUtils.removeDir(targetDirectory);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                Logger2.error(this, e.getMessage(), new Object[0]);
            }
        }
        return success;
    }

    /**
     * 解压下载好的特效至目标目录
     *
     * @param in
     * @param targetDirectory
     * @return 解压成功\失败
     */
    private boolean unpackZip(InputStream in, String targetDirectory) {
        // Unlike unzipEntries, this writes every file entry whether or not it already exists.
        // Entry paths are checked by resolveEntryFile. On an IOException, the target directory is
        // removed and false is returned. Closing zin also closes the stream passed in.
        boolean success = false;
        ZipInputStream zin = null;
        FileOutputStream out = null;
        try {
            zin = new ZipInputStream(new BufferedInputStream(in));
            ZipEntry entry;
            String name, dir;
            byte[] b = new byte[1024];
            while ((entry = zin.getNextEntry()) != null) {
                name = entry.getName();
                if (entry.isDirectory()) {
                    dir = targetDirectory + name;
                    resolveEntryFile(targetDirectory, name).mkdirs();
                } else {
                    int n = -1;
                    out = new FileOutputStream(resolveEntryFile(targetDirectory, name));
                    while ((n = zin.read(b)) != -1) {
                        out.write(b, 0, n);
                    }
                    out.close();
                    zin.closeEntry();
                }
            }
            zin.close();
            success = true;
        } catch (IOException e) {
            Log.e("BigGiftEffectController", "Empty Catch on unpackZip", e);
            FileUtils.removeDir(targetDirectory);
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
                Log.e("BigGiftEffectController", "Empty Catch on unpackZip", e);
            }
            try {
                if (zin != null)
                    zin.close();
            } catch (IOException e) {
                Log.e("BigGiftEffectController", "Empty Catch on unpackZip", e);
            }
        }
        return success;
    }

    private static File resolveEntryFile(String targetDirectory, String name) throws IOException {
        // Canonicalizes both the target and target plus name, and accepts the entry only if it is
        // the target itself or lies beneath it. Example: target "/r/42/" with name "../x" resolves
        // to "/r/x" and throws. Throwing IOException makes both unzip methods treat this case like
        // any read failure.
        String basePath = new File(targetDirectory).getCanonicalPath();
        File file = new File(targetDirectory + name).getCanonicalFile();
        String filePath = file.getPath();
        if (!filePath.equals(basePath) && !filePath.startsWith(basePath + File.separator)) {
            throw new IOException("Zip entry outside target directory: " + name);
        }
        return file;
    }

    private int getItemType(PendingGift item) {
        // Any non-empty mobileSvgUrl selects TYPE_DOUBLE. mobileSvgUrl must be non-null, since
        // equals is called on it.
        int type = TYPE_SINGLE;
        if (!item.giftConfig.mobileSvgUrl.equals("")) {
            type = TYPE_DOUBLE;
        }
        return type;
    }

    private void initPlayer() {
        // Built only once. The banner background is added first, then the player in a fixed 800 by
        // 800 pixel box at bottom centre. nobleGiftInfoView is added last so that it draws above
        // the player.
        if (svgaPlayer == null) {
            secondInfoLayout = new LinearLayout(context);
            secondInfoLayout.setBackgroundResource(R.drawable.bg_alpha_big_gift);
            int pxHeight = (int) DensityUtil.dip2px(CONTAINER_HEIGHT_DP, context);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pxHeight);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            effectContainer.addView(secondInfoLayout, layoutParams);
            secondInfoLayout.setVisibility(View.INVISIBLE);
            svgaPlayer = new Y2APlayer(context);
            svgaPlayer.setListener(playerListener);
            svgaPlayer.setBottomMargin((int) DensityUtil.dip2px(INFO_BOTTOM_MARGIN_DP, AppConfig.getInstance().getContext()));
            RelativeLayout.LayoutParams playerLayoutParams = new RelativeLayout.LayoutParams(800, 800);
            playerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            playerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            effectContainer.addView(svgaPlayer, playerLayoutParams);
            initSecondInfo();
        }
    }

    private void initEffectViews() {
        // Returns if any of the three views already exists, so they are built only once. Children
        // are added background first, then the texture view, then the banner, so the banner draws
        // on top.
        if (infoLayout != null || effectView != null || this.bigGiftInfoView != null)
            return;
        infoLayout = new LinearLayout(context);
        infoLayout.setBackgroundResource(R.drawable.bg_alpha_big_gift);
        int pxHeight = (int) DensityUtil.dip2px(CONTAINER_HEIGHT_DP, context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, pxHeight);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        effectContainer.addView(infoLayout, layoutParams);
        infoLayout.setVisibility(View.INVISIBLE);
        effectView = new BigGiftEffectTextureView(context);
        effectView.setAnimationListener(animationListener);
        effectContainer.addView(effectView);
        RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        infoLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        infoLayoutParams.bottomMargin = (int) DensityUtil.dip2px(INFO_BOTTOM_MARGIN_DP, AppConfig.getInstance().getContext());
        bigGiftInfoView = new BigGiftInfoView(context);
        bigGiftInfoView.getContentView().setVisibility(View.INVISIBLE);
        effectContainer.addView(bigGiftInfoView.getContentView(), infoLayoutParams);
    }

    private void initSecondInfo() {
        // Needs svgaPlayer to exist already, which is why initPlayer calls this last.
        if (svgaPlayer != null) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            params.bottomMargin = (int) DensityUtil.dip2px(INFO_BOTTOM_MARGIN_DP, AppConfig.getInstance().getContext());
            nobleGiftInfoView = new BigGiftInfoView(context);
            nobleGiftInfoView.getContentView().setVisibility(View.INVISIBLE);
            effectContainer.addView(nobleGiftInfoView.getContentView(), params);
        }
    }

    private void prepareAndPlay() {
        // Handles three cases. If the pack file is missing, it is downloaded, and then
        // downloadAndUnzipTask and MSG_UNZIP_DONE lead to playEffect. If the pack is present but
        // <filesDir>/<type> is missing, it is unzipped here on the calling thread, and playEffect
        // runs even if the unzip failed. If both are present, playEffect runs at once.
        int giftId = currentGift.giftConfig.type;
        String dir = getUnzipDirPath() + String.valueOf(giftId);
        String filePath = resolveLocalPath(currentGift.giftConfig.mobileUrl);
        if (!FileExistUtils.exists(filePath)) {
            String url = currentGift.giftConfig.mobileUrl;
            downloadSvga(url, resolveLocalPath(url), giftId);
        } else {
            if (!FileExistUtils.exists(dir)) {
                String unzipDirPath = getUnzipDirPath();
                try {
                    FileUtils.unzip(filePath, unzipDirPath, "");
                } catch (IOException e) {
                    Logger2.error(this, "[downloadAndUnZip],e==" + e, new Object[0]);
                    FileUtils.removeDir(AppConfig.getInstance().getResDir().getAbsolutePath());
                    FileUtils.removeDir(unzipDirPath);
                } finally {
                    playEffect();
                }
            } else {
                playEffect();
            }
        }
    }

    /**
     * Pairs the broadcast (names and EXTEND) with its big-gift config (type, timings and URLs) for
     * one queued gift.
     */
    class PendingGift {
        GiftProtocol.PPaidGiftBroadcastSingle giftEvent;
        GiftConfigParser.BigGiftConfigItem giftConfig;

        public PendingGift(GiftProtocol.PPaidGiftBroadcastSingle event, GiftConfigParser.BigGiftConfigItem config) {
            this.giftEvent = event;
            this.giftConfig = config;
        }
    }

    /**
     * Implemented by animationListener and handed to the texture view. Through it the view reports
     * the end of an animation, forwards MSG_ codes and reads the pending count.
     */
    public interface AnimationListener {
        void onAnimationEnd();

        void onAnimationMessage(int msg);

        int getPendingCount();
    }
}
