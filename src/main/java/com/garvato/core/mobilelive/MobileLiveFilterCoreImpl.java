/*
 * Keeps the camera's beauty, face-thinning and color lookup-table settings, restores them from
 * preferences, applies them to a camera surface and keeps the lookup-table files on disk. The
 * constructor loads saved values, and initCameraPreview pushes them to a surface. Each setter
 * changes a field, pushes the scaled value to the surface and schedules a delayed preference
 * write. checkFilterColorTable2 inspects the table directory on a background task; when it must be
 * rebuilt, it empties it and calls requestColorTableConfig2, whose config listener gets the pack
 * URL and hands it to requestFilterColorTablePack for download and unzip. Changing the table also
 * clears stickers held by the sticker core.
 */
package com.garvato.core.mobilelive;

import android.os.Build;
import android.view.MotionEvent;

import com.yy.mobile.config.AppConfig;
import com.yy.mobile.http.RequestError;
import com.yy.mobile.http.DownloadProgress;
import com.yy.mobile.http.DownloadProgressCallback;
import com.yy.mobile.http.HttpRequestManager;
import com.yy.mobile.http.ErrorListener;
import com.yy.mobile.http.ResponseListener;
import com.yy.mobile.sdkwrapper.video.camera.CameraSurfaceViewCompat;
import com.yy.mobile.sdkwrapper.video.camera.FilterType;
import com.yy.mobile.sdkwrapper.video.camera.YYCamera;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.FileUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.pref.PrefUtil;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.config.Config;
import com.garvato.core.config.ConfigListener;
import com.garvato.core.config.IConfigCore;
import com.garvato.core.media.IMediaClient;
import com.garvato.core.sticker.IMobileLiveStickerCoreEXT;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * 视频美颜滤镜相关的管理类。
 */
public class MobileLiveFilterCoreImpl extends AbstractBaseCore implements BeautyFilterCore {
    private static final String TAG = "MobileLiveFilterCoreImpl";

    private static final String KEY_BEAUTY_PARAM = "pref_beauty_param";
    private static final String KEY_THIN_FACE_PARAM = "pref_thin_face_param";
    private static final String KEY_EFFECT_TABLE_INDEX = "pref_effect_table_index";
    private static final String KEY_FILTER_OPEN_SWITCH = "pref_filter_open_switch";
    /**
     * Root for the lookup-table files: the downloaded table.zip is unpacked here, and
     * checkFilterColorTable2 compares the directory's entries against FILTER_TABLE_NAMES.
     */
    private static final String FILTER_DIR = AppConfig.getInstance().getRootDir() + File.separator + "filter_png";
    /**
     * The lookup table for effect index i is entry i - 1, so index 1 is base.filter and index 5 is
     * sweet.filter; index 0 means no table.
     */
    private String[] FILTER_TABLE_NAMES = new String[]{"base.filter",
            "cool.filter", "warm.filter", "spring.filter", "sweet.filter"};

    /**
     * Percent values from 0 to 100 as held by the UI; each is divided by 100 before it reaches the
     * surface, so 70 becomes 0.7. The constructor replaces these initial values with saved ones.
     */
    private int beautyParam = 70;
    private int thinFaceParam = 40;
    private int effectTableIndex = 1;
    /**
     * 0 selects the sticker beauty filter in initCameraPreview; any other value selects the
     * BeautyFace filter with the saved parameters and table.
     */
    private int openSwitch = 1;

    /**
     * Reads the field when it runs, not when it is scheduled, so the delayed write stores the
     * latest value.
     */
    private Runnable saveBeautyParamTask = new Runnable() {
        @Override
        public void run() {
            PrefUtil.instance().putInt(KEY_BEAUTY_PARAM, beautyParam);
        }
    };

    private Runnable saveThinFaceParamTask = new Runnable() {
        @Override
        public void run() {
            PrefUtil.instance().putInt(KEY_THIN_FACE_PARAM, thinFaceParam);
        }
    };

    private Runnable saveEffectTableIndexTask = new Runnable() {
        @Override
        public void run() {
            PrefUtil.instance().putInt(KEY_EFFECT_TABLE_INDEX, effectTableIndex);
        }
    };

