/*
 * Builds and runs the audience-side wish popup: the constructor inflates a portrait or landscape
 * layout, reads the wish bundle and the team state from the IWishsTask core, then binds the views,
 * the tip text and a per-second countdown. The countdown Runnable is posted on rootView. It
 * decrements remainTime, splits it into six digit fields through setRemainTime and redraws them
 * with refreshDigits until time runs out. dismiss then removes the pending callback and the view
 * from the container. Outside callers feed server pushes into the onReceive methods, which update
 * the tip line, shorten the countdown or close the popup, and the forward button's action is
 * chosen from the label that updateTipText gave it.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.paosao.ForwardWishDialogFragment;
import com.yy.live.module.paosao.PaoSaoController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.memoryrecycle.views.YYButton;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.paosao.PaoSaoCore;
import com.garvato.core.paosao.PaoSaoMember;
import com.garvato.core.paosao.IWishsTask;
import com.garvato.core.paosao.UserTuanInfo;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

import java.util.List;

/**
 * 观众看到的心愿任务显示窗口。
 */
public class AudienceLookingWishView implements View.OnClickListener {
    public static final String TAG = "AudienceLookingWishView";
    private PaoSaoController host;
    private ViewGroup container;
    private Context context;
    private View rootView;
    private int remainTime; // 心愿剩余时间，秒为单位
    /**
     * Points shown in scoreText and, for a team member whose team is not gathering, in the big
     * tip; stays 0 when no bundle is passed.
     */
    private int score;
    private String wishMessage;
    private boolean isLandscape;
    /**
     * 倒计时
     */
    private YYImageView hourHiImage, hourLowImage, minuteHiImage, minuteLowImage, secHiImage, secLowImage, wishInstructionView;
    private View unuseView;
    /**
     * 标题
     */
    private YYTextView titleText;
    /**
     * 心愿积分
     */
    private YYTextView scoreText, messageText, smallTipsText, bigTipsText;
    /**
     * 转发按钮
     */
    private YYButton forwardButton;
    /**
     * Each run decrements first, then redraws and reposts itself one second later while the value
     * is still zero or more. Starting at 3 the display goes 2, 1, 0 and the fourth run dismisses;
     * a start of 0 dismisses after one second.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            remainTime--;
            if (remainTime >= 0) {
                setRemainTime(remainTime);
                refreshDigits();
                rootView.postDelayed(this, 1000);
            } else {
                dismiss();
            }
        }
    };
    /**
     * Stays empty until cached or fetched user info arrives; it feeds the title and the forward
     * dialog.
     */
    private String nickname = "";
    private int gatherCount; // 已集结人数
    private int gatherLimit; // 团队最小集结人数
    /**
     * Zero selects the not-in-a-team branch of updateTipText; the value is also handed to
     * ForwardWishDialogFragment.
     */
    private long teamId;
    private int wishChannelId;
    private int ownChannelId;
    /**
     * Nonzero selects the gathered-count tips in updateTipText.
     */
    private int isGathered;
    private String teamName;

