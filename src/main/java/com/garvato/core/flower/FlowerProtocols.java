/*
 * Defines the flower service's wire messages: an info request and response, a send request and
 * response, and a broadcast carrying a list of send events. The five message classes share service
 * id 3111 and are told apart by command id, and registerProtocols hands them to ProtosMapper. Sent
 * classes only encode and received ones only decode. Each writes or reads its fields in a fixed
 * order followed by an extended-info string map, so that order must match the peer. The broadcast
 * body is either a plain event list or a compressed block that decode inflates before reading the
 * same list.
 */
package com.garvato.core.flower;

import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Marshallable;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

// 送花协议

public class FlowerProtocols {

	public FlowerProtocols() {}

	/**
	 * Must run before packets for this service can be mapped to these classes;
	 * FlowerBroadcastEvent is not listed because it is only read inside FlowerBroadcastMsg.
	 */
	public static void registerProtocols() {
		ProtosMapper.registerProtos(new Class[]{FlowerInfoReq.class, FlowerInfoRsp.class,
				FlowerSendReq.class, FlowerSendRsp.class,
				FlowerBroadcastMsg.class});
	}

	/**
	 * Every message class here reports this one service id, and the command ids below tell them
	 * apart.
	 */
	public static final class FlowerServiceIds
	{

		public final static Uint32 flowerService = new Uint32(3111);
	}

	public static final class FlowerUris
	{

		public final static Uint32 infoReqUri = new Uint32(1);
		public final static Uint32 infoRspUri = new Uint32(2);
		public final static Uint32 sendReqUri = new Uint32(3);
		public final static Uint32 sendRspUri = new Uint32(4);
		/**
		 * Command ids within the service: 1 and 2 pair the info request and response, 3 and 4 pair
		 * the send request and response.
		 */
		public final static Uint32 broadcastUri =  new Uint32(6);
	}

	/**
	 * 鲜花信息请求包
	 * */
	public static class FlowerInfoReq implements IEntProtocol {
		
		public static final Uint32 serviceType = FlowerServiceIds.flowerService;
		public static final Uint32 uri = FlowerUris.infoReqUri;
		
		public Map<String, String> extendInfo = new HashMap<String, String>(); //拓展信息

		@Override
		public Uint32 getServiceId() {
			return serviceType;
		}

		@Override
		public Uint32 getCommandId() {
			return uri;
		}

		@Override
		public void encode(ProtoPacket packet) {
			// The request body is only the extended-info map, which is empty unless a caller fills
			// it; decode stays empty because this packet is only sent.
			ProtoWriter output = new ProtoWriter();
			ProtoMapWriter.marshallMap(output, extendInfo);
			packet.setBytes(output.toBytes());

		}

		@Override
		public void decode(ProtoPacket packet) {
		
		}
		
		public String toString() {
			return "FlowerInfoReq["  
			+ "extendInfo = " + extendInfo 
			+ "]";
		}
	}
	
	/**
	 * 鲜花信息响应包
	 * */
	public static class FlowerInfoRsp implements IEntProtocol {
		
		public static final Uint32 serviceType = FlowerServiceIds.flowerService;
		public static final Uint32 uri = FlowerUris.infoRspUri;
		
		public Uint32 result  = new Uint32(0); //返回码
		public Uint32 maxNum  = new Uint32(0); //最大囤花数量 
		public Uint32 incSecs = new Uint32(0); //增长周期
		public Uint32 incNum  = new Uint32(0); //每隔一个增长周期增加的鲜花数量
		public Uint32 ownedNums = new Uint32(0); //当前用户的囤花
		public Uint32 remainSecs = new Uint32(0); //距离下一次增加鲜花的剩余时间
		public Map<String, String> extendInfo = new HashMap<String, String>(); //拓展信息

		@Override
		public Uint32 getServiceId() {
			return serviceType;
		}

		@Override
		public Uint32 getCommandId() {
			return uri;
		}

		@Override
		public void encode(ProtoPacket packet) {

		}

		@Override
		public void decode(ProtoPacket packet) {
			// Reads six uint32 values in fixed order, then the extended-info map; encode is empty
			// because this packet is only received.
			ProtoReader input = new ProtoReader(packet.getBytes()); 
			result  = input.popUint32();
			maxNum  = input.popUint32();
			incSecs = input.popUint32();
			incNum  = input.popUint32();
			ownedNums   = input.popUint32();
			remainSecs   = input.popUint32();
			ProtoMapReader.unmarshallMap(input, extendInfo);
		}
		
