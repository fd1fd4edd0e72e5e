/*
 * Shows a bottom-anchored, full-width dialog that hosts a web page for the lamp feature in its own
 * container, plus a native renew page that can temporarily take the page's place. onCreateView
 * fetches the channel link core and then calls initView, which builds the page URL from the linked
 * channel, the channel's top and sub ids and the user id, asks WebViewFragmentApi for a web
 * fragment and adds it as a child fragment. The web page can resize its container through
 * changeHeight. Core events close the dialog, swap the web page for LikeLampRenewFragment and
 * back, and update webUri; showing the dialog again reloads a freshly built URL.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.webview.WebViewEventAdapter;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.likelamp.core.ILikeLampClient;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.noble.EntIdentity;

/**
 * 点亮花灯的web界面
 */
public class LampWebFragment extends BasePopupComponent {

    /**
     * Tag under which the web fragment is added to the child fragment manager; the renew page is
     * added under its own, separate tag string.
     */
    private static final String LAMP_TAG = "lamp_tag";

    /**
     * 整个布局的视图
     */
    private View rootView;
    /**
     * 存放webwebFragment的view
     */
    private View webContainer;
    /**
     * 页面url
     */
    private String webUri = "";

    /**
     * The same object as the child web fragment, cast to the bridge interface so onHiddenChanged
     * can push a new URL into it; stays null when no web fragment could be created.
     */
    private IWebViewFragmentInterface webViewFragment;

