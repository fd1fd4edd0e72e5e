/*
 * Handles a click on an invite button: checks the anchor's status, asks the core to start a
 * cross-channel link with that anchor, and records the invite and its time. It also sends a
 * statistic event chosen by scene and stores the scene as the source type. The listener registers
 * itself as a core client before sending. A result of 0 in onChannelLianMaiResp broadcasts
 * showMobileLiveYiQiBoConnectingComponent with the invite and 15; any other result greys out the
 * clicked button. Either way the listener then unregisters.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.widget.CountDownButton;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore2;
import com.garvato.core.transchannellianmai.TransChannelLianMaiProtocols;

public class YiQiBoInviteOnClickListener implements View.OnClickListener {
    TransChannelLianMaiProtocols.LianMaiAnchorInfo invite;
    Context context;
    /**
     * Set only when the clicked view is a CountDownButton. Otherwise it stays null, and a failed
     * response has no button to disable.
     */
    CountDownButton button;
    int scene;
    public YiQiBoInviteOnClickListener(Context context, TransChannelLianMaiProtocols.LianMaiAnchorInfo invite, int scene) {
        this.context = context;
        this.invite = invite;
        this.scene = scene;
    }

    @Override
    public void onClick(View view) {
        MLog.info("YiQiBoInviteOnClickListener", "invite button onClick : info=" + invite);
        // Registers before sending so the reply reaches onChannelLianMaiResp, which unregisters it.
        // A click that sends no request unregisters it at once.
        ICoreManagerBase.addClient(this);
        if(invite != null) {
            if(view instanceof CountDownButton) {
                button = (CountDownButton) view;
            }

            if(canInvite(invite)) {
                TransChannelLianMaiCore lianMaiCore = ICoreManagerBase.getCore(TransChannelLianMaiCore.class);
                lianMaiCore.reqStartTransChannelLianMai(invite.uid, invite.topCid, invite.subCid, TransChannelLianMaiCore2.LogicTag.RESERVED_1);

                lianMaiCore.setInviteInfo(invite);
                lianMaiCore.setLastInviteTime(System.currentTimeMillis());

            } else {
                ICoreManagerBase.removeClient(this);
            }
            // The statistic and setSourceType run even when canInvite rejected the anchor, so a
            // refused click still updates the core's source type.
            if(scene == 1) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51036", "0014");
            } else if(scene == 2) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51036", "0015");
            } else if(scene == 3) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51036", "0016");
            }
            TransChannelLianMaiCore lianMaiCore = ICoreManagerBase.getCore(TransChannelLianMaiCore.class);
            lianMaiCore.setSourceType(scene);
        } else {
            ICoreManagerBase.removeClient(this);
        }
    }
    /**
     * Called through core event dispatch for ITransChannelLianMaiClient while this listener is
     * registered by onClick.
     */
    @CoreEvent(coreClientClass = ITransChannelLianMaiClient.class)
    public void onChannelLianMaiResp(int result) {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug("YiQiBoInviteOnClickListener", "onChannelLianMaiResp : " + result);
        }
        if(result == 0) { // 发送成功
            // The invite and the number 15 are passed through as arguments to whichever clients
            // handle this notification.
            ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "showMobileLiveYiQiBoConnectingComponent", invite, 15);
        } else {
            // The failure path changes only the button's look and enabled state. The adapter
            // resets both on the next bind.
            if (button != null) {
                button.setEnabled(false);
                button.setMainBackgroundResource(R.drawable.yiqibo_invite_btn_disable);
                button.setMainTextColor(Color.parseColor("#1affffff"));
            }
        }
        // Unregisters whatever the result, so each registered listener handles just one response.
        ICoreManagerBase.removeClient(this);
    }

    /**
     * Status values 2 to 9 each show their own toast and return false. Any other value, such as 0
     * or 1, falls through to true. For example, status 4 shows the refusal toast, and onClick then
     * unregisters without sending.
     */
    boolean canInvite(TransChannelLianMaiProtocols.LianMaiAnchorInfo invite) {
        switch (invite.status.intValue()) {
            case 2: // 对方未开播，不能进行“一起播”
                Toast.makeText(context, "对方未开播，不能进行“一起播”", Toast.LENGTH_SHORT).show();
                return false;
            case 3: // 对方无“一起播”开播权限
                Toast.makeText(context, "对方无“一起播”开播权限", Toast.LENGTH_SHORT).show();
                return false;
            case 4: // 对方拒绝“一起播”邀请
                Toast.makeText(context, "对方拒绝“一起播”邀请", Toast.LENGTH_SHORT).show();
                return false;
            case 5: // 对方仅接受好友的“一起播”邀请
                Toast.makeText(context, "对方仅接受好友的“一起播”邀请", Toast.LENGTH_SHORT).show();
                return false;
            case 6: // 对方正在进行其他开播模式，暂无法接受“一起播”邀请
                Toast.makeText(context, "对方正在进行其他开播模式，暂无法接受“一起播”邀请", Toast.LENGTH_SHORT).show();
                return false;
            case 7: // 对方正在进行（跨直播间）连麦，暂无法接受“一起播”邀请
                Toast.makeText(context, "对方正在进行（跨直播间）连麦，暂无法接受“一起播”邀请", Toast.LENGTH_SHORT).show();
                return false;
            case 8: // 对方正在进行连麦，暂无法接受“一起播”邀请
                Toast.makeText(context, "对方正在进行连麦，暂无法接受“一起播”邀请", Toast.LENGTH_SHORT).show();
                return false;
            case 9: // 不可邀请自己进行“一起播”
                Toast.makeText(context, "不可邀请自己进行“一起播”", Toast.LENGTH_SHORT).show();
                return false;
        }

        return true;
    }


}
