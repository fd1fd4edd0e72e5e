// Stand-in for the host's protocol library: a structure nested inside a message body.
package com.yy.mobile.yyprotocol.core;

public interface Marshallable {
    void marshall(ProtoWriter writer);

    void unmarshall(ProtoReader reader);
}
