/*
 * Binds a list of VoiceInfo items to RecyclerView rows, each an image and a label, and tracks one
 * selected position. Tapping a row's image makes it the selected row and redraws all rows so the
 * highlight moves. It then reports the view, position and item to the listener, if one is set.
 * setData and setSelectedPosition only replace state and don't notify the adapter, so a redraw
 * must come from the caller.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.voicechanger;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.voicechanger.VoiceInfo;
import com.yy.mobile.util.log.Logger2;

import java.util.ArrayList;
import java.util.List;

/**
 * recyclerview adapter
 */

public class VoiceChangerAdapter extends RecyclerView.Adapter<VoiceChangerAdapter.VoiceViewHolder> {
    private final static String TAG = "VoiceChangerAdapter";
    private ItemClickListener listener;
    private List<VoiceInfo> voices = new ArrayList<>();
    /**
     * Starts at 0, so the first item is highlighted until another position is set or clicked.
     */
    private int selectedPosition = 0;
    private Context context;

    @Override
    public VoiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createVoiceViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(VoiceViewHolder holder, int position) {
        bindVoiceViewHolder(holder, position);
    }

    public VoiceChangerAdapter(Context context) {
        this.context = context;
    }

    public VoiceViewHolder createVoiceViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the row root's layout attributes aren't resolved against
        // the RecyclerView.
        View view = LayoutInflater.from(context).inflate(R.layout.voice_changer_item,
                null);
        return new VoiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return voices.size();
    }

    public void bindVoiceViewHolder(VoiceViewHolder holder, final int position) {
        VoiceInfo voiceInfo = voices.get(position);
        // Selected row text is opaque yellow; other rows are white at 0x80 of 0xff alpha, about
        // half opacity.
        if (selectedPosition == position) {
            holder.textView.setTextColor(0xffffdd00);
        } else {
            holder.textView.setTextColor(0x80ffffff);
        }
        // A non-empty image URL is loaded through Glide; otherwise the item's bundled drawable
        // resource is shown.
        if (!TextUtils.isEmpty(voiceInfo.getImg())) {
            Glide.with(context).load(voiceInfo.getImg()).into(holder.imageView);
        } else {
            holder.imageView.setImageResource(voiceInfo.getResId());
        }
        holder.textView.setText(voiceInfo.getName());
        // A new listener on each bind captures this row's current position, so a recycled holder
        // reports the position it was last bound to.
        holder.imageView.setOnClickListener(new PositionClickListener(position));
    }

    public void setData(List<VoiceInfo> list) {
        Logger2.info(TAG, "setData : " + list, new Object[0]);
        // Keeps the caller's list by reference rather than copying it.
        this.voices = list;
    }

    public void setSelectedPosition(int selectedPosition) {
        Logger2.info(TAG, "setSelectedPosition : " + selectedPosition, new Object[0]);
        this.selectedPosition = selectedPosition;
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, VoiceInfo voiceInfo);
    }

    class PositionClickListener implements View.OnClickListener {
        private final int position;

        public PositionClickListener (int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            selectedPosition = position;
            // Rebinds every row so the old highlight clears and the new one appears.
            notifyDataSetChanged();
            if (listener != null) {
                // The item is read from the current list when the click happens, so a later
                // setData changes which item is reported.
                VoiceInfo info = voices.get(selectedPosition);
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(TAG, "onClickItem : position = " + position + " voiceInfo = " + info, new Object[0]);
                }
                listener.onItemClick(v, selectedPosition, info);
            }
        }
    }

    class VoiceViewHolder extends RecyclerView.ViewHolder {

        ImageView imageView;
        TextView textView;

        VoiceViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.voice_changer_item_content);
            textView = itemView.findViewById(R.id.voice_changer_item_text);
        }
    }
}
