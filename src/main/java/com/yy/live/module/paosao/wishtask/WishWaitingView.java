/*
 * Runs the waiting screen for a pending wish, with a countdown drawn as HH:MM:SS digit images.
 * setWishInfo fills the texts, draws the starting time and restarts a Handler chain. The chain
 * lowers remainSeconds once a second, redraws it, and shows a timeout message once the value goes
 * below zero. Button taps are sent to WishTaskController2: the instructions, confirmWish with the
 * seconds left, and the hide area, which dismisses the view and first sends state 0 if the time
 * has run out. removeWaitingView detaches the layout and cancels the pending tick.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.memoryrecycle.views.YYButton;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.memoryrecycle.views.YYTextView;

public class WishWaitingView implements View.OnClickListener {

    private Context context;
    private ViewGroup viewContainer;

    private WishTaskController2 controller;
    private View rootView;
    private boolean landscape;

    private YYTextView tvWishScoreRemain;
    private YYTextView tvWaitWishScore;
    private YYTextView tvWaitWishText;
    private YYButton btnStopWish;
    private YYImageView imgInstruction;
    private YYTextView tvWaitingTeam;

    private YYImageView ivHour1,ivHour2;
    private YYImageView ivMinute1,ivMinute2;
    private YYImageView ivSecond1,ivSecond2;

    private Handler handler;
    /**
     * Starting at 1 keeps a hide tap before setWishInfo from counting as expired, since that check
     * is remainSeconds <= 0.
     */
    private long remainSeconds = 1;

    /**
     * Each tick decrements before it draws. Starting from 3, the first run (posted with no delay)
     * shows 2, then 1 and 0 follow a second apart, and the next run reaches -1 and shows the
     * timeout text without re-posting.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            remainSeconds--;
            if(remainSeconds < 0){
                handler.removeCallbacks(countDownRunnable);
                tvWaitingTeam.setText("心愿任务已超时，无骑士团完成集结");
            }else{
                handler.postDelayed(countDownRunnable,1000);
                updateTime((int) remainSeconds);
            }

        }
    };



    /**
     * The no-argument Handler binds to the calling thread's Looper, so this must be built on a
     * thread that has one, such as the main thread.
     */
    public WishWaitingView(Context context,ViewGroup viewContainer,WishTaskController2 controller,boolean landscape){
        this.context = context;
        this.viewContainer = viewContainer;
        this.landscape = landscape;
        this.controller = controller;
        // The layout is fixed here; landscape is only used again when the instructions are shown.
        if(!this.landscape) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_waiting_paosao, null, false);
        }
        else{
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_waiting_paosao_landscape,null,false);
        }

        handler = new Handler();
        initViews();
    }


    private void initViews() {
        tvWishScoreRemain = (YYTextView) rootView.findViewById(R.id.tv_wish_score_remain);
        tvWaitWishScore = (YYTextView) rootView.findViewById(R.id.tv_wait_wish_score);
        tvWaitWishText = (YYTextView) rootView.findViewById(R.id.tv_wait_wish_text);
        btnStopWish = (YYButton) rootView.findViewById(R.id.btn_stop_wish);
        imgInstruction = (YYImageView) rootView.findViewById(R.id.img_instruction);
        tvWaitingTeam = (YYTextView) rootView.findViewById(R.id.tv_waiting_team);

        ivHour1 = (YYImageView) rootView.findViewById(R.id.iv_hour1);
        ivHour2 = (YYImageView) rootView.findViewById(R.id.iv_hour2);
        ivMinute1 = (YYImageView) rootView.findViewById(R.id.iv_minute1);
        ivMinute2 = (YYImageView) rootView.findViewById(R.id.iv_minute2);
        ivSecond1 = (YYImageView) rootView.findViewById(R.id.iv_second1);
        ivSecond2 = (YYImageView) rootView.findViewById(R.id.iv_second2);

        btnStopWish.setOnClickListener(this);
        imgInstruction.setOnClickListener(this);
        rootView.findViewById(R.id.view_click_hide).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(viewContainer != null){
                    // Zero (last tick) and -1 (after timeout) both count as expired here, so the
                    // wish state is sent before dismissing.
                    if(remainSeconds <= 0){  // 在等待超时之后直接取消掉
                        controller.sendWishState(0);
                    }
                    controller.dismissWishView();
                }
            }
        });
    }

    public View getRootView(){
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_instruction:
                controller.showIntroduction(landscape);
                break;
            case R.id.btn_stop_wish:
                // Passes the seconds left as of the most recent tick.
                controller.confirmWish(remainSeconds);
                break;
            default:
                break;
        }
    }

    /**
     * Calling this again restarts the countdown from the new value, because startCountDown drops
     * any pending tick first.
     */
    public void setWishInfo(int score,int needScore,String wishText,long remainSeconds) {
        this.tvWishScoreRemain.setText("当前心愿积分:"+score+"分");
        this.tvWaitWishScore.setText(needScore+"分");
        this.tvWaitWishText.setText(wishText);
        this.remainSeconds = remainSeconds;
        updateTime((int) remainSeconds);
        startCountDown();
    }

    private void startCountDown(){
        if(handler != null ){
            // Removing the pending runnable keeps two chains from running at once, which would
            // decrement twice per second.
            handler.removeCallbacks(countDownRunnable);
            handler.postDelayed(countDownRunnable, 0);
        }else{
            handler = new Handler();
            handler.postDelayed(countDownRunnable,0);
        }
    }


    public void removeWaitingView() {
        if(viewContainer != null ){
            viewContainer.removeView(rootView);
        }
        if (handler != null) {
            handler.removeCallbacks(countDownRunnable);
        }
    }


    /**
     * Splits seconds into hours, minutes and seconds. For example, 3725 gives remainder 125, which
     * is 1 hour, 2 minutes and 5 seconds, shown as 01:02:05; 125 alone (under an hour) gives
     * 00:02:05.
     */
    public void updateTime(int time) {

        int secondIndex;
        int minuteIndex;
        int hourIndex;
        int remainder = time % 3600;
        if (time >= 3600) {
            hourIndex = time / 3600;
            if (remainder != 0) {
                if (remainder >= 60) {
                    minuteIndex = remainder / 60;
                    if (remainder % 60 != 0) {
                        secondIndex = remainder % 60;
                    }
                    else {
                        secondIndex = 0;
                    }
                }
                else {
                    minuteIndex = 0;
                    secondIndex = remainder;
                }
            }
            else {
                minuteIndex = 0;
                secondIndex = 0;
            }
        }
        else {
            hourIndex = 0;
            minuteIndex = time / 60;
            if (time % 60 != 0) {
                secondIndex = time % 60;
            }
            else {
                secondIndex = 0;
            }
        }

        // Each unit uses two images; values under 10 get a leading 0 and larger ones are split
        // into tens and ones.
        if (hourIndex < 10) {
            setDigitBackground(ivHour1,0);
            setDigitBackground(ivHour2,hourIndex);
        }
        else {
            int first = hourIndex / 10;
            int second = hourIndex % 10;

            setDigitBackground(ivHour1,first);
            setDigitBackground(ivHour2,second);
        }

        if (minuteIndex < 10) {
            setDigitBackground(ivMinute1,0);
            setDigitBackground(ivMinute2,minuteIndex);
        }
        else {
            int first = minuteIndex / 10;
            int second = minuteIndex % 10;

            setDigitBackground(ivMinute1,first);
            setDigitBackground(ivMinute2,second);
        }

        if (secondIndex < 10) {
            setDigitBackground(ivSecond1,0);
            setDigitBackground(ivSecond2,secondIndex);
        }
        else {
            int first = secondIndex / 10;
            int second = secondIndex % 10;

            setDigitBackground(ivSecond1,first);
            setDigitBackground(ivSecond2,second);
        }
    }

    /**
     * Any digit outside 0–9 matches no case, so that image keeps its previous background.
     */
    private void setDigitBackground(YYImageView imageView, int digit) {
        switch (digit) {
            case 0:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_0);
                break;
            case 1:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_1);
                break;
            case 2:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_2);
                break;
            case 3:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_3);
                break;
            case 4:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_4);
                break;
            case 5:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_5);
                break;
            case 6:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_6);
                break;
            case 7:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_7);
                break;
            case 8:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_8);
                break;
            case 9:
                imageView.setBackgroundResource(R.drawable.icon_wish_time_big_9);
                break;
        }
    }
}
