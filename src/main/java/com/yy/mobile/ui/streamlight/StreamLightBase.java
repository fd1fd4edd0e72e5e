/*
 * Drives two stacked on-screen slots that play queued gift effects, where slot 0 sits 55 dp above
 * slot 1. A gift queue supplied by the subclass reports arrivals through giftFlashListener. The
 * first arrival lazily builds both StreamLightView slots, and later arrivals or finished
 * animations call tryShowGift, which subclasses implement, whenever areaStateArray shows a free
 * slot. Vertical placement is recomputed from bottomOffset by setExpanded and
 * updateLayoutPositions. initLayouts must run before any gift arrives, because createStreamLights
 * and release use the context and layouts it sets.
 */
package com.yy.mobile.ui.streamlight;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.ui.streamlight.giftfloat.GiftQueue;
import com.yy.mobile.ui.streamlight.giftfloat.ReplayGiftFloatProxy;
import com.yy.mobile.ui.streamlight.effectAnimation.StreamLightView;
import com.yy.mobile.ui.widget.comble.ComboGiftView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.KnightBadgeManager;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.pluginsconfig.PluginPropertyKey;
import com.garvato.core.pluginsconfig.PluginConfigCore;

import java.util.HashMap;

/**
 * 流光基类
 */
public abstract class StreamLightBase implements StreamLightListener2 {

    protected Context context;
    public FragmentManager fragmentManager;

    /**
     * Left margin in dp, rewritten by createLayoutParams on every call: maskOffsetMove when
     * expanded, MARGIN_STEP_SMALL otherwise.
     */
    protected int leftMargin = 5;
    /**
     * Bottom position in dp of slot 1; slot 0 is placed 55 dp higher by updateLayoutPositions.
     */
    protected int bottomOffset;

    protected static final int MARGIN_STEP_SMALL = 5;
    protected static final int MARGIN_STEP_LARGE = 55;
    protected static final int PORTRAIT_OFFSET_LARGE = 65;
    protected static final int PORTRAIT_OFFSET_SMALL = 75;

    protected RelativeLayout firstParentLayout;
    protected RelativeLayout secondParentLayout;
    protected LinearLayout firstLayout;
    protected LinearLayout secondLayout;

    /**
     * Indexed by a single decimal digit 0–9, so callers must split a number into digits first.
     */
    public static int[] COMBO_VIP_ICONS = {R.drawable.combo_vip_0, R.drawable.combo_vip_1,
            R.drawable.combo_vip_2, R.drawable.combo_vip_3,
            R.drawable.combo_vip_4, R.drawable.combo_vip_5,
            R.drawable.combo_vip_6, R.drawable.combo_vip_7,
            R.drawable.combo_vip_8, R.drawable.combo_vip_9};

    public static int COMBO_VIP_PLUS_ICON = R.drawable.combo_vip_plus;

    public static int[] WHITE_NUMBER_ICONS = {R.drawable.streamlight_white_0, R.drawable.streamlight_white_1,
            R.drawable.streamlight_white_2, R.drawable.streamlight_white_3,
            R.drawable.streamlight_white_4, R.drawable.streamlight_white_5,
            R.drawable.streamlight_white_6, R.drawable.streamlight_white_7,
            R.drawable.streamlight_white_8, R.drawable.streamlight_white_9};

    public static int[] VIP_NUMBER_ICONS = {R.drawable.streamlight_vip_0, R.drawable.streamlight_vip_1,
            R.drawable.streamlight_vip_2, R.drawable.streamlight_vip_3,
            R.drawable.streamlight_vip_4, R.drawable.streamlight_vip_5,
            R.drawable.streamlight_vip_6, R.drawable.streamlight_vip_7,
            R.drawable.streamlight_vip_8, R.drawable.streamlight_vip_9};

    public static int[] BACKGROUND_ICONS = { R.drawable.streamlight_0_bg, R.drawable.streamlight_1_bg,
            R.drawable.streamlight_2_bg, R.drawable.streamlight_3_bg,
            R.drawable.streamlight_4_bg, R.drawable.streamlight_5_bg,
            R.drawable.streamlight_6_bg};

