/*
 * Formats counts as short strings with Chinese units, cutting extra decimals with Math.floor and
 * then dropping trailing zeros through stripTrailingZeros.
 */
package com.yy.mobile.ui.utils;

public class NumberFormatUtil {
	/**
	 * 先将数值除以1000，再按以下规则格式化，多余的小数截断不四舍五入，并去掉末尾无用的0：
	 * 不足一万时保留一位小数；一万至一百万以“万”为单位保留两位小数；
	 * 一百万至一千万以“万”为单位取整；一千万及以上以“千万”为单位保留两位小数。
	 */
	public static String formatCount(long num) {
		String latest;
		
		// All thresholds test the value after dividing by 1000. For example, 123456789 gives
		// 123456.79, which is at least 10000, so 12.3456 is floored to 12.34 and printed as
		// "12.34万".
		float currentNum  = num / 1000.0f;
		if (currentNum >= 10000000) {
			latest = String.valueOf(Math.floor(currentNum / 10000000.0f * 100) / 100);
			latest = stripTrailingZeros(latest) + "千万";
			return latest;
		} else if (currentNum >= 1000000) {
			latest = String.valueOf(Math.floor(currentNum / 10000.0f));
			latest = stripTrailingZeros(latest) + "万";
			return latest;
		} else if (currentNum >= 10000) {
			latest = String.valueOf(Math.floor(currentNum / 10000.0f * 100) / 100);
			latest = stripTrailingZeros(latest) + "万";
			return latest;
		} else {
			latest = String.valueOf(Math.floor(currentNum * 10) / 10);
			return stripTrailingZeros(latest);
		}

	}
	
	/**
	 * 去掉后面无用的零，如小數點后都是0则去掉小数点，为了避免 10 变成 1 所有整数的“00”不去除
	 */
	public static String stripTrailingZeros(String result){
		// A dot at index 0 is left alone. Because it is anchored at the end, the lazy pattern
		// still strips every trailing zero, so "10.0" becomes "10." and then "10", and "12.50"
		// becomes "12.5".
		if(result.indexOf(".") > 0){  
			//正则表达
			result = result.replaceAll("0+?$", "");
			//如最后一位是个"."则去掉"."
			result = result.replaceAll("[.]$", "");
		}
		return result;
	}

}
