/*
 * Runs a multiple-choice question for an ad red packet. Up to three answer radio buttons start
 * hidden, and initViews fills them from packetInfo.choiceQuestion. A checked-change listener
 * passes each pick through network and login checks, then hands the chosen button to
 * handleAnswerClick, which compares the button's tagged answer with rightAnswer. A right answer
 * calls requestGrabAd and resets the backgrounds of all three buttons, while a wrong one marks
 * only that button with the fault image and new text. stateDrawables holds the two background
 * images, and skin loading can replace them at any time.
 */
package com.yy.mobile.ui.redpacket.adredpacket.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.util.ArrayMap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.StringUtils;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.AdSkinConfig;
import com.garvato.core.redpacket.RedPacketAnswer;
import com.garvato.core.redpacket.AdRedPacketBcConverter;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.io.File;
import java.util.List;

public class AdRedPacketQuestionComponent extends AdRedPacketTemplate {
    public static final String TAG15 = "AdRedPacketQuestionComponent";

    RadioGroup answerGroup;
    RadioButton answerButton1, answerButton2, answerButton3;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_FAULT = 2;
    /**
     * Keyed by STATE_NORMAL and STATE_FAULT. createContentView fills both entries with resource
     * images, and onSkinApplied may overwrite them later. createButtonBackground reads whatever
     * entries are current when it is called.
     */
    ArrayMap<Integer, BitmapDrawable> stateDrawables = new ArrayMap<>();

    @Override
    protected View createContentView(LayoutInflater inflater, RelativeLayout root, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.adredpacket_template_question, root, false);

        // Both entries are stored before any skin or click can read them, so lookups made after
        // this point find both keys.
        stateDrawables.put(STATE_NORMAL, ImageLoader.loadResourceDrawable(R.drawable.adredpacket_btn_normal, ImageOptions.defaultOptions()));
        stateDrawables.put(STATE_FAULT, ImageLoader.loadResourceDrawable(R.drawable.adredpacket_btn_fault, ImageOptions.defaultOptions()));

        answerGroup = (RadioGroup) view.findViewById(R.id.rg);
        answerButton1 = (RadioButton) view.findViewById(R.id.rb1);
        answerButton2 = (RadioButton) view.findViewById(R.id.rb2);
        answerButton3 = (RadioButton) view.findViewById(R.id.rb3);

        // initViews shows only the buttons that receive a non-null answer text, so a question with
        // two answers leaves the third button gone.
        answerButton1.setVisibility(View.GONE);
        answerButton2.setVisibility(View.GONE);
        answerButton3.setVisibility(View.GONE);

        answerGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // clearCheck below fires this listener again with -1. Returning here keeps that
                // second call from repeating the checks.
                if (checkedId == -1) {
                    return;
                }
                // The check is cleared after a failed network or login check so the user can pick
                // the same button again. A RadioGroup reports no change when an already checked
                // button is tapped.
                if (!checkNetToast()) {
                    group.clearCheck();
                    return;
                }
                if (!checkLogin()) {
                    group.clearCheck();
                    return;
                }

