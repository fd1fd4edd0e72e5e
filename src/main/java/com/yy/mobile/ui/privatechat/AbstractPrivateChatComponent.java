/*
 * A bottom-anchored dialog fragment for one-to-one private chat inside a channel. initData chooses
 * the chat partner, either from a message or a uid. onCreate asks the user core for a missing
 * nickname. onCreateView wires the views and sets the input hint. sendMessage runs a chain of
 * checks and then hands the text to PrivateChatCore through sendChannelMessage. Core events
 * refresh the list, turn send-failure codes into toasts and fill in a late nickname. A
 * keyboard/emoticon toggle arms a delayed global-layout listener, which restores the input row
 * once the keyboard appears to be closed.
 */
package com.yy.mobile.ui.privatechat;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.privatechat.uicore.IPrivateChatClient;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.widget.emoticons.EmoticonPanel;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.valid.NameValidator;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelOneChat0neMessage;
import com.garvato.core.channel.MsgValidator;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * toUid and toNickname name the chat partner and act as shared state. initData, onCreateView, the
 * row click listener and onRequestDetailUserInfo can each rewrite them, and sendChannelMessage
 * reads them only when a message is actually sent.
 */
public abstract class AbstractPrivateChatComponent extends BasePopupComponent {
    public static final String TAG = "AbstractPrivateChatComponent";

    public static final String KEY_CHANNEL_ONE_MESSAGE = "channel_one_message";

    public static final String KEY_NICK_MESSAGE = "nick_message";
    public static final String KEY_TO_UID = "to_uid";

