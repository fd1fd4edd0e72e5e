// Stand-in for the host SDK's AudienceStatistic.
package com.garvato.core.statistic.report;

public class AudienceStatistic {
}
