/*
 * Broadcast carrying a web address and a JSON string, queued like other entities.
 */
package com.garvato.core.messagequeue;

/**
 * 网页广播数据
 */
public class WebBroadCastMessage extends BroadCastEntity {

    public  String webUrl;
    public  String jsonStr;

    @Override
    public String toString() {
        return "WebBroadCastMessage { , time = " + time + ", webUrl = " + webUrl + ", jsonStr = " + jsonStr + " }";
    }
}
