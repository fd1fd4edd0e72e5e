/*
 * Shows the hot-songs page of the music picker on top of BaseMusicComponent, using its rootView,
 * adapter, pageNo and onLoadResult. This subclass hides the music_head view and supplies a header
 * whose search button opens the search popup. startSearch asks MobileLiveMusicCore for page
 * pageNo, and the response comes back through onQueryHotMusicListRsp into the shared paging logic.
 * A finished download redraws the rows.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.music;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileliveMusicClient;
import com.garvato.core.mobilelive.MusicInfo;
import com.garvato.core.mobilelive.MobileLiveMusicCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.List;

/**
 * 热门歌曲component
 * 
 */
public class MobileLiveHotMusicComponent extends BaseMusicComponent {

	public static MobileLiveHotMusicComponent newInstance() {
		return new MobileLiveHotMusicComponent();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The base call fills rootView; its return value is not used, and rootView is returned
		// after music_head is hidden.
		super.onCreateView(inflater, container, savedInstanceState);
		rootView.findViewById(R.id.music_head).setVisibility(View.GONE);
		return rootView;
	}

	@Override
	public void onSearchReset() {

	}

	@Override
	public View createHeaderView(LayoutInflater inflater) {
		// Inflated with no parent; attaching the header is left to the caller.
		View headView = inflater.inflate(R.layout.mobile_live_music_hot_head,
				null, false);
		headView.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    // A statistic event carrying the user's uid is sent before the search popup is
			    // opened.
			    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51308", "0003");
				if (getComponentManager() != null && getComponentManager().getComponent(MobileLiveSearchMusicComponent.class) != null) {
					IPopupComponent popupComponent =  getComponentManager().getComponent(MobileLiveSearchMusicComponent.class);
					// The popup is shown only if the component manager has it and it is not
					// already added, so a second tap does not show it twice.
					if (popupComponent != null && !((Fragment) popupComponent).isAdded()) {
						popupComponent.show(null);
					}
				}
			}
		});
		return headView;
	}

	@Override
	public void startSearch() {
		// The request uses the current pageNo; the reply arrives in onQueryHotMusicListRsp.
		ICoreManagerBase.getCore(MobileLiveMusicCore.class)
				.requestHotMusicList(pageNo);
	}

	@CoreEvent(coreClientClass = IMobileliveMusicClient.class)
	public void onQueryHotMusicListRsp(int result, List<MusicInfo> musicInfos,
			int currentPage) {
		Logger2.info(this,"onQueryHotMusicListRsp result = "+result + "musicInfos = "+musicInfos);
		// Paging and filling the adapter are left to the base class's onLoadResult.
		onLoadResult(result,musicInfos,currentPage);
	}
	@CoreEvent(coreClientClass = IMobileliveMusicClient.class)
	public void onDownloadMusicSuccess(MusicInfo musicInfo,String downloadPath) {
		// A completed download changes how rows render, so the list is redrawn.
		adapter.notifyDataSetChanged();
	}

	@Override
	public PopupComponent getPopupComponent() {
		// The component serves as its own popup.
		return this;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
