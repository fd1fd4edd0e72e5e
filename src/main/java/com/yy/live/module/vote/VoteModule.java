/*
 * Places two vote panels, one per vote type, in a full-screen layer inside the host's first
 * container, and drives them from vote info events. On attach it registers the vote service if
 * needed, builds that layer and then turns on querying. Each accepted updateVoteInfo lazily
 * creates a tap-catching overlay and both panels. It then shows the panel that matches vote_type
 * unless that panel was dismissed, and shows or hides the vote action in the basic-function core.
 * While a panel is visible in portrait the gift panel is hidden, and giftPaused records whether
 * this module hid it so that only this module's hide is undone later. Orientation changes resize
 * both panels.
 */
package com.yy.live.module.vote;

import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.yy.live.basic.BasicModuleHost;
import com.yy.live.basic.ELBasicModule;
import com.yy.live.listener.VoteStateListener;
import com.yy.live.module.vote.core.IVoteClient;
import com.yy.live.module.vote.core.IVoteService;
import com.yy.live.module.vote.core.Vote;
import com.yy.live.module.vote.core.VoteService;
import com.yy.live.module.vote.ui.VoteBaseView;
import com.yy.live.module.vote.ui.VoteCloseListener;
import com.yy.live.module.vote.ui.VoteVSView;
import com.yy.live.module.vote.ui.VoteView;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;

/**
 * Vote module implementation.
 * Shows the vote panels (normal and VS) in the live room.
 */
public class VoteModule extends ELBasicModule implements VoteStateListener, VoteCloseListener {
    /** Whether the app is in landscape orientation. */
    public static boolean isLandscape = false;
    /**
     * Full-size layer added to the vote container before the panels, so it lies beneath them.
     * While it is clickable, a tap on it dismisses the visible panel.
     */
    private LinearLayout clickOverlay = null;
    /** Vote widget for vote type 0. */
    private VoteView voteView;
    /** VS vote widget for vote type 1. */
    private VoteVSView voteVsView;
    private PopupWindow popupWindow;
    private Display display;
    private DisplayMetrics displayMetrics;
    private ViewGroup voteContainer;
    ViewGroup rootLayout;
    /**
     * True only while the gift panel is hidden because of a vote. It gates resumeGiftPanel so that
     * only a panel this module hid gets resumed.
     */
    private boolean giftPaused = false;

    @Override
    public void attachHost(BasicModuleHost host, String moduleName) {
        super.attachHost(host, moduleName);
        // Registers only when no implementation is registered yet, so repeated attaches never
        // replace an existing registration.
        if (!CoreFactory.hasRegisteredCoreClass(IVoteService.class)) {
            CoreFactory.registerCoreClass(IVoteService.class, VoteService.class);
        }
        // Views are set up before querying is enabled, because an update that reaches
        // updateVoteInfo while voteContainer is still null does nothing.
        setupVoteViews();
        CoreFactory.getCore(IVoteService.class).enableQuery();
    }

    private void setupVoteViews() {
        // The density captured here is reused for every dp-to-pixel size in this class.
        display = activity.getWindowManager().getDefaultDisplay();
        displayMetrics = new DisplayMetrics();
        display.getMetrics(displayMetrics);
        // The flag is static, so a dismissal recorded earlier would otherwise outlive this module
        // instance.
        if(VoteBaseView.voteSwitched) {
            VoteBaseView.voteSwitched = false;
        }
        // The layer fills container 0 of the host, and every vote view is added inside it.
        rootLayout = host.getContainer(0);
        voteContainer = new RelativeLayout(getContext());
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout.addView(voteContainer, containerParams);
    }

