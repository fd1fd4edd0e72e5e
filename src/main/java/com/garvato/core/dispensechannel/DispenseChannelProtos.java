/*
 * Defines the service 3304 messages for channel info: a request that is only encoded and a
 * response that is only decoded, each leaving the opposite method empty. Both classes share the
 * service id and differ only by command id, 1 for the request and 2 for the response. register()
 * passes both classes to ProtosMapper. Field order in encode and decode is the wire layout, so
 * both sides must keep the same sequence.
 */
package com.garvato.core.dispensechannel;

import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

/**
* DispenseChannelProtos.ChannelInfoReq
* DispenseChannelProtos.ChannelInfoRsp
*/
public class DispenseChannelProtos {
 // [Service:UriSet] 3304:3304
  public static final class ServiceIds {
    public static final Uint32 serviceId = new Uint32(3304);
  }

  public static class UriIds {
    /**
     * Command ids returned by getCommandId(): 1 marks the request and 2 the response.
     */
    public static final Uint32 requestUri = new Uint32(1);
    public static final Uint32 responseUri = new Uint32(2);
  }

  /**
   * Passes both message classes to ProtosMapper in a single array.
   */
  public static void register() {
    ProtosMapper.register(new Class[]{ChannelInfoReq.class
      ,ChannelInfoRsp.class});
  }

  /**
  * 请求频道信息
  */
  public static class ChannelInfoReq implements IEntProtocol {

    public static final Uint32 serviceId = ServiceIds.serviceId;
    public static final Uint32 uriId = UriIds.requestUri;
    /**
    * 频道名称
    */
    public String channelName;
    /**
    * 频道描述
    */
    public String channelDesc;
    public Map<String, String> extras = new HashMap<>();

    /**
     * Strings start empty rather than null, so a request sent without setting them carries two
     * empty strings.
     */
    public ChannelInfoReq() {
      channelName = "";
      channelDesc = "";
    }

    public void decode(ProtoPacket pp) {
    }

    /**
     * Writes name, description and extras in that order into a fresh writer, then stores the
     * resulting bytes as the packet's data.
     */
    public void encode(ProtoPacket pp) {
      ProtoWriter writer = new ProtoWriter();
      writer.writeString(channelName);
      writer.writeString(channelDesc);
      ProtoMapWriter.writeStringMap(writer, extras);
      pp.setData(writer.toByteArray());
    }

    @Override
    public Uint32 getServiceId() {
      return serviceId;
    }

    @Override
    public Uint32 getCommandId() {
      return uriId;
    }

  }

  /**
  * 频道信息返回
  */
  public static class ChannelInfoRsp implements IEntProtocol {

    public static final Uint32 serviceId = ServiceIds.serviceId;
    public static final Uint32 uriId = UriIds.responseUri;
    /**
    * 对方昵称
    */
    public String nickname;
    /**
    * 对方头像
    */
    public String avatarUrl;
    /**
    * 个性签名
    */
    public String signature;
    /**
    * 位置
    */
    public String location;
    /**
    * 状态
    */
    public Uint32 status;
    /**
    * 总数
    */
    public Uint32 total;
    public Map<String, String> extras = new HashMap<>();

    /**
     * Only the four strings get defaults; status and total stay null until decode() runs.
     */
    public ChannelInfoRsp() {
      nickname = "";
      avatarUrl = "";
      signature = "";
      location = "";
    }

    /**
     * Reads four strings, then two unsigned 32-bit numbers, then the string map; reading out of
     * this order would misassign every later field.
     */
    public void decode(ProtoPacket pp) {
      ProtoReader reader = new ProtoReader(pp.getData());
      nickname = reader.readString();
      avatarUrl = reader.readString();
      signature = reader.readString();
      location = reader.readString();
      status = reader.readUint32();
      total = reader.readUint32();
      ProtoMapReader.readStringMap(reader, extras);
    }

    public void encode(ProtoPacket pp) {
    }

    @Override
    public Uint32 getServiceId() {
      return serviceId;
    }

    @Override
    public Uint32 getCommandId() {
      return uriId;
    }

  }

}
