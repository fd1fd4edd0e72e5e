/*
 * Splits a list of free and paid gift configuration items into grid pages for a ViewPager, with
 * free gifts first, and handles tap selection and long-press drag-and-drop of a gift preview.
 * instantiateItem builds each page from rowsPerPage rows of itemsPerRow cells. The grid is two
 * rows of five in normal mode and one row of six in GIF mode. Free gift cells are held through
 * weak references, so their counts and countdown overlays can be refreshed in place when data
 * changes. The list setters only arm a pending-refresh count, and pages are rebuilt when
 * notifyDataSetChanged next makes the pager ask getItemPosition. A long press selects the cell and
 * hands a popup to the DragLayout, whose listener moves it and reports a drop.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.gift.widget.DragLayout;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftConfigParser.BowknotFreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.FolwerFreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.FreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.PaidGiftConfigItem;
import com.garvato.core.gift.GiftCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Acts as both the pager adapter and the shared click listener of every gift cell. onClick
 * therefore resolves the tapped gift from the cell's GiftViewHolder tag.
 */
@SuppressLint("NewApi")
public class GiftPagerAdapter extends PagerAdapter implements OnClickListener {

	public interface OnGiftSelectedListener {
		void onGiftSelected(GiftConfigItemBase selected);
	};
	/**
	 * Told each time selectGift runs, which covers taps, automatic reselection after list updates
	 * and notifyFreeGiftSelected.
	 */
	private OnGiftSelectedListener selectionListener;
	
	public interface OnGiftDropListener {
		void onGiftDropped(GiftConfigItemBase selected);
	};
	/**
	 * Told from onDragEnd when the dragged preview is released above the gift view area.
	 */
	private OnGiftDropListener dropListener;
	
	private LayoutInflater inflater;
	private Context context;
	/**
	 * The container passed to the most recent instantiateItem call. setGifMode removes stale GIF
	 * pages from it.
	 */
	private ViewGroup currentContainer;
	/**
	 * Vertical shift in pixels applied to the finger position. The preview is drawn above the
	 * finger, and the drop test uses the same offset.
	 */
	private static final int DRAG_Y_OFFSET = -50;
	
	public final int COLUMNS_NORMAL = 5;
	public final int COLUMNS_GIF = 6;
	public final int ROWS_NORMAL = 2;
	public final int ROWS_GIF = 1;
	
	private int rowsPerPage = ROWS_NORMAL;
	private int itemsPerRow = COLUMNS_NORMAL;
	/**
	 * Derived from the two fields above and recomputed in applyGifMode: 10 cells in normal mode
	 * and 6 in GIF mode.
	 */
	private int itemsPerPage = rowsPerPage * itemsPerRow;
	private int iconSize;
	private int gifIconSize;
	/**
	 * Zero width with weight 1, so every cell, empty or not, takes an equal share of its row. One
	 * instance is shared by all cells.
	 */
	private final LayoutParams emptyCellParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
	
	private List<PaidGiftConfigItem> paidGifts = new ArrayList<PaidGiftConfigItem>();
	private List<FreeGiftConfigItem> freeGifts = new ArrayList<FreeGiftConfigItem>();
	
	/**
	 * Holds free gift cells weakly, so pages the pager destroys can still be collected.
	 * pruneFreeViews drops the cleared entries.
	 */
	private List<WeakReference<View>> freeGiftViews = new ArrayList<WeakReference<View>>();
	private boolean gifMode = false;
	/**
	 * The number of upcoming getItemPosition calls that will answer POSITION_NONE and so force the
	 * pager to rebuild pages.
	 */
	private int pendingRefreshCount = 0;
	
	private GiftConfigItemBase selectedGift;
	private int selectedTypeId;
	/**
	 * Matched against each bound gift's type. The matching cell becomes defaultView, which
	 * clickDefaultView falls back to.
	 */
	private int selectedTypeIdAlt;
	private View defaultView;
	/**
	 * The cell that currently shows the selected tag. onClick unmarks it when another cell is
	 * chosen.
	 */
	private View selectedView;
	
	private boolean dragEnabled = true;
	private DragLayout dragLayout = null;
	
	private View popupView = null;
	private RecycleImageView popupImage = null;
	
