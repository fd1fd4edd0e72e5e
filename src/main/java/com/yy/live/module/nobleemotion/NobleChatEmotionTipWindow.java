/*
 * Shows a tip over the chat emotion area and keeps the shared emotionEnabled flag that
 * NobleEmotionFragment reads before inserting an emotion. showTip is the entry point. For
 * NOBLE_NOT it checks noble status and either releases emotions or shows the upsell tip. For
 * SEND_FREQUENCY it reads the send time stored per user in preferences and may start a
 * once-per-second countdown on the supplied handler. showEmotionWindow inflates the tip into the
 * anchor layout on first use and re-attaches the same view afterwards, while buildSpannableString
 * fills its text from showType. IEntIdentityClient listeners receive onEmotionNotUse with false
 * whenever the tip is shown, and with true when the countdown ends and in the other showTip
 * branches.
 */
package com.yy.live.module.nobleemotion;

import android.app.Activity;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.emotion.NobleEmotionManager;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.liveapi.R;

/**
 * 描述：表情提示window
 *
 */
public class NobleChatEmotionTipWindow {

    private RelativeLayout parentLayout;
    private Activity activity;
    private int countDownSeconds; //表情发送倒计时时间
    private long lastSendEmotionTime; //上一次发表情的时间
    private RelativeLayout tipLayout;
    private TextView tipTextView;
    private View notUseWindow;
    /**
     * Static, so all instances and NobleEmotionFragment share one value. showTip sets it false
     * only in the NOBLE_NOT case when the user is not an active noble, and true on every other
     * path it takes.
     */
    public static boolean emotionEnabled = true;
    /**
     * Supplied by the caller; countDownRunnable is posted on it, so the countdown runs on that
     * handler's thread.
     */
    private Handler handler;

    /**
     * Built at each use, so the key follows whoever is logged in now.
     */
    private static String currentLastEmotionTimeKey() {
        // The uid is the prefix, e.g. uid 123 gives "123KEY_LAST_EMOTION_TIME", so each account
        // keeps its own last-send time.
        return LoginUtil.getUid() + "KEY_LAST_EMOTION_TIME";
    }

    /**
     * Set by removeTip and read through isTipRemoved; nothing in this class sets it back to false.
     */
    private boolean tipRemoved = false;

    private View anchorView;

    private int spareCounter;

    public NobleChatEmotionTipWindow(Activity activity, View anchorView, Handler handler) {
        this.activity = activity;
        this.anchorView = anchorView;
        this.handler = handler;
    }

    /**
     * Set by the latest showTip call and read by buildSpannableString to choose the text, so it
     * must be set before showEmotionWindow runs.
     */
    ShowType showType = ShowType.NOBLE_NOT;//需要提示的类型

    public enum ShowType {
        NOBLE_NOT, SEND_FREQUENCY
    }

    /**
     * 展示提示内容
     *
     * @param type 提示的类型
     */
    public void showTip(ShowType type) {
        // Without an anchor there is nowhere to attach the tip, so nothing changes, not even
        // showType or emotionEnabled.
        if (anchorView == null) {
            Logger2.warn(this, "ChatEmotion set nobleTip failed !");
            return;
        }
        this.showType = type;

        // The anchor must be a RelativeLayout, or this cast throws ClassCastException; the tip is
        // centred in it with a RelativeLayout rule.
        parentLayout = (RelativeLayout) anchorView;

        if (type == ShowType.SEND_FREQUENCY) {
            long currentTime = System.currentTimeMillis();
            // Number of seconds to wait between sends, parsed from the manager's configured
            // frequency string.
            int countDownTime = StringUtil.safeParseInt(NobleEmotionManager.getInstance().getSendFrequency2());
            lastSendEmotionTime = PrefUtil.instance().getLong(currentLastEmotionTimeKey());
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "show lastSendEmotionTime=%d,currentTime=%d,countDownTime=%d", lastSendEmotionTime, currentTime, countDownSeconds);
            }

