/*
 * Shows the result of a red packet grab as an overlay panel: the sender's avatar and name, the
 * amount this user got or why nothing was got, a colored total line and up to three grabbers.
 * onCreate and onHiddenChanged read the result and a chat-mode flag from the arguments,
 * onCreateView inflates the layout and binds the views through initViews, and refreshViews fills
 * them and also fills the PageStat that getPageStat returns. In portrait the panel is shifted up
 * by a static offset while the chat input is showing, and two chat emotion events move it up and
 * back. The close and vault buttons hand off to the RedPacketController singleton, and onDestroy
 * notifies red packet clients and removes this instance from the controller.
 */
package com.yy.mobile.ui.redpacket.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.CircleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.chatemotion.uicore.IChatEmotionClient;
import com.yy.mobile.ui.redpacket.ListenerProvider;
import com.yy.mobile.ui.redpacket.PageCategory;
import com.yy.mobile.ui.redpacket.PageStat;
import com.yy.mobile.ui.redpacket.RedPacketController;
import com.yy.mobile.ui.utils.DimensionUtil;
import com.yy.mobile.ui.utils.NumberFormatUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.StringUtils;
import com.yy.mobile.util.log.MLog;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.redpacket.IRedPacketClient;
import com.garvato.core.redpacket.GrabRedPacketInfo;

import java.util.List;

/**
 * Result panel shown after a red packet grab. It reads the parcelable "result" and the boolean "c"
 * from its arguments, and getPageStat() hands the page statistics to the controller.
 */
public class RedPacketResultListComponent extends Component implements View.OnClickListener,ListenerProvider {
    /**
     * Key that onClick passes to the controller's findComponent lookup when the close button is
     * tapped.
     */
    public static final String TAG = "RedPacketResultListComponent";

    /**
     * Inflated layout. It stays null when inflation failed, so onHiddenChanged and both chat-input
     * handlers check it before use.
     */
    protected View rootView;
    protected CircleImageView userIcon;
    protected TextView userNameView;
    protected TextView vaultView;
    protected RecycleImageView closeButton;
    protected TextView robMoneyView;
    protected TextView remainView;
    protected TextView bottomView;
    protected TextView bottomDiamondView;
    protected TextView bottomGoldView;
    protected TextView totalView;
    protected LinearLayout listLayout;

    /**
     * Grab result from the "result" argument. refreshViews does nothing while it is null, and the
     * view-filling part also needs its grabUser to be set.
     */
    GrabRedPacketInfo redPacketResult;
    /**
     * Read from the "c" argument; when true the page stats use PageCategory C, otherwise B.
     */
    boolean isChatMode;

