/*
 * Binds each mic-queue row with extra controls on top of the base MicOrderAdapter binding. For
 * rows other than the logged-in user's, it shows a follow shortcut, a more button and, when
 * lianmai is on, a lianmai button. The lianmai button's label, style and click behaviour depend on
 * ILianMaiCore state for that row's uid. Click handlers re-read channel, media config, room mode
 * and lianmai state at click time, and send refusals to popupComponent.showTip. Invitee state
 * events call notifyDataSetChanged, so rows are rebound with fresh state.
 */
package com.yy.mobile.ui.lianmai.mobilelive.component;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.mic.MicOrderAdapter;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.BaseListAdapter;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.audience.AudienceInfo;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.lianmai.LianMaiInfo;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;

import java.util.ArrayList;
import java.util.List;

public class MultiMicOrderAdapter extends MicOrderAdapter {

    /**
     * Target for refusal tips, used by the lianmai click handlers; it is only assigned by the
     * three-argument constructor and stays null with the two-argument one.
     */
    private BasePopupComponent popupComponent;
    public MultiMicOrderAdapter(FragmentManager fm, Context ctx) {
        super(fm, ctx);
    }

    public MultiMicOrderAdapter(FragmentManager fm, Context ctx, BasePopupComponent basePopupComponent) {
        super(fm, ctx);
        popupComponent = basePopupComponent;

    }

    @Override
    public void onBindViewHolder(BaseListAdapter.BaseViewHolder holder, int position) {
        // Base binding runs first so the visibility, text and styling set below override whatever
        // it set for the same views.
        super.onBindViewHolder(holder, position);

        // Copied to a final local so the anonymous listeners can capture it; the follow handlers
        // later re-read getAudienceInfo(pos), so they see the list as it is at click time.
        final int pos = position;
        AudienceInfo audienceInfo = getAudienceInfo(pos);

        // Only rows whose data is a MicTopInfo and whose holder is a MicItemViewHolder get the
        // extra controls; any other row keeps the base binding.
        if (holder instanceof MicItemViewHolder && audienceInfo instanceof MicTopInfo) {
            final MicItemViewHolder micHolder = (MicItemViewHolder) holder;
            final MicTopInfo micInfo = (MicTopInfo) audienceInfo;
            final long uid = LoginUtil.getUid();

            // Both flags are read once per bind; the more button's listener uses the captured
            // menuEnabled, so a change only takes effect after the row is rebound.
            final boolean lianMaiOn= ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOn();
            final boolean menuEnabled = ICoreManagerBase.getCore(ILianMaiCore.class).isMenuEnabled();

            // The logged-in user's own row gets no follow, lianmai or more controls.
            if (uid == micInfo.uid) {
                micHolder.focus.setVisibility(View.GONE);
                micHolder.mutiMicLayout.setVisibility(View.GONE);
                micHolder.moreButton.setVisibility(View.GONE);
            } else {
                // The follow shortcut shows only when both flags are off; for example
                // lianMaiOn=false with menuEnabled=true hides it and leaves the more button as the
                // entry point.
                micHolder.focus.setVisibility((!lianMaiOn && !menuEnabled) ? View.VISIBLE : View.GONE);
                micHolder.mutiMicLayout.setVisibility(lianMaiOn ? View.VISIBLE : View.GONE);
                micHolder.moreButton.setVisibility(View.VISIBLE);

                micHolder.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(menuEnabled){
                            showMicMenu(pos, micInfo);
                        }else{
                            showButtonDialog(pos, micInfo);
                        }
                    }
                });