            // A stored value of -1 starts a fresh countdown at once. Any other value is not
            // compared with currentTime; the choice depends only on whether this instance's
            // countdown is still running.
            if (lastSendEmotionTime == -1) {
                countDownSeconds = countDownTime;
                handler.post(countDownRunnable);
            } else {
                // Above zero the previous countdown is still going, so the tip shows the seconds
                // left instead of restarting. At zero a new countdown starts, and
                // onEmotionNotUse(true) is sent first.
                if (countDownSeconds > 0) {
                    showEmotionWindow();
                } else {
                    countDownSeconds = countDownTime;
                    ICoreManagerBase.notifyClients(IEntIdentityClient.class, "onEmotionNotUse", true);
                    handler.post(countDownRunnable);
                }
            }
            // The stored time is set to now whichever branch ran, so the next call reads this
            // send.
            lastSendEmotionTime = currentTime;
            PrefUtil.instance().putLong(currentLastEmotionTimeKey(), lastSendEmotionTime);
            emotionEnabled = true;
        } else if (type == ShowType.NOBLE_NOT) {
            if (EntIdentity.isNoble() && !EntIdentity.isExpired()) {
                emotionEnabled = true;
                removeNotUseWindow();
                ICoreManagerBase.notifyClients(IEntIdentityClient.class, "onEmotionNotUse", true);
            } else {
                showEmotionWindow();
                emotionEnabled = false;
            }
        }
    }

    /**
     * The first call inflates the layout, makes its text clickable and adds it centred to
     * parentLayout; later calls only move the existing view back on top. In both cases the not-use
     * view is made visible and the text is rebuilt from the current showType and countDownSeconds,
     * so it shows the seconds left at the moment of this call.
     */
    private void showEmotionWindow() {
        if (tipLayout == null) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "[show],come on");
            }

            tipLayout = (RelativeLayout) LayoutInflater.from(activity).inflate(com.duowan.mobile.entlive.R.layout.layout_noble_chat_emotion_window, null);
            tipTextView = (TextView) tipLayout.findViewById(com.duowan.mobile.entlive.R.id.chat_emotion_tv_other);
            // Returning true consumes long presses on the tip text, so they stop at this log line.
            tipTextView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(NobleChatEmotionTipWindow.this, "onLongClick");
                    }
                    return true;
                }
            });
            // Needed for UnderLineClickSpan to get taps; a ClickableSpan in a TextView does not
            // react without a LinkMovementMethod.
            tipTextView.setMovementMethod(LinkMovementMethod.getInstance());
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            parentLayout.addView(tipLayout, layoutParams);
        } else {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "else==[show],come on");
            }
            reattachTip();
        }
        // Looked up on each call because it lives inside tipLayout; removeNotUseWindow uses this
        // saved reference.
        notUseWindow = tipLayout.findViewById(com.duowan.mobile.entlive.R.id.noble_emotion_not_use_window);
        notUseWindow.setVisibility(View.VISIBLE);
        tipTextView.setText(buildSpannableString());
        ICoreManagerBase.notifyClients(IEntIdentityClient.class, "onEmotionNotUse", false);
    }

    /**
     * Only detaches the view and keeps tipLayout, so a later showEmotionWindow takes the reattach
     * branch and adds the same view again.
     */
    public void removeTip() {
        if (tipLayout != null) {
            parentLayout.removeView(tipLayout);
            tipRemoved = true;
        }

    }

    public boolean isTipRemoved() {
        return tipRemoved;
    }

    /**
     * notUseWindow is assigned only in showEmotionWindow, so before the tip has been shown once
     * this does nothing.
     */
    private void removeNotUseWindow() {
        if (notUseWindow != null) {
            parentLayout.removeView(notUseWindow);
        }
    }

    /**
     * Removing and re-adding puts the tip last among parentLayout's children, so it draws above
     * views added since. The view keeps its earlier layout params, so it stays centred.
     */
    public void reattachTip() {
        if (tipLayout != null) {
            parentLayout.removeView(tipLayout);
            parentLayout.addView(tipLayout);
        }
    }

    /**
     * Ticks counted by countDownRunnable since it last removed the tip; when this reaches 2 the
     * tip is taken down.
     */
    int tickCount = 0;

    /**
     * Runs once a second until countDownSeconds reaches zero. Trace for 5 seconds: run 1 drops it
     * to 4 with tickCount 1; run 2 drops it to 3 with tickCount 2; runs 3 and 5 first remove the
     * tip and reset tickCount; run 5 reaches 0; run 6 sends onEmotionNotUse(true) and stops.
     */
    private Runnable countDownRunnable = new Runnable() {
        @Override
        public void run() {
            if (tickCount == 2) {
                removeTip();
                tickCount = 0;
            }
            if (countDownSeconds == 0) {
                ICoreManagerBase.notifyClients(IEntIdentityClient.class, "onEmotionNotUse", true);
                // Also clears any other copies of this runnable still queued on the handler.
                handler.removeCallbacks(this);
            } else {
                countDownSeconds = countDownSeconds - 1;
                tickCount++;
                handler.postDelayed(this, 1000);
            }
        }
    };

    private SpannableString buildSpannableString() {
        SpannableString spannableString = null;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[buildSpannableString] mShowType.ordinal=%d", showType.ordinal());
        }

        switch (showType) {
            case NOBLE_NOT:

                // This prefix is 10 characters long, and the spans below depend on that length:
                // 0..10 is painted white and 10..end becomes the link. For an active noble nothing
                // is appended, so the clickable span covers the empty range 10..10.
                String str = "贵族表情,专享尊贵,";
                if (!EntIdentity.isNoble()) {//立即开通贵族
                    str += "开通贵族 >";
                } else if (EntIdentity.isExpired()) {//立即续费
                    str += "续费贵族 >";
                }
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "str==%s", str);
                }
                spannableString = new SpannableString(str);
                spannableString.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.white)), 0, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new UnderLineClickSpan(), 10, str.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                break;
            case SEND_FREQUENCY:
                // For 5 seconds this gives "5秒后可用"; indexOf finds 后 at index 2, so "5秒" takes
                // common_color_1 and "后可用" is white.
                String countDownStr = String.format("%d秒后可用", countDownSeconds);
                spannableString = new SpannableString(countDownStr);
                int index = countDownStr.indexOf("后");
                ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(activity.getResources().getColor(com.duowan.mobile.entlive.R.color.common_color_1));
                ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(activity.getResources().getColor(R.color.white));
                spannableString.setSpan(colorSpan1, 0, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(colorSpan2, index, countDownStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                break;
            default:
                break;

        }
        return spannableString;
    }

    /**
     * Despite the name it turns the underline off and only recolours the link text; a tap is
     * forwarded to nobleClickListener.
     */
    private class UnderLineClickSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(activity.getResources().getColor(com.duowan.mobile.entlive.R.color.common_new_color_richtop));
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(NobleChatEmotionTipWindow.this, "UnderLineClickSpan onclick");
            }
            nobleClickListener.onClick(widget);
        }
    }

    /**
     * Picks the web page from the user's state, checked in this order: not a noble, expired noble,
     * noble below level 3. Each case sends its own statistics event. For an active noble at level
     * 3 or above, href stays empty and no event is sent.
     */
    View.OnClickListener nobleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            String href = "";
            //判断下当前的状态是不是非贵族
            if (!EntIdentity.isNoble()) {
                href = EntIdentity.buildWebUrl(EntIdentity.WebEntry.open_noble,
                        ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
                        ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid,
                        ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, LoginUtil.getUid());
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic
                        (LoginUtil.getUid(), "1602", "0007");
            } else if (EntIdentity.isExpired()) {
                href = EntIdentity.buildWebUrl(
                        EntIdentity.WebEntry.channelNobleRecharge,
                        ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
                        ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid,
                        ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, LoginUtil.getUid());
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(
                        LoginUtil.getUid(), "1602", "0008");
            } else if (EntIdentity.UserNobleInfo.level < 3) {
                href = EntIdentity.buildWebUrl(EntIdentity.WebEntry.moreItemNobleGrowup,
                        ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId(),
                        ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid,
                        ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid, LoginUtil.getUid());
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(
                        LoginUtil.getUid(), "1602", "0009");
            }

            // Navigation happens only when the API manager and its NavigationUtilApi are both
            // present; otherwise the tap only sends the statistics event.
            if (CoreApiManager.getInstance() != null &&
                    null != CoreApiManager.getInstance().getApi(NavigationUtilApi.class)) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(activity, href);
            }
        }
    };

}
