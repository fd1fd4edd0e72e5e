package com.garvato.core.mobilelive;

import android.graphics.Bitmap;
import java.util.List;

public class StickerInfo {
    public int id;
    public String name;
    public int type;
    public String horizontalThumb;
    public String verticalThumb;
    public String url;
    public String md5;
    public String filePath;
    public int status;
    public int fortims;
    public int highHorizontal;
    public int highVertical;
    public int timeInterval;
    public int widthHorizontal;
    public int widthVertical;
    public List<Bitmap> thumbBitmaps;
    public int state;
    public String localPath;
    public int forTimes;
    public List<Bitmap> thumbs;
    public String landscapeThumbUrl;
    public String portraitThumbUrl;
    public List<Bitmap> bitmaps;
    public List<Bitmap> stickerBitmaps;
    public int downloadState;
    public float landscapeYOffset;
    public float landscapeXOffset;
    public float portraitXOffset;
    public float portraitYOffset;
    public int frameInterval;
    public int repeatCount;
}
