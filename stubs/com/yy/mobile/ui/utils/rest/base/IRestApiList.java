// Stand-in for the host's REST navigation framework: a group of routes a plug-in adds.
package com.yy.mobile.ui.utils.rest.base;

import java.util.List;

public interface IRestApiList {

    List<IRestApiEx> getRestApis();

    /**
     * The routes as handed to {@link INavRestCore#addRoute(List)}.
     */
    default List<IRestApiEx> build() {
        return getRestApis();
    }
}
