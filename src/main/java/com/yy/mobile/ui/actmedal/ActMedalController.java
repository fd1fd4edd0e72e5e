/*
 * Tracks which user holds the top mic in the current channel and shows that user's activity medal.
 * start registers this object for core events, registers the medal core class if needed and, when
 * already in a channel, requests the medal for the top mic uid. The mic and channel event handlers
 * update currentMicUid, hide the shown grade when the top mic changes or the queue empties, and
 * request the medal again. onActMedalInfoRsp filters the reply by template id, then shows the
 * image from cache or after an asynchronous load. stop clears started, so loads that finish
 * afterwards are dropped.
 */
package com.yy.mobile.ui.actmedal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.actmedal.core.IActMedalClient;
import com.yy.mobile.ui.actmedal.core.ActMedalCoreImpl;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.programinfo.uicore.AuthVManager;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.TaskProtocol;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.micinfo.IChannelMicClient;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 活动徽章控制类
 */
public class ActMedalController {
    private static final String TAG = "ActMedalController";

    private Context context;

    /**
     * One image view reused for every medal shown; it is only created in start, so start must run
     * before any medal reply is handled.
     */
    private RecycleImageView medalImageView;

    /**
     * Uid on top mic, or 0 when the mic queue is empty; compared with each new top uid to skip
     * repeat requests, and captured by image loads to discard stale results.
     */
    private long currentMicUid;

    /**
     * True between start and stop; the image callback checks it before touching the view.
     */
    private boolean started;

