/*
 * Binds a list of BettingItem entries to betting buttons in a RecyclerView, drawing each item's
 * amount as a row of digit images followed by a diamond icon. The adapter keeps the caller's
 * LinkedList by reference, so setItems and release act on that same list. The enabled flag chooses
 * the gray background when an item is bound, and it is also checked at the moment of each click.
 * Clicks go to a weakly held listener as the holder's current position.
 */
package com.yy.mobile.ui.swivelChair;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;

import java.lang.ref.WeakReference;
import java.util.LinkedList;

public class BettingDataAdapter extends RecyclerView.Adapter<BettingViewHolder> {
    private Context context;
    private LinkedList<BettingItem> items;
    private LayoutInflater inflater;
    /**
     * Held weakly so the adapter does not keep the listener alive; once the listener is collected,
     * clicks are dropped.
     */
    private WeakReference<OnBettingItemClickListener> listenerRef;
    private boolean enabled = true, disabledApplied = enabled;

    // Digit images for 0-9
    private int[] betItemImages = new int[]{
            R.drawable.sc_bet_item_0, R.drawable.sc_bet_item_1, R.drawable.sc_bet_item_2,
            R.drawable.sc_bet_item_3, R.drawable.sc_bet_item_4, R.drawable.sc_bet_item_5,
            R.drawable.sc_bet_item_6, R.drawable.sc_bet_item_7, R.drawable.sc_bet_item_8,
            R.drawable.sc_bet_item_9
    };
    public BettingDataAdapter(Context context, LinkedList<BettingItem> list) {
        items = list;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public BettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.item_betting_data, parent, false);
        return new BettingViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final BettingViewHolder holder, int position) {
        if (items != null) {
            // The gray background takes priority over selection, so while the adapter is disabled
            // a selected item looks the same as any other.
            if (!enabled) {
                disabledApplied = enabled;
                ImageLoader.loadImage(R.drawable.swivelchair_betting_gray, holder.buttonBg, ImageOptions.defaultOptions());
            } else if (items.get(position).selected) {
                ImageLoader.loadImage(R.drawable.swivelchair_betting_sel, holder.buttonBg, ImageOptions.defaultOptions());
            } else {
                ImageLoader.loadImage(R.drawable.swivelchair_betting_nor, holder.buttonBg, ImageOptions.defaultOptions());
            }
            if (holder.dataLayout != null) {
                int numsToShow = items.get(position).amount;
                // Amounts of 10000 and more are shown in units of 10000
                boolean milionShow = numsToShow >= 10000;
                // For example, 25000 gives 25000/10000 = 2, drawn as one digit followed by the
                // unit marker, while 9999 stays as four digits. Integer division drops the
                // remainder, so 12345 also shows as 1.
                String numStr = String.valueOf(milionShow ? numsToShow/10000 : numsToShow);
                char[] nums = numStr.toCharArray();
                // Clearing first keeps a recycled holder from stacking digits left over from an
                // earlier bind. It also detaches the holder's marker and diamond views, so the
                // checks below add them again on each bind.
                holder.dataLayout.removeAllViews();
                RecycleImageView iv;
                for (int i = 0; i < nums.length; i++) {
                    iv = new RecycleImageView(context);
                    // The digit character's value, 0 to 9, indexes the ten-entry image table
                    // directly.
                    ImageLoader.loadImage(betItemImages[Integer.parseInt(nums[i] + "")], iv, ImageOptions.defaultOptions());
                    holder.dataLayout.addView(iv);
                }
                if (milionShow && holder.dataLayout.indexOfChild(holder.milion) == -1) {
                    LinearLayout.LayoutParams milionParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    milionParams.gravity = Gravity.CENTER_VERTICAL;
                    holder.dataLayout.addView(holder.milion, milionParams);
                }
                if (holder.dataLayout.indexOfChild(holder.blueDiamond) == -1) {
                    LinearLayout.LayoutParams blueDiamondParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    blueDiamondParams.gravity = Gravity.CENTER_VERTICAL;
                    holder.dataLayout.addView(holder.blueDiamond, blueDiamondParams);
                }
            }
            // The click handler is attached only when a live listener exists at bind time, so a
            // listener set later takes effect only on rebinding.
            if (listenerRef != null && listenerRef.get() != null) {
                holder.buttonBg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (enabled) {
                            // Reads the position at click time instead of using the bound
                            // position, so the index matches the current layout if items moved
                            // after binding.
                            int adapterPos = holder.getLayoutPosition();
                            OnBettingItemClickListener listener = listenerRef.get();
                            if (listener != null) {
                                listener.onItemClick(adapterPos);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void setItems(LinkedList<BettingItem> list) {
        items = list;
    }

    /**
     * Only the first call takes effect; later calls are ignored because listenerRef is never
     * replaced, even after release clears it.
     */
    public void setItemClickListener(OnBettingItemClickListener listener) {
        if (listenerRef == null) {
            listenerRef = new WeakReference<>(listener);
        }
    }

    /**
     * Clears the shared list itself, which also empties the caller's list, and drops the listener
     * so no further clicks reach it.
     */
    public void release() {
        if (listenerRef != null) listenerRef.clear();
        if (items != null && items.size() > 0) items.clear();
    }

    public boolean getEnabled() {
        return enabled;
    }

    /**
     * Does not rebind by itself: backgrounds change on the next bind, while clicks follow the new
     * value at once.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface OnBettingItemClickListener {
        void onItemClick(int position);
    }
}
