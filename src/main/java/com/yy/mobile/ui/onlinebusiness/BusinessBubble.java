/*
 * Shows a timed goods-promotion bubble inside a live-room RelativeLayout: a queued GoodsShelfInfo
 * is bound into either a product card (image, name, coloured price) or a "buyers are shopping"
 * tip, then shown for 8 seconds. showBubble reports an exposure statistic, makes the view visible
 * and posts hideRunnable on a main-looper handler; when that runnable fires it hides the view and,
 * if pendingQueue is not empty, binds and shows the next item, so queued items play one after
 * another. Placement is held in two reused LayoutParams objects whose margins depend on
 * orientation, side, link-mic state, gift-icon state and availableWidth. Clicks notify
 * IOLBusinessClient listeners with the bound goods data, and long clicks copy share text for
 * product cards.
 */
package com.yy.mobile.ui.onlinebusiness;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.gift.GiftIconHolder;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.gift.IGiftServiceApi;
import com.yy.mobile.ui.gift.IGiftUIListener;
import com.yy.mobile.ui.onlinebusiness.core.IOLBusinessClient;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.LinkedList;

public class BusinessBubble {
    // how long a bubble stays visible, in ms
    private final int displayDuration = 8000;
    /**
     * Created lazily and then mutated on every layout call, so the bubble view keeps one shared
     * instance.
     */
    private RelativeLayout.LayoutParams leftLayoutParams;
    private RelativeLayout.LayoutParams rightLayoutParams;
    /**
     * With isLandscape, selects which of the two parameter sets and background drawables are used.
     */
    private boolean rightAligned = false;
    private Context context;
    private boolean isLandscape;
    private View bubbleView;
    private RecycleImageView bubbleBackground;
    private RecycleImageView shopImage;
    private TextView shopNameText;
    private TextView shopPriceText;
    private TextView buyersTipText;
    private UiHandler handler;

    /**
     * Scratch dp values written by the create*LayoutParams methods just before they are converted
     * to pixels.
     */
    private int bottomMarginDp;
    private final int portraitBottomMargin = 48;
    private final int landscapeBottomMargin = 8;
    private int rightMarginDp;
    private final int giftRightMargin = 94;
    private final int noGiftRightMargin = 128;
    private final int spacingSmall = 2;
    // items waiting to be shown after the current bubble hides
    private LinkedList<GoodsShelfInfo> pendingQueue = new LinkedList<>();
    /**
     * Only tracks the last setShowing call; it is not read back from the view's visibility.
     */
    private boolean shown = false;
    private String shareText = "";
    /**
     * Click payload; only a type-1 item sets these, so after a type-2 item they still hold the
     * previous product.
     */
    private String goodsId;
    private String goodsLink;
    private int shopId;
    /**
     * Copied from item.goodsId in bindItem; stays -1 until an item is bound, so long clicks copy
     * nothing before that.
     */
    private int bubbleType = -1;

    // width available for the bubble; above 168dp the bubble gets the wider left margin
    private int availableWidth = 0;

