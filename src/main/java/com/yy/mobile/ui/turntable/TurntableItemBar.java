/*
 * Turntable bottom bar that shows the user's balance, either red diamonds or lucky coupons
 * depending on the consumption type, next to a horizontal list of items whose counts live in the
 * shared TurnTableManager.entryInfo.gifts. Construction inflates the bar, wires the list and right
 * away requests the diamond balance and the turntable props; updateDiamondNum and updateItemInfo
 * take the resulting data and refresh the display. After a draw, applyAddedGifts folds fragment
 * items into whole rewards and records what was composed, and onLotteryDone re-queries and reports
 * that compose to the ComposeListener. Tapping an item shows a NoticeBoxController popup in
 * parentGroup, built on the first tap and re-attached on later ones.
 */
package com.yy.mobile.ui.turntable;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.turntable.core.IChannelTurntableCore;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo;
import com.yy.mobile.ui.turntable.info.TurnTableLotteryResult;
import com.yy.mobile.ui.turntable.listener.ComposeListener;
import com.yy.mobile.ui.turntable.popuptips.NoticeBoxController;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.horizontallist.AdapterView;
import com.yy.mobile.ui.widget.horizontallist.HListView;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.pay.IPayCore;

import java.util.List;
import java.util.Map;

public class TurntableItemBar extends RelativeLayout {

    private Context context;

    private ViewGroup itemBarView;  // ItemBar视图容器
    /**
     * Set only by the two-argument constructor; with the AttributeSet constructor it stays null,
     * while the item click handler adds and removes the popup through it.
     */
    private ViewGroup parentGroup;  // 弹窗父级容器

    private TextView numText;  // 钻石、幸运券 显示文本
    private Button rechargeBtn;  // 充值按钮
    private HListView giftList;  // 礼物列表
    private TurntableGiftAdapter giftAdapter; // 礼物列表适配器

    public NoticeBoxController popup;  // 礼物提示弹窗

    private Drawable diamondIcon;  // 钻石在Item上的显示图标
    private Drawable lotteryIcon;  // 幸运券在Item上的显示图标

    /**
     * 20 shows the diamond balance and the recharge button, 10 shows the coupon count; for any
     * other value neither setter changes the text.
     */
    private int consType;  // 消费类型

    /**
     * Set by applyAddedGifts together with the three counters below, and consumed and reset by
     * onLotteryDone.
     */
    private boolean hasFragmentReward = false;
    private int prevFragmentNum = 0;
    private int fragmentRewardNum = 0; // 本次碎片合成数量
    private int fragmentTarget = 0; // 碎片合成目标
    /**
     * Keeps the first updateItemInfo from marking every item to animate, since counts are not yet
     * known to have changed.
     */
    private boolean firstLoad = true;

    private View.OnClickListener clickListener;

    /**
     * 来源页面
     */
    public int fromPage;
    public long diamondNum = 0;  // 当前用户账户钻石数
    private TurnTableLotteryResult lotteryResult;  // 抽奖结果信息
    private ComposeListener composeListener;  // 碎片合成回调事件监听

    public int lotteryNum;  // 幸运券数量

