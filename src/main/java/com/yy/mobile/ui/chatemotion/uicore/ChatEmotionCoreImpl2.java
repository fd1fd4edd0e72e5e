/*
 * Core service behind the live-room chat input panel. It keeps the panel's state: input and draft
 * text, switch flags and listeners, view and fragment providers, a send checker, an item filter
 * and cached messages. Most setters store a value and then tell IChatEmotionClient listeners
 * through notifyClients, so the UI reads state back through the getters. Outgoing chat goes over
 * the channel link only when logged in and inside a channel, and the user's own messages are
 * echoed into local views. Quick-speech phrases arrive over HTTP and are parsed on a scheduler
 * task; moral-quality state goes out as ent requests and comes back into preferences through
 * onReceive. Leaving a channel resets the panel through clearPanel.
 */
package com.yy.mobile.ui.chatemotion.uicore;

import android.graphics.Color;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.duowan.mobile.livecore.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DefaultRequestOption;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.HttpRequestParams;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.liveapi.forbidden.PanelEntry;
import com.yy.mobile.liveapi.panel.LiveSidebarApi;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.ui.chatemotion.data.MoralQualityPrefs;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.LinkUriProvider;
import com.garvato.core.channellink.ChannelSendRequest;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.basechannel.SessOnText;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelLoginUserPowerInfo;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channel.PublicChatMessage;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.user.Gender;
import com.garvato.core.user.UserInfo;
import com.garvato.core.utils.CommonParamUtil;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.List;

public class ChatEmotionCoreImpl2 extends AbstractBaseCore implements LiveSidebarApi {
    private static final String TAG = ChatEmotionCoreImpl2.class.getSimpleName();
    /**
     * Listener for the main switch, kept so the UI can read it back through getSwitchListener
     * after the onSetHanHuaChkStateChangeListener broadcast.
     */
    private CompoundButton.OnCheckedChangeListener hanHuaCheckListener;
    private boolean hanHuaBtnEnabled;
    private boolean hanHuaChecked;
    /**
     * Optional hook for applyFilter; while it is null, items pass through unchanged.
     */
    private LiveSidebarApi.ItemFilter messageFilter;
    private CompoundButton.OnCheckedChangeListener normalEmoIconCheckListener;
    private LiveSidebarApi.FragmentProvider nobleIconPanelCallBack;
    private List<RichTextManager.Feature> features;
    /**
     * Text shown in the input box, written by setInputText, which notifies clients, or by
     * setInputTextSilently, which does not.
     */
    private String inputText;
    private String draftText;
    private LiveSidebarApi.VisibilityCondition sendChecker;
    private LiveSidebarApi.ContentFragmentProvider featureCallback;
    private IChannelLinkCore channelLinkCore;
    /**
     * Backs setMsgSendState and getMsgSendState; it starts at -1 and clearPanel does not reset it.
     */
    private int selectionIndex;
    /**
     * Created lazily by cacheChatMessage and set back to null by clearCachedMessages.
     */
    private List<LiveSidebarApi.ItemState> cachedMessages;
    /**
     * Holds the keyboard height from setKeyboardHeight; clearPanel resets it to 0.
     */
    private int speechPosition = 0;
    /**
     * Volatile because the scheduler task swaps in a new list while getPanelEntries may read from
     * another thread. The list is replaced as a whole, never changed in place, and starts empty.
     */
    private volatile List<PanelEntry> quickSpeechList = new ArrayList<>();
    /**
     * Handler on the main looper, used only for the delayed onRealNameCertificate post.
     */
    private UiHandler mainHandler = new UiHandler(Looper.getMainLooper());
    /**
     * Backs setChatInputShown and isChatInputShown; clearPanel leaves it unchanged.
     */
    private boolean speechLoaded;
    /**
     * Backs setLastUpdateTime and getLastUpdateTime; clearPanel resets it to 0.
     */
    private long lastSessionId;
    private LiveSidebarApi.ViewProvider nobleIconEntranceCallBack;