    private String deviceModel = Build.MODEL.toLowerCase();

    public MobileLiveFilterCoreImpl() {
        // -1 marks a missing preference and is replaced by the defaults below.
        beautyParam = PrefUtil.instance().getInt(KEY_BEAUTY_PARAM, -1);
        thinFaceParam = PrefUtil.instance().getInt(KEY_THIN_FACE_PARAM, -1);
        effectTableIndex = PrefUtil.instance().getInt(KEY_EFFECT_TABLE_INDEX, -1);
        // The switch is read without the -1 sentinel, so it is not defaulted below.
        openSwitch = PrefUtil.instance().getInt(KEY_FILTER_OPEN_SWITCH);

        if (beautyParam == -1) {
            beautyParam = 70;
        }
        if (thinFaceParam == -1) {
            thinFaceParam = 40;
        }
        if (effectTableIndex == -1) {
            effectTableIndex = 1;
        }
    }

    @Override
    public void checkFilterColorTable2() {
        Logger2.info(TAG, "checkFilterColorTable()", new Object[0]);
        // The directory check and any reset run on the task scheduler with no delay, off the
        // caller's thread.
        TaskScheduler.getInstance().execute(new Runnable() {
            public void run() {
                File filterDir = new File(FILTER_DIR);
                // Starts as true, so a missing directory leads to a rebuild.
                boolean shouldInit = true;
                if (filterDir.exists()) {
                    List<String> filterNames = Arrays.asList(FILTER_TABLE_NAMES);
                    if (filterDir.isDirectory()) {
                        // An empty directory keeps shouldInit true. A non-empty one is rebuilt
                        // only when some entry is not a known table name, for example a leftover
                        // table.zip beside base.filter; missing table names alone do not trigger a
                        // rebuild.
                        if (filterDir.list().length != 0) {
                            shouldInit = false;
                            String[] existingFileNames = filterDir.list();
                            for (String each : existingFileNames) {
                                if (!filterNames.contains(each)) {
                                    shouldInit = true;
                                }
                            }
                        }
                    } else {
                        // A plain file at the directory path is left in place, and no download is
                        // started.
                        shouldInit = false;
                    }
                }
                Logger2.info(TAG, "checkFilterColorTable shouldInit:" + shouldInit, new Object[0]);
                if (shouldInit) {
                    // Clears whatever is there and recreates the directory before the config
                    // request, so the later download and unzip land in an empty folder.
                    FileUtils.removeDir(FILTER_DIR);
                    filterDir.mkdir();
                    requestColorTableConfig2();
                }
            }
        }, 0L);

    }

    /**
     * camera 启动后，调用改函数初始化相机美颜、滤镜相关UI。
     */
    @Override
    public void initCameraPreview(CameraSurfaceViewCompat cameraSurface) {
        Logger2.info(TAG, "init cameraPreview open switch=" + openSwitch, new Object[0]);

        // Sticker beauty mode uses none of the saved slider values or tables.
        if (openSwitch == 0) { // 动态贴纸美颜
            cameraSurface.setFilterType(FilterType.STBeauty);
        } else {
            cameraSurface.setFilterType(FilterType.BeautyFace);
            cameraSurface.setThinFaceParam((float) thinFaceParam / 100);
            cameraSurface.setBeautyParam((float) beautyParam / 100);
            // Index 0 goes through applyNoEffectTable2, which sets both face parameters on the
            // surface back to 0 right after they were set above; a negative index applies no table
            // at all.
            if (effectTableIndex == 0) {
                applyNoEffectTable2(cameraSurface);
            }
            if (effectTableIndex > 0) {
                applyEffectTable2(cameraSurface, effectTableIndex);
            }
        }
    }

