// Stand-in for the host SDK's ConstantsWrapper.
package com.yy.mobile.sdkwrapper.yylive.utils;

public class ConstantsWrapper {
}
