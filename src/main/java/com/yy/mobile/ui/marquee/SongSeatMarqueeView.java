/*
 * Inflates and holds the song-seat marquee views: a seat root with an avatar, a background
 * container with a medal, a scrolling text layout and a learn-more button. createView must run
 * first, since it fills every view field and connects the text layout's width listener to
 * adjustWidth. adjustWidth resizes the background to the reported text width plus reserved space
 * and, when the button is visible, the button's width. setState toggles clickability and avatar
 * visibility, setMedal changes the medal, and showSongInfo builds the bold announcement and loads
 * the avatar; MarqueeController drives the view through the getters.
 */
package com.yy.mobile.ui.marquee;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.startask.TaskChannelMessage;
import com.yy.mobile.util.DensityUtil;

/**
 * 点歌跑马灯视图类
 * 负责管理跑马灯的布局、文本与勋章显示
 */
public class SongSeatMarqueeView {
    /**
     * Values accepted by setState; any other value leaves the views unchanged.
     */
    public static final int STATE_DISABLED = 1;
    public static final int STATE_ENABLED = 2;
    private View rootView = null;

    private RelativeLayout marqueeBg;
    private RelativeLayout seatRoot;
    private CircleImageView seatHeader;
    private SongChooseSeatMarqueeLayout marqueeLayout;
    private Button learnMoreButton;

    /**
     * Widest the background may grow: screen width minus 60 dp, set in createView.
     */
    private int maxWidth = 0;
    private int headerWidth = (int) DensityUtil
            .dpToPx(44, AppConfig.getInstance().getContext());
    private int headerHeight = (int) DensityUtil
            .dpToPx(41, AppConfig.getInstance().getContext());
    private int bgOffsetX = (int) DensityUtil
            .dpToPx(30, AppConfig.getInstance().getContext());
    private int bgOffsetY = (int) DensityUtil
            .dpToPx(30, AppConfig.getInstance().getContext());
    private FragmentActivity activity;
    private RecycleImageView medalView;

    /**
     * The context must be a FragmentActivity or the cast throws; the stored activity is later used
     * for resources and dp conversion.
     */
    public View createView(Context context) {
        // 初始化上下文和布局
        activity = (FragmentActivity) context;
        // Inflated without a parent; the caller adds the returned view to its own container.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_liveroom_special_view, null);
        seatRoot = (RelativeLayout) rootView.findViewById(R.id.song_boss_seat_root);
        marqueeBg = (RelativeLayout) rootView.findViewById(R.id.song_boss_marque_bg);
        seatHeader = (CircleImageView) rootView.findViewById(R.id.seat_header_image);
        marqueeLayout = (SongChooseSeatMarqueeLayout) rootView.findViewById(R.id.song_boss_marque);
        // Need shifts short text, and the start of a scroll, right by 33 dp.
        marqueeLayout.setType(SongChooseSeatMarqueeLayout.offsetType.Need);
        learnMoreButton = (Button) rootView.findViewById(R.id.song_choose_learn_more);
        medalView = (RecycleImageView) rootView.findViewById(R.id.medal_marquee_fl);

        // 初始化最大宽度
        maxWidth = (int) (DensityUtil.getScreenWidth(activity)
                - DensityUtil.dpToPx(60, activity));

        marqueeBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        learnMoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The text layout reports a width here each time it lays out new text, so the background
        // resizes whenever text is set.
        marqueeLayout.setOnSongSeatWidthListener(new SongChooseSeatMarqueeLayout.OnSongSeatWidthListener() {
            @Override
            public void onWidthChanged(float width) {
                adjustWidth(width);
            }
        });
        return rootView;
    }

    /**
     * 预留接口，当前不做处理
     *
     @param imgUrl 头像URL
     @param nickName 昵称
     @param displayTitle 显示文本
     */
    public void updateSeatInfo(String imgUrl, String nickName, String displayTitle) {
    }

