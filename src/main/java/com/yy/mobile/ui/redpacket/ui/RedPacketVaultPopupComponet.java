/*
 * Shows the red packet vault as a full-window dialog that hosts a web page in a child web
 * fragment. onCreateView inflates the layout, creates the web fragment through the
 * WebViewFragmentApi from CoreApiManager and adds or reattaches it in the content container. It
 * then wires the close button to dismiss, and the back button to step back through web history and
 * to dismiss once no history is left. onCreateDialog sets up a transparent, undimmed, centered
 * window, and onOrientationChanged resizes the web container, so it needs onCreateView to have run
 * first.
 */
package com.yy.mobile.ui.redpacket.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.widget.RoundedRelativeLayout;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.MLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;

public class RedPacketVaultPopupComponet extends BasePopupComponent {
    private static final String TAG = "RedPacketVaultPopupComponet";

    private RoundedRelativeLayout webContainer;
    private RecycleImageView closeButton;
    private Button backButton;
    private Bundle argsBundle;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and the light no-title system theme is used as the dialog theme.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
    }

    @Nullable @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView;
        try {
            // An inflation failure is logged and null is returned before any views or the web
            // fragment are set up.
            rootView = inflater.inflate(R.layout.redpacket_vault_layout, container, false);
        } catch (Throwable e) {
            MLog.error(this, e.getMessage(), new Object[0]);
            return null;
        }

        webContainer = rootView.findViewById(R.id.vault_web);
        closeButton = rootView.findViewById(R.id.redpacket_vault_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A new web fragment is created every time onCreateView runs.
        final BaseLinkFragment webFragment = createWebFragment("https://web.live.example/group_act/redPacket/ku_mobile.html");//此处作为加载红包仓库的html的url地址
        FragmentTransaction trasaction = getChildFragmentManager().beginTransaction();
        // A fresh fragment is neither detached nor added, so it is added into
        // redpacket_vault_web_content. The checks keep a detached fragment from being added again
        // and an already added one from being added twice.
        if (webFragment.isDetached()) {
            trasaction.attach(webFragment);
        } else {
            if (!webFragment.isAdded()) {
                trasaction.add(R.id.redpacket_vault_web_content, webFragment);
            }
        }
        // Commits even when the state was already saved, instead of throwing, though the
        // transaction can then be lost on restore.
        trasaction.commitAllowingStateLoss();

        backButton = (Button) rootView.findViewById(R.id.redpacket_vault_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click does nothing if the API or its WebView is missing. Otherwise it goes
                // back one page, or dismisses the popup once there is no history left.
                if (CoreApiManager.getInstance().getApi(WebViewFragmentApi.class) != null) {
                    WebView webView = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).getWebView(webFragment);
                    if (webView != null) {
                        if(webView.canGoBack()){
                            webView.goBack();
                        }else {
                            dismissAllowingStateLoss();
                        }
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Every page event goes to a listener that ignores it, and the boolean flags are passed to
     * createWebViewFragment unchanged.
     */
    private BaseLinkFragment createWebFragment(String url) {
        IWebViewEventListener listener = new EmptyWebViewListener();
        return CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(url, true, listener, false, false);
    }

    @NonNull @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Outside taps close the dialog. The window has no dim, uses the right popup menu
        // animation style and a transparent background so only the layout's own shape shows, and
        // hides the status bar in landscape.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        if (dialog.getWindow() != null) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            dialog.getWindow().setWindowAnimations(R.style.right_popup_menu_animation);
            dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            //全屏
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The keyboard starts hidden, and the window resizes when the keyboard opens.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    /**
     * Sets the web container's height in pixels: in landscape the larger of the display height and
     * 368 dp, in portrait always 368 dp. Example: at 3 px per dp, 368 dp is 1104 px, so a 1080 px
     * display gets 1104 in landscape while a 1440 px display gets 1440. webContainer is only set
     * in onCreateView.
     */
    public void onOrientationChanged(boolean isLandscape) {
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        final int height = wm.getDefaultDisplay().getHeight();
        if(isLandscape){
            if(height > (int)DensityUtil.dipToPx(368, getActivity())){
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
                rl.height = height;
                webContainer.setLayoutParams(rl);
            }else {
                RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
                rl.height = (int)DensityUtil.dipToPx(368, getActivity());
                webContainer.setLayoutParams(rl);
            }
        }else{
            RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
            rl.height = (int)DensityUtil.dipToPx(368, getActivity());
            webContainer.setLayoutParams(rl);
        }
        // Asks for a new layout pass so the new height takes effect.
        webContainer.requestLayout();

    }

    /**
     * Every IWebViewEventListener callback is a no-op, and createAnim returns null, so no custom
     * fragment animation is supplied.
     */
    class EmptyWebViewListener implements IWebViewEventListener {
        @Override
        public void onViewCreated(View root) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
        }

        @Override
        public void shouldOverrideUrlLoading(WebView view, String url) {
        }

        @Override
        public void onActWebData(String jsonString) {
        }

        @Override
        public Animation createAnim(int transit, boolean enter, int nextAnim) {
            return null;
        }

        @Override
        public void changeHeight(int height) {
        }

        @Override
        public void handleBackAction(){

        }
    }
}
