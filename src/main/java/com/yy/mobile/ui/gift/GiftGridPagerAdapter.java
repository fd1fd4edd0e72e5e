/*
 * Shows free gifts, placeholder slots and paid gifts as a paged grid for a pager, with free gifts
 * first, paid gifts after them and any placeholder cells inserted at extraStartIndex.
 * instantiateItem only inflates an empty page and records it by position. Cells are built later,
 * when loadPageIfNeeded or forceLoadPage posts fillPage on the Handler from setHandler. Free-gift
 * cells are kept as weak references so count and flower-timer updates can reach the live views.
 * The current gift, its cell and the default cell are shared by the list setters, bindGiftItem and
 * onClick, and the setters compare against the values from setSelectedTypes.
 */
package com.yy.mobile.ui.gift;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.TemplateConfigHolder;
import com.yy.mobile.ui.gift.widget.BagLayout;
import com.yy.mobile.ui.redpacket.PageStat;
import com.yy.mobile.ui.redpacket.RedPacketViewPool;
import com.yy.mobile.ui.weekstar.WeekStarController;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.flower.FlowerInfo;
import com.garvato.core.flower.IFlowerCore;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveType;
import com.garvato.core.redpacket.RedPacketCore;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Every grid cell made by createGridItem uses this adapter as its click listener, so onClick is
 * the single entry point for a user's selection.
 */
public class GiftGridPagerAdapter extends PagerAdapter implements View.OnClickListener {

    private OnGiftSelectedListener selectedListener;
    /**
     * postPageFill posts page fills on this handler. While it is null, no page is filled and no
     * page is marked as loaded.
     */
    Handler handler;
    /**
     * With PORTRAIT_ROWS this gives 2 × 5 = 10 cells per page.
     */
    public final int PORTRAIT_COLUMNS = 5; //list column
    /**
     * With LANDSCAPE_ROWS this gives 1 × 7 = 7 cells per page.
     */
    public final int LANDSCAPE_COLUMNS = 7;

    public final int PORTRAIT_ROWS = 2; // list row
    public final int LANDSCAPE_ROWS = 1;
    private int rowCount = PORTRAIT_ROWS;
    private int columnCount = PORTRAIT_COLUMNS;
    /**
     * Starts at the portrait size of 10. Only applyOrientation recomputes it afterwards, and
     * getCount, fillPage and getPageIndex all divide or step by it.
     */
    private int pageSize = rowCount * columnCount;
    private final LinearLayout.LayoutParams itemLayoutParams =
            new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
    /**
     * Per-cell cache stored as the view's tag. item is the gift now bound to the cell:
     * bindGiftItem uses it to skip rebinding the same object, and onClick uses it to know which
     * gift to select. selected mirrors whether selectedTagView is visible.
     */
    private static class GiftViewHolder {
        GiftConfigItemBase item;
        TextView nameView;
        TextView priceView;
        RecycleImageView iconView;
        TextView freeTagView;
        TextView countView;
        ImageView selectedTagView;
        View unavailableView;
        ImageView activityBadge;
        ImageView bigGifBadge;
        ImageView weekStarBadge;
        ImageView argiftBadge;
        ProgressBar progressBar;
        View unavailableLayout;
        boolean selected = false;
    }

    private List<GiftConfigParser.PaidGiftConfigItem> paidGifts = new ArrayList<>();
    private List<GiftConfigParser.FreeGiftConfigItem> freeGifts = new ArrayList<>();
    /**
     * Holds PageStat placeholders. Each entry takes one grid cell, is drawn from redPacketViewPool
     * and counts toward getCount like a gift.
     */
    private List extraItems = new ArrayList();
    /**
     * Item index where the placeholder cells begin. At draw time it is never placed before the end
     * of the free gifts, and fillPage lowers it when there are fewer gifts than this.
     */
    int extraStartIndex = 5;    // 红包的位置

    private Context context;
    private LayoutInflater inflater;
    /**
     * Weak references to the free-gift cells added by fillPage. Paid cells are not tracked here.
     * Cleared references are pruned in removeDeadViews.
     */
    private List<WeakReference<View>> boundViews = new ArrayList<>();
    private OnGiftClickListener clickListener;
    /**
     * The gift last passed to selectGift. It can be set before any cell for it exists;
     * bindGiftItem marks the matching cell when that cell is bound.
     */
    private GiftConfigItemBase selectedGift;
    /**
     * The most recently bound cell whose gift type equals lastSentGiftType. selectDefaultView
     * clicks it.
     */
    private View defaultView;
    /**
     * The cell that now shows the selected tag. onClick unmarks it when another cell is clicked.
     */
    private View selectedView;
    private boolean landscape = false;
    /**
     * Number of upcoming getItemPosition calls that will return POSITION_NONE, so that many pages
     * get rebuilt.
     */
    private int pendingRefreshCount = 0;
    private int selectedGiftType;
    private int lastSentGiftType;

