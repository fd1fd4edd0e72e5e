// Stand-in for the host SDK's TaskIDUtil.
package com.garvato.core.im;

public class TaskIDUtil {
}
