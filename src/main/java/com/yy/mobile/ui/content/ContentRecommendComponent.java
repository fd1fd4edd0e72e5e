/*
 * Shows a panel of two recommended items below the video area and pages through a recommendation
 * list two items at a time. The list arrives through the showContentRecommendComponent core event,
 * which stores it and calls showNextPage. showNextPage moves pageIndex forward, keeps the shown
 * pair in leftInfo and rightInfo, and binds them through the shared RecommendViews holder. On an
 * orientation change the portrait root is swapped for a landscape root, or back again, in the same
 * container. The holder is then re-pointed at the new root, the shared layout params are resized,
 * and the current pair is bound again.
 */
package com.yy.mobile.ui.content;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.PressedRecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicClient;
import com.yy.mobile.ui.meidabasicvideoview.uicore.IMediaVideoBasicCore;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.ylink.TemplateSelector;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelState;
import com.garvato.core.channelofficialInfo.IChannelOfficialInfoCore;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;
import java.util.List;

public class ContentRecommendComponent extends Component {

    public static final String TAG = "Content_Recommend_Componet_Tag";

    /**
     * Passed as the last argument of the live-replay navigation in openItem.
     */
    public static final int SOURCE_ID = 9;

    private ViewGroup container;
    private LayoutInflater inflater;
    private View portraitView = null;
    /**
     * Inflated only on the first switch to landscape and reused on later switches.
     */
    private View landscapeView = null;
    /**
     * One holder is re-pointed by bindViews at whichever root is showing, so every bind call
     * writes to the visible layout.
     */
    private RecommendViews views;
    /**
     * A single params object is shared by both roots, and its width, height and top margin are
     * overwritten on each orientation switch.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private int screenWidth = 0;
    private int itemHeight = 0;
    /**
     * Held in dp and converted to px each time it is applied as the top margin.
     */
    private int topMargin = 0;

    private IChannelLinkCore channelLinkCore;
    private IChannelOfficialInfoCore channelOfficialCore;
    private IMediaVideoBasicCore mediaVideoCore;

    private long anchorSid = 0;
    /**
     * Index in recommendList of the next item to show; it is reset to 0 whenever a page reaches or
     * passes the end of the list.
     */
    private int pageIndex = 0;

    /**
     * Computed once in onCreate; when true the "all" view stays hidden in every visibility path.
     */
    private boolean isSelfChannel = false;
    /**
     * The pair currently shown, kept so onOrientationChanged can bind the same items into the new
     * layout.
     */
    private LiveContentRecommendInfo leftInfo,rightInfo;
    private List<LiveContentRecommendInfo> recommendList = new ArrayList<>();


    public static ContentRecommendComponent newInstance() {
        return new ContentRecommendComponent();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        channelLinkCore = ICoreManagerBase.getCore(IChannelLinkCore.class);
        channelOfficialCore = ICoreManagerBase.getCore(IChannelOfficialInfoCore.class);
        mediaVideoCore = ICoreManagerBase.getCore(IMediaVideoBasicCore.class);
        // Depends on channel info already being loaded, because topSid is read directly from
        // getChannelInfo().
        isSelfChannel = channelOfficialCore.hasOfficialProgramInfo(channelLinkCore.getChannelInfo().topSid);

        screenWidth = getResources().getDisplayMetrics().widthPixels;
        // Portrait panel is 4:3; for example, a 1080 px wide screen gives an itemHeight of 810.
        itemHeight = getResources().getDisplayMetrics().widthPixels * 3 / 4;
        topMargin = mediaVideoCore.getMediaVideoModeInfo().videoHeightMarginTop;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        this.container = container;

        portraitView = inflater.inflate(R.layout.layout_content_recommendation, container, false);
        // Copies the inflated params into a RelativeLayout type so the size and top margin can be
        // set on them.
        layoutParams = new RelativeLayout.LayoutParams(portraitView.getLayoutParams());
        views = new RecommendViews();
        // The views field must be assigned before bindViews runs, because bindViews reads
        // views.exchangeView.
        views.bindViews(portraitView);

        layoutParams.width = screenWidth;
        layoutParams.height = itemHeight;
        layoutParams.setMargins(0, DensityUtil.dipToPx(getActivity(), topMargin), 0, 0);
        portraitView.setLayoutParams(layoutParams);

        return portraitView;
    }


