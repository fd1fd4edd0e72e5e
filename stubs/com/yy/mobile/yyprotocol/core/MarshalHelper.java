// Stand-in for the host's protocol library: the map writer under the name some messages use.
package com.yy.mobile.yyprotocol.core;

public class MarshalHelper extends ProtoMapWriter {
}