    /**
     * Counted on the trimmed input. A 503-character message shows an over-limit toast reporting 3
     * and is not sent.
     */
    public static final int MAX_MESSAGE_LENGTH = 500;
    private View rootView;
    private LinearLayout lineatLayout;
    private ListView chatListView;
    private PrivateChatAdapter chatAdapter;
    private Button sendButton;
    private EditText inputEditText;
    private EmoticonPanel emoticonPanel;
    private Button emoticonButton;
    private Button keyboardButton;
    private LinearLayout parentBgLayout;
    private Handler uiHandler;
    private View dividerView;
    private FrameLayout inputContainer;
    /**
     * 0 means no partner has been chosen; sendMessage refuses only when this is 0 and the nickname
     * is also blank.
     */
    private long toUid;
    private String toNickname;
    private ChannelOneChat0neMessage initMessage;
    /**
     * Set to true only by initData when the uid passed in equals the logged-in uid. onCreateView
     * then derives the partner from initMessage instead of toUid.
     */
    private boolean isFromMessage = false; // false  未选中具体消息进来的聊天
    private IChannelLinkCore channelLinkCore;
    /**
     * Static, so every over-limit warning from any instance reuses one Toast and replaces its text
     * instead of queuing a new toast.
     */
    public static Toast limitToast;
    public static boolean isChatDismissed = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, 0);
        setCancelable(true);
        // Bound to the main looper, so the delayed layout check and the delayed input-row restore
        // run on the UI thread.
        uiHandler = new Handler(Looper.getMainLooper());
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();

        // An empty nickname here means initData could not resolve one. The reply arrives in
        // onRequestDetailUserInfo, which fills toNickname and the hint.
        if (TextUtils.isEmpty(toNickname)) {
            ICoreManagerBase.getUserCore().requestDetailUserInfo(toUid, false);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Tapping outside the 300 dp panel cancels the dialog; setCancelable in onCreate also
        // allows back-key cancel.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_shake_animation); // 添加动画
        dialog.getWindow().setBackgroundDrawableResource(R.color.half_transparant_gray);
        // With pan mode the window is shifted rather than resized when the keyboard opens.
        // layoutListener infers the keyboard state by comparing the window root height with
        // rootView's height.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        DisplayMetrics outMetrics = new DisplayMetrics();

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The core's message list is emptied each time the view is built. The core's safe notice
        // is turned off while the dialog is up and turned back on in onDismiss.
        ICoreManagerBase.getCore(PrivateChatCore.class).clearMessages();
        ICoreManagerBase.getCore(PrivateChatCore.class).setSafeNoticeEnabled(false);
        rootView = inflater.inflate(R.layout.fragment_whisper_main, container);
        parentBgLayout = (LinearLayout) rootView.findViewById(R.id.parent_bg);
        inputContainer = (FrameLayout) rootView.findViewById(R.id.input_container_listview);
        lineatLayout = (LinearLayout) rootView.findViewById(R.id.layout_fragment_lineat);
        dividerView = rootView.findViewById(R.id.divider1);
        sendButton = (Button) rootView.findViewById(R.id.btn_send);
        inputEditText = (EditText) rootView.findViewById(R.id.et_input);
        inputEditText.setText("");
        emoticonButton = (Button) rootView.findViewById(R.id.btn_emoticon);
        keyboardButton = (Button) rootView.findViewById(R.id.btn_keyboard);
        chatListView = (ListView) rootView.findViewById(R.id.lv_chat);
        chatAdapter = new PrivateChatAdapter(getActivity());
        chatListView.setAdapter(chatAdapter);
        // A tap on a chat row can retarget the conversation through chatItemListener.
        chatAdapter.setOnMessageClickListener(chatItemListener);
        setListeners();
        initEmoticonPanel(rootView);
        // Does nothing while the adapter is still empty; it is repeated below once messages are
        // loaded.
        scrollToBottom();
        // Partner resolution from the opening message. If the logged-in user sent it, the partner
        // is its recipient; if the user received it, the partner is its sender. Otherwise toUid
        // and toNickname keep the values initData gave them. Example: formUid 100 (me), toUid 200
        // gives toUid = 200.
        if (isFromMessage) {
            if (initMessage != null) {
                if (initMessage.formUid != 0 && initMessage.toUid != 0 && LoginUtil.isLogined() && initMessage.formUid == LoginUtil.getUid()) {
                    toUid = initMessage.toUid;
                    toNickname = initMessage.toNickname;
                    inputEditText.setHint("私聊 " + toNickname);
                } else if (initMessage.toUid != 0 && initMessage.formUid != 0 && LoginUtil.isLogined() && initMessage.toUid == LoginUtil.getUid()) {
                    toUid = initMessage.formUid;
                    toNickname = initMessage.formNickname;
                    inputEditText.setHint("私聊 " + toNickname);
                }
            }
        } else {
            // The hint is set only when both a uid and a nickname are known; otherwise the
            // layout's default hint stays.
            if (toUid != 0 && !StringUtil.isNullOrEmpty(toNickname)) {
                inputEditText.setHint("私聊 " + toNickname);
            }
        }
        // The adapter is loaded only from a non-null, non-empty core list, so an empty core leaves
        // the adapter untouched.
        if (null != chatAdapter && null != ICoreManagerBase.getCore(PrivateChatCore.class).getMessages()
                && ICoreManagerBase.getCore(PrivateChatCore.class).getMessages().size() != 0) {
            chatAdapter.setMessages(ICoreManagerBase.getCore(PrivateChatCore.class).getMessages());
            scrollToBottom();
        }

        return rootView;
    }

    /**
     * Selecting index count-1 moves the list to the newest row. The guard avoids setSelection(-1)
     * on an empty adapter.
     */
    public void scrollToBottom() {
        if (chatAdapter.getCount() > 0) {
            chatListView.setSelection(chatAdapter.getCount() - 1);
        }
    }

    private void initEmoticonPanel(View rootView) {
        // The panel edits inputEditText directly. Each emoticon click then calls sendMessage,
        // which sends whatever the input holds at that moment.
        emoticonPanel = new EmoticonPanel(getContext(), rootView.findViewById(com.garvato.liveapi.R.id.emoticon_layout),
                new EmoticonPanel.OnEmoticonListener() {
                    @Override
                    public void onEmoticonClick(String info) {
                        sendMessage();
                    }
                }, inputEditText);
    }

    /**
     * Checks run in a fixed order: partner, emptiness, length, network, login, sensitive words,
     * links. The early returns leave the text in the box so the user can edit it. The partner
     * refusal, sent and link-refused messages, and the empty-input tip fall through to clear it.
     */
    private void sendMessage() {
        String text = inputEditText.getText().toString().trim();
        // Uses &&, so a message is refused here only when the uid is 0 and the nickname is also
        // blank.
        if (toUid == 0 && NameValidator.isBlank(toNickname)) {
            Toast.makeText(getContext(), "请选择私聊对象", Toast.LENGTH_SHORT).show();
            inputEditText.setText("");
        } else {
            if (!TextUtils.isEmpty(text)) {
                // Length is taken after trim, so surrounding whitespace does not count towards the
                // 500-character limit.
                long length2 = text.length();
                if (length2 > MAX_MESSAGE_LENGTH) {
                    showLimitToast(String.format("超出限制%s个字符", (length2 - MAX_MESSAGE_LENGTH)));
                    return;
                }
                if (!isNetworkAvailable()) {
                    showNetworkErr();
                    return;
                }
                if (!LoginUtil.isLogined()) {
                    Logger2.warn(this, "sendmsg but im not login");
                    Toast.makeText(getContext(), getActivity().getString(R.string.str_send_im_message_failed), Toast.LENGTH_SHORT).show();
                    return;
                }
                if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(text)) {
                    Logger2.info("containHighSensitiveWord", text);
                    showToast(R.string.str_forbid_send_with_sensitive_word);
                    return;
                }
                // Three link detectors are consulted. If none finds a link, the text is sent at
                // once. With a link, the text is refused in two cases: the channel is
                // guest-limited, both guest and member URLs are forbidden, and the user is a guest
                // or a member; or only guest URLs are forbidden and the user is a guest. Any other
                // case sends it like an ordinary message.
                if (!MsgValidator.containsUrl(text) && !RichTextChecker.containsLink(text) && !RichTextFilter.containsLink(text)) {
                    Property property = new Property();
                    // The statistics event carries the current top channel id under key1, and is
                    // recorded before the send is attempted.
                    property.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0014", property);
                    sendChannelMessage(text);
                } else if (channelLinkCore.getCurrentChannelInfo().isGuestLimited
                        && channelLinkCore.getCurrentChannelInfo().forbidGuestSendUrl
                        && channelLinkCore.getCurrentChannelInfo().forbidMemberSendUrl && (isGuestChannel() || isMemberChannel())) {
                    // 游客、会员均未认证且禁止游客、会员发送链接
                    Toast.makeText(getActivity(), getString(R.string.str_channel_forbid_member_send_url), Toast.LENGTH_SHORT).show();
                } else if (channelLinkCore.getCurrentChannelInfo().isGuestLimited
                        && channelLinkCore.getCurrentChannelInfo().forbidGuestSendUrl
                        && !channelLinkCore.getCurrentChannelInfo().forbidMemberSendUrl && isGuestChannel()) {
                    // 游客未认证且禁止游客发送链接
                    Toast.makeText(getActivity(), getString(R.string.str_channel_forbid_guest_send_url), Toast.LENGTH_SHORT).show();
                } else {
                    Property property = new Property();
                    property.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51001", "0014", property);
                    sendChannelMessage(text);
                }

            } else {
                Toast.makeText(getContext(), getActivity().getString(R.string.str_chat_input_tip), Toast.LENGTH_SHORT).show();
            }
            // Reached after a send, a link refusal or the empty-input tip, but not after any early
            // return above.
            inputEditText.setText("");
            hideEmoticonPanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The dialog is sized on every resume, not once: full width, and a height of 300 dp
        // converted with the screen density. For example, density 3.0 gives 900 px. It is pinned
        // to the bottom of the screen.
        Window window = getDialog().getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            Display d = window.getWindowManager().getDefaultDisplay();  // 获取屏幕宽、高用
            DisplayMetrics metrics = new DisplayMetrics();
            d.getMetrics(metrics);
            window.setLayout(params.width, (int) (300 * metrics.density));
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /**
     * Protected, so subclasses can replace how text is delivered. A user who holds the channel
     * police role in the current top/sub channel is refused with a toast and nothing is sent.
     */
    protected void sendChannelMessage(String content) {
        if (ICoreManagerBase.getChannelLinkCore().getRolesCore().isChannelPOLICE(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid, ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid)) {
            showToast(R.string.str_forbid_chat_with_userInfo_channelPolice);
        } else {
            // A missing nickname is filled from the user cache. If the cache has no entry, the
            // empty nickname is passed to the core as is.
            if (TextUtils.isEmpty(toNickname)) {
                UserInfo tmp = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(toUid);
                if (tmp != null) {
                    toNickname = tmp.nickName;
                }
            }
            ICoreManagerBase.getCore(PrivateChatCore.class).sendMessage(toUid, toNickname, content);
        }
    }

    private void setListeners() {
        // Tapping the area outside the chat panel closes the dialog. Layout listening is stopped
        // before the dismiss, so the delayed check cannot attach a listener to a view being torn
        // down.
        lineatLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkActivityValid()) {
                    KeyboardUtil.hideKeyboard(getActivity(), inputEditText);
                    stopLayoutListening();
                    AbstractPrivateChatComponent.this.dismissAllowingStateLoss();
                }
            }
        });

        keyboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToKeyboard();
            }
        });
        emoticonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEmoticonPanel();
            }
        });
        // Touching the input switches to keyboard mode. Returning false lets the EditText still
        // handle the touch for focus and the soft keyboard.
        inputEditText.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                setFullScreen();
                return false;
            }
        });
        inputEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Updates the send button on every edit: an empty box makes it grey, and text makes it
            // highlighted. Typed emoticon codes are rendered in place, and an over-limit toast is
            // shown, but the text is not truncated.
            @Override
            public void afterTextChanged(Editable s) {
                if (checkActivityValid()) {
                    if (TextUtils.isEmpty(s)) {
                        sendButton.setTextColor(getActivity().getResources().getColor(R.color.common_color_9));
                        sendButton.setBackgroundResource(com.garvato.liveapi.R.drawable.bg_chat_input);
                    } else {
                        sendButton.setBackgroundResource(com.garvato.liveapi.R.drawable.btn_yellow_selector_corner_90);
                        sendButton.setTextColor(getActivity().getResources().getColor(R.color.txt_color_unfollow));
                        // Only the EMOTICON feature from richTextFeatures is applied to the live
                        // Editable.
                        RichTextManager.getInstance().applyFeatures(AbstractPrivateChatComponent.this.getActivity(), s, richTextFeatures);
                        long length2 = inputEditText.getText().toString().trim().length();
                        if (length2 > MAX_MESSAGE_LENGTH) {
                            showLimitToast(String.format("超出限制%s个字符", (length2 - MAX_MESSAGE_LENGTH)));
                        }
                    }
                }
            }
        });

        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage();
            }
        });
    }

    /**
     * The toast is created with the application context, because the static field outlives this
     * fragment and its activity.
     */
    private void showLimitToast(String msg) {
        if (limitToast != null) {
            limitToast.setText(msg);
            limitToast.setDuration(Toast.LENGTH_SHORT);
            limitToast.show();
        } else {
            limitToast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
            limitToast.show();
        }
    }

    /**
     * Double-brace initialisation creates an anonymous ArrayList subclass whose only entry is
     * EMOTICON.
     */
    private List<RichTextManager.Feature> richTextFeatures = new ArrayList<RichTextManager.Feature>() {{
        add(RichTextManager.Feature.EMOTICON);
    }};
    private PrivateChatAdapter.OnMessageClickListener chatItemListener = new PrivateChatAdapter.OnMessageClickListener() {
        @Override
        public void onMessageClick(View view, int position, ChannelOneChat0neMessage message) {
            // Same sender/recipient rule as onCreateView, applied when a row is tapped. Rows where
            // the logged-in user is neither side change nothing.
            if (message.formUid != 0 && LoginUtil.isLogined() && message.formUid == LoginUtil.getUid()) {
                toUid = message.toUid;
                toNickname = message.toNickname;
                inputEditText.setHint("私聊 " + toNickname);
            } else if (message.toUid != 0 && LoginUtil.isLogined() && message.toUid == LoginUtil.getUid()) {
                toUid = message.formUid;
                toNickname = message.formNickname;
                inputEditText.setHint("私聊 " + toNickname);
            }
        }
    };

    /**
     * The buttons are swapped first. The panel is shown and the keyboard hidden only if the panel
     * is not already visible.
     */
    private void showEmoticonPanel() {
        keyboardButton.setVisibility(View.VISIBLE);
        emoticonButton.setVisibility(View.GONE);
        if (emoticonPanel != null && emoticonPanel.getVisibility() != View.VISIBLE) {
            emoticonPanel.setVisibility(View.VISIBLE);
            KeyboardUtil.hideKeyboard(getActivity(), inputEditText);
        }
        enableAlwaysScroll();
    }

    // 在滚动完后强制触发一下滚到底部
    private void enableAlwaysScroll() {
        // In this mode the list jumps to its last row whenever the adapter's data changes.
        chatListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
    }



    /**
     * Three cases. With uid 0, the partner is whichever side of the message is not the logged-in
     * user, or nobody with an empty nickname if there is no message. With a uid other than the
     * logged-in user, that uid is the partner, and its nickname comes from the cache or the
     * matching side of the message. With the user's own uid, only isFromMessage is set, and
     * onCreateView resolves the partner. Example: uid 0, message from 100 to 200, user 200 gives
     * toUid 100.
     */
    public void initData(ChannelOneChat0neMessage message, long uid) {
        if (!Logger2.isReleaseBuild()) {
            Logger2.debug(TAG, "initData " + message + " mUid = " + uid);
        }
        // A null message does not clear a message stored by an earlier call.
        if (message != null) {
            initMessage = message;
        }
        if (uid == 0) {
            if (message != null) {
                // Only toUid is compared, so with no login (uid 0 assumed) a message to anyone
                // other than 0 picks its recipient.
                if (message.toUid != LoginUtil.getUid()) {
                    toUid = message.toUid;
                    toNickname = message.toNickname;
                } else {
                    toUid = message.formUid;
                    toNickname = message.formNickname;
                }
            } else {
                toNickname = "";
            }
            isFromMessage = false;
        } else {
            if (LoginUtil.getUid() != uid) {
                UserInfo userInfo = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(uid);
                toUid = uid;
                if (userInfo != null) {
                    toNickname = userInfo.nickName;
                } else {
                    if (message != null) {
                        if (toUid == message.toUid) {
                            toNickname = message.toNickname;
                        } else if (toUid == message.formUid) {
                            toNickname = message.formNickname;
                        } else {
                            toNickname = "";
                        }
                    } else {
                        toNickname = "";
                    }
                }
                isFromMessage = false;
            } else {
                isFromMessage = true;
            }
        }
    }

    /**
     * Maps the core's send-failure reason code to a toast. Codes 5, 6 and any unlisted code get
     * the generic retry text. Code 4 shows the guest character limit read from props entry 1,
     * decoded with the platform default charset; when props is null, nothing is shown for code 4.
     */
    @CoreEvent(coreClientClass = IPrivateChatClient.class)
    public void onChatSendChannelOneChat0neMessageFeedbackTips(final int reason, SparseArray<byte[]> props, ChannelOneChat0neMessage item, List<ChannelOneChat0neMessage> messages) {
        Logger2.info(this, "[mira-rowan] onChatSendChannelOneChat0neMessageFeedbackTips reason=" + reason);
        if (props == null) {
            Logger2.debug(this, "[rowan] props==null");
        } else {
            Logger2.debug(this, "[rowan] props != null");
        }
        switch (reason) {
            case 1: {
                showToast("频道私聊发失败");
                break;
            }
            case 2: {
                showToast("私聊对象已经离开频道");
                break;
            }
            case 3: {
                showToast("禁止向管理员以下的人发起私聊");
                break;
            }
            case 4: {
                if (props != null) {
                    showToast(String.format("管理员限制游客字数，只可以发送%s个字符", new String(props.get(1))));
                }
                break;
            }
            case 7: {
                showToast("你被管理员禁止打字");
                break;
            }
            case 8: {
                showToast("发言间隔超过该频道的限制");
                break;
            }
            case 9: {
                showToast("管理员规定了游客私聊时间，请稍后重试。");
                break;
            }
            case 10: {
                showToast("频道已设置为黄马及以上管理员不接受游客私聊。");
                break;
            }
            case 11: {
                showToast("管理员已设置不接受游客私聊。");
                break;
            }
            default: {
                showToast("私聊发送失败，请稍后重试。");
                break;
            }
        }
    }

    private void setFullScreen() {
        // The pre-keyboard size is captured on the first call, or after exitFullScreen reset
        // oldWidth to 0. Later calls keep the first size.
        if (oldHeight <= 0 || oldWidth <= 0) {
            oldHeight = rootView.getHeight();
            oldWidth = rootView.getWidth();
        }
        if (emoticonPanel != null && emoticonPanel.getVisibility() == View.VISIBLE) {
            emoticonPanel.setVisibility(View.GONE);
        }
        keyboardButton.setVisibility(View.GONE);
        emoticonButton.setVisibility(View.VISIBLE);
        if (Logger2.isReleaseBuild() == false) {
            Logger2.debug(this, "setFullScreen zs --- oldWidth " + oldWidth + " oldHeight" + oldHeight);
        }
        isFullScreen = true;
        // Arms the layout listener so that a later keyboard close triggers exitFullScreen.
        startLayoutListening();
    }

    public boolean isEmoticonShowing = false;

    public boolean isFullScreen = false;

    /**
     * Runs only after setFullScreen has recorded a size. Resetting oldWidth alone is enough,
     * because setFullScreen re-captures both values when either is 0. The input row is restored
     * 120 ms later through setInputLayoutHidden(false).
     */
    private void exitFullScreen() {
        // Both sizes must have been captured by setFullScreen, so a layout pass before any input
        // touch does nothing.
        if (oldWidth != 0 && oldHeight != 0) {
            if (emoticonPanel != null && emoticonPanel.getVisibility() == View.VISIBLE) {
                emoticonPanel.setVisibility(View.GONE);
            }

            if (Logger2.isReleaseBuild() == false) {
                Logger2.debug(this, "zs --- oldWidth " + oldWidth + " oldHeight" + oldHeight);
            }
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setInputLayoutHidden(false);
                }
            }, 120);

            isFullScreen = false;
            oldWidth = 0;
        }
    }

    private void startLayoutListening() {
        // Any registered listener and pending check are removed first, so repeated calls never
        // stack listeners. The listener is attached 600 ms later, giving the keyboard time to open
        // before heights are compared.
        stopLayoutListening();
        uiHandler.postDelayed(layoutCheckRunnable, 600);
    }

    private void stopLayoutListening() {
        if (rootView != null) {
            // removeOnGlobalLayoutListener exists only from API 16, so older devices use the
            // deprecated name. Any pending attach runnable is also cancelled.
            if (Build.VERSION.SDK_INT < 16) {
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            } else {
                rootView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            }
            uiHandler.removeCallbacks(layoutCheckRunnable);
        }
    }

    /**
     * true hides the input row and divider with INVISIBLE, so their space stays reserved, and
     * clears the background. false restores them on white and ends full-screen mode. In this class
     * it is called only with false, from exitFullScreen.
     */
    public void setInputLayoutHidden(boolean bo) {
        if (Logger2.isReleaseBuild() == false) {
            Logger2.debug(this, "zs--- bo " + bo);
        }
        if (bo) {
            inputContainer.setVisibility(View.INVISIBLE);
            dividerView.setVisibility(View.INVISIBLE);
            parentBgLayout.setBackgroundResource(R.color.transparent);
        } else {
            inputContainer.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            parentBgLayout.setBackgroundResource(com.garvato.liveapi.R.color.white);
            isFullScreen =false;
        }
    }

    /**
     * Closes the emoticon panel and the keyboard together after each send, leaving the buttons as
     * they were.
     */
    public void hideEmoticonPanel() {
        if (emoticonPanel != null && emoticonPanel.getVisibility() == View.VISIBLE) {
            emoticonPanel.setVisibility(View.GONE);
        }
        KeyboardUtil.hideKeyboard(getActivity(), inputEditText);
    }

    /**
     * Acts beyond the button swap only when the emoticon panel was open. It then re-enters
     * keyboard mode, focuses the input and opens the keyboard. The second startLayoutListening
     * restarts the 600 ms delay already started by setFullScreen.
     */
    private void switchToKeyboard() {
        keyboardButton.setVisibility(View.GONE);
        emoticonButton.setVisibility(View.VISIBLE);
        if (emoticonPanel != null && emoticonPanel.getVisibility() == View.VISIBLE) {
            emoticonPanel.setVisibility(View.GONE);
            emoticonButton.setVisibility(View.VISIBLE);
            setFullScreen();
            inputEditText.setFocusableInTouchMode(true);
            inputEditText.requestFocus();
            KeyboardUtil.showKeyboard(getActivity(), inputEditText);
            startLayoutListening();
        }
    }

    @CoreEvent(coreClientClass = IPrivateChatClient.class)
    public void updateChannelOneChat0neMessage(ChannelOneChat0neMessage item, List<ChannelOneChat0neMessage> items) {
        // If the newest item was sent by the logged-in user and matches the trimmed input, the
        // input is cleared, because that text has now been delivered.
        if (item != null) {
            if (LoginUtil.isLogined()
                    && item.formUid == LoginUtil.getUid()) {
                if (item.text.equals(inputEditText.getText().toString().trim()))
                    inputEditText.setText("");
            }
        }
        if (chatAdapter != null) {
            // A null or empty list leaves the adapter showing its previous rows.
            if (null != items && items.size() != 0) {
                chatAdapter.setMessages(items);
                scrollToBottom();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // The keyboard is hidden while the activity window is still there, before the view
        // hierarchy goes away.
        hideSoftKeyboard();
        super.onDestroyView();
    }

    private void hideSoftKeyboard() {
        // peekDecorView returns null when the activity window has no decor yet; in that case there
        // is no token to hide the keyboard from.
        View view = getActivity().getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Undoes the state set up while showing: the layout listener and pending check are
        // removed, and the core's safe notice is turned back on.
        stopLayoutListening();
        ICoreManagerBase.getCore(PrivateChatCore.class).setSafeNoticeEnabled(true);
        isChatDismissed = false;
    }

    /**
     * Root size before the keyboard opened. 0 means not captured; exitFullScreen resets only
     * oldWidth, which is enough to force a fresh capture.
     */
    private int oldWidth = 0;
    private int oldHeight = 0;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            if (rootView != null) {
                // diff is the window root height minus this fragment's root height. Under 100 px
                // is taken as the keyboard being closed: a 40 px gap exits full-screen, a 400 px
                // gap does not. It exits only in keyboard mode, with the panel hidden and the
                // emoticon button showing.
                int diff = rootView.getRootView().getHeight() - rootView.getHeight();

                if (diff < 100 && (emoticonPanel == null || emoticonPanel.getVisibility() == View.GONE) && emoticonButton != null && emoticonButton.getVisibility() == View.VISIBLE) {
                    exitFullScreen();
                }
            }

        }
    };

    /**
     * Posting this runnable is what starts listening: it attaches layoutListener when it runs, if
     * the view still exists.
     */
    private Runnable layoutCheckRunnable = new Runnable() {

        @Override
        public void run() {
            if (rootView != null) {
                rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
            }
        }
    };

    /**
     * Role check against the current top and sub channel ids, used only by the link rules in
     * sendMessage.
     */
    private boolean isGuestChannel() {
        return ICoreManagerBase.getChannelLinkCore().getRolesCore().isChannelGuest(
                channelLinkCore.getCurrentChannelInfo().topSid,
                channelLinkCore.getCurrentChannelInfo().subSid);
    }

    private boolean isMemberChannel() {
        return ICoreManagerBase.getChannelLinkCore().getRolesCore().isChannelMember(
                channelLinkCore.getCurrentChannelInfo().topSid,
                channelLinkCore.getCurrentChannelInfo().subSid);
    }

    /**
     * Ignores replies for other users and failed lookups with no UserInfo. The hint is refreshed
     * only while the input is empty, while the stored nickname is updated regardless.
     */
    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo userInfo, boolean isSelf, CoreError error) {
        if (toUid != 0) {
            if (userId == toUid) {
                if (userInfo != null) {
                    toNickname = userInfo.nickName;
                    if (inputEditText.getText().length() == 0) {
                        inputEditText.setHint("私聊 " + toNickname);
                    }
                }
            }
        }
    }
}
