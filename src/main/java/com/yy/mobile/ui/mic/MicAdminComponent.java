/*
 * Shows a microphone toggle for channel administrators while the current channel is in admin mode,
 * and opens or closes the user's microphone through the channel link core. onCreate fetches the
 * cores, onCreateView builds and wires the views, and onViewCreated decides whether the control is
 * shown; every handler and click relies on the cores being set first. The core event handlers for
 * role changes, channel info, mode lists and orientation re-run the visibility and listener
 * checks. Portrait uses micLayout with text plus an animated icon, and landscape uses
 * horizontalMicPic alone.
 */
package com.yy.mobile.ui.mic;

import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionClient;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.utils.MobilePhoneAccessUtils;
import com.yy.mobile.ui.widget.GravityToast;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelInfo.ChannelMode;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.mic.uicore.IChannelModeClient;
import com.garvato.core.mic.uicore.IMicUiCore;

import java.util.ArrayList;

/**
 * 管理模式下的话筒控件
 *
 */
public class MicAdminComponent extends Component {
    private static final String LOG_TAG = MicAdminComponent.class.getSimpleName();

    /**
     * Set in onCreate and dereferenced without checks by every handler, so none may run before
     * onCreate.
     */
    private IMediaCore mediaCore;
    private IChannelLinkCore channelLinkCore;


    /**
     * Portrait-only click target; hidden whenever landscape is true.
     */
    private LinearLayout micLayout;

    private ImageView micPic;

    /**
     * Landscape-only icon with the same click listener as micLayout.
     */
    private ImageView horizontalMicPic;

    private View rootView;

    private TextView micText;

    public static MicAdminComponent newInstance() {
        return new MicAdminComponent();
    }

    /**
     * Read only in onCreateView to pick the initial layout; orientation events and
     * setLandscapeMode update it later.
     */
    protected boolean landscape;