	/**
	 * Pages created while in GIF mode, so that setGifMode can pull them out of the container
	 * before the layout changes.
	 */
	private List<WeakReference<View>> gifPageViews = new ArrayList<WeakReference<View>>();
	
	private DragLayout.DragListener dragListener = new DragLayout.DragListener() {
		@Override
		public void onDragMove(View v, MotionEvent event) {
			// The drag handling is skipped only when dragging is disabled and the adapter is not
			// in GIF mode.
			if (dragEnabled == false && gifMode == false) {
				return;
			}
			
			if (!Logger2.isLogLevelAboveDebug()) {
				Logger2.debug(this, "onDrag x:" + event.getX() + " y:" + event.getY() + " rawX:" + event.getRawX() + " rawY:"
						+ event.getRawY(), new Object[0]);

			}
			
			final int x = (int) event.getX();
			final int y = (int) event.getY() + DRAG_Y_OFFSET;
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) v.getLayoutParams();
            // The margins are also written back to the layout params, so a later layout pass keeps
            // the popup where it was placed.
            params.leftMargin = x - v.getWidth() / 2;
            params.topMargin = y - v.getHeight();
            
            // Centres the preview horizontally on the finger and puts its bottom edge on the
            // offset finger line. Example: a finger at (300, 400) with a 100×80 view gives y = 350
            // and bounds left 250, top 270, right 350, bottom 350.
            v.layout(x - v.getWidth() / 2, y - v.getHeight(), x + v.getWidth() / 2, y);
            v.setVisibility(View.VISIBLE);
		}

