/*
 * Drives the preview screen shown before a single-host live broadcast starts: it inflates the
 * layout, binds its widgets, sends nearly every click to a presenter, and exposes setters that the
 * presenter calls back to change what is shown. The presenter is created in onCreate and must
 * exist before onCreateView, because bindViews registers it as the click listener and
 * presenter.init runs only after all views are bound. Layout-change listeners watch the root
 * container to tell when the soft keyboard opens or closes, and they keep small tips aligned under
 * their anchors. Shared state covers the last recorded visibility map, a keyboard-shown flag and a
 * title-icon flag. Intro animations are chained through callbacks and delayed runnables posted on
 * the component's handler.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui;

import android.animation.Animator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.liveapi.game.GameCategoryCore;
import com.yy.mobile.liveapi.game.GameInfo;
import com.yy.mobile.ui.LiveBaseActivity;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.FaceStickerToggleListener;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.IntMapWrapper;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation.ComponentAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation.AnimationCallback;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation.FadeInAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation.FadeOutAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation.PulseAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.animation.SlideAnimation;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter.MobileLivePreviewShowPresenter;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter.MobileLivePreviewShareUtils;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.PreviewForShowClickHandler;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.touch.TouchEventHandler;
import com.yy.mobile.ui.widget.EasyClearEditText;
import com.yy.mobile.util.WechatUtil;
import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.KeyboardUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.doubledevice.OpenLiveFilter;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.media.LiveMediaCoreApi;
import com.garvato.core.mobilelive.MobileLiveCoreImpl;
import com.garvato.core.sensitivewords.ISensitiveWordsCore;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.yyconnector.IYYConnectorClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen component for the live preview; it also hides itself whenever the face-sticker panel
 * opens, through onToggle.
 */
public class MobileLivePreviewForShow extends Component implements FaceStickerToggleListener {

    private static final String TAG = "MobileLivePreviewForShow";

    /**
     * Upper limit on title characters; the input filter admits one more so that afterTextChanged
     * can catch the overflow and show a toast.
     */
    private static final int MAX_TITLE_LENGTH = 18;
    private ViewGroup rootView;
    private RecycleImageView quitButton;
    private RecycleImageView cameraSwitch;
    private RecycleImageView screenSwitch;
    private RecycleImageView liveSetting;
    private ImageView shareWeiboIcon;
    private ImageView shareWechatZoneIcon;
    private ImageView shareWechatFriendIcon;
    private RelativeLayout coverAndTitleLayout;

    private LinearLayout shareLayout;
    private TextView startLiveButton;
    private EasyClearEditText titleInput;
    private RelativeLayout coverLayout;
    private ImageView videoCoverImage;
    private View videoCover;
    private RelativeLayout videoChangeCoverLayout;
    private RecycleImageView coverImage;
    private ImageView recordBackground;
    private LinearLayout gameSelectLayout;
    private TextView gameSelectText;
    private RecycleImageView gameSelectIcon;
    private RecycleImageView beautyTips;
    private TextView liveModeTips;
    private LinearLayout beautyLayout;
    private LinearLayout liveModeLayout;
    private RecycleImageView beautyIcon;
    private RecycleImageView liveModeRedDot;
    private RelativeLayout beautyLiveModeLayout;
    /**
     * 蓝v商家等入口
     */
    private RecycleImageView businessEnter;
    private View businessTip;
    /**
     * 蓝v商家等商品数量
     */
    private TextView productCount;
    private TextView locationText;
    private TextView previewLocationTip;
    private RelativeLayout notifyMessageLayout;
    private TextView observeRulesText;
    private TextView serverCenterText;
    private RelativeLayout rootContainer;

    /**
     * Background view that plays the scale animation before the intro slides start.
     */
    private View beautyFilterBackground;
    /**
     * 是已经点击过标题Icon
     */
    private boolean titleIconClicked = false;
    /**
     * 软键盘是否已经显示
     */
    private boolean imeShown = false;
    /**
     * 是否是竖屏
     */
    private boolean isPortrait;
    /**
     * Last visibility map passed to setVisibilityMap, wrapped so it can be compared with the next
     * map; it stays null until the first call.
     */
    private IntMapWrapper visibilityState;
    private MobileLivePreviewShowPresenter presenter;
    /**
     * Declared but never assigned in the code shown; the touch handler is looked up by class in
     * onCreateView and onDestroy instead.
     */
    private PreviewForShowClickHandler touchFeature;

    /**
     * Null until showFreshmanTips inflates the stub for the first time; setFreshmanTipsVisibility
     * does nothing while it is null.
     */
    private ViewStub freshmanTipsStub;

