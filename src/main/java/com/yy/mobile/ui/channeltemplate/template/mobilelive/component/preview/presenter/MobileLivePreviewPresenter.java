/*
 * Controls the two-page pager of the mobile-live preview, with page 0 as main and page 1 as
 * camera. init enables paging only when LiveGameCore lists at least one game. Every page selection
 * is recorded in LiveGameCore, and uninit resets it to the main page. Selecting the camera page
 * forces the front camera, notifies core clients and reports a stat. A tab click on the camera
 * page reports a separate stat.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.presenter;

import android.support.v4.view.ViewPager;

import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.component.preview.ui.MobileLivePreview;
import com.yy.mobile.ui.widget.PagerSlidingTabStrip;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.CoreFactory;
import com.garvato.core.ICoreClient;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.previewgame.LiveGameCore;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.statistic.IHiidoStatisticCore;

import java.util.List;

public class MobileLivePreviewPresenter implements ViewPager.OnPageChangeListener, PagerSlidingTabStrip.OnTabClickListener, ICoreClient {
    public static final String TAG = "MobileLivePreviewPresenter";

    /**
     * Compared against the positions passed to onPageSelected and onTabClick.
     */
    public static final int PAGE_MAIN = 0;
    public static final int PAGE_CAMERA = 1;

    private LiveGameCore liveGameCore;

    private MobileLivePreview preview;

    public MobileLivePreviewPresenter(MobileLivePreview preview) {
        this.preview = preview;
        // Fails fast with NullPointerException when no LiveGameCore is registered.
        this.liveGameCore = ICoreManagerBase.getCore(LiveGameCore.class);
        if (this.liveGameCore == null) {
            throw new NullPointerException("检查EntLiveCoreManager");
        }
    }

    public void init() {
        List<String> ids = liveGameCore.getGameIds();
        // A null or empty id list disables paging.
        if (ids == null || ids.size() == 0) {
            preview.setPagerEnabled(false);
        } else {
            preview.setPagerEnabled(true);
        }
    }

    public void uninit() {
        ICoreManagerBase.getCore(LiveGameCore.class).setPreviewPage(PAGE_MAIN);
    }

    /**
     * Marks the activity intent with the front-camera extra. With the hardware encoder, it calls
     * switchCamera2 only when the saved preference says the back camera is in use. Otherwise it
     * asks the template's MobileLiveBehavior2, if present, to switch to the front. In both paths
     * the core and the preference are then set to front.
     */
    private void performFrontCamera() {
        Logger2.info(TAG, "performFrontCamera");
        preview.getActivity().getIntent().putExtra("is_camera_front", true);
        if (ICoreManagerBase.getMediaCore().isHardwareEncoderEnabled()) {
            boolean isCameraFront = PrefUtil.getInstance().getBoolean(MobileLiveConstant.KEY_CAMERA_FRONT, true);
            Logger2.info(TAG, "performFrontCamera hardware or newSoftEncoderLive isCameraFront = " + isCameraFront);
            if (!isCameraFront) {
                YYCamera.getInstance().switchCamera2();
            }
        } else {
            MobileLiveBehavior2 behavior = preview.getTemplate().getBehavior(MobileLiveBehavior2.class);
            if (behavior != null) {
                behavior.switchCamera(true);
            }
        }
        CoreFactory.getCore(IMobileLiveCore.class).setCameraFront(true);
        PrefUtil.getInstance().putBoolean(MobileLiveConstant.KEY_CAMERA_FRONT, true);
    }
    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int position) {
        if (position == PAGE_CAMERA) {
            performFrontCamera();
            // Clients are notified only for the camera page, with the method name and the
            // position.
            ICoreManagerBase.notifyClients(MobileLivePreviewPresenter.class,"onPreviewPageChange",position);
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51319", "0010");
        }
        // Recorded for every selection, including the main page.
        ICoreManagerBase.getCore(LiveGameCore.class).setPreviewPage(position);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onTabClick(int pos, int curPos) {
        Logger2.info(TAG, "onTabClick pos = " + pos + " curPos = " + curPos);
        if (pos == PAGE_CAMERA) {
            ICoreManagerBase.getCore(IHiidoStatisticCore.class).reportEvent(LoginUtil.getUid(),"51319", "0014");
        }
    }
}
