// Stand-in for the host's sign-in request type, which the artist sign-in message implements.
package com.garvato.core.ent.protos;

public interface IPCliSignin2Req extends IEntProtocol {
}
