package com.yy.mobile.ui.lebo;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.hpplay.device.CastDevice;
import com.yy.mobile.ui.utils.StringUtils;

import java.util.List;

/**
 * 无线投屏所有弹框
 */
public class TvApowerMirrorDialog {

    /**
     * 电视搜索弹框
     *
     * @param context 本地内容提供者
     */
    public static Dialog tvSearchDialog(final Context context, String tipContent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_tv_search, null);
        TextView tvSearchTip = (TextView) layout.findViewById(R.id.tv_search_tip);
        // When tipContent is empty, the layout's built-in text is kept.
        if (!StringUtils.isEmpty(tipContent)) {
            tvSearchTip.setText(tipContent);
        }
        final Dialog dialog = new Dialog(context, R.style.TvApowerMirrorStyle);
        // No button here closes this dialog, so it closes only through the back key or a caller
        // holding the returned Dialog.
        dialog.setCancelable(true);
        // These params fill both dimensions. The list dialog uses WRAP_CONTENT width instead.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setContentView(layout, layoutParams);
        return dialog;
    }

    /**
     * 电视列表弹框
     *
     * @param context 本地内容提供者
     */
    public static Dialog tvListDialog(final Context context, List<CastDevice> devices, ConnectDeviceListener listener) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_tv_list, null);
        LinearLayout containerLY = (LinearLayout) layout.findViewById(R.id.ly_tv_list_container);
        // This view surrounds the list area. Tapping it closes the dialog, which is set up after
        // the dialog is created below.
        View vw_other = layout.findViewById(R.id.vw_other);
        // With a null or empty list, the container keeps whatever the layout already holds, and
        // the dialog is still returned.
        if (devices != null && devices.size() != 0) {
            int size = devices.size();
            containerLY.removeAllViews();
            //控制最大数量 只展示6个
            int maxDeviceSize = 6;
            // Caps the rows at six: 9 devices show the first 6, and 4 devices show all 4. Null
            // entries still use up one of the six slots, so a list with a null among its first six
            // shows fewer than six rows.
            if (size <= maxDeviceSize) {
                maxDeviceSize = size;
            }
            for (int i = 0; i < maxDeviceSize; i++) {
                final CastDevice info = devices.get(i);
                if (info != null) {
                    //创建 item
                    View itemLayout = LayoutInflater.from(context).inflate(R.layout.dialog_tv_list_item, null);
                    // An empty device name leaves the button with the item layout's default text.
                    final Button tvNameBtn = (Button) itemLayout.findViewById(R.id.btn_tv_name);
                    if (!StringUtils.isEmpty(info.getName())) {
                        tvNameBtn.setText(info.getName());
                    }
                    // A tap turns off clicking on this button first, so repeat taps on the same
                    // row never reach the listener twice. It then hands the device and the button
                    // to the listener, and highlights this row.
                    tvNameBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //连接对应设备
                            tvNameBtn.setClickable(false);
                            if (listener != null) {
                                listener.castConnectDevice(info, tvNameBtn);
                            }
                            //改变指定子布局颜色
                            for (int j = 0; j < containerLY.getChildCount(); j++) {
                                // Every child is assumed to be an inflated list item containing
                                // btn_tv_name. That holds because removeAllViews cleared the
                                // container before the rows were added.
                                View views = containerLY.getChildAt(j);
                                Button nameBtn = (Button) views.findViewById(R.id.btn_tv_name);
                                // Rows are matched by identity with the tapped item layout. The
                                // tapped row gets the selected colors, and every other row is
                                // reset to the normal colors.
                                if (views == itemLayout) {
                                    nameBtn.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.live_common_color_10));
                                    nameBtn.setBackgroundResource(R.drawable.shape_tv_list_bg_selected);
                                } else {
                                    nameBtn.setTextColor(context.getResources().getColor(com.garvato.liveapi.R.color.live_common_color_9_transparent_50));
                                    nameBtn.setBackgroundResource(R.drawable.shape_tv_list_bg_normal);
                                }
                            }
                        }
                    });
                    //添加
                    containerLY.addView(itemLayout);
                }
            }
        }
        // Width wraps the content and height fills, which differs from the other dialogs in this
        // file.
        final Dialog mDialog = new Dialog(context, R.style.TvApowerMirrorStyle);
        mDialog.setCancelable(true);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(layout, layoutParams);
        vw_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses only if the dialog is showing, so a tap arriving after it has closed
                // does nothing.
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }
        });
        return mDialog;
    }

    /**
     * 未搜索到设备
     *
     * @param context 本地内容提供者
     */
    public static Dialog noFoundTvDialog(final Context context) {
        final Dialog mDialog = new Dialog(context, R.style.TvApowerMirrorStyle);
        mDialog.setCancelable(true);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_tv_no_found, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(layout, layoutParams);
        layout.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }
        });
        return mDialog;
    }

    /**
     * 正在投屏
     * 退出播放
     * 连接
     *
     * @param context 本地内容提供者
     */
    public static Dialog screeningTvDialog(Context context, String deviceName, final DialogCallBack mCallBack) {
        // Uses a separate style and never calls setCancelable, so the Dialog default applies. No
        // handler here closes this dialog.
        final Dialog mDialog = new Dialog(context, R.style.TvApowerMirrorScreeningStyle);
        LayoutInflater inflater = LayoutInflater.from(context);
        View layout = inflater.inflate(R.layout.dialog_tv_screening, null);
        TextView tvScreeningTv = (TextView) layout.findViewById(R.id.tv_screening_tv);
        // The device name is appended to the "current device" prefix string. An empty name leaves
        // the layout's default text.
        if (!StringUtils.isEmpty(deviceName)) {
            tvScreeningTv.setText(context.getResources().getString(R.string.tv_screen_current_device) + deviceName);
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(layout, layoutParams);
        // The exit button does not close this dialog. It shows an exit confirmation on top of it.
        layout.findViewById(R.id.btn_exit_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //退出投屏 自己退出
                if (context != null) {
                    // The confirmation's own ok reports null. This wrapper swaps in the casting
                    // dialog, which gives mCallBack the dialog it has to close.
                    TvApowerMirrorDialog.exitScreenDialog(context, new DialogCallBack() {
                        @Override
                        public void ok(Dialog dialog) {
                            //把当前弹框交给回调处理
                            if (mCallBack != null) {
                                mCallBack.ok(mDialog);
                            }
                        }

                        // Left empty because exitScreenDialog never calls cancel; its cancel
                        // button only dismisses.
                        @Override
                        public void cancel() {

                        }
                    }).show();
                }
            }
        });
        return mDialog;
    }

    /**
     * 连接断开/投屏中断
     */
    public static Dialog disconnectTvDialog(Context context) {
        final Dialog mDialog = new Dialog(context, R.style.TvApowerMirrorStyle);
        mDialog.setCancelable(true);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_tv_disconnect, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(layout, layoutParams);
        layout.findViewById(R.id.btn_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }
        });
        return mDialog;
    }

    /**
     * 退出投屏
     *
     * @param context 本地内容提供者
     */
    public static Dialog exitScreenDialog(Context context, final DialogCallBack callBack) {
        final Dialog mDialog = new Dialog(context, R.style.TvApowerMirrorStyle);
        mDialog.setCancelable(true);
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_tv_exit_screen, null);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mDialog.setContentView(layout, layoutParams);
        // Cancel only dismisses the confirmation and never calls callBack.cancel.
        layout.findViewById(com.garvato.liveapi.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
            }
        });
        // The confirmation is dismissed before callBack.ok runs, so it is already closed when the
        // caller reacts.
        layout.findViewById(com.garvato.liveapi.R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mDialog != null) {
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                }
                // Always passes null. A caller that needs a dialog to close gets it through a
                // wrapper, as screeningTvDialog does.
                if (callBack != null) {
                    callBack.ok(null);
                }
            }
        });
        return mDialog;
    }

    /**
     * Implemented by callers of tvListDialog. It is called once for each first tap on a device
     * row, and clickView is the row's name button, which is unclickable by then.
     */
    public interface ConnectDeviceListener {
        /**
         * 选择投屏设备
         */
        void castConnectDevice(CastDevice info, View clickView);
    }

    /**
     * ok carries whatever dialog the factory chooses to hand over, which may be null.
     */
    public interface DialogCallBack {
        /**
         * 回调
         *
         * @param dialog 弹框
         */
        void ok(Dialog dialog);

        /**
         * No factory in this file ever calls this.
         */
        void cancel();
    }
}
