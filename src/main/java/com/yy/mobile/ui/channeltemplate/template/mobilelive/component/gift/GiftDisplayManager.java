/*
 * Shows gift notices on screen. A handler loop ticks every 1000ms, takes gift items from the
 * shared GiftCore container and hands them to a small pool of gift views. In landscape the same
 * loop also slides channel messages across rows at the top. In portrait two stacked views take
 * turns, and the first one goes back to the head of the pool so it is reused first. In landscape a
 * single view, created by addLandscapeView, is the whole pool. Each shown gift runs an enter
 * animation, then a 1900ms mask sweep or a 1000ms flash pause, then an exit animation whose
 * listener hides the view and returns it to the pool; a 3000ms hide runnable serves as a backstop,
 * startScheduling begins the loop, and hideLandscapeView or release stops it.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.BitmapDrawables;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget.MaskImageView;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget.MobileLiveGiftView;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftContainer;
import com.garvato.core.gift.IGiftClient;
import com.garvato.core.gift.GiftCore;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every path below reads or writes availableGiftViews and idleMessageRows, so the orientation
 * switches must rebuild both before the next tick uses them.
 */
public class GiftDisplayManager {

    private static final int MAX_QUEUE_LENGTH = 110;
    private static final int MSG_RESET = 2;
    private static final int MSG_SHOW_NEXT = 1;
    /**
     * Fixed ids let belowFirstGiftParams and aboveLandscapeParams anchor views to the first and
     * landscape gift views through RelativeLayout rules.
     */
    private static final int FIRST_GIFT_VIEW_ID = 54321231;
    private static final int SECOND_GIFT_VIEW_ID = 54321232;
    private static final int LANDSCAPE_GIFT_VIEW_ID = 54321235;
    private static final int SPARE_VIEW_ID = 54321236;
    /**
     * Distance in dp that onChangePosition moves the gift pair down. It is converted once to
     * topMarginPx, e.g. 60dp at density 2.0 gives 120px.
     */
    final static int GIFT_TOP_MARGIN_DP = 60;
    Context context;
    int topMarginPx = 0;
    private ViewGroup container;
    private boolean isPortrait;
    private MobileLiveGiftView landscapeGiftView;
    /**
     * Pool of gift views free to show a gift. showNextGift polls the head, and the exit listener
     * or the hide runnable puts a view back, with index 0 at the front.
     */
    private LinkedList<MobileLiveGiftView> availableGiftViews = new LinkedList<MobileLiveGiftView>();
    /**
     * Rows for the sliding channel messages. A row counts as free while INVISIBLE, because its
     * animator makes it VISIBLE on start and INVISIBLE on end or cancel.
     */
    private LinkedList<LinearLayout> idleMessageRows = new LinkedList<LinearLayout>();
    /**
     * Animators reclaimed by displayNextMessageRow's listeners and reused there while they are not
     * running.
     */
    private LinkedList<ValueAnimator> idleRowAnimators = new LinkedList<ValueAnimator>();
    private MobileLiveGiftView firstGiftView, secondGiftView;
    private RelativeLayout messageContainer;
    private int bottomMarginPx = 0;
    private Handler timerHandler;
    private GiftCore giftManager;
    private LinearInterpolator linearInterpolator;
    private AccelerateInterpolator accelerateInterpolator;
    private DecelerateInterpolator decelerateInterpolator;
    /**
     * Side length in pixels for gift icons in message rows, and for the default icon used when the
     * cache misses.
     */
    private int imageSizePx;

    /**
     * Builds the two portrait gift views and the hidden message header inside container. It
     * expects a RelativeLayout, since RelativeLayout.LayoutParams rules are used here and
     * onChangePosition casts the first view's params back to that type.
     */
    public GiftDisplayManager(Context context, ViewGroup container) {
        this.isPortrait = true;
        // The handler holds this manager only weakly, so pending ticks do not keep it alive.
        this.timerHandler = new WeakGiftHandler(this);
        this.giftManager = ICoreManagerBase.getCore(GiftCore.class);
        this.context = context;
        topMarginPx = (int) DensityUtil.dipToPx(GIFT_TOP_MARGIN_DP, context);
        this.container = container;
        firstGiftView = new MobileLiveGiftView(context);
        firstGiftView.setId(FIRST_GIFT_VIEW_ID);
        firstGiftView.setVisibility(View.INVISIBLE);
        firstGiftView.setPortrait(true);
        firstGiftView.setIndex(0);
        container.addView(firstGiftView, fullWidthParams());

        secondGiftView = new MobileLiveGiftView(context);
        secondGiftView.setId(SECOND_GIFT_VIEW_ID);
        secondGiftView.setVisibility(View.INVISIBLE);
        secondGiftView.setPortrait(true);
        secondGiftView.setIndex(1);
        // The BELOW rule ties the second view to the first, so moving the first view's top margin
        // moves both.
        container.addView(secondGiftView, belowFirstGiftParams());

        messageContainer = new RelativeLayout(context);
        messageContainer.setVisibility(View.INVISIBLE);
        messageContainer.setBackgroundResource(R.drawable.gift_pop_up_bg);
        messageContainer.setGravity(Gravity.CENTER_VERTICAL);
        container.addView(messageContainer, headerParams());

        // Portrait pool order puts the first view at the head, so a gift lands in the top slot
        // whenever that slot is free.
        availableGiftViews.add(firstGiftView);
        availableGiftViews.add(secondGiftView);
        idleMessageRows.clear();
        linearInterpolator = new LinearInterpolator();
        accelerateInterpolator = new AccelerateInterpolator();
        decelerateInterpolator = new DecelerateInterpolator();
        imageSizePx = context.getResources().getDimensionPixelSize(R.dimen.gift_channel_message_image_size_full_screen);
        // Registers for core events such as onChangePosition; release undoes this.
        ICoreManagerBase.addClient(this);
    }

