/*
 * Runs the live-room chat input panel. The panel has a text box and send button, an emoticon
 * keyboard that switches between a small-emoticon panel and a provider-supplied fragment, a
 * hot-words panel with a one-row summary of quick phrases, and a hosted chat list fragment. Text
 * from the box, a panel or a caller goes through sendChatMessage, which checks channel and user
 * bans and a two-second rate limit, then through sendMessage, which checks network, sensitive
 * words and forbidden links before handing the LiveSidebarApi core an item to filter and send.
 * That shared core also holds the input text, the draft text and a msg send state, and the state
 * decides whether onResume, setInputHidden and showChatInput copy the input text back into the
 * box. Core events open and close the panel, supply providers, hot-word lists and ban notices. The
 * emoticonMode and hotWordsMode flags, together with keyboard show and hide callbacks, decide
 * which views are visible.
 */
package com.yy.mobile.ui.chatemotion;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.message.VoiceRoomMessage;
import com.yy.mobile.liveapi.forbidden.PanelEntry;
import com.yy.mobile.liveapi.forbidden.ForbiddenTextInfo;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.liveapi.chat.panel.ChatInputPanelApi;
import com.yy.mobile.liveapi.chat.panel.SidebarSpeechApi;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.RichTextSpans;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.richtext.GameInfoLinkFilter;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.ui.basicchanneltemplate.BackPressedListener;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicvideomodel.BasicChatPluginComponent;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.ui.commontip.core.CommonTipInfo;
import com.yy.mobile.ui.publicchat.model.PublicChatBaseModel;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.ui.widget.emoticons.EmoticonPanel;
import com.yy.mobile.ui.widget.labelView.LabelView;
import com.yy.mobile.ui.widget.labelView.LabelItem;
import com.yy.mobile.ui.widget.listenkeyboard.ListenIntoKeyboardShowOrHideRelativeLayout;
import com.yy.mobile.ui.widget.listenkeyboard.KeyboardStateListener;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.MsgValidator;
import com.garvato.core.channel.NoticeMessage;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;
import com.garvato.core.utils.IHandlerCore;
import com.garvato.liveapi.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Callers of postChatListLocation and getSpeechApi get this same instance back, so the
 * ChatInputPanelApi and SidebarSpeechApi calls land on this object's measureUILocation,
 * setChatListLayoutParams and sendSpeech. As a BackPressedListener it is registered with the
 * component root's back-pressed manager only while the input panel is shown, through
 * registerBackPressed and unregisterBackPressed.
 */
public class ChatEmotionComponent extends Component implements View.OnClickListener, ChatInputPanelApi, BackPressedListener, SidebarSpeechApi {

    private static final String TAG = "ChatEmotionComponent";
    private static final String CONTENT_CACHE_KEY = "chat_emotion_content_cache";
    public static final String CHAT_FRAGMENT_TAG = "tag_chat";
    /**
     * Taken from ICoreManagerBase in onCreate; sendChatMessage does nothing at all while it is
     * null. The ban checks read the current channel info and the user power info from it.
     */
    private IChannelLinkCore channelCore;
    /**
     * Shared core set in onCreate that holds the input text, draft text, msg send state, last send
     * time, the han hua flag and the view, fragment and content providers. Many handlers
     * dereference it without a null check, so it must be set before onCreateView wires the views.
     */
    private LiveSidebarApi chatInputCore;

    private View rootView;

    /**
     * key_board_root
     */
    private ListenIntoKeyboardShowOrHideRelativeLayout imeRootContainer;
    /**
     * emotion keyboard cover view: more/small emotion
     */
    private LinearLayout emotionContainer;
    /**
     * summary of hotwords
     */
    private LinearLayout hotWordsSummaryContainer;
    /**
     * Filled by onGetSpeechList and limited to one row in onCreateView. A tap on a label sends its
     * text at once, and its child count becomes the hot-words panel offset when that panel is
     * created.
     */
    private LabelView hotWordsSummary;
    /**
     * more emotion
     */
    private Button emoticonButton;
    /**
     * keyboard in cover
     */
    private Button keyboardButton;
    /**
     * hotwords
     */
    private ImageView hotWordsButton;
    /**
     * While enabled, its checked state switches the send button label between the two labels set
     * in the listeners and is mirrored into the core with setHanHuaChecked.
     */
    private CheckBox hanHuaCheck;
    /**
     * input box
     */
    private EditText inputBox;
    /**
     * The text watcher enables it only while the trimmed box text is non-empty and sets the
     * matching background and text color.
     */
    private Button sendButton;
    /**
     * custom noble and level emotion
     */
    private FrameLayout emotionFrame;
    /**
     * hotwords
     */
    private FrameLayout hotWordsFrame;
    /**
     * small emoticons
     */
    private View emoticonLayout;

    /**
     * 品德值推荐的布局区域
     */
    private RelativeLayout characterValuesLayout;
    /**
     * 品德控制器
     */
    private MoralQualityTipController characterValuesController;

    /**
     * emotion keyboard layout
     */
    private RelativeLayout emotionLayout;
    /**
     * emotion keyboard content container
     */
    private RelativeLayout emotionSelectLayout;
    /**
     * keyboard top bar
     */
    private RelativeLayout inputContainer;
    /**
     * checkbox to show normalEmoticons
     */
    private CheckBox normalEmoticonCheck;
    /**
     * small emoticon panel
     */
    private EmoticonPanel emoticonPanel;
    /**
     * hotwords panel above keyboard
     */
    private HotWordsController hotWordsPanel;
    /**
     * Set to the activity in onCreate and set to null in onDestroy. The text watcher and the
     * margin code in the button handlers read colors and dp conversions through it.
     */
    private Context context;
    /**
     * True after the emoticon button is tapped and false after the keyboard button or a tap on the
     * box. onEmotionBtnClick and onHotWordsBtnClick each clear the other flag, so the handlers
     * never leave both modes on. refreshPanelVisibility and onKeyboardStateChanged read it.
     */
    private boolean emoticonMode;
    /**
     * Set once in onCreate: the display height in landscape, otherwise the display width.
     */
    private int screenSize;
    private boolean hotWordsMode;
    /**
     * Changed only by the keyboard state listener, and only when the reported state differs. When
     * it is already false, the button handlers call refreshPanelVisibility themselves, because no
     * hide callback will follow.
     */
    private boolean keyboardShown;
    /**
     * Last video stream count seen by onVideoChanged while in a channel.
     */
    private int streamSize;
    /**
     * True from showChatInput(true) until the panel is hidden or back is pressed.
     * onChatPluginSwitch reads it to decide whether to dismiss.
     */
    private boolean chatInputShown;
    private RelativeLayout chatContainer;

    /**
     * Zero means not registered. registerBackPressed stores the manager's token here and
     * unregisterBackPressed cancels it and sets it back to zero, so registration and cancellation
     * stay paired.
     */
    private int backPressedToken;

    private FragmentManager fragmentManager;

    /**
     * Last value passed to setInputHidden; reset to false in onDestroy.
     */
    private boolean landscape;

    /**
     * Child-fragment tag for the provider's custom emoticon fragment in emotion_frame.
     * updateCustomEmotionFragment looks up the previous fragment by this tag before replacing it.
     */
    private String nobleIconTag = "noble_icon_component_tag";

    /**
     * Returned by getHandler. Every runnable posted by showChatInput and onKeyboardStateChanged
     * goes through it, and onDestroy removes all pending callbacks and messages.
     */
    private Handler uiHandler = new UiHandler();
    /**
     * Set by onSetNormalEmotionIconChecked just before it changes the checkbox, read and reset to
     * false by the next updateNormalEmoticonChecked. Only while it is set can the checkbox stay
     * unchecked; an uncheck from the user is turned back into checked.
     */
    private boolean normalEmoIconUpdating = false;
    /**
     * Starts true; decides whether emoticon mode shows the small emoticon panel (true) or the
     * custom emoticon frame (false).
     */
    private boolean normalEmoticonChecked = true;
    /**
     * Set by the send button before sending. sendMessage clears the box after a send only when
     * this is true, and resets it to false only where it clears the box.
     */
    private boolean sendingFromButton = false;
    /**
     * Each edit, whether typed or set by code, runs afterTextChanged. It re-renders rich text,
     * updates the send button, stores the trimmed text as draft text and sets msg send state to
     * -1.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            try {
                // All EmoticonSpans are stripped before the features are applied, so emoticons are
                // rendered again from the current text and spans from the previous pass are not
                // kept.
                RichTextSpans.EmoticonSpan[] mockEmotionSpan = editable.getSpans(0, editable.length(), RichTextSpans.EmoticonSpan.class);
                for (RichTextSpans.EmoticonSpan span : mockEmotionSpan) {
                    editable.removeSpan(span);
                }
                if (chatInputCore.getFeatures() != null) {
                    // feature 留给调用方设置
                    RichTextManager.getInstance().applyFeatures(getActivity(), editable, chatInputCore.getFeatures());
                } else {
                    // 默认只显示表情
                    RichTextManager.getInstance().applyFeatures(getActivity(), editable, richTextFeatures);
                }

                // Trimmed text is used both for the button state and the draft, so input of only
                // spaces, for example "   ", disables the send button and stores an empty draft.
                String input = editable.toString().trim();
                // disable send button when input is empty.
                if (sendButton != null) {
                    if (StringUtil.isNullOrEmpty(input)) {
                        sendButton.setEnabled(false);
                        sendButton.setBackgroundResource(R.drawable.bg_chat_input);
                        sendButton.setTextColor(context.getResources().getColor(com.duowan.mobile.entlive.R.color.common_color_9));
                    } else {
                        sendButton.setEnabled(true);
                        sendButton.setBackgroundResource(R.drawable.btn_yellow_selector_corner_90);
                        sendButton.setTextColor(context.getResources().getColor(com.duowan.mobile.entlive.R.color.txt_color_unfollow));
                    }
                }
                if (chatInputCore != null) {
                    // Each edit resets msg send state to -1, which again lets the input text be restored on
                    // resume.
                    chatInputCore.setDraftText(input);
                    // Because programmatic setText calls elsewhere also run this watcher, every
                    // such call resets msg send state to -1. A caller that needs a different state
                    // must set it after changing the box text, as sendMessage does with state 3.
                    chatInputCore.setMsgSendState(-1);
                }
            } catch (Throwable throwable) {
                // Any failure is only logged, and the remaining steps of that pass are skipped.
                // For example, an exception in applyFeatures leaves the button state and msg send
                // state unchanged for that edit.
                Logger2.info(this, "[mTextWatcher] [afterTextChanged] throwable=" + throwable, new Object[0]);
            }
        }
    };

    //富文本功能，主要是使用方设置，默认拥有表情 feature
    private List<RichTextManager.Feature> richTextFeatures = new ArrayList<RichTextManager.Feature>() {
        {
            // Default feature list used when the core supplies none; it holds only EMOTICON.
            add(RichTextManager.Feature.EMOTICON);
        }
    };

    /**
     * Users banned by an admin whose nickname was not cached yet, keyed by uid so a repeated ban
     * for the same uid overwrites the entry. onRequestDetailUserInfo consumes the entries.
     * leaveCurrentChannel and onDestroy clear it and set it to null, after which nothing more is
     * queued.
     */
    private TreeMap<Long, ForbiddenTextInfo> pendingForbiddenUsers = new TreeMap<>();

