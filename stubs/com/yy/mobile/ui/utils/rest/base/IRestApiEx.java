// Stand-in for the host's REST navigation framework: one route, run with the link it matched.
package com.yy.mobile.ui.utils.rest.base;

public interface IRestApiEx extends Runnable {

    /**
     * The host part of the links this route takes, e.g. "Channel".
     */
    String getAuthority();

    /**
     * The path pattern: "/"-separated segments, "#" a number, "*" any segment.
     */
    String getPath();

    void setParam(Object param);

    Object getParam();
}
