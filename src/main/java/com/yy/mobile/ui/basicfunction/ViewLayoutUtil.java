/*
 * Static helpers that change margins or size on a view's existing layout params and set them back
 * so the values take effect. A null view or null params changes nothing.
 */
package com.yy.mobile.ui.basicfunction;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ViewLayoutUtil {

	/**
	 * 设置 View 的四边外边距
	 *
	 * @param v
	 * @param l
	 * @param t
	 * @param r
	 * @param b
	 */
	public static void setMargins(View v, int l, int t, int r, int b) {
		if (null != v) {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			// Only RelativeLayout, LinearLayout and FrameLayout params get margins. Other params
			// types keep their margins but are still set back below.
			if (null != params && params instanceof RelativeLayout.LayoutParams) {
				((RelativeLayout.LayoutParams) params).leftMargin = l;
				((RelativeLayout.LayoutParams) params).topMargin = t;
				((RelativeLayout.LayoutParams) params).rightMargin = r;
				((RelativeLayout.LayoutParams) params).bottomMargin = b;
			} else if (null != params && params instanceof LinearLayout.LayoutParams) {
				((LinearLayout.LayoutParams) params).leftMargin = l;
				((LinearLayout.LayoutParams) params).topMargin = t;
				((LinearLayout.LayoutParams) params).rightMargin = r;
				((LinearLayout.LayoutParams) params).bottomMargin = b;
			} else if (null != params && params instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) params).leftMargin = l;
				((FrameLayout.LayoutParams) params).topMargin = t;
				((FrameLayout.LayoutParams) params).rightMargin = r;
				((FrameLayout.LayoutParams) params).bottomMargin = b;
			}
			// Setting the params object back makes the view request a layout with the edited
			// values.
			if (null != params) {
				v.setLayoutParams(params);
			}
		}
	}
	
	/**
	 * 设置 View 的宽高，负值表示不修改对应的尺寸
	 * 
	 * @param v
	 * @param width
	 * @param height
	 */
	public static void setSize(View v,int width, int height) {
		if (null != v) {
			ViewGroup.LayoutParams params = v.getLayoutParams();
			if (null != params) {
				// Zero is applied. MATCH_PARENT and WRAP_CONTENT are negative constants, so they
				// are skipped and cannot be set through this method.
				if (width>=0) {
					params.width = width;
				}
				if (height>=0) {
					params.height = height;
				}
				v.setLayoutParams(params);
			}
		}
	}

}
