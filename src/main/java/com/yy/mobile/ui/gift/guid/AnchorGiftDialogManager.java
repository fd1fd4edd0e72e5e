/*
 * Shows the anchor's one-off guidance for gift features. It plays a spark animation when a hot-hit
 * count reaches its threshold and opens an OK dialog for the hot-hit and PK healing-item features.
 * Registering itself as a core client at construction lets its @CoreEvent methods receive gift and
 * PK events until release(). Each dialog kind keeps a persistent display count in PrefUtil and
 * stops after two showings. The two PK handlers share one counter.
 */
package com.yy.mobile.ui.gift.guid;

import android.app.Activity;
import android.view.ViewGroup;

import com.yy.mobile.liveapi.pk.IPKClient;
import com.yy.mobile.liveapi.pk.PkArGiftApi;
import com.yy.mobile.liveapi.pk.PkSummary;
import com.yy.mobile.liveapi.pk.OfficialInfoCore;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.gift.IGiftClient;

import java.util.HashMap;

public class AnchorGiftDialogManager {
    Activity activity;
    ViewGroup container;
    HotGiftGuidController sparkController;
    DialogLinkManager dialogLinkManager;

    /**
     * Each key stores how many times its dialog was shown. Since the counts persist in
     * preferences, the cap of two holds across sessions.
     */
    public static final String HOT_GIFT_DIALOG_PREF_KEY = "anchor_show_hot_gift_dialog";
    public static final String PKSENCE_GIFT_DIALOG_PREF_KEY = "anchor_show_pksence_gift_dialog";

    public AnchorGiftDialogManager(Activity activity, ViewGroup container) {
        this.activity = activity;
        this.container = container;
        // Registration happens here, so events arrive as soon as the object exists and keep
        // arriving until release().
        init();
    }

