package com.yy.mobile.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the plug-in's fragments that show linked content, such as web pages.
 */
public class BaseLinkFragment extends Fragment {
}
