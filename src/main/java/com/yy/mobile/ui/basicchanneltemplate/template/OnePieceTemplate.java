package com.yy.mobile.ui.basicchanneltemplate.template;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "onepiece" room kind.
 */
public class OnePieceTemplate implements BusinessModel {
}
