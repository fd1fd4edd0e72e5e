/*
 * Shows private chat messages in list rows, each row holding a left pane for messages sent to the
 * logged-in user and a right pane for messages that user sent. setMessages copies the list in.
 * getView inflates or reuses a row, picks the pane by comparing the message uids with
 * LoginUtil.getUid(), builds the nickname line with an optional role badge and passes the text to
 * bindText. The safety notice under incoming rows uses a flag stored on the messages held by
 * PrivateChatCore, looked up by the same position as this adapter's copy. The content width is
 * recomputed on each row inflation and caps the text width of both panes.
 */
package com.yy.mobile.ui.privatechat;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.richtext.RichTextManager;
import com.yy.mobile.richtext.RichTextUtils;
import com.yy.mobile.richtext.media.MediaMessageFilter;
import com.yy.mobile.richtext.media.VoiceMessageFilter;
import com.yy.mobile.richtext.wrap.RichTextViewWrapper;
import com.yy.mobile.ui.privatechat.uicore.PrivateChatCore;
import com.yy.mobile.ui.utils.UiModeUtils;
import com.yy.mobile.ui.widget.CenterImageSpan;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.MessageTextUtils;
import com.yy.mobile.util.ScreenUtils;
import com.yy.mobile.util.log.AppLog;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.channel.ChannelOneChat0neMessage;
import com.garvato.core.role.RoleUtils;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;

import java.util.ArrayList;
import java.util.List;

public class PrivateChatAdapter extends BaseAdapter {
    /**
     * The adapter's own copy; setMessages replaces its contents rather than keeping the caller's
     * list.
     */
    private List<ChannelOneChat0neMessage> messages = new ArrayList();
    private List<RichTextManager.Feature> features = new ArrayList();
    /**
     * Turned off in simple UI mode; when false, no role badge is drawn before nicknames.
     */
    private boolean showBadges = true;
    /**
     * Maximum width in pixels for message text, written by initLeftViews and read by both panes;
     * stays 0 if the left container's layout params are not margin params.
     */
    private int contentWidth;
    public Activity activity;
    private OnMessageClickListener clickListener;

    public interface OnMessageClickListener {
        void onMessageClick(View view, int position, ChannelOneChat0neMessage message);
    }

    /**
     * Views for one side of a row: the message text, the nickname line above it and the container
     * whose visibility selects the side.
     */
    class SideHolder {
        public RichTextViewWrapper messageView;
        public TextView nickname;
        public ViewGroup container;

        SideHolder() {
        }
    }

    /**
     * Tag object for a recycled row; both sides are inflated together, and getView shows one side
     * and hides the other.
     */
    class ItemHolder {
        public SideHolder left;
        public SideHolder right;
        public TextView safeNotice;

        ItemHolder() {
        }
    }

    /**
     * Badge display is fixed at construction from the current UI mode, so a later mode change
     * needs a new adapter.
     */
    public PrivateChatAdapter(Activity activity) {
        this.activity = activity;
        this.features.add(RichTextManager.Feature.CHANNELAIRTICKET);
        this.features.add(RichTextManager.Feature.EMOTICON);
        this.features.add(RichTextManager.Feature.GROUPTICKET);
        this.showBadges = !UiModeUtils.isSimpleMode();
    }

    /**
     * A null list is ignored and keeps the current rows; otherwise the contents are copied and the
     * views are refreshed.
     */
    public void setMessages(List<ChannelOneChat0neMessage> messages) {
        if (messages != null) {
            this.messages.clear();
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }
    }

