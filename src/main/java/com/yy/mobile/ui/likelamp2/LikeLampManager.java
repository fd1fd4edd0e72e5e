/*
 * Tops up month-pay like lamps with machine-made ones. A singleton registered as a core client
 * receives lamp lists and adds the times of month-pay entries to a static counter. When the total
 * first becomes non-zero, it posts one task to run 5 seconds later. If fewer than 7 lamps arrived
 * in that window, the task posts the missing number of addLampByMachineAuto notifications spread
 * out with random gaps. It then resets the counter and the flag, so the next list opens a new
 * window.
 */
package com.yy.mobile.ui.likelamp2;

import com.yy.mobile.ui.likelamp.core.ILikeLampClient;
import com.yy.mobile.ui.likelamp.core.LikeLampInfo;
import com.yy.mobile.ui.likelamp.core.LikeLampCore;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.mobilelive.IMobileLiveCore;

import java.util.List;
import java.util.Map;
import java.util.Random;

public class LikeLampManager {

    /**
     * 平台包月点赞数
     */
    private static int monthLampCount = 0;

    /**
     * True while a delayed top-up task is waiting; lists that arrive in the meantime only add to
     * the counter.
     */
    private static volatile boolean scheduled = false;
    private static LikeLampManager instance = new LikeLampManager();
    private Random random = new Random();

    /**
     * 来源
     */
    private String sourceStr = "";

    private LikeLampManager() {
        ICoreManagerBase.addClient(this);
    }

    /**
     * After destroy nulls the instance and unregisters it, this builds a new one, whose
     * constructor registers it again.
     */
    public static LikeLampManager getInstance() {
        if (instance == null) instance = new LikeLampManager();
        return instance;
    }

    public void destroy() {
        instance = null;
        ICoreManagerBase.removeClient(this);
    }

    @CoreEvent(coreClientClass = ILikeLampClient.class)
    public void onRecieveLampList(List<LikeLampInfo> infoList) {
        if (infoList != null && infoList.size() > 0) {
            for (LikeLampInfo info : infoList) {
                // Only entries whose flag is the string "1" count; all others are ignored.
                if ("1".equals(info.isMonthPayLamp)) {
                    monthLampCount += info.times;
                    sourceStr = info.sourceStr;
                }
            }

            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug(this, "now size is:" + monthLampCount);

            if (!scheduled && monthLampCount != 0) {
                scheduled = true;

                //五秒之后执行
                TaskScheduler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {//计划任务 机器补刀

                        //若数量不足7个，由机器补足
                        if (monthLampCount < 7) {
                            scheduleLamps(sourceStr, 7 - monthLampCount);
                        }

                        //重置 置点赞数为0
                        monthLampCount = 0;
                        scheduled = false;//任务已经完成
                    }
                }, 5000);
            }
        }

    }

    private void scheduleLamps(String sourceStr, final int i) {
        Map<String, String> mapConfig = ICoreManagerBase.getCore(LikeLampCore.class).getLampImageUrls();
        // With no map or no URL for the source, no machine lamps are added, but the caller still
        // resets the counter.
        if (mapConfig == null) return;
        if (mapConfig.get(sourceStr) == null) {
            return;
        }
        final String machineLamp = mapConfig.get(sourceStr);

        long curUserId = ICoreManagerBase.getCore(IMobileLiveCore.class).getCurrentUserId();

        // Machine lamps are posted only when the current user id is 2 or more.
        if (curUserId >= 2) {
            if (!Logger2.isLogLevelAboveDebug())
                Logger2.debug("LikeLampMachineControl+addmachine", sourceStr + ":" + i);

            // i is at least 1, because the caller passes 7 minus a count below 7. Example: i = 3
            // gives 1666, which is capped to 1600, so avgG = 800 and each gap falls between 700
            // and 1199 ms.
            int avg = 5000 / i;//按间隔将5s平均分
            if (avg > 1600) {//间隔最长1.6s
                avg = 1600;
            }
            int avgG = avg / 2;
            int result = 0;
            for (int index = 0; index < i; index++) {//间隔随机落在[avgG-100, avgG+400)
                int r = random.nextInt(500);
                // result is cumulative, so each delay counts from now and the lamps fire in order.
                // With i = 7, gaps run from 257 to 756 ms and the last one can land past 5000 ms.
                result += (r + avgG) - 100;
                if (!Logger2.isLogLevelAboveDebug())
                    Logger2.debug(this, "result is :" + result);
                TaskScheduler.getInstance().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ICoreManagerBase.notifyClients(ILikeLampClient.class, "addLampByMachineAuto", machineLamp);
                    }
                }, result);
            }

        }
    }
}
