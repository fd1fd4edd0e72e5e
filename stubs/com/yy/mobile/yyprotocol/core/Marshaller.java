// Stand-in for the host's protocol library: the writer under the name some messages use.
package com.yy.mobile.yyprotocol.core;

public class Marshaller extends ProtoWriter {
}
