/*
 * Lists audio files from the device media store in a full-screen dialog popup so they can be
 * picked as local music. onCreateView builds the list and starts loadLocalMusic. That method
 * queries MediaStore on a TaskScheduler background task, filters the rows, and posts the result to
 * the UI thread, where it fills the adapter and sets the empty placeholder. A reload button clears
 * the list, shows loading and queries again. An onMusicComponentHide event closes the popup if it
 * is showing.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore.Audio;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;

import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.ui.widget.StatusLayout;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.mobilelive.MobileLiveMusicInfo;
import com.garvato.core.mobilelive.MobileLiveMusicCore;
import com.garvato.core.shenqu.ShenquUtils;
import com.garvato.liveapi.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 本地歌曲popup
 */
public class MobileLiveLocalMusicPopupComponent extends BasePopupComponent {
	private SimpleTitleBar titleBar;
	private ListView localMusicList;
	private LocalMusicAdapter adapter;
	private View rootView;
	private StatusLayout statusLayout;

	
	/**
	 * Turns audience mode off, and the argument is not read; the no-argument constructor below
	 * turns it on.
	 */
	public MobileLiveLocalMusicPopupComponent(boolean isAudience) {
        setAudienceMode(false);
	}
	public MobileLiveLocalMusicPopupComponent() {
        setAudienceMode(true);
    }

	private boolean audienceMode;

	private void setAudienceMode(boolean audienceMode) {
		this.audienceMode = audienceMode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle must be called before the dialog is created, so it happens here. Landscape gets
		// the fullscreen style and any other orientation the translucent one.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setStyle(DialogFragment.STYLE_NO_TITLE,R.style.fullscreen_micgragment);
         }  else {
			setStyle(DialogFragment.STYLE_NO_TITLE,R.style.translucent_micgragment);			
		}
	}
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = dialog.getWindow();
		window.setWindowAnimations(com.duowan.mobile.entlive.R.style.DialogAnimation);
		window.setBackgroundDrawableResource(com.duowan.mobile.entlive.R.color.transparent);
		// Clearing the dim flag keeps the screen behind undarkened, and MATCH_PARENT on both sides
		// makes the window fill the screen.
		window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		return dialog;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(
				com.duowan.mobile.entlive.R.layout.popup_component_local_music, container, false);
		initTitleBar();
		localMusicList = (ListView) rootView.findViewById(com.duowan.mobile.entlive.R.id.lv_local_music);
		// The adapter has to exist before loadLocalMusic, because the background task posts its
		// result into it.
		adapter = new LocalMusicAdapter(getContext());
		localMusicList.setAdapter(adapter);
		loadLocalMusic();
		rootView.findViewById(com.duowan.mobile.entlive.R.id.bt_reget_music_info).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is cleared and the loading state shown first, so stale rows do not stay
				// visible during the new query.
				adapter.setMusicList(null);
				showLoading();
				loadLocalMusic();
			}
		});

		return rootView;
	}
	
	private void initTitleBar() {
		titleBar = (SimpleTitleBar) rootView.findViewById(com.duowan.mobile.entlive.R.id.stb_local_music);
		titleBar.setTitlte(getString(com.duowan.mobile.entlive.R.string.str_mobilelive_local_music));
		titleBar.setLeftButton(R.drawable.icon_nav_back, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    hideSelf();
			}
		});
	}

	public void loadLocalMusic(){
		TaskScheduler.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				final List<MobileLiveMusicInfo> musicList = new ArrayList<MobileLiveMusicInfo>();
				ContentResolver resolver = getContext().getContentResolver();
				// A null projection returns every column, and the rows come back sorted by title
				// ascending.
				Cursor cursor = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI,
						null, null, null, "title asc");
				if (cursor != null) {
					while (cursor.moveToNext()) {
						MobileLiveMusicInfo info = new MobileLiveMusicInfo();
						long id = cursor.getLong(cursor.getColumnIndex(Audio.Media._ID));
						String title = cursor.getString(cursor.getColumnIndex(Audio.Media.TITLE));
						String singer = cursor.getString(cursor.getColumnIndex(Audio.Media.ARTIST));
						String path = cursor.getString(cursor.getColumnIndex(Audio.Media.DATA));
						long duration = cursor.getLong(cursor.getColumnIndex(Audio.Media.DURATION));
						int isMusic = cursor.getInt(cursor.getColumnIndex(Audio.Media.IS_MUSIC));
						// The media store id gets a prefix, for example _ID 42 becomes
						// "local_id_42". The core's duplicate check then uses this id together
						// with the path.
						info.setId("local_id_" + id);
						info.setMusicName(title);
						info.setSinger(singer);
						info.setMusicFilePath(path);
						// The duration is narrowed from long to int.
						info.setMusicLength((int) duration);
						// A row is kept only if its music flag is nonzero, the path passes
						// ShenquUtils, the file ends in .mp3 or .aac, and the core does not
						// already have it as local music.
						if (isMusic != 0 && ShenquUtils.isValidFilePath(path) && isSupportedAudioFile(path)
								&& !ICoreManagerBase.getCore(MobileLiveMusicCore.class).isLocalMusicExists(info.getId(),path)) {
							File file = new File(path);
							// only files of at least 2 MB are listed
							if (file.exists() && file.isFile() && file.length() >= 2*1024*1024) {
								info.setSize(file.length());
								musicList.add(info);
							}
						}
					}
					cursor.close();
				}
				// The fragment may have been detached while the query ran; getActivity is then
				// null and the result is dropped.
				Activity activity = getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The adapter and status views must be touched on the UI thread. musicList
						// is never null here, so only an empty list shows the placeholder.
						adapter.setMusicList(musicList);
						if (musicList == null || musicList.size() == 0) {
						    showNoData(R.drawable.icon_neirongkong, com.duowan.mobile.entlive.R.string.string_local_music_empty);
						} else {
							hideStatus();
						}
					}
				});
			}
		}, 0);

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// If the background load has not delivered rows yet, the empty placeholder shows until the
		// UI-thread callback hides it.
		if (adapter == null || adapter.getCount() == 0) {
		    showNoData(R.drawable.icon_neirongkong, com.duowan.mobile.entlive.R.string.string_local_music_empty);
		}
	}
	private boolean isSupportedAudioFile(String pathName) {
		if (pathName != null && pathName.length() > 0){
			// The check ignores case. For example, "Song.MP3" becomes "song.mp3" and is accepted,
			// "song.flac" is rejected, and a null or empty path returns false.
			String file = pathName.toLowerCase();
			if (file.endsWith(".mp3") || file.endsWith(".aac"))
				return true;
		}
		return false;
	}

    @CoreEvent(coreClientClass = IMobileliveMusicClient.class)
    public void onMusicComponentHide() {
        // The popup hides itself only while it is showing.
        if(isShowing()) {
            hideSelf();
        }
    }
}
