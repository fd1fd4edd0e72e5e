package com.garvato.core.mobilelive;

/**
 * The mobile-live core under the names the preview and profile screens use
 * (MobileLiveCoreImpl); those with no counterpart in the core do nothing.
 */
public interface MobileLiveCore extends IMobileLiveCore {

    default void requestLiveInfo(long uid) {
        requestLiveShowStatus(uid);
    }

    default void cancelPreview(long previewId) {
        anchorAbandonPredict(previewId);
    }

    default void setFrontCamera(boolean front) {
        setCameraFront(front);
    }

    default void uploadPhoto(PhotoUploadRequest request) {
        Photo photo = new Photo();
        photo.file = request.file;
        photo.token = request.token;
        uploadPhoto(photo);
    }

    default void initLiveState() {
    }

    default void resetLiveState() {
        clearLiveState();
    }

    default void queryRoomId(long uid) {
    }

    default void setShareResult(boolean shared) {
    }

    default void setTitleEditable(boolean editable) {
    }

    default void uploadPhotoPath(String path) {
    }

    default void confirmPreview(long previewId, String programId) {
    }
}
