/*
 * Callback interface extending ICoreClient, whose four methods carry either a URL with hint text
 * and a margin, or a button's visibility and left margin.
 */
package com.yy.mobile.ui.onlinebusiness.core;

import com.garvato.core.ICoreClient;

public interface IOLBusinessClient extends ICoreClient{
    void openGoodsInfoWebByToast(String url,String topHint,int margin);
    void moveMobileLiveButtonLeft();
    void onLeftMargin(int leftMargin);
    void moveMobileLiveButton(boolean isShow, int marginLeft);
}
