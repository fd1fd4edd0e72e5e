/*
 * Backs a list of server MusicInfo entries, each row showing title, singer and file size, with an
 * action icon whose role depends on the track's state in MobileLiveMusicCore. A track the core
 * already holds under "server_id_" plus its id can be played, or shows the playing image when it
 * is AudioPlayerManager's current track. A track with an entry in the core's download progress map
 * shows that progress, and any other track gets a download button. Rows use HotMusicHolder, which
 * listens for core download and stop events, and each bound holder is kept in holders so clear()
 * can unregister it. The template is used to find and dismiss the search and music components
 * after playback starts.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music.widget.RoundProgressbarWithProgress;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;
import com.garvato.core.mobilelive.MusicInfo;
import com.garvato.core.mobilelive.OnDownloadMusicResult;
import com.garvato.core.mobilelive.MobileLiveMusicCore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MusicListAdapter extends BaseAdapter {
    public Context context;
    public List<MusicInfo> musicList;
    /**
     * Holders created by getView, each recorded once, so clear() can release their core-event
     * registrations.
     */
    public List<HotMusicHolder> holders;

    public MusicListAdapter(Context context, Template template) {
        this.context = context;
        this.musicList = new ArrayList();
        this.holders = new ArrayList();
        this.template = template;
    }

    private Template template;

    /**
     * Unlike addMusicList, a null argument is ignored entirely: the old list stays and no refresh
     * is sent.
     */
    public void setMusicList(List<MusicInfo> list) {
        if (list != null) {
            this.musicList.clear();
            this.musicList.addAll(list);
            notifyDataSetChanged();
        }
    }

    public List<MusicInfo> getMusicList() {
        return this.musicList;
    }

    /**
     * Appends to the current entries. A null argument still triggers a refresh.
     */
    public void addMusicList(List<MusicInfo> list) {
        if (list != null) {
            this.musicList.addAll(list);
        }
        notifyDataSetChanged();
    }

    /**
     * Besides emptying the data, unregisters every tracked holder from core events and then
     * empties holders.
     */
    public void clear() {
        if (this.musicList != null) {
            this.musicList.clear();
        }
        if (this.holders != null) {
            for (HotMusicHolder holder : holders) {
                holder.release();
            }
            this.holders.clear();
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.musicList.size();
    }

    public Object getItem(int i) {
        return this.musicList.get(i);
    }

    public long getItemId(int i) {
        return (long) i;
    }

    /**
     * Compares canonical paths, which resolve ".." and symbolic links. Appending the separator
     * stops a sibling folder such as music2 from counting as inside music. For example, dir
     * root/music and file root/music/../x resolve to root/music and root/x, so the check fails. An
     * IOException during resolution counts as outside.
     */
    private static boolean isInsideDir(File dir, File file) {
        try {
            return file.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    public View getView(final int i, View view, ViewGroup viewGroup) {
        final HotMusicHolder holder;
        if (view == null) {
            holder = new HotMusicHolder(template);
            view = LayoutInflater.from(this.context).inflate(R.layout.layout_hot_music_item, viewGroup, false);
            holder.titleView = (TextView) view.findViewById(R.id.song_title);
            holder.singerView = (TextView) view.findViewById(R.id.singer_name);
            holder.downloadIcon = (ImageView) view.findViewById(R.id.img_download);
            holder.progressLayout = (RelativeLayout) view.findViewById(R.id.rl_download_progress);
            holder.progressBar = (RoundProgressbarWithProgress) view.findViewById(R.id.roundProgressbarWithProgress);
            holder.progressText = (TextView) view.findViewById(R.id.down_load_progress);
            view.setTag(holder);
        } else {
            holder = (HotMusicHolder) view.getTag();
        }
        final MusicInfo musicInfo = this.musicList.get(i);
        // A holder is recorded only the first time its view is bound. contains uses equals, which
        // HotMusicHolder does not override, so identity decides; the search is linear over all
        // holders.
        if (!holders.contains(holder)) {
            if (!MLog.isLogLevelAboveDebug()) {
                MLog.debug(this, "mHotMusicHolder add currentSize:" + holders.size());
            }
            holders.add(holder);
        }
        // Rebinding points the holder's event filter at this row's id, so events for the previous
        // item no longer affect the reused row.
        holder.musicId = "" + musicInfo.id;
        // A non-zero accompaniment flag adds the end icon. The zero branch clears an icon left by
        // a recycled row.
        if (musicInfo.accompaniment == 0) {
            holder.titleView.setCompoundDrawables(null, null, null, null);
        } else {
            Drawable drawable = this.context.getResources().getDrawable(R.drawable.mobilelive_music_banzou);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            holder.titleView.setCompoundDrawables(null, null, drawable, null);
        }
        if (musicInfo != null) {
            // 1048576 is 1024 × 1024 bytes. Above 100 MB the size shows with no decimals,
            // otherwise with two, in the default locale. For example, 3,670,016 bytes gives
            // "3.50M" and 157,286,400 bytes gives "150M".
            float f = ((float) musicInfo.fileSize) / 1048576.0f;
            holder.titleView.setText(musicInfo.title);
            holder.singerView.setText(musicInfo.singer + "·" + String.format(f > 100.0f ? "%.00fM" : "%.2fM", Float.valueOf(f)));
        }
        // Resets the icon to the default download state before the branches below, since a
        // recycled row may carry another track's listener, image or progress view.
        holder.downloadIcon.setImageResource(R.drawable.bg_mobile_live_music_download);
        holder.downloadIcon.setOnClickListener(null);
        holder.downloadIcon.setVisibility(View.VISIBLE);
        holder.progressLayout.setVisibility(View.GONE);
        MobileLiveMusicCore musicCore = ICoreManagerBase.getCore(MobileLiveMusicCore.class);
        // Downloaded tracks are keyed by "server_id_" plus the server id, both here and when
        // comparing with the player's current id.
        if (musicCore.hasMusic("server_id_" + musicInfo.id)) {
            if (AudioPlayerManager.getInstance().getCurrentMusicId() != null && AudioPlayerManager.getInstance().getCurrentMusicId().equals("server_id_" + musicInfo.id)) {
                // The playing track gets the playing image. Its listener was cleared above, so
                // taps are ignored.
                holder.downloadIcon.setImageResource(R.drawable.living_music_banzou);
            } else {
                holder.downloadIcon.setImageResource(R.drawable.selector_anchor_play_music);
                holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks the track up again at click time. A track missing at that point,
                        // or one with an empty file path, ends in a fixed toast instead of
                        // playback.
                        MobileLiveMusicInfo musicInfo2 = ICoreManagerBase.getCore(MobileLiveMusicCore.class).getMusicInfo("server_id_" + musicInfo.id);
                        if (musicInfo2 != null && !TextUtils.isEmpty(musicInfo2.musicFilePath)) {
                            ICoreManagerBase.getCore(MobileLiveMusicCore.class).playMusic(musicInfo2.musicId, musicInfo2.musicFilePath, musicInfo2.lyricFilePath);
                            // Once playback starts, the search component hides its keyboard and
                            // closes if showing, and then the music component closes if showing.
                            // Each lookup is null-checked because the template may lack either
                            // component.
                            if (template != null && template.getComponent(MobileLiveSearchMusicComponent.class) != null) {
                                template.getComponent(MobileLiveSearchMusicComponent.class).hideSoftInput();
                                if (template.getComponent(MobileLiveSearchMusicComponent.class).isShowing()) {
                                    template.getComponent(MobileLiveSearchMusicComponent.class).dismiss();
                                }
                            }
                            if (template != null && template.getComponent(MobileLiveMusicComponent.class) != null && template.getComponent(MobileLiveMusicComponent.class).isShowing()) {
                                template.getComponent(MobileLiveMusicComponent.class).dismiss();
                                return;
                            }
                            return;
                        }
                        Toast.makeText(MusicListAdapter.this.context, "抱歉，歌曲不存在", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (musicCore.getDownloadProgressMap().containsKey(musicInfo.id)) {
            int downloadProgress = musicCore.getDownloadProgressMap().get(musicInfo.id);
            holder.updateProgress(downloadProgress);
        } else {
            holder.downloadIcon.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // The track is saved as root/music/<title>/<title>. Both that folder and
                    // the final path must resolve inside the music directory, so a title
                    // containing ".." or separators cannot lead elsewhere. If either check fails,
                    // a failure toast is shown and no download starts.
                    File musicDir = new File(AppConfig.getInstance().getRootDir() + File.separator + "music");
                    File file = new File(AppConfig.getInstance().getRootDir() + File.separator + "music" + File.separator + musicInfo.title);
                    if (!isInsideDir(musicDir, file) || !isInsideDir(musicDir, new File(file.getAbsolutePath() + File.separator + musicInfo.title))) {
                        Toast.makeText(MusicListAdapter.this.context, MusicListAdapter.this.context.getResources().getString(R.string.string_download_music_failed, new Object[]{musicInfo.title}), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The progress view appears at 0% before the download is requested, so the row
                    // changes state even before the first progress event.
                    holder.downloadIcon.setVisibility(View.GONE);
                    holder.progressLayout.setVisibility(View.VISIBLE);
                    holder.progressBar.setProgress(0);
                    holder.progressText.setText("0%");
                    // Creates the per-title folder so the download target's parent directory
                    // exists.
                    if (!file.exists()) {
                        file.mkdirs();
                    }
                    // Result code 200 shows the failure toast and 100 the success toast. Any other
                    // code shows nothing. The row's icon and progress are left to the holder's
                    // events.
                    ICoreManagerBase.getCore(MobileLiveMusicCore.class).downloadMusic(musicInfo, file.getAbsolutePath() + File.separator + musicInfo.title, new OnDownloadMusicResult() {
                        public void onResult(int i) {
                            switch (i) {
                                case 200:
                                    Toast.makeText(MusicListAdapter.this.context, MusicListAdapter.this.context.getResources().getString(R.string.string_download_music_failed, new Object[]{musicInfo.title}), Toast.LENGTH_LONG).show();
                                    return;
                                case 100:
                                    Toast.makeText(MusicListAdapter.this.context, MusicListAdapter.this.context.getResources().getString(R.string.string_download_music_succeed, new Object[]{musicInfo.title}), Toast.LENGTH_LONG).show();
                                    return;
                                default:
                                    return;
                            }
                        }
                    });
                }
            });
        }
        return view;
    }
}
