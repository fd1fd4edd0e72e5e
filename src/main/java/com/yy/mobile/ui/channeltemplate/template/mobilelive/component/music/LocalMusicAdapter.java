/*
 * Backs a list of MobileLiveMusicInfo tracks that can be added to the anchor's music list, showing
 * each row's name, singer and size in megabytes. For each row it asks MobileLiveMusicCore whether
 * the track is already present. Present tracks show an added icon with no click action. Other
 * tracks get a button that saves the track through ILiveMusicDbCore and marks itself as added.
 * Entries are copied into the adapter's own list, and the Context passed in is used for inflation
 * and resources.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.ILiveMusicDbCore;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;
import com.garvato.core.mobilelive.MobileLiveMusicCore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class LocalMusicAdapter extends BaseAdapter {
    private Context context;
    private List<MobileLiveMusicInfo> musicList;

    public LocalMusicAdapter(Context context) {
        this.context = context;
        musicList = new ArrayList<MobileLiveMusicInfo>();
    }
    /**
     * Null and empty input both just clear the list, and the refresh is sent in every case.
     */
    public void setMusicList(List<MobileLiveMusicInfo> list){
        musicList.clear();
        if(list!=null&&list.size()>0){
            musicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return musicList.size();
    }

    @Override
    public Object getItem(int position) {
        return getMusicInfo(position);
    }
    public MobileLiveMusicInfo getMusicInfo(int position) {
        return musicList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private final DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_mobile_live_music, parent, false);
            holder.addButton = (ImageView) convertView.findViewById(R.id.bt_add_to_list);
            holder.musicNameView = (TextView) convertView.findViewById(R.id.tv_music_name);
            holder.singerView = (TextView) convertView.findViewById(R.id.tv_music_siger);
            holder.divider = convertView.findViewById(R.id.view_divid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final MobileLiveMusicInfo musicInfo = musicList.get(position);
        // Recycled rows must drop an accompaniment icon set for an earlier item. The icon needs
        // bounds because setCompoundDrawables uses them as given.
        if (musicInfo.isAccompany()) {
            Drawable drawable = context.getResources().getDrawable(R.drawable.mobilelive_music_banzou);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.musicNameView.setCompoundDrawables(null, null, drawable, null);
        } else {
            holder.musicNameView.setCompoundDrawables(null, null, null, null);
        }
        holder.musicNameView.setText(musicInfo.musicName);
        // Bytes become megabytes with one decimal. For example, a size of 1,572,864 gives 1.5 and
        // the label "singer · 1.5M".
        holder.singerView.setText(musicInfo.singer + " · " + decimalFormat.format(musicInfo.size / 1024.0 / 1024.0) + "M");
        MobileLiveMusicCore musicCore = ICoreManagerBase.getCore(MobileLiveMusicCore.class);
        // Presence is checked by getId() on every bind, so any later rebind reflects tracks saved
        // since.
        boolean localExist = musicCore.hasMusic(musicInfo.getId());
        if (localExist) {
            holder.addButton.setImageResource(R.drawable.ic_music_has_added);
            // Clearing the listener matters because a recycled row may still carry the add handler
            // of an item that was not yet present.
            holder.addButton.setOnClickListener(null);
        } else {
            holder.addButton.setImageResource(R.drawable.selector_add_to_anchor_music_list);
            holder.addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ILiveMusicDbCore dbCore = ICoreManagerBase.getCore(ILiveMusicDbCore.class);
                    // After saving, the clicked view switches to the added icon at once, without a
                    // data refresh. Its listener stays attached until the row is rebound.
                    dbCore.addMusic(musicInfo);
                    ((ImageView) v).setImageResource(R.drawable.ic_music_has_added);
                }
            });
        }
        // Only the last row hides its divider. The others reset it to visible because views are
        // reused.
        if (position == getCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private class ViewHolder {
        public ImageView addButton;
        public TextView musicNameView;
        public TextView singerView;
        public View divider;
    }
}
