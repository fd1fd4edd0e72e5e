/*
 * Shows a popup for grabbing a week-star chest tied to the anchor named in the fragment arguments.
 * onViewCreated binds the views and loads the anchor's user info, either from cache or by request.
 * When that info arrives for the current top-mic user and a nick is present, the name, grade text
 * and chest image are filled in, and a six-second countdown starts; when it ends, the view is
 * hidden and week-star clients are notified. Clicking grab checks login and self-grab, sends a
 * statistic, and on the first attempt asks the week-star core to grab and swaps in the web result
 * fragment. The grab-result event sets grabbed and then either warns or hides the popup.
 */
package com.yy.mobile.ui.weekstar;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.home.FaceHelperFactory;
import com.yy.mobile.ui.utils.ViewUtils;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.ui.weekstar.core.IWeekStarCore;
import com.yy.mobile.ui.weekstar.core.WeekStarSegmentUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.BaseFragmentApi;
import com.yy.mobile.ylink.bridge.coreapi.LoginApi;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.CoreError;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.pay.IPayClient;
import com.garvato.core.statistic.IHiidoStatisticCore;
import com.garvato.core.user.IUserClient;
import com.garvato.core.user.UserInfo;

import java.util.List;
import java.util.Map;

/**
 * 显示弹窗
 * 开始倒计时
 */
public class WeekStarGrabChestComponet extends Component {
    private static final String TAG = "WeekStarGrabChestComponet";

    /**
     * Static, so every instance shares it. Each click overwrites key1 and key2 before the
     * statistic is sent.
     */
    private static final Property statProperty = new Property();

    private View rootView;

    private TextView countDownText;
    private LinearLayout countDownLayout;
    private RelativeLayout closeLayout;
    private Button grabButton;
    private CircleImageView anchorIcon;
    private TextView anchorNameText;
    private TextView segmentText;
    private ImageView levelIcon;

    private Animation showAnimation;
    private Animation hideAnimation;

    private WeekStarGrabChestWebComponent webComponent;

    /**
     * Created lazily by startCountDown and discarded in onDestroyView.
     */
    private CountDownTimer countDownTimer;
    private static final long COUNTDOWN_MILLIS = 6000;
    private static final long TICK_INTERVAL_MS = 1000;

    private long anchorId = 0;
    private UserInfo anchorInfo;
    private String anchorNick = "";
    private int danGrade = 0;
    private String chestId = "";
    /**
     * Becomes true once any grab result arrives, whether it succeeded or failed. After that,
     * clicks still send the statistic but never request another grab.
     */
    private boolean grabbed = false;

