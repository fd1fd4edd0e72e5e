package com.yy.mobile.ui.basicchanneltemplate.template;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "crane" room kind.
 */
public class CraneTemplate implements BusinessModel {
}
