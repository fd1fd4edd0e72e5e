package com.yy.mobile.ui.basicchanneltemplate.template;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "social" room kind.
 */
public class SocialTemplate implements BusinessModel {
}
