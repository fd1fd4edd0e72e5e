/*
 * Hosts the scrolling danmu (bullet comment) view inside a component. It builds it as a Canvas or
 * an OpenGL surface view, from the danmu config for the current channel. It also sizes and places
 * the view and runs it only in landscape. onCreateView creates, configures and lays out the view,
 * then lets the subclass add its own views. Lifecycle callbacks, orientation changes and core
 * events (channel join and leave, PK start and stop, line-count and visibility requests) later
 * start, stop, hide, relayout or rebuild that same danmuView. A clicked danmu that carries a
 * channel link can offer to move the user to that channel after a confirm dialog.
 */
package com.yy.mobile.ui.basicgunview;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.liveapi.pk.IPKClient;
import com.yy.mobile.richtext.ChannelLinkParser;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicgunview.danmucanvas.utils.DanmuCanvasCache;
import com.yy.mobile.ui.basicgunview.danmucanvas.view.DanmuViewCanvas;
import com.yy.mobile.ui.basicgunview.danmuopengl.DanmakuSurfaceView;
import com.yy.mobile.ui.basicgunview.danmuopengl.util.TexturePool;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuClickListener;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.touch.uicore.ITouchCore;
import com.yy.mobile.ui.utils.DensityUtil2;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basicgunview.DanmuConfigValue;
import com.garvato.core.basicgunview.IDanmuConfigCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.songchoose.ISongChooseClient;
import com.garvato.core.songchoose.ISongChooseCore;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base component that hosts the danmu (bullet comment) view.
 */
public abstract class BaseDanMuComponent extends Component {

    /**
     * Last top and sub channel ids found by parseChannelIds; they are overwritten on each
     * successful parse and keep their old values otherwise.
     */
    protected int channelTopSid = 0;
    protected int channelSubSid = 0;

    public String danmuUrlPattern = "((((?i)yy)://pd-)((\\[([^\\].]+)\\])|(\\w+))(/\\[([^\\]]+)\\])?)";
    private static final String TAG = "BaseDanMuComponent";


    protected ViewGroup danmuContainer;
    protected IDanmukuView danmuView;
    protected IDanmuConfigCore danmuConfigCore;

    protected float screenWidth;
    protected boolean usesOpenGl = false;

    protected Rect danmuBounds;
    protected RelativeLayout.LayoutParams danmuLayoutParams;

