/*
 * Hosts a live-notice stream presenter inside a channel component and receives core events.
 * onCreateView inflates a container and builds the presenter on it. Orientation, pause and destroy
 * callbacks are forwarded to the presenter. When a valid type-0 push notice arrives for a
 * logged-in user, it marks the user as subscribed and adds a subscription built from the notice's
 * anchor and channel fields.
 */
package com.yy.mobile.ui.basefunction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.livenotice.LiveNoticeStreamPresenter;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;
import com.yy.mobile.ui.notify.NotifyInfo;
import com.yy.mobile.util.log.LogUtil;
import com.yy.mobile.util.valid.NameValidator;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreManager;
import com.garvato.core.livepush.ILivePushClient;
import com.garvato.core.livepush.LivePushSubscriptionApi;

/**  notes: 直播订阅流组件
 */
public class LiveNoticeCompoent extends Component {

    /**
     * Stays null until onCreateView runs, so each lifecycle callback that uses it checks for null
     * first.
     */
    private LiveNoticeStreamPresenter liveNoticeStream;
    View rootView;
    private RelativeLayout streamContainer;

    public static LiveNoticeCompoent newInstance(){
        return new LiveNoticeCompoent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets the @CoreEvent handler receive events. It is undone by removeClient in
        // onDestroy, so the component gets events only between these two callbacks.
        CoreManager.addClient(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_notice_stream, container, false);
        streamContainer = (RelativeLayout) rootView.findViewById(R.id.rl_live_notice_stream);
        // The presenter draws into streamContainer, so it must be built after the layout is
        // inflated and the container found.
        liveNoticeStream = new LiveNoticeStreamPresenter(getContext(), streamContainer);
        return rootView;
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
       // Orientation can change before the view exists, and then there is no presenter to update.
       if(liveNoticeStream!=null){
           liveNoticeStream.setLandscape(isLandscape);
       }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(liveNoticeStream!=null){
           liveNoticeStream.pauseStream();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(liveNoticeStream!=null){
            // The stream is released before the component unregisters from CoreManager.
            liveNoticeStream.releaseStream();
        }
        CoreManager.removeClient(this);
    }

    /**
     * notes:针对开播推送
     */
    @CoreEvent(apsw = ILivePushClient.class)
    public void onNotify(SubscriptionInfo subscriptionInfo){

    }

    @Override
    public void onNotify(NotifyInfo notifyInfo) {
        super.onNotify(notifyInfo);
        if(notifyInfo!=null){
            LogUtil.info("LiveNoticeCompoent ", " push info " + notifyInfo);
            // All three checks must pass: type 0, a notice that NameValidator does not report as
            // empty, and a logged-in user. Anything else is only logged.
            if (notifyInfo.type == 0 && !NameValidator.isEmpty(notifyInfo) && CoreManager.getAuthCore().isLogined()) {
                LogUtil.info("LiveNoticeCompoent", "push photourl:" + notifyInfo.photourl + " anchornick:" + notifyInfo.anchornick);
                //回调推送信息
                if (notifyInfo != null) {
                    ((LivePushSubscriptionApi)CoreManager.getCore(LivePushSubscriptionApi.class)).setSubscribed(true);
                    SpannableStringBuilder titleSpan = new SpannableStringBuilder(notifyInfo.anchornick != null ? notifyInfo.anchornick : "");
                    try {
                        if (notifyInfo != null && notifyInfo.anchornick != null) {
                            titleSpan.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_color_1)), 0, notifyInfo.anchornick.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    } catch (Exception e) {
                        LogUtil.error(this, e);
                    }
                    SubscriptionInfo newSubscriptionInfo = new SubscriptionInfo();
                    // The notice's fields map onto the subscription as follows: anchorid to
                    // liveId, anchornick to liveName, topchid to sid and subchid to ssid.
                    newSubscriptionInfo.liveId = notifyInfo.anchorid;
                    newSubscriptionInfo.liveName = notifyInfo.anchornick;
                    newSubscriptionInfo.sid = notifyInfo.topchid;
                    newSubscriptionInfo.ssid = notifyInfo.subchid;
                    ((LivePushSubscriptionApi)CoreManager.getCore(LivePushSubscriptionApi.class)).addSubscription(newSubscriptionInfo);

                }
            }
        }
    }
}
