/*
 * Shows a bottom-anchored recharge dialog that lets a logged-in user pick a Y-coin amount and a
 * pay type, start a payment through the pay core, and see the balance refresh. Creation goes
 * through newInstance or newWebInstance, whose arguments (or saved state) drive onCreate,
 * onCreateDialog and onCreateView. Payment results arrive as core events in onRecharge or
 * onWXPaySuccess and end in handlePayResult or the same success steps. The inner RechargeCallback
 * is handed to the item picker so that its choices write back into this dialog's amount and
 * pay-type state. Static fields such as priceRange, statProperty and itemDialogShowing are shared
 * by every instance.
 */
package com.yy.mobile.ui.shortcutRecharge;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.mobile.livecore.R;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.model.store.HostStore;
import com.yy.mobile.ui.basicchanneltemplate.component.PopupComponent;
import com.yy.mobile.ui.firstrecharge.FirstRechargeBanner;
import com.yy.mobile.ui.firstrecharge.core.IFirstRechargeClient;
import com.yy.mobile.ui.utils.dialog.DialogLinkManager;
import com.yy.mobile.util.NetworkUtil;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.BaseEnv;
import com.garvato.core.CoreEvent;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkCore;
import com.garvato.core.cavalier.CavalierInfo;
import com.garvato.core.cavalier.RechargeTaskInfo;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.pay.IPayClient;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.MoneyBalance;
import com.garvato.core.pay.PluginPayContext;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.ArrayList;

import org.json.JSONObject;

public class ShortCutRechargeController extends PopupComponent implements View.OnClickListener, IShortCutRechargeController {

    /**
     * Both placeholders take the same integer, so 50 renders as "50Y币（50元）", one Y coin per yuan.
     */
    public static final String RECHARGE_AMOUNT_FORMAT = "%dY币（%d元）";

    private TextView balanceText;
    private TextView balanceTipText;
    /**
     * Filled with the balance already formatted to two decimals by onQueryMoneyBalance.
     */
    private final String balanceFormat = "余额：%sY币";
    private TextView numberText;
    private TextView moneyTipsText;
    private TextView typeText;

    private CavalierInfo cavalierInfo;
    private RechargeTaskInfo rechargeTaskInfo;
    /**
     * Reset to false in onCreateView and set by either success path; onDismiss reads it to report
     * the web-type 5 and 6 abandon events only when no recharge succeeded.
     */
    private boolean rechargeSucceeded;

    private View moneyButton;
    private View typeButton;
    private Button confirmButton;
    private Toast toast;

    /**
     * Delayed balance queries are posted here; onDestroy clears its queue so none runs after the
     * dialog is gone.
     */
    private Handler handler = new UiHandler();

    /**
     * Static and shared by all instances; each factory method overwrites key1 with the current top
     * channel id before the dialog shows.
     */
    public static final Property statProperty = new Property();
    /**
     * Static flag shared across instances; onDismiss and onDestroy reset it to false.
     */
    public static boolean itemDialogShowing = false;

    /**
     * Charged instead of selectedAmount when the base environment reports a test environment.
     */
    public static float testAmount = 0.01f;

    /*支付方式选择*/
    private IPayCore payCore;
    /* 充值方式名称 */
    private static String[] PAY_TYPE_NAMES = new String[]{"支付宝支付", "银联支付", "微信支付"};

    /**
     * Passed to ShortCutRechargeItem to choose which list it shows, amounts or pay ways.
     */
    public static final int ITEM_TYPE_AMOUNT = 1;
    public static final int ITEM_TYPE_PAY_WAY = 2;

    /**
     * applyAmount caps selectedAmount at 2000 with a literal that matches this value.
     */
    public static final int MAX_AMOUNT = 2000;

    private WebView webView;

    /**
     * Two suggested amounts written by applyAmount and stepForAmount; being static, the last
     * instance to compute a price sets it for all.
     */
    public static int[] priceRange = new int[2];

    /**
     * saveRechargeAmountPref stores an index into this array when the chosen amount is one of
     * these values.
     */
    private static int[] AMOUNT_OPTIONS = new int[]{1, 10, 50, 100, 500};
    private int amountIndex = 0;
    /**
     * Index into PAY_TYPE_NAMES, kept in the range 0 to 2; 2 is the WeChat entry.
     */
    public int rechargeWay = 2; // 默认使用微信支付
    private int payAmount = 0;
    /**
     * The amount actually charged, in yuan; survives recreation through the autoPrice key in the
     * saved state.
     */
    private int selectedAmount = 0;

    private String returnUri = "";