    /**
     * Filled in place by refreshViews and returned as this same object by getPageStat, so a holder
     * of it sees later refreshes. Until a result is shown it holds the PageStat defaults.
     */
    PageStat statData = new PageStat();

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no arguments, both fields keep their defaults (null and false) and the inflated
        // views are left unfilled.
        Bundle bundle = getArguments();
        if (bundle != null) {
            redPacketResult = bundle.getParcelable("result");
            isChatMode = bundle.getBoolean("c");
            if(redPacketResult!=null) {
                // The message is built and logged only when the debug level is enabled.
                if (!MLog.isLogLevelAboveDebug()) {
                    MLog.debug(this, "->onCreate grabuser=" + redPacketResult.grabUser, new Object[0]);
                }
            }
        }
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            // Any inflation failure is logged and null is returned, so initViews is skipped and
            // rootView stays null.
            rootView = inflater.inflate(R.layout.redpacket_result_list_layout, container, false);
            // consume touches so they don't fall through to the views below
            rootView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        } catch (Throwable e) {
            MLog.error(this, e.getMessage(), new Object[0]);
            return null;
        }
        initViews(rootView);
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each time the panel becomes visible the arguments are read again and the views redrawn,
        // so the same instance shows whatever the arguments hold now.
        if(!hidden) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                redPacketResult = bundle.getParcelable("result");
                isChatMode = bundle.getBoolean("c");
                if(redPacketResult!=null) {
                    if (!MLog.isLogLevelAboveDebug()) {
                        MLog.debug(this, "->onHiddenChanged grabuser=" + redPacketResult.grabUser, new Object[0]);
                    }
                }
                // rootView is null when inflation failed, and then there are no views to refresh.
                if(rootView!=null){
                    refreshViews();
                }
            }
        }
    }

    private void initViews(View rootView) {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // offset that moves the panel up while the chat input is showing
            int disHeight = DensityUtil.getScreenHeight(getActivity())/2 - dpToPx(120);
            // Example: a 1920 px tall screen at 3 px per dp gives disHeight = 960 - 360 = 600, so
            // vaultOffsetY = -(1080 - 600) = -480 px. The field is static, so this value is shared
            // by every instance; in landscape nothing is computed and the earlier value (initially
            // -80) is kept.
            vaultOffsetY = - (dpToPx(360) - disHeight);
        }

        userIcon = (CircleImageView) rootView.findViewById(R.id.icon_user);
        userNameView = (TextView) rootView.findViewById(R.id.tv_user_name);
        vaultView = (TextView) rootView.findViewById(R.id.tv_vault);
        closeButton = (RecycleImageView) rootView.findViewById(R.id.icon_close);
        // Only the close and vault views are clickable, and onClick tells them apart by view id.
        closeButton.setOnClickListener(this);
        vaultView.setOnClickListener(this);
        robMoneyView = (TextView) rootView.findViewById(R.id.tv_rob_money);
        remainView = (TextView) rootView.findViewById(R.id.tv_remain);
        bottomView = (TextView) rootView.findViewById(R.id.tv_bottom);
        bottomGoldView = (TextView) rootView.findViewById(R.id.tv_bottom_gold);
        bottomDiamondView = (TextView) rootView.findViewById(R.id.tv_bottom_blud_diamond);
        totalView = (TextView) rootView.findViewById(R.id.tv_total);
        listLayout = (LinearLayout) rootView.findViewById(R.id.layout_list);
        refreshViews();
    }

    private void refreshViews() {
        // Applies the upward offset if the chat input is already open in portrait, but only from
        // the resting position, so a panel that was already moved is left as it is.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && RedPacketController.getInstance().isChatInputShowing() && rootView.getTranslationY() == 0){
            rootView.setTranslationY(vaultOffsetY);
        }

        if (redPacketResult != null) {
            if(redPacketResult.grabUser!=null) {
                // The vault link appears only for an anchor grabber, and only when the packet is
                // an anchor one or its moneyType is 2.
                vaultView.setVisibility(redPacketResult.grabUser.isAnchor && (redPacketResult.isAnchor || redPacketResult.moneyType == 2) ? View.VISIBLE : View.GONE);
                // Hidden by default; only the branch where the grabber is the owner can show it
                // again.
                remainView.setVisibility(View.INVISIBLE);
                // Branches are tried in this order: owner equals toUId, then anchor grabber on an
                // anchor packet, then grabber is the owner, else the general case. Each branch
                // sets the visibility of all three bottom views itself, because refreshViews can
                // run again on the same views.
                if (redPacketResult.owerUid > 0 && redPacketResult.owerUid == redPacketResult.toUId) {
                    bottomView.setVisibility(View.VISIBLE);
                    bottomGoldView.setVisibility(View.INVISIBLE);
                    bottomDiamondView.setVisibility(View.INVISIBLE);
                    if (redPacketResult.grabUser.money > 0) {
                        bottomView.setText(getString(R.string.red_packet_bag_info));
                    } else if (redPacketResult.grabUser.money <= 0) {
                        bottomView.setText("");
                    }
                } else if (redPacketResult.grabUser.isAnchor && redPacketResult.isAnchor) {
                    bottomView.setVisibility(View.INVISIBLE);
                    bottomGoldView.setVisibility(View.VISIBLE);
                    bottomDiamondView.setVisibility(View.VISIBLE);
                    // The diamond count is shown raw, while the gold count goes through
                    // NumberFormatUtil.formatCount.
                    bottomDiamondView.setText(getString(R.string.red_packet_diamond, String.valueOf(redPacketResult.diamond)));
                    bottomGoldView.setText(getString(R.string.red_packet_gold, NumberFormatUtil.formatCount(redPacketResult.gold)));
                } else if (redPacketResult.grabUser.uid > 0 && redPacketResult.grabUser.uid == redPacketResult.owerUid) {
                    bottomView.setVisibility(View.VISIBLE);
                    bottomGoldView.setVisibility(View.INVISIBLE);
                    bottomDiamondView.setVisibility(View.INVISIBLE);
                    bottomView.setText(getString(R.string.red_packet_bag_info2));
                    // For a packet that is not an anchor one, the text just set is cleared again,
                    // leaving the bottom line empty.
                    if (!redPacketResult.isAnchor) {
                        bottomView.setText("");
                    }
                    // The remaining amount is shown only when it is positive; otherwise it stays
                    // INVISIBLE from above.
                    if (redPacketResult.remain > 0) {
                        remainView.setVisibility(View.VISIBLE);
                        remainView.setText(getString(R.string.red_packet_remain, StringUtil.NUMBER_FORMAT.format(redPacketResult.remain)));
                    }

                } else {
                    bottomView.setVisibility(View.VISIBLE);
                    bottomGoldView.setVisibility(View.INVISIBLE);
                    bottomDiamondView.setVisibility(View.INVISIBLE);
                    if(redPacketResult.grabUser.money > 0) {
                        bottomView.setText(getString(R.string.red_packet_bag_info));
                    }else{
                        bottomView.setText("");
                    }
                }
                // Loads the sender's avatar, with a default anchor icon as the fallback.
                ImageLoader.loadImage(redPacketResult.owerIcon, userIcon , ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.search_anchor_icon);
                if (!StringUtil.isNullOrEmpty(redPacketResult.owerNick)) {
                    String name;
                    // Example: a 12-character nickname becomes its first 10 characters plus "..."
                    // before the fixed suffix is added, while names of 10 or fewer characters are
                    // kept whole. A null or empty nick leaves the earlier text in place.
                    if (redPacketResult.owerNick.length() > 10) {
                        name = redPacketResult.owerNick.substring(0, 10) + "...";
                    } else {
                        name = redPacketResult.owerNick;
                    }
                    userNameView.setText(name + "的红包");
                }
                // A positive amount is shown with the diamond icon on its left. Otherwise a
                // message replaces it and the icon is cleared, because the same view is reused on
                // later refreshes.
                if (redPacketResult.grabUser.money > 0) {
                    robMoneyView.setText(String.valueOf(redPacketResult.grabUser.money));
                    robMoneyView.setCompoundDrawablesWithIntrinsicBounds(ImageLoader.loadDrawable(R.drawable.icon_red_diamond,
                            ImageOptions.defaultOptions()), null, null, null);
                } else {
                    // Result code 5 picks a fixed message instead of the red_packet_over string.
                    if (redPacketResult.result == 5) {
                        robMoneyView.setText("本轮红包已结束");
                    } else {
                        robMoneyView.setText(getString(R.string.red_packet_over));
                    }
                    robMoneyView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                }
                StringBuilder total_string = new StringBuilder();
                total_string.append("红包金额共");
                // start and end mark the formatted total so it can be colored on its own: gray for
                // the prefix, yellow for the total and gray for the rest.
                int start = total_string.length();
                String total;
                // If formatting throws, the plain String.valueOf form is used instead.
                try {
                    total = StringUtil.NUMBER_FORMAT.format(redPacketResult.total);
                } catch (Exception e) {
                    total = String.valueOf(redPacketResult.total);
                }
                total_string.append(total);
                int end = total_string.length();
                // When grabnum equals sendnum the wording says the packet was fully taken;
                // otherwise it reports how many people came to grab.
                if (redPacketResult.grabnum == redPacketResult.sendnum) {
                    total_string.append("活动红钻,被 ");
                    total_string.append(redPacketResult.grabnum);
                    total_string.append("人抢完");
                } else {
                    total_string.append("活动红钻,有 ");
                    total_string.append(redPacketResult.grabnum);
                    total_string.append("人来抢");
                }
                int last = total_string.length();
                SpannableString spanable = new SpannableString(total_string.toString());
                spanable.setSpan(new ForegroundColorSpan(0xff666666), 0, start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanable.setSpan(new ForegroundColorSpan(0xffFAC200), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanable.setSpan(new ForegroundColorSpan(0xff666666), end, last, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                totalView.setText(spanable);
                // Cleared first because refreshViews can run again from onHiddenChanged, which
                // would otherwise stack the rows.
                listLayout.removeAllViews();
                if (redPacketResult.grabUserList != null) {
                    List<GrabRedPacketInfo.GrabUser> list = redPacketResult.grabUserList;
                    // Only the first three grabbers are shown. Example: 5 entries give rows 1 to
                    // 3, each with weight 1 so they share the height, while 2 entries give 2 rows
                    // without weight. size is taken from the full list, so exactly 3 entries also
                    // use weights.
                    if (redPacketResult.grabUserList.size() >= 3) {
                        list = redPacketResult.grabUserList.subList(0, 3);
                    }
                    int size = redPacketResult.grabUserList.size();
                    int i = 0;
                    for (GrabRedPacketInfo.GrabUser grabUser : list) {
                        // i is incremented before binding, so rows are numbered from 1.
                        i++;
                        View itemView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_red_packet_result_item, listLayout, false);
                        bindGrabUserItem(itemView, grabUser, i);
                        if (size < 3) {
                            listLayout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        } else {
                            listLayout.addView(itemView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                        }
                    }
                }
            }

            // Runs whenever a result exists, even if grabUser is null, so stats are set for any
            // shown result.
            statData.pageName = this.getClass().getCanonicalName();
            statData.shouldReport =  true;
            statData.redPacketId = redPacketResult.redPacketId;
            statData.category = isChatMode ? PageCategory.C : PageCategory.B;
        }
    }

    /**
     * Fills one row with its position, the avatar (default portrait as fallback), the nickname and
     * the grabbed amount as a plain number. A nickname longer than 8 characters is cut to 8 plus
     * "..." (a 9-character name shows 8 plus the dots), and a missing one shows as empty.
     */
    private void bindGrabUserItem(View itemView, GrabRedPacketInfo.GrabUser grabUser, int index) {
        TextView numView = itemView.findViewById(R.id.tv_num);
        RecycleImageView userIcon = itemView.findViewById(R.id.iv_user);
        TextView nick = itemView.findViewById(R.id.tv_nick);
        TextView goldView = itemView.findViewById(R.id.tv_diamond);

        numView.setText(String.valueOf(index));
        ImageLoader.loadImage(grabUser.icon, userIcon, ImageOptions.defaultOptions(), com.garvato.liveapi.R.drawable.default_portrait);
        if (!StringUtils.isEmpty(grabUser.nick)){
            if (grabUser.nick.length() > 8){
                nick.setText(grabUser.nick.substring(0, 8) + "...");
            } else {
                nick.setText(grabUser.nick);
            }
        } else {
            nick.setText("");
        }
        goldView.setText(String.valueOf(grabUser.money));
    }

    @Override
    public void onClick(View v) {
        // Close asks the controller to find this component by TAG with the true flag; the vault
        // view opens the vault popup in this fragment's child manager.
        if (v.getId() == R.id.icon_close) {
            RedPacketController.getInstance().findComponent(getActivity().getSupportFragmentManager(), TAG, true);
        } else if ( v.getId() == R.id.tv_vault) {
            RedPacketController.getInstance().showRedPacketVault(getChildFragmentManager());
        }
    }


    /**
     * Shared by all instances: it is -80 until initViews computes a portrait value, and every
     * later upward shift uses it.
     */
    private static int vaultOffsetY = -80;

    /**
     * When the chat emotion component closes, the panel slides back to its resting place, but only
     * in portrait, with a view, and while the panel is shown.
     */
    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onChatEmotionComponentDismiss() {
        if (!MLog.isLogLevelAboveDebug()) {
            MLog.debug(this, "[onChatEmotionComponentDismiss] close input@@", new Object[0]);
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && rootView != null && !isHidden()) {
            rootView.animate().translationY(0);
        }
    }

    @CoreEvent(coreClientClass = IChatEmotionClient.class)
    public void onShowChatInputBroadcast(boolean isShow){
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT && rootView != null && !isHidden()) {
            // Only showing the input moves the panel, and only from rest. isShow false does
            // nothing here; moving back is left to onChatEmotionComponentDismiss.
            if (isShow && rootView.getTranslationY() == 0) {
                rootView.animate().translationY(vaultOffsetY);
            }
        }
    }

    /**
     * Converts through DimensionUtil using the host activity, so the fragment must be attached.
     */
    private int dpToPx(int dp) {
        return DimensionUtil.dpToPx(getActivity(), dp);
    }

    @Override
    public PageStat getPageStat() {
        return statData;
    }

    @Override
    public void onDestroy() {
        // Notifies IRedPacketClient clients through the method name "receiveMsgRedPacketList" with
        // no arguments before teardown. After super.onDestroy it removes this instance from the
        // controller.
        ICoreManagerBase.notifyClients(IRedPacketClient.class, "receiveMsgRedPacketList", new Object[0]);
        super.onDestroy();
        RedPacketController.getInstance().removeComponentInstance(this);
    }
}
