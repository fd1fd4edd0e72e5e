package com.yy.mobile.ui.firstrecharge.core;

import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;

/**
 * A first-recharge banner shown in a container of a room screen.
 */
public interface IFirstRechargeBanner {
	void attach(FragmentActivity activity, ViewGroup containerLayout, int mode);

	void detach();

	void playNewEffectIfNeeded();
}