    public ChatEmotionCoreImpl2() {
        // Registers this object as a client so the annotated event methods receive calls.
        ICoreManagerBase.addClient(this);
        // A send state of -1 means none has been set yet.
        selectionIndex = -1;
        sendChecker = null;
        hanHuaBtnEnabled = false;
        hanHuaChecked = false;
        draftText = "";
        inputText = "";
        // The feature list starts with EMOTICON, and this class never removes from it, so
        // getFeatures never finds it empty.
        features = new ArrayList<RichTextManager.Feature>() {{
            add(RichTextManager.Feature.EMOTICON);
        }};
        // Registers the moral-quality protocol types before this core sends its first query.
        MoralQualityProtocol.registerProtocols();
    }

    /**
     * Looks up the channel link core lazily and caches it. If the lookup returns null, nothing is
     * cached and the next call tries again.
     */
    private IChannelLinkCore getChannelLinkCore() {
        if (channelLinkCore == null) {
            channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        }
        return channelLinkCore;
    }

    @Override
    public void setItemFilter(LiveSidebarApi.ItemFilter filter) {
        this.messageFilter = filter;
    }

    @Override
    public ItemState applyFilter(ItemState itemState) {
        if (messageFilter != null) {
            return messageFilter.filterItem(itemState);
        }
        return itemState;
    }

    @Override
    public void setSendChecker(VisibilityCondition sendChecker) {
        this.sendChecker = sendChecker;
    }

    @Override
    public boolean isSendBlocked() {
        // Sending is blocked only when a checker is set and its test fails; with no checker,
        // sending is allowed.
        return sendChecker != null && !sendChecker.test();
    }

    @Override
    public void setViewProvider(ViewProvider nobleIconEntranceCallBack) {
        this.nobleIconEntranceCallBack = nobleIconEntranceCallBack;
        // The broadcast carries no argument, so clients fetch the provider through
        // getViewProvider, which is why the field is stored first.
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onSetNobleIconEntranceCallBack");
    }

    @Override
    public ViewProvider getViewProvider() {
        return nobleIconEntranceCallBack;
    }

