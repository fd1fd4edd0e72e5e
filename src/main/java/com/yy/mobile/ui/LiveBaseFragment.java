package com.yy.mobile.ui;

import android.support.v4.app.Fragment;

/**
 * Base of the plug-in's page fragments.
 */
public class LiveBaseFragment extends Fragment {
}
