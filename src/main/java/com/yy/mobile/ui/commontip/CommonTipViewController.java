/*
 * Shows a short tip bar at the bottom of the screen and opens a web popup from it.
 * onCommonTipBroadcast stores the tip's url and fullScreen flag, sets the text and colour, then
 * calls show, which also schedules an automatic hide. A tap on the text reads those stored fields
 * to size and open the popup under a fixed tag. onJsCallCloseWeb later finds the popup by that
 * same tag to dismiss it. tipTextView is set in onViewCreated, so a broadcast can only be handled
 * once the view exists.
 */
package com.yy.mobile.ui.commontip;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.image.RecycleImageView;
import com.yy.mobile.ui.commontip.core.CommonTipInfo;
import com.yy.mobile.ui.commontip.core.ICommonTipClient;
import com.yy.mobile.ui.utils.AbstractViewController;
import com.yy.mobile.ui.utils.CommonWebPopupComponent;
import com.yy.mobile.ui.utils.DensityUtil;
import com.yy.mobile.util.StringUtil;
import com.garvato.core.CoreEvent;

public class CommonTipViewController extends AbstractViewController {

  private String webUrl;
  private boolean fullScreen;

  private FragmentActivity activity;
  private TextView tipTextView;
  private RecycleImageView closeButton;
  /**
   * Package-private and not read anywhere in this class.
   */
  int pendingState;
  /**
   * Shared by the show call in the click handler and the lookup in onJsCallCloseWeb, so both must
   * keep using this value.
   */
  private final String webPopupTag = "COMMON_TIP_WEB_POPUP_TAG";

  public CommonTipViewController(FragmentActivity activity) {
    this.activity = activity;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    enabled = true;
  }

  protected View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    return inflater.inflate(R.layout.layout_common_tip, container, false);
  }

  @Override
  protected void onViewCreated(View view, Bundle savedInstanceState) {
    tipTextView = (TextView) findViewById(R.id.tv_tip_info);

    tipTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // With no url the tap does nothing and the tip stays visible.
        if (!StringUtil.isEmpty(webUrl)) {
          // Hides the tip first, so the bar does not stay on screen under the popup.
          hide();
          PopupSize size = buildPopupSize(fullScreen);
          new CommonWebPopupComponent()
              .url(webUrl)
              .width(size.width)
              .height(size.height)
              .show(activity.getSupportFragmentManager(), webPopupTag);
        }
      }
    });

    closeButton = (RecycleImageView) findViewById(com.garvato.liveapi.R.id.iv_close);
    closeButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        hide();
      }
    });

    updateLayout(isLandscape());
  }

  @Override
  protected void updateLayout(boolean isLandscape) {
    super.updateLayout(isLandscape);
    // Without a parent the layout params may be absent. The cast assumes the parent is a
    // RelativeLayout.
    if (rootView != null && rootView.getParent() != null) {
      final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rootView.getLayoutParams();
      params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      params.addRule(RelativeLayout.CENTER_HORIZONTAL);
      if(isLandscape){
        // Landscape gets a 75dp bottom margin and portrait gets 44dp.
        params.bottomMargin = DensityUtil.dip2px(activity,75F);
      } else {
        params.bottomMargin = DensityUtil.dip2px(activity,44F);
      }
      rootView.setLayoutParams(params);
    }
  }

  @Override
  public void show() {
    super.show();
    // auto-hide the tip after 8 seconds
    getHandler().removeCallbacks(hideRunnable);
    getHandler().postDelayed(hideRunnable, 8 * 1000);
  }

  private Runnable hideRunnable = new Runnable() {
    @Override
    public void run() { hide();}
  };

  @CoreEvent(coreClientClass = ICommonTipClient.class)
  public void onCommonTipBroadcast(CommonTipInfo tipInfo) {
    // Both fields are overwritten on every broadcast, so a tip without a url clears the previous
    // link.
    webUrl = tipInfo.url;
    fullScreen = tipInfo.fullScreen;
    if (!StringUtil.isEmpty(tipInfo.url)) {
      // A url gets a trailing ">" and yellow text to mark the tip as tappable. Otherwise the text
      // is plain white.
      tipTextView.setText(tipInfo.text + ">");
      tipTextView.setTextColor(Color.parseColor("#fac200"));
    } else {
      tipTextView.setText(tipInfo.text);
      tipTextView.setTextColor(activity.getResources().getColor(com.garvato.liveapi.R.color.white));
    }
    show();
  }

  private boolean isPortrait(Context context) {
    return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
  }

  /**
   * Holds the popup's width and height, each either MATCH_PARENT or a pixel value.
   */
  static class PopupSize {

    int width;
    int height;
  }

  /**
   * fullScreen fills the screen both ways. Otherwise portrait is full width by 301dp, and
   * landscape is 375dp by 302dp.
   */
  private PopupSize buildPopupSize(boolean fullScreen) {
    PopupSize size = new PopupSize();
    if (fullScreen) {
      size.width = ViewGroup.LayoutParams.MATCH_PARENT;
      size.height = ViewGroup.LayoutParams.MATCH_PARENT;
    } else {
      if (isPortrait(activity)) {
        size.width = ViewGroup.LayoutParams.MATCH_PARENT;
        size.height = DensityUtil.dip2px(activity, 301.0f);
      } else {
        size.width = DensityUtil.dip2px(activity, 375.0f);
        size.height = DensityUtil.dip2px(activity, 302.0f);
      }
    }
    return size;
  }

  @CoreEvent(coreClientClass = ICommonTipClient.class)
  public void onJsCallCloseWeb() {
    CommonWebPopupComponent fragment =
        (CommonWebPopupComponent) activity.getSupportFragmentManager().findFragmentByTag(webPopupTag);
    if(fragment != null){
      // Allows state loss so dismissing does not fail if the activity has already saved its state.
      fragment.dismissAllowingStateLoss();
    }
  }


}
