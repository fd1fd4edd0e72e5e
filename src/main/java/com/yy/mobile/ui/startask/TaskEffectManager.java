/*
 * Drives two task animations inside a host RelativeLayout: a large panel (TaskEffectPanel) and a
 * smaller weak effect (TaskWeakEffect), each created on first use and added to the container.
 * showStrongEffect places the panel and the weak effect, and when the panel hides, its hide
 * listener plays the weak effect. showWeakEffect places and plays the weak effect directly. Both
 * effects report their state through one listener that writes isPlaying, which the show methods
 * set to true and stopEffects sets to false. In gift-panel mode the panel is aligned left instead
 * of centred, and both views are inserted beneath the gift panel child when that child exists.
 */
package com.yy.mobile.ui.startask;

import android.content.Context;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;

public class TaskEffectManager {

    public interface ShowListener {
        void onButtonClick();
    }

    public interface HideListener {
        void onHide();
    }

    public interface PlayStateListener {
        void onPlayStateChanged(boolean isPlaying);
    }

    public interface EndListener {
        void onEnd();
    }

    /**
     * 是否在礼物面板上
     */
    private boolean inGiftPanel = false;
    /**
     * 占位布局
     */
    private RelativeLayout container;

    private TaskEffectPanel effectPanel;
    /**
     * 弱提醒动画
     */
    private TaskWeakEffect weakEffect;

    private Context context;
    private EndListener endListener;

    /**
     * Set to true by both show methods and then kept in step by playStateListener. stopEffects
     * clears it without waiting for either effect to report.
     */
    private boolean isPlaying = false;

    /**
     * These are the last panel margins in dp, not pixels. updatePanelPosition compares against
     * them to skip re-layout, and updatePanelMargins passes them to the panel as its offset.
     */
    private int leftMargin, bottomMargin;

    private ShowListener showListener;

    /**
     * Handed to the weak effect, which keeps only the first listener and holds it weakly; calls the
     * end listener of the latest show.
     */
    private EndListener weakEndListener = new EndListener() {
        @Override
        public void onEnd() {
            if (endListener != null) {
                endListener.onEnd();
            }
        }
    };

    /**
     * Hiding the strong panel starts the weak effect as not important (the short delay): its icon
     * moves to the red dot and calls the end listener that showStrongEffect placed.
     */
    private HideListener hideListener = new HideListener() {
        @Override
        public void onHide() {
            setWeakEffectShown(false);
        }
    };

