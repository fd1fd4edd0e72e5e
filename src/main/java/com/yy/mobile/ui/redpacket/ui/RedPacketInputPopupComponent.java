/*
 * A bottom-anchored popup dialog where the user types the password word of a red packet to try to
 * grab it. The RedPacketBroadcast passed under the "redpacket" argument supplies the expected
 * word, which also pre-fills the input box. The send button is enabled only while the trimmed text
 * is non-empty. Sending runs four checks in order: network, empty text, sensitive words or channel
 * police, and an exact match with the broadcast word. On success it posts the text as a decorated
 * public chat message, hides the keyboard, dismisses the popup and asks RedPacketCore to grab the
 * packet by id. Keyboard state is watched by both the root layout and a SoftKeyboardWatcher; each
 * reports visibility to IRedPacketClient listeners and dismisses the popup when the keyboard
 * closes.
 */
package com.yy.mobile.ui.redpacket.ui;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.SoftKeyboardWatcher;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.widget.listenkeyboard.ListenIntoKeyboardShowOrHideRelativeLayout;
import com.yy.mobile.ui.widget.listenkeyboard.KeyboardStateListener;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.RedPacketBroadcast;
import com.garvato.core.redpacket.RedPacketCore;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;

public class RedPacketInputPopupComponent extends BasePopupComponent implements View.OnClickListener {
    private static final String TAG = "RedPacketInputPopupComponent";
    /**
     * Extras key for the cavalier combo level in outgoing chat messages; it is written only when
     * the level is positive.
     */
    private final static String KEY_SENDRULE_TASKCOMBOLEVEL = "comboTaskLevel";

    View rootView;
    LinearLayout inputLayout;
    EditText inputBox;
    Button sendButton;
    /**
     * Stays null when no arguments were given, and then every send attempt ends with the
     * wrong-password toast.
     */
    RedPacketBroadcast redPacket;
    private SoftKeyboardWatcher keyboardWatcher;