    /**
     * Downloads the pack to FILTER_DIR/table.zip; on success it is unzipped into FILTER_DIR on a
     * background task and the zip is deleted. Download and unzip failures are only logged, and
     * progress is ignored.
     */
    private void requestFilterColorTablePack(String url) {
        Logger2.info(TAG, "requestFilterColorTablePack url:" + url, new Object[0]);
        HttpRequestManager.getInstance().submitDownloadRequest(url, FILTER_DIR + File.separator + "table.zip", new ResponseListener<String>() {
            @Override
            public void onResponse(String response) {
                TaskScheduler.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        String dir = FILTER_DIR;
                        try {
                            FileUtils.unzip(dir + File.separator + "table.zip", dir, "");
                            // The zip is deleted only after a successful unzip; a zip left by a
                            // failed unzip counts as an unknown entry in checkFilterColorTable2.
                            new File(dir + File.separator + "table.zip").delete();
                        } catch (IOException e) {
                            Logger2.error(TAG, "Unzip Filter Color Table Pack error : " + e.toString());
                        }
                    }
                }, 0L);
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(RequestError error) {
                Logger2.error(TAG, "Download color table pack error : " + error.toString());
            }
        }, new DownloadProgressCallback() {
            @Override
            public void onProgress(DownloadProgress response) {

            }
        }, false);
    }

    /**
     * 取消颜色滤镜
     */
	@Override
    public void applyNoEffectTable2(CameraSurfaceViewCompat cameraSurface) {
        Logger2.info(TAG, "applyNoEffectTable()", new Object[0]);
        // With a null surface nothing changes, not even the stored index.
        if (cameraSurface != null) {
            effectTableIndex = 0;
            TaskScheduler.getInstance().removeTask(saveEffectTableIndexTask);
            // Cancelling the pending write first means that several changes within one second
            // produce a single preference write.
            TaskScheduler.getInstance().execute(saveEffectTableIndexTask, 1000L);
            // Only the surface is zeroed; beautyParam and thinFaceParam keep their values, so
            // applyEffectTable2 can restore them later.
            cameraSurface.setThinFaceParam((float) 0 / 100);
            cameraSurface.setBeautyParam((float) 0 / 100);
            cameraSurface.setLookupTable(null);
            ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).clearSticker(cameraSurface);
        }
    }

    /**
     * Needs a non-null surface and an index from 1 to FILTER_TABLE_NAMES.length, because index 0
     * would read entry -1 and throw. Example: index 2 points the surface at FILTER_DIR/cool.filter
     * and reapplies the stored beauty and thin-face values, then clears emotion stickers and all
     * stickers.
     */
    @Override
    public void applyEffectTable2(CameraSurfaceViewCompat cameraSurface, int index) {
        Logger2.info(TAG, "applyEffectTable() index=" + index + " ,BeautyParam=" + beautyParam + ", ThinFaceParam=" + thinFaceParam, new Object[0]);

        effectTableIndex = index;
        TaskScheduler.getInstance().removeTask(saveEffectTableIndexTask);
        TaskScheduler.getInstance().execute(saveEffectTableIndexTask, 1000L);
        cameraSurface.setLookupTable(new StringBuilder(FILTER_DIR + File.separator + FILTER_TABLE_NAMES[index - 1]).toString());
        cameraSurface.setBeautyParam((float) beautyParam / 100);
        cameraSurface.setThinFaceParam((float) thinFaceParam / 100);
        clearEmotionStickerStatus2();
        ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).clearSticker(cameraSurface);
    }

    /**
     * Only updates the field; nothing is applied to a surface or saved to preferences.
     */
    @Override
    public void setEffectTableIndex(int index) {
        effectTableIndex = index;
    }

    @Override
    public int getEffectTableIndex() {
        return effectTableIndex;
    }

    /**
     * progress is a percent, so 55 reaches the surface as 0.55. The value is saved after a
     * one-second debounce, and emotion stickers are cleared.
     */
    @Override
    public void setBeautyParam2(CameraSurfaceViewCompat cameraSurface, int progress) {
        Logger2.info(TAG, "setBeautyParam() val=" + progress, new Object[0]);
        beautyParam = progress;
        TaskScheduler.getInstance().removeTask(saveBeautyParamTask);
        TaskScheduler.getInstance().execute(saveBeautyParamTask, 1000L);
        cameraSurface.setBeautyParam((float) progress / 100);
        clearEmotionStickerStatus2();
    }

    @Override
    public int getBeautyParam() {
        return beautyParam;
    }

    @Override
    public void setThinFaceParam2(CameraSurfaceViewCompat cameraSurface, int progress) {
        Logger2.info(TAG, "setThinFaceParam() val=" + progress, new Object[0]);
        thinFaceParam = progress;
        TaskScheduler.getInstance().removeTask(saveThinFaceParamTask);
        TaskScheduler.getInstance().execute(saveThinFaceParamTask, 1000L);
        cameraSurface.setThinFaceParam((float) progress / 100);
        clearEmotionStickerStatus2();
    }

    @Override
    public int getThinFaceParam() {
        return thinFaceParam;
    }

    /**
     * Applies to the surface only; the value is neither stored in a field nor saved.
     */
    @Override
    public void setStickerEffectParam2(CameraSurfaceViewCompat cameraSurface, int progress) {
        Logger2.info(TAG, "setStickerEffectParam() val=" + progress, new Object[0]);
        cameraSurface.setStickerEffectParam((float) progress / 100);
    }

    @Override
    public int getOpenSwitch() {
        return openSwitch;
    }

    /**
     * Saved at once rather than debounced, and read only by the next initCameraPreview.
     */
    @Override
    public void setOpenSwitch(int switchVal) {
        Logger2.info(TAG, "setOpenSwitch openSwitch:" + switchVal, new Object[0]);
        openSwitch = switchVal;
        PrefUtil.instance().putInt(KEY_FILTER_OPEN_SWITCH, switchVal);
    }

    /**
     * Beauty on maps to switch 1 (BeautyFace) and beauty off maps to 0 (sticker beauty); neither
     * reapplies anything to a surface now.
     */
    @CoreEvent(coreClientClass = IMediaClient.class)
    public void onBeautyParamSwitch(boolean newBeautyState) {
        if (newBeautyState) {
            setOpenSwitch(1);
        } else {
            setOpenSwitch(0);
        }
    }

    @Override
    public void focusLightMetering(MotionEvent event) {
        Logger2.info(TAG, "focusLightMetering : " + event, new Object[0]);
        YYCamera.getInstance().handleFocusMetering2(event);
    }

    /**
     * With a cached config, this asks the config core to update it and registers no listener here.
     * Otherwise it fetches the config and adds a listener that, on each update, reads the table
     * URL and starts the pack download.
     */
    @Override
    public void requestColorTableConfig2() {
        Logger2.info(TAG, "requestColorTableConfig()", new Object[0]);
        final IConfigCore configCore = ICoreManagerBase.getCore(IConfigCore.class);
        ColorTableConfig config = configCore.getCachedConfig(ColorTableConfig.class);
        if (config != null) {
            configCore.updateConfig(config);
        } else {
            ColorTableConfig colorTableConfig = configCore.getConfig(ColorTableConfig.class);
            colorTableConfig.addListener(new ConfigListener() {
                @Override
                public void onUpdate(Config config) {
                    String reqContentUrl;
                    reqContentUrl = getColorTableUrl2();
                    requestFilterColorTablePack(reqContentUrl);
                    Logger2.info(TAG, "reqContentUrl:" + reqContentUrl, new Object[0]);
                }
            });
        }
    }

    /**
     * Reads the URL from the config returned by getConfig, not from the cached copy.
     */
    @Override
    public String getColorTableUrl2() {
        Logger2.info(TAG, "getColorTableUrl() called", new Object[0]);
        final IConfigCore configCore = ICoreManagerBase.getCore(IConfigCore.class);
        ColorTableConfig config = configCore.getConfig(ColorTableConfig.class);
        return config.getColorTableData().colorTableUrl;
    }

    /**
     * Removes the face stickers in slots 4 and 1, then notifies sticker clients through
     * decompressFaceStickerFileSuccess with an empty string.
     */
    private void clearEmotionStickerStatus2() {
        Logger2.info(TAG, "clearEmotionStickerStatus()", new Object[0]);
        ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).removeFaceSticker(
                ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class))
                        .getFaceStickerInSlot(4)
        );
        ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class)).removeFaceSticker(
                ((IMobileLiveStickerCoreEXT) ICoreManagerBase.getCore(IMobileLiveStickerCore.class))
                        .getFaceStickerInSlot(1)
        );
        notifyClients(IMobileLiveStickerClient.class, "decompressFaceStickerFileSuccess",
                new Object[]{""});
    }
}
