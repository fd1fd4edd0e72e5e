/*
 * Intermediate page shown while a channel jump is resolved. onCreate reads the extras and,
 * depending on argument_type, either asks DispenseChannelCore for the channel's type or starts
 * polling the live show status of a user. The replies arrive through the @CoreEvent handlers
 * onRequestChannelType and onRequestLiveShowStatus. Each handler is guarded by its own waiting
 * flag, so only the first reply is acted on, and each cancels timeoutRunnable. Apart from the
 * reply type 2 branch, entering a channel goes through universalToChannel, which hands the ids to
 * TemplateSelector at once or after a 1.5 s delay, then closes this page; all timers share the
 * activity's handler.
 */
package com.yy.mobile.ui.ylink;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.pluginmanager.LinkChannelConstants;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.dispensechannel.IDispenseChannelClient;
import com.garvato.core.dispensechannel.DispenseChannelCore;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveInfo;
import com.garvato.core.mobilelive.MobileLiveProtocol;

import java.util.HashMap;
import java.util.Map;

/**
 * 渠道跳转的中间页
 */
public class ChannelPrepareActivity extends LiveBaseActivity implements View.OnClickListener {

    public static final int TYPE_INVALID = -1;

    public static final int TYPE_DEFAULT = 0;

    public static final int TYPE_CHANNEL = 1;   // 频道号

    public static final int TYPE_USER = 2;   // 用户 uid

    public static final String TAG = "ChannelPrepareActivity";

    private View exitView;

    private View bgLayout;

    private ImageView loadingImage;

    private String channelId; // 频道号cid

    private String subChannelId;

    private long uid;

    /**
     * Extra key/value pairs forwarded to TemplateSelector; created lazily and tagged with the key
     * ChannelPrepareActivity before each jump, so it may be null until then.
     */
    private HashMap<String, String> extendInfo;

    /**
     * True from the start of live status polling until the first onRequestLiveShowStatus reply; it
     * both keeps the poll loop alive and gates that handler.
     */
    private boolean waitingLiveStatus = false;

    /**
     * True only in the TYPE_CHANNEL path while the channel type reply is awaited; cleared on the
     * first matching reply.
     */
    private boolean waitingChannelType = false;

    /**
     * Source label read from argument_from and forwarded unchanged with each jump.
     */
    private String fromSource;

    /**
     * Most recently scheduled delayed jump, kept so it can be removed before rescheduling or on
     * close; null until universalToChannel schedules one.
     */
    private UniversalToChannelRunnable universalToChannelRunnable;

    private Runnable liveStatusPollRunnable = new Runnable() {
        @Override
        public void run() {
            // Re-posts itself every 3000 ms while the flag holds, so one query goes out
            // immediately and then one every 3 s, until a reply clears waitingLiveStatus or
            // onDestroy clears the handler.
            if (waitingLiveStatus) {
                IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
                mobileLiveCore.queryLiveShowStatus(uid);
                getHandler().postDelayed(this, 3000);
            }
        }
    };

