package com.yy.mobile.ui;

/**
 * Base of the plug-in's fragments that show linked content, such as web pages.
 */
public class BaseLinkFragment extends LiveBaseFragment {
}
