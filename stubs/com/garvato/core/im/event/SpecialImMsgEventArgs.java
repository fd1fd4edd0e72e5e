// Stand-in for the host SDK's SpecialImMsgEventArgs.
package com.garvato.core.im.event;

public class SpecialImMsgEventArgs {
}
