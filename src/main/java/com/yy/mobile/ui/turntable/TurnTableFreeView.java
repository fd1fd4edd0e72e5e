/*
 * Shows the free-draw counter for one turntable page: a badge drawn from digit images with the
 * number of draws left before a free one, or a "free" image when the next draw is free, plus a tip
 * bubble and a message box. updatePage stores the page config and shows or hides the whole view
 * from it. A caller first stores a server result with setLotteryResult and then calls
 * handleLotteryResult, which copies each page's free-draw data from the result into the shared
 * TurnTableManager.entryInfo page list and re-renders the current page. The tip bubble auto-hides
 * through a UiHandler, and release recycles the cached digit bitmaps and drops the pending hide
 * callback.
 */
package com.yy.mobile.ui.turntable;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.livecore.R;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.ui.turntable.core.IChannelTurntableClient;
import com.yy.mobile.ui.turntable.core.TurnTableManager;
import com.yy.mobile.ui.turntable.info.TurnTableEntryInfo;
import com.yy.mobile.ui.turntable.info.TurnTableLotteryResult;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.utils.IHandlerCore;

import java.util.ArrayList;
import java.util.List;

/**
 * 免费赠抽界面显示组件
 */
public class TurnTableFreeView extends RelativeLayout{

    private Context context;

    private TextView tipText;  // 按钮提示
    private TextView freeCountText; // 免费抽抽次数提示按钮
    private ViewGroup dialogParent;  // Dialog父级容器
    private RelativeLayout dialogView;  // Dialog视图容器
    private TextView dialogText;  // Dialog文案显示区域
    private View dialogCloseView;  // Dialog关闭按钮

    /**
     * Drives both the view's visibility (through isFreeLottery) and the badge content; a null
     * config leaves the badge untouched and makes updatePage hide the view.
     */
    private TurnTableEntryInfo.PageCfg pageCfg; // 分页信息

    /**
     * Index into TurnTableManager.entryInfo.pageCfgs; handleLotteryResult re-renders only when it
     * is below that list's size.
     */
    private int pageIndex; // 分页标签
    /**
     * Held between setLotteryResult and handleLotteryResult, and cleared once handled so the same
     * result is not applied twice.
     */
    private TurnTableLotteryResult lotteryResult;

    private View.OnClickListener clickListener;

    /**
     * Digit bitmaps 0 to 9 decoded once in initViews and recycled in release; the badge spans
     * decode their own bitmaps through getNumberBitmap.
     */
    private List<Bitmap> bitmaps = new ArrayList<>();

    /**
     * Lets the tip pop up by itself only the first time refreshFreeTip has data to show; later
     * refreshes only change the text.
     */
    private boolean firstShow = true;

    private UiHandler uiHandler = new UiHandler();
    private Runnable hideTipRunnable = new Runnable() {
        @Override
        public void run() {
            // Removing itself first drops any other queued copy of this runnable before the tip is
            // hidden.
            uiHandler.removeCallbacks(hideTipRunnable);
            hideTip();
        }
    };

    public TurnTableFreeView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public void setClickCallBack(View.OnClickListener onClickListener){
        clickListener = onClickListener;
    }

    /**
     * 显示Dialog
     * @param context
     */
    public void showMessage(String context) {
        if (context != null) {
            showMessageDialog(context);
        }
    }

    public void hideMessage(){
        // dialogView is created lazily by ensureDialog, so before the first message this call does
        // nothing.
        if (dialogView != null) {
            dialogView.setVisibility(View.GONE);
        }
    }

    /**
     * 更新免费赠抽约束条件信息
     * @param pageIndex
     * @param pageCfg
     */
    public void updatePage(int pageIndex,TurnTableEntryInfo.PageCfg pageCfg){
        this.pageIndex = pageIndex;
        this.pageCfg = pageCfg;
        // The view is shown only when freeLottery.pmTimes is 1; INVISIBLE rather than GONE keeps
        // its space in the parent layout.
        if(!isFreeLottery()){
            this.setVisibility(INVISIBLE);
        }else{
            this.setVisibility(VISIBLE);
            refreshFreeTip();
        }
    }

