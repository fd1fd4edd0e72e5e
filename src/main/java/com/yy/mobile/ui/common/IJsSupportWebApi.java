package com.yy.mobile.ui.common;

/**
 * Marks an Activity whose web pages take the plug-in's JavaScript calls.
 */
public interface IJsSupportWebApi {
}
