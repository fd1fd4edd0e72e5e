/*
 * Shows a popup with the current channel's name, display ID, timestamp text and logo above two
 * tabs that swap child fragments for an anchor list and a program preview. onCreate picks a dialog
 * style from the orientation and fetches the channel link core. onCreateView binds every view
 * through initViews before onViewCreated selects tab 0 and fills in the channel info and logo, so
 * that order must hold. selectTab keeps two tab strips in the same state, and a scroll listener
 * shows or hides topTabs by comparing the scroll offset with the measured position of channelTabs.
 * Core events update the timestamp, re-measure the tabs on window focus changes and close the
 * popup.
 */
package com.yy.mobile.ui.channelofficialInfo;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.channelofficialInfo.uicore.IChannelInfoOfficialUIClient;
import com.yy.mobile.ui.channelofficialInfo.uicore.IChannelInfoOfficialCore;
import com.yy.mobile.ui.richtop.ui.RichTopController;
import com.yy.mobile.ui.utils.UiUtils;
import com.yy.mobile.ui.widget.CustomScrollView;
import com.yy.mobile.ui.windows.IWindowClient;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.liveapi.R;

public class ChannelInfoComponent extends BasePopupComponent implements View.OnClickListener {
    public static final String TAG = ChannelInfoComponent.class.getSimpleName();

    /**
     * Tags under which switchFragment adds and later looks up the child fragments, so each tab's
     * fragment is created at most once and is hidden or shown afterwards rather than replaced.
     */
    public static final String ANCHOR_LIST_TAG = "anchor_list_fragment";
    public static final String PROGRAM_PRE_TAG = "program_pre_fragment";

    private boolean isLandscape; // 是否横屏

    private View rootView;

    private TextView titleView;
    private ImageView backButton;

    private LinearLayout channelTabs;
    private View leftTab;
    private View rightTab;
    private TextView leftTitle;
    private TextView rightTitle;
    private View leftDivider;
    private View rightDivider;

    private View leftTab1;
    private View rightTab1;
    private TextView leftTitle1;
    private TextView rightTitle1;
    private View leftDivider1;
    private View rightDivider1;

    private CircleImageView channelLogo;
    private TextView channelInfoTitle;
    private TextView channelId;
    private LinearLayout channelTimestamp;
    private TextView channelDes;
    private CustomScrollView scrollView;
    private LinearLayout topTabs;
    private RichTopController richTopComponent;
    private IChannelLinkCore channelLinkCore;

    ///当Tab滑动到这个高度的时候需要显示悬浮Tab
    private int channelTabsHeight;
    /**
     * A value of 0 in either field means the tabs have not been measured yet; the scroll listener
     * and onWindowFocusChangedCall fill them in from channelTabs.
     */
    private int channelTabsTop;

