// Stand-in for the host SDK's LiveDynamicStickerInfo.
package com.yy.mediaframework.facedetection;

public class LiveDynamicStickerInfo {
}
