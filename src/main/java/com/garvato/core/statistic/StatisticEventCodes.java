/*
 * Holds string constants for statistic event reporting, grouped as a parent code followed by its
 * sub-codes. Each sub-code constant is named CODE_<parent>_<sub> and its value is just the
 * four-digit suffix, so equal values recur across groups, e.g. "0001" under 51309, 51310, 51031
 * and others; a sub-code value alone cannot tell groups apart. The constants are compile-time
 * strings, so they may serve as switch labels, but two constants with the same value cannot label
 * cases in one switch.
 */
package com.garvato.core.statistic;

public class StatisticEventCodes {
	/**
	 * Sub-codes 0001 through 0004, declared in order.
	 */
	public static final String CODE_51309 = "51309";
	public static final String CODE_51309_0001 = "0001";
	public static final String CODE_51309_0002 = "0002";
	public static final String CODE_51309_0003 = "0003";
	public static final String CODE_51309_0004 = "0004";
	
	/**
	 * Sub-codes 0001 through 0006, declared in order.
	 */
	public static final String CODE_51310 = "51310";
	public static final String CODE_51310_0001 = "0001";
	public static final String CODE_51310_0002 = "0002";
	public static final String CODE_51310_0003 = "0003";
	public static final String CODE_51310_0004 = "0004";
	public static final String CODE_51310_0005 = "0005";
	public static final String CODE_51310_0006 = "0006";
	
	/**
	 * A single sub-code.
	 */
	public static final String CODE_51031 = "51031";
	public static final String CODE_51031_0001 = "0001";
	
	public static final String CODE_51803 = "51803";
	public static final String CODE_51803_0001 = "0001";
	public static final String CODE_51803_0002 = "0002";
	
	/**
	 * Three sub-codes that are not contiguous: 0009, 0010 and 0013.
	 */
	public static final String CODE_51306 = "51306";
	public static final String CODE_51306_0009 = "0009";
	public static final String CODE_51306_0010 = "0010";
	public static final String CODE_51306_0013 = "0013";

	/**
	 * Thirteen consecutive sub-codes, 0036 to 0048.
	 */
	public static final String CODE_51302 = "51302";
	public static final String CODE_51302_0036 = "0036";
	public static final String CODE_51302_0037 = "0037";
	public static final String CODE_51302_0038 = "0038";
	public static final String CODE_51302_0039 = "0039";
	public static final String CODE_51302_0040 = "0040";
	public static final String CODE_51302_0041 = "0041";
	public static final String CODE_51302_0042 = "0042";
	public static final String CODE_51302_0043 = "0043";
	public static final String CODE_51302_0044 = "0044";
	public static final String CODE_51302_0045 = "0045";
	public static final String CODE_51302_0046 = "0046";
	public static final String CODE_51302_0047 = "0047";
	public static final String CODE_51302_0048 = "0048";
	
	/**
	 * 0007 followed by 0010 to 0016; the value "0010" also occurs under 51306.
	 */
	public static final String CODE_51308 = "51308";
	public static final String CODE_51308_0007 = "0007";
	public static final String CODE_51308_0010 = "0010";
	public static final String CODE_51308_0011 = "0011";
	public static final String CODE_51308_0012 = "0012";
	public static final String CODE_51308_0013 = "0013";
	public static final String CODE_51308_0014 = "0014";
	public static final String CODE_51308_0015 = "0015";
	public static final String CODE_51308_0016 = "0016";

	/**
	 * Unlike the other groups, the parent value here is the literal "key1" rather than a
	 * five-digit number; its one sub-code value "0022" equals that of CODE_51312_0022.
	 */
	public static final String CODE_KEY1 = "key1";
	public static final String CODE_KEY1_0022 = "0022";

	public static final String CODE_51313 = "51313";
	public static final String CODE_51313_0001 = "0001";
	
	/**
	 * Seven consecutive sub-codes, 0028 to 0034.
	 */
	public static final String CODE_51301 = "51301";
	public static final String CODE_51301_0028 = "0028";
	public static final String CODE_51301_0029 = "0029";
	public static final String CODE_51301_0030 = "0030";
	public static final String CODE_51301_0031 = "0031";
	public static final String CODE_51301_0032 = "0032";
	public static final String CODE_51301_0033 = "0033";
	public static final String CODE_51301_0034 = "0034";
	
	/**
	 * Thirteen consecutive sub-codes, 0001 to 0013.
	 */
	public static final String CODE_51315 = "51315";
	public static final String CODE_51315_0001 = "0001";
	public static final String CODE_51315_0002 = "0002";
	public static final String CODE_51315_0003 = "0003";
	public static final String CODE_51315_0004 = "0004";
	public static final String CODE_51315_0005 = "0005";
	public static final String CODE_51315_0006 = "0006";
	public static final String CODE_51315_0007 = "0007";
	public static final String CODE_51315_0008 = "0008";
	public static final String CODE_51315_0009 = "0009";
	public static final String CODE_51315_0010 = "0010";
	public static final String CODE_51315_0011 = "0011";
	public static final String CODE_51315_0012 = "0012";
	public static final String CODE_51315_0013 = "0013";
	
	/**
	 * Eleven consecutive sub-codes, 0021 to 0031.
	 */
	public static final String CODE_51312 = "51312";
	public static final String CODE_51312_0021 = "0021";
	public static final String CODE_51312_0022 = "0022";
	public static final String CODE_51312_0023 = "0023";
	public static final String CODE_51312_0024 = "0024";
	public static final String CODE_51312_0025 = "0025";
	public static final String CODE_51312_0026 = "0026";
	public static final String CODE_51312_0027 = "0027";
	public static final String CODE_51312_0028 = "0028";
	public static final String CODE_51312_0029 = "0029";
	public static final String CODE_51312_0030 = "0030";
	public static final String CODE_51312_0031 = "0031";
	
