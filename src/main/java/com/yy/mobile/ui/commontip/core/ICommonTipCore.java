/*
 * Lets callers read the tip the core currently holds.
 */
package com.yy.mobile.ui.commontip.core;

import com.garvato.core.IBaseCore;

public interface ICommonTipCore extends IBaseCore {

  CommonTipInfo getCurrentInfo();

}