    @CoreEvent(clientClass = IVoteClient.class)
    public void updateVoteInfo(final Vote.VoteInfo vif) {
        // An update is ignored when the user is logged out, when it is null, or when vote_type is
        // anything other than 0 (normal panel) or 1 (VS panel).
        if(!LoginUtil.isLoggedIn()) {
            return;
        }
        if(vif == null) {
            return;
        }
        if (!(0 == vif.vote_type || 1 == vif.vote_type)) {
            return;
        }
        Logger2.info(this, "vote vif.first_broadcast=" + vif.first_broadcast
                        + ",isLandscapeState=" + isLandscape,
                new Object[0]);
        if (voteContainer != null) {

            //step.1 init light-box
            if (clickOverlay == null) {
                // Created on the first accepted update and added before either panel, so it stays
                // underneath them in the RelativeLayout's drawing order.
                clickOverlay = new LinearLayout(activity);
                LinearLayout.LayoutParams lightBoxParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                voteContainer.addView(clickOverlay, lightBoxParams);
            }
            //step.2 create vote view if not.
            if (voteView == null) {
                // Each panel is built once and reused by later updates. It starts hidden, so
                // creating it shows nothing.
                voteView = new VoteView(activity);
                voteView.attachActivity(activity);
                voteView.setClickInterfaceListener(this);
                View onevoteView = voteView.getView();
                if (onevoteView != null) {
                    RelativeLayout.LayoutParams onevoteParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    onevoteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    onevoteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // Converts 220dp to pixels with truncation: density 1.5 gives 330 px and
                    // density 2.75 gives 605 px.
                    onevoteParams.height = (int) (220 * displayMetrics.density);  //220dp
                    voteContainer.addView(onevoteView, onevoteParams);
                }
                voteView.setVisibility(View.GONE);
            }

            // The VS panel is built the same way as the normal panel.
            if (voteVsView == null) {
                voteVsView = new VoteVSView(activity);
                voteVsView.attachActivity(activity);
                voteVsView.setClickInterfaceListener(this);
                View vsvoteView = voteVsView.getView();
                if (vsvoteView != null) {
                    RelativeLayout.LayoutParams vsvoteParams = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    vsvoteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    vsvoteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    vsvoteParams.height = (int) (220 * displayMetrics.density);  //220dp
                    voteContainer.addView(vsvoteView, vsvoteParams);
                }
                voteVsView.setVisibility(View.GONE);
                // Landscape sizing is applied here because an earlier onVisibilityChanged found no
                // panels to resize.
                if (isLandscape) {
                    applyLandscapeLayout();
                }
            }

            if(vif.first_broadcast == 1 && isLandscape) {
            }
            // A status of 1 shows no panel and hides the vote action. Any other status shows the
            // panel for vote_type and makes the action visible.
            if (vif.status != 1) {
                if (0 == vif.vote_type) {
                    // A panel dismissed through the overlay stays hidden on later updates until
                    // its voteSwitched flag is cleared again.
                    if(!voteView.voteSwitched) {
                        // Pauses the gift panel before the vote panel appears. In landscape this
                        // call does nothing.
                        setGiftPanelSuppressed(false);
                        clickOverlay.setClickable(true);
                        // Each update replaces the overlay's listener, so a tap always targets the
                        // panel type of the latest update.
                        clickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Acts only while the panel is visible: it hides the panel,
                                // records the dismissal, resumes the gift panel if the vote hid
                                // it, and stops the overlay from catching taps.
                                if (voteView != null && View.VISIBLE == voteView.getVisibility()) {
                                    setGiftPanelSuppressed(true);
                                    voteView.voteSwitched = true;
                                    voteView.setVisibility(View.GONE);
                                    clickOverlay.setClickable(false);
                                }
                            }
                        });
                        // The panel is made visible first, and then its data is set and refreshed.
                        voteView.setVisibility(View.VISIBLE);
                        voteView.setData(vif);
                        voteView.updateVoteInfo(vif);
                    }
                } else if (1 == vif.vote_type) {
                    if(!voteVsView.voteSwitched) {
                        setGiftPanelSuppressed(false);
                        clickOverlay.setClickable(true);
                        clickOverlay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (voteVsView != null && View.VISIBLE == voteVsView.getVisibility()) {
                                    setGiftPanelSuppressed(true);
                                    voteVsView.voteSwitched = true;
                                    voteVsView.setVisibility(View.GONE);
                                    clickOverlay.setClickable(false);
                                }
                            }
                        });
                        voteVsView.setVisibility(View.VISIBLE);
                        voteVsView.setData(vif);
                        voteVsView.updateVoteInfo(vif);
                    }
                }
                // Registered once while a vote stays open. Its handler clears
                // VoteBaseView.voteSwitched, the same static flag that is cleared on attach.
                if(voteActionCallBack == null) {
                    voteActionCallBack = new IBasicFunctionCore.VoteActionCallBack() {
                        @Override
                        public void onVoteAction() {
                            if(VoteBaseView.voteSwitched) {
                                VoteBaseView.voteSwitched = false;
                            }
                        }
                    };
                    ICoreManagerBase.getCore(IBasicFunctionCore.class).setVoteActionHidden(false);
                    ICoreManagerBase.getCore(IBasicFunctionCore.class).setVoteActionCallBack(voteActionCallBack);
                }
            } else {
                // Clearing the field means the next open vote registers a fresh callback and
                // unhides the action again.
                if(voteActionCallBack != null) {
                    voteActionCallBack = null;
                }
                ICoreManagerBase.getCore(IBasicFunctionCore.class).setVoteActionHidden(true);
            }
        }
    }

    /**
     * Null until an open vote arrives, and null again after a closed vote.
     */
    IBasicFunctionCore.VoteActionCallBack voteActionCallBack;

    @Override
    public void onVisibilityChanged(boolean landscape) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("vote", "votemodule isLandscape =" + landscape, new Object[0]);
        }
        // The field is static, so its value is shared by every instance. updateVoteInfo reads it
        // when creating the VS panel, and both gift-panel methods read it too.
        isLandscape = landscape;
        if(landscape) {
            applyLandscapeLayout();
        }else{
            applyPortraitLayout();
        }
    }

    /**
     * Portrait size is full width and 220dp high, pinned to the bottom centre. Fresh params
     * replace the old ones, which drops the fixed landscape width.
     */
    private void applyPortraitLayout() {
        if (voteView != null && voteView.getView() != null) {
            RelativeLayout.LayoutParams onevoteParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) (220 * displayMetrics.density));
            onevoteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            onevoteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            voteView.getView().setLayoutParams(onevoteParams);
        }
        if (voteVsView != null && voteVsView.getView() != null) {
            RelativeLayout.LayoutParams vsvoteParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, (int) (220 * displayMetrics.density));
            vsvoteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vsvoteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            voteVsView.getView().setLayoutParams(vsvoteParams);
        }
    }
    /**
     * Landscape size is a fixed 400 by 260dp box at the bottom centre, for example 800 by 520 px
     * at density 2.0.
     */
    private void applyLandscapeLayout() {
        if (voteView != null && voteView.getView() != null) {
            RelativeLayout.LayoutParams onevoteParams = new RelativeLayout.LayoutParams(
                    (int)(400* displayMetrics. density), (int) (260 * displayMetrics.density));
            onevoteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            onevoteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            voteView.getView().setLayoutParams(onevoteParams);
        }
        if (voteVsView != null && voteVsView.getView() != null) {
            RelativeLayout.LayoutParams vsvoteParams = new RelativeLayout.LayoutParams(
                    (int)(400* displayMetrics. density), (int) (260 * displayMetrics.density));
            vsvoteParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            vsvoteParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            voteVsView.getView().setLayoutParams(vsvoteParams);
        }
    }

    @Override
    public void onDestroy() {
        // Releases both panels after the base teardown. Either panel may be null if no update was
        // ever accepted.
        super.onDestroy();
        if (voteView != null) {
            voteView.release();
        }
        if (voteVsView != null) {
            voteVsView.release();
        }

        // The overlay exists only if an accepted update created it.
        if (clickOverlay != null) {
            voteContainer.removeView(clickOverlay);
        }
        // Clears the callback held by the basic-function core and hides the vote action once this
        // module is gone.
        if (voteActionCallBack != null) {
            voteActionCallBack = null;
            ICoreManagerBase.getCore(IBasicFunctionCore.class).setVoteActionCallBack(null);
            ICoreManagerBase.getCore(IBasicFunctionCore.class).setVoteActionHidden(true);
        }
    }

    /**
     * Handle the vote closed event. Makes the click overlay non-clickable and resumes
     * the gift panel if the vote paused it.
     */
    @Override
    public void onVoteClosed() {
        // Treats a close from a panel like an overlay dismissal, except that voteSwitched is left
        // unchanged.
        if (clickOverlay != null) {
            clickOverlay.setClickable(false);
        }
        setGiftPanelSuppressed(true);
    }

    /**
     * Pauses or resumes the gift panel when a vote is shown or hidden in portrait mode.
     * When a vote is shown the gift panel is paused if it is showing; when the vote is
     * hidden the panel is resumed only if it was previously paused by the vote.
     *
     * @param suppress false when a vote is shown (pause the gift panel),
     *                 true when it is hidden (resume the gift panel)
     */
    private void setGiftPanelSuppressed(boolean suppress) {
        // In landscape neither branch runs, and giftPaused keeps its value.
        if (!isLandscape) {
            if (!suppress) {
                // Vote shown – pause gift panel if it is visible.
                if (ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
                    // If the gift panel was already hidden, giftPaused stays as it was and nothing
                    // is hidden.
                    giftPaused = true;
                    ICoreManagerBase.getCore(IGiftUICore.class).hideGiftComponent();
                }
            } else {
                // Vote hidden – resume gift panel only if we paused it.
                if (!ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing() && giftPaused) {
                    // Resuming needs both conditions: the panel is hidden now and this module hid
                    // it. The flag is cleared first, so one hide leads to at most one resume.
                    giftPaused = false;
                    ICoreManagerBase.getCore(IGiftUICore.class).resumeGiftPanel();
                }
            }
        }
    }

    /**
     * Respond to gift icon changes in portrait mode. While a vote panel is visible
     * the gift panel is paused; otherwise it is resumed if the vote paused it.
     */
    @CoreEvent(clientClass = IGiftUIListener.class)
    public void onGiftIconChangeNotify() {
        if (!isLandscape) {
            // A vote counts as active when either panel is visible.
            boolean isVoting = (voteView != null && voteView.getVisibility() == View.VISIBLE)
                    || (voteVsView != null && voteVsView.getVisibility() == View.VISIBLE);
            if (isVoting) {
                // Voting is active – pause the gift panel.
                if (ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
                    giftPaused = true;
                }
                // This hides the gift component, and marks it as paused by this module only if it
                // was showing.
                ICoreManagerBase.getCore(IGiftUICore.class).hideGiftComponent();
            } else {
                // Voting is not active – restore the gift panel if we previously
                // paused it.
                if (!ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing() && giftPaused) {
                    // This mirrors the resume rule in setGiftPanelSuppressed, so a gift icon
                    // change after the vote ends restores a panel the vote hid.
                    giftPaused = false;
                    ICoreManagerBase.getCore(IGiftUICore.class).resumeGiftPanel();
                }
            }
        }
    }

}
