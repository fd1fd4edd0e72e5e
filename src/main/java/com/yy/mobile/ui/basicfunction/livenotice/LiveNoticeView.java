package com.yy.mobile.ui.basicfunction.livenotice;

import android.content.Context;
import android.widget.RelativeLayout;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.livepush.ILivePushClient;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;

/**
 * The "followed anchor is live" notice of a room: a LiveNoticeStreamView in the given container that shows each
 * notice the live push core sends while the room is visible.
 */
public class LiveNoticeView {
    private final LiveNoticeStreamView streamView;
    private boolean visible = true;

    public LiveNoticeView(Context context, RelativeLayout container) {
        streamView = new LiveNoticeStreamView(context);
        container.addView(streamView.getRootView());
        ICoreManagerBase.addClient(this);
    }

    @CoreEvent(coreClientClass = ILivePushClient.class)
    public void onNotify(SubscriptionInfo info) {
        if (visible) {
            streamView.showSubscription(info);
        }
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        if (!visible) {
            streamView.hideNotice();
        }
    }

    public void onPause() {
        streamView.hideNotice();
    }

    public void onDestroy() {
        streamView.cancelAll();
        ICoreManagerBase.removeClient(this);
    }
}
