/*
 * Builds a song-seat marquee inside a RelativeLayout container, places it by room type and
 * orientation, and shows knight, noble or run-track messages in it. The constructor creates a
 * SongSeatMarqueeView, adds its root to the container, lays it out with updateLayout and starts it
 * hidden. Callers then pair show and hide with showNoble, showNormal or showPaoSao, which pick the
 * medal, background and height before handing the text to SongChooseSeatMarqueeLayout to scroll.
 * updateLayout sets margins through applyMargins and a width cap that updateWidth enforces on the
 * background. The instance registers as a core client at construction for song-choose seat events,
 * and onDestroy releases it.
 */
package com.yy.mobile.ui.marquee;

import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.startask.MedalResources;
import com.yy.mobile.ui.startask.TaskChannelMessage;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.songchoose.ISongChooseClient;

import java.util.Map;

/**
 * 跑马灯控制器
 */
public class MarqueeController {

    // 枚举：直播间类型
    public enum LiveRoomType {
        ILIVE,
        OTHERLIVE,
        RELPY
    }

    public static final int NORMAL_HEIGHT_DP = 41;
    public static final int OTHER_WIDTH_DP = 170;

    // OTHERLIVE 房间横屏时跑马灯的左侧边距 (dp)
    public static final float LEFT_MARGIN_DP = 60f;

    public static final float EXTRA_MARGIN_DP = 7f;

    public static final float BOTTOM_MARGIN_DP = 45f;

    // ILIVE 房间横屏时从屏幕宽度中扣除的宽度 (dp)
    public static final float ILIVE_WIDTH_DP = 282f;
    public static final float ILIVE_LEFT_DP = 60f;

    // OTHERLIVE 房间横屏时跑马灯的底部边距 (dp)
    public static final float OTHER_BOTTOM_DP = 55f;

    // ILIVE 房间横屏时跑马灯的左侧边距 (dp)
    public static final float ILIVE_LEFT_MARGIN = 0f;
    // ILIVE 房间横屏时跑马灯的底部边距 (dp)
    public static final float ILIVE_BOTTOM_DP = 150f;

    /**
     * Only the OTHERLIVE branch of updateLayout writes this flag.
     */
    boolean expanded = false;
    /**
     * Width cap in pixels for the marquee background; each updateLayout call recomputes it and
     * updateWidth applies it.
     */
    private int maxMarqueeWidth = 0;
    /**
     * Last measured background width; it stays zero until the background has been laid out.
     */
    private int currentWidth = 0;
    private LiveRoomType roomType; // 记录当前房间类型
    Context context;
    View rootView;
    private MarqueeSeatHighlighter highlighter;
    private SongSeatMarqueeView songSeatView;

    /**
     * Pixel values converted once from 38, 25 and 8 dp. Knight levels above 3 use the tall height
     * with no top margin; everything else uses the short height with the top margin.
     */
    private int tallHeight;
    private int shortHeight;
    private int topMargin;

    /**
     * Reused across showMessage calls. Each call changes one of these instances and assigns it to
     * the background again, so height and margins carry over from the previous message until they
     * are overwritten. Noble and PaoSao messages share nobleLayoutParams.
     */
    RelativeLayout.LayoutParams nobleLayoutParams;
    RelativeLayout.LayoutParams normalLayoutParams;

