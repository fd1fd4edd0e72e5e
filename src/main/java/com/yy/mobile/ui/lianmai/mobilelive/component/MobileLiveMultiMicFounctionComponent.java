/*
 * Bottom popup for the anchor during multi-mic live that offers flash, mirror, camera switch,
 * private chat and, for channel owners or managers, a channel management page. onCreateView binds
 * the controls and registers this class as their click and checked-change listener. onViewCreated
 * then reads the current camera, flash, mirror and unread-message state from the cores. Later user
 * actions go through onCheckedChanged and onClick back into the mobile live core. The two flag
 * fields cache the front-camera and flash state, so setChecked calls made by this class, which
 * re-enter onCheckedChanged, can be told apart from real user changes.
 */
package com.yy.mobile.ui.lianmai.mobilelive.component;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.privatechat.AbstractPrivateChatComponent;
import com.yy.mobile.ui.privatechat.PrivateChatComponent;
import com.yy.mobile.ui.privatechat.uicore.IPrivateChatClient;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.taskexecutor.TaskExecutor;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BasicFunctionApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.MobileLiveCoreExt;
import com.garvato.core.statistic.IHiidoStatisticCore;

/**
 * Effect: 主播端连麦功能组件
 */

public class MobileLiveMultiMicFounctionComponent extends PopupComponent implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String LOG_TAG = "MobileLiveMultiMicFounctionComponent";

    private View rootView;

    private CheckBox flashCheckBox;

    private CheckBox mirrorCheckBox;

    private Button switchCameraButton;

    /**
     * Holds true while the front camera is in use, which has no flash; it is re-read from YYCamera
     * or the core before the flash logic uses it, and toggleFlashPreference stores the inverted
     * front-camera preference here.
     */
    private Boolean flashEnabled = true; //没有闪光灯

    /**
     * Last flash state sent to the core; onCheckedChanged compares against it so the listener
     * calls caused by this class's own setChecked are ignored.
     */
    private Boolean flashChecked = false; //标记闪光灯是否处于闪烁状态

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.multi_mic_setting, container, false);
        flashCheckBox = (CheckBox) rootView.findViewById(R.id.rl_switch_flash);
        mirrorCheckBox = (CheckBox) rootView.findViewById(R.id.rl_switch_mirror_image);
        mirrorCheckBox.setOnCheckedChangeListener(this);
        switchCameraButton = (Button) rootView.findViewById(R.id.camera_switch);
        switchCameraButton.setOnClickListener(this);
        flashCheckBox.setOnCheckedChangeListener(this);
        flashCheckBox.setOnClickListener(this);
        rootView.findViewById(R.id.bt_private_chat).setOnClickListener(this);
        // The channel-manage button appears only while in a channel and only for its owner or a
        // manager; in that case the private-chat layout's right margin is set to 0.
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() ==
                ChannelState.In_Channel &&
                (ICoreManagerBase.getCore(IChannelLinkCore.class).isChannelOwner() ||
                        ICoreManagerBase.getCore(IChannelLinkCore.class).isChannelManager())) {
            rootView.findViewById(R.id.bt_channel_manage).setVisibility(View.VISIBLE);
            rootView.findViewById(R.id.bt_channel_manage).setOnClickListener(this);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) rootView.findViewById(R.id.layout_private_chat).getLayoutParams();

            params.rightMargin = 0;
            rootView.findViewById(R.id.layout_private_chat).setLayoutParams(params);
        }

        return rootView;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestWindowFeature must run before the dialog's content is set, so it is called right
        // after the dialog is created; the window is then made full-width, transparent, undimmed
        // and anchored to the bottom.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        return dialog;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        long uid = ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo().anchorUid;
        // The unread badge shows when PrivateChatCore holds any message for the anchor's uid; only
        // a tap on the private-chat button hides it again.
        if (ICoreManagerBase.getCore(PrivateChatCore.class).getMessageCount(uid) > 0) {
            rootView.findViewById(R.id.tv_private_chat_num).setVisibility(View.VISIBLE);
        }
        // 前摄和后摄使用不同的闪光灯逻辑
        if (ICoreManagerBase.getMobileLiveCore().isInBackground()) {
            // 判断当前退到后台的时候是否打开了前置摄像头
            flashEnabled = YYCamera.getInstance().isCameraFront2();
        } else {
            flashEnabled = ICoreManagerBase.getMobileLiveCore().isFrontCamera();
        }
        // With the front camera, the flash box gets the muted color and the closed icon, and its
        // checked state is left alone; with the rear camera, it reflects the core's flash state.
        if (flashEnabled) {
            flashCheckBox.setTextColor(getResources().getColor(R.color.social_color_9_transparent_50));
            flashCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.flash_close_selector, 0, 0);
        } else {
            // flashChecked is updated before setChecked, so the listener call that setChecked
            // triggers sees equal values and does not call setFlashOn again.
            flashChecked = ICoreManagerBase.getMobileLiveCore().isFlashOn();
            flashCheckBox.setChecked(flashChecked);
            flashCheckBox.setTextColor(flashChecked ? getResources().getColor(R.color.social_color_10) : getResources().getColor(R.color.social_color_9_transparent_50));
            flashCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.flash_selector, 0, 0);
        }

        flashCheckBox.refreshDrawableState();
        refreshMirrorImageState();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView.getId() == R.id.rl_switch_flash) {
            // Stops listener echoes. Example: flashChecked is false and the user taps on the front
            // camera, so isChecked is true; the box is reset with setChecked(false), and that
            // second call arrives with isChecked false, equal to flashChecked, so it is skipped.
            if (flashChecked != isChecked) {
                if (ICoreManagerBase.getMobileLiveCore().isInBackground()) {
                    // 判断当前退到后台的时候是否打开了前置摄像头
                    flashEnabled = YYCamera.getInstance().isCameraFront2();
                } else {
                    flashEnabled = ICoreManagerBase.getMobileLiveCore().isFrontCamera();
                }
                // Rear camera: flashChecked is flipped and sent to the core, and a statistic event
                // is reported only when the flash is turned on.
                if (!flashEnabled) {
                    if (!flashChecked) {
                        flashChecked = true;
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                                .sendEventStatistic(LoginUtil.getUid(), "1902", "0003"); //手动打点
                    } else {
                        flashChecked = false;
                    }
                    ICoreManagerBase.getMobileLiveCore().setFlashOn(flashChecked);
                    flashCheckBox.setTextColor(isChecked ? getResources().getColor(R.color.social_color_10) : getResources().getColor(R.color.social_color_9_transparent_50));
                    flashCheckBox.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.flash_selector, 0, 0);
                } else {
                    // Front camera has no flash: the user's change is undone and a toast is shown;
                    // the text color uses !isChecked because that is the state just restored.
                    buttonView.setChecked(!isChecked);
                    flashCheckBox.setTextColor(!isChecked ? getResources().getColor(R.color.social_color_10) : getResources().getColor(R.color.social_color_9_transparent_50));
                    Toast.makeText(getActivity(), R.string.mobile_live_front_camera_has_no_flash, Toast.LENGTH_SHORT).show();
                }
            }

        } else if (buttonView.getId() == R.id.rl_switch_mirror_image) {
            // isPressed is false when refreshMirrorImageState itself calls setChecked, so those
            // changes only redraw; only a real press can change mirroring.
            if (!buttonView.isPressed()) {
                refreshMirrorImageState();
            } else {
                Logger2.info(LOG_TAG, "onCheckedChanged MirrorImage = " + isChecked);
                // Mirroring changes only when the requested state differs from the core's;
                // IMobileLiveClient listeners get onEnableMirrorImage, and the button is then
                // redrawn from the core.
                if (isChecked != ((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).isMirrorImageEnabled()) {
                    ICoreManagerBase.notifyClients(IMobileLiveClient.class, "onEnableMirrorImage", new Object[]{isChecked});
                    refreshMirrorImageState();
                    if (isChecked) {
                        SpannableString spStr = new SpannableString("镜像开启，观众看到的画面与你一致");
                        // The span from 12 to 16 colors the last four characters of the
                        // 16-character message, the part that says how viewers see the picture.
                        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFDD00")), 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getContext(), spStr, Toast.LENGTH_SHORT).show();
                    } else {
                        SpannableString spStr = new SpannableString("镜像关闭，观众看到的画面与你相反");
                        spStr.setSpan(new ForegroundColorSpan(Color.parseColor("#FFDD00")), 12, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        Toast.makeText(getContext(), spStr, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    @Override
    public void onResume() {
        // A visible popup hides itself on resume, so it is not left open when the screen returns.
        if (isVisible()) {
            hideSelf();
        }
        // The window width is set back to the current screen width whenever it differs; any
        // failure here, such as a missing dialog, is only logged.
        try {
            Window window = getDialog().getWindow();
            if (window.getAttributes().width != DensityUtil.getScreenWidth(AppConfig.getInstance().getAppContext())) {
                window.setLayout(DensityUtil.getScreenWidth(AppConfig.getInstance().getAppContext()), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        } catch (Throwable e) {
            Logger2.error(LOG_TAG, "checkWindowSize error! " + e);
        }

        super.onResume();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.bt_private_chat) {
            // The static isChatDismissed flag is set before the chat is shown, and while it stays
            // true further taps open nothing; the chat opens with the last message and the anchor
            // uid, and every tap hides the badge.
            if (getFragmentManager().findFragmentByTag("AbstractPrivateChatComponent") == null &&
                    !AbstractPrivateChatComponent.isChatDismissed) {
                AbstractPrivateChatComponent.isChatDismissed = true;
                PrivateChatComponent component = PrivateChatComponent.newInstance();
                if (component != null) {
                    component.initData(ICoreManagerBase.getCore(PrivateChatCore.class).getLastMessage(),
                            ICoreManagerBase.getCore(IMobileLiveCore.class).getMobileLiveInfo().anchorUid);

                    if (!component.isAdded()) {
                        component.show(getFragmentManager(), "PrivateChatComponent");
                    }
                }
            }
            rootView.findViewById(R.id.tv_private_chat_num).setVisibility(View.GONE);
        } else if (v.getId() == R.id.bt_channel_manage) {
            // Channel management opens only if the component root holds the JS-capable web
            // component; owner or manager rights are checked again at click time. The URL carries
            // the current topSid and subSid as the sid and ssid parameters.
            if (getComponentRoot() != null && getComponentRoot()
                    .findComponent(CoreApiManager.getInstance().getApi(BasicFunctionApi.class).getJsSupporttedComponentClass()) != null) {
                CoreFactory.getCore(IHiidoStatisticCore.class)
                        .sendEventStatisticNow(LoginUtil.getUid(), "51022", "0011"); //手动打点
                Bundle bundle = new Bundle();
                if (CoreFactory.getCore(IChannelLinkCore.class).isChannelOwner() ||
                        CoreFactory.getCore(IChannelLinkCore.class).isChannelManager()) {
                    String url = LinkUriProvider.LIVE_ROOM_SETTING_URL + "?sid=" + ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid + "&ssid=" + ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
                    bundle.putString("yyweburl", url);
                    getComponentRoot()
                            .findComponent(CoreApiManager.getInstance().getApi(BasicFunctionApi.class).getJsSupporttedComponentClass())
                            .show(bundle);
                }
            }

        } else if (v.getId() == R.id.camera_switch) {
            toggleFlashPreference();
        }
    }


    @CoreEvent(coreClientClass = IPrivateChatClient.class)
    public void UpdateUnReadMessageCount(int mUnReadCount) {
        if (mUnReadCount > 0) {
            rootView.findViewById(R.id.tv_private_chat_num).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Front camera: the mirror box is enabled, and its icon, checked state and text follow the
     * core's mirror flag. Rear camera: it is disabled with its own icon, and its checked state is
     * kept. setBounds is needed because setCompoundDrawables, unlike the WithIntrinsicBounds
     * variant, draws nothing without bounds.
     */
    private void refreshMirrorImageState() {
        if (ICoreManagerBase.getMobileLiveCore().isFrontCamera()) {
            mirrorCheckBox.setEnabled(true);
            if (((MobileLiveCoreExt) ICoreManagerBase.getCore(IMobileLiveCore.class)).isMirrorImageEnabled()) {
                Drawable topMirror = getContext().getResources().getDrawable(R.drawable.mirror_checked);
                topMirror.setBounds(0, 0, topMirror.getMinimumWidth(), topMirror.getMinimumHeight());
                mirrorCheckBox.setCompoundDrawables(null, topMirror, null, null);
                mirrorCheckBox.setChecked(true);
                mirrorCheckBox.setText("镜像开");
            } else {
                Drawable topMirror = getContext().getResources().getDrawable(R.drawable.mirror_unchecked);
                topMirror.setBounds(0, 0, topMirror.getMinimumWidth(), topMirror.getMinimumHeight());
                mirrorCheckBox.setCompoundDrawables(null, topMirror, null, null);
                mirrorCheckBox.setChecked(false);
                mirrorCheckBox.setText("镜像关");
            }
        } else {
            mirrorCheckBox.setEnabled(false);
            Drawable topMirror = getContext().getResources().getDrawable(R.drawable.mirror_disable);
            topMirror.setBounds(0, 0, topMirror.getMinimumWidth(), topMirror.getMinimumHeight());
            mirrorCheckBox.setCompoundDrawables(null, topMirror, null, null);
            mirrorCheckBox.setText("镜像");
        }
    }

    /**
     * Switches the camera: the saved front-camera preference, falling back to the current
     * flashEnabled, is inverted and passed to setFrontCamera, so true asks for the front camera.
     */
    private void toggleFlashPreference() {
        // 读取保存的摄像头状态并切换
        flashEnabled = PrefUtil.instance().getBoolean(MobileLiveConstant.PREF_KEY_FRONT_CAMERA, flashEnabled);
        flashEnabled = !flashEnabled;
        ICoreManagerBase.getMobileLiveCore().setFrontCamera(flashEnabled);
        // 延迟刷新镜像按钮状态
        TaskExecutor.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded() && getContext() != null) {
                    refreshMirrorImageState();
                }
            }
        }, 200);
    }
}
