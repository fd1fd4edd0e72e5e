package com.yy.mobile.ui.ylink.react;

import java.util.HashMap;

/**
 * 响应顶层管理器，管理所有的响应顶层的基本状态.
 */
public class ReactManager {
    /**
     * 状态无效
     */
    public static final int STATE_INVALID = -1;
    /**
     * 初始化状态
     */
    public static final int STATE_INIT = 0;
    /**
     * 创建状态
     */
    public static final int STATE_CREATED = 1;
    /**
     * 启动状态
     */
    public static final int STATE_STARTED = 2;
    /**
     * 驻留状态
     */
    public static final int STATE_RESUMED = 3;
    /**
     * 暂停状态
     */
    public static final int STATE_PAUSED = 4;
    /**
     * 停止状态
     */
    public static final int STATE_STOPPED = 5;
    /**
     * 销毁状态
     */
    public static final int STATE_DESTROYED = 6;
    /**
     * 分离状态
     */
    public static final int STATE_DETACHED = 7;
    /**
     * 删除状态
     */
    public static final int STATE_REMOVED = 8;
    /**
     * Created on first call to getInstance and never replaced afterwards.
     */
    private static volatile ReactManager instance;
    HashMap<Class<? extends ReactRoot>, ReactRootHolder> holders = new HashMap<Class<? extends ReactRoot>, ReactRootHolder>();
    private ReactRootHolder current;

    private ReactManager() {
    }

    /**
     * 获取实例.
     */
    public static ReactManager getInstance() {
        // The second null check inside the lock stops two callers that both saw null from each
        // building a manager.
        if (instance == null) {
            synchronized (ReactManager.class) {
                if (instance == null) {
                    instance = new ReactManager();
                }
            }
        }
        return instance;
    }

    public void register(ReactRootHolder holder) {
        // Keyed by the runtime class of the holder's root, so the root must already be set. A
        // later holder with the same root class replaces the earlier one.
        holders.put(holder.getRoot().getClass(), holder);
    }

    public void registerRoot(Class<? extends ReactRoot> rootClass) {
        ReactRootHolder holder = new ReactRootHolder(rootClass);
        holders.put(rootClass, holder);
    }

    public ReactRootHolder getHolder(Class<? extends ReactRoot> rootClass) {
        return holders.get(rootClass);
    }

    public void clearHolders() {
        holders.clear();
    }

    /**
     * The new holder is only returned, not registered; pass it to register to make it findable by
     * class.
     */
    public ReactRootHolder createHolder(Class<? extends ReactRoot> rootClass) {
        return new ReactRootHolder(rootClass);
    }

    public void switchTo(ReactRootHolder holder) {
        // Switching to the holder that is already current does nothing. Otherwise the new holder
        // builds its root with the fragment manager taken from the holder it replaces; the first
        // holder replaces none and is only made current.
        if (current != holder) {
            ReactRootHolder old = current;
            current = holder;
            if (old != null) {
                holder.applyTemplate(old.getFragmentManager());
            }
        }
    }

    private void init() {

    }

    /**
     * 响应顶层管理器提供的切换监听器.
     */
    public interface SwitchListener {
        /**
         * 当切换完成后回调此函数.
         *
         * @param target 将要切换到的目标
         * @param source 切换之前的源
         */
        void onSwitched(ReactRootHolder target, ReactRootHolder source);
    }
}
