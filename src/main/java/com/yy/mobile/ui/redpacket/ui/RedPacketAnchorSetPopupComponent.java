/*
 * Shows a full-screen dialog where the user enters a total amount, a packet count and, optionally,
 * a command phrase, and then sends a red packet request for the current channel user. Each input
 * has a text watcher that reformats the text, shows a hint or a warning under the field, and
 * updates one of three shared flags. The send button is enabled only when all three flags are
 * false. A click on send runs the input checks again, calls RedPacketCore.sendRedPacketReq and
 * shows a loading overlay with a 5-second timeout. onSendRedPacketRsp or onRedPacketReqError ends
 * the wait, and a successful response closes the dialog.
 */
package com.yy.mobile.ui.redpacket.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.redpacket.ListenerProvider;
import com.yy.mobile.ui.redpacket.PageCategory;
import com.yy.mobile.ui.redpacket.PageStat;
import com.yy.mobile.ui.redpacket.RedPacketController;
import com.yy.mobile.ui.utils.ScreenUtils;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.widget.keyboard.KeyboardRadioView;
import com.yy.mobile.ui.widget.keyboard.KeyboardSelectLayout;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.PreRedPacketInfo;
import com.garvato.core.redpacket.RedPacketCore;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 抢红包主播发包界面
 * 发包弹窗
 */
public class RedPacketAnchorSetPopupComponent extends BasePopupComponent implements ListenerProvider {

    private static final String TAG = "RedPacketAnchorSetPopupComponent";
    /**
     * Static, so every instance shares it; onCreateView overwrites key1 with the channel's topSid
     * each time a view is built, and the send click reports it.
     */
    public static final Property statProperty = new Property();
    private EditText moneyInput;
    private TextView moneyInfo;
    private EditText sizeInput;
    private TextView sizeInfo;
    private RecycleImageView cmdSelectIcon;
    private EditText cmdInput;
    private TextView cmdInfo;
    private TextView cmdLabel;
    private TextView moneyPriceValue;
    private Button sendButton;
    private Button vaultButton;
    private RelativeLayout anchorLayout;
    private RecycleImageView closeButton;
    private RelativeLayout loadingContainer;
    private KeyboardSelectLayout keyboardLayout;
    private RelativeLayout cmdLayout;
    private RelativeLayout selectCmdLayout;
    private TextView sendInfo;
    /**
     * Created lazily by applyPresetInfo only when the preset asks for a gold reminder that has not
     * been shown today; it stays null otherwise, and the vault click checks for that.
     */
    private GoldRemindPopup goldRemindPopup;

    private PreRedPacketInfo presetInfo;
    /**
     * Sent as-is in the request; it stays 0 unless applyPresetInfo receives a non-negative value.
     */
    private long realPopularity;
    /**
     * True while the command field is active and must be filled in; the select-command row flips
     * it, and the send click maps it to cmdType 2 (true) or 1 (false).
     */
    private boolean noCmd = true;
    /**
     * Only read by the focus hint in initKeyboard; it stays 0 unless the preset supplies a
     * positive minimum.
     */
    private int minRedPacketAmount = 0;//红包最小金额
    /**
     * applyPresetInfo fills this in and getPageStat returns it.
     */
    PageStat pageStat = new PageStat();


    //上限值（不能超过）
    private float maxPrice = 9999;
    /**
     * Upper bounds on the amount (maxPrice) and the packet count; the watchers cut longer input
     * back and the send click checks the bounds again.
     */
    private float maxSize = 1000;

    //格式是否正确
    private boolean priceValid = true;
    /**
     * The three flags read true while their field blocks sending and false once it passes; each
     * watcher re-enables the send button only after checking that the other two are false.
     */
    private boolean sizeValid = true;
    private boolean cmdValid = true;

    /**
     * Key passed to ViewUtils.isShownToday and markShownToday so the gold reminder appears at most
     * once a day.
     */
    private static final String VAULT_TIP_SHOW_TODAY = "valut_tip_show_today";


