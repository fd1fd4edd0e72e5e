/*
 * Shows the page at LinkUriProvider.BENCH_GAME_URL inside a centered 324 by 321 dp dialog, hosting
 * a web view fragment obtained through CoreApiManager as a child fragment. Web view callbacks
 * switch between the web layout and a reload layout. An error hides the page and shows the reload
 * layout, a finished load shows the page unless an error came first, and tapping reload requests
 * the URL again. The canShow flag blocks a second add while the dialog is up and is set again in
 * onDismiss, which also notifies the registered dismiss listener.
 */
package com.yy.mobile.ui.basicfunction.bench;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.liveapi.webview.WebViewEventAdapter;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.garvato.core.LinkUriProvider;

/**
 * 游戏备战
 */

public class CompeteBenchPopupComponent extends DialogFragment implements ICompeteBenchBehavior {

    public static final String TAG = "Compete_Bench_Popup_Component";
    /**
     * Container of the web view fragment; shown after a successful load and hidden on error, with
     * reloadLayout set to the opposite visibility each time.
     */
    private View webViewLayout;
    private View reloadLayout;

    /**
     * Cleared after a successful add in show and set again in onDismiss, so repeated show calls on
     * the same instance add it only once.
     */
    private boolean canShow = true;
    private OnCompeteBenchDismissListener dismissListener;
    /**
     * Set only by a finished load that had no error; while it is true, taps on the reload layout
     * do nothing.
     */
    private boolean pageLoaded = false;
    /**
     * True once the current load reported an error, so a later page-finished call keeps the reload
     * layout showing.
     */
    private boolean loadFailed = false;

    /**
     * Handle for controlling webViewFragment; when the API returns null, listener setup and reload
     * requests are skipped.
     */
    private IWebViewFragmentInterface webViewFragmentInterface;
    private BaseLinkFragment webViewFragment;

    public static CompeteBenchPopupComponent newInstance() {
        return new CompeteBenchPopupComponent();
    }

    @Override
    public void showBenchPopupComponent(FragmentManager fragmentManager, String tag) {
        show(fragmentManager, tag);
    }

    @Override
    public void hideBenchPopupComponent() {
        // Allows dismissal even after the host's state has been saved, where a plain dismiss would
        // throw.
        dismissAllowingStateLoss();
    }

    @Override
    public void setListener(OnCompeteBenchDismissListener listener){
        this.dismissListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is full-screen and title-less; onCreateDialog then shrinks the window to a
        // fixed size.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A touch outside the 324 by 321 dp window dismisses the dialog, which runs onDismiss and
        // the listener.
        dialog.setCanceledOnTouchOutside(true);
        // 设置Content前设定
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Width and height are converted from dp so the dialog keeps the same physical size across
        // screen densities.
        dialog.getWindow().setLayout((int) DensityUtil.dpToPx(324f, getActivity()), (int) DensityUtil.dpToPx(321f, getActivity()));
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        try {
            // Inflation errors, including running out of memory, are logged and null is returned,
            // which leaves the dialog without content and skips all setup below.
            view = inflater.inflate(R.layout.fragment_bench_popup_component, null);
        } catch (InflateException e) {
            Logger2.error(this, "onCreateView ", e);
            return view;
        } catch (OutOfMemoryError e) {
            Logger2.error(this, "onCreateView ", e);
            return view;
        }

        if (view != null) {
            webViewLayout = view.findViewById(R.id.rl_webview_layout);
            reloadLayout = view.findViewById(R.id.ll_bench_reload_layout);
            reloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Retries only while no load has succeeded; loadFailed is cleared first so
                    // that the retry's onPageFinished can reveal the page.
                    if (!pageLoaded) {
                        if (webViewFragmentInterface != null) {
                            loadFailed = false;
                            webViewFragmentInterface.setUrl(LinkUriProvider.BENCH_GAME_URL);
                        }
                    }
                }
            });
            view.findViewById(R.id.tv_bench_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CompeteBenchPopupComponent.this.dismissAllowingStateLoss();
                }
            });

            // Both flags are reset for each new view, since a new web view fragment is requested
            // just below.
            pageLoaded = false;
            loadFailed = false;
            webViewFragment = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(LinkUriProvider.BENCH_GAME_URL, true);
            if (webViewFragment != null) {
                webViewFragmentInterface = CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).getWebViewFragmentMethod(webViewFragment);
                if (webViewFragmentInterface != null) {
                    webViewFragmentInterface.setEnablePullRefresh(false);
                    webViewFragmentInterface.setWebViewEventLister(new WebViewEventAdapter() {
                        @Override
                        public void onViewCreated(View contentView) {
                            if (webViewFragmentInterface != null) {
                                WebView webView = webViewFragmentInterface.getWebView();
                                if (webView != null) {
                                    webView.setHorizontalScrollBarEnabled(false);
                                    webView.setVerticalScrollBarEnabled(false);
                                }
                            }
                        }

                        @Override
                        public void onPageFinished(WebView view, String url) {
                            // Shows the web layout unless the load failed. onReceivedError does the
                            // reverse and brings up the reload layout.
                            if (loadFailed) {
                                return;
                            }
                            pageLoaded = true;
                            if (reloadLayout != null && webViewLayout != null){
                                webViewLayout.setVisibility(View.VISIBLE);
                                reloadLayout.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                            loadFailed = true;
                            pageLoaded = false;
                            if (reloadLayout != null && webViewLayout != null){
                                webViewLayout.setVisibility(View.GONE);
                                reloadLayout.setVisibility(View.VISIBLE);
                            }
                            Logger2.warn(this, "onReceivedError errorCode = " + errorCode + " description = " + description + " failingUrl = " + failingUrl);
                        }
                    });
                }
            }

            // Uses the child fragment manager so the web fragment's lifecycle follows this dialog;
            // a detached fragment is re-attached rather than added twice, and nothing is committed
            // when no fragment was created.
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (webViewFragment != null && webViewFragment.isDetached()){
                fragmentTransaction.attach(webViewFragment);
                fragmentTransaction.commitAllowingStateLoss();
            } else if(webViewFragment != null && !webViewFragment.isAdded()){
                // The fragment's view goes into rl_webview_layout, the same view that
                // webViewLayout shows and hides.
                fragmentTransaction.add(R.id.rl_webview_layout,webViewFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }

        }
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Setting canShow again lets the same instance be shown after any dismissal, whether by
        // the close button, an outside touch or hideBenchPopupComponent.
        super.onDismiss(dialog);
        canShow = true;
        if(dismissListener!=null){
            dismissListener.onBenchDismiss();
        }
    }

    @Override
    public void show(FragmentManager fm, String tag) {
        if (canShow) {
            try {
                FragmentTransaction mFragTrans = fm.beginTransaction();
                mFragTrans.add(this, tag);
                mFragTrans.commitAllowingStateLoss();
                canShow = false;
            } catch (IllegalStateException e) {
                Logger2.warn(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e) {
                Logger2.warn(this, "checkFragmentManager Exception " + e);
            }
        }
    }
}