    private DialogLinkManager dialogLinkManager;
    /**
     * Blocks a second confirm while an order is being generated; cleared when the progress dialog
     * is dismissed or a pay result arrives.
     */
    private boolean payInProgress = false;
    /**
     * When true, a successful recharge stops after the balance refresh and leaves the dialog open.
     */
    private boolean skipSuccessDismiss;
    /**
     * Starts true so the first onResume queries the balance; the union/web pay path sets it again
     * so the balance refreshes on return.
     */
    private boolean needBalanceQuery = true;
    private IWXAPI wxPayApi = null;

    /**
     * Read from arguments or saved state; decides in onCreateDialog whether the window behind is
     * dimmed.
     */
    private boolean hasDimBehind = false;
    private boolean showByWeb = false;
    //网页传入的类型；4:兑换红钻活动页跳转
    private int webType = -1;

    private boolean verboseLogEnabled = true;
    private boolean debugLogEnabled = true;


    private FirstRechargeBanner firstRechargeHelper;


    /**
     * Builds the in-channel variant; it never sets showByWeb, so webType stays -1 and the plain
     * recharge calls are used.
     */
    public static ShortCutRechargeController newInstance(boolean isLandscape) {
        ShortCutRechargeController controller = new ShortCutRechargeController();
        Bundle args = new Bundle();
        args.putBoolean("isLandscape", isLandscape);
        controller.setArguments(args);

        statProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
        return controller;
    }

