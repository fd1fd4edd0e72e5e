package com.yy.mobile.ui.utils.rest;

import com.yy.mobile.ui.utils.rest.base.IRestApiEx;
import com.yy.mobile.ui.utils.rest.base.IRestApiList;

import java.util.ArrayList;
import java.util.List;

/**
 * The plug-in's route group that holds no route of its own yet; the others are the turntable,
 * channel and mobile-live groups.
 */
public class NavRestRouteI implements IRestApiList {

    @Override
    public List<IRestApiEx> getRestApis() {
        return new ArrayList<IRestApiEx>();
    }
}