    /**
     * Plain factory; no arguments or bundle are set.
     */
    public static ChatEmotionComponent newInstance() {
        return new ChatEmotionComponent();
    }

    /**
     * Runs before onCreateView, which depends on chatInputCore and channelCore fetched here. The
     * child fragment manager is cached for the chat fragment transactions, which also fetch it
     * again when it is null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger2.info(this,"ChatEmotionComponent onCreate", new Object[0]);
        fragmentManager = getChildFragmentManager();
        context = getActivity();
        channelCore = ICoreManagerBase.getChannelLinkCore();
        chatInputCore = ICoreManagerBase.getCore(LiveSidebarApi.class);

        // Orientation is read once here, so screenSize does not follow later rotations.
        WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int ori = getResources().getConfiguration().orientation;
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            screenSize = wm.getDefaultDisplay().getHeight();
        } else {
            screenSize = wm.getDefaultDisplay().getWidth();
        }
    }

    /**
     * Inflates the layout, wires every view and listener, then attaches the provider view and
     * fragments through initCustomEmotionEntrance and initNobleTipFragment. As the last step it
     * replaces the han hua listener through onSetHanHuaChkStateChangeListener.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(this,"ChatEmotionComponent onCreateView", new Object[0]);
        rootView = inflater.inflate(com.duowan.mobile.entlive.R.layout.fragment_chat_emotion_component, container, false);
        imeRootContainer = (ListenIntoKeyboardShowOrHideRelativeLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.ime_root_container);
        chatContainer = (RelativeLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.basic_live_chat);

        characterValuesLayout = (RelativeLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.rl_character_values_layout);
        // The moral-quality tip controller owns the character-values area. A tap on its tip closes
        // the whole input panel through dismissComponent.
        characterValuesController = new MoralQualityTipController(getActivity(), characterValuesLayout);
        characterValuesController.attachActivity(getActivity());
        characterValuesController.initView(null, characterValuesLayout);
        characterValuesController.setTipListener(new MoralQualityTipController.TipClickListener() {
            @Override
            public void onTipClick() {
                dismissComponent();
            }
        });

        emotionContainer = (LinearLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.ll_im_emotion_container);
        // A touch outside the input while the container is visible closes the component and
        // consumes the touch. The input text is first saved through setInputTextSilently so it can be shown after
        // closing.
        imeRootContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击空白处，隐藏整个控件
                if (emotionContainer != null && emotionContainer.getVisibility() == View.VISIBLE) {
                    if (inputBox != null) {
                        try {
                            // 只有在当前activity有效的时候才响应
                            if (checkActivityValid()) {
                                if (inputBox != null && chatInputCore != null) {
                                    chatInputCore.setInputTextSilently(inputBox.getText().toString());
                                }
                                // The hot-words button is unselected, so the next tap on it turns
                                // hot-words mode on again, since onHotWordsBtnClick takes the mode
                                // as the inverse of the selection.
                                hotWordsButton.setSelected(false);
                            } else {
                                // With an invalid activity the touch is still consumed, but the
                                // panel stays open and the input text is not saved.
                                return true;
                            }
                            dismissComponent();
                        } catch (final Exception e) {
                            Logger2.logThrowable(TAG, e);
                        }
                    }
                    return true;
                }
                return false;
            }
        });

        //热门搜索行
        hotWordsSummaryContainer = (LinearLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.hot_words_summary_container);
        hotWordsSummary = (LabelView) rootView.findViewById(com.duowan.mobile.entlive.R.id.hot_words_summary);
        // One row only; labels beyond the first row are not shown in the summary.
        hotWordsSummary.setLimitRows(1);
        hotWordsSummary.setOnLabelClickListener(new LabelView.OnLabelClickListener() {
            @Override
            public void onLabelClick(LabelItem labelItem, int index) {
                // The label text goes straight through sendChatMessage, so it faces the same bans
                // and two-second limit and never touches the box. The statistic carries the label
                // id, the 1-based position and the URL-encoded text; the third label of entry 7
                // gives key1 "7" and key2 "3".
                sendChatMessage(labelItem.text);
                Property property = new Property();
                property.putString("key1", String.valueOf(labelItem.id));
                property.putString("key2", String.valueOf(index + 1));
                property.putString("key3", URLEncoder.encode(labelItem.text));
                CoreFactory.getCore(IHiidoStatisticCore.class).
                        sendEventStatistic(LoginUtil.getUid(), "51037", "0001", property);
            }
        });

        //表情行
        emoticonButton = (Button) rootView.findViewById(com.duowan.mobile.entlive.R.id.btn_emoticon);
        keyboardButton = (Button) rootView.findViewById(com.duowan.mobile.entlive.R.id.btn_keyboard);
        hanHuaCheck = (CheckBox) rootView.findViewById(com.duowan.mobile.entlive.R.id.chk_hanhua);
        sendButton = (Button) rootView.findViewById(com.duowan.mobile.entlive.R.id.btn_send);
        inputBox = (EditText) rootView.findViewById(com.duowan.mobile.entlive.R.id.input_box);

        // Returning false leaves the long click unconsumed, so the EditText keeps its default
        // long-press handling.
        inputBox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        // Attached once here; showChatInput removes and re-adds it so that reopening never
        // registers it twice.
        inputBox.addTextChangedListener(textWatcher);
        // A tap on the box leaves both panel modes, hides every panel and frame, shows the
        // emoticon button and keeps the container visible. It asks for the soft keyboard only when
        // keyboardShown is false. It returns false so the EditText still handles the touch for
        // focus and cursor placement.
        inputBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //点击文本框，表情框按状态更新
                emoticonMode = false;
                hotWordsMode = false;
                hotWordsButton.setSelected(hotWordsMode);
                if (emoticonPanel != null) {
                    emoticonPanel.setVisibility(View.GONE);
                }
                if (hotWordsPanel != null) {
                    if (hotWordsButton != null) {
                        hotWordsButton.setSelected(false);
                    }
                    hotWordsPanel.setVisibility(View.GONE);
                }
                if (emoticonButton != null) {
                    emoticonButton.setVisibility(View.VISIBLE);
                }
                if (keyboardButton != null) {
                    keyboardButton.setVisibility(View.GONE);
                }
                if (emotionLayout != null) {
                    emotionLayout.setVisibility(View.GONE);
                }
                if (emotionFrame != null) {
                    emotionFrame.setVisibility(View.GONE);
                }
                if (hotWordsFrame != null) {
                    hotWordsFrame.setVisibility(View.GONE);
                }
                if (emotionContainer != null) {
                    emotionContainer.setVisibility(View.VISIBLE);
                }
                if (checkActivityValid() && inputBox != null && !keyboardShown) {
                    KeyboardUtil.showSoftInput(getActivity(), inputBox);
                }
                return false;
            }
        });

        //表情选择层
        emotionFrame = (FrameLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.emotion_frame);
        hotWordsFrame = (FrameLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.hot_words_frame);
        emoticonLayout = rootView.findViewById(R.id.emoticon_layout);
        inputContainer = (RelativeLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.rl_input_container);
        emotionLayout = (RelativeLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.emotion_layout);
        emotionSelectLayout = (RelativeLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.rl_emotion_select_layout);
        emotionSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击空白地方不处理，直接屏蔽点击事件，防止点击之后点击事件穿透
            }
        });
        normalEmoticonCheck = (CheckBox) rootView.findViewById(com.duowan.mobile.entlive.R.id.normal_emoticon);

        // Making emotionContainer clickable means taps inside it are consumed by the container and
        // do not reach the root's close-on-touch listener. onClick has no branch for it, so those
        // taps do nothing else.
        emoticonButton.setOnClickListener(this);
        keyboardButton.setOnClickListener(this);
        emotionContainer.setOnClickListener(this);

        // The enabled state comes from the core and can change later through onSetHanHuaBtnEnable.
        // A disabled checkbox also stops the listeners from relabelling the send button.
        hanHuaCheck.setEnabled(chatInputCore.isSwitchEnabled());
        if (chatInputCore.getSwitchListener() != null) {
            // This listener is replaced at the end of onCreateView, so it only sees the setChecked
            // call below. That call fires a listener only if the state actually changes.
            hanHuaCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    chatInputCore.getSwitchListener().onCheckedChanged(buttonView, isChecked);
                    chatInputCore.setHanHuaChecked(isChecked);
                    if (sendButton != null && hanHuaCheck.isEnabled()) {
                        if (isChecked) {
                            sendButton.setText("喊话");
                        } else {
                            sendButton.setText("发送");
                        }
                    }
                }
            });
        }
        // Restores the han hua state kept in the core, so reopening the panel keeps the previous
        // choice and label.
        hanHuaCheck.setChecked(chatInputCore.isHanHuaChecked());
        sendButton.setOnClickListener(this);

        // Every change runs updateNormalEmoticonChecked and is then forwarded to the core's second
        // switch listener when one is set. onSetNormalEmoIconCheckedChangeListener can later swap
        // in a listener that forwards to a caller's listener instead.
        normalEmoticonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNormalEmoticonChecked(isChecked);
                if (chatInputCore.getSecondSwitchListener() != null) {
                    Logger2.info(this, "ChatEmotionComponent: init set custom listener for normal icon check box", new Object[0]);
                    chatInputCore.getSecondSwitchListener().onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        // Repeated reports of the same state are dropped, so onKeyboardStateChanged runs once per
        // real show or hide.
        imeRootContainer.setKeyboardStateListener(new KeyboardStateListener() {
            @Override
            public void onKeyboardStateChanged(boolean shown) {
                if (keyboardShown != shown) {
                    keyboardShown = shown;
                    ChatEmotionComponent.this.onKeyboardStateChanged(keyboardShown);
                }
            }
        });
        hotWordsButton = (ImageView) rootView.findViewById(com.duowan.mobile.entlive.R.id.btn_hot_words);
        hotWordsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The statistic reads the current top sid and top mic id from the channel core at
                // tap time, after the mode switch has run.
                onHotWordsBtnClick();
                Property property = new Property();
                property.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
                property.putString("key3", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId()));
                CoreFactory.getCore(IHiidoStatisticCore.class).
                        sendEventStatistic(LoginUtil.getUid(), "51012", "0001", property);
            }
        });

        // Runs after every view lookup because both methods place content into containers found
        // above.
        initCustomEmotionEntrance();
        initNobleTipFragment();
        onSetHanHuaChkStateChangeListener(chatInputCore.getSwitchListener());
        return rootView;
    }

    /**
     * Keyboard shown or hidden
     * @param isShow true when the keyboard is shown
     */
    public void onKeyboardStateChanged(boolean isShow) {
        // Only a hide matters. With a panel mode on, the refresh is posted to the UI handler so it
        // runs after this callback; with no mode on, the hide closes the whole panel. For example,
        // the system back key hiding the keyboard while typing dismisses the component, but the
        // hide caused by the emoticon button shows the emoticon panel.
        if (!isShow) {
            if (emoticonMode || hotWordsMode) {
                getHandler().post(new Runnable(){
                    @Override
                    public void run() {
                        refreshPanelVisibility();
                    }
                });
            } else {
                dismissComponent();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The chat fragment is created only on a fresh start; after a state restore the child
        // fragment manager brings back the fragment under CHAT_FRAGMENT_TAG. The chat area always
        // starts in the collapsed layout.
        if (savedInstanceState == null) {
            createChatFragment();
        }
        updateInputLayoutParams(false);
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * true places the chat area above the emotion container with a -15 dp bottom margin, so the
     * two overlap by 15 dp. false pins it to the parent bottom with a 49 dp bottom margin. Both
     * keep full width and left alignment.
     */
    private void updateInputLayoutParams(boolean showInputLayout) {
        if (showInputLayout) {
            //弹出输入控件
            if (chatContainer != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ABOVE, com.duowan.mobile.entlive.R.id.ll_im_emotion_container);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.setMargins(0, 0, 0, -DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 15f));
                chatContainer.setLayoutParams(lp);
            }
        } else {
            //收起输入控件
            if (chatContainer != null) {
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
                lp.setMargins(0, 0, 0, DensityUtils.dip2px(AppConfig.getInstance().getAppContext(), 49f));
                chatContainer.setLayoutParams(lp);
            }
        }
    }

    /**
     * With true, the fragment under CHAT_FRAGMENT_TAG is reused, or a new plugin is created when
     * none exists, then added or shown and committed allowing state loss. With false, no
     * transaction is committed and the chat fragment stays as it is.
     */
    private void showChatFragment(boolean showChatFairSatte) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this," showChatFairSatte = " + showChatFairSatte, new Object[0]);
        }
        if (fragmentManager == null ) {
            fragmentManager = getChildFragmentManager();
        }
        Fragment newChatFragement = fragmentManager.findFragmentByTag(CHAT_FRAGMENT_TAG);
        FragmentTransaction ft = fragmentManager.beginTransaction();
        if (showChatFairSatte) {
            if (newChatFragement == null) {
                newChatFragement = createChatPlugin();
                ((BasicChatPluginComponent) newChatFragement).setTemplate(getTemplate());
            }
            if (!newChatFragement.isAdded()) {
                ft.add(com.duowan.mobile.entlive.R.id.basic_live_chat, newChatFragement, CHAT_FRAGMENT_TAG);
            } else {
                ft.show(newChatFragement);
            }
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Builds a new chat plugin each time, sets the template and adds it under CHAT_FRAGMENT_TAG
     * into basic_live_chat, committing allowing state loss.
     */
    private void createChatFragment() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this," createFair ", new Object[0]);
        }
        if (fragmentManager == null) {
            fragmentManager = getChildFragmentManager();
        }
        FragmentTransaction chatFragmentTransaction = fragmentManager.beginTransaction();
        Fragment chatFragment = createChatPlugin();
        ((BasicChatPluginComponent) chatFragment).setTemplate(getTemplate());
        if (!chatFragment.isAdded()) {
            chatFragmentTransaction.add(com.duowan.mobile.entlive.R.id.basic_live_chat, chatFragment, CHAT_FRAGMENT_TAG);
        } else {
            chatFragmentTransaction.show(chatFragment);
        }
        chatFragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * Overridable factory; the default builds the plugin with the ordinal of
     * PublicChatBaseModel.ModelType.LIVE.
     */
    protected BasicChatPluginComponent createChatPlugin() {
        return BasicChatPluginComponent.newInstance(PublicChatBaseModel.ModelType.LIVE.ordinal());
    }

    /**
     * When the chat plugin is shown while the input panel is open, the panel is closed.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatPluginSwitch(boolean show) {
        if (show && chatInputShown) {
            dismissComponent();
        }
    }

    @Override
    public void setInputHidden(boolean isLandscapeMode) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"isLandscape = " + isLandscapeMode, new Object[0]);
        }
        if (isLandscapeMode) {
            setSoftInputMode2(false);
        } else {
            setSoftInputMode2(true);
        }
        landscape = isLandscapeMode;
        showChatFragment(!landscape);
        if (!isLandscapeMode && inputBox != null && chatInputCore != null) {
            // The cached input text is restored only when msg send state is 0 or -1. Otherwise the box is
            // cleared and the input text dropped.
            if (!StringUtil.isBlank(chatInputCore.getInputText()) && (chatInputCore.getMsgSendState() == 0 || chatInputCore.getMsgSendState() == -1)) {
                inputBox.setText(chatInputCore.getInputText());
            } else {
                // Clearing the box runs the text watcher, which stores an empty draft and sets msg
                // send state -1, before the input text itself is dropped.
                inputBox.setText("");
                chatInputCore.setInputText(null);
            }
        }
    }

    @Override
    public ChatInputPanelApi postChatListLocation() {
        return this;
    }

    @Override
    public SidebarSpeechApi getSpeechApi() {
        return this;
    }

    /** A hot word picked elsewhere in the room goes out as this user's chat line. */
    @Override
    public void sendSpeech(String sentence) {
        // Goes through the same ban, rate and content checks as typed text and leaves the box as
        // it is.
        sendChatMessage(sentence);
    }

    /**
     * true opens the panel: emoticons are forced back to normal, focus and the soft keyboard are
     * posted, the input text may be put back, then back press is registered, the views reset, the
     * layout expanded and listeners told. false reverses this, without touching the keyboard.
     */
    private void showChatInput(boolean value) {
        Logger2.info(this,"showChatInput value = " + value, new Object[0]);
        if (value) {
            if (rootView == null) {
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this,"ChatEmotionComponent showChatInput rootView == null", new Object[0]);
                }
            }
            // Called outside an external update, so the stored choice becomes true and the small
            // emoticon panel is picked again on every opening.
            updateNormalEmoticonChecked(true);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this,"ChatEmotionComponent showChatInput channelType = " + ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().channelType, new Object[0]);
            }
            // In FRIEND channels the provider's custom view is removed from the emoticon selection
            // area on each opening.
            if (ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().channelType == ChannelInfo.ChannelType.FRIEND) {
                if (emotionSelectLayout != null) {
                    emotionSelectLayout.removeAllViews();
                }
            }
            // Remove-then-add keeps exactly one watcher registration however often the panel
            // opens.
            if (inputBox != null && textWatcher != null) {
                inputBox.removeTextChangedListener(textWatcher);
                inputBox.addTextChangedListener(textWatcher);
            }

            // Posting defers the focus request and the keyboard until after the current layout
            // work, and the posted run clears both panel modes again just before the keyboard is
            // shown.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    emoticonMode = false;
                    hotWordsMode = false;
                    if (inputBox != null) {
                        inputBox.setFocusableInTouchMode(true);
                        inputBox.requestFocus();
                        inputBox.setFocusable(true);
                        KeyboardUtil.showSoftInput(ChatEmotionComponent.this.getActivity(), inputBox);

                    }
                }
            });
            // The input text is put back only into an empty box, so typed text is never overwritten.
            if (chatInputCore != null && !StringUtil.isBlank(chatInputCore.getInputText())
                    && (chatInputCore.getMsgSendState() == 0 || chatInputCore.getMsgSendState() == -1)
                    && inputBox != null && inputBox.getText() != null && StringUtil.equal("", inputBox.getText().toString())) {
                inputBox.setText(chatInputCore.getInputText());
            }
            // Order matters: back press must be registered before the views reset and the chat
            // area moves above the container, and the core's shown flag and the onChatInputSwitch
            // notification come last.
            chatInputShown = true;
            registerBackPressed();
            resetEmotionViews();
            updateInputLayoutParams(true);
            notifyChatInputSwitch(true);
        } else {
            // Closing unregisters back press and hides all panels, including the container.
            // hideAllPanels already collapses the layout, so the next call repeats it.
            chatInputShown = false;
            unregisterBackPressed();
            hideAllPanels();
            updateInputLayoutParams(false);
            notifyChatInputSwitch(false);
        }
    }

    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onVideoChanged() {
        if (ICoreManagerBase.getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            Logger2.info(this,"onVideoChanged streamSize = " + streamSize + " currentStreamSize = " + ICoreManagerBase.getMediaCore().getVideoStreamCount(), new Object[0]);
            int currentStreamSize = ICoreManagerBase.getMediaCore().getVideoStreamCount();
            // Only the stored count changes; nothing else reacts to it in this class.
            if (currentStreamSize != streamSize) {
                streamSize = currentStreamSize;
            }
        }
    }

    /**
     * The moral-quality state notice is handled before the panel opens or closes.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onShowChatInputBroadcast(boolean value) {
        if (characterValuesController != null) {
            characterValuesController.onToastMoralQualityStateNotice();
        }
        showChatInput(value);
    }

    /**
     * Only true does anything, since showChatFragment commits nothing for false.
     */
    @Override
    public void measureUILocation(boolean value) {
        // 用于控制聊天区域的显示隐藏
        showChatFragment(value);
    }

    /**
     * Despite the name, the value is sent as a chat message through sendChatMessage.
     */
    @Override
    public void setChatListLayoutParams(String value) {
        sendChatMessage(value);
    }

    /**
     * Closes the panel like showChatInput(false), but without the keyboard hide and the
     * onChatEmotionComponentDismiss broadcast that dismissComponent adds. It returns false to the
     * back-pressed manager.
     */
    @Override
    public boolean onBackPressed() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"onBackPressed component", new Object[0]);
        }

        chatInputShown = false;
        unregisterBackPressed();
        hideAllPanels();
        notifyChatInputSwitch(false);

        return false;
    }

    /**
     * The core's shown flag is set at once; clients get onChatInputSwitch through a posted
     * notification, so they see it after this call returns.
     */
    private void notifyChatInputSwitch(boolean show){
        if (chatInputCore != null) {
            chatInputCore.setChatInputShown(show);
        }
        ICoreManagerBase.getCore(IHandlerCore.class).
                postNotifyClients(IChatEmotionClient.class,"onChatInputSwitch",new Object[]{show});
    }

    /**
     * Used when opening: the container stays visible, the keyboard button hides, the emoticon
     * button shows, and every panel and frame is hidden with the hot-words button unselected.
     */
    private void resetEmotionViews() {
        if (emotionContainer != null) {
            emotionContainer.setVisibility(View.VISIBLE);
        }
        if (keyboardButton != null) {
            keyboardButton.setVisibility(View.GONE);
        }
        if (emoticonButton != null) {
            emoticonButton.setVisibility(View.VISIBLE);
        }
        if (emoticonPanel != null) {
            emoticonPanel.setVisibility(View.GONE);
        }
        if (hotWordsPanel != null) {
            if (hotWordsButton != null) {
                hotWordsButton.setSelected(false);
            }
            hotWordsPanel.setVisibility(View.GONE);
        }
        if (emotionLayout != null) {
            emotionLayout.setVisibility(View.GONE);
        }
        if (emotionFrame != null) {
            emotionFrame.setVisibility(View.GONE);
        }
        if (hotWordsFrame != null) {
            hotWordsFrame.setVisibility(View.GONE);
        }
    }

    /**
     * Used when closing: same as resetEmotionViews except the container is hidden too and the chat
     * area is collapsed to the bottom layout.
     */
    private void hideAllPanels() {
        if (keyboardButton != null) {
            keyboardButton.setVisibility(View.GONE);
        }
        if (emoticonButton != null) {
            emoticonButton.setVisibility(View.VISIBLE);
        }
        if (emoticonPanel != null) {
            emoticonPanel.setVisibility(View.GONE);
        }
        if (hotWordsPanel != null) {
            if (hotWordsButton != null) {
                hotWordsButton.setSelected(false);
            }
            hotWordsPanel.setVisibility(View.GONE);
        }
        if (emotionLayout != null) {
            emotionLayout.setVisibility(View.GONE);
        }
        if (emotionFrame != null) {
            emotionFrame.setVisibility(View.GONE);
        }
        if (hotWordsFrame != null) {
            hotWordsFrame.setVisibility(View.GONE);
        }
        if (emotionContainer != null) {
            emotionContainer.setVisibility(View.GONE);
        }
        updateInputLayoutParams(false);
    }

    private void registerBackPressed() {
        //防止重复注册，跟注销是一一对应的
        if (getComponentRoot() != null && getComponentRoot().getBackPressedManager() != null && backPressedToken == 0) {
            // The manager returns a token that must be kept for cancel; a token of zero here means
            // no registration, which is why both methods test it.
            backPressedToken = getComponentRoot().getBackPressedManager().careBackPressed(this);
        }
    }

    private void unregisterBackPressed() {
        //防止没有进行注册就去注销
        if (getComponentRoot() != null && getComponentRoot().getBackPressedManager() != null && backPressedToken != 0) {
            getComponentRoot().getBackPressedManager().cancel(backPressedToken);
            backPressedToken = 0;
        }
    }

    /**
     * Always reports true.
     */
    @Override
    public boolean persist() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"persist component", new Object[0]);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"[ouyangyj] init set msg send state = " + chatInputCore.getMsgSendState(), new Object[0]);
        }
        // Unlike showChatInput, this overwrites whatever is in the box when the input text is
        // non-blank and the state is 0 or -1. The setText runs the watcher, which sets state -1.
        if (chatInputCore != null && !StringUtil.isBlank(chatInputCore.getInputText())
                && (chatInputCore.getMsgSendState() == 0 || chatInputCore.getMsgSendState() == -1) && inputBox != null) {
            inputBox.setText(chatInputCore.getInputText());
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"ChatEmotionComponent onResume", new Object[0]);
        }
    }

    /**
     * The provider's view is detached from any current parent before it is added, since a view can
     * have only one parent, and it replaces everything in the selection area. The custom emoticon
     * fragment is then updated whether or not a view was supplied.
     */
    public void initCustomEmotionEntrance() {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"[initCustomEmotionEntrace]" + ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo().channelType, new Object[0]);
        }
        if (chatInputCore != null) {
            LiveSidebarApi.ViewProvider emoticonViewProvider = chatInputCore.getViewProvider();
            if (emoticonViewProvider != null) {
                Logger2.info(this,"[initCustomEmotionEntrace] callBack = " + emoticonViewProvider, new Object[0]);
                View contentView = emoticonViewProvider.getView();
                if (contentView != null && emotionSelectLayout != null) {
                    if (contentView.getParent() != null) {
                        ((ViewGroup) contentView.getParent()).removeView(contentView);
                    }
                    emotionSelectLayout.removeAllViews();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    emotionSelectLayout.addView(contentView, params);
                }
            }
        }
        updateCustomEmotionFragment();
    }

    /**
     * Refreshes the custom emoticon fragment after the provider changes.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onSetNobleIconPanelCallBack() {
        updateCustomEmotionFragment();
    }

    /**
     * The previous tagged fragment is removed first unless it is the provider's own, then the
     * provider's fragment is attached, added or shown under the same tag, all in one transaction,
     * committed at once so that the next call (the providers are often set one after the other)
     * finds and removes it.
     */
    private void updateCustomEmotionFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        Fragment old = fragmentManager.findFragmentByTag(nobleIconTag);
        // With no fragment provider the existing tagged fragment becomes the target, so it is kept
        // and only re-shown or re-attached.
        Fragment fragment = old;
        if (chatInputCore.getFragmentProvider() != null) {
            fragment = chatInputCore.getFragmentProvider().getFragment();
        }
        if (old != null && old != fragment) {
            ft.remove(old);
        }
        if (fragment != null) {
            //防止重复attached
            try {
                Logger2.info(this,"[ouyangyj] custom emoicon fragment is not null", new Object[0]);
                // A detached fragment is attached again; one that was never added goes into
                // emotion_frame under nobleIconTag; an added but hidden one is shown; an added,
                // visible one needs nothing.
                if (fragment.isDetached()) {
                    ft.attach(fragment);
                } else {
                    if (!fragment.isAdded()) {
                        ft.add(com.duowan.mobile.entlive.R.id.emotion_frame, fragment, nobleIconTag);
                    } else {
                        if (fragment.isHidden()) {
                            ft.show(fragment);
                        }
                    }
                }
            } catch (Throwable th) {
                // Errors while queueing steps are only logged at debug level, and the commit below
                // still runs with whatever steps were queued.
                if (!Logger2.isLogLevelAboveDebug()) {
                    Logger2.debug(this,"onChooseCustomEmoIcon error! " + th, new Object[0]);
                }
            }
        } else {
            Logger2.info(this,"[ouyangyj] custom emoicon fragment is null", new Object[0]);
        }
        // Committing now, not later, means the next lookup by nobleIconTag already sees this
        // fragment.
        ft.commitNowAllowingStateLoss();
    }

    /**
     * The content provider's fragment replaces whatever is in fl_noble_tip under a fixed tag.
     * Nothing happens when the provider or its fragment is null.
     */
    public void initNobleTipFragment() {
        if (chatInputCore.getContentProvider() != null) {
            Fragment fragment = chatInputCore.getContentProvider().getContentFragment();
            if (fragment != null) {
                getChildFragmentManager().beginTransaction()
                        .replace(com.duowan.mobile.entlive.R.id.fl_noble_tip, fragment, "emotion_frame_noble_icon_tip_fragment")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == emoticonButton) {
            onEmotionBtnClick();
        } else if (v == keyboardButton) {
            onKeyBoardBtnClick();
        } else if (v == sendButton) {
            // The full untrimmed box text is sent; the trimming in the watcher only affected the
            // button and the draft.
            sendingFromButton = true;
            sendChatMessage(inputBox.getText().toString());
            CoreFactory.getCore(IHiidoStatisticCore.class).
                    sendClickStatistic(LoginUtil.getUid(), "51001", "0015");
        }
    }

    /**
     * Switches to emoticon mode: the input bar's bottom margin is set to 0 dp, the keyboard is
     * hidden, the modes are set and the keyboard-mode buttons updated. The panels themselves
     * appear through refreshPanelVisibility.
     */
    public void onEmotionBtnClick() {
        Logger2.info(this,"onEmotionBtnClick", new Object[0]);
        if (inputContainer != null && checkActivityValid()) {
            try {
                // The cast needs the input bar to sit in a LinearLayout; if it fails, the margin
                // stays and the error is only logged.
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                p.bottomMargin = DensityUtils.dip2px(context, 0);
                inputContainer.setLayoutParams(p);
            } catch (Exception e) {
                Log.e(TAG, "Empty Catch on onEmotionBtnClick", e);
            }
        }
        KeyboardUtil.hideSoftInput(getActivity(), inputBox);
        //收起键盘后按表情模式显示
        emoticonMode = true;
        hotWordsMode = false;
        showKeyboardMode();
        //如果键盘状态未变，手动更新状态
        if (!keyboardShown) {
            // When the keyboard was showing, the panels appear from the posted refresh in
            // onKeyboardStateChanged once the hide is reported; this direct call covers the case
            // where no such report will come.
            refreshPanelVisibility();
        }
    }

    /**
     * 通过判断表情键盘和热词框当前的配置显示相关的内容
     */
    private void refreshPanelVisibility() {
        // The emoticon button is swapped for the keyboard button, the panel is created on first
        // use, and the checkbox is synced to the stored choice, which can fire its listener.
        if (emoticonMode) {
            if (keyboardButton != null && keyboardButton.getVisibility() != View.VISIBLE) {
                keyboardButton.setVisibility(View.VISIBLE);
            }
            if (emoticonButton != null && emoticonButton.getVisibility() != View.GONE) {
                emoticonButton.setVisibility(View.GONE);
            }
            if (emoticonPanel == null) {
                createEmoticonPanel();
            }
            if (normalEmoticonCheck != null) {
                normalEmoticonCheck.setChecked(normalEmoticonChecked);
            }
        }

        //创建热词面板
        if (hotWordsMode) {
            if (hotWordsPanel == null) {
                createHotWordsPanel();
            }
        }

        //设置相关组件的显示
        //emoticonButton && keyboardButton从外部设置
        if (emoticonPanel != null) {
            // Only one emoticon view shows at a time: with emoticonMode on and
            // normalEmoticonChecked true the small panel shows and the frame hides; with it false
            // the frame shows and the panel hides. With emoticonMode off both hide.
            emoticonPanel.setVisibility(emoticonMode && normalEmoticonChecked ? View.VISIBLE : View.GONE);
        }
        if (emotionFrame != null) {
            emotionFrame.setVisibility(emoticonMode && !normalEmoticonChecked ? View.VISIBLE : View.GONE);
        }
        if (emotionLayout != null) {
            emotionLayout.setVisibility(emoticonMode ? View.VISIBLE : View.GONE);
        }
        if (hotWordsPanel != null) {
            hotWordsPanel.setVisibility(hotWordsMode ? View.VISIBLE : View.GONE);
        }
        if (hotWordsFrame != null) {
            hotWordsFrame.setVisibility(hotWordsMode ? View.VISIBLE : View.GONE);
        }

        // Focus stays on the box so the caret remains and a later tap brings the keyboard back.
        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }
    }

    /**
     * Only created with a valid activity; otherwise the field stays null and the next refresh in
     * emoticon mode tries again.
     */
    private void createEmoticonPanel() {
        if (checkActivityValid()) {
            // The panel's send callback ignores the text it is given and sends the current box
            // text through sendChatMessage.
            emoticonPanel = new EmoticonPanel(getActivity(), rootView.findViewById(R.id.emoticon_layout), new EmoticonPanel.OnSendListener() {
                public void onSendText(String text) {
                    if (inputBox != null) {
                        String input = inputBox.getText().toString();
                        sendChatMessage(input);
                    }
                }
            }, inputBox);
        }
    }

    /**
     * Shows the keyboard first, then clears both modes. Both showKeyboardMode and showHotWordsMode
     * run, so every panel is hidden and the hot-words button ends unselected.
     */
    public void onKeyBoardBtnClick() {
        Logger2.info(this,"onKeyBoardBtnClick", new Object[0]);
        KeyboardUtil.showSoftInput(getActivity(), inputBox);
        emoticonMode = false;
        hotWordsMode = false;
        showKeyboardMode();
        showHotWordsMode();
    }

    /**
     * Hides the keyboard button, small panel, emotion layout and hot-words frame, shows the
     * emoticon button, and sets the hot-words button selection to hotWordsMode. Each view is
     * changed only when its visibility differs.
     */
    private void showKeyboardMode() {
        if (keyboardButton != null && keyboardButton.getVisibility() != View.GONE) {
            keyboardButton.setVisibility(View.GONE);
        }
        if (emoticonButton != null && emoticonButton.getVisibility() != View.VISIBLE) {
            emoticonButton.setVisibility(View.VISIBLE);
        }
        if (emoticonPanel != null && emoticonPanel.getVisibility() != View.GONE) {
            emoticonPanel.setVisibility(View.GONE);
        }
        if (emotionLayout != null && emotionLayout.getVisibility() != View.GONE) {
            emotionLayout.setVisibility(View.GONE);
        }
        if (hotWordsFrame != null && hotWordsFrame.getVisibility() != View.GONE) {
            hotWordsFrame.setVisibility(View.GONE);
        }
        hotWordsButton.setSelected(hotWordsMode);
        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }
    }

    /**
     * Only created with a valid activity. The panel lives in hotWordsFrame and fills in text
     * through inputBox.
     */
    private void createHotWordsPanel() {
        if (checkActivityValid()) {
            hotWordsPanel = new HotWordsController(getActivity(), hotWordsFrame, new HotWordsController.HotWordClickListener() {
                @Override
                public void onHotWordClick(String hotword) {
                    // Null or empty words are ignored. For others the button stays selected, so
                    // hot-words mode is still on for the next toggle, and the word is sent at
                    // once.
                    if (hotword == null || hotword.isEmpty()) {
                        return;
                    }
                    if (hotWordsButton != null) {
                        hotWordsButton.setSelected(true);
                    }
                    sendChatMessage(hotword);
                }
            }, inputBox);
            // The hot-word panel receives the number of summary labels as its offset. Creating it
            // also requests the quick speech list.
            hotWordsPanel.setOffset(hotWordsSummary.getChildCount());
            //请求快捷发言列表
            if (ICoreManagerBase.getCore(LiveSidebarApi.class) != null) {
                ICoreManagerBase.getCore(LiveSidebarApi.class).requestQuickSpeech();
            }
        }
    }

    /**
     * The bar margin is set to 0 dp as in onEmotionBtnClick, then the mode is toggled.
     */
    public void onHotWordsBtnClick() {
        //根据键盘切换表情框
        if (checkActivityValid()) {
            try {
                LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                p.bottomMargin = DensityUtils.dip2px(context, 0);
                inputContainer.setLayoutParams(p);
            } catch (Exception e) {
                Log.e(TAG, "Empty Catch on onHotWordsBtnClick", e);
            }
        }
        // The new mode is the inverse of the button's selection. Turning it on leaves emoticon
        // mode and hides the keyboard. Turning it off returns to emoticon mode if the keyboard
        // button is visible, or to keyboard mode if the emoticon button is visible.
        hotWordsMode = !hotWordsButton.isSelected();
        if (hotWordsMode) {
            emoticonMode = false;
            KeyboardUtil.hideSoftInput(getActivity(), inputBox);
        } else {
            if (keyboardButton != null && keyboardButton.getVisibility() == View.VISIBLE) {
                onEmotionBtnClick();
                return;
            } else if (emoticonButton != null && emoticonButton.getVisibility() == View.VISIBLE) {
                onKeyBoardBtnClick();
                return;
            }
        }
        // Hides every panel before refreshPanelVisibility shows the hot-words views for the new
        // mode.
        showHotWordsMode();
        //如果键盘状态未变化，手动更新显示状态
        if (!keyboardShown) {
            refreshPanelVisibility();
        }
    }

    /**
     * Hides the small panel, the emotion layout, the custom frame, the hot-words panel and the
     * hot-words frame. The hot-words button is then set to hotWordsMode, overriding the unselect
     * done while hiding the panel.
     */
    private void showHotWordsMode() {
        if (emoticonPanel != null && emoticonPanel.getVisibility() != View.GONE) {
            emoticonPanel.setVisibility(View.GONE);
        }
        if (emotionLayout != null && emotionLayout.getVisibility() != View.GONE) {
            emotionLayout.setVisibility(View.GONE);
        }
        if (emotionFrame != null && emotionFrame.getVisibility() != View.GONE) {
            emotionFrame.setVisibility(View.GONE);
        }
        if (hotWordsPanel != null && hotWordsPanel.getVisibility() != View.GONE) {
            if (hotWordsButton != null) {
                hotWordsButton.setSelected(false);
            }
            hotWordsPanel.setVisibility(View.GONE);
        }
        if (hotWordsFrame != null && hotWordsFrame.getVisibility() != View.GONE) {
            hotWordsFrame.setVisibility(View.GONE);
        }
        hotWordsButton.setSelected(hotWordsMode);
        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }
    }

    /**
     * Checks run in order: a full channel ban (unless the user is a channel admin), a visitor ban
     * for guests, a personal ban, then the rate limit. Each rejection stores the text as draft and
     * shows a tip; only text passing all checks reaches sendMessage. With channelCore null nothing
     * happens.
     */
    public void sendChatMessage(String inputText) {
        if (channelCore != null) {
            //房间内禁言或全禁言，自己是对应管理员，需要发送的信息，禁言对自己不生效
            if (!(channelCore.getCurrentChannelInfo().disableAllText) || isChannelMA2()) {
                // The guest check runs only after the full-ban check has passed, so a guest in a
                // fully banned channel gets the full-ban tip instead.
                if (isChannelGuest2() && channelCore.getCurrentChannelInfo().disableVisitorText) {
                    Logger2.info(this,"[onPreSendMessege] channel is disableVisitorText", new Object[0]);
                    cacheInputMessage(inputText);
                    toast(getString(com.duowan.mobile.entlive.R.string.str_chat_visitor_disalbe_text_tip));
                } else if (channelCore.getCurrentUserPowerInfo().disableText) {
                    Logger2.info(this,"[onPreSendMessege] user is disableText", new Object[0]);
                    cacheInputMessage(inputText);
                    toast(com.duowan.mobile.entlive.R.string.str_chat_usr_disable_text_tip);
                } else {
                    // The interval is truncated to whole seconds, so 1999 ms gives 1 and is
                    // blocked while 2000 ms gives 2 and is sent. The last send time is stamped in
                    // sendMessage before filtering, so even attempts the filter rejects start a
                    // new interval.
                    long now = System.currentTimeMillis();                                     // ms
                    long interval = now - chatInputCore.getLastUpdateTime();
                    if (interval / 1000 < 2) {                                          //ms -> s
                        Logger2.info(this,"[onPreSendMessege] send chat msg too fast", new Object[0]);
                        toast(com.duowan.mobile.entlive.R.string.str_chat_text_counter_limited_tip);
                    } else {
                        sendMessage(inputText);
                    }
                }
            } else {
                Logger2.info(this,"[onPreSendMessege] channel is disableAllText", new Object[0]);
                cacheInputMessage(inputText);
                toast(getString(com.duowan.mobile.entlive.R.string.str_chat_chan_disable_text_tip));
            }
        }
    }

    /**
     * Stores into the draft text, which is separate from the input text that the restore paths
     * copy back into the box.
     */
    private void cacheInputMessage(String inputText) {
        if (chatInputCore != null) {
            chatInputCore.setDraftText(inputText);
        }
    }

    /**
     * Runs the local checks and hands the result to the core. A missing network shows a tip. Empty
     * text, sensitive words or forbidden links end quietly here, because those checks show their
     * own tips or clear the box.
     */
    public void sendMessage(String inputText) {
        try {
            if (isNetworkAvailable()) {
                if (!StringUtil.isNullOrEmpty(inputText)) {
                    //包含敏感词
                    if (!containsSensitiveWords(inputText)) {
                        //包含上票url
                        if (!checkForbiddenUrl(inputText)) {
                            LiveSidebarApi.ItemState item = new LiveSidebarApi.ItemState();
                            item.title = inputText;
                            item.msgToSend = inputText;
                            // When rich-text markup is found, each match is replaced by the single
                            // character "1" before counting, so a link counts as one unit; plain
                            // text is counted as it is.
                            item.msgLength = RichTextChecker.isMatch(inputText) || RichTextFilter.isMatch(inputText) ? EmoticonConfig.countLength(RichTextChecker.replaceAll(inputText, "1")) : EmoticonConfig.countLength(inputText);
                            item.selected = true;
                            Logger2.info(this,"[ouyangyj] ChatEmotionComponent: send message out for check", new Object[0]);
                            // The time is stamped before the filter runs, so the two-second limit
                            // in sendChatMessage also follows attempts the filter drops.
                            chatInputCore.setLastUpdateTime(System.currentTimeMillis());
                            LiveSidebarApi.ItemState applyItem = chatInputCore.applyFilter(item);
                            // The send only counts as handled here when the filtered item has a
                            // non-empty msgToSend, a positive msgLength and is still selected. Any
                            // other result is left to another holder.
                            if (applyItem != null && !StringUtil.isNullOrEmpty(applyItem.msgToSend) && applyItem.msgLength > 0 && applyItem.selected) {
                                cacheInputMessage(applyItem.msgToSend);
                                // The filtered msgToSend, not the raw input, is what gets cached.
                                chatInputCore.sendMessage(applyItem);
                                // After the core sends the item, sendOwnMessage gets the filtered
                                // text as well.
                                chatInputCore.sendOwnMessage(applyItem.msgToSend);
                                // 如果是移动直播类型的，那么直接发送私服
                                if ("3".equals(ICoreManagerBase.getChannelLinkCore().getTemplateId()) &&
                                        !StringUtil.isNullOrEmpty(applyItem.title)) {
                                    // Only for the template id "3" with a non-empty title is the
                                    // title also sent as a private message.
                                    sendMobileLiveVideoMsg(applyItem.title);
                                }
                                // The input text now holds the sent title. The failure handler reads it
                                // back as cacheInputText and restores it to the input box.
                                chatInputCore.setInputText(applyItem.title);
                                Logger2.info(this,"[ouyangyj] ChatEmotionComponent: component send to sdk by self", new Object[0]);
                                // Clearing the box runs the text watcher, which sets msg send
                                // state -1. That is why state 3 is set only after this step.
                                if (inputBox != null && sendingFromButton) {
                                    inputBox.setText(null);
                                    sendingFromButton = false;
                                }
                                // While msg send state is 3 the input text is not copied back into the input
                                // box. onResume, setInputHidden and showChatInput restore it only
                                // when msg send state is 0 or -1.
                                chatInputCore.setMsgSendState(3);
                            } else {
                                Logger2.info(this,"[ouyangyj] ChatEmotionComponent: msg send by other holder", new Object[0]);
                                // When the filter did not accept the item, the box is cleared only
                                // if the item came back disabled and the send came from the
                                // button; otherwise the text stays and sendingFromButton remains
                                // set.
                                if (inputBox != null && applyItem != null && !applyItem.enabled && sendingFromButton) {
                                    inputBox.setText(null);
                                    sendingFromButton = false;
                                }
                            }
                        }
                    }
                }
            } else {
                toast(getString(com.duowan.mobile.entlive.R.string.str_net_error_common));
            }
        } catch (Throwable throwable) {
            // Any throwable in the chain is only logged, so the user sees no tip and the box keeps
            // its text.
            Logger2.error(this, "[sendMessage] error! throwable=" + throwable, new Object[0]);
        }
    }

    /**
     * The avatar URL is chosen in order: the formatted index URL when iconIndex is above 0 (or the
     * 100x100 URL without an app context), then the 100x100, 144x144 and 640x640 URLs, then an
     * empty string. The formatted message goes as a private message to the anchor.
     */
    public void sendMobileLiveVideoMsg(String inputText) {
        final String realImgUrl;
        // Without cached user info a detail request is started and the cache is read again at
        // once. If the reply has not arrived yet, the message goes without an avatar.
        UserInfo userInfo = ICoreManagerBase.getUserCore().getCacheLoginUserInfo();
        if (userInfo == null) {
            ICoreManagerBase.getUserCore().requestDetailUserInfo(LoginUtil.getUid(), false);
            userInfo = ICoreManagerBase.getUserCore().getCacheLoginUserInfo();
        }
        if (userInfo != null) {
            if (userInfo.iconIndex > 0) {
                if (AppConfig.getInstance().getAppContext() != null) {
                    realImgUrl = AppConfig.getInstance().getAppContext().getString(com.duowan.mobile.entlive.R.string.str_friend_head_index_url_format, userInfo.iconIndex);
                } else {
                    realImgUrl = userInfo.iconUrl_100_100;
                }
            } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_100_100)) {
                realImgUrl = userInfo.iconUrl_100_100;
            } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_144_144)) {
                realImgUrl = userInfo.iconUrl_144_144;
            } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_640_640)) {
                realImgUrl = userInfo.iconUrl_640_640;
            } else {
                realImgUrl = "";
            }
        } else {
            //拉取用户信息
            ICoreManagerBase.getUserCore().requestDetailUserInfo(LoginUtil.getUid(), false);
            realImgUrl = "";
        }
        String resultMsg;
        if (StringUtil.isNullOrEmpty(realImgUrl)) {
            resultMsg = RichMessageFormatter.format(inputText, "");
        } else {
            resultMsg = RichMessageFormatter.format(inputText, realImgUrl);
        }
        // Uses the anchor uid from the live info and falls back to the current top mic id when it
        // is zero or less.
        long sid = ICoreManagerBase.getCore(IMobileLiveCore.class).getLiveInfo().anchorUid;
        if (sid <= 0) {
            sid = ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId();
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"[sendMobilelLiveVideoMsg] ent taplate mobilelive video message send to private server, msg=" + resultMsg, new Object[0]);
        }

        ICoreManagerBase.getCore(IMobileLiveCore.class).sendPrivateMessage(sid, resultMsg);
    }

    /**
     * Returns true when the text has ticket, rich-text or game-info links and the sender's role is
     * blocked; it then stores the draft and shows a tip. Text without such links, or an empty
     * string, always returns false.
     */
    private boolean checkForbiddenUrl(String msg) {
        boolean needForbbiden = true;
        //如果内容包含上票url，判断是否禁止上票url
        if (!TextUtils.isEmpty(msg)) {
            boolean checkIsContainTicketUrl = MsgValidator.containsTicketUrl(msg);
            boolean checkIsContainRichTextUrl = RichTextChecker.isMatch(msg) || RichTextFilter.isMatch(msg);
            boolean checkIsContainGameRPInfoUrl = GameInfoLinkFilter.isMatch(msg);
            if (checkIsContainTicketUrl || checkIsContainRichTextUrl || checkIsContainGameRPInfoUrl) {
                // With both guest and member URL bans on, guests and members are blocked. With
                // only the guest ban on, only guests are blocked. With only the member ban on, no
                // one is blocked here.
                if (channelCore.getCurrentChannelInfo().forbidGuestSendUrl && channelCore.getCurrentChannelInfo().forbidMemberSendUrl) {
                    if (isChannelGuest2() || isChannelMember2()) {
                        Logger2.info(this,"sendMessage  guest and member -> forbidGuestSendUrl", new Object[0]);
                        cacheInputMessage(msg);
                        toast(getString(com.duowan.mobile.entlive.R.string.str_channel_forbid_member_send_url));
                        return needForbbiden;
                    }
                }
                if(channelCore.getCurrentChannelInfo().forbidGuestSendUrl && !channelCore.getCurrentChannelInfo().forbidMemberSendUrl) {
                    if (isChannelGuest2()) {
                        Logger2.info(this,"sendMessage  guest -> forbidGuestSendUrl", new Object[0]);
                        cacheInputMessage(msg);
                        toast(getString(com.duowan.mobile.entlive.R.string.str_channel_forbid_guest_send_url));
                        return needForbbiden;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Role checks are made against the current top and sub channel ids.
     */
    private boolean isChannelGuest2() {
        return channelCore.getCurrentUserPowerInfo().isChannelGuest(channelCore.getCurrentChannelInfo().topSid, channelCore.getCurrentChannelInfo().subSid);
    }

    private boolean isChannelMember2() {
        return channelCore.getCurrentUserPowerInfo().isChannelMember(channelCore.getCurrentChannelInfo().topSid, channelCore.getCurrentChannelInfo().subSid);
    }

    /**
     * Reads the channel core again from ICoreManagerBase instead of the field; the result is the
     * admin role for the current top and sub channel.
     */
    private boolean isChannelMA2() {
        IChannelLinkCore channelCore = ICoreManagerBase.getChannelLinkCore();
        long topSid = channelCore.getCurrentChannelInfo().topSid;
        long subSid = channelCore.getCurrentChannelInfo().subSid;
        return ICoreManagerBase.getChannelLinkCore().getCurrentUserPowerInfo().isChannelMA(topSid, subSid);
    }

    /**
     * Returns true to stop the send. With the local chat filter on, a high-sensitivity word stores
     * the draft and clears the box without a tip. A channel police user is always stopped, with a
     * tip when the activity is valid. Any error returns false, so the send goes on.
     */
    private boolean containsSensitiveWords(String inputText) {
        try {
            boolean isNeedLocalFilter = ICoreManagerBase.getCore(LiveFilterCore.class).isChatFilterOn();
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this,"[isContainSensitiveWords] isNeedLocalFilter=" + isNeedLocalFilter, new Object[0]);
            }
            if (isNeedLocalFilter && ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(inputText)) {
                Logger2.info("containHighSensitiveWord", inputText, new Object[0]);
                cacheInputMessage(inputText);
                if (inputBox != null) {
                    inputBox.setText(null);
                }
                return true;
            }
            //频道级渠道警察
            if (channelCore.isChannelPolice()) {
                Logger2.info("containHighSensitiveWord", inputText, new Object[0]);
                cacheInputMessage(inputText);
                if (checkActivityValid()) {
                    toast(com.duowan.mobile.entlive.R.string.str_forbid_send_with_userInfo_channelPolice);
                }
                return true;
            }
        } catch (Throwable throwable) {
            Logger2.error(this, "[isContainSensitiveWords] check isContainSensitiveWords error!", new Object[0]);
        }
        return false;
    }

    /**
     * Handles send failures reported by the server for this user. The result code decides whether
     * the input text is dropped or put back into the box, which msg send state is set, and whether
     * a toast or a moral-quality tip is shown.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onCurrentChatSendMessageFeedbackTips(VoiceRoomMessage msg) {
        if (msg == null) {
            return;
        }
        if (checkActivityValid()) {
            // getSendFailureText falls back to a common failure text for unknown codes and empty
            // resources.
            if (getSendFailureText(msg.resultCode) == null) {
                return;
            }
            Logger2.info(this,"[ouyangyj] ChatEmotionComponent onCurrentChatSendMessageFeedbackTips send message failed! [reason=" + msg.resultCode + "]", new Object[0]);
            // Nothing below runs without the core, so no tip is shown in that case either.
            if (chatInputCore != null) {
                // The input text still holds the last sent title from sendMessage. The generic branch
                // below puts it back into the input box.
                String cacheInputText = chatInputCore.getInputText();
                // Code 12 drops the cached text and sets msg send state 1, so nothing is restored to
                // the box.
                if (msg.resultCode == 12) {
                    chatInputCore.setInputText(null);
                    chatInputCore.setMsgSendState(1);
                } else if (msg.resultCode == 23) {
                    // Code 23 shows the moral-quality tip linked to the RP info page, then drops
                    // the input text and sets state 0; without the controller only the state
                    // changes.
                    if (characterValuesController != null) {
                        CommonTipInfo tipInfo = new CommonTipInfo();
                        tipInfo.isShow = true;
                        tipInfo.content = getSendFailureText(msg.resultCode);
                        tipInfo.url = LinkUriProvider.RP_INFO_URL;
                        tipInfo.type = 3;
                        characterValuesController.showTipInfo(tipInfo);
                    }
                    chatInputCore.setInputText(null);
                    chatInputCore.setMsgSendState(0);
                } else {
                    // 24 或者 34 有附加文案时，不走通用提示。
                    if (msg.resultCode == 24) {
                        // The extra text is taken from the extras entry at key 4, read as bytes. A
                        // non-empty value is shown as the toast instead of the generic text; an
                        // empty or missing value falls through to the generic path.
                        String extraMsg = null;
                        if (msg.extras != null) {
                            extraMsg = new String(msg.extras.get(4));
                        }
                        if (extraMsg != null && !extraMsg.isEmpty()) {
                            toast(extraMsg);
                            chatInputCore.setInputText(null);
                            chatInputCore.setMsgSendState(0);
                            return;
                        }
                    } else if (msg.resultCode == 34) {
                        try {
                            String extraMsg = null;
                            if (msg.extras != null) {
                                extraMsg = new String(msg.extras.get(4));
                            }
                            if (!StringUtil.isBlank(extraMsg)) {
                                // The extra is parsed as JSON with disableSeconds and resCode. For
                                // example, resCode "1" with disableSeconds "90" becomes the
                                // two-value tip with a 90-second duration.
                                JSONObject jsonObject = new JSONObject(extraMsg);
                                String disableSecond = jsonObject.optString("disableSeconds");
                                String resCode = jsonObject.optString("resCode");
                                String failTip = getDisableTipText(resCode, disableSecond);
                                if (!StringUtil.isBlank(failTip)) {
                                    // resCode "0" goes to the moral-quality tip when the
                                    // controller exists; any other resCode with a non-blank tip is
                                    // shown as a toast.
                                    if ("0".equals(resCode) && characterValuesController != null) {
                                        CommonTipInfo tipInfo = new CommonTipInfo();
                                        tipInfo.isShow = true;
                                        tipInfo.content = failTip;
                                        tipInfo.url = LinkUriProvider.RP_INFO_URL;
                                        tipInfo.type = 3;
                                        characterValuesController.showTipInfo(tipInfo);
                                    } else {
                                        toast(failTip);
                                    }
                                    chatInputCore.setInputText(null);
                                    chatInputCore.setMsgSendState(0);
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // A parse failure or a blank tip falls through to the generic path
                            // below.
                            Log.e(TAG, "Empty Catch on onCurrentChatSendMessageFeedbackTips", e);
                        }
                    }

                    String toastTip = getSendFailureText(msg.resultCode);
                    // The generic path sets msg send state 0, so a later onResume or showChatInput may
                    // also restore the input text.
                    chatInputCore.setMsgSendState(0);
                    // Putting the text back runs the text watcher, which sets msg send state -1
                    // right after the 0 set above.
                    if (!StringUtil.isNullOrEmpty(cacheInputText)) {
                        if (inputBox != null) {
                            inputBox.setText(cacheInputText);
                        }
                    }
                    toast(toastTip);
                }
            }
        }
    }

    /**
     * 根据发送失败码返回提示文案
     * @param resultCode 错误码
     * @return  具体显示文案
     */
    private String getSendFailureText(int resultCode) {
        // Each known code maps to a string resource; codes 13 to 16 share one text. Any code not
        // listed gets the common failure text, and an empty resource string also falls back to it.
        String returnText;
        switch (resultCode) {
            case 2:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_tid_not_found_tip);
                break;
            case 3:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_sid_not_found_tip);
                break;
            case 5:
                //全禁言
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_chan_disable_text_tip);
                break;
            case 6:
                //个人禁言
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_usr_disable_text_tip);
                break;
            case 7:
                //游客禁止发言
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_visitor_disalbe_text_tip);
                break;
            case 8:
                //游客必须超过指定时间才可以发言
                long guestWaitTime = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().guestWaitingTime * 60
                        - (java.util.concurrent.TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()) - ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().enterChannelTime);
                // Code 8 computes the remaining guest wait in seconds as guestWaitingTime × 60
                // minus the seconds since enterChannelTime. With guestWaitingTime 5 and 130 s
                // elapsed: 300 − 130 = 170. A zero enterChannelTime or a result of zero or less
                // picks the no-time text.
                if (ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().enterChannelTime == 0 || guestWaitTime <= 0) {
                    returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_access_time_limit_notime_tip);
                } else if (guestWaitTime < 60) {
                    returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_access_time_limit_second_tip, guestWaitTime);
                } else {
                    // At 60 seconds or more the wait is shown in whole minutes rounded up: 170 s
                    // gives 170 / 60 = 2 plus 1 for the 50 s left over, so 3. 120 s gives exactly
                    // 2, and under 60 s, for example 45, the second-based text is used.
                    long guestWaitTimeTemp = guestWaitTime / 60;
                    long guestWaitTimeTemp2 = (guestWaitTime % 60) > 0 ? 1 : 0;
                    returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_access_time_limit_tip, guestWaitTimeTemp2 + guestWaitTimeTemp);
                }
                break;
            case 9:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_interval_time_limit_tip);
                break;
            case 11:
                //发送计数拦截
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_text_counter_limited_tip);
                break;
            case 13:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_caht_timeout_tip_common);
                break;
            case 14:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_caht_timeout_tip_common);
                break;
            case 15:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_caht_timeout_tip_common);
                break;
            case 16:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_caht_timeout_tip_common);
                break;
            case 19:
                // Code 20 fills the length text with the channel's guestMaxLength.
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_text_max_long_limited_tip);
                break;
            case 20:
                //发送长度限制
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_text_length_limited_tip, ICoreManagerBase
                        .getChannelLinkCore().getCurrentChannelInfo().guestMaxLength);
                break;
            case 21:
                //频道级拦截上票url
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_chan_forbid_ticket_url);
                break;
            case 23:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_character_value);
                break;
            case 25:
                //渠道警察拦截
                returnText = getString(com.duowan.mobile.entlive.R.string.str_police_limited);
                break;
            case 26:
                //特权表情超限制
                returnText = getString(com.duowan.mobile.entlive.R.string.str_vip_expression_too_much_limit);
                break;
            case 27:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_ticket_too_much);
                break;
            case 28:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_specific_ticket_too_much);
                break;
            case 29:
                //频道级禁止上票
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_chan_forbid_ticket);
                break;
            case 30:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_chan_forbid_url);
                break;
            case 31:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_normal_text_interval_limited_tip);
                break;
            case 32:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_manager_text_interval_limited_tip);
                break;
            default:
                returnText = getString(com.duowan.mobile.entlive.R.string.str_chat_failed_common);
                break;
        }
        return TextUtils.isEmpty(returnText) ? getString(com.duowan.mobile.entlive.R.string.str_chat_failed_common) : returnText;
    }

    /**
     * 品德值等级提示
     * @return 提示
     */
    private String getDisableTipText(String code, String seconds) {
        // Maps the moral-quality resCode to a tip: "0" and "4" get fixed texts, "2" and "3" share
        // one, and "1" adds a duration. Any other code returns null, which the caller treats as
        // blank.
        String content = null;
        switch (code) {
            case "0":
                content = getString(com.duowan.mobile.entlive.R.string.str_chat_character_value);
                break;
            case "1":
                // disableSeconds is turned into milliseconds for formatDuration, so "90" becomes
                // 90000 ms. A non-numeric value falls back to the same text with an empty
                // duration.
                try {
                    content = getString(com.duowan.mobile.entlive.R.string.str_chat_character_two_value, TimeUtils.formatDuration(Integer.valueOf(seconds) * 1000L));
                } catch (Exception e) {
                    content = getString(com.duowan.mobile.entlive.R.string.str_chat_character_two_value, "");
                }
                break;
            case "2":
            case "3":
                content = getString(com.duowan.mobile.entlive.R.string.str_chat_character_three_value);
                break;
            case "4":
                content = getString(com.duowan.mobile.entlive.R.string.str_chat_character_four_value);
                break;
            default:
                break;
        }
        return content;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelMessage(SessOnText chatMessageInfo) {
        if (!checkActivityValid()) {
            Logger2.info(this,"[ouyangyj] ChatEmotionComponent updateCurrentChannelMessage !checkActivityValid", new Object[0]);
            return;
        }
        // 不是自己的消息，返回
        if (chatMessageInfo == null || chatMessageInfo.textType == null
                || !LoginUtil.isLogined() || chatMessageInfo.uid != LoginUtil.getUid()) {
            // Only messages from the logged-in user with a text type go on; others, and all
            // messages while logged out, are dropped.
            return;
        }
        Logger2.info(this,"[ouyangyj] ChatEmotionComponent updateCurrentChannelMessage received self msg", new Object[0]);
        try {
            // Text types "1" and "2" each count one send in the statistics; other types are
            // ignored.
            if ((chatMessageInfo.textType.equals("1") || chatMessageInfo.textType.equals("2"))) {
                CoreFactory.getCore(IHiidoStatisticCore.class).
                        sendTimesStatistic(LoginUtil.getUid(), "51001", "0016");
            }
        } catch (Throwable throwable) {
            Logger2.info(this,"[ouyangyj] cache chatMsgInfo failed ! " + throwable, new Object[0]);
        }
    }

    //禁止频道下自己发言
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onDisableText(long topSid, long subSid, long disableUid, boolean disable) {
        // Acts only when the event names the current channel, with both ids non-zero, and the
        // logged-in user. A ban and a lift each show a toast and add a prefixed notice line to the
        // chat.
        long currentTopSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
        long currentSubSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
        long loginUid = LoginUtil.getUid();
        if (currentTopSid != 0 && currentSubSid != 0 && currentTopSid == topSid
                && currentSubSid == subSid && disableUid == loginUid) {
            if (disable) {
                //禁言
                toast(getString(com.duowan.mobile.entlive.R.string.str_tip_channel_disable_toast_text));
                chatInputCore.addNoticeMessage("通知：" + getString(com.duowan.mobile.entlive.R.string.str_tip_channel_disable_text));
            } else {
                toast(getString(com.duowan.mobile.entlive.R.string.str_tip_channel_able_toast_text));
                chatInputCore.addNoticeMessage("通知：" + getString(com.duowan.mobile.entlive.R.string.str_tip_channel_able_text));
            }
        }
    }

    //禁止频道所有发言
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onDisableAllText(long topSid, long subSid, long disableUid, boolean disable) {
        // Matches on the current top and sub channel ids only, with both non-zero; disableUid is
        // not compared, so every user in the channel gets the notice.
        long currentTopSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
        long currentSubSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
        if (currentTopSid != 0 && currentSubSid != 0 && currentTopSid == topSid
                && currentSubSid == subSid) {
            if (disable) {
                toast(getString(com.duowan.mobile.entlive.R.string.str_tip_channel_disable_all_text));
                chatInputCore.addNoticeMessage("通知：" + getString(com.duowan.mobile.entlive.R.string.str_tip_channel_disable_all_text));
            } else {
                toast(getString(com.duowan.mobile.entlive.R.string.str_tip_channel_able_all_text));
                chatInputCore.addNoticeMessage("通知：" + getString(com.duowan.mobile.entlive.R.string.str_tip_channel_able_all_text));
            }
        }
    }

    //禁止频道内个人发言
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onForbiddenUserText(long topSid, long subSid, long optUid, boolean disable, int type, long adminUid) {
        Logger2.info(this,"[onForbiddenUserText]" +
                "  mTopSid=" + topSid + ", mSubSid=" + subSid + ", mUid=" + optUid + ", mDisable=" + disable + ", mType=" + type + ", admin=" + adminUid, new Object[0]);
        //为自己时，不进行响应
        if (!LoginUtil.isLogined() || optUid != LoginUtil.getUid()) {
            // The notice is added only for a type 1 ban (disable true) of a non-zero uid in the
            // current channel with both ids non-zero.
            long currentTopSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
            long currentSubSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().subSid;
            if (currentTopSid != 0 && currentSubSid != 0 && currentTopSid == topSid && currentSubSid == subSid
                    && type == 1 && optUid != 0 && disable) {
                // A cached nickname gives the notice at once. Otherwise the ban is queued by uid
                // and user details are requested; onRequestDetailUserInfo finishes the notice.
                UserInfo userInfo = ICoreManagerBase.getUserCore().getCacheUserInfoByUid(optUid);
                if (userInfo != null) {
                    String name = userInfo.nickName;
                    ICoreManagerBase.getCore(LiveSidebarApi.class).addNoticeMessage("通知：" + name + " 被管理员禁言");
                } else {
                    // After leaveCurrentChannel or onDestroy the map is null, so such bans are no
                    // longer queued.
                    if (pendingForbiddenUsers != null) {
                        ForbiddenTextInfo info = new ForbiddenTextInfo(topSid, subSid, optUid, disable, type);
                        pendingForbiddenUsers.put(optUid, info);
                        ICoreManagerBase.getUserCore().requestDetailUserInfo(optUid, false);
                    }
                }
            }
        }
    }

    /**
     * 用户信息请求返回
     * @param userId 用户id
     * @param userInfo 返回信息 有可能为 null
     * @param success 是否成功
     * @param errorInfo 返回错误信息
     */
    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo userInfo, boolean success, CoreError errorInfo) {
        // Only successful replies for a positive uid go on, and only while bans are queued.
        if (errorInfo != null || userInfo == null || userId <= 0
                || pendingForbiddenUsers == null || pendingForbiddenUsers.size() <= 0) {
            return;
        }
        ForbiddenTextInfo info = pendingForbiddenUsers.get(userId);
        if (info != null && userInfo != null) {
            long currTopSid = ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid;
            // Only the top channel id is compared; the entry is removed whether or not the notice
            // was added, so a later reply for the same uid does nothing.
            if (currTopSid != 0 && info.topSid == currTopSid) {
                String nick = userInfo.nickName;
                ICoreManagerBase.getCore(LiveSidebarApi.class).addNoticeMessage("通知：" + nick + " 被管理员禁言");
            }
            pendingForbiddenUsers.remove(userId);
        }
    }

    /**
     * Clears queued bans and sets the map to null, and clears the external-update flag of the
     * emoticon checkbox.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        if (pendingForbiddenUsers != null) {
            pendingForbiddenUsers.clear();
            pendingForbiddenUsers = null;
        }
        normalEmoIconUpdating = false;
    }

    /**
     * Only true changes the window, to state hidden plus adjust resize; false leaves the current
     * mode. Nothing happens with an invalid activity.
     */
    private void setSoftInputMode2(boolean isResize) {
        if (checkActivityValid()) {
            if (isResize) {
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        }
    }

    /**
     * Gives the base component the UI handler this class posts to.
     */
    @Override
    protected Handler getHandler() {
        return uiHandler;
    }

    @Override
    public void onPause() {
        // In portrait the unsent text is saved as the input text. In landscape it is discarded.
        if (isPortrait()) {
            // isPortrait is false with an invalid activity, so the text is not saved then.
            if (inputBox != null && chatInputCore != null && inputBox.getText() != null && !StringUtil.isNullOrEmpty(inputBox.getText().toString())) {
                chatInputCore.setInputText(inputBox.getText().toString());
            }
        }
        if (inputBox != null) {
            if (!StringUtil.isBlank(inputBox.getText().toString())) {
                // Clearing runs the text watcher, which stores an empty draft and sets state -1;
                // the input text saved above is not touched.
                inputBox.setText("");
            }
            // The panel is closed on every pause where the box exists, whether or not it held
            // text.
            dismissComponent();
        }
        Logger2.info(this,"[ouyangyj] onPause send msg state = " + chatInputCore.getMsgSendState(), new Object[0]);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        Logger2.info(this,"onDestroy ## onChatEmotionComponentDismiss", new Object[0]);
        // The hot-words panel and the moral-quality controller are released before clients hear
        // the dismiss broadcast.
        if (hotWordsPanel != null) {
            hotWordsPanel.release();
        }
        if (characterValuesController != null) {
            characterValuesController.destroy();
            characterValuesController = null;
        }
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onChatEmotionComponentDismiss");
        // Removing pending callbacks stops posted focus or refresh runnables from running on
        // destroyed views.
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        // The shared core state is reset so the next opening starts with no input text and msg send state -1.
        if (chatInputCore != null) {
            chatInputCore.setKeyboardHeight(0);
            chatInputCore.clearCachedMessages();
            chatInputCore.setInputText(null);
            chatInputCore.setMsgSendState(-1);
            chatInputCore.requestQueryUserMoral();
        }
        // Cancels the back-press registration if one is still held, before the base class is
        // destroyed.
        unregisterBackPressed();
        super.onDestroy();
        landscape = false;
        fragmentManager = null;
        // The checkbox listener is removed so later checkbox changes no longer reach this
        // instance.
        if (normalEmoticonCheck != null) {
            normalEmoticonCheck.setOnCheckedChangeListener(null);
        }
        context = null;
        if (pendingForbiddenUsers != null) {
            pendingForbiddenUsers.clear();
            pendingForbiddenUsers = null;
        }
    }

    /**
     * Closes the panel: hides the soft keyboard, runs the close path of showChatInput and
     * broadcasts onChatEmotionComponentDismiss. Called from outside taps, tip taps, keyboard hides
     * with no panel mode, onChatPluginSwitch and onPause.
     */
    public void dismissComponent() {
        Logger2.verbose(this,"dismissComponent send broadcast onChatEmotionComponentDismiss" +
                ", msg send state = " + chatInputCore.getMsgSendState() + " | cache input msg = " + chatInputCore.getInputText(), new Object[0]);
        KeyboardUtil.hideSoftInput(getActivity(), inputBox);
        showChatInput(false);
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onChatEmotionComponentDismiss");
    }

    /**
     * Disabling the checkbox also stops both han hua listeners from relabelling the send button.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onSetHanHuaBtnEnable(boolean value) {
        if (hanHuaCheck != null) {
            hanHuaCheck.setEnabled(value);
        }
    }

    /**
     * Installs the listener that forwards each change to the core's current switch listener,
     * stores the state in the core and relabels the send button while the checkbox is enabled. It
     * replaces the listener set earlier in onCreateView.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onSetHanHuaChkStateChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        if (hanHuaCheck != null) {
            hanHuaCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (chatInputCore.getSwitchListener() != null) {
                        chatInputCore.getSwitchListener().onCheckedChanged(buttonView, isChecked);
                    }
                    chatInputCore.setHanHuaChecked(isChecked);
                    if (sendButton != null && hanHuaCheck.isEnabled()) {
                        if (isChecked) {
                            sendButton.setText("喊话");
                        } else {
                            sendButton.setText("发送");
                        }
                    }
                }
            });
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onSetNormalEmoIconCheckedChangeListener(final CompoundButton.OnCheckedChangeListener normalEmoIconListener) {
        Logger2.info(this,"ChatEmotionComponent: onSetNormalEmoIconCheckedChangeListener", new Object[0]);
        // A null listener, or no checkbox yet, keeps the current listener. The new one runs
        // updateNormalEmoticonChecked and then the given listener, no longer the core's second
        // switch listener.
        if (normalEmoIconListener == null || normalEmoticonCheck == null) {
            return;
        }
        normalEmoticonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNormalEmoticonChecked(isChecked);
                normalEmoIconListener.onCheckedChanged(buttonView, isChecked);
            }
        });
    }

    /**
     * When an external update is pending, the state is applied as given and stored. Otherwise a
     * check shows the small panel, an uncheck is reversed by re-checking the box, and the stored
     * choice is set to true. Either way the pending flag is cleared.
     */
    private void updateNormalEmoticonChecked(boolean normalEmoticonChecked) {
        Logger2.info(this,"ChatEmotionComponent: updateChkNormalEmoIconChecked", new Object[0]);
        if (normalEmoIconUpdating) {
            if (normalEmoticonChecked) {
                Logger2.info(this,"choose normal icon", new Object[0]);
                showNormalEmoticonPanel();
            } else {
                hideNormalEmoticonPanel();
            }
            this.normalEmoticonChecked = normalEmoticonChecked;
        } else {
            if (normalEmoticonChecked) {
                showNormalEmoticonPanel();
            } else {
                // Re-checking fires the listener again with true, which takes the other branch,
                // shows the small panel and leaves the stored choice true.
                normalEmoticonCheck.setChecked(true);
            }
            this.normalEmoticonChecked = true;
        }
        normalEmoIconUpdating = false;
    }

    /**
     * Shows the small emoticon panel and hides the custom frame and hot-words frame, changing each
     * only when needed.
     */
    public void showNormalEmoticonPanel() {
        if (emoticonPanel != null && emoticonPanel.getVisibility() != View.VISIBLE) {
            emoticonPanel.setVisibility(View.VISIBLE);
        }
        if (emotionFrame != null && emotionFrame.getVisibility() != View.GONE) {
            emotionFrame.setVisibility(View.GONE);
        }
        if (hotWordsFrame != null && hotWordsFrame.getVisibility() != View.GONE) {
            hotWordsFrame.setVisibility(View.GONE);
        }
        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }
    }

    /**
     * Shows the custom frame and refreshes its fragment from the provider, hides the small panel
     * and hot-words frame, and keeps focus on the box.
     */
    public void hideNormalEmoticonPanel() {
        if (emoticonPanel != null && emoticonPanel.getVisibility() != View.GONE) {
            emoticonPanel.setVisibility(View.GONE);
        }
        if (emotionFrame != null) {
            emotionFrame.setVisibility(View.VISIBLE);
            updateCustomEmotionFragment();
        }
        if (hotWordsFrame != null && hotWordsFrame.getVisibility() != View.GONE) {
            hotWordsFrame.setVisibility(View.GONE);
        }
        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }
    }

    /**
     * 设置表情面板选择
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onSetNormalEmotionIconChecked(boolean checked) {
        Logger2.info(this,"onSetNormalEmotionIconChecked " + checked, new Object[0]);
        // The flag is set before setChecked. If the checkbox already has that state, no listener
        // fires and the flag stays set until the next change, which is then treated as external.
        normalEmoIconUpdating = true;
        if (normalEmoticonCheck != null) {
            normalEmoticonCheck.setChecked(checked);
        }
    }

    /**
     * Rebuilds the custom view and fragment from the current providers.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onSetNobleIconEntranceCallBack() {
        Logger2.info(this,"[onSetNobleIconEntranceCallBack]", new Object[0]);
        initCustomEmotionEntrance();
    }

    /**
     * The fragment comes from the core's fragment provider, not from the argument.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void setEmotionShownLayoutFragment(Fragment fragment) {
        updateCustomEmotionFragment();
    }

    //追加内容到输入框
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onAppendTextToInput(String content) {
        Logger2.info(this,"ChatEmotionComponent: 业务方添加内容", new Object[0]);
        // Blank content is ignored. Otherwise it is added to the end of the current text and the
        // cursor moved to the end; the text watcher runs as for any edit.
        if (inputBox != null && !StringUtil.isBlank(content)) {
            String oldMsg = inputBox.getText().toString();
            String newMsg = oldMsg + content;
            inputBox.setText(newMsg);
            inputBox.setSelection(inputBox.length());
        }
    }

    //竖屏时设置输入框内容
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onSetTextToInput(String content) {
        // Acts only with a valid activity in portrait; the watcher then runs for the new text.
        if (!checkActivityValid()) {
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT && inputBox != null) {
            inputBox.setText(content);
        }
    }

    /**
     * Builds a notice with uid 0 for the given top channel and appends it to the channel messages.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onRealNameCertificate(ChannelLoginUserPowerInfo userPowerInfo) {
        NoticeMessage noticeMsg = new NoticeMessage();
        noticeMsg.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
        noticeMsg.uid = 0L;
        noticeMsg.sid = userPowerInfo.topSid;
        noticeMsg.text = "YY安全提示：管理员用户需要绑定手机号，请访问YY安全中心进行手机绑定操作！";
        int length = noticeMsg.text.length();
        SpannableStringBuilder ssb = new SpannableStringBuilder(noticeMsg.text);
        // Spans are placed from the end of the text: the first color up to length − 7, an
        // underlined clickable link in the second color from length − 7 to length − 3, and the
        // first color again for the last three characters. For a 40-character text that is 0–33,
        // 33–37 and 37–40.
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#bae05d")), 0, length - 7, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new UnderlineSpan(), length - 7, length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toBindPhoneNumberActivity(getActivity(), false);
            }
        }, length - 7, length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#7bf0d6")), length - 7, length - 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(Color.parseColor("#bae05d")), length - 3, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        noticeMsg.spannable = ssb;
        ICoreManagerBase.getChannelLinkCore().appendChannelMessage(noticeMsg);
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onDeleteInputMsg() {
        if (inputBox != null) {
            // Only a key-down DEL is sent to the box, which removes one character or span before
            // the cursor, as a single press does.
            KeyEvent eventDown = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputBox.onKeyDown(KeyEvent.KEYCODE_DEL, eventDown);
        }
    }

    /**
     * Passes the notice to the moral-quality controller when the activity is valid.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onTypeCViolationNotice(String noticeInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this,"[onMoralQualityNotice] noticeInfo=" + noticeInfo, new Object[0]);
        }
        if (!checkActivityValid()) {
            return;
        }
        int orientation = getResources().getConfiguration().orientation;
        // The notice is shown only in portrait and only while shouldShowMoralNoticeToast allows it.
        if (orientation == Configuration.ORIENTATION_PORTRAIT && characterValuesController != null && ICoreManagerBase.getCore(LiveSidebarApi.class).shouldShowMoralNoticeToast()) {
            characterValuesController.onMoralQualityNotice(noticeInfo);
        }
    }

    /**
     * Returns false with an invalid activity as well as in landscape.
     */
    private boolean isPortrait() {
        if (checkActivityValid()) {
            int orientation = getResources().getConfiguration().orientation;
            return orientation == Configuration.ORIENTATION_PORTRAIT;
        } else {
            return false;
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onGetSpeechList(List<PanelEntry> tagList) {
        // A null summary view or an empty list keeps the current labels.
        if (hotWordsSummary == null || CollectionUtil.isEmpty(tagList)) {
            return;
        }
        hotWordsSummary.clear();
        List<LabelItem> list = new ArrayList<>();
        // Every word of every entry becomes a label carrying its entry's id, in order; two entries
        // with 2 and 3 words give 5 labels. Entries without words add nothing, and if none give
        // labels the summary stays cleared.
        for (PanelEntry tag : tagList) {
            for (int i = 0; i < tag.words.size(); i++) {
                LabelItem labelItem = new LabelItem(tag.words.get(i));
                labelItem.id = tag.id;
                labelItem.color = getResources().getColor(R.color.live_common_color_1);
                list.add(labelItem);
            }
        }
        if (!list.isEmpty()) {
            hotWordsSummary.setLabels(list);
        }
    }
}
