/*
 * Binds lamp config items into grid cells. Each cell shows an icon loaded from the item's image
 * URL, a background chosen by selection, and a corner mark. The corner mark's icon and visibility
 * depend on the item and on a static edit-mode flag. Taps on the corner mark go to a registered
 * listener together with the cell position.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.likelamp.core.LampConfigInfo;
import com.yy.mobile.ui.widget.BaseItemAdapter;

import java.util.List;

public class LampConfigAdapter extends BaseItemAdapter<LampConfigInfo> implements View.OnClickListener {

    private Context context;
    private CornerMarkListener listener;

    public LampConfigAdapter(List<LampConfigInfo> data) {
        super(data);
    }

    /**
     * Item views are inflated with this context, so this constructor is the one that gives
     * createItemView a context.
     */
    public LampConfigAdapter(List<LampConfigInfo> data, Context context) {
        this(data);
        this.context = context;
    }

    interface CornerMarkListener {
        void onCornerMarkClick(int index, View v);
    }

    @Override
    public void onClick(View v) {
        // The tag read here is the Integer position stored in bindItemView. Without a listener,
        // taps are ignored.
        if (v.getId() == R.id.iv_corner_mark && listener != null) {
            listener.onCornerMarkClick((int) v.getTag(), v);
        }
    }

    public void setCornerMarkListener(CornerMarkListener listener) {
        this.listener = listener;
    }

    @Override
    public View createItemView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(context).inflate(R.layout.hlist_likelamp_other_item, parent, false);
    }

    /**
     *
     * @param holder 宫格持有者
     * @param position 宫格position
     */
    @Override
    public void bindItemView(BaseItemAdapter.ViewHolder holder, final int position) {
        LampConfigInfo item = getItem(position);
        View lampIconRoot = holder.findView(R.id.rl_lamp_icon_root);
        RecycleImageView lampIcon = (RecycleImageView) holder.findView(R.id.iv_lamp_icon);
        RecycleImageView cornerMark = (RecycleImageView) holder.findView(R.id.iv_corner_mark);
        //加载宫格图标
        ImageLoader.loadImage(item.imgurl, lampIcon, ImageOptions.defaultOptions(), 0);
        //对勾图标
        cornerMark.setOnClickListener(this);
        // The tag is rewritten on every bind, so a recycled view reports its current position, not
        // the one it was first bound at.
        cornerMark.setTag(position);
        // An editable item always shows the plus mark. Otherwise the selected mark shows only
        // outside edit mode, so a selected item gets no mark while EditModeState.isEditing is
        // true.
        if (item.isEditable) {//编辑状态,角标是+号
            cornerMark.setVisibility(View.VISIBLE);
            cornerMark.setImageResource(R.drawable.likelamp_plus_icon);
        } else if (!EditModeState.isEditing) { //非编辑模式，正常显示已选中状态和非选中状态
            if (item.selected) {
                cornerMark.setVisibility(View.VISIBLE);
                cornerMark.setImageResource(R.drawable.likelamp_selected_icon);
            } else {
                cornerMark.setVisibility(View.GONE);
            }
        } else {
            cornerMark.setVisibility(View.GONE);
        }

        // The background follows selection alone, whatever the edit mode.
        if (item.selected) {
            //选中
            lampIconRoot.setBackgroundResource(R.drawable.likelamp_selected_bg);
        } else {
            //未选中
            lampIconRoot.setBackgroundResource(R.drawable.likelamp_normal_bg);
        }
    }
}
