package com.yy.mobile.liveapi.user;

import com.yy.mobile.ylink.bridge.coreapi.BaseApi;

/**
 * Shows the personal info card for the host; the host asks for no member of it.
 */
public abstract class PersonalInfoCardShowApi extends BaseApi {
}
