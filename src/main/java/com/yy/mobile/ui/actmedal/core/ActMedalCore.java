package com.yy.mobile.ui.actmedal.core;

import android.content.Context;

import com.garvato.core.IBaseCore;

import java.util.Map;

/**
 * Activity medals: the medal shown on the top-mic anchor, the medals of users (cached by uid), and the medal size.
 */
public interface ActMedalCore extends IBaseCore {

    /** Asks for the medal uid shows; answered by IActMedalClient.onActMedalInfoRsp. */
    void requestShowedMedal(long uid);

    void requestMedalInfo(long uid);

    /** The cached medal of uid (asked for when missing), or null. */
    ActMedalInfo getActMedalInfo(long uid);

    void cacheActMedalInfo(long uid, ActMedalInfo actMedalInfo);

    /** The user's own medal ids and urls, to send along with a message. */
    Map<String, String> getUserMedalParams();

    /** The medal in a message's user parameters, or null. */
    ActMedalInfo parseMedalInfo(Map<String, String> userMessageMap);

    int getMedalWidth(Context context);

    int getMedalHeight(Context context);
}
