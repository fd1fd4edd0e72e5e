package com.yy.mobile.ui.ylink.react.generate;

import android.os.Bundle;

/**
 * Carries a component id, an action code and optional arguments. args stays null when the
 * two-argument constructor is used.
 */
public class ComponentRequest {
    private int componentId;
    private int action;
    private Bundle args;

    public ComponentRequest(int componentId, int action) {
        this.componentId = componentId;
        this.action = action;
    }

    public ComponentRequest(int componentId, int action, Bundle args) {
        this.componentId = componentId;
        this.action = action;
        this.args = args;
    }

    public int getComponentId() {
        return componentId;
    }

    public void setComponentId(int componentId) {
        this.componentId = componentId;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }
}
