/*
 * Floating chat window drawn over other apps. createView builds the views, and a
 * PublicChatEventHandler feeds channel messages through chatListener into onChannelMessages.
 * onChannelMessages keeps only common messages, refreshes the ChatKeyboardAdapter list unless the
 * user has scrolled away from the end, and mirrors the newest message into a one-line preview. Two
 * layouts share one window; toggleCollapsed switches between them by rewriting the window height
 * and focus flags and then calling updateLayout. The send button turns typed text into a rich
 * message through sendChatMessage. The panel registers for core events in the constructor and in
 * show and unregisters in hide, and online-count events refresh the header.
 */
package com.yy.mobile.ui.screencapture.ui;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.richtext.EmoticonConfig;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.ui.actmedal.core.ActMedalInfo;
import com.yy.mobile.ui.actmedal.core.ActMedalCore;
import com.yy.mobile.ui.basicvideomodel.ChatKeyboardAdapter;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.publicchat.MergeChannelMessage;
import com.yy.mobile.ui.publicchat.PublicChatEventHandler;
import com.yy.mobile.ui.publicchat.model.ChatComponentCallback;
import com.yy.mobile.ui.publicchat.model.PublicChatLiveModel;
import com.yy.mobile.ui.screencapture.CaptureConfig;
import com.yy.mobile.ui.truelove.TreasureBadgeCache;
import com.yy.mobile.ui.utils.TimeUtils;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.UserMedalInfo;
import com.garvato.core.cavalier.CavalierCore;
import com.garvato.core.cavalier.UserMedalCore;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class FloatChatPanel extends BaseFloatWindow {
    /**
     * Pattern "#.#" keeps at most one decimal digit and drops a trailing zero, so 2.5 prints as
     * "2.5" and 3.0 prints as "3".
     */
    private final DecimalFormat onlineFormat = new DecimalFormat("#.#");
    private TextView onlineCountView;
    private RecycleImageView emotionImageView;
    private PublicChatEventHandler chatPresenter;
    private ListView chatListView;
    private RelativeLayout bottomLayout;
    private RelativeLayout contentLayout;
    private TextView chatTextView;
    private ChatKeyboardAdapter chatAdapter;
    /**
     * Set by scrollListener. While it is true, onChannelMessages leaves the list contents alone,
     * so incoming messages do not pull the list away from what the user is reading.
     */
    private boolean isUserScrolling = false;
    private EditText inputEditText;
    private View rootView;
    /**
     * True while the bottom bar layout is shown and the window is focusable (flags 0) at
     * menu_chat_height. False while the content layout is shown, the window is not focusable and
     * it uses menu_bar_height. It starts true to match the height set in createDefaultParams.
     */
    private boolean isCollapsed = true;
    private Button arrowButton;

    public FloatChatPanel(Context context) {
        super(context);
        // Registers for core events right away; hide removes the registration and show adds it
        // again.
        initPresenter();
    }

    private void initPresenter() {
        chatPresenter = new PublicChatEventHandler(new PublicChatLiveModel());
        ICoreManagerBase.addClient(this);
    }

    @Override
	public View createView(Context context) {
        // Every view field, and chatAdapter, is null until this runs. That is why onGiftMessage,
        // onMergeMessage and scrollToBottom check for null first.
        rootView = LayoutInflater.from(context).inflate(R.layout.layout_float_chat, null);
        chatListView = (ListView) rootView.findViewById(R.id.basic_live_plugin_chat_screen);
        bottomLayout = (RelativeLayout) rootView.findViewById(R.id.layout_bottom);
        contentLayout = (RelativeLayout) rootView.findViewById(R.id.layout_content);
        chatTextView = (TextView) rootView.findViewById(R.id.tv_chat_content);
        emotionImageView = (RecycleImageView) rootView.findViewById(R.id.noble_emotion);
        inputEditText = (EditText) rootView.findViewById(com.garvato.liveapi.R.id.et_input_text);
        enableDrag(rootView.findViewById(R.id.layout_drag));
        // Attaches the presenter and installs chatListener, whose message callbacks route into
        // onChannelMessages, onGiftMessage and onMergeMessage.
        chatPresenter.attach(getContext());
        chatPresenter.setCallback(chatListener);
        chatAdapter = new ChatKeyboardAdapter(getContext());
        chatListView.setAdapter(chatAdapter);
        chatListView.setOnScrollListener(scrollListener);
        //美图 M4 不启用渐隐边缘
        if (!"Meitu M4".equals(Build.MODEL)) {
            chatListView.setVerticalFadingEdgeEnabled(true);
        }
        // Does nothing if the newly created adapter has no items.
        scrollToBottom();
        //屏蔽上下拉效果。
        if (Build.VERSION.SDK_INT >= 9) {
            chatListView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        rootView.findViewById(R.id.btn_float_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.info(this, "wahahfloat click send");
                // Empty input is ignored: no statistic is sent and the field is not cleared.
                String input = inputEditText.getText().toString();
                if (!TextUtils.isEmpty(input)) {
                    CoreFactory.getCore(IHiidoStatisticCore.class).
                            sendEventStatistic(LoginUtil.getUid(), "51312", "0012");
                    // The input is cleared only after sendChatMessage returns, so an exception
                    // there leaves the typed text in place.
                    FloatChatPanel.this.sendChatMessage(input);
                    inputEditText.setText("");
                }
            }
        });
        arrowButton = (Button) rootView.findViewById(R.id.btn_arrow);
        // Tapping the drag handle switches between the two layouts. The same view was passed to
        // enableDrag above.
        rootView.findViewById(R.id.layout_drag).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleCollapsed();
            }
        });
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bounds test allows a 10-pixel margin on every side, so a touch at x = -5
                // still counts as inside. A touch farther out does nothing in the content layout
                // but switches the bar layout (isCollapsed true) to the content layout. Returning
                // false in every case leaves the event for other handlers.
                if (event.getX() >= -10 && event.getY() >= -10 &&
                        event.getX() < (rootView.getWidth() + 10) && event.getY() < (rootView.getHeight() + 10)) {
                    // 点击位置在悬浮窗口内部
                } else {
                    // 点击位置在悬浮窗口外部
                    if (!isCollapsed) {
                        return false;
                    }
                    toggleCollapsed();
                }
                return false;
            }
        });
        onlineCountView = (TextView) rootView.findViewById(R.id.txt_online);
        // Fills the header immediately instead of waiting for the first online-count event.
        updateOnlineCount();
        return rootView;
    }

    /**
     * Only mutates the shared layoutParams; the updateLayout call at the end pushes height and
     * flags to the window, and without it the window would not change. FLAG_NOT_FOCUSABLE keeps
     * key input away from the window in the content layout, while flags 0 in the bar layout lets
     * inputEditText receive the keyboard.
     */
    private void toggleCollapsed() {
        if (isCollapsed) {
            isCollapsed = false;
            arrowButton.setBackgroundResource(R.drawable.bg_mr_list_up_selector);
            bottomLayout.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.menu_bar_height);
            // Each direction reports its own event code under the same statistic id.
            CoreFactory.getCore(IHiidoStatisticCore.class).
                    sendEventStatistic(LoginUtil.getUid(), "51312", "0011");
        } else {
            isCollapsed = true;
            arrowButton.setBackgroundResource(R.drawable.bg_mr_list_down_selector);
            bottomLayout.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            layoutParams.flags = 0;
            layoutParams.height = getContext().getResources().getDimensionPixelSize(R.dimen.menu_chat_height);
            CoreFactory.getCore(IHiidoStatisticCore.class).
                    sendEventStatistic(LoginUtil.getUid(), "51312", "0010");
        }
        updateLayout();
    }

    @Override
	public void show() {
        ICoreManagerBase.addClient(this);
        super.show();
        // Forces the content layout on every show, so the window always opens not focusable at
        // menu_bar_height.
        if (isCollapsed) {
            toggleCollapsed();
        }
    }

    AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Only an idle list whose last visible row is the last item clears the flag. Dragging
            // or flinging always sets it, so the list resumes following new messages once the user
            // scrolls back to the end.
            switch (scrollState) {
                // 当停止滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                    // 判断滚动到底部
                    if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                        isUserScrolling = false;
                    } else {
                        isUserScrolling = true;
                    }
                    break;
                //滚动时
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                    isUserScrolling = true;
                    break;
                // 由于用户的操作，屏幕产生惯性滑动时
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                    isUserScrolling = true;
                    break;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };

    /**
     * Reads the tail through toArray, since a ConcurrentLinkedQueue has no indexed access; with 3
     * messages it takes index 2. Size is read twice, so the queue must not shrink in between.
     */
    private void showLatestMessage(ConcurrentLinkedQueue<ChannelMessage> channelMessages) {
        if (channelMessages == null || channelMessages.size() == 0)
            return;
        ChannelMessage message = (ChannelMessage) channelMessages.toArray()[channelMessages.size() - 1];
        // Resets the GIF view and tag left by the previous preview before deciding what this
        // message shows.
        emotionImageView.setVisibility(View.GONE);
        chatTextView.setTag(null);
        if (message.channel_message_type == ChannelMessage.ChannelMsgType.NOBLEEMOTION_MESSAGE_TYPE) {
            // A noble emoticon with a GIF shows the animation and blanks message.text on the
            // message object itself, so other readers of that message also see empty text.
            if (message.nobleLevel > 0 && !ImageLoader.isEmptyUrl(message.gifUri)) {
                emotionImageView.setVisibility(View.VISIBLE);
                message.text = "";//清空文本消息内容。 特殊处理的内容不做文本优化处理
                ImageLoader.loadGif(message.gifUri, emotionImageView,
                        ImageOptions.defaultOptions(), 0, 0);
            }
        }
        if (message.spannable != null) {
            try {
                chatTextView.setText(message.spannable);
                // For gift messages the view is tagged with the message, and the message holds the
                // view only through a WeakReference, so it does not keep the view alive.
                if (message instanceof GiftChannelMessage) {                    
                    chatTextView.setTag(message);
                    message.spannableTarget = new WeakReference<TextView>(chatTextView);
                }
            } catch (Throwable e) {
                // If setting the spannable throws, the code falls back to plain text; empty text
                // leaves the previous content in place.
                if (!TextUtils.isEmpty(message.text)) {
                    chatTextView.setText(message.text);
                }
                Logger2.error(this, "getView", e);
            }
        } else if (!TextUtils.isEmpty(message.text)) {
            chatTextView.setText(message.text);
        }

        // The preview is display-only: clicks and long clicks on it and on its container are
        // turned off after every update.
        chatTextView.setLongClickable(false);
        chatTextView.setClickable(false);
        contentLayout.setClickable(false);
        contentLayout.setEnabled(false);
    }

    private void updateOnlineCount() {
        long onlineNum = ICoreManagerBase.getCore(IMobileLiveCore.class).getOnlineCount();
        // Above 10000 the count is shown in tens of thousands with one decimal: 25000 gives
        // "2.5W在线" and 30000 gives "3W在线". Exactly 10000 takes the else branch as "10000在线", and
        // negative counts show as 0.
        if (onlineNum > 10000) {
            onlineCountView.setText(onlineFormat.format((double) onlineNum / 10000.0) + "W在线");
        } else {
            onlineCountView.setText((onlineNum < 0 ? 0 : onlineNum) + "在线");
        }
    }

    /**
     * Event arguments are ignored; the count is re-read from IMobileLiveCore, so the header shows
     * the core's current value.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void updateCurrentChannelOnlineCount(int online_count,
                                                TreeMap<Long, Integer> subchannelIdsWithUserInCount) {
        updateOnlineCount();
    }

    /**
     * Builds the rich message from the sender's badges and hands it to LiveSidebarApi. msgLength is
     * computed from the raw input before msgToSend is replaced by the formatted text.
     */
    private void sendChatMessage(String input) {
        LiveSidebarApi.ItemState state = new LiveSidebarApi.ItemState();
        state.msgToSend = input;
        state.msgLength = EmoticonConfig.getPriority(state.msgToSend);

        String uid = LoginUtil.getUid() + "";

        String medalLevel = "";
        String faceImgUrl = "";
        boolean isTrueLove = false;
        // Badge fields stay empty or false when there is no current group data.
        if (TreasureBadgeCache.getCurrentGroupData() != null) {
            faceImgUrl = TreasureBadgeCache.getCurrentGroupData().actualMedal;
            medalLevel = TreasureBadgeCache.getCurrentGroupData().actualFansLevel;
            isTrueLove = TreasureBadgeCache.getCurrentGroupData().isCBA;
        }

        int combolevel = 0;
        int medallevel = 0;
        CavalierInfo cavalierInfo = ICoreManagerBase.getCore(CavalierCore.class)
                .getCavalierInfo(LoginUtil.getUid());
        if (cavalierInfo != null) {
            // A non-negative TimeUtils.timeDiff(now, dueTime) zeroes the cavalier medal level;
            // otherwise the stored level is used. The combo level is checked the same way against
            // its own comboDueTime.
            long timeMs = TimeUtils.timeDiff(TimeUtils.currentTime(), cavalierInfo.dueTime);
            if (timeMs >= 0) {
                medallevel = 0;
            } else {
                medallevel = cavalierInfo.medalLevel;
            }
            //combo增强版单独增加时间控制
            long combotimeMs = TimeUtils.timeDiff(TimeUtils.currentTime(), cavalierInfo.comboDueTime);
            if (combotimeMs >= 0) {
                combolevel = 0;
            } else {
                combolevel = cavalierInfo.comboLevel;
            }
        }

        int nobleLevel = 0;
        // A permanent noble level wins over the temporary one; no identity, or both levels zero,
        // leaves 0.
        if (!EntIdentity.isIdentityEmpty()) {
            if (EntIdentity.UserNobleInfo.nobleLevel > 0) {
                nobleLevel = EntIdentity.UserNobleInfo.nobleLevel;
            } else if (EntIdentity.UserNobleInfo.tempNobleLevel > 0) {
                nobleLevel = EntIdentity.UserNobleInfo.tempNobleLevel;
            }
        }

        String backgroundId = null;
        // backgroundId stays null unless state.selected is set, in which case the like-lamp id is
        // matched from the raw input.
        if (state.selected) {
            backgroundId = ICoreManagerBase.getCore(LikeLampCore.class).matchLampId(input);
        }
        ActMedalInfo signalLightInfo = ICoreManagerBase.getCore(ActMedalCore.class).getActMedalInfo(LoginUtil.getUid());
        // Substitutes an ActMedalInfo built from two empty strings, so the field reads below never
        // hit null.
        if (signalLightInfo == null) {
            signalLightInfo = new ActMedalInfo("", "");
        }

        RichMessageFormatter.MessageParams params = new RichMessageFormatter.MessageParams(nobleLevel,
                uid, medalLevel, faceImgUrl, medallevel, backgroundId,
                signalLightInfo.medalName,
                signalLightInfo.medalUrl,
                isTrueLove);
        // Extras are added only when they carry a value: comboTaskLevel for a positive combo
        // level, and UserMedalWallKey when there is a medal count and a positive top-priority id.
        if (combolevel > 0) {
            params.extras.put("comboTaskLevel", Integer.toString(combolevel));
        }

        //发送勋章墙数据
        UserMedalInfo userMedal =
                ICoreManagerBase.getCore(UserMedalCore.class).getSelfMedalInfo();
        if (userMedal != null && userMedal.count > 0 && userMedal.MaxPriorityMedalId.intValue() > 0) {
            params.extras.put("UserMedalWallKey", userMedal.MaxPriorityMedalId.toString());
        }

        // Replaces the raw input after msgLength was taken; sendMessage and sendOwnMessage below
        // both receive this formatted text.
        state.msgToSend = RichMessageFormatter.format(input, params);

        //发消息
        ICoreManagerBase.getCore(LiveSidebarApi.class).sendMessage(state);
        //更新通道条
        ICoreManagerBase.getCore(LiveSidebarApi.class).sendOwnMessage(state.msgToSend);
    }

    /**
     * The layout callbacks are no-ops and getChatListWidth reports 0; only the three message
     * callbacks do any work, each forwarding to the panel's public handler of the same purpose.
     */
    private ChatComponentCallback chatListener = new ChatComponentCallback() {
        @Override
        public void onStopFlagChanged(boolean chatInputShown, int width) {
        }

        @Override
        public void updateLayoutParams(RelativeLayout.LayoutParams params) {

        }

        @Override
        public void applyChatListLayoutParams(boolean chatInputShown) {

        }

        @Override
        public void measureChatListLocation(final boolean chatInputShown) {

        }

        @Override
        public int getChatListWidth(boolean chatInputShown) {
            return 0;
        }

        @Override
        public void onMessagesReceived(ConcurrentLinkedQueue<ChannelMessage> messages) {
            FloatChatPanel.this.onChannelMessages(messages);
        }

        @Override
        public void onGiftMessage(GiftChannelMessage giftMessage) {
            FloatChatPanel.this.onGiftMessage(giftMessage);
        }

        @Override
        public void onMergeMessage(MergeChannelMessage mergeMessage) {
            FloatChatPanel.this.onMergeMessage(mergeMessage);
        }

    };

    @Override
	public WindowManager.LayoutParams createDefaultParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A TYPE_TOAST window with translucent pixels, anchored top-left so that x and y are plain
        // pixel offsets.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.format = PixelFormat.TRANSLUCENT;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        params.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Centres the panel across the shorter screen side: 1080x1920 with a 600 px width gives x
        // = (1080 - 600) / 2 = 240.
        params.x = (Math.min(CaptureConfig.screenWidth, CaptureConfig.screenHeight)
                - getContext().getResources().getDimensionPixelSize(R.dimen.menu_chat_width)) / 2;
        // The window starts just below the status bar.
        params.y = CaptureConfig.statusBarHeight;
        params.width = getContext().getResources().getDimensionPixelSize(R.dimen.menu_chat_width);
        params.height = getContext().getResources().getDimensionPixelSize(R.dimen.menu_chat_height);
        return params;
    }

    @Override
	public void hide() {
        // Unregisters before hiding, so core events such as online-count updates stop reaching a
        // hidden window.
        ICoreManagerBase.removeClient(this);
        super.hide();
    }

    public void scrollToBottom() {
        if (chatListView != null && chatAdapter != null
                && chatAdapter.getCount() > 0) {
            // Jumps to the last row without animation. Nothing happens while the view or adapter
            // is missing or the list is empty.
            chatListView.setSelection(chatAdapter.getCount() - 1);
        }
    }

    public void onChannelMessages(ConcurrentLinkedQueue<ChannelMessage> messages) {
        // Filtering runs on every call, but the list is refreshed only when the user is not
        // scrolled away; the preview updates either way.
        ConcurrentLinkedQueue<ChannelMessage> accceptableMessages = filterCommonMessages(messages);
        if (chatAdapter != null && !isUserScrolling) {
            chatAdapter.replaceMessages(accceptableMessages);
            scrollToBottom();
        }
        showLatestMessage(accceptableMessages);
    }

    private ConcurrentLinkedQueue<ChannelMessage> filterCommonMessages(ConcurrentLinkedQueue<ChannelMessage> messages) {
        // Builds a new queue holding only COMMON_MESSAGE_TYPE entries in their original order; the
        // input queue is left unchanged.
        ConcurrentLinkedQueue<ChannelMessage> res = new ConcurrentLinkedQueue<>();
        for (ChannelMessage msg : messages) {
            if (msg.channel_message_type == ChannelMessage.ChannelMsgType.COMMON_MESSAGE_TYPE) {
                res.add(msg);
            }
        }
        return res;
    }

    public void onGiftMessage(GiftChannelMessage giftMessage) {
        // This handler and onMergeMessage pass updates straight to the adapter and are ignored
        // until createView has built it.
        if (chatAdapter != null) {
            chatAdapter.updateGiftSpannable(giftMessage);
        }
    }

    public void onMergeMessage(MergeChannelMessage mergeMessage) {
        if (chatAdapter != null) {
            chatAdapter.updateMergeSpannable(mergeMessage);
        }
    }

}
