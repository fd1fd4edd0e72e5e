/*
 * Defines the popup message type, identified by its main type and subtype constants. Its payload
 * is decoded as a string map. register hands the class to ProtosMapper, and CommonTipCore calls it
 * from its constructor.
 */
package com.yy.mobile.ui.commontip.core;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class CommonTipProtocol {

  public static void register() {
    ProtosMapper.registerProtos(new Class[]{CommonPopUpsMsg.class});
  }

  // PCommonPopUpsMsg -- START
  public static final class MainTypeConstants {

    public static final Uint32 popupMainType = new Uint32(4000);
  }

  public static class SubTypeConstants {

    public static final Uint32 popupSubType = new Uint32(300);
  }

  public static class CommonPopUpsMsg implements IEntProtocol {

    /**
     * These reuse the shared constants, so CommonTipCore's equality check matches this message.
     */
    public static final Uint32 mainType = MainTypeConstants.popupMainType;
    public static final Uint32 subType = SubTypeConstants.popupSubType;

    @Override
    public Uint32 getServiceId() {
      return mainType;
    }

    @Override
    public Uint32 getCommandId() {
      return subType;
    }

    public Map<String, String> extendInfo;

    public CommonPopUpsMsg() {
      // The map starts empty so decode can fill it in place.
      extendInfo = new HashMap<String, String>();
    }

    public void encode(ProtoPacket packet) {
    }

    public void decode(ProtoPacket packet) {
      ProtoReader reader = new ProtoReader(packet.getBuffer());
      // The entire payload is read as one string-to-string map. That map becomes the source of
      // CommonTipInfo.
      ProtoMapReader.readStringMap(reader, extendInfo);
    }

    @Override
    public String toString() {
      return "PCommonPopUpsMsg{" + "extendInfo=" + extendInfo + '}';
    }
  }
  // PCommonPopUpsMsg -- END
}
