// Stand-in for the host SDK's UserInfoParser.
package com.yy.mobile.sdkwrapper.yylive;

public class UserInfoParser {
}
