package com.yy.live.module.actMedal;

/**
 * The activity-medal module of the multi-mic room. The medal itself is shown by
 * com.yy.mobile.ui.actmedal.ActMedalController; the room only holds a reference to this module.
 */
public class ActMedalModule {
}
