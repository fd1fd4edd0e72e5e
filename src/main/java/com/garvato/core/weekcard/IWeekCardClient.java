/*
 * Empty listener interface that WeekCardCore passes to notifyClients for week card callbacks.
 */
package com.garvato.core.weekcard;

import com.garvato.core.ICoreClient;

public interface IWeekCardClient extends ICoreClient {}
