/*
 * Shows a web page in a popup dialog by hosting a child web view fragment obtained from
 * WebViewFragmentApi. The static show methods pack the url and flags into arguments. onCreate
 * reads them, onCreateDialog sizes and positions the window, and onCreateView sizes the container
 * and attaches the web fragment. In achievement mode (isAchieveTask) the dialog is centred at
 * dialogWidth by dialogHeight dp, and after the page loads it receives task data through a
 * JavaScript call chosen by showDialogType. Otherwise it sits at the bottom and refreshes the
 * loaded page on later onStart calls. Open and close are broadcast to ICavalierClient listeners,
 * and the fragment stays registered as a core client from onCreate until onDestroyView.
 */
package com.yy.mobile.ui.startask;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.httpsparser.UrlCodec;
import com.yy.mobile.liveapi.webview.WebViewEventAdapter;
import com.yy.mobile.ui.BaseLinkFragment;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.DimensUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.IWebViewFragmentInterface;
import com.yy.mobile.ylink.bridge.coreapi.WebViewFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ComboTaskFinishInfo;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.cavalier.NTCommonInfo;
import com.garvato.core.cavalier.CavalierTaskCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.webview.IWebViewClient;

public class WeekTaskDialogFragment extends BasePopupComponent {

    public static final String FRAGMENT_TAG = "WeekTask_WebDialogFragment";

    /**
     * Static, so every instance shares it; each dismiss and destroy path resets it to false.
     */
    public static boolean isShowing = false;
    private String webUrl;
    private IWebViewFragmentInterface webViewFragment;
    private View webContainer;
    private Configuration configuration;

    private boolean hasDimBehind = false;
    /**
     * Set once the page at webUrl finishes loading; it gates the refresh in onStart.
     */
    private boolean urlLoaded = false;
    private boolean isAchieveTask = false;
    private int showDialogType;

    /**
     * Default achievement-mode size in dp, replaced only by positive width and height arguments.
     */
    private int dialogWidth = 280;
    private int dialogHeight = 285;

