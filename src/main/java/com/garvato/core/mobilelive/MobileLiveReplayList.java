/*
 * Parcelable container that lets a list of replay entries pass between Android components. The
 * outer list writes its items as a typed list and rebuilds them through the nested item's CREATOR.
 * Each item writes its fields in a fixed order and reads them back in that same order. Items are
 * identified by live_id alone for equality and hashing.
 */
package com.garvato.core.mobilelive;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MobileLiveReplayList implements Parcelable {
    /**
     * Public and mutable; after construction it holds an empty list until filled.
     */
    public List<MobileLiveReplayItem> replayList = new ArrayList<MobileLiveReplayItem>();
    

    public MobileLiveReplayList() {
        this.replayList = new ArrayList<MobileLiveReplayItem>();
    }

    public MobileLiveReplayList(Parcel in) {
        // Delegating to this() ensures the list exists before readTypedList appends into it.
        this();
        in.readTypedList(this.replayList, MobileLiveReplayItem.CREATOR);
    }

    @Override
    public int describeContents() {
        // Zero declares that the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int dest) {
        // Each item is written through its own writeToParcel; the dest flags are not used.
        out.writeTypedList(this.replayList);
    }

    /**
     * Android locates this static field named CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<MobileLiveReplayList> CREATOR = new Parcelable.Creator<MobileLiveReplayList>() {

        @Override
        public MobileLiveReplayList createFromParcel(Parcel in) {
            return new MobileLiveReplayList(in);
        }

        @Override
        public MobileLiveReplayList[] newArray(int size) {
            return new MobileLiveReplayList[size];
        }
    };

    @Override
    public String toString() {
        return "[ replayList = "+replayList+"]";
    }

    public static class MobileLiveReplayItem implements Parcelable {

        public long anchorUid;
        public int ballotCount;
        public int guestCount;
        public int record_viewer;
        public String live_id;
        public String location;
        public String title;
        public long startTime;
        public long endTime;
        public String video_url;
        public String image_url;
        public int flag;

        public MobileLiveReplayItem() {
        }

        /**
         * Reads must mirror writeToParcel field for field. live_id comes last on both sides even
         * though it is declared earlier. Any change in order or fields must be made in both
         * places, or later fields are misread.
         */
        public MobileLiveReplayItem(Parcel in) {
            anchorUid = in.readLong();
            ballotCount = in.readInt();
            guestCount = in.readInt();
            record_viewer = in.readInt();
            location = in.readString();
            title = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            video_url = in.readString();
            image_url = in.readString();
            flag = in.readInt();
            live_id = in.readString();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int dest) {
            // Field order here defines the wire layout that the Parcel constructor reads back.
            out.writeLong(anchorUid);
            out.writeInt(ballotCount);
            out.writeInt(guestCount);
            out.writeInt(record_viewer);
            out.writeString(location);
            out.writeString(title);
            out.writeLong(startTime);
            out.writeLong(endTime);
            out.writeString(video_url);
            out.writeString(image_url);
            out.writeInt(flag);
            out.writeString(live_id);
        }

        public static final Parcelable.Creator<MobileLiveReplayItem> CREATOR = new Parcelable.Creator<MobileLiveReplayItem>() {

            @Override
            public MobileLiveReplayItem createFromParcel(Parcel in) {
                return new MobileLiveReplayItem(in);
            }

            @Override
            public MobileLiveReplayItem[] newArray(int size) {
                return new MobileLiveReplayItem[size];
            }
        };


        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }

            // The getClass comparison means an instance of a subclass never equals a plain item.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            MobileLiveReplayItem otherChannelInfo = (MobileLiveReplayItem) o;

            // Equality depends only on live_id; two null live_ids count as equal.
            if (live_id != null ? !live_id.equals(otherChannelInfo.live_id) : otherChannelInfo.live_id != null) {
                return false;
            }

            return true;
        }

        @Override
        public int hashCode() {
            // Only live_id feeds the hash, matching equals, so items equal by live_id hash alike.
            return live_id != null ? live_id.hashCode() : 0;
        }

        @Override
        public String toString() {
            // Labelled MobileLiveInfo; startTime, endTime and flag are not included.
            return "MobileLiveInfo{" +
                    "ballotCount=" + ballotCount +
                    ", guestCount=" + guestCount +
                    ", anchorUid=" + anchorUid +
                    ", title=" + title +
                    ", video_url=" + video_url +
                    ", guestCount=" + guestCount +
                    ", image_url='" + image_url + '\'' +
                    ", live_id=" + live_id +
                    ", location='" + location + '\'' +
                    ", record_viewer='" + record_viewer + '\'' +
                    '}';
        }
    }

}