    private Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            if (bubbleView != null) {
                bubbleView.setVisibility(View.INVISIBLE);
                setShowing(false);
                // Showing the next item restarts the 8-second timer, so the queue drains one item
                // per display period.
                if (pendingQueue.size() > 0) {
                    GoodsShelfInfo item = pendingQueue.poll();
                    bindItem(item);
                    showBubble(item.extra,item.state);
                }
            }
        }
    };

    public BusinessBubble(final Context context, RelativeLayout parent, int padding, boolean inRightSide, final boolean isLandscape) {
        this.context = context;
        this.isLandscape = isLandscape;
        // Starts as 44dp in pixels plus the caller's padding; e.g. at density 2 with padding 300px
        // this is 388px, above the 336px limit for 168dp, so the wider 72dp left margin is chosen.
        this.availableWidth = (int) DensityUtil.dpToPx(44,AppConfig.getInstance().getAppContext()) + padding;
        bubbleView = LayoutInflater.from(context).inflate(R.layout.layout_ol_business_bubble, null);
        bubbleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Property pt = new Property();
                // key1 has the form "shopId|goodsId", e.g. shopId 12 and goodsId "abc" give
                // "12|abc".
                pt.putString("key1", new StringBuffer().append(shopId).append("|").
                        append(goodsId).toString());
                CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51707", "0014", pt);
                ICoreManagerBase.notifyClients(IOLBusinessClient.class, "openGoodsInfoWebByToast", new Object[]{goodsId, goodsLink, bubbleType});
                // In landscape a click also hides the bubble at once; hideBubble cancels the
                // timer, so queued items are not advanced by this path.
                if (isLandscape) {
                    hideBubble();
                }
            }
        });
        bubbleView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press for every type, so no click event follows
                // it, even when nothing is copied.
                if (bubbleType == 1) {
                    copyShareText();
                }
                return true;
            }
        });
        bubbleBackground = (RecycleImageView) bubbleView.findViewById(R.id.ol_business_bubble_rl);
        shopImage = (RecycleImageView) bubbleView.findViewById(R.id.shop_img);
        shopNameText = (TextView) bubbleView.findViewById(R.id.shop_name_tx);
        shopPriceText = (TextView) bubbleView.findViewById(R.id.shop_money_tx);
        buyersTipText = (TextView) bubbleView.findViewById(R.id.txt_buyers_tip);
        // Kept hidden until a type-2 item switches the bubble into tip mode.
        buyersTipText.setVisibility(View.INVISIBLE);
        rightAligned = inRightSide;
        // Only right-aligned landscape uses the right-hand parameters and landscape drawable;
        // every other case uses the left parameters, which themselves switch to the parent's right
        // edge when right-aligned in portrait.
        if (rightAligned) {
            if (isLandscape) {
                bubbleBackground.setBackgroundResource(R.drawable.liveroom_business_notice_landspace);
                parent.addView(bubbleView, createRightLayoutParams());
            } else {
                bubbleBackground.setBackgroundResource(R.drawable.liveroom_business_notice);
                parent.addView(bubbleView, createLeftLayoutParams());
            }
        } else {
            bubbleBackground.setBackgroundResource(R.drawable.liveroom_business_notice);
            parent.addView(bubbleView, createLeftLayoutParams());
        }
        // Bound to the main looper, so hideRunnable and the view changes it makes always run on
        // the UI thread.
        handler = new UiHandler(Looper.getMainLooper());
        bubbleView.setVisibility(View.INVISIBLE);
        setShowing(false);
    }

    /**
     * Null items are ignored, and an item whose goodsId is neither 1 nor 2 only changes bubbleType
     * and leaves the views as they were.
     */
    public void bindItem(GoodsShelfInfo item) {
        if (item != null) {
            bubbleType = item.goodsId;
            if (item.goodsId == 2) {
                StringBuffer buf = new StringBuffer();
                // item.type is used as a count: above 99 it is capped as "99+" (150 gives "99+"),
                // from 2 to 99 it is written as is, and 1 or less drops the count.
                if (item.type > 1) {
                    buf.append(item.link).append("等");
                    if (item.type > 99) {
                        buf.append("99+").append("人正在进行选购...");
                    } else {
                        buf.append(item.type).append("人正在进行选购...");
                    }
                } else {
                    buf.append(item.link).append("正在进行选购...");
                }
                showBuyersTip();
                buyersTipText.setText(buf.toString());
            } else if (item.goodsId == 1) {
                showItemViews();
                // The share string wraps item.imageUrl, item.url and item.tag each in 【】 brackets;
                // it is copied only on a long press.
                shareText = String.format("【%s】【%s】【%s】", item.imageUrl, item.url, item.tag);
                if (shopImage != null) {
                    ImageLoader.loadImage(item.name, shopImage, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                }
                if (shopNameText != null) {
                    shopNameText.setText(item.imageUrl);
                }
                if (shopPriceText != null) {
                    String tmpPrice = String.format("价格：￥%s", item.price);
                    Spannable spanText = new SpannableString(tmpPrice);
                    // The first span colours the three-character label grey and the second colours
                    // the rest, so a price of "12.5" has its label at 0–3 and the "￥12.5" part
                    // from 3 to the end.
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#999999")), 0, "价格：".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#fac200")), "价格：".length(), tmpPrice.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    shopPriceText.setText(spanText);
                }
                goodsId = item.extra;
                goodsLink = item.note;
                shopId = item.state;
            }
        }
    }

    public void setBubbleClickable(boolean clickable) {
        if (bubbleView != null) {
            bubbleView.setClickable(true);
        }
    }

    /**
     * Cancels the pending hide as well, so a visible bubble stays visible, and drops every queued
     * item.
     */
    public void release() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pendingQueue.size() > 0) {
            pendingQueue.clear();
        }
    }

    public void setRightAligned(boolean right) {
        rightAligned = right;
        if (bubbleBackground != null) {
            if (rightAligned) {
                // Portrait ignores the right-aligned drawable and goes through the left
                // parameters, which then align to the parent's right.
                if (!isLandscape) {
                    bubbleBackground.setBackgroundResource(R.drawable.liveroom_business_notice);
                    bubbleView.setLayoutParams(createLeftLayoutParams());
                } else {
                    bubbleBackground.setBackgroundResource(R.drawable.liveroom_business_notice_landspace);
                    bubbleView.setLayoutParams(createRightLayoutParams());
                }
            } else {
                bubbleBackground.setBackgroundResource(R.drawable.liveroom_business_notice);
                bubbleView.setLayoutParams(createLeftLayoutParams());
            }
        }
    }

    /**
     * Only acts when the bubble is left-aligned; open link-mic pushes it to 72dp from the left,
     * otherwise 29dp.
     */
    public void updateLeftMargin(boolean isLianmaiOpen) {
        if (bubbleBackground != null && !rightAligned) {
            if (leftLayoutParams == null) {
                leftLayoutParams = createRightLayoutParams();
            }
            if (isLianmaiOpen) {
                leftLayoutParams.leftMargin = (int) DensityUtil.dpToPx(72,AppConfig.getInstance().getAppContext());
            } else {
                leftLayoutParams.leftMargin = (int) DensityUtil.dpToPx(29,AppConfig.getInstance().getAppContext());
            }
            bubbleView.setLayoutParams(leftLayoutParams);
        }
    }

    /**
     * Reports the exposure, shows the bubble and hides it again after displayDuration.
     */
    public void showBubble(String from,int state) {
        // The exposure statistic is sent on every call, including calls that only extend an
        // already visible bubble.
        if (bubbleView != null) {
            Property pt = new Property();
            pt.putString("key1", Long.toString(ICoreManagerBase.getChannelCore().getCurrentChannelInfo().topSid));
            pt.putString("key2", Long.toString(ICoreManagerBase.getChannelCore().getCurrentSubChannelId()));
            // key3 joins state and from, e.g. state 3 and from "x" give "3|x".
            pt.putString("key3", state+"|"+from);
            CoreFactory.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51707", "0013", pt);

            // Layout is recomputed only when the bubble is hidden, so an already visible bubble
            // keeps its position; landscape keeps whatever parameters were last set.
            if (bubbleView.getVisibility() == View.INVISIBLE) {
                if (!isLandscape) {
                    bubbleView.setLayoutParams(createLeftLayoutParams());
                }
                bubbleView.setVisibility(View.VISIBLE);
            }
            setShowing(true);
            if (handler != null) {
                // Removing before posting restarts the 8-second countdown instead of queuing a
                // second hide.
                handler.removeCallbacks(hideRunnable);
                handler.postDelayed(hideRunnable, displayDuration);
            }
        }
    }

    /**
     * Removes all handler callbacks, so the queue is not advanced and pending items wait until the
     * next showBubble timer expires.
     */
    public void hideBubble() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (bubbleView != null) {
            bubbleView.setVisibility(View.INVISIBLE);
        }
        setShowing(false);
    }

    private RelativeLayout.LayoutParams createLeftLayoutParams() {
        bottomMarginDp = portraitBottomMargin;
        rightMarginDp = spacingSmall;
        if (leftLayoutParams == null) {
            // Bottom margin is set only when the object is first created, so later changes to
            // bottomMarginDp do not reach it.
            leftLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            leftLayoutParams.bottomMargin = (int) DensityUtil.dpToPx(bottomMarginDp,AppConfig.getInstance().getAppContext());
        }
        if (rightAligned && !isLandscape) {
            // Passing 0 removes the opposite alignment rule, so left and right are never both
            // active on the shared object.
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            leftLayoutParams.rightMargin = (int) DensityUtil.dpToPx(50,AppConfig.getInstance().getAppContext());
        } else {
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
            leftLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            if (isLandscape) {
                // Landscape reads the link-mic state at call time rather than using a stored flag.
                boolean isLianmaiOpen = ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiOpened();
                if (isLianmaiOpen) {
                    leftLayoutParams.leftMargin = (int) DensityUtil.dpToPx(72,AppConfig.getInstance().getAppContext());
                } else {
                    leftLayoutParams.leftMargin = (int) DensityUtil.dpToPx(29,AppConfig.getInstance().getAppContext());
                }
            } else {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this, "wwd olbusinessBubble playType show", new Object[0]);
                }
                int minLimitWidth = (int) DensityUtil.dpToPx(168, AppConfig.getInstance().getAppContext());
                // Compares pixel values; availableWidth must therefore already be in pixels.
                if (availableWidth > minLimitWidth) {
                    bubbleBackground.setBackgroundResource(R.drawable.liveroom_business_notice);
                    leftLayoutParams.leftMargin = (int) DensityUtil.dpToPx(72, AppConfig.getInstance().getAppContext());
                } else {
                    leftLayoutParams.leftMargin = (int) DensityUtil.dpToPx(29, AppConfig.getInstance().getAppContext());
                }
            }
        }
        return leftLayoutParams;
    }

    private RelativeLayout.LayoutParams createRightLayoutParams() {
        bottomMarginDp = landscapeBottomMargin;
        // Only the right margin is recomputed on each call: 94dp while the gift icon is showing,
        // 128dp otherwise.
        if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.gift) {
            rightMarginDp = giftRightMargin;
        } else {
            rightMarginDp = noGiftRightMargin;
        }
        if (rightLayoutParams == null) {
            rightLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            rightLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rightLayoutParams.bottomMargin = (int) DensityUtil.dpToPx(bottomMarginDp,AppConfig.getInstance().getAppContext());
        }
        rightLayoutParams.rightMargin = (int) DensityUtil.dpToPx(rightMarginDp,AppConfig.getInstance().getAppContext());
        return rightLayoutParams;
    }

    /**
     * Only right-aligned bubbles move when the gift icon changes; left-aligned ones keep their
     * margins.
     */
    @CoreEvent(coreClientClass = IGiftUIListener.class)
    public void onGiftStateIconChangeNotify() {
        if (bubbleView != null){
            if (rightAligned){
                rightLayoutParams = createRightLayoutParams();
                if (GiftIconHolder.currentState == IGiftServiceApi.GiftIconState.gift) {
                    rightLayoutParams.rightMargin = (int)DensityUtil.dpToPx(giftRightMargin,AppConfig.getInstance().getAppContext());
                } else {
                    rightLayoutParams.rightMargin = (int)DensityUtil.dpToPx(noGiftRightMargin,AppConfig.getInstance().getAppContext());
                }

                bubbleView.setLayoutParams(rightLayoutParams);
            }
        }
    }

    private void copyShareText(){
        // The toast is shown before the copy is made.
        Toast.makeText(context,"复制成功，欢迎分享推荐",Toast.LENGTH_LONG).show();
        copyToClipboard(shareText,context);
    }

    public boolean isShowing() {
        return shown;
    }

    public void setShowing(boolean shown) {
        this.shown = shown;
    }

    /**
     * Product mode: the card views are shown and the buyers tip is hidden.
     */
    private void showItemViews() {
        setBubbleClickable(true);
        buyersTipText.setVisibility(View.INVISIBLE);
        shopImage.setVisibility(View.VISIBLE);
        shopNameText.setVisibility(View.VISIBLE);
        shopPriceText.setVisibility(View.VISIBLE);
    }

    private void showBuyersTip() {
        setBubbleClickable(false);
        buyersTipText.setVisibility(View.VISIBLE);
        shopImage.setVisibility(View.INVISIBLE);
        shopNameText.setVisibility(View.INVISIBLE);
        shopPriceText.setVisibility(View.INVISIBLE);
    }

    /**
     * push adds at the head and hideRunnable polls from the head, so items come out newest first:
     * enqueuing A then B shows B before A.
     */
    public void enqueue(GoodsShelfInfo item) {
        if (item != null) {
            pendingQueue.push(item);
        }
    }

    private void copyToClipboard(String string, Context context) {
        ClipboardManager clipboard =(ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // The share text is trimmed before it is placed on the clipboard.
        clipboard.setText(string.trim());
    }

    public void clearQueue() {
        pendingQueue.clear();
    }

    public int getQueueSize() {
        return pendingQueue.size();
    }

    /**
     * Returns the head, which is the item hideRunnable would show next, or null when the queue is
     * empty.
     */
    public GoodsShelfInfo peekItem(){
        return pendingQueue.size() > 0 ? pendingQueue.get(0) : null;
    }

    /**
     * Only affects the next createLeftLayoutParams call in portrait when the bubble is not
     * right-aligned; a bubble that is already placed does not move.
     */
    public void setAvailableWidth(int availableWidth){
        this.availableWidth = availableWidth;
    }

}
