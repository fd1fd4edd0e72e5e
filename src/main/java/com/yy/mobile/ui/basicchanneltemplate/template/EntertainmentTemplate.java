package com.yy.mobile.ui.basicchanneltemplate.template;

import android.os.Bundle;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "entertainment" room kind.
 */
public class EntertainmentTemplate implements BusinessModel {

    /**
     * Arguments for the like lamp of this room, whose viewer is a guest.
     */
    public static Bundle getExtraArgs() {
        Bundle args = new Bundle();
        args.putBoolean("extra_is_guest", true);
        return args;
    }
}
