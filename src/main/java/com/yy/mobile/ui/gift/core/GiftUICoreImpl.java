/*
 * Holds the gift UI's shared state (visibility flags, icon bounds, gravity, the host layout) and
 * broadcasts show and hide requests to IGiftUIListener clients. Setters only record what callers
 * report. The show and hide methods only send events and never update the flags, so the two must
 * be kept in step by callers. The getters answer queries from these stored values.
 */
package com.yy.mobile.ui.gift.core;

import android.graphics.Rect;
import android.widget.RelativeLayout;

import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.ICoreManagerBase;

import java.lang.ref.WeakReference;

public class GiftUICoreImpl extends AbstractBaseCore implements IGiftUICore {
    /**
     * A weak reference keeps this core from holding the layout alive. getLayout returns null
     * before setLayout is called or once the layout has been collected.
     */
    WeakReference<RelativeLayout> layoutRef;
    /**
     * The default gravity, which is only stored and returned here.
     */
    int gravity = 17;
    boolean giftIconVisible = false;
    boolean giftBarVisible = false;
    boolean giftComponentVisible = false;
    boolean firstChargeRedhotVisible = false;
    Rect iconRect;

    public GiftUICoreImpl() {
        // giftEnabled has no initializer and would start false. This line turns it on, so
        // isGiftUIBlocked returns false and canShowGiftAnim returns true unless the field is later
        // changed.
        giftEnabled = true;
    }

    boolean giftEnabled;

    public RelativeLayout getLayout() {
        return layoutRef != null ? layoutRef.get() : null;
    }

    @Override
    public void setLayout(RelativeLayout layout) {
        this.layoutRef = new WeakReference<>(layout);
    }

    @Override
    public void setGiftIconVisible(boolean visible) {
        giftIconVisible = visible;
        // Only records the flag. showGiftIcon and hideGiftIcon do not touch it.
        Logger2.log(this, "setGiftIconVisible visible=" + visible);
    }

    @Override
    public boolean isGiftIconVisible() {
        return giftIconVisible;
    }

    @Override
    public void showGiftIcon() {
        // Uses the inherited notifyClients, while the other broadcasts here call the static
        // ICoreManagerBase.notifyClients. Every broadcast names its listener callback by string.
        notifyClients(IGiftUIListener.class, "onShowGiftIcon");
    }

    @Override
    public void hideGiftIcon() {
        notifyClients(IGiftUIListener.class, "onHideGiftIcon");
    }

    @Override
    public void setGiftIconRect(Rect rect) {
        // Copies the rect, so later changes to the caller's instance do not move the stored
        // bounds.
        this.iconRect = new Rect(rect);
    }

    @Override
    public Rect getGiftIconRect() {
        // Returns the stored instance itself, so a caller that changes it changes it for every
        // later caller. Null until setGiftIconRect is called.
        return this.iconRect;
    }

    @Override
    public void setGiftBarVisible(boolean visible) {
        giftBarVisible = visible;
    }

    public boolean isGiftComponentVisible() {
        return giftComponentVisible;
    }

    @Override
    public void setGiftComponentVisible(boolean visible) {
        giftComponentVisible = visible;
    }

    public void showGiftBag() {
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "showGiftBag");
    }

    @Override
    public boolean isGiftUIShowing() {
        // Reports the gift bar flag, not giftComponentVisible.
        return giftBarVisible;
    }

    @Override
    public boolean isGuideShown() {
        // The guide counts as shown exactly when the first-charge red-dot flag is set.
        return firstChargeRedhotVisible;
    }

    @Override
    public void setFirstChargeRedhotVisible(boolean visible) {
        firstChargeRedhotVisible = visible;
    }

    public void showFirstChargeRedhot(int delay) {
        // The delay is passed to listeners unchanged and is not applied here.
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onShowFirstChargeRedhot", delay);
    }

    public void hideFirstChargeRedhot(int delay) {
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideFirstChargeRedhot", delay);
    }

    @Override
    public void hideGiftComponent() {
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onHideGiftComponent");
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public int getGravity() {
        return gravity;
    }

    @Override
    public boolean isGiftUIBlocked() {
        return !giftEnabled;
    }

    @Override
    public boolean canShowGiftAnim() {
        return giftEnabled;
    }

    /**
     * Opens the gift panel again after hideGiftComponent.
     */
    @Override
    public void resumeGiftPanel() {
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onResumeGiftPanel");
    }
}
