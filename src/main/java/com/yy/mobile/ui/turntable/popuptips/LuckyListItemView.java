/*
 * One row of the lucky list: inflates layout_luckylist_item, fills it from a LuckyListItemInfo
 * during construction, and adds it at full width and 40dp high. All values are copied into the
 * views in the constructor, so later changes to the info object do not reach an existing row.
 */
package com.yy.mobile.ui.turntable.popuptips;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.gift.GiftConfigParser;

/**
 * 幸运榜中的通知单元
 */
public class LuckyListItemView extends RelativeLayout {

	/*
	 * UI相关
	 */
	private Context context;
	
	//整个item的布局
	private RelativeLayout itemLayout;
	private TextView nameText;
	private TextView numText;
	private TextView rankText;
	private RecycleImageView giftIcon;
	
	/**
	 * Default for the one-argument constructor; initViews reads whichever object is set right
	 * away.
	 */
	private LuckyListItemInfo itemInfo = new LuckyListItemInfo();
	
	public LuckyListItemView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	
	public LuckyListItemView(Context context, LuckyListItemInfo itemInfo) {
		super(context);
		this.context = context;
		this.itemInfo = itemInfo;
		initViews();
	}
	
	private void initViews(){
		
		itemLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.layout_luckylist_item, null);
		nameText = (TextView)itemLayout.findViewById(R.id.tv_name);
		numText = (TextView)itemLayout.findViewById(R.id.tv_num);
		rankText = (TextView)itemLayout.findViewById(R.id.tv_rank);
		giftIcon = (RecycleImageView)itemLayout.findViewById(R.id.gift_icon);
		
		//设置礼物icon
		if("1".equals(itemInfo.giftType)){//红钻
			giftIcon.setImageResource(R.drawable.icon_red_diamond);
		}else{//其它礼物
			// The gift config is looked up by the parsed gift id; a missing entry gives an empty
			// path, and ic_default_gift is handed to the loader as its fallback image.
			String iconPath = GiftConfigParser.getInstance().getGiftItem(StringUtil.parseInt(itemInfo.giftId)) != null?
							GiftConfigParser.getInstance().getGiftItem(StringUtil.parseInt(itemInfo.giftId)).iconPath:"";
			ImageLoader.loadImage(iconPath, giftIcon, ImageOptions.getDefault(), R.drawable.ic_default_gift);
		}
		
		//设置用户名
		if (itemInfo.nickName == null || "".equals(itemInfo.nickName)) {
			// A null or empty name becomes a fixed placeholder, written back into the passed info
			// object so the caller sees it too.
			itemInfo.nickName = "手机Acme新人";
		}
		nameText.setText(itemInfo.nickName);
		//设置抢到的多少
		numText.setText(itemInfo.num);
		//设置名次
		if(itemInfo.rank == 0){
			// Rank 0 marks the viewer's own row outside the top three; ranks 1 to 3 get medal
			// backgrounds, and any other rank leaves the rank view as inflated.
			rankText.setText("4+");
		}else if(itemInfo.rank == 1){
			rankText.setBackgroundResource(R.drawable.bg_luckylist_rank1);
		}else if(itemInfo.rank == 2){
			rankText.setBackgroundResource(R.drawable.bg_luckylist_rank2);
		}else if(itemInfo.rank == 3){
			rankText.setBackgroundResource(R.drawable.bg_luckylist_rank3);
		}
		
		// 40dp converted to pixels for the screen density.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, (int)DensityUtil.toPx(40, context));
		addView(itemLayout, lp);
	}
	
}
