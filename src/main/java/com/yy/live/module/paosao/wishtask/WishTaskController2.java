/*
 * Drives the wish-waiting panel of a live room. It shows a WishWaitingView in the parent and
 * registers itself for core events while the panel is shown, asks the IWishsTask core for wish
 * data and forwards each answer to the view. A countdown runs on the host handler. showWishView
 * must come before any call to dismissWishView, which is reached through confirmWish or a
 * stop-wish event and unregisters the object. setWishState(1) starts the countdown, and when it
 * reaches zero sendWishState(0) reports the wish state.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.yy.live.module.paosao.PaoSaoController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.paosao.IWishsTaskClient;
import com.garvato.core.paosao.IWishsTask;

public class WishTaskController2 {

    private Context context;
    private ViewGroup parentView;
    private WishWaitingView wishView;
    private boolean showing = false;
    private PaoSaoController host;
    private Handler handler;
    private int anchorScore = 0;
    private int wishState = -1;
    /**
     * Seconds left in the countdown, starting at 60. Each tick lowers it by one, and confirmWish
     * passes the remaining value to the host. Nothing here resets it.
     */
    private int countdown = 60;

    public WishTaskController2(Context ctx, ViewGroup parent, PaoSaoController host) {
        this.context = ctx;
        this.parentView = parent;
        this.host = host;
        handler = host.getHandler();
    }

    /**
     * Ticks once per second on the host handler. The first tick is posted with no delay, so
     * starting from 60 the value reaches 0 on the sixtieth run, about 59 seconds later, and the
     * state 0 is sent.
     */
    Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            countdown--;
            if (countdown == 0) {
                handler.removeCallbacks(countdownRunnable);
                sendWishState(0);
            } else {
                handler.postDelayed(countdownRunnable, 1000);
            }
        }
    };

    public void sendWishState(int info) {
        // Any pending tick is cancelled first, so sending a state by hand also stops the
        // countdown.
        if (handler != null) handler.removeCallbacks(countdownRunnable);
        long uid = LoginUtil.getUid();
        ChannelInfo aChannelInfo = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo();
        ICoreManagerBase.getCore(IWishsTask.class).updateWish(uid, info, aChannelInfo.topSid, aChannelInfo.subSid, new java.util.HashMap<String, String>());
    }

    public void showWishView(boolean landscape) {
        if (parentView != null) {
            // Registration lets the @CoreEvent methods receive callbacks; dismissWishView removes
            // it again.
            ICoreManagerBase.addClient(this);
            wishView = new WishWaitingView(context, parentView, this,landscape);

            View v = wishView.getRootView();
            parentView.addView(v);
            showing = true;
        }
    }

    public void queryWishes() {
        long uid = LoginUtil.getUid();
        ICoreManagerBase.getCore(IWishsTask.class).queryAnchorWish(uid);
    }

    public void confirmWish(long publisher) {
        // Hands the publisher, the anchor score from the last query and the remaining countdown to
        // the host before closing the panel.
        host.showWishInfo(publisher, anchorScore, countdown);
        dismissWishView();
    }

    @CoreEvent(coreClientClass = IWishsTaskClient.class)
    public void onQuerAnchorWishesNotify(int statusCode, long wishPublisher,
                                           int anchorScore, String wishInfo, int countdown, int cTime, int userScore) {
        Logger2.info(this, "onQuerAnchorWishesNotify  result=" + statusCode + "anchorId=" + wishPublisher
                + " score=" + anchorScore + " message=" + wishInfo + " beginTime=" + countdown
                + " remainTime=" + cTime + " remainScore=" + userScore);
        // Kept so that confirmWish can pass it to the host.
        this.anchorScore = anchorScore;
        if (wishView != null){
            wishView.setWishInfo(userScore, anchorScore, wishInfo, cTime);
        }
    }

    public void updateWishResult(int result, int userScore, String message, long price) {
        if (wishView != null) {
            wishView.setWishInfo(result, userScore, message, price);
        }
    }

    public void setWishState(int state) {
        this.wishState = state;
        // Only state 1 starts the countdown; other states just record the value.
        if (wishState == 1) {
            if (handler != null) handler.postDelayed(countdownRunnable, 0);
        }
    }

    public void dismissWishView() {
        showing = false;
        // Dereferences wishView, so it needs a prior showWishView.
        wishView.removeWaitingView();
        wishView = null;
        handler.removeCallbacks(countdownRunnable);
        ICoreManagerBase.removeClient(this);
    }

    public void showIntroduction(boolean landscape) {
        WishIntroductionDialog dialog = WishIntroductionDialog.newInstance(landscape);
        dialog.show(host.getFragmentManager(),"");
    }

    public boolean isShowing() {
        return showing;
    }

    @CoreEvent(coreClientClass = IWishsTaskClient.class)
    public void onReceiveStopWish(int result, long wishInfo, int userScore) {
        Logger2.info(this,"wish onReceiveStopWish result=" + result + " anchorId=" + wishInfo + " teamId=" + userScore);
        // Closes the panel whatever the result code is.
        dismissWishView();
    }
}
