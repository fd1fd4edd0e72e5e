package com.yy.mobile.ui.channeltemplate.template.mobilelive.component;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.lianmai.ILianMaiCore;
import com.garvato.core.mobilelive.BeautyFilterCore;
import com.garvato.core.mobilelive.IMobileLiveClient;
import com.garvato.core.mobilelive.IMobileLiveCore;
import com.garvato.core.mobilelive.IMobileLiveFilterClient;
import com.garvato.core.mobilelive.IMobileLiveStickerClient;
import com.garvato.core.mobilelive.MobileLiveConstant;
import com.garvato.core.media.ILiveClient;
import com.garvato.core.media.IMediaCore;
import com.garvato.core.media.LiveConfig;
import com.garvato.core.yyconnector.IYYConnectorClient;
import com.yy.mobile.sdkwrapper.video.camera.CameraHelper;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.yy.mobile.sdkwrapper.video.camera.EncoderListener;
import com.yy.mobile.ui.basicchanneltemplate.component.Component;
import com.yy.mobile.ui.anchorInfoCard.uicore.IAnchorInfoCardCore;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.MobileLiveChannelActivity;
import com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior.MobileLiveBehavior2;
import com.yy.mobile.ui.screencapture.ScreenCaptureService;
import com.yy.mobile.util.pref.PrefUtil;

/**
 * The anchor's camera: its preview fills the live video area while the anchor prepares and broadcasts; the media
 * core captures, encodes and publishes it. The anchor may start the live when the device has a camera. The beauty
 * panel's filter, beauty and thin-face choices are applied to the camera's picture; a screen-capture live hands the
 * screen to the capture service.
 */
public class MobileLiveVideoComponent extends Component implements MobileLiveBehavior2, MobileLiveBehavior {
    private static final String EXTRA_IS_HOST = "extra_is_host";

    private IMediaCore mediaCore;
    private EncoderListener encoderListener;
    private DismissListener dismissListener;
    private final CameraSurfaceViewCompat cameraView = new CameraSurfaceViewCompat();

