package com.garvato.core.noble;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored record of the noble expiry notice (pref "nobledue_notice", as JSON): when it was saved (seconds) and,
 * per uid, whether the notice was clicked on the "me" page and on the head.
 */
public class NobleNoticeObj {
    public String saveTime;
    public Map<Long, Boolean> hasClickMeMap = new HashMap<Long, Boolean>();
    public Map<Long, Boolean> hasClickHeadMap = new HashMap<Long, Boolean>();
}
