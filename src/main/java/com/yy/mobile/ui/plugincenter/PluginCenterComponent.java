/*
 * Shows a bottom-sheet dialog listing the channel's plugins on swipeable pages, with a row of page
 * dots and an optional authority-management button for the anchor. The plugin list comes from
 * PluginCenterCore in two steps: the cached PluginInfo is shown first, then a fresh request for
 * the current channel follows, and both arrive through onPluginsLoaded on the main handler. Clicks
 * on a plugin run checks against the active live mode, co-streaming state and any plugin already
 * running, then either open it via a loadPlugin broadcast, run the local 一起播 flow, or show a
 * toast. Core events and an EventBus subscription feed back into the dialog while it is alive, and
 * onDestroy releases the subscriptions.
 */
package com.yy.mobile.ui.plugincenter;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.EventBus;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.liveapi.pk.PkStateCore;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.Template;
import com.yy.mobile.ui.basicchanneltemplate.component.BasePopupComponent;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.basicfunction.uicore.IBasicFunctionCore;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoConnectingComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.MobileLiveYiQiBoEntryComponent;
import com.yy.mobile.ui.plugincenter.authority.AuthorityController;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.ui.utils.dialog.ContactServerListener;
import com.yy.mobile.ui.widget.FixedTouchViewPager;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.UriProvider;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelFlags;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.plugincenter.IPluginCenterClient;
import com.garvato.core.plugincenter.PluginInfo;
import com.garvato.core.plugincenter.PluginCenterCore;
import com.garvato.core.plugincenter.hiido.PlugHiidoCore;
import com.garvato.core.plugincenter.hiido.PlugHiidoConfig;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.transchannellianmai.ITransChannelLianMaiClient;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore;
import com.garvato.core.transchannellianmai.TransChannelLianMaiCore2;
import com.garvato.liveapi.plugincenter.ClickablePluginInfo;
import com.garvato.liveapi.plugincenter.PluginItem;
import com.garvato.liveapi.plugincenter.event.PluginCenterMutexEvent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.annotations.NonNull;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Popup fragment for the plugin center; the anchor flag comes in through arguments, and the 一起播
 * permission code arrives asynchronously after onCreate starts the query.
 */
public class PluginCenterComponent extends BasePopupComponent {

    private static final String TAG = "PluginCenterComponent";
    /**
     * Preference key set to false the first time the 一起播 flow is entered from this dialog.
     */
    public static final String YIQIBO_FIRST_USED_KEY = "is_yiqibo_first_used";

    /**
     * One dot per adapter page, kept in page order so onPageSelected can highlight the dot at the
     * selected index.
     */
    private ArrayList<ImageView> dotImages = new ArrayList<>();

    private FixedTouchViewPager pluginViewPager;
    private PluginAdapter pluginAdapter;
    private View.OnClickListener pluginClickListener;
    private LinearLayout pageIndicator;
    private Button backButton, authorityButton;
    private TextView titleView;
    private ProgressBar loadingProgress;
    private TextView noDataTips;

    /**
     * Argument key for the anchor flag; the value is used as it stands by both showPluginCenter
     * and initViews, so the two must keep matching.
     */
    private static  final String IS_ANCHOR = "isOwer";
    /**
     * Last orientation applied to the views; starts false, so updateLayoutForOrientation ignores a
     * first portrait call.
     */
    private boolean isLandscape = false;
    /**
     * True when the viewer is the anchor; controls the authority button and which statistics event
     * id is chosen per plugin.
     */
    private boolean isOwner = false;
    /**
     * 一起播 permission result: -1 while the query is pending, then the code from
     * onQueryTransLianMaiAuth (0 failed, 1 allowed, 2 violation, as handled in onYiQiBoClicked).
     */
    private int yiQiBoAuthCode = -1;

    PluginCenterHost lifecycleHelper;
    /**
     * Subscriptions created in onCreate, disposed together in onDestroy.
     */
    private List<Disposable> disposables = new ArrayList<>();

