/*
 * Popup dialog in which a broadcaster accepts or refuses a cross-channel co-broadcast invitation
 * before a countdown runs out. onCreate reads the inviter's uid and channel ids from the
 * arguments. onCreateView wires the buttons, shows the inviter's name and icon (requesting user
 * info if the core lacks them), works out the remaining time from the core's invite time and
 * starts a one-second Rx ticker. Accepting, refusing, a peer-cancel push and timeout each set the
 * handled flag and dismiss. onDismiss notifies clients only when the dialog closed without any of
 * these.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.liveapi.config.ConfigApi;
import com.yy.mobile.memoryrecycle.views.YYButton;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.utils.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

public class MobileLiveYiQiBoAcceptComponent extends PopupComponent {
    private static final String TAG = "MobileLiveYiQiBoAcceptComponent";
    /**
     * Length of the invitation countdown, in seconds.
     */
    private static final int DEFAULT_COUNT_DOWN_TIME = 15;      // 15秒倒计时
    private View rootView;
    private YYTextView targetNameText, invitationText;
    private YYButton acceptBtn, refuseBtn;
    private CircleImageView targetIcon;

    /**
     * The running countdown ticker; disposed before a new one starts and on dismiss.
     */
    private Disposable countdownDisposable;

    private int countDownTime = DEFAULT_COUNT_DOWN_TIME;

    private UserInfo targetUserInfo;
    private long targetUid;
    private long targetTopCid;
    private long targetSubCid;

    /**
     * Set by every path that settles the invitation, so onDismiss can tell a settled close from
     * any other close. It is reset after each dismiss.
     */
    private boolean handled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The arguments are read before super.onCreate; a missing countdown argument falls back to
        // the default.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        if (getArguments() != null) {
            targetUid = getArguments().getLong("TRANS_TARGET_UID");
            targetTopCid = getArguments().getLong("TRANS_TARGET_TOPCID");
            targetSubCid = getArguments().getLong("TRANS_TARGET_SUBCID");
            countDownTime = getArguments().getInt("TRANS_TARGET_COUNT_DOWN_TIME", DEFAULT_COUNT_DOWN_TIME);
        }

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView");

        rootView = inflater.inflate(R.layout.mobile_live_yiqibo_accept, container, false);
        targetNameText = (YYTextView) rootView.findViewById(R.id.yiqibo_accept_target_name);
        invitationText = (YYTextView) rootView.findViewById(R.id.yiqibo_accept_invitation_text);
        targetIcon = (CircleImageView) rootView.findViewById(R.id.yiqibo_accepting_target_icon);
        acceptBtn = (YYButton) rootView.findViewById(R.id.yiqibo_accept_btn);
        refuseBtn = (YYButton) rootView.findViewById(R.id.yiqibo_refuse_btn);
        // Accept resets the mobile-live config, tells the core to accept for the stored uid and
        // channels, and marks the invite handled before dismissing.
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.info(TAG, "acceptBtn clicked");
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                        statistic(LoginUtil.getUid(), "51036", "0022");
                handled = true;
                ((ConfigApi) ICoreManagerBase.getCore(IMobileLiveCore.class)).reset();
                ICoreManagerBase.getCore(TransChannelLianMaiCore.class).acceptInvitation(targetUid, targetTopCid, targetSubCid);
                dismissSelf();
            }
        });

        // The initial label uses the argument value; countDownTime is recalculated from the invite
        // time further down.
        refuseBtn.setText("拒绝（" + countDownTime + "s）");
        refuseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.info(TAG, "refuseBtn clicked");
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).
                        statistic(LoginUtil.getUid(), "51036", "0021");
                handled = true;
                ICoreManagerBase.getCore(TransChannelLianMaiCore.class).refuseInvitation(targetUid, targetTopCid, targetSubCid);
                dismissSelf();
            }
        });

        TransChannelLianMaiProtocols.LianMaiAnchorInfo targetInfo = ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getTargetInfo();
        // Uses the cached anchor info only when it has both a logo and a name; otherwise the name
        // and icon arrive later through onRequestDetailUserInfo.
        if (targetInfo != null && !StringUtil.isEmpty(targetInfo.logoUrl) && !StringUtil.isEmpty(targetInfo.name)) {
            Glide.with(getActivity()).load(targetInfo.logoUrl).
                    placeholder(com.garvato.liveapi.R.drawable.default_portrait).
                    into(targetIcon);
            targetNameText.setText(StringUtils.truncateToWidth(targetInfo.name, 20));
        } else {
            // 回调里再更新 显示用户真实名字
            ICoreManagerBase.getUserCore().requestUserInfo(targetUid, true);
        }

        // Consumes the back key so the dialog cannot be closed that way; other keys pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Logger2.info(TAG, "onKey:" + event);
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        // 计算真实倒计时
        countDownTime = DEFAULT_COUNT_DOWN_TIME - (int) ((System.currentTimeMillis() - ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getInviteTime()) / 1000);
        if (countDownTime > 0 && countDownTime <= DEFAULT_COUNT_DOWN_TIME) {
            startCountdown();
        } else {
            countDownTime = DEFAULT_COUNT_DOWN_TIME;
            startCountdown();
        }

        // Marks the core as showing an invitation while this dialog is up.
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).setInviting(true);

        return rootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Landscape shows a full-height panel 375 dp wide sliding in from the right. Portrait
        // shows a full-width sheet 290 dp tall at the bottom. Both use a transparent background
        // with no dimming and ignore outside touches.
        boolean isLand = (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        dialog.setCanceledOnTouchOutside(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        if(isLand) {
            dialog.getWindow().setGravity(Gravity.RIGHT);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimationRightSlide);
            dialog.getWindow().setLayout((int) DensityUtil.dpToPx(375, this.getContext()), WindowManager.LayoutParams.MATCH_PARENT);
        } else {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, (int) DensityUtil.dpToPx(290, this.getContext()));
        }

        return dialog;
    }

    /**
     * Stops the ticker, then notifies clients with onYiQiBoAcceptingComponentDismiss unless an
     * accept, refuse, cancel or timeout already handled the invite.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        disposeCountdown(countdownDisposable);

        if (!handled) {
            Logger2.info(TAG, "post onYiQiBoAcceptingComponentDismiss");
            ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "onYiQiBoAcceptingComponentDismiss");
        }
        handled = false;
    }

    @CoreEvent(value = IUserClient.class)
    public void onRequestDetailUserInfo(long userID, UserInfo userInfo, boolean succeeded, CoreError error) {
        if(!Logger2.isDebug()) {
            Logger2.debug(TAG, "onRequestDetailUserInfo userId=%d,info.uid=%d,targetUid=%d", userID, userInfo == null ? null : userInfo.userId, targetUid);
        }

        if (userID == targetUid && userInfo != null) {
            targetUserInfo = userInfo;

            targetUserInfo.iconUrl = FaceHelperFactory.buildIconUrl(targetUserInfo.iconUrl, targetUserInfo.iconIndex);

            TransChannelLianMaiProtocols.LianMaiAnchorInfo targetInfo = ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getTargetInfo();
            if (targetInfo != null) {
                targetInfo.logoUrl = targetUserInfo.iconUrl;
                targetInfo.name = userInfo.nickName;
                ICoreManagerBase.getCore(TransChannelLianMaiCore.class).setTargetInfo(targetInfo);
            }

            updateTargetInfo();
        }
    }

    /**
     * Prefers reserve1 over nickName, truncated to width 15. The invitation text appears only when
     * one of them is non-empty. The icon uses the 144x144 URL when present.
     */
    private void updateTargetInfo() {
        if (targetUserInfo != null) {
            if (!StringUtil.isEmpty(targetUserInfo.reserve1)) {
                targetNameText.setText(StringUtils.truncateToWidth(targetUserInfo.reserve1, 15));

                invitationText.setVisibility(View.VISIBLE);
            } else if (!StringUtil.isEmpty(targetUserInfo.nickName)) {
                targetNameText.setText(StringUtils.truncateToWidth(targetUserInfo.nickName, 15));

                invitationText.setVisibility(View.VISIBLE);
            }

            String iconURL = targetUserInfo.iconUrl;
            if (!StringUtil.isEmpty(targetUserInfo.iconUrl_144_144)) {
                iconURL = targetUserInfo.iconUrl_144_144;
            }
            Glide.with(getActivity()).load(iconURL).
                    placeholder(com.garvato.liveapi.R.drawable.default_portrait_140_140).
                    into(targetIcon);
        }
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onReceiveTransLianMaiCancelPush(long targetUid, long topCid, long subCid) {
        Logger2.info(TAG,
                "onReceiveTransLianMaiCancelPush : targetUid=" + targetUid + " , targetTopCid=" + topCid + " , targetSubCid=" + subCid);
        onPeerCancelled();
    }

    /**
     * Disposing first keeps a single ticker. interval(0, 1s) emits ticks 0, 1, 2 and so on,
     * delivered on the main thread; errors go to an empty consumer.
     */
    private void startCountdown() {
        disposeCountdown(countdownDisposable);
        countdownDisposable = Observable
                .interval(0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Long tick) {
                        Logger2.info(TAG, "onTimeCountdown %d", countDownTime - tick);
                        // With countDownTime 15, ticks 0..15 show 15..0 seconds, and tick 16
                        // triggers the timeout about 16 s after start.
                        if (tick <= countDownTime) {
                            refuseBtn.setText("拒绝（" + (countDownTime - tick) + "s）");
                        } else {
                            onCountdownTimeout();
                        }
                    }
                }, Functions.emptyConsumer());
    }

    /**
     * Skips null or already-disposed handles, so it can be called before any countdown exists and
     * more than once.
     */
    private void disposeCountdown(Disposable disposable) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }

    /**
     * Peer cancel: shows a toast, marks the invite handled so no dismiss notification follows,
     * stops the ticker and clears the core's invitation.
     */
    void onPeerCancelled() {
        Toast.makeText(AppConfig.getInstance().getContext(), "对方取消了“一起播”邀请", Toast.LENGTH_SHORT).show();
        handled = true;
        disposeCountdown(countdownDisposable);
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).clearInvitation();
        dismissSelf();
    }

    /**
     * Same cleanup as onPeerCancelled without the toast; the invitation is cleared without sending
     * a refusal.
     */
    void onCountdownTimeout() {
        handled = true;
        disposeCountdown(countdownDisposable);
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).clearInvitation();
        dismissSelf();
    }
}
