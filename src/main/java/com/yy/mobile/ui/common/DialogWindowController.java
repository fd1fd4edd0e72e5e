/*
 * Makes pop-ups in a room appear one at a time, using a FIFO of ActWindowRequest entries that
 * showNext drains while no dialog is showing and the controller is not suspended. Type 1 entries
 * play a week-star chest animation in the layout, and type 2 entries show a CommonDialogView with
 * a close button. The close button, the closeActWindow event and weekStarUIclose each clear
 * dialogShowing and call showNext. Separately, task-finish events show a web pop-up fragment,
 * taking its URL from a fetched JSON config that is cached per task id. The constructor registers
 * for core events, and destroy() unregisters.
 */
package com.yy.mobile.ui.common;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.utils.CommonWebPopupComponent;
import com.yy.mobile.ui.weekstar.WeekStarSvgaPlayer;
import com.yy.mobile.ui.weekstar.core.IWeekStarClient;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.cavalier.ICavalierClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.webview.IWebViewClient;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 用来控制需要同时出现的窗口，
 * 即同时出现多个dialog的情况统一由此类进行管理
 *
 */

public class DialogWindowController {
    /**
     * In landscape mode the size is read from the URL query. In portrait mode the stored width and
     * height pairs are used, and the landscape flag picks which pair.
     */
    public static final int MODE_PORTRAIT = 1;
    public static final int MODE_LANDSCAPE = 2;
    private Context context;
    /**
     * layout holds the dialogs shown from the queue and the week-star player. parentLayout is the
     * window last passed to showDialog, and closeDialog removes the dialog from it.
     */
    private RelativeLayout layout;
    private RelativeLayout parentLayout;
    /**
     * Pixel sizes that showNext copies from each type 2 request just before showDialog reads them.
     */
    private int portraitWidth;
    private int portraitHeight;
    private int landscapeWidth;
    private int landscapeHeight;
    private WeekStarSvgaPlayer weekStarModule;
    private RelativeLayout.LayoutParams closeButtonParams;
    private RecycleImageView closeButton;
    private CommonWebPopupComponent popupComponent;
    private String taskWindowUrl = "https://cdn.example/earn/file/all/window/1.0.0/task_window.txt";
    private CommonDialogView dialogView;
    /**
     * isShow is true between onResume and onPause, and only week-star notifications check it.
     * While suspended is true, requests wait in the queue.
     */
    private boolean isShow = true;
    private boolean suspended = false;
    private boolean landscape = false;
    /**
     * cachedPages maps a task id to the pop-up URL read from the config. pendingTypes lists,
     * oldest first, the task ids still waiting for a config response.
     */
    private HashMap<Integer,String> cachedPages = new HashMap<>();
    private LinkedList<Integer> pendingTypes = new LinkedList<>();
    /**
     * Top and right inset of the close button. It defaults to 2 dp, and a "padding" value in the
     * config replaces it.
     */
    private int margin = (int)DensityUtil.dpToPx(2,AppConfig.getInstance().getAppContext());
    /**
     * Matches one query piece that contains an "=" and no whitespace, and is used by
     * parseTaskWindow.
     */
    private String keyValuePattern = "[^\\s]*=[^\\s]*";
    private Pattern pattern;

    /**
     * Runs on the main looper, so a task dialog is always built on the UI thread whatever thread
     * delivered the response. msg.what carries the task id.
     */
    private UiHandler handler = new UiHandler(Looper.getMainLooper()){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int type = msg.what;
            if(cachedPages.containsKey(type)){
                String url = cachedPages.get(type);
                showYearTaskDialog(url);
            }
        }