    @Override
    public void onOrientationChanged(boolean isLandscape) {
        if (isLandscape) {
            // The other root is removed first so the container holds only one recommendation root
            // at a time.
            container.removeView(portraitView);

            if (landscapeView == null) {
                landscapeView = inflater.inflate(R.layout.layout_content_recommendation_landscape, null);
            }


            screenWidth = getResources().getDisplayMetrics().widthPixels;
            // Landscape uses a square area as tall as the screen is wide.
            itemHeight = getResources().getDisplayMetrics().widthPixels ;
            views.bindViews(landscapeView);

            // Landscape uses a fixed 76 dp top margin instead of the video mode margin.
            topMargin = 76;

            layoutParams.width = screenWidth;
            layoutParams.height = itemHeight;
            layoutParams.setMargins(0, DensityUtil.dipToPx(getActivity(), topMargin), 0, 0);
            landscapeView.setLayoutParams(layoutParams);
            container.addView(landscapeView);
        } else {
            container.removeView(landscapeView);

            if (portraitView == null) {
                portraitView = inflater.inflate(R.layout.layout_content_recommendation, null);
            }

            screenWidth = getResources().getDisplayMetrics().widthPixels;
            itemHeight = getResources().getDisplayMetrics().widthPixels * 3 / 4;
            topMargin = mediaVideoCore.getMediaVideoModeInfo().videoHeightMarginTop;
            views.bindViews(portraitView);

            layoutParams.width = screenWidth;
            layoutParams.height = itemHeight;
            layoutParams.setMargins(0, DensityUtil.dipToPx(getActivity(), topMargin), 0, 0);
            portraitView.setLayoutParams(layoutParams);
            container.addView(portraitView);
        }

        // A null leftInfo hides the whole content here, so before any data arrives only the
        // no-data view can show.
        bindLeftItem(leftInfo);
        bindRightItem(rightInfo);

    }


