/*
 * Binds one goods row. It finds its views by id for the landscape or portrait layout, then on each
 * bind fills the index, image, name, price and commission and sets the button listeners and shelf
 * styling. The recommend button reports the 0-based position to a weakly held listener, and the
 * copy button copies the share link.
 */
package com.yy.mobile.ui.onlinebusiness.adapter;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.onlinebusiness.ItemClickListener;
import com.yy.mobile.util.ClipboardUtil;
import com.garvato.core.business.BusinessGoodsInfo;

import java.lang.ref.WeakReference;

public class GoodsViewHolder {
    private WeakReference<ItemClickListener> listenerRef;
    private Button copyButton;
    private TextView bookButton;

    public TextView indexView;
    public RecycleImageView iconView;
    public TextView nameView;
    public TextView priceView;
    private TextView commissionView;
    private RecycleImageView tagView;

    /**
     * All eight views are looked up once here, and the book button starts with the recommend
     * label.
     */
    public GoodsViewHolder(View view, ItemClickListener listener, boolean isLandscape) {
        listenerRef = new WeakReference<>(listener);
        if (isLandscape) {
            indexView = view.findViewById(R.id.tx_item_index_landspace);
            iconView = view.findViewById(R.id.img_shops_icon_landspace);
            nameView = view.findViewById(R.id.tx_shop_name_landspace);
            priceView = view.findViewById(R.id.tx_price_landspace);
            tagView = view.findViewById(R.id.img_shop_tag_landspace);
            bookButton = view.findViewById(R.id.btn_book_landspace);
            commissionView = view.findViewById(R.id.tx_brokerage_landspace);
            copyButton = view.findViewById(R.id.btn_copy_landspace);

        } else {
            indexView = view.findViewById(R.id.tx_item_index_portrait);
            iconView = view.findViewById(R.id.img_shops_icon_portrait);
            nameView = view.findViewById(R.id.tx_shop_name_portrait);
            priceView = view.findViewById(R.id.tx_price_portrait);
            tagView = view.findViewById(R.id.img_shop_tag_portrait);
            bookButton = view.findViewById(R.id.btn_book_portrait);
            commissionView = view.findViewById(R.id.tx_brokerage_portrait);
            copyButton = view.findViewById(R.id.btn_copy_portrait);
        }
        bookButton.setText("推荐");
    }

    public void bind(int index, BusinessGoodsInfo goodsInfo) {
        if (goodsInfo != null) {
            indexView.setText(String.format("%d", index));
            // Example: a row showing 3 reports position 2 when recommend is clicked.
            int position = index - 1; //position 转型为商品在list中的索引
            ImageLoader.loadImage(goodsInfo.picUrl, iconView, ImageOptions.defaultOptions(),
                    com.garvato.liveapi.R.drawable.default_portrait_140_140);

            // Only 1 and 0 change the hot tag; other values keep whatever visibility a recycled
            // row last had.
            if (goodsInfo.isHot == 1) {
                tagView.setVisibility(View.VISIBLE);
            } else if (goodsInfo.isHot == 0) {
                tagView.setVisibility(View.GONE);
            }

            nameView.setText(goodsInfo.title);
            priceView.setText(String.format("￥%s", goodsInfo.price));
            commissionView.setText("￥" + goodsInfo.realCommission);

            // Listeners are replaced on each bind so they capture this row's position and goods,
            // not those of the row that was recycled.
            bookButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if (listenerRef.get() != null) {
                        listenerRef.get().onItemClick(v, position);
                    }
                }
            });

            copyButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardUtil.copyToClipboard(
                            v.getContext(), goodsInfo.shareLink);
                    Toast.makeText(v.getContext(), R.string.business_copy_tip, Toast.LENGTH_SHORT).show();
                }
            });

            // Dims the copy button to 40% while pressed and restores it on release or cancel;
            // returning false lets the click still fire.
            copyButton.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        copyButton.setAlpha(0.4f);
                    } else if (event.getAction() == MotionEvent.ACTION_UP
                            || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        copyButton.setAlpha(1.0f);
                    }
                    return false;
                }
            });

            // Off-shelf goods get the grey off-shelf label, and the copy button becomes invisible
            // but keeps its space in the layout.
            if (goodsInfo.status == 1) {
                copyButton.setVisibility(View.VISIBLE);
            } else {
                bookButton.setText("已下架");
                bookButton.setBackgroundColor(Color.parseColor("#e8e8e8"));
                bookButton.setTextColor(Color.parseColor("#C5C5C5"));
                copyButton.setVisibility(View.INVISIBLE);
            }

            // On-shelf goods reset the yellow background and black text, because a recycled row
            // may still carry the grey style. isRecommending picks between the recommend and
            // cancel-recommend labels.
            if (goodsInfo.status == 1) {
                bookButton.setBackgroundColor(Color.parseColor("#FFDD00"));
                bookButton.setTextColor(Color.parseColor("#000000"));
                if (goodsInfo.isRecommending) {
                    bookButton.setText("撤销推荐");
                } else {
                    bookButton.setText("推荐");
                }
            }

        }
    }
}