    public static MobileLiveVideoComponent newInstance(boolean isHost) {
        MobileLiveVideoComponent component = new MobileLiveVideoComponent();
        Bundle args = new Bundle();
        args.putBoolean(EXTRA_IS_HOST, isHost);
        component.setArguments(args);
        return component;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaCore = ICoreManagerBase.getMediaCore();
        ICoreManagerBase.getCore(BeautyFilterCore.class).initCameraPreview(cameraView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    @Override
    public void onDestroy() {
        releasePreview();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean isCameraAvailable() {
        return CameraHelper.isCameraAvailable(Camera.CameraInfo.CAMERA_FACING_FRONT)
                || CameraHelper.isCameraAvailable(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    @Override
    public void stopPreview() {
        mediaCore.updateExtraInfo();
    }

    @Override
    public void releasePreview() {
        mediaCore.updateExtraInfo();
        mediaCore.releaseResources();
    }

    @Override
    public void switchCamera(boolean isFrontCamera) {
        mediaCore.switchCamera(isFrontCamera);
    }

    @Override
    public void setLandscape(boolean isLandscape) {
        mediaCore.setVideoOrientation(isLandscape);
    }

    @Override
    public void notifyScreenOrientationChanged(boolean isLandscape) {
        setLandscape(isLandscape);
    }

    /** The capture service starts with the screen-capture consent the room's Intent holds. */
    @Override
    public void switchToScreenCapture(boolean restartEncoder) {
        mediaCore.updateExtraInfo();
        Intent consent = getActivity().getIntent();
        getActivity().startService(new Intent(getActivity(), ScreenCaptureService.class)
                .putExtra(MobileLiveChannelActivity.VIDEO_RECORD_RESULT_EXTRA, consent.getIntExtra(MobileLiveChannelActivity.VIDEO_RECORD_RESULT_EXTRA, 0))
                .putExtra(MobileLiveChannelActivity.VIDEO_RECORD_INTENT_EXTRA, (Intent) consent.getParcelableExtra(MobileLiveChannelActivity.VIDEO_RECORD_INTENT_EXTRA))
                .putExtra(MobileLiveChannelActivity.VIDEO_ORIENTATION_EXTRA, isLandscape()));
        if (restartEncoder) {
            mediaCore.restartEncoder();
        }
    }

    @Override
    public void switchToCamera(boolean restartEncoder) {
        ICoreManagerBase.notifyClients(IMobileLiveClient.class, "switchToCamera");
        mediaCore.stopLive();
        if (restartEncoder) {
            mediaCore.restartEncoder();
        }
    }

    @Override
    public void applyBitrate(int bitrate) {
        mediaCore.updateEncodeBitrate(bitrate, 0);
    }

    @Override
    public void setEncoderListener(EncoderListener listener) {
        encoderListener = listener;
    }

    @Override
    public void updateState(boolean previewing, boolean publishing) {
        if (previewing) {
            mediaCore.stopLive();
        } else {
            mediaCore.updateExtraInfo();
        }
        if (publishing) {
            mediaCore.startVideo();
        } else {
            mediaCore.stopVideo();
        }
    }

    @Override
    public void showAnchorInfo(String name, int giftCount, String giftIconUrl, String headUrl, long uid) {
        ICoreManagerBase.getCore(IAnchorInfoCardCore.class).showAnchorInfoCard(uid, isLandscape(), giftIconUrl);
    }

    @Override
    public void setControlsEnabled(Boolean enabled) {
        if (getView() != null) {
            getView().setEnabled(enabled);
        }
    }

    @Override
    public void setOnDismissListener(DismissListener listener) {
        dismissListener = listener;
    }

    @Override
    public boolean checkAnchorLiveAllowed(boolean showTip, Runnable onRefused) {
        if (isCameraAvailable() || ICoreManagerBase.getCore(IMobileLiveCore.class).isYYConnectorMode()) {
            return true;
        }
        if (showTip) {
            showToast("摄像头不可用");
        }
        if (onRefused != null) {
            onRefused.run();
        }
        return false;
    }

    @Override
    public void setCameraFront(boolean isFront) {
        switchCamera(isFront);
    }

    @Override
    public void setBeautyEnabled(boolean enabled) {
        mediaCore.changeMediaVideoOrientationImmediately(enabled);
    }

    @Override
    public void setDoubleDeviceEnabled(boolean enabled) {
        if (getView() != null) {
            getView().setVisibility(enabled ? View.INVISIBLE : View.VISIBLE);
        }
    }

    @Override
    public void onFilterSelectOpen() {
        mediaCore.changeMediaVideoOrientationImmediately(true);
    }

    @Override
    public boolean isMultiMicOn() {
        return ICoreManagerBase.getCore(ILianMaiCore.class).isLianMaiActive();
    }

    @Override
    public void resetLayout() {
        if (getView() != null && getView().getLayoutParams() != null) {
            getView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            getView().getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
            getView().requestLayout();
        }
    }

    @Override
    public void refreshLayout() {
        if (getView() != null) {
            getView().requestLayout();
        }
    }

    /**
     * Once the room is in its channel the anchor's live starts there on the camera the anchor chose; the core starts
     * it only in the channel the anchor was authorised for.
     */
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void onJoinChannelSuccess(ChannelInfo channelInfo) {
        ICoreManagerBase.getCore(IMobileLiveCore.class).startLive(channelInfo.topSid, channelInfo.subSid,
                PrefUtil.getInstance().getBoolean(MobileLiveConstant.KEY_CAMERA_FRONT, true) ? 1 : 0);
    }

    /** The media core has started the encoder on its live config: the listener hears its size, bitrate (bps) and frame rate. */
    @CoreEvent(coreClientClass = ILiveClient.class)
    public void onPreviewStartSuccess() {
        if (encoderListener != null) {
            LiveConfig config = (LiveConfig) mediaCore.getLiveConfig();
            encoderListener.onEncoderSizeChanged(config.videoWidth, config.videoHeight);
            encoderListener.onEncoderStart(config.videoBitRate * 1000, config.videoFrameRate);
        }
    }

    /** The anchor has consented to the capture of the screen and starts the screen-capture live. */
    @CoreEvent(coreClientClass = IYYConnectorClient.class)
    public void onScreenCaptureLiveStartClick() {
        switchToScreenCapture(false);
    }

    /** The beauty panel's filter: 0 takes the colour table off. */
    @CoreEvent(coreClientClass = IMobileLiveFilterClient.class)
    public void onApplyEffectTable(int index) {
        if (index == 0) {
            ICoreManagerBase.getCore(BeautyFilterCore.class).applyNoEffectTable2(cameraView);
        } else {
            ICoreManagerBase.getCore(BeautyFilterCore.class).applyEffectTable2(cameraView, index);
        }
    }

    @CoreEvent(coreClientClass = IMobileLiveStickerClient.class)
    public void onSetBeautyParam(int progress) {
        ICoreManagerBase.getCore(BeautyFilterCore.class).setBeautyParam2(cameraView, progress);
    }

    @CoreEvent(coreClientClass = IMobileLiveStickerClient.class)
    public void onSetThinFaceParam(int progress) {
        ICoreManagerBase.getCore(BeautyFilterCore.class).setThinFaceParam2(cameraView, progress);
    }

    private boolean isLandscape() {
        return getResources().getConfiguration().orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE;
    }
}
