package com.yy.mobile.ui.basicchanneltemplate.template;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "mobilelive" room kind.
 */
public class MobileLiveTemplate implements BusinessModel {
}