        ;
    };
    /**
     * Caches both pop-up URLs from the config and then serves exactly one waiting task id. Any
     * parse failure is only logged.
     */
    private ResponseListener<String> successListener = new ResponseListener<String>() {
        @Override
        public void onResponse(final String response) {
            if(!Logger2.isDebugDisabled()){
                Logger2.debug(this,"wwd successListener==>response="+response);
            }
            try{
                JSONObject obj = new JSONObject(response);
                String taskPage = obj.optString("32768");
                String giftPage = obj.optString("65536");
                String marginStr = obj.optString("padding");
                // The padding value is halved and then converted from dp, so "8" becomes dpToPx(4)
                // pixels.
                if(!marginStr.equals("")){
                    margin = StringUtil.parseInt(marginStr);
                    margin = (int)DensityUtil.dpToPx(margin/2,AppConfig.getInstance().getAppContext());
                }
                if(!taskPage.equals("")){
                    cachedPages.put(32768,taskPage);
                }
                if(!giftPage.equals("")){
                    cachedPages.put(65536,giftPage);
                }
                // Takes the oldest waiting id. Ids added by other fetches stay in the list until
                // their own responses arrive.
                int type = pendingTypes.pollFirst();
                Message msg = new Message();
                msg.what = type;
                handler.sendMessage(msg);
            }catch (Exception e){
                if(!Logger2.isDebugDisabled()){
                    Logger2.debug(this,"wwd parser error e:"+e.toString());
                }
            }
        }
    };
    /**
     * Failures are only logged, and the waiting task id stays in pendingTypes.
     */
    private ErrorListener errorListener = new ErrorListener() {
        @Override
        public void onErrorResponse(RequestError error) {
            if(!Logger2.isDebugDisabled()){
                Logger2.debug(this,"wwd errorListener===>error="+error.toString());
            }
        }
    };
    /**
     * requestQueue holds the requests not yet shown. dialogShowing is set when one is on screen
     * and cleared by the close paths, which then call showNext.
     */
    private LinkedList<ActWindowRequest> requestQueue = new LinkedList<>();
    private boolean dialogShowing = false;

    public DialogWindowController(Context context,RelativeLayout layout){
        this.context = context;
        ICoreManagerBase.addClient(this);
        this.layout = layout;
        pattern = Pattern.compile(keyValuePattern);
    }

    public void setLandscapeHeight(int landscapeHeight) {
        this.landscapeHeight = landscapeHeight;
    }

    public void setLandscapeWidth(int landscapeWidth) {
        this.landscapeWidth = landscapeWidth;
    }

    public void setPortraitHeight(int portraitHeight) {
        this.portraitHeight = portraitHeight;
    }

    public void setPortraitWidth(int portraitWidth) {
        this.portraitWidth = portraitWidth;
    }



    /**
     *
     * @param window 容纳dialog的窗口
     * @param url 需要显示的网页地址
     * @param mode 模式,有横屏和竖屏模式
     * @param showCloseButton 是否显示关闭按钮
     */
    public void showDialog(RelativeLayout window,String url,int mode,boolean showCloseButton){
        this.parentLayout  = window;
        if(dialogView==null){
            dialogView  = new CommonDialogView(context);
            if(mode == MODE_LANDSCAPE){
                dialogView.setUrlWithSize(url).show();
            }else if(mode == MODE_PORTRAIT){
                if(landscape){
                    dialogView.setUrl(url).setWidth(landscapeWidth).setHeight(landscapeHeight).show();
                }else{
                    dialogView.setUrl(url).setWidth(portraitWidth).setHeight(portraitHeight).show();
                }
            }
            if(window.indexOfChild(dialogView)!=-1){
                window.removeView(dialogView);
            }
            // The close button and its layout params are created once and reused for later
            // dialogs. Clicking it closes the dialog, frees the slot and shows the next request.
            if(showCloseButton){
                if(closeButton==null){
                    closeButton = new RecycleImageView(context);
                    closeButton.setBackgroundResource(R.drawable.year_pk_close_btn);
                    closeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            closeDialog();
                            dialogShowing = false;
                            showNext();
                        }
                    });
                }
                if(closeButtonParams == null){
                    closeButtonParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    closeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    // Offsets the button from the top and right by margin. The params are built
                    // once, so the margin value at the first showing is the one kept.
                    closeButtonParams.setMargins(0,margin,margin,0);
                }
                if(dialogView.indexOfChild(closeButton)>-1){
                    dialogView.removeView(closeButton);
                }
                dialogView.addView(closeButton,closeButtonParams);
            }
            window.addView(dialogView);
        }
    }

    public void onResume() {
        isShow = true;
        if(!Logger2.isDebugDisabled()){
            Logger2.debug("WindowCtrlLog","[onResume],come on,isShow::" + isShow);
        }
    }

    public void setLandscape(boolean landscape){
        this.landscape = landscape;
    }
    public void onPause() {
        isShow = false;
        if(!Logger2.isDebugDisabled()){
            Logger2.debug("WindowCtrlLog","[onPause],come on,isShow::" + isShow);
        }
    }

    public void releaseModule(){
        if(weekStarModule!=null){
            weekStarModule.release();
        }
    }

    /**
     * Releases the web view and detaches the dialog from parentLayout. It then clears dialogView
     * so the next showDialog builds a fresh view.
     */
    public void closeDialog(){
        if(dialogView!=null){
            dialogView.release();
            parentLayout.removeView(dialogView);
        }
        dialogView = null;
    }
    /**
     * Unregisters from core events, releases the player and empties the task cache and waiting
     * ids. The response listeners are also dropped.
     */
    public void destroy(){
        ICoreManagerBase.removeClient(this);
        if(weekStarModule!=null){
            weekStarModule.release();
        }
        successListener = null;
        errorListener = null;
        pendingTypes.clear();
        cachedPages.clear();
    }

    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void onDanGradeWeekStarNotify(long sid, long topSid, long subSid, String broadCastInfo, int danGrade, String anchorName) {
        if(!Logger2.isDebugDisabled()){
            Logger2.debug("WindowCtrlLog","[onDanGradeWeekStarNotify],giftComponentController,come one,isShow::" + isShow);
        }
        if (!isShow){
            return;
        }
        final ChannelInfo curChannelInfo = ICoreManagerBase.getChannelCore().getCurrentChannelInfo();
        if (curChannelInfo != null && (curChannelInfo.topSid == topSid || curChannelInfo.subSid == subSid)) {
            if (!Logger2.isDebugDisabled()) {
                Logger2.debug(this,"WeekStarGrabChestModule:" + "[onDanGradeWeekStarNotify],anchorid::" + sid);
            }
            if (sid != LoginUtil.getUid()) {
                ActWindowRequest request = new ActWindowRequest();
                request.type = 1;
                request.anchorId = sid;
                request.grade = danGrade;
                request.anchorName = anchorName;
                request.info = broadCastInfo;
                requestQueue.addLast(request);
                showNext();
            }
        }
    }

    /**
     * Signals that the week-star animation has ended, which frees the slot for the next queued
     * request.
     */
    @CoreEvent(coreClientClass = IWeekStarClient.class)
    public void weekStarUIclose() {
        dialogShowing = false;
        showNext();
    }

    /**
     * Marks the slot busy before playing. The player is created once, which needs context to be a
     * FragmentActivity, and it is then reused with new chest info each time.
     */
    private void showWeekStarGrab(int grade,String broadCastInfo,long sid,String anchorName){
        dialogShowing = true;
        if(weekStarModule == null){
            weekStarModule = new WeekStarSvgaPlayer((FragmentActivity) context,layout);
        }
        weekStarModule.setChestInfo(grade,broadCastInfo,sid,anchorName);
        weekStarModule.play();
    }

    private void showDialogRequest(String url,int mode,boolean showCloseButton){
        dialogShowing = true;
        showDialog(layout,url,mode,showCloseButton);
    }
    /**
     * Shows at most one request per call, and only when nothing is showing, the queue is not empty
     * and the controller is not suspended. For example, if two requests arrive together, the
     * second waits until the first is closed.
     */
    public void showNext(){
        if(!dialogShowing&&requestQueue.size()>0&&!suspended){
           ActWindowRequest request = requestQueue.pollFirst();
           if(request.type==1){
              showWeekStarGrab(request.grade,request.info,request.anchorId,request.anchorName);
           }else{
               // A request with no size for one orientation carries 0 for it. CommonDialogView
               // ignores non-positive sizes, so that dialog keeps its default of 280 by 285 dp.
               setPortraitWidth(request.portraitWidth);
               setPortraitHeight(request.portraitHeight);
               setLandscapeWidth(request.landscapeWidth);
               setLandscapeHeight(request.landscapeHeight);
               showDialogRequest(request.url,request.mode,request.showClose);
           }
        }
    }

    @CoreEvent(coreClientClass = ICavalierClient.class)
    public void onTaskFinish(int score,int taskId,int state,String message,String seq){
       if(taskId == 32768||taskId==65536){
           if(cachedPages.containsKey(taskId)){
              showYearTaskDialog(cachedPages.get(taskId));
           }else{
               pendingTypes.addLast(taskId);
               HttpRequestManager.getInstance().submitStringRequest(taskWindowUrl,null,successListener,errorListener);
           }
       }
    }

    //显示低侵入互动的页面
    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void openLowLayoutActWindow(String params){
        if(LoginUtil.isLogined()){
            boolean isMobileLive = ICoreManagerBase.getCore(IMobileLiveCore.class)
                    .isMobileLive();
            if (!isMobileLive) {
                Logger2.info(this,"wwd openLowLayoutActWindow params="+params);
                try{
                    JSONObject object = new JSONObject(params);
                    ActWindowRequest request = new ActWindowRequest();
                    String url = object.optString("actUrl");
                    String portrait = object.optString("portrait");
                    String landscapes = object.optString("landscape");
                    if(!portrait.equals("")){
                        JSONObject obj = new JSONObject(portrait);
                        int width = obj.optInt("width");
                        int height = obj.optInt("height");
                        request.portraitWidth = (int) DensityUtil.dpToPx(width / 2, AppConfig.getInstance().getAppContext());
                        request.portraitHeight = (int)DensityUtil.dpToPx(height/2,AppConfig.getInstance().getAppContext());
                    }
                    if(!landscapes.equals("")){
                        JSONObject obj = new JSONObject(landscapes);
                        int width = obj.optInt("width");
                        int height = obj.optInt("height");
                        request.landscapeWidth = (int) DensityUtil.dpToPx(width / 2, AppConfig.getInstance().getAppContext());
                        request.landscapeHeight = (int)DensityUtil.dpToPx(height/2,AppConfig.getInstance().getAppContext());
                    }
                    request.type = 2;
                    request.url = url;
                    request.mode = MODE_PORTRAIT;
                    request.showClose = true;
                    // Shares the FIFO with week-star requests, so both kinds show strictly in
                    // arrival order.
                    requestQueue.add(request);
                    showNext();
                }catch (Exception e ){
                    if(!Logger2.isDebugDisabled()){
                        Logger2.debug(this,"wwd error:"+e.toString());
                    }
                }


            }

        }
    }

    @CoreEvent(coreClientClass = IWebViewClient.class)
    public void closeActWindow(String params){
        try {
            JSONObject object = new JSONObject(params);
            int windowType = object.optInt("windowType");
            if (windowType != 0) {
                closeDialog();
                dialogShowing = false;
                showNext();
            }
        }catch (Exception e){
            Log.e("CommomDialogViewCtrller", "Empty Catch on closeActWindow", e);
        }
    }

    /**
     * 通知控制器该加入队列还是可以井然有序地直接显示
     * @param suspended true表示加入队列，false直接显示
     */
    public void setSuspended(boolean suspended){
        this.suspended = suspended;
    }

    /**
     * Shows the pop-up as a dialog fragment on the activity's support fragment manager, so context
     * must be a FragmentActivity. The query is stripped during parsing, which makes "?pf=2" the
     * only parameter. It does not touch dialogShowing, so it runs outside the request queue.
     */
    private void showYearTaskDialog(String url){
        PopupParams params = parseTaskWindow(url);
        if(!TextUtils.isEmpty(params.url)){
            if(popupComponent == null){
                popupComponent = new CommonWebPopupComponent();
            }
            params.url = params.url+"?pf=2";
            Logger2.info(this,"wwd yearTaskDialog url="+params.url);
            popupComponent.setUrl(params.url).setWidth(params.width).setHeight(params.height).
                    setTransparentBackground(true).setCancelOnOutside(true).setFullScreen(false).
                setGravity(Gravity.CENTER).setOnDismissListener(null).show(((FragmentActivity) context)
                    .getSupportFragmentManager(), "YearTaskDialogTag");
        }
    }

    /**
     * 从url中解析出地址以及w、h参数
     */
    private PopupParams parseTaskWindow(String originUrl){
        PopupParams params = new PopupParams();
        String[] urlSplits = originUrl.split("[?]");
        if(urlSplits!=null&&urlSplits.length>0){
            params.url = urlSplits[0];
            if(1<urlSplits.length){
                String[] keyValues = urlSplits[1].split("&");
                for(String kv:keyValues){
                    Matcher m = pattern.matcher(kv);
                    if(m.matches()){
                        String[] splits = kv.split("=");
                        if(splits.length>1&&splits[0].equals("w")){
                            params.width = (int)DensityUtil.dpToPx(StringUtil.parseInt(splits[1])/2,AppConfig.getInstance().getAppContext());
                        }else if(splits.length>1&&splits[0].equals("h")){
                            params.height = (int)DensityUtil.dpToPx(StringUtil.parseInt(splits[1])/2,AppConfig.getInstance().getAppContext());
                        }
                    }
                }
            }

        }
        return params;
    }
    /**
     * Holds the result of parseTaskWindow: the base URL and the pixel sizes.
     */
    class PopupParams{
        public String url;
        public int width;
        public int height;
    }
}
