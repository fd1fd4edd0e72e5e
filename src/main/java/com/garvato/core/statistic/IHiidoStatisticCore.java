package com.garvato.core.statistic;

import android.content.Context;

import com.yy.hiidostatis.api.StatisticParams;
import com.yy.hiidostatis.defs.obj.Property;
import com.yy.mobile.bizmodel.login.LoginUtil;
import com.garvato.core.IBaseCore;

import java.util.Collections;
import java.util.Map;

/**
 * Usage events for the analytics service: an event id and label per user, with optional
 * properties. Callers report under many names; those are the default methods.
 */
public interface IHiidoStatisticCore extends IBaseCore {

    void sendEventStatistic(long uid, String eventId, String label);

    void sendEventStatistic(long uid, String eventId, String label, Property property);

    void sendStatistic(String act, StatisticParams params);

    String getHdid();

    String getDeviceId(Context context);

    /** The device and session fields sent with requests that carry statistics. */
    String getStatInfo();

    default void sendVideoStatistic(long uid, String eventId, int type, com.garvato.core.channel.ChannelInfo channel, long streamId) {
        Property property = new Property();
        property.putString("type", String.valueOf(type));
        property.putString("sid", String.valueOf(channel == null ? 0 : channel.topSid));
        property.putString("subSid", String.valueOf(channel == null ? 0 : channel.subSid));
        property.putString("streamId", String.valueOf(streamId));
        sendEventStatistic(uid, eventId == null ? "video" : eventId, "", property);
    }

    default void reportStatistic(long uid, String eventId, int type, long targetUid, long streamId) {
        Property property = new Property();
        property.putString("type", String.valueOf(type));
        property.putString("targetUid", String.valueOf(targetUid));
        property.putString("streamId", String.valueOf(streamId));
        sendEventStatistic(uid, eventId == null ? "video" : eventId, "", property);
    }

    default void reportVideoEvent(long uid, String eventId, int type, long targetUid, long streamId) {
        reportStatistic(uid, eventId, type, targetUid, streamId);
    }

    default void reportHardwareDecodeState(boolean capable, boolean used, boolean initialized) {
        Property property = new Property();
        property.putString("capable", String.valueOf(capable));
        property.putString("used", String.valueOf(used));
        property.putString("initialized", String.valueOf(initialized));
        sendEventStatistic(LoginUtil.getUid(), "hardwareDecode", "", property);
    }

    static Property toProperty(Map<String, String> values) {
        Property property = new Property();
        if (values != null) {
            for (Map.Entry<String, String> entry : values.entrySet()) {
                property.putString(entry.getKey(), entry.getValue());
            }
        }
        return property;
    }

    default void entRoomHeadPhoneInfoStatics(long uid, String eventId, String label, long sid, int value, long subSid, long startTime) {
        Property property = new Property();
        property.putString("sid", String.valueOf(sid));
        property.putString("value", String.valueOf(value));
        property.putString("subSid", String.valueOf(subSid));
        property.putString("startTime", String.valueOf(startTime));
        sendEventStatistic(uid, eventId, label, property);
    }

