/*
 * Shows the screen a viewer sees after leaving a finished mobile live broadcast, with a blurred
 * background, the anchor's program info, a pager of replays, and leave, share and replay buttons.
 * onCreate reads a ReplayLeaveInfo from the intent, builds the views, then starts three core
 * requests: anchor details, the leave-replay list and the single replay's info. Their answers come
 * back through the @CoreEvent methods. Those methods write into the shared leaveInfo and
 * anchorName and fill the pager. The button handlers later read those values to share the program
 * or reopen it as a replay.
 */
package com.yy.mobile.ui.mobilelive;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.imageloader.transform.ImageTransform;
import com.yy.mobile.imageloader.transform.BlurTransform;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.LiveNavigationUtils;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.LiveShareHelper;
import com.yy.mobile.ui.mobilelive.clipviewpager.ClipViewPager;
import com.yy.mobile.ui.mobilelive.clipviewpager.ScalePageTransformer;
import com.yy.mobile.ui.mobilelive.replay.LeaveReplayAdapter;
import com.yy.mobile.ui.mobilelive.replay.ReplayLeaveInfo;
import com.yy.mobile.ui.mobilelive.replay.ReplayProgramInfoPresenter;
import com.yy.mobile.ui.programinfo.ProgramInfoFragment;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.valid.NameValidator;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.mobilelive.MobileLiveReplayList;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.UserInfo;

/**
 * 手机直播回播重播离开界面
 */
public class MobileLiveReplayLeaveActivity extends LiveBaseActivity implements View.OnClickListener {

    /**
     * Must be present in the intent under EXTRA_LEAVE_INFO, because initViews dereferences it
     * without a null check. onGetReplayInfos updates its play and background urls in place, so
     * clicks see the newest values.
     */
    private ReplayLeaveInfo leaveInfo;
    private RecycleImageView bgImageView;
    /**
     * Kept invisible until onQueryLeaveReplayInfo receives a non-empty replay list.
     */
    private RelativeLayout replayIndicator;
    /**
     * Indicator bar sized to one page's share of the screen width; its left margin tracks the
     * pager scroll.
     */
    private TextView replayLine;
    private TextView replayInfoText;
    private ImageView leaveButton;
    private TextView replayButton;
    private TextView shareButton;

    private ClipViewPager viewPager;
    private LeaveReplayAdapter replayAdapter;

    public static final String EXTRA_LEAVE_INFO = "mobile_live_leave_info_key";

    private static final String TAG = "MobileLiveReplayLeaveActivity";

    /**
     * Created at the end of onCreate and only read in onClick, which cannot run before onCreate
     * finishes.
     */
    private LiveShareHelper shareHelper ;

