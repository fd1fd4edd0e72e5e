/*
 * Shows a live-channel panel where a logged-in viewer gives hearts to the current anchor and does
 * a daily sign-in. onCreateView binds the views, queries heart info and asks for today's sign-in
 * details. Methods marked @CoreEvent take the results and refresh the counts and progress bar.
 * After each successful send, a heart flies along a parabola and then a ripple frame animation
 * plays. The sign button either opens the sign details or calls doSign, whose reply can trigger
 * one more sign-in using the server's date and then a broadcast. Showing and hiding the panel
 * switches the danmu overlay off and on.
 */
package com.yy.live.module.heart;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.live.livetemplate.LiveComponent;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.basicgunview.uicore.IDanmuViewBasicClient;
import com.yy.mobile.util.DateFormats;
import com.yy.mobile.util.HashUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PreferenceUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.auth.IAuthClient;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.heart.ChannelHeartProtocol;
import com.garvato.core.channel.heart.IChannelHeartClient;
import com.garvato.core.channel.heart.IChannelHeartCore;
import com.garvato.core.signin.ISignInClient;
import com.garvato.core.signin.ISignInCore;
import com.garvato.core.signin.info.SignDetailsTodayRespInfo;
import com.garvato.core.signin.info.SignInRespInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Map;

public class SendHeartFragment extends Component {
    /**
     * Broadcast action sent after a successful sign-in. The three KEY_ values go into a nested
     * Bundle, which is stored in the intent under EXTRA_KEY_SIGN_DATA.
     */
    public static final String ACTION_SIGN_SUCCESS = "action_do_sign_success";
    public static final String KEY_IS_SIGNED = "bundle_key_is_signed";
    public static final String KEY_SERVER_TIME = "bundle_key_server_time";
    public static final String KEY_CLIENT_TIME = "bundle_key_client_time";
    public static final String EXTRA_KEY_SIGN_DATA = "EXTRA_KEY_SIGN_DATA";
    public static final String TAG = "SendHeartFragment";
    private View rootView;
    private TextView idolHeartNumText;
    private TextView tipsText;
    private TextView fansNumText;
    private CircleImageView anchorIcon;
    private TextView anchorName;
    private TextView heartNumText;
    private View tipsLayout;
    private View anchorIntimacyView;
    private ImageView expProgressBg;
    private ImageView expProgress;
    /**
     * Hearts the viewer still has to give. A click sends a heart only while this is above zero.
     */
    private int currentHeartNum;
    /**
     * maxHeartNum minus currentHeartNum is the consume count reported in onQueryInfo.
     * onIncreaseHeartNum keeps that gap when the current count changes, and the progress bar draws
     * the gap over maxHeartNum.
     */
    private int maxHeartNum;
    /**
     * Time of the last heart actually sent, used to drop clicks that come within 300 ms.
     */
    long lastSendTime;
    /**
     * Anchor whose heart info was last queried. A click re-queries when the channel's anchor uid
     * no longer matches.
     */
    private long lastAnchorId;
    private ImageView heartCoverView;
    private Button signButton;
    private TextView signText;
    private View signLayout;
    /**
     * Sign-in dates set after a successful sign-in and reloaded from per-user preferences on
     * resume. serverSignTime, when present, is the date sent with the sign-in request.
     */
    private SignConstants.SignDate serverSignTime;
    private SignConstants.SignDate clientSignTime;
    /**
     * Decides whether the sign button opens the sign details or signs in, and whether it is green
     * or blue.
     */
    private boolean signed = false;
    private View fullScreenView;

    private String fragmentTag = "sendHeartFragment";

    /**
     * Per-frame scale and alpha for the ripple. There are 15 frames at 80 ms each, 1200 ms in
     * total. Both arrays must have the same length or loadRippleFrames builds no animation.
     */
    private float[] scaleFactors = {0.5f, 0.6f, 0.7f, 0.8f, 0.9f, 0.85f, 0.9f, 1.0f, 1.0f, 0.95f, 0.95f, 0.95f, 0.95f, 0.95f, 0.95f};
    private float[] alphaFactors = {0.5f, 0.5f, 0.7f, 0.7f, 0.8f, 0.7f, 0.9f, 1.0f, 0.9f, 1.0f, 0.7f, 0.5f, 0.3f, 0.2f, 0.1f};

