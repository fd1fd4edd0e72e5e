// Stand-in for the host SDK's ConstantsProtoWrapper.
package com.garvato.core.media.bratevik;

public class ConstantsProtoWrapper {
}
