// Stand-in for the host app's FileExistUtils helper: the file operations of FileUtils.
package com.yy.mobile.util;

public class FileExistUtils extends FileUtils {
}
