package com.yy.mobile.ui.basicchanneltemplate.component;

/**
 * The base of the plug-in's popup components.
 */
public class BasePopupComponent extends PopupComponent {
}
