package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvato.core.CoreEvent;
import com.garvato.core.lianmai.ILianMaiClient;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;

/**
 * Shown while a cross-room co-host (YiQiBo) connects: whom the anchor connects to ("TRANS_TARGET_NAME") and the
 * seconds left ("TRANS_TARGET_COUNT_DOWN_TIME"); it closes when the link is answered or the count runs out.
 */
public class MobileLiveYiQiBoConnectingComponent extends BasePopupComponent {

    private TextView text;
    private String targetName;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (secondsLeft <= 0) {
                hideSelf();
                return;
            }
            text.setText("正在连接 " + targetName + " " + secondsLeft + "s");
            secondsLeft--;
            getHandler().postDelayed(this, 1000);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        text = new TextView(inflater.getContext());
        text.setTextColor(Color.WHITE);
        text.setBackgroundColor(0xcc000000);
        text.setPadding(32, 24, 32, 24);
        Bundle bundle = getBundle() == null ? new Bundle() : getBundle();
        targetName = bundle.getString("TRANS_TARGET_NAME", "");
        secondsLeft = bundle.getInt("TRANS_TARGET_COUNT_DOWN_TIME", 0);
        tick.run();
        return text;
    }

    @Override
    public void onDestroyView() {
        getHandler().removeCallbacks(tick);
        super.onDestroyView();
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onTargetAcceptTransLianMai() {
        hideSelf();
    }

    @CoreEvent(value = ITransChannelLianMaiClient.class)
    public void onReceiveTransLianMaiRefusePush(long targetUid, long targetTopCid, long targetSubCid, String refuseReason) {
        hideSelf();
    }

    @CoreEvent(value = ILianMaiClient.class)
    public void toTransChannelLianMaiMode() {
        hideSelf();
    }
}
