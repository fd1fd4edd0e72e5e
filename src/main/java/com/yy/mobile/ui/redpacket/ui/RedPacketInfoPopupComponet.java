/*
 * Shows a red packet help page in a full-screen, title-less dialog fragment. onCreateDialog makes
 * the window transparent, centered and full size, and full-screen in landscape. onCreateView
 * inflates the layout and wires the back and close buttons to dismiss. It also adds a web view
 * fragment from WebViewFragmentApi as a child fragment. show adds the dialog only when no fragment
 * with the same tag exists. adjustPopupHeight resizes the web container using a 300dp floor.
 */
package com.yy.mobile.ui.redpacket.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Display;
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
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewEventListener;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;

public class RedPacketInfoPopupComponet extends BasePopupComponent {
    private static final String TAG = "RedPacketInfoPopupComponet";
    private Bundle savedState;
    /**
     * Set only in onCreateView, so adjustPopupHeight must not be called before the view has been
     * created.
     */
    private RoundedRelativeLayout webContainer;

    private Button backButton;
    private RecycleImageView closeButton;

    private boolean loaded = false;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstance) {
        // A failed inflation is logged and null is returned, so the dialog opens with no content
        // and no listeners.
        View root = null;
        try {
            root = inflater.inflate(R.layout.redpacket_info_layout, null);
        } catch (Throwable e) {
            Logger2.error(this, e.getMessage());
            return root;
        }
        webContainer = (RoundedRelativeLayout) root.findViewById(R.id.red_packet_info_web);
        backButton = (Button) root.findViewById(R.id.redpacket_vault_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        closeButton = (RecycleImageView) root.findViewById(R.id.redpacket_vault_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // A new web fragment is requested on each onCreateView. It is attached if detached, or
        // added into redpacket_vault_web_content if not yet added; if it is already added, an
        // empty transaction is committed. commitAllowingStateLoss avoids an exception after state
        // is saved, at the cost of losing this change on restore.
        BaseLinkFragment webFragment = createWebFragment("https://help.example/group_act/redPacket/userFaq_mobile.html");
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (webFragment.isDetached()) {
            transaction.attach(webFragment);
        } else if (!webFragment.isAdded()) {
            transaction.add(R.id.redpacket_vault_web_content, webFragment);
        }
        transaction.commitAllowingStateLoss();


        return root;
    }

    /**
     * Clicks are enabled and the listener passed in ignores every web view event. The last
     * argument is passed as false.
     */
    private BaseLinkFragment createWebFragment(String url) {
        IWebViewEventListener webViewEventListener = new RedPacketInfoWebViewListener();
        boolean enableClick = true;
        return CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(url, enableClick, webViewEventListener, false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature has to run before the dialog's content is set. DialogFragment sets
        // the content only after onCreateDialog returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.right_popup_menu_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        // In landscape the full-screen flag hides the status bar. In portrait the bar stays
        // visible.
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.getWindow().setGravity(Gravity.CENTER);
        // ADJUST_RESIZE shrinks the window when the keyboard opens, and STATE_HIDDEN keeps the
        // keyboard closed when the dialog first appears.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager.findFragmentByTag(tag) == null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tag);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.error(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.error(this, "checkFragmentManager Exception " + e);
            }
        }
    }


    /**
     * Every callback is empty and createAnim returns null, so the web fragment gets no custom
     * animation and page events cause no action here.
     */
    class RedPacketInfoWebViewListener implements IWebViewEventListener {

        @Override
        public void onViewCreated(View view) {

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
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {

        }

        @Override
        public void handleBackAction() {

        }

        @Override
        public void changeHeight(int height) {

        }

        @Override
        public Animation createAnim(int type, boolean enter, int layoutId) {
            return null;
        }

        @Override
        public void onActWebData(String jsonData) {

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * With immediate set, the height is the larger of the screen height and 300dp. For example, a
     * 1920px screen at density 3 (300dp is 900px) gets 1920, and an 800px screen gets 900. Without
     * immediate it is always 300dp. requestLayout follows so the new height is applied.
     */
    public void adjustPopupHeight(boolean immediate) {
        WindowManager manager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        int screenHeight = display.getHeight();

        if (immediate) {
            if (screenHeight > (int) DensityUtil.dp2px(300, getActivity())) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
                params.height = screenHeight;
                webContainer.setLayoutParams(params);
            } else {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
                params.height = (int) DensityUtil.dp2px(300, getActivity());
                webContainer.setLayoutParams(params);
            }
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) webContainer.getLayoutParams();
            params.height = (int) DensityUtil.dp2px(300, getActivity());
            webContainer.setLayoutParams(params);
        }

        webContainer.requestLayout();
    }
}
