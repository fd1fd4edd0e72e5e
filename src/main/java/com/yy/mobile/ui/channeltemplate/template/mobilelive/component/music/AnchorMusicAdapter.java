/*
 * Backs a list of the anchor's own tracks. It keeps a private copy of the supplied
 * MobileLiveMusicInfo list and renders each row with the track name, the singer, the size in
 * megabytes and a play button. Tapping play asks MobileLiveMusicCore to play the track's file and
 * lyric paths, then dismisses the template's MobileLiveMusicComponent if one is found. The row
 * whose id matches AudioPlayerManager's current id shows a different icon and has no click
 * handler. The owning component supplies the Context for inflation and resources and the template
 * used for dismissal; release() drops both references.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;
import com.garvato.core.mobilelive.MobileLiveMusicCore;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class AnchorMusicAdapter extends BaseAdapter {
    /**
     * Supplies the Context and the template. release() sets it to null, which is why the click
     * handler checks it before use.
     */
    private MobileLiveAnchorMusicListComponent component;
    private List<MobileLiveMusicInfo> musicList;

    public AnchorMusicAdapter(MobileLiveAnchorMusicListComponent anchorMusicListComponent) {
        this.component = anchorMusicListComponent;
        this.musicList = new ArrayList();
    }

    /**
     * Copies the entries into the adapter's own list instead of keeping the caller's reference. A
     * null argument just empties the list before the refresh.
     */
    public void setMusicList(List<MobileLiveMusicInfo> list) {
        this.musicList.clear();
        if (list != null) {
            this.musicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void addMusic(MobileLiveMusicInfo musicInfo) {
        this.musicList.add(musicInfo);
        notifyDataSetChanged();
    }

    public void release() {
        this.component = null;
        this.musicList = null;
    }

    public int getCount() {
        return this.musicList.size();
    }

    public Object getItem(int i) {
        return getMusicInfo(i);
    }

    public MobileLiveMusicInfo getMusicInfo(int i) {
        return this.musicList.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    private final DecimalFormat decimalFormat = new DecimalFormat("##0.0");

    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(this.component.getContext()).inflate(R.layout.item_mobile_live_music, viewGroup, false);
            viewHolder.addButton = (ImageView) view.findViewById(R.id.bt_add_to_list);
            viewHolder.musicNameView = (TextView) view.findViewById(R.id.tv_music_name);
            viewHolder.singerView = (TextView) view.findViewById(R.id.tv_music_siger);
            viewHolder.divider = view.findViewById(R.id.view_divid);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        final MobileLiveMusicInfo musicInfo = this.musicList.get(i);
        // Rows are recycled, so the non-accompaniment branch must clear an end drawable that an
        // earlier item may have left. setCompoundDrawables draws with the bounds given, so the
        // bounds are set from the drawable's minimum size first.
        if (musicInfo.isAccompany()) {
            Drawable drawable = component.getContext().getResources().getDrawable(R.drawable.mobilelive_music_banzou);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.musicNameView.setCompoundDrawables(null, null, drawable, null);
        } else {
            viewHolder.musicNameView.setCompoundDrawables(null, null, null, null);
        }
        viewHolder.musicNameView.setText(musicInfo.musicName);
        // Size is bytes divided twice by 1024 and formatted with one decimal. For example,
        // 5,242,880 bytes gives 5.0 and the label "singer · 5.0M".
        viewHolder.singerView.setText(musicInfo.singer + " · " + decimalFormat.format(musicInfo.size / 1024.0 / 1024.0) + "M");
        // The play icon and listener are always set first, so a recycled row never keeps another
        // item's playing state. The check below may then override them.
        viewHolder.addButton.setImageResource(R.drawable.selector_anchor_play_music);
        viewHolder.addButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                ICoreManagerBase.getCore(MobileLiveMusicCore.class).playMusic(musicInfo.musicId, musicInfo.musicFilePath, musicInfo.lyricFilePath);
                if (component != null && component.getTemplate() != null && component.getTemplate().getComponent(MobileLiveMusicComponent.class) != null) {
                    component.getTemplate().getComponent(MobileLiveMusicComponent.class).dismiss();
                }
            }
        });
        // Only the track matching AudioPlayerManager's current id gets the playing icon and loses
        // its listener, so tapping that row does nothing.
        if (AudioPlayerManager.getInstance().getCurrentMusicId() != null && AudioPlayerManager.getInstance().getCurrentMusicId().equals(musicInfo.getId())) {
            viewHolder.addButton.setImageResource(R.drawable.living_music_banzou);
            viewHolder.addButton.setOnClickListener(null);
        }
        // The last row hides its divider. Every other row sets it visible again because views are
        // reused.
        if (i == getCount() - 1) {
            viewHolder.divider.setVisibility(View.GONE);
        } else {
            viewHolder.divider.setVisibility(View.VISIBLE);
        }
        return view;
    }

    private class ViewHolder {
        public ImageView addButton;
        public TextView musicNameView;
        public TextView singerView;
        public View divider;

        private ViewHolder() {
        }
    }
}
