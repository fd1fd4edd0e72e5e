/*
 * Builds the gift-stream overlay of a mobile live room. onCreateView inflates one layout, switches
 * GiftCore's container on and binds a separate controller to each sub-container: stream light, big
 * gift effects, hot ball, magic hat, marquee, a web activity layer, PK, turntable, plugin center
 * and red packets. The visibility, pause, resume and destroy callbacks pass on to those
 * controllers behind null checks, so a callback that arrives before onCreateView touches only the
 * red-packet singleton. Methods marked @CoreEvent take combo-task broadcasts into public chat as
 * revenue messages and show welcome texts in the marquee.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.live.module.pk.PkController;
import com.yy.mobile.liveapi.common.ILiveComponentClient;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.gift.BigGiftEffectController;
import com.yy.mobile.ui.gift.hotball.HotBallView;
import com.yy.mobile.ui.magichat.MagicHatController;
import com.yy.mobile.ui.marquee.MarqueeController;
import com.yy.mobile.ui.plugincenter.PluginCenterContainer;
import com.yy.mobile.ui.publicchat.PublicChatRevenueController;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.ui.redpacket.RedPacketController;
import com.yy.mobile.ui.startask.TaskChannelMessage;
import com.yy.mobile.ui.streamlight.StreamLightBase;
import com.yy.mobile.ui.streamlight.StreamLightFactory;
import com.yy.mobile.ui.turntable.TurnTableEntryController;
import com.yy.mobile.ui.webview.ActWebViewController;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ComboBroadcastInfo;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.noble.INNobleClient;

import java.util.HashMap;

/**
 * 移动端直播间新的礼物流布局
 */

public class MobileLiveNewGiftStream extends Component {
    /**
     * Comes from StreamLightFactory with type 0 and this component's child fragment manager, and
     * lays its views out inside giftStreamLayout.
     */
    StreamLightBase streamLightController;
    /**
     * Holds the stream light layouts and, added after them, the full-size web activity layer.
     */
    RelativeLayout giftStreamLayout;
    BigGiftEffectController bigGiftController;
    ActWebViewController webViewController;
    private  TurnTableEntryController turntableController;
    private PluginCenterContainer pluginCenterView;
    private PkController pkController;
    private MarqueeController marqueeController;
    private HotBallView hotBallController;
    private MagicHatController magicHatController;
    /**
     * Inflated from fragment_new_gift_stream; every controller's container is looked up inside it,
     * except the red-packet container.
     */
    View rootView;

    /**
     * Each call writes "openShow" = "1" to preferences. Stream light is configured (login tip off,
     * area unlocked) before initLayouts so those settings are in place when its views are built.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_gift_stream, container, false);
        PrefUtil.getInstance().putString("openShow", "1");
        giftStreamLayout = (RelativeLayout) rootView.findViewById(R.id.fl_new_gift_stream);
        ICoreManagerBase.getCore(GiftCore.class).setContainerEnabled(true);
        streamLightController = StreamLightFactory.getStreamLight(0, getChildFragmentManager());
        streamLightController.setLoginTipEnabled(false);
        streamLightController.setAreaLocked(false);
        streamLightController.initLayouts(getContext(), giftStreamLayout);

        bigGiftController = new BigGiftEffectController();
        bigGiftController.attach(getContext(), (RelativeLayout) rootView.findViewById(R.id.fl_big_gift));

        hotBallController = new HotBallView(getContext(), (RelativeLayout) rootView.findViewById(R.id.rl_hot_ball));
        magicHatController = new MagicHatController(getContext(), (RelativeLayout) rootView.findViewById(R.id.rl_magic_hat));
        marqueeController = new MarqueeController(getContext(), (RelativeLayout) rootView.findViewById(R.id.fl_marquee), MarqueeController.LiveRoomType.ILIVE);

        // The web layer is added to giftStreamLayout after stream light has laid out its views, so
        // it draws above whatever the container already holds.
        RelativeLayout webLayout = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams webLayoutParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        giftStreamLayout.addView(webLayout, webLayoutParam);
        webViewController = new ActWebViewController();
        webViewController.init(getContext(), webLayout);


        // PK is built with argument 1, attached to the activity, then initialised with the saved
        // state, in that order.
        pkController = new PkController(1);
        pkController.attach(getActivity());
        pkController.init(getActivity(), (RelativeLayout) rootView.findViewById(R.id.fl_pk), savedInstanceState);

        turntableController = new TurnTableEntryController();
        turntableController.attach(getActivity());

        pluginCenterView = new PluginCenterContainer();
        pluginCenterView.attach(getActivity(), (RelativeLayout)rootView.findViewById(R.id.fl_plugin_small_view));


        // The red-packet singleton takes its container from the activity's view hierarchy, not
        // from rootView, so getActivity() must be non-null and must contain
        // ent_live_red_packet_container.
        RedPacketController.getInstance().init(getActivity(), (ViewGroup) getActivity().findViewById(R.id.ent_live_red_packet_container));
        return rootView;
    }

    /**
     * One flag goes to eight controllers, and each reads it as its own mode: expanded, landscape,
     * orientation, compact mode or layout. The turntable controller gets no call.
     */
    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
        if (streamLightController != null) {
            streamLightController.setExpanded(isVisibleToUser);
        }

