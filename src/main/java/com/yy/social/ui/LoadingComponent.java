/*
 * Shows a loading overlay with an animated logo and text when the view is created, then hides the
 * logo and text five seconds later. The hide is scheduled on the component's handler through a
 * single Runnable field. That same Runnable is removed in onDestroyView, so a view that goes away
 * before the delay ends is not touched afterwards.
 */
package com.yy.social.ui;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;

public class LoadingComponent extends Component {

    public static final String FRIEND_TAG = "LoadingComponent_FRIEND";

    private View loadingView;

    private ImageView logoView;

    private View loadingBgView;

    private TextView loadingText;

    public static LoadingComponent createInstance() {
        return new LoadingComponent();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadingView = inflater.inflate(R.layout.fragment_yy_loading, container, false);
        logoView = (ImageView) loadingView.findViewById(R.id.yylogo_loading);
        loadingBgView = loadingView.findViewById(R.id.linearlayout_loadingbg);
        loadingText = (TextView) loadingView.findViewById(com.garvato.liveapi.R.id.loading_text);
        showLoadingView();
        // 5000 ms after view creation hideRunner stops the animation and hides the logo and text;
        // the background view stays visible.
        getHandler().postDelayed(hideRunner, 5000);
        return loadingView;
    }

    private void showLoadingView() {
        // When the activity check fails, nothing is shown and the logo keeps whatever drawable the
        // layout gave it.
        if (checkActivityValid()) {
            loadingBgView.setBackgroundResource(R.drawable.live_room_loading_bg);
            loadingBgView.setVisibility(View.VISIBLE);
            // The drawable must be set before the next line, which reads it back from logoView,
            // casts it to AnimationDrawable and starts it.
            setLoadingDrawable(getResources().getDrawable(com.garvato.liveapi.R.drawable.mediavideobase_progress_drawable_new));
            ((AnimationDrawable) (logoView.getDrawable())).start();
        }
    }

    /**
     * 设置显示某个动画
     *
     * @param drawable 动画
     */
    public final void setLoadingDrawable(Drawable drawable) {
        // logoView is only set in onCreateView, so a call before that changes nothing; loadingText
        // is assumed set whenever logoView is.
        if (logoView != null) {
            logoView.clearAnimation();
            logoView.setVisibility(View.VISIBLE);
            loadingText.setVisibility(View.VISIBLE);
            logoView.setImageDrawable(drawable);
        }
    }

    private void hideLoading() {
        if (getHandler() != null) {
            // Removing any pending copy of hideRunner keeps the hide from running a second time.
            getHandler().removeCallbacks(hideRunner);
        }
        ((AnimationDrawable) (logoView.getDrawable())).stop();
        logoView.setVisibility(View.GONE);
        loadingText.setVisibility(View.GONE);
    }

    /**
     * Created with the instance, so the same object is available to post in onCreateView and to
     * remove in hideLoading and onDestroyView.
     */
    private Runnable hideRunner = new Runnable() {
        @Override
        public void run() {
            hideLoading();
        }
    };

    @Override
    public void onDestroyView() {
        // Pending hides are cancelled before the base class tears down the view, so hideLoading
        // never runs against a destroyed view.
        if (getHandler() != null) {
            getHandler().removeCallbacks(hideRunner);
        }
        super.onDestroyView();
    }
}
