/*
 * Runs a bottom-anchored, transparent chat input dialog with an input box, a built-in emoticon
 * panel, a custom emoticon fragment area and hot-word labels. Typed text, labels, hot words and
 * emoticon picks all go through sendMessage. sendMessage applies channel mute rules and a
 * two-second rate limit, then sendChatMessage runs the local word and URL checks and sends what
 * liveSidebarApi.applyFilter returns. The flags showEmoticon and showHotWords decide which bottom
 * panel updateLayoutState shows and whether a keyboard close dismisses the popup. Unsent text is
 * carried between onPause and onResume through liveSidebarApi's input text and msgSendState.
 * @CoreEvent methods let outside clients change the checkboxes, the input text and the custom
 * fragment while the popup is open.
 */
package com.yy.mobile.ui.chatemotion;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.liveapi.forbidden.PanelEntry;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.richtext.RichTextChecker;
import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.richtext.RichTextFilter;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.RichTextSpans;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.IPopupComponent;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.chatemotion.uicore.LiveFilterCore;
import com.yy.mobile.ui.utils.SoftKeyboardMonitor;
import com.yy.mobile.ui.widget.emoticons.EmoticonPanel;
import com.yy.mobile.ui.widget.labelView.LabelView;
import com.yy.mobile.ui.widget.labelView.LabelItem;
import com.yy.mobile.util.DensityUtils;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.YLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.MsgValidator;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.UserInfo;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Dialog-style chat input popup: an input box with a normal emoticon panel, a custom emoticon
 * fragment and hot words. Messages pass local checks before LiveSidebarApi.applyFilter, and the
 * draft survives through the input text and msgSendState kept in LiveSidebarApi.
 */
public class ChatEmotionPopupComponent extends BasePopupComponent implements View.OnClickListener, IPopupComponent {


    private static final String CONTENT_CACHE_KEY = "chat_emotion_content_cache";

    /* Panel View*/
    private View rootView;
    /**
     * Root container. rootClickListener is attached here, so a tap that no child consumes saves
     * the draft and dismisses the popup.
     */
    private RelativeLayout imeRootContainer;
    private LinearLayout emotionContainer;

    private LinearLayout hotWordsSummaryContainer;

    /**
     * Single-row label strip filled by onGetSpeechList. Clicking a label sends its text at once,
     * without going through the input box.
     */
    private LabelView hotWordsSummary;

    /**
     * btnEmoticon and btnKeyboard are shown one at a time. btnEmoticon is visible in keyboard mode
     * and btnKeyboard while the emoticon panel is up. onHotWordsBtnClick reads which one is
     * visible to choose the mode it returns to.
     */
    private Button btnEmoticon;

    private Button btnKeyboard;

    /**
     * The selected state of this button is the toggle source for showHotWords in
     * onHotWordsBtnClick, so it must be kept in step with that flag.
     */
    private ImageView btnHotWords;

    /**
     * The checked state is mirrored into liveSidebarApi.setHanHuaChecked and, while the box is
     * enabled, switches the send button between its two labels.
     */
    private CheckBox chkHanhua;

    private EditText inputBox;
    private Button btnSend;
    /**
     * Host view for the custom emoticon fragment, which updateNobleIconFragment adds here under
     * nobleFragmentTag.
     */
    private FrameLayout emotionFrame;
    /**
     * Container handed to HotWordsController. Its visibility follows showHotWords in
     * updateLayoutState.
     */
    private FrameLayout hotWordsFrame;

    private View emoticonLayout;

    /**
     * 自定义 表情 & 常规表情 的切换区域
     */
    private RelativeLayout emotionLayout;

    /**
     * 自定义 表情的 切换区域
     */
    private RelativeLayout emotionSelectLayout;

    /**
     * Its bottomMargin is 15dp in landscape while the keyboard is open. Every other path sets it
     * back to 0.
     */
    private RelativeLayout inputContainer;
    /**
     * 常规表情的 切换按钮
     */
    private CheckBox normalEmoticonCheck;

    /**
     * context
     */
    private Context activityContext;

    /* 常规表情*/
    private EmoticonPanel emoticonPanel;
    /* 热词控制器*/
    private HotWordsController hotWordsController;
    /**
     * Shared state holder read and written throughout: draft and input text, msgSendState, hanhua
     * state, keyboard height, last send time, and the view, fragment and filter providers.
     */
    private LiveSidebarApi liveSidebarApi;
    private IChannelLinkCore channelCore;

    private SoftKeyboardMonitor softKeyboardMonitor;


    /**
     * Tag used both to add the custom emoticon fragment and to find the previous one again, so
     * replacing it depends on this value staying the same.
     */
    private String nobleFragmentTag = "noble_icon_popup_component_tag";
    private RelativeLayout characterValuesLayout;


    /* 是否显示表情面板 / 热词面板*/
    private boolean showEmoticon = false;
    /**
     * Together with showEmoticon this says which bottom panel is open. Each handler that sets one
     * of them true clears the other. When both are false, a keyboard close dismisses the whole
     * popup.
     */
    private boolean showHotWords = false;

    private MoralQualityTipController moralQualityTipController;

    // record the auto operation or user change CheckState
    private boolean customEmoticonChanged = false;
    // 切换之前 普通表情 与 自定义表情的 切换Button 状态
    private boolean normalEmoticonChecked = true;

    public static ChatEmotionPopupComponent newInstance() {
        return new ChatEmotionPopupComponent();
    }

    /**
     * Caches the activity and the core references that onCreateView and the send path use. It
     * therefore has to run before any view is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        YLog.info(this, "ChatEmotionComponent onCreate");
        activityContext = getActivity();
        channelCore = ICoreManagerBase.getChannelLinkCore();
        liveSidebarApi = ICoreManagerBase.getCore(LiveSidebarApi.class);
        // setStyle only takes effect before the dialog is created, which is why it is called here
        // and not in onCreateDialog.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);

        // Resize mode makes the keyboard shrink the layout instead of panning it, which the
        // SoftKeyboardMonitor height callbacks rely on.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        YLog.info(this, "ChatEmotionComponent onCreateView");
        /* 初始化Root视图*/
        rootView = inflater.inflate(R.layout.fragment_chat_emotion_popup_component, container, false);
        // getDialog() is null when the fragment is not shown as a dialog, so outside-touch
        // cancelling is only set when a dialog exists.
        if (getDialog() != null) {
            getDialog().setCanceledOnTouchOutside(true);
        }

        imeRootContainer = (RelativeLayout) rootView.findViewById(R.id.ime_root_container);
        imeRootContainer.setOnClickListener(rootClickListener);

