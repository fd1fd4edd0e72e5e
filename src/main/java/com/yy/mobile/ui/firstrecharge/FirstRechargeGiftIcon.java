/*
 * Shows the first-recharge gift image as a floating icon and animates it toward either the gift
 * list or the lower-left more button, chosen by the type passed to the constructor.
 * onScreenModeChanged sets the layout margins from the screen size, the icon's measured size and,
 * outside full screen, the video area or chat list height. The play methods then translate the
 * icon relative to those margins, so the two must stay in step. startAnimation shows the icon,
 * wobbles it, then shrinks and slides it, and finally hides it and notifies IGiftUIListener
 * clients.
 */
package com.yy.mobile.ui.firstrecharge;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.meidabasicvideoview.MediaVideoViewSite;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.AnimatorListenerAdapter2;
import com.yy.mobile.util.ScreenUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;

public class FirstRechargeGiftIcon extends AbstractViewController {

    public static final int TYPE_MORE = 0;
    public static final int TYPE_GIFT = 1;

    public static final String NEW_EFFECT_FINISH_KEY = "play_new_effect_finish";
    public static final String NEED_PLAY_EFFECT_KEY = "need_play_effect";

    /** 标记礼物icon， 动画播放区域：礼物列表、左下角更多列表 */
    int animType;
    /**
     * Distance in pixels from the parent's bottom, used as bottomMargin outside full screen and as
     * the vertical translation target there; it stays 0 until updateBottomOffset runs.
     */
    private int bottomOffset;
    private int iconWidth;
    private int iconHeight;

    /**
     * Screen height and width in pixels, treated as the parent's size; they are re-read on every
     * mode change so that rotation is picked up.
     */
    private int containerHeight;
    private int containerWidth;

    /** 当前视频样式，用做横竖屏判断 */
    protected MediaVideoViewSite videoSite;
    /**
     * The current animation run, or null after cancelAnim; each play method ends an existing set
     * before adding new animators to it.
     */
    AnimatorSet set;