		@Override
		public String toString() {
			return "FlowerInfoRsp["  
			+ "result = " + result 
			+ ", flwNumMax = " + maxNum 
			+ ", flwIncSecs = " + incSecs 
			+ ", flwIncNum = " + incNum
			+ ", flwOwnedNums = " + ownedNums
			+ ", flwRemainSecs = " + remainSecs 
			+ "]";
		}
	}
	
	/**
	 * 送鲜花请求包
	 * */
	public static class FlowerSendReq implements IEntProtocol {
		
		public static final Uint32 serviceType = FlowerServiceIds.flowerService;
		public static final Uint32 uri = FlowerUris.sendReqUri;
		
		public Uint32 number  = new Uint32(0); //鲜花数量
		public Uint32 toUid   = new Uint32(0);
		public Map<String, String> extendInfo = new HashMap<String, String>(); //拓展信息

		@Override
		public Uint32 getServiceId() {
			return serviceType;
		}

		@Override
		public Uint32 getCommandId() {
			return uri;
		}

		@Override
		public void encode(ProtoPacket packet) {
			// The body order is count, recipient id, then the map.
			ProtoWriter output = new ProtoWriter();
			output.pushUint32(number);
			output.pushUint32(toUid);
			ProtoMapWriter.marshallMap(output, extendInfo);
			packet.setBytes(output.toBytes());
		}

		@Override
		public void decode(ProtoPacket packet) {
		}
		
		@Override
		public String toString() {
			return "FlowerSendReq{" + 
				"number=" + number +
				", toUid=" + toUid +
				", extendInfo=" + extendInfo +
				'}';
		}
	}
	
	// 送花响应包
	public static class FlowerSendRsp implements IEntProtocol {
		
		public static final Uint32 serviceType = FlowerServiceIds.flowerService;
		public static final Uint32 uri = FlowerUris.sendRspUri;
		
		public Uint32 result  = new Uint32(0); //返回码
		public Uint32 sendedNum  = new Uint32(0);
		public Uint32 ownedNums   = new Uint32(0);
		public Uint32 remainSecs   = new Uint32(0);
		public Uint32 toUid   = new Uint32(0);
		public Map<String, String> extendInfo = new HashMap<String, String>(); //拓展信息

		@Override
		public Uint32 getServiceId() {
			return serviceType;
		}

		@Override
		public Uint32 getCommandId() {
			return uri;
		}

		@Override
		public void encode(ProtoPacket packet) {

		}

		@Override
		public void decode(ProtoPacket packet) {

			// Reads the result, the amount sent, the owned count, the seconds remaining and the
			// recipient id, then the map, in the order the peer writes them.
			ProtoReader input = new ProtoReader(packet.getBytes()); 
			result  = input.popUint32();
			sendedNum  = input.popUint32();
			ownedNums   = input.popUint32();
			remainSecs   = input.popUint32();
			toUid   = input.popUint32();
			
			ProtoMapReader.unmarshallMap(input, extendInfo);
		}
		
		@Override
		public String toString() {
			return "FlowerSendRsp{" +
			"result = " + result +
			", sendedNum = " + sendedNum +
			", flwOwnedNums = " + ownedNums +
			", flwRemainSecs = " + remainSecs +
			", toUid = " + toUid +
			", extendInfo = }";
		}
	}
	
	/**
	 * 送花广播事件
	 * */
	public static class FlowerBroadcastEvent implements Marshallable 
	{

		public Uint32 num   = new Uint32(0); //鲜花数量
		public Uint32 fromId   = new Uint32(0);  //赠送鲜花用户Id
		public Uint32 toId	= new Uint32(0); //接受赠送鲜花用户Id
		public String fromName = ""; //赠送鲜花用户昵称
		public String toName = ""; //接受赠送鲜花用户昵称
		public Map<String, String> extendInfo = new HashMap<String, String>(); // 拓展信息
		
		public FlowerBroadcastEvent() {
		}
		
		@Override
		public void marshall(ProtoWriter output) {
			// marshall and unmarshall must keep the same order: count, sender id, recipient id,
			// the two nicknames, then the map, since each event in a broadcast list is read field
			// by field.
			output.pushUint32(num);
			output.pushUint32(fromId);
			output.pushUint32(toId);
			output.pushString(fromName);
			output.pushString(toName);
			ProtoMapWriter.marshallMap(output, extendInfo);
		}

		@Override
		public void unmarshall(ProtoReader input) {
			num = input.popUint32();
			fromId = input.popUint32();
			toId = input.popUint32();
			fromName = input.popString();
			toName = input.popString();
			ProtoMapReader.unmarshallMap(input, extendInfo);
		}
		
