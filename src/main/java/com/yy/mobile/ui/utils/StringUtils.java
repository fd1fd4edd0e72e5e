/*
 * Static string helpers for the UI: color parsing with fallbacks, account masking, cutting text
 * with "...", decimal clean-up and checks, Chinese-character tests, display-width counting and
 * small JSON building. The methods are mostly independent. isEmpty is reused by several of them,
 * maskEmail masks through maskPhone, truncateToWidth measures with getStringWidth, and isEqual
 * delegates to isEqualWithCase.
 */
package com.yy.mobile.ui.utils;

import android.graphics.Color;
import android.util.Log;

import com.yy.mobile.util.CollectionUtil;
import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.log.Logger;

import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StringUtils  {

	public static boolean isEmpty(CharSequence target) {
		return target == null || target.length() == 0;
	}

	/**
	 * Parses the color string, and returns the corresponding color-int.
	 * Supported formats are:
	 * #RRGGBB #AARRGGBB 'red', 'blue', 'green', 'black', 'white', 'gray',
	 * 'cyan', 'magenta', 'yellow', 'lightgray', 'darkgray', 'grey' 'lightgrey',
	 * 'darkgrey', 'aqua', 'fuchsia', 'lime', 'maroon', 'navy', 'olive',
	 * 'purple', 'silver', 'teal'
	 *
	 * @param colorString the color string
	 * @return the corresponding color-int
	 */
	public static int parseColorSafe(String colorString) {
		// This default is kept when the string is empty or Color.parseColor throws on an unknown
		// format.
		int color = 0xFF212121;
		if (!CollectionUtil.isEmpty(colorString)){
			try {
				color = Color.parseColor(colorString);
			} catch (Exception e) {
				Log.e("StringUtil", "Empty Catch on parseColorString", e);
			}
		}
		return color;
	}
	
	/**
	 * Parses the color string, and returns the corresponding color-int.
	 * Supported formats are:
	 * #RRGGBB #AARRGGBB 'red', 'blue', 'green', 'black', 'white', 'gray',
	 * 'cyan', 'magenta', 'yellow', 'lightgray', 'darkgray', 'grey' 'lightgrey',
	 * 'darkgrey', 'aqua', 'fuchsia', 'lime', 'maroon', 'navy', 'olive',
	 * 'purple', 'silver', 'teal'
	 *
	 * @param colorString the color string and default color
	 * @return the corresponding color-int
	 */
	public static int parseColorWithDefault(String colorString, int defaultColor) {
		int color = defaultColor;
		try {
			// null skips parsing. An empty or unknown string makes parseColor throw, which is
			// caught, so defaultColor is returned.
			if (colorString != null) {
				color = Color.parseColor(colorString);
			}
		} catch (Exception e) {
			Log.e("StringUtil", "Empty Catch on parseColorStringWithDefault", e);
		}
		return color;
	}

	
	/** 替换账户的中间部分显示 */
	public static String maskAccount(String account) {
		// account must not be null, since contains runs before any null check.
		if (account.contains("@")) {
			return maskEmail(account);
		} else {
			return maskPhone(account);
		}
	}

	public static String maskEmail(String account) {
		if (account == null) return "";
		String prefix = account.substring(0, account.lastIndexOf("@"));
		String postfix = account.substring(account.lastIndexOf("@"), account.length());
		StringBuilder mask = new StringBuilder(maskPhone(prefix));
		return mask + postfix;
	}

	public static String maskPhone(String account) {
		if (account == null) return "";
		StringBuilder mask = new StringBuilder(account);
		int acc_len = account.length();
		// 11 or more chars keep the first 3 and the last 4, so "13812345678" becomes
		// "138****5678". Shorter input is cut in proportion; length 7 replaces [1,5), and an empty
		// string becomes "****".
		if (acc_len >= 11) {
			int index = acc_len - 4;
			mask.replace(3, index, "****");
		} else {
			int head_index = acc_len * 3 / 11;
			int tail_index = acc_len * 4 / 11;
			int rem_index = acc_len - tail_index;
			mask.replace(head_index, rem_index, "****");
		}
		return mask.toString();
	}

	public static String truncateAt(String str, int index) {
		final int strLen = str.length();
		if (strLen >= index) {
			StringBuilder wordBuilder = new StringBuilder(str);
			// The result is the first index chars plus "...", even when the length equals index,
			// so ("abc", 3) gives "abc...".
			wordBuilder.replace(index, strLen, "...");
			return wordBuilder.toString();
		} else {
			return str;
		}
	}

	/**
	 * 省略 “...” 
	 */
	public static CharSequence truncateChars(CharSequence str, int index) {
		if (str.length() >= index) {
			// Keeps index-1 chars, so ("abcdef", 4) gives "abc..."; index must be at least 1.
			return str.subSequence(0, index - 1) + "...";
		} else {
			return str;
		}
	}

	public static String trimDecimalZeros(String originText) {
		String resultText = originText;

		if (resultText == null) {
			resultText = "";
		} else {
			// Only text with a dot is trimmed: "2.500" becomes "2.5" and "3.0" becomes "3", while
			// "100" is left as is.
			if (resultText.contains(".")) {   //当小数带有多个0 或有一个“.”的处理方式
				StringBuilder wordBuilder = new StringBuilder(resultText);
				while (wordBuilder.toString().endsWith("0")) {
					wordBuilder.replace(wordBuilder.toString().length() - 1, wordBuilder.toString().length(), "");
				}
				if (wordBuilder.toString().endsWith(".")) {
					wordBuilder.replace(wordBuilder.toString().length() - 1, wordBuilder.toString().length(), "");
				}
				resultText = wordBuilder.toString();
			}
		}
		return resultText;
	}
	
	
	/**
	 * 判定传入字符串是否是一个合法的浮点数
	 */
	public static boolean isValidDecimal(String decimal) {
		boolean isValid = true;
		// Only the place and count of dots are checked. Text without a dot is accepted whatever
		// its characters, and null input throws.
		if (decimal.contains(".")) {
			if (decimal.startsWith(".")) {
				isValid = false;
			} else if (decimal.endsWith(".")) {
				isValid = false;
			} else {
				int periodCount = countOccurrences(decimal, ".");
				if (periodCount > 1) isValid = false;
			}
		}
		return isValid;
	}
	
	/**
	 * 字符串中给出的字串统计
	 */
	public static int countOccurrences(String mainString, String subString){
		int lastIndex = 0;
		int count = 0;
		// Matches are counted without overlap, so ("aaa", "aa") gives 1. subString must be
		// non-empty, because an empty one is always contained and the remainder never shrinks.
		if (mainString.contains(subString)){
			String tempString = mainString;
			while (tempString.contains(subString)) {
				count++;
				lastIndex = tempString.indexOf(subString);
				tempString = tempString.substring(lastIndex + subString.length());
			}
		}
		return count;
	}


	/** 比较两个字符串是否相等，区分字符串的大小写 */
	public static boolean isEqual(String strA, String strB) {
		return isEqualWithCase(strA,strB,false);
	}


	/**
	 * 字符串比较，是否忽略大小写
	 * @param ignoreCase 是否忽略大小写
	 */
	public static boolean isEqualWithCase(String strA, String strB, boolean ignoreCase) {
		if (strA != null && strB != null) {
			if(ignoreCase) {
				return strA.equalsIgnoreCase(strB);
			}
			return strA.equals(strB);
		} else {
			// Two nulls are equal, and one null against a non-null string is not.
			return strA == null && strB == null;
		}
	}

	/**
	 * 判定在相应文本中是否含有目标文本，在目标文本前面加"#"遍历文本内容
	 */
	public static boolean containsTag(String context, String tag) {
		if (context == null) {
			return false;
		} else if (context.endsWith("#" + tag)) {
			return true;
		} else  {
			return context.contains("#" + tag + " ");
		}
	}

	/**
	 * 输入的值不为空则显示，空字符串或null时显示defaultValue
	 * @param defaultValue 给定的默认值
	 * @param value 需要展示的值
	 */
    public static String valueOrDefault(String defaultValue, String value) {
		return isEmpty(value) ? defaultValue : value;
	}

	public static String addHashPrefix(String originString) {
        String result = originString;
        // null and empty input are returned unchanged, and a leading "#" is never doubled.
        if(!isEmpty(originString)) {
            if(!originString.startsWith("#")) {
                result = "#" + originString;
            }
        }
        return result;
    }

	/**
	 * Negative numbers give "-". A number not above point, or an unknown divide, gives plain
	 * digits, and so does a precision other than 0, 1 or 2.
	 */
	public static String formatNumber(int number,int divide,int point,int precision,boolean rounding) {
		String numberStr = String.valueOf(number);
		if (number < 0) {
			numberStr = "-";
		} else {
			if (number > point) {
				String idString = "";
				if (divide == 10000) {
					idString = "万";
				} else if (divide == 1000) {
					idString = "千";
				} else if (divide == (100 * 1000 * 1000)) {
					idString = "亿";
				} else {
					return String.valueOf(number);
				}

				if (precision == 1) {
					// Even without rounding, %.1f rounds when printing. (15678, 10000, 9999, 1,
					// false) gives 1.5678, shown as "1.6万"; with rounding, rint(15.678)/10 also
					// gives "1.6万".
					numberStr = String.format("%.1f%s", rounding?Math.rint((10 * (float)number) / (float)divide) / (double)10:(float)(number) / (float)divide, idString);
				} else if (precision == 2) {
					numberStr = String.format("%.2f%s", rounding?Math.rint((100 * (float)number) / (float)divide) / (double)100:(float)(number) / (float)divide, idString);
				} else if (precision == 0) {
					// Without rounding, integer division truncates, so 19999/10000 gives "1万".
					numberStr = String.format("%d%s", rounding?(int)Math.rint((float)number / (float)(divide)):number / divide, idString);
				}
			}
		}
		return numberStr;
	}

	/**判断所有字符是否是中文*/
	public static boolean isAllChinese(String str) {
		// null or empty input is not "all Chinese".
		if(isEmpty(str))
			return false;
		for(char c : str.toCharArray()){
			if(!isChineseChar(c)){
				return false;
			}
		}
		return true;
	}

	/**判断字符是否是中文字符 */
	public static boolean isChineseChar(char c) {
		Character.UnicodeBlock ub = Character.UnicodeBlock.of(c);
		// Punctuation and full-width blocks count as well, so "你好，" passes.
		if(ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
				||ub == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
				||ub == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
				||ub == Character.UnicodeBlock.GENERAL_PUNCTUATION
				||ub == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
				||ub == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS){
			return true;
		}else{
			return false;
		}
	}

	/**将字符串种的点符号转化为下划线*/
	public static String dotsToUnderscores(String dottedString){
		// null and empty input both give "".
		if(isEmpty(dottedString)) return "";
		return dottedString.replace('.', '_');
	}

	/**将恰好两行的字符串集合以换行的形式拼装起来，其他情况返回空字符串*/
	public static String joinLines(List<String> lines){
		String result = "";
		// Lists of one, or of three or more, lines also give "".
		if(CollectionUtil.isEmpty(lines)) {
			result = "";
		}else if(lines.size() == 2){
			result = lines.get(0) + "\n" +  lines.get(1);
		}
		return result;
	}

	/**
	 * 功能描述：对原始单行字符串进行omit处理，返回通过设置的maxLength截取后的结果
	 *
	 * @param keywords 需要进行omit处理的原始单行字符串
	 */
	public static String ellipsize(String keywords, int maxLength) {
		// The result can be 3 chars longer than maxLength, since ("abcdef", 3) gives "abc...".
		if(isEmpty(keywords) || maxLength == 0) return "";
		String finalResult = keywords;
		if(keywords.length() > maxLength){
			String selectedWords = keywords.substring(0,maxLength);
			selectedWords += "...";
			finalResult = selectedWords;
		}
		return finalResult;
	}

	public static String buildMsgImageJson(String msg, int img) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("msg", msg);
			jsonObject.put("img", img);
		} catch (JSONException e) {
			Log.e("StringUtil", "Empty Catch on superLikeJsonString", e);
		}
		return jsonObject.toString();
	}

	public static String toStringOrNull(Object string){
		// null is shown as the literal text "[null]".
		return string == null ? "[null]" : string.toString();
	}

	/**
	 * 用来计算在当前年份对应的年龄
	 */
	public static String calculateAge(int birthday) {
		String birthDay = String.valueOf(birthday);
		String myAge = "18";
		// The year is the first four digits of the decimal form, so 19900101 gives the current
		// year minus 1990; values below 1000 give "18".
		if (1000 <= birthday) {
			int currentYear = Calendar.getInstance().get(Calendar.YEAR);
			int birthYear = Integer.valueOf(birthDay.substring(0, 4));
			myAge = String.valueOf(currentYear - birthYear);
		}
		return myAge;
	}

	public static String truncateToWidth(final String msg, int widthLimit) {
		String s = msg;
		if (StringUtil.isNullOrEmpty(msg)) {
			s = "";
		} else if (getStringWidth(s) > widthLimit) {
			// 找到第一个符合条件的字符串长度
			int i = 0;
			// Looks for the shortest prefix whose width reaches the limit; the "..." adds 3 more.
			// "你好世界" with limit 4 gives "你好...". If no prefix shorter than the whole reaches it,
			// as with "ab你" and limit 3, the whole string is returned.
			for (; i < s.length(); i++) {
				String tmp = s.substring(0, i);
				int placesTmp = getStringWidth(tmp);
				if (placesTmp >= widthLimit) {
					s = tmp + "...";
					break;
				}
			}
		}
		return s;
	}

	public static int getStringWidth(String stringMsg) {
		int places = 0;
		char[] charMsg = stringMsg.toCharArray();
		for (int i = 0; i < charMsg.length; i++) {
			char tmp = charMsg[i];
			// 中文实际显示占两个宽度
			if (tmp >= 0x0391 && tmp <= 0xFFE5) {
				places += 2;
			} else {
				places += 1;
			}
		}
		
		// The debug text is only built when logging is enabled.
		if(!Logger.isLogDisabled()){
			Logger.debug("StringUtil", "calculatePlaces " + stringMsg + " len: " + places);
		}
		return places;
	}
}
