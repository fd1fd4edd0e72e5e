/*
 * Runs a hot-word tag strip. It inflates a layout into the given parent, finds the loading view,
 * the content view and a LabelView, and registers with ICoreManagerBase so that onGetSpeechList
 * events arrive. Words from the first incoming entry skip the first offset words and become
 * labels. Tapping a label passes the word to the listener and sends two statistic events; the
 * second reports the label's position counted past the offset. release clears the context and
 * undoes the registration made in the constructor.
 */
package com.yy.mobile.ui.chatemotion;

import android.content.Context;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.forbidden.PanelEntry;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.widget.labelView.LabelView;
import com.yy.mobile.ui.widget.labelView.LabelItem;
import com.yy.mobile.util.StringUtils;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Controller for hot word suggestions in the chat area.
 * <p>
 * Wraps a {@link LabelView} that shows hot word tags, reports clicks to a
 * listener and refreshes the words from {@link IChatEmotionClient} events.
 */
public class HotWordsController {
    private Context context;
    private HotWordClickListener listener;

    private View rootView;
    private View loadingView;
    private View contentView;

    private LabelView labelView;
    /**
     * Number of leading words skipped when showing an entry. The same value is added back on
     * click, so the reported index is 1-based over the full list. For example, offset 2 and tapped
     * position 0 give key2 "3".
     */
    private int offset;


    public HotWordsController(Context context, ViewGroup viewGroup, HotWordClickListener listener, EditText editText) {
        this.context = context;
        this.listener = listener;

        // inflate with a non-null root attaches the layout and returns that root. rootView is
        // therefore the parent viewGroup itself, and the lookups below search the whole parent.
        rootView = LayoutInflater.from(this.context).inflate(R.layout.item_hot_words, viewGroup);

        loadingView = rootView.findViewById(R.id.hot_words_label_loading);
        contentView = rootView.findViewById(R.id.labelview_chat_hot_words_container);

        bindLabelView(editText);
        // Registration is what makes onGetSpeechList receive IChatEmotionClient events; release
        // must remove it.
        ICoreManagerBase.addClient(this);
    }

    public void bindLabelView(EditText editText) {
        labelView = (LabelView) rootView.findViewById(R.id.labelview_chat_hot_words);

        labelView.setOnLabelClickListener(new LabelView.OnLabelClickListener() {
            @Override
            public void onLabelClick(LabelItem label, int position) {
                if (listener != null) {
                    listener.onHotWordClick(label.text);
                }
                // The first event carries the current channel's top sid and sub sid.
                Property property = new Property();
                property.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
                property.putString("key3", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentSubSid()));
                CoreFactory.getCore(
                        IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(),
                        "51012", "0002", property);
                // The same Property is cleared and reused, so the second event carries only key1,
                // key2 and key3.
                property.clear();
                property.putString("key1", String.valueOf(label.type));
                property.putString("key2", String.valueOf(getOffset() + position + 1));
                // The label text is URL-encoded before it is put in the event.
                property.putString("key3", URLEncoder.encode(label.text));
                CoreFactory.getCore(
                        IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(),
                        "51037", "0001", property);
            }
        });
        labelView.clearLabels();
        // Portrait allows four label rows and any other orientation three. A null context, as
        // after release, also gives three.
        if (context != null && context.getResources()
                .getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            labelView.setLimitRows(4);
        } else {
            labelView.setLimitRows(3);
        }
    }

    public void setLineMargin(float dipValue) {
        if (labelView != null) {
            labelView.setLineMargin(dipValue);
        }
    }

    public void setLabelMargin(float dipValue) {
        if (labelView != null) {
            labelView.setLabelMargin(dipValue);
        }
    }

    public void showHotWords(List<String> list, int type) {
        // Replaces every label. Each new label carries the entry id as its type, which the click
        // handler reports as key1.
        labelView.clearLabels();
        List<LabelItem> labels = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            LabelItem label = new LabelItem(list.get(i));
            label.type = type;
            labels.add(label);
        }
        labelView.setLabels(labels);
    }

    public void setVisibility(int visibility) {
        // rootView is the parent passed to the constructor, so this shows or hides that whole
        // parent.
        rootView.setVisibility(visibility);
    }

    public int getVisibility() {
        return rootView.getVisibility();
    }

    public void release() {
        if (context != null) {
            context = null;
        }
        ICoreManagerBase.removeClient(this);
    }

    public interface HotWordClickListener {
        void onHotWordClick(String hotWord);
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * 需监听IChatEmotionClient 接口，获取热词
     */
    private void handleSpeechList(PanelEntry entry) {

        // An empty word list shows the loading view and hides the content.
        List<String> speechList = entry.words;
        int speechListSize = speechList.size();
        if (StringUtils.isEmpty(speechList) || speechListSize <= 0) {
            loadingView.setVisibility(View.VISIBLE);
            contentView.setVisibility(View.GONE);
        } else {
            List<String> result;
            //offset 大于0 时跳过前offset个数据
            if (offset > 0 && speechListSize >= offset) {
                // subList returns a view backed by entry.words, not a separate list.
                result = speechList.subList(offset,speechListSize);
            } else {
                result = speechList;
            }
            loadingView.setVisibility(View.GONE);
            contentView.setVisibility(View.VISIBLE);
            showHotWords(result, entry.id);
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onGetSpeechList(List<PanelEntry> entries) {
        // Events arriving before the layout is inflated are ignored.
        if (rootView == null) {
            return;
        }
        // Only the first entry is displayed; any later entries are ignored.
        if (!StringUtils.isEmpty(entries)) {
            handleSpeechList(entries.get(0));
        }
    }
}
