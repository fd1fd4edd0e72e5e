/*
 * Defines the request and response messages of a turn-chair game service, each carrying its whole
 * payload as one JSON string written or read through ProtoWriter and ProtoReader.
 * registerProtocols passes every message class to ProtosMapper.registerProtos. Request classes
 * build a JSONObject from their public fields in encode and leave decode empty. Response classes
 * parse the string in decode into public fields and leave encode empty. Every class reports the
 * single service id from ServiceIds and its own command id from CommandIds, so the pair tells the
 * messages apart.
 */
package com.garvato.core.turnchair;

import com.yy.mobile.util.StringUtil;
import com.yy.mobile.util.DateUtils;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.ProtoWriter;
import com.yy.mobile.yyprotocol.core.ProtoReader;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**协议结构 对应的类结构
 */
public class TurnChairProtocols {
	/**
	 * Hands all seventeen message classes in this file to ProtosMapper in one array; a message
	 * class added here has to be appended to this array to be part of that registration.
	 */
	public static void registerProtocols() {
		ProtosMapper.registerProtos(new Class[]{
				ConfigReq.class,				// 配置信息
				RoundStateRsp.class,			// 状态、版本信息
				RoundVersionReq.class,			// 获取房间的宝马圈子号
				WinnerRsp.class,				// 中奖推送
				UidVersionReq.class,			// 获取用户的宝马圈子号和游戏账户
				PlayerStatsRsp.class,			// 用户游戏账户信息
				VersionReq.class,				// 推荐列表的版本号
				AnchorListRsp.class,			// 主播推荐列表
				HistoryReq.class,				// 历史页数请求
				HistoryRsp.class,				// 历史记录返回
				RoundInfoReq.class,				// 本轮开奖信息请求请求
				RoundIndexRsp.class,			// 本轮开奖索引信息
				QueryBettingReq.class,			// 游戏下注信息命令字
				BettingInfoRsp.class,			// 游戏下注信息返回
				VersionInfoReq.class,			// 游戏版本号信息
				NoticeInfoRsp.class,			// 游戏公告，中奖信息，包含系统广播
				TurnChairMessage2.class});
	}

	/**
	 * Command ids, one per message class; each class's getCommandId returns the matching constant.
	 * The seventeen values are distinct (304–305, 320–323, 326–336), so under the shared service
	 * id every class has its own id.
	 */
	public static final class CommandIds {
		public static final Uint32 versionCmd 			= new Uint32(326);
		public static final Uint32 anchorListCmd 		= new Uint32(327);
		public static final Uint32 roundInfoCmd 		= new Uint32(332);
		public static final Uint32 roundIndexCmd		= new Uint32(333);
		public static final Uint32 historyReqCmd 		= new Uint32(328);
		public static final Uint32 historyCmd 			= new Uint32(329);
		public static final Uint32 queryBettingCmd 		= new Uint32(330);
		public static final Uint32 bettingInfoCmd 		= new Uint32(331);
		public static final Uint32 configCmd 			= new Uint32(320);
		public static final Uint32 roundStateCmd 		= new Uint32(321);
		public static final Uint32 uidVersionCmd 		= new Uint32(304);
		public static final Uint32 playerStatsCmd 		= new Uint32(305);
		public static final Uint32 roundVersionCmd 		= new Uint32(322);
		public static final Uint32 winnerCmd 			= new Uint32(323);

		public static final Uint32 versionInfoCmd 		= new Uint32(334);
		public static final Uint32 noticeCmd	 		= new Uint32(335);
		public static final Uint32 messageCmd	 		= new Uint32(336);

	}

	/**
	 * The one service id that every message class here returns from getServiceId.
	 */
	public static final class ServiceIds {
		public static final Uint32 requestCmd = new Uint32(168);
	}

	//系统广播
	public static class TurnChairMessage2 implements IEntProtocol {
		/**
		 * In every class in this file, requestId holds the shared service id and responseId the
		 * command id; getServiceId returns the first and getCommandId the second.
		 */
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.messageCmd;
		/**
		 * Starts as an empty string, so toString prints "msg=" before any decode.
		 */
		public String msg = "";

