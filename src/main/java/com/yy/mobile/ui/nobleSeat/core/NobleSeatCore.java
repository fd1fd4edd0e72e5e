/*
 * Core service contract for requesting a user's noble seat list.
 */
package com.yy.mobile.ui.nobleSeat.core;

import com.garvato.core.IBaseCore;

public interface NobleSeatCore extends IBaseCore {
	void requestSeatList(long userId);
}
