/*
 * Shows a full-screen popup with an arc of lamp buttons centred on a long-press point, lets the
 * user pick one quick lamp, and remembers that choice for each user. The constructor inflates the
 * menu, wires the clicks and reads the quick-lamp configs, which are keyed by button index.
 * showMenu fills in the buttons, shows the popup, places the arc by the screen region that was
 * pressed and expands it. Close requests (back or an outside touch through PW.dismiss, a tap on
 * the backdrop or on the arc, a selection) only collapse the arc; the window really closes when
 * the arc reports its last item hidden. LikeLampCore's lamp flag is turned on when the menu
 * expands and off when the window is quietly dismissed.
 */
package com.yy.mobile.ui.likelamp.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.util.ArrayMap;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.duowan.mobile.entlive.R;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.config.AppConfig;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.image.ImageOptions;
import com.yy.mobile.imageloader.ImageLoader;
import com.yy.mobile.ui.likelamp.core.ILikeLampClient;
import com.yy.mobile.ui.likelamp.core.LampConfigInfo;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.ui.widget.arclayout.ArcLayout;
import com.yy.mobile.util.DensityUtil;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.statistic.IHiidoStatisticCore;

public class LongPressSelectController {

    /**
     * Static, so all instances share one statistics property; key1 holds the current channel's top
     * id, set in the constructor and updated on every channel join.
     */
    public static final Property statisticProperty;
    private Activity activity;
    private Handler handler;
    private ViewGroup menuView;
    private ArcLayout arcLayout;
    private RecycleImageView hotIcon;
    private View transpartLayout;
    private View decorView;
    private PW popupWindow;
    /**
     * Top of the window's visible display frame, used as the popup's y position.
     */
    private int visibleTop;
    private View loopView;
    /**
     * Shift added to the arc and ring position, set by applyAreaLayout so the menu moves away from
     * the nearer screen edges.
     */
    private PointF offset = new PointF();

    /**
     * 40 dp in pixels; applyAreaLayout uses half of it, so the corner areas shift the menu by 20
     * dp on each axis.
     */
    private final float offsetUnit = DensityUtil.dipToPx(40, AppConfig.getInstance().getContext());
    private float loopSize = DensityUtil.dipToPx(40, AppConfig.getInstance().getContext());
    /**
     * Quick-lamp configs keyed by arc child index; an index with no entry is shown as an empty
     * slot and ignores clicks.
     */
    private ArrayMap<Integer, LampConfigInfo> lampConfigs;

    static {
        statisticProperty = new Property();
    }


    public LongPressSelectController(Activity activity, Handler handler) {
        this.handler = handler;
        this.activity = activity;

        menuView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_likelamp_arcmenu, null);
        transpartLayout = menuView.findViewById(R.id.transpart_layout);
        loopView = menuView.findViewById(R.id.view_loop);
        arcLayout = (ArcLayout) menuView.findViewById(R.id.arc_layout);
        hotIcon = (RecycleImageView) menuView.findViewById(R.id.iv_hot);

        int childCount = arcLayout.getChildCount();
        for (int i = 0; i < childCount; i++) {
            ((RelativeLayout) arcLayout.getChildAt(i)).setOnClickListener(new View.OnClickListener() {
                                                                              @Override
                                                                              public void onClick(View v) {
                                                                                  // The button's position in the arc is the key into
                                                                                  // lampConfigs; a click on an empty slot has no
                                                                                  // effect.
                                                                                  int index = arcLayout.indexOfChild(v);
                                                                                  if (lampConfigs.containsKey(index)) {
                                                                                      String id = lampConfigs.get(index).id;
                                                                                      // Clients are told about the new id before it is
                                                                                      // stored under the per-user key; then only the
                                                                                      // clicked button stays selected and the arc
                                                                                      // collapses.
                                                                                      ICoreManagerBase.notifyClients(ILikeLampClient.class, "onSelectedIdChanged", id);
                                                                                      saveSelectedId(id);

                                                                                      for (int i = 0; i < arcLayout.getChildCount(); i++) {
                                                                                          ((RelativeLayout) arcLayout.getChildAt(i)).setSelected(false);
                                                                                      }
                                                                                      v.setSelected(true);
                                                                                      collapseMenu();
                                                                                  }
                                                                              }
                                                                          }
            );

        }
        // Last step of closing: once the arc reports its last item hidden, the views are hidden
        // and the window closes through dismissQuietly, which also turns the lamp off.
        arcLayout.setOnLastHideListener(new ArcLayout.OnLastHideListener() {
            @Override
            public void onLastHide() {
                loopView.setVisibility(View.INVISIBLE);
                arcLayout.setVisibility(View.INVISIBLE);
                transpartLayout.setVisibility(View.GONE);
                popupWindow.dismissQuietly();
            }
        });

