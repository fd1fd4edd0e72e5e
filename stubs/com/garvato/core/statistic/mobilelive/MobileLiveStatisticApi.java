// Stand-in for the host SDK's MobileLiveStatisticApi.
package com.garvato.core.statistic.mobilelive;

public interface MobileLiveStatisticApi {
}
