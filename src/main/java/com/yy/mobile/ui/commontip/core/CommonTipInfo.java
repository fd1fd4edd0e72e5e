package com.yy.mobile.ui.commontip.core;

import java.util.Map;

/**
 * One tip over the chat: the text shown, and the web page a tap opens (none when empty), full screen or not.
 * The server's common popup fills it from its extendInfo map; the chat input builds its own (moral quality
 * tips: type 1 plain, 2 with link, 3 send failure, with content and isShow).
 */
public class CommonTipInfo {

  public String text;
  public String url;
  public boolean fullScreen;
  public boolean isShow;
  public String content;
  public int type;
  public boolean hasLink;

  public CommonTipInfo() {
  }

  public CommonTipInfo(Map<String, String> extendInfo) {
    text = extendInfo.get("tipText");
    url = extendInfo.get("webUrl");
    fullScreen = "1".equals(extendInfo.get("fullScreen"));
    hasLink = url != null && !url.isEmpty();
  }

}
