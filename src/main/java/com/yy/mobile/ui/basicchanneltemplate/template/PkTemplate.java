package com.yy.mobile.ui.basicchanneltemplate.template;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "pk" room kind.
 */
public class PkTemplate implements BusinessModel {
}