    public TurntableItemBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();

    }

    public TurntableItemBar(Context context, ViewGroup parent) {
        super(context);
        this.context = context;
        parentGroup = parent;
        initViews();
    }

    /**
     * 设置来源页面
     *
     * @param fromPage
     */
    public void setFromPage(int fromPage) {
        this.fromPage = fromPage;

        if (popup != null) {
            // A non-zero source page switches the popup into its gift-sending mode, both here and
            // when the popup is first created.
            popup.setGiftSending(fromPage != 0);
        }
    }

    public void setClickCallBack(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * 设置消费类型
     *
     * @param type
     */
    public void setConsType(int type) {
        this.consType = type;

        if (rechargeBtn != null) {
            rechargeBtn.setVisibility(type == 20 ? VISIBLE : GONE);
        }

        refreshNum();
    }

    /**
     * 记录抽奖结果并计算碎片合成数量
     *
     * @param result
     */
    public void applyAddedGifts(TurnTableLotteryResult result) {
        this.lotteryResult = result;
        // Only type 2 items with an entry in added_gift_map are checked. With num 3, 4 added and
        // fragment_num 5, the total 7 gives 1 reward and leaves num 2; below the threshold num is
        // not updated here. When several items compose, only the last one's numbers are kept.
        for (int g = 0; g < TurnTableManager.entryInfo.gifts.size(); g++) {
            if (TurnTableManager.entryInfo.gifts.get(g).type == 2
                    && this.lotteryResult.added_gift_map.get(TurnTableManager.entryInfo.gifts.get(g).id) != null) {

                int count = this.lotteryResult.added_gift_map.get(TurnTableManager.entryInfo.gifts.get(g).id);

                if (count + TurnTableManager.entryInfo.gifts.get(g).num >= TurnTableManager.entryInfo.gifts.get(g).fragment_num) {
                    // 可以合成
                    int rewardNum = (count + TurnTableManager.entryInfo.gifts.get(g).num) / TurnTableManager.entryInfo.gifts.get(g).fragment_num;
                    TurnTableManager.entryInfo.gifts.get(g).num = (count + TurnTableManager.entryInfo.gifts.get(g).num) % TurnTableManager.entryInfo.gifts.get(g).fragment_num;
                    prevFragmentNum = count; // 本次增加的碎片数量
                    fragmentRewardNum = rewardNum;
                    hasFragmentReward = true;
                    fragmentTarget = TurnTableManager.entryInfo.gifts.get(g).fragment_target;
                }
            }
        }
    }

    /**
     * 抽奖结果返回事件
     */
    public void onLotteryDone() {
        queryDiamondBalance(); // 更新钻石数量
        requestChannelInfo(); // 更新转盘信息

        // The flag is reset before the callback so each compose is reported once, and it stays set
        // until a listener exists.
        if (composeListener != null && hasFragmentReward) {
            hasFragmentReward = false;
            composeListener.onComposeResult(prevFragmentNum,fragmentRewardNum,fragmentTarget);
        }
    }

    public void setComposeListener(ComposeListener composeListener) {
        this.composeListener = composeListener;
    }

    /**
     * 更新ItemBar数据
     * @param startTime
     * @param userRegInfoList
     */
    public void updateItemInfo(long startTime, Map<String, String> itemExYYInfo, List<Map<String, String>> userRegInfoList) {
        // item_info_v1 is a comma-separated list of id=num pairs such as "101=3,102=0". All
        // playAnim flags are cleared first, so only items whose count changed in this update
        // animate.
        if (itemExYYInfo != null) {
            String info = itemExYYInfo.get("item_info_v1");

            if (!StringUtil.isNullOrEmpty(info)) {
                String[] items = info.split(",");

                for (int g = 0; g < TurnTableManager.entryInfo.gifts.size(); g++) {
                    TurnTableManager.entryInfo.gifts.get(g).playAnim = false;
                }

                for (int g = 0; g < items.length; g++) {
                    String[] infoItem = items[g].split("=");
                    int id = StringUtil.safeParseInt(infoItem[0]);
                    int num = StringUtil.safeParseInt(infoItem[1]);

                    for (int m = 0; m < TurnTableManager.entryInfo.gifts.size(); m++) {
                        if (TurnTableManager.entryInfo.gifts.get(m).id == id) {
                            // 数量有变化时播放动画
                            if (TurnTableManager.entryInfo.gifts.get(m).num != num && !firstLoad) {
                                TurnTableManager.entryInfo.gifts.get(m).playAnim = true;
                            }
                            TurnTableManager.entryInfo.gifts.get(m).num = num;
                        }
                    }
                }
                if (giftAdapter != null) {
                    giftAdapter.setGifts(TurnTableManager.entryInfo.gifts);
                }
                firstLoad = false;
            }

            // Stored in the shared entry info because refreshNum reads the coupon count from there
            // when the type switches.
            TurnTableManager.entryInfo.coupon_qty = StringUtil.safeParseInt(itemExYYInfo.get("coupon_qty"));
            setLotteryNum(TurnTableManager.entryInfo.coupon_qty);
        }
    }

    public void updateDiamondNum(boolean updateGift, long num) {
        // The balance is stored and shown only when updateGift is true; otherwise the call is
        // ignored.
        if (updateGift) {
            diamondNum = num;
            setDiamodNum(diamondNum);
        }
    }

    public void setDiamodNum(long num) {
        // Only diamond mode shows the balance, but diamondNum is kept by updateDiamondNum so
        // refreshNum can show it when the type changes to 20.
        if (consType == 20) {
            String showNum = "";
            try {
                // If the shared formatter throws, the plain digits are shown instead.
                showNum = StringUtil.NUMBER_FORMAT.format(num);

            } catch (Exception ex) {
                showNum = String.valueOf(num);
            }

            // Loaded once; setCompoundDrawables draws nothing without bounds, so they are set to
            // the intrinsic size.
            if(diamondIcon == null){
                diamondIcon = ContextCompat.getDrawable(context, R.drawable.diamond_icon);
                diamondIcon.setBounds(0, 0, diamondIcon.getIntrinsicWidth(), diamondIcon.getIntrinsicHeight());
            }
            numText.setCompoundDrawables(diamondIcon,null,null,null);
            numText.setText(showNum);
        }
    }

    public void setLotteryNum(int num) {
        // The count is kept even outside coupon mode; the text changes only when consType is 10.
        lotteryNum = num;

        if (consType == 10) {
            if(lotteryIcon == null){
                lotteryIcon = ContextCompat.getDrawable(context, R.drawable.turntable_lottery_icon);
                lotteryIcon.setBounds(0, 0, lotteryIcon.getIntrinsicWidth(), lotteryIcon.getIntrinsicHeight());
            }
            numText.setCompoundDrawables(lotteryIcon,null,null,null);
            numText.setText(String.valueOf(num));
        }
    }

    public void initViews() {
        itemBarView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.turntable_itembar_layout, null);
        // The bar is 35 dp tall and pinned to the bottom of this layout.
        RelativeLayout.LayoutParams lp_layout = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 35));
        lp_layout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.addView(itemBarView, lp_layout);

        numText = (TextView) itemBarView.findViewById(R.id.diamond_num_txt);
        rechargeBtn = (Button) itemBarView.findViewById(R.id.diamond_recharge_btn);
        if (!Logger.isLogLevelAboveDebug()) {
            Logger.debug("hsj", "rechargebtn" + rechargeBtn);
        }

        giftAdapter = new TurntableGiftAdapter(context);
        giftList = new HListView(context);
        giftList.setDividerWidth(DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 5));
        // The 160 dp list is aligned to the right edge, 10 dp in, and fills from the right.
        giftList.setStackFromRight(true);
        giftList.setOverScrollMode(HListView.OVER_SCROLL_NEVER);
        giftList.setSelector(R.color.transparent);
        giftList.setAdapter(giftAdapter);
        giftList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (clickListener != null) {
                    clickListener.onClick(view);
                }

                TurnTableEntryInfo.GiftCfg giftCfg = giftAdapter.getGift(position);

                if (popup == null) {
                    popup = new NoticeBoxController(giftCfg);
                    popup.setGiftSending(fromPage != 0);
                    // The context must be an Activity, or this cast throws.
                    popup.attachActivity((Activity) context);
                    popup.createView(null, parentGroup);
                } else {
                    // Removing and re-adding the root view puts the popup last in parentGroup, so
                    // it draws above the other children.
                    parentGroup.removeView(popup.getRootView());
                    popup.setGiftCfg(giftCfg);
                    popup.attachActivity((Activity) context);
                    parentGroup.addView(popup.getRootView());
                }

                popup.show();
            }
        });

        RelativeLayout.LayoutParams lp_list = new RelativeLayout.LayoutParams(DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 160), DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 35));
        lp_list.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp_list.rightMargin = DensityUtil.dip2px(AppConfig.getInstance().getAppContext(), 10);
        itemBarView.addView(giftList, lp_list);

        // The adapter starts from the shared item list, which updateItemInfo later refreshes with
        // new counts.
        giftAdapter.setGifts(TurnTableManager.entryInfo.gifts);

        queryDiamondBalance();
        requestChannelInfo();
    }

    private void refreshNum(){
        if(consType == 20){
            setDiamodNum(diamondNum);
        }else{
            setLotteryNum(TurnTableManager.entryInfo.coupon_qty);
        }
    }

    public void queryDiamondBalance() {
        ICoreManagerBase.getCore(IPayCore.class).
                queryRedDiamondAmount(LoginUtil.getUid());
    }

    /**
     * 查询抽奖信息
     */
    private void requestChannelInfo(){
        // The turntable core may be absent, in which case no props request is made.
        if(ICoreManagerBase.getCore(IChannelTurntableCore.class) != null){
            ICoreManagerBase.getCore(IChannelTurntableCore.class).
                    queryTurnTableProps();
        }
    }

    public void release() {
        // Drops the context, listeners and popup and removes all child views.
        context = null;

        if (rechargeBtn != null) {
            rechargeBtn.setOnClickListener(null);
        }

        if (popup != null) {
            popup.destroy();
            popup = null;
        }

        rechargeBtn = null;

        composeListener = null;

        clickListener = null;

        this.removeAllViews();
    }

    public void setRechargeClickListener(View.OnClickListener rechargeOnClickListener) {
        // After release rechargeBtn is null, so this call then does nothing.
        if (rechargeBtn != null) {
            rechargeBtn.setOnClickListener(rechargeOnClickListener);
        }
    }
}