    /**
     * Fills the left slot and shows the shared controls. The exchange and "all" listeners are
     * attached only here, so they exist only once a left item has been bound. With null input the
     * whole content is hidden.
     */
    private void bindLeftItem(final LiveContentRecommendInfo info){

        if(info != null){
            views.leftItem.nameView.setText(info.name);
            views.leftItem.descView.setText(info.title);
            views.leftItem.countView.setText(info.users);

            views.noDataView.setVisibility(View.GONE);
            views.leftLayout.setVisibility(View.VISIBLE);
            views.exchangeView.setVisibility(View.VISIBLE);
            views.allView.setVisibility(isSelfChannel ? View.GONE : View.VISIBLE);

            ImageLoader.display(info.thumb, views.leftItem.thumbView, ImageOptions.createDefault(), com.garvato.liveapi.R.drawable.default_live_drawable);

            views.leftItem.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(info);

                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(),"51021","0002");
                }
            });

            views.exchangeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (recommendList != null) {
                        // For example, with 4 items shown as [0,1], pageIndex is 2 and num is 2,
                        // so no toast. After showing [2,3], pageIndex is 4 and num is 0, so the
                        // toast appears, and the next page wraps back to [0,1].
                        int num = recommendList.size() - pageIndex;
                        if (num == 0 || num == 1) {
                            toast("没有更多了");
                        }
                        // Runs even after the toast, so the click always advances or wraps around
                        // rather than doing nothing.
                        showNextPage();
                    }

                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(),"51021","0001");
                }
            });

            views.allView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A sid of 0 means no list has been delivered with a sid yet, so nothing
                    // opens.
                    if (anchorSid > 0) {
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toAnchorInfo(getContext(), anchorSid);
                    }

                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(),"51021","0001");
                }
            });

        }else{
            // Unlike the right slot, a missing left item hides the title, both slots and the
            // controls, and shows the no-data view.
            views.setContentVisible(false);
        }

    }


    /**
     * Fills the right slot only. A null item hides just that slot, so a page with a single item
     * still shows the left item.
     */
    private void bindRightItem(final LiveContentRecommendInfo info){
        if(info != null){
            views.rightItem.nameView.setText(info.name);
            views.rightItem.descView.setText(info.title);
            views.rightItem.countView.setText(info.users);

            views.noDataView.setVisibility(View.GONE);
            views.rightLayout.setVisibility(View.VISIBLE);
            views.exchangeView.setVisibility(View.VISIBLE);
            views.allView.setVisibility(isSelfChannel ? View.GONE : View.VISIBLE);


            ImageLoader.display(info.thumb, views.rightItem.thumbView, ImageOptions.createDefault(), com.garvato.liveapi.R.drawable.default_live_drawable);

            views.rightItem.thumbView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openItem(info);

                    ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportStatistic(LoginUtil.getUid(),"51021","0002");
                }
            });
        }else{
            views.rightLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the next pair from recommendList, but only while checkActivityValid() passes. For
     * example, with 5 items the pages are [0,1], then [2,3], then [4] with the right slot hidden
     * and pageIndex reset to 0, and then [0,1] again. An empty list hides the content.
     */
    private void showNextPage(){

        if(checkActivityValid()){
            if(recommendList != null && recommendList.size() > 0){
                views.setContentVisible(true);
                // With an odd-sized list, the last page leaves pageIndex at 0 through the
                // right-slot branch below.
                if(pageIndex < recommendList.size()){
                    leftInfo = recommendList.get(pageIndex);
                    bindLeftItem(leftInfo);
                    pageIndex++;

                    if(pageIndex < recommendList.size()){
                        rightInfo = recommendList.get(pageIndex);
                        bindRightItem(rightInfo);
                        pageIndex++;
                    }else{
                        pageIndex = 0;
                        rightInfo = null;
                        views.rightLayout.setVisibility(View.GONE);
                    }
                }else{
                    pageIndex = 0;
                    leftInfo = null;
                    rightInfo = null;
                    views.leftLayout.setVisibility(View.GONE);
                    views.rightLayout.setVisibility(View.GONE);
                    // This recursion runs at most once, because pageIndex is now 0 and the list is
                    // non-empty, so the first branch is taken.
                    showNextPage();
                }
            }else{
                views.setContentVisible(false);
            }
        }
    }


    /**
     * Type 5 opens the short-video screen using pid parsed as a long, and type 2 opens the live
     * replay. Any other type does nothing.
     */
    private void openItem(LiveContentRecommendInfo info){
        if (info.type == 5) {
            if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                long vid = StringUtil.toLong(info.pid);
                CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toShortVideoDisplayActivity(getActivity(), vid,info.url,null);
            }
        }else if (info.type == 2) {
            LiveNavigationUtils.toMobileLiveReplay(getActivity(), info.pid, info.uid, info.url, info.thumb,info.title,SOURCE_ID);
        }
    }


    /**
     * Holds references to the panel's child views. bindViews must be called again after each root
     * swap, because the references belong to a single inflated root.
     */
    public class RecommendViews {
        public RecommendItemViews leftItem = new RecommendItemViews();
        public RecommendItemViews rightItem = new RecommendItemViews();
        View titleLayout;
        View leftLayout;
        View rightLayout;
        TextView exchangeView;
        TextView allView;
        View noDataView;

        public void bindViews(View root) {

            if(root != null) {
                titleLayout = root.findViewById(R.id.ll_content_recommend_title);

                leftLayout = root.findViewById(R.id.rl_cr_layout_left);
                leftItem.nameView = (TextView) root.findViewById(R.id.iv_cr_anchor_name_left);
                leftItem.descView = (TextView) root.findViewById(R.id.iv_cr_anchor_desc_left);
                leftItem.countView = (TextView) root.findViewById(R.id.iv_cr_play_count_left);
                leftItem.thumbView = (PressedRecycleImageView) root.findViewById(R.id.cr_thumb_left);

                rightLayout = root.findViewById(R.id.rl_cr_layout_right);
                rightItem.nameView = (TextView) root.findViewById(R.id.iv_cr_anchor_name_right);
                rightItem.descView = (TextView) root.findViewById(R.id.iv_cr_anchor_desc_right);
                rightItem.countView = (TextView) root.findViewById(R.id.iv_cr_play_count_right);
                rightItem.thumbView = (PressedRecycleImageView) root.findViewById(R.id.cr_thumb_right);

                exchangeView = (TextView) root.findViewById(R.id.tv_cr_exchange);
                allView = (TextView) root.findViewById(R.id.tv_cr_all);

                noDataView = root.findViewById(R.id.tv_cr_no_data_tips);

              // Clears the exchange view's margins only for self channels while in the channel.
              // The cast assumes its parent is a LinearLayout in both layouts.
              if (isSelfChannel && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) views.exchangeView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    views.exchangeView.setLayoutParams(layoutParams);
                }

            }
        }

        public void setContentVisible(boolean visible) {
            if(checkActivityValid()){
                titleLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                leftLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                rightLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
                exchangeView.setVisibility(visible ? View.VISIBLE : View.GONE);
                // The "all" view is hidden for self channels regardless of the visible flag.
                allView.setVisibility(isSelfChannel ? View.GONE : visible ? View.VISIBLE : View.GONE);

                //简洁模式下不显示无数据提示
                if (TemplateSelector.getInstance().getTemplateHandler().isSimpleTemplate()) {
                    noDataView.setVisibility(View.GONE);
                } else {
                    noDataView.setVisibility(visible ? View.GONE : View.VISIBLE);
                }

                if (isSelfChannel && channelLinkCore.getChannelState() == ChannelState.In_Channel) {
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) views.exchangeView.getLayoutParams();
                    layoutParams.setMargins(0, 0, 0, 0);
                    views.exchangeView.setLayoutParams(layoutParams);
                }
            }
        }
    }

    /**
     * Child views of one recommended item, filled by RecommendViews.bindViews for the left or
     * right slot.
     */
    public class RecommendItemViews {
        public TextView nameView;
        public TextView descView;
        public TextView countView;
        public PressedRecycleImageView thumbView;
    }




    /**
     * Receives the recommendation list for an anchor sid. Non-empty data replaces the list and
     * restarts at page 0, while empty or null data clears the shown items and the stored list.
     */
    @CoreEvent(value = IMediaVideoBasicClient.class)
    public void showContentRecommendComponent(long sid,List<LiveContentRecommendInfo> data){
        if(data != null && data.size() > 0){
            pageIndex = 0;
            this.anchorSid = sid;
            recommendList = data;
        }else{
            leftInfo = null;
            rightInfo = null;
            // anchorSid is left unchanged here, so the "all" view keeps its last target sid.
            recommendList.clear();
        }
        // With an empty list this hides the content and shows the no-data view, except in the
        // simple template.
        showNextPage();
    }


}