                // While a grab is in progress, a pick only shows a toast, and the check stays on
                // the tapped button.
                if (isGrabbing) {
                    toast("正在抢红包...");
                }
                else if (checkedId == answerButton1.getId()) {
                    handleAnswerClick(answerButton1);
                }
                else if (checkedId == answerButton2.getId()) {
                    handleAnswerClick(answerButton2);
                }
                else if (checkedId == answerButton3.getId()) {
                    handleAnswerClick(answerButton3);
                }
            }
        });

        return view;
    }

    /**
     * Returns quietly if there is no question, or if the button carries no RedPacketAnswer tag,
     * which is the case for buttons initViews never filled. The statistics event is sent before
     * the answer is judged, so right and wrong picks are both counted.
     */
    private void handleAnswerClick(RadioButton b) {
        if (packetInfo == null || packetInfo.choiceQuestion == null) {
            return;
        }
        if (!(b.getTag() instanceof RedPacketAnswer)) {
            return;
        }

        ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51040", "0002");

        // Matches by answer id. For example, with answers having ids 1, 2 and 3 and rightAnswer 2,
        // tapping the second button requests the grab and tapping the first paints it with the
        // fault image.
        if (((RedPacketAnswer) b.getTag()).id == packetInfo.choiceQuestion.rightAnswer) {
            pageStat.shouldReport = false;
            requestGrabAd();
            // Replaces every button's background with a fresh state list, including a button
            // marked wrong earlier, so the fault look disappears.
            refreshButtonBackgrounds();
        }
        else {
            // Only the tapped button changes, and the group keeps it checked.
            ViewUtils.setBackgroundCompat(b, stateDrawables.get(STATE_FAULT));
            b.setText("你的选择不对哦");
        }
    }

    @Override
    protected void initViews() {
        super.initViews();
        // Runs the template's setup first. Any null along the way leaves the buttons hidden.
        // Answer index 0, 1 and 2 map to buttons 1, 2 and 3 in that order, and answers past the
        // third are ignored. The tag links each button to its answer for handleAnswerClick.
        if (packetInfo == null) {
            return;
        }
        if (packetInfo.choiceQuestion == null) {
            return;
        }
        AdRedPacketBcConverter.ChoiceQuestion cq = packetInfo.choiceQuestion;
        if (cq.question != null) {
            titleView.setText(cq.question);
        }
        List<RedPacketAnswer> answers = cq.answers;
        if (answers != null && answers.size() > 0) {
            RedPacketAnswer answer1 = answers.get(0);
            if (answer1.answer != null) {
                answerButton1.setText(answer1.answer);
                answerButton1.setVisibility(View.VISIBLE);
                answerButton1.setTag(answer1);
            }
            if (answers.size() > 1) {
                RedPacketAnswer answer2 = answers.get(1);
                if (answer2.answer != null) {
                    answerButton2.setText(answer2.answer);
                    answerButton2.setVisibility(View.VISIBLE);
                    answerButton2.setTag(answer2);
                }
            }
            if (answers.size() > 2) {
                RedPacketAnswer answer3 = answers.get(2);
                if (answer3.answer != null) {
                    answerButton3.setText(answer3.answer);
                    answerButton3.setVisibility(View.VISIBLE);
                    answerButton3.setTag(answer3);
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void refreshButtonBackgrounds() {
        ViewUtils.setBackgroundCompat(answerButton1, createButtonBackground());
        ViewUtils.setBackgroundCompat(answerButton2, createButtonBackground());
        ViewUtils.setBackgroundCompat(answerButton3, createButtonBackground());
    }

    /**
     * Builds a new StateListDrawable on every call, so each button gets its own instance. The
     * pressed entry must be added first, because the empty state set matches every state and would
     * hide any entry added after it.
     */
    private StateListDrawable createButtonBackground() {
        StateListDrawable res = new StateListDrawable();
        BitmapDrawable bfault = stateDrawables.get(STATE_FAULT);
        BitmapDrawable bnormal = stateDrawables.get(STATE_NORMAL);
        res.addState(new int[]{android.R.attr.state_pressed}, bfault);
        res.addState(new int[]{}, bnormal);
        return res;
    }

    //region skin
    @SuppressWarnings("deprecation")
    @Override
    protected void onSkinApplied(String skinDir, AdSkinConfig cfg) {
        // Skin images load asynchronously from skinDir, and load failures are ignored, so the
        // default images stay. A loaded button2 replaces the normal image and rebuilds all
        // backgrounds at once. A loaded button3 replaces only the fault entry, which shows on the
        // next rebuild or wrong answer.
        if (!StringUtils.isEmpty(cfg.button2)) {
            ImageLoader.loadBitmap(getActivity(), skinDir + File.separator + cfg.button2, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadFailed(Exception e) {
                }

                @Override
                public void onLoadSuccess(Bitmap data) {
                    stateDrawables.put(STATE_NORMAL, new BitmapDrawable(getResources(), data));
                    refreshButtonBackgrounds();
                }
            });
        }
        if (!StringUtils.isEmpty(cfg.button3)) {
            ImageLoader.loadBitmap(getActivity(), skinDir + File.separator + cfg.button3, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onLoadFailed(Exception e) {
                }

                @Override
                public void onLoadSuccess(Bitmap data) {
                    stateDrawables.put(STATE_FAULT, new BitmapDrawable(getResources(), data));
                }
            });
        }
        // Alpha is fixed at 255. For example, btn values of 255, 0 and 0 give opaque red,
        // 0xFFFF0000.
        int textColor = Color.argb(255, cfg.btn_R, cfg.btn_G, cfg.btn_B);
        answerButton1.setTextColor(textColor);
        answerButton2.setTextColor(textColor);
        answerButton3.setTextColor(textColor);
    }
    //endregion skin

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
