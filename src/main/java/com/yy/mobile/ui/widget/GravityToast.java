package com.yy.mobile.ui.widget;

/**
 * The placed toast of {@link CustomToast} under the name its callers use.
 */
public class GravityToast extends CustomToast {
}
