// Stand-in for the host SDK's MomentInfo.
package com.garvato.core.moment;

public class MomentInfo {
}