    /**
     * Passes the url as given; onCreate normalizes it when the fragment is created.
     */
    public static void show(FragmentActivity activity, String url) {
        if (activity != null && url != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", url);
            ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(), bundle, WeekTaskDialogFragment.class, FRAGMENT_TAG);
        }
    }

    public static void showWithDim(FragmentActivity activity, String url, boolean hasDimBehind) {
        if (activity != null && url != null) {
            Bundle bundle = new Bundle();
            // With no isAchieveTask argument, the dialog uses the bottom layout; hasDimBehind adds
            // a 0.55 dim behind it.
            bundle.putString("url", UrlCodec.normalize(url));
            bundle.putBoolean("hasDimBehind", hasDimBehind);
            ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(), bundle, WeekTaskDialogFragment.class, FRAGMENT_TAG);
        }
    }

    /**
     * Unlike the other variants, this adds the fragment directly in a transaction committed with
     * state loss allowed, and it also passes a size in dp. The size matters only when
     * isAchieveTask is true, and a zero or negative value keeps the 280 by 285 dp default.
     */
    public static void showFull(FragmentActivity activity, String url, boolean hasDimBehind, boolean isAchieveTask, int showDialogType, int width, int height) {
        if (activity != null && url != null) {
            WeekTaskDialogFragment dialogFragment = new WeekTaskDialogFragment();
            Bundle bundle = new Bundle();
            bundle.putString("url", UrlCodec.normalize(url));
            bundle.putBoolean("hasDimBehind", hasDimBehind);
            bundle.putBoolean("isAchieveTask", isAchieveTask);
            bundle.putInt("showDialogType", showDialogType);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            dialogFragment.setArguments(bundle);
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            transaction.add(dialogFragment, FRAGMENT_TAG);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Works like showFull without a custom size, so an achievement dialog opened here is 280 by
     * 285 dp.
     */
    public static void showWithType(FragmentActivity activity, String url, boolean hasDimBehind, boolean isAchieveTask, int showDialogType) {
        if (activity != null && url != null) {
            Bundle bundle = new Bundle();
            bundle.putString("url", UrlCodec.normalize(url));
            bundle.putBoolean("hasDimBehind", hasDimBehind);
            bundle.putBoolean("isAchieveTask", isAchieveTask);
            bundle.putInt("showDialogType", showDialogType);
            ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(), bundle, WeekTaskDialogFragment.class, FRAGMENT_TAG);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here lets core events such as onCloseTaskWebDialog reach this fragment;
        // onDestroyView removes the registration.
        ICoreManagerBase.addClient(this);

        webUrl = getArguments().getString("url");
        webUrl = UrlCodec.normalize(webUrl);
        if (getArguments() != null) {
            hasDimBehind = getArguments().getBoolean("hasDimBehind");
            isAchieveTask = getArguments().getBoolean("isAchieveTask");
            // Absent keys read as false and 0, so show(), which passes only a url, yields a
            // non-achievement dialog with no dim.
            showDialogType = getArguments().getInt("showDialogType", 0);

            int width = getArguments().getInt("width", 0);
            // For example, width 320 makes a 320 dp wide dialog, while width 0 keeps 280.
            if (width > 0) {
                dialogWidth = width;
            }
            int height = getArguments().getInt("height", 0);
            if (height > 0) {
                dialogHeight = height;
            }
        }

        // The style must be set before the dialog is created; onCreateDialog then resizes the
        // window.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        //去除默认的蒙层，使用自定义蒙层
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Kept in a field because onCreateView reads the same orientation, so that method relies
        // on this one having run first.
        configuration = getResources().getConfiguration();
        int orientation = configuration.orientation;

        // Achievement mode is centred, with a fixed size converted from dialogWidth and
        // dialogHeight to pixels. The other mode sits at the bottom with a window animation, is
        // 360 dp wide in landscape and full width in portrait, and wraps its content height.
        if (isAchieveTask) {
            dialog.getWindow().setGravity(Gravity.CENTER);
            int width = DimensUtil.dip2px(AppConfig.getInstance().getAppContext(), dialogWidth);
            int hight = DimensUtil.dip2px(AppConfig.getInstance().getAppContext(), dialogHeight);
            dialog.getWindow().setLayout(width, hight);
        } else {
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                dialog.getWindow().setLayout(DimensUtil.dip2px(AppConfig.getInstance().getAppContext(), 360), WindowManager.LayoutParams.WRAP_CONTENT);
            } else {
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }

        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd hasDimeBehind = " + hasDimBehind);
        }
        if (hasDimBehind) {
            WindowManager.LayoutParams windowParams = dialog.getWindow().getAttributes();
            // Dims the activity behind by 0.55. The flag was cleared above, so without
            // hasDimBehind nothing behind is dimmed.
            windowParams.dimAmount = 0.55f;
            dialog.getWindow().setAttributes(windowParams);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webContainer = inflater.inflate(R.layout.week_reward_webview, container, false);
        // The root and the R.id.web container get the same explicit height so the page fills the
        // dialog: dialogHeight dp in achievement mode, or 343 dp in portrait otherwise. Landscape
        // keeps the layout's own height.
        if (isAchieveTask) {
            int contentHeight = DimensUtil.dip2px(getContext(), dialogHeight);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
            webContainer.setLayoutParams(layoutParams);
            LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
            webContainer.findViewById(R.id.web).setLayoutParams(webLayoutParams);
        } else {
            int orientation = configuration.orientation;
            if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                int contentHeight = DimensUtil.dip2px(getContext(), 343);
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, contentHeight);
                webContainer.setLayoutParams(layoutParams);
                LinearLayout.LayoutParams webLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, contentHeight);
                webContainer.findViewById(R.id.web).setLayoutParams(webLayoutParams);
            }
        }
        // The open broadcast is sent only outside achievement mode and is paired with
        // onWeekTaskDialogClose in onDestroyView.
        attachWebFragment();
        if (!isAchieveTask) {
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onWeekTaskDialogOpen");
        }
        return webContainer;
    }

    @Override
    public void dismissAllowingStateLoss() {
        isShowing = false;

        super.dismissAllowingStateLoss();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        isShowing = false;

    }

    @Override
    public void onDestroyView() {
        isShowing = false;
        // In achievement mode the combo finish count is reset to 0 and the combo info cleared, so
        // data read in onPageFinished is not left for later dialogs. Listeners then get
        // onRewardWebViewIsClose with showDialogType.
        ICoreManagerBase.removeClient(this);
        if (!isAchieveTask) {
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onWeekTaskDialogClose");
        } else {
            ICoreManagerBase.getCore(UserMedalCore.class).setComboFinishCount(0);
            ICoreManagerBase.getCore(UserMedalCore.class).clearComboTaskInfo();
            ICoreManagerBase.notifyClients(ICavalierClient.class, "onRewardWebViewIsClose", showDialogType);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

    private void attachWebFragment() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "wwd check TaskDialogFragment url=" + webUrl);
        }
        BaseLinkFragment fragment = createWebFragment(webUrl);
        // The fragment is null when WebViewFragmentApi is unavailable; the dialog then shows an
        // empty container and onPageFinished never runs.
        if (fragment == null) return;
        // Kept for the JavaScript calls in onPageFinished and onStart.
        webViewFragment = (IWebViewFragmentInterface) fragment;
        if (!isDetached() && webContainer != null) {
            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            // A freshly created fragment is neither detached nor added, so the add branch puts it
            // into R.id.web under the same tag as this dialog.
            if (fragment.isDetached()) {
                fragmentTransaction.attach(fragment);
            } else if (!fragment.isAdded()) {
                fragmentTransaction.add(R.id.web, fragment, FRAGMENT_TAG);
            }
            fragmentTransaction.commitAllowingStateLoss();
        } else {
            Logger2.error(this, "[initView],Can't not show mWVFragment");
        }


    }

    private BaseLinkFragment createWebFragment(final String url) {
        WebViewEventAdapter webViewEventAdapter = new WebViewEventAdapter() {
            @Override
            public void changeHeight(int height) {
                // Applies the height as given, with no dp conversion, to the root only; R.id.web
                // keeps the height set in onCreateView.
                if (webContainer != null) {
                    ViewGroup.LayoutParams layoutParams = webContainer.getLayoutParams();
                    layoutParams.height = height;
                    webContainer.setLayoutParams(layoutParams);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                Logger2.info(this, "wwd TaskSystem rewardDialogFragment erroCode=" + errorCode + " description=" + description);
            }

            @Override
            public void onPageFinished(WebView view, String finishedUrl) {
                super.onPageFinished(view, finishedUrl);

                // Achievement mode pushes data only for showDialogType 3 and 1; any other type
                // loads the page with no call. When the needed data is missing, the dialog
                // dismisses itself.
                if (isAchieveTask) {
                    long uid = LoginUtil.getUid();
                    if (showDialogType == 3) { //连击任务
                        ComboTaskFinishInfo comboTaskFinishInfo = CavalierTaskCore.getComboTaskFinishInfo(uid);
                        if (comboTaskFinishInfo != null) {
                            Logger2.info(this, "wwd comboTaskFinish webData=" + comboTaskFinishInfo.webData);
                            // webData is inserted unquoted, so it must already be a valid
                            // JavaScript expression, such as an object literal.
                            webViewFragment.loadJavaScript("javascript:setComboArch(" + comboTaskFinishInfo.webData + ")");
                        } else {
                            Logger2.info(this, "wwd ComboTaskFinishInfo is null in WebDialogFragment LoadFinish!");
                            dismissAllowingStateLoss();
                        }


                    } else if (showDialogType == 1) { // 徽章升级
                        NTCommonInfo ntCommonInfo = ICoreManagerBase.getCore(UserMedalCore.class).getComboTaskInfo();
                        if (ntCommonInfo != null) {
                            // The count passed is one less than the finish count: a finish count
                            // of 3 produces javascript:getUpgradeData(<webString>,2).
                            int count = ICoreManagerBase.getCore(UserMedalCore.class).getComboFinishCount() - 1;
                            if (!Logger2.isLogLevelAboveDebug())
                                Logger2.debug(this, "web String==>" + ntCommonInfo.webString + "  count=" + count);
                            webViewFragment.loadJavaScript("javascript:getUpgradeData(" + ntCommonInfo.webString + "," + count + ")");
                        } else {
                            dismissAllowingStateLoss();
                        }
                    }
                } else {
                    // The finished url is compared case-insensitively with the url this fragment
                    // was created with. If the page ends at a different url, urlLoaded stays false
                    // and onStart never refreshes.
                    if (url != null && finishedUrl != null && url.equalsIgnoreCase(finishedUrl)) {
                        urlLoaded = true;
                    }
                }

            }
        };
        if (CoreApiManager.getInstance().getApi(WebViewFragmentApi.class) != null) {
            return CoreApiManager.getInstance().getApi(WebViewFragmentApi.class).createWebViewFragment(url, true, webViewEventAdapter, false);
        }
        return null;
    }

    @CoreEvent(clientClass = IWebViewClient.class)
    public void onCloseTaskWebDialog() {
        // Delivered through the core client registration made in onCreate.
        isShowing = false;
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The first onStart usually comes before the page finishes loading, so urlLoaded is false
        // and nothing runs. Later onStart calls, such as on returning to the activity, run
        // reshPart on the loaded page, and only outside achievement mode.
        if (!isAchieveTask) {
            if (webViewFragment != null && urlLoaded) {
                webViewFragment.loadJavaScript("javascript:reshPart()");
            }
        }

    }
}
