/*
 * Component behavior for resetting, and for reading a fans count and an elapsed time.
 */
package com.yy.mobile.ui.channeltemplate.template.mobilelive.behavior;

import com.yy.mobile.ui.basicchanneltemplate.component.IComponentBehavior;

/**
 * 1. Reset.
 * 2. Get Elapsed time.
 * 3. Count getter.
 */
public interface ElapsedTimeBehavior extends IComponentBehavior{
	public void reset();
	public int getFansCount();
	public long getElapsedTime();
}