    default void onEvent(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportAction(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportAdminAction(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportChannelSwitch(long uid, String eventId, int value, long sid, long subSid) {
        Property property = new Property();
        property.putString("eventId", String.valueOf(eventId));
        property.putString("value", String.valueOf(value));
        property.putString("sid", String.valueOf(sid));
        property.putString("subSid", String.valueOf(subSid));
        sendEventStatistic(uid, "reportChannelSwitch", "", property);
    }

    default void reportClick(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportClickEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportClickWithProps(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportCopy(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportCopyStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportELive(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportEvent(long uid, String eventId) {
        sendEventStatistic(uid, eventId, "");
    }

    default void reportEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportEvent(long uid, String eventId, String label, Map<String, String> extras) {
        sendEventStatistic(uid, eventId, label, toProperty(extras));
    }

    default void reportEvent(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportEventB(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportEventC(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportEventCustom(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportEventLog(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportEventSimple(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportEventStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportEventWithB(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportEventWithLabel(long uid, String eventId, String label, String extra) {
        sendEventStatistic(uid, eventId, label, toProperty(Collections.singletonMap("label", extra)));
    }

    default void reportEventWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportEventWithProps(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportExpose(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportJoinChannel(long uid, long sid, long subSid) {
        Property property = new Property();
        property.putString("sid", String.valueOf(sid));
        property.putString("subSid", String.valueOf(subSid));
        sendEventStatistic(uid, "reportJoinChannel", "", property);
    }

    default void reportLabelStatistic(long uid, String eventId, String label, String extra) {
        sendEventStatistic(uid, eventId, label, toProperty(Collections.singletonMap("label", extra)));
    }

    default void reportLeaveChannel(long uid, long sid, long subSid) {
        Property property = new Property();
        property.putString("sid", String.valueOf(sid));
        property.putString("subSid", String.valueOf(subSid));
        sendEventStatistic(uid, "reportLeaveChannel", "", property);
    }

    default void reportOnce(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportStat(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportStatSecond(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportStatWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportStatistic(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportStatisticSimple(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportStatisticWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportSwitchEnd(long uid, int value) {
        Property property = new Property();
        property.putString("value", String.valueOf(value));
        sendEventStatistic(uid, "reportSwitchEnd", "", property);
    }

    default void reportTagClick(long uid, String eventId, String label, String extra) {
        sendEventStatistic(uid, eventId, label, toProperty(Collections.singletonMap("label", extra)));
    }

    default void reportTimeEnd(long uid, String eventId) {
        sendEventStatistic(uid, eventId, "");
    }

    default void reportTimeEvent(long uid, boolean flag, String eventId) {
        Property property = new Property();
        property.putString("flag", String.valueOf(flag));
        property.putString("eventId", String.valueOf(eventId));
        sendEventStatistic(uid, "reportTimeEvent", "", property);
    }

    default void reportTimesEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void reportWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportWithProps(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void sendClickStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void sendDurationEvent(String eventId) {
        Property property = new Property();
        property.putString("eventId", String.valueOf(eventId));
        sendEventStatistic(LoginUtil.getUid(), "sendDurationEvent", "", property);
    }

    default void sendEvent(long uid, String eventId) {
        sendEventStatistic(uid, eventId, "");
    }

    default void sendEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void sendEvent(long uid, String eventId, String label, Map<String, String> extras) {
        sendEventStatistic(uid, eventId, label, toProperty(extras));
    }

    default void sendEvent(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void sendEventStatisticNow(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void sendEventStatisticWithLabel(long uid, String eventId, String label, String extra) {
        sendEventStatistic(uid, eventId, label, toProperty(Collections.singletonMap("label", extra)));
    }

    default void sendEventStatisticWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void sendEventWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void sendStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void sendStatistic(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void sendStatisticSimple(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void sendTimesEventStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void sendTimesStatistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void setCurrentChannel(String eventId, String label) {
        Property property = new Property();
        property.putString("eventId", String.valueOf(eventId));
        property.putString("label", String.valueOf(label));
        sendEventStatistic(LoginUtil.getUid(), "setCurrentChannel", "", property);
    }

    default void statEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statEventAlt(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statEventWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void statisActionInfo(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisContent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisContent(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void statistic(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisticAbTest(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisticAbTestWithProperty(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisticAbTestWithProperty2(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisticAbTestWithProperty3(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void statisticCommon(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisticEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisticToHiidoByEvent(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisticToHiidoByType(long uid, String eventId, String label) {
        sendEventStatistic(uid, eventId, label);
    }

    default void statisticToHiidoWithProperty(long uid, String eventId, String label, Property property) {
        sendEventStatistic(uid, eventId, label, property);
    }

    default void reportLogin(long uid, int type, String account, String result) { }
}
