/*
 * Drives playback of recorded data packages. On each video time tick, handleTapeData aligns the
 * time to a package boundary and prunes cached packages outside a look-ahead window. It then
 * requests either the current package or the next one from IMobileLiveCore, and when the current
 * package has type 1 it shows its tanmu and updates progress. The caller's DataInfoList is changed
 * in place, and the helper methods forward to IMobileLiveCore through CoreFactory.
 */
package com.garvato.core.mobilelive;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreFactory;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MobileLiveTapeUtils {

    /**
     * Bounds the look-ahead: packages up to this many durations past the aligned time are kept,
     * and prefetching stops once this many are cached.
     */
    public static final int MAX_PENDING_TAPE_COUNT = 3;   //最多请求多少次

    /**
     * handler回放 的处理
     * @param topSid
     * @param videoCurrentTime 当前视频对应时间
     * @param dataPackageDuration data请求间隔
     * @param DataInfoList  数据
     * @param isSeek      是否拖拽过
     */
    public static void handleTapeData(final String topSid, final int videoCurrentTime, final int dataPackageDuration, final List<TapeDataInfo> DataInfoList
            ,boolean isSeek, final int videoDuration) {
        notifyVideoTime(videoCurrentTime);
        boolean isGetData = false;
        TapeDataInfo data = null;
        int dataCurrentTime = alignToPackageTime(videoCurrentTime, dataPackageDuration);

        if (!Logger2.isVerboseDisabled()) {
            Logger2.verbose("Utils", "videoCurrentTime=" + videoCurrentTime + " dataCurrentTime= " + dataCurrentTime + " dataPackageDuration="
                     + dataPackageDuration + " DataInfoList.size=" + (DataInfoList != null ? DataInfoList.size() : 0) + " isSeek=" + isSeek + " videoDuration=" + videoDuration);
        }
        if (DataInfoList != null && DataInfoList.size() > 0) {
            // i advances only when an item is kept, because remove shifts the next item into slot
            // i.
            for (int i = 0; i < DataInfoList.size(); ) {
                // The kept window is inclusive: aligned time 40 with duration 10 keeps 40 through
                // 70 and drops 30 or 80.
                if (DataInfoList.get(i).dataTime >= dataCurrentTime && DataInfoList.get(i).dataTime <= dataCurrentTime + dataPackageDuration * MAX_PENDING_TAPE_COUNT) {
                    if (DataInfoList.get(i).dataTime == dataCurrentTime) {
                        data = DataInfoList.get(i);
                        isGetData = true;
                    }
                    i++;
                }else {
                    //需要清除之前时间的内存
                    DataInfoList.remove(i);
                }
            }
            if (!Logger2.isVerboseDisabled()) {
                Logger2.verbose("Utils", "isGetData=" + isGetData);
            }
            // If the current package is absent, only that package is requested, and only while its
            // time is before the end of the video.
            if (!isGetData) {
                //首先获取当前点的数据
                if (dataCurrentTime < videoDuration) {
                    CoreFactory.getCore(IMobileLiveCore.class).requestTapeData(topSid, dataCurrentTime);
                }
            } else {
                // Once the current package is in hand, one package past the latest cached time is
                // prefetched: cached 40 and 50 with duration 10 requests 60 if 60 is before
                // videoDuration.
                if (DataInfoList.size() < MAX_PENDING_TAPE_COUNT) {
                    int lastDataTime = 0;
                    for (int i = 0; i < DataInfoList.size(); i++) {
                        if (DataInfoList.get(i).dataTime >= lastDataTime) {
                            lastDataTime = DataInfoList.get(i).dataTime;
                        }
                    }
                    //最后时间累加x间，没超过playBack
                    if (lastDataTime + dataPackageDuration < videoDuration) {
                        CoreFactory.getCore(IMobileLiveCore.class).requestTapeData(topSid, lastDataTime + dataPackageDuration);
                    }
                }
            }
            //获取到数据，处理具体业务
            if (data != null) {
                // Only dataType 1 shows tanmu and moves progress; a package of another type still
                // counts as found, so it is not requested again.
                if (data.dataType == 1) {
                    //有数据，且有弹幕，弹弹幕，并通知视频进度条
                    Logger2.info("Utils", "handler data-->videoCurrentTime=" + videoCurrentTime + " data=" + data);
                    dispatchTanmu(videoCurrentTime, data);
                    notifyTapeProgress(videoCurrentTime, data.videoTime, dataPackageDuration);
                }
            }
        }else {
            //没有数据，则应该去拉数据
            if (dataCurrentTime < videoDuration) {
                // A null or empty list requests the current package, under the same end-of-video
                // limit.
                CoreFactory.getCore(IMobileLiveCore.class).requestTapeData(topSid, dataCurrentTime);
            }
        }
    }

    /**
     * 根据视频时间弹弹幕
     * @param timeSecond 视频秒的时间
     * @param data
     */
    public synchronized static void dispatchTanmu(final int timeSecond, TapeDataInfo data) {
        // A null package or null map shows nothing; the method is synchronized on the class, so
        // calls run one at a time.
        if (null == data) {
            return;
        }
        Map<Integer, List<MobileLiveTanmuInfo>> map = data.tanmuMap;
        if (map == null) {
            return;
        }
        {
            List<MobileLiveTanmuInfo> tanmuInfos;
            if(map != null && !map.isEmpty()){
                Set set = map.keySet();
                Iterator iterator = set.iterator();
                if (iterator != null) {
                    while (iterator.hasNext()) {
                        // The open range (timeSecond-1, timeSecond+1) on integer keys matches only
                        // key == timeSecond, and every tanmu under that key is shown in list
                        // order.
                        Integer key = (Integer)iterator.next();
                        //显示的时间
                        if (timeSecond - 1 < key && key < timeSecond + 1) {
                            tanmuInfos = map.get(key);

                            if (tanmuInfos != null) {
                                if (!Logger2.isVerboseDisabled()) {
                                    Logger2.verbose("Utils", "timeSecond=" + timeSecond + " tanmuInfos=" + tanmuInfos);
                                }
                                for (int i = 0; i < tanmuInfos.size(); i++) {
                                    MobileLiveTanmuInfo tanmu = tanmuInfos.get(i);
                                    CoreFactory.getCore(IMobileLiveCore.class).showTanmu(timeSecond, tanmu);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
    public synchronized static void notifyTapeProgress(final int timeSecond, final int dataTime,final int dataDuration) {
        // Sends the playback second, the package's videoTime and the package duration to
        // IMobileLiveCore.
        CoreFactory.getCore(IMobileLiveCore.class).updateTapeProgress(timeSecond, dataTime, dataDuration);
    }

    public synchronized static void notifyVideoTime(final int timeSecond) {
        CoreFactory.getCore(IMobileLiveCore.class).updateVideoTime(timeSecond);
    }

    /**
     * 按照data包间隔进行对齐
     */
    public static int alignToPackageTime(int time, int dataPackageDuration) {
        // A zero or negative duration returns 0 instead of dividing by zero, so every time aligns
        // to package 0.
        if(dataPackageDuration <= 0) {
            return 0;
        }
        // Integer division truncates, so 47 with duration 10 gives 40.
        return (time / dataPackageDuration) * dataPackageDuration;
    }
}
