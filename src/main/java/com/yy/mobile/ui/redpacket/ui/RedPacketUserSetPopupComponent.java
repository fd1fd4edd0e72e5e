/*
 * Presents a bottom-anchored dialog where a logged-in viewer sets a red packet amount and an
 * optional command word, then asks RedPacketCore to send it to the current top mic holder. Text
 * watchers on the amount and command fields keep the shared flags priceValid, cmdValid,
 * cmdRequired and priceEditLocked in step and enable the send button from them. The send click
 * re-checks everything before issuing the request. A PreRedPacketInfo passed in the arguments can
 * set popularity, the minimum amount, a top-sender banner and quick-pick command words. After a
 * send, a loading overlay waits for onSendRedPacketRsp or a 5 second timeout that is handled by
 * onRedPacketReqError.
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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.yy.mobile.ui.redpacket.PageCategory;
import com.yy.mobile.ui.redpacket.ListenerProvider;
import com.yy.mobile.ui.redpacket.PageStat;
import com.yy.mobile.ui.shortcutRecharge.ShortCutRechargeController;
import com.yy.mobile.ui.utils.NumberFormatUtil;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.widget.keyboard.KeyboardRadioView;
import com.yy.mobile.ui.widget.keyboard.KeyboardSelectLayout;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.RedPacketCore;
import com.garvato.core.redpacket.PreRedPacketInfo;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Acts as a ListenerProvider through getPageStat, which exposes the pageStat that applyPresetInfo
 * fills in.
 */
public class RedPacketUserSetPopupComponent extends BasePopupComponent implements ListenerProvider {

    private static final String TAG = "RedPacketUserSetPopupComponent";

    private RelativeLayout userLayout;

    private RecycleImageView closeButton;
    private RecycleImageView infoButton;

    private EditText moneyInput;
    private TextView moneyInfo;

    private Button sendButton;

    private RelativeLayout cmdLayout;
    private RecycleImageView cmdSelectImage;
    private RelativeLayout selectCmdLayout;
    private EditText cmdInput;
    private TextView cmdInfo;
    private TextView cmdText;

    private KeyboardSelectLayout keyboardLayout;

    private TextView moneyPriceValue;
    private TextView topInfo;

    /**
     * True when a command must be typed; the command selector toggles it, and it decides between
     * send type 2 and type 1.
     */
    private boolean cmdRequired = true;
    /**
     * Default minimum amount, replaced by a positive preset value and shown in the range hint.
     */
    private int minAmount = 20;

    /**
     * While true, the amount watcher skips range checks. It is cleared by the first send click
     * with a non-empty amount, by applyPresetInfo or by onPreRedPacketReqError.
     */
    private boolean priceEditLocked = true;

    /**
     * Page statistics returned through getPageStat and filled in by applyPresetInfo.
     */
    PageStat pageStat = new PageStat();

    /**
     * Upper amount limit. The truncation in both price watchers keeps four or three leading
     * characters, which fits this four-digit value.
     */
    private float maxAmount = 8888;
    /**
     * True while the amount is empty or below minAmount, and false once it is in range, so false
     * means acceptable.
     */
    private boolean priceValid = true;
    /**
     * Same inverted sense for the command: true when empty, sensitive or just made required, and
     * false when acceptable or not needed.
     */
    private boolean cmdValid = true;
    private RelativeLayout loadingContainer;

    private View rootView;


