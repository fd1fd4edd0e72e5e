// Stand-in for the host SDK's YVideoViewLayout.
package com.duowan.mobile.mediaproxy;

public class YVideoViewLayout {
}
