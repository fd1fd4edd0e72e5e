// Stand-in for the host SDK's VideoStatisticsData.
package com.garvato.core.pcu;

public class VideoStatisticsData {
}
