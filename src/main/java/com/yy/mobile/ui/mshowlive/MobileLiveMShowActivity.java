/*
 * Hosts the mobile live show screen and sets up its channel from launch intent extras.
 * requestChannelSid either calls prepareChannel at once for the user's own broadcast, or stores
 * another anchor's uid and sends a user info query. prepareChannel shuts down any camera preview,
 * runs the parent setup, then pushes the program id, anchor uid and live type into the shared live
 * core and model manager. It also ends any running sticker recording or auction link-mic session.
 */
package com.yy.mobile.ui.mshowlive;

import android.content.Intent;
import android.widget.Toast;

import com.duowan.mobile.entlive.R;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.yy.mobile.ui.basicchanneltemplate.component.IComponent;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.ChannelSectionTemplate;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.util.log.YLog;
import com.yy.mobile.ylink.bridge.CoreApiManager;
import com.yy.mobile.ylink.bridge.coreapi.NavigationUtilApi;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveStickerCore;
import com.garvato.core.mobilelive.model.MobileLiveModelManager;

import java.util.List;

public class MobileLiveMShowActivity extends MobileLiveMShowTemplateActivity {

    /**
     * Intent extra keys for launching this screen; only the anchor id and program id keys are read
     * in this class.
     */
    public static final String EXTRA_ANCHOR_ID = "anchor_id";
    public static final String EXTRA_SCREEN_SHOT = "mobile_live_screen_shot";
    public static final String EXTRA_PROGRAM_ID = "program_id";
    public static final String EXTRA_TO_MOBILE_LIVE_PATH = "to_mobile_live_path";
    public static final String EXTRA_IS_CAMERA_FRONT = "is_camera_front";
    public static final String EXTRA_CHANNEL_TYPE = "channel_type";

    /**
     * Set on the first call to showLiveEndTip and never cleared, so the tip appears at most once
     * per activity instance.
     */
    private boolean toastShown;

    @Override
    public void requestChannelSid() {
        // An absent anchor id reads as 0 and is handled like the logged-in user's own uid: the
        // channel is prepared at once. Any other uid is stored as the anchor and a user info query
        // is sent instead, so prepareChannel is not called from this branch.
        Intent intent = getIntent();
        long uid = intent.getLongExtra(EXTRA_ANCHOR_ID, 0);
        if (uid == 0) {
            //自己主播身份使用
            prepareChannel(false, 0, 0);
        } else {
            IMobileLiveCore iMobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            iMobileLiveCore.setAnchorUid(uid);
            if (uid != LoginUtil.getUid()) {
                ICoreManagerBase.getCore(IMobileLiveCore.class).queryUserInfoForInvitePage(uid);
            } else {
                //自己主播身份使用
                prepareChannel(false, 0, 0);
            }
        }
    }

    @Override
    public void prepareChannel(boolean inInitTemplate, long topSid,
                                  long subSid) {
        // In preview mode the root template is tagged with the preview component name, and the
        // camera preview is stopped and released before the parent builds the channel.
        if (mPreviewMode) {
            if (mTemplate != null && mTemplate.getRoot() != null && mTemplate.getRoot() instanceof ChannelSectionTemplate) {
                    ChannelSectionTemplate sectionTemplate = (ChannelSectionTemplate) mTemplate.getRoot();
                    sectionTemplate.setPreviewTag("MobileLiveMShowPreview");
                }
            MobileLiveBehavior2 mobileLiveBehavior = mTemplate != null ? mTemplate.getBehavior(MobileLiveBehavior2.class) : null;
                if (mobileLiveBehavior != null) {
                    mobileLiveBehavior.stopPreview();
                    mobileLiveBehavior.releasePreview();
                }
        }
        super.prepareChannel(inInitTemplate, topSid, subSid);
        Intent intent = getIntent();
        if (intent.hasExtra(EXTRA_PROGRAM_ID)) {
            String programId = intent.getStringExtra(EXTRA_PROGRAM_ID);
            IMobileLiveCore iMobileLiveCore = ICoreManagerBase.getCore(IMobileLiveCore.class);
            iMobileLiveCore.setProgramId(programId);
        }
        IMobileLiveCore core = ICoreManagerBase.getCore(IMobileLiveCore.class);
        // Fills the anchor uid only when the core has none yet, so a uid already stored by
        // requestChannelSid is kept; a missing extra still yields 0.
        if (core.getLiveInfo().anchorUid == 0) {
            core.setAnchorUid(intent.getLongExtra(EXTRA_ANCHOR_ID, 0));
        }
        // The live type is read from an extra with no constant above, and defaults to 0 when
        // absent.
        MobileLiveModelManager.getInstance().createModel(intent.getIntExtra("mobile_live_type", 0));
        if (ICoreManagerBase.getCore(IMobileLiveStickerCore.class).isVideoRecording()) {
            ICoreManagerBase.getCore(IMobileLiveStickerCore.class).stopVideoRecord();
        }

        if (ICoreManagerBase.getCore(ILianMaiCore.class).isAuctionLianMaiing()) {
            ICoreManagerBase.getCore(ILianMaiCore.class).sendDisconnectAuctionLianMai();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        YLog.info(this, "requestCode=" + requestCode + " resultCode=" + resultCode);
        // Only request code 3 is forwarded, and only to components whose fragment has the preview
        // container id; every other result is just logged.
        if (requestCode == 3 && mTemplate != null && mTemplate.getRoot() != null) {
            List<IComponent> componentList = mTemplate.getRoot().getComponents();
            if (componentList != null && componentList.size() > 0) {
                for (IComponent component : componentList) {
                    if (component != null && component.getFragment().getId() == R.id.mobile_live_preview) {
                        component.getFragment().onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }


    @CoreEvent(coreClientClass = IMobileLiveClient.class)
    public void onShowPersonPagerInMobileLive(long uid, int liveType) {
        // Opens the personal center page for the given uid through a URI route, then shows the
        // one-time live end warning.
        CoreApiManager.getInstance().getApi(NavigationUtilApi.class).navTo(this, "garvato" + "://PersonalCenter/" + uid);
        showLiveEndTip();
        YLog.info(this, "onShowPersonPagerInMobileLive/uid=" + uid);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * 直播结束倒计时提示
     */
    public void showLiveEndTip() {
        // The toast warns that the live ends if the user has not returned to the broadcast screen
        // within one minute.
        if (!toastShown) {
            toastShown = true;
            Toast.makeText(getActivityContext(), "1分钟内未返回开播界面会结束直播", Toast.LENGTH_LONG).show();
        }
    }
}