    /**
     * 创建一个MobileLivePreviewForShow实例
     *
     * @return 实例对象
     */
    public static MobileLivePreviewForShow newInstance(Bundle bundle) {
        // Any bundle passed here becomes the component's arguments; newEmptyInstance skips that
        // step.
        Logger2.info(TAG, "newInstance", new Object[0]);
        MobileLivePreviewForShow fragment = new MobileLivePreviewForShow();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 创建一个空MobileLivePreviewForShow实例
     *
     * @return 实例对象
     */
    public static MobileLivePreviewForShow newEmptyInstance() {
        return new MobileLivePreviewForShow();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreate", new Object[0]);
        super.onCreate(savedInstanceState);
        // The presenter gets a reference to this component, so later view callbacks and public
        // setters can reach it; onActivityResult guards against it being null.
        presenter = new MobileLivePreviewShowPresenter(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger2.info(TAG, "onCreateView", new Object[0]);
        // Inflated with attachToRoot false, so the container only supplies layout parameters and
        // the framework adds the returned view itself.
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_mobilelive_preview_show, container, false);

        // Views must be bound before restoreState and init run, since both may call the public
        // setters that touch these fields.
        bindViews();
        presenter.restoreState(savedInstanceState);
        // Both share choices start unselected: 0 shows both chat icons off, and false shows the
        // microblog icon off.
        setShareWechatState(0);
        setShareWeiboState(false);

        ((LiveMediaCoreApi) ICoreManagerBase.getMediaCore()).setLiveType(LiveConfig.Type.SINGLE);
        updateBeautyLayoutForMode();
        updateLiveModeRedDot();
        presenter.init();
        // Attaches the shared click handler to this root; onDestroy detaches it from the same
        // view.
        TouchEventHandler.getHandler(PreviewForShowClickHandler.class).attach(rootView);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The touch handler is detached before the presenter is destroyed, so no touch reaches a
        // torn-down presenter.
        TouchEventHandler.getHandler(PreviewForShowClickHandler.class).detach(rootView);
        presenter.destroy();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Removes the keyboard-detection listener that bindViews added to rootContainer, so it
        // cannot fire after the view is gone.
        rootContainer.removeOnLayoutChangeListener(layoutChangeListener);
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, once all views are bound, to adjust the bottom row depending on
        // whether screen capture is supported.
        updateBeautyLayout();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // All saved state goes through the presenter, which reads it back in restoreState during
        // onCreateView.
        presenter.saveState(outState);
    }

    @Override
    public void onOrientationChanged(boolean isLandscape) {
        super.onOrientationChanged(isLandscape);
        // The field stores the same boolean that onOrientationChanged received, and that value is
        // handed on unchanged to updateLayoutForOrientation.
        this.isPortrait = isLandscape;
        updateLayoutForOrientation(isLandscape);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results can come back before onCreate has built the presenter, hence the null check.
        if (presenter != null) {
            presenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The presenter is asked to send its auth parameters on every start, not only on the first
        // one.
        presenter.sendStartAuthParam();
    }

    @Override
    public void onResume() {
        super.onResume();
        presenter.onResume();
    }

    @Override
    public void onPause() {
        // The presenter is paused before the superclass pauses the component.
        presenter.onPause();
        super.onPause();
    }

    /**
     * Looks up every widget under rootView, wires the listeners and sets the starting visibility.
     * It must run before any setter in this class is used.
     */
    private void bindViews() {
        quitButton = (RecycleImageView) rootView.findViewById(R.id.quit_btn);
        cameraSwitch = (RecycleImageView) rootView.findViewById(R.id.camera_switch);
        screenSwitch = (RecycleImageView) rootView.findViewById(R.id.screen_switch);

        liveSetting = (RecycleImageView) rootView.findViewById(R.id.live_setting);
        coverAndTitleLayout = (RelativeLayout) rootView.findViewById(R.id.layout_cover_and_title);

        shareLayout = (LinearLayout) rootView.findViewById(R.id.share_layout);
        startLiveButton = (TextView) rootView.findViewById(R.id.start_live);
        titleInput = (EasyClearEditText) rootView.findViewById(R.id.title_input);
        // Clicking the clear or select icon inside the input sets titleIconClicked;
        // selectTitleText and deselectTitleText act only after that.
        titleInput.setSmartIconClickListener(new EasyClearEditText.SmartIconClickListener() {
            @Override
            public void onSmartIconClick(int iconType, EasyClearEditText input) {
                titleIconClicked = true;
            }
        });


        gameSelectLayout = (LinearLayout) rootView.findViewById(R.id.layout_game_select);
        gameSelectText = (TextView) rootView.findViewById(R.id.text_game_select);
        gameSelectIcon = (RecycleImageView) rootView.findViewById(R.id.img_game_select_icon);

        previewLocationTip = (TextView) rootView.findViewById(R.id.preview_location_tip);

        shareWeiboIcon = (ImageView) rootView.findViewById(R.id.share_sinaweibo);
        shareWechatZoneIcon = (ImageView) rootView.findViewById(R.id.share_wechat_zone);
        shareWechatFriendIcon = (ImageView) rootView.findViewById(R.id.share_wechat_friend);

        locationText = (TextView) rootView.findViewById(R.id.mobilelive_location);

        // The two chat-share icons are removed from the layout when the platform check reports
        // that the app is not installed, so they can never be selected.
        if (!WechatUtil.isWechatInstalled(getContext())) {
            shareWechatZoneIcon.setVisibility(View.GONE);
            shareWechatFriendIcon.setVisibility(View.GONE);
        }

        coverLayout = (RelativeLayout) rootView.findViewById(R.id.layout_cover);
        coverImage = (RecycleImageView) rootView.findViewById(R.id.iv_cover);
        videoCoverImage = (ImageView) rootView.findViewById(R.id.video_cover_image);
        videoCover = rootView.findViewById(R.id.video_cover);
        videoChangeCoverLayout = (RelativeLayout) rootView.findViewById(R.id.video_change_cover);

        beautyTips = (RecycleImageView) rootView.findViewById(R.id.beauty_tips);
        liveModeTips = (TextView) rootView.findViewById(R.id.live_mode_tips);
        beautyIcon = (RecycleImageView) rootView.findViewById(R.id.icon_beauty);
        liveModeRedDot = (RecycleImageView) rootView.findViewById(R.id.iv_live_mode_reddot);
        beautyLayout = (LinearLayout) rootView.findViewById(R.id.beauty_layout);
        beautyLiveModeLayout = (RelativeLayout) rootView.findViewById(R.id.beauty_live_mode_layout);
        liveModeLayout = (LinearLayout) rootView.findViewById(R.id.live_mode_layout);


        businessEnter = (RecycleImageView) rootView.findViewById(R.id.business_enter);
        businessTip = rootView.findViewById(R.id.preview_business_tip);
        productCount = (TextView) rootView.findViewById(R.id.count_of_product);
        rootContainer = (RelativeLayout) rootView.findViewById(R.id.rl_root_view);
        recordBackground = (ImageView) rootView.findViewById(R.id.img_record_bg);
        observeRulesText = (TextView) rootView.findViewById(R.id.tv_mobile_live_agree_observe_rules);
        serverCenterText = (TextView) rootView.findViewById(R.id.tv_mobile_live_contact_server_center);
        notifyMessageLayout = (RelativeLayout) rootView.findViewById(R.id.tv_mobile_live_notify_message_ly);
        beautyFilterBackground = rootView.findViewById(R.id.beauty_filter_anim_background);

        locationText.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // Centers the tip under the location text and then shifts it 22dp left; for
                // example l=100 and r=300 give a center of 200px, minus 22dp converted to pixels.
                float x = ((r + l) / 2) - DensityUtil.dip2px(22, getContext());
                previewLocationTip.setX(x);
            }
        });