    private int rotationFrom = 270;
    private int rotationTo = 360;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without arguments, anchorId stays 0 and chestId stays empty. getString can also return
        // null for a missing key, and onRequestDetailUserInfo guards against that with
        // TextUtils.isEmpty.
        if (bundle != null) {
            anchorId = bundle.getLong("anchorid_tag");
            anchorNick = bundle.getString("anchorNick_tag");
            danGrade = bundle.getInt("danGrade_tag");
            chestId = bundle.getString("chestId_tag");
        }
    }

    Animation getShowAnimation() {
        // Both animations are loaded once on first use and then reused for every transition.
        if (showAnimation == null) {
            showAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_shake_in_weekstar);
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

        // Entering uses the shake-in animation and any exit uses the slide-out one. The transit
        // and nextAnim arguments are ignored.
        if ((enter)) {
            return getShowAnimation();
        }
        return getHideAnimation();

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            rootView = inflater.inflate(R.layout.weekstar_grab_chest, container, false);
        } catch (Throwable e) {
            // If inflation fails, the error is logged and no view is returned. The fragment then
            // has no view, so onViewCreated and its rootView lookups do not run.
            Logger2.error(this, e.getMessage(), new Object[0]);
            return null;
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        countDownText = (TextView) rootView.findViewById(R.id.time_downcount_grab_chest);
        countDownLayout = (LinearLayout) rootView.findViewById(R.id.time_downcount_grab_chest_lin);

        closeLayout = (RelativeLayout) rootView.findViewById(R.id.grab_chest_close);
        closeLayout.setOnClickListener(closeClickListener);

        grabButton = (Button) rootView.findViewById(R.id.btn_grab_chest_weekstar);
        grabButton.setOnClickListener(grabClickListener);

        anchorIcon = (CircleImageView) rootView.findViewById(R.id.icon_user_grab_chest);
        anchorNameText = (TextView) rootView.findViewById(R.id.tv_grab_chest_anchord_name);
        segmentText = (TextView) rootView.findViewById(R.id.tv_grab_chest_segment);
        levelIcon = (ImageView) rootView.findViewById(R.id.grab_chest_level_icon);

        // This runs after the views are bound because a cache hit calls onRequestDetailUserInfo
        // synchronously, and that method writes to anchorIcon, anchorNameText, segmentText and
        // levelIcon.
        loadAnchorInfo();
    }

    private View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            hideSelf();
        }
    };


    private void startCountDown() {
        // The timer is built once per view and restarted by start on later calls. Each onTick
        // makes the countdown row visible.
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(COUNTDOWN_MILLIS, TICK_INTERVAL_MS) {
                @Override
                public void onTick(long millisUntilFinished) {
                    countDownLayout.setVisibility(View.VISIBLE);
                    if (!Logger2.isLogLevelAboveDebug())
                        Logger2.debug(TAG, "[grabChestCountDownTime],millisUntilFinished::" + millisUntilFinished, new Object[0]);
                    if (countDownText != null) {
                        // Integer division truncates. With 6000 ms and 1000 ms ticks, a tick at
                        // 5400 ms remaining shows "5秒".
                        countDownText.setText(millisUntilFinished / 1000 + "秒");
                    }
                }

                @Override
                public void onFinish() {
                    if (!Logger2.isLogLevelAboveDebug())
                        Logger2.debug(TAG, "[grabChestCountDownTime],finish::", new Object[0]);
                    if (countDownLayout != null) {
                        countDownLayout.setVisibility(View.GONE);
                    }
                    if (rootView != null) {
                        rootView.setVisibility(View.GONE);
                    }
                    // Besides hiding the view, the end of the countdown tells week-star clients
                    // the UI closed. It does this without removing the fragment.
                    ICoreManagerBase.notifyClients(IWeekStarClient.class, "weekStarUIclose", new Object[0]);
                }
            };
        }
        countDownTimer.start();
    }

    private View.OnClickListener grabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A missing LoginApi skips the login check, and the click proceeds as if logged in.
            if (CoreApiManager.getInstance().getApi(LoginApi.class) != null && !CoreApiManager.getInstance().getApi(LoginApi.class).isLogined()) {
                CoreApiManager.getInstance().getApi(BaseFragmentApi.class).showLoginDialogWithText(getActivity(), "请先登录");
                return;
            }
            // The anchor's own uid cannot grab their own chest, so the anchor gets a toast and
            // nothing else happens.
            if (LoginUtil.getUid() == anchorId) {
                Toast.makeText(getActivity(), "主播不能抢自己的周星段位宝箱哦！", Toast.LENGTH_LONG).show();
                return;
            }

            statProperty.putString("key1", chestId);
            statProperty.putString("key2", String.valueOf(danGrade));
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).sendEventStatistic(LoginUtil.getUid(), "51010", "0023", statProperty);

            // Only the first attempt sends the grab request and opens the web result fragment in
            // the container layout. Later clicks, after a result has set grabbed, stop here.
            if (!grabbed) {
                ICoreManagerBase.getCore(IWeekStarCore.class).grabRedPacket(chestId);

                if (webComponent == null) {
                    webComponent = new WeekStarGrabChestWebComponent();
                }
                Bundle args = new Bundle();
                args.putString("uri", "https://web.live.example/weekStar/box2.html");
                ViewUtils.replaceFragment(getActivity(), R.id.weekstar_grab_chest_container_layout__cengji,
                    getFragmentManager(), args, WeekStarGrabChestWebComponent.class, TAG);
            }
        }
    };

    @CoreEvent(coreClientClass = IPayClient.class)
    public void onWeekStarGrabChestResult(String key, Uint32 stat, Uint32 type, Uint32 ratio, Uint32 grade,
                                          List<Map<String, String>> info, Map<String, String> result, String consumeId) {
        // A non-zero stat means failure: a toast is shown and the popup stays open. Zero closes
        // it. Both paths set grabbed, so no retry is offered.
        if (stat.intValue() != 0) {
            grabbed = true;
            Toast.makeText(getActivity(), "不能抢了，服务器出小差了，请稍后再试！", Toast.LENGTH_SHORT).show();
        } else {
            grabbed = true;
            hideSelf();
        }
    }

    private void loadAnchorInfo() {
        // On a cache miss, the answer comes back later through the IUserClient event handled by
        // onRequestDetailUserInfo. On a hit, that handler is called directly with isFromCache
        // true.
        anchorInfo = ICoreManagerBase.getUserCore().getCachedUserInfo(anchorId);
        if (anchorInfo == null) {
            ICoreManagerBase.getUserCore().requestDetailUserInfo(anchorId, false);
        } else {
            onRequestDetailUserInfo(anchorId, anchorInfo, true, new CoreError(CoreError.Domain.User, 4002));
        }
    }

    @CoreEvent(coreClientClass = IUserClient.class)
    public void onRequestDetailUserInfo(long uid, UserInfo info, boolean isFromCache, CoreError response) {
        // Info is used only when the uid equals the channel's current top-mic id. For any other
        // anchorId, the popup stays blank and the countdown never starts.
        if (uid == ICoreManagerBase.getChannelLinkCore().getCurrentTopMicId() && info != null) {
            anchorInfo = info;
            //设置头像
            if (anchorInfo.iconUrl_100_100.equals("") && anchorInfo.iconIndex == 0) {
                FaceHelperFactory.loadFace(anchorInfo.iconUrl, anchorInfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, anchorIcon, ImageOptions.getDefaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
            } else {
                FaceHelperFactory.loadFace(anchorInfo.iconUrl_100_100, anchorInfo.iconIndex, FaceHelperFactory.FaceType.FriendFace, anchorIcon, ImageOptions.getDefaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
            }
            // The labels and countdown depend on a non-empty nick from the arguments. With a null
            // or empty nick, only the avatar is set.
            if (!TextUtils.isEmpty(anchorNick)) {
                if (anchorNick.length() > 9) {
                    // Nicks longer than 9 characters are cut, so a 12-character nick shows only
                    // its first 9.
                    anchorNick = anchorNick.substring(0, 9);
                }
                anchorNameText.setText(anchorNick);
                segmentText.setText("周星" + WeekStarSegmentUtil.getSegmentName(danGrade) + "段位宝箱");
                levelIcon.setImageResource(getChestDrawable(danGrade));

                // Posting to the handler starts the countdown on a later pass of the main loop,
                // not inside the event callback.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        startCountDown();
                    }
                });
            }
        }
    }

    private int getChestDrawable(int grade) {
        // Grades 1 to 5 each map to their own drawable. Any other grade, including the default 0,
        // falls back to one_chest, which grade 2 also uses.
        int rid = R.drawable.one_chest;

        if (grade == 1) {
            rid = R.drawable.five_chest;
        } else if (grade == 2) {
            rid = R.drawable.one_chest;
        } else if (grade == 3) {
            rid = R.drawable.three_chest;
        } else if (grade == 4) {
            rid = R.drawable.two_chest;
        } else if (grade == 5) {
            rid = R.drawable.four_chest;
        }

        return rid;
    }

    @Override
    public void onVisibilityChanged(boolean isVisibleToUser) {
        super.onVisibilityChanged(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops ticks and onFinish from touching a destroyed view. Nulling the timer
        // makes the next startCountDown build a fresh one.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        countDownTimer = null;
    }
}
