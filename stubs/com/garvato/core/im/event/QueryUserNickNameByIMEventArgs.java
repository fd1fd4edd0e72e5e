// Stand-in for the host SDK's QueryUserNickNameByIMEventArgs.
package com.garvato.core.im.event;

public class QueryUserNickNameByIMEventArgs {
}
