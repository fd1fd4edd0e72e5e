/*
 * Abstract supplier that subclasses implement to return an IEntProtocol instance.
 */
package com.yy.mobile.liveapi.gift;

import com.garvato.core.ent.protos.IEntProtocol;

public abstract class EntProtocolProvider {
    public abstract IEntProtocol getEntProtocol();
}
