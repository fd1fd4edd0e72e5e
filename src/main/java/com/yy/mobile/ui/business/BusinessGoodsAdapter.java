/*
 * Backs a goods list with a recycled goods-row layout plus an optional footer row that is added
 * once everything has loaded. Callers feed pages through appendGoods, which can reset the list and
 * adds a footer entry when the total count reaches the reported total. updateSelection sets or
 * clears each matching item's isSelected flag from a batch of ids. getView turns each entry into
 * either a newly inflated footer or a goods row, binding the image, texts, hot badge and an action
 * button. The button asks the business core to add that one item, and tapping the row opens the
 * item's link in a web view.
 */
package com.yy.mobile.ui.business;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.business.BusinessCore2;
import com.garvato.core.business.BusinessGoodsInfo;
import com.garvato.core.business.BusinessSimpleGoodsInfo;
import com.garvato.liveapi.R;

import java.util.ArrayList;
import java.util.List;

public class BusinessGoodsAdapter extends BaseAdapter {

    /**
     * These values are stored in each entry's viewType field, and the footer entry is recognised
     * by VIEW_TYPE_FOOTER.
     */
    private static final int VIEW_TYPE_GOODS = 1;
    private static final int VIEW_TYPE_FOOTER = -1;
    private static final int VIEW_TYPE_COUNT = 2;

    private Context context;
    /**
     * getGoodsList returns this same list, so changes made through it show up here after
     * notifyDataSetChanged. Once everything has loaded, the list ends with the footer entry.
     */
    private List<BusinessGoodsInfo> goodsList = new ArrayList<>();
    /**
     * Set when a footer is appended, and reset only by a call that clears the list.
     */
    private boolean allLoaded;

    @Override
    public Object getItem(final int position) {
        return getGoodsAt(position);
    }

    public BusinessGoodsAdapter(Context context) {
        this.context = context;
    }

    public List<BusinessGoodsInfo> getGoodsList() {
        return goodsList;
    }

    /**
     * With clearList true, the list and allLoaded are reset before adding. The footer check
     * compares the size after adding with total. For example, with total 20, a first page of 10
     * gives size 10 and no footer. A second page of 10 gives size 20, which appends the footer
     * (size 21) and sets allLoaded. A total of 0 never adds a footer.
     */
    public void appendGoods(List<BusinessGoodsInfo> goods, long total, boolean clearList) {
        if (clearList) {
            this.goodsList.clear();
            allLoaded = false;
        }
        this.goodsList.addAll(goods);
        if (total!=0 && goodsList.size() == total) {
            // all loaded, insert a footer
            BusinessGoodsInfo footerItem = new BusinessGoodsInfo();
            footerItem.viewType = VIEW_TYPE_FOOTER;
            goodsList.add(footerItem);
            allLoaded = true;
        }
        notifyDataSetChanged();
    }

    public boolean isAllLoaded(){
        return this.allLoaded;
    }

