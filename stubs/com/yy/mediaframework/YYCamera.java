// Stand-in for the host SDK's YYCamera.
package com.yy.mediaframework;

public class YYCamera {
}
