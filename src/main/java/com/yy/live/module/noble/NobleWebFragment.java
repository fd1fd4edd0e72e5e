/*
 * Hosts a noble web page inside a live channel as a child web fragment placed in the noble_layout
 * container. onCreateView inflates the layout and at once creates and attaches the web fragment,
 * with a URL built from the anchor uid, the top and sub channel ids and the logged-in uid. The url
 * field then tracks that address. Media start and top-mic events rebuild it once an anchor uid is
 * known, and load it when it changed. A channel join only rebuilds it. Becoming visible or a
 * purchase broadcast for the current user reloads the page. The page can resize its container
 * through the changeHeight callback.
 */
package com.yy.live.module.noble;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.live.ui.WebViewEventAdapter;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.yylive.media.StreamInfo;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.micinfo.IChannelMicClient;
import com.garvato.core.channel.micinfo.MicTopInfo;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.noble.IEntIdentityClient;
import com.garvato.core.noble.NobleProtocol;

import java.util.List;
import java.util.Map;

public class NobleWebFragment extends Component {

    /**
     * Tag given to the web fragment when it is first added to the child fragment manager.
     */
    private static final String FRAGMENT_TAG = "NOBLE_WVFRAGMENT";

    private IWebViewFragmentInterface webViewFragment;
    private View nobleLayout;
    private View rootView;
    /**
     * Assigned in onCreateView and read by every event handler, so those handlers rely on the view
     * having been created.
     */
    private IChannelLinkCore channelCore;

