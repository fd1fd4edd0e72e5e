/*
 * Fills a three-slot panel of top channel contributors and opens the full list as a fragment when
 * tapped. onViewCreated binds the views, wires three tap targets to one listener, and then calls
 * refreshRichTop. That method queries RichTopCore only while the user is in a channel, and it
 * picks the live query or the paged query according to isRichTopEnabled(). Results arrive later
 * through the two event handlers, which read the same flag, so only one of them updates the panel.
 * Both handlers then choose among showThreeTops, showTwoTops, showOneTop and showEmpty by the size
 * of the list.
 */
package com.yy.mobile.ui.richtop.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.richtop.core.IRichTopClient;
import com.yy.mobile.ui.richtop.core.RichTopInfo;
import com.yy.mobile.ui.richtop.core.RichTopCore;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.List;

/**
 * Shows the top three entries of the channel contribution list and opens the full list page when
 * tapped. Results arrive through two IRichTopClient events, and RichTopCore.isRichTopEnabled()
 * decides which one is acted on.
 */
public class RichTopController extends AbstractViewController {
    /**
     * START_INDEX and PAGE_SIZE are passed to queryRichTop, so the paged query asks for the first
     * 10 entries, of which at most three are shown.
     */
    private static final int START_INDEX = 0;
    private static final int PAGE_SIZE = 10;
    private static final int MAX_COUNT = 50;
    /**
     * Tag used both to look up an existing fragment and to add a new one, so repeated taps reuse a
     * single instance.
     */
    private static final String FRAGMENT_TAG = "RichTopAccess";

    private RelativeLayout rootLayout;
    private TextView titleText;

    private CircleImageView avatarView1;
    private CircleImageView avatarView2;
    private CircleImageView avatarView3;
    private TextView nameText1;
    private TextView nameText2;
    private TextView nameText3;
    private TextView numText1;
    private TextView numText2;
    private TextView numText3;
    /**
     * Count text shown in any slot that has no contributor.
     */
    private String emptyNumText = "0";

