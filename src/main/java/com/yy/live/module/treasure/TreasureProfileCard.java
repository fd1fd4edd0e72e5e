/*
 * Shows a popup dialog card for the logged-in user's group in the current anchor's channel: group
 * avatar, name, level, rank, member count, notice and progress toward the next level. onCreate
 * decides whether the viewer is the anchor, taking this from saved state or from TrueLoveInfo.
 * initViews binds the views, hides the charge entry for the anchor and fills the card from a
 * cached entry keyed by user and anchor uid, and onQueryTreasureGroupInfo refills it when group
 * data arrives as an event. Taps close the card, open help or recharge web pages, or dismiss the
 * card and show a card or rank fragment in the container given by a static ViewGroup or by saved
 * state.
 */
package com.yy.live.module.treasure;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.noble.EntIdentity;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.truelove.ITrueLoveClient;
import com.garvato.core.truelove.TrueLoveInfo;

import java.util.Locale;

public class TreasureProfileCard extends PopupComponent
        implements View.OnClickListener {

    public static final String TAG = "TreasureProfileCard";
    static final String IS_ANCHOR_KEY = "KEY_IS_ANCHOR";
    static final String CONTAINER_ID_KEY = "KEY_CONTAINER_ID";
    /**
     * Tags under which the card and rank fragments are looked up and added, so a repeat tap reuses
     * the existing fragment instead of adding another.
     */
    public static final String CARD_FRAGMENT_TAG = "card";
    public static final String RANK_FRAGMENT_TAG = "treasure_group_rank";


    /**
     * Static, so it is shared by every instance and set by the latest newInstance call;
     * getContainerId prefers it over containerId.
     */
    private static ViewGroup containerView;
    /**
     * Container id restored from saved state; it stays NO_ID on a fresh create and is only used
     * when containerView is null.
     */
    private int containerId = View.NO_ID;
    private TextView rankView;
    private TextView numView;
    /**
     * True when the viewer is the anchor on top mic; it hides the charge entry and is kept across
     * recreation through IS_ANCHOR_KEY.
     */
    boolean isAnchor;

    private IChannelLinkCore channelCore;

    private TextView userNameView;
    private TextView levelView;
    private TextView upgradeView;
    private TextView chargeView;
    private RecycleImageView headView;
    private TextView noticeView;


    public static TreasureProfileCard newInstance(ViewGroup viewGroup) {
        TreasureProfileCard fragment = new TreasureProfileCard();
        // The container goes into the static field rather than into arguments, so a new call
        // replaces it for every existing card too.
        containerView = viewGroup;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance reuses the saved role and container id instead of asking
        // TrueLoveInfo again, so the role stays as it was when the card first opened.
        if (savedInstanceState != null) {
            isAnchor = savedInstanceState.getBoolean(IS_ANCHOR_KEY);
            containerId = savedInstanceState.getInt(CONTAINER_ID_KEY, View.NO_ID);
        } else {
            isAnchor = TrueLoveInfo.isMyselfTopMicAndAnchor();
        }
        channelCore = ICoreManagerBase.getChannelLinkCore();
    }



    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putBoolean(IS_ANCHOR_KEY, isAnchor);
            // Saving getContainerId rather than containerId keeps the id of the static container,
            // so a recreated card whose static field is unset can still add fragments to the same
            // container.
            outState.putInt(CONTAINER_ID_KEY, getContainerId());
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(true);
        // requestWindowFeature is only accepted before content is set, so the window setup runs
        // here during dialog creation.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setGravity(Gravity.CENTER);
        // The width is fixed at 305 dp converted to pixels and the height wraps content; with the
        // transparent background and no dim flag, the card sits centered without darkening what is
        // behind it.
        int dialogWid = (int) DensityUtil.dipToPx(305,getActivity());
        dialog.getWindow().setLayout(dialogWid,WindowManager.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Inflated without a parent, so the root's own layout params are dropped and the size
        // comes from setLayout in onCreateDialog.
        View view = inflater.inflate(R.layout.treasure_profile_card, null);
        initViews(view);

        return view;
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.btn_close_person_card_new){
            dismiss();
        }else if(viewId == R.id.profile_help_new_imageview){
            // Help opens the introduce page built from the anchor uid, top and sub sid and
            // logged-in uid; if the navigation api is absent, nothing opens.
            String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.truelove_introduce,
                    channelCore.getCurrentAnchorUid(), channelCore.getCurrentChannelInfo().topSid, channelCore.getCurrentChannelInfo().subSid, LoginUtil.getUid());
            if(CoreApiManager.getInstance() != null &&
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                (CoreApiManager.getInstance().getApi(NavigationUtilApi.class)).toJSSupportedWebView(getActivity(), url);
            }
        }else if(viewId == R.id.fan_Tv_new){
            // The card is dismissed before the fragment is shown, so the two never appear
            // together; the rank entry keeps the same order.
            dismiss();
            showCardFragment();
        }else if(viewId == R.id.charge_tv_new){
            // Recharge records a statistic event, then opens the recharge page for the current
            // anchor and channel, but only if the navigation api is available.
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51006", "0002", LiveComponent.STATISTIC_LABEL);
            String url = EntIdentity.buildWebUrl(EntIdentity.WebEntry.channelTrueLoveRecharge, channelCore.getCurrentAnchorUid(), channelCore.getCurrentChannelInfo().topSid, channelCore.getCurrentChannelInfo().subSid, LoginUtil.getUid());
            if(CoreApiManager.getInstance() != null &&
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                (CoreApiManager.getInstance().getApi(NavigationUtilApi.class)).toJSSupportedWebView(getActivity(), url);
            }
        }else if(viewId == R.id.tv_layout_paihang_new){
            dismiss();
            showRankFragment();
        }
    }

    private void initViews(View view) {
        view.findViewById(R.id.btn_close_person_card_new).setOnClickListener(this);

        userNameView = (TextView)view.findViewById(R.id.user_name);
        levelView = (TextView)view.findViewById(R.id.user_level_new);
        rankView = (TextView)view.findViewById(R.id.treasure_paihang_new);
        numView = (TextView)view.findViewById(R.id.num_new);
        upgradeView = (TextView)view.findViewById(R.id.upgrage_treasure_new);
        view.findViewById(R.id.profile_help_new_imageview).setOnClickListener(this);
        view.findViewById(R.id.fan_Tv_new).setOnClickListener(this);
        view.findViewById(R.id.tv_layout_paihang_new).setOnClickListener(this);
        chargeView = (TextView)view.findViewById(R.id.charge_tv_new);
        headView = (RecycleImageView)view.findViewById(R.id.default_head_new);
        noticeView = (TextView)view.findViewById(R.id.treasure_notice_new);

        chargeView.setOnClickListener(this);
        // Must run after chargeView is found, since it only toggles that view.
        updateChargeVisibility();

        // The cache key concatenates the logged-in uid and the anchor uid as decimal strings with
        // no separator, e.g. 123 and 456 give 123456; a hit fills the card at once, and a miss
        // leaves it for the event.
        TrueLoveInfo.TreasureGroupData data = TrueLoveInfo.MyTrueLoveInfo.treasureGroupDatas.get(String.valueOf(LoginUtil.getUid()) + String.valueOf(channelCore.getCurrentAnchorUid()));
        if(data != null){
            onQueryTreasureGroupInfo(data);
        }


    }

    private void updateChargeVisibility() {
        if(isAnchor) {
            chargeView.setVisibility(View.GONE);
        } else {
            chargeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Counts above 10000 are shown in units of 万 with up to two decimals; 10000 itself, zero and
     * negative counts stay plain integers.
     */
    private String formatCount(long count) {
        String res = "";
        if(count > 10000) {
            // Locale.US guarantees a dot as the decimal separator, which the indexOf below depends
            // on; %.2f rounds, so 19999 becomes 2.00.
            res = String.format(Locale.US, "%.2f",(count / 10000.0));
            if(!Logger2.isInfoDisabled()) {
                Logger2.info(this, "getRes=%s",res);
            }
            // drop trailing zero decimals
            int startIndex=res.indexOf(".");
            // Examples: 20000 gives 2万, 15000 gives 1.5万, 10500 keeps 1.05万 because only a
            // trailing zero is cut, and 12345 gives 1.23万.
            if(res.charAt(startIndex+1)=='0'&&res.charAt(startIndex+2)=='0'){
                res=res.substring(0, startIndex);
            }
            else if(res.charAt(startIndex+1)!='0'&&res.charAt(startIndex+2)=='0'){
                res=res.substring(0, startIndex+2);
            }

            res = res + "万";
        } else {
            res = ""+count;
        }

        return res;
    }

    @CoreEvent(coreClientClass = ITrueLoveClient.class)
    public void onQueryTreasureGroupInfo(TrueLoveInfo.TreasureGroupData treasureGroupData){
        if(!Logger2.isInfoDisabled()) {
            Logger2.info(this, "onQueryTreasureGroupInfo treasureGroupData=" + treasureGroupData);
        }
        // Only a result of 0 for the logged-in user is applied; anything else leaves the card
        // untouched. It writes into the views from initViews, which also calls it directly with
        // cached data.
        if(treasureGroupData != null && treasureGroupData.result == 0 && treasureGroupData.uid == LoginUtil.getUid()) {
            ImageLoader.loadImage(treasureGroupData.groupPic, headView, new ImageOptions(80, 80), R.drawable.truelove_default_group_icon);
            // A level of 0 or less keeps the layout's default label.
            if(treasureGroupData.groupLevel > 0){
                levelView.setText("LV" +treasureGroupData.groupLevel);
            }
            if(!StringUtils.isEmpty(treasureGroupData.groupNick)){
                userNameView.setText(treasureGroupData.groupNick);
            }
            // Below maxLevel the text shows vitality, the next level number and the remaining
            // amount; e.g. level 3 of 10 with nextLevel 50000 and vitality 32000 shows 3.2万, level
            // 4 and 1.8万. At or above maxLevel only vitality is shown.
            if(treasureGroupData.maxLevel - treasureGroupData.groupLevel > 0){
                long nextLevelThanNeed = treasureGroupData.nextLevel - treasureGroupData.vitality;
                upgradeView.setText(getResources().getString(R.string.treasure_group_info_new,
                        formatCount(treasureGroupData.vitality),
                        treasureGroupData.groupLevel + 1,
                        formatCount(nextLevelThanNeed)));
            }else{
                upgradeView.setText(getResources().getString(R.string.treasure_group_info2, formatCount(treasureGroupData.vitality)));
            }
            rankView.setText(String.valueOf(treasureGroupData.groupRank));
            numView.setText(String.valueOf(treasureGroupData.numb));
            if(!StringUtils.isEmpty(treasureGroupData.notice)) {
                noticeView.setText(treasureGroupData.notice);
            }
        }

    }

    /**
     * The static container wins when set; otherwise the id restored from saved state is returned,
     * which may be NO_ID.
     */
    private int getContainerId() {
        return containerView != null ? containerView.getId() : containerId;
    }

    /**
     * Looks up the card fragment by tag and creates it only if missing. It then attaches the
     * fragment if detached, adds it to the container if never added, or shows it if hidden; an
     * already visible fragment is left as is.
     */
    private void showCardFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment cardFragment = fragmentManager.findFragmentByTag(CARD_FRAGMENT_TAG);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (cardFragment == null) {
            cardFragment = Fragment.instantiate(getActivity(), TreasureCardFragment.class.getCanonicalName());
        }

        if (cardFragment.isDetached()) {
            transaction.attach(cardFragment);
        } else if (!cardFragment.isAdded()) {
            transaction.add(getContainerId(),cardFragment, CARD_FRAGMENT_TAG);
        } else if (cardFragment.isHidden()) {
            transaction.show(cardFragment);
        }
        // commitAllowingStateLoss lets the commit go through even after the activity saved its
        // state, where commit would throw; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }

    /**
     * Follows the same steps as showCardFragment, keyed by RANK_FRAGMENT_TAG and creating the rank
     * fragment.
     */
    private void showRankFragment() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        Fragment rankFragment = fragmentManager.findFragmentByTag(RANK_FRAGMENT_TAG);

        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (rankFragment == null) {
            rankFragment = Fragment.instantiate(getActivity(), TreasureGroupRankFragment.class.getCanonicalName());
        }

        if (rankFragment.isDetached()) {
            transaction.attach(rankFragment);
        } else if (!rankFragment.isAdded()) {
            transaction.add(getContainerId(),rankFragment, RANK_FRAGMENT_TAG);
        } else if (rankFragment.isHidden()) {
            transaction.show(rankFragment);
        }
        transaction.commitAllowingStateLoss();

    }
}
