package com.yy.mobile.ui.basicchanneltemplate.template;

import com.duowan.mobile.entlive.domain.BusinessModel;

/**
 * The "treasureHunt" room kind.
 */
public class TreasureHuntTemplate implements BusinessModel {
}
