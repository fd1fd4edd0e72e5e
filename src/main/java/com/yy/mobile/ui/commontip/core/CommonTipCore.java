/*
 * Turns incoming popup packets into tip data for the UI. The constructor registers the core as a
 * client and registers the popup message type. onReceive keeps only packets with the popup service
 * id and subtype, builds a CommonTipInfo from the message's extendInfo map, stores it and
 * broadcasts it to ICommonTipClient listeners. Leaving the channel clears the stored tip.
 */
package com.yy.mobile.ui.commontip.core;

import com.yy.mobile.util.log.Logger2;
import com.garvato.core.AbstractBaseCore;
import com.garvato.core.CoreEvent;
import com.garvato.core.ICoreManagerBase;
import com.garvato.core.basechannel.IChannelLinkClient;
import com.garvato.core.channel.ChannelInfo;
import com.garvato.core.ent.IEntClient;
import com.garvato.core.ent.protos.IEntProtocol;

public class CommonTipCore extends AbstractBaseCore implements ICommonTipCore {

  private CommonTipInfo currentInfo;

  public CommonTipCore() {
    ICoreManagerBase.addClient(this);
    CommonTipProtocol.register();
  }

  @CoreEvent(coreClientClass = IEntClient.class)
  public void onReceive(IEntProtocol packet) {
    if (packet.getServiceId().equals(CommonTipProtocol.MainTypeConstants.popupMainType) && packet.getSubType()
        .equals(CommonTipProtocol.SubTypeConstants.popupSubType)) {
      // This cast depends on the type pair matching the CommonPopUpsMsg class registered in the
      // constructor.
      CommonTipProtocol.CommonPopUpsMsg proto = (CommonTipProtocol.CommonPopUpsMsg) packet;
      // The check skips building the log string when debug logging is off.
      if (!Logger2.isLogLevelAboveDebug()) {
        Logger2.debug(this, "onReceive CommonTipProtocol.PCommonPopUpsMsg= " + proto, new Object[0]);
      }
      currentInfo = new CommonTipInfo(proto.extendInfo);
      notifyClients(ICommonTipClient.class, "onCommonTipBroadcast", new Object[]{currentInfo});
    }
  }

  @CoreEvent(coreClientClass = IChannelLinkClient.class)
  public void leaveCurrentChannel(ChannelInfo channelInfo) {
    // After this, getCurrentInfo returns null until the next popup packet arrives.
    currentInfo = null;
  }

  /**
   * 当前显示的信息
   */
  @Override
  public CommonTipInfo getCurrentInfo() {
    return currentInfo;
  }

}
