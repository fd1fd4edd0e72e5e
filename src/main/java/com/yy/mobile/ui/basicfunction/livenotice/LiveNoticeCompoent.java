/*
 * Shows live notices as a UI component whose LiveNoticeStream is placed into a layout container
 * once the view is inflated, and passes orientation, pause and destroy events on to that stream.
 * The component is registered with ClientNotifier from onCreate until onDestroy so core events
 * reach it. A push of type 0 with valid content, arriving while the user is logged in, turns
 * notices on in LivePushCore and adds a subscription built from the push's anchor and channel
 * fields.
 */
package com.yy.mobile.ui.basicfunction.livenotice;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicfunction.livenotice.model.SubscriptionInfo;
import com.yy.mobile.ui.notify.NotifyInfo;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.valid.NameValidator;
import com.garvato.core.CoreEvent;
import com.garvato.core.ClientNotifier;
import com.garvato.core.livepush.ILivePushClient;
import com.garvato.core.livepush.LivePushCore;

/**
 * 直播推送流
 */
public class LiveNoticeCompoent extends Component {

    /**
     * Root of the inflated fragment_live_notice_stream layout, set in onCreateView.
     */
    View rootView;
    private RelativeLayout streamContainer;
    /**
     * Stays null until onCreateView runs, which is why every lifecycle hook checks it first.
     */
    private LiveNoticeStream liveNoticeStream;

    public static LiveNoticeCompoent newInstance() {
        return new LiveNoticeCompoent();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets core events reach this component; onDestroy undoes it.
        ClientNotifier.addClient(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Passes false so the layout is not attached to the container here, because the fragment
        // framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_live_notice_stream, container, false);
        streamContainer = (RelativeLayout) rootView.findViewById(R.id.rl_live_notice_stream);
        liveNoticeStream = new LiveNoticeStream(getContext(), streamContainer);
        return rootView;
    }

    @Override
    public void onOrientationChanged(boolean landscape) {
        super.onOrientationChanged(landscape);
        // The null check covers an orientation change that arrives before the view exists.
        if (liveNoticeStream != null) liveNoticeStream.changeOrientation(landscape);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (liveNoticeStream != null) {
            liveNoticeStream.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (liveNoticeStream != null) {
            liveNoticeStream.onDestroy();
        }
        // Unregisters only after the stream is destroyed, so core events can still arrive until
        // this point.
        ClientNotifier.removeClient(this);
    }

    /**
     * Receives ILivePushClient subscription events; the body is empty, so they change nothing
     * here.
     */
    @CoreEvent(clientClass = ILivePushClient.class)
    public void onNotify(SubscriptionInfo subscriptionInfo) {
    }

    @Override
    public void onNotify(NotifyInfo notifyInfo) {
        super.onNotify(notifyInfo);

        if (notifyInfo != null) {
            Logger.info("LiveNoticeCompoent ", " push info " + notifyInfo, new Object[0]);
            // Goes on only for type 0, content that NameValidator does not treat as empty, and a
            // logged-in user; any other push is only logged.
            if (notifyInfo.type == 0 && !NameValidator.isEmpty(notifyInfo) && ClientNotifier.getAuthCore().isLogined()) {
                Logger.info("LiveNoticeCompoent", "push photourl:" + notifyInfo.photourl + " anchornick:" + notifyInfo.anchornick, new Object[0]);
                if (notifyInfo != null) {
                    ((LivePushCore) ClientNotifier.getCore(LivePushCore.class)).setNoticeEnabled(true);
                    // A null nickname becomes an empty builder, so nothing is coloured.
                    SpannableStringBuilder style = new SpannableStringBuilder(notifyInfo.anchornick != null ? notifyInfo.anchornick : "");
                    if (notifyInfo != null) {
                        try {
                            if (notifyInfo.anchornick != null) {
                                // Colours the whole nickname: a 5-character nick gets the span
                                // from 0 to 5.
                                style.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.common_color_1)), 0, notifyInfo.anchornick.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                        } catch (Exception e) {
                            // A failure while resolving the colour, for example when no context is
                            // attached, is logged and the subscription is still added.
                            Logger.error(this, e);
                        }
                    }
                    SubscriptionInfo info = new SubscriptionInfo();
                    // Maps the anchor id and nickname to the live fields, the top channel to sid
                    // and the sub channel to ssid.
                    info.liveId = notifyInfo.anchorid;
                    info.liveName = notifyInfo.anchornick;
                    info.sid = notifyInfo.topchid;
                    info.ssid = notifyInfo.subchid;
                    ((LivePushCore) ClientNotifier.getCore(LivePushCore.class)).addSubscription(info);
                }
            }
        }
    }
}