    /**
     * @param animType 标志使用动画， 与礼物同样的动画(1)，还是左下角更多图标动画(0)
     */
    public FirstRechargeGiftIcon(int animType) {
        this.animType = animType;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        needRegisterCore = true;
        hidden = true;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecycleImageView imageView = new RecycleImageView(getContext());
        ImageLoader.loadDrawable(R.drawable.icon_gift_first_charge, imageView, ImageOptions.defaultOptions());
        // Measuring with zero specs (UNSPECIFIED) gives the image's natural size, which every
        // margin and translation below subtracts as iconWidth/iconHeight.
        imageView.measure(0, 0);
        iconWidth = imageView.getMeasuredWidth();
        iconHeight = imageView.getMeasuredHeight();
        containerHeight = ScreenUtil.getScreenHeight(getContext());
        containerWidth = ScreenUtil.getScreenWidth(getContext());
        // Reads the video site here so the first updateBottomOffset can use the video layout.
        updateVideoSite();
        return imageView;
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof RecycleImageView) {
            ImageLoader.loadDrawable(R.drawable.icon_gift_first_charge, (RecycleImageView) view, ImageOptions.defaultOptions());
        }
        // Applies the current mode's margins to the newly created view.
        onScreenModeChanged(isFullScreen());
    }

    /** 启动动画， 上层由此API启动动画 */
    public void startAnimation() {
        // While the gift icon is collapsed the whole run is skipped, so the icon is neither shown
        // nor hidden.
        if (!ICoreManagerBase.getCore(IGiftUICore.class).isGiftIconVisible()) { // 收拢不执行
            Logger2.info(this, "startAnim gift icon not visible!", new Object[0]);
            return;
        }

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "startAnim type=" + animType, new Object[0]);
        }
        // Recomputes margins against the current screen, and through cancelAnim ends any earlier
        // run and nulls set, so the play method below always builds a fresh AnimatorSet.
        onScreenModeChanged(isFullScreen());
        if (animType == TYPE_GIFT) {
            playSingleAnim(rootView, new AnimatorListenerAdapter2() {
                @Override
                public void onAnimationStart(Animator animator) {
                    FirstRechargeGiftIcon.this.show();
                    rootView.setTranslationY(0);
                    rootView.setTranslationX(0);
                    rootView.setScaleX(1.0f);
                    rootView.setScaleY(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "anim end!", new Object[0]);
                    }
                    // Tells IGiftUIListener clients the fly-in finished before hiding this
                    // floating copy.
                    ICoreManagerBase.notifyClients(IGiftUIListener.class, "showGiftIconAnim");
                    FirstRechargeGiftIcon.this.hide();
                }
            });
        } else {
            playMoreAnim(rootView, new AnimatorListenerAdapter2() {
                @Override
                public void onAnimationStart(Animator animator) {
                    FirstRechargeGiftIcon.this.show();
                    rootView.setTranslationY(0);
                    rootView.setTranslationX(0);
                    rootView.setScaleX(1.0f);
                    rootView.setScaleY(1.0f);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug(this, "animForMore end!", new Object[0]);
                    }
                    // Same end handling as the gift run, but it reports showMoreIconAnim instead.
                    ICoreManagerBase.notifyClients(IGiftUIListener.class, "showMoreIconAnim");
                    FirstRechargeGiftIcon.this.hide();
                }
            });
        }
    }
    /** 礼物列表中动画 */
    private void playSingleAnim(final View v, AnimatorListenerAdapter2 endListener) {
        // Ending before clearing listeners lets a running set deliver onAnimationEnd to its old
        // listener, so the previous run still notifies and hides.
        if (set != null) {
            set.end();
            set.removeAllListeners();
        }
        if (set == null) {
            set = new AnimatorSet();
        }

        if (endListener != null)
            set.addListener(endListener);

        ObjectAnimator animatorRotation =
                ObjectAnimator.ofFloat(v, "rotation", -10f, 10f, -7f, 7f, -3f, 3f, 0f);
        animatorRotation.setDuration(1000);
        ObjectAnimator animatorTransY =
                ObjectAnimator.ofFloat(v, "translationY", bottomOffset);
        animatorTransY.setDuration(1000);
        ObjectAnimator storyzoomto1x = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.1f);
        ObjectAnimator storyzoomto2x = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 0.1f);
        storyzoomto1x.setDuration(1000);
        storyzoomto2x.setDuration(1000);
        if (isFullScreen()) {
            ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(v, "translationX", (containerWidth - iconWidth) / 2);
            // The full-screen bottomMargin is (H-h)/2, so translating down by the same amount ends
            // at the bottom edge: a height of 1920 and an icon of 120 give 900.
            animatorTransY.setFloatValues((containerHeight - iconHeight) / 2);
            animatorTransX.setDuration(1000);
            // after() makes the rotation run first; translation and scale then start together when
            // it ends, for 2000 ms in all.
            set.play(animatorTransY).with(animatorTransX).with(storyzoomto1x).with(storyzoomto2x).after(animatorRotation);
        } else {
            ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(v, "translationX", (containerWidth - iconWidth) / 2);
            animatorTransX.setDuration(1000);
            // Outside full screen the vertical target is bottomOffset, the same value
            // onScreenModeChanged applies as bottomMargin, so the icon ends at the parent's
            // bottom.
            set.play(animatorTransY).with(animatorTransX).with(storyzoomto1x).with(storyzoomto2x).after(animatorRotation);
        }
        set.start();
    }

    /** 左下角更多图标列表 */
    private void playMoreAnim(final View v, AnimatorListenerAdapter2 endListener) {
        if (set != null) {
            set.end();
            set.removeAllListeners();
        }
        if (set == null) {
            set = new AnimatorSet();
        }

        if (endListener != null)
            set.addListener(endListener);

        ObjectAnimator animatorRotation =
                ObjectAnimator.ofFloat(v, "rotation", -10f, 10f, -7f, 7f, -3f, 3f, 0f);
        animatorRotation.setDuration(1000);
        ObjectAnimator animatorTransY =
                ObjectAnimator.ofFloat(v, "translationY", bottomOffset);
        ObjectAnimator animatorTransX = ObjectAnimator.ofFloat(v, "translationX", (containerWidth - iconWidth) / 2);
        animatorTransX.setDuration(1000);
        animatorTransY.setDuration(1000);
        ObjectAnimator storyzoomto1x = ObjectAnimator.ofFloat(v, "scaleX", 1.0f, 0.1f);
        ObjectAnimator storyzoomto2x = ObjectAnimator.ofFloat(v, "scaleY", 1.0f, 0.1f);
        storyzoomto1x.setDuration(1000);
        storyzoomto2x.setDuration(1000);

        if (isFullScreen()) {
            // Negating the centring margin moves the icon to the left edge: a width of 1080 and an
            // icon of 120 give -480.
            animatorTransX.setFloatValues(-((containerWidth - iconWidth) / 2));
            // At density 3, with a height of 1920 and an icon of 120, this is 438 - 900 = -462 px.
            animatorTransY.setFloatValues(dpToPx(146) - (containerHeight - iconHeight) / 2);
        } else {
            // Negating the current leftMargin brings the icon back to the parent's left edge,
            // whatever margin was applied.
            animatorTransX.setFloatValues(-((RelativeLayout.LayoutParams)rootView.getLayoutParams()).leftMargin);
            animatorTransY.setFloatValues(bottomOffset);
        }
        set.play(animatorTransX).with(animatorTransY).with(storyzoomto1x).with(storyzoomto2x).after(animatorRotation);
        set.start();
    }

    @Override
    protected void onScreenModeChanged(boolean fullScreen) {
        super.onScreenModeChanged(fullScreen);

        // Ends the current run, because its translation targets were computed from the previous
        // screen size.
        cancelAnim();
        containerHeight = ScreenUtil.getScreenHeight(getContext());
        containerWidth = ScreenUtil.getScreenWidth(getContext());

        if (rootView != null && rootView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            // 全屏：居中
            if (fullScreen) {
                params.leftMargin = (containerWidth - iconWidth) / 2;
                params.bottomMargin = (containerHeight - iconHeight) / 2;
            } else {// 收拢：(小窗口或半屏)非全屏显示处理
                updateBottomOffset();
                // Outside full screen the margins change only when bottomOffset is positive and
                // the gift icon rect exists; otherwise the previous margins stay.
                if (bottomOffset > 0 && ICoreManagerBase.getCore(IGiftUICore.class).getGiftIconRect() != null) {
                    params.leftMargin = (containerWidth - iconWidth) / 2;
                    params.bottomMargin = bottomOffset;
                }
            }
            // Makes the margin changes take effect.
            rootView.requestLayout();
        }
    }

    @Override
    protected void onDestroyView() {
        cancelAnim();
    }

    /**
     * Ends the set and then nulls it, so the next play method allocates a new AnimatorSet; calling
     * this again while set is null does nothing.
     */
    private void cancelAnim() {
        if (set != null) {
            set.end();
            set.removeAllListeners();
            set = null;
        }
    }

    private int dpToPx(int dp) {
        return com.yy.mobile.ui.utils.DensityUtil.dip2px(getContext(), dp);
    }

    public void updateVideoSite() {
        videoSite = ICoreManagerBase.getCore(IMediaVideoBasicCore.class).getMediaVideoViewSite();
    }

    /** 根据横竖屏更新图标对于底部的位置 */
    private void updateBottomOffset() {
        // This branch is taken with no video site, a style other than 1, or small-screen mode.
        // Example: a 600 px chat list at density 3 with an icon of 120 gives 600 + 132 - 120 =
        // 612.
        if (videoSite == null || videoSite.getStyle() != 1 ||
                ICoreManagerBase.getCore(IMobileLiveCore.class).isSmallScreenMode()) {
            bottomOffset = getContext().getResources().getDimensionPixelSize(R.dimen.new_chatlist_height) + dpToPx(44) - iconHeight;
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "setBottom bottom=" + bottomOffset, new Object[0]);
        } else {
            // Otherwise the icon sits just below the video: a height of 1920, video y of 0, video
            // height of 608 and an icon of 120 give 1920 - 608 - 120 = 1192.
            int tempbottom = containerHeight - videoSite.getY() - videoSite.getHeight()
                    - iconHeight;
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "setBottom tempbotoom=" + tempbottom, new Object[0]);
            if (tempbottom != bottomOffset) {
                bottomOffset = tempbottom;
            }
        }
    }

    @CoreEvent(coreClientClass = IMediaVideoBasicClient.class)
    public void onMediaVideoModeChange() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onMediaVideoModeChange()", new Object[0]);
        }
        // Refreshes only outside full screen, re-reading the video site first so
        // updateBottomOffset sees the new video layout.
        if (!isFullScreen()) {// 非全屏时检测横竖屏切换
            updateVideoSite();
            onScreenModeChanged(isFullScreen());
        }
    }

}
