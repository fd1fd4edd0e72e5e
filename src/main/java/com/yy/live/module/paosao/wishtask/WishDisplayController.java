/*
 * Shows a small clickable entry view for the wish task in the live room and, for viewers, builds
 * the full-screen AudienceLookingWishView. showDisplayView sets orientation-dependent margins on
 * the entry view and puts it into the controller's wish container. A click either opens the result
 * view (wishType 1) or sends a statistic event and queries the anchor wish. For other wish types,
 * a successful query result is stored in wishBundle. The audience view is then built right away,
 * or only after a group gather query when the user has a team. Later group, state, gather and
 * user-info callbacks are passed on to the audience view whenever one exists.
 */
package com.yy.live.module.paosao.wishtask;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.live.module.paosao.PaoSaoController;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreError;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.paosao.IWishsTask;
import com.garvato.core.paosao.PaoSaoCore;
import com.garvato.core.paosao.UserTuanInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.UserInfo;

import java.util.List;

/**
 * 当前观众或者主播显示的心愿view组件
 * 包括两种情况
 */
public class WishDisplayController implements View.OnClickListener{

    public static final String TAG = "WishDisplyController";

    private Context context;
    private RelativeLayout displayView;
    //显示的心愿内容文本
    private TextView wishText;

    private boolean hasWishResult = false;
    private boolean hasQueryLimit = false;
    /**
     * True from showDisplayView until removeDisplayView; isDisplaying reports it.
     */
    private boolean displaying = false;


    /**
     * A value of 1 takes the anchor path in onClick and turns the query callbacks into no-ops; any
     * other value takes the viewer path.
     */
    private int wishType;

    /**
     * Hosts the full-screen audience view; the entry view goes into the controller's wish
     * container instead.
     */
    private ViewGroup container;
    /**
     * Null until the first successful onQueryWishResult; initAudienceWishView passes whatever it
     * holds at that moment.
     */
    private Bundle  wishBundle;

    private View wishView;
    private boolean landscape;

    private PaoSaoController controller;

    /**
     * Replaced on every initAudienceWishView; each forwarding callback checks it for null first.
     */
    public AudienceLookingWishView audienceWishView;

