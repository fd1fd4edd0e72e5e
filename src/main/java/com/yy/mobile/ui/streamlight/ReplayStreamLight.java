/*
 * Places the replay-mode stream-light gift layouts once the replay video size is known, and feeds
 * gifts into them. The size comes either from the replay core when layouts are initialised or
 * later through the onReplayVideoSize core event. The first positive size while sizePending is set
 * computes bottom offsets and adds the four layouts to the parent, and release rearms that step.
 * refreshBottomMargin builds the video site from the stored size, and tryShowGift takes queued
 * gifts before normal gifts whenever a display area is free.
 */
package com.yy.mobile.ui.streamlight;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSize;
import com.yy.mobile.ui.streamlight.giftfloat.GiftFloatManager;
import com.yy.mobile.ui.streamlight.giftfloat.GiftQueue;
import com.yy.mobile.ui.streamlight.effectAnimation.StreamLightView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.mobilelive.IMobileLiveReplayCore;

class ReplayStreamLight extends StreamLightBase {

    /**
     * Last reported screen width and video height, stored even after the layouts are added;
     * refreshBottomMargin reads them.
     */
    private float videoScreenWidth = 0;
    private float videoScreenHeight = 0;
    // true -- 尚未收到视频宽高并添加布局; release 后重置为 true
    private boolean sizePending = true;
    /**
     * Integer height-to-width quotient, so 1280 over 720 gives 1 and 405 over 720 gives 0.
     */
    private int smallScreenRatio;

    public ReplayStreamLight(FragmentManager fm) {
        maskOffsetMove = 0;
        addOffsetMove = 0;
        baseBottomOffset = 160;
        fragmentManager = fm;
    }

    @Override
    public void initLayouts(Context context, RelativeLayout parentLayout) {
        super.initLayouts(context, parentLayout);
        // Covers a size the replay core already holds before any size event arrives; otherwise the
        // layouts wait for onReplayVideoSize.
        initVideoSize();
    }

    private void initVideoSize() {
        if (ICoreManagerBase.getCore(IMobileLiveReplayCore.class) != null && ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getVideoSize() != null) {
            float width = ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getVideoSize().screenWidth;
            float height = ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getVideoSize().videoHeight;
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "wwd initVideoSize initArea width=%s,height=%s", width, height);
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "wwd screen now is landspcade = " + isExpanded);
            // The sizePending check keeps the views from being added twice if the event also
            // fires.
            if (sizePending && width > 0 && height > 0) {
                onReplayVideoSize(ICoreManagerBase.getCore(IMobileLiveReplayCore.class).getVideoSize());
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // Rearms layout creation so the next positive video size adds the views again.
        sizePending = true;
    }

    @Override
    public boolean isPlayStreamLightInfoEnabled() {
        return false;
    }

