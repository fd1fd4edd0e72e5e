/*
 * Shows the multi-person live video in a square area. The base fragment's view is inflated from
 * this fragment's layout and the video container is looked up after it. The two layout hooks make
 * that container as wide and as tall as the screen width and clip both video streams to bounds,
 * whatever size, orientation or main-view values are passed in.
 */
package com.yy.mobile.ui.meidabasicvideoview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.sdkwrapper.yylive.utils.ConstantsWrapper;
import com.yy.mobile.util.ScreenUtils;

/**
 * 主直播间 多人模式下摄像播放器
 */
public class MediaCraneVideoViewFragment extends MediaBasicVideoViewFragment {

    private static final String TAG12 = "MediaCraneVideoViewFragment";

    private FrameLayout basicMediaLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // fixVideoLayout dereferences this field, so it works only after onCreateView has run.
        basicMediaLayout = (FrameLayout) rootView.findViewById(R.id.layout_basic_media_video);
        return rootView;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_crane_mediavideo;
    }

    @Override
    protected void fixVideoLayout(MediaVideoViewSize videoViewSize, boolean isShowMain) {
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) basicMediaLayout.getLayoutParams();
        // square video area
        lp.width = lp.height = ScreenUtils.getInstance().getScreenWidth();
    }

    @Override
    protected void fixVideoSizeAndMode(MediaVideoViewSize videoViewSize, boolean isLandscape, boolean isShowMain) {
        setVideoScaleModes(ConstantsWrapper.ScaleMode.ClipToBounds, ConstantsWrapper.ScaleMode.ClipToBounds);
    }

}
