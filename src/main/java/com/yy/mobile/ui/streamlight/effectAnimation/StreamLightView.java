/*
 * Shows one gift banner: it inflates a layout with the sender name, gift text, gift icon and a
 * background chosen by grade, and adds a row of digit images and a star image to the parent
 * RelativeLayout to count the gift total. showGift fills the views and schedules showRunnable. For
 * grade 0 that runnable draws the digits and starts a scale bounce; each bounce end calls
 * tickNumber, which polls the listener's cached gift and either adds one more combo step or hands
 * over to numberTickRunnable until idle time runs out. For other grades a mask sweep and the
 * staged animationRunnable play, and the first run of numberTickRunnable ends the banner. All
 * steps share giftItem, repeatCount, elapsedTime and one main-looper handler. resetState ends a
 * display normally and notifies the listener; cancelAndHide and release stop it early.
 */
package com.yy.mobile.ui.streamlight.effectAnimation;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.AnimatorSet;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.streamlight.StreamLightBase;
import com.yy.mobile.ui.streamlight.StreamLightListener2;
import com.yy.mobile.ui.streamlight.core.IStreamLightClient;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftConfigParser.PaidGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.PrePaidGiftConfigItem;
import com.garvato.core.gift.GiftContainer.GiftItem;

import java.util.HashMap;
import java.util.LinkedList;

/**
 * Extends View only to hold this state; the visible content lives in the inflated layout and in
 * the views added to the parent, and no drawing of this view is changed here.
 */
public class StreamLightView extends View {
    private PorterDuffXfermode xfermode;
    private static final String TAG = "StreamLightView";
    private Context context;
    /**
     * Written into the shared area slot when a gift is shown and passed to the listener's
     * onAnimationEnd; set through setIndex.
     */
    private int index;
    
    /**
     * showGift clamps grades above 6 down to 6, and updateBackground ignores any grade outside
     * 0..6.
     */
    private static final int MAX_GIFT_TYPE = 7;
    /**
     * Pixel offsets added to the reference view's screen x: grade 0 moves the digit row 50px left,
     * other grades 10px right.
     */
    private static final int NUMBER_LEFT_OFFSET_ZERO = -50;
    private static final int NUMBER_LEFT_OFFSET = 10;
    /**
     * Bottom margins in dp, each summed with parentBottom and extraOffset before conversion, so a
     * grade 0 row sits 6dp higher than a row of any other grade.
     */
    private static final int BOTTOM_MARGIN_BASE_ZERO = 12;
    private static final int BOTTOM_MARGIN_BASE = 6;
    private static final int MAX_DISPLAY_SCORE = 250;
    /**
     * Summed with parentBottom for the star's bottom margin, placing the star 10dp lower than that
     * base.
     */
    private static final int STAR_OFFSET = -10;
    /**
     * Left padding of the name text: the large value leaves room for a noble icon, the small one
     * is used when none is shown.
     */
    private static final float PADDING_SMALL_DP = 10;
    private static final float PADDING_LARGE_DP = 24;
    
    private RelativeLayout rootLayout;
    /**
     * Added, in dp, to every bottom margin before dp2px; only read at showGift or relayout, so a
     * later change needs one of those to apply.
     */
    private int parentBottom;
    private int bottomSpacing;
    /**
     * Banner width in pixels (240dp); the mask starts at minus this width, fully off to the left,
     * and slides to 0.
     */
    int viewWidth;
    int panelHeight;
    
    private RecycleImageView bgImage;
    private ImageView maskImage;
    private TextView nickNameText;
    private TextView giftNameText;
    private RecycleImageView tipText;
    private RecycleImageView nobleIcon;
    private RecycleImageView giftIcon;
    private RecycleImageView starImage;
    private View numberReference;
    private GiftItem giftItem;
    private AnimationSet animationSet;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    private View streamLightRootView;
    /**
     * Cap on the shown total; its five digits match the five digit image slots, so
     * updateNumberImages never needs a sixth slot.
     */
    private final int MAX_GIFT_NUMBER = 99999;
    private int giftNumber = 0;
    /**
     * Combo steps already consumed; compared against the cached gift's comboIndex and set back to
     * 1 whenever a display ends.
     */
    private int repeatCount = 1;
    /**
     * Wait between ticks: 200ms for grade 0 and 1100ms for other grades, chosen in showGift.
     */
    protected int delayMillis = 1000;
    /**
     * With the 200ms grade 0 wait, four idle ticks give 200, 400, 600, 800 and the fourth reaches
     * this limit and ends the banner.
     */
    private final int MAX_LOOP_MS = 800;
    /**
     * Idle time summed by numberTickRunnable; reset to 0 when a new combo step is consumed there
     * and on every stop path.
     */
    private int elapsedTime = 0;
    private Handler handler = null;
    private Runnable numberTickRunnable = null;
    /**
     * Shared slot table; showGift writes index into the slot it is given, and resetState and
     * cancelAndHide write 0 back to that slot. Must be set before showGift.
     */
    protected int[] areaStateArray;
    private StreamLightListener2 streamLightListener;
    /**
     * Slot given to the last showGift, kept so the stop paths free the same slot.
     */
    private int currentIndex;
    private HashMap<String, LinkedList<RecycleImageView>> cachedImageViews = new HashMap<String, LinkedList<RecycleImageView>>();
    private int addOffsetMove = 0;
    private LinearLayout.LayoutParams imageLayoutParams;
    private RelativeLayout.LayoutParams starLayoutParams;
    private RelativeLayout.LayoutParams numberLayoutParams;
    /**
     * Stage of animationRunnable: 100, then 300, then 500, then back to 100; each stage posts the
     * next one 300ms later.
     */
    private int animationState = 100;
    
    
    /**
     * Last mask offset applied by the fade listener, used to skip frames whose whole-pixel offset
     * did not change.
     */
    private int lastTranslateX = 0;
    /**
     * True only when bindGiftInfo found a noble icon for the gift; the show paths read it before
     * making the icon visible.
     */
    private boolean hasNobleIcon = false;
    /**
     * Count last written to numberText; 0 forces a rewrite on the next display.
     */
    private int lastTextNumber = 0;
    /**
     * Step count of the mask sweep: 10 in mode 1, 24 in other non-zero modes.
     */
    float translateDivisor = 0;
    private int maskOffsetMove =5; 
    private ValueAnimator fadeAnimator;
    /**
     * Last bounce animator, kept so cancelAndHide can strip its listeners and cancel it.
     */
    private AnimatorSet numberBounceSet;
    private boolean shouldAnimate = false;
    private RecycleImageView plusImage;
    /**
     * Five digit slots, filled once together with the digit row; slot 0 holds the leading digit.
     */
    private RecycleImageView[] numberImages = new RecycleImageView[5];
    
