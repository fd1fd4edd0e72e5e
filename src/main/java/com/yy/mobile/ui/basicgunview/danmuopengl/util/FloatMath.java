/*
 * Varargs float minimum and maximum.
 */
package com.yy.mobile.ui.basicgunview.danmuopengl.util;

public class FloatMath {

	public static float min(float... values) {
		final int length = values.length;
		float min = 0;
		
		// An empty argument list returns 0 rather than throwing.
		if (length == 0) {
			return min;
		}
		
		min = values[0];
		for (int i = 1; i < length; i++) {
			min = Math.min(values[i], min);
		}
		return min;
	}

	public static float max(float... values) {
		final int length = values.length;
		float max = 0;

		if (length == 0) {
			return max;
		}

		max = values[0];
		for (int i = 1; i < length; i++) {
			max = Math.max(values[i], max);
		}
		return max;
	}
}