    /**
     * Handles a tapped danmu: only rich-text content holding a channel link to a different channel
     * (topSid above 0) opens a dialog, and any Throwable on the way is logged rather than thrown.
     */
    protected IDanmuClickListener clickListener = new IDanmuClickListener() {
        @Override
        public void onDanmuClick(final long uid, String content) {
            try {
                if (null != content && (RichTextChecker.isValid(content) || RichTextFilter.isMatch(content))) {
                    ChannelIds ids = parseChannelIds(content);
                    // parseChannelIds never returns null, so a content without a link ends here
                    // through topSid staying 0.
                    if (null != ids && ids.topSid > 0) {
                        ChannelInfo info = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
                        long nowTopSid = info.topSid;
                        long nowSubSid = info.subSid;
                        // A link to the channel already shown, with the same top and sub id, does
                        // nothing.
                        if (nowTopSid != ids.topSid || nowSubSid != ids.subSid) {
                            // The stronger prompt is used only when song choose is open and the
                            // current top mic is that song's anchor.
                            if ((ICoreManagerBase.getCore(ISongChooseCore.class) != null && ICoreManagerBase.getCore(ISongChooseCore.class)
                                    .isSongChooseOpen()) && ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()
                                    == ICoreManagerBase.getCore(ISongChooseCore.class).getSongChooseInfo().anchorUid
                                    ) {
                                getLinkDialogManager().showTitledOkCancelDialog("真的要离开吗？", "大大，点歌主播正在为你服务，恳请继续留在直播间欣赏哦~", "留在主播间",
                                        "残忍离去", false, false, new DialogLinkManager.OkCancelDialogListener() {
                                            @Override
                                            public void onOk() {

                                            }

                                            @Override
                                            public void onCancel() {
                                                // In this dialog leaving is the cancel button: it
                                                // jumps to the linked channel and tells song-choose
                                                // clients the user forced an exit.
                                                TemplateSelector.getInstance().gotoChannelPrepare(getActivity(), String.valueOf(ids.topSid), String.valueOf(ids.subSid), "90001", null);
                                                ICoreManagerBase.notifyClients(ISongChooseClient.class, "onSongChooseUserForceExitLive");
                                            }
                                        });
                            } else {
                                // Plain confirm, where the ok button leaves for the linked
                                // channel.
                                getLinkDialogManager().showOkCancelDialog("确定退出当前直播间?", "确认", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                                    @Override
                                    public void onOk() {
                                        TemplateSelector.getInstance().gotoChannelPrepare(getActivity(), String.valueOf(ids.topSid), String.valueOf(ids.subSid), "90001", null);
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                Logger2.logException(this, e);
            }
        }
    };
    /**
     * Number of pending hide requests from switchShowDanmuStatus; it never goes below 0 and is
     * reset on every orientation change.
     */
    private int danmuCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(this, "onCreate", new Object[0]);
        // Must be set before onCreateView, since createDanmuView reads the danmu type from this
        // core.
        danmuConfigCore = ICoreManagerBase.getCore(IDanmuConfigCore.class);
    }

    /**
     * 子类实现，完成一些初始化的事情。</br>
     * 弹幕View设置完成后调用；类似于Activity的onCreate(Bundler)
     */
    protected abstract void initViewsOnCreate();


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        danmuContainer = (ViewGroup) inflater.inflate(R.layout.fragment_basic_danmu, container, false);
        Logger2.info(this, "onCreateView", new Object[0]);
        // The texture pool is set up before a view is created, because the OpenGL variant may need
        // it.
        TexturePool.init();

        // Orientation is taken from the current configuration so applyOrientationLayout at the end
        // starts or hides the view correctly.
        setLandscape(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);

        createDanmuView();
        // Screen width is read before configureDanmuView, which passes it on to the view.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Configuring also switches to three lines, and that relayout already attaches the view to
        // danmuContainer.
        configureDanmuView();
        // Subclasses run here, when danmuView already exists and is configured.
        initViewsOnCreate();
        applyOrientationLayout();
        return danmuContainer;
    }

    // MARK: - Orientation state

    private boolean landscapeMode;

    /**
     * Only stores the flag; callers must show, hide, start or stop the view themselves, as
     * applyOrientationLayout and onOrientationChanged do.
     */
    protected void setLandscape(boolean landscape) {
        landscapeMode = landscape;
    }

    protected boolean isLandscape() {
        return landscapeMode;
    }

    protected boolean isLandscapeState() {
        return landscapeMode;
    }

    /**
     * Landscape shows the component, places the view and starts it; portrait hides the component
     * and stops the view without detaching it.
     */
    protected void applyOrientationLayout() {
        if (isLandscape()) {
            showComponent();
            layoutDanmuView();
            if (danmuView != null) {
                danmuView.start();
            }
        } else {
            hideComponent();
            if (danmuView != null) {
                danmuView.stop();
            }
        }
    }

    /**
     * Chooses the implementation from the danmu config for the current channel's topSid and layout
     * style; Canvas gives the canvas view and every other value, including the default branch,
     * gives the OpenGL surface view, with usesOpenGl following the choice.
     */
    protected void createDanmuView() {
        DanmuConfigValue danmuType = danmuConfigCore.getDanmuConfigValue(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, isLiveStyleLayout());
        switch (danmuType) {
            case Canvas: {
                danmuView = new DanmuViewCanvas(getContext());
                Logger2.info(this, "DanmuViewCanvas", new Object[0]);
                usesOpenGl = false;
            }
            break;
            case OpenGLSurfaceView: {
                danmuView = new DanmakuSurfaceView(getContext());
                Logger2.info(this, "DanmakuSurfaceView", new Object[0]);
                usesOpenGl = true;
            }
            break;
            default: {
                danmuView = new DanmakuSurfaceView(getContext());
                Logger2.info(this, "DanmakuSurfaceView", new Object[0]);
                usesOpenGl = true;
            }
        }
    }

    /**
     * Applies fixed drawing settings (line space 4, speed 60, draw time 4000) and the click
     * listener, then resets to three lines, which also relayouts.
     */
    protected void configureDanmuView() {
        if (danmuView != null) {
            danmuView.setScreenWidth(screenWidth);
            danmuView.setLineSpace(4);
            danmuView.setSpeed(60);
            danmuView.setDrawTime(4000);
            danmuView.setOnClickListener(clickListener);
            setDanmuThreeLine();
        }
    }

    protected abstract boolean isLiveStyleLayout();

    /**
     * Places the view at the container bottom, using danmuBounds as the margins of a shared
     * LayoutParams.
     */
    protected void layoutDanmuView() {
        RelativeLayout.LayoutParams params = getDanmuLayoutParams();
        if (danmuBounds == null) {
            // Default bottom margin depends on the line count: 3 lines give 45dp and 2 lines give
            // 75dp, with a 48dp right margin in both cases.
            float height = danmuView.getLines() > 2 ? 45 : 75;
            setDanmuBounds(
                    0,
                    0,
                    (int) DensityUtil.dpToPx(48, getContext()),
                    (int) DensityUtil.dpToPx(height, getContext())
            );
        }
        // The Rect is used as four margins, not as a position: right and bottom are the space kept
        // free on those sides.
        params.setMargins(
                danmuBounds.left,
                danmuBounds.top,
                danmuBounds.right,
                danmuBounds.bottom
        );
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        if (danmuView != null) {
            danmuView.attachToParent(danmuContainer, params);
        }
    }

    /**
     * Lazily creates a full-width, 90dp-high LayoutParams that is then reused and mutated by every
     * layout pass; setDanMuLines changes its height.
     */
    protected RelativeLayout.LayoutParams getDanmuLayoutParams() {
        if (danmuLayoutParams == null) {
            danmuLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(90, getContext()));
        }
        return danmuLayoutParams;
    }

    /**
     * Reuses the existing Rect, so callers holding danmuBounds see the new values.
     */
    protected void setDanmuBounds(int left, int top, int right, int bottom) {
        if (danmuBounds == null) {
            danmuBounds = new Rect();
        }
        danmuBounds.set(left, top, right, bottom);
    }

    protected abstract void onLandscapeEntered();

    protected abstract void onPortraitEntered();

    /**
     * In landscape it rereads the width, since it changes with rotation, shows, places and starts
     * the view before notifying the subclass. In portrait it detaches and stops the view before
     * hiding. Any pending hide count is dropped either way.
     */
    @Override
    public void onOrientationChanged(boolean isLandscape) {
        Logger2.info(this, "onOrientationChanged  isLandscape = " + isLandscape, new Object[0]);

        setLandscape(isLandscape);
        danmuCount = 0;

        if (isLandscape()) {
            screenWidth = getResources().getDisplayMetrics().widthPixels;
            showComponent();
            if (danmuView != null) {
                danmuView.setScreenWidth(screenWidth);
            }
            layoutDanmuView();
            if (danmuView != null && !danmuView.isRunning()) {
                danmuView.start();
            }
            onLandscapeEntered();
        } else {
            if (danmuView != null) {
                danmuView.detachFromParent(danmuContainer);
            }
            if (danmuView != null && danmuView.isRunning()) {
                danmuView.stop();
            }
            hideComponent();
            onPortraitEntered();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger2.info(this, "onResume", new Object[0]);
        resumeDanmu();
    }

    /**
     * Only acts in landscape on a stopped view; the texture pool is reinitialised before the view
     * resumes and starts again.
     */
    protected void resumeDanmu() {
        if (isLandscape() && danmuView != null && !danmuView.isRunning()) {
            TexturePool.init();
            danmuView.onResume();
            danmuView.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info(this, "onPause", new Object[0]);
        pauseDanmu();
    }

    /**
     * Stops the view first, then passes the pause on, only when it is running in landscape.
     */
    protected void pauseDanmu() {
        if (isLandscape() && danmuView != null && danmuView.isRunning()) {
            danmuView.stop();
            danmuView.onPause();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Logger2.info(this, "onStop", new Object[0]);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger2.info(this, "onDestroyView", new Object[0]);
        // Going through the portrait path detaches, stops and hides the view and calls
        // onPortraitEntered before the view is torn down.
        onOrientationChanged(false);
        if (danmuView != null) {
            danmuView.stop();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger2.info(this, "onDestroy", new Object[0]);
        // Drops a pending delayed show so it cannot run after destroy.
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideDanmuRunnable);
        }
        if (danmuView != null) {
            // The shared canvas cache is cleared only for the canvas variant; the view is then
            // cancelled and released, so later callbacks see null.
            if (!usesOpenGl) {
                DanmuCanvasCache.getInstance().clear();
            }
            danmuView.cancelTasks();
            danmuView = null;
        }
    }

    public ChannelIds parseChannelIds(String value) {
        ChannelIds ids = new ChannelIds();
        Pattern pattern = Pattern.compile(danmuUrlPattern);
        Pattern digits = Pattern.compile("[0-9]+");
        try {
            if (ChannelLinkParser.hasLink(value)) {
                String url = String.valueOf(ChannelLinkParser.decode(value));
                Matcher urlMatcher = pattern.matcher(url);
                while (urlMatcher.find()) {
                    String group = url.substring(urlMatcher.start(), urlMatcher.end());
                    Matcher matcher = digits.matcher(group);
                    try {
                        if (matcher.find()) {
                            // Integer.parseInt throws for digit runs too large for an int; that is
                            // logged and the loop moves on to the next match.
                            channelTopSid = Integer.parseInt(group.substring(matcher.start(), matcher.end()));
                            ids.topSid = channelTopSid;
                        }
                        if (matcher.find()) {
                            channelSubSid = Integer.parseInt(group.substring(matcher.start(), matcher.end()));
                            ids.subSid = channelSubSid;
                        }
                    } catch (NumberFormatException e) {
                        Logger2.error("alex_k", "parse Channel sid or subSid error :%s", e);
                    }
                }
            }
        } catch (Throwable throwable) {
            Logger2.warn(this, "throwable = " + throwable);
        }

        return ids;
    }

    /**
     * Holder for a parsed link: topSid is an int and subSid a long, both 0 when nothing was found.
     */
    public class ChannelIds {
        int topSid = 0;
        long subSid = 0;
    }

    protected abstract boolean shouldHandleChannelJoin();

    protected abstract void afterChannelJoined();

    /**
     * The danmu is refreshed only when the subclass allows it and the info is present, but
     * afterChannelJoined always runs.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if (shouldHandleChannelJoin() && channelInfo != null) {
            refreshDanmuForChannel(channelInfo.topSid);
        }
        afterChannelJoined();
    }

    /**
     * Only in landscape: an existing view that is not a SurfaceView is torn down and rebuilt when
     * the new channel's config asks for OpenGL, and a missing view is created. Then the view is
     * reconfigured, relaid out and restarted.
     */
    protected void refreshDanmuForChannel(long topSid) {
        // 判断弹幕是否需要关闭或重新打开硬件加速
        if (isLandscape()) {
            if (danmuView != null) {
                if (!(danmuView instanceof SurfaceView)) {
                    if (danmuConfigCore.getDanmuConfigValue(topSid, isLiveStyleLayout()) == DanmuConfigValue.OpenGLSurfaceView) {
                        danmuView.detachFromParent(danmuContainer);
                        danmuView.stop();
                        danmuView.cancelTasks();
                        if (!usesOpenGl) {
                            DanmuCanvasCache.getInstance().clear();
                        }
                        // createDanmuView rereads the config with the current channel's topSid,
                        // not the topSid passed in.
                        createDanmuView();
                    }
                }
            } else {
                createDanmuView();
            }

            // Runs for a reused view too, so settings and the three-line layout are reapplied on
            // every channel join.
            configureDanmuView();
            layoutDanmuView();
            // 重新启动弹幕
            if (danmuView.isRunning())
                danmuView.stop();
            danmuView.start();
        }
    }

    /**
     * Only stops the view; it stays attached and visible state is unchanged.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        if (null != danmuView) {
            danmuView.stop();
        }
    }

    /**
     * -- 核心事件 Core Event
     */
    @CoreEvent(coreClientClass = IDanmuViewBasicClient.class)
    public void switchShowDanmuStatus(boolean status) {
        Logger2.info(this, "switchShowDanmuCount = " + danmuCount + "  misLandscape = " + landscapeMode
                + " status = " + status + "  ICoreManagerBase.getCore(ITouchCore.class).isDimissed() = " + ICoreManagerBase.getCore(ITouchCore.class).isDimissed()
        );
        // Requests are counted only in landscape while the touch core is not dismissed; otherwise
        // they are ignored and the count is not changed.
        if (isLandscape() && !ICoreManagerBase.getCore(ITouchCore.class).isDimissed()) {
            if (status) {
                // A show request lowers the count but never below 0; with two hides and one show
                // the count is 1 and the view stays hidden.
                if (danmuCount - 1 < 0) {
                    danmuCount = 0;
                } else {
                    danmuCount--;
                }
                // When the last hide is released, the view is made visible 250ms later, and an
                // earlier pending show is replaced rather than queued twice.
                if (danmuCount == 0) {
                    if (getHandler() != null) {
                        getHandler().removeCallbacks(hideDanmuRunnable);
                        getHandler().postDelayed(hideDanmuRunnable, 250);
                    }
                }
            } else {
                // A hide request cancels any pending show and hides the view at once.
                danmuCount++;
                if (getHandler() != null) {
                    getHandler().removeCallbacks(hideDanmuRunnable);
                }
                if (danmuView != null) {
                    danmuView.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * 隐藏和显示surfaceView的处理
     */
    @CoreEvent(coreClientClass = IDanmuViewBasicClient.class)
    public void showSurfaceDanmuStatus(boolean isShow) {
        // Only views that are SurfaceViews react; the canvas variant ignores this event.
        if (null != danmuView && danmuView instanceof SurfaceView) {
            if (isShow) {
                danmuView.setVisibility(View.VISIBLE);
            } else {
                danmuView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * During PK the danmu area shrinks to two lines; onPKStop goes back to three.
     */
    @CoreEvent(coreClientClass = IPKClient.class)
    public void onPKStart() {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "[onPKStart] mk onPKStart");
        }
        setDanmuTwoLine();
    }

    @CoreEvent(coreClientClass = IPKClient.class)
    public void onPKStop() {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "[onPKStart] mk onPKStart");
        }
        setDanmuThreeLine();
    }

    @CoreEvent(coreClientClass = IDanmuViewBasicClient.class)
    public void setDanmuTwoLine() {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "[setDanmuTwoLine] mk setDanmuTwoLine");
        }
        if (null != danmuView) {
            // Changing the line count relayouts at once, because the default bottom margin depends
            // on it.
            danmuView.setLines(2);
            layoutDanmuView();
        }
    }

    @CoreEvent(coreClientClass = IDanmuViewBasicClient.class)
    public void setDanmuThreeLine() {
        if (!Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(this, "[setDanmuThreeLine] mk setDanmuThreeLine");
        }
        if (null != danmuView) {
            danmuView.setLines(3);
            layoutDanmuView();
        }
    }

    /**
     * Sets a line count and margins together; a request with the same lines and equal bounds is
     * ignored to avoid needless relayout.
     */
    @CoreEvent(coreClientClass = IDanmuViewBasicClient.class)
    public void setDanMuLines(int lines, @Nullable Rect rect) {
        Logger2.info(TAG, "setDanMuLines: " + lines + ", " + rect);
        if (null != danmuView && !(lines == danmuView.getLines() && StringUtils.equal(rect, danmuBounds))) {
            danmuView.setLines(lines);
            // A null rect clears danmuBounds, so layoutDanmuView falls back to the line-based
            // default margins.
            danmuBounds = rect;
            // Height is 30dp per line, so 3 lines give 90dp, the same as the initial params, and 2
            // lines give 60dp.
            getDanmuLayoutParams().height = DensityUtil2.dip2px(getContext(), danmuView.getLines() * 30);
            layoutDanmuView();
        }
    }

    /**
     * Posted by switchShowDanmuStatus to show the view again after the last hide request is
     * released.
     */
    private Runnable hideDanmuRunnable = new Runnable() {
        @Override
        public void run() {
            if (danmuView != null) {
                danmuView.setVisibility(View.VISIBLE);
            }
        }
    };

}
