/*
 * Adds a scout mode to the gift panel: when TalentScoutCore reports the user as a scout, it hides
 * the stock tabs, balance and recharge controls and adds a sub-bar with its own tabs, a Y-currency
 * balance and a recharge link. It also adds a recipient picker with two entries, the scout and the
 * talent, kept in an AmountAdapter and shown in a PopupWindow anchored on text views built in
 * code. The selected entry decides getSendTargetUid and getSendExtras. Setup runs in onCreateView
 * or later in onHiddenChanged, and initViews2 must run before initData because refreshAmountView
 * writes to the text views it creates. Free gifts and the bag tab lock the picker to the first
 * entry and keep the earlier choice in savedAmountIndex until it is restored.
 */
package com.yy.mobile.ui.gift;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.memoryrecycle.views.YYTextView;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.ui.widget.AdvancedRadioGroup;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.gift.GiftConfigItemBase;
import com.garvato.core.gift.GiftConfigParser;
import com.garvato.core.gift.GiftCore;
import com.garvato.core.pay.IPayClient;
import com.garvato.core.pay.IPayCore;
import com.garvato.core.pay.MoneyBalance;
import com.garvato.core.talentscout.TalentScoutCore;
import com.garvato.core.talentscout.TalentScoutInfo;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TalentScoutGiftComponent extends GiftComponent {

    private static final String TAG10 = "TalentScoutGiftComponent";
    private View talentScoutLayout;
    private AdvancedRadioGroup tabGroup;
    private RadioButton giftTabRadio;
    private TextView yCurrencyView;
    private TextView rechargeView2;

    private LinearLayout rightControlLandLayout;
    /**
     * Built on the first showAmountPopup2 call and reused for every later one.
     */
    private PopupWindow amountPopup2;

    private View amountFullLayout;
    /**
     * Holds the two recipient entries; it is filled once by refreshAmountView, but
     * showAmountPopup2 may create it empty if it runs first.
     */
    private AmountAdapter amountAdapter2;

    private View amountSendLayoutFull;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // super runs first so the inherited views (rootView, giftTabGroup and the rest) exist
        // before initViews2 hides or rearranges them; non-scout users keep the base panel
        // unchanged.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        if(ICoreManagerBase.getCore(TalentScoutCore.class).isScout()) {
            initViews2();
            initData();
        }
        Logger2.info(TAG10, "onCreateView", new Object[0]);
        return view;
    }


    private void initData() {
        // The balance query is asynchronous: the result arrives through onQueryMoneyBalance for
        // currency code 10.
        List<Integer> code = new ArrayList<>();
        code.add(10);
        ICoreManagerBase.getCore(IPayCore.class).queryMoneyBalance(LoginUtil.getUid(), code);
        refreshAmountView();

        // "#,###.#" groups thousands and keeps at most one decimal, so 12345.67 is shown as
        // 12,345.7.
        balanceFormat = new DecimalFormat("#,###.#");

    }

    /**
     * The adapter is built only once; later calls only rewrite the two labels from the current
     * selection.
     */
    private void refreshAmountView() {
        if(amountAdapter2 == null) {
            amountAdapter2 = new AmountAdapter();
            TalentScoutInfo scoutInfo = ICoreManagerBase.getCore(TalentScoutCore.class).getTalentScoutInfo();


            List<AmountItem> items = new ArrayList<>();
            // Entry 0 is the scout and entry 1 the talent; the scout is marked selected by the
            // constructor flag, because setSelectedIndex(0) does nothing while the index is still
            // 0.
            items.add(new AmountItem(scoutInfo.scoutName, true, scoutInfo.scoutSubid, scoutInfo.scoutTopid, scoutInfo.scoutUid));
            items.add(new AmountItem(scoutInfo.talentName, false, scoutInfo.talentSubid, scoutInfo.talentTopid, scoutInfo.talentUid));

            amountAdapter2.setItems(items);
            amountAdapter2.setSelectedIndex(0);

        }
        // Both labels always show the same recipient name, so the portrait and full-screen pickers
        // stay in sync.
        amountTextBottom.setText("送 " + amountAdapter2.getSelectedItem().text);
        amountTextLand.setText("送 " + amountAdapter2.getSelectedItem().text);
    }

    @Override
    @CoreEvent(coreClientClass = IPayClient.class)
    public void onQueryMoneyBalance(int code, MoneyBalance balance) {
        if(ICoreManagerBase.getCore(TalentScoutCore.class).isScout()) {
            // The amount is divided by 1000 for display, so an amount of 12345 becomes 12.345 and
            // is shown as 12.3.
            double y = ((float) balance.amount) / 1000.0f;
            if(!Logger2.isDebugDisabled()) {
                Logger2.debug(this, "money balance=" + y, new Object[0]);
            }
            // yCurrencyView stays null until initViews2 runs, so a result that arrives earlier is
            // only logged.
            if (yCurrencyView != null) {
                yCurrencyView.setText(balanceFormat.format(y));
            }
        }
    }

    private DecimalFormat balanceFormat;


    /**
     * Hides the base tab, balance and recharge controls for both portrait and full screen, then
     * adds the picker labels, the scout sub-bar and a shadow strip, and finally selects the gift
     * tab.
     */
    private void initViews2() {
        giftTabGroup.setVisibility(View.GONE);
        rechargeView.setVisibility(View.GONE);
        balanceView.setVisibility(View.GONE);

        landTabGroup.setVisibility(View.GONE);
        balanceLandView.setVisibility(View.GONE);
        fullScreenRechargeView.setVisibility(View.GONE);

        fullScreenAmountLayout.setVisibility(View.GONE);

        if(giftControlLayout instanceof ViewGroup) {
            // The portrait label goes into the bottom control row, to the left of ll_amount.
            amountTextBottom = createAmountTextView(false, 0,0);
            ((ViewGroup)giftControlLayout).addView(amountTextBottom);
        }

        View subBarLayout = LayoutInflater.from(getContext()).inflate(R.layout.talent_scout_subbar_layout, null);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                DensityUtil.dpToPx(getContext(), 40));
        // The 40dp sub-bar sits directly above the gift list, inside rootView.
        params.addRule(RelativeLayout.ABOVE, R.id.rl_gift_list);

        subBarLayout.setLayoutParams(params);
        if(rootView instanceof ViewGroup) {
            ((ViewGroup) rootView).addView(subBarLayout);
        }

        // The star task layout is moved above the new sub-bar so that the two do not overlap.
        if(starTaskLayout.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) starTaskLayout.getLayoutParams();
            layoutParams.addRule(RelativeLayout.ABOVE, R.id.talent_scout_layout);
        }

        rightControlLandLayout = (LinearLayout) rootView.findViewById(R.id.gift_right_controll_land_layout);
        amountSendLayoutFull = rootView.findViewById(R.id.ll_amount_send_layout_full_screen);
        amountFullLayout = rootView.findViewById(R.id.ll_amount_full);
        amountSendLayoutFull.setBackgroundColor(getResources().getColor(com.garvato.liveapi.R.color.color_white));

        int w = DensityUtil.dpToPx(getContext(), 200);


        // The full-screen right column is widened to 200dp to make room for the label added at
        // index 0.
        rightControlLandLayout.getLayoutParams().width = w;

        int amountH = DensityUtil.dpToPx(getContext(), 34);

        amountTextLand = createAmountTextView(true, 0, amountH);
        rightControlLandLayout.addView(amountTextLand, 0);

        // The full-screen amount view takes the column width minus 20dp and minus the send button
        // width.
        fullScreenAmountView.getLayoutParams().width = w - DensityUtil.dpToPx(getContext(), 20) -
                rootView.findViewById(R.id.tv_send_gift_full_screen).getLayoutParams().width;

        // The send button and the amount view get the same 34dp height as amountTextLand, so the
        // row lines up.
        rootView.findViewById(R.id.tv_send_gift_full_screen).getLayoutParams().height = amountH;
        fullScreenAmountView.getLayoutParams().height = amountH;

        // A 2dp shadow strip, as tall as one gift grid item, is placed to the left of the
        // full-screen send layout.
        View giftShadowView = new View(getContext());
        giftShadowView.setBackgroundResource(R.drawable.windows_shadow);
        RelativeLayout.LayoutParams shadowParams = new RelativeLayout.LayoutParams(DensityUtil.dpToPx(getContext(), 2),
                getResources().getDimensionPixelSize(R.dimen.gift_grid_item_height));
        shadowParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_amount_send_layout_full_screen);
        giftShadowView.setLayoutParams(shadowParams);
        if(giftListLayout instanceof ViewGroup) {
            ((ViewGroup) giftListLayout).addView(giftShadowView);
        }



        // These lookups use subBarLayout, because the sub-bar's views come from
        // talent_scout_subbar_layout.
        talentScoutLayout = subBarLayout.findViewById(R.id.talent_scout_layout);
        tabGroup = (AdvancedRadioGroup) subBarLayout.findViewById(R.id.talent_scout_gift_tab_layout);
        giftTabRadio = (RadioButton) subBarLayout.findViewById(R.id.talent_scout_tab_gift);
        yCurrencyView = (TextView) subBarLayout.findViewById(R.id.talent_scout_y_currency);
        rechargeView2 = (TextView) subBarLayout.findViewById(R.id.talent_scout_recharge);

        divLine = rootView.findViewById(R.id.gift_div_line);
        divLine.setBackgroundResource(com.garvato.liveapi.R.color.color_white);
        amountTextLand.setVisibility(View.GONE);
        amountTextBottom.setVisibility(View.VISIBLE);
        talentScoutLayout.setVisibility(View.VISIBLE);

        yCurrencyView.setOnClickListener(balanceClickListener);
        tabGroup.setOnCheckedChangeListener(tabCheckedListener);
        rechargeView2.setOnClickListener(rechargeClickListener);

        amountTextBottom.setOnClickListener(amountClickListener2);
        amountTextLand.setOnClickListener(amountClickListener2);
        // Both branches start on the gift tab; in portrait the sub-bar radio is checked too, so
        // both tab groups agree.
        if(!fullScreen) {
            giftTab.setChecked(true);
            giftTabRadio.setChecked(true);
            giftTabSelected = true;
        } else {
            giftTabLand.setChecked(true);
            giftTabSelected = true;
        }
    }

    View divLine;

    private TextView amountTextLand;
    private TextView amountTextBottom;

    /**
     * Full-screen labels get LinearLayout params for the right column, with a fixed height, an 8dp
     * top margin and 10dp side margins. Portrait labels get RelativeLayout params to the left of
     * ll_amount, centred vertically, with a right margin twice the left, i.e. 10dp and 20dp.
     */
    private TextView createAmountTextView(boolean isFullScreen, int layoutWidth, int layoutHeight) {
        TextView textView = new YYTextView(getContext());
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundResource(R.drawable.bg_choose_person_selector);
        textView.setTextSize(13);
        textView.setTextColor(getResources().getColor(com.garvato.liveapi.R.color.live_common_color_1));

        if(isFullScreen) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    layoutHeight);
            layoutParams.topMargin = DensityUtil.dpToPx(getContext(), 8);
            layoutParams.leftMargin = layoutParams.rightMargin = DensityUtil.dpToPx(getContext(), 10);
            textView.setLayoutParams(layoutParams);
        } else {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = DensityUtil.dpToPx(getContext(), 10);
            layoutParams.rightMargin = layoutParams.leftMargin * 2;
            layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.ll_amount);
            layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
            textView.setLayoutParams(layoutParams);
        }
        return textView;
    }

    // -1 means no selection is waiting to be restored
    int savedAmountIndex = -1;

    /**
     * The current index is saved only when nothing is saved yet, so a free gift followed by the
     * bag tab still keeps the user's first choice instead of overwriting it with 0. The picker is
     * then forced to entry 0, the scout, and both labels are disabled.
     */
    private void disableAmountSelection() {
        if(savedAmountIndex == -1) {
            savedAmountIndex = amountAdapter2.getSelectedIndex();
        }
        amountAdapter2.setSelectedIndex(0);
        amountTextBottom.setEnabled(false);
        amountTextLand.setEnabled(false);
        refreshAmountView();
    }

    /**
     * Does nothing unless a choice was saved; the index is reset to -1 at the end so the next
     * disableAmountSelection saves again.
     */
    private void restoreAmountSelection() {
        if(savedAmountIndex != -1) {
            amountTextBottom.setEnabled(true);
            amountTextLand.setEnabled(true);
            amountAdapter2.setSelectedIndex(savedAmountIndex);
            refreshAmountView();
            savedAmountIndex = -1;
        }
    }



    /**
     * Shared by both labels; the label that was clicked becomes the popup anchor.
     */
    private View.OnClickListener amountClickListener2 = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showAmountPopup2(v);
        }
    };

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs only when the panel becomes visible for a scout.
        if(ICoreManagerBase.getCore(TalentScoutCore.class).isScout() && !hidden) {
            Logger2.info(TAG10, "onHiddenChanged", new Object[0]);

            // A null amountTextBottom means onCreateView skipped setup because the user was not a
            // scout then, so setup runs here instead.
            if(amountTextBottom == null) {
                initViews2();
                initData();
            }

            // After super, the base controls for the current mode are hidden again and only the
            // matching picker label is shown.
            if(fullScreen) {
                amountTextLand.setVisibility(View.VISIBLE);
                landTabGroup.setVisibility(View.GONE);
                balanceLandView.setVisibility(View.GONE);
                fullScreenRechargeView.setVisibility(View.GONE);
            } else {
                amountTextLand.setVisibility(View.GONE);
                giftTabGroup.setVisibility(View.GONE);
                rechargeView.setVisibility(View.GONE);
                balanceView.setVisibility(View.GONE);
            }
            refreshAmountView();
        }
    }

    @Override
    public void onScreenModeChanged(boolean isFullScreen) {
        super.onScreenModeChanged(isFullScreen);
        // Does the same visibility switch as onHiddenChanged but no setup, so it relies on
        // amountTextLand already existing.
        if(ICoreManagerBase.getCore(TalentScoutCore.class).isScout()) {

            if(isFullScreen) {
                amountTextLand.setVisibility(View.VISIBLE);
                landTabGroup.setVisibility(View.GONE);
                balanceLandView.setVisibility(View.GONE);
                fullScreenRechargeView.setVisibility(View.GONE);
            } else {
                amountTextLand.setVisibility(View.GONE);
                giftTabGroup.setVisibility(View.GONE);
                rechargeView.setVisibility(View.GONE);
                balanceView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected boolean canSendGift() {
        toast("抱歉,星探连麦时无法赠送AR礼物～");
        return false;
    }

    private AdvancedRadioGroup.OnCheckedChangeListener tabCheckedListener = new AdvancedRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(AdvancedRadioGroup group, int checkedId) {

           // The full-screen and portrait branches take the same steps: the bag tab locks the
           // picker and enters package mode, and the gift tab restores the picker and leaves
           // package mode.
           if(!fullScreen) {
                if (checkedId == R.id.talent_scout_tab_gift) {
                    giftTabSelected = true;
                    restoreAmountSelection();
                    setTabMode(false);

                } else if (checkedId == R.id.talent_scout_tab_bag) {
                    giftTabSelected = false;
                    disableAmountSelection();
                    setTabMode(true);
                }
            } else {
                if (checkedId == R.id.talent_scout_tab_gift) {
                    giftTabSelected = true;
                    restoreAmountSelection();
                    setTabMode(false);

                } else if (checkedId == R.id.talent_scout_tab_bag) {
                    giftTabSelected = false;
                    disableAmountSelection();
                    setTabMode(true);
                }
           }

        }
    };

    /**
     * Package mode stops pager swiping, shows the package fragment and the bag tip, updates the
     * amount buttons from the selected package gift and asks GiftCore for free gifts. Gift mode
     * undoes this, using the pager's selected gift.
     */
    private void setTabMode(boolean packageMode) {
        if(packageMode) {
            giftPager.setPagingEnabled(false);
            showPackageFragment();
            setBagTipVisible(true);
            updateAmountButtons(selectedPackageGift);
            ICoreManagerBase.getCore(GiftCore.class).queryFreeGift();
        } else {
            giftPager.setPagingEnabled(true);
            hidePackageFragment();
            setBagTipVisible(false);
            updateAmountButtons(pagerAdapter.getSelectedGift());
        }
    }

    private void showAmountPopup2(View anchor) {
        if(amountAdapter2 == null) {
            amountAdapter2 = new AmountAdapter();
        }

        // On the first call the list and popup are built; on later calls notifyDataSetChanged
        // makes the rows redraw their selected colour.
        if(amountPopup2 == null) {
            ListView linkAmountList = (ListView) (getActivity().getLayoutInflater().inflate(R.layout.gift_link_amount_list,
                    null));
            linkAmountList.setAdapter(amountAdapter2);
            linkAmountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (amountPopup2 != null && amountPopup2.isShowing()) {
                        amountPopup2.dismiss();
                    }
                    // The popup is dismissed before the new selection is applied;
                    // refreshAmountView then relabels both anchors.
                    amountAdapter2.setSelectedIndex(position);
                    refreshAmountView();
                }
            });
            amountPopup2 = new PopupWindow(getActivity());
            amountPopup2.setContentView(linkAmountList);
            // A non-null background drawable, together with setOutsideTouchable, lets a touch
            // outside the popup dismiss it.
            amountPopup2.setBackgroundDrawable(new BitmapDrawable());
            amountPopup2.setOutsideTouchable(true);
            amountPopup2.setFocusable(true);

            amountPopup2.setWidth(getActivity().getResources().getDimensionPixelSize(R.dimen.channel_gift_amount_list_width));
            amountPopup2.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            amountPopup2.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                }
            });
        } else {
            amountAdapter2.notifyDataSetChanged();
        }

        int[] pos = new int[2];
        anchor.getLocationOnScreen(pos);
        // Centres the popup on the anchor: an anchor at x=100 and 200 wide with a 300-wide popup
        // gives 100+100-150=50.
        int x = pos[0] + anchor.getWidth() / 2 - amountPopup2.getWidth() / 2;
        int y = 0;
        // With BOTTOM gravity, y is measured up from the screen bottom, so the popup sits just
        // above the control layout of the current mode.
        if(fullScreen) {
            y = amountSendLayoutFull.getHeight();
        } else {
            y = giftControlLayout.getHeight();
        }
        amountPopup2.showAtLocation(anchor, Gravity.LEFT | Gravity.BOTTOM, x, y);
    }


    @Override
    protected int[] computePopupLocation(View anchor, PopupWindow popup) {
        if(anchor == null) {
            return null;
        }
        if (!ICoreManagerBase.getCore(TalentScoutCore.class).isScout()) {
            return null;
        }
        if(fullScreen) {
            int[] location = null;
            if (popup != null && amountFullLayout != null) {
                location = new int[2];
                int[] pos = new int[2];
                anchor.getLocationOnScreen(pos);
                int x = pos[0] + anchor.getWidth() / 2 - popup.getWidth() / 2;
                location[0] = x;
                location[1] = amountFullLayout.getHeight() + DensityUtil.dpToPx(getContext(), 2);
            }
            return location;
        }
        return null;
    }

    /**
     * One recipient entry: a display name, the selected flag used to colour its row, and the
     * recipient's uid with its top and sub channel ids used as send extras.
     */
    public class AmountItem {
        public String text;
        public boolean selected;
        public long recipientUid;
        public long subCid;
        public long topCid;
        public AmountItem() {

        }

        public AmountItem(String text, boolean selected) {
            this.text = text;
            this.selected = selected;
        }

        public AmountItem(String text, boolean selected, long recipientUid) {
            this.text = text;
            this.selected = selected;
            this.recipientUid = recipientUid;
        }

        public AmountItem(String text, boolean selected, long subCid, long topCid, long recipientUid) {
            this.text = text;
            this.selected = selected;
            this.subCid = subCid;
            this.topCid = topCid;
            this.recipientUid = recipientUid;
        }
    }

    /**
     * Single-selection list over AmountItem; selectedIndex starts at 0, and the selected flags on
     * the items are kept in step with it by setSelectedIndex.
     */
    public class AmountAdapter extends BaseAdapter {
        public List<AmountItem> items = new ArrayList<>();
        private int selectedIndex;

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        /**
         * Returns null past the end of the list, so callers can test for a missing entry.
         */
        public AmountItem getItemAt(int index) {
            if(items.size() > index)
                return items.get(index);
            else
                return null;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int selectedIndex) {
            // Setting the same index does nothing. Otherwise the new item is flagged before the
            // old one is cleared; going from 0 to 1 sets items[1] to true, then items[0] to false.
            if(selectedIndex != this.selectedIndex) {
                if(getItemAt(selectedIndex) != null) {
                    getItemAt(selectedIndex).selected = true;
                }
                if(getItemAt(this.selectedIndex) != null) {
                    getItemAt(this.selectedIndex).selected = false;
                }
                this.selectedIndex = selectedIndex;
            }
        }

        public AmountItem getSelectedItem() {
            return getItemAt(selectedIndex);
        }

        /**
         * Copies the entries into the adapter's own list and does not notify; showAmountPopup2
         * notifies when the popup is opened again.
         */
        public void setItems(List<AmountItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView = null;
            // The row's TextView is kept in the tag so reused rows skip findViewById.
            if(convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.talent_scout_person_list_item, parent, false);
                textView = (TextView) convertView.findViewById(R.id.talent_person_name);
                convertView.setTag(textView);
            } else {
                textView = (TextView) convertView.getTag();
            }

            AmountItem item = items.get(position);
            textView.setText(item.text);
            // The selected row gets the gold background and every other row gets common_color_11.
            if(item.selected) {
                convertView.setBackgroundResource(R.color.common_new_gold_color);
            } else {
                convertView.setBackgroundResource(R.color.common_color_11);
            }
            return convertView;
        }
    }


    @Override
    protected long getSendTargetUid() {
        // For a scout this is the uid of the selected entry; in any other case it returns 0.
        if(amountAdapter2 != null && amountAdapter2.getSelectedItem() != null) {
            if(ICoreManagerBase.getCore(TalentScoutCore.class).isScout()) {
                return amountAdapter2.getSelectedItem().recipientUid;
            }
        }
        return 0;
    }

    @Override
    protected void onGiftSelected(GiftConfigItemBase baseGift) {
        // Free gifts lock the picker to the scout entry; any other gift restores the earlier
        // choice.
        if(ICoreManagerBase.getCore(TalentScoutCore.class).isScout()) {
            if (baseGift instanceof GiftConfigParser.FreeGiftConfigItem) {
                disableAmountSelection();
            } else {
                restoreAmountSelection();
            }
        }
    }

    @Override
    protected Map<String, String> getSendExtras() {
        Map<String, String> extras = null;
                if(ICoreManagerBase.getCore(TalentScoutCore.class).isTalent()) {
                    extras = new HashMap<>();
                    extras.put("client_show_style_tag", "1");
                } else if (amountAdapter2 != null && amountAdapter2.getSelectedItem() != null
                        && ICoreManagerBase.getCore(TalentScoutCore.class).isScout()
                        && ICoreManagerBase.getCore(TalentScoutCore.class).getTalentScoutInfo() != null) {
                    TalentScoutInfo talentScoutInfo = ICoreManagerBase.getCore(TalentScoutCore.class).getTalentScoutInfo();
                    extras = new HashMap<>();
                    extras.put("client_show_style_tag", "1");

                    // The recipient sign, channel ids and key "7" are added only when the target
                    // is not the logged-in user. Choosing the talent entry gives talentUid, which
                    // differs from the user's id, so all four are added.
                    if (getSendTargetUid() != ICoreManagerBase.getAuthCore().getUserId()) {
                        extras.put("prop_recipient_sign", talentScoutInfo.extra);
                        extras.put("prop_recipient_topcid", String.valueOf(amountAdapter2.getSelectedItem().topCid));
                        extras.put("prop_recipient_subcid", String.valueOf(amountAdapter2.getSelectedItem().subCid));
                        extras.put("7", "true");
                    }
                } else {
                    extras = new HashMap<>();
                }
        return extras;
    }
}
