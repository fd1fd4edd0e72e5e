/*
 * Online audience component whose exit button asks for confirmation before ending the lianmai and
 * leaving; confirming sends a statistics event and then asks the model manager to stop.
 */
package com.yy.mobile.ui.lianmai.mobilelive;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.audience.OnlineAudienceComponent;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class MultiMicOnlineAudienceComponent extends OnlineAudienceComponent {

    public MultiMicOnlineAudienceComponent() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Adds nothing to the parent's view creation.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setExitClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLinkDialogManager().showOkCancelDialog("确认结束连麦并离开直播间？",
                        "离开房间", "取消", true, true, new DialogLinkManager.OkCancelDialogListener() {
                            @Override
                            public void onOk() {
                                //麦上用户点击退出点击连麦打点统计
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51017", "0009");
                                // The statistic is sent before the stop request, with the current
                                // login uid and fixed event codes; the value passed to
                                // stopModelAfterRequest is used as given.
                                MobileLiveModelManager.getInstance().stopModelAfterRequest(28);
                            }

                            // onCancel does nothing, so only confirming sends the statistic or
                            // stops the model.
                            @Override
                            public void onCancel() {
                            }
                        }, true);
            }
        });
    }
}
