// Stand-in for the host's ent protocol interface: one message to or from the platform's server.
package com.garvato.core.ent.protos;

import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.Uint32;

/**
 * A message is told apart by its (service, command) pair; encode writes its body into a packet
 * and decode reads it back. ProtosMapper finds the class of an incoming pair.
 */
public interface IEntProtocol {
    Uint32 getServiceId();

    Uint32 getCommandId();

    void encode(ProtoPacket packet);

    void decode(ProtoPacket packet);

    // The service id under the other names the cores read it by.
    default Uint32 getMaxType() { return getServiceId(); }
    default Uint32 getServiceType() { return getServiceId(); }
    default Uint32 getMainCmd() { return getServiceId(); }
    default Uint32 getModuleId() { return getServiceId(); }
    default Uint32 getRequestType() { return getServiceId(); }
    default Uint32 getMsgMaxType() { return getServiceId(); }

    // The command id under the other names the cores read it by.
    default Uint32 getMinType() { return getCommandId(); }
    default Uint32 getMsgType() { return getCommandId(); }
    default Uint32 getUri() { return getCommandId(); }
    default Uint32 getMessageType() { return getCommandId(); }
    default Uint32 getCommandType() { return getCommandId(); }
    default Uint32 getSubType() { return getCommandId(); }
    default Uint32 getProtocolCode() { return getCommandId(); }
    default Uint32 getResponseType() { return getCommandId(); }
    default Uint32 getSubCmd() { return getCommandId(); }
    default Uint32 getCommand() { return getCommandId(); }
    default Uint32 getResponseUri() { return getCommandId(); }
    default Uint32 getMethodName() { return getCommandId(); }
}
