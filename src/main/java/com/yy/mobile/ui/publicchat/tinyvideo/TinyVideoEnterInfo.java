/*
 * Parcelable holder for a tiny video's resource id, video URL, cover URL and dpi.
 */
package com.yy.mobile.ui.publicchat.tinyvideo;

import android.os.Parcel;
import android.os.Parcelable;

public class TinyVideoEnterInfo implements Parcelable {


    public TinyVideoEnterInfo(){

    }

    public long resId;
    public String videoUrl;
    public String coverUrl;
    public float dpi;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here (long, string, string, float) must match the read order in the
        // Parcel constructor; changing one side alone shifts every later field.
        dest.writeLong(this.resId);
        dest.writeString(this.videoUrl);
        dest.writeString(this.coverUrl);
        dest.writeFloat(this.dpi);


    }

    protected TinyVideoEnterInfo(Parcel in) {
        this.resId = in.readLong();
        this.videoUrl = in.readString();
        this.coverUrl = in.readString();
        this.dpi = in.readFloat();
    }

    /**
     * Unparceling goes through the protected constructor below.
     */
    public static final Creator<TinyVideoEnterInfo> CREATOR = new Creator<TinyVideoEnterInfo>() {
        @Override
        public TinyVideoEnterInfo createFromParcel(Parcel source) {
            return new TinyVideoEnterInfo(source);
        }

        @Override
        public TinyVideoEnterInfo[] newArray(int size) {
            // Array slots start as null.
            return new TinyVideoEnterInfo[size];
        }
    };

    @Override
    public String toString() {
        return "TinyVideoEnterInfo{" +
                "resId=" + resId +
                ", videoUrl='" + videoUrl + '\'' +
                ", coverUrl='" + coverUrl + '\'' +
                ", dpi=" + dpi +
                '}';
    }
}
