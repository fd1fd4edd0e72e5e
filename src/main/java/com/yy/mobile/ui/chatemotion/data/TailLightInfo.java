package com.yy.mobile.ui.chatemotion.data;

import java.util.List;

/**
 * The users whose chat lines carry the song choose tail light, posted on the EventBus.
 */
public class TailLightInfo {
    public List<Long> tailList;
}
