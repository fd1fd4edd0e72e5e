/*
 * Shows the anchor's accompaniment tracks in a popup list and lets a long press delete a track
 * unless it is the one playing now. The list first comes from the tracks MobileLiveMusicCore
 * already holds, and a reload is then requested from the music database core. Changes reported
 * through IMobileliveMusicClient events replace the adapter's list and switch the empty
 * placeholder on or off. Playback stop and error events redraw rows or show a toast. The adapter
 * is released and dropped in onDestroy.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.dialog.ButtonItem;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.player.AudioPlayerManager;
import com.garvato.core.mobilelive.ILiveMusicDbCore;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;
import com.garvato.core.mobilelive.MobileLiveMusicCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 麦上伴奏列表popup
 * 
 */
public class MobileLiveAnchorMusicListComponent extends BasePopupComponent {

    private View  contentView;
	private ListView musicListView;
	private AnchorMusicAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated without attaching, because the fragment machinery adds the returned view to its
		// container.
		contentView = inflater.inflate(R.layout.component_anchor_music_list, container, false);
		musicListView = (ListView) contentView.findViewById(R.id.lv_anchor_music_list);
		adapter = new AnchorMusicAdapter(this);
		musicListView.setAdapter(adapter);
		// Shows the tracks the core already holds right away, then asks the database core to
		// reload; reported list changes arrive in onAnchorMusicListChangeNotify.
		adapter.setMusicList(ICoreManagerBase.getCore(MobileLiveMusicCore.class).getAnchorMusicList());
		ICoreManagerBase.getCore(ILiveMusicDbCore.class).refreshMusicList();
		musicListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				// A null entry makes the long press do nothing beyond consuming it.
				final MobileLiveMusicInfo musicInfo = adapter.getMusicInfo(position);
				if (musicInfo != null) {
					// The track that is playing cannot be deleted; the null check comes first
					// because no track may be playing, in which case getCurrentMusicId is null.
					if (AudioPlayerManager.getInstance().getCurrentMusicId() != null && AudioPlayerManager.getInstance().getCurrentMusicId().equals(musicInfo.getId())) {
						showToast(getResources().getString(R.string.string_music_playing_can_not_delete, musicInfo.getMusicName()));
					} else {
						DialogLinkManager mDialogManager = new DialogLinkManager(getContext());
						ButtonItem deleteItem = new ButtonItem("删除", new ButtonItem.OnClickListener() {
							@Override
							public void onClick() {
								// Checked again at click time, since playback may have switched to
								// this track while the confirm dialog was open.
								if (AudioPlayerManager.getInstance().getCurrentMusicId() != null && AudioPlayerManager.getInstance().getCurrentMusicId().equals(musicInfo.getId())) {
									showToast(getResources().getString(R.string.string_music_playing_can_not_delete, musicInfo.getMusicName()));
								} else {
									ICoreManagerBase.getCore(MobileLiveMusicCore.class).deleteMusic(musicInfo);
								}
							}
						});
						List<ButtonItem> buttons = new ArrayList<ButtonItem>();
						buttons.add(deleteItem);
                        // The dialog holds one delete button plus a cancel button; only the delete
                        // button's listener touches the core.
                        mDialogManager.showButtonListDialog("是否要删除歌曲“" + adapter.getMusicInfo(position).getMusicName() + "”", buttons, "取消", true, true);
					}
				}
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		return contentView;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Done here rather than in onCreateView, because showNoData needs getView(), which is only
		// set once onCreateView has returned.
		if (ICoreManagerBase.getCore(MobileLiveMusicCore.class)
				.getAnchorMusicList() == null || ICoreManagerBase.getCore(MobileLiveMusicCore.class).getAnchorMusicList().size() == 0) {
			showNoData(getView(), com.garvato.liveapi.R.drawable.icon_neirongkong, getString(R.string.string_empty_music_list));
		}
	}

	@CoreEvent(coreClientClass = IMobileliveMusicClient.class)
	public void onAnchorMusicListChangeNotify(List<MobileLiveMusicInfo> musicList) {
		// The adapter takes the new list first; then a null or empty list shows the empty
		// placeholder and any other list hides the status overlay.
		adapter.setMusicList(musicList);
		if (musicList == null || musicList.size() == 0) {
		    showNoData(getView(), com.garvato.liveapi.R.drawable.icon_neirongkong, getString(R.string.string_empty_music_list));
		} else {
			hideStatus();
		}
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only if onCreateView ran; it is released and its reference cleared.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
    }

    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onMusicStop(String id){
        Logger2.info(this, "onMusicStop id:" + id);
        // Invalidating makes the list rebuild its rows after playback stops.
        adapter.notifyDataSetInvalidated();
    }

    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onMusicPlayErrorByFileIsNotExist(String id){
        Logger2.info(this, "onMusicPlayErrorByFileIsNotExist id:" + id);
        Toast.makeText(getActivity(), R.string.string_play_music_error, Toast.LENGTH_LONG).show();
        // Besides the toast, rows are redrawn after a play fails because the file is gone.
        adapter.notifyDataSetChanged();
    }

    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onMusicPlayError(String id){
        Logger2.info(this, "onMusicPlayError id:" + id);
        // Only a toast here; the rows are not refreshed.
        Toast.makeText(getActivity(), R.string.string_play_music_error, Toast.LENGTH_LONG).show();
    }
}
