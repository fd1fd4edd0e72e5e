// Stand-in for the media SDK's constants; ScaleMode is the one of com.duowan.mobile.Constant.
package com.yy.mobile.sdkwrapper.yylive.utils;

import com.duowan.mobile.Constant;

public class ConstantsWrapper extends Constant {

    public enum FailReasonWrapper {
        NETWORK, SERVER, DEVICE
    }

    public enum AudioSceneMode {
        kAudioSceneNormalDelayNormalFlowMediumQualityCommon,
        kAudioSceneNormalDelayNormalFlowHighQualityBroadCast,
        kAudioSceneNormalDelayNormalFlowSuperHighQualityBroadCast
    }

    public enum CameraTypeWrapper {
        FACING_BACK, FACING_FRONT
    }

    public enum RotationAngleWrapper {
        ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
    }

    public enum SupportWrapper {
        SUPPORTED, UNSUPPORTED
    }

    public enum ViewTypeWrapper {
        SFHardView, TXHardView
    }
}
