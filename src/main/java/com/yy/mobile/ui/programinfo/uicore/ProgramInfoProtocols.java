/*
 * Defines the one ent message handled here, the schedule-next response: its service and command
 * ids, its binary layout, and its registration with ProtosMapper. encode and decode must use the
 * same field order (uid, name, leftTime, timeInterval, type, then the string map), or a message
 * written by one will not read back with the other.
 */
package com.yy.mobile.ui.programinfo.uicore;

import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class ProgramInfoProtocols {

	public static void registerProtocols() {
		ProtosMapper.registerProtos(ScheduleNextRsp.class);
	}

	public static class EntMethodIds {
		/**
		 * Together with channelInfoService, this is the id pair that ProgramInfoCore.onReceive
		 * compares to pick out this response.
		 */
		public static final Uint32 scheduleNextMethod = new Uint32(1005);
	}

	public static final class EntServiceIds {
		public static final Uint32 channelInfoService = new Uint32(7110);
	}

	public static class ScheduleNextRsp implements IEntProtocol {
		public static final Uint32 serviceId = EntServiceIds.channelInfoService;
		public static final Uint32 methodId = EntMethodIds.scheduleNextMethod;

		public Uint32 uid;
		public String name;
		public Uint32 leftTime;
		public Uint32 timeInterval;
		public Integer type;

		/**
		 * Starts as an empty map so that decode can fill it in place through
		 * ProtoMapReader.readMap.
		 */
		public Map<String, String> extendInfo = new HashMap<String, String>();

		public void encode(ProtoPacket pkt) {
			ProtoWriter writer = new ProtoWriter();
			writer.writeUint32(uid);
			writer.writeString(name);
			writer.writeUint32(leftTime);
			writer.writeUint32(timeInterval);
			writer.writeInt(type);
			ProtoMapWriter.writeMap(writer, extendInfo);
			pkt.setData(writer.toBytes());
		}

		/**
		 * Reads the fields in the exact order encode writes them. The map is read last and its
		 * entries are added to extendInfo.
		 */
		public void decode(ProtoPacket pkt) {
			ProtoReader reader = new ProtoReader(pkt.getPayload());
			uid = reader.readUint32();
			name = reader.readString();
			leftTime = reader.readUint32();
			timeInterval = reader.readUint32();
			type = reader.readInt();
			ProtoMapReader.readMap(reader, extendInfo);
		}

		@Override
		public Uint32 getServiceId() {
			return serviceId;

		}

		@Override
		public Uint32 getCommandId() {
			return methodId;

		}

		@Override
		public String toString() {
			return "ScheduleNextReq{" +
					"uid=" + uid +
					", name='" + name + '\'' +
					", timeLeft=" + leftTime +
					", timeInterval=" + timeInterval +
					", type=" + type +
					", extendInfo=" + extendInfo +
					"}";
		}
	}

}