    @Override
    public void refreshBottomMargin() {
        // The site is built only once, so later calls keep the first result even if the stored
        // size changes.
        if (mediaViewSite == null) {
            mediaViewSite = new MediaVideoViewSite();
            if (ICoreManagerBase.getCore(IMobileLiveReplayCore.class) == null) {
                return;
            }
            mediaViewSite.setWidth((int) videoScreenWidth);
            mediaViewSite.setHeight((int) videoScreenHeight);

            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "wwd widht=" + videoScreenWidth + "|height=" + videoScreenHeight);
            // Returning here also keeps a zero width out of the division below.
            if (mediaViewSite.getWidth() <= 0 || mediaViewSite.getHeight() <= 0) {
                return;
            }
            // 高宽比 >= 1 时使用小屏模式
            smallScreenRatio = mediaViewSite.getHeight() / mediaViewSite.getWidth();
            if (smallScreenRatio >= 1) {
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "wwd 录播 小屏模式流光");
                mediaViewSite.setStyle(1);
                // Small-screen style sets the site's Y to 80 dp, converted to pixels for the
                // current display.
                mediaViewSite.setY((int) DensityUtil.dpToPx(80, AppConfig.getInstance().getAppContext()));
            } else {
                mediaViewSite.setStyle(0);
            }
        }
    }

    @Override
    public synchronized void tryShowGift() {
        // 在有空位的状况下，有礼物数量礼物优先显示
        GiftContainer.GiftItem giftItem = null;
        // The index is taken before any gift is chosen and is used for whichever gift wins.
        int index = findFreeAreaIndex();
        if (giftItem == null && getStreamLightModel().getGiftQueue().size() > 0) {
            // With no free area the method returns without touching the normal-gift map, so queued
            // gifts hold normal ones back until space frees up.
            if (countFreeAreas() != 0) {
                giftItem = getStreamLightModel().getGiftQueue().poll();
            } else return;
        }
        if (giftItem == null && getStreamLightModel().getNormalGiftMap().size() > 0) {
            if (countFreeAreas() != 0) {
                // Picks the first entry whose isHidden flag is false, in the map's iteration
                // order.
                for (String giftId : getStreamLightModel().getNormalGiftMap().keySet()) {
                    GiftContainer.GiftItem gift = getStreamLightModel().getNormalGiftMap().get(giftId);
                    if (!gift.isHidden) {
                        setGiftHidden(giftId, false, true);
                        giftItem = gift;
                        break;
                    }
                }
            } else return;
        }
        // 飘屏
        if (giftItem != null) {
            showGiftItem(index, giftItem);
        }
    }

    @Override
    public GiftQueue getStreamLightModel() {
        // Created lazily, so callers always get a non-null model.
        if (streamLightModel == null) {
            streamLightModel = new GiftFloatManager();
        }
        return streamLightModel;
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void setStreamLightClickListener(StreamLightView streamLightView) {
    }

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void onReplayVideoSize(MediaVideoViewSize videoSize) {
        if (videoSize != null) {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "wwd onReplayVideoSize " + videoSize.screenWidth + "|" + videoSize.videoHeight);
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "wwd screen now is landspcade = " + isExpanded);
            videoScreenWidth = videoSize.screenWidth;
            videoScreenHeight = videoSize.videoHeight;
            // Only the first positive size while pending builds the layouts; later sizes just
            // update the stored dimensions.
            if (sizePending && videoSize.screenWidth > 0 && videoSize.videoHeight > 0) {
                sizePending = false;
                RelativeLayout.LayoutParams fullSizeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                fullSizeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                screenWidth = DensityUtil.getScreenWidth(context);
                refreshBottomMargin();
                // Only the small-screen style in portrait recomputes bottomOffset; otherwise it
                // keeps its current value.
                if (mediaViewSite != null && mediaViewSite.getStyle() == 1 && !ICoreManagerBase.getCore(IMobileLiveCore.class).isLandscape()) {
                    // For example, a 1080 px screen, a Y of 240 px and a width of 360 px give 480
                    // px, which is 160 dp at density 3, so bottomOffset becomes 85.
                    int dist = screenWidth - mediaViewSite.getY() - mediaViewSite.getWidth();
                    if (!Logger2.isLogLevelAboveDebug())
                        Logger2.debug(ReplayStreamLight.this, "wwd screen=%d,width=%d", screenWidth, mediaViewSite.getWidth());
                    bottomOffset = (int) DensityUtil.pxToDp(dist, context) - 75;
                }
                // A negative offset falls back to the chat list height in dp plus 62.
                if (bottomOffset < 0) {
                    Logger2.error(ReplayStreamLight.this, "wwd 录播视频尺寸错误 bottom <0!");
                    bottomOffset = (new Double(DensityUtil.pxToDp(context.getResources().getDimensionPixelSize(R.dimen.new_chatlist_height), context))).intValue() + 17 + 45;
                }
                // The first layout sits 55 dp above the second, so an offset of 85 gives 140.
                streamLightMoveBottom = (bottomOffset + 55);
                if (parentLayout != null) {
                    parentLayout.addView(firstLayout, createLayoutParams(streamLightMoveBottom));
                    parentLayout.addView(secondLayout, createLayoutParams(bottomOffset));

                    // Both parent containers fill the parent and align to its bottom.
                    parentLayout.addView(firstParentLayout, fullSizeParams);
                    parentLayout.addView(secondParentLayout, fullSizeParams);
                }
            }
        }
    }
}