		public String toString() {
			return " SSendFlwBcEvent {" + 
				" fromId = " + fromId + 
				" toId = " + toId + 
				" fromName = " + fromName + 
				" toName= " + toName + 
				" num = " + num + 
				" extendInfo = " + extendInfo + 
				" }";
		}
	}
	
	/**
	 * 送花广播包
	 * */
	public static class FlowerBroadcastMsg implements IEntProtocol 
	{
		public static final Uint32 serviceType = FlowerServiceIds.flowerService;
		public static final Uint32 uri = FlowerUris.broadcastUri;

		public List<FlowerBroadcastEvent> events = new ArrayList<FlowerBroadcastEvent>(); // 广播包列表
		/**
		 * Selects how decode reads the rest of the body: 0 reads the event list directly, and 1
		 * reads a size and a byte block and then inflates it; any other value adds nothing to
		 * events.
		 */
		public Uint32 dataType = new Uint32(0);//0-无压缩 1-zip压缩
		public Uint32 uncompressedSize = new Uint32(0);//无压缩数据长度
		public byte[] compressedData = new byte[1];//压缩数据
		
		@Override
		public Uint32 getServiceId() {
			return serviceType;
		}

		@Override
		public Uint32 getCommandId() {
			return uri;
		}

		@Override
		public void encode(ProtoPacket packet) {

		}

		@Override
		public void decode(ProtoPacket packet) {
			
			ProtoReader pbReader = new ProtoReader(packet.getBytes());
			dataType = pbReader.popUint32();
			if(dataType != null)
			{
				if(dataType.intValue() == 0)
				{
					try {
						// A failure while parsing is logged and swallowed, so events may hold only
						// the entries read before it.
						ProtoMapReader.unmarshallList(pbReader, events, FlowerBroadcastEvent.class);
					} catch (Throwable e) {
						Logger2.logThrowable(this, e);
					}
				}
				else if(dataType.intValue() == 1)
				{
					uncompressedSize = pbReader.popUint32();
					
					// A size of zero or below is logged as an error, and nothing is inflated or
					// parsed.
					if(uncompressedSize != null && uncompressedSize.intValue() > 0)
					{
						compressedData = pbReader.popBytes();
						
						int expectedSize = uncompressedSize.intValue();
						// Inflater's default constructor expects zlib-wrapped data, and
						// InflaterInputStream.close does not end an Inflater passed in by the
						// caller, which is why the finally block calls end to free its native
						// memory.
						Inflater inflater = new Inflater();
						InflaterInputStream stream = new InflaterInputStream(
								new ByteArrayInputStream(compressedData), 
								inflater);
						try {
							ByteArrayOutputStream output = new ByteArrayOutputStream();
							byte[] chunk = new byte[1024];
							// Reads at most expectedSize bytes in chunks of up to 1024; for
							// expectedSize 2500 the reads request 1024, 1024 and then 452, and an
							// early end of stream stops the loop with fewer bytes.
							while (output.size() < expectedSize) {
								int read = stream.read(chunk, 0, Math.min(chunk.length, expectedSize - output.size()));
								if (read == -1) {
									break;
								}
								output.write(chunk, 0, read);
							}
							int size = output.size();
							// A short result only triggers a warning and is still parsed as an
							// event list; if nothing was inflated, events stays as it was.
							if (size > 0) {
								if(expectedSize != size)
								{
									Logger2.warn(this, "PSendFlwBroadCastMsgV2 diff size = "+expectedSize+", read = "+size, new Object[0]);
								}
								else if(!Logger2.isDebugDisabled())
								{
									Logger2.debug(this, "PSendFlwBroadCastMsgV2 size = "+expectedSize, new Object[0]);
								}
								
								// The inflated bytes replace the reader, so the list is parsed
								// from the uncompressed payload rather than from the packet.
								pbReader = new ProtoReader(output.toByteArray());
								ProtoMapReader.unmarshallList(pbReader, events, FlowerBroadcastEvent.class);
							}
						} catch (Throwable e)  {
							Logger2.logThrowable(this, e);
						}
						finally{
							// Closing is wrapped on its own, so a failure there still lets end
							// run.
							try
							{
								stream.close();
							}
							catch(Throwable ex){
								Logger2.logThrowable(this, ex);
							}
							inflater.end();
						}
					}
					else
					{
						Logger2.error(this, "PSendFlwBroadCastMsgV2 size = "+uncompressedSize, new Object[0]);
					}
					
				}
			}
			
		}
		
		@Override
		public String toString() {
			return " PSendFlwBroadCastMsgV2 {" + 
			" sSendFlwBcEvents = " + events + " }";
		}
	}
}
