/*
 * Drives a small week star badge overlay. Core events deliver either a gift icon URL with a
 * numeric rank or a segment code. The controller loads the icon through ImageLoader, then plays
 * property animations that hide the badge, slide a title in and out, slide the gift in and pulse a
 * level image. The previous rank is kept in currentRank so changeLevel can choose a transition
 * from the old and new values, and changeLevel and playSegment share the level set, cancelling it
 * before building a new one. onViewCreated must run before any event, since it finds the views and
 * fills the reused hide set; separately the class requests the week gift list once per anchor,
 * checks gift ids against it and opens the week star web page on click.
 */
package com.yy.mobile.ui.weekstar;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.ui.weekstar.core.IWeekStarCore;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.BitmapUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

public class WeekStarController extends AbstractViewController implements View.OnClickListener {

    private static final String grabChestTag = "WeekStarGrabChestComponet";
    private RecycleImageView weekStarTitle;
    private RecycleImageView weekStarGift;
    private RecycleImageView weekStarLv;
    private RelativeLayout weekStarBg;
    /**
     * Hide set, filled once in onViewCreated and then reused as a child by changeLevel and
     * playSegment, so every hide plays the same gift slide-out and root fade.
     */
    AnimatorSet mainAnimatorSet = new AnimatorSet();
    /**
     * Only the newest level set is referenced here, so a later cancel can reach nothing older than
     * the latest show.
     */
    AnimatorSet levelAnimatorSet = new AnimatorSet();
    /**
     * -1 means no rank has been shown yet; changeLevel treats an old value of -1 as a first
     * appearance and plays the full title entrance before the level.
     */
    private int currentRank = -1;
    /**
     * Last type passed to changeLevel, set whichever branch ran; it is read only through
     * getGifType.
     */
    private String gifType = "";
    /**
     * Anchor uid for which the week gift list was last requested; 0 after leaving a channel, so
     * the next gift button click can query again.
     */
    private long lastRequestUid = 0L;
    private int startAngle = 270;
    private int endAngle = 360;
    /**
     * Last segment code given to playSegment, kept as the raw string rather than the parsed level.
     */
    private String segmentType = "";
    private WeekStarGrabChestWebComponent grabChestWebComponent;

    /**
     * Looks up the four views in rootView, which onCreateView has already inflated, and keeps the
     * background GONE until a level animation's start listener shows it. The hide set gets its
     * children here because its animators target weekStarGift and rootView, which exist only from
     * this point on.
     */
    @Override
    protected void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        weekStarTitle = (RecycleImageView) rootView.findViewById(R.id.week_star_title);
        weekStarGift = (RecycleImageView) rootView.findViewById(R.id.week_star_gift);
        weekStarLv = (RecycleImageView) rootView.findViewById(R.id.week_star_lv);
        weekStarBg = (RelativeLayout) rootView.findViewById(R.id.week_star_bg_new);

        weekStarBg.setVisibility(View.GONE);

        weekStarBg.setOnClickListener(this);

