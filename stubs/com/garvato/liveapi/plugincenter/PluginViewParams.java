// Stand-in for the host live API library's plug-in view placement.
package com.garvato.liveapi.plugincenter;

/**
 * Where a plug-in's view goes, in landscape and in portrait.
 */
public class PluginViewParams {

    /** Margins and parent alignment of the view. */
    public static class LayoutConfig {
        /** The view's size in pixels; 0 wraps the content. */
        public int width;
        public int height;
        public int leftMargin;
        public int rightMargin;
        public int topMargin;
        public int bottomMargin;
        public boolean alignParentLeft;
        public boolean alignParentTop;
        public boolean alignParentBottom;
        public boolean alignParentRight;
    }

    /** A placement with the view's size and whether it shows and takes clicks. */
    public static class Layout extends LayoutConfig {
        public int size;
        public boolean visible;
        public boolean clickable;
    }

    public LayoutConfig landscapeLayout;
    public LayoutConfig portraitLayout;
}
