/*
 * Declares the sticker feature of a live camera: listing stickers by tab, downloading them,
 * keeping a collection of downloaded face stickers that can also be addressed by an int slot,
 * applying or clearing a sticker file on a camera view, and loading emotion sticker groups. The
 * state behind these calls lives in implementations, and this interface only fixes the calls.
 * Default methods at the end give other names for existing members: the group, list and download
 * names forward to the abstract methods, and the rest do nothing or return null or false unless an
 * implementation overrides them.
 */
package com.garvato.core.sticker;

import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.sdkwrapper.video.texture.TextureBridge;
import com.yy.mobile.sdkwrapper.video.camera.CameraStatusListener;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.garvato.core.mobilelive.StickerInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public interface IMobileLiveStickerCoreEXT {

    /**
     * TAB_ALL is 0 and the other tabs are 1, 2 and 4, and getStickersOfTabs takes two of these
     * values.
     */
    static final int TAB_FAVORITE = 1;
    static final int TAB_CATALOG = 2;
    static final int TAB_ALL = 0;
    static final int TAB_RECENT = 4;

    /**
     * With source retention the compiler drops this annotation, so it only marks which int
     * parameters take a TAB_ value, and nothing checks this at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    @interface StickerTab {}

    List<StickerInfo> getStickers(@StickerTab int tab);

    List<StickerInfo> getStickersOfTabs(@StickerTab int tab, int otherTab);

    void useFaceStickerFile(StickerInfo sticker);

    boolean isStickerReady();

    /**
     * 清空贴纸集合
     */
    void clearStickers();

    /**
     * 下载指定贴纸
     *
     * @param sticker
     */
    void downloadSticker(StickerInfo sticker,ResponseListener responseListener,ErrorListener errorListener,DownloadProgressCallback downloadProgressCallback);

    /**
     * 获得已下载的贴纸
     *
     * @return
     */
    List<StickerInfo> getFaceStickers();

    /**
     * 从贴纸集合中移除一个贴纸
     *
     * @param sticker
     */
    void addFaceSticker(StickerInfo sticker);

    /**
     * 判断某个贴纸是否已经下载过了
     *
     * @param sticker
     * @return
     */
    boolean removeFaceSticker(StickerInfo sticker);

    /**
     * Slot calls pick a face sticker by an int position, and which slots are valid is decided by
     * the implementation.
     */
    StickerInfo getFaceStickerInSlot(int slot);

    boolean removeFaceStickerInSlot(int slot);

    void cancelFaceStickerInSlot(int slot);
    void useFaceStickerInSlot(int slot);

    void clearSelection();

    boolean isSelected(StickerInfo sticker);

    /**
     * Unlike applyStickerFile, this variant takes a CameraStatusListener for the camera's status.
     */
    void applySticker(final CameraSurfaceViewCompat cameraView, final String path, CameraStatusListener listener);

    /**
     * 使用贴纸
     *
     * @param cameraView
     * @param path
     */
    void applyStickerFile(final CameraSurfaceViewCompat cameraView, final String path);

    /**
     * 取消贴纸
     *
     */
    void clearSticker(final CameraSurfaceViewCompat cameraView);

    /**
     * 重置贴纸信息
     */
    void requestEmotionStickerList();

    List<EmotionStickerGroup> getEmotionStickerGroups();

    void attachTextureBridge(final CameraSurfaceViewCompat cameraView, TextureBridge bridge);

    void detachTextureBridge(final CameraSurfaceViewCompat cameraView);

    /**
     * Scale, per-sticker progress keyed by sticker id and the effect-active flag are read and
     * written through the implementation's own state.
     */
    float getScale();
    int getStickerProgress(int stickerId);
    void setScale(float scale);
    boolean isStickerEffectActive();
    void setStickerEffectActive(boolean active);

    // The names the rooms use for the members above.
    default List<EmotionStickerGroup> getStickerGroups() { return getEmotionStickerGroups(); }
    default List<EmotionStickerGroup> getEmotionGroups() { return getEmotionStickerGroups(); }
    default List<StickerInfo> getStickerList() { return getFaceStickers(); }
    /**
     * Forwards unchanged to downloadSticker, so both names share one download path and receive the
     * same three callbacks.
     */
    default void loadSticker(StickerInfo sticker, ResponseListener responseListener, ErrorListener errorListener,
                             DownloadProgressCallback downloadProgressCallback) {
        downloadSticker(sticker, responseListener, errorListener, downloadProgressCallback);
    }
    /**
     * These defaults return null or false or do nothing, so on an implementation that does not
     * override them callers get no sticker, no clearing, no window change and a disabled state.
     */
    default StickerInfo getStickerOfType(int type) { return null; }
    default void clearStickersOfType(int type) { }
    default void showStickerFloatWindow() { }
    default void removeInnerFloatWindow() { }
    default boolean isStickerEnabled() { return false; }
    default void setStickerMode(int mode) { }
}
