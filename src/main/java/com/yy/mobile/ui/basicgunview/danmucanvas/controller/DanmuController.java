/*
 * Tracks which of a set number of danmu lines can take a new item and, while enabled, reports that
 * map every 500 ms to a registered open-status listener through a shared TaskScheduler. addDanmu
 * records the latest item for each line in danmuItems. isLineAvailable and updateLines judge each
 * line from that item's position against the timer and write the result into lineStatus.
 * onBarrageSwitch and runDanmu start the poll and uninit stops it. setTimer must come before any
 * line holding a measured item is checked, because that check reads the timer.
 */
package com.yy.mobile.ui.basicgunview.danmucanvas.controller;

import android.util.SparseArray;

import com.yy.mobile.ui.basicgunview.danmucanvas.Bean.BaseDanmu;
import com.yy.mobile.ui.basicgunview.danmucanvas.canvas.timer.DanmuTimer;
import com.yy.mobile.ui.basicgunview.newgunpower.IDanmuOpenStatus;
import com.yy.mobile.util.asynctask.TaskScheduler;
import com.yy.mobile.util.log.Logger2;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class DanmuController {
      public static final String TAG = DanmuController.class.getSimpleName();

      /**
       * Set only by onBarrageSwitch and read by isEnabled.
       */
      private AtomicBoolean enabled = new AtomicBoolean(false);

      /**
       * Added to the timer reading in isLineAvailable when judging whether a line's item has
       * scrolled past.
       */
      private int timeOffset;

      private DanmuTimer timer;

      /**
       * 轨道状态
       **/
      private volatile HashMap<Integer, Boolean> lineStatus = new HashMap<>();

      /**
       * setLineCount does not touch lineStatus, so resetLines must run after it to add entries for
       * new lines; entries above a lowered count stay in the map.
       */
      private int lineCount = 3;

      public DanmuController() {
            // danmuItems is initialized at its declaration, which runs before this constructor
            // body, so resetLines can clear it here.
            resetLines();
      }

      public void setLineCount(int lineCount) {
            this.lineCount = lineCount;
      }

      /**
       * 每行初始化
       */
      public void resetLines() {
            for (int i = 0; i < lineCount; ++i) {
                  lineStatus.put(i, true);
            }
            // Together with the loop above, every line reads as free until addDanmu fills it
            // again.
            danmuItems.clear();
      }

      public void setTimer(DanmuTimer timer, int timeOffset) {
            this.timer = timer;
            this.timeOffset = timeOffset;
      }

      private volatile IDanmuOpenStatus openStatus;

      public void setOpenStatus(IDanmuOpenStatus danmuOpenStatus) {
            // These info logs are written only when the build is not debuggable.
            if (!Logger2.isDebuggable()) {
                  Logger2.info(TAG, "WYNOTSHOW DanmuViewController queryDanmuOpenStatus =");
            }
            openStatus = danmuOpenStatus;
      }

      /**
       * danmu open or close
       */
      public void onBarrageSwitch(boolean flag) {
            if (!Logger2.isDebuggable()) {
                  Logger2.info(TAG, "WYNOTSHOW DanmuViewController onBarrageSwitch Flag = " + flag
                       + " scheduledTaskRunStatus " + scheduled + " \n ");
            }

            // Enabling marks all lines free and posts the poll only if none is scheduled, so
            // repeated true calls do not queue duplicate polls.
            if (flag) {
                  if (!Logger2.isDebuggable()) {
                        Logger2.info(TAG, "WYNOTSHOW DanmuViewController onBarrageSwitch resume  + scheduledTask =");
                  }

                  enabled.set(true);
                  resetLines();

                  if (scheduler == null) {
                        if (!Logger2.isDebuggable()) {
                              Logger2.info(TAG, "WYNOTSHOW DanmuViewController onBarrageSwitch scheduledTask init");
                        }
                        scheduler = TaskScheduler.getInstance();
                  }
                  if (!scheduled) {
                        if (!Logger2.isDebuggable()) {
                              Logger2.info(TAG, "WYNOTSHOW DanmuViewController onBarrageSwitch scheduledTask scheduledDelayed start");
                        }
                        scheduler.postDelayed(pollTask, 0L);
                        scheduled = true;
                  }
            } else {
                  // Disabling removes queued polls but keeps the scheduler instance, so a later
                  // true call reuses it.
                  enabled.set(false);
                  if (!Logger2.isDebuggable()) {
                        Logger2.info(TAG, "WYSHOW DanmuViewController onBarrageSwitch removeCallbacks");
                  }

                  if (scheduler != null) {
                        scheduler.removeCallbacks(pollTask);
                  }
                  scheduled = false;
            }
      }

      /**
       * The checks run in order. An empty line is free, and an item with height -1 holds its line.
       * If the timer time minus the item's x plus timeOffset exceeds its width, the item has left:
       * time 5000, x 4800, offset 0, width 150 gives 200 > 150, so the line is free. An undrawn
       * item with nonzero mode holds the line, and otherwise the line is free. Lines at or past
       * lineCount return false without a status update.
       */
      public synchronized boolean isLineAvailable(int line) {
            if (line < lineCount) {
                  BaseDanmu item = danmuItems.get(line);

                  if (item == null) {
                        setLineStatus(line, true);
                        return true;
                  } else if (item.height == -1) {
                        setLineStatus(line, false);
                        return false;
                  } else if (timer.getTime() - item.getPosX() + timeOffset > item.width) { // 滚动完毕，可用
                        setLineStatus(line, true);
                        return true;
                  } else if (!item.isDrawn() && item.mode != 0) {
                        setLineStatus(line, false);
                        return false;
                  } else {
                        setLineStatus(line, true);
                        return true;
                  }
            }
            return false;
      }

      /**
       * Holds the controller's lock for the whole pass over all lines.
       */
      public synchronized void updateLines() {
            for (int i = 0; i < lineCount; ++i) {
                  isLineAvailable(i);
            }
      }

      /**
       * Line numbers at or past lineCount are logged and ignored.
       */
      public void setLineStatus(int line, boolean enable) {
            if (line < lineCount) {
                  lineStatus.put(line, enable);
            } else {
                  Logger2.warn(TAG, "getLineStatus is line > gapLine , gapLine " + lineCount);
            }
      }

      /**
       * Reports the line status every 500 ms while scheduled
       */
      private Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                  // Hands the listener the live map, not a copy.
                  if (openStatus != null) {
                        openStatus.updateLineStatus(lineStatus);
                  }

                  // Reposts itself after 500 ms, and stops only when removed through
                  // removeCallbacks or when uninit has set scheduler to null.
                  if (scheduler != null) {
                        scheduler.postDelayed(this, 500L);
                  }
            }
      };

      private volatile TaskScheduler scheduler;
      /**
       * Keeps pollTask from being posted twice; cleared by onBarrageSwitch(false) and uninit.
       */
      private volatile boolean scheduled = false;

      public void runDanmu() {
            if (!Logger2.isDebuggable()) {
                  Logger2.info(TAG, "WYNOTSHOW  DanmuViewController runDanmu scheduledTaskRunStatus = " + scheduled);
            }

            // Refills lineStatus only when it is empty. Unlike onBarrageSwitch, this leaves lines,
            // items and the enabled flag untouched.
            if (lineStatus.size() <= 0) {
                  resetLines();
            }
            if (scheduler == null) {
                  if (!Logger2.isDebuggable()) {
                        Logger2.info(TAG, "WYNOTSHOW DanmuViewController runDanmu scheduledTask init");
                  }
                  scheduler = TaskScheduler.getInstance();
            }
            if (!scheduled) {
                  if (!Logger2.isDebuggable()) {
                        Logger2.info(TAG, "WYNOTSHOW  DanmuViewController runDanmu scheduledTask scheduledDelayed start");
                  }
                  scheduler.postDelayed(pollTask, 0L);
                  scheduled = true;
            }
      }

      /**
       * After this, runDanmu or onBarrageSwitch(true) fetch the scheduler again and restart the
       * poll.
       */
      public void uninit() {
            if (!Logger2.isDebuggable()) {
                  Logger2.info(TAG, "WYNOTSHOW DanmuViewController uninit scheduledTask = null");
            }
            // Queued polls are removed here. A poll already running stops reposting because
            // scheduler is null.
            if (scheduler != null) {
                  scheduler.removeCallbacks(pollTask);
            }
            scheduler = null;
            scheduled = false;

            if (!Logger2.isDebuggable()) {
                  Logger2.info(TAG, "WYNOTSHOW DanmuViewController danmuOpenStatus = null scheduledTaskRunStatus= " + scheduled);
            }
      }

      public boolean isEnabled() {
            return enabled.get();
      }

      /**
       * key-position v-danmuItem
       */
      public SparseArray<BaseDanmu> danmuItems = new SparseArray<>();

      /**
       * Replaces any earlier item on that line. The index is not checked against lineCount, and
       * isLineAvailable only reads indices below it.
       */
      public void addDanmu(int lineIndex, BaseDanmu item) {
            danmuItems.put(lineIndex, item);
      }
}
