// Stand-in for the host SDK's DecodeSupport.
package com.yy.mobile.sdkwrapper.yylive.utils;

public class DecodeSupport {
}
