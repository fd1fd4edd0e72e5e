package com.garvato.core.redpacket;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The gift won with an ad red packet, from the extend of the grab reply. It travels inside
 * GrabRedPacketInfo's parcel.
 */
public class AdRedPacketResult implements Parcelable {
    public String redPacketId;
    public String gift_id;
    public String gift_name;
    public String gift_award_url;
    public long gift_grab_rediamond;
    public String gift_icon_url;
    public String gift_ticket;
    public int gift_type;

    public AdRedPacketResult() {
    }

    protected AdRedPacketResult(Parcel in) {
        redPacketId = in.readString();
        gift_id = in.readString();
        gift_name = in.readString();
        gift_award_url = in.readString();
        gift_grab_rediamond = in.readLong();
        gift_icon_url = in.readString();
        gift_ticket = in.readString();
        gift_type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(redPacketId);
        dest.writeString(gift_id);
        dest.writeString(gift_name);
        dest.writeString(gift_award_url);
        dest.writeLong(gift_grab_rediamond);
        dest.writeString(gift_icon_url);
        dest.writeString(gift_ticket);
        dest.writeInt(gift_type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<AdRedPacketResult> CREATOR = new Creator<AdRedPacketResult>() {
        @Override
        public AdRedPacketResult createFromParcel(Parcel in) {
            return new AdRedPacketResult(in);
        }

        @Override
        public AdRedPacketResult[] newArray(int size) {
            return new AdRedPacketResult[size];
        }
    };
}
