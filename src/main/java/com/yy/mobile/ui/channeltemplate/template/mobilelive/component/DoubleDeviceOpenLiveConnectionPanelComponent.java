/*
 * Shows a full-screen popup panel that walks the user through linking a second phone or an
 * external device for live streaming. The panel holds several layouts that are shown one at a
 * time. setViewState stores mViewState, and updateViewState hides them all and reveals the one for
 * that state. The open mode comes from StatsApi.getRoomMode, is re-read by refreshOpenLiveMode,
 * and picks texts, dialogs and delayed follow-ups. Core events drive the flow: showUrlPanel fills
 * in the QR code or URL, onRtmpClientStreamConnected accepts a connection or asks the user to,
 * failures switch to ConnectFailed, and stopLiving dismisses the panel and stops StatsApi.
 * PrefUtil flags remember which guides and notices were already shown or turned off.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.lib_zxing.activity.CodeUtils;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.liveapi.stats.StatsApi;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveButtonBehavior;
import com.yy.mobile.ui.screencapture.toast.SystemToast;
import com.yy.mobile.ui.utils.DensityUtil2;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.widget.LoadingView;
import com.yy.mobile.ui.widget.PartTransparentView;
import com.yy.mobile.ui.widget.SelectItemLayout;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.doubledevice.IDoubleDeviceClient;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.utils.IConnectivityClient;
import com.garvato.core.utils.IConnectivityCore;

import java.util.ArrayList;
import java.util.Map;

/**
 * The panel is its own click listener; onClick dispatches by view id for each view registered with
 * this instance in onCreateView or showLivingLayout.
 */
public class DoubleDeviceOpenLiveConnectionPanelComponent extends BasePopupComponent implements View.OnClickListener {

    private static final String TAG = "DoubleDeviceOpenLiveConnectionPanelComponent";
    private Context mContext;
    /**
     * Each boolean pref below is read with a default of true, so its guide or notice applies until
     * the code writes false.
     */
    private static final String KEY_SHOW_THIS_PANEL_GUIDE_TIPS_FIRST_TIME = "PREF_KEY_SHOW_THIS_PANEL_GUIDE_TIPS_FIRST_TIME";
    private static final String KEY_SHOW_ANOTHER_DEVICE_CONNECT_IN = "PREF_KEY_SHOW_ANOTHER_DEVICE_CONNECT_IN";
    private static final String KEY_SHOW_DRAG_SMALL_WINDOW_GUIDE_COVER = "PREF_KEY_SHOW_DRAG_SMALL_WINDOW_GUIDE_COVER";
    /**
     * Holds the last local URL that showUrlPanel received in out-device mode; the next URL is
     * compared with it to warn that the local IP changed.
     */
    private static final String KEY_OUT_DEVICE_MODE_LOCAL_URL = "PREF_KEY_OUT_DEVICE_MODE_LOCAL_URL";

    /**
     * show() reads this key. Values 1 and 2 also set the room mode. SHOW_REASON_DOUBLE_DEVICE only
     * re-shows the panel when the server start was deferred. A missing key gives -1 and a plain
     * show.
     */
    public static final String KEY_SHOW_REASON = "THE_REASON_TO_SHOW_COMPONENT";
    public static final int SHOW_REASON_DOUBLE_DEVICE = 11;

    private RecycleImageView mQrCodeImageView;
    private RecycleImageView mIconForLiving;
    private TextView mTipForQrConnect;
    private TextView mWifiTextView;
    private TextView mChooseModelConfirm;
    private TextView mTipLiving;
    private TextView mCloseLiving;
    private TextView mLayoutModelTextView;
    private TextView mCopyUrlForOutDevice;
    private TextView mWifiTextForOutDevice;
    private TextView mTvLocalIpUrl;
    private ImageView mConnectBackFail;
    private ImageView mConnectBackQrcode;
    private ImageView mHelperForOutDevice;
    private ImageView mHelperForConnectFail;
    private FrameLayout mFlIpQrCode;
    private LoadingView mLivingAnimationView;
    private Button mButtonRetry;
    private View mRootView;
    private View mShowQrCodeLayout;
    private View mChooseModelLayout;
    private View mWifiTipLayout;
    private View mLayoutConnectSuccess;
    private View mLayoutConnectFailed;
    private View mDoubleDeviceLivingLayout;
    private View mShowUrlForOutDeviceLayout;
    private SelectItemLayout mSelectItemLayout;
    /**
     * Bounds of the small video window from onSmallVideoPosition, kept only while the drag guide
     * is still pending; the drag guide cover is made transparent over this rectangle.
     */
    private Rect mGuideRect;
    /**
     * Created once and reused for each out-device connect request, so showErrorDialog can close a
     * request that is still pending.
     */
    private DialogLinkManager mRequestConnectDialog;
    // 1: double device, 2: out device, 3: camera
    private int mOpenLiveMode = 3;
    /**
     * Holds 0 or 1. It is written to StatsApi through setLayoutMode and read back with getLayoutMode.
     */
    private int mLayoutModel = 0;
    /**
     * Becomes false only when showThisDialogFragment runs outside a channel. A later show() with
     * SHOW_REASON_DOUBLE_DEVICE then shows the panel, starts StatsApi and sets the flag back to
     * true; onDestroy and resetData also put it back to true.
     */
    private boolean mHasStartRtmpServerWhenFirstShowThisPanel = true;
    /**
     * Starts as ShowQRCord; onCreateView applies whatever show() or setViewStateByMode stored
     * before the view existed.
     */
    private ViewState mViewState = ViewState.ShowQRCord;
    /**
     * The same list object is handed to the LoadingView in onCreateView, after
     * initAlphaPercentList has filled it.
     */
    private ArrayList<Float> mAlphaPercentList = new ArrayList<>(3);

