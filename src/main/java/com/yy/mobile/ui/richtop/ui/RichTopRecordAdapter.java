/*
 * Adapts a mixed list into three row kinds: gift records, placeholder rows, and noble-commission
 * notices for every other item. getItemViewType sorts an item by its runtime type, createItemView
 * inflates the matching layout, and bindItemView fills it. A gift row shows a time, a nickname
 * with an optional badge, a gift icon looked up in the gift config, and a count. A notice row
 * builds a styled sentence from a nickname, a level name and a commission amount. Only the
 * two-argument constructor sets the context that inflation and string lookup need.
 */
package com.yy.mobile.ui.richtop.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.richtop.core.RichTopLiveGiftInfo;
import com.yy.mobile.ui.startask.KnightIconHelper;
import com.yy.mobile.ui.streamlight.NobleIconHelper;
import com.yy.mobile.ui.utils.UiHelper;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.BaseListAdapter;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.noble.EntIdentity;

import java.util.Date;
import java.util.List;

public class RichTopRecordAdapter extends BaseListAdapter {
    /**
     * Badge edge length in pixels. It stays 20 raw pixels unless the Context constructor converts
     * 20dp.
     */
    int avatarSize = 20;//手机上显示的像素
    Context context;

    /**
     * Badges are hidden in compact mode; the Context constructor reads this setting again.
     */
    private boolean showIcon = !UiHelper.isCompactMode();

    public RichTopRecordAdapter(List list) {
        super(list);
    }


    /**
     * Use this constructor whenever rows are inflated, because createItemView and bindItemView
     * both use context.
     */
    public RichTopRecordAdapter(List list, Context context) {
        this(list);
        this.context = context;
        avatarSize = DensityUtil.dp2px(context, 20f);
        showIcon = !UiHelper.isCompactMode();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: a RichTopLiveGiftInfo gives 0, a PlaceholderItem gives 2, and anything else,
        // including a null item, gives 1.
        return getItem(position) instanceof RichTopLiveGiftInfo ? 0 : getItem(position) instanceof RichTopGiftRecordComponent.PlaceholderItem ? 2 : 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three type values 0 to 2 above, or the list's view recycling breaks.
        return 3;
    }

    public View createItemView(ViewGroup parent, int viewType) {
        // The viewType value is passed to getItemViewType as a position, so the layout is chosen
        // from the item at index viewType.
        return getItemViewType(viewType) == 0 ? LayoutInflater.from(context).inflate(R.layout.layout_richtop_gift_record_item, parent, false)
                : getItemViewType(viewType) == 1 ? LayoutInflater.from(context).inflate(R.layout.layout_richtop_nobal_record_item, parent, false)
                : LayoutInflater.from(context).inflate(R.layout.divider, parent, false);
    }