    /**
     * Last visibility seen by the root layout's keyboard listener. It starts false, so only a
     * later true-to-false change dismisses the popup.
     */
    boolean keyboardVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
        // Applied to the host activity's window so the keyboard is shown and the layout resizes
        // above it.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        Bundle bundle = getArguments();
        if (bundle != null) {
            redPacket = (RedPacketBroadcast) bundle.getParcelable("redpacket");
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_redpacket_input, container, false);
        // The root covers the whole window, so taps outside the input bar land here; they are
        // consumed and the raw MotionEvent is forwarded to IRedPacketClient listeners as
        // "onClickAreaDetection".
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (!Logger2.isRelease()) {
                    Logger2.i(this, "root onTouch");
                }
                ICoreManagerBase.notifyClients(IRedPacketClient.class, "onClickAreaDetection", motionEvent);
                return true;
            }
        });
        inputLayout = (LinearLayout) rootView.findViewById(R.id.input_layout);
        inputBox = (EditText) rootView.findViewById(R.id.input_box);
        inputBox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the EditText's default long-press handling in place.
                return false;
            }
        });

        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // getResources needs an attached fragment, so text changes after detach are
                    // ignored; the catch only logs.
                    if (!isActive()){
                        return;
                    }
                    String text = s.toString().trim();
                    if (sendButton != null) {
                        // Whitespace-only input such as "   " trims to empty and so disables the
                        // button.
                        if (StringUtil.isEmpty(text)) {
                            sendButton.setEnabled(false);
                            sendButton.setBackgroundResource(com.garvato.liveapi.R.drawable.bg_chat_input);
                            sendButton.setTextColor(getResources().getColor(R.color.common_color_9));
                        } else {
                            sendButton.setEnabled(true);
                            sendButton.setBackgroundResource(com.garvato.liveapi.R.drawable.btn_focus_selector);
                            sendButton.setTextColor(getResources().getColor(R.color.txt_color_unfollow));
                        }
                    }
                } catch (Throwable e) {
                    Logger2.e(this, "[afterTextChanged] throwable = " + e);
                }
            }
        });
        inputBox.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (!Logger2.isRelease()) {
                    Logger2.i(this, "input_box onTouch");
                }
                if (isActive()){
                    KeyboardUtil.showKeyboard(getActivity(), inputBox);
                }
                // Returning false lets the EditText still process the touch itself, for example to
                // place the cursor.
                return false;
            }
        });

        inputBox.setFocusableInTouchMode(true);
        // Focus is taken at creation so the STATE_VISIBLE soft input mode can raise the keyboard
        // on this box.
        inputBox.requestFocus();
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        sendButton.setOnClickListener(this);

        if (redPacket != null) {
            inputBox.setText(redPacket.getWord() == null ? "" : redPacket.getWord());
        }
        if (inputBox.getText() != null && inputBox.getText().length() > 0) {
            // Moves the cursor to the end of any pre-filled word.
            inputBox.setSelection(inputBox.getText().length());
        }

        ((ListenIntoKeyboardShowOrHideRelativeLayout)rootView).setKeyboardStateListener(new KeyboardStateListener(){
            @Override
            public void onStateChange(boolean isKeyboardVisiable) {
                if (!Logger2.isRelease()) {
                    Logger2.i(TAG, "->stateChange isKeyboardVisiable=" + isKeyboardVisiable +
                    ",current KeyboardVisiable=" + keyboardVisible);
                }

                // Repeated reports of the same state are ignored; acting only on changes keeps the
                // close path from running more than once per transition.
                if (keyboardVisible != isKeyboardVisiable) {
                    keyboardVisible = isKeyboardVisiable;
                    if (!keyboardVisible) {
                        inputBox.clearFocus();
                        KeyboardUtil.hideKeyboard(getActivity(), inputBox);

                        ICoreManagerBase.notifyClients(IRedPacketClient.class,"onSoftKeyboardVisibie",new Object[]{false});
                        // The dismiss is posted to the handler, so it runs in a later message
                        // rather than inside this layout callback.
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                dismissAllowingStateLoss();
                            }
                        });
                    }
                }
            }
        });

        // The watcher observes the window's root view, not inputLayout itself.
        keyboardWatcher = new SoftKeyboardWatcher(inputLayout.getRootView());
        keyboardWatcher.setOnKeyboardListener(new SoftKeyboardWatcher.OnKeyboardListener() {
            @Override
            public void onKeyboardOpened(int height) {
                if (!isActive()){
                    return;
                }
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) inputLayout.getLayoutParams();
                // In landscape the input bar is lifted 10dp above the keyboard; in portrait it
                // sits flush on it.
                if (isLandscape()) {
                    params.bottomMargin = DensityUtil.dip2px(getActivity(), 10.0f);
                } else {
                    params.bottomMargin = 0;
                }
                inputLayout.setLayoutParams(params);

                ICoreManagerBase.notifyClients(IRedPacketClient.class,"onSoftKeyboardVisibie",new Object[]{true});
                if (!Logger2.isRelease()) {
                    Logger2.i(TAG, "SoftKeyBoard Opened, input container reLayout finished");
                }
            }

            @Override
            public void onKeyboardClosed() {
                if (!isActive()){
                    return;
                }
                ICoreManagerBase.notifyClients(IRedPacketClient.class,"onSoftKeyboardVisibie",new Object[]{false});
                dismissAllowingStateLoss();
                if (!Logger2.isRelease()) {
                    Logger2.i(TAG, "SoftKeyBoard Closed, input container reLayout finished");
                }
            }
        });

        return rootView;
    }


    /**
     * Shared close path, used both by sendMessage and as a core event: hide the keyboard, dismiss,
     * then report the keyboard as hidden.
     */
    @CoreEvent(IRedPacketClient.class)
    public void onHideSoftKeyboard(){
        KeyboardUtil.hideKeyboard(getActivity(), inputBox);
        dismissAllowingStateLoss();
        ICoreManagerBase.notifyClients(IRedPacketClient.class,"onSoftKeyboardVisibie",new Object[]{false});
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // This is combined with the full-screen layout below, so outside taps reach the root
        // view's touch listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_dialog_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        // Only landscape goes fullscreen.
        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            dialog.getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // No dimming, so the content behind the popup stays fully visible.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The window covers the screen, so the root view
        // receives taps outside the input bar.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    /**
     * Callable before onCreateView, in which case the words are dropped. The text change runs
     * afterTextChanged, which updates the send button.
     */
    @CoreEvent(IRedPacketClient.class)
    public void setRedPacketWords(String words){
        if (inputBox != null){
            inputBox.setText(words);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the send button uses this click listener.
        if (view == sendButton) {
            sendMessage(inputBox.getText().toString());
        }
    }

    /**
     * Each failed check shows a toast and returns; sensitive-word checks show their own toast. The
     * password match is exact and case-sensitive on the untrimmed text, so "abc " does not match
     * "abc".
     */
    public void sendMessage(String text) {
        try {
            if (!isNetworkAvailable()) {
                showToast(getString(R.string.str_net_error_common));
                return;
            }
            if (StringUtil.isEmpty(text)) {
                showToast("口令为空!");
                return;
            }
            if (containsSensitiveWords(text) ) {
                return;
            }
            if (redPacket == null || !text.equals(redPacket.getWord())){
                showToast("口令输入有误!");
                return;
            }
            Logger2.d(this, "check message is commond!");
            // Re-reads the input box rather than using the text parameter; both are the same when
            // the call comes from onClick.
            sendChatMessage(inputBox.getText().toString());
            onHideSoftKeyboard();
            // Listeners are told that loading has started before the grab request is issued.
            ICoreManagerBase.notifyClients(IRedPacketClient.class, "onLoading");
            ICoreManagerBase.getCore(RedPacketCore.class).grabRedPacket(redPacket.getRedPacketId());
        } catch (Throwable throwable) {
            // Any failure, including a null redPacket id path or a missing core, is only logged
            // and the popup is left as it was.
            Logger2.e(this,"[sendMessage] error! throwable="+throwable);
        }
    }

    /**
     * Wraps the password text in the sender's identity decorations (noble, fans level, badge,
     * cavalier medal, activity medal, medal wall) and sends it as the user's own chat message.
     */
    private void sendChatMessage(String text) {

        LiveSidebarApi.ItemState itemState = new LiveSidebarApi.ItemState();
        itemState.msgToSend = text;
        // msgLength is taken from the raw text, before msgToSend is replaced by the formatted
        // message below.
        itemState.msgLength = EmoticonConfig.getTextPriority(text);

        String uid = String.valueOf(LoginUtil.getUid());
        String fansLevelCID = "";
        String badgeCID = "";
        boolean isCBA = false;

        // Without group data, the badge and fans-level ids stay empty and isCBA stays false.
        if (null != TreasureBadgeCache.getCurrentGroupData()) {
            badgeCID = TreasureBadgeCache.getCurrentGroupData().actualMedal;
            fansLevelCID = TreasureBadgeCache.getCurrentGroupData().actualFansLevel;
            isCBA = TreasureBadgeCache.getCurrentGroupData().isCBA;
        }
        CavalierInfo cavalierInfo = ICoreManagerBase.getCore(CavalierCore.class).getCavalierInfo(LoginUtil.getUid());
        int medalLevel = 0;
        int comboLevel = 0;
        if (cavalierInfo != null) {
            // a non-negative difference to the due time means the level has expired
            if (TimeUtils.getTimeDiff(TimeUtils.getCurrentTime(), cavalierInfo.dueTime) >= 0L) {
                medalLevel = 0;
            } else {
                medalLevel = cavalierInfo.medalLevel;
            }
            // Same expiry rule as the medal level, applied to comboDueTime.
            if (TimeUtils.getTimeDiff(TimeUtils.getCurrentTime(), cavalierInfo.comboDueTime) >= 0L) {
                comboLevel = 0;
            } else {
                comboLevel = cavalierInfo.comboLevel;
            }
        }
        int nobleLevel = 0;
        if (!EntIdentity.isIdentityEmpty()) {
            // nobleLevel is preferred over tempNobleLevel; if neither is positive the level stays
            // 0.
            if (EntIdentity.UserNobleInfo.nobleLevel > 0) {
                nobleLevel = EntIdentity.UserNobleInfo.nobleLevel;
            } else if (EntIdentity.UserNobleInfo.tempNobleLevel > 0) {
                nobleLevel = EntIdentity.UserNobleInfo.tempNobleLevel;
            }
        }
        String likeLampDesc = null;
        // The like-lamp description is looked up only when the item state's selected flag is set;
        // otherwise it is passed as null.
        if (itemState.selected) {
            likeLampDesc = ICoreManagerBase.getCore(LikeLampCore.class).matchLampId(text);
        }
        ActMedalInfo actMedalInfo = ICoreManagerBase.getCore(ActMedalCore.class).getActMedalInfo(LoginUtil.getUid());
        if (null == actMedalInfo) {
            // An empty placeholder keeps the formatter from receiving null medal name and URL.
            actMedalInfo = new ActMedalInfo("", "");
        }
        RichMessageFormatter.MessageParams messageParams = new RichMessageFormatter.MessageParams(nobleLevel, uid, fansLevelCID, badgeCID, medalLevel, likeLampDesc,
                actMedalInfo.medalName, actMedalInfo.medalUrl, isCBA);

        if (comboLevel > 0) {
            messageParams.extras.put(KEY_SENDRULE_TASKCOMBOLEVEL, Integer.toString(comboLevel));
        }

        UserMedalInfo userMedalInfo = ICoreManagerBase.getCore(UserMedalCore.class).getSelfMedalInfo();
        // The medal wall id is added only when the user owns at least one medal and the
        // top-priority id is positive.
        if (null != userMedalInfo && userMedalInfo.count > 0 && userMedalInfo.MaxPriorityMedalId.longValue() > 0) {
            messageParams.extras.put("UserMedalWallKey",userMedalInfo.MaxPriorityMedalId.toString());

        }
        // The formatted rich message replaces the raw text; msgLength still reflects the raw text.
        itemState.msgToSend = RichMessageFormatter.format(text, messageParams);

        // The message is both sent through the sidebar API and echoed locally as the user's own
        // message.
        ICoreManagerBase.getCore(LiveSidebarApi.class).sendMessage(itemState);
        ICoreManagerBase.getCore(LiveSidebarApi.class).sendOwnMessage(itemState.msgToSend);
    }

    /**
     * Returns true when sending must be blocked: the text holds a high-level sensitive word, or
     * the channel-police check is true whatever the text. If the check throws, it returns false
     * and the send goes ahead.
     */
    private boolean containsSensitiveWords(String text) {
        try {
            if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(text)) {
                Logger2.d("containHighSensitiveWord", text);
                ToastUtils.show("包含敏感词");
                return true;
            }
            if (ICoreManagerBase.getChannelLinkCore().isChannelPolice()) {
                Logger2.d("containHighSensitiveWord", text);
                if (isActive()){
                    // The toast is skipped when detached, but the send is still blocked.
                    showToast(R.string.str_forbid_send_with_userInfo_channelPolice);
                }
                return true;
            }
        } catch (Throwable e) {
            Logger2.e(this, "[isContainSensitiveWords] check isContainSensitiveWords error!");
            return false;
        }
        return false;
    }

    /**
     * Builds a public chat message for the current top channel. The uid is set only while the
     * state is In_Channel. The nickname falls back to the account name when no user info or
     * nickname exists.
     */
    public ChannelMessage createChannelMessage(String text) {
        PublicChatMessage msg = new PublicChatMessage();

        msg.sid = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;

        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() == ChannelState.In_Channel) {
            msg.uid = LoginUtil.getUid();
        }
        msg.text = text;
        if (ICoreManagerBase.getUserCore().getUserInfo() != null && ICoreManagerBase.getUserCore().getUserInfo().nickName != null) {
            msg.nickname = ICoreManagerBase.getUserCore().getUserInfo().nickName;
        } else {
            msg.nickname = LoginUtil.getAccountName();
        }
        return msg;
    }

    /**
     * A detached fragment is reported as portrait, which gives the zero bottom margin.
     */
    private boolean isLandscape() {
        if (getActivity() != null) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                return true;
            }
            return false;
        }
        return false;
    }
}