        if (bigGiftController != null) {
            bigGiftController.setLandscape(isVisibleToUser);
        }

        if (webViewController != null) {
            webViewController.updateOrientation(isVisibleToUser);
        }
        if (hotBallController != null) {
            hotBallController.setCompactMode(isVisibleToUser);
        }
        if (magicHatController != null) {
            magicHatController.onVisibilityChanged(isVisibleToUser);
        }
        if (marqueeController != null) {
            marqueeController.updateLayout(isVisibleToUser);
        }

        if (pluginCenterView != null) {
            pluginCenterView.onOrientationChange(isVisibleToUser);
        }

        if (pkController != null) {
            pkController.onVisibilityChanged(isVisibleToUser);
        }
    }

    /**
     * Releases each controller that was created. The fields keep their references afterwards. The
     * red-packet singleton is released even when onCreateView never ran.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (streamLightController != null) {
            streamLightController.release();
        }
        if (bigGiftController != null) {
            bigGiftController.release();
        }
        if (webViewController != null) {
            webViewController.destroy();
        }
       if (hotBallController != null) {
           hotBallController.unregister();
        }
        if (magicHatController != null) {
            magicHatController.unregister();
        }

        if (turntableController != null) {
            turntableController.detach();
        }
        if (pluginCenterView != null) {
            pluginCenterView.detach();
        }
        if (pkController != null) {
            pkController.destroy();
        }
        if (marqueeController != null) {
            marqueeController.onDestroy();
        }
        RedPacketController.getInstance().release();
    }

    /**
     * Pauses the stream light, big gift, plugin center and PK controllers. The marquee is stopped
     * here and restarted with onStart in onResume. Hot ball, magic hat and turntable get no pause
     * call.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (streamLightController != null) {
            streamLightController.pause();
        }
        if (bigGiftController != null) {
            bigGiftController.pause();
        }
        if(webViewController != null) {
            webViewController.onResume();
        }
        if (pluginCenterView != null) {
            pluginCenterView.onPause();
        }
        if (pkController != null) {
            pkController.onPause();
        }
        if (marqueeController != null) {
            marqueeController.onStop();
        }
    }

    /**
     * Restarts the controllers that onPause covered, using the matching resume or start call for
     * each.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (streamLightController != null) {
            streamLightController.resume();
        }
        if (bigGiftController != null) {
            bigGiftController.resume();
        }
        if (webViewController != null) {
            webViewController.onConfigChanged();
        }
        if (pluginCenterView != null) {
            pluginCenterView.onResume();
        }
        if (pkController != null) {
            pkController.onResume();
        }
        if (marqueeController != null) {
            marqueeController.onStart();
        }
    }

    /**
     * Turns a combo-task broadcast into a TaskChannelMessage that carries the sender's uid and
     * level. In the format string, name and flyFlag fill %s, and flyNum and level fill %d, so
     * those last two must be integer values or String.format throws. The message goes to
     * IPublicChatBroadcastClient listeners through a method named by the string
     * "appendRevenueMessage", with priority COMBOTASK. A null broadcast is ignored.
     */
    @CoreEvent(value = ICavalierClient.class)
    public void onComboTaskBroadcast(ComboBroadcastInfo broadInfo) {
        if (broadInfo != null) {
            TaskChannelMessage msg = new TaskChannelMessage();
            msg.uid = broadInfo.uid;
            msg.level = broadInfo.level;
            msg.text = String.format("恭喜【%s】累计起飞【%s】%d架达成‘刷飞机才是土豪’第【%d级】成就         ",
                    broadInfo.name,broadInfo.flyFlag,broadInfo.flyNum,broadInfo.level);
            ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class
                    , "appendRevenueMessage"
                    , new Object[]{msg, PublicChatRevenueController.Priority.COMBOTASK});
        }
    }

    /**
     * Shows a welcome line in the marquee. nickname must be non-null because its length sets the
     * bold span. Of the event's values, only consume and the styled text reach the marquee, and
     * show() is called before showNormal.
     */
    @CoreEvent(value = ICavalierClient.class)
    public void onComsueTaskMarquee(long uid, int consume, String nickname, int exp) {
        if (marqueeController != null) {
            String msg = "欢迎 " +
                    nickname +
                    " 进入直播间";
            SpannableString title = new SpannableString(msg);
            int start = 0;
            int end = 2;
            int tempLen;
            int len = nickname.length();
            title.setSpan(new StyleSpan(Typeface.NORMAL), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The three spans run back to back: [0, end), then [end, end + len), then on to the
            // end of msg. The "tempLen += len" inside the next call closes the bold span and also
            // moves tempLen to where the final normal span begins.
            tempLen = end;
            // nickname is shown in bold between the greeting and the trailing text
            title.setSpan(new StyleSpan(Typeface.BOLD), tempLen, tempLen += len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            title.setSpan(new StyleSpan(Typeface.NORMAL), tempLen, msg.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            marqueeController.show();
            marqueeController.showNormal(consume, title);
        }
    }

    /**
     * Example: nickname "Ann" with nobleLevel 2 gives "欢迎 [noblelv] Ann 进入直播间". With nobleLevel 0
     * the tag is left out and two spaces remain before "Ann". The level argument does not affect
     * the result.
     */
    private String buildEnterMessage(String nickname, int nobleLevel, int level) {
        StringBuilder msgBuilder = new StringBuilder();
        msgBuilder.append("欢迎 ");
        if (nobleLevel > 0) {
            msgBuilder.append("[noblelv]");
        }
        msgBuilder.append(" ").append(nickname);

        msgBuilder.append(" 进入直播间");
        return msgBuilder.toString();
    }


    @CoreEvent(value = INNobleClient.class)
    public void onNobleEnterBroadCast(long talkerId, String nickName, int level, HashMap<String, String> msgExtendInfo) {
    }

    /**
     * Hides the marquee only when isHide is false. A true value leaves it as it is.
     */
    @CoreEvent(value = IPublicChatBroadcastClient.class)
    public void onShowRevenueMarque(boolean isHide) {
        if (marqueeController != null && !isHide) {
            marqueeController.hide();
        }
    }

    /**
     * Handles only the "WebActivityModule" module and passes cmd to the web controller. Unlike the
     * lifecycle methods, there is no null check, so this relies on onCreateView having already
     * run.
     */
    @CoreEvent(value = ILiveComponentClient.class)
    public void onSetComponentVisibility(int visibility, String module, int cmd) {
        if ("WebActivityModule".equals(module)) {
            if (!Logger.isEnabled())
                Logger.debug("MobileLiveNewGiftStream", "setComponentVisibility : " + cmd, new Object[0]);
            webViewController.setComponentVisibility(cmd);
        }

    }
}
