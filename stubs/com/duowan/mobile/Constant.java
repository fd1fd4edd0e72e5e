// Stand-in for the media SDK's constants: how a video fills its view.
package com.duowan.mobile;

public class Constant {

    public enum ScaleMode {
        AspectFit, ClipToBounds
    }
}