        // Taps on the transparent backdrop and on the arc's empty area both collapse the menu
        // rather than closing the window directly.
        transpartLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapseMenu();
                    }
                }
        );
        arcLayout.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        collapseMenu();
                    }
                }
        );

        arcLayout.setChildPadding((int) DensityUtil.dipToPx(10, activity));

        popupWindow = new PW(
                menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        );
        // With a background drawable and focus set, the popup receives outside touches and the
        // back key, and both end up in PW.dismiss and from there in collapseMenu.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setFocusable(true);

        popupWindow.setDismissCallback(
                new PW.DismissListener() {
                    @Override
                    public void onDismissed() {
                        collapseMenu();
                    }
                }
        );

        decorView = activity.getWindow().getDecorView();
        Rect rect = new Rect();
        // Read once here; showMenu always uses this stored value.
        decorView.getWindowVisibleDisplayFrame(rect);
        visibleTop = rect.top;

        // Kept by reference from LikeLampCore; showMenu and the click handlers read it each time
        // they run.
        lampConfigs = ICoreManagerBase.getCore(LikeLampCore.class).getQuickLamps();

        statisticProperty.putString(
                "key1", String.valueOf(ICoreManagerBase.getChannelLinkCore().getChannelInfo().topSid)
        );
    }

    public void showMenu(MotionEvent motionEvent) {
        hotIcon.setVisibility(View.GONE);
        // Null when this user has no saved choice; the entry marked isDefault "1" is then selected
        // instead.
        String selectId = PrefUtil.getInstance().getString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid());

        for (int i = 0; i < arcLayout.getChildCount(); i++) {
            RelativeLayout relativeLayout = (RelativeLayout) arcLayout.getChildAt(i);
            RecycleImageView iconView = (RecycleImageView) relativeLayout.getChildAt(0);
            relativeLayout.setSelected(false);
            if (lampConfigs.containsKey(i)) {
                relativeLayout.setBackgroundResource(R.drawable.likelamp_arc_btn_bg);
                LampConfigInfo info = lampConfigs.get(i);
                // There is only one hot icon, so it is shown when at least one configured lamp is
                // flagged hot, whatever its index.
                if ("1".equals(info.isHot)) {
                    hotIcon.setVisibility(View.VISIBLE);
                    hotIcon.setImageResource(R.drawable.likelamp_hot_icon);
                }
                if ((info.id != null && info.id.equals(selectId))
                        || (selectId == null && "1".equals(lampConfigs.get(i).isDefault))) {
                    relativeLayout.setSelected(true);
                }
                ImageLoader.displayImage(info.imgurl, iconView, ImageOptions.defaultOptions(), 0);
            } else {
                relativeLayout.setBackgroundResource(R.drawable.likelamp_long_press_none_bg);
                iconView.setImageDrawable(null);

            }
        }

        // The popup is shown before positioning, so transpartLayout has an on-screen location to
        // read.
        popupWindow.showAtLocation(decorView, Gravity.NO_GRAVITY, 0, visibleTop);


        int[] location = new int[2];

        transpartLayout.getLocationOnScreen(location);
        // Raw coordinates are relative to the screen; subtracting the backdrop's screen top turns
        // y into the popup's own coordinates, while x is used unchanged.
        PointF pressPoint = new PointF(motionEvent.getRawX(), motionEvent.getRawY());

        Area area = calculateArea(pressPoint);

        applyAreaLayout(area);

        // Measured with unspecified specs to get the arc's natural size, whose halves centre it on
        // the press point before the area offset is added; e.g. a press at x 300 with a 400 px
        // wide arc and offset x 60 gives 300 - 200 + 60 = 160.
        arcLayout.measure(0, 0);
        arcLayout.setX(pressPoint.x - arcLayout.getMeasuredWidth() / 2 + offset.x);
        arcLayout.setY(pressPoint.y - location[1] - arcLayout.getMeasuredHeight() / 2 + offset.y);
        loopView.setX(pressPoint.x - loopSize / 2 + offset.x);
        loopView.setY(pressPoint.y - location[1] - loopSize / 2 + offset.y);

        expandMenu();

        (ICoreManagerBase.getCore(IHiidoStatisticCore.class)).sendStatistic(LoginUtil.getUid(), "51016", "0008", statisticProperty);
    }

    private void expandMenu() {
        transpartLayout.setVisibility(View.VISIBLE);
        loopView.setVisibility(View.VISIBLE);
        arcLayout.setVisibility(View.VISIBLE);
        ICoreManagerBase.getCore(LikeLampCore.class).setLampEnabled(true);
        // The expand animation starts 200 ms after the views are made visible, on the handler
        // passed to the constructor.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                arcLayout.switchMenu(true);
            }
        }, 200);

    }

    private void collapseMenu() {
        // Acts only while the arc is expanded, so repeated close requests (backdrop tap,
        // PW.dismiss, a selection) do not trigger switchMenu again.
        if (arcLayout.isExpanded()) {
            arcLayout.switchMenu(true);
        }
    }

    private void applyAreaLayout(Area area) {
        // Each area opens the arc away from the nearest edges; for example RIGHT_TOP fans between
        // 90 and 180 degrees and shifts the centre half an offset unit left and down, while LEFT
        // and RIGHT change only the angle range and clear the offset.
        switch (area) {
            case LEFT_TOP:
                arcLayout.setAngleRange(0, 90);
                offset.set(offsetUnit / 2, offsetUnit / 2);
                break;
            case RIGHT_TOP:
                arcLayout.setAngleRange(90, 180);
                offset.set(-offsetUnit / 2, offsetUnit / 2);
                break;
            case LEFT:
                arcLayout.setAngleRange(-45, 45);
                offset.set(0, 0);
                break;
            case RIGHT:
                arcLayout.setAngleRange(135, 225);
                offset.set(0, 0);
                break;
            case LEFT_BOTTOM:
                arcLayout.setAngleRange(-90, 0);
                offset.set(+offsetUnit / 2, -offsetUnit / 2);
                break;
            case RIGHT_BOTTOM:
                arcLayout.setAngleRange(180, 270);
                offset.set(-offsetUnit / 2, -offsetUnit / 2);
                break;
            default:
        }
    }

    /**
     * Splits the screen into two columns and three rows and picks the cell the press point falls into.
     */
    private Area calculateArea(PointF pressPoint) {
        int width = DensityUtil.getScreenWidth(activity);
        int height = DensityUtil.getScreenHeight(activity);

        // Conditions are tested in order, so a point exactly on the middle column line counts as
        // left and a point on a row line counts as the upper row. Example on a 1080×1920 screen: a
        // press at (900, 300) has x ≥ 540 and y ≤ 640, giving RIGHT_TOP. A y beyond the screen
        // height matches no condition and falls back to RIGHT.
        return pressPoint.x <= (width / 2) && pressPoint.y <= (height / 3)
               ? Area.LEFT_TOP : pressPoint.x >= (width / 2) && pressPoint.y <= (height / 3)
                                 ? Area.RIGHT_TOP : pressPoint.x <= (width / 2) && pressPoint.y <= (2 * height / 3)
                                                    && pressPoint.y >= (height / 3)
                                                    ? Area.LEFT : pressPoint.x >= (width / 2)
                                                                  && pressPoint.y <= (2 * height / 3)
                                                                  && pressPoint.y >= (height / 3)
                                                                  ? Area.RIGHT : pressPoint.x <= (width / 2)
                                                                                 && pressPoint.y <= height && pressPoint.y >= (2 * height / 3)
                                                                                 ? Area.LEFT_BOTTOM : pressPoint.x >= (width / 2)
                                                                                                      && pressPoint.y <= height && pressPoint.y >= (2 * height / 3)
                                                                                                      ? Area.RIGHT_BOTTOM : Area.RIGHT;
    }

    private void saveSelectedId(String id) {
        // The key is the fixed prefix plus the user id, the same key showMenu reads, so each user
        // keeps their own selection.
        PrefUtil.getInstance().putString("SELECTED_ID_PREF_KEY" + LoginUtil.getUid(), id);
    }

    @CoreEvent(clientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        // Updates the shared statistics property so later showMenu reports carry the new channel's
        // top id.
        statisticProperty.putString("key1", String.valueOf(channelInfo.topSid));
    }


    public void release() {
        if (arcLayout != null) {
            // Stops any running arc animation and, if the popup is showing, closes it through
            // dismissQuietly, which also resets the lamp flag; no collapse animation is played.
            arcLayout.stopAnimation();
        }
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismissQuietly();
        }

    }

    /**
     * dismiss() only notifies the callback so the menu can collapse first;
     * dismissQuietly() really closes the window.
     */
    static class PW extends PopupWindow {

        /**
         * Called from dismiss in place of closing the window.
         */
        interface DismissListener {
            void onDismissed();
        }

        DismissListener dismissCallback;

        public PW(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public PW(View containerView, int width, int height) {
            super(containerView, width, height);
        }

        public void setDismissCallback(DismissListener dismissCallback) {
            this.dismissCallback = dismissCallback;
        }

        @Override
        public void dismiss() {
            // With no callback set, a dismiss request is ignored and the window stays open.
            if (dismissCallback != null) {
                dismissCallback.onDismissed();
            }
        }

        public void dismissQuietly() {
            super.dismiss();
            // Closing always turns the lamp off in LikeLampCore, which pairs with
            // setLampEnabled(true) in expandMenu.
            LikeLampCore likeLampCore = ICoreManagerBase.getCore(LikeLampCore.class);
            likeLampCore.setLampEnabled(false);
        }

    }

    enum Area {
        LEFT_TOP, RIGHT_TOP,
        LEFT, RIGHT,
        LEFT_BOTTOM, RIGHT_BOTTOM
    }
}