    public void bindItemView(BaseListAdapter.ViewHolder holder, int position) {
        if (holder.getViewType() == 0) {
            RichTopLiveGiftInfo richTopLiveGiftInfo = (RichTopLiveGiftInfo) getItem(position);
            TextView nickName = (TextView) holder.getView(R.id.tv_nickname);
            RecycleImageView giftIcon = (RecycleImageView) holder.getView(R.id.iv_gift_icon);
            TextView giftNum = (TextView) holder.getView(R.id.tv_gift_number);
            TextView giftTime = (TextView) holder.getView(R.id.tv_time);
            if (richTopLiveGiftInfo != null) {

                // timeSpan is in seconds and is converted to milliseconds; a value of 0 or less
                // shows an empty time.
                giftTime.setText(formatTime(richTopLiveGiftInfo.timeSpan * 1000L));

                nickName.setText(richTopLiveGiftInfo.nick != null ? richTopLiveGiftInfo.nick : "");
                // A positive nobleLevel picks the noble icon; otherwise the knight icon for the V2
                // type and level is used. A null drawable clears the badge, so a recycled row does
                // not keep the badge of an earlier one.
                if (showIcon) {
                    BitmapDrawable nobleDrawable;
                    if (richTopLiveGiftInfo.nobleLevel > 0) {
                        nobleDrawable = ImageLoader.loadBitmapDrawable(
                                NobleIconHelper.getNobleIcon(richTopLiveGiftInfo.nobleLevel), ImageOptions.defaultOptions());
                    } else {
                        nobleDrawable = ImageLoader.loadBitmapDrawable(
                                KnightIconHelper.getKnightIcon(richTopLiveGiftInfo.nobleV2Type, richTopLiveGiftInfo.nobleV2Level), ImageOptions.defaultOptions());
                    }
                    if (nobleDrawable != null) {
                        // setCompoundDrawables draws using the drawable's own bounds, so the
                        // bounds must be set first or the badge has no size.
                        nobleDrawable.setBounds(0, 0, avatarSize, avatarSize);
                        nickName.setCompoundDrawables(nobleDrawable, null, null, null);
                    } else {
                        nickName.setCompoundDrawables(null, null, null, null);
                    }
                }
                GiftConfigItemBase giftConfigItemBase = GiftConfigParser.getInstance().getGiftItem(richTopLiveGiftInfo.giftId);
                // Gift ids missing from the gift config get the default gift icon.
                if (giftConfigItemBase != null) {
                    ImageLoader.loadImage(giftConfigItemBase.iconPath, giftIcon, ImageOptions.defaultOptions(), R.drawable.ic_default_gift);
                } else {
                    giftIcon.setImageResource(R.drawable.ic_default_gift);
                }
                // The gift count is formatted into a string resource, which needs the context set
                // by the two-argument constructor.
                giftNum.setText(context.getString(R.string.channel_contribution_send_gift_number, richTopLiveGiftInfo.giftNumber));
            }
        } else if (holder.getViewType() == 1) {
            EntIdentity.SaleNobelCommissionWarn saleNobelCommissionWarn = null;
            // A failed cast is only logged, and the row then keeps the text from whatever view it
            // recycled. A null item also skips the binding below.
            try {
                saleNobelCommissionWarn = (EntIdentity.SaleNobelCommissionWarn) getItem(position);
            } catch (Exception e) {
                Logger2.error(this, e.getMessage());
            }

            TextView tv_time = (TextView) holder.getView(R.id.tv_time);
            TextView tv_context = (TextView) holder.getView(R.id.tv_context);

            if (saleNobelCommissionWarn != null) {
                tv_time.setText(saleNobelCommissionWarn.time);

                // A null nick becomes empty. Example: a 100-character nick is cut to its first 80
                // characters plus "...", 83 in all, and the span below covers all 83.
                String content = saleNobelCommissionWarn.nick != null ? (saleNobelCommissionWarn.nick.length() > 80 ? saleNobelCommissionWarn.nick.substring(0, 80) + "..." : saleNobelCommissionWarn.nick) : "";
                SpannableStringBuilder spannableBuilder = new SpannableStringBuilder(content);
                // The nickname part, including any ellipsis, is shown in black and bold.
                spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Fixed text is placed between the styled segments and carries no span.
                spannableBuilder.append("\u4e3a\u60a8\u5f00\u901a\u4e86");
                String nobleLevelStr = EntIdentity.levelName(saleNobelCommissionWarn.nobelLevel);
                // The start is taken before the append, so the span covers exactly the level name.
                // Example: a 3-character nick plus the 5-character literal gives a start of 8, and
                // a 2-character level name ends at 10.
                int nobleStartIndex = spannableBuilder.length();
                int nobleEndIndex = nobleStartIndex + nobleLevelStr.length();
                spannableBuilder.append(nobleLevelStr);
                spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4f4f")), nobleStartIndex, nobleEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableBuilder.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), nobleStartIndex, nobleEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableBuilder.append("\uff0c\u60a8\u83b7\u5f97");

                // The commission amount is colored like the level name but is not bold.
                String amountStr = String.valueOf(saleNobelCommissionWarn.commision);
                int amountStartIndex = spannableBuilder.length();
                int amountEndIndex = amountStartIndex + amountStr.length();
                spannableBuilder.append(amountStr);
                spannableBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#ff4f4f")), amountStartIndex, amountEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                spannableBuilder.append("\u4f63\u91d1");

                tv_context.setText(spannableBuilder);
                // setTextDirection exists only from API 17, so older devices keep their default
                // direction.
                if (Build.VERSION.SDK_INT >= 17) {
                    tv_context.setTextDirection(View.TEXT_DIRECTION_LTR);
                }
            }
        }
    }

    /**
     * Expects milliseconds and returns an empty string for 0 or less, so a missing timestamp shows
     * nothing.
     */
    public String formatTime(long time) {
        return time > 0 ? DateFormats.getDateFormat("HH:mm:ss").format(new Date(time)) : "";
    }
}