    /**
     * With opr 1, each list entry whose itemId equals a given id becomes selected, and opr 0
     * unselects it. Any other opr leaves the flags unchanged. The labelled continue moves on to
     * the next goods entry after its first match. Example: for list ids A, B, C and items [B] with
     * opr 1, only B ends with isSelected 1.
     */
    public void updateSelection(final List<BusinessSimpleGoodsInfo> items, final int opr) {
        if (items == null || items.isEmpty()) {
            return;
        }

        exit:
        for (BusinessGoodsInfo goods : goodsList) {
            for (BusinessSimpleGoodsInfo item : items) {
                if (item.itemId.equals(goods.itemId)) {
                    if (opr == 1) {
                        goods.isSelected = 1;
                        continue exit;
                    } else if (opr == 0) {
                        goods.isSelected = 0;
                        continue exit;
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // The count includes the footer entry when one has been appended.
        return goodsList == null ? 0 : goodsList.size();
    }

    public BusinessGoodsInfo getGoodsAt(int position) {
        // Returns null for an empty list. Otherwise position must be in range, because List.get is
        // used.
        return goodsList == null || goodsList.isEmpty() ? null : goodsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids change whenever the list is cleared or reordered.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Goods entries report whatever viewType their data holds, while the footer reports
        // VIEW_TYPE_FOOTER.
        return getGoodsAt(position).viewType;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        GoodsViewHolder holder;
        final BusinessGoodsInfo goods = getGoodsAt(position);
        // The footer row is inflated anew on every call, ignoring convertView, and it gets no
        // holder tag.
        if (goods!=null && goods.viewType == VIEW_TYPE_FOOTER) {
            // footer view
            view = LayoutInflater.from(context).inflate(R.layout.item_mobile_broadcast_footer, parent, false);
        } else {
            // A recycled goods row carries its GoodsViewHolder in its tag, which is set below when
            // the row is first inflated.
            if (convertView == null) {
                view = View.inflate(context, com.duowan.mobile.entlive.R.layout.layout_item_bussiness, null);
                holder = new GoodsViewHolder();

                holder.image = (RecycleImageView) view.findViewById(com.duowan.mobile.entlive.R.id.img_goods_icon);
                holder.hotImage = (ImageView) view.findViewById(com.duowan.mobile.entlive.R.id.img_hot);
                holder.nameText = (TextView) view.findViewById(com.duowan.mobile.entlive.R.id.txt_name);
                holder.priceText = (TextView) view.findViewById(com.duowan.mobile.entlive.R.id.txt_price);
                holder.commissionText = (TextView) view.findViewById(com.duowan.mobile.entlive.R.id.txt_commission);
                holder.buyCountText = (TextView) view.findViewById(com.duowan.mobile.entlive.R.id.txt_buy_cnt);
                holder.offText = (TextView) view.findViewById(com.duowan.mobile.entlive.R.id.txt_off);
                holder.actionButton = (Button) view.findViewById(com.duowan.mobile.entlive.R.id.btn_opr);

                view.setTag(holder);
            } else {
                // reuse
                view = convertView;
                holder = (GoodsViewHolder) view.getTag();
            }

            if (goods != null) {
                ImageLoader.displayImage(goods.picUrl, holder.image, ImageOptions.defaultOptions(), com.duowan.mobile.entlive.R.drawable.bg_business_item);
                // The off text and button visibility are reset first, because a recycled row may
                // still be in the sold-out or off-shelf state.
                holder.offText.setVisibility(View.GONE);
                holder.actionButton.setVisibility(View.VISIBLE);

                holder.nameText.setText(goods.title);
                holder.priceText.setText("￥" + goods.price);
                holder.commissionText.setText("￥" + goods.realCommission);
                holder.buyCountText.setText(String.format(view.getResources().getString(com.duowan.mobile.entlive.R.string.business_goods_buy_cnt), goods.volume));
                // The listener is replaced on every bind so that it captures this row's goods. It
                // sends a one-element list with op code 1 for the logged-in uid. The button's look
                // changes only after the data changes and the rows are rebound, for example
                // through updateSelection.
                holder.actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (goods != null) {
                            List<BusinessSimpleGoodsInfo> list = new ArrayList<>();
                            BusinessSimpleGoodsInfo simpleInfo = new BusinessSimpleGoodsInfo();
                            simpleInfo.itemId = goods.itemId;
                            simpleInfo.mallType = goods.mallType;
                            list.add(simpleInfo);
                            ICoreManagerBase.getCore(BusinessCore2.class).requestNewGoodsOperation(LoginUtil.getUid(), list, 1);
                        }
                    }
                });

                // Casts the view's context to Activity, so rows must live under an Activity
                // context.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (goods != null){
                            NavigationUtilApi navigationUtilApi = CoreApiManager.getInstance().getApi(NavigationUtilApi.class);
                            navigationUtilApi.toJSSupportedWebView(((Activity)v.getContext()),goods.pidLink);
                        }
                    }
                });

                if (goods.isHot == 1) {
                    holder.hotImage.setVisibility(View.VISIBLE);
                } else {
                    holder.hotImage.setVisibility(View.GONE);
                }

                // Status 1 with stock above zero shows the button: a disabled added state if
                // isSelected is 1, otherwise an enabled add state. Status 1 with stock of zero or
                // less shows the sold-out text, and any other status shows the off-shelf text.
                if (goods.status == 1) {
                    // on sale
                    if (goods.num > 0) {
                        // available for buy
                        if (goods.isSelected==1) {
                            holder.actionButton.setBackgroundResource(com.duowan.mobile.entlive.R.drawable.bg_business_added_corner);
                            holder.actionButton.setText(com.duowan.mobile.entlive.R.string.business_goods_added);
                            holder.actionButton.setEnabled(false);
                        } else {
                            holder.actionButton.setBackgroundResource(R.drawable.bg_preview_btn_selector);
                            holder.actionButton.setText(com.duowan.mobile.entlive.R.string.business_goods_add);
                            holder.actionButton.setEnabled(true);
                        }
                    } else {
                        // run out of stock
                        holder.actionButton.setVisibility(View.GONE);
                        holder.offText.setVisibility(View.VISIBLE);
                        holder.offText.setText(com.duowan.mobile.entlive.R.string.business_goods_none);
                    }
                } else {
                    // off shelf
                    holder.actionButton.setVisibility(View.GONE);
                    holder.offText.setVisibility(View.VISIBLE);
                    holder.offText.setText(com.duowan.mobile.entlive.R.string.business_goods_off);
                }
            }
        }
        return view;
    }

    /**
     * Caches the child views found once per inflated goods row, so rebinding skips findViewById.
     */
    public static class GoodsViewHolder {

        RecycleImageView image;
        ImageView hotImage;
        TextView nameText;
        TextView priceText;
        TextView commissionText;
        TextView buyCountText;
        Button actionButton;
        TextView offText;
    }
}
