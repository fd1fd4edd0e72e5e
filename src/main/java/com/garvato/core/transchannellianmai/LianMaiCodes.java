/*
 * Holds fixed result codes as public string constants, each constant's value being the digits in
 * its name. Because they are strings, the zero-padded four-digit codes keep their leading zeros
 * and must be compared with equals rather than ==.
 */
package com.garvato.core.transchannellianmai;

/**
 * Only static constants are declared here; nothing in the class holds state or needs an instance.
 */
public class LianMaiCodes {

    /**
     * The one five-digit code, set apart from the zero-padded 0001 to 0031 run that follows.
     */
    public static final String CODE_51036 = "51036";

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

    public static final String CODE_0021 = "0021";

    public static final String CODE_0022 = "0022";

    public static final String CODE_0023 = "0023";

    public static final String CODE_0024 = "0024";

    public static final String CODE_0025 = "0025";

    public static final String CODE_0026 = "0026";

    public static final String CODE_0027 = "0027";

    public static final String CODE_0028 = "0028";

    public static final String CODE_0029 = "0029";

    public static final String CODE_0030 = "0030";

    public static final String CODE_0031 = "0031";
}
