/*
 * Defines the wire messages for the first-recharge service: two requests the client encodes and
 * two responses it decodes, all under one service id. Requests copy their fields into a
 * string-to-string map and push it as a single buffer. Responses read that map back and turn known
 * keys into typed fields, keeping defaults for absent keys. registerProtocols hands all four
 * classes to ProtosMapper and is called from FirstRechargeCore's constructor. The core later
 * matches incoming replies by service id and uri.
 */
package com.yy.mobile.ui.firstrecharge.core;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoMapWriter;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoMapReader;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.HashMap;
import java.util.Map;

public class FirstRechargeProtocols {


	/**
	 * 首充相关的服务ID
	 */
	public static final class FirstRechargeServiceType {
		/**
		 * Shared by all four message classes; FirstRechargeCore compares incoming protocols
		 * against it before checking the uri.
		 */
		public static final Uint32 SERVICE_ID = new Uint32(20);
	}

	/**
	 * Uri
	 */
	public static final class FirstRechargeUris {
		/**
		 * Command ids within service 20: 4000 and 4002 are sent, while 4001 and 4003 are received
		 * and matched in FirstRechargeCore.onReceive.
		 */
		public static final Uint32 INFO_REQ_URI = new Uint32(4000);
		public static final Uint32 INFO_RSP_URI = new Uint32(4001);
		public static final Uint32 EFFECT_RSP_URI = new Uint32(4003);
		public static final Uint32 FLASH_REQ_URI = new Uint32(4002);
	}

	/**
	 * 注册首充协议
	 */
	public static void registerProtocols() {
		// Lists exactly the four message classes; a new message type needs an entry here as well
		// as a uri in FirstRechargeUris.
		ProtosMapper.register(
				new Class<?>[]
						{
								FirstRechargeInfoReq.class,
								FirstRechargeInfoRsp.class,
								FirstRechargeEffectRsp.class,
								FlashEffectRequest.class
						}
		);
	}

	/***
	 * 首充信息查询请求
	 */
	public static class FirstRechargeInfoReq implements IEntProtocol {

		public static final Uint32 SERVICE_TYPE = FirstRechargeServiceType.SERVICE_ID;
		public static final Uint32 REQ_URI = FirstRechargeUris.INFO_REQ_URI;

		/**
		 * Map written on encode; the typed fields below are copied into it under their own names,
		 * so set them before encoding.
		 */
		public Map<String, String> extData = new HashMap<>();

		//extData keys
		public String version = "";
		public String userAgent = "";

		@Override
		public Uint32 getServiceId() {
			return SERVICE_TYPE;
		}

		@Override
		public Uint32 getCommandId() {
			return REQ_URI;
		}

		@Override
		public void encode(ProtoPacket packet) {
			// Puts overwrite earlier entries, so encoding the same object twice sends the current
			// values once each; isCrossPKVersion is always sent as "true".
			extData.put("version", version);
			extData.put("userAgent", userAgent);
			extData.put("isCrossPKVersion", "true");
			ProtoWriter writer = new ProtoWriter();
			ProtoMapWriter.writeMap(writer, extData);
			packet.pushBuffer(writer.toBuffer());
		}

		/**
		 * Nothing is read for this request class; only the response classes decode.
		 */
		@Override
		public void decode(ProtoPacket packet) {

		}
	}

	/**
	 * 首充信息查询返回
	 */
	public static class FirstRechargeInfoRsp implements IEntProtocol {

		public static final Uint32 SERVICE_TYPE = FirstRechargeServiceType.SERVICE_ID;
		public static final Uint32 RSP_URI = FirstRechargeUris.INFO_RSP_URI;

		/**
		 * Zero means success; FirstRechargeCore saves and notifies only for zero.
		 */
		public Uint32 result = new Uint32(0);
		public Map<String, String> extData = new HashMap<>();
		/**
		 * Created as FirstRechargeInfoExt because decode casts it to set the extended fields; a
		 * plain FirstRechargeInfo here would make those casts throw ClassCastException.
		 */
		public FirstRechargeInfo info = new FirstRechargeInfoExt();

		@Override
		public Uint32 getServiceId() {
			return SERVICE_TYPE;
		}

		@Override
		public Uint32 getCommandId() {
			return RSP_URI;
		}

		@Override
		public void encode(ProtoPacket packet) {

		}