    private List<WeakReference<View>> landscapeViewRefs = new ArrayList<>();
    /**
     * Page views by pager position, held weakly so destroyed pages can be collected.
     * Re-instantiating a position overwrites its entry.
     */
    private Map<Integer, WeakReference<View>> pageViewsByPosition = new HashMap<>();
    /**
     * Positions for which a fill has been posted. A missing entry means the page was never filled.
     * The map is cleared on an orientation switch.
     */
    Map<Integer, Boolean> loadedPages = new HashMap<>();
    private ViewGroup pageContainer;

    private int imageSize;
    private int gifImageSize;

    private View.OnLongClickListener longClickListener;

    RedPacketViewPool redPacketViewPool;  //复用红包view

    public GiftGridPagerAdapter(Context context, boolean landscape, View pageContainer) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        imageSize = this.context.getResources().getDimensionPixelSize(R.dimen.channel_gift_grid_image_scale);
        gifImageSize = this.context.getResources().getDimensionPixelSize(R.dimen.channel_gift_grid_gif_image_scale);
        // Sets the rows, columns and pageSize before anything counts or fills pages.
        applyOrientation(landscape);

        // The placeholder is added while red packets are closed. It only reserves one grid
        // slot.
        if(ICoreManagerBase.getCore(RedPacketCore.class).isClosed()){
            extraItems.add(new PageStat());//不需要传参数,只是做个占位
        }
        // With no template config and that live type, the placeholder added above is removed
        // again, even if red packets are closed.
        if(TemplateConfigHolder.getInstance().getTemplateConfig() == null  && ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType() != null
                && ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveType() == MobileLiveType.MOBILE_LIVE_TYPE_LIAN_MAI){
            extraItems.clear();
        }

