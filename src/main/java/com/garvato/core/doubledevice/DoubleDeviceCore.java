package com.garvato.core.doubledevice;

public class DoubleDeviceCore {
}
