package com.garvato.core.mobilelive;

/**
 * The mobile-live core under the names the preview and profile screens use
 * (MobileLiveCoreImpl); those with no counterpart in the core do nothing.
 */
public interface MobileLiveCore extends IMobileLiveCore {

    default void requestLiveInfo(long uid) {
        requestLiveShowStatus(uid);
    }

    /** A share of the live to a platform (channel names it), recorded as shareRecord. */
    default void reportShare(String pid, long topCid, long subCid, long anchorUid, long userUid, String channel) {
        shareRecord(pid, topCid, subCid, anchorUid, userUid, channel);
    }

    default void cancelPreview(long previewId) {
        anchorAbandonPredict(previewId);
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