    /**
     * Builds the web-launched variant with dimming on; webType selects the in-channel pay calls
     * and statistics for types 5 and 6 and the refresh notice for type 4.
     */
    public static ShortCutRechargeController newWebInstance(boolean showByWeb, int webType) {
        ShortCutRechargeController controller = new ShortCutRechargeController();
        Bundle args = new Bundle();
        args.putBoolean("showByWeb", showByWeb);
        args.putInt("current_web_type", webType);
        args.putBoolean("hasDimBehind", true);
        controller.setArguments(args);

        statProperty.putString("key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getCurrentChannelInfo().topSid));
        return controller;
    }

    /**
     * Prefers saved state over arguments so a recreated dialog keeps its amount and web settings;
     * on a fresh start selectedAmount stays 0 until a price is applied.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            selectedAmount = savedInstanceState.getInt("autoPrice");
            showByWeb = savedInstanceState.getBoolean("showByWeb", false);
            // webType is restored only when showByWeb is set; otherwise it keeps its default of
            // -1.
            if (showByWeb) webType = savedInstanceState.getInt("current_web_type", -1);
            hasDimBehind = savedInstanceState.getBoolean("hasDimBehind");
        } else {
            Bundle args = getArguments();
            if (args != null) {
                showByWeb = args.getBoolean("showByWeb", false);
                if (showByWeb) webType = args.getInt("current_web_type", -1);
                hasDimBehind = args.getBoolean("hasDimBehind");
            }
        }
        logVerbose(LOG_TAG, "qjx onCreate =================");
        // A full-screen, no-title theme that onCreateDialog then narrows to a bottom, full-width
        // window.
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        logVerbose(LOG_TAG, "qjx onSaveInstanceState");
        // Writes the same four keys onCreate reads back, so the two must change together.
        if (outState != null) {
            outState.putInt("autoPrice", selectedAmount);
            outState.putBoolean("showByWeb", showByWeb);
            outState.putInt("current_web_type", webType);
            outState.putBoolean("hasDimBehind", hasDimBehind);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Anchors the dialog to the bottom at full width and wrap-content height; touching outside
        // cancels it, which ends in onDismiss.
        dialog.setCanceledOnTouchOutside(true);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setWindowAnimations(R.style.slide_dialog_animation);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // With dimming, 0.55 darkens the content behind the sheet; without it the dim flag is
        // cleared so the host stays fully visible.
        if (hasDimBehind) {
            logVerbose(LOG_TAG, "[qjx hasDimBehind=true]");
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.dimAmount = 0.55f;
            dialog.getWindow().setAttributes(lp);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            logVerbose(LOG_TAG, "[qjx hasDimBehind=false]");
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }

        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        logVerbose(LOG_TAG, "qjx shortCutRechargeController onCreateView!");
        View view = null;
        // Any inflation failure is logged and a null view is returned, so none of the view setup
        // below runs.
        try {
            view = inflater.inflate(R.layout.dialog_shortcut_recharge, container);
        } catch (Throwable e) {
            Logger2.error(LOG_TAG, e.getMessage());
            return null;
        }
        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51602", "0001", statProperty);
        // A stored pay type outside 0 to 2 is reset to 2 both in memory and in preferences, so
        // PAY_TYPE_NAMES[rechargeWay] below cannot go out of bounds.
        rechargeWay = PrefUtil.instance().getInt("pref_recharge_way", 2);
        if (rechargeWay >= PAY_TYPE_NAMES.length || rechargeWay < 0) {
            rechargeWay = 2;
            PrefUtil.instance().putInt("pref_recharge_way", 2);
        }
        payCore = ICoreManagerBase.getCore(IPayCore.class);
        // The WeChat API object is created and registered here because confirmRecharge checks
        // install state with it and handlePayResult sends the pay request through it.
        wxPayApi = WXAPIFactory.createWXAPI(getContext().getApplicationContext(), HostStore.INSTANCE.getState().getWechatAppId(), false);
        wxPayApi.registerApp(HostStore.INSTANCE.getState().getWechatAppId());
        balanceText = (TextView) view.findViewById(R.id.balance_tv);
        balanceTipText = (TextView) view.findViewById(R.id.balance_rechargeActivity_tip);
        moneyTipsText = (TextView) view.findViewById(R.id.money_tips_tv);
        // Web type 4 replaces the tips text with a note that the red-diamond exchange balance is
        // too low and a recharge is needed.
        if (webType == 4) {
            setMoneyTips("兑换红钻余额不足，请先充值");
        }
        moneyButton = view.findViewById(R.id.recharge_moeny_btn);
        typeButton = view.findViewById(R.id.recharge_type_btn);
        confirmButton = (Button) view.findViewById(R.id.btn_confirm_recharge);
        confirmButton.setOnClickListener(this);
        typeButton.setOnClickListener(this);
        moneyButton.setOnClickListener(this);
        numberText = (TextView) view.findViewById(R.id.recharge_number_tv);
        typeText = (TextView) view.findViewById(R.id.recharge_type_tv);
        typeText.setText(PAY_TYPE_NAMES[rechargeWay]);
        // For web types 5 and 6 the amount is fixed: the money button is disabled and, below, the
        // amount row gets no arrow icon.
        if (webType == 5 || webType == 6) {
            moneyButton.setEnabled(false);
            if (webType == 6) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0021");
            } else {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0037");
            }
        }
        // Bounds must be set before setCompoundDrawables, which, unlike the intrinsic-bounds
        // variant, draws with the drawable's current bounds.
        Drawable drawable = getActivity().getResources().getDrawable(R.drawable.up_arrow_shortcut);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            int padding = (int) DensityUtil.dipToPx(10f, getActivity());// 单位 dp
            typeText.setCompoundDrawablePadding(padding);
            typeText.setCompoundDrawables(null, null, drawable, null);
            if (webType != 5 && webType != 6) {
                numberText.setCompoundDrawablePadding(padding);
                numberText.setCompoundDrawables(null, null, drawable, null);
            }
        }
        // Shows the amount restored from saved state, or 0 on a fresh start until a price is
        // applied.
        numberText.setText(String.format(RECHARGE_AMOUNT_FORMAT, selectedAmount, selectedAmount));
        if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null){
            returnUri = CoreApiManager.getInstance().getApi(NavigationUtilApi.class).shortcutRechargeReturnUri(ShortCutRechargeController.class);
        }
        // Posts a balance query 300 ms later; on first show onResume posts another because
        // needBalanceQuery starts true.
        queryBalance();
        // Attaches the first-recharge banner to the dialog's root view; onDismiss detaches it.
        firstRechargeHelper = new FirstRechargeBanner();
        firstRechargeHelper.attach(getActivity(), (ViewGroup) view.findViewById(R.id.shortcut_rootview), 1);
        firstRechargeHelper.playNewEffectIfNeeded();
        rechargeSucceeded = false;
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        logVerbose(LOG_TAG, "qjx onResume");
        // Queries only when flagged, then clears the flag so ordinary resumes do not requery.
        if (needBalanceQuery) {
            queryBalanceDelayed(300);
            needBalanceQuery = false;
        }
        // Re-reads the stored pay type, resetting an out-of-range value to 2, and shows its name
        // if it differs from rechargeWay; rechargeWay itself is not changed here.
        if (typeText != null) {
            int cur = PrefUtil.instance().getInt("pref_recharge_way", 2);
            if (cur >= PAY_TYPE_NAMES.length || cur < 0) {
                cur = 2;
                PrefUtil.instance().putInt("pref_recharge_way", 2);
            }
            if (cur != rechargeWay) {
                typeText.setText(PAY_TYPE_NAMES[cur]);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        logVerbose(LOG_TAG, "qjx onPause");
    }

    /**
     * Detaches the banner and notifies first-recharge clients, then removes this fragment with
     * commitAllowingStateLoss so dismissal after state saving does not throw; any failure is only
     * logged.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if (firstRechargeHelper != null) {
            firstRechargeHelper.detach();
            firstRechargeHelper = null;
        }
        super.onDismiss(dialog);
        logVerbose(LOG_TAG, "qjx onDismiss!");
        ICoreManagerBase.notifyClients(IFirstRechargeClient.class, "hideFirstReChargeRedHot");
        try {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        } catch (Throwable e) {
            Log.e("ShortCutRechargeCtrller", "Empty Catch on onDismiss", e);
        }
        itemDialogShowing = false;
        // Abandon statistics: a dismissal without a successful recharge reports one event for web
        // type 6 and another for web type 5.
        if (!rechargeSucceeded) {
            if (webType == 6) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0022");
            } else if (webType == 5) {
                ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0038");
            }
        }
    }

    /**
     * Clears pending handler work so no delayed balance query touches this instance after
     * destruction, then drops the callback and web view references and reports the destroy event.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        logVerbose(LOG_TAG, "qjx onDestroy!");
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        itemDialogShowing = false;
        if (callback != null) {
            callback = null;
        }
        reportStat("0004");
        if (webView != null) {
            webView = null;
        }
        showByWeb = false;
    }

    /**
     * Same as queryBalanceDelayed(300).
     */
    private void queryBalance() {
        queryBalanceDelayed(300);
    }

    /**
     * The runnable checks login when it runs, not when it is posted, so a user who logs out during
     * the delay is skipped.
     */
    private void queryBalanceDelayed(long delay) {
        logVerbose(LOG_TAG, "qjx queryBalanceDelay " + delay);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isLoggedIn()) {
                    logDebug(LOG_TAG, "qjx queryBalance " + LoginUtil.getUid());
                    if (payCore != null) {
                        // Sends a one-element list holding 10 along with the uid; the reply
                        // arrives in onQueryMoneyBalance.
                        ArrayList<Integer> list = new ArrayList<>();
                        list.add(10);
                        payCore.queryMoneyBalance(LoginUtil.getUid(), list);
                    }
                } else {
                    logDebug(LOG_TAG, "qjx skip queryBalance, is not login state");
                }
            }
        }, delay);
    }

    /**
     * Core event carrying the balance reply; only code 0 with a non-null balance updates the text,
     * and any other reply leaves the old value shown.
     */
    @CoreEvent(coreClientClass = IPayClient.class)
    public void onQueryMoneyBalance(int code, MoneyBalance moneyBalance) {
        logDebug(LOG_TAG, "qjx onQueryMoneyBalance onBalance code: " + code);
        if (code == 0 && moneyBalance != null) {
            // The amount is divided by 100 and printed to two decimals, so 12345 shows as 123.45.
            String balance = String.format("%.02f", moneyBalance.amount / 100.0f);
            logDebug(LOG_TAG, "qjx onQueryMoneyBalance balance:" + moneyBalance.amount);
            balanceText.setText(String.format(balanceFormat, balance));
        }
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    /**
     * Both the money and pay-type buttons open the same item picker with a different item type and
     * share the static ShortCutRechargeItem.isShowing guard, so only one picker opens at a time.
     */
    @Override
    public void onClick(View v) {
        if (v == moneyButton || v == typeButton) {
            ShortCutRechargeItem sc =
                    ShortCutRechargeItem.newInstance(
                            false, moneyButton == v ? ITEM_TYPE_AMOUNT : ITEM_TYPE_PAY_WAY,
                            rechargeWay);
            if (!ShortCutRechargeItem.isShowing) {
                ShortCutRechargeItem.isShowing = true;
                // Hands over RechargeCallback so the picker's choice updates this dialog's amount
                // or pay type.
                sc.setListener(callback);
                sc.show(getFragmentManager(), "ShortCuntRechargeItem");
            }
        } else if (v == confirmButton) {
            // For web types 5 and 6, first-recharge clients are also told to close their dialog
            // after the confirm attempt.
            confirmRecharge();
            if (webType == 5 || webType == 6) {
                ICoreManagerBase.notifyClients(IFirstRechargeClient.class, "closeFirstReChargeDialog");
            }
        }
    }

    /**
     * Returns the two pay-type names other than the given index; an index outside 0 to 2 yields an
     * array of two nulls.
     */
    public static String[] getOtherPayTypes(int currentType) {
        String payTypes[] = new String[2];
        if (currentType == 0) {
            payTypes[0] = PAY_TYPE_NAMES[1];
            payTypes[1] = PAY_TYPE_NAMES[2];
        } else if (currentType == 1) {
            payTypes[0] = PAY_TYPE_NAMES[0];
            payTypes[1] = PAY_TYPE_NAMES[2];
        } else if (currentType == 2) {
            payTypes[0] = PAY_TYPE_NAMES[0];
            payTypes[1] = PAY_TYPE_NAMES[1];
        }
        return payTypes;
    }

    /**
     * Maps a displayed name back to its index; any unmatched name falls back to 2, and a null name
     * throws NullPointerException.
     */
    public int payTypeOf(String typeName) {
        if (typeName.equals(PAY_TYPE_NAMES[0])) {
            return 0;
        } else if (typeName.equals(PAY_TYPE_NAMES[1])) {
            return 1;
        } else if (typeName.equals(PAY_TYPE_NAMES[2])) {
            return 2;
        }
        return 2; // 默认微信支付
    }

    /**
     * Gift prices are in hundredths of a yuan: a price of 1000 with count 3 totals 3000, giving
     * 30.0 + 0.4 = 30.4, which rint rounds to 30; a total of 3050 gives 30.9, which rounds to 31.
     */
    public void updateGiftPrice(int type, int giftCount) {
        int giftPrice = GiftConfigParser.getInstance().getGiftPrice(type);
        int totalPrice = giftPrice * giftCount;
        logVerbose(LOG_TAG, "qjx price=" + giftPrice + "| countPrice=" + totalPrice
                + "|type=" + type + "|giftNumber=" + giftCount);
        // Adding 0.4 before rint rounds up most fractional yuan, e.g. 30.9 becomes 31, while small
        // fractions near 0 round down.
        payAmount = (int) Math.rint((float) (totalPrice / 100.0f + 0.4));

        applyAmount(payAmount);
    }

    /**
     * Same rounding as updateGiftPrice for a price already in yuan: 9.2 becomes rint(9.6) = 10 and
     * 9.05 becomes rint(9.45) = 9.
     */
    public void updatePrice(double price) {
        payAmount = (int) Math.rint(price + 0.4);
        applyAmount(payAmount);
    }

    /**
     * Safe to call before the view exists; the text is set only once the tips view is bound.
     */
    public void setMoneyTips(String tips) {
        if (moneyTipsText != null) {
            moneyTipsText.setText(tips);
        }
    }

    /**
     * 根据价格计算充值金额：不超过100时取对应档位，否则向上取整到100的倍数（最多2000），并更新priceRange
     */
    private void applyAmount(int price) {
        // At or below 100, the amount becomes the step from stepForAmount, e.g. 37 gives 50 with
        // priceRange {100, 200}.
        if (price <= 100) {
            selectedAmount = stepForAmount(price);
        } else {
            // Above 100, a remainder rounds up to the next hundred: 250 gives remain 50 and base
            // 2, so 300, and priceRange becomes {400, 500}.
            final int remain = price % 100;
            final int base = price / 100;
            if (remain > 0) {
                selectedAmount = 100 * (base + 1);
            } else {
                selectedAmount = price;
            }

            // At 1900, priceRange becomes {2000, 1800}; above 1900, e.g. 2200 from a price of
            // 2150, it is fixed at {1800, 1900}.
            if (selectedAmount <= 1800) {
                priceRange[0] = selectedAmount + 100;
                priceRange[1] = selectedAmount + 200;
            } else if (selectedAmount <= 1900) {
                priceRange[0] = selectedAmount + 100;
                priceRange[1] = selectedAmount - 100;
            } else {
                priceRange[0] = 1800;
                priceRange[1] = 1900;
            }
            // The cap is applied after priceRange is set, so a price of 2150 stores 2000 while the
            // range was chosen from 2200.
            if (selectedAmount > 2000) {
                selectedAmount = 2000;
            }
        }
    }

    /**
     * 判断金额是否为预设金额，是则记录其索引
     */
    private boolean selectPresetAmount(int amount) {
        // Leaves amountIndex unchanged when no preset matches, and returns on the first match.
        boolean found = false;
        for (int i = 0; i < AMOUNT_OPTIONS.length; i++) {
            if (amount == AMOUNT_OPTIONS[i]) {
                amountIndex = i;
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Maps a price of 100 or less to the next step among 1, 5, 10, 50 and 100, and sets priceRange
     * to the two steps above it; a zero or negative price gives step 1 with range {5, 10}.
     */
    private int stepForAmount(int price) {
        int step = 1;
        if (price <= 1) {
            priceRange[0] = 5;
            priceRange[1] = 10;
        } else if (price <= 5) {
            priceRange[0] = 10;
            priceRange[1] = 50;
            step = 5;
        } else if (price <= 10) {
            priceRange[0] = 50;
            priceRange[1] = 100;
            step = 10;
        } else if (price <= 50) {
            priceRange[0] = 100;
            priceRange[1] = 200;
            step = 50;
        } else if (price <= 100) {
            priceRange[0] = 200;
            priceRange[1] = 300;
            step = 100;
        }

        return step;
    }

    private void confirmRecharge() {
        // While an order is being generated, repeated taps are ignored.
        if (payInProgress) {
            return;
        }
        reportStat("0005");
        // The pay type is taken from the displayed name rather than rechargeWay, so what the user
        // sees decides the channel.
        int payType = payTypeOf(typeText.getText().toString());
        // WeChat without the app installed only shows a toast; no order is created and
        // payInProgress stays false.
        if (payType == 2 && !wxPayApi.isWXAppInstalled()) {
            showToast("手机未安装微信");
        } else {
            long uid = LoginUtil.getUid();
            // The amount goes out as a double in yuan, and the product text prints it to two
            // decimals, e.g. "50.00 Y币".
            double rechargeAmount = selectedAmount;
            if (BaseEnv.getInstance().isTestEnv()) {
                rechargeAmount = testAmount;
            }
            String productDescription = String.format("%.2f Y币", rechargeAmount);
            logDebug(LOG_TAG, "qjx confirmRecharge uid:" + uid + ", payType:" + payType + ", mProductName:" + productDescription
                    + ", mRechargeAmount:" + rechargeAmount);
            // Channel ids stay 0 when there is no current channel; only the in-channel calls for
            // web types 5 and 6 send them.
            long top = 0;
            long sub = 0;
            if (CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo() != null) {
                top = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().topSid;
                sub = CoreFactory.getCore(IChannelLinkCore.class).getCurrentChannelInfo().subSid;
            }
            // For each type, web types 5 and 6 cast the pay core to PluginPayContext and call its
            // in-channel variant with a final flag of 0 or 1 plus the channel ids; any other web
            // type uses the plain IPayCore call.
            switch (payType) {
                case 0:
                    if (webType == 5) {
                        ((PluginPayContext) payCore).rechargeByAliInChannel(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan", getActivity(), 0, top, sub);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0035");
                    } else if (webType == 6) {
                        ((PluginPayContext) payCore).rechargeByAliInChannel(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan", getActivity(), 1, top, sub);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0024");
                    } else {
                        payCore.rechargeByAli(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan", getActivity());
                    }
                    break;
                case 1:
                    if (webType == 5) {
                        ((PluginPayContext) payCore).rechargeByUnionInChannel(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan", 0, top, sub);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0039");
                    } else if (webType == 6) {
                        ((PluginPayContext) payCore).rechargeByUnionInChannel(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan", 1, top, sub);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0040");
                    } else {
                        payCore.rechargeByUnion(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan");
                    }
                    break;
                case 2:
                    if (webType == 5) {
                        ((PluginPayContext) payCore).rechargeByWeixinInChannel(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan", getActivity(), 0, top, sub);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0036");
                    } else if (webType == 6) {
                        ((PluginPayContext) payCore).rechargeByWeixinInChannel(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan", getActivity(), 1, top, sub);
                        ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(), "51712", "0023");
                    } else {
                        payCore.rechargeByWeixin(productDescription, rechargeAmount, IPayCore.PayUnit.CNY,
                                returnUri, uid, "kuainan", getActivity());
                    }
                    break;
                default:
                    return;
            }

            // The progress dialog cannot be cancelled; its dismiss listener clears payInProgress,
            // and handlePayResult dismisses it when a result arrives.
            getDialogLinkManager().showProgressDialog("正在生成支付订单，请稍候", false, false, new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    payInProgress = false;
                }
            });
            // Reached only after one of the three pay calls; the default branch returns earlier
            // without showing progress.
            payInProgress = true;
        }
    }

    /**
     * 支付请求的回调
     */
    @CoreEvent(coreClientClass = IPayClient.class)
    public void onRecharge(IPayCore.PayType payType, int code, String orderId, String payUrl, String statusMsg) {
        logDebug(LOG_TAG, "qjx onRecharge payType:" + payType + ", code: " + code + ", orderId: " + orderId
                + ", payUrl: " + payUrl + ", statusMsg: " + statusMsg);
        // All pay-type results share one handler; the payType carried by the event is only logged.
        handlePayResult(code, orderId, payUrl, statusMsg);
    }

    /**
     * Code -2 starts the client-side payment, -1 is logged as a failure, -3 checks the network,
     * and 1 is success; any other code only closes the progress dialog.
     */
    private void handlePayResult(int code, String orderId, String payUrl, String statusMsg) {
        getDialogLinkManager().dismissDialog();
        payInProgress = false;
        // Again read from the displayed name, so changing the pay type while an order is pending
        // changes how the result is handled.
        int payType = payTypeOf(typeText.getText().toString());
        if (code == -2) {
            if (payType == 2) {
                try {
                    // For WeChat, payUrl carries a JSON object; when it has no retcode field its
                    // fields fill a PayReq sent through the WeChat API, and any parse or
                    // missing-field error is only logged.
                    final JSONObject payObject = new JSONObject(payUrl);
                    if (payObject != null && !payObject.has("retcode")) {
                        PayReq payParam = new PayReq();
                        payParam.appId = payObject.getString("appid");
                        payParam.partnerId = payObject.getString("partnerid");
                        payParam.prepayId = payObject.getString("prepayid");
                        payParam.nonceStr = payObject.getString("noncestr");
                        payParam.timeStamp = payObject.getString("timestamp");
                        payParam.packageValue = payObject.getString("package");
                        payParam.sign = payObject.getString("sign");
                        payParam.extData = "app data";
                        wxPayApi.sendReq(payParam);
                        logDebug(LOG_TAG, "qjx winxinPay start success");
                    }
                } catch (Exception e) {
                    logDebug(LOG_TAG, "qjx winxinPay start error");
                }
            } else if (payType == 0) {
                logDebug(LOG_TAG, "qjx aliappPay start success");
            } else {
                // For the remaining types the order id and pay URL open a web pay activity, and
                // needBalanceQuery makes the next onResume refresh the balance.
                if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).shortcutRechargeYYPayWebviewActivity(getActivity(), orderId, payUrl);
                }
                needBalanceQuery = true;
                logDebug(LOG_TAG, "qjx union pay start success");
            }
        } else if (code == -1) {
            // 支付失败
            logDebug(LOG_TAG, "qjx code:" + code + " statusMsg:" + statusMsg);
        } else if (code == -3) {
            // 网络错误
            checkNetwork();
        } else if (code == 1) {
            // Marks success for onDismiss, stores the chosen amount, reports the success event and
            // refreshes the balance before deciding whether to close.
            rechargeSucceeded = true;
            logDebug(LOG_TAG, "qjx 充值成功!" + payType);
            saveRechargeAmountPref();
            reportStat("0002");
            queryBalanceDelayed(300);
            if (skipSuccessDismiss) {
                return;
            }
            // Only a web-launched dialog of type 4 asks its page to refresh after a recharge.
            if (showByWeb && webType == 4) {
                ICoreManagerBase.notifyClients(IShortCutPayClient.class, "refreshWebByShortCutPay");
            }
            showToast("充值成功");
            // dismissAllowingStateLoss lets the dialog close even when the result arrives after
            // state has been saved.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Created lazily from the current activity on first use and reused for both showing and
     * dismissing the progress dialog.
     */
    private DialogLinkManager getDialogLinkManager() {
        if (dialogLinkManager == null) {
            dialogLinkManager = new DialogLinkManager(getActivity());
        }
        return dialogLinkManager;
    }

    /**
     * Success path for WeChat, matching the code 1 branch of handlePayResult apart from the order
     * of the preference save and the statistic report.
     */
    @CoreEvent(coreClientClass = IShortCutPayClient.class)
    public void onWXPaySuccess(int code) {
        logVerbose(LOG_TAG, "qjx onWXPaySuccess code=%d", code);
        rechargeSucceeded = true;
        reportStat("0002");
        saveRechargeAmountPref();
        queryBalanceDelayed(300);
        if (skipSuccessDismiss) {
            return;
        }
        if (showByWeb && webType == 4) {
            ICoreManagerBase.notifyClients(IShortCutPayClient.class, "refreshWebByShortCutPay");
        }
        showToast("充值成功");
        dismissAllowingStateLoss();
    }


    public boolean isLoggedIn() {
        return LoginUtil.isLoggedIn();
    }

    public boolean isNetworkAvailable() {
        return NetworkUtil.isNetworkAvailable(getContext());
    }

    /**
     * Returns the connectivity state and, when offline with a context, shows the no-network toast.
     */
    public boolean checkNetwork() {
        boolean result = isNetworkAvailable();
        if (!result && getContext() != null) {
            showToastRes(R.string.str_network_not_capable, Toast.LENGTH_SHORT);
        }
        return result;
    }

    public void showToastRes(int text) {
        showToastRes(text, Toast.LENGTH_SHORT);
    }

    /**
     * A single Toast is reused, so a new message replaces the visible one; the duration applies
     * only when the toast is first created, and nothing shows without a context.
     */
    public void showToastRes(int text, int duration) {
        if (toast == null) {
            if (getContext() != null) {
                toast = Toast.makeText(getContext(), text, duration);
            }
        } else {
            toast.setText(text);
        }
        if (toast != null) toast.show();
    }

    public void showToast(String text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    /**
     * Same reuse rule as showToastRes, with a plain string instead of a resource id.
     */
    public void showToast(String text, int duration) {
        if (toast == null) {
            if (getContext() != null) {
                toast = Toast.makeText(getContext(), text, duration);
            }
        } else {
            toast.setText(text);
        }
        if (toast != null) toast.show();
    }

    private static final String LOG_TAG = "ShortCutRechargeControl";

    /**
     * Static so it can run without an instance; each known type reports one event, and any unknown
     * type is ignored.
     */
    public static void reportStat(String type) {
        if (type.equals("0002")) { // 充值成功
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51602", "0002", statProperty);
        } else if (type.equals("0003")) { // 点击充值中心
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51602", "0003", statProperty);
        } else if (type.equals("0004")) { // 弹窗销毁
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51602", "0004", statProperty);
        } else if (type.equals("0005")) { // 点击支付
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEventWithProperty(LoginUtil.getUid(), "51602", "0005", statProperty);
        }  else if (type.equals("0006")) {
            (CoreFactory.
                    getCore(IHiidoStatisticCore.class)).reportEvent(LoginUtil.getUid(), "51601", "0006");
        }
    }

    /**
     * A preset amount is stored as its index with the custom flag false, e.g. 50 stores index 2;
     * any other amount, e.g. 300, is stored as the raw value with the flag true.
     */
    private void saveRechargeAmountPref() {
        if (!selectPresetAmount(selectedAmount)) {
            PrefUtil.instance().putBoolean("pref_recharge_amount_custom", true);
            PrefUtil.instance().putInt("pref_recharge_amount", selectedAmount);
        } else {
            PrefUtil.instance().putBoolean("pref_recharge_amount_custom", false);
            PrefUtil.instance().putInt("pref_recharge_amount", amountIndex);
        }
    }

    /**
     * Verbose logs need both the instance switch and a Logger2 level that is not above verbose.
     */
    private void logVerbose(Object tag, String log, Object... args) {
        if (verboseLogEnabled && !Logger2.isLogLevelAboveVerbose()) {
            Logger2.verbose(tag, log, args);
        }
    }

    private void logDebug(Object tag, String log, Object... args) {
        if (debugLogEnabled) {
            Logger2.debug(tag, log, args);
        }
    }

    /**
     * Listener handed to the item picker; its methods write straight into this dialog's fields and
     * views.
     */
    class RechargeCallback {
        /**
         * Shows the chosen name, maps it to an index and saves it under the same preference key
         * that onCreateView and onResume read.
         */
        public void setPayType(String type) {
            typeText.setText(type);
            rechargeWay = payTypeOf(type);
            PrefUtil.instance().putInt("pref_recharge_way", rechargeWay);
        }

        /**
         * applyAmount runs first to update priceRange, then selectedAmount is overwritten with the
         * truncated price, so the chosen value, not the rounded step, is charged; 37.9 becomes 37.
         */
        public void setAmount(double price) {
            applyAmount((int) price);
            numberText.setText(String.format(RECHARGE_AMOUNT_FORMAT,
                    (int) price, (int) price));
            selectedAmount = (int) price;
        }

        /**
         * Stores the current amount and a marker in preferences before opening the recharge
         * activity, and dismisses this dialog whether or not navigation happened.
         */
        public void toRechargeCenter() {
            reportStat("0003");
            if (CoreApiManager.getInstance().getApi(NavigationUtilApi.class) != null) {
                PrefUtil.instance().putBoolean("to_recharge_by_shortcut_pay", true);
                PrefUtil.instance().putInt("to_recharge_by_shortcut_pay_amount", selectedAmount);
                if (getActivity() != null) {
                    Logger2.debug(this, "qjx ShortCutRechargeController toRechargeCenter getActivity not null!");
                    CoreApiManager.getInstance().getApi(NavigationUtilApi.class).toRechargeActivity(getActivity(), false);
                } else {
                    Logger2.debug(this, "qjx ShortCutRechargeController toRechargeCenter getActivity is null!");
                }
            }
            dismissAllowingStateLoss();
        }
    }

    /**
     * Package-visible and nulled in onDestroy; onClick passes its current value to each picker it
     * opens.
     */
    RechargeCallback callback = new RechargeCallback();

    /**
     * Writes the static flag, so the change is seen by every instance.
     */
    public void setItemDialogShowing(boolean itemDialogShowing) {
        ShortCutRechargeController.itemDialogShowing = itemDialogShowing;
    }

    public boolean isItemDialogShowing() {
        return itemDialogShowing;
    }
}
