// Stand-in for the host's REST navigation framework: a route run with an INavParam.
package com.yy.mobile.ui.utils.rest.base;

public abstract class NavRestApi implements IRestApiEx {

    private Object param;

    @Override
    public void setParam(Object param) {
        this.param = param;
    }

    @Override
    public Object getParam() {
        return param;
    }
}