    /**
     * Entry 0 is 0, not a drawable id, so index 0 must not be passed to a setter expecting a
     * resource.
     */
    public static int[] LOW_PHONE_BACKGROUND_ICONS = {0, R.drawable.streamlight_low_phone_1_bg,
            R.drawable.streamlight_low_phone_2_bg, R.drawable.streamlight_low_phone_3_bg,
            R.drawable.streamlight_low_phone_4_bg, R.drawable.streamlight_low_phone_5_bg,
            R.drawable.streamlight_low_phone_6_bg};

    /**
     * Same layout as LOW_PHONE_BACKGROUND_ICONS: entry 0 is 0 rather than a drawable id.
     */
    public static int[] EFFECT_ICONS = {0, R.drawable.streamlight_1_effect,
            R.drawable.streamlight_2_effect, R.drawable.streamlight_3_effect,
            R.drawable.streamlight_4_effect, R.drawable.streamlight_5_effect,
            R.drawable.streamlight_6_effect};

    protected StreamLightView firstStreamLight;
    protected StreamLightView secondStreamLight;
    protected int streamLightMoveBottom;

    /**
     * Keys 0 and 1 map to firstStreamLight and secondStreamLight; it stays empty until
     * createStreamLights runs, so get(0) returns null before the first gift.
     */
    protected HashMap<Integer, StreamLightView> streamLightMap;

    protected MediaVideoViewSite mediaViewSite;

    /**连击控件*/
    protected ComboGiftView comboBarView;

    protected GiftQueue streamLightModel;

    protected ViewGroup parentLayout = null;
    protected boolean isExpanded = false;

    /** 是否有流光内容到达，需要展示**/
    protected boolean isGiftShown = false;
    /**
     * Guards the lazy one-time creation in onFirstGiftQueued; release sets it back to true.
     */
    protected boolean isFirstShow = true;

    protected int freeAreaCount = 0;
    /**有空闲流光位置下标(0或1)*/
    protected int freeAreaIndex = -1;
    /**有流光的位置下标(0或1)*/
    protected int occupiedAreaIndex = -1;
    protected boolean isSelfGiftFirstArea = false;
    protected boolean isSelfGiftSecondArea = false;

    protected int baseBottomOffset = 125;
    protected final int extraOffsetA = 45, extraOffsetB = 17;

    protected int maskOffsetMove = 10;
    protected int addOffsetMove = 41;
    protected int screenWidth = 0;

    /**
     * Slot occupancy shared by reference with both StreamLightView instances; 0 means the slot is
     * free, and countFreeAreas and findFreeAreaIndex read it.
     */
    protected int[] areaStateArray = {0, 0};
    protected boolean isAreaLocked = false;
    /**是否允许登录Tip显示*/
    protected boolean isLoginTipEnabled = false;

    /**
     * Extra dp added to every bottom margin, read once from plugin config with a default of 0.
     */
    protected int extendMarginBottom = 0;

    public StreamLightBase() {
        streamLightMap = new HashMap<>();
        // getStreamLightModel is abstract, so the subclass decides which queue feeds this
        // instance; a null queue leaves the listener unattached and no gifts arrive.
        streamLightModel = getStreamLightModel();
        if (streamLightModel != null) {
            streamLightModel.setQueueListener(giftFlashListener);
        }
        ICoreManagerBase.addClient(this);

        extendMarginBottom = (Integer) ICoreManagerBase.getCore(PluginConfigCore.class).getPluginProperty(PluginPropertyKey.StreamLight.getKey(), 0);
        Logger2.info(this,"amy extendMarginBottom="+extendMarginBottom);
    }

    /**
     * Must be called before the first gift arrives, because createStreamLights adds views to the
     * layouts created here.
     */
    public void initLayouts(Context context, RelativeLayout parentLayout) {
        this.context = context;
        //默认初始化为底层
        bottomOffset = (int) DensityUtil.px2dip(context.getResources().getDimensionPixelSize(R.dimen.new_chatlist_height), context) + extraOffsetB + extraOffsetA;
        this.parentLayout = parentLayout;
        firstParentLayout = new RelativeLayout(context);
        secondParentLayout = new RelativeLayout(context);
        firstLayout = new LinearLayout(context);
        secondLayout = new LinearLayout(context);
    }