    /**
     * Set by onRequestDetailUserInfo. It stays null if the user-info reply has not arrived when a
     * type-1 replay list does, and the adapter then receives null.
     */
    private String anchorName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_mobile_replay_leave);
        leaveInfo = getIntent().getParcelableExtra(EXTRA_LEAVE_INFO);
        // initViews must run before loadBackground, which loads into the bgImageView found here.
        initViews();
        loadBackground();
        shareHelper = new LiveShareHelper();
    }

    private void initViews() {
        bgImageView     = (RecycleImageView) findViewById(R.id.mobile_live_leave_bg);
        replayIndicator = (RelativeLayout) findViewById(R.id.leave_replay_indicator);
        replayIndicator.setVisibility(View.INVISIBLE);
        replayLine = (TextView) findViewById(R.id.replay_Line);
        replayInfoText = (TextView) findViewById(R.id.leave_replay_info);
        leaveButton = (ImageView) findViewById(R.id.btn_leave);
        replayButton = (TextView) findViewById(R.id.leave_replay);
        shareButton = (TextView) findViewById(R.id.leave_replay_share);
        viewPager = (ClipViewPager) findViewById(R.id.viewpager);

        replayButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        leaveButton.setOnClickListener(this);

        // The true argument asks ViewPager to draw pages in reverse order while the transformer
        // scales them.
        viewPager.setPageTransformer(true,new ScalePageTransformer());

        // touches on the page container are forwarded to the view pager
        findViewById(R.id.page_container).setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return viewPager.dispatchTouchEvent(event);
            }
        });
        replayAdapter = new LeaveReplayAdapter(this, viewPager);
        viewPager.setAdapter(replayAdapter);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Moves the indicator with the finger. For example, width 360, position 1 and
                // offset 0.5 give a leftMargin of (1 + 0.5) * 360 = 540. A zero offset is skipped,
                // so the margin from the last partial scroll is kept.
                RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) replayLine.getLayoutParams();
                if(lineParams != null && positionOffset != 0) {
                    lineParams.leftMargin = (int)((position + positionOffset) * (float) lineParams.width);
                    replayLine.setLayoutParams(lineParams);
                }
                // This statistic fires on every onPageScrolled callback, so a single swipe reports
                // it many times.
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisActionInfo(LoginUtil.getUid(),"50402","0004");
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisActionInfo(LoginUtil.getUid(),"50402","0008");
        ProgramInfoFragment programInfoFragment = ProgramInfoFragment.newInstanceWithUid(leaveInfo.mAnchorUid);
        ReplayProgramInfoPresenter presenter = new ReplayProgramInfoPresenter(programInfoFragment);
        presenter.setFromLeaveReplay(true);
        programInfoFragment.setPresenter(presenter);
        FragmentTransaction fragmentTransaction= getSupportFragmentManager().beginTransaction();

        // commitAllowingStateLoss lets the fragment be added even if the activity state has
        // already been saved.
        fragmentTransaction.replace(R.id.fl_anchor_head_info, programInfoFragment);
        fragmentTransaction.commitAllowingStateLoss();

        // Anchor details are requested only for a positive uid; the reply arrives in
        // onRequestDetailUserInfo.
        if(leaveInfo.mAnchorUid > 0){
            ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(leaveInfo.mAnchorUid, false);
        }
        // The reply, or a failure, arrives in onQueryLeaveReplayInfo.
        CoreFactory.getCore(IMobileLiveCore.class).queryLeaveReplayInfo(leaveInfo.mProgamId, leaveInfo.mAnchorUid, LoginUtil.getUid());
    }

    public void loadBackground() {
        // Uses the intent's background url with a blur radius of 20, falling back to the default
        // drawable. A newer url set later by onGetReplayInfos does not reload this view.
        ImageLoader.ImageBuilder.create(bgImageView, leaveInfo.mBgImgUrl, R.drawable.mobile_live_leave_bg)
                .transforms(new ImageTransform[]{new BlurTransform(20.0F)}).load();

        // Replay info is requested only when a program id exists; the answer arrives in
        // onGetReplayInfos.
        if (leaveInfo.mProgamId != null) {
            CoreFactory.getCore(IMobileLiveCore.class).reqGetSingleReplayInfo(leaveInfo.mProgamId);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetReplayInfos(int rescode, String playUrl, String imgUrl, int isLiving) {
        Logger2.info(this, "onGetReplayInfos result=" + rescode + " playUrl=" + playUrl + " imgUrl=" + imgUrl + " isLiving=" + isLiving);

        // A blank image url keeps the previous one. The play url is taken only when rescode is 0;
        // otherwise mPlayUrl keeps its intent value.
        if(!NameValidator.isBlank(imgUrl)){
            leaveInfo.mBgImgUrl = imgUrl;
        }

        if(rescode == 0){
            leaveInfo.mPlayUrl =  playUrl;
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onQueryLeaveReplayInfo(int rescode, long type, MobileLiveReplayList data) {

        // Clears the loading state first, so it is gone on both the failure and success paths.
        hideStatus();
        if (!Logger2.isLogLevelAboveDebug())
            Logger2.debug(this, "result = " + rescode + " data = " + data);
        if (rescode != 0 || data == null ) {
            // With no pages shown yet, a full-screen placeholder with tap-to-retry replaces the
            // list. If pages already exist they are kept, and only a network check and toast
            // follow.
            if(replayAdapter == null || replayAdapter.getCount() <= 0) {
                // The image and hint differ by case: with a network connection the reply is
                // treated as no data, without one it offers a reload.
                if (isNetworkAvailable()) {
                    ((RecycleImageView) findViewById(com.garvato.liveapi.R.id.no_data_icon)).setImageResource(com.garvato.liveapi.R.drawable.img_no_live_data);
                    ((TextView) findViewById(com.garvato.liveapi.R.id.no_data_text)).setText(R.string.no_list_data);
                } else {
                    ((RecycleImageView) findViewById(com.garvato.liveapi.R.id.no_data_icon)).setImageResource(com.garvato.liveapi.R.drawable.icon_error);
                    ((TextView) findViewById(com.garvato.liveapi.R.id.no_data_text)).setText(R.string.click_screen_reload);
                }
                findViewById(com.garvato.liveapi.R.id.no_data_text).setVisibility(View.VISIBLE);
                findViewById(com.garvato.liveapi.R.id.no_data_icon).setVisibility(View.VISIBLE);
                // A tap hides the placeholder, shows loading and repeats the query, whose answer
                // returns to this method.
                findViewById(com.garvato.liveapi.R.id.status_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        findViewById(com.garvato.liveapi.R.id.no_data_text).setVisibility(View.GONE);
                        findViewById(com.garvato.liveapi.R.id.no_data_icon).setVisibility(View.GONE);
                        showLoading();
                        CoreFactory.getCore(IMobileLiveCore.class).queryLeaveReplayInfo(leaveInfo.mProgamId, leaveInfo.mAnchorUid, LoginUtil.getUid());
                    }
                });
                return;
            }else {
                checkNetworkAndToast();
                return ;
            }
        }

        // A list judged empty leaves the indicator hidden and the screen unchanged.
        if (StringUtils.isEmpty(data.replayList))
            return;

        replayIndicator.setVisibility(View.VISIBLE);
        // Type 1 hands anchorName to the adapter and uses the leave_replay_list text; any other
        // type uses leave_replay_recommand.
        if((int)type == 1){
            replayAdapter.setAnchorName(anchorName);
            replayInfoText.setText(getActivityContext().getResources().getString(R.string.leave_replay_list));
        }else{
            replayInfoText.setText(getActivityContext().getResources().getString(R.string.leave_replay_recommand));
        }
        // Setting the limit to the item count keeps every replay page alive at once.
        viewPager.setOffscreenPageLimit(data.replayList.size());
        replayAdapter.setItems(data.replayList);
        replayAdapter.setSourceType((int)type);
        viewPager.setCurrentItem(0);
        // Gives the second child a shrunk, half-transparent look before any scroll has run the
        // page transformer.
        if(viewPager.getChildAt(1) != null) {
            viewPager.getChildAt(1).setScaleX((float) 0.86);
            viewPager.getChildAt(1).setScaleY((float) 0.86);
            viewPager.getChildAt(1).setAlpha((float) 0.5);
        }
        if(data.replayList.size() > 1) {

            RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) replayLine.getLayoutParams();
            // For example, a 1080-pixel display with 3 replays gives a 360-pixel indicator. With
            // one replay the indicator is hidden, since there is nothing to track.
            lineParams.width =  this.getWindowManager().getDefaultDisplay().getWidth() / data.replayList.size();
            replayLine.setLayoutParams(lineParams);
            replayLine.setVisibility(View.VISIBLE);
        }else{
            replayLine.setVisibility(View.INVISIBLE);
        }

    }
    @Override
    public View.OnClickListener getLoadListener() {

        View.OnClickListener dataLoadListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showLoading();
                CoreFactory.getCore(IMobileLiveCore.class).queryLeaveReplayInfo(leaveInfo.mProgamId, leaveInfo.mAnchorUid, LoginUtil.getUid());
            }
        };
        return dataLoadListener;
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long userId, UserInfo userInfo, boolean isCache, CoreError error) {
        Logger2.info(this, "onRequestDetailUserInfo info=" + (userInfo == null ? " is null" : userInfo.toString()) + "isLocalData=" + isCache + "error = " + error);
        // Ignores errors, null info and replies for any user other than this anchor. A non-empty
        // reserve1 is preferred over nickName.
        if(error == null && userInfo != null && userId > 0 && userId == leaveInfo.mAnchorUid){
            if(!StringUtils.isNullOrEmpty(userInfo.reserve1)){
                anchorName = userInfo.reserve1;
            }else{
                anchorName = userInfo.nickName;
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_leave) {
            // Leaving exits the live room before closing the screen.
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisActionInfo(LoginUtil.getUid(),"1910","0001");

            ICoreManagerBase.getCore(IMobileLiveCore.class).exitRoom();
            finish();
        } else if (v.getId() == R.id.leave_replay_share) {
            Logger2.info("zs -- ", "MobileLiveLeaveActivity leaveReplay share");
            // Requests details only when the core has none cached. The share below does not wait
            // for that reply; it uses the fields already in leaveInfo.
            if(ICoreManagerBase.getCore(IUserCore.class).getUserInfo(leaveInfo.mAnchorUid) == null){
                ICoreManagerBase.getCore(IUserCore.class).requestDetailUserInfo(leaveInfo.mAnchorUid, true);
            }
            shareHelper.shareToPlatform(getActivityContext(), leaveInfo.mAnchorUid,0L,
                    0L,0L,leaveInfo.mMobileLiveTitle,leaveInfo.mBgImgUrl, leaveInfo.mProgamId,null);
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisActionInfo(LoginUtil.getUid(),"50402","0006");

        } else if (v.getId() == R.id.leave_replay) {
            if(!Logger2.isLogLevelAboveDebug())
                Logger2.debug("zs -- ", "MobileLiveLeaveActivity leaveReplay ");
            // The screen closes before navigating. The title falls back to the intent's title
            // extra when leaveInfo has none, and mPlayUrl may be the value set by
            // onGetReplayInfos.
            finish();
            String title = StringUtils.isNullOrEmpty(leaveInfo.mMobileLiveTitle) ? getIntent().getStringExtra(MobileLiveConstant.KEY_MOBILE_LIVE_TITLE) : leaveInfo.mMobileLiveTitle;
            LiveNavigationUtils.toMobileLiveReplayWithType(this, leaveInfo.mProgamId, leaveInfo.mAnchorUid,  leaveInfo.mPlayUrl, leaveInfo.mBgImgUrl, title, MobileLiveConstant.REPLAY_TYPE_LEAVE, leaveInfo.mReplayTypeFrom);

            ICoreManagerBase.getCore(IHiidoStatisticCore.class).statisActionInfo(LoginUtil.getUid(),"50402","0005");
        }
    }
}