    /**
     * 处理服务器抽奖返回结果
     */
    public void handleLotteryResult(){
        // Results with cost_type 10 are skipped entirely and, since lotteryResult is cleared only
        // inside this branch, remain stored.
        if(lotteryResult != null && lotteryResult.cost_type != 10){

            // 显示奖励提示弹窗
            if(lotteryResult.freeType == 2){  // 表示用中了免单
                showRewardDialog(lotteryResult.returnValue);
            }

            int pageSize = TurnTableManager.entryInfo.pageCfgs.size();

            for(int g = 0; g < pageSize; g++){

                TurnTableEntryInfo.PageCfg mPageCfg = TurnTableManager.entryInfo.pageCfgs.get(g);

                if (mPageCfg != null  && mPageCfg.key != null) {

                    // Result keys mirror page keys with "page_cfg" swapped for "free_lottery", so
                    // a page key "page_cfg_2" looks up "free_lottery_2"; each page's freeLottery
                    // is overwritten with whatever the map holds for that key.
                    String key_freeLottery = mPageCfg.key.replace("page_cfg", "free_lottery");

                    mPageCfg.freeLottery = lotteryResult.freeLotteries.get(key_freeLottery);
                }
            }
            // 如果是分页
            if(pageIndex < TurnTableManager.entryInfo.pageCfgs.size()){
                updatePage(pageIndex,TurnTableManager.entryInfo.pageCfgs.get(pageIndex));
            }

            // The flag is cleared before notifying so the onFirstLottery event is sent once for
            // each time the flag is set.
            if(TurnTableManager.entryInfo.first_lottery == 1){
                // 首注抽奖
                TurnTableManager.entryInfo.first_lottery = 0;
                ICoreManagerBase.getCore(IHandlerCore.class).notifyClients(IChannelTurntableClient.class,"onFirstLottery");
            }
            lotteryResult = null;
        }
    }

    public void setLotteryResult(TurnTableLotteryResult tr){
        // A null result is ignored so an earlier pending result is not lost.
        if(tr != null){
            lotteryResult = tr;
        }
    }

    private void initViews(){
        // Only 0 to 9 are cached; the "free" image (10) is decoded on demand.
        for(int tag = 0; tag < 10; tag++){
            bitmaps.add(getNumberBitmap(tag));
        }
        tipText = new TextView(context);
        tipText.setBackgroundResource(R.drawable.lucyfree_tip);
        tipText.setTextSize(9);
        tipText.setTextColor(Color.parseColor("#ffffff"));
        tipText.setGravity(Gravity.CENTER_VERTICAL);
        // Padding and the -30 margin below are raw pixels, not dp.
        tipText.setPadding(55, 0, 25, 0);
        LayoutParams tipLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
        // -1 is RelativeLayout.TRUE; together with RIGHT_OF and the negative left margin, the
        // bubble sits to the right of the badge and overlaps its edge.
        tipLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, -1);


        tipLayoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.truntable_freecout_tv);
        tipLayoutParams.leftMargin = -30;

        addView(tipText,tipLayoutParams);

        freeCountText = new TextView(context);
        freeCountText.setBackgroundResource(R.drawable.lucyfree_bg);

        freeCountText.setGravity(Gravity.CENTER);
        // This id is what the tip bubble's RIGHT_OF rule refers to; RelativeLayout resolves it at
        // layout time, so setting it after that rule is fine.
        freeCountText.setId(R.id.truntable_freecout_tv);

        addView(freeCountText);

        freeCountText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The outside listener runs first, then the tap toggles the tip; hiding also
                // cancels the pending auto-hide.
                if(clickListener != null){
                    clickListener.onClick(v);
                }
                if(tipText.getVisibility() == GONE){
                    showTip();
                }else{
                    uiHandler.removeCallbacks(hideTipRunnable);
                    hideTip();
                }

            }
        });
    }

    private void refreshFreeTip(){

        if(pageCfg != null && pageCfg.freeLottery != null){

            SpannableString showText;
            String tips;
            // When the next draw is free, the badge is a one-character "0" placeholder fully
            // covered by the "free" image span, and the tip shows the draw count that earns it.
            if(pageCfg.freeLottery.nextFree == 1){  // 下一次免费

                showText = new SpannableString("0");
                ImageSpan freespan = new ImageSpan(AppConfig.getInstance().getAppContext(),
                        getNumberBitmap(10));
                showText.setSpan(freespan, 0, 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                tips = "抽满" + pageCfg.freeLottery.freeLotteryTimes + "次\n 本次免费赠抽！";

            }else{

                // Each decimal digit of needTimes is covered by its own image: needTimes 12 gives
                // text "12", with the fn_1 image on span 0..1 and the fn_2 image on span 1..2.
                char[] c = String.valueOf(pageCfg.freeLottery.needTimes).toCharArray();
                showText = new SpannableString(String.valueOf(pageCfg.freeLottery.needTimes));

                for (int tag = 0, len = c.length; tag < len; tag++) {
                    ImageSpan spans = new ImageSpan(AppConfig.getInstance().getAppContext(),
                            getNumberBitmap(Integer.parseInt("" + c[tag])));
                    showText.setSpan(spans, tag, tag + 1,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                tips = "再抽" + pageCfg.freeLottery.needTimes + "次\n 免费赠抽1次！";
            }

            freeCountText.setText(showText);

            tipText.setText(tips);

            // The auto show happens only once here; later the tip appears again only when the
            // badge is tapped.
            if(firstShow){
                firstShow = false;
                showTip();
            }
        }
    }

    /**
     * 显示提示
     */
    private void showTip(){
        // Removing before posting restarts the 3000 ms timer, so each call gives the tip a full
        // three seconds.
        uiHandler.removeCallbacks(hideTipRunnable);
        tipText.setVisibility(VISIBLE);
        uiHandler.postDelayed(hideTipRunnable,3000);

    }

    private void hideTip(){
        tipText.setVisibility(GONE);
    }

    /**
     * 显示提示框
     * @param msg
     */
    private void showMessageDialog(String msg){
        // The parent is captured on the first dialog, so this view must already be attached to a
        // ViewGroup; the dialog is added to that parent, not to this view.
        if(dialogParent == null){
            dialogParent = (ViewGroup)this.getParent();
        }

        ensureDialog();

        dialogText.setText(msg);

        dialogView.setVisibility(VISIBLE);
    }

    /**
     * 显示奖励提示
     * @param reward
     */
    private void showRewardDialog(long reward){
        if(dialogParent == null){
            dialogParent = (ViewGroup)this.getParent();
        }

        ensureDialog();

        String text = "恭喜，本次抽奖免单！\n 已返回" + reward + "红钻，请查收！";
        SpannableString showText = new SpannableString(text);
        ForegroundColorSpan   colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.color_red));
	// The red span covers exactly the reward digits: for reward 50, indexOf finds "50" and the
	// span runs over its 2 characters; the text before it holds no digits, so the first match is
	// the reward.
	int gift_id_length = String.valueOf(reward).length(); 
        showText.setSpan(colorSpan,text.indexOf(String.valueOf(reward)), text.indexOf(String.valueOf(reward)) + gift_id_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


        dialogText.setText(showText);

        dialogView.setVisibility(VISIBLE);
    }

    private void ensureDialog(){
        if(dialogView == null){
            // Inflated and added to the parent only once; later calls reuse the same view and only
            // change its text and visibility.
            dialogView = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.turntable_dialog_layout,null);
            dialogText = (TextView)dialogView.findViewById(R.id.dialog_text);
            dialogCloseView = dialogView.findViewById(R.id.dialog_close);
            dialogCloseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogView.setVisibility(GONE);
                }
            });
            // 160 dp wide, placed below the parent's view with id turntable_toast_tv, centred
            // horizontally, 5 dp under it.
            LayoutParams layoutParams = new LayoutParams(DensityUtil.dip2px(AppConfig.getInstance().getAppContext(),160),LayoutParams.WRAP_CONTENT);

            layoutParams.addRule(RelativeLayout.BELOW, R.id.turntable_toast_tv);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, -1);

            layoutParams.topMargin = DensityUtil.dip2px(AppConfig.getInstance().getAppContext(),5);
            dialogParent.addView(dialogView,layoutParams);
        }
    }

    private boolean isFreeLottery(){
        return pageCfg != null && pageCfg.freeLottery != null && pageCfg.freeLottery.pmTimes == 1;
    }

    /**
     * Values 0 to 9 map to digit images, 10 to the "free" image, and any other value falls back to
     * the 0 image.
     */
    private Bitmap getNumberBitmap(int num){
        Bitmap bitmap;
        switch(num){
            case 0:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_0);
                break;
            case 1:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_1);
                break;
            case 2:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_2);
                break;
            case 3:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_3);
                break;
            case 4:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_4);
                break;
            case 5:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_5);
                break;
            case 6:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_6);
                break;
            case 7:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_7);
                break;
            case 8:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_8);
                break;
            case 9:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_9);
                break;
            case 10:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_free);
                break;
            default:
                bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.fn_0);
                break;
        }
        return bitmap;
    }

    public void release() {
        // Recycled bitmaps cannot be drawn again, so the view is not meant to render digits from
        // this list after release.
        if (!bitmaps.isEmpty()) {
            int size = bitmaps.size();
            for (int i=0; i<size; i++) {
                bitmaps.get(i).recycle();
            }
            bitmaps.clear();
        }

        uiHandler.removeCallbacks(hideTipRunnable);

        clickListener = null;
    }

}
