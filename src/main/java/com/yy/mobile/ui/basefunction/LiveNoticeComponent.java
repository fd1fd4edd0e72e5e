/*
 * Hosts a LiveNoticeView in the notice container and forwards visibility, pause and destroy to it.
 * The component registers with ICoreManagerBase in onCreate and unregisters in onDestroy, so core
 * events reach it only between the two. A notification of type 0 that passes the NameValidator
 * check while the user is logged in marks the live-push core as living privately. It then hands
 * that core a SubscriptionInfo built from the anchor and channel ids.
 */
package com.yy.mobile.ui.basefunction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.livenotice.LiveNoticeView;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;
import com.yy.mobile.ui.notify.INotifyClient;
import com.yy.mobile.ui.notify.NotifyInfo;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.valid.NameValidator;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.livepush.ILivePushClient;
import com.garvato.core.livepush.ILivePushCore;

// 可以展示通知的Component
public class LiveNoticeComponent extends Component {
    private RelativeLayout noticeContainer;
    /**
     * Created in onCreateView, so it is null before the view exists; every lifecycle forward is
     * null-guarded for that reason.
     */
    private LiveNoticeView noticeView;

    public LiveNoticeComponent() {

    }

    View rootView;

    public static LiveNoticeComponent newInstance() {
        return new LiveNoticeComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets @CoreEvent methods such as onNotify receive dispatches; onDestroy
        // undoes it.
        ICoreManagerBase.addClient(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_live_notice_stream, container, false);
        noticeContainer = (RelativeLayout) rootView.findViewById(R.id.rl_live_notice_stream);
        // The view is given the container to draw notices into.
        noticeView = new LiveNoticeView(getContext(),noticeContainer);
        return rootView;
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        super.onVisibilityChanged(isVisible);
        if(noticeView != null) {
            // Keeps the notice view's visibility in step with the component's, so notices follow
            // the host's state.
            noticeView.setVisible(isVisible);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if(noticeView != null) {
            // Pauses the notice view along with the fragment.
            noticeView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(noticeView != null) {
            // Destroyed before unregistering; the null check covers a view that was never created.
            noticeView.onDestroy();
        }
        ICoreManagerBase.removeClient(this);
    }

    @CoreEvent(coreClientClass = INotifyClient.class)
    public void  onNotify(NotifyInfo notifyInfo) {
        // A null notification is dropped before logging.
        if(notifyInfo == null) {
            return;
        }
        Logger2.info("LiveNoticeComponent ", " push info " + notifyInfo);
        // Only type 0 is handled; every other type is ignored.
        if (notifyInfo.type == 0) {
            if (!NameValidator.isEmpty(notifyInfo)) {
                if ((LoginUtil.isLogined() == true)) {
                    Logger2.info("LiveNoticeComponent", "push photourl:" + notifyInfo.photourl
                            + " anchornick:" + notifyInfo.anchornick);
                    if (notifyInfo != null) {
                        ICoreManagerBase.getCore(ILivePushCore.class).setCurrentIsLivingPrivate(true);
                        // A null anchornick yields an empty builder and no span. A failure
                        // resolving the colour, for example with no context, is logged and the
                        // rest still runs.
                        SpannableStringBuilder style = new SpannableStringBuilder(notifyInfo.anchornick != null ? notifyInfo.anchornick : "");
                        if (notifyInfo != null) {
                            try {
                                if (notifyInfo.anchornick != null) {
                                    style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_color_1)), 0, notifyInfo.anchornick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                }
                            }catch (Exception ex) {
                                Logger2.exception(this, ex);
                            }
                        }
                        // Maps anchorid to liveId, anchornick to liveName, topchid to sid and
                        // subchid to ssid.
                        SubscriptionInfo info = new SubscriptionInfo();
                        info.liveId = notifyInfo.anchorid;
                        info.liveName = notifyInfo.anchornick;
                        info.sid = notifyInfo.topchid;
                        info.ssid = notifyInfo.subchid;
                        ICoreManagerBase.getCore(ILivePushCore.class).setCurremtIsLivingPravteMsg( info );
                    }
                }
            }
        }
    }

    @CoreEvent(coreClientClass = ILivePushClient.class)
    public void onNotify(SubscriptionInfo info){

    }

}
