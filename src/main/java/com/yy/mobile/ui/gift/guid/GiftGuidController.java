/*
 * Shows a floating gift prompt in a live room when other users' stream-light gift events of one
 * gift type repeat quickly, so the user can send the same gift with one tap. playStreamLightInfo
 * counts events in guidRecord and calls showGuid, which loads the icon, runs the show animation
 * chain (track and slide, then shake, then a looping flame) and posts hideRunnable on the view
 * handler. hideRunnable slides the prompt out, then calls hide and resetGuid, which clears the
 * record, the animator listeners and the pending timer. Clicks send the recorded gift with a
 * marker extra, and onSendPaidGiftExtend uses that marker to reschedule the hide timer. Channel
 * exit, kick-off and onDestroy all end in resetGuid.
 */
package com.yy.mobile.ui.gift.guid;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Property;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.live.gift.GiftIconHolder;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.gift.IGiftServiceApi;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.gift.GiftSendManager;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.streamlight.core.IStreamLightClient;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.AnimatorListenerAdapter2;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.GiftCoreImpl;
import com.garvato.core.gift.GiftProtocol;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.songchoose.ISongChooseCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.HashMap;
import java.util.Map;

/**
 * Lifecycle hooks run onInit, then onCreateView, then onViewCreated; the view fields and ovalView
 * are used by the animation code, so prompts can only appear after onViewCreated.
 */
public class GiftGuidController extends AbstractViewController implements View.OnClickListener {

    /**
     * Per-user preference counter; showTips stops showing the tips bubble once it reaches 3.
     */
    static final String TIPS_COUNT_KEY = "gift_guid_tips_count";

    /**
     * Per-user preference flag; once it is set to true, showExitTips never shows the exit hint
     * again for that uid.
     */
    static final String EXIT_KEY = "pref_scene_gift_exit";

    /**
     * Extra key sent with gifts from onClick, with value "1"; onSendPaidGiftExtend ignores every
     * send result that lacks it.
     */
    static final String SEND_FROM_GUID_KEY = "send_gift_from_guid";

    RecycleImageView giftIcon;

    TrackView trackView;

    AnimatorSet showAnimator;

    Animator flameAnimator;

    RelativeLayout giftLayout;

    /**
     * Slide length in pixels, read from resources in onViewCreated; it stays 0 before then, so the
     * slide animation would not move anything.
     */
    int translateDistance = 0;

    /**
     * Window in milliseconds: an event that arrives within 5000 ms of the previous counted one
     * either extends the same-type count or restarts it for a new type.
     */
    static final int INTERVAL_MS = 5000;

    /**
     * How long the prompt stays up after showGuid or after a successful guided send before
     * hideRunnable runs.
     */
    static final int SHOW_DELAY_MS = 10000;

    /**
     * Longer hide delay (180 s) used once when a guided send returns RESULT_1.
     */
    static final int LONG_DELAY_MS = 180000;

    /**
     * Pending prompt state; null means nothing is counted or shown, and onClick and showGuid both
     * bail out on null.
     */
    GuidRecord guidRecord;

    OvalView ovalView;

    GiftTipsController tipsController;

    GiftExitController exitController;

    GiftCoreImpl.GiftGuildInfo guidInfo;

    /**
     * Lets the RESULT_1 branch postpone hiding only once; a successful guided send sets it back to
     * true.
     */
    private boolean guidReady = true;

