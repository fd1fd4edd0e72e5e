package com.yy.mobile.ui.webview.purewebview;

public class PureWebviewUtil {
}