    /**
     * Fires 10 s after a request unless a reply removed it, then enters the channel with the
     * parsed ids, no uid and template "0". It acts only when channelId is set, so in the TYPE_USER
     * path, where channelId stays null, it does nothing and polling goes on.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            Logger2.info(TAG, "mUniversalToChannelTimeOutRunnable cid : " + channelId + " scid: " + subChannelId);
            if (!TextUtils.isEmpty(channelId)) {
                if (extendInfo == null) {
                    extendInfo = new HashMap<>();
                }
                extendInfo.put("ChannelPrepareActivity", "ChannelPrepareActivity");
                universalToChannel(StringUtil.safeParseLong(channelId), StringUtil.safeParseLong(subChannelId), 0, fromSource, "0", extendInfo);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_channeltemplate_prepare);

        // Extras take priority; the saved state bundle is read only when the intent carries no
        // extras.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = savedInstanceState;
        }

        if (bundle != null) {
            fromSource = bundle.getString("argument_from");
            // getInt returns 0 for a missing key, which lands in the default branch and only logs.
            int type = bundle.getInt("argument_type");
            // The instanceof test keeps a value of another type away from the cast; on any failure
            // extendInfo stays null.
            if (bundle.getSerializable("argument_extendInfo") != null
                    && bundle.getSerializable("argument_extendInfo") instanceof HashMap) {
                try {
                    extendInfo = (HashMap) bundle.getSerializable("argument_extendInfo");
                } catch (Throwable e) {
                    extendInfo = null;
                    Logger2.error(TAG, e);
                }
            }
            switch (type) {
                case TYPE_CHANNEL:
                    waitingChannelType = true;
                    channelId = bundle.getString("argument_cid");
                    // A missing scid key is sent as "0".
                    if (bundle.containsKey("argument_scid")) {
                        subChannelId = bundle.getString("argument_scid");
                    } else {
                        subChannelId = "0";
                    }
                    Logger2.info(TAG, "onCreate type " + type + " cid = " + channelId + " scid = " + subChannelId);
                    // The reply arrives in onRequestChannelType; if none comes within 10 s, the
                    // timeout posted below enters the channel anyway.
                    ICoreManagerBase.getCore(DispenseChannelCore.class).requestChannelType(channelId, subChannelId, null);
                    // Removing before posting keeps at most one pending timeout.
                    getHandler().removeCallbacks(timeoutRunnable);
                    getHandler().postDelayed(timeoutRunnable, 10000);
                    break;
                case TYPE_USER:
                    uid = bundle.getLong("argument_uid");
                    Logger2.info(TAG, "onCreate type " + type + " uid = " + uid);
                    startLiveStatusPolling();
                    break;
                default:
                    Logger2.info(TAG, "onCreate type " + type);
                    break;
            }
        }
        initViews();
        bindListeners();
    }

    /**
     * Both runnables are removed before posting, so repeated calls never run two poll loops or two
     * timeouts.
     */
    private void startLiveStatusPolling() {
        waitingLiveStatus = true;
        getHandler().removeCallbacks(liveStatusPollRunnable);
        getHandler().post(liveStatusPollRunnable);
        getHandler().removeCallbacks(timeoutRunnable);
        getHandler().postDelayed(timeoutRunnable, 10000);
    }

    @Override
    protected void onPrepareExtra() {
    }

    private void initViews() {
        exitView = findViewById(R.id.iv_exit);
        bgLayout = findViewById(R.id.layout_bg);
        loadingImage = (ImageView) findViewById(R.id.yylogo_loading);
        // The drawable is cast to AnimationDrawable and started, so the resource must be an
        // animation list.
        setLoadingDrawable(getResources().getDrawable(com.garvato.liveapi.R.drawable.mediavideobase_progress_drawable_new));
        if (loadingImage != null && loadingImage.getDrawable() != null) {
            ((AnimationDrawable) loadingImage.getDrawable()).start();
        }
    }

    private void bindListeners() {
        exitView.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeCallbacksAndMessages(null) also drops the poll runnable and anything else posted
        // on this handler.
        getHandler().removeCallbacks(timeoutRunnable);
        getHandler().removeCallbacks(universalToChannelRunnable);
        getHandler().removeCallbacksAndMessages(null);
        if (loadingImage != null && loadingImage.getDrawable() != null) {
            ((AnimationDrawable) loadingImage.getDrawable()).stop();
        }
        bgLayout = null;
        exitView = null;
        loadingImage = null;
    }