        mainAnimatorSet.playTogether(buildHideAnimators());
    }


    /**
     * Inflates with a null parent, so the layout root's own layout_ attributes are not applied by
     * inflation; the result is also stored in rootView, which every builder and listener in this
     * class uses.
     */
    protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext()).inflate(R.layout.week_star_layout, null);
        return rootView;
    }

    /**
     * Opens the week star page for the current anchor by appending its uid as the anchoruid query
     * parameter, e.g. a base URL B and anchor uid 123 give B?anchoruid=123.
     */
    @Override
    public void onClick(View v) {
        String baseUri = EntIdentity.getWeekStarUrl();
        String uri = baseUri + "?anchoruid=" + ICoreManagerBase.getCore(IChannelLinkCore.class).getAnchorUid();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "uri::" + baseUri + ",url::" + uri, new Object[0]);
        }
        // Navigation and the statistic event both depend on the navigation API being registered;
        // without it a click only writes the debug log.
        if (null != CoreApiManager.getInstance().getApi(NavigationUtilApi.class)) {
            CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                    .toJSSupportedWebView(getContext(), uri);
            //上报统计
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(
                    LoginUtil.getUid(),
                    "51010",
                    "0021");
        }
    }


    /**
     * Chooses a transition from the old and new rank, where 1..3, 4..30 and 31..50 are the bands
     * with a badge and anything beyond 50 means no badge. Moving between bands usually hides first
     * and then shows the new level, staying inside 1..3 only pulses the number, and a first
     * appearance plays the title entrance. The caller passes the stored rank as oldLv and updates
     * currentRank afterwards, so this method never writes it.
     */
    public void changeLevel(int oldLv, int newLv, String type) {
        if (!Logger2.isLogLevelAboveDebug()) { // DEBUG
            Logger2.debug(this, "[changeLv],oldLv::" + oldLv + ",newLv::"
                    + newLv + ",type::" + type, new Object[0]);
        }
        AnimatorSet helloAnimatorSet = new AnimatorSet();
        // levelAnimatorSet is shared with playSegment, so a running level animation is stopped
        // and a fresh set takes only the new children.
        levelAnimatorSet.cancel();
        levelAnimatorSet = new AnimatorSet();
        // Going from 50 or better, or from -1, to beyond 50 plays only the hide set, where the
        // gift slides out, the root fades and hideView sets it GONE; e.g. old 40 and new 60.
        if (newLv > 50 && oldLv <= 50) {
            helloAnimatorSet.playTogether(mainAnimatorSet);
            helloAnimatorSet.start();
        } else if (oldLv <= 50 && oldLv != -1 || newLv > 50) {
            // New rank 31..50 gets level animators only when the old rank was in 1..3 or 4..30.
            // For old 0 or an old rank already in 31..50 the level set stays empty, so only the
            // hide set runs; e.g. old 10 and new 40 hides, then slides the gift in and pulses the
            // badge.
            if (newLv > 30 && newLv <= 50) {
                if (oldLv > 3 && oldLv <= 30) {
                    levelAnimatorSet.playTogether(buildLevelAnimators(newLv));
                } else if (oldLv <= 3 && oldLv > 0) {
                    levelAnimatorSet.playTogether(buildLevelAnimators(newLv));
                }
                // after() makes the hide set finish first; the level animators' start listener
                // then restores visibility and alpha, so the badge reappears with the new look.
                helloAnimatorSet.play(levelAnimatorSet).after(mainAnimatorSet);
                helloAnimatorSet.start();
            } else if (newLv > 3 && newLv <= 30) {
                if (oldLv > 30 && oldLv <= 50) {
                    levelAnimatorSet.playTogether(buildLevelAnimators(newLv));
                } else if (oldLv <= 3 && oldLv > 0) {
                    levelAnimatorSet.playTogether(buildLevelAnimators(newLv));
                }
                helloAnimatorSet.play(levelAnimatorSet).after(mainAnimatorSet);
                helloAnimatorSet.start();
            } else if (newLv <= 3 && newLv > 0) {
                if (oldLv > 30 && oldLv <= 50) {
                    levelAnimatorSet.playTogether(buildLevelAnimators(newLv));
                } else if (oldLv > 3 && oldLv <= 30) {
                    levelAnimatorSet.playTogether(buildLevelAnimators(newLv));
                } else if (oldLv <= 3 && oldLv > 0) {
                    levelAnimatorSet.playTogether(buildLowLevelAnimators(newLv));
                }
                helloAnimatorSet.play(levelAnimatorSet);
                helloAnimatorSet.start();
            }
        } else {
            // Reached when old is -1 or beyond 50 while new is 50 or less. The title entrance runs
            // first, then the level animators; e.g. a first show with rank 12 spends about 2300 ms
            // (200 + 800 + 500 + 800) on the entrance before the gift slides in.
            AnimatorSet enterAnimatorSet = new AnimatorSet();
            List<Animator> enterAnimators = buildEnterAnimators();
            enterAnimatorSet.playSequentially(enterAnimators);
            levelAnimatorSet.playTogether(buildLevelAnimators(newLv));
            helloAnimatorSet.playSequentially(enterAnimatorSet, levelAnimatorSet);
            helloAnimatorSet.start();
        }
        gifType = type;
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "[changeLv],gifType::" + gifType + ",type::" + type, new Object[0]);
        }
    }

    /**
     * Wraps the title slide-in in a set whose start listener shows only the title and hides the
     * level image and the gift.
     */
    private AnimatorSet createTitleEnterSet() {
        AnimatorSet animatorSet = new AnimatorSet();

        Animator titleAnimator = createTitleSlideInAnimator();
        animatorSet.play(titleAnimator);

        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                weekStarTitle.setVisibility(View.VISIBLE);
                weekStarLv.setVisibility(View.GONE);
                weekStarGift.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        return animatorSet;
    }

    /**
     * Slides the title up out of view, keeping it VISIBLE while it moves and setting it GONE once
     * the slide ends.
     */
    private AnimatorSet createTitleExitSet() {
        AnimatorSet animatorSet = new AnimatorSet();

        Animator titleAnimator = createTitleSlideOutAnimator();
        animatorSet.play(titleAnimator);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                weekStarTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                weekStarTitle.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        return animatorSet;
    }

    /**
     * Returns four animators whose list order is their screen order, so callers play them
     * sequentially: a 200 ms hold, the 800 ms title slide-in, a 500 ms hold and the 800 ms title
     * slide-out.
     */
    public List<Animator> buildEnterAnimators() {
        List<Animator> animators = new ArrayList<>();

        // Alpha from 1 to 1 changes nothing on screen; it gives a 200 ms step whose start listener
        // shows rootView with all three children hidden, before the title moves.
        ObjectAnimator enterAnimatorSolid = createAlphaAnimator(rootView, 1.0f, 1.0f, 200);
        enterAnimatorSolid.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setVisibility(View.VISIBLE);
                weekStarTitle.setVisibility(View.GONE);
                weekStarLv.setVisibility(View.GONE);
                weekStarGift.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        animators.add(enterAnimatorSolid);

        ObjectAnimator titleAnimator = createTitleSlideInAnimator();
        // 将自定义监听器添加到标题动画
        titleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                weekStarTitle.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animators.add(titleAnimator);

        // Another alpha hold from 1 to 1, keeping the title in place for 500 ms between sliding in
        // and sliding out.
        ObjectAnimator delayAnimator = createAlphaAnimator(rootView, 1.0f, 1.0f, 500);
        animators.add(delayAnimator);

        // The slide-out has no end listener, so the title stays VISIBLE at its off-screen Y until
        // the level animators' start listener sets it GONE.
        ObjectAnimator exitAnimatorSolid = createTitleSlideOutAnimator();
        animators.add(exitAnimatorSolid);

        return animators;
    }


    /**
     * Builds three animators for playTogether: the gift slide-in, and a 1.0 to 1.5 scale of the
     * level image on each axis. All view state is set in the scale X start listener, so it takes
     * effect only when the set actually runs, after any hide set before it. Building also makes
     * the gift VISIBLE at once through createGiftSlideInAnimator.
     */
    private List<Animator> buildLevelAnimators(int level) {
        List<Animator> animators = new ArrayList<>();

        // 入场动画
        ObjectAnimator enterAnimatorSolid = createGiftSlideInAnimator();
        animators.add(enterAnimatorSolid);


        ObjectAnimator enterAnimatorX = createScaleXAnimator(weekStarLv, 1.0f, 1.5f, 300);
        enterAnimatorX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setVisibility(View.VISIBLE);
                weekStarBg.setVisibility(View.VISIBLE);
                weekStarTitle.setVisibility(View.GONE);
                // Level 0 is the no-week-star look, so the gift stays hidden there; every other
                // level shows it.
                if (level == 0) {
                    weekStarGift.setVisibility(View.GONE);
                } else {
                    weekStarGift.setVisibility(View.VISIBLE);
                }
                weekStarLv.setVisibility(View.VISIBLE);
                // Undoes the fade to 0 left by the hide set; without it the root would be VISIBLE
                // but transparent.
                rootView.setAlpha(1);
                // Levels 1..3 share one background with a number image, while 60..100 are the
                // segment tiers from parseLevelCode. Any other value, such as a rank of 12, leaves
                // the previous background and image in place.
                if (level == 1) {
                    weekStarBg.setBackgroundResource(R.drawable.weekstar_bg2);
                    weekStarLv.setImageResource(R.drawable.weekstar_n1);
                } else if (level == 2) {
                    weekStarBg.setBackgroundResource(R.drawable.weekstar_bg2);
                    weekStarLv.setImageResource(R.drawable.weekstar_n2);
                } else if (level == 3) {
                    weekStarBg.setBackgroundResource(R.drawable.weekstar_bg2);
                    weekStarLv.setImageResource(R.drawable.weekstar_n3);
                } else if (level == 0) {
                    weekStarBg.setBackgroundResource(R.drawable.no_week_star_bg);
                    weekStarLv.setImageResource(R.drawable.no_week_star_content_bg);
                } else if (level == 60) {
                    weekStarBg.setBackgroundResource(R.drawable.bronze__week_star_bg);
                    weekStarLv.setImageResource(R.drawable.bronze_content_bg);
                } else if (level == 70) {
                    weekStarBg.setBackgroundResource(R.drawable.silver_week_star_bg);
                    weekStarLv.setImageResource(R.drawable.silver_content_bg);
                } else if (level == 80) {
                    weekStarBg.setBackgroundResource(R.drawable.gold__week_star_bg);
                    weekStarLv.setImageResource(R.drawable.gold_content_bg);
                } else if (level == 90) {
                    weekStarBg.setBackgroundResource(R.drawable.platinum__week_star_bg);
                    weekStarLv.setImageResource(R.drawable.platinum_content_bg);
                } else if (level == 100) {
                    weekStarBg.setBackgroundResource(R.drawable.diamonds_week_str_bg);
                    weekStarLv.setImageResource(R.drawable.diamonds_week_str_content_bg);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The shrink back to 1.0 starts when scale X ends and runs as a separate set, so
                // cancelling levelAnimatorSet does not stop it. Animator.cancel also calls
                // onAnimationEnd, so a pulse cut short still shrinks back.
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(createScaleXAnimator(weekStarLv,1.5f, 1.0f, 300),
                        createScaleYAnimator(weekStarLv,1.5f, 1.0f, 300));
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animators.add(enterAnimatorX);

        ObjectAnimator enterAnimatorY = createScaleYAnimator(weekStarLv, 1.0f, 1.5f, 300);
        animators.add(enterAnimatorY);

        return animators;
    }

    /**
     * Pulse used when the rank moves within 1..3: only the level image is swapped and scaled, with
     * no gift slide and no background change, so the background from the earlier level animation
     * stays.
     */
    private List<Animator> buildLowLevelAnimators(int level) {
        List<Animator> animators = new ArrayList<>();

        ObjectAnimator enterAnimatorX = createScaleXAnimator(weekStarLv, 1.0f, 1.5f, 300);
        enterAnimatorX.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                rootView.setVisibility(View.VISIBLE);
                weekStarTitle.setVisibility(View.GONE);
                weekStarGift.setVisibility(View.VISIBLE);
                weekStarLv.setVisibility(View.VISIBLE);
                rootView.setAlpha(1);
                // Only 1, 2 and 3 change the image; any other level keeps the current one.
                if (level <= 3 && level != -1) {
                    if (level == 1) {
                        weekStarLv.setImageResource(R.drawable.weekstar_n1);
                    } else if (level == 2) {
                        weekStarLv.setImageResource(R.drawable.weekstar_n2);
                    } else if (level == 3) {
                        weekStarLv.setImageResource(R.drawable.weekstar_n3);
                    }
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(createScaleXAnimator(weekStarLv,1.5f, 1.0f, 300),
                        createScaleYAnimator(weekStarLv,1.5f, 1.0f, 300));
                animatorSet.start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animators.add(enterAnimatorX);

        ObjectAnimator enterAnimatorY = createScaleYAnimator(weekStarLv, 1.0f, 1.5f, 300);
        animators.add(enterAnimatorY);

        return animators;
    }

    /**
     * The gift slides out to the left over 300 ms while the whole root fades to 0 over the same
     * 300 ms, and hideView sets the root GONE when the fade ends. Level animators undo both, which
     * is why callers chain them after this set and never alongside it.
     */
    private List<Animator> buildHideAnimators() {
        List<Animator> animators = new ArrayList<>();

        ObjectAnimator exitAnimatorSolid = createGiftSlideOutAnimator();
        animators.add(exitAnimatorSolid);

        // The end listener is on the fade rather than the gift slide; both last 300 ms, and the
        // root is hidden only after its alpha reaches 0.
        ObjectAnimator exitAnimator = createAlphaAnimator(rootView, 1.0f, 0.0f, 300);
        exitAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                hideView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animators.add(exitAnimator);


        return animators;
    }

    /**
     * Changes only rootView visibility; alpha and the children's visibility are left as the last
     * animation set them.
     */
    public void hideView() {
        rootView.setVisibility(View.GONE);
    }

    public void showView() {
        rootView.setVisibility(View.VISIBLE);
    }

    /**
     * Moves the title's Y within its parent from 50 dp above the top to 2 dp below it over 800 ms;
     * the slide-out uses the same two positions reversed.
     */
    private ObjectAnimator createTitleSlideInAnimator() {
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(weekStarTitle, "Y",
                -DensityUtil.dip2px(getContext(), 50f),
                DensityUtil.dip2px(getContext(), 2f));
        slideIn.setDuration(800);
        return slideIn;
    }


    private ObjectAnimator createTitleSlideOutAnimator() {
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(weekStarTitle, "Y",
                DensityUtil.dip2px(getContext(), 2f),
                -DensityUtil.dip2px(getContext(), 50f));
        slideOut.setDuration(800);
        return slideOut;
    }

    /**
     * Makes the gift VISIBLE as a side effect of building, not when the slide starts, then moves
     * its X from -50 dp to 0 over 300 ms.
     */
    private ObjectAnimator createGiftSlideInAnimator() {
        weekStarGift.setVisibility(View.VISIBLE);
        ObjectAnimator slideIn = ObjectAnimator.ofFloat(weekStarGift, "X",
                -DensityUtil.dip2px(getContext(), 50f),
                0);
        slideIn.setDuration(300);
        return slideIn;
    }

    private ObjectAnimator createGiftSlideOutAnimator() {
        ObjectAnimator slideOut = ObjectAnimator.ofFloat(weekStarGift, "X",
                0,
                -DensityUtil.dip2px(getContext(), 50f));
        slideOut.setDuration(300);
        return slideOut;
    }

    /**
     * Equal from and to values turn this into a timed pause, which buildEnterAnimators uses for
     * holds and for listener timing.
     */
    private ObjectAnimator createAlphaAnimator(View view, float fromAlpha, float toAlpha, int duration) {
        ObjectAnimator alpha = ObjectAnimator.ofFloat(view, "alpha", fromAlpha, toAlpha);
        alpha.setDuration(duration);
        return alpha;
    }

    private ObjectAnimator createScaleXAnimator(View view, float fromScale, float toScale, int duration) {
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", fromScale, toScale);
        scaleX.setDuration(duration);
        return scaleX;
    }

    private ObjectAnimator createScaleYAnimator(View view, float fromScale, float toScale, int duration) {
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", fromScale, toScale);
        scaleY.setDuration(duration);
        return scaleY;
    }

    /**
     * Handles a rank update. The root is hidden first, and the gift icon comes from the image
     * cache or is fetched asynchronously; only once a bitmap is at hand does changeLevel run with
     * the stored old rank and the parsed new one. currentRank is updated after changeLevel so the
     * transition sees the previous value. On a load error or a null bitmap, currentRank stays
     * unchanged and the view stays GONE.
     */
    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onShowWeekStar(final String giftIcon, final String rank, final String type, String liveType) {

        if (!Logger2.isLogLevelAboveDebug()) { // DEBUG
            Logger2.debug(this,
                    "[onShowWeekStar],giftIcon:" + giftIcon + "rank:"
                            + rank + ",type::" + type + ",liveType::" + liveType, new Object[0]);
        }
        rootView.setVisibility(View.GONE);
        final String url = giftIcon;
        BitmapDrawable drawable = ImageLoader.getCachedDrawable(url);
        if (drawable == null) {
            ImageLoader.preloadResource(
                    R.drawable.weekstar_g1, ImageOptions.defaultOptions());
            ImageLoader.requestBitmap(AppConfig.getInstance().getAppContext(), url, new ImageLoader.ImageLoadCallback() {
                public void onError(Exception e) {
                    if (!Logger2.isLogLevelAboveDebug()) {
                        Logger2.debug("WeekStarController", "[onErrorResponse],error::" + e, new Object[0]);
                    }
                    rootView.setVisibility(View.GONE);
                }

                public void onSuccess(Bitmap bitmap) {
                    if (bitmap != null) {
                        BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getAppContext().getResources(), bitmap);
                        ImageLoader.putDrawable(url, drawable, ImageOptions.defaultOptions());

                        // rankNew and rankOld only feed the debug log; e.g. rank "12" maps to tier
                        // "2" and the initial -1 maps to "0".
                        int rankN = StringUtil.safeParseInt(rank);
                        String rankNew = mapRankToTier(rankN);
                        int rankOldN = currentRank;
                        String rankOld = mapRankToTier(rankOldN);
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug("WeekStarController",
                                    "[onResponse],rankNew::" + rankNew + ",rank::" + rank + ",rankOld:" + rankOld + ",gifType::" + gifType, new Object[0]);
                        }
                        // Scales the loaded icon to 16 by 16 dp in pixels, e.g. 48 by 48 px at a
                        // density of 3.
                        Bitmap scaledBitmap = BitmapUtil.scaleBitmap(drawable.getBitmap(), (int) com.yy.mobile.util.DensityUtil.dpToPx(16f,
                                AppConfig.getInstance().getAppContext()), (int) com.yy.mobile.util.DensityUtil.dpToPx(16f,
                                AppConfig.getInstance().getAppContext()));
                        if (weekStarGift != null) {
                            weekStarGift.setImageBitmap(scaledBitmap);
                        }

                        // The change is played before currentRank is overwritten, so oldLv here is
                        // the rank from the previous event or -1.
                        changeLevel(currentRank, StringUtil.safeParseInt(rank), type);

                        currentRank = StringUtil.safeParseInt(rank);

                        ImageLoader.cacheDrawable(url, new BitmapDrawable(scaledBitmap));
                    }
                }
            });
        } else {

            int rankN = StringUtil.safeParseInt(rank);
            String rankNew = mapRankToTier(rankN);
            int rankOldN = currentRank;
            String rankOld = mapRankToTier(rankOldN);
            if (!Logger2.isLogLevelAboveDebug()) { // DEBUG
                Logger2.debug(this,
                        "else::[onShowWeekStar],rankNew::" + rankNew + ",rank::"
                                + rank + ",rankOld:" + rankOld + ",gifType::" + gifType, new Object[0]);
            }
            // Unlike the load path, the cached bitmap is set as it is, without rescaling.
            weekStarGift.setImageBitmap(drawable.getBitmap());

            changeLevel(currentRank, StringUtil.safeParseInt(rank), type);

            currentRank = StringUtil.safeParseInt(rank);
        }
    }

    /**
     * Shows a segment tier instead of a rank, and currentRank is never touched. Code "0" and any
     * unknown code parse to 0; then no icon is loaded and playSegment runs at once with the
     * no-week-star look. Codes "1".."5" hide the root and load the icon from the cache or the
     * network before playSegment. danInfo must not be null, because a switch on a null String
     * throws NullPointerException.
     */
    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onShowSegmentWeekStar(final String url, String danInfo) {
        if (!Logger2.isLogLevelAboveDebug()) { // DEBUG
            Logger2.debug(this,
                    "[onShowSegmentWeekStar],url::" + url + ",danInfo::" + danInfo, new Object[0]);
        }

        if (parseLevelCode(danInfo) == 0) {
            playSegment(danInfo);
        } else {
            rootView.setVisibility(View.GONE);

            BitmapDrawable drawable = ImageLoader.getCachedDrawable(url);
            if (drawable == null) {
                ImageLoader.preloadResource(
                        R.drawable.weekstar_g1, ImageOptions.defaultOptions());
                ImageLoader.requestBitmap(AppConfig.getInstance().getAppContext(), url, new ImageLoader.ImageLoadCallback() {
                    public void onError(Exception e) {
                        if (!Logger2.isLogLevelAboveDebug()) {
                            Logger2.debug("onShowSegmentWeekStar", "[onErrorResponse],error::" + e, new Object[0]);
                        }
                        rootView.setVisibility(View.GONE);
                    }

                    public void onSuccess(Bitmap bitmap) {
                        if (bitmap != null) {
                            BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getAppContext().getResources(), bitmap);
                            ImageLoader.putDrawable(url, drawable, ImageOptions.defaultOptions());
                            if (!Logger2.isLogLevelAboveDebug()) { // DEBUG
                                Logger2.debug(this,
                                        "[onShowSegmentWeekStar],response:::", new Object[0]);
                            }
                            Bitmap scaledBitmap = BitmapUtil.scaleBitmap(bitmap, (int) com.yy.mobile.util.DensityUtil.dpToPx(16f,
                                    AppConfig.getInstance().getAppContext()), (int) com.yy.mobile.util.DensityUtil.dpToPx(16f,
                                    AppConfig.getInstance().getAppContext()));
                            if (weekStarGift != null) {
                                weekStarGift.setImageBitmap(scaledBitmap);
                            }
                            ImageLoader.cacheDrawable(url, new BitmapDrawable(scaledBitmap));
                            playSegment(danInfo);
                        }
                    }
                });
            } else {
                if (!Logger2.isLogLevelAboveDebug()) { // DEBUG
                    Logger2.debug(this,
                            "else--[onShowSegmentWeekStar],:::danInfo" + danInfo, new Object[0]);
                }
                weekStarGift.setImageBitmap(drawable.getBitmap());
                playSegment(danInfo);
            }

        }
    }

    public int getCurrentRank() {
        return currentRank;
    }

    public String getSegmentType() {
        return segmentType;
    }

    /**
     * Overrides the rank that the next onShowWeekStar passes as oldLv; setting -1 makes the next
     * show replay the title entrance, and the value passed in is returned.
     */
    public int setCurrentRank(int currentRank) {
        this.currentRank = currentRank;
        return currentRank;
    }

    public String getGifType() {
        return gifType;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Groups ranks into the bands changeLevel uses: 1..3 gives "1", 4..30 "2" and 31..50 "3".
     * Anything else gives "0", including -1, 0 and ranks beyond 50.
     */
    private String mapRankToTier(int newRank) {
        if (newRank >= 1 && newRank <= 3) {
            return "1";
        } else if (newRank >= 4 && newRank <= 30) {
            return "2";
        } else if (newRank >= 31 && newRank <= 50) {
            return "3";
        } else {
            return "0";
        }
    }

    /**
     * Requests the week gift list at most once per anchor. The query goes out only when the anchor
     * differs from lastRequestUid and the core holds no list yet, and lastRequestUid is set before
     * the query, so repeated clicks in the same room send nothing more.
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftButtonClick(View view) {
        if (lastRequestUid != ICoreManagerBase.getChannelLinkCore().getAnchorUid()) {
            //本房间请求过后不再重复请求
            boolean isRequest = ICoreManagerBase.getCore(IWeekStarCore.class).getWeekGiftList() == null;
            if (isRequest) {
                lastRequestUid = ICoreManagerBase.getChannelLinkCore().getAnchorUid();
                ICoreManagerBase.getCore(IWeekStarCore.class).queryWeekGift();
            }
        }
    }

    /**
     * Resets lastRequestUid to 0 and clears the core's list, so the uid check in onGiftButtonClick
     * passes again on the next gift button click.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo info) {
        lastRequestUid = 0L;
        ICoreManagerBase.getCore(IWeekStarCore.class).clearWeekGiftList();
    }

    /**
     * Linear scan of the core's list of maps, comparing giftId with the parsed
     * type_weekstar_gift_id entry of each; a null or empty list gives false. It is static, so it
     * reads only core state and never this controller's views.
     */
    public static boolean isGiftInWeekStarList(int giftId) {
        //判断礼物是否在周星礼物列表中
        if (ICoreManagerBase.getCore(IWeekStarCore.class).getWeekGiftList() != null && ICoreManagerBase.getCore(IWeekStarCore.class).getWeekGiftList().size() > 0) {
            int weekStarListSize = ICoreManagerBase.getCore(IWeekStarCore.class).getWeekGiftList().size();
            for (int i = 0; i < weekStarListSize; i++) {
                int weekStarGiftId = StringUtil.safeParseInt(ICoreManagerBase.getCore(IWeekStarCore.class).getWeekGiftList().get(i).get("type_weekstar_gift_id"));
                if (giftId == weekStarGiftId) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Counterpart of changeLevel for segment tiers. Level code 0 plays the title entrance followed
     * by the no-week-star look, and any other code hides the current badge, then shows the tier's
     * background and image. It does not compare with the previous tier, so every call replays the
     * entrance or the hide, and segmentType is recorded only after the animation has started.
     */
    private void playSegment(String danInfo) {
        AnimatorSet helloAnimatorSet = new AnimatorSet();
        levelAnimatorSet.cancel();
        levelAnimatorSet = new AnimatorSet();
        int levelCode = parseLevelCode(danInfo);
        if (levelCode == 0) {
            AnimatorSet enterAnimatorSet = new AnimatorSet();
            List<Animator> enterAnimators = buildEnterAnimators();
            enterAnimatorSet.playSequentially(enterAnimators);
            levelAnimatorSet.playTogether(buildLevelAnimators(levelCode));
            helloAnimatorSet.playSequentially(enterAnimatorSet, levelAnimatorSet);
            helloAnimatorSet.start();
        } else {
            levelAnimatorSet.playTogether(buildLevelAnimators(levelCode));
            helloAnimatorSet.play(levelAnimatorSet).after(mainAnimatorSet);
            helloAnimatorSet.start();
        }
        segmentType = danInfo;
    }

    /**
     * Maps segment codes "1".."5" to 60, 70, 80, 90 and 100, the tier values buildLevelAnimators
     * recognises, which lie above the rank range of 1..50; "0" and any other string give 0.
     */
    private int parseLevelCode(String code) {
        switch (code) {
            case "0":
                return 0;
            case "1":
                return 60;
            case "2":
                return 70;
            case "3":
                return 80;
            case "4":
                return 90;
            case "5":
                return 100;
            default:
                return 0;
        }
    }

}
