/*
 * Holds one global mutable switch, off until code sets it.
 */
package com.yy.mobile.ui.mobilelive;

public class MobileLiveFlags
{
	public static boolean enabled = false;
}
