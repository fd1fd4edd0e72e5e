package com.yy.mobile.ui.webview.purewebview;

public interface IPureWebview {
}
