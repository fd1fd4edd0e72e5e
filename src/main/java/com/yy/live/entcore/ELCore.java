/*
 * Callback for a core that receives each ent protocol the adapter dispatches.
 */
package com.yy.live.entcore;

import com.garvato.core.ent.protos.IEntProtocol;

public interface ELCore {
  void onEntProtocol(IEntProtocol ent);
}
