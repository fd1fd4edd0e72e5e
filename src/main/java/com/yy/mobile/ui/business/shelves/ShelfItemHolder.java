/*
 * Caches the child views of one shelf row and fills them from a goods item. The constructor looks
 * up each view once by id. A lookup that fails leaves that field null, and bind skips each null
 * view on its own. bind switches between the row number and the check icon, then sets the check
 * drawable, title, hot tag, picture, stock or shelf state, price and commission from item.goods.
 */
package com.yy.mobile.ui.business.shelves;

import android.view.View;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;

public class ShelfItemHolder {
    private View itemView;
    public RecycleImageView checkIcon;
    public TextView indexText;
    public RecycleImageView shopIcon;
    public TextView shopName;
    public TextView priceText;
    public TextView stateText;
    public RecycleImageView tagIcon;
    public View divider;
    public TextView brokerageText;

    public ShelfItemHolder(View view) {
        if (view != null) {
            itemView = view;
            checkIcon = (RecycleImageView) view.findViewById(R.id.img_check_state);
            indexText = (TextView) view.findViewById(R.id.tx_item_index);
            shopIcon = (RecycleImageView) view.findViewById(R.id.img_shops_icon);
            shopName = (TextView) view.findViewById(R.id.tx_shop_name);
            priceText = (TextView) view.findViewById(R.id.tx_price);
            stateText = (TextView) view.findViewById(R.id.tx_shop_state);
            tagIcon = (RecycleImageView) view.findViewById(R.id.img_shop_tag);
            divider = view.findViewById(R.id.line_view);
            brokerageText = (TextView) view.findViewById(R.id.tx_brokerage);
        }
    }

    public void bind(ShelfGoodsItem item, int index, boolean checkMode) {

        // Nothing changes when the item or its goods is null, so a recycled row keeps its earlier
        // content in that case.
        if (item != null && (item == null || item.goods != null)) {
            if (indexText != null) {
                indexText.setText(String.format("%d", index));
            }
            // Both views use INVISIBLE rather than GONE, which keeps each hidden view's space in
            // the layout.
            if (checkMode) {
                if (indexText != null)
                    indexText.setVisibility(View.INVISIBLE);
                if (checkIcon != null)
                    checkIcon.setVisibility(View.VISIBLE);
            } else {
                if (indexText != null)
                    indexText.setVisibility(View.VISIBLE);
                if (checkIcon != null)
                    checkIcon.setVisibility(View.INVISIBLE);
            }
            if (item != null && item.goods != null) {
                if (checkIcon != null) {
                    // The check state is drawn as the icon's background, chosen from item.checked
                    // on every bind so recycled rows do not keep a stale mark.
                    if (item.checked) {
                        checkIcon.setBackgroundResource(com.garvato.liveapi.R.drawable.shenqu_follower_check);
                    } else {
                        checkIcon.setBackgroundResource(com.garvato.liveapi.R.drawable.shenqu_follower_uncheck);
                    }
                }
                if (item.goods != null && shopName != null) {
                    shopName.setText(item.goods.title);
                }
                if (item.goods != null && tagIcon != null) {
                    // An isHot of 0 hides the tag and 1 shows it; any other value leaves the
                    // visibility a recycled row already had.
                    if(item.goods.isHot == 0){
                        tagIcon.setVisibility(View.GONE);
                    }else if(item.goods.isHot == 1){
                        tagIcon.setVisibility(View.VISIBLE);
                    }
                }
                if (item.goods != null && shopIcon != null) {
                    ImageLoader.loadImage(item.goods.picUrl, shopIcon, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait_140_140);
                }

                if (item.goods != null && stateText != null) {
                    // Example: status 1 with num 3 hides the state text, status 1 with num 0 shows
                    // the business_goods_none string, and any other status shows the fixed literal
                    // whatever num is.
                    if (item.goods.status == 1) {
                        if (item.goods.num > 0) {
                            stateText.setVisibility(View.GONE);
                        } else {
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setText(R.string.business_goods_none);
                        }
                    } else {
                        stateText.setVisibility(View.VISIBLE);
                        stateText.setText("已下架");
                    }
                }

                if (item.goods != null && priceText != null) {
                    // price is formatted with %s, so its string form follows the ￥ sign; a price
                    // of 9.9 shows as ￥9.9.
                    String text = String.format("￥%s", item.goods.price);
                    priceText.setText(text);
                }
                if (item.goods != null && brokerageText != null) {
                    // The commission gets the same ￥ prefix, built by concatenation instead of
                    // format.
                    brokerageText.setText("￥"+item.goods.realCommission);
                }
            }
        }
    }
}
