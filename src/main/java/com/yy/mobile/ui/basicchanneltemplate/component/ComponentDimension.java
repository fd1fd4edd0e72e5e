package com.yy.mobile.ui.basicchanneltemplate.component;

/**
 * The place and size of a component on its screen, in pixels.
 */
public class ComponentDimension {
    public int x;
    public int y;
    public int width;
    public int height;
}
