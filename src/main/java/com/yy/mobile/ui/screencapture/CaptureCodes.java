/*
 * String codes kept as text so leading zeros survive, which an int would drop: CODE_0001 holds
 * "0001", not 1. Nothing here links a code to a meaning; each constant's value is simply its own
 * digits. Most follow a four-digit run, while CODE_51312 and CODE_51301 hold five digits and the
 * run skips from 0020 to 0025.
 */
package com.yy.mobile.ui.screencapture;

public class CaptureCodes {

    public static final String CODE_0001 = "0001";

    public static final String CODE_0002 = "0002";


    public static final String CODE_0003 = "0003";


    public static final String CODE_0004 = "0004";

    public static final String CODE_0005 = "0005";


    public static final String CODE_0006 = "0006";

    public static final String CODE_0007 = "0007";


    public static final String CODE_0008 = "0008";

    public static final String CODE_0009 = "0009";

    public static final String CODE_0010 = "0010";

    public static final String CODE_0011 = "0011";


    public static final String CODE_0012 = "0012";

    public static final String CODE_0013 = "0013";

    public static final String CODE_0014 = "0014";


    public static final String CODE_0015 = "0015";


    public static final String CODE_0016 = "0016";

    public static final String CODE_0017 = "0017";


    public static final String CODE_0018 = "0018";

    public static final String CODE_0019 = "0019";

    public static final String CODE_0020 = "0020";


    public static final String CODE_51312 = "51312";


    public static final String CODE_51301 = "51301";


    public static final String CODE_0025 = "0025";


    public static final String CODE_0026 = "0026";


    public static final String CODE_0027 = "0027";


}