    public MarqueeController(Context context, RelativeLayout container, LiveRoomType type) {
        this.highlighter = new MarqueeSeatHighlighter();
        tallHeight = (int) DensityUtil.dpToPx(38,
                AppConfig.getInstance().getContext());
        shortHeight = (int) DensityUtil.dpToPx(25,
                AppConfig.getInstance().getContext());
        topMargin = (int) DensityUtil.dpToPx(8,
                AppConfig.getInstance().getContext());
        nobleLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, shortHeight);
        normalLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, shortHeight);
        // Registration for core events such as onSongChooseSeatInfo; onDestroy must remove it.
        ICoreManagerBase.addClient(this);
        this.context = context;
        this.roomType = type;
        songSeatView = new SongSeatMarqueeView();
        // The view must exist before setState and updateLayout, whose helpers read its seat root
        // and background.
        rootView = songSeatView.createView(this.context);
        songSeatView.setState(SongSeatMarqueeView.STATE_DISABLED);
        container.addView(rootView);
        // The landscape flag is passed as the expanded flag, so landscape takes the expanded
        // margin branch and portrait takes the collapsed one.
        updateLayout(isLandscape());
        // A freshly inflated view is visible by default, so hide turns it invisible and reports
        // the marquee as hidden to UserMedalCore.
        hide();
    }

    public void onStart() {
    }

    public void onStop() {
    }

    /**
     * Unregisters the event client and stops any running scroll animation; call it once, when the
     * host is destroyed.
     */
    public void onDestroy() {
        ICoreManagerBase.removeClient(this);
        if (songSeatView != null) {
            songSeatView.stopScrolling();
        }
    }

    // --- 辅助方法 ---

    private void updateWidth() {
        // Before layout the measured width is 0, so the width is forced to maxMarqueeWidth. After
        // layout the width is clamped only when it is wider than the cap, and narrower content
        // keeps its own width.
        if (songSeatView.getMarqueeBg() != null) {
            currentWidth = songSeatView.getMarqueeBg().getMeasuredWidth();
            // 宽度超出上限或尚未测量时，限制为最大宽度
            if (currentWidth > maxMarqueeWidth || currentWidth == 0) {
                ViewGroup.LayoutParams layoutParams = songSeatView.getMarqueeBg().getLayoutParams();
                layoutParams.width = maxMarqueeWidth;
                songSeatView.getMarqueeBg().setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Recomputes margins and the width cap for OTHERLIVE and ILIVE rooms; RELPY rooms match
     * neither branch and only re-apply the existing cap. When not expanded, both room types use
     * the bottom position from calculateAvailableWidth and a cap of screen width minus 60 dp.
     */
    public void updateLayout(boolean isExpanded) {
        if (roomType == LiveRoomType.OTHERLIVE) {
            this.expanded = isExpanded;
            if (!isExpanded) {
                applyMargins(0, calculateAvailableWidth());
                maxMarqueeWidth = (int) (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(LEFT_MARGIN_DP, context));
            } else {
                // Example at density 3 on a 2340 px wide screen: 342 dp is 1026 px, which gives a
                // cap of 1314 px, a 180 px left margin and a 165 px bottom margin.
                maxMarqueeWidth = (int) (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(342f, context));
                applyMargins((int) DensityUtil.dpToPx(LEFT_MARGIN_DP, context), (int) DensityUtil.dpToPx(OTHER_BOTTOM_DP, context));
            }
        } else if (roomType == LiveRoomType.ILIVE) {
            // 1V1 房间逻辑
            if (!isExpanded) {
                applyMargins(0, calculateAvailableWidth());
                maxMarqueeWidth = (int) (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(LEFT_MARGIN_DP, context));
            } else {
                // 根据屏幕宽度限制
                maxMarqueeWidth = (int) (DensityUtil.getScreenWidth(context) - DensityUtil.dpToPx(ILIVE_WIDTH_DP, context));

                // ILIVE expanded: the marquee sits flush left, 150 dp above the bottom, with its
                // width capped at screen width minus 282 dp.
                applyMargins((int) DensityUtil.dpToPx(ILIVE_LEFT_MARGIN, context), (int) DensityUtil.dpToPx(ILIVE_BOTTOM_DP, context));
            }
        }
        // Runs after the margins change so that the new cap reaches the background.
        updateWidth();
    }

    // 设置跑马灯根布局的边距，底部空间不足时隐藏麦位布局
    private void applyMargins(int leftDp, int bottomDp) {
        // Both arguments are already in pixels. If the seat root is taller than the requested
        // bottom space, it is set GONE and the root keeps its previous layout params; nothing in
        // this class makes the seat root visible again. Before the first layout its measured
        // height is 0, so the margins are applied.
        if (songSeatView.getSeatRoot() != null) {

            if (bottomDp < songSeatView.getSeatRoot().getMeasuredHeight()) {
                songSeatView.getSeatRoot().setVisibility(View.GONE);
            } else {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                );
                // Anchors the marquee root to the parent's bottom-left corner, so the margins are
                // offsets from that corner.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.leftMargin = leftDp;
                params.bottomMargin = bottomDp;
                rootView.setLayoutParams(params);
            }
        }

    }

    /**
     * Returns the pixel value used as the bottom margin when not expanded. It starts at 215 dp, or
     * at the gap below the video view site minus 20 dp when the site's style is non-zero and its
     * height is positive, and a further 34 dp is subtracted in both cases.
     */
    private int calculateAvailableWidth() {
        int bottomDpReturn = (int) DensityUtil
                .dpToPx(215, context);
        if (ICoreManagerBase.getCore(IMediaVideoBasicCore.class) != null) {
            MediaVideoViewSite site = ICoreManagerBase
                    .getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite();
            if (site != null) {
                // 模式为 0 时使用默认底部距离
                if (site.getStyle() == 0) {
                    bottomDpReturn = (int) DensityUtil.dpToPx(215,
                            context);
                } else if (site != null) {
                    int startOffset = site.getY();
                    int panelHeight = site.getHeight();
                    if (panelHeight > 0) {
                        // Example at density 3 with a 1920 px screen, site y 300 and height 600:
                        // 1920 - 900 - 60 = 960, and the return line then gives 960 - 102 = 858
                        // px.
                        bottomDpReturn = (int) (DensityUtil
                                .getScreenHeight(context)
                                - (panelHeight + startOffset) - DensityUtil
                                .dpToPx(20, context));
                    }
                }
            }
        }
        // With the default distance this is 645 - 102 = 543 px at density 3.
        return (int) (bottomDpReturn - DensityUtil.dpToPx(34, context));
    }

    public boolean isLandscape() {
        // Returns false when there is no context, which sends the constructor down the
        // non-expanded branch.
        return (context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    public void hide() {
        // Acts only when the root is currently visible, so repeated hide calls notify
        // UserMedalCore once.
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            if (ICoreManagerBase.getCore(UserMedalCore.class) != null) {
                ICoreManagerBase.getCore(UserMedalCore.class)
                        .setMarqueeVisible(false);
            }
            rootView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Unlike hide, this notifies UserMedalCore and sets VISIBLE on every call, even when the root
     * is already visible.
     */
    public void show() {
        if (rootView != null) {
            if (ICoreManagerBase.getCore(UserMedalCore.class) != null) {
                ICoreManagerBase.getCore(UserMedalCore.class)
                        .setMarqueeVisible(true);
            }
            rootView.setVisibility(View.VISIBLE);
        }
    }

    // --- 显示接口 ---

    public void showNoble(int level, SpannableString content) {
        showMessage(TaskChannelMessage.MessageType.Noble, level, content, null);
    }

    public void showNormal(int level, SpannableString content) {
        showMessage(TaskChannelMessage.MessageType.Normal, level, content, null);
    }

    public void showPaoSao(int level, SpannableString content, Map<String, Object> map) {
        showMessage(TaskChannelMessage.MessageType.PaoSao, level, content, map);
    }

    private void showMessage(TaskChannelMessage.MessageType type, int level, SpannableString content, Map<String, Object> map) {
        // level is used directly as an array index into knightIcons or medalBackgrounds.
        // It must be within bounds or the array access throws.
        if (type == TaskChannelMessage.MessageType.Normal) {
            // 普通骑士逻辑
            songSeatView.setMedalWithType(KnightIconHelper.knightIcons[level], type);

            // Level 3 and below get the 25 dp height with an 8 dp top margin; level 4 and up get
            // the 38 dp height with no margin.
            if (songSeatView.getMarqueeBg() != null) {
                boolean highLevel = level > 3;
                if (!highLevel) {
                    normalLayoutParams.height = shortHeight;
                    normalLayoutParams.setMargins(0, topMargin, 0, 0);
                } else {
                    normalLayoutParams.height = tallHeight;
                    normalLayoutParams.setMargins(0, 0, 0, 0);
                }
                songSeatView.getMarqueeBg().setBackgroundResource(MedalResources
                        .medalBackgrounds[level]);
                songSeatView.getMarqueeBg().setLayoutParams(normalLayoutParams);
            }
        } else if (type == TaskChannelMessage.MessageType.Noble) {
            // 贵族逻辑
            songSeatView.setMedalWithType(NobleIconHelper.getNobleIconForSize(level,
                    120), type);
            // Set outside the null check, so the shared params change even when there is no
            // background.
            nobleLayoutParams.setMargins(0, topMargin, 0, 0);

            // Noble messages keep nobleLayoutParams at the short height, and their level indexes
            // the same background array as knight levels.
            if (songSeatView.getMarqueeBg() != null) {
                songSeatView.getMarqueeBg().setBackgroundResource(MedalResources
                        .medalBackgrounds[level]);
                songSeatView.getMarqueeBg().setLayoutParams(nobleLayoutParams);
            }
        } else if (type == TaskChannelMessage.MessageType.PaoSao) {
            // 跑道跑马灯逻辑
            songSeatView.setMedal(NobleIconHelper.getRunMedalIcon(level));
            // Run-track messages use a fixed background and take their medal from the level
            // through NobleIconHelper rather than from the knight icon array.
            if (songSeatView.getMarqueeBg() != null) {
                nobleLayoutParams.setMargins(0, topMargin, 0, 0);
                songSeatView.getMarqueeBg().setBackgroundResource(R.drawable.bg_song_choose_marquee);
                songSeatView.getMarqueeBg().setLayoutParams(nobleLayoutParams);
            }
        }

        // The highlighter runs on the root before the text changes; setText then stops any running
        // scroll and starts again for the new content.
        if (songSeatView.getMarqueeLayout() != null) {
            highlighter.highlight(rootView);
            songSeatView.getMarqueeLayout().setText(content);
        }
    }

    // --- Client 回调 ---

    @CoreEvent(value = ISongChooseClient.class)
    public void onSongChooseSeatInfo(String imgUrl, String nickName, String displayTitle) {
        // The debug string is built only when debug logging is enabled.
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "singerstone: imgUrl:" + imgUrl + " nick:" + nickName + " songName:" + displayTitle);
        }
        // Runs as an ISongChooseClient core event while the controller is registered, and forwards
        // the seat info so the view builds the bold text and loads the avatar.
        if (songSeatView != null) {
            songSeatView.showSongInfo(imgUrl, nickName, displayTitle);
        }
    }

}