    /**
     * Because of short-circuiting, checkNetToast runs first and the mode is checked only if it
     * passes; a logged-out user gets the login dialog instead of a toggle.
     */
    private View.OnClickListener micClickListener = new View.OnClickListener() {
        @Override public void onClick(View v) {
            if (checkNetToast() && getCurrentChannelMode() == ChannelMode.ADMIN_Mode) {
                if (!isLogined()) {
                    CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                } else {
                    toggleMic();
                }
            }
        }
    };

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Logger2.isLogLevelAboveInfo())
            Logger2.info(LOG_TAG, "onCreate");
        this.mediaCore = ICoreManagerBase.getMediaCore();
        this.channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        // A show mode of 2 is taken as landscape; any other value means portrait.
        landscape = ICoreManagerBase.getCore(IBasicFunctionCore.class).getShowMode() ==2;

    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (!Logger2.isLogLevelAboveInfo())
            Logger2.info(LOG_TAG, "onCreateView");
        // Not attached here because the returned view is attached by the fragment machinery.
        rootView = inflater.inflate(R.layout.fragment_basic_mic_host, container, false);
        micLayout = ((LinearLayout)this.rootView.findViewById(R.id.llt_imc));
        micPic = ((ImageView)this.rootView.findViewById(R.id.mic_pic));
        micText = ((TextView)this.rootView.findViewById(R.id.right_mic_txt));
        horizontalMicPic = ((ImageView) rootView.findViewById(R.id.horizontal_mic_pic));
        micLayout.setOnClickListener(micClickListener);
        horizontalMicPic.setOnClickListener(micClickListener);

        // Exactly one of the two mic controls is visible at a time.
        if (landscape) {
            horizontalMicPic.setVisibility(View.VISIBLE);
            micLayout.setVisibility(View.GONE);
        } else {
            horizontalMicPic.setVisibility(View.GONE);
            micLayout.setVisibility(View.VISIBLE);
        }
        return this.rootView;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the views exist, so hideSelf or show applies to the created view.
        updateMicClickable();
    }

    /**
     * Decides from the core's mic state rather than from what the UI shows.
     */
    private void toggleMic() {
        if (!channelLinkCore.isMicOpen()) {
            openMic();
        } else {
            closeMic();
        }
    }
    private void openMic() {
        if (checkActivityValid()) {
            if (!channelLinkCore.isMicOpen()) {
                // Without record permission only a tip is shown, and the forbid check and open are
                // skipped.
                if (!MobilePhoneAccessUtils.hasRecordPermission(getActivity())){
                    GravityToast.show(getActivity(), getResources().getString(R.string.str_perssion_tip), 80, 0, DensityUtils.dipToPx(getActivity(), 50f), true);
                } else {
                    // Returns before openMicrophone, so the UI stays in its idle state.
                    if (channelLinkCore.isForbidSpeaking()) {
                        GravityToast.show(getActivity(),  getResources().getString(R.string.str_forbid_send_with_userInfo_channelPolice), 80, 0, DensityUtils.dipToPx(getActivity(), 50f), true);
                        return;
                    }
                    this.channelLinkCore.openMicrophone();

                    // The UI switches to speaking right after the open request, without waiting
                    // for any confirmation.
                    if ((this.micPic != null) && (this.micText != null)) {
                        this.micText.setText("正在发言");
                        // As an ARGB int, -1 is opaque white; the idle state below uses a
                        // different colour.
                        this.micText.setTextColor(-1);
                        // The cast assumes the resource is an animation list; start() is needed or
                        // only the first frame would show.
                        AnimationDrawable speakback = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_freedom_speak_anim);
                        if (speakback != null) {
                            micPic.setImageDrawable(speakback);
                            speakback.start();
                        }
                        AnimationDrawable speak = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_speak_anim);
                        if (speak != null) {
                            horizontalMicPic.setImageDrawable(speak);
                            speak.start();
                        }
                    }
                    Toast.makeText(getActivity(), getString(R.string.str_channel_open_mic), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Unlike the open path, the idle UI is restored even if the mic was already closed, so this
     * also forces the idle look.
     */
    private void closeMic() {
        if (checkActivityValid()) {
            if (channelLinkCore.isMicOpen()) {
                this.channelLinkCore.closeMicrophone();
                Toast.makeText(getActivity(), getString(R.string.str_channel_close_mic), Toast.LENGTH_SHORT).show();
            }
            if ((this.micPic != null) && (this.micText != null)) {
                this.micText.setText("点击发言");
                this.micText.setTextColor(-1644568);
                micPic.setImageResource(R.drawable.mic_un_speaking_freedom);
                horizontalMicPic.setImageResource(R.drawable.mic_freedom_and_admin_selector);
            }
        }
    }

    /**
     * Redraws both icons and the text from the core's current mic state, without toggling the mic
     * or showing toasts.
     */
    private void refreshMicView() {
        if (channelLinkCore.isMicOpen()) {
            if ((this.micPic != null) && (this.micText != null)) {
                this.micText.setText("正在发言");
                this.micText.setTextColor(-1);

                AnimationDrawable freedomSpeakAnim = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_freedom_speak_anim);
                if (freedomSpeakAnim != null) {
                    micPic.setImageDrawable(freedomSpeakAnim);
                    freedomSpeakAnim.start();
                }
                AnimationDrawable speak = (AnimationDrawable) getResources().getDrawable(R.drawable.mic_speak_anim);
                if (speak != null) {
                    horizontalMicPic.setImageDrawable(speak);
                    speak.start();
                }
            }
        } else {
            if ((this.micPic != null) && (this.micText != null)) {
                this.micText.setText("点击发言");
                this.micText.setTextColor(-1644568);
                micPic.setImageResource(R.drawable.mic_un_speaking_freedom);
                horizontalMicPic.setImageResource(R.drawable.mic_freedom_and_admin_selector);
            }
        }
    }

    @CoreEvent(client = IChannelLinkClient.class)
    public void onChannelCurrentLoginRolers(ChannelInfo previousChannelInfo, ChannelLoginUserPowerInfo channelLoginUserPowerInfo, boolean isLogin) {
        // Acts only inside a channel in admin mode; losing clickability also closes the mic so an
        // ex-admin stops speaking.
        if (channelLinkCore.getChannelState() == ChannelState.In_Channel && getCurrentChannelMode() == ChannelInfo.ChannelMode.ADMIN_Mode) {
            if (updateMicClickable()) {
                // The listener is attached to micPic here, in addition to the layout and landscape
                // listeners set in onCreateView.
                micPic.setOnClickListener(micClickListener);
            } else {
                micPic.setOnClickListener(null);
                closeMic();
            }
        }
    }
    @CoreEvent(client = IChannelLinkClient.class)
    public void updateCurrentChannelInfo(ChannelInfo info) {
        if (!Logger2.isLogLevelAboveInfo())
            Logger2.info("dexian", "updateCurrentChannelInfo  info = " + (info == null ? "" : info.toString()));
        // Same clickability refresh as the role handler, but the mic is left open when
        // clickability is lost.
        if (channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            if(updateMicClickable()) {
                micPic.setOnClickListener(micClickListener);
            } else {
                micPic.setOnClickListener(null);
            }
        }
    }

    /**
     * 更新话筒的显示与点击状态
     * @return 是否能点击
     */
    private boolean updateMicClickable() {
        // Hidden when the mode is not admin, the user is not logged in, or the user is not admin
        // of the current top and sub channel. The admin check is reached only in admin mode, which
        // getCurrentChannelMode reports only when channel info exists.
        if (getCurrentChannelMode() != ChannelInfo.ChannelMode.ADMIN_Mode || !isLogined() || !channelLinkCore.getChannelAdminHelper().isChannelAdmin(channelLinkCore.getCurrentChannelInfo().topSid, channelLinkCore.getCurrentChannelInfo().subSid)) {
            hideSelf();
            return false;
        }
        ArrayList<ChannelInfo.ChannelMode> channelModes = ICoreManagerBase.getCore(IMicUiCore.class).getChannelModes();
        // A null or empty mode list counts as allowing the control.
        if (channelModes == null || channelModes.size() <= 0) {
            show();
            return true;
        }
        // For example, modes [MicQueue_Mode, ADMIN_Mode] shows the control on the second entry,
        // while [MicQueue_Mode] alone falls through to hideSelf.
        for (int i = 0; i < channelModes.size(); i++) {
            if (channelModes.get(i).equals(ChannelMode.ADMIN_Mode)) {
                show();
                return true;
            }
        }
        hideSelf();
        return false;
    }

    @CoreEvent(client = IChannelModeClient.class)
    public void notifyCurrentChannelMode(ArrayList<ChannelMode>  channelModeList) {
        // A null or empty list leaves visibility unchanged, unlike updateMicClickable, which shows
        // the control in that case.
        if(channelModeList != null && channelModeList.size() > 0){
            for(int i = 0; i < channelModeList.size(); i++){
                if(channelModeList.get(i).equals(ChannelMode.ADMIN_Mode)){
                    show();
                    return ;
                }
            }

            hideSelf();
        }
    }

    /**
     * 获取当前频道的模式
     *
     * @return ChannelInfo.ChannelMode
     */
    private ChannelInfo.ChannelMode getCurrentChannelMode() {
        // Missing channel info or mode falls back to MicQueue_Mode, so callers treat an unknown
        // mode as not admin.
        if (channelLinkCore.getCurrentChannelInfo() != null &&
                channelLinkCore.getCurrentChannelInfo().channelMode != null) {
            return channelLinkCore.getCurrentChannelInfo().channelMode;
        }
        return ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    @CoreEvent(client = IBasicFunctionClient.class)
    public void onScreenOrientationChanged(int tab, int orientation) {
        // The tab argument is ignored; orientations other than landscape or portrait change
        // nothing.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            landscape = true;
            horizontalMicPic.setVisibility(View.VISIBLE);
            micLayout.setVisibility(View.GONE);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscape = false;
            horizontalMicPic.setVisibility(View.GONE);
            micLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only stores the flag; visibility changes at the next onCreateView or orientation event.
     */
    public void setLandscapeMode(boolean landscape) {
        this.landscape = landscape;
    }
}
