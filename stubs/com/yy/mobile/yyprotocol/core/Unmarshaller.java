// Stand-in for the host's protocol library: the reader under the name some messages use.
package com.yy.mobile.yyprotocol.core;

public class Unmarshaller extends ProtoReader {
    public Unmarshaller(byte[] data) {
        super(data);
    }
}