    @Override
    protected void onInit(Bundle savedInstanceState) {
        initialized = true;
        // guidInfo is assigned only here, from the cached config; when none is cached and the user
        // is logged in, a config request with all-zero arguments is sent instead.
        guidInfo = ((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).getGiftGuildInfo();
        if (guidInfo == null && LoginUtil.isLogin()) {
            ((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).requestGiftGuildConfig(0, 0, 0);
        }
    }

    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The oval is added straight into the container, not the inflated layout, so its margins
        // are relative to the container; when the container is not a RelativeLayout, ovalView
        // stays null.
        addOvalView(container);
        return inflater.inflate(R.layout.layout_gift_guid, container, false);
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        giftIcon = (RecycleImageView) findViewById(R.id.gift_icon);
        trackView = (TrackView) findViewById(R.id.track_view);
        giftLayout = (RelativeLayout) findViewById(R.id.gift_layout);
        giftLayout.setOnClickListener(this);
        // Distance used by buildSlideAnimator; it is read before the orientation layout pass so
        // every later show uses the right value.
        translateDistance = getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_translate);
        // Applies the orientation-specific layout params to the freshly inflated views.
        onOrientationChanged(isLandscape());
        // Makes sure the shared send manager exists; onDestroy releases it if an instance is
        // present.
        GiftSendManager.getOrCreate(getContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending hide and animator listeners before the tips and exit controllers are
        // destroyed.
        resetGuid();
        if (tipsController != null) {
            tipsController.destroy();
        }
        if (exitController != null) {
            exitController.destroy();
        }
        if (GiftSendManager.hasInstance()) {
            GiftSendManager.getInstance().release();
        }
    }

    private void addOvalView(ViewGroup container) {
        if (container instanceof RelativeLayout) {
            RelativeLayout parent = (RelativeLayout) container;
            ovalView = new OvalView(getContext());
            int height = getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(height, height);
            Rect rect = ((IGiftUICore) ICoreManagerBase.getCore(IGiftUICore.class)).getGiftIconRect();
            // Landscape stacks the oval 46 dp above the gift icon's bottom inset at the right
            // edge; portrait places it 46 dp left of the icon's right inset, 8 dp above the
            // bottom.
            if (isLandscape()) {
                params.rightMargin = DensityUtil.dpToPx(getContext(), 10);
                params.bottomMargin = rect.bottom + DensityUtil.dpToPx(getContext(), 46);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            } else {
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.rightMargin = rect.right + DensityUtil.dpToPx(getContext(), 46);
                params.bottomMargin = DensityUtil.dpToPx(getContext(), 8);
            }
            parent.addView(ovalView, params);

        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        if (tipsController != null) {
            tipsController.updateOrientation(isLandscape);
        }
        if (exitController != null) {
            exitController.onOrientationChanged(isLandscape);
        }
        // Sub-controllers are updated even when the content is not yet laid out in a
        // RelativeLayout; the rest of the relayout needs those params.
        if (contentView == null || !(contentView.getLayoutParams() instanceof RelativeLayout.LayoutParams)) {
            return;
        }
        // Clears the translation axis that the new orientation no longer animates, since the slide
        // uses Y in landscape and X in portrait.
        if (isLandscape()) {
            giftLayout.setTranslationX(0);
            ovalView.setTranslationX(0);
        } else {
            giftLayout.setTranslationY(0);
            ovalView.setTranslationY(0);
        }

        trackView.setLandscape(isLandscape);

        RelativeLayout.LayoutParams giftLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height), getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height));
        RelativeLayout.LayoutParams ovalViewLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height), getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height));

        Rect rect = ((IGiftUICore) ICoreManagerBase.getCore(IGiftUICore.class)).getGiftIconRect();
        RelativeLayout.LayoutParams trackViewLayoutParams;
        RelativeLayout.LayoutParams contentLayoutParams;
        // Landscape swaps width and height so the prompt runs vertically, and the track sits 18 dp
        // from the top instead of 18 dp from the left.
        if (isLandscape) {
            contentLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height), getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_width));
            trackViewLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height), getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_translate));
            ovalViewLayoutParams.rightMargin = rect.right;
            // While the flame loop runs, the oval keeps the larger margin that
            // buildFlameAnimator's start callback sets (51 dp above the icon), not the resting 46
            // dp.
            ovalViewLayoutParams.bottomMargin = (flameAnimator != null && flameAnimator.isRunning()) ? (rect.bottom + DensityUtil.dpToPx(getContext(), 51)) : (rect.bottom + DensityUtil.dpToPx(getContext(), 46));
            ovalViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ovalViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

            trackViewLayoutParams.topMargin = DensityUtil.dpToPx(getContext(), 18);
            contentLayoutParams.rightMargin = rect.right;
            contentLayoutParams.bottomMargin = rect.bottom + DensityUtil.dpToPx(getContext(), 18);
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        } else {
            contentLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_width), getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height));
            trackViewLayoutParams = new RelativeLayout.LayoutParams(getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_translate), getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_height));
            trackViewLayoutParams.leftMargin = DensityUtil.dpToPx(getContext(), 18);
            ovalViewLayoutParams.rightMargin = rect.right + getContext().getResources().getDimensionPixelOffset(R.dimen.gift_guid_translate);
            // Portrait uses 13 dp while the flame runs, matching the flame start callback;
            // otherwise it uses the icon rect's bottom inset.
            ovalViewLayoutParams.bottomMargin = (flameAnimator != null && flameAnimator.isRunning()) ? DensityUtil.dpToPx(getContext(), 13) : rect.bottom;

            ovalViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            ovalViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            giftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            contentLayoutParams.rightMargin = rect.right + DensityUtil.dpToPx(getContext(), 18);
            contentLayoutParams.bottomMargin = rect.bottom;
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            contentLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
        // All four views get new params objects, so the track margin animators created later read
        // these params from trackView.
        contentView.setLayoutParams(contentLayoutParams);
        trackView.setLayoutParams(trackViewLayoutParams);
        giftLayout.setLayoutParams(giftLayoutParams);
        ovalView.setLayoutParams(ovalViewLayoutParams);
    }

    @CoreEvent(value = IStreamLightClient.class)
    public void playStreamLightInfo(GiftContainer.GiftItem giftItem) {
        // Entry point for stream-light gift events from IStreamLightClient; a null item is
        // ignored.
        if (giftItem == null) {
            return;
        }
        // A businessSwitch of 0 disables the prompt entirely, as does missing config.
        if (guidInfo != null && guidInfo.businessSwitch != 0) {
            // The prompt is considered only while the gift icon is in its gift state, the gift UI
            // is showing, the gift type is known to the config parser, this view is visible and
            // song choosing is not open.
            if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.gift &&
                    ((IGiftUICore) ICoreManagerBase.getCore(IGiftUICore.class)).isGiftUIShowing() &&
                    GiftConfigParser.getInstance().getGiftItem(giftItem.giftType) != null && isVisible() && (ICoreManagerBase.getCore(ISongChooseCore.class) == null || !((ISongChooseCore) ICoreManagerBase.getCore(ISongChooseCore.class)).isSongChooseOpen())) {
                long uid = LoginUtil.getUid();
                if (uid <= 0) {
                    if (!Logger2.isDebug()) {
                        Logger2.debug(this, "is not login", new Object[0]);
                    }
                    return;
                }
                // Without a record the limits are not checked; with one, the prompt stops once
                // guideDays exceeds maxGuideDays or curDayGuides reaches maxDailyGuides.
                if (guidRecord == null || (guidInfo.guideDays <= guidInfo.maxGuideDays && guidInfo.curDayGuides < guidInfo.maxDailyGuides)) {
                    if (!Logger2.isDebug()) {
                        Logger2.debug(this, "playStreamLightInfo giftGuildInfo=" + giftItem, new Object[0]);
                    }
                    // The user's own gifts never count toward the prompt.
                    if (giftItem.fromUid != uid) {
                        long currentTime = System.currentTimeMillis();
                        if (guidRecord == null) {
                            // The constructor leaves count at 0, so the first event counts as 1
                            // here.
                            guidRecord = new GuidRecord(currentTime, giftItem.giftType);
                            guidRecord.count++;
                        } else {
                            // Example with effectNum 3: events of type 7 at 0 s, 2 s and 4 s count
                            // 1, 2, 3 and trigger; a type 8 event at 5 s instead restarts the
                            // count at 1 for type 8.
                            if (currentTime - guidRecord.lastTime < INTERVAL_MS) {
                                if (!Logger2.isDebug()) {
                                    Logger2.debug(this, "in the interval", new Object[0]);
                                }
                                if (guidRecord.guidId == giftItem.giftType) {
                                    guidRecord.count++;
                                } else {
                                    if (!Logger2.isDebug()) {
                                        Logger2.debug(this, "in the interval id recount", new Object[0]);
                                    }
                                    guidRecord.guidId = giftItem.giftType;
                                    guidRecord.count = 1;
                                }

                            }
                        }

                        // Every counted event moves the window forward, so the 5000 ms gap is
                        // measured from the latest event, not the first.
                        guidRecord.lastTime = currentTime;
                        guidRecord.imageUrl = GiftConfigParser.getInstance().getGiftIconPath(giftItem.giftType);
                        // The receiver uid of the latest event is kept; onClick sends to it and
                        // checks it against the current mic uid.
                        guidRecord.giftId = giftItem.toUid;

                        // The count is cleared whenever the threshold is reached, even if the
                        // cooldown below blocks the prompt, so counting starts over.
                        if (guidRecord.count >= guidInfo.effectNum) {
                            guidRecord.count = 0;
                            // The cached value is compared as a millisecond timestamp; with
                            // intervalSeconds 60, a second trigger within 60000 ms of the last
                            // shown prompt is only logged.
                            if (System.currentTimeMillis() - ((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).getCachedSid() < guidInfo.intervalSeconds * 1000) {
                                Logger2.info(this, "next guid time is not started", new Object[0]);
                            } else {

                                ((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).increaseGuildCount();
                                ((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).setCachedSid(System.currentTimeMillis());

                                // The timestamp is stored before showing, which starts the next
                                // cooldown from this prompt.
                                showGuid();
                            }
                        }
                    }
                }
            }
        }
    }

    private void showGuid() {
        // Does nothing until the view is created and a record exists.
        if (guidRecord != null && giftIcon != null) {
            Logger2.info(this, "showGuid", new Object[0]);
            ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).reportEvent(LoginUtil.getUid(), "51702", "0001");
            // Falls back to the default gift drawable when the icon path cannot be loaded.
            ImageLoader.loadImage(guidRecord.imageUrl, giftIcon, ImageOptions.getDefaultOptions(), R.drawable.ic_default_gift);
            show();
            // Restarting the timer keeps the prompt up for a full 10 s after the latest show.
            getHandler().removeCallbacks(hideRunnable);
            getHandler().postDelayed(hideRunnable, SHOW_DELAY_MS);
        }
    }

    private void showTips() {
        PreferenceUtil prefs = PreferenceUtil.getPreference(LoginUtil.getUid());
        int count = prefs.getInt(TIPS_COUNT_KEY, 0);
        // The counter is bumped only when the bubble is actually shown, so a return caused by open
        // chat input does not use up one of the 3 showings.
        if (count < 3) {
            if (((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).isChatInputShowing()) {
                return;
            }
            // The first call creates the controller and attaches it to the content view's parent;
            // later calls just show it again.
            if (tipsController == null) {
                tipsController = new GiftTipsController();
                tipsController.init(getContext());
                tipsController.attach(null, (ViewGroup) contentView.getParent());
            } else {
                tipsController.show();
            }
            prefs.putInt(TIPS_COUNT_KEY, count + 1);
        }
    }

    private void showExitTips() {
        PreferenceUtil prefs = PreferenceUtil.getPreference(LoginUtil.getUid());
        boolean exited = prefs.getBoolean(EXIT_KEY, false);
        // The flag is written right after the first showing, so the exit hint appears at most once
        // per uid.
        if (!exited) {
            if (exitController == null) {
                exitController = new GiftExitController();
                exitController.init(getContext());
                exitController.attach(null, (ViewGroup) contentView.getParent());
            } else {
                exitController.show();
            }
            prefs.putBoolean(EXIT_KEY, true);
        }
    }

    @Override
    public void show() {
        // Nothing is shown while chat input is open; the nested end callbacks repeat this check so
        // the chain stops if the input opens midway.
        if (((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).isChatInputShowing()) {
            return;
        }
        super.show();
        // Cancels a chain still running from an earlier show before replacing it.
        if (showAnimator != null) {
            showAnimator.cancel();
        }
        showAnimator = new AnimatorSet();
        // A fresh AnimatorSet is built for every show.
        showAnimator.removeAllListeners();
        // The track and slide animations run together for 400 ms; when the slide ends the shake
        // starts, and when the shake ends the flame loop starts.
        showAnimator.playTogether(buildTrackAnimator(trackView, 400, null),
                buildSlideAnimator(giftLayout, 400, new AnimatorListenerAdapter2() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).isChatInputShowing()) {
                            return;
                        }
                        // Clears the oval's slide offset so the shake and flame run at its resting
                        // position.
                        ovalView.setTranslationX(0);
                        if (!((IGiftUICore) ICoreManagerBase.getCore(IGiftUICore.class)).isGuideHidden()) {
                            showTips();
                        }
                        buildShakeAnimator(ovalView, 400, new AnimatorListenerAdapter2() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                if (!Logger2.isDebug()) {
                                    Logger2.debug(this, "shake anim end!", new Object[0]);
                                }
                                if (((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).isChatInputShowing()) {
                                    return;
                                }
                                if (flameAnimator != null) {
                                    flameAnimator.end();
                                    flameAnimator.removeAllListeners();
                                }
                                // An older flame loop is ended first so only one looping animator
                                // drives the oval background.
                                flameAnimator = buildFlameAnimator(ovalView, 1000);
                                flameAnimator.start();
                            }
                        }).start();
                        // Tells listeners the quick-send layout is visible once the slide has
                        // finished.
                        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftQuickLayoutVisibilityChanged", new Object[]{true});
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Restores the oval to full alpha and scale 1, because the shake leaves it
                        // scaled to 1.3 and faded to 0.
                        ovalView.animate().alpha(1f);
                        ovalView.setVisibility(View.VISIBLE);
                        ovalView.animate().scaleX(1f);
                        ovalView.animate().scaleY(1f);
                    }
                }));
        showAnimator.setInterpolator(new AccelerateInterpolator());
        showAnimator.start();
    }

    @Override
    public void hide() {
        super.hide();
        ICoreManagerBase.notifyClients(IGiftUIListener.class, "onGiftQuickLayoutVisibilityChanged", new Object[]{false});
    }

    /**
     * Moves the track's leading margin from 64 dp to the resting 18 dp, using topMargin in
     * landscape and leftMargin in portrait; hideRunnable later runs the reverse, 18 to 64 dp.
     */
    private Animator buildTrackAnimator(View target, int duration, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        ValueAnimator trackYAnimator = ValueAnimator.ofInt(DensityUtil.dpToPx(getContext(), 64),
                DensityUtil.dpToPx(getContext(), 18));
        // Updates mutate the track's current params object in place and request layout on every
        // frame.
        final RelativeLayout.LayoutParams trackParams = (RelativeLayout.LayoutParams) trackView.getLayoutParams();
        trackYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int mLeft = (Integer) animation.getAnimatedValue();
                if (isLandscape()) {
                    trackParams.topMargin = mLeft;
                } else {
                    trackParams.leftMargin = mLeft;
                }
                trackView.requestLayout();
            }
        });

        // Fades the yellow track from alpha 255 down to 51 (255 × 0.2) over the same duration.
        ValueAnimator trackColorAnimator = ValueAnimator.ofFloat(1, 0.2f);
        trackColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                trackView.setColor(Color.argb((int) (255 * value), 0xff, 0xdd, 0x00));
            }
        });
        animatorSet.playTogether(trackYAnimator, trackColorAnimator);
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }

    private Animator buildSlideAnimator(View target, int duration, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        // Values run from -translateDistance to 0 and are negated, so the prompt's translation
        // moves from +translateDistance to 0 and it slides into place; Y in landscape, X in
        // portrait.
        ValueAnimator slideXAnimator = ValueAnimator.ofInt(-translateDistance, 0);
        slideXAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int mLeft = (Integer) animation.getAnimatedValue();
                if (isLandscape()) {
                    giftLayout.setTranslationY(-mLeft);
                    ovalView.setTranslationY(-mLeft);
                } else {
                    giftLayout.setTranslationX(-mLeft);
                    ovalView.setTranslationX(-mLeft);
                }
            }
        });

        // The oval's yellow alpha goes from 204 (255 × 0.8) to 127 (255 × 0.5) while it slides.
        ValueAnimator ovalColorAnimator = ValueAnimator.ofFloat(0.8f, 0.5f);
        ovalColorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                ovalView.setColor(Color.argb((int) (255 * value), 0xff, 0xdd, 0x00));
            }
        });
        animatorSet.playTogether(slideXAnimator, ovalColorAnimator);
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }

    private Animator buildShakeAnimator(View target, int duration, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        // The shake offsets the prompt by 4, -4, 2, -2 and then 0 pixels at fifths of the
        // duration, ending at rest.
        Keyframe k1 = Keyframe.ofInt(0.2f, 4);
        Keyframe k2 = Keyframe.ofInt(0.4f, -4);
        Keyframe k3 = Keyframe.ofInt(0.6f, 2);
        Keyframe k4 = Keyframe.ofInt(0.8f, -2);
        Keyframe k5 = Keyframe.ofInt(1f, 0);
        PropertyValuesHolder slide = PropertyValuesHolder.ofKeyframe(new Property<View, Integer>(Integer.class, "slide") {
            @Override
            public Integer get(View object) {
                return getSlideValue(object);
            }

            @Override
            public void set(View object, Integer value) {
                setSlideValue(object, value);
            }

            public Integer getSlideValue(View v) {
                return 0;
            }

            // The custom property writes translationY in landscape and translationX in portrait,
            // the same axis the slide uses.
            public void setSlideValue(View v, Integer value) {
                if (isLandscape()) {
                    v.setTranslationY(value);
                } else {
                    v.setTranslationX(value);
                }
            }
        }, k1, k2, k3, k4, k5);

        // At the same time the oval grows to 1.3 times its size and fades out, giving a ripple
        // during the 400 ms shake.
        animatorSet.playTogether(ObjectAnimator.ofPropertyValuesHolder(giftLayout, slide),
                ObjectAnimator.ofFloat(ovalView, "scaleX", new float[]{1f, 1.3f}),
                ObjectAnimator.ofFloat(ovalView, "scaleY", new float[]{1f, 1.3f}),
                ObjectAnimator.ofFloat(ovalView, "alpha", new float[]{1f, 0f}));
        animatorSet.setDuration(duration);

        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }

    private Animator buildFlameAnimator(final View target, int duration) {
        // Changes the oval background through five drawables, one every 200 ms of the 1000 ms
        // cycle, returning to the first; ObjectAnimator looks up a setter named setBackgroundRes
        // on the target by reflection.
        PropertyValuesHolder flame = PropertyValuesHolder.ofKeyframe("backgroundRes",
                Keyframe.ofInt(0, R.drawable.gift_guid_flame_1),
                Keyframe.ofInt(0.2f, R.drawable.gift_guid_flame_2),
                Keyframe.ofInt(0.4f, R.drawable.gift_guid_flame_3),
                Keyframe.ofInt(0.6f, R.drawable.gift_guid_flame_4),
                Keyframe.ofInt(0.8f, R.drawable.gift_guid_flame_5),
                Keyframe.ofInt(1, R.drawable.gift_guid_flame_1));
        ValueAnimator animator = ObjectAnimator.ofPropertyValuesHolder(target, flame);
        animator.setDuration(duration);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        // The loop repeats indefinitely and stops only through end() calls in show, resetGuid and
        // hideRunnable.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.addListener(new AnimatorListenerAdapter2() {
            @Override
            public void onAnimationStart(Animator animation) {

                // Each callback skips its layout changes when the target has no RelativeLayout
                // params or the controller has no context.
                if (target == null || !(target.getLayoutParams() instanceof RelativeLayout.LayoutParams) || getContext() == null) {
                    return;
                }


                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
                ovalView.setColor(Color.TRANSPARENT);
                ovalView.animate().alpha(1f);
                ovalView.setVisibility(View.VISIBLE);
                ovalView.setTranslationX(0);
                // While the loop runs the oval is 40 dp tall when expanded and 0 tall otherwise,
                // and it sits higher (51 dp above the icon in landscape, 13 dp in portrait).
                if(isExpanded()) {
                    params.height = DensityUtil.dpToPx(getContext(), 40);
                } else {
                    params.height = 0;
                }

                params.bottomMargin = isLandscape()
                        ? (((IGiftUICore) ICoreManagerBase.getCore(IGiftUICore.class)).getGiftIconRect().bottom + DensityUtil.dpToPx(getContext(), 51))
                        : DensityUtil.dpToPx(getContext(), 13);
                target.setLayoutParams(params);

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // On end, the oval gets back its half-alpha yellow, loses the frame background and
                // is hidden at its resting 36 dp size and margins.
                if (target == null || !(target.getLayoutParams() instanceof RelativeLayout.LayoutParams) || getContext() == null) {
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) target.getLayoutParams();
                ovalView.setColor(Color.argb((int) (255 * 0.5f), 0xff, 0xdd, 0x00));
                ViewUtils.setBackgroundCompat(ovalView, null);
                ovalView.setVisibility(View.GONE);
                params.height = params.width = DensityUtil.dpToPx(getContext(), 36);

                params.bottomMargin = isLandscape()
                        ? (((IGiftUICore) ICoreManagerBase.getCore(IGiftUICore.class)).getGiftIconRect().bottom + DensityUtil.dpToPx(getContext(), 46))
                        : DensityUtil.dpToPx(getContext(), 8);
                target.setLayoutParams(params);
                if (!Logger2.isDebug()) {
                    Logger2.debug(this, "frame anim end", new Object[0]);
                }
            }
        });
        return animator;
    }

    @Override
    public void onClick(View v) {
        ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).reportEvent(LoginUtil.getUid(), "51702", "0002");
        // While still inside the guide-day limit, a click sets both guide counters to 1 and sends
        // them in a config request with a first argument of 1.
        if (guidInfo != null && guidInfo.guideDays <= guidInfo.maxGuideDays) {
            guidInfo.curDayGuides = 1;
            guidInfo.guideDays = 1;
            ((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).requestGiftGuildConfig(1,
                    guidInfo.curDayGuides,
                    guidInfo.guideDays);
        }

        // Sending needs a pending record and a showing view; the report and config update above
        // run regardless.
        if (guidRecord == null || !isViewShowing()) {
            return;
        }
        // Sends one gift of the recorded type to the recorded receiver only if that receiver is on
        // mic, tagged with the marker extra.
        if (isSenderOnMic(guidRecord.giftId)) {
            Map<String, String> extras = new HashMap<String, String>();
            extras.put(SEND_FROM_GUID_KEY, "1");
            ((GiftCore) ICoreManagerBase.getCore(GiftCore.class)).sendGiftWithExtras(guidRecord.guidId, guidRecord.giftId, 1, 1, extras);
            ICoreManagerBase.notifyClients(IGiftUIListener.class, "onClickSmallCombo", new Object[0]);
        }
    }

    /**
     * Safe to call repeatedly; every shown path and every exit event ends here.
     */
    public void resetGuid() {
        guidRecord = null;
        if (flameAnimator != null) {
            // end() runs first so the flame end callback still restores the oval, and removing
            // listeners afterwards keeps later starts from reusing stale callbacks.
            flameAnimator.end();
            flameAnimator.removeAllListeners();
        }
        if (showAnimator != null) {
            // Removing child listeners stops a pending slide or shake end callback from starting
            // the shake or flame after a reset.
            showAnimator.removeAllListeners();
            for (Animator animator : showAnimator.getChildAnimations()) {
                animator.removeAllListeners();
            }
        }
        getHandler().removeCallbacks(hideRunnable);
        ovalView.setVisibility(View.GONE);
    }

    /**
     * Runs after the show delay or directly from onHideGiftGuid; it must run on the view handler's
     * thread, since it touches views.
     */
    private Runnable hideRunnable = new Runnable() {

        @Override
        public void run() {
            // Over 500 ms the track margin grows from 18 to 64 dp, and the prompt translates by
            // mLeft - 18 dp, from 0 to 46 dp, pulling it back toward the track's origin.
            ValueAnimator yAnimator = ValueAnimator.ofInt(DensityUtil.dpToPx(getContext(), 18),
                    DensityUtil.dpToPx(getContext(), 64));
            final RelativeLayout.LayoutParams trackParams = (RelativeLayout.LayoutParams) trackView.getLayoutParams();
            yAnimator.setDuration(500);

            yAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Frames are skipped once the view or context is gone.
                    if (trackView == null || getContext() == null) {
                        return;
                    }
                    int mLeft = (Integer) animation.getAnimatedValue();
                    if (isLandscape()) {
                        giftLayout.setTranslationY(mLeft - DensityUtil.dpToPx(getContext(), 18));
                    } else {
                        giftLayout.setTranslationX(mLeft - DensityUtil.dpToPx(getContext(), 18));
                    }
                    if (isLandscape()) {
                        trackParams.topMargin = mLeft;
                    } else {
                        trackParams.leftMargin = mLeft;
                    }
                    trackView.requestLayout();
                }

            });
            yAnimator.addListener(new AnimatorListenerAdapter2() {
                @Override
                public void onAnimationStart(Animator animation) {
                    ovalView.setVisibility(View.VISIBLE);
                    if (flameAnimator != null) {
                        flameAnimator.end();
                        flameAnimator.removeAllListeners();
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After the slide-out, the one-time exit hint is shown, listeners are told the
                    // layout is hidden, and all state is reset.
                    showExitTips();
                    hide();
                    resetGuid();
                }
            });
            yAnimator.setInterpolator(new AccelerateInterpolator());
            yAnimator.start();
        }
    };


    @CoreEvent(value = IGiftUIListener.class)
    public void onHideGiftGuid() {
        // Returns unless isVisible() holds. Otherwise the hide animation runs at once on the
        // calling thread instead of waiting for the timer; resetGuid at its end removes the
        // pending timer.
        if (!isVisible()) {
            return;
        }
        hideRunnable.run();
    }


    /**
     * Leaving the channel drops any prompt and pending count, since the recorded receiver belongs
     * to that channel.
     */
    @CoreEvent(value = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        hide();
        resetGuid();
    }

    private boolean isSenderOnMic(long giftFromUid) {
        // Shows a toast and returns false when the given uid is not the current mic uid.
        if (((IChannelLinkCore) ICoreManagerBase.getCore(IChannelLinkCore.class)).getCurrentMicUid() != giftFromUid) {
            showToast("赠送的主播不在麦上");
            return false;
        }
        return true;
    }

    /**
     * Being kicked off hides and resets the prompt the same way as leaving the channel.
     */
    @CoreEvent(value = IAuthClient.class)
    public void onKickOff(byte[] kickOffReason, int kickType) {
        hide();
        resetGuid();
    }

    @CoreEvent(value = IGiftClient.class)
    public void onSendPaidGiftExtend(int response, long uid, int gid, int num, Map<String, String> extend) {
        // Only send results that carry the marker extra with value "1" are handled here.
        if (extend == null || !"1".equals(extend.get(SEND_FROM_GUID_KEY))) {
            return;
        }
        // A successful guided send by this user restarts the 10 s timer and rearms guidReady.
        if (response == 0 && uid == LoginUtil.getUid()) {
            Logger2.info(this, "onSendPaidGiftExtend send guid gift succ! type=" + gid, new Object[0]);
            // 赠送成功后继续倒计时取消隐藏
            getHandler().removeCallbacks(hideRunnable);
            getHandler().postDelayed(hideRunnable, SHOW_DELAY_MS);
            guidReady = true;
            ((IHiidoStatisticCore) ICoreManagerBase.getCore(IHiidoStatisticCore.class)).reportEvent(LoginUtil.getUid(), "51702", "0003");
        } else if (response == GiftProtocol.PSendGiftRsp.RESULT_1.intValue() && uid == LoginUtil.getUid() && guidReady) {
            getHandler().removeCallbacks(hideRunnable);
            getHandler().postDelayed(hideRunnable, LONG_DELAY_MS);
            guidReady = false;
        }
    }

    /**
     * Counting state for one gift type: guidId holds the gift type, giftId holds the receiver uid,
     * count is the same-type event count in the current window, and lastTime is the latest counted
     * event time.
     */
    class GuidRecord {
        int guidId;
        int count;
        long lastTime;
        long giftId;
        String imageUrl;

        /**
         * Stores the constructor's giftId argument into guidId; count starts at 0, so the caller
         * increments it.
         */
        public GuidRecord(long currentTime, int giftId) {
            lastTime = currentTime;
            guidId = giftId;
        }
    }
}
