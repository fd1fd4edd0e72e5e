/*
 * Shows a prize layout with eight image slots and pops up a text tip next to whichever slot is
 * tapped. setCfgs supplies per-page configs, and setPageIndex loads that page's eight images.
 * loadPrizeImage tags each slot 1 to 8 and attaches one shared click handler. The click handler
 * forwards the tap to the external callback, looks up the matching tip text for the current page,
 * and shows it in a single lazily created TextView added to the parent given by setParentView.
 * That view is positioned with margins from computeTipPosition, measured from the parent's centre.
 * release drops the held references and removes the child views.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.StringUtil;

import java.util.ArrayList;

public class PrizePanel extends RelativeLayout {

    private ViewGroup prizeLayout;
    private Context context;
    // 父View
    private ViewGroup parentView;
    // 提示框View
    private TextView tipView;
    // 每一页配置
    private ArrayList<TurnTableEntryInfo.PageCfg> pageCfgs;
    // 当前页码
    private int pageIndex;
    // 父View中心点x
    private int centerX;
    // 父View中心点y
    private int centerY;
    // 奖品布局的宽
    private int prizeWidth;
    // 奖品布局的高
    private int prizeHeight;
    // 提示框的宽
    private int tipWidth;
    // 提示框的高
    private int tipHeight;
    // 点击事件
    private View.OnClickListener clickListener;
    public PrizePanel(Context context) {
        super(context);
        this.context = context;
        initView();
    }

    public PrizePanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // add PrizeLayout
        prizeLayout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.prize_layout, null);
        // The prize layout is fixed at 200 by 200 dp, converted with dpToPx, and centred
        // horizontally within this panel.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) dpToPx(200, context), (int) dpToPx(200, context));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(prizeLayout, params);
    }

    /**
     * 设置每一页配置信息
     * @param cfgs
     */
    public void setCfgs(ArrayList<TurnTableEntryInfo.PageCfg> cfgs) {
        this.pageCfgs = cfgs;
    }

    /**
     * 设置点击事件回调
     * @param listener
     */
    public void setClickCallBack(View.OnClickListener listener) {
        clickListener = listener;
    }

    /**
     * 计算位置
     * @param id
     * @return
     */
    private int[] computeTipPosition(int id) {
        int[] pos = new int[2];
        // An id outside 1 to 8 matches no case, so the tip goes to (0, 0).
        switch (id) {
            case 1:
                // Worked example with a 400 by 400 parent, a 200 by 200 prize layout and a 112 by
                // 50 tip: id 1 gives (144, 50), centred just above the prize; id 3 gives (244,
                // 175), centred on its right edge.
                pos[0] = centerX - tipWidth / 2;
                pos[1] = (centerY - prizeHeight / 2 - tipHeight);
                break;
            case 2:
                pos[0] = (int) (centerX + prizeWidth * 0.25);
                pos[1] = (int) (centerY - prizeHeight * 0.25 - tipHeight);
                break;
            case 3:
                pos[0] = (centerX + prizeWidth / 2 - tipWidth / 2);
                pos[1] = (centerY - tipHeight / 2);
                break;
            case 4:
                pos[0] = (int) (centerX + prizeWidth * 0.25);
                pos[1] = (int) (centerY + prizeHeight * 0.25 - tipHeight);
                break;
            case 5:
                pos[0] = (centerX - tipWidth / 2);
                pos[1] = (centerY + prizeHeight / 2 - tipHeight);
                break;
            case 6:
                pos[0] = (centerX - prizeWidth / 2 - tipWidth / 2);
                pos[1] = (int) (centerY + prizeHeight * 0.25 - tipHeight / 2);
                break;
            case 7:
                pos[0] = (centerX - prizeWidth / 2 - tipWidth / 2);
                pos[1] = (centerY - tipHeight / 2);
                break;
            case 8:
                pos[0] = (centerX - prizeWidth / 2 - tipWidth / 2);
                pos[1] = (int) (centerY - prizeHeight * 0.25 - tipHeight);
                break;
        }
        return pos;
    }

    /**
     * 设置父View
     * @param layout
     */
    public void setParentView(ViewGroup layout) {
        parentView = layout;
    }

    /**
     * 隐藏提示
     */
    public void hideTip() {
        if (tipView != null) {
            tipView.setVisibility(GONE);
        }
    }

    /**
     * 奖品点击事件处理
     */
    private OnClickListener prizeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Until both setParentView and setCfgs have supplied values, a tap does nothing, and
            // the external callback is not called either.
            if (parentView != null && pageCfgs != null) {
                if (clickListener != null) {
                    // The external callback runs on every qualifying tap, before the tip lookup
                    // and whether or not a tip is found.
                    clickListener.onClick(v);
                }
                // The tag is set in loadPrizeImage as the slot index plus one, so ids 1 to 8 pick
                // tip1 to tip8 of the page chosen by pageIndex.
                int id = StringUtil.parseInt(v.getTag().toString());
                String tip = null;
                if (id > 0) {
                    switch (id) {
                        case 1:
                            tip = pageCfgs.get(pageIndex).tip1;
                            break;
                        case 2:
                            tip = pageCfgs.get(pageIndex).tip2;
                            break;
                        case 3:
                            tip = pageCfgs.get(pageIndex).tip3;
                            break;
                        case 4:
                            tip = pageCfgs.get(pageIndex).tip4;
                            break;
                        case 5:
                            tip = pageCfgs.get(pageIndex).tip5;
                            break;
                        case 6:
                            tip = pageCfgs.get(pageIndex).tip6;
                            break;
                        case 7:
                            tip = pageCfgs.get(pageIndex).tip7;
                            break;
                        case 8:
                            tip = pageCfgs.get(pageIndex).tip8;
                            break;
                    }
                }
                // When the slot's tip is null, nothing below runs, so a tip already on screen
                // stays as it was.
                if (tip != null) {
                    hideTip();
                    // The tip view is built and added to the parent only once and is reused
                    // afterwards. The parent centre and the prize size are read only at this first
                    // creation, and later taps keep using those cached numbers.
                    if (tipView == null) {
                        tipView = new TextView(getContext());
                        tipWidth = DensityUtil.dip2px(getContext(), 112);
                        tipHeight = DensityUtil.dip2px(getContext(), 50);
                        tipView.setWidth(tipWidth);
                        tipView.setMinHeight(tipHeight);
                        int padding = DensityUtil.dip2px(getContext(), 5);
                        tipView.setPadding(padding, padding, padding, padding);
                        tipView.setTextSize(9);
                        tipView.setTextColor(Color.parseColor("#ffffff"));
                        tipView.setBackgroundResource(R.drawable.bg_turntable_tips);

                        centerX = parentView.getWidth() / 2;
                        centerY = parentView.getHeight() / 2;
                        prizeWidth = prizeLayout.getWidth();
                        prizeHeight = prizeLayout.getHeight();
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        parentView.addView(tipView, params);
                    }
                    int[] pos = computeTipPosition(id);
                    // The tip is placed through its left and top margins, counted from the
                    // parent's top-left corner.
                    RelativeLayout.LayoutParams layoutParams = (LayoutParams) tipView.getLayoutParams();
                    layoutParams.leftMargin = pos[0];
                    layoutParams.topMargin = pos[1];

                    tipView.setText(tip);
                    tipView.setVisibility(VISIBLE);
                    // The margins were changed directly on the existing params object, so
                    // requestLayout is needed for the new position to take effect.
                    tipView.requestLayout();
                }
            }
        }
    };

    /**
     * 设置页码
     * @param pageIndex
     */
    public void setPageIndex(int pageIndex) {
        // A missing config list or an index past its end leaves the current page and images
        // unchanged.
        if (pageCfgs == null || pageIndex >= pageCfgs.size()) {
            return;
        }
        this.pageIndex = pageIndex;
        // Each image path is the shared filePath prefix joined with the page's pos1 to pos8 names,
        // loaded into slots 0 to 7 in order.
        loadPrizeImage(0, TurnTableManager.entryInfo.filePath + pageCfgs.get(pageIndex).pos1);
        loadPrizeImage(1, TurnTableManager.entryInfo.filePath + pageCfgs.get(pageIndex).pos2);
        loadPrizeImage(2, TurnTableManager.entryInfo.filePath + pageCfgs.get(pageIndex).pos3);
        loadPrizeImage(3, TurnTableManager.entryInfo.filePath + pageCfgs.get(pageIndex).pos4);
        loadPrizeImage(4, TurnTableManager.entryInfo.filePath + pageCfgs.get(pageIndex).pos5);
        loadPrizeImage(5, TurnTableManager.entryInfo.filePath + pageCfgs.get(pageIndex).pos6);
        loadPrizeImage(6, TurnTableManager.entryInfo.filePath + pageCfgs.get(pageIndex).pos7);
        loadPrizeImage(7, TurnTableManager.entryInfo.filePath + pageCfgs.get(pageIndex).pos8);
    }

    /**
     * 加载图片
     * @param idx
     * @param url
     */
    public void loadPrizeImage(int idx, String url) {
        // Indexes of 8 or more are ignored.
        if (idx < 8) {
            RecycleImageView prizeImage = null;
            switch (idx) {
                case 0:
                    prizeImage = (RecycleImageView) prizeLayout.findViewById(R.id.prize_0);
                    break;

                case 1:
                    prizeImage = (RecycleImageView) prizeLayout.findViewById(R.id.prize_1);
                    break;

                case 2:
                    prizeImage = (RecycleImageView) prizeLayout.findViewById(R.id.prize_2);
                    break;

                case 3:
                    prizeImage = (RecycleImageView) prizeLayout.findViewById(R.id.prize_3);
                    break;

                case 4:
                    prizeImage = (RecycleImageView) prizeLayout.findViewById(R.id.prize_4);
                    break;

                case 5:
                    prizeImage = (RecycleImageView) prizeLayout.findViewById(R.id.prize_5);
                    break;

                case 6:
                    prizeImage = (RecycleImageView) prizeLayout.findViewById(R.id.prize_6);
                    break;

                case 7:
                    prizeImage = (RecycleImageView) prizeLayout.findViewById(R.id.prize_7);
                    break;
            }
            // The one-based tag lets the click handler and computeTipPosition use it directly as
            // the slot id.
            prizeImage.setTag(idx + 1);
            prizeImage.setOnClickListener(prizeClickListener);
            ImageLoader.loadImage(prizeImage, url, 0);
        }
    }

    public float dpToPx(float dp, Context context){
        // Scales by densityDpi divided by the 160 dpi baseline; at 480 dpi, 200 dp becomes 3 × 200
        // = 600 px, and pxToDp reverses this.
        return context.getResources().getDisplayMetrics().densityDpi / 160f * dp;
    }

    public float pxToDp(float px, Context context) {
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * 清除内容
     */
    public void release() {
        // With parentView cleared, any later tap on a slot fails the first check in the click
        // handler and does nothing.
        context = null;
        parentView = null;
        clickListener = null;
        removeAllViews();
    }

}
