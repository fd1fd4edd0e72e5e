// Stand-in for the host app's statistics registry: one instance of each statistics class, made on first request.
package com.yy.mobile.statistic;

import java.util.HashMap;
import java.util.Map;

public class StatisticManager {

    private static final StatisticManager INSTANCE = new StatisticManager();

    private final Map<Class<?>, Object> statistics = new HashMap<>();

    public static StatisticManager getInstance() {
        return INSTANCE;
    }

    /** The one instance of type, made with its no-argument constructor on first request. */
    public synchronized <T> T getStatistic(Class<T> type) {
        Object statistic = statistics.get(type);
        if (statistic == null) {
            try {
                statistic = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot create statistics " + type.getName(), e);
            }
            statistics.put(type, statistic);
        }
        return type.cast(statistic);
    }

    // The same operations under the other names the callers use.
    public static StatisticManager instance() { return getInstance(); }
    public static StatisticManager get() { return getInstance(); }
    public <T> T getService(Class<T> type) { return getStatistic(type); }
    public <T> T getCore(Class<T> type) { return getStatistic(type); }
    public <T> T getApi(Class<T> type) { return getStatistic(type); }
}