    /**
     * Posted for 5 seconds by showLoading(true) and removed on a response, on hide or on dismiss;
     * when it fires, it is handled like a request error.
     */
    Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            onRedPacketReqError();
        }
    };

    private PreRedPacketInfo presetInfo;

    /**
     * Sent with each request; stays 0 unless a preset supplies a non-negative value.
     */
    private long popularity;

    /**
     * Static, so every instance shares it. onCreateView overwrites key1 with the current channel's
     * top sid before the send click reports it.
     */
    public static final Property statProperty = new Property();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Removes the title and keeps the host activity's soft keyboard hidden at start while
        // resizing the window for it.
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //延迟弹出键盘
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (moneyInput != null) {
                    KeyboardUtil.showKeyboard(getActivity(), moneyInput);
                }
            }
        }, 300);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Records the top sid for the shared statistics property first, even if inflation then
        // fails.
        statProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelCore().getChannelInfo().topSid));
        Bundle args = getArguments();
        // If inflation throws, the error is logged and no view is returned, so none of the
        // listeners below are set up.
        try {
            rootView = inflater.inflate(R.layout.redpacket_set_layout_user, container, false);
        } catch (Throwable e) {
            //直接出异常，这里先做兼容处理
            Logger2.error(this, e.getMessage());
            return null;
        }
        loadingContainer = (RelativeLayout)rootView.findViewById(com.garvato.liveapi.R.id.loading_container);
        // An empty listener makes the loading overlay consume taps, so controls beneath it cannot
        // be used while a send is pending.
        loadingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        userLayout = (RelativeLayout) rootView.findViewById(R.id.redpacket_user_layout);
        closeButton = (RecycleImageView) rootView.findViewById(R.id.redpacket_set_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        infoButton = (RecycleImageView) rootView.findViewById(R.id.redpacket_set_info);
        infoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the info popup, tagged with this class's simple name.
                ViewUtils.showPopup(getActivity(), getFragmentManager(), RedPacketInfoPopupComponet.class, RedPacketUserSetPopupComponent.class.getSimpleName());
            }
        });


        moneyInput = (EditText) rootView.findViewById(R.id.redpacket_set_money_value);
        moneyInfo = (TextView) rootView.findViewById(R.id.redpacket_set_money_info);
        // Normalises and range-checks the amount as it is typed, and drives moneyInfo,
        // moneyPriceValue and the send button from the result.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Logger2.debug(this, s.toString());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most one digit after the decimal point. For "12.34" the dot is at index
                // 2 and two digits follow, so the text is cut to "12.3". The setText call
                // re-enters this watcher with the shortened text, so the range checks run on that
                // pass.
                if (s.toString().contains(".")
                        && s.length() - 1 - s.toString().indexOf(".") > 1) {
                    CharSequence cs = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 2);
                    moneyInput.setText(cs);
                    moneyInput.setSelection(cs.length());
                } else if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    moneyInput.setText(s);
                    moneyInput.setSelection(1);
                } else if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    moneyInput.setText(s.subSequence(0, 1));
                    moneyInput.setSelection(1);
                } else if (!s.toString().isEmpty() && priceEditLocked != true){
                    // Any amount above 8888 has at least four characters, so subSequence(0, 4)
                    // stays in range. "9000" keeps four characters that still exceed the limit, so
                    // it becomes "900"; "88890" keeps "8888".
                    if (StringUtil.parseAmount(s.toString()) > maxAmount) {
                        if (StringUtil.parseAmount(s.subSequence(0, 4).toString()) > maxAmount) {
                            moneyInput.setText(s.subSequence(0, 3));
                            moneyInput.setSelection(3);
                        } else {
                            moneyInput.setText(s.subSequence(0, 4));
                            moneyInput.setSelection(4);
                        }
                        // These warning lines run after the re-entrant setText pass, so the
                        // over-limit warning replaces whatever hint that pass wrote.
                        moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                        moneyInfo.setGravity(Gravity.END);
                        moneyInfo.setPadding(0, 0, (int) DensityUtil.dpToPx(8, getActivity()), 0);
                        moneyInfo.setText(getResources().getString(R.string.
                                red_packet_price_warn, (int) maxAmount));
                    } else if (StringUtil.parseAmount(s.toString()) < minAmount) {
                        // Below the minimum, the amount counts as invalid and the send button is
                        // disabled regardless of the command state.
                        priceValid = true;
                        moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                        moneyInfo.setGravity(Gravity.END);
                        moneyInfo.setPadding(0, 0, (int) DensityUtil.dpToPx(8, getActivity()), 0);
                        moneyInfo.setText(getResources().getString(R.string.
                                red_packet_price_warn_low_int, minAmount));
                        moneyPriceValue.setText(s.toString());
                        sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                        sendButton.setEnabled(false);
                    } else {
                        // A false priceValid here marks an amount inside [minAmount, maxAmount].
                        // The send button is enabled only when both priceValid and cmdValid are
                        // false, or while the amount is locked and cmdValid is false.
                        priceValid = false;
                        moneyInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        moneyInfo.setGravity(Gravity.START);
                        moneyInfo.setPadding(0, 0, 0, 0);
                        moneyInfo.setText(getResources().
                                getString(R.string.red_packet_price_info, minAmount));
                        // The command must also be acceptable before the button is enabled here;
                        // otherwise the command watcher enables it later.
                        if (!cmdValid) {
                            sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender);
                            sendButton.setEnabled(true);
                        }
                    }
                    moneyPriceValue.setText(s.toString());
                } else {
                    // While locked, the amount is mirrored to the price display, and only the
                    // command state decides whether sending is allowed.
                    if (priceEditLocked) {
                        moneyPriceValue.setText(s.toString());
                        if (!cmdValid) {
                            sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender);
                            sendButton.setEnabled(true);
                        }
                    } else {
                        // An empty unlocked field resets the price display to "0", restores the
                        // range hint and marks the amount invalid, without touching the button.
                        priceValid = true;
                        moneyPriceValue.setText("0");
                        moneyInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        moneyInfo.setGravity(Gravity.START);
                        moneyInfo.setPadding(0, 0, 0, 0);
                        moneyInfo.setText(getResources().
                                getString(R.string.red_packet_price_info, minAmount));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger2.debug(this, s.toString());
            }
        });
        moneyInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        cmdText = (TextView) rootView.findViewById(R.id.redpacket_set_cmd_txt);
        cmdSelectImage = (RecycleImageView) rootView.findViewById(R.id.redpacket_set_cmd_select);
        cmdInput = (EditText) rootView.findViewById(R.id.redpacket_set_cmd_value);
        cmdInfo = (TextView) rootView.findViewById(R.id.redpacket_set_cmd_info);
        cmdLayout = (RelativeLayout) rootView.findViewById(R.id.redpacket_cmd_layout);

        selectCmdLayout = (RelativeLayout) rootView.findViewById(R.id.redpacket_set_select_cmd_layout);
        selectCmdLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the amount is below the maximum and currently in range, any leftover
                // warning on moneyInfo is replaced by the normal range hint.
                if (StringUtil.parseAmount(moneyInput.getText().toString()) < maxAmount) {
                    if (!priceValid) {
                        moneyInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        moneyInfo.setGravity(Gravity.START);
                        moneyInfo.setPadding(0, 0, 0, 0);
                        moneyInfo.setText(getResources().
                                getString(R.string.red_packet_price_info, minAmount));
                    }
                }
                // Clearing the command runs the command watcher first, which sets cmdValid true
                // and disables the button; the branch below then overrides that state.
                cmdInput.setText("");
                // Turning the command off greys out the field, marks the command acceptable and
                // enables sending if the amount is in range.
                if (cmdRequired) {
                    cmdValid = false;
                    cmdInput.setEnabled(false);
                    cmdSelectImage.setImageResource(R.drawable.redpacket_set_preselect_cmd);
                    cmdText.setBackgroundColor(getResources().getColor(R.color.redpacket_size_alpha));
                    cmdInput.setBackgroundColor(getResources().getColor(R.color.redpacket_size_alpha));
                    cmdText.setTextColor(getResources().getColor(R.color.redpacket_price_txt_gray));
                    cmdInput.setHintTextColor(getResources().getColor(R.color.redpacket_price_hint_gray));
                    cmdLayout.setBackgroundResource(R.drawable.bg_red_packet_txt_gray);
                    cmdInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                    cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                    cmdInfo.setGravity(Gravity.START);
                    cmdInfo.setPadding(0, 0, 0, 0);
                    cmdInfo.setText(getResources().getString(R.string.red_packet_cmd_info_ns));
                    cmdRequired = false;
                    if (!priceValid) {
                        sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender);
                        sendButton.setEnabled(true);
                    }
                } else {
                    // Turning the command back on re-enables the field and disables sending until
                    // a command is typed, since cmdInput was just emptied.
                    cmdValid = true;
                    cmdInput.setEnabled(true);
                    cmdSelectImage.setImageResource(R.drawable.redpacket_set_select_cmd);
                    cmdText.setBackgroundColor(getResources().getColor(com.garvato.liveapi.R.color.white));
                    cmdInput.setBackgroundColor(getResources().getColor(com.garvato.liveapi.R.color.white));
                    cmdText.setTextColor(getResources().getColor(R.color.redpacket_price_txt));
                    cmdInput.setHintTextColor(getResources().getColor(R.color.redpacket_price_hint));
                    cmdLayout.setBackgroundResource(R.drawable.bg_red_packet_txt);
                    cmdInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                    cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                    cmdInfo.setGravity(Gravity.START);
                    cmdInfo.setPadding(0, 0, 0, 0);
                    cmdInfo.setText(getResources().getString(R.string.red_packet_cmd_info));
                    cmdRequired = true;
                    sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                    sendButton.setEnabled(false);
                }
            }
        });

        cmdInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Moves the cursor to the end after every change, including text set by a
                // quick-pick word.
                cmdInput.setSelection(s.length());
                //以下代码为敏感词的处理，以及显示提示信息
                ISensitiveWordsCore core = ICoreManagerBase.getCore(ISensitiveWordsCore.class);
                // A high-sensitivity word marks the command invalid and disables sending; the send
                // click repeats the same check.
                if (core.containHighSensitiveWord(s.toString())) {
                    cmdValid = true;
                    cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_warn_txt));
                    cmdInfo.setGravity(Gravity.END);
                    cmdInfo.setPadding(0, 0, (int) DensityUtil.dpToPx(8, getActivity()), 0);
                    cmdInfo.setText(getResources().getText(R.string.red_packet_cmd_warn));
                    sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                    sendButton.setEnabled(false);
                } else {
                    // An empty command is invalid and disables sending even when cmdRequired is
                    // false; the command toggle restores the button in that case right after
                    // clearing the field.
                    if (s.toString().equals("")) {
                        cmdValid = true;
                        cmdInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        cmdInfo.setGravity(Gravity.START);
                        cmdInfo.setPadding(0, 0, 0, 0);
                        cmdInfo.setText(getResources().getText(R.string.red_packet_cmd_info));
                        sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
                        sendButton.setEnabled(false);
                    } else {
                        cmdValid = false;
                        cmdInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                        cmdInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                        cmdInfo.setGravity(Gravity.START);
                        cmdInfo.setPadding(0, 0, 0, 0);
                        cmdInfo.setText(getResources().getText(R.string.red_packet_cmd_info));
                        // Sending is allowed when the amount is in range, or while the amount is
                        // still locked, because a locked amount is range-checked only after the
                        // first send click unlocks it.
                        if (priceValid == false || priceEditLocked) {
                            sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender);
                            sendButton.setEnabled(true);
                        }
                    }
                }
            }
        });


        moneyPriceValue = (TextView) rootView.findViewById(R.id.redpacket_set_money_price_value);
        moneyPriceValue.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clamps the price display with the same four-then-three character rule as the
                // amount field.
                if (StringUtil.parseAmount(s.toString()) > maxAmount) {
                    if (StringUtil.parseAmount(s.subSequence(0, 4).toString()) > maxAmount) {
                        moneyPriceValue.setText(s.subSequence(0, 3));
                    } else {
                        moneyPriceValue.setText(s.subSequence(0, 4));
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        sendButton = (Button) rootView.findViewById(R.id.redpacket_set_send_btn);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click is reported to statistics before any check, so blocked attempts are
                // counted too.
                IHiidoStatisticCore hiidoStatisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                hiidoStatisticCore.reportStatistic(LoginUtil.getUid(), "51027", "0003", statProperty);
                // When not logged in, a login dialog is offered and nothing else happens.
                if (!isLogined()) {
                    final BaseFragmentApi baseFragmentApi = CoreApiManager.getInstance().getApi(BaseFragmentApi.class);
                    if (baseFragmentApi != null) {
                        baseFragmentApi.showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
                    }
                } else {
                    // Checks run in a fixed order, and the first failing one shows its toast:
                    // empty amount, locked amount, below minimum, above maximum, missing required
                    // command, sensitive command, and no top mic holder.
                    if (moneyInput.getText().toString().equals("")) {
                        showToast(R.string.red_packet_price_not_write);
                        //用户的第一次点击只解除金额输入锁定
                    } else if (priceEditLocked) {
                        // Setting the same text again re-runs the amount watcher now that it is
                        // unlocked, so range warnings and priceValid are computed for the existing
                        // value.
                        priceEditLocked = false;
                        moneyInput.setText(moneyInput.getText().toString());
                        moneyInput.setSelection(moneyInput.getText().length());
                    } else if (StringUtil.parseAmount(moneyInput.getText().toString()) < minAmount) {
                        showToast(R.string.red_packet_price_limit_low);
                    } else if (StringUtil.parseAmount(moneyInput.getText().toString()) > maxAmount) {
                        showToast(R.string.red_packet_price_limit);
                    } else if (cmdRequired && cmdInput.getText().toString().equals("")) {
                        showToast(R.string.red_packet_cmd_not_write);
                    } else if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(cmdInput.getText().toString())) {
                        showToast(R.string.red_packet_cmd_limit);
                    } else if (ICoreManagerBase.getChannelCore().getCurrentTopMicId() <= 0) {
                        showToast(R.string.red_packet_mic_top_limit);
                    } else {
                        // Type 2 marks a red packet with a command and type 1 one without. The
                        // amount is sent in thousandths, so 20.5 becomes 20500, and the command is
                        // sent as typed, which is empty when it is not required.
                        int type;
                        if (cmdRequired) {
                            type = 2;
                        } else {
                            type = 1;
                        }
                        ICoreManagerBase.getCore(RedPacketCore.class).sendRedPacketReq(ICoreManagerBase
                                        .getChannelCore().getCurrentTopMicId(), 1, popularity, type,
                                (long) (StringUtil.parseAmount(moneyInput.getText().toString()) * 1000),
                                0, cmdInput.getText().toString());
                        // Shows the blocking overlay and starts the 5 second timeout; the response
                        // or the timeout callback hides it again.
                        showLoading(true);
                    }
                }
            }
        });

        topInfo = (TextView) rootView.findViewById(R.id.redpacket_set_top_info);
        // Stays hidden until applyPresetInfo finds a previous top sender to show.
        topInfo.setVisibility(View.GONE);


        // Taps on the backdrop hide the keyboard.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtil.hideKeyboard(getActivity(), keyboardLayout);
            }
        });

        // An empty listener makes the card clickable, so taps on it are consumed here instead of
        // reaching rootView, which would hide the keyboard.
        userLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        // Must run before applyPresetInfo, which installs quick-pick words only when
        // keyboardLayout exists.
        setupKeyboard(rootView);

        // The preset is read under the key "presetpckateinfo"; without it, priceEditLocked stays
        // true.
        if (args != null) {
            if (args.getParcelable("presetpckateinfo") != null) {
                presetInfo = (PreRedPacketInfo) args.getParcelable("presetpckateinfo");
                applyPresetInfo(presetInfo);
            }
        }
        // With a required command and an empty field, sending starts disabled until the command
        // watcher enables it.
        if (cmdRequired && cmdInput.getText().toString().equals("")) {
            sendButton.setBackgroundResource(R.drawable.bg_red_packet_sender_alpha);
            sendButton.setEnabled(false);
        }


        return rootView;
    }

    /**
     * Applies preset settings to views already inflated, so onCreateView must have assigned
     * moneyInfo and topInfo. A non-positive minimum or a negative popularity leaves the default in
     * place. A non-null info always unlocks the amount and fills pageStat, while a null info
     * changes nothing.
     */
    public void applyPresetInfo(PreRedPacketInfo info) {
        if (info != null) {
            if (info.getRealPopularity() >= 0) {
                this.popularity = info.getRealPopularity();
            }
            if (info.getRedPacketMinAmount() > 0) {
                this.minAmount = info.getRedPacketMinAmount();
                moneyInfo.setText(getResources().
                        getString(R.string.red_packet_price_info, minAmount));
            }
            if (info.getYesterdayUserNick() != null && info.getYesterdayMaxYBAmount() > 0) {
                String nick = info.getYesterdayUserNick();
                // Nicks longer than eight characters are cut to seven plus an ellipsis; a
                // ten-character nick shows its first seven characters and then the ellipsis.
                if (nick.length() > 8) {
                    nick = nick.substring(0, 7) + "…";
                }
                String text = getResources().getString(R.string.red_packet_send_top, nick, NumberFormatUtil.formatCount(info.getYesterdayMaxYBAmount()));
                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // The color span starts at offset 5, so it relies on the red_packet_send_top text
                // placing the nick there; changing that string's prefix means changing this
                // offset.
                builder.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.redpacket_top_nick)), 5, 5 + nick.length(),
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                topInfo.setText(builder);
                topInfo.setVisibility(View.VISIBLE);
            } else {
                topInfo.setVisibility(View.GONE);
            }
            // Quick-pick words replace the keyboard view with a radio list; picking a word writes
            // it into cmdInput, which triggers the command watcher.
            if (info.getWords() != null && keyboardLayout != null) {
                KeyboardRadioView rv = new KeyboardRadioView(getActivity());
                keyboardLayout.setKeyboardView(rv);

                rv.setOnItemClick(new KeyboardRadioView.OnItemClickListener() {
                    @Override
                    public void onItemClick(int position, String word) {
                        cmdInput.setText(word);
                    }
                });

                List<String> list = info.getWords();
                // Empty strings are removed in place from the list held by info before it is
                // shown.
                for (Iterator<String> iterator = list.iterator(); iterator.hasNext(); ) {
                    String word = iterator.next();
                    if ("".equals(word)) {
                        iterator.remove();
                    }
                }
                rv.setSelectList(list);
            }
            // A preset unlocks the amount, so range checks apply to typing right away.
            priceEditLocked = false;
            pageStat.pageName = getClass().getCanonicalName();
            pageStat.enabled = false;
            pageStat.extra = null;
            pageStat.category = PageCategory.S;
        }
    }

    public void setPriceEditLocked(boolean priceEditLocked) {
        // Used by onPreRedPacketReqError; changing the flag does not re-run the amount watcher, so
        // the button state updates only on the next edit.
        this.priceEditLocked = priceEditLocked;

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Outside taps cancel the dialog, landscape goes fullscreen, and the window fills the
        // screen anchored to the bottom.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                    , WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // In portrait, the keyboard is hidden at start and the window resizes for it; the delayed
        // call in onViewCreated then opens it.
        if (!isLandscape()) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                    WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true for every back key event consumes it, so the back key never
                // closes this dialog; the close button or an outside tap must be used instead.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });

        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds the fragment only if none is registered under tag, so repeated calls do not stack
        // dialogs. commitAllowingStateLoss lets the add go through after state is saved, and
        // failures are logged instead of thrown.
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

    private void setupKeyboard(View root) {
        // Binds a KeyboardSelectLayout to cmdInput and adds it to the root, which must be a
        // ViewGroup for the cast to work, aligned to the bottom. Its listener moves the card in
        // landscape and resets the amount hint when focus arrives.
        keyboardLayout = new KeyboardSelectLayout(this.getActivity(), cmdInput);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        ((ViewGroup) root).addView(keyboardLayout, params);
        keyboardLayout.setOnKeyboardListener(new KeyboardSelectLayout.OnKeyboardVisibilityListener() {
            @Override
            public void onKeyboardVisibilityChanged(boolean keyboardVisible) {
                if (keyboardVisible) {
                    if (isLandscape()) {
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) userLayout.getLayoutParams();
                        // Passing 0 to addRule removes that rule. The card stops centering, sticks
                        // to the top and, when the keyboard layout is visible, shifts up by 80 dp.
                        p.addRule(RelativeLayout.CENTER_IN_PARENT, 0);
                        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                        if (keyboardLayout.getVisibility() == View.VISIBLE) {
                            p.topMargin = com.yy.mobile.ui.utils.DensityUtil.dpToPx(getActivity(), -80);
                        }
                        userLayout.requestLayout();
                    }
                } else {
                    if (isLandscape()) {
                        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) userLayout.getLayoutParams();
                        // Restores centering and clears the top alignment and margin once the
                        // keyboard goes away.
                        p.addRule(RelativeLayout.CENTER_IN_PARENT);
                        p.addRule(RelativeLayout.CENTER_HORIZONTAL, 0);
                        p.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                        p.topMargin = 0;
                        userLayout.requestLayout();
                    }
                }
            }

            @Override
            public void onKeyboardFocusChanged(View view, boolean hasFocus) {
                // Same hint reset as the command toggle: an in-range amount below the maximum gets
                // the normal range hint back.
                if (hasFocus) {
                    if (StringUtil.parseAmount(moneyInput.getText().toString()) < maxAmount) {
                        if (!priceValid) {
                            moneyInfo.setBackgroundResource(R.color.redpacket_gray_bg);
                            moneyInfo.setTextColor(getContext().getResources().getColor(R.color.redpacket_price_hint));
                            moneyInfo.setGravity(Gravity.START);
                            moneyInfo.setPadding(0, 0, 0, 0);
                            moneyInfo.setText(getResources().
                                    getString(R.string.red_packet_price_info, minAmount));
                        }
                    }
                }
            }
        });
    }

    private boolean isLandscape() {
        // Returns false when detached, so resources are never read without an activity.
        if (getActivity() != null) {
            return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        }
        return false;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @CoreEvent(IRedPacketClient.class)
    public void onRedPacketReqError() {
        showToast("连接超时,请重试");
        showLoading(false);
    }

    /**
     * @param errorType 0, success
     *                  1, failure, extend may carry "errmsg"
     *                  2, opens the recharge dialog
     */
    @CoreEvent(IRedPacketClient.class)
    public void onSendRedPacketRsp(int errorType, long itemid, Map<String, String> extend) {
        // The overlay and timeout are cleared for every errorType, including values other than 0,
        // 1 and 2, which get no further handling.
        showLoading(false);
        if (errorType == 0) {
            // success
            showToast(R.string.red_packet_send_success, Toast.LENGTH_SHORT);
            dismiss();
        } else if (errorType == 1) {
            // A server message under "errmsg" in extend takes priority over the generic failure
            // text.
            if (extend != null && extend.get("errmsg") != null) {
                showToast(extend.get("errmsg"));
            } else {
                showToast(R.string.red_packet_send_fail);
            }
        } else if (errorType == 2) {
            KeyboardUtil.hideKeyboard(getActivity(), keyboardLayout);
            ShortCutRechargeController dialog = ShortCutRechargeController.newInstance(false);
            // The static itemDialogShowing flag keeps a second recharge dialog from opening.
            // itemid is divided by 1000, matching the thousandths used when sending, so 20000
            // becomes 20.
            if (!ShortCutRechargeController.itemDialogShowing) {
                ShortCutRechargeController.itemDialogShowing = true;
                dialog.updatePrice((int) (itemid / 1000));
                dialog.show(getFragmentManager(), ShortCutRechargeController.class.toString());
            }
        }
    }

    @Override
    public void dismiss() {
        // Notifies IRedPacketClient listeners with "freeSetFragment" and cancels any pending
        // timeout, so onRedPacketReqError cannot fire after the dialog is gone.
        ICoreManagerBase.notifyClients(IRedPacketClient.class, "freeSetFragment");
        getHandler().removeCallbacks(timeoutTask);
        super.dismiss();
    }

    private void showLoading(boolean show) {
        if (loadingContainer != null) {
            loadingContainer.setVisibility(show ? View.VISIBLE : View.GONE);
        }
        if (show) {
            getHandler().postDelayed(timeoutTask, 5000);
        } else {
            // removeCallbacks drops every pending post of timeoutTask, so hiding cancels the
            // timeout even if show was requested more than once.
            getHandler().removeCallbacks(timeoutTask);
        }
    }

    @Override
    public PageStat getPageStat() {
        return pageStat;
    }

    @CoreEvent(IRedPacketClient.class)
    public void onPreRedPacketReqError() {
        // When a preset request fails after the view exists, amount editing is unlocked, just as a
        // preset would do.
        if (rootView != null) {
            setPriceEditLocked(false);
        }
    }

    @Override
    public void onDestroy() {
        // Clearing keyboardLayout makes any later applyPresetInfo call skip installing quick-pick
        // words.
        keyboardLayout = null;
        super.onDestroy();
    }

}
