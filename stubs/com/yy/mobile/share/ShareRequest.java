// Stand-in for the host app's share request: what the share panel shares and where it came from.
package com.yy.mobile.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ShareRequest {

    public enum ShareTab {
        NORMAL, LIVE, REPLAY
    }

    public Context context;
    public String title;
    public String text;
    public String url;
    public String titleUrl;
    public String imageUrl;
    public String imagePath;
    public Bitmap imageData;
    public int notificationIcon;
    public boolean showText;
    public boolean silent;
    public SharePlatform plateform;
    public ShareTab shareTab = ShareTab.NORMAL;
    public long aid;
    public long sid;
    public long ssid;
    public long timestamp;
    public boolean userShareFromChannelRoom;
    public BaseCopyClickListener copyClickListener;
    public View.OnClickListener shareMomentClickListener;
    public List<BaseCustomerLogo> customerLogos = new ArrayList<>();
}