    public AudienceLookingWishView(Context context, ViewGroup container, Bundle wish, PaoSaoController host, boolean isLandscape) {
        this.isLandscape = isLandscape;
        this.context = context;
        this.container = container;
        this.host = host;

        // Both layouts must contain every id that initViews and onClick look up.
        if (!isLandscape) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_popup_window_audience_looking_wish, null, false);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_popup_window_audience_looking_wish_horizontal, null, false);
        }
        // With a null bundle the time and score stay 0 and the message stays null, so the
        // countdown closes the popup after one second.
        if (wish != null) {
            remainTime = wish.getInt("remainTime", 0);
            score = wish.getInt("score", 0);
            wishMessage = wish.getString("wishMessage");
        }
        // Team state has to be read before initViews, because updateTipText, called from there,
        // branches on these fields.
        loadWishInfo();
        initViews();
    }

    public void loadWishInfo() {
        // The getters do not match the field names: gatherCount comes from getLevel, gatherLimit
        // from getRank, teamId from getUid, the two channel ids from the medal getters, isGathered
        // from getRole and teamName from getNickname.
        PaoSaoMember member = ICoreManagerBase.getCore(IWishsTask.class).getMember();
        gatherCount = member.getLevel();// 已集结的人数
        gatherLimit = member.getRank();// 集结最低人数
        teamId = member.getUid();
        wishChannelId = member.getMedalLevel();
        ownChannelId = member.getMedalCount();
        isGathered = member.getRole();
        teamName = member.getNickname();
    }


    public void loadNickname() {
        // On a cache miss this only requests the details; the title is filled later when
        // onReceiveUserInfo gets that same top-mic user.
        long curUid = ICoreManagerBase.getChannelCore().getCurrentTopMicId();
        UserInfo userinfo = ICoreManagerBase.getCore(IUserCore.class).getCacheUserInfoByUid(curUid);
        if (userinfo == null)
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(curUid, false);
        else {
            nickname = userinfo.nickName;
            titleText.setText("主播 " + nickname + " 发布了一个心愿");
        }
    }

    private void initViews() {
        // The digit fields are computed before the image views exist and are drawn by
        // refreshDigits below.
        setRemainTime(remainTime);
        hourHiImage = (YYImageView) rootView.findViewById(R.id.hour_hi);
        hourLowImage = (YYImageView) rootView.findViewById(R.id.hour_low);
        minuteHiImage = (YYImageView) rootView.findViewById(R.id.minute_hi);
        minuteLowImage = (YYImageView) rootView.findViewById(R.id.minute_low);
        secHiImage = (YYImageView) rootView.findViewById(R.id.sec_hi);
        secLowImage = (YYImageView) rootView.findViewById(R.id.sec_low);
        wishInstructionView = (YYImageView) rootView.findViewById(R.id.wish_instruction);
        unuseView = rootView.findViewById(R.id.unuse_view);
        unuseView.setOnClickListener(this);
        titleText = (YYTextView) rootView.findViewById(R.id.wishdisplay_title_tv);
        scoreText = (YYTextView) rootView.findViewById(R.id.wish_score_tv);
        messageText = (YYTextView) rootView.findViewById(R.id.wish_message_tv);
        smallTipsText = (YYTextView) rootView.findViewById(R.id.small_tips_tv);
        bigTipsText = (YYTextView) rootView.findViewById(R.id.big_tips_tv);
        forwardButton = (YYButton) rootView.findViewById(R.id.btn_forward_wish);
        // Must run after titleText is found, because a cache hit writes the title immediately.
        loadNickname();

        wishInstructionView.setOnClickListener(this);
        forwardButton.setOnClickListener(this);
        refreshDigits();
        String scoreStr = score + "分";
        SpannableString styledScoreStr = new SpannableString(scoreStr);
        // The number and the trailing unit get separate styles; for score 120 the text is 120分,
        // the number span covers 0 to 3 and the unit span 3 to 4.
        styledScoreStr.setSpan(new TextAppearanceSpan(context, R.style.score_num_text), 0, String.valueOf(score).length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledScoreStr.setSpan(new TextAppearanceSpan(context, R.style.fen_text), String.valueOf(score).length(), scoreStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scoreText.setText(styledScoreStr, TextView.BufferType.SPANNABLE);

        messageText.setText(wishMessage);
        // Shown up front; updateTipText hides it only when the team's own channel is the wish
        // channel and it is not gathering.
        bigTipsText.setVisibility(View.VISIBLE);
        updateTipText(teamId, gatherCount, gatherLimit);
        // Started last so the first tick finds every digit view bound.
        startCountdown();
    }

    /**
     * 根据是否在团、团是否在本直播间集结，更新提示文字和按钮
     */
    public void updateTipText(long teamIdd, int count, int limit) {
        // Three outcomes: teamIdd 0 offers joining a team; a nonzero own channel id equal to the
        // wish channel gets the no-score tip; any other team gets the share tip or, when
        // gathering, the count. Only teamIdd comes from the argument, the other checks read
        // fields, and the button label set here later decides what onClick does.
        if (teamIdd == 0) { // 不在任何团中
            smallTipsText.setText(R.string.task_must_do_as_a_team);
            bigTipsText.setTextColor(context.getResources().getColor(R.color.wish_42ffffff));
            bigTipsText.setText(R.string.you_not_in_any_team);
            forwardButton.setText(R.string.i_wanna_join_a_team);
            bigTipsText.setVisibility(View.VISIBLE);
        } else {
            forwardButton.setText(R.string.share_wish_to_team);
            if (ownChannelId != 0 && wishChannelId == ownChannelId) {
                smallTipsText.setText(R.string.str_dotask_no_score);
                if (isGathered != 0) {
                    bigTipsText.setTextColor(context.getResources().getColor(R.color.mic_text_color2));
                    // For count 3 and limit 5 this shows 已集结：3/5人.
                    bigTipsText.setText("已集结：" + count + "/" + limit + "人");
                    bigTipsText.setVisibility(View.VISIBLE);
                } else {
                    bigTipsText.setVisibility(View.GONE);
                }
            } else {
                if (isGathered != 0) { // 团正在本直播间集结，显示已集结人数
                    smallTipsText.setText("您所在的 " + teamName + " 正在本直播间集结");
                    bigTipsText.setTextColor(context.getResources().getColor(R.color.mic_text_color2));
                    bigTipsText.setText("已集结：" + count + "/" + limit + "人");
                    bigTipsText.setVisibility(View.VISIBLE);
                } else {
                    smallTipsText.setText(R.string.share_wish_to_teammate);
                    bigTipsText.setTextColor(context.getResources().getColor(R.color.mic_text_color2));
                    bigTipsText.setText(score + "个团积分");
                    bigTipsText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public void setRemainTime(int time) {
        // Splits seconds into hour, minute and second and then into tens and ones; 3725 gives hour
        // 1, remainder 125, minute 2, second 5, so the digits read 01 02 05. Hours of 100 or more
        // give a tens digit above 9.
        int hour = time / 3600;
        time = time - hour * 3600;
        int minute = time / 60;
        int second = time % 60;
        hourTens = hour / 10;
        hourOnes = hour % 10;
        minuteTens = minute / 10;
        minuteOnes = minute % 10;
        secTens = second / 10;
        secOnes = second % 10;
    }

    /**
     * Written only by setRemainTime and read only by refreshDigits; a drawable is found only for
     * values 0 to 9.
     */
    private int hourTens, hourOnes, minuteTens, minuteOnes, secTens, secOnes;

    public int getDigitDrawable(int digit) {
        // A value outside 0 to 9 matches no case and returns 0, which setImageResource then
        // receives as the resource id.
        int drawable = 0;
        switch (digit) {
            case 0:
                drawable = R.drawable.icon_wish_time_small_0;
                break;
            case 1:
                drawable = R.drawable.icon_wish_time_small_1;
                break;
            case 2:
                drawable = R.drawable.icon_wish_time_small_2;
                break;
            case 3:
                drawable = R.drawable.icon_wish_time_small_3;
                break;
            case 4:
                drawable = R.drawable.icon_wish_time_small_4;
                break;
            case 5:
                drawable = R.drawable.icon_wish_time_small_5;
                break;
            case 6:
                drawable = R.drawable.icon_wish_time_small_6;
                break;
            case 7:
                drawable = R.drawable.icon_wish_time_small_7;
                break;
            case 8:
                drawable = R.drawable.icon_wish_time_small_8;
                break;
            case 9:
                drawable = R.drawable.icon_wish_time_small_9;
                break;
        }
        return drawable;
    }

    public void refreshDigits() {
        hourHiImage.setImageResource(getDigitDrawable(hourTens));
        hourLowImage.setImageResource(getDigitDrawable(hourOnes));
        minuteHiImage.setImageResource(getDigitDrawable(minuteTens));
        minuteLowImage.setImageResource(getDigitDrawable(minuteOnes));
        secHiImage.setImageResource(getDigitDrawable(secTens));
        secLowImage.setImageResource(getDigitDrawable(secOnes));
    }

    public void startCountdown() {
        // Posted on rootView, so each tick runs on the thread that handles that view's messages.
        rootView.postDelayed(countdownTask, 1000);
    }

    public View getView() {
        return rootView;
    }

    public void dismiss() {
        Logger2.info(TAG, "WXF  dismissWishDisplayView---");
        // Callbacks are removed before the view leaves the container, so no later tick can redraw
        // or repost.
        rootView.removeCallbacks(countdownTask);
        container.removeView(rootView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.unuse_view:
                dismiss();
                break;
            case R.id.wish_instruction:
                View dialogView;
                // The instruction overlay is added full-size to the same container and is removed
                // only by its own button.
                if (!isLandscape) {
                    dialogView = LayoutInflater.from(context).inflate(R.layout.layout_wish_instruction, null, false);
                } else {
                    dialogView = LayoutInflater.from(context).inflate(R.layout.layout_wish_intruction_landscape, null, false);
                }
                dialogView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
                final View finalDialogView = dialogView;
                dialogView.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        container.removeView(finalDialogView);
                    }
                });
                container.addView(dialogView);
                break;
            case R.id.btn_forward_wish:
                // When logged out, the login page opens and the popup closes only if
                // CoreApiManager and its BaseFragmentApi are present; in every logged-out case the
                // click ends here.
                if (!LoginUtil.isLogined()) {
                    if (CoreApiManager.getInstance() != null && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toLoginFrom(context, "MAIN_ON_LOGIN_SUCCEED_FROM_MOBILE_LIVE");
                        dismiss();
                    }
                    break;
                }
                // The share label forwards the wish to the team, the join label opens the wish
                // page through host and closes the popup, and any other label does nothing.
                if (forwardButton.getText().equals(context.getString(R.string.share_wish_to_team))) {
                    forwardWishToTeam();
                } else if (forwardButton.getText().equals(context.getString(R.string.i_wanna_join_a_team))) {
                    if (host != null) {
                        host.openWishPage();
                        dismiss();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 直播间内集结人数变化通知
     */
    public void onReceiveGroupGatherCount(long wid, String groupId, int wishLevel, int lawWishLevel, int showTip, int type) {
        Logger2.info(TAG, "WXF  onReceiveGroupGatherCount   isshow:" + showTip);
        // Only a showTip of 1 changes the tip; wishLevel 4 and lawWishLevel 6 would show 已集结：4/6人.
        if (showTip == 1) {
            bigTipsText.setText("已集结：" + wishLevel + "/" + lawWishLevel + "人");
            bigTipsText.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 心愿状态改变
     */
    public void onReceiveWishState(long wId, long channelId, long tId, int status, int isSuc, int lawNumCount, String wishBeginTime, String wishEndTime, String orderCreateTime, String payStatus) {
        if (status == 1) {
            // The next tick then drops it to 0 and shows all zeros, and the tick after that
            // dismisses.
            remainTime = 1; // 剩余时间置为1秒，倒计时随即结束并关闭窗口
        } else {
            // Any status other than 1 closes the popup at once.
            dismiss();
        }
    }

    /**
     * 已集结团队变化
     */
    public void onReceiveGatherChanged(List<Long> toAddList, long teamId, long channelId, boolean isAnchorTeam) {
        // Compares the two parameters, not the teamId field; the popup closes whenever they
        // differ.
        if (channelId != teamId) {
            dismiss();
        }
    }

    public void onReceiveUserInfo(long uid, UserInfo userInfo, boolean success, CoreError error) {
        if (userInfo != null) {
            // Info for anyone but the current top-mic user is ignored, matching the request made
            // in loadNickname.
            if (uid == ICoreManagerBase.getChannelCore().getCurrentTopMicId()) {
                nickname = userInfo.nickName;
                titleText.setText("主播 " + nickname + " 发布了一个心愿");
            }
        }
    }

    public void forwardWishToTeam() {
        if (host != null) {
            // Nothing happens unless both host and the core's group info exist; then the IM dialog
            // and the forward dialog are shown and the popup closes.
            UserTuanInfo tuan = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
            Logger2.info(TAG, "WXF  forwardWishDialog  usertuaninfo:" + tuan);
            if (tuan != null) {
                host.showImDialog(tuan);
                ForwardWishDialogFragment.newInstance(teamId, wishMessage, nickname).show(host.getFragmentManager(), "im_groupchat_dialog");
                dismiss();
            }
        }
    }
}
