/*
 * Shows a popup card with one user's profile, keyed by a uid passed in through the fragment
 * arguments, and lets the viewer follow that user or open their profile page. Each onResume fills
 * views from core caches and sends core requests, whose answers come back through the @CoreEvent
 * methods; each of those drops answers for any uid other than mUid. Follow state, fans count, tab
 * selection and dialog width are kept in fields shared between the click handlers, the callbacks
 * and the orientation code. Two tabs share the area under the header, and which tab is open
 * (mSelectorId) decides which views show in portrait and landscape.
 */
package com.yy.mobile.ui.mobilelive;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.common.MobileLiveNoDataFragment;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.provincecity.ProvinceCityManager;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.artist.IArtistClient;
import com.garvato.core.artist.IArtistCore;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.authv.IAuthVClient;
import com.garvato.core.authv.IAuthVCore;
import com.garvato.core.ent.v2.EntContextV2;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveInfo;
import com.garvato.core.mobilelive.MobileLiveProtocol;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;
import com.garvato.core.profile.EntUserInfo;
import com.garvato.core.profile.IProfileClient;
import com.garvato.core.profile.IProfileCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.subscribe.IAttentionFriendClient;
import com.garvato.core.subscribe.ISubscribeClient;
import com.garvato.core.subscribe.ISubscribeCore;
import com.garvato.core.subscribe.SubscribedNotifyOpenPushPermissionManager;
import com.garvato.core.user.Gender;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.IUserCore;
import com.garvato.core.user.IUserInfoClient;
import com.garvato.core.user.IUserInfoCore;
import com.garvato.core.user.UserInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReplayUserInfoPopupDialog extends DialogFragment implements View.OnClickListener
{
    /**
     * Bundle key for the shown uid, used both in the fragment arguments and in the saved instance
     * state.
     */
    public static final String extraUid     = "extra_uid";
    public static final String dialogTag    = "REPLAY_USER_INFO_POPUP_DIALOG";
    /**
     * Tags for the child fragments, so selectTab can find an existing tab fragment again instead
     * of adding a second one.
     */
    private static final String qupaiTag    = "TAG_QUPAI";
    private static final String tiebaTag    = "TAG_TIEBA";
    
    /**
     * Puts the uid into the arguments rather than a field, so it is still there when the system
     * recreates the fragment.
     */
    public static ReplayUserInfoPopupDialog newInstance(long uid)
    {
        ReplayUserInfoPopupDialog fragment = new ReplayUserInfoPopupDialog();
        Bundle bundle = new Bundle();
        bundle.putLong(extraUid, uid);
        fragment.setArguments(bundle);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ICoreManagerBase.addClient(this); // register for core events

        // Arguments take priority over the saved state; the saved uid is read only when no
        // arguments are present, and mUid keeps its default of 0 when neither holds the key.
        if (getArguments() != null)
        {
            mUid = getArguments().getLong(extraUid, mUid);
        }
        else if (savedInstanceState != null)
        {
            mUid = savedInstanceState.getLong(extraUid, mUid);
        }
        
        // initData resets all per-user state before any view or callback uses it.
        initData(mUid);
        // Portrait width is 95% of the screen width, e.g. a 1080 px wide screen gives 1026 px;
        // applyOrientation recomputes this on rotation.
        mDialogWidth = (int)(DensityUtil.getScreenWidth(AppConfig.getInstance().getAppContext()) * 0.95f); // 宽度0.95
        // Height wraps its content, so adjustWindowSize sets only a fixed width.
        mDialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

        // Cached so onRequestDetailUserInfo and the portrait click can read the current live info
        // and sub-uid state.
        mMobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mRootView = (ViewGroup) inflater.inflate(R.layout.fragment_mobile_live_user_info_popup, container, false);
        mPortrait = (CircleImageView) mRootView.findViewById(R.id.iv_portrait);
        mAuthV = (RecycleImageView) mRootView.findViewById(R.id.iv_auth_v);
        mNickname = (TextView) mRootView.findViewById(R.id.tv_nickname);
        mFansCountView = (TextView) mRootView.findViewById(R.id.tv_fans_count);
        mFollow = (TextView) mRootView.findViewById(R.id.tv_follow);
        mFollowProgress = (ProgressBar) mRootView.findViewById(R.id.pb_following);
        // The close button id comes from the other library's R class, which is why onClick checks
        // that id too.
        mClose = mRootView.findViewById(com.garvato.liveapi.R.id.iv_close);
        View landscapeClose = mRootView.findViewById(R.id.iv_landscape_close);
        mSign = (TextView) mRootView.findViewById(R.id.tv_sign);
        mDivider = mRootView.findViewById(R.id.view_divider);
        mLocation = (TextView) mRootView.findViewById(R.id.tv_location);
        mQupaiLayout = mRootView.findViewById(R.id.layout_qupai);
        mTiebaLayout = mRootView.findViewById(R.id.layout_tieba);
        mQupaiCount = (TextView) mRootView.findViewById(R.id.tv_qupai_count);
        mTiebaCount = (TextView) mRootView.findViewById(R.id.tv_tieba_count);
        mQupaiRadio = (RadioButton) mRootView.findViewById(R.id.rb_qupai);
        mTiebaRadio = (RadioButton) mRootView.findViewById(R.id.rb_tieba);
        mLandscapeTitle = (TextView) mRootView.findViewById(R.id.tv_landscape_title);

        // Each of these seven views routes to onClick, which tells them apart by view id.
        mPortrait.setOnClickListener(this);
        mFollow.setOnClickListener(this);
        mClose.setOnClickListener(this);
        mQupaiLayout.setOnClickListener(this);
        mTiebaLayout.setOnClickListener(this);
        mLandscapeTitle.setOnClickListener(this);
        landscapeClose.setOnClickListener(this);

        mIndicator1 = mRootView.findViewById(R.id.view_indicator_1);
        mIndicator2 = mRootView.findViewById(R.id.view_indicator_2);
        mPortraitContainer = (LinearLayout) mRootView.findViewById(R.id.portrait_container);
        mLandscapeContainer = (FrameLayout) mRootView.findViewById(R.id.landscape_container);

        return mRootView;
    }

    /**
     * Redraws from state already held, so a resumed dialog shows something before fresh core
     * answers arrive.
     */
    private void refreshUi() {
        updateFollowButton();

        // Guests get a not-logged-in hint in the signature line; loadUserInfo sends no requests
        // for them.
        if (mIsGuest) {
            mSign.setText(R.string.mobile_live_sign_not_login);
            mSign.setVisibility(View.VISIBLE);
        }

        if (mUserInfo != null) {
            // Feeds the cached UserInfo through the same handler used for network answers, with a
            // null error so its filter passes.
            onRequestDetailUserInfo(mUserInfo.userId, mUserInfo, true, null);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Strips the title bar, adds the dialog animation, makes the window background transparent
        // and sets the fullscreen flag before the dialog is shown.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.DialogAnimation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        return dialog;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Orientation is read once here; a portrait start keeps the inflated layout and later
        // changes arrive through onConfigurationChanged.
        mOrientation = getActivity().getResources().getConfiguration().orientation;
        if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            applyOrientation(true);
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();
        // Applies the width computed in onCreate or applyOrientation to the live window.
        adjustWindowSize(false);
        mIsResumed = true;
        // loadUserInfo must run before refreshUi: it fills mUserInfo from the cache, which
        // refreshUi then draws.
        loadUserInfo();
        
        refreshUi();
    }
    
    @Override
    public void onStop()
    {
        super.onStop();
        // mIsResumed is true only between onResume and onStop.
        mIsResumed = false;
    }
    
    @Override
    public void onDestroy()
    {
        // Unregisters what onCreate registered, so no core event reaches this fragment after it is
        // destroyed.
        ICoreManagerBase.removeClient(this);
        super.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Stores the current uid, which onLoginSucceed may have changed since the arguments were
        // written.
        outState.putLong(extraUid, mUid);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Recompute the width and swap containers first, then resize the window; the reverse order
        // would size the window with the old width.
        applyOrientation(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
        adjustWindowSize(false);
    }

    /**
     * Only sets fields and view visibility; the new width takes effect on the next
     * adjustWindowSize call.
     */
    public void applyOrientation(boolean isLandscape) {
        if (isLandscape) {
            // Landscape uses a fixed 355 dp, e.g. 1065 px at a density of 3.
            mDialogWidth = (int) DensityUtil.dipToPx(355, getActivity());
            // With no tab open (mSelectorId 0) landscape only changes width and keeps the portrait
            // container as it is.
            if (mSelectorId != 0) {
                showLandscapeContainer();
                String title = "";
                int num = 0;
                if (mSelectorId == R.id.layout_qupai) {
                    title = getResources().getString(R.string.short_video);
                    // parseInt needs the count view to hold plain digits, as written by
                    // onQupaiInfoRsp and onGetReplayNum.
                    num = Integer.parseInt(mQupaiCount.getText().toString());
                } else if (mSelectorId == R.id.layout_tieba) {
                    title = getResources().getString(R.string.mobile_live_user_info_tab_replay);
                    num = Integer.parseInt(mTiebaCount.getText().toString());
                }
                SpannableStringBuilder sp = buildTabTitle(title, num);
                mLandscapeTitle.setText(sp);
            }
        } else {
            mDialogWidth = (int) (DensityUtil.getScreenWidth(AppConfig.getInstance().getAppContext()) * 0.95f);
            // Portrait always shows the portrait container, even if a tab is open.
            showPortraitContainer();
        }
    }

    private void showLandscapeContainer() {
        mPortraitContainer.setVisibility(View.GONE);
        mLandscapeContainer.setVisibility(View.VISIBLE);
    }

    private void showPortraitContainer() {
        mPortraitContainer.setVisibility(View.VISIBLE);
        mLandscapeContainer.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v)
    {
        // Dispatches on the clicked view's id; ids matching no branch are ignored.
        int i = v.getId();
        if (i == R.id.tv_follow) // add to favorites
        {
            // Clicking while already following does nothing; there is no unfollow path here.
            if (!mIsFollowing) {
                if (LoginUtil.isLogined()) {
                    // The subscribe request is sent only once the profile has loaded; without it
                    // nothing is sent, but the statistic and the delayed redraw below still run.
                    if (mEntUserInfo != null) {
                        // The returned request id is kept so onSubscribeResultWithContext can
                        // ignore answers to other requests.
                        mSubscribeRequestId = ICoreManagerBase.getCore(ISubscribeCore.class).subscribe(mUid);
                        mIsFollowPending = true;
                    }

                    // Reports a statistic event for the follow click, whether or not a request was
                    // sent.
                    IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                    statisticCore.sendEventStatistic(LoginUtil.getUid(), "1905", "0001");
                    // Redraws the button 500 ms later, which shows the progress bar while
                    // mIsFollowPending is still true.
                    mFollow.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateFollowButton();
                        }
                    }, 500);
                } else {
                    ((LiveBaseActivity)getActivity()).showLoginDialogWithText("登录后才能使用该功能");
                }
            }
        }
        else if (i == com.garvato.liveapi.R.id.iv_close || i == R.id.iv_landscape_close) {
            // Both the portrait and the landscape close buttons dismiss the dialog the same way.
            hide();
        }
        else if (i == R.id.layout_qupai) {
            selectTab(v.getId());

            IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            statisticCore.sendEventStatistic(LoginUtil.getUid(), "1905", "0002");
        }
        else if (i == R.id.layout_tieba) {
            selectTab(v.getId());
            IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
            statisticCore.sendEventStatistic(LoginUtil.getUid(), "1905", "0009");
        } else if (i == R.id.tv_landscape_title) {
            // selectTab stores the open tab's layout id in this view's tag; passing it back equals
            // mSelectorId, so a title click closes that tab and returns to portrait layout.
            int tag = (int) v.getTag();
            selectTab(tag);
        } else if (i == R.id.iv_portrait) {
            // Navigates only while the activity is alive; isDestroyed exists only from API 17, so
            // older versions skip that check.
            if (getActivity() != null
                    && !getActivity().isFinishing()
                    && (Build.VERSION.SDK_INT < 17 || !getActivity().isDestroyed())) {
                // The profile jump still happens without loaded profile data; the missing data is
                // only logged.
                if (mEntUserInfo == null) {
                    Logger2.warn(this, "toProfile uid:" + mUid + ", mEntUserInfo:null");
                }
                // When the live core reports sub-uids, a confirm dialog is shown first; otherwise
                // the profile opens directly without finishing the activity.
                if (mMobileLiveCore.hasSubUids()) {
                    ((LiveBaseActivity) getActivity())
                            .getDialogHelper().showOkCancelDialog(getString(R.string.mobile_live_jump_leave_message),
                            getString(R.string.mobile_live_jump_leave_cancel),
                            getString(R.string.mobile_live_jump_leave_ok), false,
                            new DialogLinkManager.OkCancelDialogListener() {
                                @Override
                                public void onCancel() {
                                    // The onCancel callback is the one that reports a statistic,
                                    // stops the model, opens the profile, dismisses the dialog and
                                    // finishes the hosting activity.
                                    IHiidoStatisticCore statisticCore = ICoreManagerBase.getCore(IHiidoStatisticCore.class);
                                    statisticCore.sendEventStatistic(LoginUtil.getUid(), "1905", "0008");

                                    MobileLiveModelManager.getInstance().stopModelAfterRequest(20);
                                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                                            .toProfile(getContext(), mUid, 0);
                                    ((LiveBaseActivity) getActivity()).getDialogHelper().dismissDialog();
                                    // Finishing the activity also tears down this dialog with it.
                                    getActivity().finish();
                                }

                                // onOk only closes the confirm dialog and stays in the current
                                // activity.
                                @Override
                                public void onOk() {
                                    ((LiveBaseActivity) getActivity()).getDialogHelper().dismissDialog();
                                }
                            });
                } else {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                            .toProfile(getContext(), mUid, 0);
                }
            }
        }

    }

    public void hide()
    {
        Logger2.info(this, "hide " + mUid);
        // Clears both tab radios before dismissing so a reused view does not show a stale checked
        // tab.
        if (mQupaiRadio != null && mTiebaRadio != null) {
            mQupaiRadio.setChecked(false);
            mTiebaRadio.setChecked(false);
        }
        // Allowing state loss lets hide run even after the activity has saved its state, where a
        // plain dismiss would throw.
        super.dismissAllowingStateLoss();
    }

    @CoreEvent(coreClientClass = IAuthClient.class)
    public void onLoginSucceed(long uid) {
        Logger2.info(this, "onLoginSucceed userId = " + uid);
        // If the card showed the local user, it switches to the newly logged-in uid and updates
        // guest state; a card for another user keeps its uid.
        if (isLoginUser) {
            mUid = uid;
            mIsGuest = ICoreManagerBase.getAuthCore().isGuest(uid);
        }
        // Reloads in both cases, so a card that was a guest card before login starts its requests
        // now.
        loadUserInfo();
    }
    
    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onRequestLiveShowStatus(int code, MobileLiveInfo liveInfo)
    {
        Logger2.info(this, "onRequestLiveShowStatus info=" + liveInfo);
        // Only live info for the shown anchor with a non-empty location changes the location line;
        // the result code is not checked.
        if (liveInfo != null && liveInfo.anchorUid == mUid) {
            if (null != liveInfo.location && liveInfo.location.length() > 0) {
                mLocation.setText(liveInfo.location);
            }
        }
    }

    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onRequestProfile(EntUserInfo entUserInfo)
    {
        Logger2.info(this, "onRequestProfile info=" + entUserInfo);
        // A uid of 0 is rejected even when it matches, so an unset mUid never takes a profile.
        if (entUserInfo != null && entUserInfo.uid == mUid && mUid != 0) {
            mEntUserInfo = entUserInfo;
            // userType 1 takes the anchor path in requestFollowInfo; every other value takes the
            // non-anchor path.
            requestFollowInfo(entUserInfo.userType == 1);
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean isMobileType, CoreError event) {
        Logger2.info(this, "onRequestDetailUserInfo userId=" + uid
            + ",isLocalData=" + isMobileType);
        // Drops answers for other uids, for a zero uid, with no info or with an error; an accepted
        // answer replaces mUserInfo.
        if (mUid == uid && mUid != 0 && info != null && event == null) {
            mUserInfo = info;
            // nickname with icon
            if (info.gender == Gender.Female) {
                // Only Female and Male set an icon; any other gender leaves the previous drawable
                // in place.
                mNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_personal_female, 0);
            } else if (info.gender == Gender.Male) {
                mNickname.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_personal_male, 0);
            }
            mNickname.setText(info.nickName);

            // avatar
            String iconUrl = FaceHelperFactory.getFaceUrl(info.iconUrl_100_100, info.iconIndex);
            // The view tag holds the last loaded face URL, so repeated callbacks (from refreshUi
            // and from the network) load the image only when the URL changes.
            if (iconUrl != null && !iconUrl.equals(mPortrait.getTag())) {
                FaceHelperFactory.loadFace(info.iconUrl_100_100, info.iconIndex, FaceHelperFactory.FaceType.FriendFace,
                        mPortrait, ImageOptions.faceOptions(), com.garvato.liveapi.R.drawable.default_portrait);
                mPortrait.setTag(iconUrl);
            }

            // sign
            if (info.signature != null && info.signature.length() > 0) {
                // An empty signature leaves the line as it was, so a guest hint or earlier
                // signature stays.
                mSign.setVisibility(View.VISIBLE);
                mSign.setText(info.signature);
            }

            // location
            if (mUid == mMobileLiveCore.getmLiveInfo().anchorUid
                    && (mUid != mMobileLiveCore.getmLiveInfo().anchorUid
                    || !TextUtils.isEmpty(mMobileLiveCore.getmLiveInfo().location))) {

                // The condition reduces to: the current live anchor is this user and the live info
                // has a non-empty location; then that location is used.
                onRequestLiveShowStatus(
                        MobileLiveProtocol.LiveShowStatusRsp.RET_SUCC.intValue(),
                        mMobileLiveCore.getmLiveInfo());

            } else if (info.area == 156 && info.province >= 0 && info.city >= 0) {
                // Otherwise, when area is 156 and both indices are non-negative, the line shows
                // the province name, a space and the city name looked up from those indices.
                mLocation.setText(ProvinceCityManager.getInstance(getActivity())
                        .getProvinceName(info.province)
                        + " "
                        + ProvinceCityManager.getInstance(getActivity())
                        .getCityName(info.province, info.city));
            }
        }
    }

    @CoreEvent(coreClientClass = IAuthVClient.class)
    public void onGetAuthVList(int result, HashMap<Long, Uint32> authVMap, Map<String, String> extendInfoMap) {
        // Uses the badge only when the query succeeded and the map holds this uid.
        if (result == 0 && authVMap != null && authVMap.size() > 0 && authVMap.containsKey(mUid)) {
            // Value 1 and value 2 pick different badge drawables; any other value leaves the badge
            // view unchanged.
            if (authVMap.get(mUid).intValue() == 1) {
                ImageLoader.loadImage(com.garvato.liveapi.R.drawable.common_portrait_auth_v_1, mAuthV, ImageOptions.iconOptions());
                mAuthV.setVisibility(View.VISIBLE);
            } else if (authVMap.get(mUid).intValue() == 2) {
                ImageLoader.loadImage(com.garvato.liveapi.R.drawable.common_portrait_auth_v_10, mAuthV, ImageOptions.iconOptions());
                mAuthV.setVisibility(View.VISIBLE);
            }
        }
    }

    @CoreEvent(coreClientClass = IUserInfoClient.class)
    public void onQupaiInfoRsp(int result, long queryUid, String url, Map<String, String> extendinfos) {
        Logger2.info(this, "onQupaiInfoRsp result=" + result + ", uid=" + queryUid + ",url=" + url + ",contentInfo=" + extendinfos);
        // Needs a success code, the matching uid and a non-empty map; the count is read from the
        // "count" key.
        if (result == 0 && queryUid == mUid && extendinfos != null && extendinfos.size() > 0) {
            String qupaiVideoCount = extendinfos.get("count");
            // safeParseInt turns the string into an int, and writing it back with toString keeps
            // the view as plain digits for parseInt in selectTab and applyOrientation.
            int count = StringUtil.safeParseInt(qupaiVideoCount);
            mQupaiCount.setText(Integer.toString(count));
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onGetReplayNum(long uid, int count) {
        Logger2.info(this, "onGetReplayNum  uid=" + uid + ",count=" + count);
        if (uid == mUid) {
            // mReplayCount also decides in selectTab whether the tieba tab gets a fragment.
            mReplayCount = count;
            mTiebaCount.setText(Integer.toString(mReplayCount));
        }
    }

    @CoreEvent(coreClientClass = IProfileClient.class)
    public void onQueryFansNum(int result, long uid, int count) {
        // 请求返回个人主页的粉丝关注人数
        Logger2.info(this, "onQueryFansNum result=" + result + ", anchorId=" + uid + ",count=" + count);
        // Fans count for the anchor path; a negative count or failure code leaves the old value.
        if (result == 0 && uid == mUid && count >= 0) {
            mFansCount = count;
            updateFansCount();
        }
    }

    @CoreEvent(coreClientClass = ISubscribeClient.class)
    public void onSubscribeResultWithContext(long subscribedUid, boolean result, EntContextV2 context) {
        // Ignores every result whose request id differs from the one onClick stored, so follows
        // sent elsewhere do not change this card.
        if (!(mSubscribeRequestId != null && mSubscribeRequestId.equals(context.getRequestContext().requestInfo.getRequestId()) )) {
            return;
        }

        Logger2.info(this, "onSubscribeResult anchorUid=" + subscribedUid + ",success=" + result);
        // A zero uid is rejected even when it matches.
        if (subscribedUid == mUid && mUid != 0) {
            if (result) {
                mIsFollowing = true;
                mIsFollowPending = false;
                // Adds one locally instead of asking again, e.g. 41 fans becomes 42 right after a
                // successful follow.
                mFansCount++;
                updateFansCount();
                updateFollowButton();
                ((LiveBaseActivity)getActivity()).showToast(R.string.str_subscribe_succed);
                // Passes the nickname if user info is loaded, else an empty string.
                SubscribedNotifyOpenPushPermissionManager.showOpenPushPermissionDialog(this, mUid, mUserInfo != null ? mUserInfo.nickName : "");
            } else {
                // On failure the pending flag is cleared so the follow button becomes clickable
                // again.
                mIsFollowPending = false;
                updateFollowButton();
                ((LiveBaseActivity)getActivity()).showToast(R.string.str_subscribe_failed);
            }
        }
    }

    @CoreEvent(coreClientClass = IArtistClient.class)
    public void onUserFansNumRsp(int result, long anchorId, int anchorFansNum) {
        Logger2.info(this, "onUserFansNumRsp result=" + result + ",uid=" + anchorId + ",count=" + anchorFansNum);
        // Fans count for the non-anchor path; same rules as onQueryFansNum.
        if (result == 0 && anchorId == mUid && anchorFansNum >= 0) {
            mFansCount = anchorFansNum;
            updateFansCount();
        }
    }

    @CoreEvent(coreClientClass = IAttentionFriendClient.class)
    public void onQueryBookAnchorBatchResult(long uid, Map<Long, Boolean> friendList) {
        Logger2.info(this, "onQueryBookAnchorBatchResult uid:" + uid + ",friendList=" + friendList);

        // Only answers for the currently logged-in user with a non-null map are used.
        if (!(uid != 0 && uid == LoginUtil.getUid() && friendList != null )) {
            return;
        }
        for (Map.Entry<Long, Boolean> entry : friendList.entrySet()) {
            // The Long key is unboxed for the comparison with mUid; the loop stops at the first
            // match, and a map without mUid leaves mIsFollowing unchanged.
            if (entry.getKey() == mUid) {
                mIsFollowing = entry.getValue();
                updateFollowButton();
                break;
            }
        }
    }

    /**
     * Null check covers calls made before onCreateView has bound the views.
     */
    private void updateFollowButton() {
        if (mFollow != null) {
            // Guests and the user viewing their own card never see a follow button.
            if (mIsGuest || (mUid != 0 && mUid == LoginUtil.getUid())) {
                mFollow.setVisibility(View.GONE);
            } else {
                if (mIsFollowPending) {
                    mFollowProgress.setVisibility(View.VISIBLE);
                    // INVISIBLE rather than GONE keeps the button's space so the layout does not
                    // jump while the progress bar shows.
                    mFollow.setVisibility(View.INVISIBLE);
                } else {
                    // Following and not-following use different text, colour, left icon and
                    // background; padding and visibility are then set the same for both.
                    if (mIsFollowing) {
                        mFollowProgress.setVisibility(View.GONE);
                        mFollow.setText(R.string.str_gallery_guanzhu);
                        mFollow.setTextColor(AppConfig.getInstance().getAppContext().getResources()
                            .getColor(com.garvato.liveapi.R.color.txt_color_four));
                        mFollow.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                        mFollow.setCompoundDrawablePadding(0);
                        mFollow.setBackgroundResource(R.color.transparent);
                    } else {
                        mFollowProgress.setVisibility(View.GONE);
                        mFollow.setText(R.string.str_gallery_no_guanzhu);
                        mFollow.setTextColor(AppConfig.getInstance().getAppContext().getResources()
                            .getColor(com.garvato.liveapi.R.color.txt_color_two));
                        mFollow.setCompoundDrawablesWithIntrinsicBounds(com.garvato.liveapi.R.drawable.living_icon_follow_new, 0, 0, 0);
                        mFollow.setCompoundDrawablePadding(AppConfig.getInstance().getAppContext().getResources()
                            .getDimensionPixelSize(com.garvato.liveapi.R.dimen.mobile_live_user_info_pop_follow_drawable_padding));
                        mFollow.setBackgroundResource(com.garvato.liveapi.R.drawable.bg_preview_btn_selector);
                    }

                    int padding = AppConfig.getInstance().getAppContext().getResources()
                        .getDimensionPixelSize(com.garvato.liveapi.R.dimen.mobile_live_user_info_pop_follow_padding);
                    mFollow.setPadding(padding, 0, padding, 0);

                    mFollow.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    private void updateFansCount() {
        // Formats mFansCount into the fans-count string resource.
        String countStr = getString(R.string.str_mobile_live_fans_count_format, mFansCount);
        mFansCountView.setText(countStr);
    }
    
    /**
     * Toggles a tab: selecting the open tab closes it, selecting another opens it; only a non-null
     * fragment and radio button lead to any change.
     */
    private void selectTab(int id) {
        Fragment f = null, qupai = null, tieba = null;
        FragmentManager fm = getChildFragmentManager();
        // Existing child fragments are looked up by tag so they can be hidden when another tab
        // opens.
        qupai = fm.findFragmentByTag(qupaiTag);
        tieba = fm.findFragmentByTag(tiebaTag);
        int btnId = 0;
        String tag = null;
        String title = "";
        RadioButton rb = null;
        int num = 0;

        // The qupai branch sets the title, count, tag and button but leaves f null, so the block
        // below is skipped for it.
        if (id == R.id.layout_qupai)
        {
            rb = mQupaiRadio;
            title = getResources().getString(R.string.short_video);
            num = Integer.parseInt(mQupaiCount.getText().toString());
            tag = qupaiTag;
            btnId = R.id.layout_qupai;
        }
        else if (id == R.id.layout_tieba)
        {
            // The tieba branch builds a fragment only when the replay count is 0: the existing
            // tagged fragment, or a new MobileLiveNoDataFragment; with any other count f stays
            // null.
            f = mReplayCount == 0 ?
                (tieba != null ? tieba : new MobileLiveNoDataFragment())
                : null;

            tag = tiebaTag;
            btnId = R.id.layout_tieba;
            num = Integer.parseInt(mTiebaCount.getText().toString());
            rb = mTiebaRadio;
            title = getResources().getString(R.string.mobile_live_user_info_tab_replay);
        }

        if (f != null && rb != null)
        {
            FragmentTransaction ft = fm.beginTransaction();
            // Reselecting the open tab closes it and restores the header views hidden when it
            // opened.
            if (btnId == mSelectorId)
            {
                ft.hide(f);
                showPortraitContainer();
                // The signature line comes back only if the loaded info has a non-empty signature.
                if (mUserInfo != null && mUserInfo.signature != null && mUserInfo.signature.length() > 0) {
                    mSign.setVisibility(View.VISIBLE);
                }
                mDivider.setVisibility(View.VISIBLE);
                mLocation.setVisibility(View.VISIBLE);
                rb.setChecked(false);
                mSelectorId = 0;

                // With no tab open, touching outside dismisses the dialog again.
                getDialog().setCanceledOnTouchOutside(true);
            }
            else {
                // Hides each other existing tab fragment so only f stays visible.
                if (f != qupai && qupai != null) {
                    ft.hide(qupai);
                }
                
                if (f != tieba && tieba != null) {
                    ft.hide(tieba);
                }
                // Reattaches a detached fragment, adds a new one under its tag, or shows a hidden
                // one, whichever state f is in.
                if (f.isDetached()) {
                    ft.attach(f);
                } else if (!f.isAdded()) {
                    ft.add(R.id.layout_content, f, tag);
                } else if (f.isHidden()) {
                    ft.show(f);
                }

                // In portrait the header stays and the signature, divider and location hide to
                // make room; landscape swaps to the landscape container with a titled header.
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    showPortraitContainer();
                    mSign.setVisibility(View.GONE);
                    mDivider.setVisibility(View.GONE);
                    mLocation.setVisibility(View.GONE);
                } else {
                    showLandscapeContainer();
                    SpannableStringBuilder sp = buildTabTitle(title, num);
                    mLandscapeTitle.setText(sp);
                }
                // Stored for the landscape title click, which sends it back to selectTab.
                mLandscapeTitle.setTag(btnId);
                // Unchecks both radios before checking the chosen one, so exactly one is checked.
                mQupaiRadio.setChecked(false);
                mTiebaRadio.setChecked(false);
                rb.setChecked(true);
                mSelectorId = btnId;

                // While a tab is open an outside touch does not close the dialog.
                getDialog().setCanceledOnTouchOutside(false);
            }

            // The commit returns a back-stack id only for transactions added to the back stack;
            // this one is not, so the result is negative and pending transactions run at once.
            if (ft.commitAllowingStateLoss() < 0) {
                fm.executePendingTransactions();
            }

            // Indicator state follows the mSelectorId just set.
            updateIndicators();
        }
    }

    /**
     * Appends the count in brackets and colours that part, e.g. a 6-character title and 12 give a
     * 10-character string with the span over characters 6 to 10, "(12)".
     */
    private SpannableStringBuilder buildTabTitle(String title, int num) {
        SpannableStringBuilder sp = new SpannableStringBuilder(title);
        sp.append("(");
        sp.append(String.valueOf(num));
        sp.append(")");
        // The colour is a fixed opaque ARGB value; INCLUSIVE_EXCLUSIVE grows the span for text
        // inserted at its start.
        sp.setSpan(new ForegroundColorSpan(0xFFFF8900),
                title.length(),
                sp.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * No tab hides both indicators; each tab shows both and marks its own as selected.
     */
    private void updateIndicators() {
        if (mSelectorId == 0) {
            mIndicator1.setVisibility(View.GONE);
            mIndicator2.setVisibility(View.GONE);
        }
        if (mSelectorId == 0) {
            mIndicator1.setVisibility(View.GONE);
            mIndicator2.setVisibility(View.GONE);
        } else if (mSelectorId == R.id.layout_qupai) {
            mIndicator1.setVisibility(View.VISIBLE);
            mIndicator2.setVisibility(View.VISIBLE);
            mIndicator1.setBackgroundResource(R.drawable.ind_live_user_selected);
            mIndicator2.setBackgroundResource(R.drawable.ind_live_user_unselect);
        } else if (mSelectorId == R.id.layout_tieba) {
            mIndicator1.setVisibility(View.VISIBLE);
            mIndicator2.setVisibility(View.VISIBLE);
            mIndicator1.setBackgroundResource(R.drawable.ind_live_user_unselect);
            mIndicator2.setBackgroundResource(R.drawable.ind_live_user_selected);
        }
    }

    private void loadUserInfo() {
        // Guests get no requests at all; their card shows only what refreshUi sets.
        if (!mIsGuest) {
            mEntUserInfo = (ICoreManagerBase.getCore(IProfileCore.class)).
                getCacheProfile(mUid);
            // On a cache miss the follow queries wait for onRequestProfile; on a hit they start
            // now.
            if (mEntUserInfo == null) {
                (ICoreManagerBase.getCore(IProfileCore.class)).
                    requestProfile(mUid);
            } else {
                requestFollowInfo(mEntUserInfo.userType == 1);
            }

            // load user info
            mUserInfo = ICoreManagerBase.getCore(IUserCore.class).getCacheUserInfo(mUid);

            // Asks for fresh details even when the cache hit; the answer arrives in
            // onRequestDetailUserInfo.
            ICoreManagerBase.getUserCore().requestDetailUserInfo(mUid, true);

            // qupai info
            ICoreManagerBase.getCore(IUserInfoCore.class).requestQupaiInfo(mUid);

            // replay count
            ICoreManagerBase.getCore(IMobileLiveCore.class).requestReplayNum(mUid);

            // The answer arrives in onGetAuthVList and sets the badge.
            ICoreManagerBase.getCore(IAuthVCore.class).queryAuthV(mUid, null);
        }
    }

    /**
     * Picks the follow and fans queries by user type; each path's answer comes back through a
     * different callback.
     */
    private void requestFollowInfo(boolean isAnchor) {
        Logger2.info(this, "requestFollowInfo isAnchor:" + isAnchor + ", mUid:" + mUid);
        // Anchors use querySubscribe and queryFansNum, whose fans count arrives in onQueryFansNum.
        if (isAnchor) { // anchor
            // 是否关注
            ICoreManagerBase.getCore(ISubscribeCore.class).querySubscribe(mUid);
            // 粉丝数
            ICoreManagerBase.getCore(IProfileCore.class).queryFansNum(mUid);
        } else { // 非主播
            // 是否关注
            List<Long> anchorIds = new ArrayList<Long>();
            // The batch query is sent with a single uid; its answer arrives in
            // onQueryBookAnchorBatchResult, and the fans count in onUserFansNumRsp.
            anchorIds.add(mUid);
            ICoreManagerBase.getCore(ISubscribeCore.class).queryBookAnchorBatch(LoginUtil.getUid(), anchorIds);
            // 粉丝数
            IArtistCore artistCore = ICoreManagerBase.getCore(IArtistCore.class);
            artistCore.queryUserFansNum(mUid);
        }
    }


    private void adjustWindowSize(boolean force) {
        try {
            Window window = getDialog().getWindow();
            // Resizes only when width or height differ from the computed values, so repeat calls
            // with no change leave the window alone.
            if (window.getAttributes().width != mDialogWidth || window.getAttributes().height != mDialogHeight) {
                window.setLayout(mDialogWidth, mDialogHeight);
                // Centres the dialog after a size change.
                window.setGravity(Gravity.CENTER);
            }
        } catch (Throwable t) {
            // Errors, such as no dialog or window yet, are logged and the current size is kept.
            Logger2.error(this, "checkWindowSize error! " + t);
        }
    }

    // reset the per-user state for the given uid
    private void initData(long uid) {
        // Also decides isLoginUser: compared with the logged-in uid, or with the guest uid when
        // nobody is logged in.
        Logger2.info(this, "initData uid = " + uid);
        mUid = uid;
        // Starts with no tab open.
        mSelectorId = 0;
        mIsGuest = ICoreManagerBase.getAuthCore().isGuest(uid);
        if (LoginUtil.isLogined()) {
            isLoginUser = (mUid == LoginUtil.getUid());
        } else {
            isLoginUser = (mUid == ICoreManagerBase.getAuthCore().getGuestUid());
        }
        mUserInfo = null;
        mEntUserInfo = null;
        // Counts and follow state start from zero so a new uid does not show the previous user's
        // values.
        mReplayCount = 0;
        mIsFollowPending = false;
    }

    @Override
    public void onDetach()
    {
        // After the superclass detach, clears the support Fragment's private child manager field
        // so a later getChildFragmentManager builds a new one.
        super.onDetach();
        try {
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (Throwable t) {
            // If the field is missing or not accessible, the error is logged and detach goes on as
            // normal.
            Logger2.error(this, "Error getting mChildFragmentManager field" + t);
        }
    }

    /**
     * True when the shown uid is the local user, which lets onLoginSucceed switch the card to the
     * new uid.
     */
    private boolean isLoginUser = false;

    private IMobileLiveCore mMobileLiveCore;
    private UserInfo mUserInfo; // 获取用户头像、昵称、签名
    private EntUserInfo mEntUserInfo;
    /**
     * True from a sent follow request until its matching result; while set, updateFollowButton
     * shows the progress bar.
     */
    private boolean mIsFollowPending = false;
    /**
     * Id of the last follow request; results with any other id are ignored.
     */
    private String mSubscribeRequestId;
    private boolean mIsFollowing = false;
    private boolean mIsResumed;
    /**
     * Width in pixels for the dialog window, from onCreate or applyOrientation and applied by
     * adjustWindowSize.
     */
    private int mDialogWidth;
    private int mDialogHeight;
    /**
     * Guest state of mUid; it hides the follow button and skips loadUserInfo.
     */
    private boolean mIsGuest;

    private ViewGroup mRootView;
    private CircleImageView mPortrait;
    private RecycleImageView mAuthV;
    private TextView mNickname;
    private TextView mFansCountView;
    private TextView mFollow;
    private ProgressBar mFollowProgress;
    private View mClose;
    private TextView mSign;
    private View mDivider;
    private TextView mLocation;
    private View mQupaiLayout;
    private View mTiebaLayout;
    private TextView mQupaiCount;
    private TextView mTiebaCount;
    private RadioButton mQupaiRadio;
    private RadioButton mTiebaRadio;
    private View mIndicator1;
    private View mIndicator2;
    private LinearLayout mPortraitContainer;
    private FrameLayout mLandscapeContainer;
    private TextView mLandscapeTitle;

    /**
     * The uid shown; every core callback compares against it.
     */
    private long mUid;
    /**
     * Replay count from onGetReplayNum; 0 makes selectTab use the no-data fragment.
     */
    private int mReplayCount;
    /**
     * Updated from either fans-count callback and by one after a successful follow.
     */
    private int mFansCount = 0;

    /**
     * 0 means no tab open; otherwise the layout id of the open tab.
     */
    private int mSelectorId = 0;
    private int mOrientation;
}
