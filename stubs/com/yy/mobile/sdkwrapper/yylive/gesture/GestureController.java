// Stand-in for the host SDK's GestureController.
package com.yy.mobile.sdkwrapper.yylive.gesture;

public class GestureController {
}
