package com.yy.mobile.ui.firstrecharge.core;

import com.garvato.core.IBaseCore;

public interface FirstRechargeApi extends IBaseCore {
	/**
	 * Gets first recharge info.
	 *
	 * @return the first recharge info
	 */
	FirstRechargeInfo getFirstRechargeInfo();

	/**
	 * Query first recharge info.
	 */
	void queryFirstRechargeInfo();

	/**
	 * flashType is sent as the "flashType" entry of the request map.
	 */
	void queryFlashEffect(String flashType);
}
