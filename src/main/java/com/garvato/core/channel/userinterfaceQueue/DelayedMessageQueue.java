/*
 * Shows queued messages one at a time on the main thread, spacing them by each message's own
 * delay. The enqueue, insert and enqueueFirst methods add to the list and call startProcessing,
 * which posts dispatchTask. That task pops the head, notifies IQueueClient listeners through
 * onExecute, and reposts itself after that message's delay until the list is empty. The running
 * flag, guarded by the instance lock, marks a live dispatch chain so that new messages don't start
 * a second one.
 */
package com.garvato.core.channel.userinterfaceQueue;

import android.os.Handler;
import android.os.Looper;

import com.yy.mobile.util.UiHandler;
import com.yy.mobile.util.log.Logger2;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.channel.ChannelState;

import java.util.LinkedList;

/**
 * 消息队列，队列中的消息会按照前一条加入的先后顺序顺序显示
 */
public class DelayedMessageQueue {

    /**
     * All dispatches run on the main looper, so onExecute listeners are notified on the UI thread.
     */
    Handler handler = new UiHandler(Looper.getMainLooper());

    LinkedList<QueueMessage> messages = new LinkedList<>();

    /**
     * True from the first dispatch of a chain until a run finds the list empty or clear is called.
     */
    boolean running;

    /**
     * Shared instance for getInstance; calling destroy on any queue sets it back to null.
     */
    static DelayedMessageQueue instance = null;

    public static synchronized DelayedMessageQueue getInstance() {
        if (instance == null) {
            instance = new DelayedMessageQueue();
        }
        return instance;
    }

    public LinkedList<QueueMessage> getMessages() {
        return messages;
    }

    /**
     * 加入一条显示消息，这条消息会排在队尾
     */
    public synchronized void enqueue(QueueMessage message) {
        if (messages != null) {
            messages.add(message);
            startProcessing();
        }
    }

    public synchronized void insert(int index, QueueMessage message) {
        // Valid indexes are 0 through size inclusive; any other index drops the message silently.
        if (index < 0 || index > messages.size()) return;
        if (messages != null) {
            messages.add(index, message);
            startProcessing();
        }
    }

    /**
     * 在队列头部添加一个显示信息，这条消息会优先显示
     */
    public synchronized void enqueueFirst(QueueMessage message) {
        if (messages != null) {
            // The next dispatch takes this message, but a message already shown still keeps its
            // full delay first.
            messages.addFirst(message);
            startProcessing();
        }
    }


    /**
     * 获取当前消息队列的大小
     */
    public synchronized int size() {
        int size = 0;
        if (messages != null) {
            size = messages.size();
        }
        return size;
    }


    /**
     * 开始处理第一条信息，这是显示框架的起点
     */
    public synchronized void startProcessing() {
        // While a chain runs, its delayed repost will pick up new messages, so posting is skipped.
        // Removing before posting stops repeated calls made before the first run from starting two
        // chains.
        if (!running) {
            handler.removeCallbacks(dispatchTask);
            handler.post(dispatchTask);
        }
    }

    /**
     * 外部调用的时候需要此类提供一个清理状态的机制
     */
    public synchronized void clear() {
        if (messages != null) {
            // Dropping the pending repost ends the chain at once instead of waiting out the
            // current delay.
            handler.removeCallbacks(dispatchTask);
            messages.clear();
            running = false;
        }
    }


    public boolean isRunning() {
        return running;
    }

    public synchronized void setRunning(boolean running) {
        this.running = running;
    }

    //每一条消息由这个task来控制执行顺序,定时
    private Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            synchronized (DelayedMessageQueue.this) {
                if (!Logger2.isLogDisabled()) {
                    Logger2.debug(this, "task run");
                }
                if (messages == null || messages.isEmpty()) {
                    running = false;
                    handler.removeCallbacks(dispatchTask);
                    return;
                }
                running = true;
                // Example: with A (delay 2000) and B (delay 500) queued, A is sent at once and B
                // 2000 ms later. 500 ms after that, the run finds an empty list and resets
                // running.
                QueueMessage message = messages.poll();
                if (!Logger2.isLogDisabled()) {
                    Logger2.debug(this, "task onExecute delay=" + message.delay);
                }
                ICoreManagerBase.notifyClients(IQueueClient.class, "onExecute", message);
                handler.postDelayed(dispatchTask, message.delay);
            }
        }
    };


    public DelayedMessageQueue() {
        // Registration lets the core event system call leaveCurrentChannel on this queue.
        ICoreManagerBase.addClient(this);
        running = false;
    }

    public void destroy() {
        clear();
        ICoreManagerBase.removeClient(this);
        instance = null;
    }

    //监听离开房间的事件
    @CoreEvent(coreClientClass = IChannelLinkClient.class)
    public void leaveCurrentChannel(ChannelInfo channelInfo) {
        ChannelState state = ICoreManagerBase.getChannelCore().getChannelState();
        // Only a full exit to no channel clears pending messages; other states leave the queue as
        // it is.
        if (state == ChannelState.No_Channel) {
            clear();
        }
    }
}