    /**
     * Handles the channel type reply. Type 1 enters the channel with the reply's uid, type 2
     * redirects to reTopCid/reSubCid, and any other type enters with the template id from the
     * reply. Inside this method, uid and extendInfo without this. refer to the reply's parameters,
     * which shadow the fields.
     */
    @CoreEvent(coreClientClass = IDispenseChannelClient.class)
    public void onRequestChannelType(String topCid, String subCid, String reTopCid, String reSubCid, int type, long uid, Map<String, String> extendInfo) {
        Logger2.info(TAG, "receive requestChannelType topCid:" + topCid + ",subCid:" + subCid + ",reTopCid:" + reTopCid + ",reSubCid:" + reSubCid + ",type:" + type + ",uid:" + uid + ",cid: " + channelId + ",scid: " + subChannelId + " extendInfo:" + extendInfo);
        // Only the first reply to this page's requestChannelType is handled. The flag is cleared
        // before the validity checks, so duplicate or late events return here.
        if (!waitingChannelType) {
            Logger2.info(TAG, "query_channel_type_receive = " + waitingChannelType);
            return;
        }
        // The request is sent with "" for a null id, and the answer names the ids as sent.
        if (!TextUtils.equals(topCid, channelId == null ? "" : channelId)
                || !TextUtils.equals(subCid, subChannelId == null ? "" : subChannelId)) {
            return;
        }
        // From here the reply is consumed, so the timeout cannot fire a second jump, even when the
        // page turns out to be invalid or not resumed.
        getHandler().removeCallbacks(timeoutRunnable);
        waitingChannelType = false;
        if (!isActivityValid()) {
            Logger2.info(TAG, "checkActivityValid");
            return;
        }
        // A reply arriving while the page is not resumed is consumed without a jump or a close.
        if (!isActivityResumed()) {
            Logger2.info(TAG, "isResume");
            return;
        }
        switch (type) {
            // Listed first, but it matches only types other than 1 and 2. Example: type 0 with
            // template_id "5" in the reply's extendInfo enters the stored ids with template "5";
            // without that key the template is "0".
            default:
                long sid = StringUtil.safeParseLong(channelId);
                long ssid = StringUtil.safeParseLong(subChannelId);
                String templateIdStr = "0";
                if (extendInfo != null && extendInfo.containsKey("template_id")) {
                    templateIdStr = extendInfo.get("template_id");
                    Logger2.info(TAG, "receive requestChannelType template_id =" + templateIdStr);
                }
                if (this.extendInfo == null) {
                    this.extendInfo = new HashMap<>();
                }
                this.extendInfo.put("ChannelPrepareActivity", "ChannelPrepareActivity");
                universalToChannel(sid, ssid, 0, fromSource, templateIdStr, this.extendInfo);
                break;
            case 1:
                // This is the reply's uid, not the field; 0 shows the not-exist toast and closes
                // the page.
                if (uid != 0) {
                    if (this.extendInfo == null) {
                        this.extendInfo = new HashMap<>();
                    }
                    this.extendInfo.put("ChannelPrepareActivity", "ChannelPrepareActivity");
                    universalToChannel(StringUtil.safeParseLong(channelId), StringUtil.safeParseLong(subChannelId), uid, fromSource,
                            LinkChannelConstants.getTemplataIdFromLChannelType(LinkChannelConstants.LinkChannelType.MOBILE_LIVE),
                            this.extendInfo);
                } else {
                    showToast(getResources().getString(R.string.str_channel_not_exist));
                    closeActivity();
                }
                break;
            case 2:
                // Type 2 targets the returned reTopCid/reSubCid rather than the requested ids, and
                // it jumps only when the reply carries a non-empty shoupinId.
                long longReTopCid = StringUtil.safeParseLong(reTopCid);
                long longReSubCid = StringUtil.safeParseLong(reSubCid);
                String shoupinId = "";
                if (extendInfo != null) {
                    shoupinId = extendInfo.get("shoupinId");
                }
                if (!TextUtils.isEmpty(shoupinId)) {
                    TemplateSelector.getInstance().universalToChannel(this, longReTopCid, longReSubCid, "手游语音", "0", null);
                } else {
                    showToast(getResources().getString(R.string.str_channel_not_exist));
                }
                // The page closes in both outcomes of this branch.
                closeActivity();
                break;
        }
    }

    /**
     * Handles the live show status reply for TYPE_USER. After the timeout and error checks, it
     * enters info.cid as both sid and ssid, with the stored uid and the mobile live template. Each
     * error branch shows a toast and returns without calling closeActivity.
     */
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onRequestLiveShowStatus(int resultCode, MobileLiveInfo info) {
        if (!waitingLiveStatus) {
            return;
        }
        // Clearing the flag also ends the poll loop at its next run.
        getHandler().removeCallbacks(timeoutRunnable);
        waitingLiveStatus = false;
        Logger2.info(TAG, "onRequestLiveShowStatus result:" + resultCode + ", info:" + info + " @" + hashCode());
        if (!isActivityValid()) {
            Logger2.info(TAG, "checkActivityValid");
            return;
        }

        if (resultCode == MobileLiveProtocol.LiveShowStatusRsp.TIMEOUT) {
            ToastUtils.showToast("进入直播超时，请稍后重试");
            return;
        }
        
        // The checks run in this order. For example, Unknown or Failed with cid 0 and anchorUid 0
        // gets the unknown toast before the general zero check, while LiveEnd with cid 0 and
        // anchorUid 7 gets the ended toast.
        if (info != null && (info.state == MobileLiveInfo.State.Unknown || info.state == MobileLiveInfo.State.Failed) && info.cid == 0 && info.anchorUid == 0) {
            ToastUtils.showToast("未知直播间，请稍后重试");
            return;
        }

        if (info != null && info.state == MobileLiveInfo.State.LiveEnd && info.cid == 0) {
            ToastUtils.showToast("直播间已经结束");
            return;
        }

        // Catches a null info and any remaining case where both ids are zero; past this point, at
        // least one of cid and anchorUid is non-zero.
        if (info == null || (info.cid == 0 && info.anchorUid == 0)) {
            ToastUtils.showToast("直播间异常，请稍后重试");
            return;
        }

        if (this.extendInfo == null) {
            this.extendInfo = new HashMap<>();
        }
        this.extendInfo.put("ChannelPrepareActivity", "ChannelPrepareActivity");
        universalToChannel(info.cid, info.cid, uid, fromSource,
                LinkChannelConstants.getTemplataIdFromLChannelType(LinkChannelConstants.LinkChannelType.MOBILE_LIVE),
                this.extendInfo);
    }