        emotionContainer = (LinearLayout) imeRootContainer.findViewById(R.id.ll_im_emotion_container);
        hotWordsSummaryContainer = (LinearLayout) emotionContainer.findViewById(R.id.hot_words_summary_container);
        hotWordsSummary = (LabelView) rootView.findViewById(R.id.hot_words_summary);
        hotWordsSummary.setLimitRows(1);
        // After sending, reports the label's type, its 1-based position and its URL-encoded text.
        // For example, the third label (index 2) reports key2 as "3".
        hotWordsSummary.setOnLabelClickListener(new LabelView.OnLabelClickListener() {
            @Override
            public void onLabelClick(LabelItem item, int index) {
                sendMessage(item.text);
                Property property = new Property();
                property.putString("key1", String.valueOf(item.type));
                property.putString("key2", String.valueOf(index + 1));
                property.putString("key3", URLEncoder.encode(item.text));
                CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51037", "0001", property);
            }
        });
        btnEmoticon = (Button) emotionContainer.findViewById(R.id.btn_emoticon);
        btnKeyboard = (Button) emotionContainer.findViewById(R.id.btn_keyboard);
        chkHanhua = (CheckBox) emotionContainer.findViewById(R.id.chk_hanhua);
        btnSend = (Button) emotionContainer.findViewById(R.id.btn_send);
        inputBox = (EditText) emotionContainer.findViewById(R.id.input_box);
        // Returning false leaves the long click unconsumed, so the EditText's own long-click
        // handling still runs.
        inputBox.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return false;
            }
        });
        inputBox.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Rich-text rendering needs a live activity, so edits made while it is
                    // finishing are left unrendered.
                    if (!isActivityAlive())
                        return;
                    // Old emoticon spans are removed first so that reapplying rich text on every
                    // edit does not stack duplicate spans over the same characters.
                    RichTextSpans.EmoticonSpan[] gifSpans = s.getSpans(0, s.length(), RichTextSpans.EmoticonSpan.class);
                    for (RichTextSpans.EmoticonSpan span : gifSpans) {
                        s.removeSpan(span);
                    }
                    // The features supplied by liveSidebarApi win. Otherwise the local features
                    // list, which holds only EMOTICON, is used.
                    if (null != liveSidebarApi.getFeatures()) {
                        RichTextManager.getInstance().apply(getActivity(), s, liveSidebarApi.getFeatures());
                    } else {
                        RichTextManager.getInstance().apply(getActivity(), s, features);
                    }
                    String msg = s.toString().trim();
                    if (btnSend != null) {
                        // Send is enabled only for non-blank text: "   " trims to "" and disables
                        // the button, while " a " enables it.
                        if (StringUtil.isNullOrEmpty(msg)) {
                            btnSend.setEnabled(false);
                            btnSend.setBackgroundResource(com.garvato.liveapi.R.drawable.bg_chat_input);
                            btnSend.setTextColor(activityContext.getResources().getColor(R.color.common_color_9));
                        } else {
                            btnSend.setEnabled(true);
                            btnSend.setBackgroundResource(com.garvato.liveapi.R.drawable.btn_yellow_selector_corner_90);
                            btnSend.setTextColor((activityContext.getResources().getColor(R.color.txt_color_unfollow)));
                        }
                    }
                    if (liveSidebarApi != null) {
                        // Every edit pushes the trimmed text out through setDraftText.
                        liveSidebarApi.setDraftText(msg);
                    }
                } catch (Throwable e) {
                    YLog.error(this, "[afterTextChanged] throwable = " + e);
                }
            }
        });

        // Touching the box switches back to keyboard mode: both flags are cleared, both panels and
        // the emotion layout are hidden, btnEmoticon is shown and the soft keyboard is requested.
        inputBox.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                showEmoticon = false;
                showHotWords = false;
                btnHotWords.setSelected(showHotWords);
                if (emoticonPanel != null) {
                    if (emoticonPanel.getVisibility() != View.GONE)
                        emoticonPanel.setVisibility(View.GONE);
                }

                if (hotWordsController != null) {
                    if (hotWordsController.getVisibility() != View.GONE)
                        hotWordsController.setVisibility(View.GONE);
                }


                if (btnEmoticon != null) {
                    if (btnEmoticon.getVisibility() != View.VISIBLE) {
                        btnEmoticon.setVisibility(View.VISIBLE);
                    }
                }


                if (btnKeyboard != null) {
                    if (btnKeyboard.getVisibility() != View.GONE) {
                        btnKeyboard.setVisibility(View.GONE);

                    }
                }

                if (emotionLayout != null) {
                    if (View.GONE != emotionLayout.getVisibility()) {
                        emotionLayout.setVisibility(View.GONE);
                    }
                }

                if (hotWordsFrame != null) {
                    if (View.GONE != hotWordsFrame.getVisibility()) {
                        hotWordsFrame.setVisibility(View.GONE);
                    }
                }

                if (isActivityAlive() && inputBox != null) {
                    // 键盘弹起的情况下切换需要自动重新显示键盘
                    KeyboardUtil.showSoftInput(getActivity(), inputBox);
                }


                // Returning false lets the EditText still process the touch, for example cursor
                // placement.
                return false;
            }
        });
        emotionFrame = (FrameLayout) emotionContainer.findViewById(R.id.emotion_frame);
        hotWordsFrame = (FrameLayout) rootView.findViewById(R.id.hot_words_frame);
        emoticonLayout = emotionContainer.findViewById(com.garvato.liveapi.R.id.emoticon_layout);
        inputContainer = (RelativeLayout) emotionContainer.findViewById(R.id.rl_input_container);
        emotionLayout = (RelativeLayout) emotionContainer.findViewById(R.id.emotion_layout);
        // 未展示图文面板之前需隐藏
        emotionLayout.setVisibility(View.GONE);
        emotionSelectLayout = (RelativeLayout) emotionContainer.findViewById(R.id.rl_emotion_select_layout);
        // Setting a listener makes the area clickable, so taps on it are consumed here and do not
        // fall through to imeRootContainer, which would dismiss the popup.
        emotionSelectLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        normalEmoticonCheck = (CheckBox) emotionContainer.findViewById(R.id.normal_emoticon);
        btnEmoticon.setOnClickListener(this);
        btnKeyboard.setOnClickListener(this);
        chkHanhua.setEnabled(liveSidebarApi.isSwitchEnabled());
        // This listener is replaced at the end of onCreateView by
        // onSetHanHuaChkStateChangeListener, which looks the switch listener up on each change.
        if (liveSidebarApi.getSwitchListener() != null) {
            chkHanhua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    liveSidebarApi.getSwitchListener().onCheckedChanged(buttonView, isChecked);
                    liveSidebarApi.setHanHuaChecked(isChecked);
                    if (btnSend != null && chkHanhua.isEnabled()) {
                        if (isChecked)
                            btnSend.setText("喊话");
                        else
                            btnSend.setText("发送");
                    }

                }
            });
        }

        // Restoring the saved state after a listener is attached lets a change fire it, which
        // updates the send label. If the saved state equals the current one, no callback runs and
        // the label stays as inflated.
        chkHanhua.setChecked(liveSidebarApi.isHanHuaChecked());
        btnSend.setOnClickListener(this);

        // Every change goes through updateNormalEmoticonChecked, which may force the box back to
        // checked (see that method).
        normalEmoticonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateNormalEmoticonChecked(isChecked);
                if (liveSidebarApi.getSecondSwitchListener() != null) {
                    YLog.info(this, "ChatEmotionComponent: init set custom listener for normal icon check box");
                    liveSidebarApi.getSecondSwitchListener().onCheckedChanged(buttonView, isChecked);
                }
            }
        });

        /**
         * 初始化软键盘监控
         * */
        softKeyboardMonitor = new SoftKeyboardMonitor(emotionContainer.getRootView());
        // Watches the root view's height to infer the keyboard. The height is pushed to
        // liveSidebarApi before the alive check, so the stored value stays current even while the
        // activity is finishing.
        softKeyboardMonitor.setListener(new SoftKeyboardMonitor.SoftKeyboardListener() {
            @Override
            public void onSoftKeyboardOpened(int keyboardHeightInPx) {
                liveSidebarApi.setKeyboardHeight(keyboardHeightInPx);
                if (!isActivityAlive()) return;
                YLog.info(this, "ChatEmotionComponent: SoftKeyBoard Opened");
                if (inputContainer != null && isActivityAlive()) {
                    try {
                        // Landscape keeps a 15dp gap between the input row and the keyboard.
                        // Portrait uses no gap.
                        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
                            LinearLayout.LayoutParams inputContainerParams = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                            inputContainerParams.bottomMargin = DensityUtils.dip2px(activityContext, 15.0f);
                            inputContainer.setLayoutParams(inputContainerParams);
                        } else {
                            LinearLayout.LayoutParams inputContainerParams = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                            inputContainerParams.bottomMargin = DensityUtils.dip2px(activityContext, 0.0f);
                            inputContainer.setLayoutParams(inputContainerParams);
                        }
                    } catch (Exception e) {
                        Log.e("ChatEmotionPopupCmpnt", "Empty Catch on onSoftKeyboardOpened", e);
                    }
                }
                if (inputBox != null) {
                    inputBox.setFocusableInTouchMode(true);
                    inputBox.requestFocus();
                }

                if (!YLog.isLogLevelAboveDebug()) {
                    YLog.debug(this, "ChatEmotionComponent: SoftKeyBoard Opened, input container reLayout finished");
                }
            }

            // With no panel open, a keyboard close means typing has ended, so the popup dismisses
            // itself. An open emoticon or hot-word panel keeps it up.
            @Override
            public void onSoftKeyboardClosed() {
                liveSidebarApi.setKeyboardHeight(0);
                if (!isActivityAlive()) return;
                YLog.info(this, "ChatEmotionComponent: SoftKeyBoard Closed");
                if (inputContainer != null && isActivityAlive()) {
                    try {
                        LinearLayout.LayoutParams inputContainerParams = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                        inputContainerParams.bottomMargin = DensityUtils.dip2px(activityContext, 0.0f);
                        inputContainer.setLayoutParams(inputContainerParams);
                    } catch (Exception e) {
                        Log.e("ChatEmotionPopupCmpnt", "Empty Catch on onSoftKeyboardClosed", e);
                    }
                }

                // 表情或热词面板显示的情况下不应该隐藏该面板；
                if (!showEmoticon && !showHotWords) {
                    dismissComponent();
                }

                if (!YLog.isLogLevelAboveDebug()) {
                    YLog.debug(this, "ChatEmotionComponent: SoftKeyBoard Closed, input container reLayout finished");
                }
            }

        });


        // Toggles the hot-word panel, then reports the channel's topSid and the channel uid to the
        // statistic core.
        btnHotWords = (ImageView) rootView.findViewById(R.id.btn_hot_words);
        btnHotWords.setSelected(false);
        btnHotWords.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHotWordsBtnClick();

                Property property = new Property();
                property.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid));
                property.putString("key3", String.valueOf(ICoreManagerBase.getChannelLinkCore().getUid()));
                CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51012", "0001", property);
            }
        });
        // Order matters here: the custom emoticon entrance also refreshes the custom fragment, the
        // noble tip fragment is placed next, and then the hanhua listener replaces the one set
        // above.
        initCustomEmotionEntrance();
        initNobleIconTip();
        onSetHanHuaChkStateChangeListener(liveSidebarApi.getSwitchListener());

        characterValuesLayout = (RelativeLayout) rootView.findViewById(R.id.rl_character_values_layout);
        moralQualityTipController = new MoralQualityTipController(getActivity(), characterValuesLayout);
        moralQualityTipController.attach(getActivity());
        moralQualityTipController.setup(null, characterValuesLayout);
        // Tapping the moral-quality tip closes the popup.
        moralQualityTipController.setTipListener(new MoralQualityTipController.TipClickListener() {
            @Override
            public void onTipClick() {
                dismissComponent();
            }
        });
        return rootView;
    }

    /**
     * Builds a title-less, transparent, undimmed dialog pinned to the bottom edge, full screen in
     * landscape. requestWindowFeature must run before the dialog's content is set, which
     * DialogFragment does after this method returns.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (!YLog.isLogLevelAboveDebug()) {
            YLog.debug(this, "ChatEmotionComponent onCreateDialog");
        }
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        if (Configuration.ORIENTATION_LANDSCAPE == getResources().getConfiguration().orientation) {
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Same soft input mode as the activity, applied to the dialog's own window so the keyboard
        // resizes the popup.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!YLog.isLogLevelAboveDebug()) {
            YLog.debug(this, "ChatEmotionComponent onResume");
        }

        // Refocuses the input and may restore the saved text, then asks liveSidebarApi for the
        // quick-speech entries.
        showInputOnResume();
        if (ICoreManagerBase.getCore(LiveSidebarApi.class) != null) {
            ICoreManagerBase.getCore(LiveSidebarApi.class).requestQuickSpeech();
        }
    }

    /**
     * 显示输入框和键盘
     */
    private void showInputOnResume() {
        // Without an input box nothing is restored and the keyboard task is not posted.
        if (inputBox != null) {
            if (!YLog.isLogLevelAboveDebug()) {
                YLog.debug(this, "onResume showInput");
            }
            if (moralQualityTipController != null) {
                moralQualityTipController.onToastMoralQualityStateNotice();
            }

            // Any pending run is removed before re-posting, so repeated resumes queue only one
            // keyboard request, 30 ms later. After onDestroy the task is null and is not posted.
            if (resumeShowInputTask != null) {
                getHandler().removeCallbacks(resumeShowInputTask);
                getHandler().postDelayed(resumeShowInputTask, 30);
            }
            if (liveSidebarApi != null) {
                // The draft is put back only while getMsgSendState is 0 or -1. A successful send sets
                // 3, so the sent text is not restored. A pause with changed text, or a tap
                // outside, sets -1 and keeps the draft.
                if (!StringUtil.isBlank(liveSidebarApi.getInputText())
                        && (liveSidebarApi.getMsgSendState() == 0
                        || liveSidebarApi.getMsgSendState() == -1)) {
                    inputBox.setText(liveSidebarApi.getInputText());
                }
            }
        }
    }


    /**
     * 初始化自定义表情入口
     */
    public void initCustomEmotionEntrance() {
        // The provider's view is detached from any previous parent before being added, because a
        // View with a parent cannot be added again. The layout is cleared first, so repeated calls
        // from onSetNobleIconEntranceCallBack do not stack copies.
        if (null != liveSidebarApi) {
            LiveSidebarApi.ViewProvider callBack = liveSidebarApi.getViewProvider();
            if (callBack != null) {
                YLog.info(this, "[initCustomEmotionEntrace] callBack = " + callBack);
                View view = callBack.getView();
                if (view != null && emotionSelectLayout != null) {
                    if (view.getParent() != null) {
                        ((ViewGroup) view.getParent()).removeView(view);
                    }
                    emotionSelectLayout.removeAllViews();
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    emotionSelectLayout.addView(view, params);

                }
            }
        }

        // Runs whether or not a view provider exists, so the custom fragment is refreshed on each
        // call.
        updateNobleIconFragment();
    }

    @CoreEvent(client = IChatEmotionClient.class)
    public void onSetNobleIconPanelCallBack() {
        updateNobleIconFragment();
    }

    /**
     * Finds the previously added fragment by tag and uses it unless the fragment provider returns
     * another one. The old one is removed only if it differs. The chosen one is then attached,
     * added or shown depending on its state. For example, the same instance that is already added
     * but hidden only gets show(). A new instance removes the old and is added into emotion_frame.
     */
    private void updateNobleIconFragment() {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        /**
         *  移除已经添加的旧Fragment
         */
        Fragment old = fragmentManager.findFragmentByTag(nobleFragmentTag);

        Fragment fragment = old;
        if (liveSidebarApi.getFragmentProvider() != null) {
            fragment = liveSidebarApi.getFragmentProvider().getFragment();
        }
        if (old != null && old != fragment)
            transaction.remove(old);

        if (null != fragment) {
            try {
                YLog.info(this, "[ouyangyj] custom emoicon fragment is not null");
                /**
                 *  Fragment 之前的状态判断，执行添加或者显示操作
                 */
                if (fragment.isDetached()) {
                    transaction.attach(fragment);
                } else if (!fragment.isAdded()) {
                    // 未添加该fragment
                    transaction.add(R.id.emotion_frame, fragment, nobleFragmentTag);
                } else {
                    if (fragment.isHidden()) {
                        transaction.show(fragment);
                    }
                }
            } catch (Throwable error) {
                if (!YLog.isLogLevelAboveDebug()) {
                    YLog.debug(this, "updateNobleIconFragment error! " + error);
                }
            }

        } else {
            YLog.info(this, "[ouyangyj] custom emoicon fragment is null");
        }

        // Committing with state loss allowed lets this run from core events after the state has
        // been saved without throwing, at the cost of losing the change if the state is restored.
        transaction.commitAllowingStateLoss();
    }

    /**
     * 初始化贵族提示
     */
    public void initNobleIconTip() {
        // replace swaps out whatever sits in fl_noble_tip, so calling this again does not stack
        // tip fragments.
        if (liveSidebarApi.getContentProvider() != null) {
            Fragment fragment = liveSidebarApi.getContentProvider().getContentFragment();
            if (fragment != null) {
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.fl_noble_tip, fragment, "emotion_frame_noble_icon_tip_fragment")
                        .commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == btnEmoticon) {
            onEmotionBtnClick();
        } else if (v == btnKeyboard) {
            onKeyboardBtnClick();
        } else if (v == btnSend) {
            // Sends the box text untrimmed. Blank text is rejected later, in sendChatMessage.
            sendMessage(inputBox.getText().toString());
            CoreFactory.getCore(IHiidoStatisticCore.class).reportEventSimple(LoginUtil.getUid(),
                    "51001", "0015");
        }
    }

    /**
     * Switches to the emoticon panel. The margin goes back to 0 because the keyboard is being
     * hidden, and showEmoticon being true is what keeps onSoftKeyboardClosed from dismissing the
     * popup.
     */
    public void onEmotionBtnClick() {
        YLog.info(this, "onEmotionBtnClick");
        if (inputContainer != null && isActivityAlive()) {
            try {
                LinearLayout.LayoutParams inputContainerParams = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                inputContainerParams.bottomMargin = DensityUtils.dip2px(activityContext, 0.0f);
                inputContainer.setLayoutParams(inputContainerParams);
            } catch (Exception e) {
                Log.e("ChatEmotionPopupCmpnt", "Empty Catch on onEmotionBtnClick", e);
            }
        }
        KeyboardUtil.hideSoftInput(getActivity(), inputBox);
        showEmoticon = true;
        showHotWords = false;
        updateLayoutState();
    }

    /**
     * 更新图文混排面板的显示状态
     */
    private void updateLayoutState() {
        // 更新emotion_layout显隐性
        if (showEmoticon) {
            // Emoticon mode shows btnKeyboard and hides btnEmoticon. resetEmoticonState does the
            // reverse.
            if (btnKeyboard != null) {
                if (btnKeyboard.getVisibility() != View.VISIBLE) {
                    btnKeyboard.setVisibility(View.VISIBLE);
                }
            }
            if (btnEmoticon != null) {
                if (btnEmoticon.getVisibility() != View.GONE) {
                    btnEmoticon.setVisibility(View.GONE);
                }
            }
            // The panel is built on first use. If the activity is not alive it stays null, and the
            // null checks below tolerate that.
            if (emoticonPanel == null) {
                initEmoticonPanel();
            }

            /**
             *  通过图文混排切换按钮的状态显示当前自定义表情 OR 常规表情
             */
            if (normalEmoticonCheck != null) {
                // Reapplies the remembered choice. If this changes the box, its listener runs
                // updateNormalEmoticonChecked as well.
                normalEmoticonCheck.setChecked(normalEmoticonChecked);
                if (normalEmoticonChecked) {
                    showNormalEmoticon();
                } else {
                    if (!YLog.isLogLevelAboveDebug()) {
                        YLog.debug(this, "hideImeInfo");
                    }
                    showCustomEmoticon();
                }
            }

        }
        if (showHotWords) {
            if (hotWordsController == null) {
                initHotWords();
            }
        }

        // Visibility table: the built-in panel shows only for showEmoticon with normal checked,
        // and the custom frame only for showEmoticon with normal unchecked.
        if (emoticonPanel != null) {
            emoticonPanel.setVisibility(showEmoticon && normalEmoticonChecked ? View.VISIBLE : View.GONE);
        }
        if (emotionFrame != null) {
            emotionFrame.setVisibility(showEmoticon && !normalEmoticonChecked ? View.VISIBLE : View.GONE);
        }
        if (emotionLayout != null) {
            emotionLayout.setVisibility(showEmoticon ? View.VISIBLE : View.GONE);
        }
        if (hotWordsFrame != null) {
            hotWordsFrame.setVisibility(showEmoticon ? View.VISIBLE : View.GONE);
        }
        if (hotWordsController != null) {
            hotWordsController.setVisibility(showHotWords ? View.VISIBLE : View.GONE);
        }
        // This second assignment is the one that holds, so hotWordsFrame ends up visible only when
        // showHotWords is true. For example, showEmoticon true and showHotWords false leaves it
        // GONE.
        if (hotWordsFrame != null) {
            hotWordsFrame.setVisibility(showHotWords ? View.VISIBLE : View.GONE);
        }
        btnHotWords.setSelected(showHotWords);
        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }

    }

    /**
     * Selecting an emoticon sends the box's whole current text through sendMessage. The selected
     * key is not passed on.
     */
    private void initEmoticonPanel() {
        if (!isActivityAlive()) return;
        emoticonPanel = new EmoticonPanel(getActivity(), rootView.findViewById(com.garvato.liveapi.R.id.emoticon_layout), new EmoticonPanel.EmoticonListener() {
            @Override
            public void onEmoticonSelected(String emotionKey) {
                if (inputBox == null)
                    return;
                String srcMsg = inputBox.getText().toString();
                sendMessage(srcMsg);
            }
        }, inputBox);
    }

    private void initHotWords() {
        if (!isActivityAlive()) return;
        // Null or empty hot words are ignored. Any other word is sent directly, without touching
        // the box.
        hotWordsController = new HotWordsController(getActivity(), hotWordsFrame, new HotWordsController.HotWordClickListener() {
            @Override
            public void onHotWordClick(String word) {
                if (null != word && !word.isEmpty()) {
                    sendMessage(word);
                }

            }
        }, inputBox);
        hotWordsController.setLineMargin(12.0f);
        hotWordsController.setLabelMargin(15.0f);
        // The controller's offset is the number of labels already in the summary strip.
        hotWordsController.setOffset(hotWordsSummary.getChildCount());
        if (ICoreManagerBase.getCore(LiveSidebarApi.class) != null) {
            ICoreManagerBase.getCore(LiveSidebarApi.class).requestQuickSpeech();
        }
    }

    /**
     * Returns to typing: the keyboard is requested, both flags are cleared, and both panels are
     * reset.
     */
    public void onKeyboardBtnClick() {
        YLog.info(this, "onKeyBoardBtnClick");
        KeyboardUtil.showSoftInput(getActivity(), inputBox);
        showEmoticon = false;
        showHotWords = false;
        resetEmoticonState();
        resetHotWordsState();
    }

    /**
     * Hides btnKeyboard, the built-in panel and the emotion layout, and shows btnEmoticon.
     * emotionFrame is hidden separately by resetHotWordsState.
     */
    private void resetEmoticonState() {
        if (btnKeyboard != null) {
            if (btnKeyboard.getVisibility() != View.GONE) {
                btnKeyboard.setVisibility(View.GONE);
            }
        }
        if (btnEmoticon != null) {
            if (btnEmoticon.getVisibility() != View.VISIBLE) {
                btnEmoticon.setVisibility(View.VISIBLE);
            }
        }
        if (emoticonPanel != null) {
            if (emoticonPanel.getVisibility() != View.GONE) {
                emoticonPanel.setVisibility(View.GONE);
            }
        }
        if (emotionLayout != null) {
            if (emotionLayout.getVisibility() != View.GONE) {
                emotionLayout.setVisibility(View.GONE);
            }
        }

        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }
    }

    /**
     * Resets the input row margin like the other mode switches. The try block also catches a
     * missing inputContainer.
     */
    public void onHotWordsBtnClick() {
        if (isActivityAlive()) {
            try {
                LinearLayout.LayoutParams inputContainerParams = (LinearLayout.LayoutParams) inputContainer.getLayoutParams();
                inputContainerParams.bottomMargin = DensityUtils.dip2px(activityContext, 0.0f);
                inputContainer.setLayoutParams(inputContainerParams);
            } catch (Exception e) {
                Log.e("ChatEmotionPopupCmpnt", "Empty Catch on onHotWordsBtnClick", e);
            }
        }
        // The toggle reads the button's selected state, which updateLayoutState and the reset
        // paths keep equal to showHotWords.
        showHotWords = !btnHotWords.isSelected();
        if (showHotWords) {//展示热词
            //先收起表情/键盘区域
            showEmoticon = false;
            KeyboardUtil.hideSoftInput(getActivity(), inputBox);
        } else {
            // When closing hot words, the visible switch button shows the prior mode. A visible
            // btnKeyboard means the emoticon panel was up, so it reopens. A visible btnEmoticon
            // means keyboard mode. If neither is visible, updateLayoutState runs with both flags
            // false.
            if (btnKeyboard != null && btnKeyboard.getVisibility() == View.VISIBLE) {
                onEmotionBtnClick();
                return;
            } else if (btnEmoticon != null && btnEmoticon.getVisibility() == View.VISIBLE) {
                onKeyboardBtnClick();
                return;
            }
        }
        updateLayoutState();
    }

    /**
     * Expects showHotWords already cleared by the caller, so the button ends up unselected. It
     * also hides the custom emoticon frame.
     */
    private void resetHotWordsState() {
        btnHotWords.setSelected(showHotWords);
        if (emotionFrame != null) {
            if (emotionFrame.getVisibility() != View.GONE) {
                emotionFrame.setVisibility(View.GONE);
            }
        }

        if (hotWordsController != null) {
            if (hotWordsController.getVisibility() != View.GONE) {
                hotWordsController.setVisibility(View.GONE);
            }
        }

        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }

    }


    /**
     * Gates run in order: all-text mute (channel managers exempt), guest mute for guests, user
     * mute, then the rate limit. Muted messages are cached as the draft. The rate limit uses whole
     * seconds: 1999 ms after the last send gives 1 and is refused without caching, while 2000 ms
     * gives 2 and passes.
     */
    public void sendMessage(String message) {
        if (channelCore.getChannelInfo().disableAllText && !isChannelManager()) {
            YLog.info(this, "[sendMessage] channel is disableAllText");
            cacheInputText(message);
            showToast(getString(R.string.str_chat_chan_disable_text_tip));
            return;
        }
        if (channelCore.getChannelMemberInfo().isChannelGuest(
                channelCore.getChannelInfo().topSid, channelCore.getChannelInfo().subSid) && channelCore.getChannelInfo().disableVisitorText) {
            YLog.info(this, "[sendMessage] channel is disableVisitorText");
            cacheInputText(message);
            showToast(getString(R.string.str_chat_visitor_disalbe_text_tip));
            return;
        }
        if (channelCore.getChannelMemberInfo().disableText) {
            YLog.info(this, "[sendMessage] user is disableText");
            cacheInputText(message);
            showToast(R.string.str_chat_usr_disable_text_tip);
            return;
        }

        if ((System.currentTimeMillis() - liveSidebarApi.getLastUpdateTime()) / 1000 < 2) {
            YLog.info(this, "[sendMessage] send chat msg too fast");
            showToast(R.string.str_chat_text_counter_limited_tip);
            return;
        }
        sendChatMessage(message);
    }

    /**
     * 缓存用户的输入文本
     */
    private void cacheInputText(String message) {
        // Text is cached through setDraftText, as ChatEmotionComponent caches it, so a blocked message is not lost.
        if (null != liveSidebarApi) {
            liveSidebarApi.setDraftText(message);
        }
    }

    /**
     * Nothing happens without a network connection except a toast. Null or empty text returns
     * silently, and a sensitive-word or URL rule stops the send after its own caching and
     * feedback.
     */
    public void sendChatMessage(String message) {
        try {
            if (isNetworkAvailable()) {
                if (StringUtil.isNullOrEmpty(message)) {
                    return;
                }
                if (containsSensitiveWords(message)
                        || checkUrlForbidden(message)) {
                    return;
                }

                LiveSidebarApi.ItemState itemState = new LiveSidebarApi.ItemState();
                itemState.title = message;
                itemState.msgToSend = message;
                // msgLength is the text length. For rich text, rich-text tokens are first replaced
                // with "1" and the length is taken from the result.
                itemState.msgLength = !RichTextChecker.isRichText(message) && !RichTextFilter.containsRichText(message)
                        ? EmoticonConfig.getTextLength(message)
                        : EmoticonConfig.getTextLength(RichTextChecker.replaceRichText(message, "1"));
                itemState.selected = true;

                YLog.info(this, "[ouyangyj] ChatEmotionComponent: send message out for check");
                // The time is recorded before filtering, so even a message the filter drops starts
                // the two-second window checked in sendMessage.
                liveSidebarApi.setLastUpdateTime(System.currentTimeMillis());
                LiveSidebarApi.ItemState itemTemp = liveSidebarApi
                        .applyFilter(itemState);
                // The filtered item counts as sent by this component only with a non-empty
                // msgToSend, a positive msgLength and selected set. Anything else is treated as
                // handled elsewhere.
                if (itemTemp != null && (!StringUtil.isNullOrEmpty(itemTemp.msgToSend) && itemTemp
                        .msgLength > 0 && itemTemp.selected)) {
                    // The sent text becomes the draft and the title becomes the input text. The
                    // msgSendState set below then decides whether onResume restores it.
                    cacheInputText(itemTemp.msgToSend);
                    liveSidebarApi.sendMessage(itemTemp);
                    liveSidebarApi.sendOwnMessage(itemTemp.msgToSend);
                    // Only for message send type "3", the title is also sent as a mobile live
                    // message.
                    if ("3".equals(ICoreManagerBase.getChannelLinkCore().getMsgSendType())
                            && !StringUtil.isNullOrEmpty(itemTemp.title)) {
                        sendMobileLiveVideoMsg(itemTemp.title);
                    }
                    liveSidebarApi.setInputText(itemTemp.title);
                    YLog.info(this, "[ouyangyj] ChatEmotionComponent: component send to sdk by self");
                    if (inputBox != null) {

                        // Titles "1" and "2" set 3 only when the box is blank, and otherwise -1.
                        // Any other title sets 3. onResume reads this value to decide whether to
                        // restore the input text.
                        if (StringUtil.equal(itemTemp.title, "1")
                                || StringUtil.equal(
                                itemTemp.title, "2")) {
                            if (StringUtil.isBlank(inputBox.getText().toString())) {
                                liveSidebarApi.setMsgSendState(3);
                            } else {
                                liveSidebarApi.setMsgSendState(-1);
                            }
                        } else {
                            liveSidebarApi.setMsgSendState(3);
                        }
                        dismissComponent();
                    }
                } else {
                    YLog.info(this, "[ouyangyj] ChatEmotionComponent: msg send by other holder");
                    // An item not sent here clears the box and closes the popup only when the
                    // filter returned one with enabled false. A null item, or one still enabled,
                    // leaves the popup open with its text.
                    if (inputBox != null && (itemTemp != null && !itemTemp.enabled)) {
                        inputBox.setText(null);
                        dismissComponent();
                    }
                }

            } else {
                showToast(getString(R.string.str_net_error_common));
            }
        } catch (Throwable t) {
            YLog.error(this, "[sendMessage] error! throwable=" + t);
        }
    }

    /**
     * True when the member info reports channel manager rights for the current top and sub
     * channel.
     */
    private boolean isChannelManager() {
        IChannelLinkCore core = ICoreManagerBase.getChannelLinkCore();
        long topSid = core.getChannelInfo().topSid;
        long subSid = core.getChannelInfo().subSid;
        return ICoreManagerBase.getChannelLinkCore().getChannelMemberInfo().isChannelMA(topSid, subSid);
    }


    /**
     * Picks an avatar: a positive iconIndex formats the index into a string resource, or falls
     * back to the 100px icon when there is no app context. Otherwise the first non-empty URL among
     * the 100, 144 and 640 sizes is used. Missing user info triggers a request, and the message
     * goes out with an empty image.
     */
    public void sendMobileLiveVideoMsg(String msg) {
        UserInfo userInfo = ICoreManagerBase.getUserCore().getUserInfo();
        if (userInfo == null) {
            ICoreManagerBase.getUserCore().requestUserInfo(LoginUtil.getUid(), false);
            userInfo = ICoreManagerBase.getUserCore().getUserInfo();
        }

        String imgUrl = "";
        if (userInfo != null) {
            if (userInfo.iconIndex > 0) {
                if (AppConfig.getInstance().getAppContext() != null) {
                    imgUrl = AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, userInfo.iconIndex);
                } else {
                    imgUrl = userInfo.iconUrl_100_100;
                }


            } else {
                if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_100_100)) {
                    imgUrl = userInfo.iconUrl_100_100;
                } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_144_144)) {
                    imgUrl = userInfo.iconUrl_144_144;
                } else if (!StringUtil.isNullOrEmpty(userInfo.iconUrl_640_640)) {
                    imgUrl = userInfo.iconUrl_640_640;
                }
            }
        } else {
            ICoreManagerBase.getUserCore().requestUserInfo(LoginUtil.getUid(), false);
        }
        String formattedMsg = "";
        // A null or empty URL, as when the 100px icon is null in the no-context branch, is sent as
        // "".
        if (StringUtil.isNullOrEmpty(imgUrl)) {
            formattedMsg = RichMessageFormatter.formatMessage(msg, "");
        } else {
            formattedMsg = RichMessageFormatter.formatMessage(msg, imgUrl);
        }

        IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
        long anchorUid = mobileLiveCore.getAnchorInfo().anchorUid;
        // When the anchor uid is not positive, the channel core's uid is used as the target
        // instead.
        if (anchorUid <= 0) {
            anchorUid = ICoreManagerBase.getChannelLinkCore().getUid();
        }
        if (!YLog.isLogLevelAboveDebug()) {
            YLog.debug(this,  "[sendMobilelLiveVideoMsg] ent taplate mobilelive video message send to private server, msg="  + formattedMsg);
        }
        ICoreManagerBase.getCore(IMobileLiveCore.class).sendMobileLiveMessage(anchorUid, formattedMsg);
    }

    /**
     * Applies only to non-empty text that MsgValidator.isValidMsg accepts or that holds rich text,
     * and both rules require isGuestLimited. If guest and member links are both forbidden, guests
     * and members are blocked. If only guest links are forbidden, guests are blocked. For example,
     * a member who is not a guest passes when only guest links are forbidden.
     */
    private boolean checkUrlForbidden(String message) {
        if (!TextUtils.isEmpty(message) && (MsgValidator.isValidMsg(message) || RichTextChecker.isRichText(message)
                || RichTextFilter.containsRichText(message))) {
            if (channelCore.getChannelInfo().isGuestLimited
                    && channelCore.getChannelInfo().forbidGuestSendUrl
                    && channelCore.getChannelInfo().forbidMemberSendUrl
                    && (isGuestInChannel() || isMemberInChannel())) {
                // guestjinzhi and memeberjinzhi
                YLog.info(this, "sendMessage  guest and member -> forbidGuestSendUrl");
                cacheInputText(message);
                showToast(getString(R.string.str_channel_forbid_member_send_url));
                return true;
            } else if (channelCore.getChannelInfo().isGuestLimited
                    && channelCore.getChannelInfo().forbidGuestSendUrl
                    && !channelCore.getChannelInfo().forbidMemberSendUrl
                    && isGuestInChannel()) {
                // guestjinzhi
                YLog.info(this, "sendMessage  guest -> forbidGuestSendUrl");
                cacheInputText(message);
                showToast(getString(R.string.str_channel_forbid_guest_send_url));
                return true;
            }
        }
        return false;
    }


    private boolean isGuestInChannel() {
        return channelCore.getChannelMemberInfo().isChannelGuest(
                channelCore.getChannelInfo().topSid, channelCore.getChannelInfo().subSid);
    }

    private boolean isMemberInChannel() {
        return channelCore.getChannelMemberInfo().isChannelMember(
                channelCore.getChannelInfo().topSid, channelCore.getChannelInfo().subSid);
    }

    /**
     * 1.本地过滤开关打开则判断是否是敏感词；
     * 敏感词隐藏处理：禁止输入 并 清空输入框
     * 2.判断是否被频道警察禁言
     * 禁用发言；
     */
    private boolean containsSensitiveWords(String message) {
        try {
            boolean isNeedLocalFilter = ICoreManagerBase.getCore(LiveFilterCore.class).isChatFilterOn();
            if (!YLog.isLogLevelAboveDebug()) {
                YLog.debug(this, "[isContainSensitiveWords] isNeedLocalFilter=" + isNeedLocalFilter);
            }
            // Only high-sensitivity words block sending, and only while the local chat filter is
            // on. The box is cleared and the popup closed, but the text is still cached via
            // cacheInputText.
            if (isNeedLocalFilter) {
                if (ICoreManagerBase.getCore(ISensitiveWordsCore.class)
                        .containHighSensitiveWord(message)) {
                    YLog.info("containHighSensitiveWord", message);
                    cacheInputText(message);
                    if (inputBox != null) {
                        inputBox.setText(null);
                        dismissComponent();
                    }
                    return true;
                }
            }

            // The police limit is checked whether or not the local filter is on. Unlike the
            // sensitive-word case, the box keeps its text and the popup stays open.
            if (channelCore.isUserPoliceLimited()) {
                YLog.info("containHighSensitiveWord", message);
                cacheInputText(message);
                if (isActivityAlive())
                    showToast(R.string.str_forbid_send_with_userInfo_channelPolice);
                return true;
            }
        } catch (Throwable throwable) {
            YLog.error(this, "[isContainSensitiveWords] check isContainSensitiveWords error!");
        }
        return false;
    }

    /**
     * isDestroyed exists only from API 17, so on older versions any non-finishing activity counts
     * as alive.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    protected boolean isActivityAlive() {
        if (getActivity() == null || getActivity().isFinishing())
            return false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return !getActivity().isDestroyed();
        }
        return true;
    }

    @Override
    public void onPause() {
        // The current text becomes the input text. msgSendState goes to -1 only when the text is non-blank
        // and differs from the old input text, so an unchanged draft keeps its state.
        if (inputBox != null && liveSidebarApi != null
                && inputBox.getText() != null) {
            String oldMsg = liveSidebarApi.getInputText();
            String msg = inputBox.getText().toString();
            liveSidebarApi.setInputText(msg);
            if (!StringUtil.isBlank(msg) && !StringUtil.equal(oldMsg, msg)) {
                liveSidebarApi.setMsgSendState(-1);
            }
        }
        // Every pause empties the box and closes the popup. The TextWatcher runs on this setText
        // and sets the draft to "", so only the input text stored above survives for onResume.
        if (inputBox != null) {
            inputBox.setText("");
            dismissComponent();
        }
        YLog.info(this, "[ouyangyj] onPause send msg state = " + liveSidebarApi.getMsgSendState());
        super.onPause();
    }


    /**
     * Clients are told the popup is gone here as well, so destruction without dismissComponent
     * still notifies them. Removing all handler messages drops a pending keyboard task, and
     * nulling the task stops later posts.
     */
    @Override
    public void onDestroy() {
        YLog.info(this, "onDestroy 发送发言组件消失的广播");
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onChatEmotionComponentDismiss");
        if (getHandler() != null) {
            getHandler().removeCallbacksAndMessages(null);
        }
        resumeShowInputTask = null;
        if (liveSidebarApi != null) {
            liveSidebarApi.setKeyboardHeight(0);
        }
        if (moralQualityTipController != null) {
            moralQualityTipController.destroy();
            moralQualityTipController = null;
        }
        super.onDestroy();
    }

    /**
     * 移除发言组件
     */
    public void dismissComponent() {
        YLog.info(this, "dismissComponent send broadcast onChatEmotionComponentDismiss, msg send state = " + liveSidebarApi.getMsgSendState() +
                " | cache input msg = " + liveSidebarApi.getInputText());
        // The keyboard is hidden before the dialog goes. Dismissing with state loss allowed lets
        // this run from onPause and other late callbacks without throwing.
        KeyboardUtil.hideSoftInput(getActivity(), inputBox);
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onChatEmotionComponentDismiss");
        dismissAllowingStateLoss();
    }


    @CoreEvent(client = IChatEmotionClient.class)
    public void onSetHanHuaBtnEnable(boolean enable) {
        // The send label changes only while this box is enabled, so disabling it also freezes the
        // label.
        if (chkHanhua != null) {
            chkHanhua.setEnabled(enable);
        }
    }


    /**
     * 设置喊话选择框的状态监听；
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void onSetHanHuaChkStateChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        // The wrapper looks up liveSidebarApi's switch listener on every change, so a listener set
        // in the api later still takes effect.
        if (chkHanhua != null) {
            chkHanhua.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (liveSidebarApi.getSwitchListener() != null) {
                        liveSidebarApi.getSwitchListener().onCheckedChanged(buttonView, isChecked);
                    }
                    liveSidebarApi.setHanHuaChecked(isChecked);
                    if (btnSend != null && chkHanhua.isEnabled()) {
                        if (isChecked)
                            btnSend.setText("喊话");
                        else
                            btnSend.setText("发送");
                    }
                }
            });
        }
    }

    @CoreEvent(client = IChatEmotionClient.class)
    public void onSetNormalEmoIconCheckedChangeListener(final CompoundButton.OnCheckedChangeListener listener) {
        YLog.info(this, "ChatEmotionComponent: onSetNormalEmoIconCheckedChangeListener");
        // A null listener is ignored. Otherwise it replaces the onCreateView listener, so the
        // api's second switch listener is no longer called from here.
        if (listener != null && normalEmoticonCheck != null) {
            normalEmoticonCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    updateNormalEmoticonChecked(isChecked);
                    listener.onCheckedChanged(buttonView, isChecked);
                }
            });
        }
    }

    /**
     * A tap cannot switch to custom emoticons on its own. Unless customEmoticonChanged was set,
     * unchecking calls setChecked(true), which re-enters with true and shows the normal panel.
     * After onSetNormalEmotionIconChecked(false), the change is honoured: the custom fragment
     * shows and normalEmoticonChecked becomes false. The flag is cleared after every call.
     */
    private void updateNormalEmoticonChecked(boolean isChecked) {
        YLog.info(this, "ChatEmotionComponent: updateChkNormalEmoIconChecked " + isChecked + "   /isCustomChangeState = " + customEmoticonChanged);
        if (customEmoticonChanged) {
            if (isChecked) {
                showNormalEmoticon();
            } else {
                showCustomEmoticon();
            }
            normalEmoticonChecked = isChecked;
        } else {
            if (isChecked) {
                showNormalEmoticon();
            } else {
                normalEmoticonCheck.setChecked(true);
            }
            normalEmoticonChecked = true;
        }

        customEmoticonChanged = false;
    }

    public void showNormalEmoticon() {
        if (emoticonPanel != null) {
            if (emoticonPanel.getVisibility() != View.VISIBLE) {
                emoticonPanel.setVisibility(View.VISIBLE);
            }
        }
        if (emotionFrame != null) {
            if (emotionFrame.getVisibility() != View.GONE) {
                emotionFrame.setVisibility(View.GONE);
            }
        }

        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }
    }

    /**
     * The custom fragment is refreshed each time this view is shown, so a fragment from a newly
     * set provider replaces the old one.
     */
    public void showCustomEmoticon() {
        YLog.info(this, "[ouyangyj] custom emoicon fragment test");
        if (emoticonPanel != null) {
            if (emoticonPanel.getVisibility() != View.GONE) {
                emoticonPanel.setVisibility(View.GONE);
            }
        }
        if (emotionFrame != null) {
            emotionFrame.setVisibility(View.VISIBLE);
            /**
             * 此时显示的是自定义表情，需要移除已经添加的旧Fragment；
             * 并且替换新的Fragment；
             */
            updateNobleIconFragment();
        }

        if (inputBox != null) {
            inputBox.setFocusableInTouchMode(true);
            inputBox.requestFocus();
        }
    }

    @CoreEvent(client = IChatEmotionClient.class)
    public void onSetNormalEmotionIconChecked(boolean extraControlNormalEmoIconCheckBox) {
        YLog.info(this, "onSetNormalEmotionIconChecked " + extraControlNormalEmoIconCheckBox);
        // setChecked fires the listener only on a real change. If the box already holds this
        // value, the flag stays set until the next change.
        customEmoticonChanged = true;
        if (normalEmoticonCheck != null) {
            normalEmoticonCheck.setChecked(extraControlNormalEmoIconCheckBox);
        }
    }


    @CoreEvent(client = IChatEmotionClient.class)
    public void onSetNobleIconEntranceCallBack() {
        YLog.info(this, "[onSetNobleIconEntranceCallBack]");
        initCustomEmotionEntrance();
    }

    /**
     * The fragment shown comes from liveSidebarApi's fragment provider through
     * updateNobleIconFragment. The argument only feeds the debug log.
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void setEmotionShownLayoutFragment(Fragment emotionIconShowFragment) {
        if (!YLog.isLogLevelAboveDebug()) {
            YLog.debug(this, "setEmotionShownLayoutFragment emotionIconShowFragment is null  = " + (emotionIconShowFragment == null));
        }
        updateNobleIconFragment();
    }


    /**
     * 追加文本到聊天输入框；
     *
     * @param text 文本
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void onAppendTextToInput(String text) {
        YLog.info(this, "ChatEmotionComponent: 业务方添加内容");
        // Appending triggers afterTextChanged, so the rich text is re-rendered and the draft is
        // updated as well.
        if (inputBox != null) {
            inputBox.append(text);
        }
    }

    /**
     * 横屏时设置文本到聊天输入框；
     *
     * @param text 文本
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void onSetTextToInput(String text) {
        // Ignored in portrait, and also when the activity is not alive.
        if (!isActivityAlive()) return;
        int mOrientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == mOrientation) {
            if (inputBox != null) {
                inputBox.setText(text);
            }
        }
    }

    /**
     * 删除聊天输入框中光标前的一个字符；
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void onDeleteInputMsg() {
        // Simulates a DEL key press, so the box deletes the character before the cursor, or the
        // selection, as the hardware key would.
        if (inputBox != null) {
            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
            inputBox.onKeyDown(KeyEvent.KEYCODE_DEL, keyEvent);
        }
    }


    /**
     * 横屏时显示违规提示
     *
     * @param value 提示内容
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void onTypeCViolationNotice(String value) {
        // Shown only in landscape and only while the tip controller exists, that is, before
        // onDestroy.
        if (!YLog.isLogLevelAboveDebug()) {
            YLog.debug(this, "[onMoralQualityNotice] noticeInfo=" + value);
        }
        if (!isActivityAlive()) return;
        int mOrientation = getResources().getConfiguration().orientation;
        if (Configuration.ORIENTATION_LANDSCAPE == mOrientation) {
            if (moralQualityTipController != null) {
                // The notice shows only in landscape and while shouldShowMoralNoticeToast allows it.
                if (ICoreManagerBase.getCore(LiveSidebarApi.class).shouldShowMoralNoticeToast()) {
                    moralQualityTipController.onMoralQualityNotice(value);
                }
            }
        }
    }


    /**
     * Flattens every entry's words into labels typed with the entry id. For example, entries {1:
     * a, b} and {2: c} give labels a, b, c with types 1, 1, 2. A null or empty list leaves the
     * labels alone. Entries without words clear the strip without setting new items.
     */
    @CoreEvent(client = IChatEmotionClient.class)
    public void onGetSpeechList(List<PanelEntry> items) {
        if (null != hotWordsSummary) {
            if (!CollectionUtil.isEmpty(items)) {
                hotWordsSummary.clear();
                
                List<LabelItem> labelItems = new ArrayList<>();
                for (PanelEntry entry : items) {
                    for (int i = 0; i < entry.words.size(); i ++) {
                        LabelItem item = new LabelItem(entry.words.get(i));
                        item.type = entry.id;
                        item.color = getResources().getColor(com.garvato.liveapi.R.color.live_common_color_1);
                        labelItems.add(item);
                    }
                }
                if (!labelItems.isEmpty())
                    hotWordsSummary.setItems(labelItems);
            }
        }
    }

    /**
     * Tapping outside the panels stores the draft and sets msgSendState to -1 before dismissing,
     * so the next onResume puts the text back.
     */
    private View.OnClickListener rootClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            if (null != inputBox) {
                try {
                    if (isActivityAlive()) {

                        if (null != inputBox && null != liveSidebarApi) {
                            // The draft is stored and msgSendState is set to -1, so the next onResume
                            // restores it into the box.
                            liveSidebarApi.setDraftText(inputBox.getText().toString());
                            liveSidebarApi.setMsgSendState(-1);
                        }
                        btnHotWords.setSelected(false);
                        dismissComponent();
                    }
                }catch(Exception e){Log.e("ChatEmotionPopupCmpnt","Empty Catch on onClick",e);}
            }
        }
    };

    /**
     * Fallback rich-text features used by afterTextChanged when liveSidebarApi supplies none. Only
     * emoticons are rendered.
     */
    private List<RichTextManager.Feature> features = new ArrayList<RichTextManager.Feature>() {
        {
            add(RichTextManager.Feature.EMOTICON);
        }
    };

    /* 恢复显示输入框的任务*/
    private Runnable resumeShowInputTask = new Runnable() {
        @Override
        public void run() {
            // Both flags are cleared, so a keyboard close after this task runs dismisses the popup
            // unless a panel is opened in between.
            showEmoticon = false;
            showHotWords = false;
            if (inputBox != null) {
                inputBox.setFocusableInTouchMode(true);
                inputBox.requestFocus();
                inputBox.setFocusable(true);
                if (!YLog.isLogLevelAboveDebug()) {
                    YLog.debug("ChatEmotionPopupComponent", "mResumeShowIMETask showInput");
                }
                KeyboardUtil.showSoftInput(getActivity(), inputBox);
            }
        }
    };


}