                // topSid and subSid identify the current channel for the canLianMai and getMicType
                // queries below.
                if(lianMaiOn) {
                    ChannelInfo channelInfo = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo();
                    final long topSid = channelInfo.topSid;
                    final long subSid = channelInfo.subSid;

                    // 判断是否可以连麦
                    if (ICoreManagerBase.getCore(ILianMaiCore.class).canLianMai(micInfo.uid, topSid, subSid)) {
                        // Eligible row: it starts with the apply background, and the restyling
                        // block after the listener may change it.
                        micHolder.mutiMicLayout.setClickable(true);
                        micHolder.multiMicText.setBackgroundResource(R.drawable.bg_lian_mai_apply_text);

                        micHolder.mutiMicLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Refusal checks run in this order and the first match shows its
                                // tip and stops; only when none match does the click go on to end
                                // or request a lianmai. Room modes 1 and 2 each have their own
                                // tip.
                                if (ChannelFlags.getSecondFlag()) {
                                    popupComponent.showTip(R.string.no_lianmai_auth_reason_11);
                                }
                                //双开屏
                                else if (((LiveConfig) ICoreManagerBase.getCore(IMediaCore.class).getLiveConfig()).type == LiveConfig.Type.DOUBLE) {
                                    popupComponent.showTip(R.string.no_lianmai_auth_reason_12);
                                }
                                else if (ICoreManagerBase.getCore(StatsApi.class).getRoomMode() == 1) {
                                    popupComponent.showTip(R.string.no_lianmai_auth_reason_13);
                                }
                                else if (ICoreManagerBase.getCore(StatsApi.class).getRoomMode() == 2) {
                                    popupComponent.showTip(R.string.no_lianmai_auth_reason_14);
                                } else if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isRunning()) {
                                    popupComponent.showTip(R.string.no_lianmai_auth_reason_18);
                                } else {
                                    // Channel ids and uid are read again because the click can
                                    // happen long after the row was bound.
                                    ChannelInfo channelInfo = ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelInfo();
                                    final long topSid = channelInfo.topSid;
                                    final long subSid = channelInfo.subSid;
                                    final long uid = LoginUtil.getUid();
                                    // If the row's uid can be cancelled, the user confirms first;
                                    // onOk ends the lianmai, passing the current user's uid as
                                    // both first arguments and 2 as the last.
                                    if (ICoreManagerBase.getCore(ILianMaiCore.class).canCancelLianMai(micInfo.uid, topSid, subSid)) {
                                        final DialogLinkManager dialog = new DialogLinkManager(context);
                                        dialog.showOkCancelDialog(context.getString(R.string.lianmai_cancel_msg), "结束连麦",
                                                "取消",
                                                true, true, new DialogLinkManager.OkCancelDialogListener() {

                                                    @Override
                                                    public void onCancel() {
                                                        // Cancel only dismisses the dialog; nothing is sent
                                                        // to the core.
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void onOk() {
                                                        ICoreManagerBase.getCore(ILianMaiCore.class).endLianMai(uid, uid, micInfo.uid, topSid, subSid, 2);
                                                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51306", "0008");
                                                    }
                                                });
                                        // Reported as soon as the confirm dialog opens, before the
                                        // user chooses; onOk reports its own separate event.
                                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51306", "0007");
                                    } else {
                                        LianMaiInfo info = ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiInfo();
                                        int state = ICoreManagerBase.getCore(ILianMaiCore.class).getState();
                                        if (!Logger2.isDebug()) {
                                            Logger2.debug(this, "ferrin state =" + state + " uid =" + info.uid);
                                        }

                                        // If the uid differs from the one held in the core's
                                        // LianMaiInfo, states 1 and 2 each show a tip and any
                                        // other state sends a request. If it is the same uid, a
                                        // request is sent only in state 0; otherwise only the
                                        // event below is reported.
                                        if (micInfo.uid != info.uid) {
                                            if (state == 1) {
                                                popupComponent.showTip(R.string.str_multi_mic_state_connecting);
                                            } else if (state == 2) {
                                                popupComponent.showTip(R.string.str_multi_mic_state_connected);
                                            } else {
                                                ICoreManagerBase.getCore(ILianMaiCore.class).requestLianMai(uid, uid, micInfo.uid, topSid, subSid);
                                            }
                                        } else {
                                            if (state == 0) {
                                                ICoreManagerBase.getCore(ILianMaiCore.class).requestLianMai(uid, uid, micInfo.uid, topSid, subSid);
                                            }
                                        }

                                        // Reported on every click that reaches this branch,
                                        // whether or not a request was sent.
                                        CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51306", "0006");
                                    }
                                }
                            }
                        });
                        // Restyles from current state: the row looks disabled when the core is
                        // busy (state not 0) with another uid, or when room mode is anything but
                        // 3. It stays clickable so the handler above can still run its checks.
                        LianMaiInfo lianMaiInfo = ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiInfo();
                        if ((ICoreManagerBase.getCore(ILianMaiCore.class).getState() != 0 &&
                                lianMaiInfo.uid != micInfo.uid) ||
                                ICoreManagerBase.getCore(StatsApi.class).getRoomMode() != 3) {
                            micHolder.mutiMicLayout.setClickable(true);
                            micHolder.multiMicText.setTextColor(0xffbbbbbb);
                            micHolder.multiMicText.setBackgroundResource(R.drawable.bg_lian_mai_apply_diable);
                        } else {
                            // getMicType picks the label: 0 shows the apply text, 1 shows a
                            // pending label and makes the button unclickable, and 2 shows the
                            // cancel text. Any other value keeps the earlier styling.
                            switch (ICoreManagerBase.getCore(ILianMaiCore.class).getMicType(micInfo.uid, topSid, subSid)) {
                                case 0:
                                    micHolder.multiMicText.setText(R.string.str_multi_mic);
                                    micHolder.multiMicText.setTextColor(context.getResources().getColor(R.color.txt_color_unfollow));
                                    micHolder.multiMicText.setBackgroundResource(R.drawable.bg_lian_mai_apply_text);
                                    break;
                                case 1:
                                    micHolder.mutiMicLayout.setClickable(false);
                                    micHolder.multiMicText.setText("申请连麦中");
                                    micHolder.multiMicText.setBackgroundColor(0x00000000);
                                    micHolder.multiMicText.setTextColor(context.getResources().getColor(R.color.plugincenter_authority_gray_text));
                                    break;
                                case 2:
                                    micHolder.multiMicText.setText(R.string.str_multi_mic_cancel);
                                    micHolder.multiMicText.setTextColor(0xffffffff);
                                    micHolder.multiMicText.setBackgroundResource(R.drawable.bg_lian_mai_apply_over);
                                    break;
                                default:
                                    break;
                            }
                        }

                    } else {
                        // Ineligible row: the button stays clickable only to show a reason tip;
                        // this listener has no request or end path.
                        micHolder.mutiMicLayout.setClickable(true);
                        micHolder.mutiMicLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (ChannelFlags.getSecondFlag()) {
                                    popupComponent.showTip(R.string.no_lianmai_auth_reason_11);
                                } else {
                                    // type is read once for the checks below; here the room-mode
                                    // checks come before the live-config checks, the reverse of
                                    // the eligible branch's order.
                                    LiveConfig.Type type = ((LiveConfig) ICoreManagerBase.getCore(IMediaCore.class).getLiveConfig()).type;
                                    if (ICoreManagerBase.getCore(StatsApi.class).getRoomMode() == 1) {
                                        popupComponent.showTip(R.string.no_lianmai_auth_reason_13);
                                    }
                                    else if (ICoreManagerBase.getCore(StatsApi.class).getRoomMode() == 2) {
                                        popupComponent.showTip(R.string.no_lianmai_auth_reason_14);
                                    }
                                    else if (type == LiveConfig.Type.LIANMAI_1st ||
                                            type == LiveConfig.Type.LIANMAI_2st) {
                                        popupComponent.showTip(R.string.no_lianmai_auth_reason_2);
                                    }
                                    //双开屏
                                    else if (type == LiveConfig.Type.DOUBLE) {
                                        popupComponent.showTip(R.string.no_lianmai_auth_reason_12);
                                    } else {
                                        popupComponent.showTip(R.string.no_lianmai_auth_reason_6);
                                    }
                                }
                            }
                        });

                        // Every ineligible row gets the grey disabled styling.
                        micHolder.multiMicText.setTextColor(0xffbbbbbb);
                        micHolder.multiMicText.setBackgroundResource(R.drawable.bg_lian_mai_apply_diable);
                    }
                }
            }

            // Runs after all branches, including the own-user row, so a PK in progress or an
            // ACROSS live config hides the lianmai button whatever its eligibility.
            if (ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress() || ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.ACROSS) {

                micHolder.mutiMicLayout.setVisibility(View.GONE);
            }


        }
    }

    /**
     * Any invitee state change rebinds all rows; the parameters are only logged.
     */
    @CoreEvent(library = ILianMaiClient.class)
    public void onInviteeLianMaiStateChanged(int state, long uid, long topSid, long subSid) {
        Logger2.info(this, "onInviteeLianMaiStateChanged" +
                "  state =" + state +
                " uid =" + uid +
                " tcid =" + topSid +
                " scid =" + subSid);
        notifyDataSetChanged();
    }

    /**
     * Builds a list dialog from getExtraButtons with a cancel entry; when the list is empty no
     * dialog is shown.
     */
    protected void showButtonDialog(final int position, final MicTopInfo micInfo) {
        List<ButtonItem> button = new ArrayList<>();
        button.addAll(this.getExtraButtons(position, micInfo));
        if ((button != null) && (button.size() > 0)) {
            final DialogLinkManager dialog = new DialogLinkManager(context);
            dialog.showListDialog(null, button, "取消", true, true);
        }
    }

    @Override
    protected List<ButtonItem> getExtraButtons(final int position, final MicTopInfo micTopInfo) {
        List<ButtonItem> result = new ArrayList<>();

        // The follow button is only offered on other users' rows, so the user's own row yields an
        // empty list.
        if (LoginUtil.getUid() != micTopInfo.uid) {

            // The label is fixed when the dialog is built, from the row's followed flag at that
            // moment.
            String attentionContent = micTopInfo.followed ? "取消关注" : "关注";
            ButtonItem attentionButton = new ButtonItem(attentionContent,
                    new ButtonItem.OnClickListener() {
                        @Override
                        public void onClick() {
                            // The click re-reads the row's current followed flag instead of
                            // relying on the label, so the action matches the latest data; a null
                            // row does nothing. Only the follow path calls reportFollowLoading.
                            if (getAudienceInfo(position) != null && getAudienceInfo(position).followed == false) {
                                micListener.onFollowLoading(position, "正在加载中", 2);
                                reportFollowLoading();
                            } else if (getAudienceInfo(position) != null && getAudienceInfo(position).followed == true) {
                                micListener.onUnfollowLoading(position, "正在加载中", 3);
                            }
                        }
                    });

            result.add(attentionButton);
        }
        return result;
    }

}
