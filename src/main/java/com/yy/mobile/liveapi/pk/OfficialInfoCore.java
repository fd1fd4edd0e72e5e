package com.yy.mobile.liveapi.pk;

import java.util.HashMap;
import java.util.Map;

/**
 * The PK gift info of the room: its state, the crown and eraser gifts, and the six effect
 * resources named in the extend info ("resourceUrl1" to "resourceUrl6").
 */
public class OfficialInfoCore {
    public int state;
    public int cfCrownGiftId;
    public int cfEraserGiftId;
    public Map<String, String> extendInfo = new HashMap<String, String>();

    public String getResourceUrl1() {
        return extendInfo.get("resourceUrl1");
    }

    public String getResourceUrl2() {
        return extendInfo.get("resourceUrl2");
    }

    public String getResourceUrl3() {
        return extendInfo.get("resourceUrl3");
    }

    public String getResourceUrl4() {
        return extendInfo.get("resourceUrl4");
    }

    public String getResourceUrl5() {
        return extendInfo.get("resourceUrl5");
    }

    public String getResourceUrl6() {
        return extendInfo.get("resourceUrl6");
    }
}
