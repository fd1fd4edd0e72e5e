// Stand-in for the host SDK's SlipParam.
package com.garvato.core.channel.slipchannel;

public class SlipParam {
}