    private void init() {
        ICoreManagerBase.addClient(this);
        dialogLinkManager = new DialogLinkManager(activity);
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onGetStatusOfHitIcon(int type, boolean hitIconShow, int color, int hitNum, int showHitThreshold, boolean needPlayCartoon, HashMap<String, String> backMessages) {
        // Only hit-icon status of type 0 is handled, and all other types are ignored.
        if (type != 0) {
            return;
        }
        // With threshold 10, a hitNum of 10 or more plays the spark and 9 does not. With threshold
        // 0 and hitNum 0, nothing plays because hitNum must be positive.
        if (hitNum >= showHitThreshold && hitNum > 0) {
            showHotGiftSpark();
        }
        OfficialInfoCore officialInfo = CoreFactory.getCore(PkArGiftApi.class).getPkInfo();
        // The dialog needs PK info in state 0, needPlayCartoon set and hitNum still 0, so it
        // appears before any hits and never alongside the spark.
        if (officialInfo != null && officialInfo.state == 0 && needPlayCartoon && hitNum == 0) {
            PrefUtil prefUtil = PrefUtil.getInstance();
            int showCount = prefUtil.getInt(HOT_GIFT_DIALOG_PREF_KEY, 0);
            // the guide dialog is shown at most twice
            if (showCount >= 2) {
                return;
            }
            // The count is saved before the dialog opens. A stored 0 becomes 1 and shows, 1
            // becomes 2 and shows, and 2 returns early.
            showCount++;
            prefUtil.putInt(HOT_GIFT_DIALOG_PREF_KEY, showCount);
            // release() dismisses the dialog but keeps the instance, so this only rebuilds a
            // manager that is null.
            if (dialogLinkManager == null) {
                dialogLinkManager = new DialogLinkManager(activity);
            }
            // Both the prompt and the hint embed showHitThreshold, so the text matches the current
            // threshold.
            String prompt = "热击" + showHitThreshold;
            String hint = "当直播间出现\"热击" + showHitThreshold + "\"按钮时,用户在有效时间内累计送出" + showHitThreshold + "次,即可爆出惊喜特效";
            dialogLinkManager.showOkDialog(prompt, hint, "知道了", true, true, new DialogLinkManager.OkDialogListener() {
                @Override
                public void onOk() {
                    dialogLinkManager.dismissDialog();
                }
            });
        }
    }

    @CoreEvent(coreClientClass = IPKClient.class)
    public void pkLoserGiftInfoRsp(PkSummary mPkSummary) {

        // The current channel info is fetched twice, once for each id.
        long topSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
        long subSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
        OfficialInfoCore officialInfo = CoreFactory.getCore(PkArGiftApi.class).getPkInfo();
        // Proceeds only when PK info is in state 0, winnerUid equals the current top channel id
        // and timestamp equals the current sub channel id.
        if(mPkSummary != null
                && officialInfo != null
                && officialInfo.state == 0
                && mPkSummary.winnerUid == topSid
                && mPkSummary.timestamp == subSid){
            // This response needs votes above zero. It shares PKSENCE_GIFT_DIALOG_PREF_KEY with
            // pkLoserGiftInfoNotify, so the two handlers together show at most two dialogs.
            if(mPkSummary.votes > 0){
                PrefUtil prefUtil = PrefUtil.getInstance();
                int showCount = prefUtil.getInt(PKSENCE_GIFT_DIALOG_PREF_KEY, 0);
                if (showCount >= 2) {
                    return;
                }
                showCount++;
                prefUtil.putInt(PKSENCE_GIFT_DIALOG_PREF_KEY, showCount);
                if (dialogLinkManager == null) {
                    dialogLinkManager = new DialogLinkManager(activity);
                }
                // mPkSummary.count is inserted into the hint as the number of items.
                StringBuilder hint = new StringBuilder().append("在欢乐斗结束后用户可以赠送").append(mPkSummary.count).append("个治疗神油消除贴纸效果，或在30分钟后自己消失。");
                dialogLinkManager.showOkDialog("治疗道具", hint, "我知道了", false,false, new DialogLinkManager.OkDialogListener() {
                    @Override
                    public void onOk() {
                        dialogLinkManager.dismissDialog();
                    }
                });
            }
        }
    }

    @CoreEvent(coreClientClass = IPKClient.class)
    public void pkLoserGiftInfoNotify(PkSummary mPkSummary) {
        long topSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
        long subSid = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
        OfficialInfoCore officialInfo = CoreFactory.getCore(PkArGiftApi.class).getPkInfo();
        if(mPkSummary != null
                && officialInfo != null
                && officialInfo.state == 0
                && mPkSummary.winnerUid == topSid
                && mPkSummary.timestamp == subSid){
            // The notify path triggers on level 1 instead of on votes. Otherwise it matches
            // pkLoserGiftInfoRsp, including the shared counter.
            if(mPkSummary.level == 1) {
                PrefUtil prefUtil = PrefUtil.getInstance();
                int showCount = prefUtil.getInt(PKSENCE_GIFT_DIALOG_PREF_KEY, 0);
                if (showCount >= 2) {
                    return;
                }
                showCount++;
                prefUtil.putInt(PKSENCE_GIFT_DIALOG_PREF_KEY, showCount);
                if (dialogLinkManager == null) {
                    dialogLinkManager = new DialogLinkManager(activity);
                }
                StringBuilder hint = new StringBuilder().append("在欢乐斗结束后用户可以赠送").append(mPkSummary.count).append("个治疗神油消除贴纸效果，或在30分钟后自己消失。");
                dialogLinkManager.showOkDialog("治疗道具", hint, "我知道了", false,false, new DialogLinkManager.OkDialogListener() {
                    @Override
                    public void onOk() {
                        dialogLinkManager.dismissDialog();
                    }
                });
            }
        }
    }

    private void showHotGiftSpark() {
        // Builds the controller on first use. After destroy() (as in release()), it attaches and
        // sets up again before playing.
        if (sparkController == null) {
            sparkController = new HotGiftGuidController();
            sparkController.attach(activity);
            sparkController.setup(null, container);
        } else if (sparkController.isDestroyed()) {
            sparkController.attach(activity);
            sparkController.setup(null, container);
        }
        // Starts the spark animation on every call, so each qualifying status event replays it.
        sparkController.playAnimation("hot_gift_spark.y2a");
    }

    public void release() {
        // Unregisters first so no further events reach a manager being torn down, then destroys
        // the spark and closes any open dialog.
        ICoreManagerBase.removeClient(this);
        if (sparkController != null) {
            sparkController.destroy();
        }
        if (dialogLinkManager != null) {
            dialogLinkManager.dismissDialog();
        }
    }

    public void pause() {
        // A no-op until the spark has been shown once, because the controller is created lazily.
        if (sparkController != null) {
            sparkController.onPause();
        }
    }

    public void setHidden(boolean hidden) {
        if (sparkController != null) {
            // Like pause(), this does nothing if no spark controller exists yet.
            sparkController.onHiddenChanged(hidden);
        }
    }


}
