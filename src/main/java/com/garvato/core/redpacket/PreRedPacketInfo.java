/*
 * Holds the data shown before a red packet is sent, built either from a pre-send server response
 * or from a Parcel. The response constructor copies the numbers and text at once and turns null
 * strings into "", then hands ad-config parsing to TaskExecutor. Because of this, adConfigInfos
 * starts empty and is swapped for the parsed list later on another thread. The field is volatile
 * so readers see the swap. The Parcelable form carries every field except the ad configs, so an
 * unparcelled copy always has an empty ad list.
 */
package com.garvato.core.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonArray;
import com.yy.mobile.util.json.JsonUtil;
import com.yy.mobile.util.log.Logger2;
import com.yy.mobile.util.taskexecutor.TaskExecutor;

import java.util.ArrayList;
import java.util.List;

public class PreRedPacketInfo implements Parcelable {

    private int userType;//用户类型
    private long realPopularity;
    private int redPacketMinAmount;
    private long anchorGoldAmount;
    private String yesterdayUserNick = "";
    private long yesterdayMaxYBAmount;
    /**
     * Boxed so it can hold the response's value as is, including null; that is why it is parcelled
     * with writeValue.
     */
    private Boolean goldRemind = false;
    private String remindText;
    private List<String> words = new ArrayList<>();
    /**
     * Replaced as a whole by the background parser, never changed in place; volatile makes the new
     * reference visible to other threads.
     */
    private volatile List<AdConfigInfo> adConfigInfos = new ArrayList<>();

    public PreRedPacketInfo() {
    }

    /**
     * May still return the initial empty list if the background parse has not run yet or found no
     * ad data.
     */
    public List<AdConfigInfo> getAdConfigInfos() {
        return adConfigInfos;
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }

    public long getRealPopularity() {
        return realPopularity;
    }

    public void setRealPopularity(long realPopularity) {
        this.realPopularity = realPopularity;
    }

    public int getRedPacketMinAmount() {
        return redPacketMinAmount;
    }

    public void setRedPacketMinAmount(int redPacketMinAmount) {
        this.redPacketMinAmount = redPacketMinAmount;
    }

    public long getAnchorGoldAmount() {
        return anchorGoldAmount;
    }

    public void setAnchorGoldAmount(long anchorGoldAmount) {
        this.anchorGoldAmount = anchorGoldAmount;
    }

    public String getYesterdayUserNick() {
        return yesterdayUserNick;
    }

    public void setYesterdayUserNick(String yesterdayUserNick) {
        this.yesterdayUserNick = yesterdayUserNick;
    }

    public long getYesterdayMaxYBAmount() {
        return yesterdayMaxYBAmount;
    }

    public void setYesterdayMaxYBAmount(long yesterdayMaxYBAmount) {
        this.yesterdayMaxYBAmount = yesterdayMaxYBAmount;
    }

    public Boolean getGoldRemind() {
        return goldRemind;
    }

    public void setGoldRemind(Boolean goldRemind) {
        this.goldRemind = goldRemind;
    }

    public String getRemindText() {
        return remindText;
    }

    public void setRemindText(String remindText) {
        this.remindText = remindText;
    }

    public List<String> getWords() {
        return words;
    }

    public void setWords(List<String> words) {
        this.words = words;
    }

    public PreRedPacketInfo(RedPacketProtocol.PPreRedPacketRsp pPreRedPacketRsp) {
        this.userType = pPreRedPacketRsp.userType.intValue();
        this.realPopularity = pPreRedPacketRsp.realPopularity.longValue();
        this.redPacketMinAmount = pPreRedPacketRsp.redPacketMinAmount.intValue();
        this.anchorGoldAmount = pPreRedPacketRsp.anchorGoldAmount.longValue();
        this.yesterdayUserNick = pPreRedPacketRsp.yesterdayUserNick != null ? pPreRedPacketRsp.yesterdayUserNick : "";
        this.yesterdayMaxYBAmount = pPreRedPacketRsp.yesterdayMaxYbAmount.longValue();
        this.goldRemind = pPreRedPacketRsp.goldRemind;
        this.remindText = pPreRedPacketRsp.remindText != null ? pPreRedPacketRsp.remindText : "";
        // The response's list is assigned directly, not copied, so later changes to either are
        // seen by both; null passes through too.
        this.words = pPreRedPacketRsp.words;
        // ad configs are parsed off the calling thread
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                parseAdConfigs(pPreRedPacketRsp);
            }
        });

    }

    private void parseAdConfigs(RedPacketProtocol.PPreRedPacketRsp pPreRedPacketRsp) {
        // Ads are parsed only when extend exists and has an "adRPInfo" entry; otherwise
        // adConfigInfos stays the empty list.
        if (pPreRedPacketRsp.extend != null && pPreRedPacketRsp.extend.get("adRPInfo") != null) {

            String jsonArray = pPreRedPacketRsp.extend.get("adRPInfo");

            JsonParser jp = new JsonParser();
            // The entry's text is parsed as a JSON object, from which the "info" array is taken.
            JsonObject jo = jp.parse(jsonArray).getAsJsonObject();

            JsonArray info = jo.getAsJsonArray("info");
            // A missing "info" array leaves the list unchanged.
            if (info != null) {
                try {
                    // A single reference assignment, so readers get either the old empty list or
                    // the complete parsed list, never a half-filled one.
                    adConfigInfos = JsonUtil.parseJsonList(info, AdConfigInfo.class);
                } catch (Exception e) {
                    // On a parse failure the error is logged and the previous list is kept.
                    Logger2.error("PreSetPacketInfo", "->PreSetPacketInfo get info error" + "=" + e);
                }

            }
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(userType);
        dest.writeLong(realPopularity);
        dest.writeInt(redPacketMinAmount);
        dest.writeLong(anchorGoldAmount);
        dest.writeString(yesterdayUserNick);
        dest.writeLong(yesterdayMaxYBAmount);
        dest.writeValue(goldRemind);
        dest.writeString(remindText);
        // adConfigInfos is not written, so the receiving side starts with an empty list.
        dest.writeStringList(words);
    }

    protected PreRedPacketInfo(Parcel in) {
        userType = in.readInt();
        realPopularity = in.readLong();
        redPacketMinAmount = in.readInt();
        anchorGoldAmount = in.readLong();
        yesterdayUserNick = in.readString();
        yesterdayMaxYBAmount = in.readLong();
        goldRemind = (Boolean) in.readValue(Boolean.class.getClassLoader());
        remindText = in.readString();
        words = in.createStringArrayList();

    }


    public static final Creator<PreRedPacketInfo> CREATOR = new Creator<PreRedPacketInfo>() {
        @Override
        public PreRedPacketInfo createFromParcel(Parcel in) {
            return new PreRedPacketInfo(in);
        }

        @Override
        public PreRedPacketInfo[] newArray(int size) {
            return new PreRedPacketInfo[size];
        }
    };
}
