/*
 * Turns gift-send results and payment-confirmation events from the gift core into UI: toasts, a
 * recharge dialog, a confirm dialog, and callbacks to registered GiftSendListeners. getOrCreate
 * builds one static instance for the host activity, and its constructor registers it as a core
 * client so that the @CoreEvent methods onSendPaidGift and onMoneyMinConfirm receive events.
 * onSendPaidGift stores the count and amount before routing the result code, and the recharge
 * dialog reads them later. release unregisters the instance, drops the listeners and the activity,
 * and clears the singleton; after it, results are ignored because the activity is null.
 */
package com.yy.mobile.ui.gift;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.shortcutRecharge.ShortCutRechargeController;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.GiftCoreImpl;
import com.garvato.core.gift.GiftCore;

import java.util.ArrayList;

/**
 * 礼物发送逻辑管理
 */
public class GiftSendManager {

    /**
     * Host activity used for toasts and dialogs. It is null after release, which makes the result
     * and dialog handlers return early.
     */
    Activity activity;
    GiftCore giftCore;
    /**
     * Listeners are notified in insertion order. Each listener is held at most once, compared by
     * identity.
     */
    ArrayList<GiftSendListener> listeners;

    /**
     * Skips a listener already present (same reference) and creates the list if release or some
     * other path left it null.
     */
    public void addListener(GiftSendListener listener) {
        if (listeners != null) {
            for (GiftSendListener l : listeners) {
                if (l == listener) {
                    return;
                }
            }
            listeners.add(listener);
        } else {
            listeners = new ArrayList<>();
            listeners.add(listener);
        }
    }

    /**
     * Removes only the first identity match. Null input or a missing list is a no-op.
     */
    public void removeListener(GiftSendListener listener) {
        if (listener == null || listeners == null) {
            return;
        }

        for (int i = 0; i < listeners.size(); i++) {
            if (listeners.get(i) == listener) {
                listeners.remove(i);
                return;
            }
        }
    }

    /**
     * Registration with the core happens here, so events can arrive as soon as the instance
     * exists.
     */
    private GiftSendManager(Activity activity) {
        ICoreManagerBase.addClient(this);
        this.activity = activity;
        this.giftCore = ICoreManagerBase.getCore(GiftCore.class);
        listeners = new ArrayList<>();
    }

    /**
     * Shared singleton. It stays null until getOrCreate runs and again after release.
     */
    static GiftSendManager instance;

    public static boolean hasInstance() {
        return instance != null;
    }

    /**
     * May return null; callers that cannot guarantee a prior getOrCreate should check hasInstance
     * first.
     */
    public static GiftSendManager getInstance() {
        return instance;
    }

    /**
     * The activity argument is used only when no instance exists; a later call with a different
     * activity still returns the instance bound to the first one.
     */
    public static GiftSendManager getOrCreate(Activity activity) {
        if (instance == null) {
            instance = new GiftSendManager(activity);
        }
        return instance;
    }

    /**
     * Callbacks fired by this manager. Failures other than the recharge case go to
     * onSendGiftFailed, while the recharge case goes to onRechargeShown instead.
     */
    public static interface GiftSendListener {
        void onSendGiftFailed(int errorCode);
        void onSendGiftSuccess(int count, int amount);
        void onRechargeShown();
        void onConfirmInfo(GiftCoreImpl.ConfirmResultBase info);
    }

    /**
     * No-op implementation, so a listener can override only the callbacks it needs.
     */
    public static class GiftSendListenerAdapter implements GiftSendListener {
        @Override
        public void onSendGiftFailed(int errorCode) {
        }

        @Override
        public void onSendGiftSuccess(int count, int amount) {
        }

        @Override
        public void onRechargeShown() {
        }