    /**
     * 发送公屏消息
     *
     * @param message 消息实例
     */
    @Override
    public void sendMessage(final ItemState message) {
        // Every failure inside is caught and logged, so callers never see an exception from a
        // send.
        try {
            // A user who is not logged in is dropped here with only a log line.
            if (!LoginUtil.isLogined()) {
                Logger2.info(TAG, "[ChannelLinkCoreImp Request] => [sendMessage] is fail message is null or is not login");
                return;
            }
            // A null message, or a channel state other than In_Channel, takes the else branch and
            // sends nothing.
            if (message != null && getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
                // The request is built from the current top and sub channel ids, the message
                // length and the payload.
                ChannelSendRequest channelSendRequest = new ChannelSendRequest(
                        31,
                        getChannelLinkCore().getCurrentChannelInfo().topSid,
                        getChannelLinkCore().getCurrentChannelInfo().subSid,
                        message.msgLength,
                        message.msgToSend);
                // The extra flag goes out as the bytes of the string "0".
                channelSendRequest.extraFlag = "0".getBytes();
                // Gender goes out as the decimal text of getGenderCode. For example, a Male user
                // sends the bytes of "1".
                if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null) {
                    channelSendRequest.gender = Integer.toString(getGenderCode(ICoreManagerBase.getUserCore()
                            .getCurrentUserInfo())).getBytes();
                } else {
                    // This asks for the user info, but the next line reads getCurrentUserInfo
                    // straight away. If that is still null, getGenderCode returns 2 and "2" is
                    // sent.
                    ICoreManagerBase.getUserCore().requestUserInfo(LoginUtil.getUid(), false);
                    channelSendRequest.gender = Integer.toString(getGenderCode(ICoreManagerBase.getUserCore()
                            .getCurrentUserInfo())).getBytes();
                }
                getChannelLinkCore().sendRequest(channelSendRequest);
                Logger2.info(TAG, "[IChatEmotionCoreImpl Request] => [sendMessage] " +
                        "[currentChannelInfo.topSid] : " + getChannelLinkCore().getCurrentChannelInfo().topSid +
                        " [currentChannelInfo.subSid] : " + getChannelLinkCore().getCurrentChannelInfo().subSid +
                        " uid : " + LoginUtil.getUid() +
                        " message : " + message.msgToSend +
                        " message Length : " + message.msgLength +
                        " [currentChannelInfo.guestMaxLength] : " + getChannelLinkCore().getCurrentChannelInfo().guestMaxLength +
                        " [currentChannelInfo.forbidGuestSendUrl] : " + getChannelLinkCore().getCurrentChannelInfo().forbidGuestSendUrl +
                        " [currentChannelInfo.forbidMemberSendUrl] : " + getChannelLinkCore().getCurrentChannelInfo().forbidMemberSendUrl +
                        " [currentChannelInfo.isGuestLimited] : " + getChannelLinkCore().getCurrentChannelInfo().isGuestLimited +
                        " [currentChannelLoginUserPowerInfo.channelRolerMap] : " + (getChannelLinkCore().getCurrentChannelLoginUserPowerInfo() == null ? "null" : getChannelLinkCore().getCurrentChannelLoginUserPowerInfo().channelRolerMap));
            } else {
                Logger2.info(TAG, "[ChannelLinkCoreImp Request] => [sendMessage] is fail and is not In_Channel");
            }
        } catch (Throwable e) {
            Logger2.printThrowable(this, e);
        }
    }

    /**
     * Maps Female to 0 and Male to 1. Any other gender, or a null userInfo, maps to 2.
     */
    private int getGenderCode(UserInfo userInfo) {
        if (userInfo != null) {
            if (userInfo.gender.equals(Gender.Female)) {
                return 0; // 女
            } else if (userInfo.gender.equals(Gender.Male)) {
                return 1; // 男
            } else {
                return 2; // 未知
            }
        } else {
            return 2; // 未知
        }

    }

    /**
     * 在本地展示自己发出的文本消息
     *
     * @param message 要显示的文本消息
     */
    @Override
    public void sendOwnMessage(final String message) {
        // The message goes to the danmaku view clients and to GiftCore first.
        ChannelMessage message2 = buildChannelMessage(message);
        Logger2.info(this, "sendOwnMessage message = " + message2);
        notifyClients(IDanmuViewBasicClient.class, "onMineMessage", message2);
        ICoreManagerBase.getCore(GiftCore.class).notifyChatMessage(message2);
        // A second, separate instance is built for the local message list, so that list never
        // holds the object passed to the listeners above.
        ChannelMessage musicMessage = buildChannelMessage(message);
        getChannelLinkCore().addLocalMessage(musicMessage);
    }

    /**
     * Builds a public chat message in the current top channel. The uid is set only while
     * In_Channel; otherwise the PublicChatMessage default stays.
     */
    private ChannelMessage buildChannelMessage(String message) {
        PublicChatMessage message2 = new PublicChatMessage();
        message2.sid = getChannelLinkCore().getCurrentChannelInfo().topSid;
        if (getChannelLinkCore().getChannelState() == ChannelState.In_Channel) {
            message2.uid = LoginUtil.getUid();
        }
        message2.text = message;
        // Falls back to the login account name when there is no current user info or its nickname
        // is null.
        if (ICoreManagerBase.getUserCore().getCurrentUserInfo() != null && ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName != null) {
            message2.nickname = ICoreManagerBase.getUserCore().getCurrentUserInfo().nickName;
        } else {
            message2.nickname = LoginUtil.getAccountName();
        }
        return message2;
    }

    @Override
    public void setDraftText(String text) {
        // Stored without notifying anyone. clearPanel sets this to null, while the constructor
        // starts it as "".
        draftText = text;
    }

    @Override
    public String getDraftText() {
        return draftText;
    }

    /**
     * 默默修改inputText的内容，不通知UI
     */
    @Override
    public void setInputTextSilently(String text) {
        this.inputText = text;
    }

    /**
     * 直接修改最终数据，会反映在UI显示上
     */
    @Override
    public void setInputText(String text) {
        // The field is updated before the broadcast, so a client that calls getInputText inside
        // onSetTextToInput sees the new text.
        this.inputText = text;
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onSetTextToInput", text);
    }

    @Override
    public String getInputText() {
        return inputText;
    }

    @Override
    public void appendTextToInput(String text) {
        // Only clients receive the text; inputText is not changed here.
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onAppendTextToInput", text);
    }

    @Override
    public void setMsgSendState(int state) {
        this.selectionIndex = state;
    }

    /**
     * @return msg send state of message input layout.
     */
    @Override
    public int getMsgSendState() {
        return selectionIndex;
    }

    /**
     * 变更喊话按钮的开关，并通知UI
     */
    @Override
    public void setSwitchEnabled(boolean enable) {
        // The flag is stored, then clients get onSetHanHuaBtnEnable with the same value.
        this.hanHuaBtnEnabled = enable;
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onSetHanHuaBtnEnable", enable);
    }

    @Override
    public boolean isSwitchEnabled() {
        return hanHuaBtnEnabled;
    }

    @Override
    public void setSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        this.hanHuaCheckListener = listener;
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onSetHanHuaChkStateChangeListener", listener);
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getSwitchListener() {
        return hanHuaCheckListener;
    }

    @Override
    public void setHanHuaChecked(boolean checked) {
        // Unlike setSwitchEnabled, this stores the flag and notifies no one.
        this.hanHuaChecked = checked;
    }

    @Override
    public boolean isHanHuaChecked() {
        return this.hanHuaChecked;
    }

    @Override
    public void setSecondSwitchListener(CompoundButton.OnCheckedChangeListener listener) {
        // Stored so getSecondSwitchListener can return it, then broadcast to clients.
        this.normalEmoIconCheckListener = listener;
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onSetNormalEmoIconCheckedChangeListener", listener);
    }

    @Override
    public CompoundButton.OnCheckedChangeListener getSecondSwitchListener() {
        return normalEmoIconCheckListener;
    }

    @Override
    public void setSecondSwitchChecked(boolean checked) {
        // Nothing is stored; the checked state exists only in the broadcast, so there is no
        // matching getter.
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onSetNormalEmotionIconChecked", checked);
    }

    @Override
    public void setContentProvider(LiveSidebarApi.ContentFragmentProvider callback) {
        this.featureCallback = callback;
    }

    @Override
    public LiveSidebarApi.ContentFragmentProvider getContentProvider() {
        return featureCallback;
    }

    /**
     * 添加特殊显示
     */
    @Override
    public void addFeature(RichTextManager.Feature feature) {
        // Only null is rejected here. Duplicates are appended again, because the list has no
        // uniqueness check.
        if (feature == null || !(feature instanceof RichTextManager.Feature)) {
            return;
        }
        this.features.add(feature);
    }

    @Override
    public List<RichTextManager.Feature> getFeatures() {
        // Returns null instead of an empty list, so callers must check for null.
        if (features == null || features.size() <= 0) {
            return null;
        }
        return features;
    }

    /**
     * 通知删除文字输入框中的文字
     */
    @Override
    public void deleteInputMsg() {
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onDeleteInputMsg");
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onForbidUserSendMsgBc(int zhujiManaType) {
        Logger2.info(this, "IChatEmotionCoreImpl onForbidUserSendMsgBc");
        try {
            IMobileLiveCore mobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            if (mobileLiveCore.getLiveStatus() >= 0) {
                if (zhujiManaType == 1) {
                    Toast.makeText(getContext(), getContext().getString(R.string.mobile_live_danmaku_forbid_two_m_by_anchor), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.mobile_live_danmaku_forbid_two_m_by_manager), Toast.LENGTH_SHORT).show();
                }
            } else {
                if (zhujiManaType == 1) {
                    Toast.makeText(getContext(), getContext().getString(R.string.mobile_live_danmu_forbid_send_message_forever_by_anchor),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getContext(), getContext().getString(R.string.mobile_live_danmu_forbid_send_message_forever_by_manager),
                            Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(this, "主播被官方禁言异常");
            }
            Log.e("IChatEmotionCoreImpl", "Empty Catch on onForbidUserSendMsgBc", e);

        }
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onChannelCurrentLoginRolers(ChannelInfo channelInfo, final ChannelLoginUserPowerInfo channelLoginUserPowerInfo, boolean success) {
        // Acts only on a successful result whose power info is non-null and reports isChannelMA
        // for its own top and sub ids.
        if (success && channelLoginUserPowerInfo != null && channelLoginUserPowerInfo.isChannelMA(channelLoginUserPowerInfo.topSid, channelLoginUserPowerInfo.subSid)) {
            // Waits 3000 ms on the main handler, then hands the notification to IHandlerCore to
            // deliver. The captured power info is final so the anonymous Runnable can use it.
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ICoreManagerBase.getCore(IHandlerCore.class).postNotifyClients(IChatEmotionClient.class, "onRealNameCertificate", channelLoginUserPowerInfo);
                }
            }, 3000);
        }
    }

    @Override
    public void cacheChatMessage(LiveSidebarApi.ItemState message) {
        try {
            // The list is created on the first call after construction or after
            // clearCachedMessages. Null messages are stored as they are.
            if (null == cachedMessages) {
                cachedMessages = new ArrayList<LiveSidebarApi.ItemState>();
            }
            if (cachedMessages != null) {
                cachedMessages.add(message);
            }
        } catch (Throwable exception) {
            Logger2.info(this, "[dev01] cache chatMsgInfo failed ! " + exception);
        }
    }

    @Override
    public boolean isTextSupported(SessOnText sessOnText) {
        // Always reports that no SessOnText is supported.
        return false;
    }

    @Override
    public void clearCachedMessages() {
        // Drops the list itself, unlike clearPanel, which only empties it; the next
        // cacheChatMessage builds a new one.
        if (cachedMessages != null) {
            cachedMessages.clear();
            cachedMessages = null;
        }
    }

    @Override
    public void setKeyboardHeight(int height) {
        this.speechPosition = height;
    }

    @Override
    public int getKeyboardHeight() {
        return speechPosition;
    }

    @Override
    public void requestQuickSpeech() {
        ResponseListener<String> responseListener = new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                onSpeechResponse(response);
            }

            public void onSpeechResponse(final String response) {
                // Parsing runs as a TaskScheduler task with no delay.
                TaskScheduler.getInstance()
                        .execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    Logger2.info(this, "getQuickSpeech response = " + response);
                                    JsonParser jsonParser = new JsonParser();
                                    JsonObject json = jsonParser
                                            .parse(response)
                                            .getAsJsonObject();
                                    // Needs code 0 and a data object. Otherwise the old list is
                                    // kept and posted again. For example, {"code":1} leaves the
                                    // list unchanged.
                                    if (json != null && json.has("code") && json.get("code").getAsInt() == 0
                                            && json.has("data")) {
                                        JsonObject data = json.get("data").getAsJsonObject();
                                        JsonArray quickSpeechArray = data.getAsJsonArray("words");
                                        // A missing or empty words array also keeps the old list.
                                        if (quickSpeechArray != null && quickSpeechArray.size() > 0) {
                                            PanelEntry quickSpeechEntry = new PanelEntry();
                                            // For example, data {"id":5,"words":["hi","ok"]} gives
                                            // one entry with id 5 and words [hi, ok]. A missing id
                                            // becomes 0.
                                            quickSpeechEntry.id = data.has("id") ? data.get("id").getAsInt() : 0;
                                            Gson jsonUtils = new Gson();
                                            quickSpeechEntry.words = (List<String>)jsonUtils.fromJson(quickSpeechArray, new TypeToken<List<String>>() {

                                            }.getType());
                                            // The new list is filled completely before the single
                                            // assignment, so readers of the volatile field never
                                            // see it half built.
                                            List<PanelEntry> newSpeechList = new ArrayList<>();
                                            newSpeechList.add(quickSpeechEntry);
                                            quickSpeechList = newSpeechList;
                                        }
                                    }
                                    ICoreManagerBase.getCore(IHandlerCore.class)
                                            .postNotifyClients(IChatEmotionClient.class, "onGetSpeechList", quickSpeechList);
                                } catch (Throwable exception) {
                                    Logger2.error(this, "getQuickSpeech Throwable error" + exception.toString());
                                    ICoreManagerBase.getCore(IHandlerCore.class)
                                            .postNotifyClients(IChatEmotionClient.class, "onGetSpeechList", quickSpeechList);
                                }
                            }
                        }, 0L);
            }
        };

        ErrorListener errorListener = new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.error(this, "getQuickSpeech onErrorResponse = " + error);
                // A failed request still sends onGetSpeechList, carrying the last parsed list,
                // which is empty until a parse succeeds.
                ICoreManagerBase.getCore(IHandlerCore.class)
                        .postNotifyClients(IChatEmotionClient.class, "onGetSpeechList", quickSpeechList);
            }
        };

        String url = LinkUriProvider.CHANNEL_WORDS_URL;
        // Common parameters are always sent. The channel ids, anchor id and template are added
        // only when both the link core and its current channel info are present.
        HttpRequestParams params = CommonParamUtil.createCommonParams();
        params.setRequestOption(new DefaultRequestOption());

        IChannelLinkCore channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        if (channelLinkCore != null) {
            ChannelInfo channelInfo = channelLinkCore.getCurrentChannelInfo();
            if (channelInfo != null) {
                params.put("sid", String.valueOf(channelInfo.topSid));
                params.put("ssid", String.valueOf(channelInfo.subSid));
                params.put("aid", String.valueOf(channelLinkCore.getAnchorId()));
                params.put("tpl", channelLinkCore.getTemplateId());
            }
        }
        HttpRequestManager.getInstance().submitStringRequest(url, params, responseListener, errorListener);
        Logger2.info(this, "getQuickSpeech");
    }

    @Override
    public List<PanelEntry> getPanelEntries() {
        return quickSpeechList;
    }

    @Override
    public void setChatInputShown(boolean shown) {
        // The shown flag is stored in speechLoaded.
        this.speechLoaded = shown;
    }

    @Override
    public boolean isChatInputShown() {
        return speechLoaded;
    }

    @Override
    public void setFragmentProvider(LiveSidebarApi.FragmentProvider callBack) {
        this.nobleIconPanelCallBack = callBack;
        // The broadcast carries no argument; clients read the provider through
        // getFragmentProvider.
        ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onSetNobleIconPanelCallBack");
    }

    /**
     * 获取贵族面板
     */
    @Override
    public LiveSidebarApi.FragmentProvider getFragmentProvider() {
        return nobleIconPanelCallBack;
    }

    /**
     * 广播聊天输入框的显示状态
     */
    @Override
    public void broadcastShowChatInput(boolean enable) {
        // Nothing is stored; the state goes out through IHandlerCore's posted notification.
        ICoreManagerBase.getCore(IHandlerCore.class).postNotifyClients(IChatEmotionClient.class, "onShowChatInputBroadcast", enable);
    }

    @Override
    public void addNoticeMessage(String message) {
        try {
            PublicChatMessage noticeMessage = new PublicChatMessage();
            noticeMessage.channel_message_type = ChannelMessage.ChannelMsgType.NOTICE_MESSAGE_TYPE;
            noticeMessage.priority = 2;
            noticeMessage.uid = 0;
            noticeMessage.sid = getChannelLinkCore().getCurrentChannelInfo().topSid;
            noticeMessage.nickname = "";
            noticeMessage.text = message;
            SpannableStringBuilder spannable = new SpannableStringBuilder(noticeMessage.text);

            int textColor = Color.parseColor("#bae05d");
            // The color covers the whole text, and EXCLUSIVE_EXCLUSIVE keeps text inserted later
            // at either end uncolored.
            spannable.setSpan(new ForegroundColorSpan(textColor), 0, noticeMessage.text.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);

            noticeMessage.spannable = spannable;
            getChannelLinkCore().addLocalMessage(noticeMessage);
        } catch (Exception e) {
            Logger2.error(this, e.getMessage());
        }
    }

    @Override
    public void requestMoralQualityState() {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "[requestMoralQualityState]");
        }
        MoralQualityProtocol.QueryUserMoralQualityStateReq stateReq = new MoralQualityProtocol.QueryUserMoralQualityStateReq();
        stateReq.extendInfo.put("new", "1");
        // The answer comes back through onReceive in the QUERY_STATE_RSP_TYPE branch.
        sendEntRequest(stateReq);
    }

    @Override
    public void saveMoralNoticeToastTime() {
        // Records the current time in milliseconds; shouldShowMoralNoticeToast compares against
        // it.
        PrefUtil.getInstance().putLong(
                MoralQualityPrefs.getNoticeLastUserIdKey(),
                System.currentTimeMillis()
        );
    }

    @Override
    public boolean shouldShowMoralNoticeToast() {
        int toastPeriod = PrefUtil.getInstance().getInt("moral_quality_notice_toast_period", 0);
        long currentTime = System.currentTimeMillis();
        long lastNoticeTime = PrefUtil.getInstance().getLong(MoralQualityPrefs.getNoticeLastUserIdKey(), 0);
        // The integer division truncates, so with a period of 0 a toast shown less than a second
        // ago still suppresses the next one.
        if (lastNoticeTime != 0 && (currentTime - lastNoticeTime) / 1000 <= toastPeriod) {
            return false;
        }
        return true;
    }

    @Override
    public void setLastUpdateTime(long time) {
        // Stored in lastSessionId despite that field's name; clearPanel resets it to 0.
        lastSessionId = time;
    }

    @Override
    public long getLastUpdateTime() {
        return lastSessionId;
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        requestMoralQualityState();
    }

    @CoreEvent(coreClientClass = IEntClient.class)
    public void onReceive(IEntProtocol protocol) {
        // Protocols from other services are ignored, and so are response URIs that match none of
        // the three branches.
        if (protocol.getServiceId().equals(MoralQualityProtocol.MoralQualityService.SERVICE_ID)) {
            if (protocol.getResponseUri().equals(MoralQualityProtocol.MoralQualityUri.QUERY_STATE_REQ_TYPE)) {
                MoralQualityProtocol.MoralQualityToastInfoNotice notice = (MoralQualityProtocol.MoralQualityToastInfoNotice) protocol;
                Logger2.info(this, "[onReceive] notice=" + notice);
                // Passes the notice's toastInfo to clients without storing it.
                ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onTypeCViolationNotice", notice.toastInfo);
            } else if (protocol.getResponseUri().equals(MoralQualityProtocol.MoralQualityUri.QUERY_STATE_RSP_TYPE)) {
                MoralQualityProtocol.QueryUserMoralQualityStateRsp qualityStateRsp = (MoralQualityProtocol.QueryUserMoralQualityStateRsp) protocol;
                Logger2.info(this, "[onReceive] qualityStateRsp=" + qualityStateRsp);
                // Only states 0 to 4 are saved. Any other state, for example 5, leaves the state,
                // the toast period and the flag all unchanged.
                if (qualityStateRsp.state.intValue() >= 0 && qualityStateRsp.state.intValue() <= 4) {
                    PrefUtil.getInstance().putInt(MoralQualityPrefs.getMoralQualityStateKey(), qualityStateRsp.state.intValue());
                    // Saved under the same literal key that shouldShowMoralNoticeToast reads.
                    PrefUtil.getInstance().putInt("moral_quality_notice_toast_period", qualityStateRsp.toastPeriod.intValue());
                    PrefUtil.getInstance().putInt(MoralQualityPrefs.getFlagKey(), qualityStateRsp.flag.intValue());
                }
            } else if (protocol.getResponseUri().equals(MoralQualityProtocol.MoralQualityUri.QUERY_USER_RSP_TYPE)) {
                MoralQualityProtocol.QueryUserMoralRsp userRsp = (MoralQualityProtocol.QueryUserMoralRsp) protocol;
                Logger2.info(this, "[onReceive] PQueryUserMoralRsp=" + userRsp);
                // Clients receive the user's point value as an int.
                ICoreManagerBase.notifyClients(IChatEmotionClient.class, "onQueryUserMoralRsp", userRsp.point.intValue());
            }
        }
    }


    @Override
    public void clearPanel() {
        sendChecker = null;
        messageFilter = null;
        nobleIconPanelCallBack = null;
        hanHuaCheckListener = null;
        inputText = "";
        draftText = null;
        normalEmoIconCheckListener = null;
        hanHuaBtnEnabled = false;
        hanHuaChecked = false;
        speechPosition = 0;
        featureCallback = null;
        if (cachedMessages != null) {
            cachedMessages.clear();
        }
        nobleIconEntranceCallBack = null;
        lastSessionId = 0;
    }

    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo currentChannelInfo) {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "IChatEmotionCoreImpl leaveChannel init cache data");
        }
        clearPanel();
    }

    /**
     * 请求用户人品值
     */
    @Override
    public void requestQueryUserMoral() {
        if (!Logger2.isDebugDisabled()) {
            Logger2.debug(this, "[requestQueryUserMoral]");
        }
        // The reply arrives in onReceive through the QUERY_USER_RSP_TYPE branch.
        sendEntRequest(new MoralQualityProtocol.QueryUserMoralReq());
    }
}
