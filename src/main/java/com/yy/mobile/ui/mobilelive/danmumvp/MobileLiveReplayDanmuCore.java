/*
 * Receives replayed channel messages through the IMobileLiveReplayClient event, rewrites each
 * message's text and tag fields, and passes it to ReplayDanmuManager for display. start and stop
 * add and remove this core as a client of ICoreManagerBase. setEnabled controls whether incoming
 * batches are processed, and init stores the context used when appending. Each message is handled
 * in a task posted to TaskScheduler and is changed in place before it is handed on.
 */
package com.yy.mobile.ui.mobilelive.danmumvp;

import android.content.Context;
import android.text.TextUtils;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.richtext.EmoticonReplacer;
import com.yy.mobile.richtext.ParsedMessageTags;
import com.yy.mobile.richtext.RichMessageFormatter;
import com.yy.mobile.ui.publicchat.SongChooseTailManager;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.mobilelive.IMobileLiveAudioControl;
import com.garvato.core.mobilelive.IMobileLiveReplayClient;
import com.garvato.core.noble.emotion.NobleEmotionManager;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileLiveReplayDanmuCore extends AbstractBaseCore implements IMobileLiveAudioControl {

    private static final String TAG = "MobileLiveReplayDanmuCoreImpl";

    /**
     * Held weakly; when it is unset or cleared, the application context from AppConfig is used
     * instead.
     */
    private WeakReference<Context> contextRef;
    /**
     * Starts false, so batches are dropped until setEnabled(true) is called, even when the core is
     * registered.
     */
    private boolean enabled = false;

    @Override
    public void start() {
        Logger2.info(TAG, "addClient");
        ICoreManagerBase.addClient(this);
    }

    @Override
    public void stop() {
        Logger2.info(TAG, "removeClient");
        ICoreManagerBase.removeClient(this);
    }

    @Override
    public void init(Context context) {
        contextRef = new WeakReference<Context>(context);
    }

    @CoreEvent(coreClientClass = IMobileLiveReplayClient.class)
    public void updateReplayCurrentMessage(final int id, List<ChannelMessage> channelMessageList) {
        // Checked once per batch when it arrives, not inside the posted tasks. Messages already
        // posted are still delivered after the core is disabled.
        if (!enabled) return;
        if (channelMessageList != null && channelMessageList.size() > 0) {
            for (ChannelMessage cm : channelMessageList) {
                appendChannelMessage(cm);
            }
        }
    }

    /**
     * Finds each "#" followed by two digits that NobleEmotionManager maps to a gif URL, removes
     * those codes from the text and puts up to the first three of them in front of what is left.
     * Returns an empty string when no code maps to a URL. For example, "hi#12#34" with both codes
     * known gives "#12#34hi".
     */
    private String extractTagPrefix(String text){
        String tagPrefix = "";
        StringBuilder tag = new StringBuilder();
        String reg = "#\\d{2}";
        Pattern pattern = Pattern.compile(reg);
        Matcher matcher = pattern.matcher(text);
        // The matcher keeps scanning the original string even after text is reassigned, and
        // replace removes every occurrence of the code.
        while (matcher.find()) {
            String url = NobleEmotionManager.getInstance().getGifUrl(matcher.group());
            if (!TextUtils.isEmpty(url)){
                tag.append(matcher.group());
                if (text.indexOf(matcher.group()) != -1){
                    text = text.replace(matcher.group(), "");
                }
            }
        }
        // Each code is three characters long, so these cuts keep three, two or one whole codes and
        // drop any codes after the third.
        if (tag.toString().length() >= 9) {
            tagPrefix = tag.substring(0,9) + text;
        } else if (tag.toString().length() >= 6) {
            tagPrefix = tag.substring(0,6) + text;
        } else if (tag.toString().length() >= 3) {
            tagPrefix = tag.substring(0,3) + text;
        }
        return tagPrefix;
    }

    /**
     * A null message or null text is ignored. Otherwise all of the work runs later in a task
     * posted with zero delay.
     */
    public void appendChannelMessage(ChannelMessage message) {
        // The debug line is built only when debug logging is active.
        if (!Logger2.isLogLevelAboveDebug() && message != null && message.text != null) Logger2.debug(TAG, "[appendChannelMessage] : message.nickname = " + message.nickname +
                " length = " + message.text.length() +
                " message.text = " + message.text + ";uid = " + message.uid + " ");
        if (message != null && message.text != null) {
            TaskScheduler.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        message.text = message.text.trim();
                        if (RichMessageFormatter.containsTags(message.text)) {
                            final ParsedMessageTags parsedTags = RichMessageFormatter.parseTags(message.text);
                            // The parsed text replaces the raw tagged text, and known emotion
                            // codes are then moved to the front.
                            message.text = parsedTags.text;
                            String tagPrefix = extractTagPrefix(message.text);
                            if (!TextUtils.isEmpty(tagPrefix)){
                                message.text = tagPrefix;
                            }
                            // The tag's noble level is used only when the message has none of its
                            // own, and the vulgar level is copied only if there is still no noble
                            // level after that.
                            if (message.nobleLevel <= 0) {
                                message.nobleLevel = parsedTags.nobleLevel;
                                if (message.nobleLevel <= 0) {
                                    message.vulgarLevel = parsedTags.vulgarLevel;
                                }
                            }
                            message.trueloveMedal = parsedTags.trueloveMedal;
                            if (parsedTags.comboTaskLevel > 0) {
                                message.tailMap.put("comboTaskLevel", Integer.toString(parsedTags.comboTaskLevel));
                            }
                            if (SongChooseTailManager.getInstance().hasActiveTail()) {
                                // Stores the string form of hasActiveTail, which is added only
                                // when it returned true.
                                message.tailMap.put("songchooseTail", String.valueOf(SongChooseTailManager.getInstance().hasActiveTail()));
                            }
                            if (parsedTags.userMedalWallKey > 0) {
                                message.tailMap.put("UserMedalWallKey", String.valueOf(parsedTags.userMedalWallKey));
                            }
                            message.knightLevel = parsedTags.knightLevel;
                            message.trueLoveLevel = parsedTags.trueLoveLevel;
                        }
                        // The whole text, after any prefixing, is looked up as one gif key. Only
                        // an exact match turns the message into a noble-emotion message.
                        String url = NobleEmotionManager.getInstance().getGifUrl(message.text);
                        if (!StringUtils.isEmpty(url)){
                            message.gifUri = url;
                            message.channel_message_type = ChannelMessage.ChannelMsgType.NOBLEEMOTION_MESSAGE_TYPE;
                            Logger2.info("ChannelCore", "[appendChannelMessage] :[NobleEmotionMessage]: " + String.valueOf(message));
                        }
                        // Any emoticons still in the text are replaced by the member-emoticon
                        // label before display.
                        message.text = EmoticonReplacer.replace(message.text, "[会员表情]");
                        if (contextRef != null && contextRef.get() != null) {
                            ReplayDanmuManager.getInstance().appendMessage(message, contextRef.get());
                        } else {
                            ReplayDanmuManager.getInstance().appendMessage(message, AppConfig.getInstance().getContext());
                        }
                    }catch (Throwable t){
                        Logger2.error(TAG, t);
                    }
                }
            }, 0);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        this.enabled = enable;
    }

    @Override
    public boolean isEnabled() {
        return this.enabled;
    }
}