    /**
     * 设置跑马灯状态（启用/禁用）
     *
     @param state 状态常量（STATE_DISABLED/STATE_ENABLED）
     */
    public void setState(int state) {
        // STATE_DISABLED hides the avatar while keeping its space (INVISIBLE) and makes the
        // background and the button unclickable; STATE_ENABLED reverses all three.
        switch (state) {
            case STATE_DISABLED:
                if (seatHeader != null) {
                    seatHeader.setVisibility(View.INVISIBLE);
                }
                if (marqueeBg != null) {
                    marqueeBg.setClickable(false);
                }
                if (learnMoreButton != null) {

                    learnMoreButton.setClickable(false);
                }
                break;
            case STATE_ENABLED:
                if (marqueeBg != null) {
                    marqueeBg.setClickable(true);
                }
                if (learnMoreButton != null) {
                    learnMoreButton.setClickable(true);
                }
                if (seatHeader != null) {
                    seatHeader.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    /**
     * 根据类型设置勋章图标
     *
     @param resId 图标资源ID
     @param type 消息类型（普通/贵族/跑道）
     */
    public void setMedalWithType(int resId, TaskChannelMessage.MessageType type){
        setMedal(resId);
    }

    /**
     * 设置勋章图标
     *
     @param resId 图标资源ID
     */
    public void setMedal(int resId) {
        if (medalView != null) {
            // Uses the activity set in createView; medalView is non-null only after createView has
            // run, so the null check also covers the call order.
            medalView.setImageDrawable(activity.getResources().getDrawable(resId));
        }
    }

    /**
     * 获取勋章控件
     *
     @return 勋章控件
     */
    public final View getMedalView() {
        return medalView;
    }

    /**
     * 显示点歌信息（核心展示方法）
     *
     @param imgUrl 头像URL
     @param nickName 昵称
     @param displayTitle 歌曲名称
     */
    public void showSongInfo(String imgUrl, String nickName, String displayTitle) {
        // Does nothing before createView has run. nickName and displayTitle must be non-null,
        // because their lengths set the span bounds.
        if (activity != null && marqueeBg != null) {
            // 拼接广播文本并设置样式
            SpannableString content = new SpannableString("正在为"
                    + nickName
                    + "唱"
                    + displayTitle);
            // The prefix before the nickname is three characters, so the first bold span starts at
            // index 3, and the one-character verb is skipped before the second. Example: nickName
            // "Ann" and displayTitle "Hi" make indexes 3 to 6 and 7 to 9 bold in a 9-character
            // string.
            content.setSpan(new StyleSpan(Typeface.BOLD), 3, 3 + nickName.length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            content.setSpan(new StyleSpan(Typeface.BOLD), 3 + nickName.length() + 1,
                    3 + nickName.length() + 1 + displayTitle.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // 更新跑马灯文本
            marqueeLayout.setText(content);

            // 加载头像
            int targetWidth = (int) DensityUtil.dpToPx(32, activity);
            int targetHeight = (int) DensityUtil.dpToPx(32, activity);
            // Loads the avatar into seatHeader at 32 by 32 dp, with default_portrait passed as
            // both drawable arguments.
            ImageLoader.displayImage(imgUrl, seatHeader, targetWidth, targetHeight,
                    com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
        }
    }

    /**
     * 获取跑马灯背景容器
     *
     @return 背景布局
     */
    public RelativeLayout getMarqueeBg() {
        return marqueeBg;
    }

    /**
     * 获取跑马灯宽度
     *
     @return 宽度（像素）
     */
    public int getMarqueeWidth() {
        // Returns the measured width, so it is 0 before the first layout pass.
        return marqueeBg.getMeasuredWidth();
    }

    /**
     * 获取麦位根布局
     *
     @return 麦位根布局
     */
    public RelativeLayout getSeatRoot() {
        return seatRoot;
    }

    /**
     * 获取跑马灯文本布局
     *
     @return 文本布局控件
     */
    public SongChooseSeatMarqueeLayout getMarqueeLayout() {
        return marqueeLayout;
    }

    /**
     * 动态调整跑马灯宽度（核心适配逻辑）
     *
     @param width 目标宽度（像素）
     */
    private void adjustWidth(float width) {
        // 84 dp of the background is reserved outside the text area.
        int offsetX = (int) DensityUtil.dpToPx(84, activity);
        if (marqueeBg != null) {
            ViewGroup.LayoutParams layoutParams = marqueeBg.getLayoutParams();

            // Clamps the text width so that the text plus the reserved 84 dp never exceeds
            // maxWidth. Example at density 3 with maxWidth 1000 px and offsetX 252: a reported 540
            // px fits under 748, giving text 540 and background 792; a reported 900 px gives text
            // 748 and background 1000.
            if (width > maxWidth - offsetX) {
                float actualWidth = maxWidth;
                if (marqueeLayout != null) {
                    marqueeLayout.setMarqueWidth((int) (actualWidth - offsetX));
                }
                layoutParams.width = (int) actualWidth;
            } else {
                marqueeLayout.setMarqueWidth((int) width);
                layoutParams.width = (int) (offsetX + width);
            }

            // A visible learn-more button adds 59 dp on top, so the background can exceed maxWidth
            // by that much.
            if (learnMoreButton.getVisibility() == View.VISIBLE) {
                layoutParams.width += (int) DensityUtil.dpToPx(59, activity);
            }
            marqueeBg.setLayoutParams(layoutParams);
        }
    }

    /**
     * Stops the text layout's animation and resets its offset; MarqueeController.onDestroy calls
     * this.
     */
    public void stopScrolling() {
        if (marqueeLayout != null) {
            marqueeLayout.stopScroll();
        }
    }

}