    /**
     * Stores the anchor flag in a Bundle, shows this class as a popup fragment with a fixed tag,
     * then attaches the template to the returned instance.
     */
    public static void showPluginCenter( FragmentActivity activity, boolean isAnchor, Template template) {
        Bundle bundle = new Bundle();
        bundle.putBoolean(IS_ANCHOR, isAnchor);
        PopupComponent popupComponent = (PopupComponent) ViewUtils.showPopupFragment(activity, activity.getSupportFragmentManager(), bundle, PluginCenterComponent.class, "plugincentercomponent");
        popupComponent.setTemplate(template);
    }


    /**
     * 监听所有关闭弹出框的地方。
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        // If the lucky wheel is hidden, the slide functions are hidden too whenever this dialog
        // closes, whether by the back button, an outside touch or a plugin action.
        super.onDismiss(dialog);
        if(ICoreManagerBase.getCore(IBasicFunctionCore.class).isLuckyWheelHidden()){
            ICoreManagerBase.getCore(IBasicFunctionCore.class).hideSlideFunctions();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the sheet dismisses it, which routes through onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // The landscape sheet is 160 dp tall and the
        // portrait sheet 180 dp. Both are full width and pinned to the bottom.
        if (getHostActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            int pxValueH = (int) DensityUtil.dp2px(160.0F, getActivity());
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, pxValueH);

        } else {

            int pxValueV = (int) DensityUtil.dp2px(180.0F, getActivity());
            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, pxValueV);
        }
        // Clearing FLAG_DIM_BEHIND keeps the content behind the sheet at full brightness.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Starts the 一起播 permission query early so yiQiBoAuthCode is usually set before the user
        // taps that plugin; the answer arrives in onQueryTransLianMaiAuth.
        ICoreManagerBase.getCore(TransChannelLianMaiCore.class).queryTransLianMaiAuth();

        // Subscribed here rather than in onCreateView, so a rebuilt view does not add a second
        // toast listener.
        subscribeMutexEvents();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.interactive_plugin_center_fragment, container, false);
        initViews(view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The helper is only notified if it has been assigned.
        if (lifecycleHelper != null) {
            lifecycleHelper.destroy();
        }

        // Disposes every live subscription so mutex events posted after destruction no longer show
        // toasts from this fragment.
        if (disposables != null) {
            for (Disposable disposable : disposables) {
                if (disposable != null && !disposable.isDisposed()) {
                    disposable.dispose();
                }
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (lifecycleHelper != null) {
            lifecycleHelper.onHostPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (lifecycleHelper != null) {
            lifecycleHelper.onHostResume();
        }
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        updateLayoutForOrientation(isLandscape);
    }

    /**
     * Applies orientation-specific top margins to the header and pager and tells the adapter about
     * the change. Example: landscape sets back/authority top 12 dp, title 13 dp and pager 43 dp,
     * while portrait uses 17, 16, 17 and 57 dp.
     */
    public void updateLayoutForOrientation(boolean isLandscape){
        // Returns early when the orientation is unchanged; because the field starts false, an
        // initial portrait call leaves the layout's own margins in place.
        if (this.isLandscape == isLandscape){
            return;
        }
        this.isLandscape = isLandscape;
        if (pluginAdapter != null){
            pluginAdapter.setLandscape(isLandscape);
        }
        if (backButton != null){
            ViewGroup.LayoutParams pm = backButton.getLayoutParams();
            // Only MarginLayoutParams carry margins, so a view with other params is left
            // untouched.
            if (pm instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pm;
                int marginLeft = (int) DensityUtil.dp2px(10.0F, getActivity());
                if (isLandscape){
                    int marginTop = (int) DensityUtil.dp2px(12.0F, getActivity());
                    params.setMargins(marginLeft,marginTop,0,0);
                }else {
                    int marginTop = (int) DensityUtil.dp2px(17.0F, getActivity());
                    params.setMargins(marginLeft,marginTop,0,0);
                }
                backButton.setLayoutParams(params);
            }
        }

        if (titleView != null){
            ViewGroup.LayoutParams pm = titleView.getLayoutParams();
            if (pm instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pm;
                // The title keeps a 75 dp right margin in both orientations; only its top margin
                // changes.
                int margin = (int) DensityUtil.dp2px(75.0F, getActivity());
                if (isLandscape){
                    int marginTop = (int) DensityUtil.dp2px(13.0F, getActivity());
                    params.setMargins(0,marginTop,margin,0);
                }else {
                    int marginTop = (int) DensityUtil.dp2px(16.0F, getActivity());
                    params.setMargins(0,marginTop,margin,0);
                }
                titleView.setLayoutParams(params);
            }
        }

        if (authorityButton != null){
            ViewGroup.LayoutParams pm = authorityButton.getLayoutParams();
            if (pm instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pm;
                int marginRight = (int) DensityUtil.dp2px(10.0F, getActivity());
                if (isLandscape){
                    int marginTop = (int) DensityUtil.dp2px(12.0F, getActivity());
                    params.setMargins(0,marginTop,marginRight,0);
                }else {
                    int marginTop = (int) DensityUtil.dp2px(17.0F, getActivity());
                    params.setMargins(0,marginTop,marginRight,0);
                }
                authorityButton.setLayoutParams(params);
            }
        }

        if (pluginViewPager != null){
            ViewGroup.LayoutParams pm = pluginViewPager.getLayoutParams();
            if (pm instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) pm;
                if (isLandscape){
                    int marginTop = (int) DensityUtil.dp2px(43.0F, getActivity());
                    params.setMargins(0,marginTop,0,0);
                }else {
                    int marginTop = (int) DensityUtil.dp2px(57.0F, getActivity());
                    params.setMargins(0,marginTop,0,0);
                }
                pluginViewPager.setLayoutParams(params);
            }
        }

    }

    private void initViews(final View view) {
        // Arguments may be absent, in which case isOwner stays false and the authority button
        // stays hidden.
        Bundle arg = getArguments();
        if (arg != null) {
            isOwner = arg.getBoolean(IS_ANCHOR, false);
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(this, "initView" + isOwner, new Object[0]);
            }
        }

        backButton = (Button) view.findViewById(R.id.back_btn);
        titleView = (TextView) view.findViewById(com.happly.link.R.id.title);
        authorityButton = (Button) view.findViewById(R.id.authority_management_btn);
        pluginViewPager = (FixedTouchViewPager) view.findViewById(R.id.plugin_view_pager);
        pageIndicator = (LinearLayout) view.findViewById(R.id.page_indicator);
        loadingProgress = (ProgressBar) view.findViewById(com.duowan.mobile.livecore.R.id.view_loading);
        noDataTips = (TextView) view.findViewById(R.id.no_data_tips);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51710","0011");
                // Dismisses with state loss allowed so a click arriving after onSaveInstanceState
                // does not fail.
                if (PluginCenterComponent.this.isActive()) {
                    PluginCenterComponent.this.dismissAllowingStateLoss();
                }
            }
        });

        // Only the anchor gets a visible authority button; for others it keeps the layout's own
        // visibility.
        if (isOwner){

            authorityButton.setVisibility(View.VISIBLE);
        }

        authorityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51710","0010");
                AuthorityController authorityController = new AuthorityController();
                // The static isShowing flag stops a second authority dialog from opening while one
                // is already up.
                if (!AuthorityController.isShowing){
                    AuthorityController.isShowing = true;
                    authorityController.show(getActivity().getSupportFragmentManager(),"AuthorityController");
                }
            }
        });

        // Shared click handler for every plugin cell; the cell's tag must be the adapter
        // ViewHolder, which carries the PluginItem.
        this.pluginClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger2.info(TAG, "mPlugItemClicker onclicked", new Object[0]);
                Object tag = v.getTag();
                if (tag != null && tag instanceof PluginAdapter.ViewHolder) {
                    PluginAdapter.ViewHolder holder = (PluginAdapter.ViewHolder) tag;
                    PluginItem singlePluginInfo = holder.item;
                    Logger2.info(TAG, "mPlugItemClicker SinglePluginInfo : " + singlePluginInfo, new Object[0]);
                    reportPluginClick(singlePluginInfo);

                    // Items that bring their own click listener skip every mode and mutex check
                    // below and are handled entirely by that listener.
                    if (singlePluginInfo instanceof ClickablePluginInfo && ((ClickablePluginInfo) singlePluginInfo).clickListener != null) {
                        ClickablePluginInfo clickablePluginInfo = (ClickablePluginInfo) singlePluginInfo;
                        clickablePluginInfo.clickListener.onClick(v);
                        String plugIdString = "";
                        // Long.MIN_VALUE marks an item with no numeric id; then pluginKey is used,
                        // and if that is empty too the id string stays "".
                        if (clickablePluginInfo.pluginId != Long.MIN_VALUE) {
                            plugIdString = "" + singlePluginInfo.pluginId;
                        } else {
                            if (!TextUtils.isEmpty(clickablePluginInfo.pluginKey)) {
                                plugIdString = clickablePluginInfo.pluginKey;
                            }
                        }

                        markPluginRead(holder, singlePluginInfo, plugIdString);
                    } else {
                        // Only one plugin may be active; a second one is refused and a
                        // PluginCenterMutexEvent is posted, which subscribeMutexEvents turns into
                        // a toast naming the active plugin.
                        PluginItem activatedPlugin = ICoreManagerBase.getCore(PluginCenterCore.class).getCurrentActivatedPlugin();
                        if (activatedPlugin != null){
                            Logger2.info(TAG," current activated plugin is %s can not open another %s",activatedPlugin.type,singlePluginInfo.type);
                            reportActivateRejected(singlePluginInfo);
                            EventBus.getDefault().post(new PluginCenterMutexEvent(activatedPlugin,singlePluginInfo));
                        }else if (canStartPlugin()){
                            // The 一起播 entry is matched by display name rather than id and runs
                            // locally instead of through loadPlugin.
                            if (singlePluginInfo.pluginName.equals("一起播")) {
                                onYiQiBoClicked();
                                markPluginRead(holder, singlePluginInfo, singlePluginInfo.pluginId + "");
                            } else if ("23".equals(singlePluginInfo.type) && ICoreManagerBase.getMediaCore().getLiveConfig().isLianMai()) {
                                Logger2.info(TAG, "onClick basketball, but isLianMai", new Object[0]);
                                showToast("请先结束“连麦”");
                            } else if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInTransChannelMode()) {
                                showToast("请先结束“一起播”");
                            } else {
                                // Statistics config is keyed "plug_id_" plus the id, e.g. id 42
                                // looks up "plug_id_42", then takes the "anchor" or "user" event
                                // id depending on isOwner; a missing map or entry reports nothing.
                                PlugHiidoConfig.HiidoData hiidoData = ICoreManagerBase.getCore(PlugHiidoCore.class).getConfigData();
                                if (hiidoData != null){
                                    HashMap<String,String> plugHiidoMap = hiidoData.hiidoMap.get("plug_id_"+ singlePluginInfo.pluginId);
                                    if (plugHiidoMap != null){
                                        String eventId = null;
                                        if (isOwner){
                                            eventId = plugHiidoMap.get("anchor");
                                        }else {
                                            eventId = plugHiidoMap.get("user");
                                        }
                                        if (eventId != null){
                                            CoreFactory.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51710",eventId);
                                        }
                                    }
                                }


                                // Items without a numeric id are never loaded here and are not
                                // marked read.
                                if (singlePluginInfo.pluginId != Long.MIN_VALUE) {
                                    // Broadcasts loadPlugin to every IPluginCenterClient with the
                                    // item, a null second argument and true.
                                    ICoreManagerBase.notifyClients(IPluginCenterClient.class, "loadPlugin", new Object[]{singlePluginInfo, null, true});
                                    String plugIdString = "" + singlePluginInfo.pluginId;
                                    markPluginRead(holder, singlePluginInfo, plugIdString);

                                }
                            }
                        }

                    }
                }
            }
        };
        // The listener is attached after setAdapter; the adapter holds it and applies it to the
        // cells it builds.
        this.pluginAdapter = new PluginAdapter(getActivity(), getHandler());
        this.pluginViewPager.setAdapter(pluginAdapter);
        this.pluginAdapter.setClickListener(pluginClickListener);
        this.pluginViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            // Keeps the adapter's position in sync and highlights the dot at the selected index;
            // the loop is bounded by dotImages, which can hold fewer entries than there are pages.
            public void onPageSelected(int position) {
                PluginCenterComponent.this.pluginAdapter.setCurrentPosition(position);
                for (int i = 0; i < PluginCenterComponent.this.dotImages.size(); i++) {
                    if (i == position) {
                        PluginCenterComponent.this.dotImages.get(i).setImageResource(com.garvato.liveapi.R.drawable.dot_weixuanzhong);
                    } else {
                        PluginCenterComponent.this.dotImages.get(i).setImageResource(com.garvato.liveapi.R.drawable.dot_xuanzhong);
                    }
                }
            }
        });
        // Any adapter data change re-evaluates the empty state, which also hides the loading
        // spinner.
        this.pluginAdapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                super.onChanged();
                PluginCenterComponent.this.refreshEmptyState();
            }
        });


        // Applies the current orientation before requesting plugins, so the adapter already knows
        // it when data arrives.
        int orientation = getHostActivity().getResources().getConfiguration().orientation;
        if(orientation == Configuration.ORIENTATION_LANDSCAPE){
            updateLayoutForOrientation(true);
        }else {
            updateLayoutForOrientation(false);
        }

        // Runs before any data is present, so the page dots are built from the adapter's count as
        // it is then.
        requestPlugins();
        buildPageIndicator();
        resetToFirstPage();
    }

    /**
     * Reports that an item was refused because another plugin is active, with the plugin id as
     * property key1.
     */
    private void reportActivateRejected(PluginItem singlePluginInfo) {
        Property property = new Property();
        property.putString("key1",String.valueOf(singlePluginInfo.pluginId));
        CoreFactory.getCore(IHiidoStatisticCore.class)
                .reportEvent(LoginUtil.getUid(),"51320","0003",property);
    }

    /**
     * Reports every plugin tap before any checks run, with the plugin id as property key1.
     */
    private void reportPluginClick(PluginItem singlePluginInfo) {
        Property property = new Property();
        property.putString("key1", String.valueOf(singlePluginInfo.pluginId));
        CoreFactory.getCore(IHiidoStatisticCore.class)
                .reportEvent(LoginUtil.getUid(),"51320","0002",property);

    }

    /**
     * Runs only for items still flagged new, so a repeat tap does nothing: it clears the flag and
     * the cell's badge, records the id with the core, and once the core has no pending new plugins
     * it broadcasts clickAllNewPlugin. The id may be "" for a clickable item with neither an id
     * nor a key.
     */
    private void markPluginRead(PluginAdapter.ViewHolder holder, PluginItem singlePluginInfo, String pluginId) {
        if (singlePluginInfo.isNew) {
            singlePluginInfo.isNew = false;
            holder.newTag.setVisibility(View.GONE);
            ICoreManagerBase.getCore(PluginCenterCore.class).markPluginClicked(pluginId);
            if (!ICoreManagerBase.getCore(PluginCenterCore.class).hasPendingPlugin()) {
                ICoreManagerBase.notifyClients(IPluginCenterClient.class, "clickAllNewPlugin", new Object[0]);
            }
        }
    }

    private void hideLoading() {
        if (loadingProgress != null && loadingProgress.getVisibility() == View.VISIBLE) {
            loadingProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Any empty outcome, including a missing login or channel, lands here and replaces the spinner
     * with the no-data text.
     */
    private void refreshEmptyState(){

        hideLoading();
        // With no pages, back and title become INVISIBLE, which keeps their space, while the
        // anchor's authority button becomes GONE.
        if (pluginAdapter.getCount() == 0){
            noDataTips.setVisibility(View.VISIBLE);
            backButton.setVisibility(View.INVISIBLE);
            titleView.setVisibility(View.INVISIBLE);
            if(isOwner){
                authorityButton.setVisibility(View.GONE);
            }
        }else {
            backButton.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            if(isOwner){
                authorityButton.setVisibility(View.VISIBLE);
            }
            if (noDataTips != null && noDataTips.getVisibility() == View.VISIBLE){
                noDataTips.setVisibility(View.GONE);
            }
        }
    }

    private void buildPageIndicator() {
        // Dots are only rebuilt when there are at least two pages; with zero or one page the
        // indicator is not touched.
        if (pluginAdapter != null && 1 < pluginAdapter.getCount()) {
            pageIndicator.removeAllViews();
            dotImages.clear();
            final int padding = (int) DensityUtil.dp2px(4.0F, getActivity());
            int i = 0;
            for (int pageCount = pluginAdapter.getCount(); i < pageCount; i++) {
                // Dots are skipped while the fragment has no host activity, which leaves dotImages
                // shorter than the page count.
                if (getHostActivity() != null) {
                    ImageView dotImageView = new ImageView(getContext());
                    LinearLayout.LayoutParams dotLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    dotImageView.setPadding(padding, 0, padding, 0);
                    dotImageView.setLayoutParams(dotLayoutParams);
                    dotImageView.setScaleType(ImageView.ScaleType.CENTER);
                    // The pager's current item gets the dot_weixuanzhong image, matching the
                    // choice made in onPageSelected.
                    if (i == pluginViewPager.getCurrentItem()) {
                        dotImageView.setImageResource(com.garvato.liveapi.R.drawable.dot_weixuanzhong);
                    } else {
                        dotImageView.setImageResource(com.garvato.liveapi.R.drawable.dot_xuanzhong);
                    }
                    dotImages.add(dotImageView);
                    pageIndicator.addView(dotImageView);
                }
            }
        }
    }

    /**
     * Resets only the adapter's own position; the ViewPager's current item is not changed here.
     */
    public void resetToFirstPage() {
        if (pluginAdapter != null) {
            pluginAdapter.setCurrentPosition(0);
        }
    }



    /**
     * Runs on the main handler for both cached and freshly fetched data; landscape is set before
     * the plugins, then the dots are rebuilt from the new page count and the position is reset.
     */
    void onPluginsLoaded(PluginInfo pluginInfo) {
        refreshEmptyState();
        pluginAdapter.setLandscape(isLandscape);
        pluginAdapter.setPlugins(pluginInfo.plugs);
        buildPageIndicator();
        resetToFirstPage();
    }

    private void requestPlugins() {

        // Cached info from the core is shown after a 6 ms post, and it is always followed by a
        // fresh channel request, so the list can update a second time through onGetPlugs.
        final PluginInfo pluginInfo = ICoreManagerBase.getCore(PluginCenterCore.class).getPluginInfo();
        if (pluginInfo != null) {
            Handler handler = getHandler();
            if (handler != null){
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        onPluginsLoaded(pluginInfo);
                    }
                },6);
            }

        }
        requestChannelPlugins();
    }

    private void requestChannelPlugins(){
        // A request needs a logged-in uid and a current channel with topSid above zero; otherwise
        // the empty state is shown at once so the spinner stops.
        long uid = LoginUtil.getUid();
        if (0 < uid) {
            ChannelInfo channelInfo = ICoreManagerBase.getCore(IChannelLinkCore.class).getCurrentChannelInfo();
            if (channelInfo != null && 0 < channelInfo.topSid) {
                ICoreManagerBase.getCore(PluginCenterCore.class).requestPlugins(uid, channelInfo.topSid, channelInfo.subSid);
            }else {
                refreshEmptyState();
            }
        }else {
            refreshEmptyState();
        }
    }

    private void subscribeMutexEvents(){
        // Mutex events may be posted from any thread; observeOn moves the toast to the main
        // thread.
        Disposable mutexDisposable = EventBus.getDefault()
                .ofType(PluginCenterMutexEvent.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<PluginCenterMutexEvent>() {
                    @Override
                    public void accept(@NonNull PluginCenterMutexEvent pluginCenterMutexEvent) {
                        PluginItem activatedPlugin = pluginCenterMutexEvent.getActivatedPlugin();
                        PluginItem pendingStartPlugin = pluginCenterMutexEvent.getPendingPlugin();
                        Logger2.info(TAG,"onPluginCenterMutexEventArgv called , activatedPlugin=" + activatedPlugin + " , pendingStartPlugin=" + pendingStartPlugin, new Object[0]);
                        // The toast names the plugin that is already running, not the one the user
                        // just tapped.
                        String toastMessage = "正在进行“" + activatedPlugin.pluginName +"”";
                        showToast(toastMessage);
                    }
                });
        disposables.add(mutexDisposable);
    }


    @CoreEvent(IPluginCenterClient.class)
    public void onGetPlugs(final PluginInfo pluginInfo) {
        Handler handler = getHandler();
        if (handler != null){
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onPluginsLoaded(pluginInfo);
                }
            },6);
        }
    }

    @CoreEvent(IAuthClient.class)
    public void onLoginSucceed(long uid) {
        requestChannelPlugins();
    }

    @CoreEvent(IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo){
        if (!Logger2.isLogLevelAboveDebug()){
            Logger2.debug(this,"[onJoinChannelSuccess],@@@@@@@@@@@",new Object[0]);
        }
        requestChannelPlugins();
    }

    @CoreEvent(IPluginCenterClient.class)
    public void hidePluginCenter(){
        if(isActive()) {
            this.dismissAllowingStateLoss();
        }
    }

    /**
     * Handles a tap on the 一起播 entry. Depending on the switch, the readiness check, the
     * cross-channel stream state and the permission code, it shows a toast, a dialog, the
     * connecting component or the entry component, and it closes this dialog on most paths.
     */
    void onYiQiBoClicked() {
        if (!ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isTransChannelLianmaiSwitchOn()) {
            Logger2.info(TAG, "mPlugItemClicker : yiqibo function closed , so return", new Object[0]);
            showToast("暂时无法使用“一起播功能”");
            return;
        }
        Logger2.info(TAG, "mPlugItemClicker : plugin is yiqibo, so no need to load plugin, just call local yiqibo function.", new Object[0]);
        PrefUtil.getInstance().putBoolean(YIQIBO_FIRST_USED_KEY, false);
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51036","0004");
        Logger2.info(TAG, "yiqibo button clicked", new Object[0]);

        // When not ready, the live-mode conflict toast comes first, then a message for the
        // permission code: 2 opens the violation dialog, 0 reports a failed query, -1 says the
        // query is still running; any other code shows only the conflict toast.
        if (!isYiQiBoRunning()) {
            showYiQiBoConflict();
            if (yiQiBoAuthCode == 2) {
                showViolationDialog();
            } else if (yiQiBoAuthCode == 0) {
                Toast.makeText(getContext(), "查询一起播开播权限失败，请重试", Toast.LENGTH_SHORT).show();
            } else if (yiQiBoAuthCode == -1) {
                Toast.makeText(getContext(), "正在查询一起播开播权限，请重试", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInTransChannelMode() &&
                !ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isStreamEstablished()) {
            // Seconds left out of 15 since the last invite; the millisecond difference is cast to
            // int before the division. Example: 4500 ms gives 4 s and timeout 11; 20000 ms gives
            // 20 s and -5, which is clamped to 0.
            int timeout = 15 - (int) (System.currentTimeMillis() - ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getLastInviteTime()) / 1000;
            if (timeout < 0) timeout = 0;
            ICoreManagerBase.notifyClients(ITransChannelLianMaiClient.class, "showMobileLiveYiQiBoConnectingComponent", new Object[]{
                    ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getInviteInfo(), timeout});
            //关闭插件中心
            dismissSelf();
            return;
        }

        // Already in cross-channel mode with the stream up, so the connecting component opens with
        // ENTER_TYPE 3; the dialog stays open if that component is missing, and the method returns
        // either way.
        if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInTransChannelMode()) {

            if (getComponentHost() != null && getComponentHost().getComponent(MobileLiveYiQiBoConnectingComponent.class) != null) {
                Bundle bundle = new Bundle();
                bundle.putInt("ENTER_TYPE", 3);
                getComponentHost().getComponent(MobileLiveYiQiBoConnectingComponent.class).show(bundle);
                //去掉插件中心
                dismissSelf();
            }
            return;
        }

        // The entry component opens only with permission code 1, but the dialog is dismissed in
        // every case that reaches this point.
        if (yiQiBoAuthCode == 1 && getComponentHost() != null && getComponentHost().getComponent(MobileLiveYiQiBoEntryComponent.class) != null) {
            getComponentHost().getComponent(MobileLiveYiQiBoEntryComponent.class).show(new Bundle());
        }

        //去掉插件中心
        dismissSelf();
    }

    /**
     * Returns true when cross-channel mode is on with logic tag RESERVED_1, or when the live is
     * SINGLE, the permission code is 1, no PK is in progress and the channel's first flag is
     * false; otherwise false.
     */
    private boolean isYiQiBoRunning() {
        if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInTransChannelMode()) {
            if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).getLogicTag() == TransChannelLianMaiCore2.LogicTag.RESERVED_1) {
                return true;
            }
        }

        if (((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type == LiveConfig.Type.SINGLE &&
                yiQiBoAuthCode == 1 && !ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress() &&
                !ChannelFlags.getFirstFlag()) {
            return true;
        }

        return false;
    }

    /**
     * 一起播: show YiQiBoConflict
     */
    private void showYiQiBoConflict() {
        // Shows at most one toast, checked in order: lianmai types, then AR, then a running PK;
        // other states show nothing.
        LiveConfig.Type type = ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type;
        if (type == LiveConfig.Type.LIANMAI_1st || type == LiveConfig.Type.LIANMAI_2st) {
            showToast("请先结束连麦");
        } else if (type == LiveConfig.Type.AR) {
            showToast("请先结束AR寻宝");
        } else if (ICoreManagerBase.getCore(PkStateCore.class).isPkInProgress()) {
            showToast("请先结束欢乐斗");
        }
    }

    // 违规dialog
    void showViolationDialog() {
        // Reports the dialog being shown; each button then reports its own event.
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51036","0001");

        ((LiveBaseActivity) getActivity()).getDialogHelper().showOkCancelDialog("您没有“一起播”权限", "系统检测到您的账号存在违规行为，暂时无法使用“一起播功能",
                "我知道了", "违规查询", false, false, new DialogLinkManager.OkCancelDialogListener() {
                    @Override
                    public void onCancel() {
                        // The second button of the dialog opens the rules page in a web view.
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toJSSupportedWebView(getActivity(), UriProvider.RULES_URL);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51036","0002");

                    }

                    @Override
                    public void onOk() {
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51036","0003");
                    }
                }, false, new ContactServerListener() {
                    @Override
                    public void onContactServer() {
                    }
                }, false);
    }

    @CoreEvent(ITransChannelLianMaiClient.class)
    public void onQueryTransLianMaiAuth(int authResultCode) {
        Logger2.info(TAG, "onQueryTransLianMaiAuth : authResultCode=" + authResultCode, new Object[0]);
        yiQiBoAuthCode = authResultCode;
    }

    /**
     * Checks run in order and the first match decides, and every refusal shows its own toast. Only
     * SINGLE and LIANMAI_1st, or any other type while in cross-channel mode, may start a plugin.
     * Because the lianmai check comes first, LIANMAI_1st with lianmai status 1 is refused.
     */
    boolean canStartPlugin(){

        boolean canStart = false;
        LiveConfig.Type type = ((LiveConfig) ICoreManagerBase.getMediaCore().getLiveConfig()).type;
        if (type == LiveConfig.Type.AR) {
            showToast("请先结束“AR寻宝”");
        } else if (type == LiveConfig.Type.OUT_DEVICE) {
            showToast("请先结束“外设直播”");
        } else if (type == LiveConfig.Type.YY_ASSIST) {
            showToast("请先结束“双手机直播”");
        } else if (type == LiveConfig.Type.SCREEN_CAPTURE) {
            showToast("请先结束“录屏直播”");
        } else if (type == LiveConfig.Type.DOUBLE) {
            showToast("请先结束“双摄直播”");
        } else if (type == LiveConfig.Type.YYCONNECTOR) {
            showToast("请先结束“投屏直播”");
        } else if (type == LiveConfig.Type.LIANMAI_2st || ICoreManagerBase.getCore(ILianMaiCore.class).getLianMaiStatus() == 1) {
            showToast("请先结束“连麦”");
        } else if (type == LiveConfig.Type.SINGLE || type == LiveConfig.Type.LIANMAI_1st) {
            canStart = true;
        } else if (ICoreManagerBase.getCore(TransChannelLianMaiCore.class).isInTransChannelMode()) {
            canStart = true;
        } else{
            showToast("正在进行“一起播”");
        }

        return canStart;

    }
}
