/*
 * Shows an introduction panel for the current channel anchor: the anchor's avatar, a sentence
 * built around the anchor's nickname, and a join button. onCreate reads the anchor uid and any
 * cached user info. onCreateView binds the views and calls updateView. With cached info,
 * updateView fills the views; without it, updateView asks the user core for details, and the reply
 * comes back through onRequestDetailUserInfo, which stores it and calls updateView again. When the
 * fragment is shown again after hiding, it reloads if the channel's anchor has changed, and the
 * join button opens a web page for the current channel.
 */
package com.yy.live.module.treasure;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.profile.uicore.IProfileBasicCore;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

/** 真爱团组介绍 */
public class TreasureIntroduceFragment extends Component implements View.OnClickListener{

    private final static String TAG_INTRODUCE = "tag_introduce";

    CircleImageView iconView;
    TextView introView;
    Button joinButton;
    View rootView;

    private IChannelLinkCore channelCore;
    /**
     * Cached or fetched info for anchorId; while it is null, updateView requests it instead of
     * drawing.
     */
    private UserInfo anchorInfo;
    /**
     * Uid whose info is shown; detail replies for any other uid are ignored.
     */
    private long anchorId;

    public static TreasureIntroduceFragment newInstance(){
        return new TreasureIntroduceFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The anchor uid and cache are read here, before any view exists, so onCreateView can
        // render at once when the cache already holds the info.
        channelCore = ICoreManagerBase.getChannelLinkCore();
        anchorId = channelCore.getCurrentAnchorUid();
        anchorInfo = ICoreManagerBase.getUserCore().getCacheUserInfo(anchorId);
        if(!Logger2.isInfoDisabled()) {
            Logger2.info(this, "onCreate anchorid=%d", anchorId);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.treasure_fragment_introduce,container,false);
        iconView = (CircleImageView) rootView.findViewById(R.id.iv_treasure_icon);
        introView = (TextView) rootView.findViewById(R.id.tv_treasure_intro);
        joinButton = (Button) rootView.findViewById(R.id.btn_treasure_join);
        joinButton.setOnClickListener(this);
        updateView();
        return rootView;
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(final long userId, final UserInfo info, boolean isSuccess, final CoreError error) {
        if(!Logger2.isInfoDisabled()) {
            Logger2.info(this, "onRequestDetailUserInfo userId=%d,info.uid=%d,mAnchorId=%d", userId, info == null ? null : info.userId, anchorId);
        }
        // Only a successful reply for the anchor currently shown is taken, so a late reply for an
        // earlier anchor cannot overwrite the view after onHiddenChanged switched anchors.
        if(isSuccess && userId == anchorId) {
            anchorInfo = info;
            updateView();
        }
    }

    private void updateView() {

        // With no info yet this only issues a request; the views keep their layout defaults until
        // the reply triggers another pass.
        if(anchorInfo == null) {
            if (!Logger2.isInfoDisabled()) {
                Logger2.info(this, "init userinfo=null");
            }
            ICoreManagerBase.getUserCore().requestDetailUserInfo(anchorId, true);
        } else {

            // For either of these two iconIndex values the bundled header drawable is shown and no
            // URL is loaded; every other value goes through resolveIconUrl, with the same drawable
            // as the load fallback.
            if(anchorInfo.iconIndex == 10001||anchorInfo.iconIndex == 32767 ) {
                ImageLoader.loadResource(com.garvato.liveapi.R.drawable.info_header_bg, iconView, ImageOptions.defaultOptions());
            } else {
                if (!Logger2.isInfoDisabled()) {
                    Logger2.info(this, "anchor icon url=%s", resolveIconUrl(anchorInfo.iconUrl_100_100, anchorInfo.iconIndex));
                }
                ImageLoader.loadImage(resolveIconUrl(anchorInfo.iconUrl_100_100, anchorInfo.iconIndex), iconView, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.info_header_bg);
            }
            String name = anchorInfo.nickName;
            // An empty nickname leaves the intro text as it is.
            if(!StringUtils.isEmpty(name)) {
                // Names longer than 7 characters are cut to 7 plus two dots, e.g. ABCDEFGHIJ
                // becomes ABCDEFG.., while shorter ones are used whole.
                int max=7;
                if (name.length() > max) {
                    name = name.substring(0, max) + "..";
                }
                introView.setText(getResources().getString(R.string.treasure_introduce_s1, name));
            }

        }

    }

    /**
     * Returns the given url unchanged when index is 999 or not positive; e.g. index 5 yields the
     * format string filled with 5, and the passed url is dropped.
     */
    private String resolveIconUrl(String url, int index) {
        if (index != 999) {
            // a positive preset index maps to a formatted head icon url
            if (index > 0)
                url = getActivity().getResources().getString(R.string.str_friend_head_index_url_format, index);
        }
        return  url;
    }

    @Override
    public void onClick(View v) {
        // The join tap first hides the personal page component and records a statistic event, then
        // builds the web url from the anchor uid, the channel's top and sub sid and the logged-in
        // uid.
        if( v== joinButton) {
            ICoreManagerBase.getCore(IProfileBasicCore.class).hidePersonalPageComponent(v);
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51006", "0001", LiveComponent.STATISTIC_LABEL);
            String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelTrueLoveOpen, channelCore.getCurrentAnchorUid(), channelCore.getCurrentChannelInfo().topSid, channelCore.getCurrentChannelInfo().subSid, LoginUtil.getUid());
            // The page opens only if the navigation api is available; otherwise the tap does
            // nothing beyond the first two steps.
            if(CoreApiManager.getInstance() != null &&
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                (CoreApiManager.getInstance().getApi(NavigationUtilApi.class)).toJSSupportedWebView(getActivity(), url);
            }

        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // On becoming visible, a different anchor in the channel replaces anchorId and its cached
        // info; if the cache has none, updateView requests it.
        if(!hidden){
            if(anchorId != channelCore.getCurrentAnchorUid()){
                anchorId = channelCore.getCurrentAnchorUid();
                anchorInfo = ICoreManagerBase.getUserCore().getCacheUserInfo(anchorId);
                updateView();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(!Logger2.isInfoDisabled()) {
            Logger2.info(this, "[onDestroy] @@@");
        }
    }
}
