package com.yy.mobile.ui.profile.uicore;

/**
 * Marks the user card popup among a template's components.
 */
public interface IPersonalInfoBehavior {
}