    /**
     * The panel and the weak effect share this listener, so isPlaying reflects whichever of them
     * reported last.
     */
    private PlayStateListener playStateListener = new PlayStateListener() {
        @Override
        public void onPlayStateChanged(boolean isPlaying) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "wwd Task effect playing state = " + isPlaying);
            }
            TaskEffectManager.this.isPlaying = isPlaying;
        }
    };

    /**
     * No views are created here; the first show call or resetPanelPosition creates them. A null
     * showListener leaves the field null, so the panel gets no show listener.
     */
    public TaskEffectManager(Context context, RelativeLayout effectContainer, boolean inGiftPanel, ShowListener showListener) {
        this.context = context;
        this.container = effectContainer;
        this.inGiftPanel = inGiftPanel;
        if (showListener != null) {
            this.showListener = showListener;
        }
    }

    /**
     * 复位布局的位置
     */
    public void resetPanelPosition() {
        // Places the panel at -1 dp on both margins. On a fresh manager this also creates and
        // attaches the panel.
        updatePanelPosition(-1, -1);
    }

    private void updatePanelPosition(int leftDp, int bottomDp) {
        // Positions are compared in dp. Only a panel already placed at these margins returns here,
        // so a first call creates and places the panel whatever its margins, (0, 0) included.
        if (effectPanel != null && this.leftMargin == leftDp && this.bottomMargin == bottomDp) {
            return;
        } else {
            this.leftMargin = leftDp;
            this.bottomMargin = bottomDp;
        }

        if (effectPanel == null) {
            // The panel's listeners and mode are wired once, when it is created; later calls only
            // move it.
            effectPanel = new TaskEffectPanel(context);
            effectPanel.setHideListener(hideListener);
            if (showListener != null) {
                effectPanel.setShowListener(showListener);
            }
            effectPanel.setPlayStateListener(playStateListener);
            effectPanel.setInGiftPanel(inGiftPanel);
        }
        // The panel is a fixed 320 dp wide, wraps its content height and is pinned to the
        // container's bottom.
        RelativeLayout.LayoutParams layoutParams =
                new RelativeLayout.LayoutParams((int) DensityUtil.dpToPx(320, AppConfig.getInstance().getAppContext()), RelativeLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (!inGiftPanel) {
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        }

        layoutParams.bottomMargin = (int) DensityUtil.dpToPx(bottomDp, AppConfig.getInstance().getAppContext());
        layoutParams.leftMargin = (int) DensityUtil.dpToPx(leftDp, AppConfig.getInstance().getAppContext());
        // If the panel is already attached, it only gets new layout params. Otherwise it is added
        // just before the gift panel child when that child exists, so the gift panel is drawn
        // above it; if not, it is appended.
        if (container.indexOfChild(effectPanel.getView()) != -1) {
            effectPanel.getView().setLayoutParams(layoutParams);
        } else {
            if (inGiftPanel && container.findViewById(R.id.trl_gift_panel) != null) {
                container.addView(effectPanel.getView(), container.indexOfChild(container.findViewById(R.id.trl_gift_panel)), layoutParams);
            } else {
                container.addView(effectPanel.getView(), layoutParams);
            }
        }
    }

    private void placeWeakEffect(int leftMargin, int bottomMargin, EndListener listener) {
        // The first call builds the weak effect with these margins. Later calls reuse it and move
        // it only when the margins differ; if they match, the method returns before the listener
        // and attach steps.
        if (weakEffect == null) {
            if (!inGiftPanel) {
                weakEffect = new TaskWeakEffect(context, 11, leftMargin, bottomMargin);
            } else {
                weakEffect = new TaskWeakEffect(context, leftMargin, bottomMargin);
            }
            weakEffect.setStateListener(playStateListener);
        } else {
            if (weakEffect.getHorizontalMargin() == leftMargin && weakEffect.getVerticalMargin() == bottomMargin) {
                return;
            } else {
                weakEffect.setMargins(leftMargin, bottomMargin);
            }
        }

        // The weak effect keeps only the first listener, so it is given weakEndListener, which
        // follows endListener.
        if (listener != null && weakEffect.isCallbackUnset()) {
            weakEffect.setCallback(listener);
        }
        // The position comes from the weak effect's own layout params, so TaskWeakEffect, not this
        // method, turns the margins into layout rules.
        RelativeLayout.LayoutParams params = weakEffect.getLayoutParams();
        // Follows the same attach-or-update rule as the panel: update the params if the view is
        // already a child, otherwise insert it beneath the gift panel child or append it.
        if (container.indexOfChild(weakEffect.getRootView()) != -1) {
            weakEffect.getRootView().setLayoutParams(params);
        } else {
            if (inGiftPanel && container.findViewById(R.id.trl_gift_panel) != null) {
                container.addView(weakEffect.getRootView(), container.indexOfChild(container.findViewById(R.id.trl_gift_panel)), params);
            } else {
                container.addView(weakEffect.getRootView(), params);
            }
        }
    }

    /**
     * 更新任务面板中进度条、进度文字动画的margin值
     *
     * @param leftMargin   进度条、进度文字margin的左值
     * @param bottomMargin 进度条、进度文字margin的底部值
     */
    private void updatePanelMargins(int leftMargin, int bottomMargin) {
        if (effectPanel != null) {
            // The offset uses the panel margins stored by the last updatePanelPosition, passed
            // bottom first. The arguments here set only the progress bar and text margins.
            effectPanel.setPanelOffset(this.bottomMargin, this.leftMargin);
            effectPanel.setBarMargins(leftMargin, bottomMargin);
        }
    }

    /**
     * 播放弱提醒动画
     *
     * @param isShown 是否重要（重要时通知小红点前等待更久），传给 TaskWeakEffect.show
     */
    private void setWeakEffectShown(boolean isShown) {
        if (weakEffect != null) {
            // Does nothing until placeWeakEffect has created the weak effect.
            weakEffect.show(isShown);
        }
    }

    /**
     * 更新任务面板显示的信息
     */
    public void updatePanelInfo(String userImg, String imgInfo, String taskName) {
        // Ignored until a panel exists, so call it after showStrongEffect or resetPanelPosition.
        if (effectPanel != null) {
            effectPanel.setTaskInfo(userImg, imgInfo, taskName);
        }
    }

    /**
     * 显示任务大动画
     *
     * @param panelLeftMargin   动画布局的左边距，dp
     * @param panelBottomMargin 动画布局的底部边距，dp
     * @param barLeftMargin     动画布局中进度条、进度文字的左边距，dp
     * @param barBottomMargin   动画布局中进度条、进度文字的底部边距，dp
     * @param leftMargin        弱提醒动画的左边距，dp
     * @param bottomMargin      弱提醒动画的底部边距，dp
     * @param listener          动画结束回调
     */
    public void showStrongEffect(int panelLeftMargin, int panelBottomMargin,
                                 int barLeftMargin, int barBottomMargin, int leftMargin, int bottomMargin,
                                 EndListener listener) {
        Logger2.info(this, "wwd taskEffectController PlayAnimation Strong");
        // The order matters: this call stores the panel margins that updatePanelMargins then reads
        // as the offset. The weak effect is only placed here; it plays later, when the panel's
        // hide listener fires.
        updatePanelPosition(panelLeftMargin, panelBottomMargin);
        isPlaying = true;
        updatePanelMargins(barLeftMargin, barBottomMargin);
        // endListener is replaced before placing, so weakEndListener forwards to this call's
        // listener even when the weak effect kept an earlier callback.
        endListener = listener;
        placeWeakEffect(leftMargin, bottomMargin, weakEndListener);
    }

    /**
     * 显示礼物小动画
     *
     * @param leftMargin   动画的左边距，dp
     * @param bottomMargin 动画的底部边距，dp
     * @param listener     动画结束回调
     */
    public void showWeakEffect(int leftMargin, int bottomMargin, EndListener listener) {
        Logger2.info(this, "wwd taskEffectController PlayAnimation Weak");
        endListener = listener;
        placeWeakEffect(leftMargin, bottomMargin, weakEndListener);
        isPlaying = true;
        // Plays as important (true), unlike the false passed after the strong panel hides.
        setWeakEffectShown(true);
    }

    /**
     * 释放全部监听器
     */
    public void release() {
        // Clears only the manager's own listener fields. After this, weakEndListener forwards
        // nothing because endListener is null.
        if (endListener != null) {
            endListener = null;
        }
        if (hideListener != null) {
            hideListener = null;
        }
        if (showListener != null) {
            showListener = null;
        }
        if (playStateListener != null) {
            playStateListener = null;
        }
    }

    /**
     * 停止播放全部动画
     */
    public void stopEffects() {
        // Cleared before hiding, without waiting for a play-state callback.
        isPlaying = false;
        if (effectPanel != null && effectPanel.isShowing()) {
            effectPanel.hide();
        }
        if (weakEffect != null && weakEffect.isShowing()) {
            weakEffect.hide();
        }
    }

    public void pauseEffects() {
        // Only the panel is paused; a weak effect that is playing carries on.
        if (effectPanel != null && effectPanel.isShowing()) {
            effectPanel.pause();
        }
    }

    public boolean isPlaying() {
        return isPlaying;
    }
}