    private Toast toast;
    /**
     * Last URL built. updateNobleUrl compares against it to decide whether to load, and
     * onBuyNobleBc reloads it as stored.
     */
    private String url = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.noble_web_layout, container, false);

        channelCore = ICoreManagerBase.getChannelLinkCore();

        showWebFragment();

        return rootView;
    }

    /**
     * The stream arguments are not read. The event only triggers updateNobleUrl, which does
     * nothing while the anchor uid is still 0.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onMediaVideoStart(StreamInfo curStream, List<StreamInfo> streamList) {
        //获取主持人id后更新url
        updateNobleUrl();
    }

    /**
     * topUid and subUid are not used; only the uid inside the mic info gates the update.
     */
    @CoreEvent(coreClientClass = IChannelMicClient.class)
    public void onQueryTopMicInfo(long topUid,long subUid,MicTopInfo info){
        // 获取主播的id后更新url
        if( info != null && info.uid > 0){
            updateNobleUrl();
        }
    }

    /**
     * update url
     */
    private void updateNobleUrl(){
        // The URL is rebuilt whenever the anchor uid is known, and loaded only when it changed, so
        // an open page is not reloaded. Any pending toast is cleared first.
        if (channelCore.getAnchorUid() > 0){
            if (toast != null){
                toast.cancel();
                toast = null;
            }
            // For example, while the anchor uid is 0 this block is skipped. Once it becomes 5001,
            // the URL is rebuilt with 5001 and loaded only if it differs from the stored one.
            String newUrl = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelNobleOpen,channelCore.getAnchorUid(),
                    channelCore.getChannelInfo().topSid,channelCore.getChannelInfo().subSid, LoginUtil.getUid());
            // Before the web fragment exists, the new URL is only stored.
            if (webViewFragment != null && !newUrl.equals(url)){
                webViewFragment.setUrl(newUrl);
            }
            url = newUrl;
        }
    }

    private void showWebFragment() {
        nobleLayout = rootView.findViewById(R.id.noble_layout);
        // Without a positive anchor uid the URL is built with 0 in its place, and updateNobleUrl
        // rebuilds it later.
        if (channelCore.getAnchorUid() > 0){
            url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelNobleOpen,channelCore.getAnchorUid(),
                channelCore.getChannelInfo().topSid,channelCore.getChannelInfo().subSid, LoginUtil.getUid());
        }else{
            url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelNobleOpen,0,
                channelCore.getChannelInfo().topSid,channelCore.getChannelInfo().subSid, LoginUtil.getUid());
        }
        if(!Logger2.isDebugDisabled()) Logger2.debug("nbw","KAITONG_NOBLE_LIVE"+ ": "+url);
        // createWebFragment returns null when no WebViewFragmentApi is registered. Nothing is
        // attached then, and webViewFragment stays null, so later URL updates and reloads are
        // skipped.
        BaseLinkFragment wvFragment = createWebFragment(url);
        if(wvFragment != null){
            // The cast throws a ClassCastException if the created fragment does not implement
            // IWebViewFragmentInterface.
            webViewFragment = (IWebViewFragmentInterface)wvFragment;
            if (!isDetached() && nobleLayout != null){
                FragmentTransaction trx = getChildFragmentManager().beginTransaction();
                // A detached fragment is re-attached rather than added. One that is already added
                // gets no further operation.
                if(wvFragment.isDetached()){
                    trx.attach(wvFragment);
                } else {
                    if (!wvFragment.isAdded()) {
                        trx.add(R.id.noble_layout, wvFragment, FRAGMENT_TAG);
                    }
                }
                // commitAllowingStateLoss lets the transaction run even after the host's state was
                // saved, at the cost of the change being lost if that state is restored.
                trx.commitAllowingStateLoss();
            }else{
                Logger2.warn(this, "Can't not show mWVFragment");
            }

        }
    }

    /**
     * refresh webview
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        // Each time the fragment becomes visible, the URL is rebuilt from the current channel and
        // passed with setUrl(url, true). updateNobleUrl, by contrast, uses the one-argument form
        // and only for changed URLs.
        if(!hidden){
            if(!Logger2.isDebugDisabled()) Logger2.debug("nbw","refresh webview");
            // Without channel info there is no rebuild and no reload.
            if (channelCore.getChannelInfo()!=null) {
                url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelNobleOpen, channelCore.getAnchorUid(),
                        channelCore.getChannelInfo().topSid, channelCore.getChannelInfo().subSid, LoginUtil.getUid());
                if(!Logger2.isDebugDisabled()) Logger2.debug("nbw","refresh webview uri="+url);
                if (!StringUtil.isNullOrEmpty(url) && webViewFragment != null) {
                    webViewFragment.setUrl(url, true);
                }
            }
        }
    }

    private BaseLinkFragment createWebFragment(String url){
        // The height from the page is written straight into the container's layout params, so it
        // is applied as pixels.
        WebViewEventAdapter listener = new WebViewEventAdapter(){
            @Override
            public void changeHeight(int newHeight) {
                Logger2.info(this, "noblefragment changeHeight="+newHeight);
                if (nobleLayout != null) {
                    nobleLayout.getLayoutParams().height = newHeight;
                    nobleLayout.requestLayout();
                }
            }
        };
        WebViewFragmentApi api = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class);
        if (api != null) {
            return CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(url, true, listener, false);
        } else {
            return null;
        }

    }

    @CoreEvent(coreClientClass = IEntIdentityClient.class)
    public void onBuyNobleBc(Map<Uint32, String> map) {
        if (map != null) {
            // Only a purchase by the logged-in user reloads the page. The broadcast uid is
            // compared with LoginUtil.getUid() as a decimal string, and broadcasts for other users
            // are ignored.
            String uid = map.get(NobleProtocol.BuyNobleBc.KEY_UID);
            if (uid.equals(String.valueOf(LoginUtil.getUid()))) {
                if(!Logger2.isDebugDisabled()) Logger2.debug("nbw","onBuyNobleBc refresh webview");
                if (channelCore.getChannelInfo() != null) {
                    if(!StringUtil.isNullOrEmpty(url)){
                        if(webViewFragment != null){
                            // Reloads the stored URL without rebuilding it, so it carries the
                            // anchor and channel ids from the last rebuild.
                            webViewFragment.setUrl(url, true);
                        }
                    }
                }
            }
        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo){
        if(!Logger2.isDebugDisabled()) Logger2.debug("nbw","noblefragment onRequestJoinChannel");
        if (channelCore.getChannelInfo()!=null) {
            // Only stores the rebuilt URL and loads nothing here. onBuyNobleBc later reloads this
            // stored value.
            url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelNobleOpen, channelCore.getAnchorUid(),
                    channelCore.getChannelInfo().topSid, channelCore.getChannelInfo().subSid, LoginUtil.getUid());
        }
    }

}
