// Stand-in for the host SDK's VideoStatisticsCore.
package com.garvato.core.pcu;

public interface VideoStatisticsCore {
}
