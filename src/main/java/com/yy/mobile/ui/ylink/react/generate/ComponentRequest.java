package com.yy.mobile.ui.ylink.react.generate;

import android.os.Bundle;

/**
 * Carries a layer, a container view id and optional arguments. args stays null when the
 * two-argument constructor is used.
 */
public class ComponentRequest {
    private int layer;
    private int resId;
    private Bundle args;

    public ComponentRequest(int layer, int resId) {
        this.layer = layer;
        this.resId = resId;
    }

    public ComponentRequest(int layer, int resId, Bundle args) {
        this.layer = layer;
        this.resId = resId;
        this.args = args;
    }

    public int getLayer() {
        return layer;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public Bundle getArgs() {
        return args;
    }

    public void setArgs(Bundle args) {
        this.args = args;
    }
}
