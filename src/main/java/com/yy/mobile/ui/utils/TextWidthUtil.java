/*
 * Measures text with the same 0x0391–0xFFE5 rule as StringUtils.getStringWidth, but through a
 * regex on each char.
 */
package com.yy.mobile.ui.utils;

public class TextWidthUtil {

	/**
	 * 一个中文字符占两个字节，英文数字占一位字节
	 */
	public static int getDisplayWidth(String nickName) {
		int textDisplayWidth = 0;
		for (int i = 0; i < nickName.length(); i++) {
			// Surrogate halves fall in this range, so a character outside the BMP counts 4.
			if (nickName.substring(i, i + 1).matches("[\u0391-\uFFE5]")) {
				textDisplayWidth += 2;
			} else {
				textDisplayWidth += 1;
			}
		}
		return textDisplayWidth;
	}

	public static boolean containsChinese(String s) {
		boolean containsChinese = false;
		for (int i = 0; i < s.length(); i++) {
			boolean chinese = s.substring(i, i + 1).matches("[\u0391-\uFFE5]");
			if (chinese) {
				containsChinese = true;
				break;
			}
		}
		return containsChinese;
	}

}
