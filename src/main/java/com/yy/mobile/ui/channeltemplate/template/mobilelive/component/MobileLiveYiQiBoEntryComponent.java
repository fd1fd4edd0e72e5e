/*
 * Shows an entry panel for the anchor as a popup dialog. It has a back button to the plugin
 * center, a hint that opens a web page, an invite button that opens the invite page, and two
 * switches that control who may invite. The switch state comes from TransChannelLianMaiCore:
 * onCreate asks the core for it, and both onCreateView and the core's reply event copy it into the
 * fields and the switches. When the user toggles a switch, the fields are updated, and after a 500
 * ms debounce both values are sent back to the core together.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.memoryrecycle.views.YYImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.plugincenter.PluginCenterComponent;
import com.yy.mobile.ui.widget.switchbutton.Switch;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;

import java.util.HashMap;
import java.util.Map;

/*
	一起播 主播入口
 */
public class MobileLiveYiQiBoEntryComponent extends PopupComponent implements CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "MobileLiveYiQiBoEntryComponent";

    private View contentView;

    private YYImageView titleBackView;
    private YYImageView hintView;
    private YYImageView inviteButton;
    private Switch allowInviteSwitch;
    private Switch onlyFriendInviteSwitch;
    private View onlyFriendInviteLayout;
    /**
     * These two fields mirror the switches. syncSwitchRunnable reads them when it runs, so a
     * request carries the latest values rather than the values at the time it was scheduled.
     */
    private boolean allowInviteAll;
    private boolean onlyFriendInvite;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.mobile_live_yiqibo_entry, container, false);
        Logger2.info(this, "MobileLiveYiQiBoEntryComponent onCreateView");

        titleBackView = (YYImageView) contentView.findViewById(R.id.yiqibo_entry_title_back);
        titleBackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The plugin center is reopened only when the template also hosts
                // MobileLiveAnchorSettingPopupComponent. The panel is dismissed in either case.
                if (getTemplate() != null && getTemplate().getComponent(MobileLiveAnchorSettingPopupComponent.class) != null) {
                    PluginCenterComponent.showPluginCenter(getActivity(), LoginUtil.isLogined(), getTemplate());
                }
                dismiss();
            }
        });

        hintView = (YYImageView) contentView.findViewById(R.id.yiqibo_entry_hint);
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //要先显示提示文案
                Toast.makeText(getContext(), "1分钟未返回开播界面，将结束直播", Toast.LENGTH_SHORT).show();
                //然后要跳出过渡页
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), "http://page.example/shortvideoremind/together.html");

                // This statistics event is reported after the toast and the web view navigation.
                // The code strings are passed through unchanged.
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51036", "0006");
            }
        });

        inviteButton = (YYImageView) contentView.findViewById(R.id.yiqibo_entry_invite_btn);
        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51036", "0005");
                // The invite page is shown with an empty Bundle when the template has that
                // component. This panel then closes whether or not the page was found.
                if (getTemplate() != null && getTemplate().getComponent(MobileLiveYiQiBoInvitePageComponent.class) != null) {
                    getTemplate().getComponent(MobileLiveYiQiBoInvitePageComponent.class).show(new Bundle());
                }
                dismiss();
            }
        });

        allowInviteSwitch = (Switch) contentView.findViewById(R.id.yiqibo_entry_allow_invite_switch);
        onlyFriendInviteSwitch = (Switch) contentView.findViewById(R.id.yiqibo_entry_only_allow_friend_invite_switch);
        onlyFriendInviteLayout = contentView.findViewById(R.id.yiqibo_entry_only_allow_friend_invite_layout);

        allowInviteSwitch.setOnCheckedChangeListener(this);
        onlyFriendInviteSwitch.setOnCheckedChangeListener(this);

        // This fills the switches from the values the core holds right now. The core's reply to
        // the requestInviteSwitch call made in onCreate runs this same method again through
        // onTransChannelLianMaiGetInviteSwitch.
        updateInviteSwitchState();

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a full-screen, no-title theme as the base. onCreateDialog then resizes and
        // positions the window.
        setStyle(0, android.R.style.Theme_Black_NoTitleBar);
        // Asks the core for the invite switch values. The answer arrives as the
        // onTransChannelLianMaiGetInviteSwitch event.
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).requestInviteSwitch();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // isPortrait is true when the configuration reports landscape. In that case the panel is a
        // 375dp-wide, full-height strip sliding in from the right; otherwise it is a full-width,
        // 290dp-high sheet at the bottom.
        boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        //点击外部可取消
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // Clearing the dim flag leaves the content behind the dialog undarkened.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (isPortrait) {
            dialog.getWindow().setGravity(Gravity.RIGHT);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimationRightSlide);
            int width =  (int) DensityUtil.dpToPx(375.0F, getContext());
            dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            int height = (int) DensityUtil.dpToPx(290.0F, getContext());
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        }
        return dialog;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The branch is chosen by view id because both switches share this one listener.
        if (buttonView.getId() == R.id.yiqibo_entry_allow_invite_switch) {
            Logger2.info(TAG, "yiqibo_entry_allow_invite_switch onCheckedChanged : " + isChecked);
            allowInviteAll = isChecked;
            // The core request is not sent here; it waits 500 ms, so toggling the other switch
            // within that window is folded into the same request.
            scheduleSwitchRequest();
            if (isChecked) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51036", "0007");
                // The friend-only row is visible only while invites are allowed. Hiding it leaves
                // onlyFriendInvite and its switch unchanged, so that value is still sent.
                onlyFriendInviteLayout.setVisibility(View.VISIBLE);
            } else {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51036", "0008");
                onlyFriendInviteLayout.setVisibility(View.GONE);
            }
        } else if (buttonView.getId() == R.id.yiqibo_entry_only_allow_friend_invite_switch) {
            Logger2.info(TAG, "yiqibo_entry_only_allow_friend_invite_switch onCheckedChanged : " + isChecked);
            if (isChecked) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51036", "0009");
            } else {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51036", "0010");
            }
            onlyFriendInvite = isChecked;
            scheduleSwitchRequest();
        }
    }

    /**
     * The fields are read from the core before any setChecked call. The listeners are detached
     * while the switches are set, so no change callback reports or sends anything.
     */
    void updateInviteSwitchState() {
        allowInviteAll = ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isAllowInviteAll();
        onlyFriendInvite = ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isOnlyFriendInvite();
        Logger2.info(TAG, "updateInviteSwitchState : switch_all=" + allowInviteAll + ", switch_friend=" + onlyFriendInvite);
        allowInviteSwitch.setOnCheckedChangeListener(null);
        onlyFriendInviteSwitch.setOnCheckedChangeListener(null);
        if (allowInviteAll) {
            allowInviteSwitch.setChecked(true);
            onlyFriendInviteLayout.setVisibility(View.VISIBLE);
            //如果等于true时让onlyfriend设置为开启状态
            if (onlyFriendInvite) {
                onlyFriendInviteSwitch.setChecked(true);
            } else {
                onlyFriendInviteSwitch.setChecked(false);
            }
        } else {
            allowInviteSwitch.setChecked(false);
            onlyFriendInviteLayout.setVisibility(View.GONE);
            if (onlyFriendInvite) {
                onlyFriendInviteSwitch.setChecked(true);
            } else {
                onlyFriendInviteSwitch.setChecked(false);
            }
        }
        allowInviteSwitch.setOnCheckedChangeListener(this);
        onlyFriendInviteSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * Removing the pending runnable before posting it restarts the 500 ms delay. For example,
     * toggling the allow switch at 0 ms and the friend switch at 300 ms gives one setInviteSwitch
     * call near 800 ms, carrying both new values.
     */
    void scheduleSwitchRequest() {
        TaskExecutor.removeTask(syncSwitchRunnable);
        TaskExecutor.postDelayed(syncSwitchRunnable, 500);
    }

    // 避免短时间内多次调用该接口
    private Runnable syncSwitchRunnable = new Runnable() {
        @Override
        public void run() {
            // Builds a map from flag code to 0 or 1: FLAG_1 holds allowInviteAll and FLAG_2 holds
            // onlyFriendInvite. Both are handed to the core in one setInviteSwitch call, even if
            // only one of them changed.
            Logger2.info(TAG, "reqSetSwitchRunnable run() called : switch_all=" + allowInviteAll + " ,switch_friend=" + onlyFriendInvite);
            Map<Integer, Integer> switchList = new HashMap<>();
            //参数1 FLAG_ALLOW_ALL_INVITE： 是否允许全部邀请连麦，0:不允许、1：允许
            switchList.put(TransChannelLianMaiProtocols.LianMaiFlagCodes8.FLAG_1.intValue(), (allowInviteAll ? 1 : 0));
            //参数2 FLAG_ONLY_FRIEND_INVITE： 是否只允许好友邀请连麦，0:不是、1:是
                switchList.put(TransChannelLianMaiProtocols.LianMaiFlagCodes8.FLAG_2.intValue(), (onlyFriendInvite ? 1 : 0));
            ICoreManagerBase.getCore(TransChannelLianMaiCore.class).setInviteSwitch(switchList);
        }
    };

    @CoreEvent(value=ITransChannelLianMaiClient.class)
    public void onTransChannelLianMaiGetInviteSwitch() {
        Logger2.info(TAG, "onTransChannelLianMaiGetInviteSwitch");
        // The core's reply to requestInviteSwitch. It overwrites the fields and the switches with
        // the core's values without scheduling another sync.
        updateInviteSwitchState();
    }

    @CoreEvent(value=ITransChannelLianMaiClient.class)
    public void onTargetAcceptTransLianMai() {
        Logger2.info(TAG, "onTargetAcceptTransLianMai");
        // Closes the panel once the target accepts the invitation.
        dismiss();
    }

    @CoreEvent(value=ILianMaiClient.class)
    public void toTransChannelLianMaiMode() {
        Logger2.info(TAG, "toTransChannelLianMaiMode()");
        // The panel also closes when the toTransChannelLianMaiMode event fires.
        dismiss();
    }


}