    /**
     * Posted by showLoading(true) and cancelled by showLoading(false) or dismiss; if it runs, the
     * pending request is handled as a timeout.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onRedPacketReqError();
        }
    };


    /**
     * Hides the soft keyboard on the host activity and lets the window resize, so the dialog
     * starts without the system keyboard covering it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Inflates the layout, binds the views, and attaches the watchers that keep the hints and the
     * send button in step with the inputs. Only after the watchers are attached does it apply the
     * preset arguments and add the custom keyboard, which sits at the bottom of the root view.
     * Returns null if inflation throws.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        statProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid));
        Bundle init = getArguments();
        View view = null;
        // An inflation failure is only logged; returning null leaves the fragment without a view.
        try {
            view = inflater.inflate(R.layout.redpacket_set_layout_anchor, container, false);
        } catch (Throwable e) {
            Logger2.error(this, e.getMessage());
            return null;
        }

        loadingContainer = (RelativeLayout) view.findViewById(com.garvato.liveapi.R.id.loading_container);
        // An empty click listener makes the overlay consume taps, so nothing underneath can be
        // pressed while a request is pending.
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        anchorLayout = (RelativeLayout) view.findViewById(R.id.redpacket_anchor_layout);
        closeButton = (RecycleImageView) view.findViewById(R.id.redpacket_set_close);

        vaultButton = (Button) view.findViewById(R.id.redpacket_vault_txt);
        moneyInput = (EditText) view.findViewById(R.id.redpacket_set_money_value);
        moneyInfo = (TextView) view.findViewById(R.id.redpacket_set_money_info);

        sizeInput = (EditText) view.findViewById(R.id.redpacket_set_size_value);
        sizeInfo = (TextView) view.findViewById(R.id.redpacket_set_size_info);
        cmdLabel = (TextView) view.findViewById(R.id.redpacket_set_cmd_txt);
        cmdSelectIcon = (RecycleImageView) view.findViewById(R.id.redpacket_set_cmd_select);
        cmdInput = (EditText) view.findViewById(R.id.redpacket_set_cmd_value);
        cmdInfo = (TextView) view.findViewById(R.id.redpacket_set_cmd_info);
        moneyPriceValue = (TextView) view.findViewById(R.id.redpacket_set_money_price_value);
        sendButton = (Button) view.findViewById(R.id.redpacket_set_send_btn);
        sendInfo = (TextView) view.findViewById(R.id.redpacket_set_send_info);
        cmdLayout = (RelativeLayout) view.findViewById(R.id.redpacket_cmd_layout);
        selectCmdLayout = (RelativeLayout) view.findViewById(R.id.redpacket_set_select_cmd_layout);

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        // Consumes taps on the panel so they do not reach the root view's listener, which hides
        // the keyboard.
        anchorLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        // Opens the vault screen. If the reminder popup exists, it is hidden and marked as shown
        // today.
        vaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RedPacketController.getInstance().showRedPacketVault(getFragmentManager());
                if (goldRemindPopup != null) {
                    goldRemindPopup.hide();
                    ViewUtils.markShownToday(VAULT_TIP_SHOW_TODAY);
                }

            }
        });


        // Watches the amount field. Input is rewritten in priority order: extra decimals, a bare
        // ".", or a leading zero. Only input that needs no rewrite is checked against the count.
        // Each setText call fires this watcher again on the new text, which is why the cursor is
        // moved to the end each time.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Resets the count hint before every amount change, because the count warning
                // depends on the amount.
                sizeInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                sizeInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                sizeInfo.setText(getResources().getString(R.string.red_packet_size_info));
                sizeInfo.setGravity(Gravity.START);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Keeps at most one digit after the point: "3.456" has two or more characters
                // after index 1, so it becomes subSequence(0, 3) = "3.4".
                if(charSequence.toString().contains(".")
                        && charSequence.length() - 1 - charSequence.toString().indexOf(".") >1){
                    charSequence = charSequence.toString().subSequence(0,charSequence.toString().indexOf(".")+2);
                    moneyInput.setText(charSequence);
                    moneyInput.setSelection(charSequence.length());


                }
                else if(charSequence.toString().trim().substring(0).equals(".")){
                    // A lone "." becomes "0.".
                    charSequence = "0" + charSequence;
                    moneyInput.setText(charSequence);
                    moneyInput.setSelection(1);
                }
                else if(charSequence.toString().startsWith("0")&&
                        charSequence.toString().trim().length()>1&&!charSequence.toString().substring(1, 2).equals(".")){
                    // A leading zero followed by a digit is cut back to just "0", e.g. "05"
                    // becomes "0", while "0.5" is left alone.
                    moneyInput.setText(charSequence.subSequence(0, 1));
                    moneyInput.setSelection(1);
                }
                else {

                    // coinNum holds the packet count; the amount rules below compare against it.
                    String coinNum = sizeInput.getText().toString();
                    if (!charSequence.toString().isEmpty()) {
                        float value = StringUtil.toFloat(charSequence.toString());
                        if (coinNum.equals("") || StringUtil.toInt(coinNum) < 1) {
                            moneyInfo.setText(getResources().getString(R.string.red_packet_price_warn_low, 0.1));
                        }
                        // Over the cap, the text is cut to its first four characters, e.g. "12345"
                        // becomes "1234". The nested call of this watcher then validates the
                        // shortened value.
                        if (value > maxPrice) {
                            if (StringUtil.toFloat(charSequence.subSequence(0, 4).toString()) > maxPrice) {
                                moneyInput.setText(charSequence.subSequence(0, 3));
                                moneyInput.setSelection(3);
                            } else {
                                moneyInput.setText(charSequence.subSequence(0, 4));
                                moneyInput.setSelection(4);
                            }
                            moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                            moneyInfo.setGravity(Gravity.END);
                            moneyInfo.setPadding(0, 0, (int) DensityUtil.dipToPx(8, getActivity()), 0);
                            moneyInfo.setText(getResources().getString(R.string.red_packet_price_warn_gold, (int) maxPrice));
                        } else if (value <= 0) {
                            priceValid = true;                            //有问题
                            moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                            moneyInfo.setGravity(Gravity.END);
                            moneyInfo.setPadding(0, 0, (int) DensityUtil.dipToPx(8, getActivity()), 0);
                            moneyInfo.setText(getResources().getString(R.string.red_packet_price_warn_low, 0.1));
                            moneyPriceValue.setText(charSequence.toString());
                            sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                            sendButton.setEnabled(false);
                        } else if (!coinNum.equals("") && StringUtil.toInt(coinNum) > 1 && value < StringUtil.toFloat(coinNum) / 10) {
                            priceValid = true;
                            moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                            moneyInfo.setGravity(Gravity.END);
                            moneyInfo.setPadding(0, 0, (int) DensityUtil.dipToPx(8, getActivity()), 0);
                            moneyInfo.setText(getResources().getString(R.string.red_packet_price_warn_low, StringUtil.toFloat(coinNum) / 10));
                            sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                            sendButton.setEnabled(false);
                        } else {
                            // The amount passes here; the count flag is also cleared when the
                            // count is at least 1 and the amount covers count / 10 (integer
                            // division).
                            priceValid = false;
                            if (value >= StringUtil.toInt(coinNum) / 10 && !coinNum.equals("") && StringUtil.toInt(coinNum) >= 1) {
                                sizeValid = false;
                            }
                            moneyInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                            moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                            moneyInfo.setGravity(Gravity.START);
                            moneyInfo.setPadding(0, 0, 0, 0);
                            moneyInfo.setText(getResources().getText(R.string.red_packet_price_info_anchor));
                            // The button is enabled only when count and command have already
                            // passed; otherwise it keeps its current state.
                            if (sizeValid == false && cmdValid == false) {
                                sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender);
                                sendButton.setEnabled(true);
                            }
                        }

                        moneyPriceValue.setText(charSequence.toString());
                    } else {
                        // An empty amount resets the display to "0" and the standard hint, and
                        // disables sending.
                        priceValid = true;
                        moneyPriceValue.setText("0");
                        moneyInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        moneyInfo.setGravity(Gravity.START);
                        moneyInfo.setPadding(0, 0, 0, 0);
                        moneyInfo.setText(getResources().getText(R.string.red_packet_price_info_anchor));
                        sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                        sendButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
        moneyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });


        // Watches the packet count. The work happens in afterTextChanged, so each check sees the
        // final text.
        sizeInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Resets the amount hint before each count change, because the amount's minimum
                // depends on the count.
                moneyInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                moneyInfo.setText(getResources().getText(R.string.red_packet_price_info_anchor));
                moneyInfo.setGravity(Gravity.START);
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // An empty count blocks sending and shows the default hint again.
                if (editable.toString().isEmpty()) {
                    sizeValid = true;
                    sizeInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                    sizeInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                    sizeInfo.setText(getResources().getString(R.string.red_packet_size_info));
                    sizeInfo.setGravity(Gravity.START);
                    sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                    sendButton.setEnabled(false);
                } else if(editable.toString().startsWith("0")&&
                        editable.toString().trim().length()>1&&!editable.toString().substring(1, 2).equals(".")) {
                    // Same leading-zero rule as the amount: "07" becomes "0".
                    sizeInput.setText(editable.subSequence(0, 1));
                    sizeInput.setSelection(1);
                }else {
                    String coin = moneyInput.getText().toString();
                    // Float.valueOf is used directly here, unlike the StringUtil calls elsewhere
                    // in this file.
                    if (coin.equals("") || Float.valueOf(coin) < 0) {
                        sizeInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                    }
                    sizeInput.setSelection(editable.length());
                    // Over 1000 packets the text is cut to three characters, e.g. "1001" becomes
                    // "100"; the flag stays true until the nested pass of this watcher re-checks
                    // the shorter value.
                    if (StringUtil.toFloat(editable.toString()) > maxSize) {
                        if (StringUtil.toFloat(editable.subSequence(0, 3).toString()) > maxSize) {
                            sizeInput.setText(editable.subSequence(0, 2));
                            sizeInput.setSelection(2);
                        } else {
                            sizeInput.setText(editable.subSequence(0, 3));
                            sizeInput.setSelection(3);
                        }
                        sizeValid = true;
                        sizeInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                        sizeInfo.setText(getResources().getString(R.string.red_packet_size_warn));
                        sizeInfo.setGravity(Gravity.END);
                    } else if (StringUtil.toInt(editable.toString()) < 1) {
                        sizeValid = true;
                        sizeInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                        sizeInfo.setText(getResources().getString(R.string.red_packet_size_warn_low));
                        sizeInfo.setGravity(Gravity.END);
                        sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                        sendButton.setEnabled(false);
                    } else if (!coin.equals("") && StringUtil.toFloat(coin) > 0.01 && StringUtil.toFloat(coin) / StringUtil.toFloat(editable.toString()) < 0.1) {
                        sizeValid = true;
                        sizeInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                        sizeInfo.setText(getResources().getString(R.string.red_packet_size_limit_low, (int)(Float.valueOf(coin)/0.1)));
                        sizeInfo.setGravity(Gravity.END);
                        sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                        sendButton.setEnabled(false);
                    } else {
                        // The count passes; sending is enabled if the command has passed and
                        // either the amount has passed or the amount-to-count ratio is above 0.1.
                        sizeValid = false;
                        sizeInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        sizeInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        sizeInfo.setText(getResources().getString(R.string.red_packet_size_info));
                        sizeInfo.setGravity(Gravity.START);
                        if ((priceValid == false || StringUtil.toFloat(coin) / StringUtil.toFloat(editable.toString()) > 0.1) && cmdValid == false) {
                            sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender);
                            sendButton.setEnabled(true);
                        }
                    }
                }

            }
        });


        // Toggles between a required command (noCmd true) and no command (noCmd false).
        selectCmdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing first fires the command watcher's empty branch, which sets cmdValid to
                // true and disables sending; the branch below then sets the final state.
                cmdInput.setText("");
                // Switching to no command greys out and disables the field, marks the command as
                // passing, and enables sending if amount and count already pass.
                if (noCmd) {
                    cmdValid = false;
                    cmdInput.setEnabled(false);
                    cmdSelectIcon.setImageResource(R.drawable.redpacket_set_preselect_cmd);
                    cmdLabel.setBackgroundColor(getResources().getColor(R.color.redpacket_size_alpha));
                    cmdInput.setBackgroundColor(getResources().getColor(R.color.redpacket_size_alpha));
                    cmdLabel.setTextColor(getResources().getColor(R.color.redpacket_price_txt_gray));
                    cmdInput.setHintTextColor(getResources().getColor(R.color.redpacket_price_hint_gray));
                    cmdLayout.setBackgroundResource(R.drawable.bg_red_packet_txt_gray);
                    cmdInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                    cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                    cmdInfo.setGravity(Gravity.START);
                    cmdInfo.setPadding(0, 0, 0, 0);
                    cmdInfo.setText(getResources().getString(R.string.red_packet_cmd_info_ns));
                    noCmd = false;
                    if (priceValid == false && sizeValid == false) {
                        sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender);
                        sendButton.setEnabled(true);
                    }
                } else {
                    // Switching back to a required command re-enables the field and blocks sending
                    // until a command is typed.
                    cmdValid = true;
                    cmdInput.setEnabled(true);
                    cmdSelectIcon.setImageResource(R.drawable.redpacket_set_select_cmd);
                    cmdLabel.setBackgroundColor(getResources().getColor(com.garvato.liveapi.R.color.white));
                    cmdInput.setBackgroundColor(getResources().getColor(com.garvato.liveapi.R.color.white));
                    cmdLabel.setTextColor(getResources().getColor(R.color.redpacket_price_txt));
                    cmdInput.setHintTextColor(getResources().getColor(R.color.redpacket_price_hint));
                    cmdLayout.setBackgroundResource(R.drawable.bg_red_packet_txt);
                    cmdInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                    cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                    cmdInfo.setGravity(Gravity.START);
                    cmdInfo.setPadding(0, 0, 0, 0);
                    cmdInfo.setText(getResources().getString(R.string.red_packet_cmd_info));
                    noCmd = true;
                    sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                    sendButton.setEnabled(false);
                }
            }
        });


        // Validates the command text on every change.
        cmdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Moves the cursor to the end so text inserted from the keyboard's word list lands
                // before it.
                cmdInput.setSelection(editable.length());
                ISensitiveWordsCore sensitiveWordsCore = ICoreManagerBase.getCore(ISensitiveWordsCore.class);
                /**
                 * 首先判断高敏感词。
                 */
                if (sensitiveWordsCore.containHighSensitiveWord(editable.toString())) {
                    // Text with a high-sensitivity word blocks sending and shows a warning. This
                    // check comes before the empty check.
                    cmdValid = true;
                    cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                    cmdInfo.setGravity(Gravity.END);
                    cmdInfo.setPadding(0, 0, (int) DensityUtil.dipToPx(8, getActivity()), 0);
                    cmdInfo.setText(getResources().getText(R.string.red_packet_cmd_warn));
                    sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                    sendButton.setEnabled(false);
                }else if(editable.toString().equals("")){
                    cmdValid = true;
                    cmdInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                    cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                    cmdInfo.setGravity(Gravity.START);
                    cmdInfo.setPadding(0, 0, 0, 0);
                    cmdInfo.setText(getResources().getText(R.string.red_packet_cmd_info));
                    sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                    sendButton.setEnabled(false);
                } else {
                    // Non-empty text passes; sending is enabled only if amount and count have also
                    // passed.
                    cmdValid = false;
                    cmdInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                    cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                    cmdInfo.setGravity(Gravity.START);
                    cmdInfo.setPadding(0, 0, 0, 0);
                    cmdInfo.setText(getResources().getText(R.string.red_packet_cmd_info));
                    if (priceValid == false && sizeValid == false) {
                        sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender);
                        sendButton.setEnabled(true);
                    }
                }
            }
        });


        // Applies the same four-character cap to the price display that the amount field uses,
        // since the amount watcher copies text into it.
        moneyPriceValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                if (StringUtil.toFloat(charSequence.toString()) > maxPrice) {
                    if (StringUtil.toFloat(charSequence.subSequence(0, 4).toString()) > maxPrice) {
                        moneyPriceValue.setText(charSequence.subSequence(0, 3));
                    } else {
                        moneyPriceValue.setText(charSequence.subSequence(0, 4));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
        // Re-checks everything before sending, because the button can still be pressed in states
        // the watchers did not cover. Checks run in order: login, empty amount, empty count, both
        // caps, missing command, sensitive words, and a valid current uid. The first failing check
        // shows its toast and stops.
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reports the click with the shared statProperty before any check, so rejected
                // attempts are reported too.
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getLoginUid(), "51027", "0004",statProperty);
                if (!isLogined()) {
                    if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                        CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                    }
                } else if (moneyInput.getText().toString().equals("")) {
                    showToast(R.string.red_packet_price_not_write);
                } else if (sizeInput.getText().toString().equals("")) {
                    showToast(R.string.red_packet_size_not_write);
                } else if (StringUtil.toFloat(moneyInput.getText().toString()) > maxPrice) {
                    showToast(R.string.red_packet_price_limit);
                } else if (StringUtil.toInt(sizeInput.getText().toString()) > maxSize) {
                    showToast(R.string.red_packet_size_limit);
                } else if (noCmd && cmdInput.getText().toString().equals("")) {
                    showToast(R.string.red_packet_cmd_not_write);
                } else if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord
                        (cmdInput.getText().toString())) {
                    showToast(R.string.red_packet_cmd_limit);
                } else if (ICoreManagerBase.getChannelLinkCore().getCurrentUid() <= 0) {
                    showToast(R.string.red_packet_mic_top_limit);
                } else {
                    // noCmd true gives cmdType 2 (command required); false gives 1.
                    int cmdType = !noCmd ? 1 : 2;
                    // The amount is sent as a long scaled by 1000, so "12.5" becomes 12500. The
                    // second argument is the constant 2, and the command text is sent even when it
                    // is empty.
                    ICoreManagerBase.getCore(RedPacketCore.class).sendRedPacketReq(
                            ICoreManagerBase.getChannelLinkCore().getCurrentUid(),
                            2,
                            realPopularity,
                            cmdType,
                            (long) (StringUtil.toFloat(moneyInput.getText().toString()) * 1000),
                            StringUtil.toInt(sizeInput.getText().toString()),
                            cmdInput.getText().toString());
                    // Shows the overlay and starts the 5-second timeout; one of the response
                    // callbacks must end it.
                    showLoading(true);
                }
            }
        });
        // Tapping blank space hides the keyboard; the panel and overlay consume their own taps, so
        // only taps outside them reach here.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtil.hideKeyboard(getActivity(), keyboardLayout);
            }
        });

        // Preset data arrives in the fragment arguments under the key "presetpckateinfo"; it is
        // applied only if the parcelable is present.
        if (init != null && init.getParcelable("presetpckateinfo") != null) {
            presetInfo = init.getParcelable("presetpckateinfo");
            applyPresetInfo(presetInfo);
        }
        initKeyboard(view);

        // The command starts out required, so an empty command field keeps sending disabled from
        // the start.
        if (noCmd == true && cmdInput.getText().toString().equals("")) {
            sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
            sendButton.setEnabled(false);
        }

        return view;
    }

    /**
     * Opens the keyboard on the amount field 300 ms after the view exists; the null check covers
     * the case where onCreateView returned no view.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(moneyInput != null){
                    KeyboardUtil.showKeyboard(getActivity(), moneyInput);
                }
            }
        }, 300);
    }

    /**
     * Copies server-provided settings into the dialog: popularity and minimum amount (each only
     * when in range), a once-a-day gold reminder popup anchored to the panel, and a list of
     * command words. Also fills in pageStat. A null preset changes nothing.
     */
    public void applyPresetInfo(PreRedPacketInfo presetInfo) {
        if (presetInfo != null) {
            if (presetInfo.getRealPopularity() >= 0) {
                this.realPopularity = presetInfo.getRealPopularity();
            }

            if (presetInfo.getRedPacketMinAmount() > 0) {
                minRedPacketAmount = presetInfo.getRedPacketMinAmount();
            }

            if (presetInfo.getGoldRemind()) {
                if (!ViewUtils.isShownToday(VAULT_TIP_SHOW_TODAY)) {
                    // The popup is reused if it already exists, but it is initialized, shown and
                    // wired again on every call.
                    if (goldRemindPopup == null) {
                        goldRemindPopup = new GoldRemindPopup();
                    }
                    goldRemindPopup.initialize(getActivity());
                    //noinspection ResourceType
                    goldRemindPopup.show(null, anchorLayout);
                    goldRemindPopup.bindListeners();
                    goldRemindPopup.remindText.setText(presetInfo.getRemindText());
                    goldRemindPopup.remindText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Tapping the reminder text also marks it shown, just as the vault
                            // button does.
                            ViewUtils.markShownToday(VAULT_TIP_SHOW_TODAY);
                        }
                    });
                }
            }

            // The word list is only attached when the custom keyboard exists; choosing a word
            // fills in the command field, which then runs the command watcher.
            if (presetInfo.getWords() != null) {
                if (keyboardLayout != null) {
                    KeyboardRadioView keyboardRadioView = new KeyboardRadioView(getActivity());
                    keyboardLayout.addSelectView(keyboardRadioView);
                    keyboardRadioView.setOnItemClick(new KeyboardRadioView.OnItemClickListener() {
                        @Override
                        public void onItemClick(int position, String text) {
                            cmdInput.setText(text);
                        }
                    });
                    // Empty strings are dropped before the list is handed to the radio view, so
                    // blank choices never appear.
                    List<String> words = presetInfo.getWords();
                    Iterator<String> iterator = words.iterator();
                    while (iterator.hasNext()) {
                        String word = iterator.next();
                        if ("".equals(word)) {
                            iterator.remove();
                        }
                    }
                    keyboardRadioView.setSelectList(words);
                }
            }
            // The stat page name comes from the class's canonical name, with reporting disabled
            // and no extra data.
            pageStat.pageName = getClass().getCanonicalName();
            pageStat.enabled = false;
            pageStat.extra = null;
            pageStat.category = PageCategory.S;
        }
    }

    /**
     * Adds a full-size KeyboardSelectLayout for the command field to the root view. Its callbacks
     * move the panel in landscape and restore the default hints when focus returns.
     */
    private void initKeyboard(View parent) {
        keyboardLayout = new KeyboardSelectLayout(getActivity(), cmdInput);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ((ViewGroup) parent).addView(keyboardLayout, layoutParams);
        keyboardLayout.setOnKeyboardListener(new KeyboardSelectLayout.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean isShow) {
                if (isShow) {
                    // In landscape, while the keyboard is up, the panel switches from centred to
                    // top-aligned with a -120dp margin so it stays visible above the keyboard.
                    if (isLandscape()) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorLayout.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        layoutParams.topMargin = ScreenUtils.dp2px(getActivity(), -120);
                        anchorLayout.requestLayout();
                    }
                } else {
                    // When the keyboard hides, the rules and margin are reversed so the panel is
                    // centred again.
                    if (isLandscape()) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorLayout.getLayoutParams();
                        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        layoutParams.topMargin = 0;
                        anchorLayout.requestLayout();
                    }
                }
            }

            @Override
            public void onKeyboardFocusChanged(View v, boolean hasFocus) {
                if (hasFocus) {
                    // When focus returns, the default hint is shown again only for fields that
                    // pass and are below their cap, so active warnings stay. The amount hint
                    // includes minRedPacketAmount.
                    if (StringUtil.toFloat(moneyInput.getText().toString()) < maxPrice && priceValid != true) {
                        moneyInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        moneyInfo.setGravity(Gravity.START);
                        moneyInfo.setPadding(0, 0, 0, 0);
                        moneyInfo.setText(getResources().getString(R.string.red_packet_price_info, minRedPacketAmount));
                    }
                    if (StringUtil.toFloat(sizeInput.getText().toString()) < maxSize && sizeValid != true) {
                        sizeInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        sizeInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        sizeInfo.setText(getResources().getString(R.string.red_packet_size_info));
                        sizeInfo.setGravity(Gravity.START);
                    }
                }
            }
        });
    }

    /**
     * Returns false when detached, because getResources needs an attached activity.
     */
    private boolean isLandscape() {
        if (getActivity() == null) {
            return false;
        }
        int ori = getResources().getConfiguration().orientation;
        return ori == Configuration.ORIENTATION_LANDSCAPE;
    }


    /**
     * Configures the window: cancel on outside touch, no title, slide animation, transparent
     * background, no dim, bottom gravity and full size. In landscape the window is also made
     * full-screen.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);// 设置窗口弹出动画
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Returning true for the back key consumes it, so back never closes this dialog; the close
        // button or an outside touch does.
        dialog.setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return dialog;
    }

    /**
     * Adds the fragment only when none with the same tag exists, which prevents stacked
     * duplicates. commitAllowingStateLoss lets it be shown after the host has saved state;
     * failures are logged and not rethrown.
     */
    @Override
    public void show(FragmentManager manager, String tagString) {
        if (manager.findFragmentByTag(tagString) == null) {
            try {
                FragmentTransaction ft = manager.beginTransaction();
                ft.add(this, tagString);
                ft.commitAllowingStateLoss();
            } catch (IllegalStateException e) {
                Logger2.error(this, "checkFragmentManager IllegalStateException " + e);
            } catch (Exception e){
                Logger2.error(this, "checkFragmentManager Exception " + e);
            }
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
     * Called both by the core's error event and by timeoutTask; hiding the loading also removes
     * any pending timeout.
     */
    @CoreEvent(value = IRedPacketClient.class)
    public void onRedPacketReqError() {
        showToast("连接超时,请重试");
        showLoading(false);
    }

    /**
     * Hides the loading first, which cancels the timeout. Code 0 closes the dialog; 1 shows the
     * server's errmsg, or a generic failure if there is none; 2 reports an insufficient vault. Any
     * other code only hides the loading.
     */
    @CoreEvent(value = IRedPacketClient.class)
    public void onSendRedPacketRsp(int error, long id, Map<String, String> msgInfo) {
        showLoading(false);
        if (error == 0) {
            showToast(R.string.red_packet_send_success, Toast.LENGTH_SHORT);
            dismiss();
        } else if (error == 1) {
            if (msgInfo != null && msgInfo.get("errmsg") != null) {
                showToast(msgInfo.get("errmsg"));
            } else {
                showToast(R.string.red_packet_send_fail);
            }
        } else if (error == 2) {
            showToast(R.string.red_packet_vault_not_enough);
        }
    }

    /**
     * Notifies listeners with "freeSetFragment" and removes the pending timeout, so it cannot show
     * a toast after the dialog is gone.
     */
    @Override
    public void dismiss() {
        ICoreManagerBase.notifyClients(IRedPacketClient.class, "freeSetFragment");
        getHandler().removeCallbacks(timeoutTask);
        super.dismiss();
    }

    /**
     * Shows or hides the overlay and starts or cancels the timeout with it, so each
     * showLoading(true) needs a matching false or dismiss. Showing twice posts the task twice, but
     * removeCallbacks clears both.
     */
    private void showLoading(boolean show) {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show) {
            getHandler().postDelayed(timeoutTask, 5000);
        } else {
            getHandler().removeCallbacks(timeoutTask);
        }
    }
    
    @Override
    public PageStat getPageStat() {
        return pageStat;
    }
}
