package com.yy.mobile.ui.truelove;

import com.yy.mobile.ui.utils.AbstractViewController;

/**
 * The follow guide of the true-love module, attached to the module's container and hidden with it; its callers
 * give it nothing to show.
 */
public class FollowGuidePresenter extends AbstractViewController {
}