    /**
     * Removes any earlier scheduled jump first, so only the latest arguments are used. While
     * TemplateSelector reports a pending delay, the jump is deferred 1500 ms through
     * UniversalToChannelRunnable and the page stays open; otherwise it jumps at once and closes.
     */
    public void universalToChannel(long sid, long ssid, long uid, String fromSource, String templateId, HashMap<String, String> extendInfo) {
        getHandler().removeCallbacks(universalToChannelRunnable);
        if (TemplateSelector.getInstance().getDelayPending()) {
            universalToChannelRunnable = new UniversalToChannelRunnable(sid, ssid, uid, fromSource, templateId, extendInfo);
            getHandler().postDelayed(universalToChannelRunnable, 1500);
        } else {
            Logger2.info(TAG, "universalToChannel sid:" + sid + ", ssid:" + ssid + " uid:" + uid + " from:" + fromSource + " templateId:" + templateId + " extendInfo:" + extendInfo);
            TemplateSelector.getInstance().universalToChannelWithUid(this, sid, ssid, uid, fromSource, templateId, extendInfo);
            closeActivity();
        }
    }

    /**
     * Holds the jump arguments captured when the deferred jump was scheduled.
     */
    private class UniversalToChannelRunnable implements Runnable {
        long sid;
        long ssid;
        long uid;
        String fromSource;
        String templateId;
        HashMap<String, String> extendInfo;

        UniversalToChannelRunnable(long sid, long ssid, long uid, String fromSource, String templateId, HashMap<String, String> extendInfo) {
            this.sid = sid;
            this.ssid = ssid;
            this.extendInfo = extendInfo;
            this.uid = uid;
            this.fromSource = fromSource;
            this.templateId = templateId;
        }

        @Override
        public void run() {
            // The pending flag is cleared rather than checked again, so the deferred jump goes
            // through after a single delay.
            TemplateSelector.getInstance().setDelayPending(false);
            Logger2.info(TAG, "universalToChannel UniversalToChannelRunnable sid:" + sid + ", ssid:" + ssid + " uid:" + uid + " from:" + fromSource + " templateId:" + templateId + " extendInfo:" + extendInfo);
            TemplateSelector.getInstance().universalToChannelWithUid(ChannelPrepareActivity.this, sid, ssid, uid, fromSource, templateId, extendInfo);
            closeActivity();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_exit) {
            overridePendingTransition(com.garvato.liveapi.R.anim.fade_in, com.garvato.liveapi.R.anim.fade_out);
            closeActivity();
        }
    }

    /**
     * Removes the deferred jump and the timeout so neither fires after finish;
     * overridePendingTransition(0, 0) turns off the close animation. Any error is logged, not
     * thrown.
     */
    public void closeActivity() {
        try {
            getHandler().removeCallbacks(universalToChannelRunnable);
            getHandler().removeCallbacks(timeoutRunnable);
            finish();
            overridePendingTransition(0, 0);
        } catch (Throwable e) {
            Logger2.error(TAG, e);
        }
    }

    /**
     * Clears any view animation and shows the image before swapping the drawable; it does nothing
     * before initViews has found the view or after onDestroy.
     */
    public final void setLoadingDrawable(Drawable drawable) {
        if (loadingImage != null) {
            loadingImage.clearAnimation();
            loadingImage.setVisibility(View.VISIBLE);
            loadingImage.setImageDrawable(drawable);
        }
    }
}
