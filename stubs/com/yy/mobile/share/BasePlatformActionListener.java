package com.yy.mobile.share;

public interface BasePlatformActionListener {
}