    private IntEvaluator intEvaluator;
    /**
     * Extra dp added to every bottom margin; fixed at construction.
     */
    private int extraOffset = 0;
    
    /**
     * Builds the banner views, the digit row container and the star, and creates the two
     * runnables; nothing is added to the parent until showGift.
     */
    public StreamLightView(Context context, RelativeLayout parent, int offset) {
        super(context);
        this.context = context;
        extraOffset = offset;

        // Sizes are given in dp and converted once here to pixels for this screen.
        bottomSpacing = (int) DensityUtil.dp2px(25, getContext());
        viewWidth = (int) DensityUtil.dp2px(240, getContext());
        panelHeight = (int) DensityUtil.dp2px(40, getContext());
        
        rootLayout = parent;
        
        // Inflated with no parent, so nothing is attached here; the root is exposed through
        // getStreamLightRootView.
        streamLightRootView = LayoutInflater.from(context).inflate(R.layout.ent_streamlight_corelink_layout, null);
        bgImage = (RecycleImageView) streamLightRootView.findViewById(R.id.streamlight_bg);
        maskImage = (ImageView) streamLightRootView.findViewById(R.id.mask_area);
        nickNameText = (TextView) streamLightRootView.findViewById(R.id.general_nickName_item);
        giftNameText = (TextView) streamLightRootView.findViewById(R.id.general_giftName_item);
        giftIcon = (RecycleImageView) streamLightRootView.findViewById(R.id.general_gift_icon);
        nobleIcon = (RecycleImageView) streamLightRootView.findViewById(R.id.noble_icon);
        
        numberText = (TextView) streamLightRootView.findViewById(R.id.bigStreamLight_number);
        tipText = (RecycleImageView) streamLightRootView.findViewById(R.id.bigStreamLight_tip_text);
        numberReference = streamLightRootView.findViewById(R.id.v_numberlayout_reference);
        
        // Created now but added to the parent only in showGift, and only for a grade above 0.
        starImage = new RecycleImageView(context);
        starImage.setId(R.id.streamlight_star_view_id);
        
        ImageLoader.display(R.drawable.streamlight_star_spark, starImage, ImageOptions.starOptions());
        
        numberLayout = new LinearLayout(context);
        numberLayout.setId(R.id.streamlight_number_layout_id);
        numberLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        numberLayout.setOrientation(LinearLayout.HORIZONTAL);
        
        // These params objects are shared: showGift and relayout change their margins in place and
        // apply them again.
        numberLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        numberLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        starLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        starLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        imageLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        
        
        // Every delay in this class is posted to this handler on the main looper, so the runnables
        // touch views on the UI thread.
        handler = new UiHandler(Looper.getMainLooper());
        // Tick for grade 0 banners; with no gift or any other grade it ends the display at once.
        // Each pass adds delayMillis to elapsedTime and ends the display once MAX_LOOP_MS is
        // reached.
        numberTickRunnable = new Runnable() {
            public void run() {
                if (null != giftItem && giftItem.grade == 0) {
                    elapsedTime += delayMillis;

                    if (elapsedTime >= MAX_LOOP_MS) {
                        elapsedTime = 0;
                        stopStreamLightNow();
                        handler.removeCallbacks(this);
                        return;
                    }
                    // The listener's cache is split by whether the sender is the current user, and
                    // the same key is looked up in the matching half.
                    String key = giftItem.getUniqueKey();
                    GiftItem gatheredGiftItem = null;
                    if(streamLightListener != null){
                        if ( giftItem.fromUid == LoginUtil.getCurrentUid()) {
                            gatheredGiftItem = streamLightListener.getCachedGift(key,true);
                        } else {
                            gatheredGiftItem = streamLightListener.getCachedGift(key,false);
                        }
                    }
                    if (gatheredGiftItem != null) {
                        // No new combo step yet, so it notifies the listener and polls again.
                        // Example: repeatCount 2 and comboIndex 2 wait; comboIndex 3 goes to the
                        // else branch.
                        if (gatheredGiftItem.comboIndex <= repeatCount) {
                            if (streamLightListener != null) {
                                streamLightListener.onGiftQueueChanged();
                            }

                            handler.postDelayed(this, delayMillis);
                        }

                        else {
                            // A new step arrived: idle time restarts and this runnable is not
                            // posted again here, because the bounce's end calls tickNumber, which
                            // keeps the loop going.
                            elapsedTime = 0;
                            handler.removeCallbacks(this);
                            repeatCount++;

                            Integer sameGiftCount = gatheredGiftItem.sameGiftCount;

                            // Only the first key of numChanges is checked. When it equals the new
                            // step, its value replaces the per-step amount, is written back to the
                            // cached gift so later steps reuse it, and the entry is removed.
                            if (giftItem.numChanges.size() > 0) {
                                Integer nextIndex = giftItem.numChanges.keySet().iterator().next();
                                if (nextIndex == repeatCount) {
                                    sameGiftCount = giftItem.numChanges.get(repeatCount);
                                    
                                    if(streamLightListener != null){
                                        if (giftItem.fromUid == LoginUtil.getCurrentUid()) {
                                            streamLightListener.getCachedGift(key, true).sameGiftCount = sameGiftCount;
                                        } else {
                                            streamLightListener.getCachedGift(key, false).sameGiftCount = sameGiftCount;
                                        }
                                    }
                                    giftItem.numChanges.remove(nextIndex);
                                }
                            }

                            // Example: total 10, per-step amount 10 gives 20 at step 2; any sum
                            // above 99999 is stored as 99999.
                            int now = getGiftNumber() + sameGiftCount;
                            if (now > MAX_GIFT_NUMBER) {
                                setGiftNumber(MAX_GIFT_NUMBER);
                            } else {
                                setGiftNumber(now);
                            }

                            playNumberBounce();
                        }
                    } else {
                        handler.postDelayed(this, delayMillis);
                    }
                } else {
                    stopStreamLightNow();
                    handler.removeCallbacks(this);
                }
            }
        };
        
        // Staged reveal for banners above grade 0, started by startMaskFadeIn: content shows,
        // 300ms later the count text and digits update with a bounce, 300ms later the star may
        // flash.
        animationRunnable = new Runnable() {
            public void run() {
                if (animationState == 100) {
                    setContentVisibility(giftItem.grade, true);
                    animationState = 300;
                    handler.postDelayed(this, 300);
                } else if (animationState == 300) {
                    // The text is rewritten only when the gift's num differs from the last written
                    // value.
                    if (giftItem.num != lastTextNumber) {
                        lastTextNumber = giftItem.num;

                        numberText.setText("x"+String.valueOf(giftItem.num));
                        numberText.setVisibility(View.VISIBLE);
                    }
                    if (getGiftNumber() > MAX_GIFT_NUMBER) {
                        setGiftNumber(MAX_GIFT_NUMBER);
                    }
                    updateNumberImages(getGiftNumber(), numberLayout, false);

                    playNumberBounce();

                    animationState = 500;
                    handler.postDelayed(this, 300);
                }
                else if(animationState == 500){

                    // In mode 0 the star stays hidden; otherwise it shows for 400ms.
                    if (AppConfig.getInstance().streamLightMode != 0) {
                        starImage.setVisibility(View.VISIBLE);
                        handler.postDelayed(hideStarRunnable, 400);
                    }
                    // Back to the first stage and no repost, so the next post of this runnable
                    // starts over.
                    animationState = 100;
                    handler.removeCallbacks(this);
                }
            }
        };
        
        intEvaluator = new IntEvaluator();
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    public GiftItem getGiftItem() {
        return giftItem;
    }

    /**
     * showGift calls this last, so updateBackground, bindGiftInfo and the margin checks compare
     * the new gift with the previous one.
     */
    public void setGiftItem(GiftItem giftItem) {
        this.giftItem = giftItem;
    }
    
    public int getGiftNumber() {
        return giftNumber;
    }

    public void setGiftNumber(int giftNumber) {
        this.giftNumber = giftNumber;
    }
    
    public void setAreaStateArray(int[] areaStateArray) {
        this.areaStateArray = areaStateArray;
    }
    
    public View getStreamLightRootView() {
        return streamLightRootView;
    }

    /**
     * Prepares the banner for a gift and schedules showRunnable after 200ms. The order matters:
     * background, text and grade checks run before setGiftItem replaces the previous gift.
     */
    public void showGift(int index, GiftItem giftItem, boolean shouldAnim) {
        this.shouldAnimate = shouldAnim;
        streamLightRootView.setVisibility(View.VISIBLE);
        rootLayout.setVisibility(View.VISIBLE);

        numberLayout.setVisibility(View.INVISIBLE);
        // Marks the given slot as taken with this banner's index; the stop paths free it through
        // currentIndex.
        areaStateArray[index] = this.index;
        currentIndex = index;
        
        
        // Example: grade 9 becomes 6, while grade 4 stays 4.
        giftItem.grade = Math.min(giftItem.grade, MAX_GIFT_TYPE - 1);
        updateBackground(giftItem);
        bindGiftInfo(giftItem);
        setContentVisibility(giftItem.grade, false);
        
        if (giftItem != null) {
            // For grade 0 the cached entry is flagged hidden through the listener, and ticks poll
            // every 200ms; other grades use 1100ms.
            if (giftItem.grade == 0) {
                String key = giftItem.getUniqueKey();
                if (null!=streamLightListener) {
                    if (giftItem.fromUid == LoginUtil.getCurrentUid()) {
                        streamLightListener.setGiftHidden(key,true, true);
                    } else {
                        streamLightListener.setGiftHidden(key,false, true);
                    }
                }
                delayMillis = 200;
            }else{
                delayMillis = 1100;
            }
            // Grade 0 counts up from num, every other grade starts from combo.
            if ( giftItem.grade == 0) {
                setGiftNumber(giftItem.num);
            } else {
                setGiftNumber(giftItem.combo);
            }
        }
        if(numberLayout != null){
            // The digit row and its six children are created only the first time, detected by the
            // row not yet being found in the parent.
            if(rootLayout.findViewById(numberLayout.getId()) == null){
                if (giftItem.grade == 0) {
                    // Example: parentBottom 20 and extraOffset 0 give 32dp for grade 0 and 26dp
                    // for other grades.
                    int margin = parentBottom + BOTTOM_MARGIN_BASE_ZERO + extraOffset;
                    numberLayoutParams.bottomMargin = (int) DensityUtil.dp2px(margin, context);
                } else {
                    int margin = parentBottom + BOTTOM_MARGIN_BASE + extraOffset;
                    numberLayoutParams.bottomMargin = (int) DensityUtil.dp2px(margin, context);
                }

                // The plus sign is the first child, so the digits follow it to the right.
                plusImage = new RecycleImageView(context);
                ImageLoader.display(R.drawable.streamlight_vip_plus, plusImage, ImageOptions.plusOptions());
                imageLayoutParams.gravity = Gravity.BOTTOM;
                numberLayout.addView(plusImage, imageLayoutParams);
                plusImage.setVisibility(View.INVISIBLE);

                // Five digit slots start hidden; updateNumberImages sets their images and shows
                // the ones in use.
                for (int i = 0; i < 5; i++) {
                    numberImages[i] = new RecycleImageView(context);
                    ImageLoader.display(R.drawable.streamlight_white_0, numberImages[i], ImageOptions.plusOptions());

                    numberLayout.addView(numberImages[i], imageLayoutParams);
                    numberImages[i].setVisibility(View.INVISIBLE);
                }

                final int nobleLevel = (giftItem != null) ? giftItem.grade : 0;

                // The reference view's screen position is known only after layout, so the left
                // margin is set in a posted runnable; the row is added now with its current margin
                // and moves when that runs.
                numberReference.post(new Runnable() {
                    public void run() {
                        int[] location = new int[2];

                        int leftOffset = nobleLevel == 0 ? NUMBER_LEFT_OFFSET_ZERO : NUMBER_LEFT_OFFSET;
                        numberReference.getLocationOnScreen(location);
                        int x = location[0] + leftOffset;
                        numberLayoutParams.leftMargin = x;

                        numberLayout.setLayoutParams(numberLayoutParams);
                    }
                });
                rootLayout.addView(numberLayout, numberLayoutParams);
            }else{
                numberLayout.setVisibility(View.VISIBLE);
                // The bottom margin is recomputed only when the grade changed; all grades above 0
                // share one base, so a switch between two of them leaves it as it was.
                if((this.giftItem != null && this.giftItem.grade != giftItem.grade) || this.giftItem == null){
                    if (giftItem.grade == 0) {
                        int margin = parentBottom + BOTTOM_MARGIN_BASE_ZERO + extraOffset;
                        numberLayoutParams.bottomMargin = (int) DensityUtil.dp2px(margin, context);
                    } else if((this.giftItem != null && this.giftItem.grade == 0)|| this.giftItem == null){
                        int margin = parentBottom + BOTTOM_MARGIN_BASE + extraOffset;
                        numberLayoutParams.bottomMargin = (int) DensityUtil.dp2px(margin, context);
                    }
                }

                final int nobleLevel = (giftItem != null) ? giftItem.grade : 0;

                numberReference.post(new Runnable() {
                    public void run() {
                        int[] location = new int[2];

                        int leftOffset = nobleLevel == 0 ? NUMBER_LEFT_OFFSET_ZERO : NUMBER_LEFT_OFFSET;
                        numberReference.getLocationOnScreen(location);
                        int x = location[0] + leftOffset;
                        numberLayoutParams.leftMargin = x;

                        numberLayout.setLayoutParams(numberLayoutParams);
                    }
                });
            }
        }
        if(starImage != null){
            // Added once and only for a banner above grade 0, placed 50px right of the reference
            // view's screen x.
            if(rootLayout.findViewById(starImage.getId()) == null && giftItem.grade > 0){
                int margin = parentBottom + STAR_OFFSET + extraOffset;
                starLayoutParams.bottomMargin = (int) DensityUtil.dp2px(margin, context);
                numberReference.post(new Runnable() {
                    public void run() {
                        int[] location = new int[2];
                        
                        int leftOffset = 50;
                        numberReference.getLocationOnScreen(location);
                        int x = location[0] + leftOffset;
                        starLayoutParams.leftMargin = x;

                        starImage.setLayoutParams(starLayoutParams);
                    }
                });
                rootLayout.addView(starImage, starLayoutParams);
            }
            // Kept hidden until animationRunnable or the star animation shows it.
            starImage.setVisibility(View.INVISIBLE);
        }
        
        // The mask image changes only when the grade changed; its index is clamped to the icon
        // array, and it stays hidden until a sweep shows it.
        if((this.giftItem != null && this.giftItem.grade != giftItem.grade) || this.giftItem == null){
            int t = Math.min(giftItem.grade, StreamLightBase.EFFECT_ICONS.length - 1);
            maskImage.setBackgroundResource(StreamLightBase.EFFECT_ICONS[t]);
            maskImage.setVisibility(View.INVISIBLE);
        }
        setGiftItem(giftItem);
        // The first visible step happens 200ms later in showRunnable.
        handler.postDelayed(showRunnable, 200);
    }

    private LinearLayout numberLayout;
    private TextView numberText;
    
    
    
    /**
     * First visible step: grade 0 shows the text and digits at once and starts the bounce, whose
     * end begins the tick loop; other grades start the mask sweep and the staged reveal.
     */
    private Runnable showRunnable = new Runnable() {

        @Override
        public void run() {
            // 开始动画
            if (giftItem.grade == 0) {
                nickNameText.setVisibility(View.VISIBLE);
                giftNameText.setVisibility(View.VISIBLE);
                giftIcon.setVisibility(View.VISIBLE);
                bgImage.setVisibility(View.VISIBLE);
                // The noble icon shows only when one was found and icons are not turned off.
                if(hasNobleIcon && UiUtils.isNobleIconDisabled() == false){
                    nobleIcon.setVisibility(View.VISIBLE);
                }
                if (getGiftNumber() > MAX_GIFT_NUMBER) {
                    setGiftNumber(MAX_GIFT_NUMBER);
                }
                updateNumberImages(getGiftNumber(), numberLayout, false);

                playNumberBounce();

            } else {
                startMaskFadeIn();
            }
            
            // Only paid gifts are reported, and only when the configured price is at most 100. A
            // prepaid config returns without a report, while a missing config or null price counts
            // as 0 and is reported. Example: price 200 skips, price 50 reports.
            if( null != streamLightListener && streamLightListener.isPlayStreamLightInfoEnabled()){
                if(giftItem.isPaid){
                    GiftConfigItemBase giftItem2 = GiftConfigParser.getInstance().getGiftItem(giftItem.giftType);
                    int totalPrice = 0;
                    if(giftItem2 instanceof PaidGiftConfigItem){
                        totalPrice = ((PaidGiftConfigItem) giftItem2).price == null ? 0 : ((PaidGiftConfigItem) giftItem2).price; 
                    }else if(giftItem2 instanceof PrePaidGiftConfigItem){
                        return;
                    }
                    
                    if(totalPrice <= 100){
                        ICoreManagerBase.notifyClients(IStreamLightClient.class, "playStreamLightInfo", new Object[] { giftItem });
                    }
                }
            }
        }
    };
    
   
    /**
     * fillAfter keeps the view at full alpha once the fade ends instead of returning to its
     * earlier alpha.
     */
    private void fadeInView(int fadeInTime, Animation.AnimationListener animationListener, View view){
        AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        alphaAnimation.setDuration(fadeInTime);
        alphaAnimation.setAnimationListener(animationListener);
        alphaAnimation.setFillAfter(true);
        view.startAnimation(alphaAnimation);
    }
    
    
    /**
     * Slides the mask from one banner width to the left back to 0 over 300ms; at the end the mask
     * hides 200ms later and the first tick comes after delayMillis plus 200ms.
     */
    private void slideInMask() {
        maskImage.setTranslationX(-viewWidth);
        animateTranslationX(maskImage, 300, new EmptyAnimatorListener() {
            public void onAnimationStart(Animator animation) {
                maskImage.setVisibility(View.VISIBLE);
            }
            
            public void onAnimationEnd(Animator animation) {
                if(handler != null){
                    handler.postDelayed(hideMaskRunnable, 200);
                    handler.postDelayed(numberTickRunnable, delayMillis + 200);
                    
                }
            }

        }, -viewWidth, 0);
       
    }

    private Runnable hideMaskRunnable = new Runnable() {
        public void run() {
            maskImage.setVisibility(View.INVISIBLE);
        }
    };

    /**
     * Starts the sweep for banners above grade 0. In mode 0 there is no sweep and the first tick
     * comes after delayMillis plus 900, so with 1100ms the banner ends about 2000ms later. A fade
     * that is still running is left alone and only logged.
     */
    private void startMaskFadeIn() {
        if(AppConfig.getInstance().streamLightMode == 0){
            if(handler != null)
                handler.postDelayed(numberTickRunnable, delayMillis + 900);
        }else if(fadeAnimator != null && (fadeAnimator == null || fadeAnimator.isRunning())){
            // a fade-in is already running
            if (!Logger2.isEnabled())
                Logger2.log(this,  "dev StreamLightFadeIn is two callbacks！", new Object[0]);
        }else{
            // The animator yields whole numbers from 0 up to this divisor, so the sweep moves
            // through at most 11 or 25 positions.
            if(AppConfig.getInstance().streamLightMode == 1){
                translateDivisor = 10f;
            }else{
                translateDivisor = 24f;
            }
            // Starts fully off to the left before it is made visible, so the mask does not flash
            // in place.
            maskImage.setTranslationX(-viewWidth);
            
            if(maskImage != null) maskImage.setVisibility(View.VISIBLE);
            startValueAnimator(300, new ValueAnimator.AnimatorUpdateListener() {
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Example: viewWidth 720, divisor 10, animated value 5 gives x = 360, so the
                    // mask sits at -360; value 10 brings it to 0.
                    int x = (int)((Integer)animation.getAnimatedValue() * viewWidth / translateDivisor);
                    if (x != lastTranslateX) {
                        lastTranslateX = x;
                        x = -viewWidth + lastTranslateX;
                        maskImage.setTranslationX(x);
                    }
                }
            }, new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    // At the end the mask hides 100ms later and the first tick comes after
                    // delayMillis plus 200, 1300ms for these grades; that tick ends the display
                    // since the grade is not 0.
                    if (handler != null) {
                        handler.postDelayed(hideMaskRunnable, 100);
                        handler.postDelayed(numberTickRunnable, delayMillis + 200);
                    }
                }

                @Override
                public void onAnimationCancel(Animator arg0) {

                }

                @Override
                public void onAnimationRepeat(Animator arg0) {

                }
            }, 0, (int)translateDivisor);
        }
        
        // The staged reveal restarts at stage 100 whichever branch ran above, the mode 0 branch
        // and the already-running branch included.
        animationState = 100;
        if(animationRunnable != null)
            handler.post(animationRunnable);
    }
    
    /**
     * Pops the star from zero to full size over 200ms, makes it visible as it starts and hides it
     * 400ms after it ends.
     */
    private void playStarScaleAnimation() {
        AnimatorSet as = new AnimatorSet();
        AnimatorSet.Builder builder = as.play(ObjectAnimator.ofFloat(starImage, "scaleX", 0, 1));
        builder.with(ObjectAnimator.ofFloat(starImage, "scaleY", 0, 1));

        as.setDuration(200);

        as.addListener(new AnimatorListener() {

            public void onAnimationStart(Animator arg0) {
                if (null != starImage) {
                    starImage.setVisibility(View.VISIBLE);
                }
            }

            public void onAnimationRepeat(Animator arg0) {
            }

            public void onAnimationEnd(Animator arg0) {
                handler.postDelayed(hideStarRunnable, 400);
            }

            public void onAnimationCancel(Animator arg0) {
            }
        });

        as.start();
    }
    
    /**
     * Normal end of a display: drops pending ticks and stages, hides every part, frees the area
     * slot, clears the cached gift and tells the listener.
     */
    private void resetState(){
        lastTextNumber = 0;
        if(handler != null){
            handler.removeCallbacks(numberTickRunnable);
            handler.removeCallbacks(animationRunnable);
        }
    
        setNumberImageVisibility(View.INVISIBLE);
        // Frees the slot this banner took in showGift, so the shared table no longer counts it as
        // in use.
        areaStateArray[currentIndex] = 0;
        repeatCount = 1;
        if (streamLightRootView != null) {
            if (streamLightRootView.getParent() != null) {
                ((ViewGroup) streamLightRootView.getParent()).clearAnimation();
            }
            streamLightRootView.setVisibility(View.INVISIBLE);
        }
        elapsedTime = 0;
        if(numberLayout != null) numberLayout.setVisibility(View.INVISIBLE);
        if(maskImage != null ) maskImage.setVisibility(View.INVISIBLE);
        if(starImage != null) starImage.setVisibility(View.INVISIBLE);
        if (rootLayout != null) {
            rootLayout.clearAnimation();
            rootLayout.setVisibility(View.INVISIBLE);
        }
        
        // clearPendingGift still reads giftItem, which this method leaves set, and the listener is
        // told only after the cache entry is gone; it receives index, not the slot.
        clearPendingGift();
        if(streamLightListener != null)
            streamLightListener.onAnimationEnd(index);
    }
    
    private Runnable hideStarRunnable = new Runnable() {
        public void run() {
            if (null != starImage) {
                starImage.setVisibility(View.INVISIBLE);
            }
        }
    };
    
    /**
     * Runs at each bounce end. For grade 0 it either consumes one combo step at once with another
     * bounce, or hands over to numberTickRunnable after delayMillis, which counts idle time. It
     * leaves elapsedTime as it is; for other grades it does nothing, so the chain stops.
     */
    public void tickNumber() {
        if (null != giftItem && giftItem.grade == 0) {
            String key = giftItem.getUniqueKey();
            GiftItem gatheredGiftItem = null;
            if(streamLightListener != null){
                if ( giftItem.fromUid == LoginUtil.getCurrentUid()) {
                    gatheredGiftItem = streamLightListener.getCachedGift(key, true);
                } else {
                    gatheredGiftItem = streamLightListener.getCachedGift(key, false);
                }
            }
        
            if (gatheredGiftItem != null) {
                // Example: repeatCount 3 and comboIndex 3 means nothing new, so it waits;
                // comboIndex 5 takes step 4 now and step 5 on the next bounce end.
                if (repeatCount >= gatheredGiftItem.comboIndex) {
                    if(handler != null)
                        handler.postDelayed(numberTickRunnable, delayMillis);
                } else {
                    repeatCount++;

                    Integer sameGiftCount = gatheredGiftItem.sameGiftCount;

                    // Same override as in numberTickRunnable: only the first key of numChanges is
                    // checked, written back to the cache and removed once used.
                    if (giftItem.numChanges.size() > 0) {
                        Integer nextIndex = giftItem.numChanges.keySet().iterator().next();
                        if (nextIndex == repeatCount) {
                            sameGiftCount = giftItem.numChanges.get(repeatCount);
                            if(streamLightListener != null){
                                if (giftItem.fromUid == LoginUtil.getCurrentUid()) {
                                    streamLightListener.getCachedGift(key, true).sameGiftCount = sameGiftCount;
                                } else {
                                    streamLightListener.getCachedGift(key, false).sameGiftCount = sameGiftCount;
                                }
                            }
                            giftItem.numChanges.remove(nextIndex);
                        }
                    }

                    // The new total is capped at 99999 so it always fits the five digit slots.
                    int now = getGiftNumber() + sameGiftCount;
                    if (now > MAX_GIFT_NUMBER) {
                        setGiftNumber(MAX_GIFT_NUMBER);
                    } else {
                        setGiftNumber(now);
                    }
                    playNumberBounce();
                }
            } else {
                if(handler != null)
                    handler.postDelayed(numberTickRunnable, delayMillis);
            }
        }
    }
    
    /**
     * Notifies the listener, then pops the digit row from 1.4 times its size to normal over 300ms;
     * the end or a cancel calls tickNumber, which keeps the combo loop going.
     */
    private void playNumberBounce() {
        if(streamLightListener != null){
            streamLightListener.onGiftQueueChanged();
        }
        
        numberLayout.clearAnimation();
        AnimatorListener animatorListener = new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
                // The first bounce of a display relies on digits already drawn by its caller;
                // later bounces redraw at start so the new total appears as the row pops.
                if(repeatCount > 1){
                    updateNumberImages(getGiftNumber(), numberLayout, false);
                }
            }
            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            // A cancel is routed to the same end logic, so cancelling with listeners still
            // attached would also call tickNumber; cancelAndHide removes them first.
            @Override
            public void onAnimationEnd(Animator arg0) {
                tickNumber();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
                onAnimationEnd(arg0);
            }
        };

        AnimatorSet as = new AnimatorSet();
        as.addListener(animatorListener);
        AnimatorSet.Builder builder = as.play(ObjectAnimator.ofFloat(numberLayout, "scaleX", 1.4f, 1.0f));
        builder.with(ObjectAnimator.ofFloat(numberLayout, "scaleY", 1.4f, 1.0f));

        numberBounceSet = as;
        as.setDuration(300).start();
    }
    
    /**
     * Draws the total as images: the plus sign then one image per decimal digit from the left.
     * Example: 205 fills slots 0, 1 and 2 with 2, 0 and 5. Slots past the digit count keep their
     * earlier state, and the stop paths hide all slots. With no gift it cancels and hides
     * everything instead.
     */
    protected void updateNumberImages(int number, LinearLayout imagesLayout, boolean animate) {
        if (imagesLayout != null) {
            imagesLayout.setVisibility(View.VISIBLE);
            if (null != giftItem) {
                if (giftItem.grade == 0) {
                    // Grade 0 uses the white plus and digit set; every other grade uses the VIP
                    // set.
                    ImageLoader.display(R.drawable.streamlight_white_plus, plusImage, ImageOptions.plusOptions());
                } else {
                    ImageLoader.display(R.drawable.streamlight_vip_plus, plusImage, ImageOptions.plusOptions());
                }
                if(plusImage != null) plusImage.setVisibility(View.VISIBLE);
                char[] chars = String.valueOf(number).toCharArray();

                for (Integer i = 0; i < chars.length; i++) {
                    if (numberImages[i] != null) {
                        if (giftItem.grade == 0) {
                            ImageLoader.display(StreamLightBase.WHITE_NUMBER_ICONS[Integer.parseInt("" + chars[i])], numberImages[i], ImageOptions.plusOptions());
                        } else {
                            ImageLoader.display(StreamLightBase.VIP_NUMBER_ICONS[Integer.parseInt("" + chars[i])], numberImages[i], ImageOptions.plusOptions());
                        }
                        numberImages[i].setVisibility(View.VISIBLE);
                    }
                }
            } else {
                cancelAndHide();
            }
        }
    }
    
    /**
     * Applies one visibility to the plus sign and all five digit slots, skipping any not created
     * yet.
     */
    private void setNumberImageVisibility(int visibility) {
        if (plusImage != null) {
            plusImage.setVisibility(visibility);
        }
        for (int i = 0; i < 5; i++) {
            if (numberImages[i] != null) {
                numberImages[i].setVisibility(visibility);
            }
        }
    }
    
    private Runnable animationRunnable;
    
    /**
     * Only one fade animator exists at a time; a previous one is cancelled and replaced.
     * lastTranslateX is set to 0 to match the first value 0, whose position the caller has already
     * set.
     */
    private void startValueAnimator(long duration, AnimatorUpdateListener listener, AnimatorListener animatorListener, int ...values) {
    	if (fadeAnimator != null) {
    		fadeAnimator.cancel();
    		fadeAnimator = null;
    	}

        fadeAnimator = ValueAnimator.ofInt(values).setDuration(duration);
        fadeAnimator.addUpdateListener(listener);
        fadeAnimator.addListener(animatorListener);
        lastTranslateX = 0;
        fadeAnimator.start();
    }
    
    /**
     * Builds a fresh animator on translationX between the two values and starts it with the given
     * duration and listener.
     */
    private void animateTranslationX(View view, int duration, EmptyAnimatorListener animatorListener, int from, int to) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        objectAnimator.addListener(animatorListener);
        if (objectAnimator.isRunning()) {
            objectAnimator.end();
        }
        objectAnimator.setDuration(duration).start();
    }
   
    /**
     * Does not register the listener on this view; it is forwarded to both text views, each tagged
     * with this banner so the listener can tell which banner was tapped.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (nickNameText != null) {
            nickNameText.setOnClickListener(l);
            nickNameText.setTag(this);
        }
        if(giftNameText != null){
            giftNameText.setOnClickListener(l);
            giftNameText.setTag(this);
        }
    }
    
    public void stopStreamLight() {
        stopStreamLightNow();
    }
    
    /**
     * Early stop: drops all pending runnables, stops the bounce, hides the banner, clears the
     * cached gift and frees the slot. Unlike resetState it does not tell the listener the display
     * ended. Listeners come off the bounce before cancel, because its cancel callback would call
     * tickNumber.
     */
    public void cancelAndHide() {
        if(handler != null){
            handler.removeCallbacks(numberTickRunnable);
            handler.removeCallbacks(checkRunnable);
            handler.removeCallbacks(hideMaskRunnable);
            handler.removeCallbacks(showRunnable);
            handler.removeCallbacks(animationRunnable);
        }
        if (numberBounceSet != null) {
            numberBounceSet.removeAllListeners();
            numberBounceSet.cancel();
        }
        setNumberImageVisibility(View.INVISIBLE);
        if(streamLightRootView.getParent() != null){
            ((ViewGroup)streamLightRootView.getParent()).clearAnimation();
            streamLightRootView.setVisibility(View.INVISIBLE);
        }
        if(rootLayout != null){
            rootLayout.clearAnimation();
            rootLayout.setVisibility(View.INVISIBLE);
        }
        lastTextNumber = 0;
        
        clearPendingGift();
        areaStateArray[currentIndex] = 0;
        repeatCount = 1;
        elapsedTime = 0;
    }
    
    public void onRecycle() {}

    /**
     * Final teardown: removes every pending message and runnable, clears the listener's cache and
     * detaches the listener, so later calls skip all listener work. The fade animator's listeners
     * are removed before cancel so its end callback posts nothing.
     */
    public void release() {
        lastTextNumber = 0;

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        
        if(streamLightListener != null){
            streamLightListener.clearGiftCache();
            streamLightListener = null;
        }
        giftItem = null;
        setNumberImageVisibility(View.INVISIBLE);
        if(streamLightRootView.getParent() != null){
            ((ViewGroup)streamLightRootView.getParent()).clearAnimation();
            streamLightRootView.setVisibility(View.INVISIBLE);
        }
        if(animationSet != null)
            animationSet.cancel();
        if(fadeAnimator != null){
            fadeAnimator.removeAllListeners();
            fadeAnimator.cancel();
            
        }
        if(rootLayout != null){
            rootLayout.clearAnimation();
            rootLayout.setVisibility(View.INVISIBLE);
        }
    }
    
    public void onResume() {}
    
    public void setParentBottom(int parentBottom) {
        this.parentBottom = parentBottom;
    }
    
    /**
     * Fills the sender and gift text and the gift icon, comparing with the previous gift to skip
     * work that did not change. It changes the given gift item: a long sender name is cut, and the
     * gift name is replaced from the gift config.
     */
    public void bindGiftInfo(GiftItem giftItem) {
        if (null == this.giftItem || !this.giftItem.fromName.equals(giftItem.fromName)) {

            // Example: a name of 8 characters is cut to 5 when the item's repeatCount is above 0,
            // to 6 otherwise.
            int maxNameLength = giftItem.repeatCount > 0 ? 5 : 6;
            if (giftItem.fromName != null && giftItem.fromName.length() > maxNameLength) {
                giftItem.fromName = giftItem.fromName.substring(0, maxNameLength);
            }

            nobleIcon.setVisibility(View.INVISIBLE);
            hasNobleIcon = false;
            // A noble icon is looked up only when repeatCount is above 0 and icons are allowed; a
            // found icon widens the name padding to make room for it.
            if(giftItem.repeatCount > 0 && UiUtils.isNobleIconDisabled() == false){    
                if(NobleIconHelper.getNobleIcon(giftItem.repeatCount) > 0){
                    hasNobleIcon = true;
                    nobleIcon.setBackgroundResource(NobleIconHelper.getNobleIcon(giftItem.repeatCount));
                    nickNameText.setPadding((int)DensityUtil.dp2px(PADDING_LARGE_DP, context), 0, 0, 0);
                }else{
                    hasNobleIcon = false;
                    nickNameText.setPadding((int)DensityUtil.dp2px(PADDING_SMALL_DP, context), 0, 0, 0);
                }
                
            }else{
                hasNobleIcon = false;
                nickNameText.setPadding((int)DensityUtil.dp2px(PADDING_SMALL_DP, context), 0, 0, 0);
            }
            
            nickNameText.setText(giftItem.fromName);
            
        } else if(nobleIcon.getVisibility() == View.INVISIBLE){
            // Same sender as before: the name is kept, and the small padding is set back when no
            // noble icon is showing.
            nickNameText.setPadding((int)DensityUtil.dp2px(PADDING_SMALL_DP, context), 0, 0, 0);
        }
        String color = giftItem.extras.get("KEY_FROM_NAME_COLOR");
        if (!StringUtils.isEmpty(color)) {
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            nickNameText.setTextColor(Color.parseColor(color));
        }

        if (null == this.giftItem || !this.giftItem.giftName.equals(giftItem.giftName)) {

            // On a gift name change the name is taken from the gift config when one exists for
            // this type; otherwise the item's own name stays.
            GiftConfigItemBase giftItemBase = GiftConfigParser.getInstance().getGiftItem(giftItem.giftType);
            if (giftItemBase != null) {
                giftItem.giftName = giftItemBase.name;
            }
            giftNameText.setPadding((int)DensityUtil.dp2px(PADDING_SMALL_DP, context), 0, 0, 0);
        }

        String sloganPrefix = giftItem.extras.get("KEY_STREAM_TO_NAME_PREFIX");
        String sloganSuffix = giftItem.extras.get("KEY_STREAM_TO_NAME_SUFFIX");
        // The stream keys are preferred; the slogan keys fill in whichever of prefix or suffix is
        // empty.
        if (StringUtils.isEmpty(sloganPrefix))
            sloganPrefix = giftItem.extras.get("slogan_prefix");
        if (StringUtils.isEmpty(sloganSuffix))
            sloganSuffix = giftItem.extras.get("slogan_suffix");

        String showstyle = giftItem.extras.get("client_show_style_tag");
        if (!StringUtils.isEmpty(sloganPrefix) && !StringUtils.isEmpty(sloganSuffix)) {
            String toName = giftItem.extras.get("KEY_STREAM_TO_NAME");
            // With no recipient name the suffix stands in for it.
            if(StringUtils.isEmpty(toName))
                toName = sloganSuffix;
            
            // Example: a 10-character name keeps its first 8 characters plus an ellipsis.
            if (toName.length() > 8) {
                toName = toName.substring(0, 8) + "...";
            }
            SpannableStringBuilder builder = new SpannableStringBuilder();
            builder.append(sloganPrefix);
            builder.append(" ");
            builder.append(toName);
            
            String nameColor = giftItem.extras.get("KEY_TO_NAME_COLOR");
            if(!StringUtils.isEmpty(nameColor)) {
                // The span covers only the recipient name. Example: prefix of 3 characters gives
                // start 4; a 4-character name ends it at 8.
                int prefixLength = sloganPrefix.length() + " ".length();
                int suffixLength = toName.length() + prefixLength;
                
                builder.setSpan(new ForegroundColorSpan(Color.parseColor(nameColor)), prefixLength, suffixLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            
            // Appended after the span ends, so it keeps the default color because the span is
            // exclusive at both ends.
            String sufffix = giftItem.extras.get("KEY_STREAM_TO_NAME_SUFFIX");
            if(!StringUtils.isEmpty(sufffix)) {
                builder.append(sufffix);
            } 
             
            giftNameText.setText(builder);
        } else if (!StringUtils.isEmpty(showstyle) && showstyle.equals("1")) {
            // The name is cut to 5 characters; the fixed prefix is 3 characters including its
            // space, so the colored span starts at index 3.
            String name = (giftItem.toName.length() > 5) ? giftItem.toName.substring(0, 5) : giftItem.toName;
            SpannableString spanString = new SpannableString("送给 " + name);
            if (!StringUtils.isEmpty(giftItem.toName)) {
                spanString.setSpan(new ForegroundColorSpan(Color.parseColor("#ffda81")), 3, name.length() + 3, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            giftNameText.setText(spanString);
        } else {
            // Default text: a fixed word, a space and the gift name.
            giftNameText.setText("送 "+giftItem.giftName);
        }
        
        // Loads the icon path from the gift config, with the default gift drawable as fallback.
        ImageLoader.displayWithDefault(GiftConfigParser.getInstance().getGiftIconPath(giftItem.giftType), giftIcon, ImageOptions.giftOptions(), R.drawable.ic_default_gift);
    }
    
    /**
     * Runs one tickNumber pass; cancelAndHide removes it from the handler along with the other
     * runnables.
     */
    Runnable checkRunnable = new Runnable() {
        public void run() {
            tickNumber();
        }
    };
    
    /**
     * false hides the count text, tip, names, icon and background; true shows all of these but the
     * count text, which only stage 300 of animationRunnable shows. The noble icon follows the same
     * rule as in showRunnable.
     */
    private void setContentVisibility(int type, boolean animated) {
        if (animated == false) {
            numberText.setVisibility(View.INVISIBLE);
            tipText.setVisibility(View.INVISIBLE);
            nickNameText.setVisibility(View.INVISIBLE);
            giftNameText.setVisibility(View.INVISIBLE);
            giftIcon.setVisibility(View.INVISIBLE);
            bgImage.setVisibility(View.INVISIBLE);
        } else {
            nickNameText.setVisibility(View.VISIBLE);
            giftNameText.setVisibility(View.VISIBLE);
            giftIcon.setVisibility(View.VISIBLE);
            tipText.setVisibility(View.VISIBLE);
            bgImage.setVisibility(View.VISIBLE);
            
            if(hasNobleIcon && UiUtils.isNobleIconDisabled() == false){
                nobleIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    
    public void setIndex(int index) {
        this.index = index;
    }
    
    /**
     * No-op listener, so callers override only the callbacks they need.
     */
    static class EmptyAnimatorListener implements AnimatorListener {

        public void onAnimationCancel(Animator animation) {

        }

        public void onAnimationEnd(Animator animation) {

        }

        public void onAnimationRepeat(Animator animation) {

        }

        public void onAnimationStart(Animator animation) {
        }

    }
    
    /**
     * Loads the background only when the grade lies in 0..6 and differs from the previous gift's
     * grade, so a change of isFree within one grade keeps the old image.
     */
    void updateBackground(GiftItem giftItem) {

        final int giftType = giftItem.grade;
        if (giftType < 0 || giftType >= MAX_GIFT_TYPE ||(this.giftItem != null && giftType == this.giftItem.grade)) {
            return;
        }

        // Mode 0 uses the lighter background set for every grade above 0, with the index clamped
        // to that array.
        if(AppConfig.getInstance().streamLightMode == 0 && giftType > 0){
            int t = Math.min(giftType, StreamLightBase.LOW_PHONE_BACKGROUND_ICONS.length - 1);
            ImageLoader.display(StreamLightBase.LOW_PHONE_BACKGROUND_ICONS[t], bgImage, ImageOptions.plusOptions());
        }else{
            // Outside that case an isFree value of 1 gets the special background whatever the
            // grade; otherwise the grade picks from the regular set, clamped to its length.
            if (giftItem.isFree == 1) {
                ImageLoader.display(R.drawable.special_sl_bg, bgImage, ImageOptions.plusOptions());
            } else {
                int t = Math.min(giftType, StreamLightBase.BACKGROUND_ICONS.length - 1);
                ImageLoader.display(StreamLightBase.BACKGROUND_ICONS[t], bgImage, ImageOptions.plusOptions());
            }
        }

    }
    
    /**
     * Sets repeatCount back to 1 and, for grade 0, removes the gift's entry from the half of the
     * cache that matches the sender.
     */
    private void clearPendingGift(){
        repeatCount = 1;
        if (null == giftItem || giftItem.grade != 0) {
            return;
        } 
        
        String key = giftItem.getUniqueKey();
        if (null != streamLightListener) {
            if ( giftItem.fromUid == LoginUtil.getCurrentUid()) {
                streamLightListener.removeGiftCache(key, true);
            } else {
                streamLightListener.removeGiftCache(key, false);
            }
            
        }
    }
    
    private void stopStreamLightNow() {
        resetState();
    }
    
    public void setStreamLightListener(StreamLightListener2 listener) {
        this.streamLightListener = listener;
    }
    
    /**
     * Checks isRecycled first, since a bitmap already recycled cannot be recycled again.
     */
    private void recycleBitmap(Bitmap source) {
        if (source != null && !source.isRecycled()) {
            source.recycle();
        }
    }
    
    public void setAddOffsetMove(int addOffsetMove) {
        this.addOffsetMove = addOffsetMove;
    }

    /**
     * Unlike showGift, always recomputes both the row and star margins from the current
     * parentBottom and grade, then measures the reference view again after layout.
     */
    public void relayout() {
        if(giftItem != null && numberLayout != null){
            if (giftItem.grade == 0) {
                int margin = parentBottom + BOTTOM_MARGIN_BASE_ZERO + extraOffset;
                numberLayoutParams.bottomMargin = (int) DensityUtil.dp2px(margin, context);
            } else {
                int margin = parentBottom + BOTTOM_MARGIN_BASE + extraOffset;
                numberLayoutParams.bottomMargin = (int) DensityUtil.dp2px(margin, context);
            }

            final int nobleLevel = giftItem.grade;

            numberReference.post(new Runnable() {
                public void run() {
                    int[] location = new int[2];

                    int leftOffset = nobleLevel == 0 ? NUMBER_LEFT_OFFSET_ZERO : NUMBER_LEFT_OFFSET;
                    numberReference.getLocationOnScreen(location);
                    int x = location[0] + leftOffset;
                    numberLayoutParams.leftMargin = x;

                    numberLayout.setLayoutParams(numberLayoutParams);
                }
            });
        }
        
        if(starImage != null){
            int margin = parentBottom + STAR_OFFSET + extraOffset;
            starLayoutParams.bottomMargin = (int) DensityUtil.dp2px(margin, context);
            numberReference.post(new Runnable() {
                public void run() {
                    int[] location = new int[2];
                    
                    int leftOffset = 50;
                    numberReference.getLocationOnScreen(location);
                    int x = location[0] + leftOffset;
                    starLayoutParams.leftMargin = x;

                    starImage.setLayoutParams(starLayoutParams);
                }
            });
        }
        // The background gets a fixed 225 by 44 dp size.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.width = (int) DensityUtil.dp2px(225, context);
        params.height = (int) DensityUtil.dp2px(44, context);
        if (bgImage != null) {
            bgImage.setLayoutParams(params);
        }
        
    }
    
    public void setMaskOffsetMove(int maskOffsetMove) {
        this.maskOffsetMove = maskOffsetMove;
    }
    
    /**
     * Only hides views; pending runnables, animators, the cache and the area slot stay as they
     * are, so a running tick loop carries on and can still end the display later.
     */
    public void hideViews() {
        if(streamLightRootView != null){
            streamLightRootView.setVisibility(View.INVISIBLE);
        }
        if(numberLayout != null){
            numberLayout.setVisibility(View.INVISIBLE);
        }
        if(maskImage != null){
            maskImage.setVisibility(View.INVISIBLE);
        }
        if(starImage != null){
            starImage.setVisibility(View.INVISIBLE);
        }
        if(rootLayout != null ){
            rootLayout.setVisibility(View.INVISIBLE);
        }
    }
}