    public void setOnMessageClickListener(OnMessageClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public int getCount() {
        if (this.messages != null && this.messages.size() > 0) {
            return this.messages.size();
        }
        return 0;
    }

    /**
     * Returns null for a negative or out-of-range position instead of throwing.
     */
    public ChannelOneChat0neMessage getMessage(int position) {
        if (this.messages == null || this.messages.size() <= position || position < 0) {
            return null;
        }
        return this.messages.get(position);
    }

    public Object getItem(int position) {
        return getMessage(position);
    }

    /**
     * Ids are positions, so they do not stay tied to one message across setMessages calls.
     */
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        // A new row inflates the layout once and caches its views in an ItemHolder tag; recycled
        // rows reuse that tag.
        if (convertView == null) {
            holder = new ItemHolder();
            holder.left = new SideHolder();
            holder.right = new SideHolder();
            convertView = LayoutInflater.from(this.activity).inflate(R.layout.private_chat_item, null);
            holder.safeNotice = (TextView) convertView.findViewById(R.id.tv_safe_notice);
            // initLeftViews must run first because it sets contentWidth, which initRightViews
            // applies to the right pane.
            initLeftViews(holder, convertView);
            initRightViews(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        final ChannelOneChat0neMessage message = getMessage(position);
        if (!AppLog.isLogDisabled()) {
            AppLog.info(this, "zs --- chat0neMessage " + message, new Object[0]);
        }
        // A message addressed to the user goes on the left, and one sent by the user goes on the
        // right.
        if (message.toUid == LoginUtil.getUid()) {
            selectSide(holder, false);
        } else if (message.formUid == LoginUtil.getUid()) {
            selectSide(holder, true);
        }
        if (message.formUid == LoginUtil.getUid()) {
            // The outgoing nickname line is a fixed prefix, an optional badge for the receiver's
            // role, then the receiver's nickname and a fixed suffix.
            SpannableStringBuilder nickBuilder = new SpannableStringBuilder("\u6211\u5bf9");
            Drawable myRole = RoleUtils.getRoleDrawableByUid(message.toUid);
            if (myRole != null && this.showBadges) {
                int s = nickBuilder.length();
                // The image span covers only the slash, so the space after it separates the badge
                // from the name; with a two-character prefix the span covers index 2 to 3.
                nickBuilder.append("/ ");
                myRole.setBounds(0, 0, myRole.getIntrinsicWidth(), myRole.getIntrinsicHeight());
                nickBuilder.setSpan(new CenterImageSpan(myRole), s, s + 1, 33);
            }
            nickBuilder.append(message.toNickname + "\u8bf4");
            holder.right.nickname.setText(nickBuilder);
            holder.right.nickname.setTextColor(Color.rgb(153, 153, 153));
            bindText(holder.right.messageView, MessageTextUtils.formatText(message.text));
        } else if (message.toUid == LoginUtil.getUid()) {
            // The incoming nickname line starts with the sender's nickname; the sender's role
            // badge is inserted at index 0, so the span covers the inserted slash.
            SpannableStringBuilder nickBuilder2 = new SpannableStringBuilder(message.formNickname);
            Drawable otherRole = RoleUtils.getRoleDrawableByUid(message.formUid);
            if (otherRole != null && this.showBadges) {
                nickBuilder2.insert(0, "/ ");
                otherRole.setBounds(0, 0, otherRole.getIntrinsicWidth(), otherRole.getIntrinsicHeight());
                nickBuilder2.setSpan(new CenterImageSpan(otherRole), 0, 1, 33);
            }
            holder.left.nickname.setText(nickBuilder2);
            holder.left.nickname.setTextColor(Color.rgb(66, 164, 255));
            bindText(holder.left.messageView, MessageTextUtils.formatText(message.text));
        }
        // The safety notice is switched on only for the newest incoming message with a finance-sensitive word
        if (message.formUid == LoginUtil.getUid() || !ICoreManagerBase.getCore(ISensitiveWordsCore.class).containFinanceSensitiveWord(message.text)) {
            holder.safeNotice.setVisibility(View.GONE);
        } else {
            // The flag is set only while the last position is rendered with notices enabled. It
            // lives on the core's message at the same index, so the notice stays visible when that
            // row scrolls back, even after newer messages arrive. This relies on the core's list
            // matching this adapter's order.
            if (position == this.messages.size() - 1 && !ICoreManagerBase.getCore(PrivateChatCore.class).getMessages().get(position).isShowYYSafeNotice && ICoreManagerBase.getCore(PrivateChatCore.class).isSafeNoticeEnabled()) {
                ICoreManagerBase.getCore(PrivateChatCore.class).getMessages().get(position).isShowYYSafeNotice = true;
            }
            if (ICoreManagerBase.getCore(PrivateChatCore.class).getMessages().get(position).isShowYYSafeNotice) {
                holder.safeNotice.setVisibility(View.VISIBLE);
            } else {
                holder.safeNotice.setVisibility(View.GONE);
            }
        }
        // Listeners are rebound on every call so that a recycled row reports its current position
        // and message, not those from its earlier use.
        holder.left.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PrivateChatAdapter.this.clickListener != null) {
                    PrivateChatAdapter.this.clickListener.onMessageClick(v, position, message);
                }
            }
        });
        holder.right.container.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (PrivateChatAdapter.this.clickListener != null) {
                    PrivateChatAdapter.this.clickListener.onMessageClick(v, position, message);
                }
            }
        });
        return convertView;
    }

    private void initLeftViews(ItemHolder holder, View convertView) {
        holder.left.container = (ViewGroup) convertView.findViewById(R.id.left_container);
        if (holder.left.container.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            // The width is the screen width minus three 55 dp gaps and 10 px; with a 1080 px
            // screen where 55 dp is 165 px, this gives 1080 - 495 - 10 = 575.
            setContentWidth((DensityUtil.getScreenWidth(this.activity) - DensityUtil.dipToPx(this.activity, 55.0f) * 3) - 10);
        }
        holder.left.nickname = (TextView) convertView.findViewById(R.id.left_portrait);
        RichTextViewWrapper leftMessage = new RichTextViewWrapper((TextView) convertView.findViewById(R.id.left_message));
        holder.left.messageView = leftMessage;
        holder.left.messageView.setMaxWidth(this.contentWidth);
    }

    private void initRightViews(ItemHolder holder, View convertView) {
        holder.right.container = (ViewGroup) convertView.findViewById(R.id.right_container);
        holder.right.nickname = (TextView) convertView.findViewById(R.id.right_portrait);
        holder.right.messageView = new RichTextViewWrapper((TextView) convertView.findViewById(R.id.right_message));
        holder.right.messageView.setMaxWidth(this.contentWidth);
    }

    private void setContentWidth(int width) {
        this.contentWidth = width;
    }

    private SideHolder selectSide(ItemHolder holder, boolean isMe) {
        if (isMe) {
            holder.left.container.setVisibility(View.GONE);
            holder.right.container.setVisibility(View.VISIBLE);
            return holder.right;
        }
        holder.left.container.setVisibility(View.VISIBLE);
        holder.right.container.setVisibility(View.GONE);
        return holder.left;
    }

    /**
     * Voice messages are replaced with a fixed tip string before the media check and truncation,
     * so those checks see the tip text.
     */
    private void bindText(RichTextViewWrapper messageView, String message) {
        if (VoiceMessageFilter.isVoiceMessage(message)) {
            message = this.activity.getString(R.string.str_tips_voice_message);
        }
        if (MediaMessageFilter.isMediaMessage(message)) {
            // Media messages get no padding, while other text gets 20 px on the left and right.
            messageView.getTextView().setPadding(0, 0, 0, 0);
        } else {
            messageView.getTextView().setPadding(20, 0, 20, 0);
        }
        // Text of 500 characters or more is cut to 500 by RichTextUtils.truncate before rendering.
        if (message.length() >= 500) {
            message = RichTextUtils.truncate(message, 500);
        }
        messageView.setRichText(message);
    }

    private void bindPlaceholder(TextView textView, String message) {
    }

    private void setVisible(View view, boolean isVisible) {
        if (view != null) {
            view.setVisibility(isVisible ? 0 : 8);
        }
    }
}