    public static DoubleDeviceOpenLiveConnectionPanelComponent newInstance() {
        return new DoubleDeviceOpenLiveConnectionPanelComponent();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the dialog built later uses a full-screen
        // theme without a title bar.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
        super.onCreate(savedInstanceState);
        mContext = getContext();
        // When StatsApi is not available, the field keeps its default of 3.
        if (getStatsApi() != null) {
            mOpenLiveMode = getStatsApi().getRoomMode();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_double_device_interaction_layout, container, false);
        // 根布局点击事件判断
        mRootView.setOnClickListener(this);
        // 1. QR界面 or 输入rtmp地址界面
        mShowQrCodeLayout = mRootView.findViewById(R.id.show_qr_code_layout);
        // 2.选择分辨率界面
        mChooseModelLayout = mRootView.findViewById(R.id.choose_model_layout);
        // 3.连接成功
        mLayoutConnectSuccess = mRootView.findViewById(R.id.layout_connect_success);
        // 4. 连接失败 超时 失败等
        mLayoutConnectFailed = mRootView.findViewById(R.id.layout_connect_failed);
        // 5.开播ing界面
        mDoubleDeviceLivingLayout = mRootView.findViewById(R.id.double_device_living_layout);
        // 6. 外设模式底部rtmp界面
        mShowUrlForOutDeviceLayout = mRootView.findViewById(R.id.show_url_for_out_device_layout);
        // wifi提示界面
        mWifiTipLayout = mRootView.findViewById(R.id.wifi_tip_layout);
        mWifiTextView = (TextView) mRootView.findViewById(R.id.wifi_text_view);
        mQrCodeImageView = (RecycleImageView) mRootView.findViewById(R.id.image_qr_code);
        mTipForQrConnect = (TextView) mRootView.findViewById(R.id.tip_for_qr_connect);
        //help btn
        mRootView.findViewById(R.id.helper_for_qr_code).setOnClickListener(this);
        mConnectBackQrcode = (ImageView) mRootView.findViewById(R.id.connect_back_qrcode);
        mConnectBackQrcode.setOnClickListener(this);
        mTvLocalIpUrl = (TextView) mRootView.findViewById(R.id.tv_local_ip_url);
        mFlIpQrCode = (FrameLayout) mRootView.findViewById(R.id.fl_ip_qr_code);
        mCopyUrlForOutDevice = (TextView) mRootView.findViewById(R.id.copy_url_for_out_device);
        mWifiTextForOutDevice = (TextView) mRootView.findViewById(R.id.wifi_text_for_out_device);
        mHelperForOutDevice = (ImageView) mRootView.findViewById(R.id.helper_for_out_device_connect);
        mCopyUrlForOutDevice.setOnClickListener(this);
        mFlIpQrCode.setOnClickListener(this);
        mHelperForOutDevice.setOnClickListener(this);
        // Picking an item only records the layout model and pushes it to StatsApi; the panel
        // closes through confirmChooseModel or a tap outside.
        mSelectItemLayout = (SelectItemLayout) mChooseModelLayout.findViewById(R.id.select_item_layout);
        mSelectItemLayout.setItemClickListener(new SelectItemLayout.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                onChooseModel(position);
            }
        });
        mChooseModelConfirm = (TextView) mRootView.findViewById(R.id.choose_model_confirm);
        mChooseModelConfirm.setOnClickListener(this);
        // The list must be filled before setAlphaPercentList passes it to the LoadingView a few
        // lines below.
        initAlphaPercentList();
        mTipLiving = (TextView) mRootView.findViewById(R.id.tip_living);
        mLivingAnimationView = (LoadingView) mRootView.findViewById(R.id.living_animation_view);
        mLivingAnimationView.setAlphaPercentList(mAlphaPercentList);
        mIconForLiving = (RecycleImageView) mRootView.findViewById(R.id.icon_for_living);
        mCloseLiving = (TextView) mRootView.findViewById(R.id.close_living);
        mCloseLiving.setOnClickListener(this);
        mLayoutModelTextView = (TextView) mRootView.findViewById(R.id.layout_model_text_view);
        mLayoutModelTextView.setOnClickListener(this);
        mHelperForConnectFail = (ImageView) mRootView.findViewById(R.id.helper_for_connect_fail);
        mHelperForConnectFail.setOnClickListener(this);
        mButtonRetry = (Button) mRootView.findViewById(R.id.button_retry);
        mButtonRetry.setOnClickListener(this);
        mConnectBackFail = (ImageView) mRootView.findViewById(R.id.connect_back_fail);
        mConnectBackFail.setOnClickListener(this);
        // Applies the state chosen before the view existed, then fills both Wi-Fi labels.
        setViewState(mViewState);
        updateWifiName();
        return mRootView;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Disable back key.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for BACK consumes the key, so the back button never closes the
                // panel; other keys are left to normal handling.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        Window window = dialog.getWindow();
        if (window != null) {
            window.setWindowAnimations(R.style.DialogAnimation);
            window.setBackgroundDrawableResource(R.color.transparent);
            // With the dim flag cleared and a transparent background, the host screen stays
            // visible around the panel's own layouts.
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            // Make the dialog/drawable match its parent.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The Wi-Fi network may have changed while the screen was paused, so the name is refreshed
        // on return, but only while the tip is visible.
        if (mWifiTipLayout.getVisibility() == View.VISIBLE) {
            updateWifiName();
        }
    }

    @Override
    public void onDestroyView() {
        // The living animation is stopped before the view is torn down.
        mLivingAnimationView.stopAnimation();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Drops the pending switch to ChooseLayoutModel and the pending drag guide so they cannot
        // touch a destroyed panel.
        Handler handler = getHandler();
        if (handler != null) {
            handler.removeCallbacks(mChooseLayoutModelRunnable);
            handler.removeCallbacks(mOutDeviceSuccessRunnable);
        }
        // Restores the flag to its initial true, the same value that resetData writes.
        mHasStartRtmpServerWhenFirstShowThisPanel = true;
        super.onDestroy();
    }

    @CoreEvent(cls = IConnectivityClient.class)
    public void onConnectivityChange(IConnectivityCore.ConnectivityState oldState, IConnectivityCore.ConnectivityState state) {
        // Connectivity events can arrive while the panel is hidden; the labels are updated only
        // while it shows.
        if (isShowing()) {
            updateWifiName();
        }
    }

    @Override
    public void show(Bundle bundle) {
        // A null bundle or a missing key gives -1, which skips all reason handling and falls
        // through to a plain show.
        int reason = bundle != null ? bundle.getInt(KEY_SHOW_REASON, -1) : -1;
        Logger2.i(TAG, "show reason:%d", reason);
        if (reason != -1) {
            // A client that is already connected overrides any reason: the panel opens straight
            // into the living layout.
            if (getStatsApi() != null && getStatsApi().isClientConnected()) {
                Logger2.i(TAG, "is in double device living");
                mViewState = ViewState.DoubleDeviceLiving;
                super.show(bundle);
                return;
            }
            // For reason 11, the panel shows only if the mode is not camera and the flag is false.
            // For example, if showThisDialogFragment ran outside a channel in mode 1, this call
            // shows the stored state and starts StatsApi.
            if (reason == SHOW_REASON_DOUBLE_DEVICE) {
                if (mOpenLiveMode == 3) {
                    Logger2.i(TAG, "mOpenLiveMode is MODE_CAMERA");
                } else {
                    if (mHasStartRtmpServerWhenFirstShowThisPanel) {
                        Logger2.i(TAG, "mHasStartRtmpServerWhenFirstShowThisPanel is true");
                    } else {
                        Logger2.i(TAG, "mHasStartRtmpServerWhenFirstShowThisPanel is false");
                        mHasStartRtmpServerWhenFirstShowThisPanel = true;
                        super.show(bundle);
                        startStatsDelayed();
                    }
                }
            }
            // Reasons 1 and 2 write that room mode to StatsApi, choose the matching waiting layout
            // (QR or URL), show the panel and then start StatsApi.
            if (reason == 1) {
                if (getStatsApi() != null) {
                    getStatsApi().setRoomMode(1);
                }
                mViewState = ViewState.ShowQRCord;
                mHasStartRtmpServerWhenFirstShowThisPanel = true;
                super.show(bundle);
                startStatsDelayed();
            }
            if (reason == 2) {
                if (getStatsApi() != null) {
                    getStatsApi().setRoomMode(2);
                }
                mViewState = ViewState.ShowRTMPUrl;
                mHasStartRtmpServerWhenFirstShowThisPanel = true;
                super.show(bundle);
                startStatsDelayed();
            }
            // Every reason other than -1 returns here, so a reason that matches no branch shows
            // nothing.
            return;
        }
        super.show(bundle);
    }

    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        switch (v.getId()) {
            // Both close controls ask for confirmation before anything is stopped.
            case R.id.tv_close_out_device_connect:
            case R.id.close_living:
                showCloseLivingDialog();
                break;
            case R.id.root:
                // 点击屏幕最外层区域事件判断
                onTouchOutSide();
                break;
            case R.id.fl_ip_qr_code:
                //点击外设本机IP时生成二维码
                onIpQrCodeClick();
                break;
            case R.id.connect_back_qrcode:
                //点击二维码返回rtmp触发事件
                onConnectBackQrCode();
                break;
            case R.id.choose_model_confirm:
                //分辨率更换事件
                confirmChooseModel();
                break;
            case R.id.copy_url_for_out_device:
                //拷贝事件
                copyUrl();
                break;
            case R.id.helper_for_connect_fail:
            case R.id.helper_for_qr_code:
            case R.id.helper_for_out_device_connect:
                showGuideDialog();
                break;
            case R.id.button_retry:
            case R.id.connect_back_fail:
                // 连接失败的时候点击重试
                retryConnect();
                break;
            case R.id.layout_model_text_view:
                // 切换分辨率使用事件
                setViewState(ViewState.ChooseLayoutModel);
                break;
            default:
                break;
        }
    }

    /**
     * 重置连接数据
     */
    public void resetData() {
        Logger2.i(TAG, "resetData");
        mHasStartRtmpServerWhenFirstShowThisPanel = true;
    }

    /**
     * Sets three alpha steps for the living animation: 0.2, 0.5 and 1. The list is cleared first
     * so that repeated calls still leave exactly three.
     */
    private void initAlphaPercentList() {
        mAlphaPercentList.clear();
        mAlphaPercentList.add(0.2f);
        mAlphaPercentList.add(0.5f);
        mAlphaPercentList.add(1f);
    }

    /**
     * A tap outside does different things by state. While waiting for a connection it asks before
     * ending. After a failure it ends at once. While living it only hides the panel. In layout
     * choice it confirms the choice. ConnectSuccess ignores the tap.
     */
    private void onTouchOutSide() {
        Logger2.i(TAG, "onTouchOutSideEvent");
        if ((mViewState == ViewState.ShowQRCord) || (mViewState == ViewState.ShowRTMPUrl)) {
            showCloseConnectDialog();
        } else if (mViewState == ViewState.ConnectFailed) {
            stopLiving();
        } else if (mViewState == ViewState.DoubleDeviceLiving) {
            dismissIfShowing();
        } else if (mViewState == ViewState.ChooseLayoutModel) {
            confirmChooseModel();
        }
    }

    /**
     * A layout model of 0 picks the default-size drag guide cover and 1 picks the small one;
     * showDragGuide itself returns early once its pref is false.
     */
    private void confirmChooseModel() {
        showDragGuide(mLayoutModel == 0);
        dismissIfShowing();
    }

    private void showCloseConnectDialog() {
        final DialogLinkManager dialog = new DialogLinkManager(mContext);
        // Mode 1 uses the double-phone message; any other mode uses the out-device message.
        String message = getString(mOpenLiveMode == 1
                ? R.string.mobile_live_double_mobile_connecting_dialog_content : R.string.mobile_live_out_device_connecting_dialog_content);
        String positive = getString(R.string.mobile_live_continue_connect);
        String negative = getString(R.string.mobile_live_end_connect);
        // The negative button ends the connection. It stops living, closes the dialog and updates
        // the first-time tip pref. The positive button only closes the dialog and keeps waiting.
        dialog.showOkCancel(message, positive, negative, false, false, new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {
                Logger2.i(TAG, "onCancel");
                stopLiving();
                dialog.dismiss();
                updateGuideTipsPref();
            }

            @Override
            public void onOk() {
                Logger2.i(TAG, "onOk");
                dialog.dismiss();
            }
        });
    }

    /**
     * Only applies in out-device mode. The notice shows when StatsApi is missing or a client is
     * already connected, and the user has not chosen "no more notice". That is the cancel button,
     * which writes the pref false.
     */
    private void showAnotherDeviceConnectDialog() {
        if (mOpenLiveMode != 2) {
            return;
        }
        if ((getStatsApi() == null || getStatsApi().isClientConnected()) && PrefUtil.getInstance().getBoolean(KEY_SHOW_ANOTHER_DEVICE_CONNECT_IN, true)) {
            final DialogLinkManager dialog = new DialogLinkManager(mContext);
            dialog.showOkCancel(getString(R.string.mobile_live_out_device_is_connected_another_cannot_connect_in),
                    getString(R.string.str_i_know), getString(R.string.str_no_more_notice),
                    false, false, new DialogLinkManager.OkCancelDialogListener() {
                @Override
                public void onCancel() {
                    dialog.dismiss();
                    PrefUtil.getInstance().putBoolean(KEY_SHOW_ANOTHER_DEVICE_CONNECT_IN, false);
                }

                @Override
                public void onOk() {
                    dialog.dismiss();
                }
            });
        }
    }

    /**
     * Public entry that lets other components dismiss the panel and stop StatsApi.
     */
    public void finishLiving() {
        stopLiving();
    }

    private void showCloseLivingDialog() {
        String message = getString(R.string.mobile_live_close_connect_current_device_ack);
        String positive = getString(R.string.btn_cancel);
        String negative = getString(R.string.btn_confirm);
        final DialogLinkManager dialog = new DialogLinkManager(mContext);
        // Here the positive label is cancel and the negative label is confirm, so onCancel is the
        // path that actually stops living.
        dialog.showOkCancel(message, positive, negative, false, false, new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
                stopLiving();
            }

            @Override
            public void onOk() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Empty messages are ignored. Otherwise the message dialog is shown, any pending connect
     * request dialog is closed, and the panel is dismissed with StatsApi stopped.
     */
    private void showErrorDialog(String errorMessage) {
        if (StringUtil.isEmpty(errorMessage)) {
            return;
        }
        DialogLinkManager dialog = new DialogLinkManager(mContext);
        dialog.showMessage(errorMessage, false, false, null);
        if (mRequestConnectDialog != null && mRequestConnectDialog.isShowing()) {
            mRequestConnectDialog.dismiss();
        }
        stopLiving();
    }

    /**
     * Camera mode and any mode other than 1 or 2 return without a guide; modes 1 and 2 each have
     * their own guide layout.
     */
    private void showGuideDialog() {
        if (mOpenLiveMode == 3) {
            return;
        }
        int resLayoutId;
        if (mOpenLiveMode == 1) {
            resLayoutId = R.layout.layout_double_mobile_open_live_guide_dialog;
        } else if (mOpenLiveMode == 2) {
            resLayoutId = R.layout.layout_out_device_open_live_guide_dialog;
        } else {
            return;
        }
        GuideDialogFragmentEx guideDialogFragmentEx = new GuideDialogFragmentEx();
        guideDialogFragmentEx.setLayoutRes(resLayoutId);
        guideDialogFragmentEx.setConfirmButtonId(R.id.btn_live_guide_dialog_ok);
        guideDialogFragmentEx.setListener(new GuidePageIndicator(guideDialogFragmentEx));
        guideDialogFragmentEx.show(getFragmentManager(), "GuideDialogFragmentExDoubleDevice");
    }

    /**
     * The drag guide shows at most once, because the pref is set to false right after the show
     * attempt. If show throws, the exception is only logged and the pref is still cleared.
     */
    private void showDragGuide(boolean isDefaultModel) {
        if (!PrefUtil.getInstance().getBoolean(KEY_SHOW_DRAG_SMALL_WINDOW_GUIDE_COVER, true)) {
            return;
        }
        GuideDialogFragmentEx guideDialogFragmentEx = new GuideDialogFragmentEx();
        guideDialogFragmentEx.setCover(true);
        guideDialogFragmentEx.setLayoutRes(isDefaultModel
                ? R.layout.layout_double_mobile_drag_guide_cover_default_layout : R.layout.layout_double_mobile_drag_guide_cover_small_layout);
        guideDialogFragmentEx.setConfirmButtonId(R.id.btn_live_guide_dialog_ok);
        guideDialogFragmentEx.setListener(new GuidePageIndicator(guideDialogFragmentEx) {
            @Override
            public void bindView(View contentView) {
                super.bindView(contentView);
                // When a small-window rectangle was recorded, the cover is made transparent over
                // it so the video window shows through; without one the cover is left as inflated.
                PartTransparentView guideRoot = (PartTransparentView) contentView.findViewById(R.id.guide_root);
                if (mGuideRect != null && guideRoot != null) {
                    Logger2.i(TAG, "onRootViewPrepared setGuideView");
                    guideRoot.setTransparentRect(mGuideRect);
                    guideRoot.setColor(0x00FFFFFF);
                }
            }
        });
        try {
            guideDialogFragmentEx.show(getFragmentManager(), "GuideDialogDragSmallWindow");
        } catch (Exception e) {
            Logger2.w(TAG, "e:%s", e.toString());
        }
        PrefUtil.getInstance().putBoolean(KEY_SHOW_DRAG_SMALL_WINDOW_GUIDE_COVER, false);
    }

    @CoreEvent(cls = IMobileLiveClient.class)
    public void onSmallVideoPosition(int defaultLeft, int defaultTop, int defaultRight, int defaultBottom) {
        if (!Logger2.isDebug()) {
            Logger2.d("onSmallVideoPosition", "left:%d, top:%d, right:%d, bottom:%d", defaultLeft, defaultTop, defaultRight, defaultBottom);
        }
        // The rectangle is kept only while the drag guide has not been shown yet; after that,
        // position updates are ignored.
        if (PrefUtil.getInstance().getBoolean(KEY_SHOW_DRAG_SMALL_WINDOW_GUIDE_COVER, true)) {
            mGuideRect = new Rect(defaultLeft, defaultTop, defaultRight, defaultBottom);
        }
    }

    /**
     * Positions other than 0 and 1 keep the previous model, but that value is still pushed to
     * StatsApi.
     */
    private void onChooseModel(int position) {
        StatsApi statsApi = getStatsApi();
        if (position == 0) {
            mLayoutModel = 0;
        } else if (position == 1) {
            mLayoutModel = 1;
        }
        if (statsApi != null) {
            statsApi.setLayoutMode(mLayoutModel, true);
        }
    }

    @Override
    public void setTemplate(Template template) {
        super.setTemplate(template);
        // Attaching the template is what triggers the first attempt to show this panel for the
        // current room mode.
        showThisDialogFragment();
    }

    /**
     * In out-device mode the user is asked to accept the stream; in double-phone mode it is
     * accepted at once. In camera mode nothing happens.
     */
    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void onRtmpClientStreamConnected(final long streamId, final Map<String, String> extend) {
        // handle connecting request
        if (mOpenLiveMode == 2) {
            showConnectRequestDialog(streamId, extend);
        } else if (mOpenLiveMode == 1) {
            onConnectAccepted(streamId, null);
        }
    }

    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void onRtmpClientConnectFailed() {
        // A failed client connection switches to the failure layout, which offers retry and help
        // buttons.
        setViewState(ViewState.ConnectFailed);
    }

    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void onRtmpClientCloseConnection() {
        // Closing from the client side only hides the panel; StatsApi is not stopped here.
        dismissIfShowing();
    }

    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void onRtmpClientConnected() {

    }

    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void onRtmpAnotherDeviceConnectMsg() {
        showAnotherDeviceConnectDialog();
    }

    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void showUrlPanel(String qrCodeUrl) {
        Logger2.i(TAG, "showUrlPanel");
        if (StringUtil.isEmpty(qrCodeUrl)) {
            Logger2.w(TAG, "qrCodeUrl is an empty url");
        } else if (mOpenLiveMode == 1) {
            showQrCode(qrCodeUrl);
        } else if (mOpenLiveMode == 2) {
            showLocalUrl(qrCodeUrl);
            String url = PrefUtil.getInstance().getString(KEY_OUT_DEVICE_MODE_LOCAL_URL, "");
            if (!StringUtil.isEmpty(url) && !url.equals(qrCodeUrl)) {
                SystemToast.make(getActivity(), getString(R.string.mobile_live_local_ip_changed_hint), 3000L).setGravity(Gravity.CENTER, 0, 0).show();
            }
            PrefUtil.getInstance().putString(KEY_OUT_DEVICE_MODE_LOCAL_URL, qrCodeUrl);
        }
    }

    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void showSizeExceedDialog(int width, int height) {
        // The message embeds the limit, so 1920 and 1080 produce "1920*1080". Each limit dialog
        // also reports its own statistic event, but only when both the statistic core and the auth
        // core exist.
        showErrorDialog("外设画面分辨率高于" + width + "*" + height + "不能推流到手Y，请在设备APP修改。");
        IHiidoStatisticCore statistic = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        if (statistic != null && ICoreManagerBase.getAuthCore() != null) {
            statistic.reportEvent(LoginUtil.getUid(), "51302", "0043");
        }
    }

    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void showBitrateExceedDialog(int bitrate) {
        // The bitrate is divided by 1000f, so a value of 4000 prints as 4.0 in the message.
        showErrorDialog("外设画面码率高于" + bitrate / 1000f + "M不能推流到手Y，请在设备APP修改。");
        IHiidoStatisticCore statistic = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        if (statistic != null && ICoreManagerBase.getAuthCore() != null) {
            statistic.reportEvent(LoginUtil.getUid(), "51302", "0042");
        }
    }

    @CoreEvent(cls = IDoubleDeviceClient.class)
    public void showFrameRateExceedDialog(int frameRate) {
        // Unlike the other two limit dialogs, this message does not use frameRate.
        showErrorDialog("当前帧率过高无法开播，请在外设内修改帧率或重新开播。");
        IHiidoStatisticCore statistic = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        if (statistic != null && ICoreManagerBase.getAuthCore() != null) {
            statistic.reportEvent(LoginUtil.getUid(), "51302", "0044");
        }
    }

    /**
     * Deny reports a rejection to processClientConnection with code 1 and stops living. Agree goes
     * through onConnectAccepted, which reports code 0.
     */
    private void showConnectRequestDialog(final long streamId, final Map<String, String> extend) {
        if (mRequestConnectDialog == null) {
            mRequestConnectDialog = new DialogLinkManager(mContext);
        }
        mRequestConnectDialog.showOkCancel(getString(R.string.mobile_live_out_device_request_connect), getString(R.string.agree), getString(R.string.deny),
                false, false, new DialogLinkManager.OkCancelDialogListener() {
            @Override
            public void onCancel() {
                StatsApi statsApi = getStatsApi();
                if (statsApi != null) {
                    statsApi.processClientConnection(false, streamId, 1, null);
                }
                stopLiving();
            }

            @Override
            public void onOk() {
                onConnectAccepted(streamId, null);
            }
        });
    }

    /**
     * The success layout is shown before StatsApi processes the acceptance. Its delayed follow-up,
     * either layout choice or the drag guide, is already scheduled by then.
     */
    private void onConnectAccepted(long streamId, Map<String, String> extend) {
        setViewState(ViewState.ConnectSuccess);
        StatsApi statsApi = getStatsApi();
        if (statsApi != null) {
            statsApi.processClientConnection(false, streamId, 0, extend);
        }
    }

    /**
     * Dismisses the panel first, then stops StatsApi; both steps are skipped if their targets are
     * missing.
     */
    private void stopLiving() {
        dismissIfShowing();
        stopStats();
    }

    @CoreEvent(cls = IMobileLiveClient.class)
    public void onNotifyStopCurrentLive() {
        dismissIfShowing();
    }

    private void showQrCode(String url) {
        // Renders a 300 by 300 bitmap, with a 1 by 1 ARGB bitmap passed as the last argument to
        // CodeUtils.createImage. A null result leaves the previous image in place.
        int widthHeight = 300;
        final Bitmap result = CodeUtils.createImage(url, widthHeight, widthHeight,
                Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        if (result != null) {
            Logger2.i(TAG, "mQRCodeImageView.setImageBitmap(bitmap)");
            mQrCodeImageView.setImageBitmap(result);
        }
    }

    private void showLocalUrl(String url) {
        mTvLocalIpUrl.setText(url);
    }

    /**
     * Re-reads the room mode from StatsApi on each call, so the answer follows mode changes
     * written in show().
     */
    private boolean isOutDeviceMode() {
        refreshOpenLiveMode();
        return mOpenLiveMode == 2;
    }

    /**
     * Posting defers start until the current message finishes, which is after the show call that
     * precedes it. With no handler, StatsApi is not started.
     */
    private void startStatsDelayed() {
        Handler handler = getHandler();
        if (handler != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    StatsApi statsApi = getStatsApi();
                    if (statsApi != null) {
                        statsApi.start();
                    }
                }
            });
        }
    }

    private void stopStats() {
        StatsApi statsApi = getStatsApi();
        if (statsApi != null) {
            statsApi.stop();
        }
    }

    /**
     * Looked up on each call and may return null, so every caller checks before use.
     */
    private StatsApi getStatsApi() {
        return ICoreManagerBase.getCore(StatsApi.class);
    }

    private void showThisDialogFragment() {
        refreshOpenLiveMode();
        Logger2.i(TAG, "showThisDialogFragment openMode:%d", mOpenLiveMode);
        // Camera mode does nothing. In other modes, a network type other than 1 asks the host to
        // show the Wi-Fi dialog; otherwise the waiting layout is chosen from the mode.
        if (mOpenLiveMode == 3) {
            // 摄像头模式，不需要展示连接面板
        } else {
            int netType = NetworkUtil.getNetworkType(mContext);
            Logger2.i(TAG, "showThisDialogFragment, netType:%d", netType);
            if (netType != 1) {
                showSetWifiDialog();
            } else {
                setViewStateByMode();
                // Inside a channel the panel shows itself at once and starts StatsApi. Outside a
                // channel the flag is cleared, so a later show with SHOW_REASON_DOUBLE_DEVICE does
                // both.
                if (ICoreManagerBase.getCore(IChannelLinkCore.class) != null && ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel) {
                    Logger2.i(TAG, "call showThisDialogFragment in channel");
                    mHasStartRtmpServerWhenFirstShowThisPanel = true;
                    if (getComponentHolder() != null && getComponentHolder().getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class) != null) {
                        // show(null) takes the no-reason path, so the state chosen by
                        // setViewStateByMode is the one that appears.
                        getComponentHolder().getComponent(DoubleDeviceOpenLiveConnectionPanelComponent.class).show(null);
                    }
                    startStatsDelayed();
                } else {
                    Logger2.i(TAG, "call showThisDialogFragment not in channel");
                    mHasStartRtmpServerWhenFirstShowThisPanel = false;
                }
            }
        }
    }

    private void refreshOpenLiveMode() {
        StatsApi statsApi = getStatsApi();
        // Resets to camera mode first, so a missing StatsApi leaves the mode at 3 rather than at a
        // stale value.
        mOpenLiveMode = 3;
        if (statsApi != null) {
            mOpenLiveMode = statsApi.getRoomMode();
        }
    }

    private void setViewStateByMode() {
        // Camera and unknown modes leave mViewState unchanged.
        if (mOpenLiveMode == 1) {
            mViewState = ViewState.ShowQRCord;
        } else if (mOpenLiveMode == 2) {
            mViewState = ViewState.ShowRTMPUrl;
        }
    }

    private void showSetWifiDialog() {
        int tipId = mOpenLiveMode == 1 ?
                R.string.mobile_live_double_mobile_must_in_one_wifi : R.string.mobile_live_out_device_must_in_one_wifi;
        // Broadcasts to IMobileLiveClient listeners with the tip resource; this panel does not
        // show the Wi-Fi dialog itself.
        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "showSetWifiDialog", tipId);
    }

    private void dismissIfShowing() {
        if (isShowing()) {
            dismissAllowingStateLoss();
        }
    }

    private void updateGuideTipsPref() {
        // 解锁关闭按钮
        MobileLiveButtonBehavior mobileLiveButtonBehavior = null;
        if (getComponentHolder() != null) {
            if (getComponentHolder().findComponent(MobileLiveButtonBehavior.class) != null) {
                mobileLiveButtonBehavior = getComponentHolder().findComponent(MobileLiveButtonBehavior.class);
            }
        }
        // The first-time flag is read before it is cleared, so togglePcConnection runs only on the
        // first ended connection, and only if the behavior is found.
        boolean showDialog = PrefUtil.getInstance().getBoolean(KEY_SHOW_THIS_PANEL_GUIDE_TIPS_FIRST_TIME, true);
        if (mobileLiveButtonBehavior != null && showDialog) {
            mobileLiveButtonBehavior.togglePcConnection();
        }
        PrefUtil.getInstance().putBoolean(KEY_SHOW_THIS_PANEL_GUIDE_TIPS_FIRST_TIME, false);
    }

    /**
     * Selects the item that matches the layout mode in StatsApi; a value other than 0 or 1 leaves
     * the selector as it was.
     */
    private void showChooseModel() {
        mChooseModelLayout.setVisibility(View.VISIBLE);
        if (getStatsApi() != null) {
            mLayoutModel = getStatsApi().getLayoutMode();
        }
        if (mLayoutModel == 0) {
            mSelectItemLayout.setSelect(0);
        } else if (mLayoutModel == 1) {
            mSelectItemLayout.setSelect(1);
        }
    }

    /**
     * Goes back to the waiting layout for the current mode; camera mode leaves the state
     * unchanged.
     */
    private void retryConnect() {
        if (mOpenLiveMode == 2) {
            setViewState(ViewState.ShowRTMPUrl);
        } else if (mOpenLiveMode == 1) {
            setViewState(ViewState.ShowQRCord);
        }
    }

    /**
     * An empty URL is ignored. Otherwise the QR layout is shown and the local URL text is encoded
     * into it, so out-device users can scan the same address.
     */
    private void onIpQrCodeClick() {
        CharSequence ipUrl = mTvLocalIpUrl.getText();
        if (ipUrl != null && ipUrl.length() > 0) {
            setViewState(ViewState.ShowQRCord);
            showQrCode(ipUrl.toString());
        }
    }

    private void onConnectBackQrCode() {
        setViewState(ViewState.ShowRTMPUrl);
    }

    /**
     * Copies only a non-empty URL. HONEYCOMB and newer use ClipData with the content clipboard;
     * older versions use the text clipboard. The toast appears only when a context exists.
     */
    private void copyUrl() {
        CharSequence urlText = mTvLocalIpUrl.getText();
        String url = urlText != null ? urlText.toString() : "";
        Logger2.i(TAG, "copyUrl url:%s", url);
        if (!StringUtil.isEmpty(url)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (mContext != null) {
                    ((ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE))
                            .setPrimaryClip(ClipData.newPlainText(null, url));
                }
            } else {
                if (mContext != null) {
                    ((android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE)).setText(url);
                }
            }
            if (mContext != null) {
                SystemToast.make(
                        getActivity(),
                        getString(R.string.mobile_live_has_copy_rtmp_url),
                        3000L
                ).setGravity(Gravity.CENTER, 0, 0).show();
            }
        }
    }

    /**
     * A null state is ignored, so a null result from ViewState.valueOf(int) changes nothing.
     */
    private void setViewState(ViewState viewState) {
        if (viewState == null) {
            return;
        }
        Logger2.i(TAG, "setViewState %s", viewState);
        mViewState = viewState;
        updateViewState();
    }

    /**
     * 面板中互斥展示的界面状态
     */
    private enum ViewState {
        ShowRTMPUrl(1),
        ShowQRCord(2),
        ConnectSuccess(4),
        ConnectFailed(5),
        ChooseLayoutModel(6),
        DoubleDeviceLiving(7);

        private int value;

        ViewState(int value) {
            this.value = value;
        }

        public int getStateValue() {
            return value;
        }

        public static ViewState valueOf(int value) {
            switch (value) {
                case 1:
                    return ShowRTMPUrl;
                case 2:
                    return ShowQRCord;
                case 4:
                    return ConnectSuccess;
                case 5:
                    return ConnectFailed;
                case 6:
                    return ChooseLayoutModel;
                case 7:
                    return DoubleDeviceLiving;
                default:
                    return null;
            }
        }
    }

    /**
     * INVISIBLE hides each layout while keeping its space in the parent layout.
     */
    private void hideAllLayouts() {
        mShowUrlForOutDeviceLayout.setVisibility(View.INVISIBLE);
        mChooseModelLayout.setVisibility(View.INVISIBLE);
        mLayoutConnectSuccess.setVisibility(View.INVISIBLE);
        mLayoutConnectFailed.setVisibility(View.INVISIBLE);
        mShowQrCodeLayout.setVisibility(View.INVISIBLE);
        mWifiTipLayout.setVisibility(View.INVISIBLE);
        mDoubleDeviceLivingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Posted one second after success in mode 1 and removed in onDestroy.
     */
    private Runnable mChooseLayoutModelRunnable = new Runnable() {
        @Override
        public void run() {
            setViewState(ViewState.ChooseLayoutModel);
        }
    };

    /**
     * Posted three seconds after success in mode 2. It shows the default drag guide, then closes
     * the panel; it is also removed in onDestroy.
     */
    private Runnable mOutDeviceSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            showDragGuide(true);
            dismissIfShowing();
        }
    };

    private void showConnectSuccess() {
        mLayoutConnectSuccess.setVisibility(View.VISIBLE);
        mWifiTipLayout.setVisibility(View.VISIBLE);
        Handler handler = getHandler();
        if (handler != null) {
            // The two modes schedule different follow-ups. Camera mode schedules neither, and a
            // missing handler skips both.
            if (mOpenLiveMode == 1) {
                handler.postDelayed(mChooseLayoutModelRunnable, 1000);
            }
            if (mOpenLiveMode == 2) {
                handler.postDelayed(mOutDeviceSuccessRunnable, 3000);
            }
        }
    }

    private void showRtmpUrlLayout() {
        mShowUrlForOutDeviceLayout.setVisibility(View.VISIBLE);
        // The statistic event is reported only when both the statistic core and the auth core
        // exist.
        IHiidoStatisticCore statistic = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
        if (statistic != null && ICoreManagerBase.getAuthCore() != null) {
            statistic.reportEvent(LoginUtil.getUid(), "51302", "0040");
        }
    }

    private void showQrCodeLayout() {
        mShowQrCodeLayout.setVisibility(View.VISIBLE);
        // isOutDeviceMode re-reads StatsApi on each call. In out-device mode this QR layout shows
        // a back button to the URL layout, and the statistic event is reported only outside that
        // mode.
        mTipForQrConnect.setText(isOutDeviceMode() ? R.string.mobile_live_use_out_device_to_connection : R.string.mobile_live_use_assistant_to_connection);
        mWifiTipLayout.setVisibility(View.VISIBLE);
        mConnectBackQrcode.setVisibility(isOutDeviceMode() ? View.VISIBLE : View.INVISIBLE);
        if (!isOutDeviceMode()) {
            IHiidoStatisticCore statistic = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            if (statistic != null && ICoreManagerBase.getAuthCore() != null) {
                statistic.reportEvent(LoginUtil.getUid(), "51302", "0041");
            }
        }
    }

    private void showLivingLayout() {
        //显示连接中  icon  字样
        TextView tvCloseOutDeviceConnect = (TextView) mRootView.findViewById(R.id.tv_close_out_device_connect);
        tvCloseOutDeviceConnect.setOnClickListener(this);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mLivingAnimationView.getLayoutParams();
        if (mOpenLiveMode == 1) {
            mTipLiving.setText(R.string.mobile_live_double_mobile_living);
            mIconForLiving.setImageResource(R.drawable.icon_double_device_living);
            tvCloseOutDeviceConnect.setVisibility(View.GONE);
            mLayoutModelTextView.setVisibility(View.VISIBLE);
            mCloseLiving.setVisibility(View.VISIBLE);
            // Margins change only while the panel is showing; otherwise the current layout params
            // are reapplied unchanged.
            if (isShowing()) {
                lp.setMargins(0, DensityUtil2.dipToPx(getActivity(), 12.0f), 0, 0);
            }
        } else if (mOpenLiveMode == 2) {
            mTipLiving.setText(R.string.mobile_live_out_device_living);
            mIconForLiving.setImageResource(R.drawable.icon_connecting_for_out_device);
            tvCloseOutDeviceConnect.setVisibility(View.VISIBLE);
            mLayoutModelTextView.setVisibility(View.GONE);
            mCloseLiving.setVisibility(View.GONE);
            if (isShowing()) {
                lp.setMargins(0, DensityUtil2.dipToPx(getActivity(), 24.0f), 0, 0);
            }
        }

        mLivingAnimationView.setLayoutParams(lp);
        mDoubleDeviceLivingLayout.setVisibility(View.VISIBLE);
        mLivingAnimationView.startAnimation();
    }

    private void hideLivingLayout() {
        // Stopping the animation with the layout keeps it from running while hidden;
        // updateViewState calls this on every state change.
        mLivingAnimationView.stopAnimation();
        mDoubleDeviceLivingLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * 界面分发
     */
    private void updateViewState() {
        // All layouts are hidden and the animation stopped first. Then each state reveals its own
        // layout, and some also reveal the Wi-Fi tip.
        if (mViewState != null) {
            hideAllLayouts();
            hideLivingLayout();
            switch (mViewState) {
                case ShowQRCord:
                    showQrCodeLayout();
                    break;
                case ShowRTMPUrl:
                    showRtmpUrlLayout();
                    break;
                case ConnectSuccess:
                    showConnectSuccess();
                    break;
                case DoubleDeviceLiving:
                    showLivingLayout();
                    break;
                case ConnectFailed:
                    mLayoutConnectFailed.setVisibility(View.VISIBLE);
                    mWifiTipLayout.setVisibility(View.VISIBLE);
                    break;
                case ChooseLayoutModel:
                    showChooseModel();
                    break;
                default:
                    break;
            }
        }
    }

    private void updateWifiName() {
        String wifiName = NetworkUtil.getWifiSsid(getContext());
        // The literal "unknown" is treated like no Wi-Fi.
        if (!TextUtils.isEmpty(wifiName) && !wifiName.equals("unknown")) {
            // One pair of surrounding quotes is stripped and the name is capped at 20 characters
            // plus an ellipsis. For example, "ABC" in quotes gives indexes 1 and 4 and shows ABC.
            // A quoted 25-character name gives length 25, so substring(1, 21) plus an ellipsis is
            // shown.
            int startIndex = wifiName.charAt(0) == '"' ? 1 : 0;
            int endIndex = wifiName.charAt(wifiName.length() - 1) == '"' ? wifiName.length() - 1 : wifiName.length();
            int wifiNameLength = endIndex - startIndex;
            int maxShowLength = 20;
            String subTitle = wifiNameLength > maxShowLength ? wifiName.substring(startIndex, startIndex + maxShowLength) + "…" : wifiName.substring(startIndex, endIndex);
            String currentWifiTip = getActivity().getString(R.string.mobile_live_current_wifi) + subTitle;
            mWifiTextView.setText(currentWifiTip);
            mWifiTextForOutDevice.setText(currentWifiTip);
        } else {
            mWifiTextView.setText(R.string.mobile_live_current_no_wifi);
            mWifiTextForOutDevice.setText(R.string.mobile_live_current_no_wifi);
        }
    }

}
