/*
 * List adapter that shows chat messages as rows of text in the chat keyboard panel. Callers copy
 * messages from a concurrent queue into the adapter's own list, replacing or appending, and each
 * change notifies the list. getView binds spannable text, falling back to plain text, and puts a
 * padded bubble background on gift, flower, special and song-plugin messages. For gift and merge
 * messages it stores a weak reference to the TextView and tags the view with the message, so later
 * updateGiftSpannable and updateMergeSpannable calls refresh text only while the recycled view
 * still shows that message.
 */
package com.yy.mobile.ui.basicvideomodel;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.publicchat.MergeChannelMessage;
import com.yy.mobile.ui.publicchat.core.IPublicChatBroadcastClient;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelMessage;
import com.garvato.core.flower.FlowerChinneMessage;
import com.garvato.core.gift.GiftChannelMessage;
import com.garvato.liveapi.chat.SpecialChannelMessage;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ChatKeyboardAdapter extends BaseAdapter {

    /**
     * The adapter owns this list and fills it by copying, so later changes to a caller's queue do
     * not show until the next replace or append.
     */
    private List<ChannelMessage> messages = new ArrayList<>();
    private Context context;

    public ChatKeyboardAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null queue is ignored, with no clear and no notify; if copying throws, the error is logged
     * and the list may hold only part of the queue.
     */
    public void replaceMessages(ConcurrentLinkedQueue<ChannelMessage> messages) {
        if (messages != null) {
            this.messages.clear();
            try {
                this.messages.addAll(messages);
            } catch (Throwable th) {
                Logger2.logThrowable(this, th);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Appends without removing duplicates, so a message passed twice shows in two rows.
     */
    public void appendMessages(ConcurrentLinkedQueue<ChannelMessage> messages) {
        if (messages != null) {
            try {
                this.messages.addAll(messages);
            } catch (Throwable th) {
                Logger2.logThrowable(this, th);
            }
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return messages != null && messages.size() > 0 ? messages.size() : 0;
    }

    /**
     * No bounds check here; an out-of-range position throws.
     */
    public ChannelMessage getMessage(int position) {
        return messages.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getMessage(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change meaning after a replace.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder is made once per inflated row and carried in the view's tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(
                    R.layout.basic_live_bottom_chatkeyboard_item, null);

            holder.contentText = (TextView) convertView
                    .findViewById(R.id.tv_chat_content);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (messages != null && messages.size() > 0 && position < messages.size()) {
            ChannelMessage message = getMessage(position);
            if (holder.contentText != null) {
                // Clears any tag left by the row's previous message, so an update for that old
                // message no longer matches this view.
                holder.contentText.setTag(null);
            }
            if (message.spannable != null) {
                try {
                    holder.contentText.setText(message.spannable);
                    applyBubbleStyle(message, holder.contentText);
                    if (message instanceof GiftChannelMessage) {
                        // Tags the view with the message itself, so updateGiftSpannable
                        // can check that a recycled view still shows this gift.
                        holder.contentText.setTag(message);
                        message.spannableTarget = new WeakReference<>(holder.contentText);
                    } else if (message instanceof MergeChannelMessage) {
                        // Merge messages are tagged by uniqueId and matched with equals, unlike
                        // gifts, which match by identity.
                        holder.contentText.setTag(((MergeChannelMessage) message).uniqueId);
                        message.spannableTarget = new WeakReference<>(holder.contentText);
                        // Binding a merge message in the last row tells broadcast clients it is
                        // visible.
                        if (position == getCount() - 1) {
                            ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "isMergeMessageVisibleInLast", true);
                        }
                    }
                } catch (Throwable th) {
                    // If binding the spannable fails, the row falls back to plain text when there
                    // is any; otherwise it keeps whatever text the recycled view had.
                    if (!TextUtils.isEmpty(message.text)) {
                        holder.contentText.setText(message.text);
                    }
                    Logger2.error(this, "getView", th);
                }
            } else if (!TextUtils.isEmpty(message.text) && holder.contentText != null) {
                holder.contentText.setText(message.text);
            }

            if (holder.contentText != null) {
                holder.contentText.setLongClickable(false);
                // LinkMovementMethod makes clickable spans in the text respond to taps.
                holder.contentText.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
        return convertView;
    }

    private void applyBubbleStyle(ChannelMessage message, TextView textView) {
        if (message == null || textView == null) {
            return;
        }
        // Padding and background are reset on every bind because views are recycled; without this,
        // a bubble from a gift row would stay on a plain message.
        textView.setPadding(0, 0, 0, 0);

        // setBackground exists only from API 16; older devices use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            textView.setBackground(null);
        } else {
            textView.setBackgroundDrawable(null);
        }

        // The song-plugin case is read from the message's tail map as a boolean string; a missing
        // value parses as false here.
        if (message instanceof GiftChannelMessage || message instanceof FlowerChinneMessage || message instanceof SpecialChannelMessage || StringUtil.safeParseBoolean(message.tailMap.get("isSongPluginUp"))) {
            textView.setPadding((int) DensityUtil.dpToPx(10f, context)
                    , (int) DensityUtil.dpToPx(2f, context)
                    , (int) DensityUtil.dpToPx(10f, context)
                    , (int) DensityUtil.dpToPx(2f, context));
            textView.setBackgroundResource(R.drawable.public_chat_gift_message_bg);
        }
    }


    public void updateGiftSpannable(GiftChannelMessage message) {
        Logger2.info(this, "onUpdateGiftDrawable msg=" + message);
        if (message != null && message.spannableTarget != null) {
            TextView txtView = message.spannableTarget.get();
            if (txtView != null) {
                Object tag = txtView.getTag();
                // The tag was set to the message itself, so it is compared by identity.
                if (tag == message) {
                    txtView.setText(message.spannable);
                }
            }
        }
    }

    /**
     * While the message is still tagged on its view, sets the new spannable and notifies true.
     * Otherwise notifies false, including when the view has been collected. Nothing is sent when
     * no target was ever recorded.
     */
    public void updateMergeSpannable(MergeChannelMessage message) {
        if (message != null && message.spannableTarget != null) {
            TextView txtView = message.spannableTarget.get();
            if (txtView != null) {
                Object tag = txtView.getTag();
                if (message.uniqueId.equals(tag)) {
                    txtView.setText(message.spannable);
                    ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "isMergeMessageVisibleInLast", true);
                    return;
                }
            }
            ICoreManagerBase.notifyClients(IPublicChatBroadcastClient.class, "isMergeMessageVisibleInLast", false);
        }
    }

    /**
     * After this, getView cannot inflate rows or size bubble padding, because both read context.
     */
    public void release() {
        context = null;
    }

    class ViewHolder {
        public TextView contentText;
    }
}