    private ViewGroup infoContainer;

    /**
     * Template animation whose frames are built once. Each ripple plays a new drawable taken from
     * its constant state.
     */
    public AnimationDrawable rippleAnimation;
    /**
     * Blocks a second sign-details request while one is pending. It is cleared only in
     * onSignDetailsTodyResp.
     */
    private boolean signRequesting = false;

    private IChannelLinkCore channelLinkCore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_heart, container, false);
        // Must be set before bindViews, because the click listeners and the first heart query
        // there read the anchor uid from it.
        channelLinkCore = ICoreManagerBase.getChannelLinkCore();
        bindViews();
        requestSignDetails();
        return rootView;
    }

    private void bindViews() {
        idolHeartNumText = (TextView) rootView.findViewById(R.id.fans_heart_num_txt_wangke);
        tipsText = (TextView) rootView.findViewById(R.id.dianxintip);
        fansNumText = (TextView) rootView.findViewById(R.id.fans_num_txt_wangke);
        anchorIcon = (CircleImageView) rootView.findViewById(R.id.ll_anchor_icon);
        anchorName = (TextView) rootView.findViewById(R.id.ll_anchor_name);
        heartNumText = (TextView) rootView.findViewById(R.id.heart_num);
        tipsLayout = rootView.findViewById(R.id.layout_tips);
        // The tips row starts hidden. onQueryInfo only sets its text.
        tipsLayout.setVisibility(View.GONE);
        anchorIntimacyView = rootView.findViewById(R.id.ll_anchor_intimacy);
        expProgressBg = (ImageView) rootView.findViewById(R.id.exp_jindu_bg);
        expProgress = (ImageView) rootView.findViewById(R.id.exp_jindu);
        signButton = (Button) rootView.findViewById(R.id.btn_sign);
        signText = (TextView) rootView.findViewById(R.id.tv_sign);
        signLayout = rootView.findViewById(R.id.rl_sign);
        fullScreenView = rootView.findViewById(R.id.heart_full_screen);
        // Tapping the full-screen backdrop hides this panel through closeFragment.
        fullScreenView.setOnClickListener(closeFragmentListener);
        infoContainer = (ViewGroup) rootView.findViewById(R.id.sendheart_info);

        heartCoverView = (ImageView) rootView.findViewById(R.id.heart_zhezhao);
        heartCoverView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A heart is sent only with network, a logged-in uid above zero and at least one
                // heart left. An anchor uid of zero or less shows a toast instead.
                if (checkNetToast()) {
                    long userId = LoginUtil.getUid();
                    if (userId > 0) {
                        try {
                            if (checkNetToast() && SendHeartFragment.this.currentHeartNum > 0) {
                                if (channelLinkCore.getAnchorUid() > 0) {
                                    Logger2.info(this, "sendlog  sendheart UserInfo=" + userId + ", zhubo id =" + channelLinkCore.getAnchorUid());
                                    long now = System.currentTimeMillis();
                                    // Throttle: with lastSendTime 1000 ms, a click at 1250 ms
                                    // gives 250 < 300 and is ignored. lastSendTime changes only
                                    // when a heart is actually sent, so repeated fast taps never
                                    // push the window forward.
                                    if (now - lastSendTime >= 300) {
                                        // The anchor changed since the last query, so heart info
                                        // is fetched again before sending one heart.
                                        if (lastAnchorId != channelLinkCore.getAnchorUid()) {
                                            lastAnchorId = channelLinkCore.getAnchorUid();
                                            IChannelHeartCore heartCore = ICoreManagerBase.getCore(IChannelHeartCore.class);
                                            heartCore.queryHeartInfo(channelLinkCore.getAnchorUid());
                                        }
                                        IHiidoStatisticCore statisticCore = CoreFactory.getCore(IHiidoStatisticCore.class);
                                        statisticCore.sendEventStatistic(getUserId(), "51008", "0003", LiveComponent.STATISTIC_LABEL);
                                        IChannelHeartCore channelHeartCore = CoreFactory.getCore(IChannelHeartCore.class);
                                        channelHeartCore.sendHeart(channelLinkCore.getAnchorUid(), userId, 1, null);
                                        lastSendTime = now;
                                    }
                                } else {
                                    Logger2.info(this, "sendlog  sendheart UserInfo=" + userId + ", zhubo id =" + channelLinkCore.getAnchorUid());
                                    Toast.makeText(getActivity().getApplicationContext(), "主播现在不在，一会再来哦", Toast.LENGTH_SHORT).show();
                                    if (lastAnchorId != channelLinkCore.getAnchorUid()) {
                                        lastAnchorId = channelLinkCore.getAnchorUid();
                                        IChannelHeartCore heartCore =
                                                ICoreManagerBase.getCore(IChannelHeartCore.class);
                                        heartCore.queryHeartInfo(channelLinkCore.getAnchorUid());
                                    }
                                }
                            }

                        } catch (Throwable e) {
                            Logger2.error(this, "sendlog error=" + e.getMessage(), e);
                        }
                    }
                }
            }
        });
        anchorIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkNetToast()) {
                    // The anchor profile opens only when an anchor uid is set and the channel is
                    // not in Free_Mode. getChannelMode returns MicQueue_Mode when the mode is
                    // unknown, so an unknown mode still allows navigation.
                    if (channelLinkCore.getAnchorUid() != 0
                            && getChannelMode() != ChannelInfo.ChannelMode.Free_Mode) {
                        if (CoreApiManager.getInstance() != null
                                && CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                            CoreApiManager.getInstance().getApi(NavigationUtilApi.class).
                                    toAnchorInfo(getActivity(), channelLinkCore.getAnchorUid());
                        }
                        Logger2.info(this, "sendlog-d go to zhubo page");
                    }
                }
            }
        });
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already signed: record statistic 0002 and open the sign details page. Otherwise
                // record 0001 and start the sign-in.
                if (signed) {
                    //Hiido统计点
                    IHiidoStatisticCore iHiidoStatisticCore = CoreFactory
                            .getCore(IHiidoStatisticCore.class);
                    iHiidoStatisticCore.sendEventStatistic(getUserId(), "51008", "0002", LiveComponent.STATISTIC_LABEL);
                    if (CoreApiManager.getInstance() != null
                            && CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                        CoreApiManager.getInstance().getApi(NavigationUtilApi.class)
                                .toSignDetail(getActivity());
                    }
                } else {
                    //统计
                    IHiidoStatisticCore iHiidoStatisticCore = CoreFactory
                            .getCore(IHiidoStatisticCore.class);
                    iHiidoStatisticCore.sendEventStatistic(getUserId(), "51008", "0001", LiveComponent.STATISTIC_LABEL);
                    doSign();
                }

            }
        });

        // Records the anchor as already queried, so the first heart click does not query again,
        // then loads the initial heart info.
        lastAnchorId = channelLinkCore.getAnchorUid();
        IChannelHeartCore heartCore = ICoreManagerBase.getCore(IChannelHeartCore.class);
        heartCore.queryHeartInfo(channelLinkCore.getAnchorUid());
    }

    /**
     * Adds a small heart above the heart button and moves it along a parabola toward the intimacy
     * view. When it falls back to its end height, it is removed and the ripple plays.
     */
    private void playHeartAnimation() {
        Logger2.info(this, "heartlog  sendheart animation");
        final RecycleImageView heartView = new RecycleImageView(getContext());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(dpToPx(24), dpToPx(21));
        heartView.setImageResource(R.drawable.button_heart_zhezhao);
        heartView.setLayoutParams(layoutParams);
        infoContainer.addView(heartView);

        LinearInterpolator linearInterpolator = new LinearInterpolator();
        final int[] heartCoverLoc = new int[2];
        heartCoverView.getLocationInWindow(heartCoverLoc);
        // The start point is the button's window position offset by the container's left and top,
        // then raised 50 px.
        final float startX = heartCoverLoc[0] - infoContainer.getLeft();
        final float startY = heartCoverLoc[1] - infoContainer.getTop() - 50;
        heartView.setX(startX);
        heartView.setY(startY);

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(3000);
        // The single object value only feeds the evaluator, and the evaluator ignores start and
        // end. The position comes from the animated fraction alone.
        final PointF start = new PointF(0, 0);
        animator.setObjectValues(start);


        animator.setInterpolator(linearInterpolator);
        // Horizontal target: 20 px left of the intimacy view's centre.
        float idiomX = anchorIntimacyView.getWidth() * 0.5f + anchorIntimacyView.getLeft() - 20;
        final float finalIdiomY = 50;

        // p0 is the landing point, 50 px below the start. p1 is halfway across in x and 25 dp
        // above the start. p2 is the start. The parabola passes through all three.
        PointF p0 = new PointF(idiomX, startY + finalIdiomY);
        PointF p1 = new PointF((idiomX + (startX - idiomX) * 0.5f), startY - dpToPx(25));
        PointF p2 = new PointF(startX, startY);

        final float[] coefficients = solveParabola(p0, p1, p2);
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                return computePoint(fraction, (PointF) startValue, (PointF) endValue);
            }

            //抛物线动画计算的方法
            public PointF computePoint(float t, PointF start, PointF end) {
                PointF point = new PointF();
                // x moves linearly with the fraction; y follows the parabola y = a*x^2 + b*x + c
                point.x = startX - 450 * t * 3;
                point.y = coefficients[0] * point.x * point.x + coefficients[1] * point.x + coefficients[2];
                return point;
            }
        });
        animator.start();

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final PointF point = (PointF) animation.getAnimatedValue();
                // Screen y grows downward. The heart moves while it is at or above p0's height,
                // and stops on the first frame that goes past that level.
                if (point.y <= startY + finalIdiomY) {
                    heartView.setX(point.x);
                    heartView.setY(point.y);
                } else {
                    // Listeners are removed before end(), because end() delivers a final update.
                    // Without removal that update would take this branch again, removing the view
                    // twice and starting a second ripple.
                    animation.removeAllUpdateListeners();
                    animation.end();
                    infoContainer.removeView(heartView);
                    showRippleAnimation();
                }

            }
        });
    }


    /**
     * Returns a, b and c of y = a·x² + b·x + c through the three points. For (0,0), (1,1) and
     * (2,4), a = -2/-2 = 1, b = 1/1 − 1·1 = 0 and c = 0. If two x values are equal, a denominator
     * is zero and the float results become Infinity or NaN.
     */
    private float[] solveParabola(PointF p0, PointF p1, PointF p2) {
        float[] result = new float[3];
        result[0] = ((p2.x * (p1.y - p0.y)) + (p1.x * (p0.y - p2.y)) + (p0.x
                * (p2.y - p1.y)))
                / ((p2.x * p2.x * (p0.x - p1.x)) + (p1.x * p1.x * (p2.x - p0.x)) + (p0.x
                * p0.x * (p1.x - p2.x)));

        // b comes from the slope between p0 and p1 minus a·(x0 + x1). c then comes from
        // substituting p0.
        result[1] = ((p1.y - p0.y) / (p1.x - p0.x)) - result[0] * (p1.x + p0.x);

        result[2] = p0.y - (result[0] * p0.x * p0.x) - (result[1] * p0.x);

        return result;
    }

    /**
     * Rounds to the nearest pixel. At density 2.75, 21 dp is 57.75 + 0.5, which gives 58 px. With
     * no context, the dp value is returned unscaled.
     */
    private int dpToPx(float dp) {
        Context context = getContext();
        if (context == null) {
            return (int) dp;
        }
        float density = context.getResources().getDisplayMetrics().density;
        float px = dp * density;
        return (int) (px + 0.5f);
    }

    private void showRippleAnimation() {
        // Nothing is drawn once the activity is no longer valid.
        if (!checkActivityValid()) {
            return;
        }

        // Frames are built once and cached in rippleAnimation. Every ripple plays its own
        // AnimationDrawable built from those cached frames.
        if (rippleAnimation == null) {
            long start = System.currentTimeMillis();
            loadRippleFrames();
            long end = System.currentTimeMillis();
            // Logs how long the first frame build took, at debug level only.
            if(!Logger2.isLogLevelAboveDebug()) Logger2.debug(" heartlog ", "" + (end-start));
        }

        final RecycleImageView rippleView = new RecycleImageView(getContext());
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Places the ripple 50 px left of the intimacy view's centre and 55 dp from the top of the
        // container.
        layoutParams.setMargins((int) (anchorIntimacyView.getWidth() * 0.5f + anchorIntimacyView.getLeft() - 50), dpToPx(55), 0, 0);
        rippleView.setLayoutParams(layoutParams);
        rippleView.setImageDrawable(rippleAnimation.getConstantState().newDrawable(getResources()));
        rippleView.setBackgroundResource(R.drawable.heart_donghuadi);
        final AnimationDrawable frameAnim = (AnimationDrawable) rippleView.getDrawable();
        frameAnim.start();
        infoContainer.addView(rippleView);

        // The view is removed after frame 0's duration times the frame count, 80 × 15 = 1200 ms.
        // This matches the run only because every frame gets the same 80 ms.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (infoContainer != null && frameAnim != null) {
                    frameAnim.stop();
                    infoContainer.removeView(rippleView);
                }
                Logger2.info(this, "sendlog  sendHeartRippleAnim2 stop");
            }
        }, frameAnim.getDuration(0) * frameAnim.getNumberOfFrames());
    }

    /**
     * Decodes the source bitmap once and makes one scaled copy per factor, without filtering. A
     * 200 px wide source at 0.85 gives 170 px. Alpha 0.3 gives (int) 76.5 = 76.
     */
    public void loadRippleFrames() {
        Bitmap sourceBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.dangyang0010);
        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        BitmapDrawable[] drawables = new BitmapDrawable[scaleFactors.length];
        if (scaleFactors.length == alphaFactors.length) {
            for (int i = 0; i < scaleFactors.length; i++) {
                Bitmap currentRippleBitmap = Bitmap.createScaledBitmap(sourceBitmap,
                        (int) (width * scaleFactors[i]), (int) (height * scaleFactors[i]), false);
                drawables[i] = new BitmapDrawable(getResources(), currentRippleBitmap);
                drawables[i].setAlpha((int) (255 * alphaFactors[i]));
            }
            rippleAnimation = new AnimationDrawable();
            for (int i = 0; i < drawables.length; i++) {
                rippleAnimation.addFrame(drawables[i], 80);
            }
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        Logger2.info(this, "sendlog  onResume");
        // Hides the danmu overlay while this panel is in front. onPause turns it back on.
        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", new Object[]{false});
        // Restores the stored sign-in dates for the current user, so doSign uses the last server
        // date.
        loadSignCache();
    }

    @Override
    public void onPause() {
        super.onPause();
        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", new Object[]{true});
    }

    /**
     * Mode of the current channel. When the channel info or its mode is null, MicQueue_Mode is
     * returned.
     */
    private ChannelInfo.ChannelMode getChannelMode() {
        if (channelLinkCore.getCurrentChannelInfo() != null
                && channelLinkCore.getCurrentChannelInfo().channelMode != null) {
            if (!Logger2.isLogLevelAboveDebug()) {
                Logger2.debug("sendlog", "getChannelMode = " + channelLinkCore.getCurrentChannelInfo().channelMode);
            }
            return channelLinkCore.getCurrentChannelInfo().channelMode;
        }
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("sendlog", "getChannelMode :defulat = " + ChannelInfo.ChannelMode.MicQueue_Mode);
        }
        return ChannelInfo.ChannelMode.MicQueue_Mode;
    }

    /**
     * The remaining count becomes iGiftHeart. The progress shows itotalheart over itotalheart +
     * iGiftHeart: 30 and 70 give 30/100. maxHeartNum is not changed here.
     */
    @CoreEvent(coreClientClass = IChannelHeartClient.class)
    public void onSendHeartSucceed(long toUid,
                                   long EntId, int itotalheart, int iGiftHeart,
                                   int heartPerson,
                                   int idfans) {
        LoginUtil.getUid();
        currentHeartNum = iGiftHeart;
        updateHeartNum(iGiftHeart);
        updateProgress(itotalheart, itotalheart + iGiftHeart);
        String heart = heartPerson + "";
        String fans = idfans + "";
        idolHeartNumText.setText(heart);
        fansNumText.setText(fans);
        // One flying heart plays for every successful send.
        playHeartAnimation();
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("heartlog", this + "onHiddenChanged" + hidden);
        }
        // hidden = true turns danmu back on and false turns it off. This matches onPause and
        // onResume.
        ICoreManagerBase.notifyClients(IDanmuViewBasicClient.class, "switchShowDanmuStatus", new Object[]{hidden});
        // Each time the panel is shown again, heart info and sign details are fetched fresh.
        if (!hidden) {
            IChannelHeartCore heartCore = ICoreManagerBase.getCore(IChannelHeartCore.class);
            heartCore.queryHeartInfo(channelLinkCore.getAnchorUid());
            requestSignDetails();
        }
    }

    @CoreEvent(coreClientClass = IChannelHeartClient.class)
    public void onQueryInfo(ChannelHeartProtocol.infoRes.InfoM infoM) {
        if(!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug("heartlog", "on  heart fragment query info=" + infoM.tip);
        }
        String heart = infoM.idolHeartNum + "";
        String fans = infoM.idolFansNum + "";
        idolHeartNumText.setText(heart);
        fansNumText.setText(fans);
        if(infoM.tip != null) {
            tipsText.setText(infoM.tip);
        }
        ImageLoader.loadImage(infoM.idolHead, anchorIcon, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
        // Uid 0 means no anchor, so a fixed "anchor not home" text replaces the nickname.
        if (infoM.idolUid == 0) {
            anchorName.setText("主播现在不在家哦");
        } else {
            anchorName.setText(infoM.idolNick);
        }
        currentHeartNum = infoM.fansHeartNum;
        maxHeartNum = currentHeartNum + infoM.fansHeartConsumeNum;
        updateHeartNum(currentHeartNum);
        updateProgress(maxHeartNum - currentHeartNum, maxHeartNum);
    }

    /**
     * Width is nowNum / maxNum of the background width plus a 12 dp base, capped at the background
     * width. With a 300 px background, 80/100 and density 2, this gives 240 + 24 = 264 px. Before
     * layout the background width is 0, so the bar gets width 0. With both numbers 0, NaN rounds
     * to 0.
     */
    private void updateProgress(int nowNum, int maxNum) {
        expProgress.setVisibility(View.VISIBLE);
        int baseLeft = dpToPx(12);
        int w = Math.round(((float) nowNum) / ((float) maxNum) * expProgressBg.getWidth() + baseLeft);
        if (w > expProgressBg.getWidth()) w = expProgressBg.getWidth();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(w, ViewGroup.LayoutParams.WRAP_CONTENT);
        expProgress.setLayoutParams(layoutParams);

        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug("progresslog", "sendHeartfragment jinduMaxWidth=" + expProgressBg.getWidth() + ",nowNum=" + nowNum + ",maxNum=" + maxNum + ",w=" + w);
    }

    private void updateHeartNum(int num) {
        if(!Logger2.isLogLevelAboveDebug()) Logger2.debug("heartlog", "heart num=" + num);
        // From 100 hearts up, a different background resource is used behind the count.
        if (num >= 100) {
            heartNumText.setBackgroundResource(R.drawable.num_tishiwenzi02);
        } else {
            heartNumText.setBackgroundResource(R.drawable.num_tishiwenzi);
        }
        heartNumText.setText("" + num);
    }

    @CoreEvent(coreClientClass = IChannelHeartClient.class)
    public void onHeartFailure(long code) {
        Logger2.info(this, "sendlog-d FailureId=" + code);
        String tips = "送心失败";
        if (code == 220000) {
            tips = "点心太火爆，请稍后再试";
        } else if (code == 220001) {
            //当前心已送完
            tips = "当前心已送完";
        } else if (code == 220002) {
            tips = "";
        } else if (code == 220003) {
            tips = "";
        }

        if (code == 120) {//服务器繁忙
            tips = "服务器繁忙";
        }

        if (checkActivityValid() && !StringUtils.isEmpty(tips)) {
            Toast.makeText(getActivity(), tips, Toast.LENGTH_SHORT).show();
        }
    }

    @CoreEvent(coreClientClass = IChannelHeartClient.class)
    public void onIncreaseHeartNum(int diff) {
        int nextIntimacy = maxHeartNum - currentHeartNum;
        currentHeartNum = diff;
        maxHeartNum = currentHeartNum + nextIntimacy;
        updateHeartNum(currentHeartNum);
        updateProgress(maxHeartNum - currentHeartNum, maxHeartNum);
    }

    private void showLoginDialog() {
        if (CoreApiManager.getInstance() != null
                && CoreApiManager.getInstance().getApi(BaseFragmentApi.class) != null) {
            CoreApiManager.getInstance().getApi(BaseFragmentApi.class)
                    .showLoginDialogWithText(getActivity(), "请先登录");
        }
    }


    /**
     * Needs network and login first. A failure in either returns before signRequesting is set, so
     * a later call can still go through.
     */
    private void requestSignDetails() {
        if (!isNetworkAvailable()) {
            toast(com.garvato.liveapi.R.string.network_error);
            return;
        }

        if (!isLogined()) {
            showLoginDialog();
            return;
        }
        if (!signRequesting) {
            signRequesting = true;
        } else {
            return;
        }
        ISignInCore signInCore = ICoreManagerBase.getCore(ISignInCore.class);
        signInCore.requestSignDetailsToday(getUserId());
    }

    private long getUserId() {
        return LoginUtil.getUid();
    }

    @CoreEvent(coreClientClass = ISignInClient.class)
    public void onSignDetailsTodyResp(boolean result, SignDetailsTodayRespInfo resp, Map<String, String> requestInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onSignDetailsTodyResp result:" + result + "resp:" + resp);
        }
        // The flag is cleared even when resp is null. In that case signed and the view keep their
        // old state.
        signRequesting = false;
        if (null == resp) {
            Logger2.warn(this, "返回错误");
        } else {
            // is_sign equal to 1 marks today as signed. Any other value counts as not signed.
            signed = (resp.is_sign != 1 ? false : true);
            updateSignView(resp);
        }
    }

    /**
     * Also called from onSignedIn with a SignInRespInfo, which the compiler accepts only because
     * that type is assignable to SignDetailsTodayRespInfo. Description and button text are
     * rendered from HTML. The layout is shown on the first response.
     */
    private void updateSignView(SignDetailsTodayRespInfo info) {
        if (null != info) {
            if (signText == null || signButton == null || signLayout == null) {
                return;
            }

            if (signLayout.getVisibility() == View.GONE) {
                signLayout.setVisibility(View.VISIBLE);
            }
            signText.setText(android.text.Html.fromHtml((info.getDesc())));
            signButton.setText(android.text.Html.fromHtml((info.getBtn_content())));
            if (signed) {
                signButton.setBackgroundResource(R.drawable.btn_round_artist_sign_green_selector);
            } else {
                signButton.setBackgroundResource(com.garvato.liveapi.R.drawable.btn_round_artist_sign_blue_selector);
            }
        }
    }

    /**
     * Sends the uid, the sign date and a hash of both. The reply arrives in onSignedIn.
     */
    public void doSign() {
        if (!isNetworkAvailable()) {
            toast(com.garvato.liveapi.R.string.network_error);
            return;
        }

        if (!isLogined()) {
            showLoginDialog();
            return;
        }

        ISignInCore signInCore = ICoreManagerBase.getCore(ISignInCore.class);
        signInCore.signIn(getUserId(), getSignTimeString(), getSignVerifyCode());
    }

    @CoreEvent(coreClientClass = ISignInClient.class)
    public void onSignedIn(boolean result, SignInRespInfo resp, Map<String, String> requestInfo) {
        if (!Logger2.isLogLevelAboveDebug()) {
            Logger2.debug(this, "onSignDetailsTodyResp result:" + result + "resp:" + resp);
        }
        // signed follows result even when resp is null.
        signed = result;
        if (null == resp) {
            Logger2.warn(this, "返回错误");
        } else {
            boolean repeat = false;
            // On success, the server date and the current client date are stored before the
            // broadcast, which reads both.
            if (result) {
                serverSignTime = new SignConstants.SignDate(resp.server_time);
                clientSignTime = new SignConstants.SignDate();
                updateSignView(resp);
                broadcastSignSuccess();
                repeat = true;
            } else {
                Logger2.warn(this, "签到失败");
                // If the server reports a date different from the one just sent, that date is
                // adopted and the sign-in is retried with no toast. The next failure with the same
                // date falls through to the toast.
                if (!TextUtils.isEmpty(resp.server_time) && isSignTimeChanged(resp.server_time)) {
                    //更新时间并重新请求
                    serverSignTime = new SignConstants.SignDate(resp.server_time);
                    clientSignTime = new SignConstants.SignDate();
                    doSign();
                } else {
                    repeat = true;
                }
                if (repeat) {
                    updateSignView(resp);
                }
            }
            if (repeat) {
                Toast.makeText(getActivity().getApplicationContext(), Html.fromHtml(resp.prompt), Toast.LENGTH_LONG).show();
            }
        }
    }

    private String getSignTimeString() {
        // The stored server date wins. Without one, the local date formatted as yyyyMMdd is used.
        return serverSignTime != null ? serverSignTime.toDateString() : getTodayDateString();
    }

    /**
     * Hash of "uid_date", sent along with the sign-in request.
     */
    private String getSignVerifyCode() {
        String source = "";
        try {
            // The hashed text is the uid, an underscore and the sign date string, encoded as
            // UTF-8. If encoding fails, an empty code is sent.
            source = String.format("%d_%s", getUserId(), getSignTimeString());
            return HashUtil.hash(source.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            Logger2.warn(this, "签到验证标签错误");
            return "";
        }
    }

    private String getTodayDateString() {
        return DateFormats.getDateFormat("yyyyMMdd").format(new Date());
    }

    private boolean isSignTimeChanged(String newTime) {
        // Compares against the date that getSignTimeString returns now, so after a retry sets
        // serverSignTime the same server date no longer counts as changed.
        return !getSignTimeString().equals(newTime);
    }


    /**
     * Empty or missing preference values reset the dates to null. getSignTimeString then falls
     * back to the local date.
     */
    private void loadSignCache() {
        String signServerTimeString = PreferenceUtil.forUser(getUserId())
                .getString("sign_server_time");
        if (!TextUtils.isEmpty(signServerTimeString)) {
            serverSignTime = new SignConstants.SignDate(signServerTimeString);
        } else {
            serverSignTime = null;
        }
        String signClientTimeString = PreferenceUtil.forUser(getUserId())
                .getString("sign_client_time");
        if (!TextUtils.isEmpty(signClientTimeString)) {
            clientSignTime = new SignConstants.SignDate(signClientTimeString);
        } else {
            clientSignTime = null;
        }
    }

    /**
     * Called only right after a successful sign-in has set both dates, so toDateString is called
     * on non-null values.
     */
    private void broadcastSignSuccess() {
        Intent intent = new Intent(ACTION_SIGN_SUCCESS);

        Bundle extras = new Bundle();
        extras.putBoolean(KEY_IS_SIGNED, signed);
        extras.putString(KEY_SERVER_TIME, serverSignTime.toDateString());
        extras.putString(KEY_CLIENT_TIME, clientSignTime.toDateString());
        intent.putExtra(EXTRA_KEY_SIGN_DATA, extras);
        getActivity().sendBroadcast(intent);
    }

    /**
     * Hides, without removing, the fragment tagged "sendHeartFragment" in the activity's support
     * manager, if it is shown. commitAllowingStateLoss keeps a commit made after the activity
     * saved its state from throwing.
     */
    private void closeFragment() {
        if (getActivity() == null || !checkActivityValid() || getActivity().getSupportFragmentManager() == null) {
            return;
        }
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment contentFragment = fm.findFragmentByTag(fragmentTag);
        FragmentTransaction ft = fm.beginTransaction();
        if (contentFragment != null && !contentFragment.isHidden()) {
            ft.hide(contentFragment);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Field initialisers run during construction, so this listener already exists when bindViews
     * attaches it in onCreateView.
     */
    private View.OnClickListener closeFragmentListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeFragment();
        }
    };

}
