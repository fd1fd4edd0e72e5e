package com.yy.mobile.ui.profile.uicore;

/**
 * Marks the personal page among a template's components.
 */
public interface IProfileBasicBehavior {
}
