/*
 * Abstract base fragment for an on-screen ad red packet. A subclass supplies the content view
 * placed in the template and may override the grab, reset and skin hooks. Packet info comes from
 * the fragment arguments and is read again each time the fragment is shown. The skin is first
 * applied from AdSkinDefaults and later from core events. A grab goes out through requestGrabAd.
 * Its reply comes back through onGrabAdRedPacketRsp, which clears state and has
 * RedPacketController show a result view, or through onGrabRedPacketReqError on timeout. While
 * isGrabbing is true, the close controls do nothing.
 */
package com.yy.mobile.ui.redpacket.adredpacket.ui;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.redpacket.ListenerProvider;
import com.yy.mobile.ui.redpacket.PageCategory;
import com.yy.mobile.ui.redpacket.PageStat;
import com.yy.mobile.ui.redpacket.RedPacketController;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.utils.ToastUtils;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.AdRedPacketBcConverter;
import com.garvato.core.redpacket.AdSkinConfig;
import com.garvato.core.redpacket.AdSkinDefaults;
import com.garvato.core.redpacket.GrabRedPacketInfo;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.RedPacketCore;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public abstract class AdRedPacketTemplate extends Component implements ListenerProvider {
    public static final String TAG = "AdRedPacketTemplate";
    RecycleImageView closeView;
    RecycleImageView logoView;
    TextView titleView;
    RelativeLayout contentTemplate;
    Animation showAnimation;
    Animation hideAnimation;
    /**
     * Packet being shown; requestGrabAd needs its adRPId and does nothing while it is null.
     */
    AdRedPacketBcConverter packetInfo;
    View rootView;

    PageStat pageStat = new PageStat();
    /**
     * Checked by closeClickListener; handleGrabResult and onGrabRedPacketReqError both set it back
     * to false.
     */
    boolean isGrabbing = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The same key is read again in onHiddenChanged, so both places must stay in step with
            // whoever builds the arguments.
            String temp = "getpacketinfo";
            packetInfo = args.getParcelable(temp);
            if (!YLog.isLoggable()) YLog.debug(this, "->onCreate " + temp + "=" + packetInfo);
        }
    }

    Animation getShowAnimation() {
        // Loaded once and cached, so repeated transitions reuse the same Animation objects.
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_shake_in_from_up);
        }
        return showAnimation;
    }

    Animation getHideAnimation() {
        if (hideAnimation == null) {
            hideAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_shake_out_to_bottom);
        }
        return hideAnimation;
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Every fragment transition uses these two animations, ignoring transit and nextAnim.
        return enter ? getShowAnimation() : getHideAnimation();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // If inflation, content creation or the default skin throws, the error is logged and null
        // is returned. The view != null check in onViewCreated then keeps initViews from running.
        View view = null;
        try {
            view = inflater.inflate(R.layout.adredpacket_show_layout, container, false);
            rootView = view;
            contentTemplate = (RelativeLayout) view.findViewById(R.id.conetent_template);
            closeView = (RecycleImageView) rootView.findViewById(com.garvato.liveapi.R.id.iv_close);
            logoView = (RecycleImageView) rootView.findViewById(R.id.iv_logo);
            titleView = (TextView) rootView.findViewById(com.garvato.liveapi.R.id.tv_title);
            rootView.findViewById(R.id.v_close).setOnClickListener(closeClickListener);
            View contentView = createContentView(inflater, contentTemplate, savedInstanceState);
            // Added only when it has no parent, because a subclass may already have attached it,
            // and adding a view that has a parent throws IllegalStateException.
            if (contentView != null && contentView.getParent() == null) {
                contentTemplate.addView(contentView);
            }
            closeView.setOnClickListener(closeClickListener);
            // Applies the default skin at once; later skin updates arrive through the same method
            // as a core event.
            onUpdateAdSkin(AdSkinDefaults.rootDir, AdSkinDefaults.skinConfig);
        } catch (Throwable e) {
            YLog.error(this, e.getMessage());
            view = null;
        }

        return view;
    }

    @CoreEvent(IRedPacketClient.class)
    public void onUpdateAdSkin(String rootDir, AdSkinConfig skinConfig) {
        // Needs both arguments. Each image is skipped when its file name is empty, and its path is
        // rootDir, the separator and the name. The background loads asynchronously; on failure the
        // layout's own background stays.
        if (rootDir != null && skinConfig != null) {
            YLog.info("AdRedPacketTemplate", "->onUpdateAdSkin rootDir=" + rootDir + "," + skinConfig);
            if (!CollectionUtil.isEmptyString(skinConfig.background2)) {
                String filePath = rootDir + File.separator + skinConfig.background2;
                ImageLoader.loadImage(getActivity(), filePath, new ImageLoader.ImageLoadCallback() {
                    @Override
                    public void onLoadSuccess(Bitmap bitmap) {
                        ViewUtils.setBackgroundCompat(rootView, new BitmapDrawable(getResources(), bitmap));
                    }

                    @Override
                    public void onLoadFailed(Exception e) {

                    }
                });
            }

            if (!CollectionUtil.isEmptyString(skinConfig.logo)) {
                ImageLoader.displayImage(logoView, rootDir + File.separator + skinConfig.logo);
            }

            if (!CollectionUtil.isEmptyString(skinConfig.close)) {
                ImageLoader.displayImage(closeView, rootDir + File.separator + skinConfig.close);
            }

            // Alpha is fixed at 255. Color.argb shifts each channel into place without masking, so
            // text_R, text_G and text_B must lie in 0 to 255.
            titleView.setTextColor(Color.argb(255, skinConfig.text_R, skinConfig.text_G, skinConfig.text_B));

            // Subclass hook, reached only when both arguments are non-null.
            onSkinApplied(rootDir, skinConfig);
        } else {
            YLog.error(TAG, "->onUpdateAdSkin skinConfig or rootDir is null!");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view != null) {
            initViews();
        }
    }

    protected void initViews() {
        if (!YLog.isLoggable()) YLog.debug(this, "->initViews view " + rootView.getVisibility() + ",layoutParameters=" + rootView.getLayoutParams() + ",parent=" + rootView.getParent());
        pageStat.category = PageCategory.A;
        pageStat.enabled = true;
        pageStat.pageName = this.getClass().getCanonicalName();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!YLog.isLoggable()) YLog.debug(this, "->onHiddenChanged hidden=" + hidden);
        // On becoming visible again, it re-reads the packet info from the arguments and re-runs
        // initViews. That resets pageStat to an enabled category-A page.
        if (!hidden && rootView != null) {
            Bundle args = getArguments();
            if (args != null) {
                String temp = "getpacketinfo";
                packetInfo = args.getParcelable(temp);
                if (!YLog.isLoggable()) YLog.debug(this, "->onHiddenChanged " + temp + "=" + packetInfo);
            }
            initViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes this instance from the controller's tracking once the fragment is destroyed.
        RedPacketController.getInstance().removeComponentInstance(this);
    }

    protected int toPixels(int dpi) {
        return DensityUtil.dip2px(getActivity(), dpi);
    }

    protected int toPixels(float dpi) {
        return DensityUtil.dip2px(getActivity(), dpi);
    }

    protected boolean isLandscape() {
        // Checks getActivity first, since getResources on a fragment with no host throws
        // IllegalStateException.
        return getActivity() != null && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /**
     * 检查登录状态
     */
    protected boolean checkLogin() {
        // Returns false and asks for login through BaseFragmentApi when the user is not logged in;
        // if that API is absent, it just returns false.
        if (!isLogined()) {
            if (CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "登录后才能使用该功能");
            }
            return false;
        }
        return true;
    }

    @Override
    public PageStat getPageStat() {
        return pageStat;
    }


    /**
     * The subclass builds the packet body for contetTemplate. It may return null, or a view
     * already attached, and the template then adds nothing.
     */
    protected abstract View createContentView(LayoutInflater inflater, RelativeLayout contetTemplate, @Nullable Bundle
            savedInstanceState);

    /**
     * 请求抢广告红包业务
     */
    protected void requestGrabAd() {
        if (packetInfo != null) {
            // The "key_get_ad_redpacket" extra goes with the grab request for adRPId; the reply is
            // delivered to onGrabAdRedPacketRsp.
            Map<String, String> extraData = new HashMap<>();
            extraData.put("key_get_ad_redpacket", "1");
            ICoreManagerBase.getCore(RedPacketCore.class).grabRedPacketWithExtras(packetInfo.adRPId, extraData);
        }
    }

    /**
     * 抢广告红包回调
     */
    @CoreEvent(IRedPacketClient.class)
    public void onGrabAdRedPacketRsp(GrabRedPacketInfo grabRedPacketInfo) {
        if (!YLog.isLoggable())
            YLog.debug(this, "->onGrabAdRedPacketRsp GrabRedPacketInfo " + grabRedPacketInfo);
        // State is reset before any result view is shown. Gift types 2 and 3, and type 1 with an
        // icon URL, show the award view. Type 1 with an empty icon, for example, shows the plain
        // OK view. A missing result or an empty gift_id shows the none view, and any other type
        // shows nothing.
        handleGrabResult(grabRedPacketInfo);
        if (grabRedPacketInfo.adRedPacketResult != null && !CollectionUtil.isEmptyString(grabRedPacketInfo.adRedPacketResult.gift_id)) {
            // Copies the packet id into the result so the result view receives it together with
            // the gift data.
            grabRedPacketInfo.adRedPacketResult.redPacketId = grabRedPacketInfo.redPacketId;
            if (grabRedPacketInfo.adRedPacketResult.gift_type == 1) {
                if (CollectionUtil.isEmptyString(grabRedPacketInfo.adRedPacketResult.gift_icon_url)) {
                    RedPacketController.getInstance().showAdRedPacketResultOk(grabRedPacketInfo.adRedPacketResult);
                } else {
                    RedPacketController.getInstance().showAdRedPacketResultAward(grabRedPacketInfo.adRedPacketResult);
                }
            } else if (grabRedPacketInfo.adRedPacketResult.gift_type == 2) {
                RedPacketController.getInstance().showAdRedPacketResultAward(grabRedPacketInfo.adRedPacketResult);
            } else if (grabRedPacketInfo.adRedPacketResult.gift_type == 3) {
                RedPacketController.getInstance().showAdRedPacketResultAward(grabRedPacketInfo.adRedPacketResult);
            }
        } else {
            RedPacketController.getInstance().showAdRedPacketResultNone();
        }
    }

    @CoreEvent(IRedPacketClient.class)
    public void onGrabRedPacketReqError() {
        // Timeout path: it enables the page again, clears the grab flag and calls onGrabReset. The
        // toast appears only while the fragment is visible.
        pageStat.enabled = true;
        isGrabbing = false;
        onGrabReset();
        if (!isHidden()) ToastUtils.showToast("请求超时,请重试");
    }

    /**
     * 处理抢红包的结果
     */
    protected void handleGrabResult(GrabRedPacketInfo grabRedPacketInfo) {
        // Subclasses that override this must still clear isGrabbing, or the close controls stay
        // blocked.
        pageStat.enabled = true;
        isGrabbing = false;
    }

    /**
     * Hook for subclasses to restore their content after a timeout; empty by default.
     */
    protected void onGrabReset() {

    }

    /**
     * Hook for subclasses to skin their own content after the template has been skinned; empty by
     * default.
     */
    protected void onSkinApplied(String rootDir, AdSkinConfig skinConfig) {

    }

    /**
     * Shared by iv_close and v_close. It passes this fragment's tag to
     * RedPacketController.findComponent and does nothing while a grab is in progress.
     */
    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isGrabbing) {
                RedPacketController.getInstance().findComponent(getActivity().getSupportFragmentManager(), getTag(), true);
            }
        }
    };
}
