package com.yy.mobile.ui.commontip.core;

import java.util.Map;

/**
 * One server tip: the text shown in the tip bar, and the web page a tap opens (none when empty), full screen or not.
 * Read from the extendInfo map of the common popup message.
 */
public class CommonTipInfo {

  public String tipText;
  public String webUrl;
  public boolean fullScreen;

  public CommonTipInfo(Map<String, String> extendInfo) {
    tipText = extendInfo.get("tipText");
    webUrl = extendInfo.get("webUrl");
    fullScreen = "1".equals(extendInfo.get("fullScreen"));
  }

}
