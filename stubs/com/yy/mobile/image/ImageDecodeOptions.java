// Stand-in for the host app's decode options: the same as its image options.
package com.yy.mobile.image;

public class ImageDecodeOptions extends ImageOptions {

    public ImageDecodeOptions(int width, int height) {
        super(width, height);
    }
}
