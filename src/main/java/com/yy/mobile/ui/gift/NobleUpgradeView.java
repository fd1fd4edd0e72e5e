/*
 * Shows the noble-rank strip inside the gift panel. It binds child views from a layout passed in
 * by the caller, and on each refreshUpgradeView call it reads the current noble info from the
 * noble core. It then either draws a static progress view or plays a timed upgrade animation. That
 * timeline mixes property animators started with fixed delays and a main-looper handler, whose
 * message codes 1, 2, 4 and 5 run later steps. Each animator is held in a field so
 * cancelAnimations can end it when the gift UI hides. A bus subscription flags a downgrade, and
 * openNobleCenter turns that flag into query parameters on the noble-center page URL.
 */
package com.yy.mobile.ui.gift;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.url.HourRankUrls;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.EventBus;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.gift.core.IGiftUICore;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.ui.widget.MarqueeLayout;
import com.yy.mobile.ui.widget.MarqueeTextView;
import com.yy.mobile.ui.widget.TextSeekBar;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.noble.NobleCore3;
import com.garvato.core.noble.NobleUtil;
import com.garvato.core.noble.bean.NobleInfoBean;
import com.garvato.core.noble.event.NobleEvent;
import com.garvato.core.statistic.IHiidoStatisticCore;

import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.Date;

/**
 * Not a View itself: it wraps the layout given to the constructor and holds the noble info, the
 * shared LayoutParams and the animator references that the methods below read and replace.
 */
public class NobleUpgradeView {

    public static final int LEVEL_LIMIT = 11;
    public static final int DEFAULT_TYPE = 1;
    public static final int REQUEST_CODE = 1001;
    /**
     * These stage numbers double as handler message codes: stageOne, stageFour and stageFive are
     * sent as msg.what. stageThree is also compared with nobleInfo.type as the boundary between
     * having and not having a noble rank.
     */
    private final int stageOne = 1;
    private final int stageTwo = 2;
    private final int stageThree = 3;
    private final int stageFour = 4;
    private final int stageFive = 5;
    private View rootLayout;
    private ObjectAnimator progressTextAnimator;
    private Animator progressAnimator;
    private Animator upgradeBgAnimator;
    private Animator upgradeTipAnimator;
    private ObjectAnimator upgradeOverAnimator;
    private ObjectAnimator bgFadeAnimator;
    private ObjectAnimator tipFadeAnimator;
    private ObjectAnimator btnFadeAnimator;
    private ObjectAnimator leftLightAnimator;
    private ObjectAnimator rightLightAnimator;
    RecycleImageView upgradeLightLeft;
    RecycleImageView upgradeLightRight;
    TextSeekBar progressBar;
    TextView progressText;
    Context context;
    NobleInfoBean nobleInfo;
    private RecycleImageView srcIcon;
    RecycleImageView targetIcon;
    TextView moneyValueText;
    TextView upgradeBtnText;
    RecycleImageView targetIconNum;
    RecycleImageView srcIconNum;
    RecycleImageView redDotTip;
    RecycleImageView upgradebg;//新背景
    TextView upgradeTipText;


    /**
     * Pixel distances derived from dp in the initializer below. They are the slide-in start
     * offsets for the background and the tip, and the travel range of the two light sweeps.
     */
    private int upgradeBgOffsetX;
    private int upgradeTipOffsetX;
    private float lightDistance;
    private float lightOffset;
    private int marginStart;
    /**
     * buildPremiumText fills this with the wealth value and then the next rank name. Its span
     * offsets rely on the fixed three-character prefix before the '+'.
     */
    private String premiumFormat;
    /**
     * updateUpgradeLayout formats this with nobleInfo.rebate and a formatted expiry date; %d
     * accepts only an integral value.
     */
    private String rebateFormat="您获得了%d红钻券返利，贵族身份有效期至%s";
    /**
     * Fallback rank name that buildPremiumText uses when the next rank name comes back empty.
     */
    String defaultTitle = "勋爵";
    /**
     * Shared by updateUpgradeLayout, playFirstInAnimation and playUpgradeAnimation. It is created
     * lazily once and then mutated, so a rule added in one method stays until another call
     * replaces it.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private RecycleImageView frameAnimationView;
    private AnimationDrawable frameAnimation;
    private Animator iconScaleAnimator;
    private View progressContainer;
    private View upgradeContainer;
    private ObjectAnimator progressFadeAnimator;
    private ObjectAnimator targetIconAnimator;
    RecycleImageView upgradeOver;

    //待升级
    private TextView premiumValueLabel;
    private TextView premiumValueText;

    //出现跑马灯效果
    MarqueeLayout marqueeLayout;

    private MarqueeTextView nameText;

    /**
     * Set when a downgrade event arrives and cleared once openNobleCenter has put the downgrade
     * parameters in the URL. It lets the page open with those parameters even when the stored
     * preference flag is false.
     */
    private boolean hasUnreadDownGrade = false;

    /**
     * Kept so release can dispose the bus subscription made in the constructor.
     */
    private Disposable nobleEventDisposable;