	/**
	 * Sub-codes 0001 to 0005, with a second constant for 0005.
	 */
	public static final String CODE_51314 = "51314";
	public static final String CODE_51314_0001 = "0001";
	public static final String CODE_51314_0002 = "0002";
	public static final String CODE_51314_0003 = "0003";
	public static final String CODE_51314_0004 = "0004";
	public static final String CODE_51314_0005 = "0005";
	/**
	 * Same value "0005" as CODE_51314_0005, so the two compare equal and cannot both label cases
	 * in one switch.
	 */
	public static final String CODE_51314_0005_ALT = "0005";
	
	/**
	 * Declared with 0029 before 0028; declaration order does not affect the values.
	 */
	public static final String CODE_51010 = "51010";
	public static final String CODE_51010_0029 = "0029";
	public static final String CODE_51010_0028 = "0028";
	
	/**
	 * Declaration order 0003, 0004, 0061, 0025, 0026 is not numeric.
	 */
	public static final String CODE_53401 = "53401";
	public static final String CODE_53401_0003 = "0003";
	public static final String CODE_53401_0004 = "0004";
	public static final String CODE_53401_0061 = "0061";
	public static final String CODE_53401_0025 = "0025";
	public static final String CODE_53401_0026 = "0026";
	

	/**
	 * A single sub-code.
	 */
	public static final String CODE_51714 = "51714";
	public static final String CODE_51714_0001 = "0001";
	
	/**
	 * Three consecutive sub-codes, 0010 to 0012.
	 */
	public static final String CODE_53702 = "53702";
	public static final String CODE_53702_0010 = "0010";
	public static final String CODE_53702_0011 = "0011";
	public static final String CODE_53702_0012 = "0012";
	
	/**
	 * A single sub-code, 0002.
	 */
	public static final String CODE_53601 = "53601";
	public static final String CODE_53601_0002 = "0002";
	
	/**
	 * Sub-codes 0001 to 0004, declared in order.
	 */
	public static final String CODE_51317 = "51317";
	public static final String CODE_51317_0001 = "0001";
	public static final String CODE_51317_0002 = "0002";
	public static final String CODE_51317_0003 = "0003";
	public static final String CODE_51317_0004 = "0004";

	/**
	 * Four consecutive sub-codes, 0008 to 0011.
	 */
	public static final String CODE_51501 = "51501";
	public static final String CODE_51501_0008 = "0008";
	public static final String CODE_51501_0009 = "0009";
	public static final String CODE_51501_0010 = "0010";
	public static final String CODE_51501_0011 = "0011";
	
	/**
	 * Sub-codes 0001 to 0003, declared in order.
	 */
	public static final String CODE_51320 = "51320";
	public static final String CODE_51320_0001 = "0001";
	public static final String CODE_51320_0002 = "0002";
	public static final String CODE_51320_0003 = "0003";

	/**
	 * Largest group, with twenty-seven sub-codes in mixed order, e.g. 0040 right after 0024 and
	 * 0001 to 0006 at the end; the values are not contiguous.
	 */
	public static final String CODE_51712 = "51712";
	public static final String CODE_51712_0016 = "0016";
	public static final String CODE_51712_0017 = "0017";
	public static final String CODE_51712_0018 = "0018";
	public static final String CODE_51712_0019 = "0019";
	public static final String CODE_51712_0020 = "0020";
	public static final String CODE_51712_0021 = "0021";
	public static final String CODE_51712_0022 = "0022";
	public static final String CODE_51712_0023 = "0023";
	public static final String CODE_51712_0024 = "0024";
	public static final String CODE_51712_0040 = "0040";
	public static final String CODE_51712_0026 = "0026";
	public static final String CODE_51712_0028 = "0028";
	public static final String CODE_51712_0031 = "0031";
	public static final String CODE_51712_0030 = "0030";
	public static final String CODE_51712_0032 = "0032";
	public static final String CODE_51712_0033 = "0033";
	public static final String CODE_51712_0034 = "0034";
	public static final String CODE_51712_0037 = "0037";
	public static final String CODE_51712_0038 = "0038";
	public static final String CODE_51712_0036 = "0036";
	public static final String CODE_51712_0035 = "0035";
	public static final String CODE_51712_0039 = "0039";
	public static final String CODE_51712_0001 = "0001";
	public static final String CODE_51712_0002 = "0002";
	public static final String CODE_51712_0004 = "0004";
	public static final String CODE_51712_0005 = "0005";
	public static final String CODE_51712_0006 = "0006";


	/**
	 * Sub-codes 0001 to 0003 plus 0006.
	 */
	public static final String CODE_51318 = "51318";
	public static final String CODE_51318_0001 = "0001";
	public static final String CODE_51318_0002 = "0002";
	public static final String CODE_51318_0003 = "0003";
	public static final String CODE_51318_0006 = "0006";

	/**
	 * Eight consecutive sub-codes, 0010 to 0017.
	 */
	public static final String CODE_51319 = "51319";
	public static final String CODE_51319_0010 = "0010";
	public static final String CODE_51319_0011 = "0011";
	public static final String CODE_51319_0012 = "0012";
	public static final String CODE_51319_0013 = "0013";
	public static final String CODE_51319_0014 = "0014";
	public static final String CODE_51319_0015 = "0015";
	public static final String CODE_51319_0016 = "0016";
	public static final String CODE_51319_0017 = "0017";



}