		@Override
		public void onDragEnd(View v, MotionEvent event) {
			if (dragEnabled == false && gifMode == false) {
				return;
			}
			
			// The preview is hidden on release whether or not the release counts as a drop.
			v.setVisibility(View.GONE);
			
			// 获取礼物展示层的位置，根据手势判断礼物是否落在礼物展示层
			if (dragLayout.findViewById(R.id.vp_gift_views) != null) {
				int [] location = new int[2];
				dragLayout.findViewById(R.id.vp_gift_views).getLocationOnScreen(location);
				
				if (!Logger2.isLogLevelAboveDebug()) {
					Logger2.debug(this, "onDrop event.getRawY() = " + event.getRawY() + ", location[1] = " + location[1], new Object[0]);
				}
				
				// A drop counts only when the offset raw Y is above the top of the gift view area
				// on screen. Example: with the area top at 600, rawY 640 gives 590 < 600, so the
				// gift is reported. rawY 660 gives 610, so nothing happens.
				if (event.getRawY()  + DRAG_Y_OFFSET <  location[1]) {
					// The popup's tag was set to the gift by the long-press handler, so that gift
					// is what gets reported.
					if(dropListener != null && v.getTag()!=null && v.getTag() instanceof GiftConfigItemBase){
						dropListener.onGiftDropped((GiftConfigItemBase)v.getTag());
					}
				}
				
			}
		}
	};
	
	/**
	 * root is either the DragLayout itself or a view containing one with id trl_gift_panel. The
	 * drag listener is registered on that layout.
	 */
	public GiftPagerAdapter(Context context, boolean gifMode, View root) {
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.channel_gift_grid_image_scale);
		this.gifIconSize = this.context.getResources().getDimensionPixelSize(R.dimen.channel_gift_grid_gif_image_scale);
		applyGifMode(gifMode);
		if (root instanceof DragLayout) {
			this.dragLayout = (DragLayout) root;
		} else {
			this.dragLayout = (DragLayout) root.findViewById(R.id.trl_gift_panel);
		}
		this.dragLayout.setOnDragListener(dragListener);
	}
	
	public void setSelectionListener(OnGiftSelectedListener listener) {
		selectionListener = listener;
	}
	
	/**
	 * Re-sends the current selection to the listener, but only when it is a free gift.
	 */
	public void notifyFreeGiftSelected() {
		if (selectionListener != null && selectedGift instanceof FreeGiftConfigItem) {
			selectionListener.onGiftSelected(selectedGift);
		}
	}
	
	public void setDropListener(OnGiftDropListener listener) {
		dropListener = listener;
	}
	
	private View.OnLongClickListener longClickListener;
	
	public void setLongClickListener(View.OnLongClickListener listener) {
		longClickListener = listener;
	}
	
	/**
	 * Sets the grid shape, then recomputes itemsPerPage before storing the flag. Example: GIF mode
	 * gives 1 × 6 = 6 cells per page.
	 */
	private void applyGifMode(boolean gifMode) {
		if (gifMode) {
			rowsPerPage = ROWS_GIF;
			itemsPerRow = COLUMNS_GIF;
		} else {
			rowsPerPage = ROWS_NORMAL;
			itemsPerRow = COLUMNS_NORMAL;
		}
		
		itemsPerPage = rowsPerPage * itemsPerRow;
		this.gifMode = gifMode;
	}
	
	/**
	 * The GIF pages are removed first, while the old mode is still in place. applyGifMode then
	 * changes the grid, so the pending count comes from the new page size, and
	 * notifyDataSetChanged rebuilds every page.
	 */
	public void setGifMode(boolean gifMode) {
		if (this.gifMode != gifMode) {
			for (WeakReference<View> item : gifPageViews) {
				if (item.get() != null && currentContainer != null) {
					currentContainer.removeView(item.get());
				}
			}
			
			applyGifMode(gifMode);
			setPendingRefresh(true);
			notifyDataSetChanged();
		}
	}
	
	/**
	 * The count is taken from getCount at the time of the call, and so uses whatever lists and
	 * page size are set at that moment.
	 */
	public void setPendingRefresh(boolean pending) {
		if (pending) {
			pendingRefreshCount = getCount();
		} else {
			pendingRefreshCount = 0;
		}
	}
	
	public void setSelectedTypeIds(int type, int altType) {
		selectedTypeId = type;
		selectedTypeIdAlt = altType;
	}
	
	public void clickDefaultView() {
		if (defaultView != null) {
			onClick(defaultView);
		}
	}
	
	/**
	 * After a free list update, moves the selection onto the new object of the same type. bindGift
	 * compares gifts by identity, so the old object would no longer match. If no gift of that type
	 * remains, the default cell is clicked instead.
	 */
	private void selectMatchingFreeGift() {
		if (selectedGift instanceof FreeGiftConfigItem) {
			boolean autoSelect = false;
			for (FreeGiftConfigItem item : freeGifts) {
				if (selectedGift.type.equals(item.type)) {
					autoSelect = true;
					selectGift(item);
					break;
				}
			}
			if (!autoSelect) {
				clickDefaultView();
				return;
			}
		}
	}
	
	/**
	 * A change in list size arms a page rebuild. When nothing is selected yet, a paid gift whose
	 * type equals selectedTypeId is selected. The loop does not stop at the first match, so the
	 * last match wins.
	 */
	public void setPaidGifts(List<PaidGiftConfigItem> gifts) {
		if (gifts != null) {
			if (paidGifts.size() != gifts.size()) {
				setPendingRefresh(true);
			}
			
			paidGifts = gifts;
			
			if (selectedGift == null && selectedTypeId > 0) {
				for (PaidGiftConfigItem item : paidGifts) {
					if (item.type.intValue() == selectedTypeId) {
						selectGift(item);
					}
				}
			}
		}
	}
	
	public void setFreeGifts(List<FreeGiftConfigItem> gifts) {
		if (gifts != null) {
			// drop a leading bowknot entry while the config is present
			if(ICoreManagerBase.getApiManager().getYYConfig() != null){
				// The leading item is removed from the caller's own list before it is stored.
				if (!StringUtils.isNullOrEmpty(gifts)
						&& (gifts.get(0) instanceof BowknotFreeGiftConfigItem)) {
					gifts.remove(0);
				}
			}
			
			if (freeGifts.size() != gifts.size()) {
				setPendingRefresh(true);
			}
			
			// The counts and selection are refreshed right after the swap. The visible cells still
			// belong to the old pages until the pager rebuilds them.
			freeGifts = gifts;
			refreshFreeCounts();
			selectMatchingFreeGift();
		}
	}

	/**
	 * Re-runs the countdown binding on every free cell still alive, using the given start time.
	 */
	public void updateFreeCountdown(final int endTime) {
		for (int i = 0; i < freeGiftViews.size(); i++) {
			final View view = freeGiftViews.get(i).get();
			if (view != null) {
				bindCountdown(view, endTime);
			}
		}
	}
	
	/**
	 * Updates only the count text of live free cells. Each count is looked up in the parser's free
	 * gift table by the cell's gift type, not read from the stored list.
	 */
	public void refreshFreeCounts() {
		if (!StringUtils.isNullOrEmpty(freeGiftViews)
				&& !StringUtils.isNullOrEmpty(freeGifts)) {
			for (int i=0; i<freeGiftViews.size(); i++) {
				View view = freeGiftViews.get(i).get();
				if (view != null) {
					GiftViewHolder holder = (GiftViewHolder)view.getTag();
					if (holder != null) {
						GiftConfigParser.FreeGiftConfigItem item = GiftConfigParser.getInstance().getFreeGiftItem(holder.gift.type);
						if (item != null) {
							holder.countView.setText(String.valueOf(item.num));
						}
					}
				}
			}
		}
	}
	
	private void bindCountdown(final View view, final int endTime) {
		final GiftViewHolder holder = (GiftViewHolder)view.getTag();
		// Flower and bowknot items have no countdown overlay, so they are left untouched.
		if ((holder.gift instanceof FolwerFreeGiftConfigItem)
				|| (holder.gift instanceof BowknotFreeGiftConfigItem)) {
		} else {
			// The overlay views are looked up once per holder and cached.
			if (holder.unavailableView == null) {
				holder.unavailableView = view.findViewById(R.id.rl_free_gift_unavailable);
				holder.timeLeftView = (TextView) view.findViewById(R.id.tv_time_left);
				holder.timeLeftProgress = (ProgressBar) view.findViewById(R.id.pb_time_left);
			}

			if (endTime > 0) {
				if (holder.gift instanceof FreeGiftConfigItem) {
					FreeGiftConfigItem item = (FreeGiftConfigItem) holder.gift;

					if (ICoreManagerBase.getCore(GiftCore.class).getGiftInfo() != null
							&& ICoreManagerBase.getCore(GiftCore.class).getGiftInfo()
									.getServerTime() - endTime >= item.countDown) {
						item.isCountDown = true;
						holder.unavailableView.setVisibility(View.GONE);
						holder.timeLeftProgress.setProgress(0);
						holder.timeLeftView.setText("0s");
					} else if (ICoreManagerBase.getCore(GiftCore.class).getGiftInfo() != null) {
						item.isCountDown = false;
						int currentTime = ICoreManagerBase.getCore(GiftCore.class).getGiftInfo()
								.getServerTime();
						
						// leftTime works out to countDown minus the elapsed time. Example:
						// countDown 60, endTime 1000 and server time 1015 give 1000 − (1015 − 60)
						// = 45, so "45s" is shown.
						int leftTime = endTime - (currentTime - item.countDown);
						if (!Logger2.isLogLevelAboveDebug()) {
							Logger2.debug("kw",
									"item.text--" + leftTime, new Object[0]);
						}

						holder.unavailableView.setVisibility(View.VISIBLE);
						// The progress is the percentage of time remaining. With the same numbers,
						// 100 − 15 × 100 / 60 = 75. Integer division truncates the elapsed share.
						holder.timeLeftProgress
								.setProgress(100
										- ((ICoreManagerBase.getCore(GiftCore.class)
												.getGiftInfo().getServerTime() - endTime)
												* 100 / item.countDown));
						holder.timeLeftView.setText(leftTime + "s");
					}
				}
			} else {
				// A non-positive endTime means no countdown is running, so the overlay is hidden.
				holder.unavailableView.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public int getCount() {
		// Rounds up to whole pages. Example: 23 gifts at 10 per page give 1 + 22 / 10 = 3 pages,
		// and 20 gifts give 2. No gifts give 0 pages.
		int giftCount = paidGifts.size() + freeGifts.size();
		if (giftCount<=0) {
			return 0;
		} else {
			return 1 + (giftCount - 1) / itemsPerPage;
		}
	}

	@Override
	public boolean isViewFromObject(View v, Object o) {
		// Each page view is its own key object, as returned by instantiateItem.
		return v == o;
	}
	
	@Override
	public int getItemPosition(Object object) {
		// Each call uses up one pending rebuild, so exactly pendingRefreshCount pages are dropped
		// and re-instantiated before the default answer applies again.
		if (pendingRefreshCount > 0) {
			pendingRefreshCount--;
			return POSITION_NONE;
		} else {
			return super.getItemPosition(object);
		}
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		if (!Logger2.isLogLevelAboveDebug()) {
			Logger2.debug(this, "jdoe, init page: %d", position);
		}
		
		currentContainer = container;
		
		View page = inflater.inflate(R.layout.view_gift_page, null);
		LinearLayout rowLayout;
		LinearLayout rowRoot = (LinearLayout) page.findViewById(R.id.ll_row_root);
		LayoutParams rowParams;
		
		// Create a line in between rows
		View view_divider = new View(context);
		view_divider.setLayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, context
				.getResources().getDimensionPixelSize(R.dimen.channel_gift_grid_divider)));
		view_divider.setBackgroundColor(context.getResources().getColor(R.color.common_color_10));
		
		if (gifMode) {
			rowParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, 
					(int) context.getResources().getDimension(R.dimen.channel_gift_grid_item_height));
		} else {
			// In normal mode the grid height minus one pixel is split between the two rows.
			rowParams = new LayoutParams(
					LayoutParams.MATCH_PARENT, 
					(int) (context.getResources().getDimension(R.dimen.channel_gift_grid_height) - 1.0f) / 2);
		}
		
		for (int i=0; i<rowsPerPage; i++) {
			rowLayout = new LinearLayout(context);
			rowLayout.setOrientation(LinearLayout.HORIZONTAL);
			rowLayout.setLayoutParams(rowParams);
			
			// The first flat index on this row. Example: page 1, row 1 in normal mode starts at 1
			// × 10 + 1 × 5 = 15.
			fillRow(rowLayout, position * itemsPerPage + i * itemsPerRow, i);
			
			rowRoot.addView(rowLayout);
			if (i < rowsPerPage - 1) {
				rowRoot.addView(view_divider);	
			}
		}
		
		container.addView(page);
		if (gifMode) {
			// GIF pages are recorded so that setGifMode can remove them from the container when
			// the mode changes.
			gifPageViews.add(new WeakReference<View>(page));
		}
		return page;
	}
	
	/**
	 * Flat indices cover the free gifts first and then the paid gifts, and empty cells pad the
	 * row. Example: with 3 free gifts, 9 paid gifts and startIndex 10, indices 10 and 11 map to
	 * paid items 7 and 8, and cells 12 to 14 are empty.
	 */
	private void fillRow(LinearLayout layout, int startIndex, int row) {
		int endIndex = startIndex + itemsPerRow;
		int freeSize = freeGifts.size();
		View cellView;
		int i;
		
		// free
		for (i=startIndex; i<freeSize && i<endIndex; i++) {
			cellView = createGiftView(true, row);
			bindGift(cellView, freeGifts.get(i));
			// Only free cells are tracked, because only they carry counts and countdowns that
			// change after binding.
			freeGiftViews.add(new WeakReference<View>(cellView));
			layout.addView(cellView);
		}
		
		// paid
		for (; i<paidGifts.size() + freeSize && i<endIndex; i++) {
			cellView = createGiftView(false, row);
			bindGift(cellView, paidGifts.get(i - freeSize));
			layout.addView(cellView);
		}
		
		// empty
		for (; i<endIndex; i++) {
			layout.addView(createEmptyCell());
		}
	}
	
	/**
	 * Empty padding cells have no holder tag and no listeners, so onClick ignores them.
	 */
	private View createEmptyCell() {
		View cellView = new View(context);
		cellView.setLayoutParams(emptyCellParams);
		return cellView;
	}
	
	private View createGiftView(boolean isFree, int row) {
		// Each cell gets a holder as its tag. onClick, the selection markers and the long-press
		// handler all read it from there.
		View cellView = inflater.inflate(R.layout.view_gift_grid_item, null);
		GiftViewHolder holder = new GiftViewHolder();
		holder.nameView = (TextView)(cellView.findViewById(R.id.tv_gift_name));
		holder.priceView = (TextView)(cellView.findViewById(R.id.tv_gift_price));
		holder.iconView = (RecycleImageView)(cellView.findViewById(R.id.iv_gift_icon));
		holder.selectedTagView = (ImageView)(cellView.findViewById(R.id.iv_selected_tag));
		holder.freeTagView = (TextView)(cellView.findViewById(R.id.iv_free_tag));
		holder.unavailableTagView = (View)(cellView.findViewById(R.id.rl_free_gift_unavailable));
		holder.promoTagView = (ImageView)(cellView.findViewById(R.id.jiaobiao_huodong));
		cellView.setTag(holder);
		
		cellView.setLayoutParams(emptyCellParams);
		
		cellView.setOnClickListener(this);
		
		return cellView;
	}
	
	@SuppressLint("NewApi")
	private void bindGift(View cellView, GiftConfigItemBase gift) {
		
		if(gift==null)
			return;
		
		GiftViewHolder holder = (GiftViewHolder)(cellView.getTag());
		// Contents are rebound only when the cell shows a different gift object. The selection and
		// default checks below run on every call.
		if (holder.gift != gift) {
			if (gift instanceof PaidGiftConfigItem) {
				holder.nameView.setText(gift.name);
				// The price is stored in hundredths and shown divided by 100. Example: 150 shows
				// as 1.5 through the format string.
				holder.priceView.setText(context.getString(R.string.str_gift_price_format, 
						((float)((PaidGiftConfigItem)gift).price) / 100.0f));
				holder.freeTagView.setVisibility(View.GONE);
				holder.promoTagView.setVisibility(View.GONE);
			} else if (gift instanceof FreeGiftConfigItem) {
				final FreeGiftConfigItem item = (FreeGiftConfigItem)gift;
				if (((gift instanceof FolwerFreeGiftConfigItem)
						|| (gift instanceof BowknotFreeGiftConfigItem))) {
					
				} else {
					holder.promoTagView.setVisibility(View.GONE);
					bindCountdown(cellView, CoreFactory.getCore(GiftCore.class).getGiftInfo().getFreeGiftEndTime());
				}
				
				// A free item without a name is filled in from the parser's gift table. Its name,
				// icon path and price are copied onto the item itself.
				if (item.name == null) {
					GiftConfigItemBase configItem = null;
					configItem = GiftConfigParser.getInstance().getGiftItem(item.type);
					if (configItem != null) {
						gift.name = configItem.name;
						gift.iconPath = configItem.iconPath;
						if (configItem instanceof FreeGiftConfigItem) {
							item.price = ((FreeGiftConfigItem)configItem).price;
						}
					}
				}
				
				holder.countView = (TextView) cellView.findViewById(R.id.tv_free_gift_count);
				holder.countView.setVisibility(View.VISIBLE);
				
				holder.nameView.setText(gift.name);
				holder.countView.setText(String.valueOf(item.num));
				if (!Logger2.isLogLevelAboveDebug()) {
					Logger2.debug(this,
							"freeGiftCountView num = " + item.num, new Object[0]);
				}
				// The badge background depends on whether the count has one digit or more.
				if(item.num < 10)
				{
					holder.countView.setBackgroundResource((com.garvato.liveapi.R.drawable.dian_normal));
				}else{
					holder.countView.setBackgroundResource((com.garvato.liveapi.R.drawable.dian1));
				}
				
				if (item.price != 0) {
					holder.freeTagView.setText(context.getString(R.string.str_gift_price_format, 
							((float)((FreeGiftConfigItem)gift).price) / 100.0f));
				}
				
				holder.freeTagView.setVisibility(View.VISIBLE);
				holder.priceView.setVisibility(View.GONE);
			}
			
			if (gift instanceof FolwerFreeGiftConfigItem) {
				// For these two item types, iconPath holds a resource id as text and is parsed to
				// an Integer. Other gifts load iconPath as an image path with a default icon.
				ImageLoader.loadResource(Integer.valueOf(gift.iconPath), holder.iconView, ImageOptions.defaultOptions());
			} else if(gift instanceof BowknotFreeGiftConfigItem){
				ImageLoader.loadResource(Integer.valueOf(gift.iconPath), holder.iconView, ImageOptions.defaultOptions());
			} else {
				ImageLoader.loadImage(gift.iconPath, holder.iconView, ImageOptions.defaultOptions(),R.drawable.ic_default_gift);
			}
			
			holder.gift = gift;//注意是gift而不是这个gift对应的配置GiftConfigItemBase 配置表
			
			// Only bound gift cells get the long-press handler, so empty cells cannot start a
			// drag.
			cellView.setOnLongClickListener(popupLongClickListener);
		}
		
		// Selection is compared by identity. A rebuilt page therefore shows the tag only on the
		// cell holding the selectedGift object, and selectedView is repointed to it.
		if (selectedGift != null && (holder.gift == selectedGift)) {
			if (!Logger2.isLogLevelAboveDebug()) {
				Logger2.debug(this, "setViewSelected gift: %s", holder.gift.name);
			}
			
			markSelected(cellView);
			// use this step to map the holder
			selectedView = cellView;
		}
		
		if (selectedTypeIdAlt == gift.type) {
			defaultView = cellView;
		}
	}
	
	/**
	 * Updates the selected gift and tells the listener. It does not touch any cell's selected
	 * marker; callers such as onClick do that.
	 */
	private void selectGift(GiftConfigItemBase gift) {
		if (!Logger2.isLogLevelAboveDebug()) {
			Logger2.debug(this, "select gift: %s", gift.name);
		}
		
		selectedGift = gift;
		if (selectionListener != null) {
			selectionListener.onGiftSelected(selectedGift);
		}
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The page is detached before pruning. References to views that have not been collected
		// yet stay in the list until a later prune.
		container.removeView((View) object);
		pruneFreeViews();
	}
	
	private void pruneFreeViews() {
		if (freeGiftViews != null && freeGiftViews.size() > 0) {
			for (Iterator<WeakReference<View>> it = freeGiftViews.iterator(); it.hasNext();) {
				if (it.next().get() == null) {
					it.remove();
				}
			}
		}
	}
	
	public GiftConfigItemBase getSelectedGift() {
		return selectedGift;
	}
	
	@Override
	public void onClick(View v) {
		GiftViewHolder holder = (GiftViewHolder)v.getTag();
		// Clicks on the cell already selected, or on cells without a bound gift, are ignored.
		if (holder != null && holder.gift != null && selectedView != v) {
			// handle selection model
			selectGift(holder.gift);
			// The new cell is marked before the previous one is unmarked. selectedView is then
			// repointed, so only one cell keeps the tag.
			markSelected(v);
			
			if (selectedView != null) {
				markUnselected(selectedView);
			}
			
			selectedView = v;
		}
	}
	
	private void markSelected(View v) {
		final GiftViewHolder holder = (GiftViewHolder)v.getTag();
		// The holder flag guards against repeated visibility changes.
		if (holder != null && (!holder.selected)) {
			holder.selectedTagView.setVisibility(View.VISIBLE);
			holder.selected = true;
		}
	}
	
	private void markUnselected(View v) {
		final GiftViewHolder holder = (GiftViewHolder)v.getTag();
		if (holder != null && holder.selected) {
			holder.selectedTagView.setVisibility(View.GONE);
			holder.selected = false;
		}
	}
	
	private void startGifPlay(GiftViewHolder holder) {
		// Enlarges the icon to the GIF size before playing gifPath. The current drawable is passed
		// along to the loader.
		holder.iconView.getLayoutParams().width = gifIconSize;
		holder.iconView.getLayoutParams().height = gifIconSize;
		ImageLoader.playGif(holder.iconView, holder.gift.gifPath, holder.iconView.getDrawable());
		Logger2.info(this, "jdoe, playGif url = " + holder.gift.gifPath, new Object[0]);
	}
	
	private void stopGifPlay(GiftViewHolder holder) {
		// A playing GifDrawable is stopped and recycled before the icon goes back to the static
		// size and image.
		Drawable drawable = holder.iconView.getDrawable();
		if (drawable instanceof GifDrawable) {
			((GifDrawable)drawable).stop();
			((GifDrawable)drawable).recycle();
		}
		
		holder.iconView.getLayoutParams().width = iconSize;
		holder.iconView.getLayoutParams().height = iconSize;
		ImageLoader.loadImage(holder.gift.iconPath, holder.iconView, ImageOptions.defaultOptions(),R.drawable.ic_default_gift);
	}
	
	public int pageForPosition(int position) {
		// Maps a flat gift index to its page. Example: index 23 at 10 per page is page 2.
		return position / itemsPerPage;
	}
	
	public int rowForPosition(int position) {
		// Counts rows from the very start of the list, not within a page. Example: index 23 with 5
		// per row gives row 4.
		return position / itemsPerRow;
	}

	private static class GiftViewHolder {
		TextView nameView;
		TextView priceView;
		RecycleImageView iconView;
		TextView freeTagView;
		ImageView selectedTagView;
		TextView countView;
		View  unavailableView;
		TextView timeLeftView;
		ProgressBar timeLeftProgress;
		/**
		 * The gift object this cell is bound to. bindGift compares it by identity to decide
		 * whether to rebind.
		 */
		GiftConfigItemBase gift;
		boolean selected = false;
		View unavailableTagView;
		ImageView promoTagView;
	}

	/**
	 * Looks for the selected gift by type among the paid gifts only, offsetting by the free count
	 * because free gifts come first. Example: 3 free gifts and paid index 8 give position 11,
	 * which is page 1. Returns null when nothing matches.
	 */
	public Integer getLastSentPage() {
		if (selectedGift != null) {
			for (int i=0; i<paidGifts.size(); i++) {
				PaidGiftConfigItem item = paidGifts.get(i);
				if (item.type.equals(selectedGift.type)) {
					if (!Logger2.isLogLevelAboveDebug()) {
						Logger2.debug(
								this,
								"last sent gift found, name: " + item.name + ", position: "
										+ (i + freeGifts.size()), new Object[0]);
					}
					return pageForPosition(i + freeGifts.size());
				}
			}
		}

		return null;
	}

	/**
	 * 长按礼物时弹出可拖动的礼物预览
	 */
	private View.OnLongClickListener popupLongClickListener = new View.OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			// The same gate as the drag listener. Returning false leaves the long press unhandled.
			if (dragEnabled == false && gifMode == false) {
				return false;
			}
			
			GiftViewHolder holder = (GiftViewHolder) v.getTag();
			if (holder == null) {
				return false;
			}
			
 		    // The pressed gift is selected before the preview appears, so a drop always refers to
 		    // the current selection.
 		    onClick(v);
 		   
			// The popup is created and added to the drag layout only once, then reused for later
			// long presses.
			if (popupView == null) {
				popupView = inflater.inflate(R.layout.layout_gift_popup, null);
				popupImage = (RecycleImageView) popupView.findViewById(R.id.iv_popup_gift);
				dragLayout.addView(popupView);
			}
			
			// The popup stays hidden until the first drag move makes it visible. Its tag carries
			// the gift that onDragEnd reports.
			popupView.setVisibility(View.GONE);
			popupView.setTag(holder.gift);

			Drawable drawable = holder.iconView.getDrawable();
			// An icon that is already animated is shared, and a gift without a GIF path shows its
			// static icon. Flower items use a bundled animation and fall back to the static icon
			// on any error. Everything else loads the GIF from gifPath.
			if (drawable!=null && (drawable instanceof GifDrawable)) {
				(popupImage).setImageDrawable(drawable);
			}
			else if (StringUtils.isEmpty(holder.gift.gifPath)) {
				(popupImage).setImageDrawable(drawable);
			} else if (holder.gift instanceof FolwerFreeGiftConfigItem) {
				try {
					GifDrawable flowerGif = new GifDrawable(context
							.getResources(), R.drawable.flower_gif);
					(popupImage).setImageDrawable(flowerGif);
					flowerGif.start();
				} catch (Throwable error) {
					(popupImage).setImageDrawable(drawable);
					Logger2.error(this, error);
				}
			} else {
				ImageLoader.showGif((popupImage),holder.gift.gifPath);
			}

			// Dragging is switched on with the popup as the moving view, so the layout's listener
			// receives the following moves and the release.
			dragLayout.setDragging(true);
			dragLayout.setDraggingView(popupView);
			
			if (longClickListener != null) {
				longClickListener.onLongClick(v);
			}
			
			// Returning true consumes the long press, so no ordinary click follows it.
			return true;
		}
	};
}
