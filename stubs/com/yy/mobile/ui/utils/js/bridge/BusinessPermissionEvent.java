package com.yy.mobile.ui.utils.js.bridge;

public interface BusinessPermissionEvent {
}