    /**
     * The layout is inflated with no parent, so it has no layout params until showDisplayView sets
     * them.
     */
    public WishDisplayController(Context context,ViewGroup container,int wishType,PaoSaoController controller){
        this.wishType = wishType;
        this.container = container;
        this.context = context;
        this.controller = controller;

        displayView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.paosao_anchorwish_display,null,false);
        wishText = (TextView) displayView.findViewById(R.id.anchor_wish_display_tv);
        displayView.setOnClickListener(this);
    }

    public boolean isDisplaying() {
        return displaying;
    }

    /**
     * 显示心愿入口控件
     * @param landscape
     */
    public void showDisplayView(boolean landscape){

        this.displaying = true;
        this.landscape = landscape;
        // Portrait puts the view 95dp from the top and landscape puts it 140dp from the top; both
        // use a 10dp left margin.
        if(!landscape) {
            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.topMargin = (int) dpToPx(context,95);
            ll.leftMargin = (int) dpToPx(context,10);
            displayView.setLayoutParams(ll);
        }else{
            RelativeLayout.LayoutParams ll = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            ll.topMargin = (int) dpToPx(context,140);
            ll.leftMargin = (int) dpToPx(context,10);
            displayView.setLayoutParams(ll);
        }

        ViewGroup wishContainer = controller.getWishContainer();
        if (wishContainer != null) {
            // Removing first lets a repeat call re-add the view to this container; addView rejects
            // a child that already has a parent.
            wishContainer.removeView(displayView);
            wishContainer.addView(displayView);
            // A TextView marquee only scrolls while the view is selected; the limit of 1 makes it
            // scroll a single time.
            wishText.setSelected(true);
            wishText.setMarqueeRepeatLimit(1);
        }
    }

    /**
     * Detaches the view from whatever parent it has at the moment, which need not be the wish
     * container.
     */
    public void removeDisplayView(){
        this.displaying = false;
        ViewParent parent = displayView.getParent();
        if(displayView != null && parent != null && parent instanceof ViewGroup){
            Logger2.info(TAG, "WXF   removeWishDisplayView");
            ((ViewGroup)parent).removeView(displayView);
        }
    }

    public void setDisplayText(String text){
        if(wishText != null){
            wishText.setText(text);
        }
    }
    public void setLandscape(boolean landscape){
        this.landscape = landscape;
    }
    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.rl_wish_display:
                if(this.wishType == 1){   //主播心愿 查看结果界面
                    controller.showWishResultView();
                }else{
                    // The statistic is chosen by team membership: a teammate sends the event with
                    // its team id as a property, a non-teammate sends the plain event, and no
                    // group info sends nothing.
                    UserTuanInfo info = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
                    if(info != null ){
                        if(info.isTeammate == 1 ){
                            Property property = new Property();
                            property.putString("key1", String.valueOf(info.teamId));
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatisticWithProperty(LoginUtil.getUid(), "51715", "0005", property);
                        } else {
                            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51715", "0006");
                        }
                    }

                    // The waiting flag is set before the query goes out, so it is already in place
                    // when the reply arrives.
                    controller.setWaitingWishQuery(true);
                    long uid = ICoreManagerBase.getAuthCore().getUserId();
                    ICoreManagerBase.getCore(IWishsTask.class).queryAnchorWish(uid);
                }
                break;
        }
    }



    /**
     * Dismisses any earlier audience view before building a new one from the current bundle and
     * orientation.
     */
    public void initAudienceWishView(){
        Logger2.info(TAG,"WXF  initAudienceLooKingWishView  ");
        if(container != null && audienceWishView != null){
            audienceWishView.dismiss();
        }
        audienceWishView = new AudienceLookingWishView(context,container,wishBundle,controller,landscape);
        // MATCH_PARENT makes the audience view fill the container.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        wishView = audienceWishView.getView();
        wishView.setLayoutParams(layoutParams);
        if(container != null){
            container.removeView(wishView);
            container.addView(wishView);
        }
    }

    /**
     * Only non-type-1 controllers with resultCode 0 act. The bundle stores status under "score",
     * wishScore under "remainTime" and content under "wishMessage".
     */
    public void onQueryWishResult(int resultCode, long uid, int status, String content, int userScore, int  wishScore ,int needTime){
        if(wishType != 1){   // 观众查询到了wish
            if(resultCode == 0){
                hasWishResult = true;
                wishBundle = new Bundle();
                wishBundle.putInt("score",status);
                wishBundle.putInt("remainTime",wishScore);
                wishBundle.putString("wishMessage",content);

                long myGroupId = 0;
                UserTuanInfo  info = ICoreManagerBase.getCore(PaoSaoCore.class).getGroupInfo();
                if(info != null ){
                    myGroupId =info.teamId;
                    Logger2.info(TAG,"WXF  onQuerAnchorWishesNotify   info.t_id:"+info.teamId);
                }
                // With a nonzero team id, the view is not built here and only the gather query is
                // sent; with no group info or a team id of 0, the view is built at once.
                if(myGroupId != 0){
                    ICoreManagerBase.getCore(IWishsTask.class).queryGroupGather(ICoreManagerBase.getAuthCore().getUserId(), myGroupId);
                }else{
                    initAudienceWishView();
                }
            }
        }
    }

    /**
     * For non-type-1 controllers this always rebuilds the audience view; the two counts are not
     * read.
     */
    public void onReceiveQueryLimitAndNum(int limitNum, int curNum){
        if(wishType != 1){
            hasQueryLimit = true;
            Logger2.info(TAG,"WXF  onReceiveQueryLimitAndNum ");
            initAudienceWishView();
        }
    }

    /**
     * This and the three callbacks below only forward their data and are ignored until an audience
     * view exists.
     */
    public void onReceiveGroupGatherCount(long gid, String epId, int gatherCount, int bindCount, int userMentorPus, int anchorRole){
        if(audienceWishView != null ){
            audienceWishView.onReceiveGroupGatherCount(gid, epId, gatherCount, bindCount, userMentorPus, anchorRole);
        }
    }

    public void onReceiveWishState(long gid, long uid, long endTime, int wishRole, int wishGrade, int reward, String wishEpid, String encourage, String statusEpId, String rules){
        if(audienceWishView != null){
            audienceWishView.onReceiveWishState(gid, uid, endTime, wishRole, wishGrade, reward, wishEpid, encourage, statusEpId, rules);
        }
    }

    public void onReceiveGatherChanged(List<Long> gatchedFans, long gid, long therole ,boolean isLeave){
        if(audienceWishView != null ){
            audienceWishView.onReceiveGatherChanged(gatchedFans, gid, therole, isLeave);
        }
    }

    public void onReceiveUserInfo(long uid,UserInfo userInfo,boolean isSuccess, CoreError error){
        if(audienceWishView != null ){
            audienceWishView.onReceiveUserInfo(uid,userInfo,isSuccess, error);
        }
    }

    /**
     * applyDimension multiplies by screen density, so 10dp at density 3.0 gives 30.0f, which
     * callers truncate to an int.
     */
    private  float dpToPx(Context context, int dp){
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
