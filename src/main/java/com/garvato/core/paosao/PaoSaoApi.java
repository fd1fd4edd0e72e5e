package com.garvato.core.paosao;

import android.support.v4.app.FragmentManager;

import java.util.Map;
import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Fan-group features the plug-in offers the host through CoreApiManager.
 */
public abstract class PaoSaoApi extends BaseApi {

    public abstract void showGatherDialog(FragmentManager fm, long tId, long topCid, long subCid, String tag, Map<String, String> params);

    public abstract Map<String, Object> getRnParams();

    public abstract void clearPaoSao();
}