        // This listener detects the soft keyboard from changes in the container height; it is
        // removed again in onDestroyView.
        rootContainer.addOnLayoutChangeListener(layoutChangeListener);

        observeRulesText.setText(MobileLivePreviewShareUtils.buildAgreeRulesText(getActivity()));
        locationText.setOnClickListener(presenter);
        beautyLayout.setOnClickListener(presenter);
        liveModeLayout.setOnClickListener(presenter);
        videoCoverImage.setOnClickListener(presenter);
        coverLayout.setOnClickListener(presenter);

        shareWeiboIcon.setOnClickListener(presenter);
        shareWechatZoneIcon.setOnClickListener(presenter);
        shareWechatFriendIcon.setOnClickListener(presenter);

        observeRulesText.setOnClickListener(presenter);
        serverCenterText.setOnClickListener(presenter);

        quitButton.setOnClickListener(presenter);
        cameraSwitch.setOnClickListener(presenter);
        screenSwitch.setOnClickListener(presenter);
        liveSetting.setOnClickListener(presenter);
        gameSelectLayout.setOnClickListener(presenter);
        startLiveButton.setOnClickListener(presenter);

        businessEnter.setOnClickListener(presenter);

        titleInput.setOnClickListener(presenter);
        titleInput.addTextChangedListener(titleWatcher);
        // The length filter allows MAX_TITLE_LENGTH + 1 characters, so a 19th character gets
        // through long enough for titleWatcher to warn and remove it.
        titleInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(MAX_TITLE_LENGTH + 1)});
        // A touch on the title passes through the presenter's auth-check listener before any
        // editing happens.
        titleInput.setOnTouchListener(presenter.authCheckTouchListener);
        titleInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                Logger2.info(TAG, " mTitleInputText onEditorAction...", new Object[0]);
                KeyboardUtil.hideKeyboard(getActivity());
                // The keyboard is hidden on every editor action, but the event is reported as
                // handled only for a real Enter key event; a null event returns false.
                return keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        });

        // The business entry, its tip and the product count start hidden; showBusinessEnter and
        // setProductCount reveal them later.
        businessEnter.setVisibility(View.GONE);
        businessTip.setVisibility(View.INVISIBLE);
        productCount.setVisibility(View.GONE);

        businessEnter.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int l, int t, int r, int b, int oldL, int oldT, int oldR, int oldB) {
                // Centers the tip over the entry icon and then shifts it 2dp right: the icon
                // center minus half the tip's measured width.
                float x = ((r + l) / 2) - businessTip.getMeasuredWidth() / 2 + DensityUtil.dip2px(2, getContext());
                businessTip.setX(x);
            }
        });
        // This first call only records the map in visibilityState, because no earlier state exists
        // yet to compare against.
        setAllControlsVisibility(View.VISIBLE);
    }

    /**
     * An invalid flag or empty content both show the closed icon with no text and no background;
     * only a valid, non-empty string shows the open icon and its label.
     */
    public void setLocation(boolean valid, String content) {
        if (!valid || TextUtils.isEmpty(content)) {
            locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mobilelive_location_close, 0, 0, 0);
            locationText.setText("");
            locationText.setBackgroundDrawable(null);
        } else {
            locationText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mobilelive_location_open, 0, 0, 0);
            locationText.setText(content);
            locationText.setBackgroundResource(R.drawable.bg_mobile_live_preview_location);
        }
    }

    public void setLocationTipVisibility(int visibility) {
        // Null-safe, so the presenter may call this before the views are bound.
        if (previewLocationTip != null) {
            previewLocationTip.setVisibility(visibility);
        }
    }

    public void setPhotoBackground(String image, int displayIcon) {
        Logger2.info(TAG, "setPhotoBackground path = %s resId = %d", image, displayIcon);
        // Loads the image into the cover view, with displayIcon passed as the resource to show
        // alongside it.
        ImageLoader.loadImage(coverImage, image, displayIcon);
    }

    public void setPhotoBackgroundWithBlur(String image, int displayIcon) {
        Logger2.info(TAG, "setPhotoBackground path = %s resId = %d", image, displayIcon);
        // The same cover view is loaded twice: first plainly, then again with the cover image
        // options.
        ImageLoader.loadImage(coverImage, image, displayIcon);
        ImageLoader.loadImageWithOptions(image, coverImage, ImageOptions.coverOptions(), displayIcon);
    }

    public void setVideoChangeCoverVisibility(int visibility) {
        videoChangeCoverLayout.setVisibility(visibility);
    }

    public void setVideoCoverVisibility(int visibility) {
        videoCover.setVisibility(visibility);
    }

    public void setVideoCoverImageVisibility(int visibility) {
        videoCoverImage.setVisibility(visibility);
    }


    public void setProductCount(long count) {
        // The count shows only when it is positive and the hosting activity exists, is not
        // finishing and reports itself resumed; otherwise, including a count of 0, the label is
        // hidden. The activity is cast to LiveBaseActivity.
        if (count > 0 && getActivity() != null && !getActivity().isFinishing() && ((LiveBaseActivity) (getActivity())).isActivityResumed()) {
            productCount.setVisibility(View.VISIBLE);
            productCount.setText(String.valueOf(count));
        } else {
            productCount.setVisibility(View.GONE);
        }
    }

    public void showBusinessEnter(int status) {
        // Makes the business entry visible.
        businessEnter.setVisibility(View.VISIBLE);
    }

    protected void selectTitleText() {
        // Selects the whole title only when the user has clicked the input's icon and the input is
        // still in select-all mode, which setTitleText turns on.
        if (titleInput != null && titleIconClicked && titleInput.isSelectAll()) {
            Selection.selectAll(titleInput.getText());
        }
    }

    protected void deselectTitleText() {
        if (titleInput != null && titleIconClicked && titleInput.isSelectAll()) {
            // Leaves select-all mode under the same conditions, so the next selectTitleText call
            // does nothing.
            titleInput.setSelectAll(false);
        }
    }

    /**
     * Enforces the title length and tells the presenter after every edit.
     */
    private TextWatcher titleWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Example: typing a 19th character at the end makes the length 19, which is over 18,
            // so a toast shows and the character just before the cursor is removed.
            if (editable.toString().length() > MAX_TITLE_LENGTH) {
                toast("最多输入" + MAX_TITLE_LENGTH + "字限制", Toast.LENGTH_SHORT);
                try {
                    // Deletes from one before the selection start to the selection end; if the
                    // cursor sits at 0 the start becomes -1, the call throws, and the exception is
                    // only logged.
                    editable.delete(titleInput.getSelectionStart() - 1, titleInput.getSelectionEnd());
                    titleInput.setTextKeepState(editable);
                } catch (Exception e) {
                    Logger2.error(this, e);
                }
            }
            // Runs after every change, whether or not the text was trimmed.
            presenter.showTitleLockedHint();

        }
    };

    /**
     * Treats a drop of more than 100dp in the container's bottom edge as the keyboard opening, and
     * a rise of more than 100dp as it closing. Smaller changes are ignored.
     */
    View.OnLayoutChangeListener layoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                   int oldLeft, int oldTop, int oldRight, int oldBottom) {
            if (!Logger2.isLogLevelAboveDebug() && !Logger2.isLogLevelAboveDebug()) {
                Logger2.debug(TAG, "onLayoutChange: " + left + " " + top + " " + right + " " + bottom);
            }
            float validHeight = 100;
            // A positive value means the container's bottom moved up, so the view got shorter.
            int dis = oldBottom - bottom;
            if (dis > DensityUtil.dip2px(validHeight, getContext())) {
                //键盘显示
                titleInput.setHintTextColor(getResources().getColor(R.color.social_color_9_transparent_50));
                titleInput.setCursorVisible(true);
                // UI changes happen only when isPortrait is false, and imeShown keeps repeated
                // layout passes from applying the same change twice.
                if (!isPortrait && !imeShown) {
                    imeShown = true;
                    updateUiWithIme(true);
                }
            } else if (dis < -(DensityUtil.dip2px(validHeight, getContext()))) {
                //键盘隐藏
                titleInput.setHintTextColor(getResources().getColor(R.color.social_color_9_transparent_50));
                titleInput.setCursorVisible(false);
                // Restores the UI only if the keyboard branch above had hidden it first.
                if (!isPortrait && imeShown) {
                    imeShown = false;
                    updateUiWithIme(false);
                }
            }
        }
    };

    /**
     * When the argument is true it uses a 30dp top margin with a 300dp-wide cover and title block
     * and an 8dp message margin. Otherwise it uses a 70dp margin with full width, a 10dp bottom
     * margin for the beauty row and a 96dp message margin. Each branch also logs a statistic
     * event.
     */
    private void updateLayoutForOrientation(boolean isPortrait) {
        if (isPortrait) {
            screenSwitch.setImageResource(R.drawable.mobile_livepreview_switch_prot_selector);

            RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) coverAndTitleLayout.getLayoutParams();
            cparams.topMargin = (int) DensityUtil.dip2px(30, getContext());
            cparams.width = (int) DensityUtil.dip2px(300, getContext());
            coverAndTitleLayout.setLayoutParams(cparams);

            titleInput.setHintTextColor(getResources().getColor(R.color.social_color_9_transparent_50));
            titleInput.setCursorVisible(false);
            // Both branches show the start button and beauty row again, undoing any hiding done by
            // updateUiWithIme.
            startLiveButton.setVisibility(View.VISIBLE);
            beautyLiveModeLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams messagelayoutparams = (RelativeLayout.LayoutParams) notifyMessageLayout.getLayoutParams();
            messagelayoutparams.bottomMargin = (int) DensityUtil.dip2px(8, getContext());
            notifyMessageLayout.setLayoutParams(messagelayoutparams);
            notifyMessageLayout.setVisibility(View.VISIBLE);
            ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                    .sendEventStatistic(LoginUtil.getUid(),
                            "51301", "0022");
        } else {
            screenSwitch.setImageResource(R.drawable.mobile_livepreview_switch_land_selector);


            RelativeLayout.LayoutParams cparams = (RelativeLayout.LayoutParams) coverAndTitleLayout.getLayoutParams();
            cparams.topMargin = (int) DensityUtil.dip2px(70, getContext());
            cparams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            coverAndTitleLayout.setLayoutParams(cparams);
            startLiveButton.setVisibility(View.VISIBLE);
            beautyLiveModeLayout.setVisibility(View.VISIBLE);
            RelativeLayout.LayoutParams liveModeLp = (RelativeLayout.LayoutParams) beautyLiveModeLayout.getLayoutParams();
            liveModeLp.bottomMargin = (int) DensityUtil.dip2px(10, getContext());
            beautyLiveModeLayout.setLayoutParams(liveModeLp);
            RelativeLayout.LayoutParams messagelayoutparams = (RelativeLayout.LayoutParams) notifyMessageLayout.getLayoutParams();
            messagelayoutparams.bottomMargin = (int) DensityUtil.dip2px(96, getContext());
            notifyMessageLayout.setLayoutParams(messagelayoutparams);
            notifyMessageLayout.setVisibility(View.VISIBLE);
            ICoreManagerBase.getCore(IHiidoStatisticCore.class)
                    .sendEventStatistic(LoginUtil.getUid(),
                            "51301", "0021");
        }
    }

    /**
     * While the keyboard is up, the start button, notice, beauty tips and beauty row are hidden.
     * When it closes, all of them come back except beautyTips, which stays hidden.
     */
    private void updateUiWithIme(boolean ime) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(TAG, "updateUIWithIME " + ime);
        }
        if (ime) {
            startLiveButton.setVisibility(View.GONE);
            notifyMessageLayout.setVisibility(View.GONE);
            beautyTips.setVisibility(View.GONE);
            beautyLiveModeLayout.setVisibility(View.GONE);
        } else {
            startLiveButton.setVisibility(View.VISIBLE);
            notifyMessageLayout.setVisibility(View.VISIBLE);
            beautyLiveModeLayout.setVisibility(View.VISIBLE);
        }

    }

    public boolean isPortrait() {
        return isPortrait;
    }

    /**
     * 微信分享图标的切换
     *
     * @param position 0代表都没有被选中的，1代表朋友圈，2代表微信好友
     */
    public void setShareWechatState(int position) {
        // Any value other than 1 or 2 falls into the default case and shows both icons unselected,
        // the same as 0.
        switch (position) {
            case 1:
                shareWechatZoneIcon.setImageResource(R.drawable.share_friends_on);
                shareWechatFriendIcon.setImageResource(R.drawable.share_wechat);
                break;
            case 2:
                shareWechatZoneIcon.setImageResource(R.drawable.share_friends);
                shareWechatFriendIcon.setImageResource(R.drawable.share_wechat_on);
                break;
            default:
                shareWechatFriendIcon.setImageResource(R.drawable.share_wechat);
                shareWechatZoneIcon.setImageResource(R.drawable.share_friends);
                break;
        }
    }

    public void setShareWeiboState(boolean selected) {
        if (selected) {
            shareWeiboIcon.setImageResource(R.drawable.share_weibo_on);
        } else {
            shareWeiboIcon.setImageResource(R.drawable.share_weibo);
        }
    }

    /**
     * Builds a map from view id to visibility for five controls and sends it through the change
     * check in setVisibilityMap.
     */
    public void setAllControlsVisibility(int visibility) {
        Map<Integer, Integer> map = new HashMap<>();
        map.put(liveSetting.getId(), visibility);
        map.put(cameraSwitch.getId(), visibility);
        map.put(screenSwitch.getId(), visibility);
        map.put(beautyLayout.getId(), visibility);
        map.put(shareLayout.getId(), visibility);

        setVisibilityMap(map);
    }

    /**
     * The new map is always stored, even when nothing was applied; so the first call only records
     * it, and the second call applies it only if it differs.
     */
    public void setVisibilityMap(Map<Integer, Integer> visibilityMap) {
        // 已有记录且map变了，才应用新的可见性
        if (visibilityState != null && !visibilityState.equals(visibilityMap)) {
            applyVisibilityMap(visibilityMap);
        }
        visibilityState = new IntMapWrapper(visibilityMap);
    }

    /**
     * Keys are view ids looked up under rootView. Ids with no matching view are skipped, and an
     * empty map or a missing root makes this a no-op.
     */
    public void applyVisibilityMap(Map<Integer, Integer> visibilityMap) {
        if (CollectionUtil.isEmpty(visibilityMap) || rootView == null) {
            return;
        }

        for (Integer integer : visibilityMap.keySet()) {
            View view = rootView.findViewById(integer);
            if (view != null) {
                view.setVisibility(visibilityMap.get(integer));
            }
        }
    }

    public void updateStatusInfo(int prevState, String errorMsg) {
        // The previous open-mode state and error message are passed straight to the presenter.
        presenter.onOpenModeSelected(prevState, errorMsg);
    }

    /**
     * Inflates the stub on first use only. Later calls just reset the three texts and make the
     * tips visible again.
     */
    public void showFreshmanTips(boolean captureOpen) {
        if (freshmanTipsStub == null) {
            freshmanTipsStub = (ViewStub) rootView.findViewById(R.id.vs_screen_capture_freshman_tips);
            freshmanTipsStub.inflate();
        }

        // These ids come from the inflated tips layout, so they are looked up only after the
        // inflation above.
        TextView tips1 = (TextView) rootView.findViewById(R.id.tips1_text);
        TextView tips2 = (TextView) rootView.findViewById(R.id.tips2_text);
        TextView tips3 = (TextView) rootView.findViewById(R.id.tips3_text);

        if (captureOpen) {
            tips1.setText("点击返回");
            tips2.setText("摄像头");
            tips3.setText("直播");
        } else {
            tips1.setText(getResources().getString(R.string.screen_capture_freshman_tips1));
            tips2.setText(getResources().getString(R.string.screen_capture_freshman_tips2));
            tips3.setText(getResources().getString(R.string.screen_capture_freshman_tips3));
        }

        if (freshmanTipsStub.getVisibility() == View.GONE || freshmanTipsStub.getVisibility() == View.INVISIBLE) {
            // Once a ViewStub has been inflated, its setVisibility applies to the inflated layout.
            freshmanTipsStub.setVisibility(View.VISIBLE);
        }
    }

    public void setFreshmanTipsVisibility(int visibility) {
        if (freshmanTipsStub != null) {
            freshmanTipsStub.setVisibility(visibility);
        }
    }

    @Override
    public void onToggle(boolean opened) {
        if (coverAndTitleLayout != null) {
            coverAndTitleLayout.setVisibility(opened ? View.GONE : View.VISIBLE);
        }
        setRootHidden(opened);
    }
    public void setRootHidden(boolean hide) {
        if (hide) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 直播设置的图标
     */
    public void setLiveSettingVisibility(int visibility) {
        Logger2.info(TAG, "setLiveSettingVisibility", new Object[0]);
        liveSetting.setVisibility(visibility);
    }

    /**
     * 根据是否支持直播模式切换调整底部布局
     */
    private void updateBeautyLayout() {
        // With screen capture supported, the beauty tip is aligned to the left edge of the beauty
        // and live-mode row, and also to its start edge on API 17 and later. Without it, the
        // live-mode button is removed and the tip and row are centered.
        if (presenter.isScreenCaptureEnabled()) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) beautyTips.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_LEFT, R.id.beauty_live_mode_layout);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                lp.addRule(RelativeLayout.ALIGN_START, R.id.beauty_live_mode_layout);
            }
            beautyTips.setLayoutParams(lp);
        } else {
            liveModeLayout.setVisibility(View.GONE);
            beautyLiveModeLayout.setGravity(Gravity.CENTER_HORIZONTAL);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) beautyTips.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            beautyTips.setLayoutParams(lp);
        }
    }

    /**
     * 设置录屏模式的状态
     */
    public void setCaptureMode(boolean show) {
        // A true value means record mode: the game picker shows, the camera, cover, beauty and
        // live-mode controls hide, and the settings icon switches to its camera selector.
        if (show) {
            // 录屏模式
            gameSelectLayout.setVisibility(View.VISIBLE);
            cameraSwitch.setVisibility(View.GONE);
            coverLayout.setVisibility(View.GONE);
            screenSwitch.setVisibility(View.GONE);
            beautyLayout.setVisibility(View.GONE);
            liveModeLayout.setVisibility(View.GONE);
            liveModeRedDot.setVisibility(View.GONE);
            liveModeTips.setVisibility(View.GONE);
            beautyTips.setVisibility(View.GONE);
            liveSetting.setImageResource(R.drawable.mobile_livepreview_live_setting_camera_selector);
        } else {
            gameSelectLayout.setVisibility(View.GONE);
            cameraSwitch.setVisibility(View.VISIBLE);

            coverLayout.setVisibility(View.VISIBLE);
            // The beauty and live-mode buttons come back only if the intro tips were already
            // shown. Otherwise the delayed intro in updateBeautyLayoutForMode reveals them.
            if (presenter.hasShownBeautyLiveModeTips()) {
                beautyLayout.setVisibility(View.VISIBLE);
                liveModeLayout.setVisibility(presenter.isScreenCaptureEnabled() ? View.VISIBLE : View.GONE);
                // The live-mode red dot shows only when screen capture is supported and the
                // presenter reports it has not been shown yet.
                boolean screenCaptureHint = presenter.isScreenCaptureEnabled() && !presenter.hasShownLiveModeReddot();
                liveModeRedDot.setVisibility(screenCaptureHint ? View.VISIBLE : View.GONE);
            }
            screenSwitch.setVisibility(View.VISIBLE);
            liveSetting.setImageResource(R.drawable.mobile_livepreview_live_setting_record_selector);
            startLiveButton.setText(getResources().getString(R.string.screen_capture_start_live));

        }
    }

    /**
     * 录屏模式下显示录屏背景图
     */
    public void setRecordBackground(boolean isRecord) {
        if (isRecord) {
            recordBackground.setVisibility(View.VISIBLE);
            // The drawable follows the current resource configuration's orientation, not the
            // isPortrait field.
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                recordBackground.setBackgroundResource(R.drawable.kaibo_luping_bg_landscape);
            } else {
                recordBackground.setBackgroundResource(R.drawable.kaibo_luping_bg);
            }
        } else {
            recordBackground.setVisibility(View.GONE);
        }
    }

    /**
     * 正在准备中
     */
    public void showPreparing() {
        startLiveButton.setText("准备中...");
        // The button also stops taking clicks; setStartLiveClickable(true) makes it clickable
        // again.
        startLiveButton.setClickable(false);
    }

    public void resetTitleHint() {
        // Uses a different hint color from the 50% transparent one that the keyboard listener
        // sets, and shows the cursor.
        titleInput.setHintTextColor(getResources().getColor(R.color.common_color_11_transparent_40));
        titleInput.setCursorVisible(true);
    }

    public void setTitleText(CharSequence text) {
        if (titleInput != null) {
            titleInput.setText(text);
            // Select-all mode is turned on after new text is set, so a later selectTitleText can
            // select all of it.
            titleInput.setSelectAll(true);
        }
    }

    /**
     * 获取直播的标题
     */
    public String getTitle() {
        // A title that is blank after trimming falls back to the presenter's default title.
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            title = presenter.getDefaultTitle();
        }

        // A title that contains a high-sensitivity word is also replaced by the default, and that
        // default is stored in the static MobileLiveCoreImpl.cachedUrl.
        if (ICoreManagerBase.getCore(ISensitiveWordsCore.class).containHighSensitiveWord(title)) {
            Logger2.info(TAG, "getTitle containHighSensitiveWord : " + title, new Object[0]);
            title = presenter.getDefaultTitle();
            MobileLiveCoreImpl.cachedUrl = title;
        }
        return title;
    }

    private void updateBeautyLayoutForMode() {
        // On the first visit, the intro waits 3 seconds and plays only if screen capture is not on
        // by then; it marks the tips as shown before playing. On later visits, the buttons are
        // shown at once with no animation.
        if (!presenter.hasShownBeautyLiveModeTips()) {
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!presenter.isScreenCaptureOn()) {
                        presenter.markBeautyLiveModeTipsShown();
                        playBeautyAnimations();
                    }
                }
            }, 3000);
        } else {
            beautyLayout.setVisibility(View.VISIBLE);
            liveModeLayout.setVisibility(presenter.isScreenCaptureEnabled() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Both slides last 2000ms and start together. When the live-mode slide ends, the beauty icon
     * pulses for 500ms, then the tip fades in, holds for 1000ms and fades out. Each step checks
     * that screen capture is still off before going on.
     */
    private void playBeautyAnimations() {
        playBeautyFilterAnimation();
        final ComponentAnimation beautyLayoutSlide = new SlideAnimation(beautyLayout);
        final ComponentAnimation liveModeSlide = new SlideAnimation(liveModeLayout);
        beautyLayoutSlide.setDuration(2000);
        liveModeSlide.setDuration(2000);
        final ComponentAnimation beautyIconPulse = new PulseAnimation(beautyIcon);
        beautyIconPulse.setDuration(500);
        final ComponentAnimation beautyTipsFadeIn = new FadeInAnimation(beautyTips);
        final ComponentAnimation beautyTipsFadeOut = new FadeOutAnimation(beautyTips);

        final AnimationCallback onFadeOutDone = new AnimationCallback() {
            @Override
            public void onAnimationDone(Animator animator) {
                // The tip is hidden with INVISIBLE, so it keeps its space in the layout.
                beautyTips.setVisibility(View.INVISIBLE);
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the red-dot flag straight from preferences, with false if it is
                        // missing. The dot shows only when capture is off, it is supported, and
                        // the flag is false.
                        boolean shown = PrefUtil.instance().getBoolean(PREF_HAS_SHOWN_LIVE_MODE_REDDOT, false);
                        liveModeRedDot.setVisibility(presenter.isScreenCaptureOn() ?
                                View.GONE : (shown || !presenter.isScreenCaptureEnabled() ? View.GONE : View.VISIBLE));
                    }
                }, 100);
            }
        };

        final AnimationCallback onFadeInDone = new AnimationCallback() {
            @Override
            public void onAnimationDone(Animator animator) {
                getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        beautyTipsFadeOut.createAnimator(onFadeOutDone).start();
                    }
                }, 1000);
            }
        };

        final AnimationCallback onPulseDone = new AnimationCallback() {
            @Override
            public void onAnimationDone(Animator animator) {
                // 录屏模式下不显示beautytips
                if (!presenter.isScreenCaptureOn()) {
                    beautyTips.setVisibility(View.VISIBLE);
                    beautyTipsFadeIn.createAnimator(onFadeInDone).start();
                }

            }
        };

        final AnimationCallback onLiveModeSlideDone = new AnimationCallback() {
            @Override
            public void onAnimationDone(Animator animator) {
                if (!presenter.isScreenCaptureOn()) {
                    beautyIconPulse.createAnimator(onPulseDone).start();

                }
            }
        };
        // The beauty slide has no callback; only the live-mode slide's end drives the rest of the
        // chain.
        beautyLayoutSlide.createAnimator(null).start();
        liveModeSlide.createAnimator(onLiveModeSlideDone).start();
        // Visibility is set right after the animators start; the live-mode button stays hidden
        // when screen capture is not supported.
        beautyLayout.setVisibility(View.VISIBLE);
        liveModeLayout.setVisibility(presenter.isScreenCaptureEnabled() ? View.VISIBLE : View.GONE);


    }

    private void playBeautyFilterAnimation() {
        Animation scaleAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.beauty_filter_animation);
        beautyFilterBackground.setAnimation(scaleAnimation);
        // The animation is both attached and started on the background view, which is then made
        // visible.
        beautyFilterBackground.startAnimation(scaleAnimation);
        beautyFilterBackground.setVisibility(View.VISIBLE);
    }

    /**
     * Preference key for the red-dot flag that the fade-out callback in playBeautyAnimations
     * reads.
     */
    private static final String PREF_HAS_SHOWN_LIVE_MODE_REDDOT = "PREF_HAS_SHOWN_LIVE_MODE_REDDOT";

    private void updateLiveModeRedDot() {
        // Without screen-capture support, the red dot and the live-mode button are both hidden.
        // Otherwise nothing changes unless double-device mode is open and the intro tips were
        // already shown.
        if (!presenter.isScreenCaptureEnabled()) {
            liveModeRedDot.setVisibility(View.GONE);
            liveModeLayout.setVisibility(View.GONE);
        } else if (presenter.isDoubleDeviceOpen() && presenter.hasShownBeautyLiveModeTips()) {
            boolean shown = presenter.hasShownLiveModeReddot();
            liveModeRedDot.setVisibility(shown ? View.GONE : View.VISIBLE);
            // After one second, the live-mode tip is shown unless screen capture has been turned
            // on in the meantime.
            getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!presenter.isScreenCaptureOn()) {
                        showLiveModeTips();
                    }
                }
            }, 1000);
        }
    }

    public void setLiveModeRedDotVisibility(int visibility) {
        if (liveModeRedDot != null) {
            liveModeRedDot.setVisibility(visibility);
        }
    }

    public void showLiveModeTips() {
        // Plays only when the presenter reports that this is the first live-mode tip: fade in,
        // hold for 1000ms, fade out, then make it invisible.
        if (presenter.isFirstLiveModeTip()) {
            final ComponentAnimation fadeIn = new FadeInAnimation(liveModeTips);
            final ComponentAnimation fadeOut = new FadeOutAnimation(liveModeTips);

            final AnimationCallback onFadeOutDone = new AnimationCallback() {
                @Override
                public void onAnimationDone(Animator animation) {
                    setLiveModeTipsState(View.INVISIBLE);
                }
            };

            final AnimationCallback onFadeInDone = new AnimationCallback() {
                @Override
                public void onAnimationDone(Animator animation) {
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fadeOut.createAnimator(onFadeOutDone).start();
                        }
                    }, 1000);
                }
            };
            setLiveModeTipsState(View.VISIBLE);
            fadeIn.createAnimator(onFadeInDone).start();
        }
    }

    public void setLiveModeTipsState(int visibility) {
        // Only VISIBLE and INVISIBLE are handled; any other value, including GONE, leaves the tip
        // unchanged.
        if (visibility == View.VISIBLE) {
            String tips = "";
            // The HTML text puts white and yellow font spans side by side. The version that also
            // mentions external devices is used only when the filter allows outside devices.
            if(OpenLiveFilter.isAllowOutDevice()) {
                 tips = "<font color='#ffffff'>" + "使用" + "</font>" + "<font color='#ffdd00'>" + "双手机" + "</font>" +
                        "<font color='#ffffff'>" + "或" + "</font>"+ "<font color='#ffdd00'>"+ "外接设备" + "</font>"+"<font color='#ffffff'>" + "给直播加点料~" +"</font>";
            }else{
                 tips = "<font color='#ffffff'>" + "使用" + "</font>" + "<font color='#ffdd00'>" + "双手机" + "</font>" + "<font color='#ffffff'>" + "给直播加点料~" + "</font>";}
            liveModeTips.setVisibility(View.VISIBLE);
            // Html.fromHtml turns the font tags into styled spans for the tip.
            liveModeTips.setText(Html.fromHtml(tips));
        } else if (View.INVISIBLE == visibility) {
            liveModeTips.setVisibility(View.INVISIBLE);
        }
    }

    public void setBusinessTipVisibility(int visibility) {
        businessTip.setVisibility(visibility);
    }

    public void setLocationVisibility(int visibility) {
        locationText.setVisibility(visibility);
    }

    public boolean isLocationTipHidden() {
        // Returns true only when the tip exists and is not shown; a null tip counts as not hidden.
        // isShown is also false when an ancestor is hidden.
        return (previewLocationTip != null && !previewLocationTip.isShown());
    }

    /**
     * Core event handler: fills the game picker with the selected game's name, white text and
     * icon, then closes the dialog kept by the hosting activity.
     */
    @CoreEvent(coreClientClass = IYYConnectorClient.class)
    public void onScreenCapGameSelected() {
        // Reads whichever game the category core currently holds as selected.
        GameInfo gameInfo = ICoreManagerBase.getCore(GameCategoryCore.class).getSelectedGame();
        Logger2.info(TAG, "onScreenCapGameSelected : " + gameInfo.id + "," + gameInfo.name, new Object[0]);
        gameSelectText.setText(gameInfo.name);
        gameSelectText.setTextColor(Color.WHITE);
        gameSelectIcon.setVisibility(View.VISIBLE);
        ImageLoader.loadIcon(gameInfo.icon, gameSelectIcon, ImageOptions.iconOptions(), 0);
        ((LiveBaseActivity) getActivity()).getDialogHelper().dismissDialog();
    }

    /**
     * 设置开播按钮是否可点击
     */
    public void setStartLiveClickable(boolean enable) {
        // Null-safe, so it can be called before the views are bound or after they are gone.
        if (startLiveButton != null) {
            startLiveButton.setClickable(enable);
        }
    }

    public void setStartLiveText(CharSequence title) {
        // Sets the button label, and like setStartLiveClickable it does nothing while the button
        // is not bound.
        if (startLiveButton != null) {
            startLiveButton.setText(title);
        }
    }
}
