/*
 * Runs a legacy android.hardware.Camera preview into a TextureView by acting as that view's
 * SurfaceTextureListener. setPortraitMode and setCameraFacing set the target size, rotation and
 * lens. When the texture becomes available, the camera opens, its preview starts on that texture,
 * and the view's transform is scaled so the preview covers the view. The camera field is state
 * shared by openCamera, releaseCamera, switchCamera and isCameraOpened. bindTextureView keeps weak
 * references to the view and its texture for reAttachPreview and updateTransform.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Build;
import android.view.TextureView;

import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.sdkwrapper.video.camera.CameraHelper;
import com.yy.mobile.util.log.Logger2;

import java.lang.ref.WeakReference;
import java.util.List;

public class SoftEncodeCameraInterface implements TextureView.SurfaceTextureListener {

    private static final String logTag = "SoftEncodeCameraInterface";

    public enum STATE {
        INIT,
        USEING,
        STOP,
        UNKOWN
    }

    /**
     * bindTextureView resets this to INIT; stop() sets STOP, which makes
     * onSurfaceTextureSizeChanged leave the camera alone.
     */
    public STATE state = STATE.INIT;

    private static final int ROTATION_0 = 0;
    private static final int ROTATION_90 = 90;

    private Camera camera;
    private Camera.Parameters cameraParameters;

    private YYCamera.CameraFacing cameraFacing;
    private Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
    private Camera.Size previewSize;

    private boolean portrait = true;

    private static SoftEncodeCameraInterface instance;

    public static synchronized SoftEncodeCameraInterface getInstance() {
        if (instance == null) {
            instance = new SoftEncodeCameraInterface();
        }
        return instance;
    }

    public SoftEncodeCameraInterface() {
    }

    /**
     * openCamera reads these three, so setPortraitMode has to run before the camera opens to
     * change its preview size and rotation.
     */
    private int displayOrientation = ROTATION_0;
    private int targetWidth = 720;
    private int targetHeight = 1280;

    private WeakReference<SurfaceTexture> previewTextureRef;

    private WeakReference<TextureView> textureViewRef;

    public void setPortraitMode(boolean portrait) {
        this.portrait = portrait;
        targetWidth = portrait ? 720 : 1280;
        targetHeight = portrait ? 1280 : 720;
        displayOrientation = portrait ? ROTATION_0 : ROTATION_90;
    }

    public void setCameraFacing(boolean front) {
        cameraFacing = YYCamera.CameraFacing.Back;
        if (front) {
            cameraFacing = YYCamera.CameraFacing.Front;
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        Logger2.info(logTag, " onSurfaceTextureAvailable/width=" + width + "height=" + height);
        openCamera(cameraFacing);
        startPreview(surfaceTexture);
        updateTransform(width, height);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        Logger2.info(logTag, " onSurfaceTextureSizeChanged/width=" + width + "height=" + height);
        // Unless stopped, a size change reopens the camera (openCamera releases the current one
        // first) and restarts preview at the new size.
        if (state != STATE.STOP) {
            openCamera(cameraFacing);
            startPreview(surfaceTexture);
            updateTransform(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        Logger2.info(logTag, " onSurfaceTextureDestroyed...");
        releaseCamera();
        // Returning true lets TextureView release the SurfaceTexture itself once the camera is
        // gone.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    public void stop() {
        Logger2.info(logTag, " stopSoftEncodeCamera...");
        state = STATE.STOP;
    }

    public void openCamera(YYCamera.CameraFacing facing) {
        // If release threw, camera stays set and opening is abandoned rather than holding two
        // instances.
        if (camera != null) {
            Logger2.info(logTag, "camera already opened, release first");
            releaseCamera();
            if (camera != null) {
                Logger2.error(logTag, "camera already initialized, should release first!");
                return;
            }
        }
        try {
            // When the requested lens is unavailable, the opposite one is tried; cameraFacing
            // changes only after a camera actually opens.
            if (!CameraHelper.isCameraAvailable(facing == YYCamera.CameraFacing.Front ? android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT :
                android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK)) {
                Logger2.info(logTag, "change facing");
                facing = facing == YYCamera.CameraFacing.Front ? YYCamera.CameraFacing.Back : YYCamera.CameraFacing.Front;
            }
            camera = CameraHelper.openCamera(facing, cameraInfo);
            if (camera == null) {
                Logger2.error(logTag, "Unable to open camera");
                return;
            }
            cameraFacing = facing;
            Camera.Parameters parameters = camera.getParameters();


            // A size near the target aspect is chosen first, then replaced by a model-specific
            // size when getSpecialPreviewSize returns one.
            CameraHelper.chooseBestAspectPreviewSize(displayOrientation, targetWidth, targetHeight, parameters, 0.05, YYCamera.CameraResolutionMode.CAMERA_RESOLUTION_PRECISE_MODE);

            YYCamera.PreviewSizeInfo previewSizeInfo = CameraHelper.getSpecialPreviewSize(Build.MODEL, parameters.getPreviewSize(), facing);
            if (previewSizeInfo != null) {
                parameters.setPreviewSize(previewSizeInfo.getPreviewWidth(), previewSizeInfo.getPreviewHeight());
            }

            // Continuous video focus is preferred and auto focus is the fallback; otherwise the
            // default mode stays.
            List<String> supportedFocusModes = parameters.getSupportedFocusModes();
            if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (supportedFocusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            //开启防抖
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1
                && parameters.isVideoStabilizationSupported()) {
                parameters.setVideoStabilization(true);
            }

            previewSize = parameters.getPreviewSize();
            Logger2.info(logTag, "getPreviewSize width:" + previewSize.width + ", height:" + previewSize.height);
            // In portrait the stored size is swapped upright without a temporary: 1280x720 gives
            // height 2000, width 2000-1280=720, then height 2000-720=1280.
            if (displayOrientation == ROTATION_0) {
                if (previewSize.width > previewSize.height) {
                    previewSize.height += previewSize.width;
                    previewSize.width = previewSize.height - previewSize.width;
                    previewSize.height = previewSize.height - previewSize.width;
                }
            }


            // The settings reach the camera only here; a rejected combination throws into the
            // catch below.
            camera.setParameters(parameters);

            CameraHelper.setCameraDisplayOrientation(displayOrientation, camera, cameraInfo);

        } catch (Throwable e) {
            Logger2.error(logTag, "openCamera error! " + e);
            // Any failure releases a partly opened camera and clears the field, so isCameraOpened
            // reports false and startPreview does nothing.
            if (camera != null) {
                try {
                    camera.release();
                } catch (Throwable ignored) {
                }
            }
            camera = null;
        }
    }

    /**
     * 在前置和后置摄像头之间切换
     */
    public void switchCamera(boolean front) {
        // Acts only while a camera is open and toggles relative to the current cameraFacing, then
        // resumes preview on the last recorded texture.
        if(camera != null){
            releaseCamera();
            openCamera(cameraFacing == YYCamera.CameraFacing.Back ? YYCamera.CameraFacing.Front : YYCamera.CameraFacing.Back);
            reAttachPreview();
        }

    }

    public void startPreview(SurfaceTexture surfaceTexture) {
        Logger2.info(logTag, "startPreviewWithSurfaceTexture");
        if (camera == null) {
            Logger2.error(logTag, "mCamera == null, should openCamera first!");
            return;
        }
        try {
            camera.setPreviewTexture(surfaceTexture);
            // The texture is remembered weakly so reAttachPreview can restart preview after a
            // switch without keeping it alive.
            previewTextureRef = new WeakReference<>(surfaceTexture);
            camera.startPreview();
        } catch (Throwable e) {
            Logger2.error(logTag, "startPreviewWithSurfaceTexture error! " + e);
        }
    }

    public void reAttachPreview() {
        Logger2.info(logTag, "reAttachPreviewSurfaceTexture");
        if (previewTextureRef == null || previewTextureRef.get() == null) {
            Logger2.error(logTag, "reAttachPreviewSurfaceTexture error! mPreviewSurfaceTextureRef:" + previewTextureRef);
            return;
        }
        startPreview(previewTextureRef.get());
    }


    public void releaseCamera() {
        if (camera != null) {
            try {
                // camera is cleared only when both calls succeed, so after an exception the field
                // still holds the old instance.
                camera.stopPreview();
                camera.release();
                camera = null;
                if (!Logger2.isDebugDisabled())
                    Logger2.debug(logTag, "releaseCamera -- done");
            } catch (Throwable e) {
                Logger2.error(logTag, "releaseCamera error! " + e);
            }
        }
    }

    public YYCamera.CameraFacing getCameraFacing() {
        return cameraFacing;
    }

    /**
     * Resetting to INIT lets size changes reopen the camera again after stop(). getSurfaceTexture
     * returns null if the view's texture is not yet available.
     */
    public void bindTextureView(TextureView mVideoPreview) {
        state = STATE.INIT;
        previewTextureRef = new WeakReference<>(mVideoPreview.getSurfaceTexture());
        textureViewRef = new WeakReference<>(mVideoPreview);
    }

    public TextureView.SurfaceTextureListener getSurfaceTextureListener() {
        return this;
    }

    /**
     * camera不为空时则认为已经打开
     */
    public boolean isCameraOpened() {
        return camera != null;
    }

    /**
     * 按预览尺寸缩放TextureView，使画面铺满视图
     */
    private void updateTransform(int width, int height) {

        // Sizes come from the camera's current parameters, not from the stored previewSize.
        if (textureViewRef == null || camera == null) {
            return;
        }

        try {

            Camera.Parameters cameraParams = camera.getParameters();

            int mPreviewWidth = cameraParams.getPreviewSize().width;
            int mPreviewHeight = cameraParams.getPreviewSize().height;

            if (mPreviewWidth <= 0 || mPreviewHeight <= 0)
                return;

            if (portrait) {
            }
            Matrix matrix = new Matrix();

            // The buffer rect is laid out as height by width, the rotated preview, and in
            // landscape the view rect is swapped too; both are centred on the view before mapping.
            RectF viewRect = new RectF(0, 0, portrait ? width : height, portrait ? height : width);
            RectF bufferRect = new RectF(0, 0, mPreviewHeight, mPreviewWidth);
            float centerX = width / 2f;
            float centerY = height / 2f;
            viewRect.offset(centerX - viewRect.centerX(), centerY - viewRect.centerY());
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float viewWidth = (float) width;
            float viewHeight = height;

            // The larger ratio is used so the preview covers the view and the overflow is cropped.
            // For a portrait view of 1080x2340 with a 1280x720 preview, scaleX = 1080/720 = 1.5
            // and scaleY = 2340/1280 ≈ 1.83, so 1.83 is used and the sides are cut.
            float scaleX = viewWidth / (portrait ? mPreviewHeight : mPreviewWidth);

            float scaleY = viewHeight / (portrait ? mPreviewWidth : mPreviewHeight);

            float scale = Math.max(scaleX, scaleY);
            matrix.postScale(scale, scale, centerX, centerY);
            Logger2.info(SoftEncodeCameraInterface.this, "viewWidth=" + width + " viewHeight=" + height + " previewWidth=" + mPreviewWidth + " previewHeight=" + mPreviewHeight + " scaleX=" + scaleX + " scaleY=" + scaleY + " scale:" + scale);

            if (textureViewRef != null && textureViewRef.get() != null)
                textureViewRef.get().setTransform(matrix);

        } catch (Exception e) {
            Logger2.logThrowable(this, e);
        }

    }


}
