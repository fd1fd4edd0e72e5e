// Stand-in for the host app's older image loader entry: the same loader as com.yy.mobile.imageloader.ImageLoader.
package com.yy.mobile.image;

public class ImageLoader extends com.yy.mobile.imageloader.ImageLoader {
}
