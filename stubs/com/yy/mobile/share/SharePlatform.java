package com.yy.mobile.share;

public enum SharePlatform {
}