        extraStartIndex = 5;
        redPacketViewPool = new RedPacketViewPool(context);
    }

    public void setHandler(Handler handler){
        this.handler = handler;
    }

    public void setSelectedListener(OnGiftSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Re-sends the current selection to the listener only when it is a free gift. A paid selection
     * is not re-sent.
     */
    public void dispatchSelectedFreeGift(){
        if(selectedListener != null&&selectedGift instanceof GiftConfigParser.FreeGiftConfigItem){
            selectedListener.onGiftSelected(selectedGift);
        }
    }

    public void setClickListener(OnGiftClickListener listener) {
        clickListener = listener;
    }

    public void setLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    /**
     * Example: land = true gives 1 × 7 = 7 cells per page, and false gives 2 × 5 = 10. Pages
     * already inflated keep their old row and column setup.
     */
    private void applyOrientation(boolean land) {
        if (land) {
            rowCount = LANDSCAPE_ROWS;
            columnCount = LANDSCAPE_COLUMNS;
        } else {
            rowCount = PORTRAIT_ROWS;
            columnCount = PORTRAIT_COLUMNS;
        }
        pageSize = rowCount * columnCount;
        landscape = land;
    }

    /**
     * Clears loadedPages first, so that the next loadPageIfNeeded refills each page with the new
     * page size.
     */
    public void switchOrientation(boolean land) {
        clearLoadedPages();
        applyOrientation(land);
    }

    /**
     * force refresh page
     */
    public void setPendingRefresh(boolean freshFlag) {
        // With true, every page now counted is rebuilt once on the next data change. For example,
        // with 3 pages the next 3 getItemPosition calls return POSITION_NONE.
        if (freshFlag) {
            pendingRefreshCount = getCount();
        } else {
            pendingRefreshCount = 0;
        }
    }

    /**
     * {@link #setPaidGifts} needs selectedGiftType to select lastSelectedGift
     * {@link #setFreeGifts} needs lastSentGiftType to determine defaultSelectedView
     */
    public void setSelectedTypes(int gift, int lastSendGift) {
        selectedGiftType = gift;
        lastSentGiftType = lastSendGift;
    }

    /**
     * Acts as a click on defaultView. Nothing happens if no bound cell matched lastSentGiftType,
     * or if that cell is already selectedView.
     */
    public void selectDefaultView() {
        if (defaultView != null) {
            onClick(defaultView);
        }
    }

    /**
     * Keeps a free-gift selection only while a gift of the same type is still in freeGifts.
     * Otherwise it falls back to the default cell. A paid selection is left alone.
     */
    private void selectMatchingFreeGift() {
        if (selectedGift instanceof GiftConfigParser.FreeGiftConfigItem) {
            for (GiftConfigParser.FreeGiftConfigItem gift : freeGifts) {
                if(selectedGift.type.equals(gift.type)) {
                    return;
                }
            }
            selectDefaultView();
        }
    }

    /**
     * A null list is ignored and the old one is kept. Otherwise the list is stored as given, and
     * the first paid gift whose type equals selectedGiftType is selected, after which the method
     * returns.
     */
    public void setPaidGifts(List<GiftConfigParser.PaidGiftConfigItem> paidGifts) {
        if (paidGifts != null) {
            this.paidGifts = paidGifts;
            for(GiftConfigParser.PaidGiftConfigItem gift : paidGifts) {
                if(gift.type != null) {
                    if(gift.type.intValue() == selectedGiftType) {
                        selectGift(gift);
                        return;
                    }
                }
            }
            // When no type matched and the list is not empty, the container's first-send free gift
            // is preferred over the first paid gift. Both paths also set selectedGiftType and
            // lastSentGiftType, so the bound cell gets marked and becomes the default. An empty
            // list leaves the selection unchanged.
            if(paidGifts.size() >= 1 ) {
                GiftConfigParser.FreeGiftConfigItem itemDefaultFree = CoreFactory.getCore(GiftCore.class).getGiftContainer().getFirstSendGift();
                if (itemDefaultFree!= null) {
                    selectedGiftType = itemDefaultFree.type;
                    lastSentGiftType = itemDefaultFree.type;
                    selectGift(itemDefaultFree); //选中默认免费礼物
                } else {
                    GiftConfigItemBase firstGift = paidGifts.get(0);
                    selectedGiftType = firstGift.type;
                    lastSentGiftType = firstGift.type;
                    selectGift(firstGift); //选中第一个付费礼物
                }
            }
        }
    }

    public List<GiftConfigParser.PaidGiftConfigItem> getPaidGifts(){
        return this.paidGifts;
    }

    public List<GiftConfigParser.FreeGiftConfigItem> getFreeGifts(){
        return this.freeGifts;
    }

    /**
     * Inserts into the caller's own list before storing it. A first-send gift from the container
     * takes index 0. Without one, in the entertainment template with flower info present, a flower
     * item is put at index 0 unless the list already starts with one. Counts on bound cells are
     * then refreshed and the selection is checked again.
     */
    public void setFreeGifts(List<GiftConfigParser.FreeGiftConfigItem> freeGifts, boolean isRose) {
        if (freeGifts != null) {
            GiftConfigParser.FreeGiftConfigItem itemDefaultFree = CoreFactory.getCore(GiftCore.class).getGiftContainer().getFirstSendGift();
            if(itemDefaultFree != null) {
                freeGifts.add(0, itemDefaultFree);
            } else if(TemplateConfigHolder.getInstance().getTemplateConfig() != null
                    && "entertainment".equals(TemplateConfigHolder.getInstance().getTemplateConfig().businessId)
                    && ICoreManagerBase.getCore(IFlowerCore.class).getFlowerInfo() != null) {
                if ((freeGifts.size() == 0 || (!(freeGifts.get(0) instanceof GiftConfigParser.FolwerFreeGiftConfigItem)))) {
                    GiftConfigParser.FolwerFreeGiftConfigItem flowerGift = new GiftConfigParser.FolwerFreeGiftConfigItem();
                    flowerGift.name = "鲜花";
                    flowerGift.num = ICoreManagerBase.getCore(IFlowerCore.class).getFlowerInfo().getFlowerOwnedNums();
                    // iconPath holds a drawable resource id as text; bindGiftItem parses it back
                    // with Integer.valueOf to load the icon.
                    flowerGift.iconPath = String.valueOf(R.drawable.icon_hua);
                    if (isRose) {
                        flowerGift.iconPath = String.valueOf(R.drawable.icon_hua_rose);
                    }
                    freeGifts.add(0, flowerGift);
                }
            }
            this.freeGifts = freeGifts;
            refreshFreeCounts();
            selectMatchingFreeGift();
        }
    }

    private boolean isFlowerItemMissing(boolean isRose, List<GiftConfigParser.FreeGiftConfigItem> freeGifts) {
        return freeGifts.size() == 0 || 
                (isRose ? (freeGifts.get(1) == null || 
                        !(freeGifts.get(1) instanceof GiftConfigParser.FolwerFreeGiftConfigItem)) : 
                (freeGifts.get(0) instanceof GiftConfigParser.FolwerFreeGiftConfigItem));
    }

    /**
     * Replaces a flower item at index 0, or adds one there if none is present. The gift is
     * reselected if its type matches selectedGiftType. Whether existing pages are rebuilt after
     * notifyDataSetChanged depends on pendingRefreshCount in getItemPosition.
     */
    public void updateFlowerGift(GiftConfigParser.FolwerFreeGiftConfigItem giftItem) {

        if(freeGifts.size() > 0 && freeGifts.get(0) instanceof GiftConfigParser.FolwerFreeGiftConfigItem){
            freeGifts.remove(0);
            freeGifts.add(0,giftItem);
        } else{
            freeGifts.add(0,giftItem);
        }

        if(giftItem.type.intValue() == selectedGiftType) {
            selectGift(giftItem);
        }
        if (!Logger2.isLoggable()) {
            Logger2.debug(this, "xiaoming, addFolwerFreeGiftItemList ");
        }

        notifyDataSetChanged();
    }

    /**
     * Each call with false appends one more placeholder, so two such calls reserve two slots. A
     * call with true removes all of them.
     */
    public void setExtraItemsHidden(boolean hidden) {
        if (hidden) {
            extraItems.clear();
        } else {
            extraItems.add(new PageStat());//不需要传参数,只是做个占位
        }
    }

    /**
     * Keeps the placeholder in step with isClosed(): added when it is true and the list is
     * empty, cleared when it is true. Returns true only when extraItems changed.
     */
    boolean updateRedPacketItem(){
        boolean redPacketItemChanged = false;
        // A placeholder is added only when the list is empty, so repeated calls while red packets
        // are closed do not stack slots.
        if (extraItems.isEmpty() && ICoreManagerBase.getCore(RedPacketCore.class).isClosed()) {
            extraItems.add(new PageStat());
            redPacketItemChanged = true;
        } else if(!extraItems.isEmpty() && !ICoreManagerBase.getCore(RedPacketCore.class).isClosed()) {
            extraItems.clear();
            redPacketItemChanged = true;
        }
       return redPacketItemChanged;
    }

    /**
     * For each live free-gift cell, looks up the cell's gift type in the parser's free-gift table
     * and shows that entry's count. Cells with no table entry keep their text.
     */
    public void refreshFreeCounts(){
        if (!StringUtils.isEmpty(boundViews) && !StringUtils.isEmpty(freeGifts)) {
            for (int i = 0; i < boundViews.size(); i++) {
                View view = boundViews.get(i).get();
                if (view == null) continue;
                GiftViewHolder holder = (GiftViewHolder) view.getTag();
                if (holder == null) continue;

                GiftConfigParser.FreeGiftConfigItem gift = GiftConfigParser.getInstance().getFreeGiftItem(holder.item.type);
                if (gift != null) {
                    holder.countView.setText(String.valueOf(gift.num));
                }
            }
        }
    }

    /**
     * Pushes the flower timer state to every live tracked cell. bindFlowerProgress ignores cells
     * that do not hold the flower item.
     */
    public void updateFlowerProgress(int leftSecs, int flowerOwnedNums, int incSecs, boolean maxly) {
        for (int i = 0; i < boundViews.size(); i++) {
            View view = boundViews.get(i).get();
            if (view != null) {
                bindFlowerProgress(view, leftSecs, flowerOwnedNums, incSecs, maxly);
            }
        }
    }

    /**
     * The holder from createGridItem fills unavailableLayout, not unavailableView, so the first
     * call for a cell looks up its views here. Progress uses integer math: 30 seconds left of a
     * 120-second interval gives 100 - 3000 / 120 = 75. With hasMax set, the bar is set and then
     * hidden.
     */
    private void bindFlowerProgress(View view, int leftSecs, int num, int incsecs, boolean hasMax){
        GiftViewHolder holder = (GiftViewHolder) view.getTag();
        if (holder.item instanceof GiftConfigParser.FolwerFreeGiftConfigItem) {
            if (holder.unavailableView == null) {
                holder.unavailableView = view.findViewById(R.id.rl_free_gift_unavailable);
                holder.countView = (TextView) view.findViewById(R.id.tv_free_gift_count);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_flower_time_left);
            }

            holder.unavailableView.setVisibility(View.GONE);
            holder.countView.setText(String.valueOf(num));
            int progress = 100 - (leftSecs * 100)/incsecs;
            if (!Logger2.isLoggable()) {
                Logger2.debug("xiaoming", "flower progress " + progress);
            }
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setProgress(progress);
            if (hasMax) {
                holder.progressBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Updates only the flower cell's count. countView is looked up on first use because
     * createGridItem does not fill it.
     */
    public void updateFlowerCount(int num) {
        for (int i = 0; i < boundViews.size(); i++) {
            View view = boundViews.get(i).get();
            if (view == null) continue;
            GiftViewHolder holder = (GiftViewHolder) view.getTag();
            if (holder.item instanceof GiftConfigParser.FolwerFreeGiftConfigItem) {
                if (holder.countView == null) {
                    holder.countView = (TextView) view.findViewById(R.id.tv_free_gift_count);
                }
                holder.countView.setText(String.valueOf(num));
                if (!Logger2.isLoggable()) {
                    Logger2.debug("xiaoming", "updateFolwerFreePropsItemNum  num = " + num);
                }
            }
        }
    }

    @Override
    public int getCount() {
        // Ceiling division over all cells. For example, 3 free + 14 paid + 1 placeholder = 18
        // cells at 10 per page gives (18 - 1) / 10 + 1 = 2 pages, and 21 cells give 3 pages. No
        // items give 0 pages.
        int i = (freeGifts.size() + paidGifts.size() + extraItems.size());
        if (i > 0) {
            return (i - 1) / pageSize + 1;
        }
        return 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key object for a page is the page view returned by instantiateItem.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Each call uses up one pending refresh, so only the first pendingRefreshCount pages asked
        // about are dropped and recreated.
        if (pendingRefreshCount > 0) {
            pendingRefreshCount--;
            return POSITION_NONE;
        } else {
            return super.getItemPosition(object);
        }
    }

    /**
     * Only inflates an empty page laid out with the current rows and columns, then registers it by
     * position. Gift cells are added later by loadPageIfNeeded or forceLoadPage.
     */
    public Object instantiateItem(final ViewGroup container, final int position) {
        Logger2.info(this, "xiaoming, init page: %d", position);
        pageContainer = container;
        View view = inflater.inflate(R.layout.gift_link_item_page, null);
        BagLayout pageContentView = (BagLayout) view;
        pageContentView.setRow(rowCount);
        pageContentView.setColumns(columnCount);
        pageContentView.setDivider(0);
        pageViewsByPosition.put(position, new WeakReference<View>(view));
        container.addView(view);

        if (landscape) {
            landscapeViewRefs.add(new WeakReference<View>(view));
        }
        return view;
    }

    /**
     * Fills a page that was never filled. It also refills a page marked as loaded that has no
     * children, such as a page recreated after destroyItem while its loadedPages entry stayed.
     * Positions with no live page view are skipped.
     */
    public void loadPageIfNeeded(int position) {
        Logger2.info(this, "onPageSelected pos="+position);
        if (loadedPages.get(position) == null&& pageViewsByPosition.get(position)!=null) {
            final View view = pageViewsByPosition.get(position).get();
            if (view != null) {
                Logger2.info(this, "onPageSelected selectedPages==null");
                postPageFill(position, view);
            }
        }else if(pageViewsByPosition.get(position)!=null){
            final View view = pageViewsByPosition.get(position).get();
            if (view != null&& ((ViewGroup) view).getChildCount()==0) {
                Logger2.info(this, "onPageSelected selectedPages childCount==0");
                postPageFill(position, view);
            }
        }
    }

    /**
     * Posts a fill for the page regardless of loadedPages, rebuilding all of its cells.
     */
    public void forceLoadPage(int position){
        if (pageViewsByPosition.get(position)!=null) {
            final View view = pageViewsByPosition.get(position).get();
            if (view != null) {
                Logger2.info(this, "forceUpdateCurrentPage");
                postPageFill(position, view);
            }
        }
    }

    /**
     * The page is marked as loaded when the fill is posted, not when it runs, and it stays empty
     * until the handler runs it. The start index is position × pageSize; for example, page 2 at 10
     * per page covers items 20 to 29.
     */
    private void postPageFill(final int position,final View view) {
        if(handler!=null){
            loadedPages.put(position, true);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fillPage((BagLayout) view, position * pageSize, 1);
                }
            },1);
        }

    }

    /**
     * Clears the page and fills it with items startIndex to endIndex - 1. Example with 2 free
     * gifts, 12 paid gifts, 1 placeholder and extraStartIndex 5: page 0 holds free 0–1 at cells
     * 0–1, paid 0–2 at cells 2–4, the placeholder at cell 5 and paid 3–6 at cells 6–9. Page 1
     * holds paid 7–11.
     */
    private void fillPage(BagLayout pageContentView, int startIndex, int loadLimit) {
        int endIndex = startIndex + pageSize;
        Logger2.info(this, "fillPage startIndex=%d,endIndex=%d",startIndex,endIndex);
        pageContentView.removeAllViews();
        int freeSize = freeGifts.size();
            int i = startIndex;
            for (; i < freeSize && i < endIndex; i++) {
                View giftItem = createGridItem(true);
                pageContentView.addView(giftItem);
                bindGiftItem(giftItem, freeGifts.get(i));
                // Only free-gift cells are tracked, so count and flower updates reach only those
                // cells.
                boundViews.add(new WeakReference<View>(giftItem));
            }
            int extraSize = extraItems.size(); //红包extraitem
            int paidSize = paidGifts.size();
            // With fewer gifts than the slot index, the slot moves to just after the last gift.
            // For example, 1 free + 2 paid gives index 3. The lowered value is kept for later
            // fills.
            if (paidSize+freeSize < extraStartIndex){
                extraStartIndex = paidSize+freeSize;
            }
            // Keeps placeholder cells from landing among the free gifts.
            int extraAt = Math.max(extraStartIndex, freeSize);
            for (; i <freeSize + extraSize + paidSize && i < endIndex; i++) {
                if (i>=extraAt&&i<extraAt+extraSize){ //绘制红包list条目
                    View gridItemView = redPacketViewPool.obtain();
                    redPacketViewPool.reset();
                    pageContentView.addView(gridItemView);
                }else {
                    View gridItemView = createGridItem(false);
                    pageContentView.addView(gridItemView);
                    int index = 0;
                    // Paid cells before the placeholder range are shifted by freeSize only. Cells
                    // after it are also shifted by extraSize.
                    if(i<extraAt){
                        index = i - freeSize;
                    }else if (i>=extraAt+extraSize){
                        index = i - freeSize - extraSize;
                    }
                    if (index < paidSize&&index < paidGifts.size()) {
                        bindGiftItem(gridItemView, paidGifts.get(index));
                    }
                }
            }
    }

    /**
     * Builds one cell and caches its subviews in a new holder. countView is left unset;
     * bindGiftItem and the flower methods look it up on demand.
     */
    private View createGridItem(boolean isFree) {
        View view = inflater.inflate(R.layout.gift_link_grid_item, null);

        GiftViewHolder holder = new GiftViewHolder();
        holder.nameView = (TextView) view.findViewById(R.id.tv_gift_name);
        holder.priceView = (TextView) view.findViewById(R.id.tv_gift_price);
        holder.iconView = (RecycleImageView) view.findViewById(R.id.iv_gift_icon);
        holder.selectedTagView = (ImageView) view.findViewById(R.id.iv_selected_tag);
        holder.freeTagView = (TextView) view.findViewById(R.id.iv_free_tag);
        holder.progressBar = (ProgressBar) view.findViewById(R.id.pb_flower_time_left);
        holder.unavailableLayout = view.findViewById(R.id.rl_free_gift_unavailable);
        holder.activityBadge = (ImageView) view.findViewById(R.id.jiaobiao_huodong);
        holder.bigGifBadge = (ImageView) view.findViewById(R.id.jiaobiao_bigGif);
        holder.weekStarBadge = (ImageView) view.findViewById(R.id.week_star_new_jiaobiao);
        holder.argiftBadge = (ImageView) view.findViewById(R.id.jiaobiao_argift);

        view.setTag(holder);
        view.setOnClickListener(this);
        return view;
    }

    @SuppressLint("NewApi")
    private void bindGiftItem(View view, final GiftConfigItemBase gift) {
        if (gift == null) return;

        GiftViewHolder holder = (GiftViewHolder) view.getTag();
        if (holder.item != gift) {
            if (gift instanceof GiftConfigParser.PaidGiftConfigItem) {
                if (((GiftConfigParser.PaidGiftConfigItem) gift).isBig) {
                    holder.bigGifBadge.setVisibility(View.VISIBLE);
                } else {
                    holder.bigGifBadge.setVisibility(View.GONE);
                }
                holder.nameView.setText(gift.name);
                // The price is stored in hundredths; for example, 1500 is formatted as 15.0.
                holder.priceView.setText(context.getString(R.string.str_gift_price_format, ((GiftConfigParser.PaidGiftConfigItem) gift).price.intValue() * 1.0f /100));
                holder.freeTagView.setVisibility(View.GONE);
                holder.progressBar.setVisibility(View.GONE);
                holder.activityBadge.setVisibility(View.GONE);
                if (gift.type != null && GiftConfigParser.getInstance().hasVrGift(gift.type)) {
                    holder.argiftBadge.setVisibility(View.VISIBLE);
                }else {
                    holder.argiftBadge.setVisibility(View.GONE);
                }
            } else if (gift instanceof GiftConfigParser.FreeGiftConfigItem) {
                final GiftConfigParser.FreeGiftConfigItem freeGift = (GiftConfigParser.FreeGiftConfigItem) gift;
                if (freeGift instanceof GiftConfigParser.FolwerFreeGiftConfigItem) {
                    holder.unavailableLayout.setVisibility(View.GONE);
                    holder.activityBadge.setVisibility(View.GONE);
                    FlowerInfo flowerInfo = CoreFactory.getCore(IFlowerCore.class).getFlowerInfo();
                    // calculate() is called before the counts and timer are read, and the gift's
                    // num is overwritten with the owned count.
                    flowerInfo.calculate();
                    freeGift.num = flowerInfo.getFlowerOwnedNums();
                    // The timer bar is hidden at the maximum count, or when the increased-seconds
                    // value is -1.
                    if (flowerInfo.hasMaxOwnerNums() || flowerInfo.getHasIncreasedSecs() == -1) {
                        holder.progressBar.setVisibility(View.GONE);
                    } else {
                        holder.progressBar.setVisibility(View.VISIBLE);
                        holder.progressBar.setProgress(100 - (flowerInfo.getFlowerRemainedSecs() * 100) / flowerInfo.getFlowerIncInterval());
                        bindFlowerProgress(view, flowerInfo.getFlowerRemainedSecs(), flowerInfo.getFlowerOwnedNums(), flowerInfo.getFlowerIncInterval(), flowerInfo.hasMaxOwnerNums());
                    }
                } else {
                    holder.progressBar.setVisibility(View.GONE);
                    holder.activityBadge.setVisibility(View.GONE);
                }

                // A free gift without a name takes its name, icon path and price from the parser's
                // table. This writes into the shared gift object itself.
                if (freeGift.name == null) {
                    GiftConfigItemBase itemBase = GiftConfigParser.getInstance().getGiftItem(freeGift.type);
                    if (itemBase != null) {
                        gift.name = itemBase.name;
                        gift.iconPath = itemBase.iconPath;
                        if (itemBase instanceof GiftConfigParser.FreeGiftConfigItem) {
                            freeGift.price = ((GiftConfigParser.FreeGiftConfigItem) itemBase).price;
                        }
                    }
                }

                holder.countView = (TextView) view.findViewById(R.id.tv_free_gift_count);
                holder.countView.setVisibility(View.VISIBLE);
                holder.nameView.setText(gift.name);
                holder.countView.setText(String.valueOf(freeGift.num));
                if (!Logger2.isLoggable()) {
                    Logger2.debug(this, "freeGiftCountView num = " + freeGift.num);
                }
                // The count badge background changes at 10: a count of 9 uses dian_normal and 10
                // uses dian1.
                if (freeGift.num.intValue() < 10) {
                    holder.countView.setBackgroundResource(com.garvato.liveapi.R.drawable.dian_normal);
                } else {
                    holder.countView.setBackgroundResource(com.garvato.liveapi.R.drawable.dian1);
                }
                // A zero price leaves the tag text as it was, but the tag is made visible either
                // way.
                if (freeGift.price.intValue() != 0) {
                    holder.freeTagView.setText(context.getString(R.string.str_gift_price_format, ((GiftConfigParser.FreeGiftConfigItem) gift).price.intValue() *1.0f/100));
                }
                holder.freeTagView.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.INVISIBLE);
            }
            // Flower and bowknot items load their icon from a resource id.
            if (gift instanceof GiftConfigParser.FolwerFreeGiftConfigItem) {
                if (WeekStarController.isGiftInWeekStarList(gift.type)) {
                    holder.weekStarBadge.setVisibility(View.VISIBLE);
                }
                else {
                    holder.weekStarBadge.setVisibility(View.GONE);
                }
                ImageLoader.load(Integer.valueOf(gift.iconPath), holder.iconView, ImageOptions.getDefault());
            } else if (gift instanceof GiftConfigParser.BowknotFreeGiftConfigItem) {
                if (WeekStarController.isGiftInWeekStarList(gift.type)) {
                    holder.weekStarBadge.setVisibility(View.VISIBLE);
                }
                else {
                    holder.weekStarBadge.setVisibility(View.GONE);
                }
                ImageLoader.load(Integer.valueOf(gift.iconPath), holder.iconView, ImageOptions.getDefault());
            } else {
                if (WeekStarController.isGiftInWeekStarList(gift.type)) {
                    holder.weekStarBadge.setVisibility(View.VISIBLE);
                }
                else {
                    holder.weekStarBadge.setVisibility(View.GONE);
                }
                final ImageOptions imageOptions = ImageOptions.getDefault();
                final String iconPath = gift.iconPath;
                BitmapDrawable drawable = ImageLoader.loadDrawable(iconPath, imageOptions);
                if (drawable != null) {
                    holder.iconView.setImageDrawable(drawable);
                } else {
                    ImageLoader.load(R.drawable.ic_default_gift, holder.iconView, ImageOptions.getDefault());
                    ImageLoader.loadBitmap(AppConfig.getInstance().getContext(), iconPath,
                            new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onError(Exception e) {
                                }

                                @Override
                                public void onSuccess(Bitmap bitmap) {
                                    if (bitmap != null) {
                                        BitmapDrawable drawable = new BitmapDrawable(AppConfig.getInstance().getContext().getResources(), bitmap);
                                        holder.iconView.setImageDrawable(drawable);
                                        ImageLoader.cacheDrawable(iconPath, drawable, imageOptions);
                                    }
                                }
                            });
                }
            }
            // Recorded only after binding, so a later call with the same object skips the visual
            // work.
            holder.item = gift;
        }

        // A cell is marked as selected only when both getType() and the type field match the
        // current selection.
        if (selectedGift != null && holder.item.getType() == selectedGift.getType()
        		&&holder.item.type.equals(selectedGift.type)) {
            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "setViewSelected gift: %s", holder.item.name);
            }
            markSelected(view);
            selectedView = view;
        }
        // The last cell bound with this type wins, so defaultView points to the latest such cell.
        if(lastSentGiftType==gift.type){
        	defaultView = view;
        }
    }

    /**
     * Only records the gift and tells the listener. Which cell shows the tag is handled by onClick
     * and bindGiftItem.
     */
    private void selectGift(GiftConfigItemBase gift) {
        if (!Logger2.isLoggable()) {
            Logger2.debug(this, "select gift: %s", gift.name);
        }

        if (!landscape) {
        }

        selectedGift = gift;
        if (selectedListener != null) {
            selectedListener.onGiftSelected(gift);
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Logger2.info(this, "xiaoming, destroyItem position = " + position);
        container.removeView((View) object);
        removeDeadViews();
    }

    private void removeDeadViews() {
        if (boundViews != null && boundViews.size() > 0) {
            Iterator<WeakReference<View>> it = boundViews.iterator();
            while (it.hasNext()) {
                WeakReference<View> viewWeakReference = it.next();
                if (viewWeakReference.get() == null) {
                    it.remove();
                }
            }
        }
    }

    public void clearLoadedPages(){
        loadedPages.clear();
    }


    public GiftConfigItemBase getSelectedGift() {
        return selectedGift;
    }

    @Override
    public void onClick(View v) {
        GiftViewHolder holder = (GiftViewHolder) v.getTag();
        if (holder == null || holder.item == null) return;

        if (selectedView != v) {
            selectGift(holder.item);

            markSelected(v);

            if (selectedView != null) {
                unmarkSelected(selectedView);
            }
            selectedView = v;
        }
    }

    private void markSelected(View v) {
        GiftViewHolder holder = (GiftViewHolder) v.getTag();
        if (holder == null) return;
        // The selected flag makes repeated marking or unmarking do nothing.
        if (!holder.selected) {
            holder.selectedTagView.setVisibility(View.VISIBLE);
            holder.selected = true;
        }
    }

    private void unmarkSelected(View v) {
        GiftViewHolder holder = (GiftViewHolder) v.getTag();
        if (holder == null) return;
        if (holder.selected) {
            holder.selectedTagView.setVisibility(View.GONE);
            holder.selected = false;
        }
    }

    private void playGif(GiftViewHolder holder) {
        ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
        layoutParams.width = gifImageSize;
        layoutParams.height = gifImageSize;
        ImageLoader.loadGif(holder.iconView, holder.item.gifPath, holder.iconView.getDrawable());
        Logger2.info(this, "xiaoming, playGif url = " + holder.item.gifPath);
    }

    private void showStaticIcon(GiftViewHolder holder) {
        Drawable drawable = holder.iconView.getDrawable();
        if (drawable instanceof GifDrawable) {
            ((GifDrawable) drawable).stop();
            ((GifDrawable) drawable).recycle();
        }
        ViewGroup.LayoutParams layoutParams = holder.iconView.getLayoutParams();
        layoutParams.width = imageSize;
        layoutParams.height = imageSize;
        ImageLoader.loadWithPlaceholder(holder.item.iconPath, holder.iconView, ImageOptions.getDefault(), R.drawable.ic_default_gift);
    }

    public int getPageIndex(int itemIndex) {
        // Example: item 23 is on page 2 at 10 cells per page, and on page 3 at 7 cells per page.
        return itemIndex / pageSize;
    }

    public int getRowIndex(int itemIndex) {
        // Counts rows across all pages, not within one page. For example, item 23 with 5 columns
        // is row 4.
        return itemIndex / columnCount;
    }

    /**
     * Returns the page of a paid gift, taking its item position as freeSize + its index. For
     * example, 3 free gifts and paid index 8 give item 11, which is page 1 at 10 per page. Returns
     * null when no paid gift matches.
     */
    public Integer getLastSentPage() {
    	if(selectedGift != null) {
    		for (int i = 0; i < paidGifts.size(); i++) {
    			GiftConfigParser.PaidGiftConfigItem giftConfigItem = paidGifts.get(i);
    			// Both the type field and getType() must match the current selection.
    			if (giftConfigItem.type.equals(selectedGift.type) &&
    					giftConfigItem.getType() == selectedGift.getType()) {
    				if(!Logger2.isLoggable()) {
    					Logger2.debug(this, "last sent gift found, name: " + giftConfigItem.name+", position: " + (freeGifts.size()+i));
    				}
    				return getPageIndex(freeGifts.size()+i);
    			}
    		}
    	}
    	else{
	    	for (int i = 0; i < paidGifts.size(); i++) {
	            GiftConfigParser.PaidGiftConfigItem giftConfigItem = paidGifts.get(i);
	            if (giftConfigItem.type.equals(lastSentGiftType)) {
	            	if(!Logger2.isLoggable()) {
	                	Logger2.debug(this, "last sent gift found, name: " + giftConfigItem.name+", position: " + (freeGifts.size()+i));
	            	}
	            	
	            	// With no selection, the first paid gift of lastSentGiftType becomes
	            	// selectedGift directly, without a listener callback.
	            	selectedGift = giftConfigItem;	            	
	            	return getPageIndex(freeGifts.size()+i);
	            }
	        }
    	}
        return null;
    }

    public interface OnGiftClickListener {
        void onGiftClick(GiftConfigItemBase gift);
    }

    /**
     * Called from selectGift for every selection, and again from dispatchSelectedFreeGift for free
     * gifts.
     */
    public interface OnGiftSelectedListener {
        void onGiftSelected(GiftConfigItemBase gift);
    }
}
