// Stand-in for the host's protocol library: the map reader under the name some messages use.
package com.yy.mobile.yyprotocol.core;

public class UnmarshalHelper extends ProtoMapReader {
}
