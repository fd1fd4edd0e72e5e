/*
 * Switches a compound layout between an apply panel and a waiting panel, runs a looping frame
 * animation while waiting, shows the current user's and the anchor's avatars, and renders an
 * elapsed time as mm:ss. The child views are looked up in onFinishInflate, so every public method
 * needs the view to have been inflated from XML first. setLoadingShow drives the waiting state and
 * may start the request through the lianmai core, while showApplyView and stopLoadingAnimation
 * stop the animation. An anonymous core client loads the anchor avatar when it is not cached yet
 * and unregisters once the reply arrives.
 */
package com.yy.mobile.ui.lianmai;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;
import com.garvato.liveapi.R;

public class LainMainLoadingView extends RelativeLayout {
    //非连马界面
    private LinearLayout applyShowLayout;
    //连马界面
    private LinearLayout cancelShowLayout;
    //连马中图标
    private ImageView lianmaiGifView;
    //连马时间
    private TextView timeTextView;
    //主播图标
    private CircleImageView anchorLogoView;
    //用户头像
    private CircleImageView userLogoView;
    private static final int SECONDS_PER_MINUTE = 60;

    public LainMainLoadingView(Context context) {
        super(context);
    }

    public LainMainLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Each lookup casts to a fixed type, so the layout must give these ids matching view
        // classes or a ClassCastException is thrown here; a missing id leaves the field null.
        applyShowLayout = (LinearLayout) findViewById(com.duowan.mobile.entlive.R.id.apply_show);
        cancelShowLayout = (LinearLayout) findViewById(com.duowan.mobile.entlive.R.id.cancel_show);
        lianmaiGifView = (ImageView) findViewById(com.duowan.mobile.entlive.R.id.lianmai_gif);
        timeTextView = (TextView) findViewById(com.duowan.mobile.entlive.R.id.time_textView);
        anchorLogoView = (CircleImageView) findViewById(com.duowan.mobile.entlive.R.id.anchor_logo);
        userLogoView = (CircleImageView) findViewById(com.duowan.mobile.entlive.R.id.user_logo);
    }

    /**
     * 用户选择申请连麦之后展示连麦布局的UI
     * @param isSendRequest 判断是否需要发起连麦请求
     */
    public void setLoadingShow(boolean isSendRequest) {
        // The panels are swapped before any core call, so the waiting UI appears even when
        // isSendRequest is false and no request is made.
        applyShowLayout.setVisibility(View.GONE);
        cancelShowLayout.setVisibility(View.VISIBLE);
        showGifAnimation();
        if (isSendRequest) {
            // Order matters: the apply state is reset before the new request is sent, and the
            // timer starts only after the send.
            ICoreManagerBase.getCore(ILianMaiCore.class).resetApplyState();
            ICoreManagerBase.getCore(ILianMaiCore.class).sendApplyRequest();
            ICoreManagerBase.getCore(ILianMaiCore.class).startApplyTimer();
        }
        loadAvatars();
    }

    private void loadAvatars() {
        UserInfo userInfo = ICoreManagerBase.getUserCore().getMyUserInfo();
        if (null != userInfo) {
            ImageLoader.loadImage(userInfo.iconUrl,
                    userLogoView, ImageOptions.defaultOptions(), R.drawable.default_portrait);
        }

        long anchorId = ICoreManagerBase.getChannelLinkCore().getAnchorUid();
        // Only the cached copy is read here; on a miss the detail is requested and
        // userInfoListener is registered to finish the load when the reply comes.
        UserInfo anchorInfo = ICoreManagerBase.getUserCore().getCachedUserInfo(anchorId);
        if (anchorInfo != null) {
            ImageLoader.loadImage(anchorInfo.iconUrl,
                    anchorLogoView, ImageOptions.defaultOptions(), R.drawable.default_portrait);
        } else {
            //本地无缓存
            ICoreManagerBase.getUserCore().requestDetailUserInfo(anchorId, false);
            ICoreManagerBase.addClient(userInfoListener);
        }
    }

    /**
     * Registered only on a cache miss in loadAvatars; replies for other user ids return early and
     * leave it registered.
     */
    Object userInfoListener = new Object() {
        @CoreEvent(coreClientClass = IUserClient.class)
        public void onRequestDetailUserInfo(long userId, UserInfo userInfo, boolean from, CoreError error) {
            long anchorId = ICoreManagerBase.getChannelLinkCore().getAnchorUid();
            // The listener is one-shot. It unregisters on the reply for the current anchor.
            if (userId != anchorId) {
                return;
            }
            ICoreManagerBase.removeClient(this);
            // The avatar loads only for a non-null reply and a non-zero anchor uid; an empty reply
            // still unregisters the listener, so no retry follows.
            if (userInfo != null && (userId == anchorId) && anchorId != 0) {
                ImageLoader.loadImage(userInfo.iconUrl,
                        anchorLogoView, ImageOptions.defaultOptions(), R.drawable.default_portrait);
            }
        }
    };

    /**
     *  点击连马按钮之后的UI
     */
    public void showApplyView() {
        applyShowLayout.setVisibility(View.VISIBLE);
        cancelShowLayout.setVisibility(View.GONE);
        hideGifAnimation();
    }

    /**
     * 停止连麦Loading状态动画
     */
    public void stopLoadingAnimation() {
        hideGifAnimation();
    }

    /**
     * 隐藏gif图片
     */
    private void hideGifAnimation() {
        if (lianmaiGifView != null) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, and the frame
            // animation is stopped while hidden.
            lianmaiGifView.setVisibility(View.INVISIBLE);
            if (lianmaiGifView.getDrawable()!= null && lianmaiGifView.getDrawable() instanceof AnimationDrawable) {
                ((AnimationDrawable) lianmaiGifView.getDrawable()).stop();
            }
        }
    }

    /**
     * 显示gif动画
     */
     private void showGifAnimation() {
            if (lianmaiGifView != null) {
                lianmaiGifView.setVisibility(View.VISIBLE);
                if (lianmaiGifView.getDrawable()!= null && lianmaiGifView.getDrawable() instanceof AnimationDrawable) {
                    ((AnimationDrawable) lianmaiGifView.getDrawable()).setOneShot(false);
                    lianmaiGifView.getDrawable().setVisible(true, true);
                    ((AnimationDrawable) lianmaiGifView.getDrawable()).start();
                }
            }
    }

    /**
     * The argument is treated as milliseconds and truncated to whole seconds: 75000 gives s = 75,
     * m = 1, secondActual = 15 and the text 01:15, and 9000 gives 00:09. Minutes are padded only
     * below 10 and never roll into hours, so 6000000 shows 100:00.
     */
    public void setElapsedTime(long second) {
        long s = second / 1000;
        if (s < SECONDS_PER_MINUTE) {
            timeTextView.setText("00:" + (s < 10 ? "0" + s : s));
        } else {
            long secondActual = s % SECONDS_PER_MINUTE;
            long m = s / SECONDS_PER_MINUTE;
            if (secondActual == 0) {
                timeTextView.setText((m < 10 ? "0" + m : m) + ":00");
            } else {
                timeTextView.setText((m < 10 ? "0" + m : m) + ":" + (secondActual < 10 ? "0" + secondActual : secondActual));
            }
        }
    }

}
