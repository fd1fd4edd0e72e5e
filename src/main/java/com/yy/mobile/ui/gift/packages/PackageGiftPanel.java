/*
 * Shows bag gifts as a paged grid inside a ScrollLayout: five columns by two rows normally, or
 * seven by one in wide mode. setItems resets all state, counts pages, inflates one BagLayout page
 * per page and fills it with item views, then refreshes counts and reselects the gift type saved
 * for the current user, falling back to the first item. Each item view carries a GiftViewHolder
 * tag, and the panel is the click listener for every item view. A click or reselection saves the
 * gift type, notifies IPackageClient listeners and may show a toast. updateItems,
 * refreshItemCounts and refreshCountDown repaint existing views from GiftConfigParser and GiftCore
 * state without rebuilding pages, so setScrollLayout must be called before setItems.
 */
package com.yy.mobile.ui.gift.packages;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.gift.widget.BagLayout;
import com.yy.mobile.ui.gift.widget.CircleProgressBar;
import com.yy.mobile.ui.gift.widget.ScrollLayout;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftConfigParser.BowknotFreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.FolwerFreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.FreeGiftConfigItem;
import com.garvato.core.gift.GiftConfigParser.FreeGiftConfigItem.Business;
import com.garvato.core.gift.GiftCore;
import com.garvato.liveapi.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageGiftPanel implements View.OnClickListener {
    /**
     * Grid sizes per page are instance constants: normal mode gives 5 * 2 = 10 items per page,
     * wide mode gives 7 * 1 = 7.
     */
    public final int COLUMNS_NORMAL = 5;
    public final int COLUMNS_WIDE = 7;
    public final int ROWS_NORMAL = 2;
    public final int ROWS_WIDE = 1;
    private static final String GIFT_ID_PREF_KEY = "BAG_GIFT_ID";
    private Context context;
    private LayoutInflater inflater;
    private ScrollLayout scrollLayout;
    private int rowCount = ROWS_NORMAL; // 默认普通模式
    private int columnCount = COLUMNS_NORMAL; // 默认普通模式
    /**
     * Starts at the normal-mode value of 10; applyLayoutMode recomputes it whenever the mode
     * changes.
     */
    private int itemsPerPage = columnCount * rowCount;
    private int pageCount = 0;
    private boolean isWideLayout = false;

    /**
     * Page index to inflated page, filled by createPages; the ScrollLayout also holds each page
     * once it is added.
     */
    private Map<Integer, WeakReference<View>> pageViews = new HashMap<Integer, WeakReference<View>>();
    /**
     * Item views in item order across all pages, appended by fillPage; the refresh loops find each
     * view's data through its tag, not its position here.
     */
    private List<WeakReference<View>> itemViews = new ArrayList<WeakReference<View>>();

    /**
     * Marks pages that have been shown; page 0 is marked as soon as pages are created.
     */
    Map<Integer, Boolean> pageSelected = new HashMap<Integer, Boolean>();
    /**
     * The view whose selected tag is visible, so a click on another view can hide it.
     */
    private View selectedView;
    private GiftConfigItemBase selectedGift;
    private List<GiftConfigParser.FreeGiftConfigItem> items = new ArrayList<GiftConfigParser.FreeGiftConfigItem>();

    public PackageGiftPanel(Context context, boolean isWideMode) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;

        // Sets rows, columns and itemsPerPage before any page is built, since setItems divides by
        // itemsPerPage.
        applyLayoutMode(isWideMode);
    }

    public void setScrollLayout(ScrollLayout v) {
        this.scrollLayout = v;
    }

    public int getPageCount() {
        return pageCount;
    }

    /**
     * 设置布局模式，默认普通模式
     */
    private void applyLayoutMode(boolean isWideMode) {
        if (isWideMode) {
            rowCount = ROWS_WIDE;
            columnCount = COLUMNS_WIDE;
        } else {
            rowCount = ROWS_NORMAL;
            columnCount = COLUMNS_NORMAL;
        }

        itemsPerPage = columnCount * rowCount;
        isWideLayout = isWideMode;
    }

    /**
     * Only changes the grid geometry; pages already built keep their layout until the next
     * setItems.
     */
    public void setWideLayout(boolean isWide) {
        applyLayoutMode(isWide);
    }

    public List<GiftConfigParser.FreeGiftConfigItem> getItems() {
        return items;
    }

    /**
     * important 更新道具物品数据
     */
    public void setItems(List<GiftConfigParser.FreeGiftConfigItem> list) {
        // A null list is ignored and the current pages stay as they are.
        if (list == null) {
            return;
        }

        // Must run before the assignment, because clearAll replaces items with an empty list and
        // removes every page view.
        clearAll();
        items = list;
        // Pages round up: 11 items at 10 per page give 1, then 2. An empty list gives no pages.
        pageCount = 0;
        if (items.size() > 0) {
            pageCount = items.size() / itemsPerPage;
            if (itemsPerPage * pageCount < items.size()) {
                pageCount++;
            }
        }
        // Relies on scrollLayout being set; each page is added to it without a null check.
        createPages(pageCount);
        refreshItemCounts();
        // Runs after the pages exist, because it searches the item views that fillPage created.
        selectSavedGift();
    }

    // 首刷礼物屏蔽
    private List<GiftConfigParser.FreeGiftConfigItem> filterOutFirstSend(List<GiftConfigParser.FreeGiftConfigItem> items) {
        // Returns a new list without first_send items, keeping order; null input gives null. Only
        // updateItems filters this way, setItems does not.
        List<GiftConfigParser.FreeGiftConfigItem> ret = null;
        if (items == null) {
            ret = null;
        } else {
            ret = new ArrayList<GiftConfigParser.FreeGiftConfigItem>();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).business != GiftConfigParser.FreeGiftConfigItem.Business.first_send) {
                    ret.add(items.get(i));
                }
            }
        }

        return ret;
    }

    /**
     * 默认选择上次选择的礼品
     */
    private void selectSavedGift() {
        if (items == null || items.size() == 0) {
            return;
        }

        // Reads the gift type that selectGift stored for this user id under BAG_GIFT_ID.
        int selectedGiftType = PreferenceUtil.getInstance(LoginUtil.getUid()).getInt(GIFT_ID_PREF_KEY);
        boolean isSelectedGiftFound = false;
        for (GiftConfigParser.FreeGiftConfigItem item : items) {
            if (item.type == selectedGiftType) {
                isSelectedGiftFound = true;
                break;
            }
        }

        // If the saved type is not in the list, for example after the item ran out, the first item
        // is selected instead.
        if (!isSelectedGiftFound) {
            selectedGiftType = items.get(0).type;
        }
        // The first view showing the chosen type gets the tag; selectGift runs with isClicked
        // false so no toast appears, and selectedView is set so a later click can hide this tag.
        for (int i = 0; i < itemViews.size(); i++) {
            WeakReference<View> weak = itemViews.get(i);
            if (weak == null) {
                continue;
            }
            View view = weak.get();
            if (view == null) {
                continue;
            }
            GiftViewHolder holder = (GiftViewHolder) view.getTag();
            if (holder == null || holder.gift == null) {
                continue;
            }
            if (holder.gift.type == selectedGiftType) {
                showSelectedTag(view);
                selectGift(holder.gift, false);
                selectedView = view;
                return;
            }
        }
    }

    /**
     * 清除所有的数据
     */
    private void clearAll() {
        // Resets data, page and item references and the selected gift; with scrollLayout set, its
        // page views are removed too.
        items = new ArrayList<GiftConfigParser.FreeGiftConfigItem>();
        itemViews.clear();
        pageViews.clear();
        pageSelected.clear();

        if (scrollLayout != null) {
            scrollLayout.removeAllViews();
        }

        selectedGift = null;
    }

    /**
     * 仅仅只是更新数据，不需要请求服务接口
     */
    public void updateItems(List<GiftConfigParser.FreeGiftConfigItem> list) {
        // Replaces the data but rebuilds no pages, so views keep their gifts and only counts and
        // availability are repainted.
        items = filterOutFirstSend(list);
        refreshItemCounts();
    }

    /**
     * refresh count and availability for every free gift view in the list
     */
    public void refreshItemCounts() {

        // Nothing to repaint when no views have been built or there is no data.
        if (StringUtils.isEmpty(itemViews) || StringUtils.isEmpty(items)) {
            return;
        }

        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i).get();
            if (view == null) {
                continue;
            }
            GiftViewHolder holder = (GiftViewHolder) view.getTag();
            if (holder == null) {
                continue;
            }
            // Reads the current state for the view's gift type from the GiftConfigParser
            // singleton, not from the items list.
            FreeGiftConfigItem curItem = GiftConfigParser.getInstance().getFreeGiftItem(holder.gift.type);
            if (curItem == null) {
                continue;
            }

            // 不可用时置灰
            if (!curItem.isAvaliable) {
                // Unavailable items fade to 20% opacity; available ones return to full opacity.
                holder.rootView.animate().alpha(0.2f);
            } else {
                holder.rootView.animate().alpha(1f);
            }
            // Counts 1 to 9 use the dian_normal badge and 10 or more use dian1; a count of zero or
            // less keeps the old text and is only logged.
            if (curItem.num > 0) {
                holder.countView.setText(String.valueOf(curItem.num));
                if (curItem.num < 10) {
                    holder.countView.setBackgroundResource(R.drawable.dian_normal);
                } else {
                    holder.countView.setBackgroundResource(R.drawable.dian1);
                }
            } else {
                if (!Logger2.isDisabled()) {
                    Logger2.log(this, "[updateFreePropsItemNum] error freeGiftCountView num = " + curItem.num);
                }
            }

        }
    }

    /**
     * refresh count down time for every item in the free gift list
     */
    public void refreshCountDown(int userCountDown) {
        // Passes the same user countdown to every live item view; updateCountdownView skips flower
        // and bowknot items.
        for (int i = 0; i < itemViews.size(); i++) {
            View view = itemViews.get(i).get();
            if (view == null)
                continue;
            updateCountdownView(view, userCountDown);
        }
    }

    /**
     * 抽离出page视图的变化
     */
    public void onPageSelected(int currentPosition) {
        if (!Logger2.isDisabled()) {
            Logger2.log(this, "onPageSelected pos=" + currentPosition);
        }

        // Listeners are told the page index before the page is marked as shown.
        ICoreManagerBase.notifyClients(IPackageClient.class, "onPageSelected", currentPosition);
        // Only pages that createPages built are marked, so an index outside the page range is
        // ignored.
        if (pageViews != null
                && pageViews.get(currentPosition) != null) {
            pageSelected.put(currentPosition, true);
        }
    }

    /**
     * 每页固定数量个填充
     */
    private void createPages(int count) {
        for (int i = 0; i < count; i++) {
            View page = inflater.inflate(com.duowan.mobile.entlive.R.layout.gift_link_item_page, null);
            // The page layout root is a BagLayout, which receives this panel's row and column
            // counts.
            BagLayout grid = (BagLayout) page;
            grid.setRow(rowCount);
            grid.setColumns(columnCount);
            grid.setDivider(0);
            pageViews.put(i,
                    new WeakReference<View>(page));
            scrollLayout.addView(page);
            // Each page starts at i * itemsPerPage; in normal mode page 1 starts at item 10.
            fillPage((BagLayout) pageViews.get(i).get(), i * itemsPerPage, 1);
        }

        // 默认会显示第一页
        pageSelected.put(0, true);
    }

    private void fillPage(final BagLayout grid, final int startPos, int count) {
        // endPos is exclusive; with 11 items and 10 per page, page 1 gets only item 10 because the
        // loop also stops at the list size.
        int endPos = startPos + itemsPerPage;
        if (!Logger2.isDisabled()) {
            Logger2.log(this, "fillPage startIndex=%d,endIndex=%d",
                    startPos, endPos);
        }

        grid.removeAllViews();
        int size = items.size();
        for (int i = startPos; i < size && i < endPos; i++) {
            View itemView = createItemView(true);
            if (i == 0) {
                decorateView(itemView, items.get(i), true);
            } else {
                decorateView(itemView, items.get(i), false);
            }
            // Views are appended in item order, so itemViews spans all pages in sequence.
            itemViews.add(new WeakReference<View>(itemView));
            grid.addView(itemView);
        }
    }

    /**
     * 重新选择之前的礼物,不弹出提示
     */
    public void reselectCurrent() {
        // Re-saves the selection and notifies listeners again without a toast; a null selection
        // fails the instanceof test and does nothing.
        if (selectedGift instanceof FreeGiftConfigItem) {
            selectGift(selectedGift, false);
        }
    }

    /**
     * ui change after select one free gift.
     *
     * @param gift free gift choosed to select
     */
    private void selectGift(GiftConfigItemBase gift, boolean isClicked) {
        if (!Logger2.isDisabled()) {
            Logger2.log(this, "select gift: %s", gift.name);
        }

        // This per-user value is what selectSavedGift reads after the next setItems.
        PreferenceUtil.getInstance(LoginUtil.getUid()).putInt(GIFT_ID_PREF_KEY, gift.type);

        if (!isWideLayout) {
        }

        selectedGift = gift;
        // Listeners get the gift object itself.
        ICoreManagerBase.notifyClients(IPackageClient.class, "onPackageGiftSelect", gift);

        // The cast assumes a FreeGiftConfigItem; the callers pass gifts taken from the items list.
        FreeGiftConfigItem cur = (FreeGiftConfigItem) gift;
        // First-charge gifts show the tip only when available and clicked; other gifts show their
        // freeze message only when clicked, unavailable and the message is not empty.
        if (cur.business == Business.first_charge) {
            if (cur.isAvaliable && isClicked) {
                Toast.makeText(context, context.getString(com.duowan.mobile.entlive.R.string.free_gift_fc_tip),
                        Toast.LENGTH_LONG).show();
            }
        } else if (isClicked && !cur.isAvaliable
                && !StringUtil.isEmpty(cur.freezeMsg)) {
            Toast.makeText(context, cur.freezeMsg, Toast.LENGTH_LONG).show();
        }
    }

    private void showSelectedTag(View view) {
        GiftViewHolder holder = (GiftViewHolder) view.getTag();
        // The selected flag keeps repeated calls from toggling the tag again.
        if (holder != null && !holder.selected) {
            holder.selectedTagView.setVisibility(View.VISIBLE);
            holder.selected = true;
        }
    }

    private void hideSelectedTag(View view) {
        GiftViewHolder holder = (GiftViewHolder) view.getTag();

        if (holder != null && holder.selected) {
            // INVISIBLE rather than GONE keeps the item's layout size unchanged.
            holder.selectedTagView.setVisibility(View.INVISIBLE);
            holder.selected = false;
        }
    }

    public GiftConfigItemBase getSelectedGift() {
        return selectedGift;
    }

    @Override
    public void onClick(View view) {

        GiftViewHolder holder = (GiftViewHolder) view.getTag();
        if (holder == null || holder.gift == null) {
            return;
        }

        // Listeners hear every click, including a repeat click on the already selected view.
        ICoreManagerBase.notifyClients(IPackageClient.class, "onPackageGiftClick", holder.gift);

        // A repeat click changes nothing more; otherwise the new tag is shown before the previous
        // view's tag is hidden.
        if (selectedView != view) {
            selectGift(holder.gift, true);
            showSelectedTag(view);
            if (selectedView != null) {
                hideSelectedTag(selectedView);
            }
            selectedView = view;
        }

    }

    @SuppressLint("NewApi")
    private void decorateView(View view, GiftConfigItemBase gift, boolean isFirst) {
        if (gift == null) {
            return;
        }

        // The holder comes from createItemView; a view without one would fail here.
        GiftViewHolder holder = (GiftViewHolder) view.getTag();
        // Compares by reference: when the view already shows this exact object, only the selection
        // check below runs.
        boolean giftDiffers = holder.gift != gift;
        if (giftDiffers) {
            // --- 设置名称和计数等
            if (gift instanceof FreeGiftConfigItem) {
                FreeGiftConfigItem fullItem = (FreeGiftConfigItem) gift;
                // Flower items keep their progress bar and badge and get no countdown here.
                if (!(gift instanceof FolwerFreeGiftConfigItem)) {
                    // 普通道具
                    holder.flowerProgress.setVisibility(View.GONE);
                    holder.flowerBadge.setVisibility(View.GONE);

                    GiftCore mGiftCore = CoreFactory.
                            getCore(GiftCore.class);
                    // Set early because updateCountdownView reads the gift from the holder.
                    holder.gift = gift;
                    updateCountdownView(view, mGiftCore.getGiftContainer().getFreeGiftCountDown());
                }

                // take name, icon and price from the full gift library if it knows this type
                GiftConfigItemBase item = GiftConfigParser.getInstance().getGiftItem(fullItem.type);
                if (item != null) {
                    // Writes the library's name and icon into the gift object itself, so the items
                    // list sees the change too.
                    gift.name = item.name;
                    gift.iconPath = item.iconPath;
                    if (item instanceof FreeGiftConfigItem) {
                        FreeGiftConfigItem freeItem = (FreeGiftConfigItem) item;
                        fullItem.price = freeItem.price;
                    }
                }

                // countView is bound only here, so refreshItemCounts depends on this step having
                // run for the view.
                holder.countView = (TextView) view
                        .findViewById(com.duowan.mobile.entlive.R.id.tv_free_gift_count);
                holder.countView.setVisibility(View.VISIBLE);
                holder.nameView.setText(gift.name);
                holder.countView.setText(String.valueOf(fullItem.num));
                if (fullItem.num > 0) {
                    holder.countView.setText(String.valueOf(fullItem.num));
                    if (fullItem.num < 10) {
                        holder.countView
                                .setBackgroundResource(R.drawable.dian_normal);
                    } else {
                        holder.countView
                                .setBackgroundResource(R.drawable.dian1);
                    }
                } else {
                    if (!Logger2.isDisabled()) {
                        Logger2.log(this, "[decorateView]"
                                + "error freeGiftCountView num = "
                                + fullItem.num);
                    }
                }
                // First-charge gifts show a fixed tag; others show the price in hundredths, so a
                // price of 150 is formatted as 1.5, and a price of 0 leaves the tag text
                // unchanged.
                if (fullItem.business == Business.first_charge) {
                    holder.freeTagView.setText(context.getString(com.duowan.mobile.entlive.R.string.free_gift_fc_tag));
                } else {
                    if (fullItem.price != 0) {
                        holder.freeTagView.setText(context.getString(
                                com.duowan.mobile.entlive.R.string.str_gift_price_format,
                                (float) (((FreeGiftConfigItem) gift).price) / 100f));
                    }
                }
                holder.freeTagView.setVisibility(View.VISIBLE);
                holder.priceView.setVisibility(View.INVISIBLE);
            }

            // icon; the selected status is set below
            if (gift instanceof BowknotFreeGiftConfigItem) {
                ImageLoader.loadImage(StringUtil.toImagePath(gift.iconPath),
                        holder.iconView, ImageOptions.defaultOptions());
            } else {
                ImageOptions imageOptions = ImageOptions.defaultOptions();
                final String iconPath = gift.iconPath;
                final BitmapDrawable giftIcon = ImageLoader.getCachedDrawable(iconPath,
                        imageOptions);
                if (giftIcon != null) {
                    holder.iconView.setImageDrawable(giftIcon);
                } else {
                    // Shows the default gift icon while the real bitmap loads in the background.
                    ImageLoader.loadImage(com.duowan.mobile.entlive.R.drawable.ic_default_gift,
                            holder.iconView, ImageOptions.defaultOptions());
                    ImageLoader.loadBitmap(AppConfig.getInstance().getAppContext(),
                            iconPath, new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onError(Exception ex) {
                                }

                                @Override
                                public void onLoaded(Bitmap bm) {
                                    // A null bitmap or an error leaves the placeholder; a loaded
                                    // bitmap replaces it and is cached under the same path and
                                    // options for the next view.
                                    if (bm != null) {
                                        BitmapDrawable loadedDrawable = new BitmapDrawable(
                                                AppConfig.getInstance().getAppContext().getResources(),
                                                bm);
                                        holder.iconView
                                                .setImageDrawable(loadedDrawable);
                                        ImageLoader.cacheDrawable(
                                                iconPath, loadedDrawable,
                                                imageOptions);
                                    }
                                }
                            });
                }
            }

            holder.gift = gift;
        }

        // A view that already shows the selected gift's type gets the tag and becomes
        // selectedView, so rebuilt pages keep the selection visible.
        if (selectedGift != null
                && holder.gift.getType() == selectedGift.getType()
                && holder.gift.type.equals(selectedGift.type)) {
            if (!Logger2.isDisabled()) {
                Logger2.log(this, "setViewSelected gift: %s", holder.gift.name);
            }
            showSelectedTag(view);
            selectedView = view;
        }
    }

    /**
     * update count down time of a view, except for flower and bowknot gifts
     */
    private void updateCountdownView(View curView, int userCountDown) {
        GiftViewHolder holder = (GiftViewHolder) curView.getTag();

        // Flower and bowknot items never show this countdown.
        if (holder.gift instanceof FolwerFreeGiftConfigItem
                || holder.gift instanceof BowknotFreeGiftConfigItem) {
            return;
        }

        // The countdown views are looked up once and kept in the holder.
        if (holder.countdownLayout == null) {
            holder.countdownLayout = curView.findViewById(com.duowan.mobile.entlive.R.id.rl_free_gift_unavailable);
            holder.progressView = (CircleProgressBar) curView.findViewById(com.duowan.mobile.entlive.R.id.pb_time_left);
            holder.timeLeftView = (TextView) curView.findViewById(com.duowan.mobile.entlive.R.id.tv_time_left);
        }

        // Elapsed time is maxCountDown - userCountDown. With max 300, user 250 and an item
        // countdown of 120, elapsed is 50, so 70s remain and the ring shows 100 - 50 * 100 / 120 =
        // 59.
        if (userCountDown > 0) {
            if (holder.gift instanceof FreeGiftConfigItem) {
                FreeGiftConfigItem curItem = (FreeGiftConfigItem) holder.gift;
                if (ICoreManagerBase
                        .getCore(GiftCore.class).getGiftContainer() == null) {
                    return;
                }
                if (ICoreManagerBase
                        .getCore(GiftCore.class).getGiftContainer() != null
                        && ICoreManagerBase
                        .getCore(GiftCore.class).getGiftContainer().getMaxCountDown() - userCountDown >= curItem.countDown) {
                    // ready for using
                    curItem.isCountDown = true;
                    // Zeroing the item's countdown makes later calls treat it as ready while
                    // elapsed time is not negative.
                    curItem.countDown = 0;
                    holder.countdownLayout.setVisibility(View.INVISIBLE);
                    holder.progressView.setProgress(0);
                    holder.timeLeftView.setText("0s");
                } else {
                    curItem.isCountDown = false;
                    int cur = userCountDown - (ICoreManagerBase
                            .getCore(GiftCore.class).getGiftContainer().getMaxCountDown() - curItem.countDown);
                    holder.countdownLayout.setVisibility(View.VISIBLE);
                    // Skips the progress update when the item countdown is not positive, avoiding
                    // division by zero.
                    if (curItem.countDown > 0) {
                        int percent = (ICoreManagerBase
                                .getCore(GiftCore.class).getGiftContainer().getMaxCountDown() - userCountDown)
                                * 100
                                / curItem.countDown;
                        holder.progressView.setProgress(100 - percent);
                    }
                    holder.timeLeftView.setText(cur + "s");
                }
            }
        } else {
            // A user countdown of zero or less hides the overlay and leaves the item's countdown
            // fields unchanged.
            holder.countdownLayout.setVisibility(View.INVISIBLE);
        }
    }

    private View createItemView(boolean hasPrice) {
        // Binds the views every item shows; the count and countdown views are bound later by
        // decorateView and updateCountdownView.
        View ret = inflater.inflate(com.duowan.mobile.entlive.R.layout.gift_link_grid_item, null);
        GiftViewHolder holder = new GiftViewHolder();
        holder.nameView = (TextView) ret.findViewById(com.duowan.mobile.entlive.R.id.tv_gift_name);
        holder.priceView = (TextView) ret.findViewById(com.duowan.mobile.entlive.R.id.tv_gift_price);
        holder.iconView = (RecycleImageView) ret.findViewById(com.duowan.mobile.entlive.R.id.iv_gift_icon);
        holder.selectedTagView = (ImageView) ret.findViewById(com.duowan.mobile.entlive.R.id.iv_selected_tag);
        holder.freeTagView = (TextView) ret.findViewById(com.duowan.mobile.entlive.R.id.iv_free_tag);
        holder.flowerProgress = (ProgressBar) ret.findViewById(com.duowan.mobile.entlive.R.id.pb_flower_time_left);
        holder.flowerBadge = (ImageView) ret.findViewById(com.duowan.mobile.entlive.R.id.jiaobiao_huodong);
        holder.bigGifBadge = (ImageView) ret.findViewById(com.duowan.mobile.entlive.R.id.jiaobiao_bigGif);
        holder.rootView = ret;

        ret.setTag(holder);
        // Every item view routes its clicks to this panel's onClick.
        ret.setOnClickListener(this);
        return ret;
    }

    /**
     * Per-view state stored as the view's tag: the views to update and the gift shown.
     */
    private static class GiftViewHolder {
        TextView nameView;
        TextView priceView;
        RecycleImageView iconView;
        TextView freeTagView;

        ImageView selectedTagView;

        // is currentGiftImage selected?
        boolean selected = false;

        /**
         * The gift object this view shows; decorateView compares it by reference to skip
         * redecoration.
         */
        GiftConfigItemBase gift;

        // 角标显示
        ImageView flowerBadge;

        ImageView bigGifBadge;
        // 花
        ProgressBar flowerProgress;

        // 免费礼物数量
        TextView countView;

        // 倒计时
        View countdownLayout;

        // 倒计时时间
        TextView timeLeftView;

        // 倒计时prog
        CircleProgressBar progressView;

        View rootView;
    }
}
