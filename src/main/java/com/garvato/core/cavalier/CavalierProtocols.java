/*
 * Defines the wire messages for a task, level and profile feature, grouped under service id 168,
 * plus one request/response pair under service id 8818. Each message class reports its fixed
 * service and command id, and registerProtocols hands every class in this file to ProtosMapper in
 * one call. Requests fill a Marshaller in encode and set its bytes on the packet, while their
 * decode is empty. Responses and notifications do the reverse with an empty encode. Most decoders
 * read one string and parse it as JSON into public fields. NewUserRsp and NickGuidRsp read raw
 * Uint32 values instead, and ExtraInfoRsp reads a string map.
 */
package com.garvato.core.cavalier;

import com.yy.mobile.util.json.JsonParser;
import com.yy.mobile.util.log.Logger;
import com.yy.mobile.yyprotocol.core.Uint32;
import com.yy.mobile.yyprotocol.core.ProtoPacket;
import com.yy.mobile.yyprotocol.core.MarshalHelper;
import com.yy.mobile.yyprotocol.core.Marshaller;
import com.yy.mobile.yyprotocol.core.UnmarshalHelper;
import com.yy.mobile.yyprotocol.core.Unmarshaller;
import com.garvato.core.ent.ProtosMapper;
import com.garvato.core.ent.protos.IEntProtocol;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CavalierProtocols
{
	/**
	 * Holds the two service ids. ExtraInfoReq and ExtraInfoRsp are the only classes that use
	 * EXTRA_SERVICE_ID; every other message reports SERVICE_ID.
	 */
	public static final class CavalierServiceIds
	{
		public static final Uint32 SERVICE_ID = new Uint32(168);

		public static final Uint32 EXTRA_SERVICE_ID = new Uint32(8818);
	}

	/**
	 * Command ids are unique only within a service. The values 1 and 2 appear twice, once for
	 * NICK_GUID and once for EXTRA_INFO, and the classes that use them report different service
	 * ids. Within a request/response pair, the response id is the request id plus one (for example
	 * 215/216 and 219/220), except for the 600-series messages.
	 */
	public static final class CavalierCommands
	{
		public static final Uint32 CAVALIER_INFO_REQ = new Uint32(200);

		public static final Uint32 CAVALIER_INFO_RSP = new Uint32(201);
		
		public static final Uint32 CAVALIER_UPGRADE_REQ = new Uint32(213);
		
		public static final Uint32 CAVALIER_UPGRADE_NOTIFY = new Uint32(214);

		public static final Uint32 NICK_GUID_REQ = new Uint32(1);

		public static final Uint32 NICK_GUID_RSP = new Uint32(2);

		public static final Uint32 USER_INFO_UPDATE_REQ = new Uint32(3);

		public static final Uint32 NEW_USER_RSP = new Uint32(4);

		public static final Uint32 TASK_SURPLUS_REQ = new Uint32(215);
		public static final Uint32 TASK_SURPLUS_RSP = new Uint32(216);
		public static final Uint32 TASK_LIST_REQ = new Uint32(221);
		public static final Uint32 TASK_LIST_RSP = new Uint32(222);
		public static final Uint32 TASK_ORDER_REQ = new Uint32(219);
		public static final Uint32 TASK_ORDER_RSP = new Uint32(220);
		public static final Uint32 TASK_PROGRESS_REQ = new Uint32(223);
		public static final Uint32 TASK_PROGRESS_LIST_RSP = new Uint32(224);
		public static final Uint32 TASK_FINISH_RSP = new Uint32(225);

		/**组合攻略完成通知**/
		public static final Uint32 COMBO_TASK_FINISH_NOTIFY = new Uint32(500);
		/**抢占榜首广播**/
		public static final Uint32 COMBO_BROADCAST_NOTIFY = new Uint32(501);
		/**进入消费任务返回**/
		public static final Uint32 COMSUME_TASK_ENTER_RSP = new Uint32(602);
		/**加入频道请求成功返回**/
		public static final Uint32 COMSUME_TASK_JOIN_CHANNEL_RSP = new Uint32(601);
		/**加入频道请求**/
		public static final Uint32 COMSUME_TASK_JOIN_CHANNEL_REQ = new Uint32(600);
		/**完成任务消费通知**/
		public static final Uint32 COMSUME_TASK_FINISH_RSP = new Uint32(603);

		public static final Uint32 EXTRA_INFO_REQ = new Uint32(1);

		public static final Uint32 EXTRA_INFO_RSP = new Uint32(2);
	}

	/**
	 * Every message class defined below is listed here. A new message class reaches ProtosMapper
	 * only if it is appended to this array.
	 */
	public static void registerProtocols()
	{
		ProtosMapper.register(new Class[] {CavalierInfoReq.class,
				CavalierInfoRsp.class,

				CavalierUpGradeReq.class,
				
				CavalierUpGradeNotify.class,
				
				UserInfoUpdateReq.class, NewUserRsp.class,

				TaskSurplusReq.class,
				TaskSurplusRsp.class,
				TaskOrderReq.class,
				TaskOrderRsp.class,
				TaskListReq.class,
				TaskListRsp.class,

				TaskProgressReq.class,
				TaskProgressListRsp.class,
				TaskFinishRsp.class,

				// 昵称完善
				NickGuidReq.class, NickGuidRsp.class,

				ExtraInfoReq.class, ExtraInfoRsp.class,

				ComboBroadcastNotify.class,
				ComboTaskFinishNotify.class,

				ComsumeTaskEnterRsp.class,
				ComsumeTaskFinishRsp.class,
				ComsumeTaskJoinChannelReq.class,
				ComsumeTaskJoinChannelRsp.class});
	}

	/**
	 * Request 219. The whole body is the single string in content.
	 */
	public static class TaskOrderReq implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_ORDER_REQ; // 219,

		public String content = "";

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
		}

		@Override
		public void encode(ProtoPacket packet)
		{
			Marshaller outMarshall = new Marshaller();
			// When content is null nothing is written, so the packet carries the bytes of an empty
			// Marshaller instead of a string.
			if (content != null)
			{
				outMarshall.writeString(content);
			}

			packet.setBytes(outMarshall.toBytes());
		}
	}

	/**
	 * Decodes response 220. It keeps only the size of the order array and the date string.
	 */
	public static class TaskOrderRsp implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_ORDER_RSP; // 220,

		public int awardCount;

		public String dateStr = "";

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
			// The string is read outside the try block, so a failure in readString reaches the
			// caller instead of being logged.
			String jsonStr = new Unmarshaller(packet.getBytes()).readString();

			try
			{
				JSONObject jo = new JSONObject(jsonStr);

				// Only the number of entries is kept, not their contents. For example,
				// "taskOrderInfo":[{},{},{}] gives awardCount 3. When the key is missing or not an
				// array, awardCount keeps its previous value, which is 0 on a new instance.
				JSONArray ja = jo.optJSONArray("taskOrderInfo");
				if (ja != null)
				{
					awardCount = ja.length();
				}

				// optString returns an empty string, not null, when the key is absent.
				dateStr = jo.optString("dateStr");

			} catch (Exception e)
			{
				// A malformed JSON string stops decoding here, and the fields keep the values they
				// held before decode.
				Logger.error("CavalierInfoRsp", "unString error " + e);
			}
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public String toString()
		{
			return "{, awardCount=" + awardCount + ", dateStr=" + dateStr + "}";
		}
	}

	/**
	 * Request 221, carrying the single string in content. A null content is handled as in
	 * TaskOrderReq.
	 */
	public static class TaskListReq implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_LIST_REQ; // 221,

		public String content = "";

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
		}

		@Override
		public void encode(ProtoPacket packet)
		{
			Marshaller outMarshall = new Marshaller();
			if (content != null)
			{
				outMarshall.writeString(content);
			}

			packet.setBytes(outMarshall.toBytes());
		}
	}

	/**
	 * Decodes response 222 into a map from task id to its remaining count.
	 */
	public static class TaskListRsp implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_LIST_RSP; // 222,

		public int result;

		/**
		 * decode only adds to this map and never clears it. Decoding twice into the same instance
		 * merges both task lists.
		 */
		public HashMap<Integer, Integer> taskRewards = new HashMap<Integer, Integer>();

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
			String jsonStr = new Unmarshaller(packet.getBytes()).readString();

			try
			{
				JSONObject jo = new JSONObject(jsonStr);

				// A missing "result" key yields -1, which tells it apart from a real 0.
				result = jo.optInt("result", -1);

				JSONArray ja = jo.optJSONArray("taskList");

				// An absent or empty "taskList" leaves taskRewards unchanged.
				if (ja != null && ja.length() > 0)
				{
					for (int i = 0, len = ja.length(); i < len; i++)
					{
						// Elements that are not JSON objects make optJSONObject return null, so
						// they are skipped.
						JSONObject jso = ja.optJSONObject(i);

						if (jso != null)
						{
							// A missing taskId or surplus becomes 0. A repeated taskId overwrites
							// the earlier entry, so
							// [{"taskId":5,"surplus":2},{"taskId":5,"surplus":7}] leaves 5→7.
							taskRewards.put(jso.optInt("taskId"), jso.optInt("surplus"));
						}
					}
				}
			} catch (Exception e)
			{
				Logger.error("TaskListRsp", "unString error " + e);
			}
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public String toString()
		{
			return "{result=" + result + ", taskRewards=" + taskRewards.toString() + "}";
		}
	}

	/**
	 * Request 223, carrying the single string in content. A null content is handled as in
	 * TaskOrderReq.
	 */
	public static class TaskProgressReq implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_PROGRESS_REQ; // 223,

		public String content = "";

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
		}

		@Override
		public void encode(ProtoPacket packet)
		{
			Marshaller outMarshall = new Marshaller();
			if (content != null)
			{
				outMarshall.writeString(content);
			}

			packet.setBytes(outMarshall.toBytes());
		}
	}

	/**
	 * Decodes response 224 into one TaskProgressInfo per object in the "details" array.
	 */
	public static class TaskProgressListRsp implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_PROGRESS_LIST_RSP; // 224,

		public int result;

		public String msg;

		/**
		 * decode appends to this list without clearing it first, so the instance holds the entries
		 * of every decode call made on it.
		 */
		public List<TaskProgressInfo> taskRewards = new ArrayList<TaskProgressInfo>();

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
			String jsonStr = new Unmarshaller(packet.getBytes()).readString();

			try
			{
				JSONObject jo = new JSONObject(jsonStr);

				// As in the other decoders, an absent result becomes -1. msg becomes an empty
				// string when absent.
				result = jo.optInt("result", -1);
				msg = jo.optString("msg");

				JSONArray ja = jo.optJSONArray("details");

				if (ja != null && ja.length() > 0)
				{
					for (int i = 0, len = ja.length(); i < len; i++)
					{
						JSONObject jso = ja.optJSONObject(i);

						if (jso != null)
						{
							TaskProgressInfo tpi = new TaskProgressInfo();

							// Each absent key falls back to 0, or to an empty string for typeName.
							tpi.uid = jso.optLong("uid");
							tpi.taskType = jso.optInt("taskType");
							tpi.typeName = jso.optString("typeName");
							tpi.taskCount = jso.optInt("taskCount");
							tpi.completeCount = jso.optInt("completeCount");
							tpi.value = jso.optInt("value");
							tpi.upgradeValue = jso.optInt("upgradeValue");
							tpi.maxLevelValue = jso.optInt("maxLevelValue");
							tpi.ispromote = jso.optInt("ispromote");

							// "awardCount" is an array of numbers, unlike TaskOrderRsp, where the
							// same name is a count derived from an array's length.
							JSONArray jo2 = jso.optJSONArray("awardCount");

							// The int array is allocated only for a non-empty array. Otherwise
							// tpi.awardCount keeps whatever TaskProgressInfo's own construction
							// gave it.
							if (jo2 != null && jo2.length() > 0)
							{
								tpi.awardCount = new int[jo2.length()];

								for (int o = 0; o < tpi.awardCount.length; o++)
								{
									// Entries that cannot be read as ints become 0. For example,
									// [3,"x",4] yields {3,0,4}.
									tpi.awardCount[o] = jo2.optInt(o);
								}
							}

							taskRewards.add(tpi);
						}
					}
				}
			} catch (Exception e)
			{
				Logger.error("TaskProgerssRsp", "unString error " + e);
			}
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public String toString()
		{
			return "{result=" + result + ",mag=" + msg + ", taskRewards=" + taskRewards.toString() + "}";
		}
	}

	/**
	 * Decodes notification 225 about a finished task. Every field comes straight from the
	 * same-named JSON key.
	 */
	public static class TaskFinishRsp implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_FINISH_RSP; // 225,

		public int hintType;

		public int currentTaskId;

		public int nextKeyTaskId;

		public String taskTypeName;

		public String currentTaskName;

		public String dateStr;

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
			Logger.info("TaskSystem", "TaskFinishRsp unString");

			String jsonStr = new Unmarshaller(packet.getBytes()).readString();

			try
			{
				JSONObject jo = new JSONObject(jsonStr);

				// The ints default to 0 and the strings to an empty string when their keys are
				// missing.
				hintType = jo.optInt("hintType");
				currentTaskId = jo.optInt("currentTaskId");
				nextKeyTaskId = jo.optInt("nextKeyTaskId");
				taskTypeName = jo.optString("taskTypeName");
				currentTaskName = jo.optString("currentTaskName");
				dateStr = jo.optString("dateStr");
			} catch (Exception e)
			{
				Logger.error("TaskProgerssRsp", "unString error " + e);
			}
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public String toString()
		{
			return "{" + ",hintType=" + hintType + ", currentTaskId=" + currentTaskId + ", nextTaskId="
					+ nextKeyTaskId + ", taskTypeName=" + taskTypeName + ", currentTaskName"
					+ currentTaskName + ", dateStr" + dateStr + "}";
		}
	}

	/**
	 * Request 215, carrying the single string in content. A null content is handled as in
	 * TaskOrderReq.
	 */
	public static class TaskSurplusReq implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_SURPLUS_REQ; // 215

		public String content = "";

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
		}

		@Override
		public void encode(ProtoPacket packet)
		{
			Marshaller outMarshall = new Marshaller();

			if (content != null)
			{
				outMarshall.writeString(content);
			}

			packet.setBytes(outMarshall.toBytes());
		}
	}

	/**
	 * Decodes response 216, the remaining count for a single task.
	 */
	public static class TaskSurplusRsp implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.TASK_SURPLUS_RSP; // 216

		public int result;

		public int taskId;

		public int surplus;

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
			String jsonStr = new Unmarshaller(packet.getBytes()).readString();

			try
			{
				JSONObject jo = new JSONObject(jsonStr);

				// result falls back to -1, while taskId and surplus fall back to 0. For example,
				// {"taskId":9} gives result -1, taskId 9 and surplus 0.
				result = jo.optInt("result", -1);
				taskId = jo.optInt("taskId");
				surplus = jo.optInt("surplus");

			} catch (Exception e)
			{
				Logger.error("CavalierInfoRsp", "unString error " + e);
			}
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public String toString()
		{
			return "{result=" + result + ", taskId=" + taskId + ", surplus=" + surplus + "}";
		}
	}

	/**
	 * Request 200. Its body is the single string in content.
	 */
	public static class CavalierInfoReq implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.CAVALIER_INFO_REQ; // 200

		public long uid;

		public int level;

		public String content = "";

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
		}

		@Override
		public void encode(ProtoPacket packet)
		{
			Marshaller outMarshall = new Marshaller();

			outMarshall.writeString(content);

			packet.setBytes(outMarshall.toBytes());
		}
	}

	/**
	 * Decodes response 201 by handing the whole JSON string to JsonParser, which maps it onto a
	 * CavalierInfo.
	 */
	public static class CavalierInfoRsp implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168

		public static final Uint32 COMMAND_ID = CavalierCommands.CAVALIER_INFO_RSP; // 201

		public CavalierInfo cavalierInfo;

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public void decode(ProtoPacket input)
		{
			String jsonStr = new Unmarshaller(input.getBytes()).readString();

			try
			{
				// If parsing throws, the error is logged and cavalierInfo keeps its previous
				// value, which is null on a new instance.
				cavalierInfo = JsonParser.parseJsonObject(jsonStr, CavalierInfo.class);

			} catch (Exception e)
			{
				Logger.error("CavalierInfoRsp", "unString error " + e);
			}
		}

		@Override
		public String toString()
		{
			return "{cavalier=" + cavalierInfo + "}";
		}
	}
	
	/**
	 * Request 213, carrying the single string in content. A null content is handled as in
	 * TaskOrderReq.
	 */
	public static class CavalierUpGradeReq implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.CAVALIER_UPGRADE_REQ; // 213

		public String content = "";

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
		}

		@Override
		public void encode(ProtoPacket packet)
		{
			Marshaller outMarshall = new Marshaller();

			if (content != null)
			{
				outMarshall.writeString(content);
			}

			packet.setBytes(outMarshall.toBytes());
		}
	}
	
	/**
	 * Decodes push 214, which carries the user id and three level values.
	 */
	public static class CavalierUpGradeNotify implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168,

		public static final Uint32 COMMAND_ID = CavalierCommands.CAVALIER_UPGRADE_NOTIFY; // 214

		public long uid;
		
		public int level;
		
		public int medalLevel;
		
		public int comboLevel;
		
		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public void decode(ProtoPacket input)
		{
			String jsonStr = new Unmarshaller(input.getBytes()).readString();

			try
			{
				// The numeric fields default to 0 when their keys are absent. The parsed
				// comboLevel is not included in toString.
				JSONObject jso = new JSONObject(jsonStr);
				
				uid = jso.optLong("uid");

				level = jso.optInt("level");
				
				medalLevel = jso.optInt("medalLevel");
				
				comboLevel = jso.optInt("comboLevel");
			} catch (Exception e)
			{
				Logger.error("CavalierUpGradeNotify", "unString error " + e);
			}

		}
		
		@Override
		public String toString()
		{
			return "{level=" + level + "medalLevel=" + medalLevel + "uid=" + uid + "}";
		}
		
	}

	/**
	 * Decodes response 4. Unlike the JSON messages, its body is a single raw Uint32 read directly
	 * from the packet bytes.
	 */
	public static class NewUserRsp implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168

		public static final Uint32 COMMAND_ID = CavalierCommands.NEW_USER_RSP; // 4

		public Uint32 result = new Uint32(0);

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
			Logger.info("TaskSystem", "NewUserRsp unString");

			Unmarshaller outMarshall = new Unmarshaller(packet.getBytes());
			// No try block surrounds this read, so a short or empty body makes readUint32's
			// failure reach the caller.
			result = outMarshall.readUint32();
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public String toString()
		{
			return "{result=" + result + "}";
		}
	}

	/**
	 * Request 3. Its body is a fixed binary sequence, not JSON.
	 */
	public static class UserInfoUpdateReq implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168

		public static final Uint32 COMMAND_ID = CavalierCommands.USER_INFO_UPDATE_REQ; // 3

		public Uint32 type = new Uint32(0);

		public String nick = "";

		public String avatarUrl = "";

		public String sign = "";

		public String region = "";

		public Uint32 flagA = new Uint32(0);

		public Uint32 flagB = new Uint32(0);

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
		}

		@Override
		public void encode(ProtoPacket packet)
		{
			Marshaller outMarshall = new Marshaller();

			// The wire order is type, nick, avatarUrl, region, sign, flagA, flagB. region is
			// written before sign, unlike the field order above. Reordering these calls changes
			// the bytes the receiver reads.
			outMarshall.writeUint32(type);
			outMarshall.writeString(nick);
			outMarshall.writeString(avatarUrl);
			outMarshall.writeString(region);
			outMarshall.writeString(sign);
			outMarshall.writeUint32(flagA);
			outMarshall.writeUint32(flagB);

			packet.setBytes(outMarshall.toBytes());
		}
	}

	// 昵称完善

	public static class NickGuidReq implements IEntProtocol
	{
		/**
		 * Request 1 under service 168. Its body is nick, avatarUrl and sign as strings, followed
		 * by flag as a Uint32, written in that order.
		 */
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168

		public static final Uint32 COMMAND_ID = CavalierCommands.NICK_GUID_REQ; // 1

		public String nick = "";

		public String avatarUrl = "";

		public String sign = "";

		public Uint32 flag = new Uint32(0);

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
		}

		@Override
		public void encode(ProtoPacket packet)
		{
			Marshaller outMarshall = new Marshaller();

			outMarshall.writeString(nick);
			outMarshall.writeString(avatarUrl);
			outMarshall.writeString(sign);
			outMarshall.writeUint32(flag);

			packet.setBytes(outMarshall.toBytes());
		}
	}

	public static class NickGuidRsp implements IEntProtocol
	{
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID; // 168

		public static final Uint32 COMMAND_ID = CavalierCommands.NICK_GUID_RSP; // 2

		/**
		 * result starts from a Uint32 built from -1, so an instance that was never decoded does
		 * not show the decoded values.
		 */
		public Uint32 result = new Uint32(-1);

		public Uint32 hintType = new Uint32(0);

		public Uint32 count = new Uint32(0);

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{
			// The check skips the debug call entirely when the log level is above debug.
			if(!Logger.isLogLevelAboveDebug())
				Logger.debug("TaskSystem", "NickGuidRsp unString");

			Unmarshaller outMarshall = new Unmarshaller(packet.getBytes());

			// The three Uint32 values are read in the order result, hintType, count. This order
			// must match the order in which they were written, and it has no error handling.
			result = outMarshall.readUint32();
			hintType = outMarshall.readUint32();
			count = outMarshall.readUint32();

		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public String toString()
		{
			return "{result=" + result + ", hintType=" + hintType + ", count=" + count + "}";
		}
	}

	// 结束 昵称完善

	public static class ExtraInfoReq implements IEntProtocol
	{
		/**
		 * Uses service 8818. The command values 1 and 2 here therefore do not collide with
		 * NICK_GUID under service 168.
		 */
		public static final Uint32 EXTRA_SERVICE_ID = CavalierServiceIds.EXTRA_SERVICE_ID; // 8818,

		public static final Uint32 COMMAND_ID = CavalierCommands.EXTRA_INFO_REQ; // 1

		public Map<String, String> info = new HashMap<String, String>();

		@Override
		public Uint32 getServiceId()
		{
			return EXTRA_SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket packet)
		{

		}

		@Override
		public void encode(ProtoPacket input)
		{
			Marshaller outMarshall = new Marshaller();

			// MarshalHelper serializes the whole info map as the body. An empty map still produces
			// the helper's encoding of zero entries.
			MarshalHelper.writeStringMap(outMarshall, info);

			input.setBytes(outMarshall.toBytes());
		}
	}

	public static class ExtraInfoRsp implements IEntProtocol
	{
		public static final Uint32 EXTRA_SERVICE_ID = CavalierServiceIds.EXTRA_SERVICE_ID; // 8818,

		public static final Uint32 COMMAND_ID = CavalierCommands.EXTRA_INFO_RSP; // 2

		public Map<String, String> info = new HashMap<String, String>();

		@Override
		public Uint32 getServiceId()
		{
			return EXTRA_SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void decode(ProtoPacket output)
		{
			Unmarshaller inMarsh = new Unmarshaller(output.getBytes());

			// Entries are read into the existing info map, so earlier contents stay in the map
			// unless a key is read again.
			UnmarshalHelper.readStringMap(inMarsh, info);
		}

		@Override
		public void encode(ProtoPacket packet)
		{
		}

		@Override
		public String toString()
		{
			return "{info=" + info.toString() + "}";
		}
	}

	/**
	 * 组合攻略完成通知 500
	 */
	public static class ComboTaskFinishNotify implements IEntProtocol
	{
		/**
		 * Notification 500. The parsed object also keeps the raw JSON text.
		 */
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID;  //168,
		
		public static final Uint32 COMMAND_ID = CavalierCommands.COMBO_TASK_FINISH_NOTIFY; //500

		public ComboTaskFinishInfo finishInfo;
		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void encode(ProtoPacket input)
		{}

		@Override
		public void decode(ProtoPacket output)
		{
			String jsonStr = new Unmarshaller(output.getBytes()).readString();

			try
			{
				finishInfo = JsonParser.parseJsonObject(jsonStr, ComboTaskFinishInfo.class);
				// The raw JSON string is stored alongside the parsed fields, so a consumer can
				// read keys that ComboTaskFinishInfo does not map.
				finishInfo.webData = jsonStr;
				// The debug string, including finishInfo.toString(), is built only when debug
				// logging is enabled.
				if(!Logger.isLogLevelAboveDebug())
				{
					Logger.debug(this, "wwd comboFinishContent="+finishInfo.toString());
				}
			} catch (Exception e)
			{
				// A failure here is logged at info level, unlike the error level used by the other
				// decoders.
				Logger.info(this,"wwd log="+e.toString());
			}
		}
	}

	/**
	 * 抢占榜首广播 501
	 */
	public static class ComboBroadcastNotify implements IEntProtocol
	{
		/**
		 * Notification 501, parsed as a whole by JsonParser into ComboBroadcastInfo.
		 */
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID;  //168,
		
		public static final Uint32 COMMAND_ID = CavalierCommands.COMBO_BROADCAST_NOTIFY; //501

		public ComboBroadcastInfo comboInfo;
		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void encode(ProtoPacket input)
		{}

		@Override
		public void decode(ProtoPacket output)
		{
			String jsonStr = new Unmarshaller(output.getBytes()).readString();

			try
			{
				// If parsing throws, comboInfo keeps its previous value, which is null on a new
				// instance.
				comboInfo = JsonParser.parseJsonObject(jsonStr,ComboBroadcastInfo.class);
			} catch (Exception e)
			{
				Logger.info(this,"wwd ex="+e.toString());
			}
		}
	}

	/**
	 * 进入消费任务返回 602
	 */
	public static class ComsumeTaskEnterRsp implements IEntProtocol
	{
		/**
		 * Response 602 about entering the consume task.
		 */
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID;  //168,
		
		public static final Uint32 COMMAND_ID = CavalierCommands.COMSUME_TASK_ENTER_RSP; //602

		public long uid;
		public int level;
		public String nick;
		public int nobleLevel;
		public int result;

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void encode(ProtoPacket input)
		{}

		@Override
		public void decode(ProtoPacket output)
		{
			String jsonStr = new Unmarshaller(output.getBytes()).readString();

			try
			{
				JSONObject jso = new JSONObject(jsonStr);

				// getInt throws when "result" is missing or not numeric, unlike opt*. The catch
				// then skips every later line, so uid, level, nick and nobleLevel keep their old
				// values.
				result = jso.getInt("result");
				uid = jso.optLong("uid");
				level = jso.optInt("level");
				nick = jso.optString("nick");
				nobleLevel = jso.optInt("nobleLevel");
			} catch (Exception e)
			{
				Logger.error("ComsumeTaskEnterRsp","unString error "+e);
			}

		}
	}

	/**
	 * 加入频道请求成功返回 601
	 */
	public static class ComsumeTaskJoinChannelRsp implements IEntProtocol
	{
		/**
		 * Response 601 about joining a channel, with the same field set as ComsumeTaskEnterRsp.
		 */
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID;  //168,
		
		public static final Uint32 COMMAND_ID = CavalierCommands.COMSUME_TASK_JOIN_CHANNEL_RSP; //601

		public long uid;
		public int level;
		public String nick;
		public int nobleLevel;
		public int result;

		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void encode(ProtoPacket input)
		{}

		@Override
		public void decode(ProtoPacket output)
		{
			String jsonStr = new Unmarshaller(output.getBytes()).readString();

			try
			{
				JSONObject jso = new JSONObject(jsonStr);

				// Every key is read with opt*, so missing keys give 0 or an empty string, and no
				// single key stops the others from being read.
				uid = jso.optLong("uid");
				level = jso.optInt("level");
				result = jso.optInt("reslut");
				nick = jso.optString("nick");
				nobleLevel = jso.optInt("nobleLevel");
			} catch (Exception e)
			{
				Logger.error("ComsumeTaskJoinChannelRsp","unString error "+e);
			}

		}
	}

	/**
	 * 加入频道请求 600
	 */
	public static class ComsumeTaskJoinChannelReq implements IEntProtocol
	{
		/**
		 * Request 600. Its body is the single string in content, written without a null check.
		 */
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID;  //168,
		
		public static final Uint32 COMMAND_ID = CavalierCommands.COMSUME_TASK_JOIN_CHANNEL_REQ; //600

		public String content = "";
		
		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void encode(ProtoPacket output)
		{
			Marshaller outMarshall = new Marshaller();

			outMarshall.writeString(content);

			output.setBytes(outMarshall.toBytes());
		}

		@Override
		public void decode(ProtoPacket output)
		{
		}
	}

	/**
	 * 完成任务消费通知 603
	 */
	public static class ComsumeTaskFinishRsp implements IEntProtocol
	{
		/**
		 * Response 603 about a completed consume task. It is parsed by JsonParser and also keeps
		 * the raw JSON.
		 */
		public static final Uint32 SERVICE_ID = CavalierServiceIds.SERVICE_ID;  //168,
		
		public static final Uint32 COMMAND_ID = CavalierCommands.COMSUME_TASK_FINISH_RSP; //603

		public ComsumeTaskFinishInfo finishInfo;
		@Override
		public Uint32 getServiceId()
		{
			return SERVICE_ID;
		}

		@Override
		public Uint32 getCommandId()
		{
			return COMMAND_ID;
		}

		@Override
		public void encode(ProtoPacket input)
		{}

		@Override
		public void decode(ProtoPacket output)
		{
			String jsonStr = new Unmarshaller(output.getBytes()).readString();
			try
			{
				finishInfo = JsonParser.parseJsonObject(jsonStr,ComsumeTaskFinishInfo.class);
				// The raw JSON string is stored on the parsed object, so its consumers can read
				// keys that ComsumeTaskFinishInfo does not map.
				finishInfo.webData = jsonStr;
			} catch (Exception e)
			{
				Logger.error("ComsumeTaskFinishRsp","unString error "+e);
			}
		}
	}
	
}
