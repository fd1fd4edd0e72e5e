package com.yy.mobile.share;

public class ShareRequest {
}