    /**
     * Set in onCreateView before initView runs, because initView and the event handlers read
     * channel ids from it.
     */
    private IChannelLinkCore channelLinkCore;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from a full-screen, no-title theme; onCreateDialog then shrinks and repositions
        // the window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // With the lines below: a touch outside closes the dialog, and the window uses
        // DialogAnimation, has a transparent background, does not dim what is behind it, sits at
        // the bottom and spans the full width with a height that follows its content.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.lamp_web_layout, container, false);
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        initView();
        return rootView;
    }

    private void initView() {
        webContainer = rootView.findViewById(R.id.lamp_web_layout);
        // A linked channel id of 0 or less means no channel has been joined yet, so 0 is passed as
        // the channel argument instead; topSid and subSid come from getChannelInfo in both
        // branches.
        if (channelLinkCore.getLinkedChannelId() > 0) {
            webUri = EntIdentity.buildWebUrl(EntIdentity.WebEntry.lamp_web,channelLinkCore.getLinkedChannelId(),
                    channelLinkCore.getChannelInfo().topSid,channelLinkCore.getChannelInfo().subSid,
                    LoginUtil.getUid());
        } else {//还没加入过频道
            webUri = EntIdentity.buildWebUrl(EntIdentity.WebEntry.lamp_web, 0,
                    channelLinkCore.getChannelInfo().topSid,channelLinkCore.getChannelInfo().subSid,
                    LoginUtil.getUid());
        }
        if(!Logger2.isLogDisabled()) {
            Logger2.debug(this,"[initView],uri==" + webUri);
        }

        // A new web fragment is requested on every call, so running initView again, as
        // hideLikeEdit does, puts a fresh page into the container.
        BaseLinkFragment webFragment = getOrCreateWebViewFragment(webUri);
        if (webFragment != null) {
            webViewFragment = (IWebViewFragmentInterface) webFragment;

            // The transaction runs only while this fragment is attached and the container was
            // found; commitAllowingStateLoss lets it go through even after state has been saved.
            if (!isDetached() && webContainer != null) {
                android.support.v4.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                // A detached fragment is re-attached, and one that was never added goes into the
                // container under LAMP_TAG; one already added is left alone and the commit is
                // empty.
                if (webFragment.isDetached()) {
                    transaction.attach(webFragment);
                } else if (!webFragment.isAdded()) {
                    transaction.add(R.id.lamp_web_layout, webFragment, LAMP_TAG);
                }
                transaction.commitAllowingStateLoss();
            } else {
                Logger2.warn(this, "[initView],Can't not show mWVFragment");
            }
        }
    }


    /**
     * 根据url加载webViewFragment
     */
    private BaseLinkFragment getOrCreateWebViewFragment(String url) {

        // Lets the web page set the container height in pixels; the value is written into the
        // container's existing layout params and requestLayout applies it.
        WebViewEventAdapter webViewEventAdapter = new WebViewEventAdapter() {
            @Override
            public void changeHeight(int height) {
                if (!Logger2.isLogDisabled()) {
                    Logger2.debug(this, "[getOrCreatWebViewFragment],changeHeight=" + height);
                }
                if (webContainer != null) {
                    ViewGroup.LayoutParams webContainerParams = webContainer.getLayoutParams();
                    webContainerParams.height = height;
                    webContainer.requestLayout();
                }
            }
        };

        // Returns null when no WebViewFragmentApi is registered, and initView then shows nothing.
        if (CoreApiManager.getInstance().getApi(WebViewFragmentApi.class) != null) {
            return CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(url, true, webViewEventAdapter, false);
        }
        return null;
    }


    @CoreEvent(clientClass = ILikeLampClient.class)
    public void onLampCloseWeb() {
        // Closes the dialog when the lamp client's close event fires, even if its state has
        // already been saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Only when the dialog becomes visible again, the URL is rebuilt from the current channel
        // and reloaded into the web fragment; this is skipped when there is no channel info, the
        // URL is empty or there is no web fragment.
        if (!hidden) {
            ChannelInfo channelInfo = channelLinkCore.getChannelInfo();
            if (channelInfo != null) {
                webUri = EntIdentity.buildWebUrl(EntIdentity.WebEntry.lamp_web,channelLinkCore.getLinkedChannelId(),
                        channelLinkCore.getChannelInfo().topSid,channelLinkCore.getChannelInfo().subSid,
                        LoginUtil.getUid());
                if(!Logger2.isLogDisabled()) {
                    Logger2.debug(this, "[onHiddenChanged] ,refresh webview uri==" + webUri);
                }

                if (!StringUtil.isEmpty(webUri) && webViewFragment != null) {
                    webViewFragment.setUrl(webUri, true);
                }
            }
        }
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        if(!Logger2.isLogDisabled()) {
            Logger2.debug(this, "[onJoinChannelSuccess] come on@@");
        }
        // Only refreshes webUri; the page itself is not reloaded here.
        if (channelLinkCore.getChannelInfo() != null) {
            webUri = EntIdentity.buildWebUrl(EntIdentity.WebEntry.lamp_web,channelLinkCore.getLinkedChannelId(),
                    channelLinkCore.getChannelInfo().topSid,channelLinkCore.getChannelInfo().subSid,
                    LoginUtil.getUid());
        }
    }

    @CoreEvent(clientClass = ILikeLampClient.class)
    public void openLampLikeEditFragment() {
        // Replaces whatever is in the web container, the web fragment included, with the renew
        // page, using the slide animations for both the forward and the back direction.
        if(!isDetached() && rootView != null && webContainer != null) {
            getChildFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(R.anim.live_room_left_in_from_left,
                            R.anim.live_room_right_out_from_left,
                            R.anim.live_room_left_in_from_left,
                            R.anim.live_room_right_out_from_left)
                    .replace(R.id.lamp_web_layout, new LikeLampRenewFragment(),
                            "LIKELAMP_RENEW_FRAGMENT_TAG")
                    .commitAllowingStateLoss();
        }
    }

    @CoreEvent(clientClass = ILikeLampClient.class)
    public void hideLampLikeEdit() {
        // The renew page counts as showing when a fragment with its tag is found in the child
        // fragment manager; otherwise nothing happens.
        if (isLikeEditShowing()) {
            hideLikeEdit();
        }
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissAllowingStateLoss();
        }
    };

    private boolean isLikeEditShowing() {
        return getChildFragmentManager().findFragmentByTag("LIKELAMP_RENEW_FRAGMENT_TAG") != null;
    }

    /** Takes the renew page away and puts the lamp page back. */
    private void hideLikeEdit() {
        // Removal and re-adding are two separate commits: the renew fragment is removed first,
        // then initView rebuilds the URL and adds a newly created web fragment to the emptied
        // container.
        getChildFragmentManager().beginTransaction()
                .remove(getChildFragmentManager().findFragmentByTag("LIKELAMP_RENEW_FRAGMENT_TAG"))
                .commitAllowingStateLoss();
        initView();
    }
}
