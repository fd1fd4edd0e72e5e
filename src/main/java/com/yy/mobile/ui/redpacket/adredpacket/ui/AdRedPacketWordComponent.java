/*
 * Runs the password-style ad red packet on top of AdRedPacketTemplate. The view offers an input
 * box and a send button, and fills the box and the title from packetInfo. A click reports a
 * statistic and checks network and login, then calls sendWord. sendWord rejects empty text,
 * sensitive words, channel-police state and any text not equal to packetInfo.word. A correct
 * password while isGrabbing is set only shows a toast. Otherwise the text is posted to chat as a
 * rich message carrying the sender's badges and levels, then requestGrabAd is called.
 */
package com.yy.mobile.ui.redpacket.adredpacket.ui;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.redpacket.AdSkinConfig;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.io.File;

/**
 * 口令红包 业务 ui
 */
public class AdRedPacketWordComponent extends AdRedPacketTemplate {

    /**
     * Read twice: by the click listener, and again inside sendWord, which posts the box's current
     * text rather than its argument.
     */
    private EditText inputBox;
    private Button sendButton;
    public static final String TAG20 = "AdRedPacketWordComponent";

    /**
     * The view is inflated with attachToRoot false, so it is not attached to parentLayout here.
     * The click listener and the pre-filled text are set before the view is returned.
     */
    @Override
    protected View createContentView(LayoutInflater inflater, RelativeLayout parentLayout, @Nullable Bundle savedInstanceState) {
        //使用 inflater 解析并返回需要显示的 view
        View view = inflater.inflate(R.layout.adredpacket_template_word, parentLayout, false);
        inputBox = (EditText) view.findViewById(R.id.input_box);
        sendButton = (Button) view.findViewById(R.id.btn_send);
        // The statistic event is sent with the uid before any check, so every click is counted,
        // even one stopped by the network or login check.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IHiidoStatisticCore iHiidoStatisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                iHiidoStatisticCore.statisticEvent(LoginUtil.getUid(), "51040", "0002");
                // The checks short-circuit: when the network check fails, checkLogin is never
                // called.
                if (!checkNetToast() || !checkLogin())
                    return;
                sendWord(inputBox.getText().toString());
            }
        });

        // Pre-filling with packetInfo.word means an unedited box passes the exact match in
        // sendWord. A null or empty word leaves the box as inflated.
        if (packetInfo != null && !StringUtils.isNullOrEmpty(packetInfo.word)) {
            inputBox.setText(packetInfo.word);
        }

        // titleView is not declared in this class and keeps its existing text unless packetInfo
        // has a non-empty name.
        if (packetInfo != null && !StringUtils.isNullOrEmpty(packetInfo.name)) {
            titleView.setText(packetInfo.name);
        }
        return view;
    }

    /**
     * Checks run in this order: empty text shows "口令为空!"; sensitive text returns quietly because
     * containsSensitiveWord shows its own message; a mismatch or null packetInfo shows "口令输入有误!";
     * a match while grabbing shows "正在抢红包...". The match is exact String.equals, so "abc " does
     * not match "abc". Any Throwable is logged and swallowed.
     */
    public void sendWord(String message) {
        try {
            if (!StringUtil.isEmpty(message)) {
                if (!containsSensitiveWord(message)) {
                    if (packetInfo != null && (message.equals(packetInfo.word))) {
                        if (isGrabbing) {
                            toast("正在抢红包...");
                        } else {
                            Logger2.info(this, "check message is commond!");
                            // The chat message goes out before the grab request. If
                            // sendWordMessage throws, the outer catch skips requestGrabAd and the
                            // keyboard stays open.
                            sendWordMessage(inputBox.getText().toString());//口令红包执行本地口令的表情富文本聊天内容展现
                            pageStat.shouldReport = false;
                            requestGrabAd();
                            KeyboardUtil.hideKeyboard(getActivity());
                        }
                    } else {
                        toast("口令输入有误!");
                    }
                }
            } else {
                toast("口令为空!");
            }
        } catch (Throwable throwable) {
            Logger2.error(this, "[sendMessage] error! throwable=" + throwable);
        }
    }

    private void sendWordMessage(String message) {
        //获取用户身份信息
        LiveSidebarApi.ItemState itemState = new LiveSidebarApi.ItemState();
        itemState.msgToSend = message;
        itemState.msgLength = EmoticonConfig.convertEmoticons(message);

        String strUid = String.valueOf(LoginUtil.getUid());

        String strActualMedal = "";
        String strActualFansLevel = "";
        boolean bIsCBA = false;

        // Without current group data, medal and fans level stay empty strings and the CBA flag
        // stays false.
        if (TreasureBadgeCache.getCurrentGroupData() != null) {
            strActualMedal = TreasureBadgeCache.getCurrentGroupData().actualMedal;
            strActualFansLevel = TreasureBadgeCache.getCurrentGroupData().actualFansLevel;
            bIsCBA = TreasureBadgeCache.getCurrentGroupData().isCBA;
        }

        //座驾等级
        int iMedalLevelCurrentLevel = 0;
        int iComoboTaskLevel = 0;
        CavalierInfo cavalierInfo = ICoreManagerBase.getCore(CavalierCore.class).getCavalierInfo(LoginUtil.getUid());
        if (cavalierInfo != null) {
            // Each cavalier level is kept only when compareTime of now against its own due time is
            // negative, and is 0 otherwise. The two due times are checked independently: for
            // example, medalLevel 5 with a passed dueTime gives 0 even if the combo level is still
            // current.
            iMedalLevelCurrentLevel = TimeUtils.compareTime(TimeUtils.currentTime(), cavalierInfo.dueTime) < 0 ? cavalierInfo.medalLevel : 0;
            iComoboTaskLevel = TimeUtils.compareTime(TimeUtils.currentTime(), cavalierInfo.comboDueTime) < 0 ? cavalierInfo.comboLevel : 0;
        }

        //用户贵族等级
        int iNobleLevel = 0;
        // A hidden noble always shows level 0. tempNobleLevel is used only when nobleLevel is
        // not positive.
        if (!EntIdentity.isNobleHidden()) {
            if (EntIdentity.UserNobleInfo.nobleLevel > 0) {
                iNobleLevel = EntIdentity.UserNobleInfo.nobleLevel;
            } else if (EntIdentity.UserNobleInfo.tempNobleLevel > 0) {
                iNobleLevel = EntIdentity.UserNobleInfo.tempNobleLevel;
            }
        }

        // lbxTxt stays null, and is passed as null to MessageParams, unless itemState.selected is
        // set on this freshly built item.
        String lbxTxt = null;
        if (itemState.selected) {
            LikeLampCore core = ICoreManagerBase.getCore(LikeLampCore.class);
            lbxTxt = core.matchLampId(message);
        }

        //活动勋章
        ActMedalInfo actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class).getActMedalInfo(LoginUtil.getUid());

        // A missing activity medal becomes empty name and url, so the constructor below can read
        // both fields without a null check.
        if (null == actMedalInfo)
            actMedalInfo = new ActMedalInfo("", "");

        RichMessageFormatter.MessageParams messageParams = new RichMessageFormatter.MessageParams(
                iNobleLevel,
                strUid,
                strActualFansLevel,
                strActualMedal,
                iMedalLevelCurrentLevel, lbxTxt,
                actMedalInfo.medalName,
                actMedalInfo.medalUrl,
                bIsCBA);

        //extras：额外的map，用于存放需要多传的字段
        if (iComoboTaskLevel > 0) {
            messageParams.extras.put("comboTaskLevel", Integer.toString(iComoboTaskLevel));
        }

        //徽章
        UserMedalInfo userMedalInfo = ICoreManagerBase.getCore(UserMedalCore.class).getSelfMedalInfo();
        // The badge extra needs both a positive medal count and a positive highest-priority medal
        // id. Otherwise no badge key is sent.
        if (userMedalInfo != null && userMedalInfo.count > 0 && userMedalInfo.MaxPriorityMedalId.longValue() > 0) {
            messageParams.extras.put("UserMedalWallKey", userMedalInfo.MaxPriorityMedalId.toString());
        }

        // This overwrites the raw text set above, so sendMessage and sendOwnMessage both receive the
        // formatted string.
        itemState.msgToSend = RichMessageFormatter.formatMessage(message, messageParams);

        //把以上组装的信息传递给LiveSidebarApi进行富文本展现
        ICoreManagerBase.getCore(LiveSidebarApi.class).sendMessage(itemState);
        ICoreManagerBase.getCore(LiveSidebarApi.class).sendOwnMessage(itemState.msgToSend);
    }

    /**
     * Returns true in two cases: high-sensitivity words, or the channel link core reporting
     * channel-police state, which blocks any content. The second case shows its message only while
     * checkActivityValid holds. If either lookup throws, the error is logged and false is
     * returned, so sendWord continues to the password match.
     */
    private boolean containsSensitiveWord(String content) {
        try {
            ISensitiveWordsCore sensitiveWordsCore = ICoreManagerBase.getCore(ISensitiveWordsCore.class);
            if (sensitiveWordsCore.containHighSensitiveWord(content)) {
                Logger2.info("containHighSensitiveWord", content);
                ToastUtils.showToast("包含敏感词");
                return true;
            }
            if (ICoreManagerBase.getChannelLinkCore().isChannelPolice()) {
                Logger2.info("containHighSensitiveWord", content);
                if (checkActivityValid()) {
                    toast(R.string.str_forbid_send_with_userInfo_channelPolice);
                }
                return true;
            }
        } catch (Throwable throwable) {
            Logger2.error(this, "[isContainSensitiveWords] check isContainSensitiveWords error!");
        }
        return false;
    }


    /**
     * The button text color is always fully opaque; for example btn_R 255, btn_G 0, btn_B 0 gives
     * solid red. button2 is a file name joined to configPath with File.separator. It loads
     * asynchronously and becomes the background only on success. On error the existing background
     * stays.
     */
    @Override
    protected void onSkinApplied(String configPath, AdSkinConfig config) {
        //处理对应皮肤编号的皮肤配置
        int listBtnColor = Color.argb(255, config.btn_R, config.btn_G, config.btn_B);
        sendButton.setTextColor(listBtnColor);
        if (!StringUtils.isNullOrEmpty(config.button2)) {
            ImageLoader.loadImage(getActivity(), configPath + File.separator + config.button2, new ImageLoader.ImageLoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    ViewUtils.setBackgroundCompat(sendButton, new BitmapDrawable(getResources(), bitmap));
                }

                @Override
                public void onError(Exception e) {

                }
            });
        }
    }


    /**
     * Called for IRedPacketClient core events so that a click elsewhere in the red packet UI
     * closes the keyboard opened by the input box.
     */
    @CoreEvent(client = IRedPacketClient.class)
    public void componentOnClick() {
        KeyboardUtil.hideKeyboard(getActivity());
    }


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
        // Hides the keyboard after the template tears down the view, so it does not stay open once
        // the input box is gone.
        super.onDestroyView();
        KeyboardUtil.hideKeyboard(getActivity());
    }
}