    {
        // Instance initializers run before the constructor body, so these pixel values exist
        // before any animation is built. They use the application context, not the context passed
        // to the constructor.
        upgradeBgOffsetX = (int) DensityUtil.dip2px(30, AppConfig.getInstance().getAppContext());
        upgradeTipOffsetX = (int) DensityUtil.dip2px(13, AppConfig.getInstance().getAppContext());
        lightDistance = DensityUtil.dip2px(109, AppConfig.getInstance().getAppContext());
        lightOffset = DensityUtil.dip2px(25, AppConfig.getInstance().getAppContext());
        marginStart = (int) DensityUtil.dip2px(10, AppConfig.getInstance().getAppContext());
        //这里的格式是财富值 贵族XX
        premiumFormat = "财富值+%s\n继续消耗可升级为%s";

    }

    /**
     * Binds all child views of the given layout, then hooks up both click targets and the
     * downgrade subscription. With a null view nothing is bound or registered, so the other
     * methods expect a non-null view. The context must be a FragmentActivity, because the event
     * handler and openNobleCenter cast it.
     */
    public NobleUpgradeView(Context c, View view) {
        if (view != null) {
            this.context = c;
            // Paired with removeClient in release.
            ICoreManagerBase.addClient(this);
            this.rootLayout = view.findViewById(R.id.vulgar_layout);
            srcIcon = (RecycleImageView) view.findViewById(R.id.src_icon);
            targetIcon = (RecycleImageView) view.findViewById(R.id.target_icon);

            progressContainer = view.findViewById(R.id.progress_container);
            // Both click targets send a statistics event, chosen by comparing the current type
            // with the core's base noble type, and then open the noble center. If no noble info
            // has been loaded yet, only the navigation happens.
            progressContainer.setOnClickListener((View v) -> {
                        if (nobleInfo != null) {
                            if (nobleInfo.type > (ICoreManagerBase.getCore(NobleCore3.class)).getBaseNobleType()) {//有贵族
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51716", "0002");
                            } else {//没贵族
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51716", "0003");
                            }
                        }
                        openNobleCenter();
                    }
            );
            progressText = (TextView) view.findViewById(R.id.progress_tv);

            upgradeContainer = view.findViewById(R.id.upgrade_container);
            upgradebg = (RecycleImageView) view.findViewById(R.id.upgrade_bg);
            upgradeTipText = (TextView) view.findViewById(R.id.upgrade_tip_tv);
            upgradeBtnText = (TextView) view.findViewById(R.id.vulgar_btn_tv);
            redDotTip = (RecycleImageView) view.findViewById(R.id.btn_redDot_tip);
            marqueeLayout = (MarqueeLayout) view.findViewById(R.id.layout_marquee);
            nameText = (MarqueeTextView) view.findViewById(R.id.nameTxt);
            upgradeBtnText.setOnClickListener((View v) -> {
                        if (nobleInfo != null) {
                            // These branches test the button's current label as well as the type.
                            // A type equal to the base type passes neither of the first two strict
                            // comparisons, and the third branch ignores the type entirely. A label
                            // matching none of the three texts sends no event.
                            if (nobleInfo.type > (ICoreManagerBase.getCore(NobleCore3.class)).getBaseNobleType() && upgradeBtnText.getText().equals("成为贵族")) {//有贵族
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51716", "0005");
                            } else if (nobleInfo.type < ICoreManagerBase.getCore(NobleCore3.class).getBaseNobleType() && upgradeBtnText.getText().equals("我的贵族")) {//没贵族
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51716", "0006");
                            } else if (upgradeBtnText.getText().equals("即将降级")) {
                                ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51716", "0004");
                            }
                        }

                        openNobleCenter();
                    }
            );
            //待升级
            premiumValueLabel = (TextView) view.findViewById(R.id.premium_value_str_tv);
            premiumValueText = (TextView) view.findViewById(R.id.premium_value_tv);

            upgradeOver = (RecycleImageView) view.findViewById(R.id.upgrade_over);
            upgradeLightLeft = (RecycleImageView) view.findViewById(R.id.upgrade_light_left);
            upgradeLightRight = (RecycleImageView) view.findViewById(R.id.upgrade_light_right);

            progressBar = (TextSeekBar) view.findViewById(R.id.vulgar_progress);
            // A fully transparent thumb hides the seek bar's drag handle, so the bar reads as a
            // plain progress bar.
            progressBar.setThumb(new ColorDrawable(0x00000000));
            progressBar.setProgressDrawable(c.getResources().getDrawable(R.drawable.bg_noble_progress_normal));//更换背景
            moneyValueText = (TextView) view.findViewById(R.id.vulgar_moeny_value_tx);
            frameAnimationView = (RecycleImageView) view.findViewById(R.id.frame_animation_riv);
            // playFirstInAnimation later casts this drawable to AnimationDrawable, so this
            // resource has to be an animation list.
            frameAnimationView.setImageResource(R.drawable.vulgar_xz_animlist);

            targetIconNum = (RecycleImageView) view.findViewById(R.id.target_icon_num_riv);
            srcIconNum = (RecycleImageView) view.findViewById(R.id.src_icon_num_riv);

            // Subscribes last, after every view the event handler touches has been bound.
            subscribeNobleEvent();
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the layout's space. refreshUpgradeView makes the view
     * visible again whenever noble info exists.
     */
    public void hideNobleView() {
        if (rootLayout != null && rootLayout.getVisibility() == View.VISIBLE) {
            rootLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Built on the main looper, so the delayed steps of the timeline run on the UI thread whatever
     * thread queued them. Codes not listed here, such as 3, are ignored.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // Second pass of the tip slide-in, queued at 800 ms by playUpgradeAnimation.
                    // Its end listener removes the tip from layout with GONE, while the first
                    // pass's listener only clears the field.
                    upgradeTipAnimator = createSlideFadeAnimator(upgradeTipText, 500, -upgradeTipOffsetX, new NoOpAnimatorListener() {
                        public void onAnimationEnd(Animator animation) {
                            upgradeTipText.setVisibility(View.GONE);
                        }
                    });
                    upgradeTipAnimator.start();
                    break;
                case 2:
                    // Second pass for the background, queued at 500 ms; it ends with the
                    // background set to GONE.
                    upgradeBgAnimator = createSlideFadeAnimator(upgradebg, 500, -upgradeBgOffsetX, new NoOpAnimatorListener() {
                        public void onAnimationEnd(Animator animation) {
                            upgradebg.setVisibility(View.GONE);
                        }
                    });
                    upgradeBgAnimator.start();

                    break;


                case 4:
                    // Used for FIRST_ASSET: it is queued at 3300 ms by playFirstInAnimation and
                    // adds its own 400 ms delay, so the overlay fades in from 3700 to 4100 ms.
                    upgradeOverAnimator = createAlphaAnimator(upgradeOver, 0.0F, 1.0F, 400, null);
                    upgradeOverAnimator.setStartDelay(400);
                    upgradeOverAnimator.start();
                    break;

                case 5://跑马灯效果开启

                    // Sent at once when there is no rebate, and 10 s after a rebate message is
                    // shown. The marquee starts whenever noble info is loaded and stops only when
                    // it is null.
                    if (nobleInfo != null) {
                        marqueeLayout.startMarquee();
                    } else {//没有升级，返利，关闭
                        marqueeLayout.stopMarquee();
                    }

                    break;


            }
        }
    };

    /**
     * Reloads noble info from the core and chooses between the one-off animated path and the
     * static layout. When the core returns null nothing happens, so the previous state stays on
     * screen.
     */
    public void refreshUpgradeView() {
        nobleInfo = ICoreManagerBase.getCore(NobleCore3.class).getNobleInfo();

        if (nobleInfo != null) {
            this.rootLayout.setVisibility(View.VISIBLE);
            srcIcon.setImageDrawable(this.context.getResources().getDrawable(KnightIconHelper.getNobleIcon(nobleInfo.type)));
            //勋爵的情况
            if (nobleInfo.type <= stageThree) {
                // At or below stageThree there is no next-rank icon to show, so the target icon is
                // hidden. Above it, the icon for next_type is shown.
                targetIcon.setVisibility(View.INVISIBLE);
            } else {
                targetIcon.setVisibility(View.VISIBLE);
                targetIcon.setImageDrawable(this.context.getResources().getDrawable(KnightIconHelper.getNobleIcon(nobleInfo.next_type)));
            }

            // At stage three the icon effect is switched off both here and in the core. The
            // needPlayIconEffect branch below is then skipped, and updateUpgradeLayout runs
            // instead.
            if (nobleInfo.type == stageThree) {
                nobleInfo.needPlayIconEffect = false;
                ICoreManagerBase.getCore(NobleCore3.class).setNeedPlayIconEffect(false);
                nobleInfo.animationType = NobleInfoBean.AnimationType.NULL;
            }

            // The effect is used once: the core flag is cleared before animating, so the next
            // refresh takes the static branch and re-enables icon effects there. Animation types
            // other than the four listed only hide the button.
            if (nobleInfo.needPlayIconEffect) {
                upgradeBtnText.setVisibility(View.INVISIBLE);
                ICoreManagerBase.getCore(NobleCore3.class).setNeedPlayIconEffect(false);
                if ((nobleInfo.animationType == NobleInfoBean.AnimationType.FIRST_IN) || (nobleInfo.animationType == NobleInfoBean.AnimationType.FIRST_ASSET)) {
                    playFirstInAnimation();
                } else if ((nobleInfo.animationType == NobleInfoBean.AnimationType.CAN_TONNOBLE) || (nobleInfo.animationType == NobleInfoBean.AnimationType.FIRST_NOBLE)) {
                    // Percentage of the way to the next rank. For example, asset 2500 and
                    // next_asset 10000 give 0.25 * 100 = 25. Multiplying by 1.0F forces float
                    // division, so an asset below next_asset does not truncate to 0.
                    int progress = (int) (nobleInfo.asset / (nobleInfo.next_asset * 1.0F) * 100);
                    if (progressBar.getVisibility() != View.VISIBLE) {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                    progressBar.setProgress(progress);
                    // Shown in thousands with one decimal: 2500 and 10000 become "2.5/10.0".
                    float currentVal = nobleInfo.asset / 1000F;
                    float nextVal = nobleInfo.next_asset / 1000F;
                    progressText.setText(String.format("%.1f/%.1f", currentVal, nextVal));
                    if (progressText.getVisibility() != View.VISIBLE) {
                        progressText.setVisibility(View.VISIBLE);
                    }
                    if (nobleInfo.level > 0) {
                        if (srcIconNum.getVisibility() != View.VISIBLE) {
                            srcIconNum.setVisibility(View.VISIBLE);
                        }
                        ImageLoader.loadImage(KnightIconHelper.getLevelIconUrl(nobleInfo.level), srcIconNum, ImageOptions.defaultOptions());
                    } else {
                        srcIconNum.setVisibility(View.INVISIBLE);
                    }
                    // This path hides the next-level badge when the next type is 3 because it does
                    // not get the next_level zeroing that updateUpgradeLayout applies.
                    if (nobleInfo.next_level > 0 && nobleInfo.next_type != 3) {
                        if (targetIconNum.getVisibility() != View.VISIBLE) {
                            targetIconNum.setVisibility(View.VISIBLE);
                        }
                        ImageLoader.loadImage(KnightIconHelper.getLevelIconUrl(nobleInfo.next_level), targetIconNum, ImageOptions.defaultOptions());
                    } else {
                        targetIconNum.setVisibility(View.INVISIBLE);
                    }
                    // false keeps the container anchored right of pos_right_view with the start
                    // margin, the same as the static layout.
                    playUpgradeAnimation(false);
                }
            } else {
                // Re-enables icon effects in the core for the next time it flags one.
                ICoreManagerBase.getCore(NobleCore3.class).setIconEffectEnabled(true);
                updateUpgradeLayout();
            }
        }
    }

    /**
     * Lays out the static state without animation. Level numbers are zeroed for type 3 first, so
     * that type shows no level badge. The rest splits on whether type exceeds 3, then handles the
     * rebate marquee.
     */
    private void updateUpgradeLayout() {
        if (nobleInfo.type == 3) {
            nobleInfo.level = 0;
        }
        if (nobleInfo.next_type == 3) {
            nobleInfo.next_level = 0;
        }
        if (nobleInfo.type > 3) {//3没贵族，大于3，是有贵族
            setPremiumVisible(false);
            if (layoutParams == null) {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            }
            // Same anchor as playUpgradeAnimation(false). RelativeLayout params hold one anchor
            // per verb, so this RIGHT_OF rule replaces the pos_left_view anchor left by
            // playFirstInAnimation.
            layoutParams.setMargins(marginStart, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.pos_right_view);
            upgradeContainer.setLayoutParams(layoutParams);
            // The upgrade overlay pieces are hidden, and any frame animation left over from the
            // first-in path is made invisible.
            upgradebg.setVisibility(View.INVISIBLE);
            upgradeTipText.setVisibility(View.INVISIBLE);
            if ((frameAnimation != null) && (frameAnimation.isVisible())) {
                frameAnimation.setVisible(false, false);
            }
            int progress = (int) (nobleInfo.asset / (nobleInfo.next_asset * 1.0F) * 100);

            if (progressBar.getVisibility() != View.VISIBLE) {
                progressBar.setVisibility(View.VISIBLE);
            }
            progressBar.setProgress(progress);
            // Alpha is forced to 1 when the icon is shown again, so it does not reappear
            // transparent.
            if (this.srcIcon.getVisibility() != View.VISIBLE) {
                this.srcIcon.setAlpha(1.0F);
                this.srcIcon.setVisibility(View.VISIBLE);
            }
            if (nobleInfo.level > 0) {//0是没贵族
                if (this.srcIconNum.getVisibility() != View.VISIBLE) {
                    this.srcIconNum.setVisibility(View.VISIBLE);
                }
                ImageLoader.loadImage(KnightIconHelper.getLevelIconUrl(nobleInfo.level), srcIconNum, ImageOptions.defaultOptions());
            } else {
                this.srcIconNum.setVisibility(View.INVISIBLE);
            }
            if (nobleInfo.next_level > 0) {
                if (targetIconNum.getVisibility() != View.VISIBLE) {
                    targetIconNum.setVisibility(View.VISIBLE);
                }
                ImageLoader.loadImage(KnightIconHelper.getLevelIconUrl(nobleInfo.next_level), targetIconNum, ImageOptions.defaultOptions());
            } else {
                targetIconNum.setVisibility(View.INVISIBLE);
            }
            float currentVal = nobleInfo.asset / 1000F;
            float nextVal = nobleInfo.next_asset / 1000F;
            progressText.setText(String.format("%.1f/%.1f", currentVal, nextVal));
            if (progressText.getVisibility() != View.VISIBLE) {
                progressText.setVisibility(View.VISIBLE);
            }
        } else {
            // Not a noble: both level badges are hidden, and setPremiumVisible(true) swaps the
            // progress views for the wealth-value labels.
            if (srcIconNum != null && srcIconNum.getVisibility() == View.VISIBLE) {
                srcIconNum.setVisibility(View.INVISIBLE);
            }
            if (targetIconNum != null && targetIconNum.getVisibility() == View.VISIBLE) {
                targetIconNum.setVisibility(View.INVISIBLE);
            }
            setPremiumVisible(true);
        }

        // A rebate of zero or less hides the marquee. stageFive is still sent at once, and case 5
        // starts the marquee because nobleInfo is set here.
        if (nobleInfo.rebate <= 0) {
            if(marqueeLayout.getVisibility() == View.VISIBLE){
                marqueeLayout.setVisibility(View.INVISIBLE);
            }
            handler.sendEmptyMessage(stageFive);
        } else {
            // A positive rebate replaces the button with a scrolling message that gives the amount
            // and the expiry date.
            upgradeBtnText.setVisibility(View.GONE);
            if(marqueeLayout.getVisibility() != View.VISIBLE){
                marqueeLayout.setVisibility(View.VISIBLE);
            }
            // expire_time is treated as seconds. The long literal 1000L makes the product a long,
            // so it does not wrap as int milliseconds.
            Date date = new Date(nobleInfo.expire_time * 1000L);
            String dateString = TimeUtils.formatDate(date, "yyyy年MM月dd日");
            nameText.setText(String.format(rebateFormat,nobleInfo.rebate, dateString));

            // Zeroed after display, so a later call on this same object takes the no-rebate branch
            // above.
            nobleInfo.rebate=0;
            // Scrolling starts 10 s after the text appears, through handler case 5.
            handler.sendEmptyMessageDelayed(stageFive,10 * 1000);

        }

    }

    /**
     * Builds the two-line wealth text with coloured spans, and an empty value becomes "0".
     * Example: value "12.5" gives grey over 0 to 3 for the three-character label. Gold covers 3 to
     * 8, which is "+12.5", since value.length() + 4 = 8 counts the '+'. Grey then runs from 8 to
     * the end, covering the newline and the second line.
     */
    final SpannableString buildPremiumText(String value, String name) {
        if (TextUtils.isEmpty(value)) {
            value = "0";
        }
        // Falls back to defaultTitle when the next rank name is empty.
        String levelName = NobleUtil.getNextNobleName(nobleInfo,true);
        if(levelName.equals("")){
            levelName = defaultTitle;
        }
        String str = String.format(premiumFormat, value, levelName);
        SpannableString sp = new SpannableString(str);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#fac200")), 3, value.length() + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), value.length() + 4, sp.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }


    /**
     * Undoes the constructor's registration and drops queued timeline messages so none fire after
     * release. It then stops the marquee and disposes the bus subscription, clearing the field so
     * a second call skips it. Running animators are not ended here; cancelAnimations does that.
     */
    public void release() {
        ICoreManagerBase.removeClient(this);
        handler.removeCallbacksAndMessages(null);
        if (marqueeLayout != null) {
            marqueeLayout.stopMarquee();
        }
        if (nobleEventDisposable != null) {
            nobleEventDisposable.dispose();
            nobleEventDisposable = null;
        }

    }

    public void onPageShow() {

    }


    public void onPageHide() {

    }

    /**
     * Called through the core event mechanism when the gift UI hides, and ends the whole timeline
     * at once.
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftUIHide() {
        cancelAnimations();
    }

    /**
     * Entrance sequence for FIRST_IN and FIRST_ASSET. The frame animation and icon scale-in start
     * at 0 ms, and the overlay and light sweeps follow playUpgradeAnimation(true). The progress
     * bar fades in from 3100 to 3500 ms and the target icon from 3200 to 3600 ms. The progress
     * text fade and a one-second progress fill start at 3300 ms, where FIRST_ASSET also queues
     * code 4.
     */
    private void playFirstInAnimation() {

        // This cast relies on the animation-list drawable set in the constructor.
        this.frameAnimation = ((AnimationDrawable) this.frameAnimationView.getDrawable());
        this.frameAnimation.start();
        this.iconScaleAnimator = createScaleFadeAnimator(this.srcIcon, 500, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                iconScaleAnimator = null;
            }
        });
        this.iconScaleAnimator.start();

        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Anchors the container right of pos_left_view. playUpgradeAnimation(true) below then
        // zeroes the margins on this same params object.
        layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.pos_left_view);
        upgradeContainer.setLayoutParams(layoutParams);
        playUpgradeAnimation(true);
        // The bar is hidden and reset to 0 so the fill starts from empty. Further down it is made
        // visible again at alpha 0, and its fade starts at 3100 ms.
        if (this.progressBar.getVisibility() == View.VISIBLE) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
        this.progressBar.setProgress(0);
        this.progressFadeAnimator = createAlphaAnimator(this.progressBar, 0.0F, 1.0F, 400, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                progressFadeAnimator = null;
            }
        });
        this.progressFadeAnimator.setStartDelay(3100L);
        this.progressFadeAnimator.start();
        if (this.progressText.getVisibility() == View.VISIBLE) {
            this.progressText.setVisibility(View.INVISIBLE);
        }
        // Made visible at alpha 0 so the delayed fade can reveal it. An INVISIBLE view would stay
        // hidden whatever its alpha.
        this.progressText.setAlpha(0.0F);
        this.progressText.setVisibility(View.VISIBLE);
        this.progressTextAnimator = createAlphaAnimator(this.progressText, 0.0F, 1.0F, 400, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                progressTextAnimator = null;
            }
        });
        this.progressTextAnimator.setStartDelay(3300L);
        this.progressTextAnimator.start();
        if (this.targetIcon.getVisibility() == View.VISIBLE) {
            this.targetIcon.setVisibility(View.INVISIBLE);
        }
        // refreshUpgradeView keeps the target icon hidden up to stageThree.
        if (nobleInfo.type > stageThree) {
            this.targetIcon.setAlpha(0.0F);
            this.targetIcon.setVisibility(View.VISIBLE);
        }
        // For types at or below stageThree the icon stays INVISIBLE, so this fade changes its
        // alpha without showing anything.
        this.targetIconAnimator = createAlphaAnimator(this.targetIcon, 0.0F, 1.0F, 400, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                targetIconAnimator = null;
            }
        });
        this.targetIconAnimator.setStartDelay(3200L);
        this.targetIconAnimator.start();

        if (this.progressBar.getVisibility() == View.VISIBLE) {
            this.progressBar.setVisibility(View.INVISIBLE);
        }
        this.progressBar.setAlpha(0.0F);
        this.progressBar.setVisibility(View.VISIBLE);
        // Fills the bar from 0 up to the asset ratio over one second. The asset values are cast to
        // int for the animator.
        this.progressAnimator = createProgressAnimator(progressBar, (int) nobleInfo.asset, (int) nobleInfo.next_asset, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                progressAnimator = null;
            }
        });
        this.progressAnimator.setStartDelay(3300L);
        this.progressAnimator.start();
        // Only FIRST_ASSET adds the upgradeOver fade through handler code 4.
        if (nobleInfo.animationType == NobleInfoBean.AnimationType.FIRST_ASSET) {
            handler.sendEmptyMessageDelayed(stageFour, 3300L);
        }
    }

    /**
     * 是否是第一次切换升级
     *
     * @param isFirst
     */
    private void playUpgradeAnimation(boolean isFirst) {
        // With isFirst false, the bg and tip slide in over 0 to 500 ms and upgradeOver fades in
        // over 400 to 800 ms. The lights sweep over 200 to 700 and 300 to 800 ms. The bg slides
        // again at 500 to 1000 ms and the tip at 800 to 1300 ms, each then set GONE. Both fade out
        // over 3000 to 3500 ms, and the button fades in over 3400 to 4000 ms. With isFirst true,
        // the fades run 2800 to 3000 ms and the button 5400 to 5700 ms.
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        }
        // Only the non-first call re-anchors and re-applies the params. The first-in path has
        // already applied them right of pos_left_view, so here only its margins are zeroed.
        if (!isFirst) {
            layoutParams.setMargins(marginStart, 0, 0, 0);
            layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.pos_right_view);
            upgradeContainer.setLayoutParams(layoutParams);
        } else {
            layoutParams.setMargins(0, 0, 0, 0);
        }

        //播放经过动画
        upgradeBgAnimator = createSlideFadeAnimator(upgradebg, 500, -upgradeBgOffsetX, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                upgradeBgAnimator = null;
            }
        });
        upgradeBgAnimator.start();
        if (upgradeTipText.getVisibility() == View.VISIBLE) {
            upgradeTipText.setVisibility(View.INVISIBLE);
        }
        upgradeTipAnimator = createSlideFadeAnimator(upgradeTipText, 500, -upgradeTipOffsetX, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                upgradeTipAnimator = null;
            }
        });
        upgradeTipAnimator.start();
        upgradeOverAnimator = createAlphaAnimator(upgradeOver, 0.0F, 1.0F, 400, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                upgradeOverAnimator = null;
            }
        });
        upgradeOverAnimator.setStartDelay(400);
        upgradeOverAnimator.start();

        // Queues the second slide passes: code 1 (tip) at 800 ms and code 2 (background) at 500
        // ms.
        handler.sendEmptyMessageDelayed(stageOne, 800L);
        handler.sendEmptyMessageDelayed(2, 500L);
        startLightAnimation();

        // On the first-in path these fade-outs end at 3000 ms, before the progress bar's fade
        // begins at 3100 ms.
        bgFadeAnimator = createAlphaAnimator(upgradebg, 1.0F, 0.0F, isFirst ? 200 : 500, null);
        tipFadeAnimator = createAlphaAnimator(upgradeTipText, 1.0F, 0.0F, isFirst ? 200 : 500, null);
        bgFadeAnimator.setStartDelay(isFirst ? 2800 : 3000);
        tipFadeAnimator.setStartDelay(isFirst ? 2800 : 3000);
        bgFadeAnimator.start();
        tipFadeAnimator.start();

        if (upgradeBtnText.getVisibility() == View.VISIBLE) {
            upgradeBtnText.setVisibility(View.INVISIBLE);
        }
        // Alpha 0 with VISIBLE lets the delayed fade reveal the button, which refreshUpgradeView
        // hid before this call.
        upgradeBtnText.setAlpha(0.0F);
        upgradeBtnText.setVisibility(View.VISIBLE);
        btnFadeAnimator = createAlphaAnimator(upgradeBtnText, 0.0F, 1.0F, isFirst ? 300 : 600, new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                btnFadeAnimator = null;
            }
        });
        btnFadeAnimator.setStartDelay(isFirst ? 5400 : 3400);
        btnFadeAnimator.start();
    }

    /**
     * Queued messages are removed first so no later step restarts an animation. For each animator
     * that is started or running, listeners are removed before end(). end() then jumps it to its
     * final values without the end callbacks that null fields or set views GONE.
     */
    private void cancelAnimations() {
        handler.removeCallbacksAndMessages(null);
        if ((this.frameAnimation != null) && ((this.frameAnimation.isRunning()) || (this.frameAnimation.isRunning()))) {
            this.frameAnimation.stop();
        }
        if ((this.iconScaleAnimator != null) && ((this.iconScaleAnimator.isRunning()) || (this.iconScaleAnimator.isStarted()))) {
            this.iconScaleAnimator.removeAllListeners();
            this.iconScaleAnimator.end();
        }
        if ((this.progressFadeAnimator != null) && ((this.progressFadeAnimator.isRunning()) || (this.progressFadeAnimator.isStarted()))) {
            this.progressFadeAnimator.removeAllListeners();
            this.progressFadeAnimator.end();
        }
        if ((this.progressTextAnimator != null) && ((this.progressTextAnimator.isRunning()) || (this.progressTextAnimator.isStarted()))) {
            this.progressTextAnimator.removeAllListeners();
            this.progressTextAnimator.end();
        }
        if ((this.targetIconAnimator != null) && ((this.targetIconAnimator.isRunning()) || (this.targetIconAnimator.isStarted()))) {
            this.targetIconAnimator.removeAllListeners();
            this.targetIconAnimator.end();
        }
        if ((this.progressAnimator != null) && ((this.progressAnimator.isRunning()) || (this.progressAnimator.isStarted()))) {
            this.progressAnimator.removeAllListeners();
            this.progressAnimator.end();
        }
        if ((this.upgradeBgAnimator != null) && ((this.upgradeBgAnimator.isRunning()) || (this.upgradeBgAnimator.isStarted()))) {
            this.upgradeBgAnimator.removeAllListeners();
            this.upgradeBgAnimator.end();
        }
        if ((this.upgradeTipAnimator != null) && ((this.upgradeTipAnimator.isRunning()) || (this.upgradeTipAnimator.isStarted()))) {
            this.upgradeTipAnimator.removeAllListeners();
            this.upgradeTipAnimator.end();
        }
        if ((this.upgradeOverAnimator != null) && ((this.upgradeOverAnimator.isRunning()) || (this.upgradeOverAnimator.isStarted()))) {
            this.upgradeOverAnimator.removeAllListeners();
            this.upgradeOverAnimator.end();
        }
        if ((this.bgFadeAnimator != null) && ((this.bgFadeAnimator.isRunning()) || (this.bgFadeAnimator.isStarted()))) {
            this.bgFadeAnimator.removeAllListeners();
            this.bgFadeAnimator.end();
        }
        if ((this.tipFadeAnimator != null) && ((this.tipFadeAnimator.isRunning()) || (this.tipFadeAnimator.isStarted()))) {
            this.tipFadeAnimator.removeAllListeners();
            this.tipFadeAnimator.end();
        }
        if ((this.btnFadeAnimator != null) && ((this.btnFadeAnimator.isRunning()) || (this.btnFadeAnimator.isStarted()))) {
            this.btnFadeAnimator.removeAllListeners();
            this.btnFadeAnimator.end();
        }
        if ((this.leftLightAnimator != null) && ((this.leftLightAnimator.isRunning()) || (this.leftLightAnimator.isStarted()))) {
            this.leftLightAnimator.removeAllListeners();
            this.leftLightAnimator.end();
        }
        if ((this.rightLightAnimator != null) && ((this.rightLightAnimator.isRunning()) || (this.rightLightAnimator.isStarted()))) {
            this.rightLightAnimator.removeAllListeners();
            this.rightLightAnimator.end();
        }

    }

    /**
     * Sweeps the two lights past each other: the left one from -lightOffset (25 dp) to
     * lightDistance (109 dp), the right one the reverse. Each takes 500 ms, with 200 and 300 ms
     * delays. Positions are set first so the lights sit at their start points during the delays.
     */
    private void startLightAnimation() {
        this.upgradeLightRight.setTranslationX(lightDistance);
        this.upgradeLightLeft.setTranslationX(-lightOffset);
        this.leftLightAnimator = ObjectAnimator.ofFloat(this.upgradeLightLeft, "translationX", new float[]{-lightOffset, lightDistance});
        this.rightLightAnimator = ObjectAnimator.ofFloat(this.upgradeLightRight, "translationX", new float[]{lightDistance, -lightOffset});
        this.leftLightAnimator.setDuration(500);
        this.rightLightAnimator.setDuration(500);
        this.leftLightAnimator.setStartDelay(200L);
        this.rightLightAnimator.setStartDelay(300L);
        this.leftLightAnimator.addListener(new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                leftLightAnimator = null;
            }
        });
        this.rightLightAnimator.addListener(new NoOpAnimatorListener() {
            public void onAnimationEnd(Animator animation) {
                rightLightAnimator = null;
            }
        });
        this.leftLightAnimator.start();
        this.rightLightAnimator.start();
    }

    /**
     * Pops a view in: alpha and both scales go from 0 to 1 together, with the set applying the
     * given duration to all three.
     */
    private Animator createScaleFadeAnimator(View view, int duration, Animator.AnimatorListener listener) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F}), ObjectAnimator.ofFloat(view, "scaleX", new float[]{0.0F, 1.0F}), ObjectAnimator.ofFloat(view, "scaleY", new float[]{0.0F, 1.0F})});
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }

    /**
     * Plain alpha tween. Callers add start delays afterwards, and some pass a null listener.
     */
    final ObjectAnimator createAlphaAnimator(View view, float fromAlpha, float toAlpha, int duration, Animator.AnimatorListener listener) {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", new float[]{fromAlpha, toAlpha});
        animator.setDuration(duration);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    /**
     * Moves the view to the start offset at once, so it sits shifted even while a start delay
     * runs. It then slides back to 0 while fading in; for example, an offset of -30 dp slides the
     * background 30 dp in from the left.
     */
    final Animator createSlideFadeAnimator(View view, int duration, int startOffsetX, Animator.AnimatorListener listener) {
        view.setTranslationX(startOffsetX);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(new Animator[]{ObjectAnimator.ofFloat(view, "alpha", new float[]{0.0F, 1.0F}), ObjectAnimator.ofFloat(view, "translationX", new float[]{startOffsetX, 0.0F})});
        animatorSet.setDuration(duration);
        if (listener != null) {
            animatorSet.addListener(listener);
        }
        return animatorSet;
    }


    /**
     * Animates a 0-to-1 fraction and maps it to the percentage of currentVal over targetVal, with
     * the bar's max forced to 100. For 2500 of 10000 at fraction 0.5, this gives 0.5 * 2500 * 100
     * / 10000 = 12.5, set as 12, and it ends at 25. ofFloat with only values resolves to the
     * inherited static ValueAnimator.ofFloat, so this animator has no target.
     */
    private Animator createProgressAnimator(final TextSeekBar textSeekBar, final int currentVal, final int targetVal, NoOpAnimatorListener noopListener) {
        textSeekBar.setMax(100);
        ValueAnimator animator = ObjectAnimator.ofFloat(new float[]{0.0F, 1.0F});
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float animatorValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                textSeekBar.setProgress((int) (animatorValue * currentVal * 100.0F / targetVal));

            }
        });
        animator.setDuration(1000);
        if (noopListener != null) {
            animator.addListener(noopListener);
        }
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        return animator;
    }

    /**
     * 不是贵族显示的状态
     *
     * @param visible
     */
    private void setPremiumVisible(boolean visible) {
        // true means the non-noble state: the upgrade container, progress container and target
        // icon are hidden and the wealth labels shown. false reverses this and hides the labels.
        // Label text is filled only when nobleInfo is loaded.
        if (this.upgradeContainer != null) {

            this.upgradeContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
        if (this.progressContainer != null) {
            this.progressContainer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }
        if (this.targetIcon != null) {
            this.targetIcon.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
        }

        if (visible) {
            if (nobleInfo != null) {
                premiumValueLabel.setVisibility(View.VISIBLE);
                premiumValueText.setVisibility(View.VISIBLE);
                String value;
                // Type 3 with no noble record shows the plain wealth, such as asset 12345 as
                // "12.3". Otherwise it shows asset_get/asset_threshold, such as 800 and 5000 as
                // "0.8/5.0".
                if (nobleInfo.type == 3 && !ICoreManagerBase.getCore(NobleCore3.class).hasNobleRecord()) {
                    premiumValueLabel.setText("财富值:");
                    value = String.format("%.1f", nobleInfo.asset / (1000F));
                } else {
                    float currentVal = nobleInfo.asset_get / (1000F);
                    float targetVal = nobleInfo.asset_threshold / (1000F);
                    premiumValueLabel.setText("保级财富值:");

                    value = String.format("%.1f/%.1f", currentVal, targetVal);
                }
                premiumValueText.setText(value);
            }
        } else {
            premiumValueLabel.setVisibility(View.INVISIBLE);
            premiumValueText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 订阅贵族的消息,显示红点
     */
    private void subscribeNobleEvent() {


        // Only MsgId 243 is acted on, and other events are ignored. The subscription sets no
        // scheduler, so the handler posts to the UI thread before touching the red dot, casting
        // the context to FragmentActivity.
        nobleEventDisposable = EventBus.getDefault().register(NobleEvent.class).subscribe(new Consumer<NobleEvent>() {
            @Override
            public void accept(@NonNull NobleEvent event) {
                handleNobleEvent(event);
            }

            private void handleNobleEvent(@NonNull NobleEvent event) {

                switch (event.MsgId) {

                    case 243://降级，显示红点
                        ((FragmentActivity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (redDotTip.getVisibility() != View.VISIBLE) {
                                    redDotTip.setVisibility(View.VISIBLE);
                                }
                                // openNobleCenter reads this and adds downgrade parameters even
                                // when the stored flag is false.
                                hasUnreadDownGrade = true;
                            }
                        });
                        break;

                }
            }


        });
    }

    /**
     * Opens the noble-center page in a web view, and does nothing if the navigation API is absent.
     * If the gift panel is showing it is hidden first. Downgrade parameters come from per-user
     * preferences keyed by uid.
     */
    private void openNobleCenter() {
        if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
            if (ICoreManagerBase.getCore(IGiftUICore.class).isGiftUIShowing()) {
                ICoreManagerBase.getCore(IGiftUICore.class).hideGiftComponent();
            }
            StringBuffer url = new StringBuffer();
            url.append(HourRankUrls.NOBLE_CENTER_URL);
            // Missing preferences read as false and 0.
            boolean isDownGrade = PrefUtil.instance().getBoolean(LoginUtil.getUid() + "DownGradeStateKey", false);
            if (isDownGrade || hasUnreadDownGrade) {//没阅读过
                int fromType = PrefUtil.instance().getInt(LoginUtil.getUid() + "DownGradeTypeFromKey", 0);
                int toType = PrefUtil.instance().getInt(LoginUtil.getUid() + "DownGradeTypeToKey", 0);
                // Example: stored flag true, fromType 5 and toType 4 give
                // "?isDownGrade=1&fromType=5&toType=4". With only the event flag set, isDownGrade
                // is 0 and the types are whatever is stored.
                url.append("?");
                url.append("isDownGrade").append("=").append(isDownGrade ? 1 : 0).append("&").append("fromType").append("=").append(fromType).append("&").append("toType").append("=").append(toType);
                // The preferences were read before this call, so their values are already in the
                // URL.
                ICoreManagerBase.getCore(NobleCore3.class).clearDownGradeState();//降级和跳转页面,取消降级标识
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd noble toNobleCenter" + url.toString());
                }

                hasUnreadDownGrade = false;
            }

            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView((FragmentActivity) context, url.toString());
        }
    }

    /**
     * Empty bodies for all four callbacks, so the anonymous subclasses above override only
     * onAnimationEnd.
     */
    class NoOpAnimatorListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationCancel(Animator animation) {
        }

        @Override
        public void onAnimationRepeat(Animator animation) {
        }

        @Override
        public void onAnimationStart(Animator animation) {
        }

        @Override
        public void onAnimationEnd(Animator animation) {
        }
    }
}
