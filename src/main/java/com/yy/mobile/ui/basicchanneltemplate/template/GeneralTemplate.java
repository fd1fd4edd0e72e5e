package com.yy.mobile.ui.basicchanneltemplate.template;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "general" room kind.
 */
public class GeneralTemplate implements BusinessModel {
}
