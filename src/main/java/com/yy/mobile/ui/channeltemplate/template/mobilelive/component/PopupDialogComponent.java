/*
 * Shows a top-anchored, undimmed popup that asks the anchor to close or continue the live, and
 * reports which way it was left. Creating the popup calls setLianMaiMode(true) on the ILianMaiCore
 * core, and onCreate requests the live-over hint, which later arrives through onGetLiveOVerHint.
 * show resets exitReason to the dismiss value. The two buttons overwrite it before calling
 * dismissPopup, and onDismiss reads it to choose the statistic code. Closing goes through
 * userStopLive, which asks for confirmation first when a cross-channel stream is established, then
 * calls stopLive.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.android.small.Small;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.statistic.StatisticManager;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.utils.StringUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.ContactServerListener;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.doubledevice.IDoubleDeviceClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiCoreExt;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.statistic.HiidoStatisticExt;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore2;

public class PopupDialogComponent extends BasePopupComponent {

    public static final String EXTRA_UID = "Extra_Uid";
    public static final String EXTRA_PARAMS = "Extra_Params";
    public static final String PERSONAL_INFO_POPUP_TAG = "Personal_Info_Popup_-Fragment";
    public final static String FLAG_SCENE_REPLAY = "flag_scene_replay"; // 是否回放场景
    public final static String FLAG_TREASURE_LOVE = "flag_treasureLove"; // 是否藏爱记
    public final static String FLAG_IS_ANCHOR_MYSELF = "flag_is_anchor_myself";
    public final static String FLAG_DIM_BEHIND = "flag_dim_behind"; // dims the
    // screen
    // behind the
    // view
    public static final String FLAG_OPEN_NOBEL = "flag_open_nobel";
    public static final String FLAG_HIDE_PRIVATE_CHAT = "flag_hide_private_chat";

    /**
     * These are the values of exitReason. onDismiss reports 0, 1 and 2 under 51317 as 0004, 0003
     * and 0002 respectively.
     */
    private final static int EXIT_REASON_DISMISS = 0;
    private final static int EXIT_REASON_CLOSE_LIVE = 1;
    private final static int EXIT_REASON_CONTINUE = 2;

    private Button closeButton;
    private Button continueButton;

    private TextView hintView;
    private TextView titleView;
    private int exitReason;

    public static PopupDialogComponent newInstance() {
        PopupDialogComponent fragment = new PopupDialogComponent();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Runs on every instantiation, including the no-argument recreation done by the fragment
     * framework, so lian-mai mode is set again on each one.
     */
    public PopupDialogComponent() {
        ((LianMaiCoreExt) ICoreManagerBase.getCore(ILianMaiCore.class)).setLianMaiMode(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from a full-screen, no-title theme; onCreateDialog then reshapes the window into
        // a transparent, top-gravity, wrap-height strip.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        // The answer is delivered through onGetLiveOVerHint. If it comes before onCreateView has
        // run, hintView is still null and the hint is dropped.
        ICoreManagerBase.getCore(IMobileLiveCore.class).queryLiveOverHint();
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside dismisses with exitReason still at EXIT_REASON_DISMISS, which onDismiss
        // reports as 0004.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);
        dialog.getWindow().setGravity(Gravity.TOP);
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // A zero dim amount together with clearing FLAG_DIM_BEHIND leaves the live view behind the
        // popup fully visible.
        lp.dimAmount = 0;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        return dialog;
    }

    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        // Adds the popup only when no fragment already carries this tag, so repeated calls never
        // stack copies. Committing with state loss allowed lets it go through after the host has
        // saved its state. Any exception is logged and swallowed, so in that case the popup simply
        // does not appear.
        if (fragmentManager.findFragmentByTag(tag) == null) {
            try {
                exitReason = EXIT_REASON_DISMISS;
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.add(this, tag);
                transaction.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.error(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.error(this, "checkFragmentManager Exception " + e);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reported each time the view is created, not once per show.
        StatisticManager.getInstance().getCore(HiidoStatisticExt.class).reportPopupShow();
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_mobilelive_leave_popup_dialog, null);
        titleView = (TextView) view.findViewById(R.id.title_msg);
        hintView = (TextView) view.findViewById(R.id.hint_msg);
        closeButton = (Button) view.findViewById(R.id.live_close);
        continueButton = (Button) view.findViewById(R.id.live_continue);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // exitReason has to be set before dismissPopup, because onDismiss reads it to
                // choose the statistic code.
                exitReason = EXIT_REASON_CLOSE_LIVE;
                userStopLive();
                dismissPopup();
            }
        });
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitReason = EXIT_REASON_CONTINUE;
                dismissPopup();
            }
        });
        return view;
    }

    @CoreEvent(clientClass = IMobileLiveClient.class)
    public void onGetLiveOVerHint(String overHint){
        // A null hintView, or an empty hint, leaves the layout as inflated.
        if(hintView != null && !StringUtils.isEmpty(overHint)){
            hintView.setVisibility(View.VISIBLE);
            hintView.setText(overHint);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The default branch cannot be reached, since the only values ever assigned are the three
        // constants.
        switch (exitReason) {
            case EXIT_REASON_DISMISS:
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51317", "0004");
                break;
            case EXIT_REASON_CLOSE_LIVE:
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51317", "0003");
                break;
            case EXIT_REASON_CONTINUE:
                CoreFactory.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(), "51317", "0002");
                break;
            default:
                break;
        }
    }

    private void userStopLive() {
        Logger2.info(PERSONAL_INFO_POPUP_TAG, "userStopLive()");
        // While a cross-channel stream is up, stopping waits for the confirmation dialog;
        // otherwise the live stops at once.
        boolean isStreamEstablished = ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isStreamEstablished();
        if (isStreamEstablished) {
            showTerminateDialog();//连麦中
        } else {
            stopLive();
        }
    }

    private void showTerminateDialog() {
        ((LiveBaseActivity) getContext()).getDialogHelper().showOkCancelDialog("确认断开“一起播”并关闭直播吗？", "", "断开直播", "继续直播", false, false, new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {
                Logger2.info(PERSONAL_INFO_POPUP_TAG, "showTerminateYiQiBoDialog onCancel");
            }

            @Override
            public void onOk() {
                Logger2.info(PERSONAL_INFO_POPUP_TAG, "showTerminateYiQiBoDialog onOk");
                // The cross-channel session is cancelled with CO_LIVE_ENDED before the live itself
                // is stopped. Cancel only logs, and the live goes on.
                ICoreManagerBase.getCore(TransChannelLianMaiCore.class).cancelCurrentTransChannelLianMaiWithType(TransChannelLianMaiCore2.CancelType.CO_LIVE_ENDED);
                stopLive();
            }
        }, false, new ContactServerListener() {
            @Override
            public void onContactServer() {

            }
        }, false);
    }

    /**
     * The cached client event methods are cleared before onStopMergeStream is sent. When a model exists, it
     * is stopped through the model. Without one, the activity finishes only if the live room is
     * open. The LIVEROOM_STOP action is started in every case.
     */
    void stopLive() {
        ICoreManagerBase.getInstance().getClientMap().clear();
        ICoreManagerBase.notifyClients(IDoubleDeviceClient.class, "onStopMergeStream");
        if (MobileLiveModelManager.getInstance().getModel() != null) {
            MobileLiveModelManager.getInstance().stopModelAfterRequest(17);
        } else if(isLiveRoomOpen()){
            getActivity().finish();
        }
        // Started even right after finish was requested, because finish only schedules the close
        // and getActivity still returns the activity here.
        Intent intent = new Intent("LIVEROOM_STOP");
        Small.startAction(intent, getActivity());
    }

    /** The popup sits over the anchor's live room, which is still there. */
    private boolean isLiveRoomOpen() {
        return getActivity() instanceof MobileLiveChannelActivity && !getActivity().isFinishing();
    }
}