    /**
     * The margin is stored before the view is built because landscapeParams reads bottomMarginPx.
     * Nothing is created when container is null. switchToLandscape and hideLandscapeView both use
     * landscapeGiftView, so this must be called before either.
     */
    public void addLandscapeView(int bottomMargin) {
        this.bottomMarginPx = bottomMargin;
        if (container != null) {
            landscapeGiftView = new MobileLiveGiftView(context);
            landscapeGiftView.setVisibility(View.INVISIBLE);
            landscapeGiftView.setPortrait(false);
            landscapeGiftView.setId(LANDSCAPE_GIFT_VIEW_ID);
            container.addView(landscapeGiftView, landscapeParams(context));
        }
    }

    /**
     * Clearing pending ticks first means repeated calls still leave one loop. The first tick runs
     * 1000ms later, and each tick posts the next one.
     */
    public void startScheduling() {

        this.removeScheduledMessages();
        Message message = timerHandler.obtainMessage();
        message.what = MSG_SHOW_NEXT;
        timerHandler.sendMessageDelayed(message, 1000);
    }

    /**
     * Stops the tick loop and hides the landscape view, but does not put it back in the pool. It
     * needs addLandscapeView to have run.
     */
    public void hideLandscapeView() {
        this.removeScheduledMessages();
        if (landscapeGiftView.getVisibility() == View.VISIBLE) {
            landscapeGiftView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Moves the gift pair down by topMarginPx when wave is true and back up when it is false. Each
     * branch acts only from the exact resting margin. A call that repeats the current state does
     * nothing, and so does a call made while an animation has the margin somewhere between 0 and
     * topMarginPx.
     */
    @CoreEvent(coreClientClass = IGiftClient.class)
    public void onChangePosition(boolean wave) {
        if (firstGiftView != null && secondGiftView != null) {
            if (wave) {
                if (((RelativeLayout.LayoutParams) firstGiftView.getLayoutParams()).topMargin == 0) {
                    this.animateTopMargin(0, this.topMarginPx);
                }
            } else {
                if (((RelativeLayout.LayoutParams) firstGiftView.getLayoutParams()).topMargin == this.topMarginPx)
                    this.animateTopMargin(this.topMarginPx, 0);
            }
        }
    }

    /**
     * Only the first view's topMargin is animated, over 300ms. The second view sits BELOW it and
     * follows, which is why both request layout on each frame. For example, going from 0 to 120
     * steps the margin through the integers in between.
     */
    private void animateTopMargin(int from, int to) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(from, to);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();
                if (firstGiftView == null || secondGiftView == null)
                    return;
                ((RelativeLayout.LayoutParams) firstGiftView.getLayoutParams()).topMargin = value;
                firstGiftView.requestLayout();
                secondGiftView.requestLayout();
            }
        });
        valueAnimator.setDuration(300).start();
    }

    /**
     * Drops every pending handler message, whatever its code, and unregisters from core events.
     * Running view animations, row animators and hide runnables posted on views are left as they
     * are.
     */
    public void release() {
        timerHandler.removeCallbacksAndMessages(null);
        ICoreManagerBase.removeClient(this);
    }

    /**
     * Hides both portrait views and makes the landscape view the only pooled view, so ticks show
     * one gift at a time. idleMessageRows is emptied just before the size check, so four new rows
     * are built on every call. Finally the gift container is enabled, the counterpart of
     * switchToPortrait's setEnabled(false).
     */
    public void switchToLandscape() {
        isPortrait = false;
        resetGiftView(firstGiftView);
        resetGiftView(secondGiftView);
        availableGiftViews.clear();
        availableGiftViews.add(landscapeGiftView);
        if(!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "onLandscape = " + availableGiftViews.size(), new Object[0]);
        }
        idleMessageRows.clear();
        if (idleMessageRows.size() == 0) {
            addInitialMessageRows();
        }
        giftManager.getGiftContainer().setEnabled(true);
    }

    /**
     * Adds four 28dp rows at the container's top right. One params object with the same rules
     * serves all four, so they share one spot and move only horizontally while sliding.
     * createMessageRow itself registers each row in idleMessageRows.
     */
    private void addInitialMessageRows() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        LayoutParams rowParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rowParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        container.addView(createMessageRow(), rowParams);
        container.addView(createMessageRow(), rowParams);
        container.addView(createMessageRow(), rowParams);
        container.addView(createMessageRow(), rowParams);
    }

    /**
     * Builds a row of text, icon and text, and keeps the three views in a MessageRowHolder tag so
     * fillMessageRow can refill them without lookups. measure(0, 0) measures with UNSPECIFIED
     * specs before the row's slide animator is made.
     */
    private LinearLayout createMessageRow() {
        LinearLayout row = new LinearLayout(context);
        row.setVisibility(View.INVISIBLE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        MessageRowHolder holder = new MessageRowHolder();
        row.setTag(holder);
        TextView grayText = new TextView(context);
        grayText.setSingleLine();
        grayText.setTextColor(context.getResources().getColor(R.color.common_color_11));
        row.addView(grayText);
        holder.precedingText = grayText;
        ImageView image = new ImageView(context);
        row.addView(image);
        holder.giftIcon = image;
        grayText = new TextView(context);
        grayText.setSingleLine();
        grayText.setTextColor(context.getResources().getColor(R.color.common_color_11));
        row.addView(grayText);
        holder.trailingText = grayText;
        idleMessageRows.add(row);
        row.measure(0, 0);
        setupRowAnimator(row, holder);
        return row;
    }
    //the message container may be hidden only when both message queues are empty and no other row is still sliding
    boolean canHideContainer(Animator animation){
        boolean canHide =  CoreFactory.getCore(GiftCore.class).getGiftContainer().getChannelMessages().isEmpty() && CoreFactory.getCore(GiftCore.class).getGiftContainer().getSelfChannelMessages().isEmpty();
        for (LinearLayout row : idleMessageRows){
            Object tag = row.getTag();
            // Rows whose tag is not a holder have no slide animator to inspect, so they are
            // skipped.
            if (!(tag  instanceof MessageRowHolder)) continue;
            MessageRowHolder holder = (MessageRowHolder)tag;
            // The animator that raised the callback is excluded, so a row finishing its own slide
            // does not count as still sliding. Any other running slide keeps the container shown.
            if (holder.slideAnimator !=null && holder.slideAnimator!= animation &&  holder.slideAnimator.isRunning()) {
                return false;
            }
        }
        return canHide;
    }
    /**
     * Start and end values come from messageContainer's width at the moment of this call. A width
     * of 900px gives a slide from 300 to -900 over 3500ms at constant speed. This single animator
     * is restarted for every message later shown in the row.
     */
    void setupRowAnimator(final View rowView,MessageRowHolder holder){
        ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(rowView, "translationX",
                messageContainer.getWidth()/3, -messageContainer.getWidth());
        slideAnimation.setDuration(3500);
        slideAnimation.setInterpolator(new LinearInterpolator());
        slideAnimation.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                rowView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Resets the row to its start offset so it does not stay off to the left, then
                // hides it, which marks the row free for displayPendingMessage.
                rowView.setTranslationX(messageContainer.getWidth()/3);
                rowView.setVisibility(View.INVISIBLE);
                if(canHideContainer(animation)) messageContainer.setVisibility(View.INVISIBLE);
            }
            @Override
            public void onAnimationCancel(Animator animation) {
                // Same reset as on end. cancelRowAnimators in switchToPortrait reaches this path.
                rowView.setTranslationX(messageContainer.getWidth()/3);
                rowView.setVisibility(View.INVISIBLE);
                if(canHideContainer(animation)) messageContainer.setVisibility(View.INVISIBLE);
            }
        });
        holder.slideAnimator = slideAnimation;
    }
    /**
     * Restores the two-view pool in top-first order and tears down landscape messaging. Row
     * animators are cancelled before the rows are removed, so their listeners still reset
     * translation and visibility. The gift container is then disabled and its channel message
     * queue cleared.
     */
    public void switchToPortrait() {
        isPortrait = true;
        resetGiftView(landscapeGiftView);
        availableGiftViews.clear();
        availableGiftViews.add(firstGiftView);
        availableGiftViews.add(secondGiftView);
        if(!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "onPortrait" + availableGiftViews.size(), new Object[0]);
        }
        cancelRowAnimators();
        messageContainer.setVisibility(View.INVISIBLE);
        for (LinearLayout idleRow : idleMessageRows) {
            if (idleRow != null) container.removeView(idleRow);
        }
        idleMessageRows.clear();
        giftManager.getGiftContainer().setEnabled(false);
        giftManager.getGiftContainer().clearChannelMessages();
    }

    /**
     * Each running slide's listeners fire from cancel() and reset its row. A row whose animator
     * never started is left as it is.
     */
    private synchronized void cancelRowAnimators() {
        for (LinearLayout row : idleMessageRows) {
            Object tag = row.getTag();
            if (!(tag  instanceof MessageRowHolder)) continue;
            MessageRowHolder holder = (MessageRowHolder) tag;
            if (holder.slideAnimator !=null) holder.slideAnimator.cancel();
        }
    }

    /**
     * Removes only this class's two message codes, whereas release clears the whole queue.
     */
    private void removeScheduledMessages() {
        timerHandler.removeMessages(MSG_SHOW_NEXT);
        timerHandler.removeMessages(MSG_RESET);
    }

    /**
     * 重置礼物View
     */
    private void resetGiftView(MobileLiveGiftView giftView) {
        // Stops a view without returning it to the pool. The pending hide runnable is removed, the
        // view is hidden, and any view animation on gift_layout and flash_image is cleared.
        // Callers rebuild availableGiftViews themselves. The method expects the gift view's layout
        // to hold both ids.
        if (giftView != null) {
            cancelGiftHide(giftView);
            giftView.setVisibility(View.INVISIBLE);
            View giftLayout = giftView.findViewById(R.id.gift_layout);
            giftLayout.clearAnimation();
            View flashImage = giftView.findViewById(R.id.flash_image);
            flashImage.clearAnimation();
        }
    }

    /**
     * Gifts from pollDisplayGift take priority and run the mask path; otherwise pollGiftItem feeds
     * the flash path. The pool is polled only after a gift is found, so an empty queue never takes
     * a view out.
     */
    private void showNextGift() {
        GiftContainer.GiftItem gift;
        boolean useMask = false;
        gift = CoreFactory.getCore(GiftCore.class).getGiftContainer().pollDisplayGift();
        if (gift == null) {
            gift = CoreFactory.getCore(GiftCore.class).getGiftContainer().pollGiftItem();
            useMask = false;
        } else {
            useMask = true;
        }
        if (gift == null) {

            return;
        }

        // The handler calls this only when the pool size is above zero, so poll normally yields a
        // view here.
        MobileLiveGiftView giftView = availableGiftViews.poll();
        if (giftView != null) {
            giftView.setVisibility(View.VISIBLE);
            bindGiftView(giftView, gift);

            // start animation
            final Animation enterAnimation;
            // A view reporting isPortrait() gets landscapeEnterAnimation, which starts one parent
            // width to the right. The landscape view gets portraitEnterAnimation, which starts one
            // own width to the right.
            if (giftView.isPortrait()) {
                enterAnimation = landscapeEnterAnimation();
            } else {
                enterAnimation = portraitEnterAnimation();
            }
            enterAnimation.setAnimationListener(new EnterAnimationListener(giftView, useMask));
            giftView.findViewById(R.id.gift_layout).startAnimation(enterAnimation);

            // The hide is scheduled as the enter starts, so the 3000ms backstop outlasts both the
            // flash path (200 + 1000 + 100 ms) and the mask path (200 + 1900 + 100 ms).
            scheduleGiftHide(giftView);
        }
    }

    /**
     * Any earlier runnable is cancelled first, and the new one is kept in the view's tag where
     * cancelGiftHide finds it. The runnable hides the view only if it is still VISIBLE.
     * ExitAnimationListener cancels it, so a view that exits normally is pooled once.
     */
    private void scheduleGiftHide(final MobileLiveGiftView giftView) {
        if (giftView != null) {
            cancelGiftHide(giftView);
            Runnable hide = new Runnable() {
                @Override
                public void run() {
                    if (giftView != null && giftView.getVisibility() == View.VISIBLE) {
                        cancelGiftHide(giftView);
                        giftView.setVisibility(View.INVISIBLE);
                        //make sure status is consistent on landscape to portrait
                        if (isPortrait == giftView.isPortrait()) {
                            // Index 0 goes back to the head so the top slot is reused first.
                            if(giftView.getIndex()==0) {
                                availableGiftViews.add(0,giftView);
                            }
                            else availableGiftViews.add(giftView);
                        }
                    }
                }
            };
            giftView.setTag(hide);
            giftView.postDelayed(hide, 3000);
        }
    }

    /**
     * Expects the tag to be null or the runnable from scheduleGiftHide. A view never scheduled has
     * a null tag and is skipped.
     */
    private void cancelGiftHide(MobileLiveGiftView giftView) {
        if (giftView != null) {
            Runnable hideTask = (Runnable) giftView.getTag();
            if (hideTask != null) {
                giftView.removeCallbacks(hideTask);
            }
        }
    }

    /**
     * Builds a standalone row from text with {id} tokens holding non-negative ids, or returns null
     * for empty text. Each token appends the text before it, its icon and the text after it, and
     * the holder keeps the views of the last token. For "ab{12} x" the id is 12, the preceding
     * text is "a" because one character before the brace is dropped, and the trailing text is "x"
     * because one character after the closing brace is skipped. The method expects at least one
     * character before each token.
     */
    private LinearLayout createRowFromText(String text) {
        LinearLayout row = null;
        if (StringUtils.isEmpty(text)) return row;
        SpannableString ss = new SpannableString(text);
        // 匹配{1234}
        Pattern pattern = Pattern.compile("\\{\\d+\\}");
        Matcher matcher = pattern.matcher(text);
        BitmapDrawable drawable;
        row = new LinearLayout(context);
        row.setVisibility(View.INVISIBLE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setOrientation(LinearLayout.HORIZONTAL);
        MessageRowHolder holder = new MessageRowHolder();
        row.setTag(holder);
        while (matcher.find()) {
            //point out the gift id in {5532} with its range
            int id = Integer.valueOf(text.substring(matcher.start() + 1, matcher.end() - 1));
            //get gift icon path
            String rid = GiftConfigParser.getInstance().getGiftIconPath(id);
            //update image cache
            if (!StringUtils.isEmpty(rid))
                ImageLoader.loadImage(rid, ImageOptions.defaultOption(), R.drawable.ic_default_gift);
            // loadImage starts filling the cache, but this immediate read may still miss. In that
            // case the default gift icon is drawn this time.
            drawable = ImageLoader.getCachedDrawable(rid, ImageOptions.defaultOption());
            if (drawable == null)
                drawable = BitmapDrawables.fromResource(imageSizePx, imageSizePx, R.drawable.ic_default_gift);
            drawable.setBounds(0, 0, imageSizePx, imageSizePx);

            TextView grayText = new TextView(context);
            grayText.setTextColor(context.getResources().getColor(R.color.common_color_11));
            grayText.setText(ss.subSequence(0, matcher.start() - 1));
            row.addView(grayText);
            holder.precedingText = grayText;

            ImageView image = new ImageView(context);
            image.setImageDrawable(drawable);
            row.addView(image);
            holder.giftIcon = image;

            CharSequence trailingText = ss.subSequence(Math.min(matcher.end() + 1, ss.length()), ss.length());
            if (!StringUtils.isEmpty(trailingText)) {
                grayText = new TextView(context);
                grayText.setTextColor(context.getResources().getColor(R.color.common_color_11));
                grayText.setText(trailingText);
                row.addView(grayText);
                holder.trailingText = grayText;
            }
        }
        return row;
    }

    //display message info
    private void fillMessageRow(MessageRowHolder holder, GiftChannelMessage message) {
        String text = message.text;
        if(!Logger2.isVerboseDisabled()) {
            Logger2.verbose("ly", "ly--msg:text=" + text, new Object[0]);
        }
        if (StringUtils.isEmpty(text)) {
            return;
        }
        SpannableString ss = new SpannableString(text);
        // 匹配{1234}或者{-1234},当id为负数的时候，代表的特殊礼物
        Pattern pattern = Pattern.compile("\\{-?\\d+\\}");
        Matcher matcher = pattern.matcher(text);
        BitmapDrawable drawable;
        while (matcher.find()) {
            //point out the gift id in {5532} with its range
            int id = Integer.valueOf(text.substring(matcher.start() + 1, matcher.end() - 1));
            if(!Logger2.isVerboseDisabled()) {
                Logger2.verbose("ly", "ly--type=" + id, new Object[0]);
            }
            if(id == -1000) {
                //id等于-1000，代表是走马灯的小花，使用小花的png
                drawable = BitmapDrawables.fromResource(imageSizePx, imageSizePx, R.drawable.flower_gif);
            } else if(id == -1001) {
                //id等于-1001，代表是走马灯的特殊礼物，使用礼物蝴蝶结的图片
                drawable = BitmapDrawables.fromResource(imageSizePx, imageSizePx, R.drawable.liwu_hudiejie);
            } else {
                //get gift icon path
                String rid = GiftConfigParser.getInstance().getGiftIconPath(id);
                //update image cache
                if (!StringUtils.isEmpty(rid))
                    ImageLoader.loadImage(rid, ImageOptions.defaultOption(), R.drawable.ic_default_gift);
                drawable = ImageLoader.getCachedDrawable(rid, ImageOptions.defaultOption());
            }
            if (drawable == null)
                drawable = BitmapDrawables.fromResource(imageSizePx, imageSizePx, R.drawable.ic_default_gift);
            drawable.setBounds(0, 0, imageSizePx, imageSizePx);
            /**
             * 如果有勋章
             */
            TextView grayText = holder.precedingText;
            // With a medal, the sender text drops the first character and the one just before the
            // token: "xABCy{12}" gives "ABC". The medal is drawn left of the text at its minimum
            // size, 14px away from it.
            if (!StringUtil.isNullOrEmpty(message.medalUrl)) {
                if(!Logger2.isVerboseDisabled()) {
                    Logger2.verbose("ly", "ly--有勋章：" + message.medalUrl, new Object[0]);
                }
                String senderText = ss.subSequence(1, matcher.start() - 1).toString();
                if (senderText.length()>6) {
                    String string = senderText.substring(0,6) + "..";
                    senderText = string + "送";
                }
                grayText.setText(senderText);
                ImageLoader.loadImage(message.medalUrl,
                        ImageOptions.medalOption(), R.drawable.xunzhang_default_bitmap);
                BitmapDrawable medalDrawable = ImageLoader.getCachedDrawable(message.medalUrl, ImageOptions.medalOption());
                if (medalDrawable == null) {
                    medalDrawable = BitmapDrawables.fromResource(imageSizePx, imageSizePx, R.drawable.xunzhang_default_bitmap);
                }
                medalDrawable.setBounds(0, 0, medalDrawable.getMinimumWidth(), medalDrawable.getMinimumHeight());
                grayText.setCompoundDrawables(medalDrawable, null, null, null);
                grayText.setCompoundDrawablePadding(14);
            } else {
                if(!Logger2.isVerboseDisabled()) {
                    Logger2.verbose("ly", "ly--text1:" + ss.subSequence(0, matcher.start()), new Object[0]);
                }
                String senderText = null;
                // Without a medal, all the text before the token is kept and then shortened by the
                // same 6-character rule.
                senderText = ss.subSequence(0, matcher.start()).toString();
                if (senderText.length()>6) {
                    String string = senderText.substring(0,6) + "..";
                    senderText = string + "送";
                }
                grayText.setText(senderText);
            }
            holder.giftIcon.setImageDrawable(drawable);

            // When nothing follows the token, trailingText keeps whatever it showed before.
            CharSequence trailingText = ss.subSequence(Math.min(matcher.end() + 1, ss.length()), ss.length());
            if (!StringUtils.isEmpty(trailingText)) {

                grayText = holder.trailingText;
                grayText.setTextColor(context.getResources().getColor(R.color.common_color_11));
                grayText.setText(trailingText);
            }
        }
    }

    /**
     * Shows at most one message per tick in a free landscape row. A message from the self queue
     * wins. A channel message polled at the same time goes back to the head of the channel queue,
     * so it keeps its turn.
     */
    private void displayPendingMessage() {
        /**
         * 走马灯
         */
        GiftChannelMessage channelMessage = CoreFactory.getCore(GiftCore.class).getGiftContainer().pollChannelMessage();
        GiftChannelMessage nextMessage = CoreFactory.getCore(GiftCore.class).getGiftContainer().pollSelfChannelMessage();
        if (nextMessage == null && channelMessage == null || isPortrait)
            return;
        if (nextMessage != null) {
            if (channelMessage != null)
                CoreFactory.getCore(GiftCore.class).getGiftContainer().getChannelMessages().addFirst(channelMessage);
        } else
            nextMessage =channelMessage;
        messageContainer.setVisibility(View.VISIBLE);
        LinearLayout nextRow = null;
        // The first INVISIBLE row is free, because a sliding row stays VISIBLE from its animator's
        // start until its end.
        for (LinearLayout row : idleMessageRows) {
            if (row.getVisibility() == View.INVISIBLE) {
                nextRow = row;
                break;
            }
        }
        if (nextRow == null) {
            // no available rows, move to pending queue
            CoreFactory.getCore(GiftCore.class).getGiftContainer().addChannelMessageFirst(nextMessage);
            return;
        }

        // fill in the new message
        Object tag = nextRow.getTag();
        if (tag  instanceof MessageRowHolder) {
            MessageRowHolder holder = (MessageRowHolder) tag;
            fillMessageRow(holder, nextMessage);
            //begin the animation
            holder.slideAnimator.start();
        }
    }

    /**
     * Alternative message path that moves rows into messageContainer. Each row slides from the
     * container's right edge to one row width past its left edge over 2500ms. Rows come from
     * idleMessageRows, or from createRowFromText when none is idle, and animators are reused from
     * idleRowAnimators unless still running. The end and cancel listeners detach the row, return
     * row and animator to the idle lists, and hide the container once it holds no rows.
     */
    private void displayNextMessageRow() {
        GiftChannelMessage message = CoreFactory.getCore(GiftCore.class).getGiftContainer().pollChannelMessage();
        if (message == null || isPortrait)
            return;
        messageContainer.setVisibility(View.VISIBLE);
        // acquire row from queue
        LinearLayout row = idleMessageRows.poll();
        if (row == null) {// create a new row with message
            row = createRowFromText(message.text);
        } else {
            //fill in the new message
            Object tag = row.getTag();
            if (tag  instanceof MessageRowHolder) {
                MessageRowHolder holder = (MessageRowHolder) tag;
                fillMessageRow(holder, message);
            }
        }
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // A row may still be attached to the outer container by addInitialMessageRows, and a view
        // can have only one parent, so it is detached first.
        if (row.getParent() != null) ((ViewGroup) row.getParent()).removeView(row);
        messageContainer.addView(row, rowParams);

        // start animation
        ValueAnimator slideAnimator = idleRowAnimators.poll();
        // A running animator is still driving another row, so a new one is built instead of
        // retargeting it.
        if (slideAnimator == null || slideAnimator.isRunning()) {
            slideAnimator = ObjectAnimator.ofFloat(row, "translationX", messageContainer.getWidth(), -row.getWidth());
            slideAnimator.setDuration(2500);
            slideAnimator.setInterpolator(new LinearInterpolator());
            slideAnimator.addListener(new Animator.AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {
                    ((View) ((ObjectAnimator) animation).getTarget()).setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    LinearLayout finishedRow = (LinearLayout) ((ObjectAnimator) animation).getTarget();
                    finishedRow.clearAnimation();
                    messageContainer.removeView(finishedRow);
                    // put animator into queue
                    idleMessageRows.add(finishedRow);
                    idleRowAnimators.add((ObjectAnimator) animation);
                    //make sure newest message row won't be hid accidentally
                    if (messageContainer.getChildCount() == 0) messageContainer.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    LinearLayout finishedRow = (LinearLayout) ((ObjectAnimator) animation).getTarget();
                    finishedRow.clearAnimation();
                    messageContainer.removeView(finishedRow);
                    // put animator into queue
                    idleMessageRows.add(finishedRow);
                    idleRowAnimators.add((ObjectAnimator) animation);
                    //make sure newest message row won't be hid accidentally
                    if (messageContainer.getChildCount() == 0) messageContainer.setVisibility(View.INVISIBLE);
                }
            });
        } else {
            // Retargeting keeps the listeners already attached. The values are set again because
            // the container and row widths may differ from the last use.
            slideAnimator.setTarget(row);
            ((ObjectAnimator) slideAnimator).setPropertyName("translationX");
            slideAnimator.setFloatValues(messageContainer.getWidth(), -row.getWidth());
        }
        slideAnimator.start();
    }
    //bind gift data
    private void bindGiftView(MobileLiveGiftView giftView, GiftContainer.GiftItem giftItem) {
        // give the new data to our gift view
        giftView.bindGift(giftItem);
    }

    /**
     * The top gift view spans the full width and sits at its top margin, which onChangePosition
     * animates.
     */
    private LayoutParams fullWidthParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    private LayoutParams belowFirstGiftParams() {
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, FIRST_GIFT_VIEW_ID);
        return params;
    }

    /**
     * The landscape gift view is aligned to the bottom. bottomMarginPx comes from
     * addLandscapeView, and the left margin of 5 is in raw pixels.
     */
    private LayoutParams landscapeParams(Context context) {
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.bottomMargin = bottomMarginPx;
        params.leftMargin = 5;
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        return params;
    }

    private LayoutParams aboveLandscapeParams(Context context){
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // 5dp converted to pixels, e.g. 15px at density 3.0, leaves a gap above the landscape gift
        // view.
        params.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, context.getResources().getDisplayMetrics());

        params.leftMargin = 5;
        params.addRule(RelativeLayout.ABOVE, LANDSCAPE_GIFT_VIEW_ID);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        return params;
    }

    /**
     * A 28dp-high full-width strip at the top for messageContainer, the same height as the rows
     * from addInitialMessageRows.
     */
    private LayoutParams headerParams() {
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, height);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        return params;
    }

    /**
     * Slides in from one own width to the right over 200ms while accelerating, and fades in over
     * the same 200ms. AnimationSet(false) lets each child keep its own interpolator.
     */
    private Animation portraitEnterAnimation() {
        AnimationSet animationSet;
        TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF,1f,
                Animation.RELATIVE_TO_SELF,0, Animation.RELATIVE_TO_SELF,0,
                Animation.RELATIVE_TO_SELF,0);
        translation.setDuration(200);
        translation.setFillAfter(true);
        translation.setInterpolator(accelerateInterpolator);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(200);
        alpha.setFillAfter(true);
        alpha.setInterpolator(linearInterpolator);

        animationSet = new AnimationSet(false);
        animationSet.addAnimation(translation);
        animationSet.addAnimation(alpha);

        return animationSet;
    }

    /**
     * Starts one parent width to the right, so the view begins fully off-screen whatever its own
     * width. The fade finishes in 50ms, well before the 200ms slide ends.
     */
    private Animation landscapeEnterAnimation() {
        AnimationSet animationSet;
        TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translation.setDuration(200);
        translation.setFillAfter(true);
        translation.setInterpolator(accelerateInterpolator);

        AlphaAnimation alpha = new AlphaAnimation(0, 1);
        alpha.setDuration(50);
        alpha.setFillAfter(true);
        alpha.setInterpolator(linearInterpolator);

        animationSet = new AnimationSet(false);
        animationSet.addAnimation(translation);
        animationSet.addAnimation(alpha);

        return animationSet;
    }

    /**
     * Slides left by its own width and fades out, both over 100ms, with a decelerating slide.
     */
    private Animation portraitExitAnimation() {
        AnimationSet animationSet;
        TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, -1f,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0);
        translation.setDuration(100);
        translation.setFillAfter(true);
        translation.setInterpolator(decelerateInterpolator);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(100);
        alpha.setFillAfter(true);
        alpha.setInterpolator(linearInterpolator);

        animationSet = new AnimationSet(false);
        animationSet.addAnimation(translation);
        animationSet.addAnimation(alpha);

        return animationSet;
    }

    /**
     * Slides left by one parent width, fully past the left edge, while fading out over 100ms.
     */
    private Animation landscapeExitAnimation() {
        AnimationSet animationSet;
        TranslateAnimation translation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        translation.setDuration(100);
        translation.setFillAfter(true);
        translation.setInterpolator(decelerateInterpolator);

        AlphaAnimation alpha = new AlphaAnimation(1.0f, 0.0f);
        alpha.setDuration(100);
        alpha.setFillAfter(true);
        alpha.setInterpolator(linearInterpolator);

        animationSet = new AnimationSet(false);
        animationSet.addAnimation(translation);
        animationSet.addAnimation(alpha);

        return animationSet;
    }

    /**
     * Alpha stays at 0 for the whole 1000ms, so this works as a one-second pause with the flash
     * image transparent. Its end listener then starts the exit.
     */
    private Animation flashFadeAnimation() {
        AlphaAnimation alpha = new AlphaAnimation(0, 0);
        alpha.setDuration(1000);
        alpha.setInterpolator(linearInterpolator);
        return alpha;
    }

    /**
     * Holds the manager weakly so queued messages do not keep it alive. Each MSG_SHOW_NEXT shows a
     * gift only if a view is free, then the next channel message in landscape, and always queues
     * the next tick 1000ms later until removeScheduledMessages or release runs.
     */
    private static class WeakGiftHandler extends UiHandler {
        private WeakReference<GiftDisplayManager> ownerRef;

        public WeakGiftHandler(GiftDisplayManager owner) {
            this.ownerRef = new WeakReference<GiftDisplayManager>(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            if (ownerRef == null) return;
            GiftDisplayManager owner = ownerRef.get();
            // If the owner is gone, the method returns without posting a next tick, so the loop
            // ends.
            if (owner == null || owner.availableGiftViews == null)
                return;
            if (msg.what == MSG_SHOW_NEXT) {
                if (owner.availableGiftViews.size() > 0) {
                    owner.showNextGift();
                }
                owner.displayPendingMessage();
                Message message = obtainMessage();
                message.what = MSG_SHOW_NEXT;
                sendMessageDelayed(message, 1000);
            } else if (msg.what == MSG_RESET) {
            }
        }
    }

    /**
     * Chooses the middle phase once the enter animation ends. The mask path sweeps layout_bg for
     * 1900ms and the flash path waits 1000ms, and both lead into the exit animation.
     */
    private class EnterAnimationListener implements Animation.AnimationListener {

        private MobileLiveGiftView giftView;
        private boolean useMask;

        public EnterAnimationListener(MobileLiveGiftView view, boolean useMask) {
            this.giftView = view;
            this.useMask = useMask;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            giftView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (useMask) {
                MaskImageView image = (MaskImageView) giftView.findViewById(R.id.layout_bg);
                image.setOnFinishListener(new MaskFinishListener(giftView));
                image.startMask(1900);
            } else {
                View flashView = giftView.findViewById(R.id.flash_image);
                Animation.AnimationListener listener = new FlashEndListener(flashView, giftView);
                Animation flashAnimation = flashFadeAnimation();
                flashAnimation.setAnimationListener(listener);
                flashView.startAnimation(flashAnimation);
            }
        }

    }

    /**
     * Starts the exit when the flash pause ends, using the same mapping as the enter: isPortrait()
     * views leave by one parent width, the landscape view by its own width.
     */
    private class FlashEndListener implements Animation.AnimationListener {

        private MobileLiveGiftView giftView;

        public FlashEndListener(View view, MobileLiveGiftView giftView) {
            this.giftView = giftView;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            final Animation exitAnimation;
            if (giftView.isPortrait()) {
                exitAnimation = landscapeExitAnimation();
            } else {
                exitAnimation = portraitExitAnimation();
            }
            exitAnimation.setAnimationListener(new ExitAnimationListener(giftView));
            giftView.findViewById(R.id.gift_layout).startAnimation(exitAnimation);
        }

    }

    /**
     * Mask counterpart of FlashEndListener. It runs when the 1900ms mask sweep reports that it has
     * finished.
     */
    private class MaskFinishListener implements MaskImageView.MaskFinishCallback {

        private MobileLiveGiftView giftView;

        public MaskFinishListener(MobileLiveGiftView giftView) {
            this.giftView = giftView;
        }

        @Override
        public void onFinish() {

            final Animation exitAnimation;
            if (giftView.isPortrait()) {
                exitAnimation = landscapeExitAnimation();
            } else {
                exitAnimation = portraitExitAnimation();
            }
            exitAnimation.setAnimationListener(new ExitAnimationListener(giftView));
            giftView.findViewById(R.id.gift_layout).startAnimation(exitAnimation);
        }
    }

    /**
     * Final step for a shown gift. The hide runnable is cancelled first so it cannot pool the view
     * a second time. The view returns to the pool only if its orientation matches the current one.
     * The mask is reset so the next mask-path gift starts fresh.
     */
    private class ExitAnimationListener implements Animation.AnimationListener {

        private MobileLiveGiftView giftView;

        public ExitAnimationListener(MobileLiveGiftView giftView) {
            this.giftView = giftView;

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            cancelGiftHide(giftView);
            giftView.setVisibility(View.INVISIBLE);
            //make sure status is consistent on landscape to portrait
            if (isPortrait == giftView.isPortrait()) {
                if(giftView.getIndex()==0) {
                    availableGiftViews.add(0,giftView);
                }
                else availableGiftViews.add(giftView);
            }
            MaskImageView image = (MaskImageView) giftView.findViewById(R.id.layout_bg);
            image.resetMask();
        }
    }

    /**
     * Tag for a message row, so fillMessageRow and the animators reach its parts without lookups.
     * slideAnimator is set only for rows built by createMessageRow.
     */
    static class MessageRowHolder {
        TextView precedingText;
        ImageView giftIcon;
        TextView trailingText;
        ObjectAnimator slideAnimator;
    }
}
