/*
 * A single shared FIFO that shows broadcasts one at a time on the main looper. enqueue appends and
 * posts MSG_NOTIFY. The handler then polls the head, hands it to IMessageQueueClient listeners
 * through onBroadCastNotify and marks the queue busy for the entity's time. delayRunnable then
 * clears busy and notifies again. An idle, empty queue sends a placeholder entity instead, and
 * clear drops queued items and all pending messages.
 */
package com.garvato.core.messagequeue;

import android.os.Looper;
import android.os.Message;

import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.ICoreManagerBase;

import java.util.LinkedList;

/**
 * 广播队列管理，采用FIFO机制，每条广播都会延迟保持其time指定的显示时间。
 */
public class BroadCastQueue {
    private static final int MSG_NOTIFY = 1;

    private static BroadCastQueue instance = null;

    private LinkedList<BroadCastEntity> broadCastQueue = new LinkedList<BroadCastEntity>();
    /**
     * True from the moment an item is dequeued until its hold ends, so a second MSG_NOTIFY in that
     * window shows nothing.
     */
    private boolean isBusy = false;

    private Runnable delayRunnable = new Runnable() {

        @Override
        public void run() {
            // 在等待时间结束后再发消息一次去执行下一条记录
            isBusy = false;
            // This follow-up either shows the next item or, once the queue is drained, sends the
            // placeholder, so clients learn that the last broadcast ended.
            handler.sendEmptyMessage(MSG_NOTIFY);
        }
    };

    private UiHandler handler = new UiHandler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_NOTIFY:
                    // 播放广播，播放完再调用广播播放结束
                    if (!isBusy && broadCastQueue.size() > 0) {
                        isBusy = true;
                        final BroadCastEntity broadCastEntity1 = broadCastQueue.pollFirst();
                        if(!Logger2.isLogDisabled()){ Logger2.debug("devtester", "broadCastEntity1::" + broadCastEntity1 + "handle time :" + System.currentTimeMillis());}
                        // 回调返回广播数据
                        ICoreManagerBase.notifyClients(IMessageQueueClient.class,"onBroadCastNotify", broadCastEntity1);
                        // 添加延迟消息控制广播显示的时间
                        handler.postDelayed(delayRunnable, broadCastEntity1.time);
                    } else if(!isBusy && broadCastQueue.size() == 0){
                        // Flagged so clients can tell this idle signal from a real broadcast.
                        BroadCastEntity broadCastEntity1 = new BroadCastEntity();
                        broadCastEntity1.isEmptyPlaceholder= true;
                        if(!Logger2.isLogDisabled()){ Logger2.debug("devtester", "broadCastEntity1::size()==0" + broadCastEntity1);}
                        // 回调返回广播数据
                        ICoreManagerBase.notifyClients(IMessageQueueClient.class,"onBroadCastNotify", broadCastEntity1);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private BroadCastQueue() {
    }

    public static BroadCastQueue getInstance() {
        if (instance == null) {
            instance = new BroadCastQueue();
        }
        return instance;
    }

    /**
     * Add the broadcast data to the end of the queue.
     * @param broadCastEntity1 the broadcast data.
     */
    public void enqueue(BroadCastEntity broadCastEntity1) {
        // 添加到链表的最后一个
        broadCastQueue.addLast(broadCastEntity1);
        // 判断一下handler的消息队列里面是否有消息，没有的话则添加消息去执行队列
        if (!handler.hasMessages(MSG_NOTIFY)) {
            // Checking for a pending message avoids stacking duplicates. While busy, delayRunnable
            // will post the next notify anyway.
            handler.sendEmptyMessage(MSG_NOTIFY);
        }
        if(!Logger2.isLogDisabled()){ Logger2.debug("devtester", "add broadCastEntity1" + broadCastEntity1 + " thread name" + Thread.currentThread().getName());}
    }

    /**
     * 清除缓存的广播队列
     */
    public void clear() {
        if (broadCastQueue.size() > 0) {
            broadCastQueue.clear();
        }
        isBusy = false;

        // A null token removes every pending MSG_NOTIFY and the posted delayRunnable, so no stale
        // notify fires after clearing.
        handler.removeCallbacksAndMessages(null);
    }

}