    public void start(Context context) {
        this.context = context;
        started = true;
        medalImageView = new RecycleImageView(context);
        // Registering before the requests below lets this object receive their replies through its
        // annotated methods.
        ICoreManagerBase.addClient(this);
        // Registering only when absent means calling start again does not register the core class
        // twice.
        if (!CoreFactory.hasRegisteredCoreClass(ActMedalCore.class)) {
            CoreFactory.registerCoreClass(ActMedalCore.class, ActMedalCoreImpl.class);
        }

        // Outside a channel nothing is requested here; onJoinChannelSuccess requests the medal
        // after a later join.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            currentMicUid = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
            ICoreManagerBase.getCore(ActMedalCore.class).requestShowedMedal(currentMicUid);
            // Only start also queries the top mic user's full medal info, as a one-element Uint32
            // list.
            List<Uint32> listUids = new ArrayList<Uint32>();
            listUids.add(new Uint32(currentMicUid));
            ICoreManagerBase.getCore(UserMedalCore.class).queryUserMedalInfo(listUids, TaskProtocol.MEDAL_TYPE.MOB_DATA_ALL);
        }
    }

    @CoreEvent(library = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo info) {
        // Unlike the mic handlers, this neither hides the current grade nor compares with the
        // previous uid.
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            currentMicUid = ICoreManagerBase.getChannelLinkCore().getTopMicUid();
            ICoreManagerBase.getCore(ActMedalCore.class).requestShowedMedal(currentMicUid);
        }
    }

    /**
     * currentMicUid and the image view are kept; a pending load sees started false and does not
     * show its bitmap.
     */
    public void stop() {
        started = false;
        ICoreManagerBase.removeClient(this);
    }

    @CoreEvent(library = IChannelMicClient.class)
    public void onAudienceQueryTopMicInfo(List<MicTopInfo> micTopInfos) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onAudienceQueryTopMicInfo");
        }
        // Only the first entry counts as the top mic. With currentMicUid 5, a list [5, 9] does
        // nothing, while [9, 5] hides the grade and requests the medal for 9.
        if (micTopInfos != null && micTopInfos.size() > 0) {
            MicTopInfo micTopInfo = micTopInfos.get(0);
            if (micTopInfo.uid != currentMicUid) {
                // TopMic uid 改变时，清除前一个TopMic获得的徽章
                ICoreManagerBase.getCore(AuthVManager.class).hideNobleGrade();
                currentMicUid = micTopInfo.uid;
                ICoreManagerBase.getCore(ActMedalCore.class).requestShowedMedal(currentMicUid);
            } else {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "topMic uid didn't change, do nothing");
                }
            }

        } else {
            // Resetting to 0 makes the next non-empty list count as a change, even if it has the
            // same uid as before.
            currentMicUid = 0;
            ICoreManagerBase.getCore(AuthVManager.class).hideNobleGrade();
        }
    }

    @CoreEvent(library = IChannelLinkClient.class)
    public void updateCurrentChannelMicQueue(List<Long> currentChannelMicQueue, long currentUid,
            long secondaryTopic, boolean needMedal) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "updateCurrentChannelMicQueue");
        }
        // Same rule as onAudienceQueryTopMicInfo, so whichever event arrives first triggers the
        // request and the other sees no change.
        if (currentChannelMicQueue != null && currentChannelMicQueue.size() > 0) {
            long topMicUid = currentChannelMicQueue.get(0);
            if (topMicUid != currentMicUid) {
                currentMicUid = topMicUid;
                ICoreManagerBase.getCore(AuthVManager.class).hideNobleGrade();
                ICoreManagerBase.getCore(ActMedalCore.class).requestShowedMedal(currentMicUid);
            }
        } else {
            currentMicUid = 0;
            ICoreManagerBase.getCore(AuthVManager.class).hideNobleGrade();
        }

        // The medal info for secondaryTopic is queried only when it is positive, differs from
        // currentUid and needMedal is set; secondaryTopic 0 skips it.
        if (secondaryTopic > 0 && currentUid != secondaryTopic && needMedal) {
            List<Uint32> listUids = new ArrayList<>();
            listUids.add(new Uint32(secondaryTopic));
            ICoreManagerBase.getCore(UserMedalCore.class).queryUserMedalInfo(listUids, TaskProtocol.MEDAL_TYPE.MOB_DATA_ALL);
        }
    }

    /**
     * Handles a medal reply holding at most one map; an empty list leaves url null, so nothing is
     * shown.
     */
    @CoreEvent(library = IActMedalClient.class)
    public void onActMedalInfoRsp(List<Map<String, String>> entity) {
        //  如果返回的队列大于1就直接返回
        if (entity.size() > 1) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "server return more than 1 result,return!");
            }
            return;
        }

        String url = null;
        String start = "0";
        String templateID = "";
        //  循环解析从服务器得到的查询结果
        for (Map<String, String> map : entity) {
            url = map.get("url");
            start = map.get("start");
            // A missing showtype becomes "", which is not "0", so it goes through the template
            // filters like any non-matching id.
            templateID = map.get("showtype") != null ? map.get("showtype") : "";
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "onActMedalInfoRsp [ actMedalUrl =" + url + "; alive =" + start + ";templateID ="
                    + templateID + "]");
        }

        // Template id "0" bypasses both filters. With businessId "mobilelive", showtype "2"
        // returns here and "1" passes; any other businessId passes every id.
        if (TemplateConfigHolder.getInstance().getTemplateConfig() != null && !templateID.equals("0")) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "CurrentTemplateID = " + TemplateConfigHolder.getInstance().getTemplateConfig().businessId);
            }
            if ("mobilelive".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId) && !templateID.equals("1")) {
                //  如果此模板ID不是1的话就强制返回
                return;
            } else if ("entertainment".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId) && !templateID.equals("2")) {
                //  如果此模板ID不是2的话就强制返回
                return;
            }
        }
        // When the logged-in user is on mobile live, only ids "0" and "1" get past this check.
        if (ICoreManagerBase.getCore(IMobileLiveCore.class).isLoginUserMobileLive() && !templateID.equals("0")) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "isLoginUserMobileLive");
            }
            if (!templateID.equals("1")) {
                //  如果此模板ID不是1的话就强制返回
                return;
            }
        }

        // The medal is shown only when a url is present and start is "1"; any other start value
        // shows nothing and leaves the current grade as it is.
        if (url != null && start.equals("1")) {
            BitmapDrawable iconDrawable = ImageLoader.getCachedDrawable(url);
            if (iconDrawable != null) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "Load the cache Image!");
                }
                medalImageView.setImageDrawable(iconDrawable);
                ICoreManagerBase.getCore(AuthVManager.class).showNobleGrade(medalImageView);
                // The size of 40 by 117 dp is set only if the view already has layout params; at
                // density 2 that gives 80 by 234 pixels.
                ViewGroup.LayoutParams layoutParams = medalImageView.getLayoutParams();
                if (layoutParams != null) {
                    layoutParams.height = (int) DensityUtil.dpToPx(40, context);
                    layoutParams.width = (int) DensityUtil.dpToPx(117, context);
                    medalImageView.setLayoutParams(layoutParams);
                }
            } else {
                // The callback holds the view only weakly, so a pending load does not keep it
                // alive.
                WeakReference<RecycleImageView> weakReference = new WeakReference<>(medalImageView);
                // The placeholder goes into the view at once, but showNobleGrade is only called
                // once the real bitmap arrives.
                ImageLoader.loadResource(R.drawable.xunzhang_default_bitmap, medalImageView, ImageOptions.defaultOptions());

                final String finalUrl = url;
                // The uid at request time is kept so a bitmap arriving after the top mic changed
                // is dropped: a load started for uid 5 is ignored if currentMicUid is 9 by then.
                final long requestMicUid = currentMicUid;
                ImageLoader.loadBitmap(AppConfig.getInstance().getAppContext(), url, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onResponse(Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getAppContext().getResources(), bitmap);
                            // The drawable is cached before the checks below, so it is stored even
                            // when it ends up not shown.
                            ImageLoader.cacheDrawable(finalUrl, drawable);
                            ImageLoader.cacheDrawableWithOptions(finalUrl, drawable, ImageOptions.defaultOptions());
                            RecycleImageView target = weakReference.get();
                            // All three conditions must hold: the view still exists, stop has not
                            // been called, and the top mic is unchanged.
                            if (target != null && started && requestMicUid == currentMicUid) {
                                target.setImageDrawable(drawable);
                                if (!Logger2.isLogLevelAboveDebug()) {
                                    Logger2.debug(TAG, "loadImage onResponse!");
                                }
                                ICoreManagerBase.getCore(AuthVManager.class).showNobleGrade(target);
                                ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
                                if (layoutParams != null) {
                                    layoutParams.height = (int) DensityUtil.dpToPx(40, target.getContext());
                                    layoutParams.width = (int) DensityUtil.dpToPx(117, target.getContext());
                                    target.setLayoutParams(layoutParams);
                                }
                            }
                        }
                    }

                    // Load errors are ignored; the placeholder stays in the view and the grade is
                    // not shown.
                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        }
    }

}