    /**
     * The layout root must be a RelativeLayout, because onViewCreated casts the inflated view to
     * one.
     */
    protected View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.office_channel_richtop, null);
    }

    @Override
    protected void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        rootLayout = (RelativeLayout) view;
        titleText = rootLayout.findViewById(R.id.offical_rich_title);
        avatarView1 = rootLayout.findViewById(R.id.richtop_layout1);
        avatarView2 = rootLayout.findViewById(R.id.richtop_layout2);
        avatarView3 = rootLayout.findViewById(R.id.richtop_layout3);
        nameText1 = rootLayout.findViewById(R.id.richtop_layout_name_txt);
        nameText2 = rootLayout.findViewById(R.id.richtop_layout2_name_txt);
        nameText3 = rootLayout.findViewById(R.id.richtop_layout3_name_txt);
        numText1 = rootLayout.findViewById(R.id.richtop_layout_num_txt);
        numText2 = rootLayout.findViewById(R.id.richtop_layout2_num_txt);
        numText3 = rootLayout.findViewById(R.id.richtop_layout3_num_txt);

        // The arrow, the row of avatars and the title all share the same listener, so a tap on any
        // of them opens the full list.
        ImageView moreRichTop = rootLayout.findViewById(R.id.more_rich_top);
        moreRichTop.setOnClickListener(clickListener);
        LinearLayout linearLayout = rootLayout.findViewById(R.id.rich_top_linearlayout_new);
        linearLayout.setOnClickListener(clickListener);
        RelativeLayout relativeLayout = rootLayout.findViewById(R.id.richtop_title_new);
        relativeLayout.setOnClickListener(clickListener);

        // The first query is sent as soon as the views are bound, because the result handlers
        // write straight into these fields.
        refreshRichTop();
    }

    /**
     * Every tap reports a click statistic under the current uid before it opens the page.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CoreFactory.getCore(IHiidoStatisticCore.class).reportClick(LoginUtil.getUid(), "51019", "0003");
            openRichTopPage();
        }
    };

    /**
     * Handles the result of the paged query. It returns early in live mode so that only
     * onQueryRichTopLive updates the panel, and it does not use requestId or startIndex.
     */
    @CoreEvent(IRichTopClient.class)
    public void onQueryRichTop(long requestId, long startIndex, List<RichTopInfo> list) {

        if (ICoreManagerBase.getCore(RichTopCore.class).isRichTopEnabled()) {
            return;
        }

        if (!Logger2.isLoggable()) {
            Logger2.debug(this, "[onQueryRichTop]" + list);
        }

        // The title is set before the slots are filled, so it changes even when the list is empty.
        titleText.setText(R.string.channel_contribution_list_seven);
        // Example: 5 entries go to showThreeTops, which uses only the first three; 2 entries go to
        // showTwoTops and the third slot gets the placeholder; a null or empty list goes to
        // showEmpty.
        if (list != null && list.size() > 0) {
            int size = list.size();
            if (size >= 3) {
                showThreeTops(list);
            } else if (size >= 2) {
                showTwoTops(list);
            } else if (size >= 1) {
                showOneTop(list);
            }
        } else {
            showEmpty();
        }

    }

    /**
     * Live counterpart of onQueryRichTop. It acts only when isRichTopEnabled() is true, and it
     * switches the title to the current-session string.
     */
    @CoreEvent(IRichTopClient.class)
    public void onQueryRichTopLive(long sid, long subSid, List<RichTopInfo> list) {
        if (ICoreManagerBase.getCore(RichTopCore.class).isRichTopEnabled()) {

            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "[onQueryRichTopLive]" + list);
            }

            titleText.setText(R.string.channel_contribution_current);

            if (list != null && list.size() > 0) {
                int size = list.size();
                if (size >= 3) {
                    showThreeTops(list);
                } else if (size >= 2) {
                    showTwoTops(list);
                } else if (size >= 1) {
                    showOneTop(list);
                }
            } else {
                showEmpty();
            }
        }
    }

    private void refreshRichTop() {
        // Outside a channel no query is sent, so neither handler fires from here and the panel
        // keeps what it last showed.
        if (ICoreManagerBase.getCore(IChannelLinkCore.class).getChannelState() != ChannelState.In_Channel) {
            if (!Logger2.isLoggable()) {
                Logger2.debug(this, "RichTopFragment current not in channel");
            }
            return;
        }

        if (ICoreManagerBase.getCore(RichTopCore.class).isRichTopEnabled()) {
            // The channel info is read only after the In_Channel check. Its topSid and subSid,
            // together with the uid, select the live ranking.
            final ChannelInfo channelInfo = ICoreManagerBase.getChannelLinkCore().getChannelInfo();

            ICoreManagerBase.getCore(RichTopCore.class).queryRichTopLive(channelInfo.topSid,
                    channelInfo.subSid, LoginUtil.getUid());
        } else {
            ICoreManagerBase.getCore(RichTopCore.class).queryRichTop(START_INDEX, PAGE_SIZE);
        }
    }

    /**
     * The list must have at least three entries; slot n shows the entry at index n-1.
     */
    private void showThreeTops(List<RichTopInfo> list) {
        RichTopInfo richTopInfo = list.get(0);
        loadAvatar(richTopInfo.avatarUrl, richTopInfo.portraitIndex, avatarView1);
        nameText1.setText(richTopInfo.nickname);
        numText1.setText(richTopInfo.count);

        richTopInfo = list.get(1);
        loadAvatar(richTopInfo.avatarUrl, richTopInfo.portraitIndex, avatarView2);
        nameText2.setText(richTopInfo.nickname);
        numText2.setText(richTopInfo.count);

        richTopInfo = list.get(2);
        loadAvatar(richTopInfo.avatarUrl, richTopInfo.portraitIndex, avatarView3);
        nameText3.setText(richTopInfo.nickname);
        numText3.setText(richTopInfo.count);
    }

    /**
     * Slots 2 and 3 get the placeholder name and "0". Their avatar views are not touched, so they
     * keep any image set earlier.
     */
    private void showOneTop(List<RichTopInfo> list) {
        RichTopInfo richTopInfo = list.get(0);
        loadAvatar(richTopInfo.avatarUrl, richTopInfo.portraitIndex, avatarView1);
        nameText1.setText(richTopInfo.nickname);
        numText1.setText(richTopInfo.count);

        nameText2.setText(getStringRes(R.string.channel_contribution_list_top_empty));
        numText2.setText(emptyNumText);

        nameText3.setText(getStringRes(R.string.channel_contribution_list_top_empty));
        numText3.setText(emptyNumText);
    }

    /**
     * Same as showThreeTops for the first two slots; slot 3 gets the placeholder, and its avatar
     * view is left as it was.
     */
    private void showTwoTops(List<RichTopInfo> list) {
        RichTopInfo richTopInfo = list.get(0);
        loadAvatar(richTopInfo.avatarUrl, richTopInfo.portraitIndex, avatarView1);
        nameText1.setText(richTopInfo.nickname);
        numText1.setText(richTopInfo.count);

        richTopInfo = list.get(1);
        loadAvatar(richTopInfo.avatarUrl, richTopInfo.portraitIndex, avatarView2);
        nameText2.setText(richTopInfo.nickname);
        numText2.setText(richTopInfo.count);

        nameText3.setText(getStringRes(R.string.channel_contribution_list_top_empty));
        numText3.setText(emptyNumText);
    }

    /**
     * Resets all three names and counts, but leaves the avatar views unchanged.
     */
    private void showEmpty() {
        nameText1.setText(getStringRes(R.string.channel_contribution_list_top_empty));
        numText1.setText(emptyNumText);

        nameText2.setText(getStringRes(R.string.channel_contribution_list_top_empty));
        numText2.setText(emptyNumText);

        nameText3.setText(getStringRes(R.string.channel_contribution_list_top_empty));
        numText3.setText(emptyNumText);
    }

    /**
     * CircleImageView fields are passed in as RecycleImageView. For example, an index of 0, -1 or
     * 999 loads the avatar URL, while an index of 5 loads the URL built from the format string.
     */
    private void loadAvatar(String avatar, int portraitIndex, RecycleImageView imageView) {
        // 999 or a non-positive index means the avatar comes from its own URL
        if (portraitIndex == 999 || portraitIndex <= 0) {
            ImageLoader.loadPortrait(imageView, avatar, com.garvato.liveapi.R.drawable.default_portrait);
        } else {
            // Any other index is formatted into this URL, so the avatar argument is not used in this
            // branch. The default portrait serves as both the placeholder and the failure image.
            String avatarUrl = AppConfig.getInstance().getAppContext().getString(R.string.str_friend_head_index_url_format, portraitIndex);
            ImageLoader.loadImageWithFallback(avatarUrl, imageView, ImageOptions.defaultOptions(),
                    com.garvato.liveapi.R.drawable.default_portrait, com.garvato.liveapi.R.drawable.default_portrait);
        }
    }

    private void openRichTopPage() {
        // Opening the page needs an attached FragmentActivity host, because it goes through the
        // support FragmentManager; with any other host the tap does nothing.
        if (!isActivityAttached() || getHostActivity() == null
                || !(getHostActivity() instanceof  FragmentActivity)) {
            return;
        }
        FragmentManager fm = ((FragmentActivity) getHostActivity()).getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A fragment found by tag is reused. A detached one is re-attached, one that was never
        // added is added with the tag and no container, and a hidden one is shown. If it is
        // already visible, the empty transaction is still committed.
        Fragment frag = fm.findFragmentByTag(FRAGMENT_TAG);
        if (frag == null) {
            frag = RichTopFragment.newInstance();
        }
        if (frag.isDetached()) {
            ft.attach(frag);
        } else if (!frag.isAdded()) {
            ft.add(frag, FRAGMENT_TAG);
        } else if (frag.isHidden()) {
            ft.show(frag);
        }
        // Allowing state loss keeps a tap made after the host saved its state from throwing, but
        // the change may then be lost when the state is restored.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroyView() {
        // Only delegates; the controller keeps no resources of its own to release here.
        super.onDestroyView();
    }
}
