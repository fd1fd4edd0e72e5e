/*
 * Listener type whose onPageSelected events redraw the package page indicators.
 */
package com.yy.mobile.ui.gift.packages;

import com.garvato.core.ICoreClient;

public interface IPackageClient extends ICoreClient {

}
