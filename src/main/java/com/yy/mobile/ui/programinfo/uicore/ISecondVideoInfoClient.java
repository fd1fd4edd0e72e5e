package com.yy.mobile.ui.programinfo.uicore;

import android.widget.RelativeLayout;

import com.garvato.core.ICoreClient;

/**
 * Listener for second-video display: whether its uid and name are shown, and layout params to
 * place it, with a flag telling whether the target is the main video.
 */
public interface ISecondVideoInfoClient extends ICoreClient {

    void onSetSecondVideoUidNameShow(boolean isShow);

    void onSetSecondVideoMeasureUILocation(boolean isMain, RelativeLayout.LayoutParams layoutParams);
}
