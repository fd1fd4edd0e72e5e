// Stand-in for the host SDK's LiveDynamicStickerInfo.
package com.yy.mediaframework.facedetection;

public class LiveDynamicStickerInfo {
    public short[] alignFaceIndices;
    public float[] alignFaceTextureCoords;
    public float alpha;
    public int blendMode;
    public int fortims;
    public String[] imagePath;
    public int playTime;
    public int timeInterval;
    public float[] rectTextureCoords;
    public long spaceTime;
    public int type;
}