		/**
		 * Unlike the other responses, the string read from the packet is stored as msg as-is, with
		 * no JSON parsing.
		 */
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			msg = payload;
		}
		/**
		 * Receive-only message: encode leaves the packet untouched, as do the encode methods of
		 * the other response classes.
		 */
		public void encode(ProtoPacket packet) {
		}
		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}

		@Override public String toString() {
			return "{"
					+ "msg=" + msg
					+ "}";
		}
	}

	
	//公告卡片
	public static class NoticeInfoRsp implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.noticeCmd;
		
		//参数
		public int result;
		/**
		 * One map per notice, holding the keys msg, type and showTime as strings; fields missing
		 * from a JSON entry become empty strings through optString.
		 */
		public ArrayList<Map<String,String>> noticeInfo = new ArrayList<Map<String,String>>();
		
		/**
		 * Parses the payload as a JSON object; result falls back to 0 when absent. Any exception,
		 * including malformed JSON, is logged and swallowed, so fields keep whatever was parsed
		 * before the failure.
		 */
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			
			JSONObject rst;
			try {
				rst = new JSONObject(payload); 
				result = rst.optInt("result");
				
				JSONArray array = rst.optJSONArray("noticeInfo");
				// A missing or empty noticeInfo array leaves the list as it was.
				if(array!=null&&array.length()>0){
					final int length = array.length();
					for (int i = 0; i < length; i++) {
						// getJSONObject throws when an element is not an object, which ends the
						// loop through the catch; notices already added stay in the list.
						final JSONObject arrayJSONObject = array.getJSONObject(i);
						if(arrayJSONObject!=null){
							final Map<String,String> map = new HashMap<String, String>();
							map.put("msg", arrayJSONObject.optString("msg"));
							map.put("type", arrayJSONObject.optString("type"));
							map.put("showTime", arrayJSONObject.optString("showTime"));
							noticeInfo.add(map);
						}
					}
				}
			} catch (Exception e) {
				Logger2.error("CavalierInfoRsp", "unString error "+e);
			}
		}
		public void encode(ProtoPacket packet) {
		}
		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
		
		@Override public String toString() {
			return "{"
					+ "result=" + result
					+ ", noticeInfo=" + noticeInfo.toString()
					+ "}";
		}
	}
	
	//游戏版本号
	public static class VersionInfoReq implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.versionInfoCmd;
		/**
		 * pf is sent as a decimal string, not a JSON number, as in the other requests.
		 */
		public int pf;
		public String version;
		/**
		 * Writes the JSON text as one string and replaces the packet data with it. With pf 2 and
		 * version "1.0" the payload is {"pf":"2","version":"1.0"}, key order not fixed; a null
		 * version is dropped from the object by put.
		 */
		public void encode(ProtoPacket packet) {
			final ProtoWriter writer = new ProtoWriter();
			JSONObject jSONObject = new JSONObject();
			try{
				jSONObject.put("pf", String.valueOf(pf));
				jSONObject.put("version", version);
			}catch(JSONException e){
				Logger2.error(this, "toString error "+e);
			}
			writer.writeString(jSONObject.toString());
			packet.setData(writer.toBytes());
		}
		public void decode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
	}
	
	//下注足数信息返回
	public static class BettingInfoRsp implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.bettingInfoCmd;
		
		//参数
		public int result;
		public String roundId;
		public int type;
		public int totalNum;
		public long curTime;
		/**
		 * Bet counts keyed by the integer form of each key in the nested betInfo JSON object.
		 */
		public Map<Integer,Integer> betInfo = new HashMap<Integer,Integer>();
		
		/**
		 * Fields absent from the payload fall back to 0 or an empty string through optInt, optLong
		 * and optString; any exception is logged and swallowed.
		 */
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			
			JSONObject rst;
			try {
				rst = new JSONObject(payload); 
				result = rst.optInt("result");
				roundId = rst.optString("roundId");
				type = rst.optInt("type");
				totalNum = rst.optInt("totalNum");
				curTime = rst.optLong("curTime");
				// Cleared before refilling, so a reused instance holds only the latest payload's
				// bets.
				betInfo.clear();
				// betInfo arrives as a nested object; optString turns it back into text, which is
				// parsed again. Example: {"1":"20","3":"5"} yields {1=20, 3=5}, since optInt also
				// converts quoted numbers.
				JSONObject map = new JSONObject(rst.optString("betInfo"));
				if(map != null) {
					Iterator<String> it = map.keys();
				    while(it.hasNext()){
				        String key = it.next();
				        betInfo.put(StringUtil.safeParseInt(key), map.optInt(key));
				        
				    }
				}
				// The debug string is only built when debug logging is enabled.
				if(!Logger2.isDebugDisabled()){
					Logger2.debug(this, "wwd betInfoMap " + betInfo.toString());
				}
			} catch (Exception e) {
				Logger2.error("CavalierInfoRsp", "unString error "+e);
			}
		}
		public void encode(ProtoPacket packet) {
		}
		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
		
		/**
		 * betInfo is left out of this text.
		 */
		@Override public String toString() {
			return "{"
					+ "result=" + result
					+ ", roundId=" + roundId
					+ ", type=" + type
					+ ", totalNum=" + totalNum
					+ ", curTime=" + curTime
					+ "}";
		}
	}
	
	//查询下注足数
	public static class QueryBettingReq implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.queryBettingCmd;
		/**
		 * uid, type and pf are all sent as decimal strings in the payload.
		 */
		public long uid;
		public int type;
		public String roundId;
		public int pf;
		public String version;
		public String imei;
		/**
		 * Bets to send, keyed by integer; a null or empty map leaves betInfo out of the payload
		 * entirely.
		 */
		public Map<Integer,Integer> betInfo = new HashMap<Integer,Integer>();
		
		/**
		 * Builds one JSON object from all fields and writes it as a single string that replaces
		 * the packet data; null roundId, version or imei are dropped by put.
		 */
		public void encode(ProtoPacket packet) {
			final ProtoWriter writer = new ProtoWriter();
			JSONObject jSONObject = new JSONObject();
			try{
				jSONObject.put("uid", String.valueOf(uid));
				jSONObject.put("type", String.valueOf(type));
				jSONObject.put("roundId", roundId);
				jSONObject.put("pf", String.valueOf(pf));
				jSONObject.put("version", version);
				jSONObject.put("imei", imei);
				
				JSONObject map = new JSONObject();
				// Keys and values are both written as strings, so {2=100} becomes
				// "betInfo":{"2":"100"}, the same shape BettingInfoRsp and PlayerStatsRsp parse
				// back.
				if(betInfo != null &&  betInfo.size()>0) {
					for(Integer key : betInfo.keySet()) {
						map.put(Integer.toString(key), Integer.toString(betInfo.get(key)));
					}
					jSONObject.put("betInfo", map);
				}
			}catch(JSONException e){
				Logger2.error(this, "toString error "+e);
			}
			// The complete payload is logged at info level on every encode, before it is written.
			Logger2.info("TurnChair", "[queryTurnChairBetting]" + jSONObject.toString());
			writer.writeString(jSONObject.toString());
			packet.setData(writer.toBytes());
		}
		public void decode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
	}
	
	//开奖id对应索引
	public static class RoundIndexRsp implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.roundIndexCmd;
		
		//参数
		public int result;
		public String roundId;
		/**
		 * Missing from the payload, index and result become 0 and roundId an empty string.
		 */
		public int index;
		
		/**
		 * Reads a flat JSON object; any parse error is logged and swallowed, leaving defaults in
		 * place.
		 */
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			
			JSONObject rst;
			try {
				rst = new JSONObject(payload); 
				result = rst.optInt("result");
				roundId = rst.optString("roundId");
				index = rst.optInt("index");
			} catch (Exception e) {
				Logger2.error("CavalierInfoRsp", "unString error "+e);
			}
		}
		public void encode(ProtoPacket packet) {
		}
		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
		
		@Override public String toString() {
			return "{"
					+ "result=" + result
					+ ", roundId=" + roundId
					+ ", rank=" + index
					+ "}";
		}
	}
	
	//开奖信息  本轮盈利
	public static class RoundInfoReq implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.roundInfoCmd;
		public String roundId;
		public int pf;
		public String version;
		/**
		 * Payload keys are roundId, pf as a string and version; put drops a null roundId or
		 * version.
		 */
		public void encode(ProtoPacket packet) {
			final ProtoWriter writer = new ProtoWriter();
			JSONObject jSONObject = new JSONObject();
			try{
				jSONObject.put("roundId", roundId);
				jSONObject.put("pf", String.valueOf(pf));
				jSONObject.put("version", version);
			}catch(JSONException e){
				Logger2.error(this, "toString error "+e);
			}
			writer.writeString(jSONObject.toString());
			packet.setData(writer.toBytes());
		}
		public void decode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
	}
	
	//历史记录
	public static class HistoryRsp implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.historyCmd;
		
		//参数
		public int result;
		/**
		 * One map per history entry with keys time, resNum, betNum, anchorUid and multiple, all
		 * strings.
		 */
		public ArrayList<Map<String,String>> recordInfo = new ArrayList<Map<String,String>>();
		/**
		 * Filled in step with recordInfo, one uid per record, so index i in both lists refers to
		 * the same history entry.
		 */
		public ArrayList<Long> anchorUids = new ArrayList<Long>();
		
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			
			JSONObject rst;
			try {
				rst = new JSONObject(payload); 
				result = rst.optInt("result");
				
				JSONArray array = rst.optJSONArray("history");
				if(array!=null&&array.length()>0){
					final int length = array.length();
					for (int i = 0; i < length; i++) {
						// getJSONObject throws on a non-object element, ending the loop through
						// the catch; records added before it remain.
						final JSONObject arrayJSONObject = array.getJSONObject(i);
						if(arrayJSONObject!=null) {

							final Map<String,String> map = new HashMap<String, String>();
							//返回数据 lotteryTime 开奖时间
							String time = DateUtils.formatTime(arrayJSONObject.optLong("lotteryTime"));
							// time is the lotteryTime field formatted by DateUtils.formatTime.
							map.put("time", time);
							
							// resNum is worked out here: when betIndex equals anchorIndex the bet
							// won and resNum is "+" followed by betNum × multiple, otherwise "0".
							// Example: betNum 50, multiple 3, both indexes 4 gives "+150"; indexes
							// 4 and 2 give "0".
							int betIndex = arrayJSONObject.optInt("betIndex");
							int anchorIndex = arrayJSONObject.optInt("anchorIndex");
							int multiple = arrayJSONObject.optInt("multiple");
							// betVal is a long, so betVal * multiple is computed in long
							// arithmetic.
							long betVal = arrayJSONObject.optLong("betNum");
							//收入判断逻辑
							if(betIndex == anchorIndex) map.put("resNum", "+" + betVal * multiple);
							else map.put("resNum", "0");
							
							map.put("betNum", String.valueOf(betVal));
							
							map.put("anchorUid", arrayJSONObject.optString("anchorUid"));
							map.put("multiple", String.valueOf(multiple));
							// A uid is added for every record, whatever anchorUid holds, which
							// keeps anchorUids aligned with recordInfo.
							long uidL = StringUtil.safeParseLong(arrayJSONObject.optString("anchorUid"));
							anchorUids.add(uidL);
							recordInfo.add(map);
						}
					}
				}
			} catch (Exception e) {
				Logger2.error("CavalierInfoRsp", "unString error "+e);
			}
		}
		public void encode(ProtoPacket packet) {
		}
		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
		
		/**
		 * Only recordInfo is printed; result and anchorUids are left out.
		 */
		@Override public String toString() {
			return "{"
					+ "recordInfo=" + recordInfo.toString()
					+ "}";
		}
	}
	
	//历史记录 数据请求
	public static class HistoryReq implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.historyReqCmd;
		public long uid;
		public int pf;
		public String version;
		public int page;
		public int pageNum;
		/**
		 * uid and pf go out as strings, while page and pageNum go out as JSON numbers.
		 */
		public void encode(ProtoPacket packet) {
			final ProtoWriter writer = new ProtoWriter();
			JSONObject jSONObject = new JSONObject();
			try{
				jSONObject.put("uid", String.valueOf(uid));
				jSONObject.put("pf", String.valueOf(pf));
				jSONObject.put("version", version);
				jSONObject.put("page", page);
				jSONObject.put("pageNum", pageNum);
			}catch(JSONException e){
				Logger2.error(this, "toString error "+e);
			}
			writer.writeString(jSONObject.toString());
			packet.setData(writer.toBytes());
		}
		public void decode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
	}
	
	//推荐列表更新
	public static class AnchorListRsp implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.anchorListCmd;
		
		
		public int result;
		/**
		 * Server field names are mapped to local keys: anchorName to nick, anchorPhoto to icon,
		 * and multiple kept as multiple, all as strings.
		 */
		public ArrayList<Map<String,String>> anchors = new ArrayList<Map<String,String>>();
		
		public void encode(ProtoPacket packet) {

		}

		/**
		 * Only the anchorInfos array is read from the payload; elements that are not objects make
		 * getJSONObject throw, ending the loop through the catch.
		 */
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			JSONObject rst;
			try {
				rst = new JSONObject(payload); 
				JSONArray array = rst.optJSONArray("anchorInfos");
				if(array!=null&&array.length()>0){
					final int length = array.length();
					for (int i = 0; i < length; i++) {
						final JSONObject arrayJSONObject = array.getJSONObject(i);
						if(arrayJSONObject!=null){

							final Map<String,String> map = new HashMap<String, String>();
							map.put("nick", arrayJSONObject.optString("anchorName"));
							map.put("icon", arrayJSONObject.optString("anchorPhoto"));
							map.put("multiple", arrayJSONObject.optString("multiple"));
							anchors.add(map);
						}
					}
				}
			} catch (Exception e) {
				Logger2.error("CavalierInfoRsp", "unString error "+e);
			}
		}
		@Override
		public Uint32 getCommandId() {
			return responseId;
		}

		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
		
		@Override public String toString() {
			return "{"
					+ "recordInfo=" + anchors.toString()
					+ "}";
		}
	}
	
	//版本号请求
	public static class VersionReq implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.versionCmd;
		public int pf;
		public String version;
		/**
		 * Same payload shape as ConfigReq and VersionInfoReq: pf as a string and version, with a
		 * null version dropped.
		 */
		public void encode(ProtoPacket packet) {
			final ProtoWriter writer = new ProtoWriter();
			JSONObject jSONObject = new JSONObject();
			try{
				jSONObject.put("pf", String.valueOf(pf));
				jSONObject.put("version", version);
			}catch(JSONException e){
				Logger2.error(this, "toString error "+e);
			}
			writer.writeString(jSONObject.toString());
			packet.setData(writer.toBytes());
		}
		public void decode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
	}
	
	//个人信息
	public static class PlayerStatsRsp implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.playerStatsCmd;
		
		public int result;
		public long uid;
		/**
		 * Read with optLong, so it is 0 when absent.
		 */
		public long diamondNum;
		public int profit;
		public int maxProfit;
		public int roundNum;
		public Map<Integer,Integer> betInfo = new HashMap<Integer,Integer>();
		public void encode(ProtoPacket packet) {

		}

		/**
		 * Flat fields fall back to 0 when absent; betInfo is cleared and then refilled from the
		 * nested JSON object, in the same way as in BettingInfoRsp.
		 */
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			JSONObject rst;
			try {
				rst = new JSONObject(payload); 
				this.result = rst.optInt("result");
				this.uid = rst.optLong("uid");
				this.diamondNum = rst.optLong("diamondNum");
				this.profit = rst.optInt("profit");
				this.maxProfit = rst.optInt("maxProfit");
				this.roundNum = rst.optInt("roundNum");
				betInfo.clear();
				JSONObject map = new JSONObject(rst.optString("betInfo"));
				if(map != null) {
					Iterator<String> it = map.keys();
				    while(it.hasNext()){
				        String key = it.next();
				        // Example: "betInfo":{"5":"10"} stores 5 → 10.
				        betInfo.put(StringUtil.safeParseInt(key), map.optInt(key));
				    }
				}
			} catch (Exception e) {
				Logger2.error("CavalierInfoRsp", "unString error "+e);
			}
		}
		@Override
		public Uint32 getCommandId() {
			return responseId;
		}

		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
		
		/**
		 * profit and maxProfit are printed under the labels todayNum and maxNum, and betInfo is
		 * left out.
		 */
		@Override public String toString() {
			return "{"
					+ "result=" + result
					+ ", uid=" + uid
					+ ", diamondNum=" + diamondNum
					+ ", todayNum=" + profit
					+ ", maxNum=" + maxProfit
					+ ", roundNum=" + roundNum
					+ "}";
		}
	}
	
	//uid对应游戏账户和版本号
	public static class UidVersionReq implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.uidVersionCmd;
		public long uid;
		public int pf;
		public String version;
		/**
		 * Sends uid and pf as decimal strings together with version.
		 */
		public void encode(ProtoPacket packet) {
			final ProtoWriter writer = new ProtoWriter();
			JSONObject jSONObject = new JSONObject();
			try{
				jSONObject.put("uid", String.valueOf(uid));
				jSONObject.put("pf", String.valueOf(pf));
				jSONObject.put("version", version);
			}catch(JSONException e){
				Logger2.error(this, "toString error "+e);
			}
			writer.writeString(jSONObject.toString());
			packet.setData(writer.toBytes());
		}
		public void decode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
	}
	
	//推送中奖信息
	public static class WinnerRsp implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.winnerCmd;
		
		public int result;
		public String roundId;
		public int rank;
		public int multiple;
		public String nick;
		public int value;
		public void encode(ProtoPacket packet) {

		}

		/**
		 * Reads six flat fields; missing ones become 0 or an empty string, and any parse error is
		 * logged and swallowed.
		 */
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			
			JSONObject rst;
			try {
				rst = new JSONObject(payload); 
				this.result = rst.optInt("result");
				this.roundId = rst.optString("roundId");
				this.rank = rst.optInt("rank");
				this.multiple = rst.optInt("multiple");
				this.nick = rst.optString("nick");
				this.value = rst.optInt("value");
			} catch (Exception e) {
				Logger2.error("CavalierInfoRsp", "unString error "+e);
			}
		}
		@Override
		public Uint32 getCommandId() {
			return responseId;
		}

		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
		
		@Override public String toString() {
			return "{"
					+ "result=" + result
					+ ", roundId=" + roundId
					+ ", rank=" + rank
					+ ", multiple=" + multiple
					+ ", nick=" + nick
					+ ", value=" + value
					+ "}";
		}
	}
	
	//获取宝马圈子号
	public static class RoundVersionReq implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.roundVersionCmd;
		public String roundId;
		public int pf;
		public String version;
		/**
		 * Payload keys are roundId, pf as a string and version; put drops a null roundId or
		 * version.
		 */
		public void encode(ProtoPacket packet) {
			final ProtoWriter writer = new ProtoWriter();
			JSONObject jSONObject = new JSONObject();
			try{
				jSONObject.put("roundId", roundId);
				jSONObject.put("pf", String.valueOf(pf));
				jSONObject.put("version", version);
			}catch(JSONException e){
				Logger2.error(this, "toString error "+e);
			}
			writer.writeString(jSONObject.toString());
			packet.setData(writer.toBytes());
		}
		public void decode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}
		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
	}

	//房间状态信息
	public static class RoundStateRsp implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.roundStateCmd;
		
		//房间状态信息参数
		public int result;
		public String roundId;
		public int phase;
		public int leftTime;
		/**
		 * One map per banker entry with keys nick, icon, rank and multiple, each read with
		 * optString.
		 */
		public ArrayList<Map<String,String>> bankerInfo = new ArrayList<Map<String,String>>();
		/**
		 * One integer per element of the infuseInfo array, kept in array order.
		 */
		public ArrayList<Integer> infuseInfo = new ArrayList<Integer>();
		
		/**
		 * Reads the round id, phase and remaining time as flat fields, then fills both lists; any
		 * exception is logged and swallowed.
		 */
		public void decode(ProtoPacket packet) {
			ProtoReader reader = new ProtoReader(packet.getData());
			String payload = reader.readString();
			
			JSONObject rst;
			try {
				rst = new JSONObject(payload); 
				result = rst.optInt("result");
				roundId = rst.optString("roundId");
				phase = rst.optInt("phase");
				leftTime = rst.optInt("leftTime");
				
				JSONArray array = rst.optJSONArray("bankerInfo");
				if(array!=null&&array.length()>0){
					final int length = array.length();
					for (int i = 0; i < length; i++) {
						// Unlike the other responses, optJSONObject returns null for an element
						// that is not an object; the null check skips it, so one bad entry does
						// not stop the loop.
						final JSONObject arrayJSONObject = array.optJSONObject(i);
						if(arrayJSONObject!=null){

							final Map<String,String> map = new HashMap<String, String>();
							map.put("nick", arrayJSONObject.optString("nick"));
							map.put("icon", arrayJSONObject.optString("icon"));
							map.put("rank", arrayJSONObject.optString("rank"));
							map.put("multiple", arrayJSONObject.optString("multiple"));
							bankerInfo.add(map);
						}
					}
				}
				
				JSONArray array2 = rst.optJSONArray("infuseInfo");
				if(array2!=null&&array2.length()>0){
					final int length = array2.length();
					for (int i = 0; i < length; i++) {
						// optInt yields 0 for elements that are not numbers, so infuseInfo gets
						// exactly one entry per array element.
						infuseInfo.add(array2.optInt(i));
					}
				}
			} catch (Exception e) {
				Logger2.error("CavalierInfoRsp", "unString error "+e);
			}
		}
		public void encode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}

		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
		
		@Override public String toString() {
			return "{"
					+ "result=" + result
					+ ", roundId=" + roundId
					+ ", phase=" + phase
					+ ", leftTime=" + leftTime
					+ ", bankerInfo=" + bankerInfo.toString()
					+ ", infuseInfo="  + infuseInfo.toString()
					+ "}";
		}
	}
	

	//配置信息
	public static class ConfigReq implements IEntProtocol {
		public static final Uint32 requestId = ServiceIds.requestCmd;
		public static final Uint32 responseId = CommandIds.configCmd;
		public int pf;
		public String version;
		/**
		 * Builds {"pf":"<pf>","version":<version>}, writes it as one string and replaces the
		 * packet data with it.
		 */
		public void encode(ProtoPacket packet) {
			final ProtoWriter writer = new ProtoWriter();
			JSONObject jSONObject = new JSONObject();
			try{
				jSONObject.put("pf", String.valueOf(pf));
				jSONObject.put("version", version);
			}catch(JSONException e){
				Logger2.error(this, "toString error "+e);
			}
			writer.writeString(jSONObject.toString());
			packet.setData(writer.toBytes());
		}
		public void decode(ProtoPacket packet) {
		}

		@Override
		public Uint32 getCommandId() {
			return responseId;
		}

		@Override
		public Uint32 getServiceId() {
			return requestId;
		}
	}
}