    /**
     * Tears down in this order: stop each slot, reset layout state, drop this instance from the
     * factory cache so the next getStreamLight builds a new one, then detach from core events and
     * stop the queue; context must still be set from initLayouts.
     */
    public void release() {
        isGiftShown = false;
        isFirstShow = true;
        // Map keys are 0 and 1, so iterating by index up to size reaches both slots.
        for (int i = 0; i < streamLightMap.size(); i++) {
            streamLightMap.get(i).release();
        }
        streamLightMap.clear();
        firstLayout = null;
        secondLayout = null;
        bottomOffset = (int) DensityUtil.px2dip(context.getResources().getDimensionPixelSize(R.dimen.new_chatlist_height), context) + extraOffsetB + extraOffsetA;
        leftMargin = MARGIN_STEP_SMALL;
        isExpanded = false;
        areaStateArray[0] = 0;
        areaStateArray[1] = 0;
        StreamLightFactory.removeStreamLight(this);
        getStreamLightModel().onResume();
        if (giftFlashListener != null)
            giftFlashListener = null;
        ICoreManagerBase.removeClient(this);
        getStreamLightModel().onStop();

    }

    public abstract void pause();

    public abstract void resume();

    /**
     * Empty here; subclasses supply the logic that pulls the next gift into a free slot.
     */
    public synchronized void tryShowGift() {

    }

    public void setAreaLocked(boolean locked) {
        isAreaLocked = locked;
    }

    public void setLoginTipEnabled(boolean enabled) {
        isLoginTipEnabled = enabled;
    }

    public abstract GiftQueue getStreamLightModel();

    /**
     * 寻找空闲流光位置
     * @return 0 or 1，从未找到时为 -1
     */
    protected int findFreeAreaIndex() {
        for (int i = 0; i < 2; i++) {
            if (areaStateArray[i] == 0) {
                freeAreaIndex = i;
            }
        }
        freeAreaIndex = (freeAreaIndex < 0) ? -1 : freeAreaIndex;
        return freeAreaIndex;
    }

    /**
     * 查找有空闲流光位置数
     */
    protected int countFreeAreas() {
        freeAreaCount = 0;
        for (int i = 0; i < 2; i++) {
            if (areaStateArray[i] == 0) {
                freeAreaCount++;
            }
        }
        return freeAreaCount;
    }

