package com.yy.mobile.api;

import com.yy.mobile.liveapi.user.PersonalInfoCardShowApi;

/**
 * The PersonalInfoCardShowApi the plug-in puts into CoreApiManager.
 */
public class PersonalInfoCardApiImpl extends PersonalInfoCardShowApi {
}