        @Override
        public void onConfirmInfo(GiftCoreImpl.ConfirmResultBase info) {
        }
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onSendPaidGift(int result, int count, int amount) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "xiaolu, onSendPaidGift()");
        }
        // recharge return last giftCount
        lastSendCount = count;
        lastSendTotal = amount;

        // Only this entry point records lastSendCount and lastSendTotal; calling onSendGiftResult
        // directly leaves the previous values in place.
        onSendGiftResult(result, count, amount);
    }

    /**
     * Count and amount of the most recent paid send, passed to the recharge controller. Both are 0
     * until the first paid send.
     */
    private int lastSendCount = 0;
    private int lastSendTotal = 0;

    /**
     * Success notifies the listeners, the insufficient-funds code opens recharge, and any other
     * code shows a toast, hides the gift UI and reports onSendGiftFailed to the listeners.
     */
    public void onSendGiftResult(int result, int count, final int amount) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "xiaolu, onSendGiftResult: " + result);
        }
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The result codes are compared through GiftProtocolConstants' intValue, so the result
        // must use the same numbering.
        if (result == GiftProtocolConstants.UINT16_0.intValue()) {
            Logger2.info(this, "xiaolu, send gift successful");
            if (listeners != null) {
                for (GiftSendListener l : listeners) {
                    l.onSendGiftSuccess(count, amount);
                }
            }
        } else if (result == GiftProtocolConstants.UINT16_1.intValue()) {
            // money lack
            showRechargeDialog();
            // This branch does not send onHideGiftGuid or onSendGiftFailed; listeners learn of it
            // only through onRechargeShown.
            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideImmediately");
        } else {
            if (result == GiftProtocolConstants.UINT16_2.intValue()) {
                showToast("不能把礼物送给自己哦");
            } else if (result == GiftProtocolConstants.UINT16_3.intValue()) {
                showToast("你赠送的歌手不在首麦");
            } else if (result == GiftProtocolConstants.UINT16_4.intValue()) {
                showToast("对不起，月票只能送给签约歌手哦~选择其他礼物赠送吧！");
            } else if (result == GiftProtocolConstants.UINT16_6.intValue()) {
                showToast("礼物已经下架");
            } else if (result == GiftProtocolConstants.UINT16_9.intValue()) {
                showToast("每轮最多投票10张，你可以下一轮再支持他");
            } else if (result == GiftProtocolConstants.UINT16_10.intValue()) {
                showToast("操作过于频繁");
            } else if (result == GiftProtocolConstants.UINT16_11.intValue()) {
                showToast("对象不在比赛中");
            } else if (result == GiftProtocolConstants.UINT16_12.intValue()) {
                showToast("系统错误");
            } else if (result == GiftProtocolConstants.UINT16_13.intValue()) {
                showToast("投票已经结束");
            } else if (result == GiftProtocolConstants.UINT16_14.intValue()) {
                showToast("投票暂停中");
            } else if (result == GiftProtocolConstants.UINT16_103118.intValue()) {
                showToast("对不起，您的ZQ币支付功能已经被冻结，请解冻后再赠送礼物");
            } else if (result == GiftProtocolConstants.UINT32_1.intValue()) {
                showToast("数量不足");
            }else if (result == GiftProtocolConstants.UINT16_103173.intValue()) {
                showToast("您的账号已经客服封停，请与ZQ客服联系确认。");
            }else if (result == GiftProtocolConstants.UINT16_103023.intValue()) {
                showToast("您已经设置消费锁，请使用密保手机发送JDYB+空格+ZQ号(如:JDYB 1234)到10690000000000解除锁定。");
            } else {
                // Unmapped codes fall through to a generic message with the raw code; for example,
                // result 57 is shown as 赠送失败(57).
                showToast(String.format("赠送失败(%d)", result));
            }

            // The hide notifications go out after the toast, whichever message was chosen.
            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideImmediately");
            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideGiftGuid");
            if (listeners != null) {
                for (GiftSendListener l : listeners) {
                    l.onSendGiftFailed(result);
                }
            }
        }

    }

    /**
     * The static itemDialogShowing flag on the controller keeps a second recharge dialog from
     * stacking. A controller is still created on each call, and the listeners are notified even
     * when no dialog is shown.
     */
    private void showRechargeDialog() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        ShortCutRechargeController controller = ShortCutRechargeController.newInstance(false);
        if (!ShortCutRechargeController.itemDialogShowing) {
            ShortCutRechargeController.itemDialogShowing = true;
            controller.updateGiftPrice(lastSendCount, lastSendTotal);
            // The host activity must be a FragmentActivity for this cast to succeed.
            controller.show(((FragmentActivity) activity).getSupportFragmentManager(),
                    ShortCutRechargeController.class.toString());
        }

        if (listeners != null) {
            for (GiftSendListener l : listeners) {
                l.onRechargeShown();
            }
        }
    }

    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onMoneyMinConfirm(final GiftCoreImpl.ConfirmResultBase info) {
        Logger2.info(this, "[ly-ent] onMoneyMinConfirm() info=" + info);
        handleConfirmInfo(info);

        if (listeners != null) {
            for (GiftSendListener l : listeners) {
                l.onConfirmInfo(info);
            }
        }
    }

    /**
     * A URL result opens the dialog only when success is true and code is 1; otherwise its
     * displayMessage is toasted. A MoneyMinConfirm always goes to the dialog, and any other
     * subtype is ignored.
     */
    public void handleConfirmInfo(GiftCoreImpl.ConfirmResultBase info) {
        if (info instanceof GiftCoreImpl.ConfirmUrlResult) {
            GiftCoreImpl.ConfirmUrlResult urlInfo = (GiftCoreImpl.ConfirmUrlResult) info;
            if (urlInfo.success && urlInfo.code == 1) {
                showConfirmDialog(urlInfo);
            } else {
                showToast(urlInfo.displayMessage);
            }
        } else if (info instanceof GiftCoreImpl.MoneyMinConfirm) {
            showConfirmDialog(info);
        }
    }

    private GiftConfirmDialog confirmDialog;
    /**
     * The gift_dialog_show preference defaults to false, which means the dialog is shown. When it
     * is true, a URL confirmation is accepted at once with onConfirm(true, false), while a
     * MoneyMinConfirm still shows the dialog.
     */
    private void showConfirmDialog(GiftCoreImpl.ConfirmResultBase info) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        boolean showDialog = (PrefUtil.instance().getBoolean("gift_dialog_show", false));
        if (!showDialog || (info instanceof GiftCoreImpl.MoneyMinConfirm)) {
            // One dialog is reused for the manager's lifetime; bindInfo swaps in the new info
            // before each show.
            if (confirmDialog == null) {
                confirmDialog = new GiftConfirmDialog(activity);
            }
            confirmDialog.bindInfo(info);
            confirmDialog.show2();
        } else {
            info.onConfirm(true, false);
        }
    }


    /**
     * Wraps a confirm dialog whose buttons report the pending info's decision through onConfirm.
     */
    private static class GiftConfirmDialog {
        private Dialog dialog;
        private GiftCoreImpl.ConfirmResultBase pendingInfo;
        /**
         * Mirrors the checkbox state, starting true to match the box being checked on creation.
         */
        private boolean showDialogPref = true;
        private Context context;

        public GiftConfirmDialog(Context context) {
            this.context = context;
        }

        /**
         * Must run before show2 so that the buttons have pendingInfo to confirm or cancel.
         */
        public void bindInfo(GiftCoreImpl.ConfirmResultBase info) {
            if (dialog == null) {
                dialog = createDialog();
            }
            pendingInfo = info;
            ((TextView)dialog.findViewById(R.id.dialog_msg_text)).setText(info.displayMessage);
        }

        private Dialog createDialog() {
            View view = LayoutInflater.from(context).inflate(R.layout.gift_link_pay_confirm_dialog, null);
            final CheckedTextView checkBox = (CheckedTextView) view.findViewById(R.id.ctv_never_show);
            checkBox.setChecked(true);
            showDialogPref = checkBox.isChecked();
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggles the box by hand; for example, a checked box becomes unchecked and
                    // showDialogPref becomes false.
                    showDialogPref = !checkBox.isChecked();
                    checkBox.setChecked(showDialogPref);
                    // The choice is stored only for URL confirmations, so a MoneyMinConfirm never
                    // changes whether later URL confirmations skip the dialog.
                    if (!(pendingInfo instanceof GiftCoreImpl.MoneyMinConfirm)) {
                        PrefUtil.instance().putBoolean("gift_dialog_show", showDialogPref);
                    }
                }
            });

            view.findViewById(R.id.cancel_confirm).setOnClickListener(cancelListener);
            view.findViewById(R.id.send_confirm).setOnClickListener(sendListener);

            Dialog dialog = createPopupDialog(context, view, 0, 0);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // Narrows the MATCH_PARENT width set by createPopupDialog to wrap the content.
            dialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            // Dismissing by an outside touch closes the dialog without calling onConfirm on the
            // pending info.
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        private View.OnClickListener cancelListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports a rejection and passes false for the second flag.
                pendingInfo.onConfirm(false, false);
                dialog.dismiss();
            }
        };

        private View.OnClickListener sendListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Send passes the current checkbox state along with acceptance.
                pendingInfo.onConfirm(true, showDialogPref);
                dialog.dismiss();
            }
        };

        public void show2() {
            if (dialog == null) {
                dialog = createDialog();
            }
            dialog.show();
            Logger2.info(this, "[ly-ent] SendGiftConfirmDialog show");
        }

        public void dismiss() {
            if (dialog != null) {
                dialog.dismiss();
            }
        }
    }

    /**
     * Builds a translucent, untitled dialog that dims what is behind it to 0.60. It is full-width
     * and wraps its height, is offset by diffWidth and diffHeigth, and uses anchor as its content
     * view.
     */
    public static Dialog createPopupDialog(Context context, View anchor, int diffWidth, int diffHeigth) {
        Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
        Window window = dialog.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND,
                WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.dimAmount = 0.60f;
        lp.x = diffWidth;
        lp.y = diffHeigth;

        window.setAttributes(lp);
        dialog.setContentView(anchor);
        return dialog;
    }

    private boolean hasMicUser() {
        // A top-mic id of 0 is treated as nobody on mic, which shows a toast and returns false.
        if (ICoreManagerBase.getChannelCore().getCurrentTopMicId() == 0L) {
            showToast("当前麦上无人");
            return false;
        }
        return true;
    }

    private void showToastById(int id) {
        showToast(activity.getString(id));
    }

    /**
     * Uses the activity as the toast context, so it must be non-null when called.
     */
    private void showToast(String str) {
        Toast.makeText(activity, str, Toast.LENGTH_SHORT).show();
    }

    public void dismissConfirmDialog() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Unregisters from the core first so that no further events reach this instance, then clears
     * the state so the next getOrCreate builds a fresh manager.
     */
    public void release() {
        ICoreManagerBase.removeClient(this);
        if (listeners != null) {
            listeners.clear();
        }
        activity = null;
        instance = null;
    }
}