		@Override
		public void decode(ProtoPacket packet) {
			// Layout is a uint32 result followed by the string map, read in that order.
			ProtoReader reader = new ProtoReader(packet.getBuffer());
			result = reader.readUint32();
			ProtoMapReader.readMap(reader, extData);
			// The server key regDays fills the regDate field; keys absent from the map leave the
			// defaults of a freshly created info object.
			if (extData.containsKey("regDays")) {
				info.regDate = StringUtil.safeParseInt(extData.get("regDays"));
			}
			if (extData.containsKey("payTimes")) {
				info.payTimes = StringUtil.safeParseInt(extData.get("payTimes"));
			}
			if (extData.containsKey("isFirstPay")) {
				info.isFirstPay = StringUtil.safeParseBoolean(extData.get("isFirstPay"));
			}
			if (extData.containsKey("isShowFlash")) {
				info.isShowFlash = StringUtil.safeParseBoolean(extData.get("isShowFlash"));
			}
			// Unlike the other flags, isShowCrossPKFlash becomes true when its key is missing.
			if (extData.containsKey("isShowCrossPKFlash")) {
				((FirstRechargeInfoExt) info).isShowCrossPKFlash = StringUtil.safeParseBoolean(extData.get("isShowCrossPKFlash"));
			} else {
				((FirstRechargeInfoExt) info).isShowCrossPKFlash = true;
			}
			if (extData.containsKey("isGiveCrossPKPacket")) {
				((FirstRechargeInfoExt) info).isGiveCrossPKPacket = StringUtil.safeParseBoolean(extData.get("isGiveCrossPKPacket"));
			}
			if (extData.containsKey("hasCherishMedal")) {
				((FirstRechargeInfoExt) info).hasCherishMedal = StringUtil.safeParseBoolean(extData.get("hasCherishMedal"));
			}
			if (extData.containsKey("isFirstAdd")) {
				((FirstRechargeInfoExt) info).isFirstAdd = StringUtil.safeParseInt(extData.get("isFirstAdd"));
			}
		}

		@Override
		public String toString() {
			// Logs the result and the raw map only; the decoded info fields are not listed
			// separately.
			return "FirstRechargeInfoRsp{" +
					"result=" + result +
					", extData=" + extData.toString() +
					'}';
		}
	}

	public static class FirstRechargeEffectRsp implements IEntProtocol {

		public static final Uint32 SERVICE_TYPE = FirstRechargeServiceType.SERVICE_ID;
		public static final Uint32 RSP_URI = FirstRechargeUris.EFFECT_RSP_URI;

		/**
		 * No result code comes before the map in this reply, unlike FirstRechargeInfoRsp.
		 */
		public Map<String, String> extData = new HashMap<>();


		/**
		 * FirstRechargeCore only logs type, while flashType and hasCherishMedal go to listeners;
		 * flashType stays null and hasCherishMedal false when their keys are absent.
		 */
		public String type = "";
		public String flashType;
		public boolean hasCherishMedal;

		@Override
		public Uint32 getServiceId() {
			return SERVICE_TYPE;
		}

		@Override
		public Uint32 getCommandId() {
			return RSP_URI;
		}

		@Override
		public void encode(ProtoPacket packet) {

		}

		@Override
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getBuffer());
			ProtoMapReader.readMap(reader, extData);
			if (extData.containsKey("type")) {
				type = extData.get("type");
			}
			if (extData.containsKey("flashType")) {
				flashType = extData.get("flashType");
			}
			if (extData.containsKey("hasCherishMedal")) {
				hasCherishMedal = StringUtil.safeParseBoolean(extData.get("hasCherishMedal"));
			}
		}

		@Override
		public String toString() {
			// hasCherishMedal is left out of this text, although it is decoded.
			return "FirstRechargeEffectRsp{" +
					"extData=" + extData +
					", type='" + type + '\'' +
					", flashType='" + flashType + '\'' +
					'}';
		}
	}

	public static class FlashEffectRequest implements IEntProtocol {

		public static final Uint32 SERVICE_TYPE = FirstRechargeServiceType.SERVICE_ID;
		public static final Uint32 REQ_URI = FirstRechargeUris.FLASH_REQ_URI;

		public Map<String, String> extData = new HashMap<>();
		/**
		 * Set from the argument passed to queryFlashEffect.
		 */
		public String flashType;
		public String version = "";
		public String userAgent = "";

		@Override
		public Uint32 getServiceId() {
			return SERVICE_TYPE;
		}

		@Override
		public Uint32 getCommandId() {
			return REQ_URI;
		}

		@Override
		public void encode(ProtoPacket packet) {
			// Same map layout as FirstRechargeInfoReq plus flashType, but without
			// isCrossPKVersion.
			extData.put("version", version);
			extData.put("userAgent", userAgent);
			extData.put("flashType", flashType);
			ProtoWriter writer = new ProtoWriter();
			ProtoMapWriter.writeMap(writer, extData);
			packet.pushBuffer(writer.toBuffer());
		}

		@Override
		public void decode(ProtoPacket packet) {

		}
	}
}
