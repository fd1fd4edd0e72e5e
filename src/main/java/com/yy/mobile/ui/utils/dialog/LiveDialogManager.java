/*
 * Shows the live-room dialogs through one manager: a text input, a channel picker, a progress
 * spinner, a floating-window permission notice, an OK/Cancel message with an optional contact
 * link, and a full-screen game grid. It builds on state inherited from DialogLinkManager: mDialog,
 * mBuilder, mContextRef, isActivityValid and dismissDialog. Each show method first returns early
 * when isActivityValid is false. Most then dismiss the dialog in mDialog, store a new one there,
 * show it, install a layout into its window and wire click listeners, so later calls act on
 * whichever dialog mDialog holds at that moment.
 */
package com.yy.mobile.ui.utils.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.screencapture.ui.GameListAdapter;
import com.yy.mobile.ui.widget.SimpleTitleBar;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.util.valid.NameValidator;
import com.garvato.core.mobilelive.BindChannelReasonInfo;

import java.util.ArrayList;

/**
 * 直播间弹框显示管理类
 */
public class LiveDialogManager extends DialogLinkManager {
    /**
     * The class adds no fields; every dialog it shows works from state held by the superclass.
     */
    public LiveDialogManager(Context context) {
        super(context);
    }


    /**
     * 显示带输入文本框的dialog
     *
     * @param title                title
     * @param inputText            预填入的文字
     * @param hint                 hint提示
     * @param okText               ok文字
     * @param hideKeyboardOnClick  隐藏软键盘
     * @param callback             回调
     * @param cancelable           设置back键是否能取消dialog
     * @param showKeyboard         显示软键盘
     */
    public void showInputDialog(String title, String inputText,
                                String hint, String okText, boolean cancelable, boolean showKeyboard,
                                final boolean hideKeyboardOnClick, final InputDialogListener callback) {
        if (!isActivityValid()) {
            Logger2.info(this, "showStartLiveInviteInputDialog ActivityInvalid....");
            return;
        }
        // The dialog on screen is dismissed before mDialog is replaced, so it is not left showing
        // with no reference left to close it.
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = mBuilder.create();
        mDialog.setCancelable(cancelable);
        mDialog.show();
        final Window window = mDialog.getWindow();
        // The layout goes into the window only after show(). Clearing FLAG_ALT_FOCUSABLE_IM and
        // requesting SOFT_INPUT_STATE_VISIBLE let the EditText bring up the soft keyboard.
        window.setContentView(R.layout.layout_start_live_invite_dialog);
        window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        final TextView titleTv = (TextView) window.findViewById(com.garvato.liveapi.R.id.tv_title);
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        final EditText et = (EditText) window.findViewById(com.garvato.liveapi.R.id.et_input_text);
        if (showKeyboard) {
            // Runs on each layout pass until the EditText is focused, then shows the keyboard once
            // and unregisters itself. The API 16 check picks the listener-removal method that
            // exists on the running release.
            et.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

                @Override
                public void onGlobalLayout() {
                    if (et.isFocused()) {
                        // The context is cast to Activity, so the manager must have been built
                        // with one that is still reachable when focus arrives.
                        KeyboardUtil.showKeyboard((Activity) mContextRef.get(), et);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            et.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        } else {
                            et.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                        }
                    }
                }
            });
        }

        if (!TextUtils.isEmpty(hint)) {
            et.setHint(hint);
        }
        final TextView ok_button = (TextView) window.findViewById(com.garvato.liveapi.R.id.btn_ok);
        if (okText != null) {
            ok_button.setText(okText);
        }
        // The text watcher is attached after this setText, so prefilled text is blank-checked
        // here. Only a non-blank inputText enables OK.
        if (inputText != null) {
            et.setText(inputText);
            ok_button.setEnabled(!NameValidator.isBlank(inputText));
        }
        // From here every edit re-runs NameValidator.isBlank, so clearing the field to blank text
        // disables OK and any non-blank text re-enables it. With a null inputText, OK keeps the
        // layout's enabled state until the first edit.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (NameValidator.isBlank(s.toString())) {
                    ok_button.setEnabled(false);
                } else {
                    ok_button.setEnabled(true);
                }
            }
        });
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a callback OK always closes; with one, a false return from confirm keeps
                // the dialog open with its text, though the keyboard is still hidden first when
                // hideKeyboardOnClick is set.
                boolean canClose = true;
                if (callback != null) {
                    String inputtext = et.getText().toString();
                    canClose = callback.confirm(inputtext);
                }
                if (hideKeyboardOnClick) {
                    KeyboardUtil.hideKeyboard((Activity) mContextRef.get(), et);
                }
                if (canClose) {
                    dismissDialog();
                }
            }
        });

        window.findViewById(com.garvato.liveapi.R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel always closes through dismissDialog, after the callback's cancel and the
                // optional keyboard hide.
                if (callback != null) {
                    callback.cancel();
                }
                if (hideKeyboardOnClick) {
                    KeyboardUtil.hideKeyboard((Activity) mContextRef.get(), et);
                }
                dismissDialog();
            }
        });
    }


    /**
     * 的显示绑定频道的dialog
     *
     * @param channels 绑定的所有频道
     * @param listener 点击监听
     */
    public void showChooseChannelDialog(final ArrayList<BindChannelReasonInfo> channels, final OkCancelWithLongDialogListener listener, final View.OnClickListener clickListener) {
        if (!isActivityValid()) {
            Logger2.info(this, "showOkCancelDialog ActivityInvalid....");
            return;
        }

        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = mBuilder.create();
        // Back key and outside touches are both disabled, so the dialog closes only through OK,
        // Cancel or the close icon.
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();

        final Window window = mDialog.getWindow();
        window.setContentView(R.layout.layout_entlive_mobile_choose_channel_dialog);

        // Up to three radio rows show the first three non-null entries of channels in order; each
        // row, divider and button referenced here is reconfigured by the fill loop below.
        final RadioGroup channelGroup = (RadioGroup) window.findViewById(com.garvato.liveapi.R.id.rg_choose_channel);
        final RadioButton channel1 = (RadioButton) window.findViewById(com.garvato.liveapi.R.id.rb_channel1);
        final RadioButton channel2 = (RadioButton) window.findViewById(com.garvato.liveapi.R.id.rb_channel2);
        final RadioButton channel3 = (RadioButton) window.findViewById(com.garvato.liveapi.R.id.rb_channel3);
        final TextView okButton = (TextView) window.findViewById(com.garvato.liveapi.R.id.btn_ok);
        final TextView cancelButton = (TextView) window.findViewById(com.garvato.liveapi.R.id.btn_cancel);
        final ImageView closeIcon = (ImageView) window.findViewById(com.garvato.liveapi.R.id.iv_close);
        final View divider2 = window.findViewById(com.garvato.liveapi.R.id.view_2);
        final View divider3 = window.findViewById(com.garvato.liveapi.R.id.view_3);


        // OK starts unclickable and becomes clickable on the first check change. Its background
        // depends on Cancel: with Cancel hidden (three rows filled) OK takes the bottom-corner
        // background and the content divider is hidden. Otherwise the content divider's width is
        // set to 140 dp converted to pixels.
        channelGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Applies the same text color string the selectable rows use, replacing the other
                // color set below when a third row hid Cancel.
                okButton.setTextColor(Color.parseColor("#333333"));
                //如果此时取消按钮隐藏了
                if (cancelButton.getVisibility() == View.GONE || cancelButton.getVisibility() == View.INVISIBLE) {
                    window.findViewById(com.garvato.liveapi.R.id.ok_cancle_content_divider).setVisibility(View.GONE);
                    okButton.setBackgroundResource(com.garvato.liveapi.R.drawable.selector_mobile_choose_channel_ok_bottom_corner);
                } else {
                    window.findViewById(com.garvato.liveapi.R.id.ok_cancle_content_divider).getLayoutParams().width = DensityUtils.dipToPx(window.getContext(), 140.0f);
                    okButton.setBackgroundResource(com.garvato.liveapi.R.drawable.selector_mobile_choose_channel_ok);
                }
                okButton.setClickable(true);
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Radio button n maps to the n-th non-null item. If no known id is checked, onOk
                    // receives 0.
                    long itemShortId = 0;
                    if (channelGroup.getCheckedRadioButtonId() == com.garvato.liveapi.R.id.rb_channel1) {
                        // Indexes match the fill loop, which also skips nulls. For channels [null,
                        // A, B], rb_channel1 shows A and nthNonNull(channels, 0) returns A, so
                        // onOk gets A.channelId.
                        itemShortId = nthNonNull(channels, 0).channelId;
                    } else if (channelGroup.getCheckedRadioButtonId() == com.garvato.liveapi.R.id.rb_channel2) {
                        itemShortId = nthNonNull(channels, 1).channelId;
                    } else if (channelGroup.getCheckedRadioButtonId() == com.garvato.liveapi.R.id.rb_channel3) {
                        itemShortId = nthNonNull(channels, 2).channelId;
                    }
                    listener.onOk(itemShortId);
                } catch (NumberFormatException e) {
                    Log.e("LiveDialogLinkManager", "Empty Catch on onClick", e);
                }
                // Dismissal sits outside the try, so it also runs when the try ends in a
                // NumberFormatException.
                mDialog.dismiss();
            }
        });

        // Set after the listener is attached, because setOnClickListener makes a view clickable;
        // this order keeps OK inert until a row is checked.
        okButton.setClickable(false);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check in both OK and Cancel, so callers
                // must pass one.
                listener.onCancel();
                mDialog.dismiss();
            }
        });

        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon dismisses without calling either method on listener; only the
                // optional clickListener hears about it, after dismissal.
                mDialog.dismiss();
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        // i counts only non-null items, so null entries take no row, and the loop stops after the
        // third filled row; later items are ignored.
        int i = 0;
        for (BindChannelReasonInfo item : channels) {
            if (item == null) {
                continue;
            }
            // reason must be non-null. An item whose reason is "0" becomes a selectable row
            // showing its channelNumber at 16sp with the selector drawable. Any other item shows
            // its reason text at 12sp with no radio drawable and is made unclickable, yet still
            // occupies a row and its index.
            if (item.reason.equals("0")) {
                switch (i) {
                    case 0:
                        channel1.setTextColor(Color.parseColor("#333333"));
                        channel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        channel1.setVisibility(View.VISIBLE);
                        channel1.setText(String.valueOf(item.channelNumber));
                        channel1.setButtonDrawable(mDialog.getContext().getResources().getDrawable(com.garvato.liveapi.R.drawable.definition_selector));
                        break;
                    case 1:
                        channel2.setTextColor(Color.parseColor("#333333"));
                        channel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        channel2.setVisibility(View.VISIBLE);
                        channel2.setText(String.valueOf(item.channelNumber));
                        channel2.setButtonDrawable(mDialog.getContext().getResources().getDrawable(com.garvato.liveapi.R.drawable.definition_selector));
                        // Filling a second or third row also shows that row's divider; rows
                        // without an item keep the visibility the layout gives them.
                        divider2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        channel3.setTextColor(Color.parseColor("#333333"));
                        channel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                        channel3.setVisibility(View.VISIBLE);
                        channel3.setText(String.valueOf(item.channelNumber));
                        channel3.setButtonDrawable(mDialog.getContext().getResources().getDrawable(com.garvato.liveapi.R.drawable.definition_selector));
                        divider3.setVisibility(View.VISIBLE);
                        //默认将取消按钮隐藏掉
                        cancelButton.setVisibility(View.GONE);
                        // A third filled row, selectable or not, also gives OK a different text
                        // color and hides ok_cancle_divider. The check listener reads this hidden
                        // Cancel to pick OK's background.
                        okButton.setTextColor(Color.parseColor("#666666"));
                        window.findViewById(com.garvato.liveapi.R.id.ok_cancle_divider).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            } else {
                // For channels [A with reason "0", B with any other reason], rb_channel1 is
                // selectable, rb_channel2 shows B's reason and cannot be checked by tapping, and
                // Cancel stays visible since no third row is filled.
                switch (i) {
                    case 0:
                        channel1.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        channel1.setText(item.reason);
                        channel1.setTextColor(Color.parseColor("#999999"));
                        channel1.setVisibility(View.VISIBLE);
                        channel1.setButtonDrawable(null);
                        channel1.setClickable(false);
                        break;
                    case 1:
                        channel2.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        channel2.setText(item.reason);
                        channel2.setTextColor(Color.parseColor("#999999"));
                        channel2.setVisibility(View.VISIBLE);
                        channel2.setButtonDrawable(null);
                        channel2.setClickable(false);
                        divider2.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        channel3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        channel3.setText(item.reason);
                        channel3.setTextColor(Color.parseColor("#999999"));
                        channel3.setVisibility(View.VISIBLE);
                        channel3.setButtonDrawable(null);
                        channel3.setClickable(false);
                        divider3.setVisibility(View.VISIBLE);
                        //默认将取消按钮隐藏掉
                        cancelButton.setVisibility(View.GONE);
                        okButton.setTextColor(Color.parseColor("#666666"));
                        window.findViewById(com.garvato.liveapi.R.id.ok_cancle_divider).setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
            i++;
            if (i > 2) {
                break;
            }
        }
    }

    /**
     * 显示进度dialog 通用
     *
     * @param cancelable 点击返回取消
     */
    public void showProgressDialog(boolean cancelable) {
        if (!isActivityValid()) {
            Logger2.info(this, "showProgressDialog ActivityInvalid");
            return;
        }
        // The showing dialog is only hidden, and mDialog is kept and reused; a new one comes from
        // mBuilder only when mDialog is null.
        if (mDialog.isShowing()) {
            mDialog.hide();
        }
        if (mDialog == null) {
            mDialog = mBuilder.create();
        }
        // cancelable controls both the back key and outside touches.
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelable);

        if (mContextRef != null) {
            mDialog.show();
        }
        // The content view is set after show(), replacing whatever layout the reused dialog had
        // with the progress layout.
        mDialog.setContentView(R.layout.layout_simple_progerss_dialog);
    }

    /**
     * 显示获取悬浮窗权限提示
     */
    public void showFloatPermissionDialog() {
        if (!isActivityValid()) {
            Logger2.info(this, "showProgressDialog ActivityInvalid");
            return;
        }

        // Built as a local dialog and never stored in mDialog, so the other show methods neither
        // dismiss nor replace it, and it can appear over another dialog.
        final Dialog dialog = mBuilder.create();
        // With back key and outside touch disabled, the OK button is the only way to close it.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);

        if (mContextRef != null) {
            dialog.show();
        }
        dialog.setContentView(R.layout.layout_float_permission_dialog);
        dialog.findViewById(com.garvato.liveapi.R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK dismisses and then stores true under the preference key; this method does not
                // read that flag and shows the dialog on every call.
                dialog.dismiss();
                // 记住
                PrefUtil.instance().putBoolean("mobile_live_record_permission_tip", true);
            }
        });
    }


    /**
     * 显示包含Ok Cancel按钮的弹窗，在点击Ok或者Cancel按钮后自动消失
     *
     * @param title         弹窗标题
     * @param message       弹窗内容
     * @param okText        Ok文本
     * @param cancelText    Cancel文本
     * @param cancelable    是否可以通过返回键取消dialog的显示
     * @param cancelOnTouch 是否可以通过点击外围取消dialog显示
     * @param callback      回调
     * @param centerMessage message是否居中对齐
     * @param contactListener 客服服务页面监听
     */
    public void showOkCancelDialog(CharSequence title, CharSequence message,
                                   CharSequence okText, CharSequence cancelText, boolean cancelable,
                                   boolean cancelOnTouch, final OkCancelDialogListener callback, boolean centerMessage, final ContactServerListener contactListener, boolean display) {
        if (!isActivityValid()) {
            Logger2.info(this, "showNeedCenterOkCancelDialog ActivityInvalid....");
            return;
        }
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        // A fresh dialog is created on each call; cancelable governs the back key and
        // cancelOnTouch governs outside touches, separately.
        mDialog = mBuilder.create();
        mDialog.setCancelable(cancelable);
        mDialog.setCanceledOnTouchOutside(cancelOnTouch);
        mDialog.show();
        final Window window = mDialog.getWindow();
        window.setContentView(R.layout.layout_mobilelive_feedback_ok_cancel_color_context_link_dialog_with_title);
        TextView messageTv = (TextView) window.findViewById(com.garvato.liveapi.R.id.message_content);
        TextView titleTv = (TextView) window.findViewById(R.id.message_title);
        // Title, message, OK and Cancel text are applied only when non-empty, so null or empty
        // values keep the layout's defaults.
        if (!TextUtils.isEmpty(title)) {
            titleTv.setText(title);
        }
        if (!TextUtils.isEmpty(message)) {
            messageTv.setText(message);
        }
        // centerMessage centers the message both ways; otherwise it is left-aligned and vertically
        // centered.
        if (centerMessage) {
            messageTv.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        } else {
            messageTv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }


        final TextView ok_button = (TextView) window.findViewById(com.garvato.liveapi.R.id.btn_ok);
        if (!TextUtils.isEmpty(okText)) {
            ok_button.setText(okText);
        }

        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses before its callback, so a dialog that the callback opens
                // through this manager becomes mDialog and is not dismissed by this click.
                mDialog.dismiss();
                if (callback != null) {
                    callback.onOk();
                }
            }
        });

        final TextView cancel_button = (TextView) window.findViewById(com.garvato.liveapi.R.id.btn_cancel);
        if (!TextUtils.isEmpty(cancelText)) {
            cancel_button.setText(cancelText);
        }

        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });

        TextView contactServer = (TextView) window.findViewById(R.id.contact_server);
        // The contact link is shown only when display is true; a tap dismisses the dialog and then
        // calls onContactServer if contactListener is set.
        if (display) {
            contactServer.setVisibility(View.VISIBLE);
            contactServer.setClickable(true);
            contactServer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mDialog.dismiss();
                    if (contactListener != null) {
                        contactListener.onContactServer();
                    }
                }
            });
        } else {
            contactServer.setVisibility(View.GONE);
        }
    }

    /**
     *   显示选择游戏列表的弹窗
     */
    public void showGameSelectDialog(){
        if (!isActivityValid()) {
            Logger2.info(this, "showGameSelectListDialog ActivityInvalid");
            return;
        }

        // The context is checked directly because this dialog is built from it with a full-screen
        // style instead of from mBuilder.
        if(mContextRef == null || mContextRef.get() == null){
            return ;
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mDialog = new AlertDialog.Builder(mContextRef.get(), com.garvato.liveapi.R.style.Dialog_Fullscreen).create();
        // Unlike the other dialogs here, it closes on back key and outside touch, as well as from
        // the title bar's back button.
        mDialog.setCancelable(true);
        mDialog.setCanceledOnTouchOutside(true);

        if (mContextRef != null) {
            mDialog.show();
        }
        mDialog.setContentView(R.layout.layout_screencap_gamelist_dialog);

        GridView gridView = (GridView) mDialog.findViewById(R.id.screen_cap_game_list);
        // The adapter gets the application context from AppConfig rather than the context in
        // mContextRef.
        GameListAdapter gameListAdapter = new GameListAdapter(AppConfig.getInstance().getAppContext());
        gridView.setAdapter(gameListAdapter);


        SimpleTitleBar simpleTitleBar = (SimpleTitleBar) mDialog.findViewById(R.id.game_title_bar);
        if(mContextRef.get() != null){
            simpleTitleBar.setTitle(mContextRef.get().getResources().getString(R.string.record_live_game_select),
                    mContextRef.get().getResources().getColor(com.garvato.liveapi.R.color.color_white));
        }

        // The back button closes through the inherited dismissDialog, acting on whatever mDialog
        // holds when tapped.
        simpleTitleBar.setLeftButton(R.drawable.icon_nav_back_white, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveDialogManager.this.dismissDialog();
            }
        });
    }

    // The same dialogs under the other names the callers use.
    public void showTextInputDialog(String title, String inputText, String hint, String okText, boolean cancelable, boolean showKeyboard, boolean hideKeyboardOnClick, InputDialogListener callback) { showInputDialog(title, inputText, hint, okText, cancelable, showKeyboard, hideKeyboardOnClick, callback); }
    public void showLinkDialog(CharSequence title, CharSequence message, CharSequence okText, CharSequence cancelText, boolean cancelable, boolean cancelOnTouch, OkCancelDialogListener callback, boolean centerMessage, ContactServerListener contactListener, boolean display) { showOkCancelDialog(title, message, okText, cancelText, cancelable, cancelOnTouch, callback, centerMessage, contactListener, display); }
    public void showRecordPermissionDialog() { showFloatPermissionDialog(); }
    public void openGameSelect() { showGameSelectDialog(); }

    /**
     * Returns the n-th (0-based) non-null element, or null when there are fewer than n+1. The &&
     * short-circuits, so n is decremented only for non-null items. For [null, A, B] and n = 1, A
     * compares 1 with 0 and leaves n at 0, then B matches and is returned.
     */
    private static BindChannelReasonInfo nthNonNull(ArrayList<BindChannelReasonInfo> list, int n) {
        for (BindChannelReasonInfo item : list) {
            if (item != null && n-- == 0) {
                return item;
            }
        }
        return null;
    }
}