    /**
     * 显示登录提示
     */
    protected void showLoginTip() {
        // Combo button is placed 100 when expanded and 60 otherwise; its click runs the combo only
        // for logged-in users and opens the login dialog for others.
        if (isLoginTipEnabled) {
            if (isExpanded) {
                StreamLightManager.getInstance().showCombo(0, 100, parentLayout);
            } else {
                StreamLightManager.getInstance().showCombo(0, 60, parentLayout);
            }

            StreamLightManager.getInstance().setComboClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (LoginUtil.isLogined()) {
                        KnightBadgeManager.getInstance().onComboHit();
                        ICoreManagerBase.getCore(GiftCore.class).onComboClick();
                    } else {
                        if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                            CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText
                                    ((Activity) context, "请先登录");
                        }
                    }
                }
            });
        }
    }

    /**
     * Result is true when the gift in slot 0 was sent by the logged-in user, and is stored in
     * isSelfGiftFirstArea.
     */
    protected boolean isSelfGiftFirstArea() {
        boolean isSelf = false;
        //第一个流光
        if (streamLightMap.get(0) != null && streamLightMap.get(0).getGiftItem() != null) {
            if (streamLightMap.get(0).getGiftItem().fromUid == LoginUtil.getUid()) {
                isSelf = true;
            }
        }
        isSelfGiftFirstArea = isSelf;
        //第二个流光
        if (streamLightMap.get(1) != null && streamLightMap.get(1).getGiftItem() != null) {
            if (streamLightMap.get(1).getGiftItem().fromUid == LoginUtil.getUid()) {
                isSelfGiftFirstArea = isSelf;
            }
        }

        return isSelfGiftFirstArea;
    }

    /**
     * Returns the highest slot whose gift came from another user; when none does,
     * occupiedAreaIndex keeps its prior value, starting at -1.
     */
    protected int findOtherGiftArea() {
        for (int i = 0; i < 2; i++) {
            if (streamLightMap.get(i) != null) {
                if (streamLightMap.get(i).getGiftItem() != null) {
                    if (streamLightMap.get(i).getGiftItem().fromUid != LoginUtil.getUid())
                        occupiedAreaIndex = i;
                }
            }
        }
        return occupiedAreaIndex;
    }

    /**
     * Anchors the view to the parent's bottom; bottomMargin is in dp and extendMarginBottom is
     * added before conversion to px.
     */
    protected RelativeLayout.LayoutParams  createLayoutParams(int bottomMargin) {
        Logger2.info(this,"bob 流光位置设置Bottom="+bottomMargin);
        if (isExpanded) {
            leftMargin = maskOffsetMove;
        } else {
            leftMargin = MARGIN_STEP_SMALL;
        }
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                (RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = (int) DensityUtil.dip2px( extendMarginBottom + bottomMargin, context);
        params.leftMargin = (int) DensityUtil.dip2px(leftMargin, context);
        return params;
    }

    protected boolean isLandscape() {
        return context != null && context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * Trace with bottomOffset 162: with no flash, slot 1 is at 162 and slot 0 at 217; with flash
     * over a portrait style-1 video, slot 1 is 162+75+55 = 292 and slot 0 is 347; with flash
     * otherwise, 227 and 282.
     */
    protected void updateLayoutPositions(boolean isFlashShowing) {

        int secondOffset = bottomOffset;
        int step;

        if (isFlashShowing && !isLandscape() && mediaViewSite != null &&
                mediaViewSite.getStyle() == 1 &&
                !ICoreManagerBase.getCore(IMobileLiveCore.class).isLandscapeMode()) {
            step = 55;
            secondOffset += 75;
        } else {
            step = 65;
        }

        int firstOffset = secondOffset + 55;
        if (isFlashShowing) {
            firstOffset += step;
            secondOffset += step;
        }

        // Updates each slot's own parent bottom as well as its layout params, so the view and its
        // container agree on the offset.
        if (streamLightMap != null) {
            for (int i = 0; i < streamLightMap.size(); i++) {
                if (i == 0) {
                    streamLightMap.get(0).setParentBottom(firstOffset);
                } else if (i == 1) {
                    streamLightMap.get(1).setParentBottom(secondOffset);
                }
            }
        }

        if (firstLayout != null) {
            firstLayout.setLayoutParams(createLayoutParams(firstOffset));
        }

        if (secondLayout != null) {
            secondLayout.setLayoutParams(createLayoutParams(secondOffset));
        }
    }

    /**
     * Switches between the expanded and collapsed placements, recomputes bottomOffset, then
     * repositions both slots with the flash offset off.
     */
    public void setExpanded(boolean expanded) {

        if (expanded) {
            // Only the ReplayGiftFloatProxy queue changes addOffsetMove with landscape mode; other
            // queues keep the current value.
            if (streamLightModel != null && streamLightModel instanceof ReplayGiftFloatProxy) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "bob 直播间的流光数据model!");
                }
                if (ICoreManagerBase.getCore(IMobileLiveCore.class).
                        isLandscapeMode()) {
                    addOffsetMove = 0;
                } else {
                    addOffsetMove = 41;
                }
            }
            if (streamLightMap != null) {
                for (int i = 0; i < streamLightMap.size(); i++) {
                    streamLightMap.get(i).setAddOffsetMove(addOffsetMove);
                    streamLightMap.get(i).setMaskOffsetMove(maskOffsetMove);
                }
            }
            if (streamLightModel != null && streamLightModel instanceof ReplayGiftFloatProxy) {
                if (ICoreManagerBase.getCore(IMobileLiveCore.class)
                        .isLandscapeMode()) {
                    // For the replay queue in landscape mode the base offset is raised by 55 dp,
                    // giving 180 dp.
                    bottomOffset = baseBottomOffset + 55;
                } else {
                    bottomOffset = baseBottomOffset;
                }
            } else {
                bottomOffset = baseBottomOffset;
            }
        } else {
            if (streamLightMap != null) {
                for (int i = 0; i < streamLightMap.size(); i++) {
                    streamLightMap.get(i).setAddOffsetMove(0);
                    streamLightMap.get(i).setMaskOffsetMove(MARGIN_STEP_SMALL);
                }
            }
            bottomOffset = (int) DensityUtil.px2dip(context.getResources().getDimensionPixelSize(R.dimen.new_chatlist_height), context) + extraOffsetB + extraOffsetA;
            // Subclass hook runs after the chat-list-based offset is set and before the
            // video-based override below.
            refreshBottomMargin();

            // 竖屏状态下视频播放，调整bottom位置
            if (mediaViewSite != null && mediaViewSite.getStyle() == 1 && !ICoreManagerBase.getCore(IMobileLiveCore.class).
                    isLandscapeMode()) {
                screenWidth = DensityUtil.getScreenWidth(context);
                int screenHeight = context.getResources().getDisplayMetrics().heightPixels;
                // Distance in dp from the video's bottom edge to the screen bottom, minus 75, so
                // the slots sit relative to the video rather than the chat list.
                bottomOffset = (int) DensityUtil.px2dip(screenHeight - mediaViewSite.getY() - mediaViewSite.getHeight(), context) - 75;
            }
        }

        // Captured before isExpanded is overwritten; relayout and stopping running effects happen
        // only when the mode really changes.
        boolean refresh = isExpanded != expanded;
        isExpanded = expanded;
        updateLayoutPositions(false);

        if (refresh) {
            if (streamLightMap != null) {
                for (int i = 0; i < streamLightMap.size(); i++) {
                    streamLightMap.get(i).relayout();
                    streamLightMap.get(i).stopStreamLight();
                }
            }
        }
        //更新连击view间距
        if (comboBarView != null) {
            comboBarView.updateMargin(expanded);
        }
    }

    /**
     * Uses whether the gift UI is showing as the flash flag, which shifts both slots upward.
     */
    protected void refreshLayout() {
        updateLayoutPositions(ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing());

        for (int i = 0; i < streamLightMap.size(); i++) {
            if (streamLightMap.get(i) != null) {
                streamLightMap.get(i).relayout();
            }
        }
    }

    /**
     * which is the map key, 0 or 1, and the map is filled only by createStreamLights.
     */
    protected void showGiftItem(final int which, GiftContainer.GiftItem giftItem) {
        if (giftItem == null) {
            return;
        }

        // Grade-0 gifts are flagged as hidden; the streamlight flag is true only for the user's
        // own gifts.
        if (giftItem.grade == 0) {
            String key = giftItem.getUniqueKey();
            if (giftItem.fromUid == LoginUtil.getUid()) {
                this.setGiftHidden(key, true, true);
            } else {
                this.setGiftHidden(key, false, true);
            }
        }
        if (streamLightMap != null) {
            streamLightMap.get(which).showGift(which, giftItem, isExpanded);
        }
    }

    /**
     * Each view receives the shared areaStateArray so its own start and finish update the
     * occupancy that countFreeAreas reads; view indices are 1 and 2 while the map keys are 0 and
     * 1.
     */
    protected void createStreamLights() {
        /**
         * 创建流光视图
         */
        //第一个流光
        firstStreamLight = new StreamLightView(context, firstParentLayout, extendMarginBottom);
        firstStreamLight.setIndex(1);
        firstStreamLight.setAreaStateArray(areaStateArray);
        firstStreamLight.setStreamLightListener(this);
        setStreamLightClickListener(firstStreamLight);
        // Slot 0 starts at streamLightMoveBottom and slot 1 at bottomOffset until
        // updateLayoutPositions stacks them.
        firstStreamLight.setParentBottom(streamLightMoveBottom);

        //第二个流光
        secondStreamLight = new StreamLightView(context, secondParentLayout, extendMarginBottom);
        secondStreamLight.setIndex(2);
        secondStreamLight.setAreaStateArray(areaStateArray);
        secondStreamLight.setStreamLightListener(this);
        setStreamLightClickListener(secondStreamLight);
        secondStreamLight.setParentBottom(bottomOffset);

        streamLightMap.put(0, firstStreamLight);
        streamLightMap.put(1, secondStreamLight);

        Logger2.info(this,"bob streamLight StreamLightMoveBottom=%d,bottom=%d", streamLightMoveBottom, bottomOffset);
        // set position bottom by bottom margin.
        firstLayout.setLayoutParams(createLayoutParams(streamLightMoveBottom));
        secondLayout.setLayoutParams(createLayoutParams(bottomOffset));

        firstLayout.addView(firstStreamLight.getStreamLightRootView());
        secondLayout.addView(secondStreamLight.getStreamLightRootView());

        // Views start invisible so nothing shows until a gift is actually played.
        firstStreamLight.getStreamLightRootView().setVisibility(View.INVISIBLE);//设置初始为隐藏
        secondStreamLight.getStreamLightRootView().setVisibility(View.INVISIBLE);//设置初始为隐藏
    }

    /**
     * Bridges queue events to slot scheduling; release sets this field to null.
     */
    protected GiftContainer.GiftQueueListener giftFlashListener = new GiftContainer.GiftQueueListener() {
        @Override
        public void onFirstGiftQueued() {
            isGiftShown = true;
            if (isFirstShow) {
                isFirstShow = false;
                createStreamLights();
                // In landscape the slots are created and then moved into the expanded placement at
                // once.
                if (isLandscape()) {
                    setExpanded(true);
                }
            }

            // Calls tryShowGift once per free slot, so two free slots can start two gifts in a
            // row.
            int freeAreaCount = countFreeAreas();
            if (freeAreaCount == 2) {//两个流光位置没有占用
                for (int i = 0; i < 2; i++) {
                    tryShowGift();
                }
            } else if (freeAreaCount == 1) {
                tryShowGift();
            }
        }

        @Override
        public void onGiftQueued(GiftContainer.GiftFlashLevel flashLevel) {
            // When no slot is free, tryShowGift is still called; when slots are free and nothing
            // has yet been shown, the first-gift path creates the views.
            if (countFreeAreas() == 0) {
                tryShowGift();
            } else {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "有空闲流光位置!");
                }
                if (!isGiftShown) {
                    //首次onFirstGiftQueued()
                    onFirstGiftQueued();
                }
            }
        }

        @Override
        public void onFreeGiftChanged(boolean hasFreeGift, boolean isLoggedIn) {
            // Acts only when free gifts run out and the combo has finished; a logged-out user then
            // gets the combo bar hidden and the login tip shown.
            if (hasFreeGift) {
                return;
            }

            //没有免费礼物
            if (StreamLightManager.getInstance().isComboFinished()) {
                if (!isLoggedIn) {
                    comboBarView.hideWithAnimation();
                    //未登录，继续显示Combo
                    showLoginTip();
                }
            }
        }
    };

    /*******************************************StreamLightListener2实现方法******************************************************/

    @Override
    public void onAnimationEnd(int which) {
        tryShowGift();
    }

    @Override
    public void onGiftQueueChanged() {
        // A change in the queue triggers scheduling only when at least one slot is free.
        if (countFreeAreas() != 0) {
            tryShowGift();
        }
    }

    /**
     * 找到对应的礼物
     */
    @Override
    public GiftContainer.GiftItem getCachedGift(String key, boolean isStreamLightItem) {
        GiftContainer.GiftItem giftItem;
        // Level gifts and normal gifts are cached in separate maps of the queue, selected by the
        // flag.
        if (isStreamLightItem) {
            giftItem = getStreamLightModel().getLevelGiftMap().get(key);
        } else {
            giftItem = getStreamLightModel().getNormalGiftMap().get(key);
        }
        return giftItem;
    }

    /**
     * Empties both maps and always reports true.
     */
    @Override
    public boolean clearGiftCache() {
        getStreamLightModel().getLevelGiftMap().clear();
        getStreamLightModel().getNormalGiftMap().clear();
        return true;
    }

    @Override
    public void setGiftHidden(String key, boolean isStreamLightItem, boolean hidden) {
        getStreamLightModel().setItemFlag(key, isStreamLightItem, hidden);
    }

    @Override
    public void removeGiftCache(String key, boolean isStreamLightItem) {
        getStreamLightModel().removeItem(key, isStreamLightItem);
    }

    public abstract void refreshBottomMargin();
}