    private CustomScrollView.ScrollListener scrollListener = new CustomScrollView.ScrollListener() {

        @Override
        public void onScrollTopChanged(boolean top) {
            // At the top of the scroll the plain back icon is used, and anywhere else the selector
            // drawable; with no back button bound, nothing changes.
            if (backButton != null && top) {
                backButton.setImageResource(R.drawable.icon_nav_back);
            } else if (backButton != null) {
                backButton.setImageResource(R.drawable.shortvideo_back_normal_selector);
            }
        }

        @Override
        public void onScrollChanged(int scrollY) {

            // Tab geometry is read lazily on the first scroll after layout, because getHeight and
            // getTop return 0 until the view has been laid out.
            if (channelTabsHeight == 0 || channelTabsTop == 0) {
                channelTabsHeight = channelTabs.getHeight();
                channelTabsTop = channelTabs.getTop();
                if (!Logger2.isDebug()) {
                    Logger2.debug(TAG, "scrollY  = " + scrollY + " channelTabsTop = " + channelTabsTop + " channelTabsHeight = " + channelTabsHeight);
                }
            }
            // Worked example with channelTabsTop 300 and channelTabsHeight 48: scrollY 320 makes
            // topTabs visible, while scrollY 200 falls to the next branch and hides it.
            if (scrollY >= channelTabsTop && topTabs != null) {
                if (topTabs.getVisibility() == View.GONE) {
                    topTabs.setVisibility(View.VISIBLE);
                }

            } else if (scrollY < (channelTabsTop + channelTabsHeight) && topTabs != null) {
                if (topTabs != null && topTabs.getVisibility() == View.VISIBLE) {
                    topTabs.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The orientation is read from the activity's configuration here, so a value passed to
        // setLandscape before onCreate is replaced; getActivity must be non-null at this point.
        isLandscape = getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        if (isLandscape) {
            setStyle(STYLE_NO_TITLE, R.style.fullscreen_micgragment);
        } else {
            setStyle(STYLE_NO_TITLE, R.style.translucent_micgragment);
        }

        // Cached once, this core is what updateChannelInfo and onTimestamp use to read channel
        // info and channel state.
        channelLinkCore = ICoreManagerBase.getCore(IChannelLinkCore.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger2.info(TAG,"onCreateView");
        rootView = inflater.inflate(com.duowan.mobile.entlive.R.layout.fragment_channel_info_layout, container, false);
        // Every field used by selectTab, updateChannelInfo and updateLogo is assigned here, before
        // onViewCreated runs.
        initViews();
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger2.info(TAG, "onViewCreated");

        // The popup always opens on the anchor list tab, which also adds that child fragment the
        // first time.
        selectTab(0);
        updateChannelInfo();
        updateLogo();
    }

    private void initViews() {
        backButton = (ImageView) rootView.findViewById(com.duowan.mobile.entlive.R.id.back);
        titleView = (TextView) rootView.findViewById(com.happly.link.R.id.title);
        channelTabs = (LinearLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.channel_tabs);
        scrollView = (CustomScrollView) rootView.findViewById(com.duowan.mobile.entlive.R.id.custon_scroll_view);
        topTabs = (LinearLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.channel_info_top_tabs);
        leftTab = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_left);
        rightTab = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_right);
        leftTitle = (TextView) rootView.findViewById(R.id.title_left);
        rightTitle = (TextView) rootView.findViewById(R.id.title_right);
        leftDivider = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_left);
        rightDivider = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_right);

        leftTab1 = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_left1);
        rightTab1 = rootView.findViewById(com.duowan.mobile.entlive.R.id.llt_right1);
        leftTitle1 = (TextView) rootView.findViewById(com.duowan.mobile.entlive.R.id.title_left1);
        rightTitle1 = (TextView) rootView.findViewById(com.duowan.mobile.entlive.R.id.title_right1);
        leftDivider1 = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_left1);
        rightDivider1 = rootView.findViewById(com.duowan.mobile.entlive.R.id.divier_right1);

        channelLogo = (CircleImageView) rootView.findViewById(com.duowan.mobile.entlive.R.id.channel_logo);
        channelInfoTitle = (TextView) rootView.findViewById(com.duowan.mobile.entlive.R.id.channel_info_title);
        channelId = (TextView) rootView.findViewById(com.duowan.mobile.entlive.R.id.channel_id);
        channelTimestamp = (LinearLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.channel_timestamp);
        channelDes = (TextView) rootView.findViewById(com.duowan.mobile.entlive.R.id.channel_des);

        leftTab.setOnClickListener(this);
        rightTab.setOnClickListener(this);
        leftTab1.setOnClickListener(this);
        rightTab1.setOnClickListener(this);
        backButton.setOnClickListener(this);
        scrollView.setChannelInfoOnlistener(scrollListener);

        RelativeLayout richTopArea = (RelativeLayout) rootView.findViewById(com.duowan.mobile.entlive.R.id.add_rich_top_area);
        // The null check means a recreated view reuses the existing rich top controller instead of
        // attaching and creating a second one.
        if (richTopComponent == null) {
            richTopComponent = new RichTopController();
            richTopComponent.attach(getActivity());
            richTopComponent.create(getArguments(), richTopArea);
        }

        // On tablet layouts only the left tab stays in both strips, so the program preview tab
        // cannot be reached by clicking.
        if (UiUtils.isTabletLayout()) {
            if (rightTab != null) {
                rightTab.setVisibility(View.GONE);
            }
            if (rightTab1 != null) {
                rightTab1.setVisibility(View.GONE);
            }
        }

    }

    @CoreEvent(value = IWindowClient.class)
    public void onWindowFocusChangedCall(boolean hasFocus) {
        // Re-measures channelTabs whenever window focus changes, so the scroll thresholds reflect
        // the current layout rather than the first lazy reading.
        channelTabsHeight = channelTabs.getHeight();
        channelTabsTop = channelTabs.getTop();
        if (!Logger2.isDebug()) {
            Logger2.debug(TAG, "onWindowFocusChangedCall channelTabsHeight = " + channelTabsHeight + " channelTabsTop = " + channelTabsTop + " hasFocus = " + hasFocus);
        }
    }

    private void updateChannelInfo() {
        ChannelInfo channelInfo = channelLinkCore.getChannelInfo();
        // Outside the In_Channel state nothing is written, and the views keep whatever the layout
        // or an earlier call set.
        if (channelInfo != null && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            // A nonzero topASid is preferred as the display ID; for example topASid 0 with topSid
            // 12345 shows 12345.
            long sId = channelInfo.topASid == 0 ? channelInfo.topSid : channelInfo.topASid;
            channelId.setText("直播间号：" + sId);
            channelInfoTitle.setText(channelInfo.channelName);

            // An empty or null timestamp hides the whole timestamp row and clears its text,
            // matching what onTimestamp does with an event value.
            if (!TextUtils.isEmpty(ICoreManagerBase.getCore(IChannelLinkCore.class).getTimestamp())) {
                channelTimestamp.setVisibility(View.VISIBLE);
                channelDes.setText(ICoreManagerBase.getCore(IChannelLinkCore.class).getTimestamp());
            } else {
                channelTimestamp.setVisibility(View.GONE);
                channelDes.setText("");
            }
        }
    }

    private void updateLogo() {
        IChannelInfoOfficialCore infoModel = ICoreManagerBase.getCore(IChannelInfoOfficialCore.class);
        Drawable drawable = infoModel.getIcon();
        // A null icon from the official info core falls back to the bundled default logo; the null
        // check on channelLogo skips the update entirely if the view was not bound.
        if (channelLogo != null) {
            if (drawable != null) {
                channelLogo.setImageBitmap(toCircleBitmap(drawable));
            } else {
                channelLogo.setImageResource(com.duowan.mobile.entlive.R.drawable.official_defaultlogo);
            }
        }
    }

    @CoreEvent(value = IChannelLinkClient.class)
    public void onTimestamp(String timeStamp) {
        // Timestamp events that arrive while not in a channel are ignored, so the row keeps its
        // previous state.
        if (channelLinkCore.getChannelState() == ChannelState.In_Channel) {
            if (!TextUtils.isEmpty(timeStamp)) {
                channelTimestamp.setVisibility(View.VISIBLE);
                channelDes.setText(timeStamp);
            } else {
                channelTimestamp.setVisibility(View.GONE);
                channelDes.setText("");
            }
        }
    }

    // Draws the logo onto a square bitmap whose side is the source width.
    private Bitmap toCircleBitmap(Drawable drawable) {
        // The icon must be a BitmapDrawable; any other Drawable type makes this cast throw
        // ClassCastException.
        BitmapDrawable bd = (BitmapDrawable) drawable;
        Bitmap bitmap = bd.getBitmap();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // The side is always the width, so a tall source is cropped vertically and a wide source
        // leaves empty space.
        int size = width;
        Bitmap roundCornerBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(roundCornerBitmap);
        // Example: a 200x100 source gives a 200x200 bitmap with the image drawn 50 pixels down
        // from the top.
        if (width > height) {
            canvas.drawBitmap(bitmap, 0, (width - height) / 2, null);
        } else {
            // Example: a 100x200 source gives a 100x100 bitmap drawn 50 pixels up, so only the
            // middle 100 rows appear.
            canvas.drawBitmap(bitmap, 0, -(height - width) / 2, null);
        }
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return roundCornerBitmap;
    }

    @Override
    public void onClick(View v) {
        // The "1" and plain tab views map to the same index, so clicking either strip gives the
        // same result.
        if (v.getId() == com.duowan.mobile.entlive.R.id.llt_left1) {
            selectTab(0);
        } else if (v.getId() == com.duowan.mobile.entlive.R.id.llt_right1) {
            selectTab(1);
        } else if (v.getId() == com.duowan.mobile.entlive.R.id.llt_left) {
            selectTab(0);
        } else if (v.getId() == com.duowan.mobile.entlive.R.id.llt_right) {
            selectTab(1);
        } else if (v.getId() == com.duowan.mobile.entlive.R.id.back) {
            // State-loss dismissal lets the back button close the popup even after the activity
            // has saved its state.
            dismissAllowingStateLoss();
        }
    }

    private void switchFragment(String tag) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Both fragments are looked up before the transaction, so a fragment added here is shown
        // by default, and one that already exists is shown explicitly while the other is hidden.
        if (tag.equals(PROGRAM_PRE_TAG)) {
            Fragment anchorListFragment = fm.findFragmentByTag(ANCHOR_LIST_TAG);
            Fragment proProgramPreFragment = fm.findFragmentByTag(PROGRAM_PRE_TAG);

            // Only on the first switch to this tab is the fragment created; after that it is
            // reused with its state kept.
            if (proProgramPreFragment == null) {
                transaction.add(com.duowan.mobile.entlive.R.id.page_layout_anchor, ProgramPreComponent.newInstance(), PROGRAM_PRE_TAG);
            }
            if (anchorListFragment != null) {
                transaction.hide(anchorListFragment);
            }
            if (proProgramPreFragment != null) {
                transaction.show(proProgramPreFragment);
            }
        } else if (tag.equals(ANCHOR_LIST_TAG)) {
            Fragment anchorListFragment = fm.findFragmentByTag(ANCHOR_LIST_TAG);
            Fragment proProgramPreFragment = fm.findFragmentByTag(PROGRAM_PRE_TAG);


            // Added into a different container from the program preview fragment; the first time,
            // it appears without an explicit show call.
            if (anchorListFragment == null) {
                transaction.add(com.duowan.mobile.entlive.R.id.page_layout_program, AnchorListComponent.newInstance(), ANCHOR_LIST_TAG);
            }
            if (proProgramPreFragment != null) {
                transaction.hide(proProgramPreFragment);
            }
            if (anchorListFragment != null) {
                transaction.show(anchorListFragment);
            }

        }
        // Committing with state loss allowed avoids an exception when a tab is switched after the
        // host has saved its instance state. A tag other than the two constants commits an empty
        // transaction.
        transaction.commitAllowingStateLoss();
    }

    private void selectTab(int index) {
        // Index 0 highlights the left titles and dividers in both strips and shows the anchor
        // list, index 1 does the same for the right side, and any other index changes nothing.
        if (index == 0) {

            leftTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            rightTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            leftTitle.getPaint().setFakeBoldText(true);
            rightTitle.getPaint().setFakeBoldText(false);
            leftDivider.setVisibility(View.VISIBLE);
            rightDivider.setVisibility(View.INVISIBLE);

            leftTitle1.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            rightTitle1.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            leftTitle1.getPaint().setFakeBoldText(true);
            rightTitle1.getPaint().setFakeBoldText(false);
            leftDivider1.setVisibility(View.VISIBLE);
            rightDivider1.setVisibility(View.INVISIBLE);
            // Fragment switching comes after the styling, so both strips already show the new
            // selection when the transaction is committed.
            switchFragment(ANCHOR_LIST_TAG);
        } else if (index == 1) {
            leftTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            rightTitle.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            leftTitle.getPaint().setFakeBoldText(false);
            rightTitle.getPaint().setFakeBoldText(true);
            leftDivider.setVisibility(View.INVISIBLE);
            rightDivider.setVisibility(View.VISIBLE);

            leftTitle1.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.normal_title_color));
            rightTitle1.setTextColor(getActivity().getResources().getColor(com.duowan.mobile.entlive.R.color.press_title_color));
            leftTitle1.getPaint().setFakeBoldText(false);
            rightTitle1.getPaint().setFakeBoldText(true);
            leftDivider1.setVisibility(View.INVISIBLE);
            rightDivider1.setVisibility(View.VISIBLE);
            switchFragment(PROGRAM_PRE_TAG);
            // A statistic event is reported with the logged-in uid on every selection of tab 1,
            // including repeated clicks on a tab that is already selected.
            IHiidoStatisticCore statisticCore=CoreFactory.getCore(IHiidoStatisticCore.class);
            statisticCore.reportStatistic(LoginUtil.getUid(),"51019","0004");

        }
    }

    public void setLandscape(boolean isLandscape) {
        // Inside this class the field is read only in onCreate, which recomputes it from the
        // configuration.
        this.isLandscape = isLandscape;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Measured tab geometry is reset to 0, the "not measured" value, so a reused instance
        // measures again.
        isLandscape = false;
        scrollListener = null;
        channelTabsHeight = 0;
        channelTabsTop = 0;
        IChannelInfoOfficialCore infoModel = ICoreManagerBase.getCore(IChannelInfoOfficialCore.class);
        // Clears the pending flag on the official info core when the popup goes away; the rich top
        // controller created in initViews is torn down next.
        infoModel.setPending(false);
        if (richTopComponent != null) {
            richTopComponent.onDestroyView();
        }
    }

    @CoreEvent(value = IChannelInfoOfficialUIClient.class)
    public void closeChannelInfoComponent() {
        // Lets other components close this popup through a core event, using state-loss dismissal
        // as the back button does.
        dismissAllowingStateLoss();
    }

}
