package com.yy.mobile.ui.windows;

public interface IWindowClient {
}
