package com.garvato.core.mobilelive;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of an anchor's replays, as parsed by MobileLiveCoreImpl from the record lists.
 * isLastPage is 1 on the last page, 0 otherwise.
 */
public class AnchorReplayInfo {
    public int isLastPage;
    public List<AnchorReplayPageInfo> replayList = new ArrayList<>();
    public int page;

    public boolean isLastPage() {
        return isLastPage == 1;
    }

    @Override
    public String toString() {
        return "AnchorReplayInfo{isLastPage=" + isLastPage + ", page=" + page + ", replayList=" + replayList + '}';
    }

    /** Parcelable so that a replay list survives its fragment's saved state. */
    public static class AnchorReplayPageInfo implements Parcelable {
        public long anchorUid;
        public int ballotCount;
        public int guestCount;
        public int record_viewer;
        public String title;
        public long startTime;
        public long endTime;
        public String video_url;
        public String image_url;
        public int flag;
        public String live_id;
        public int vr;
        public String location;

        public AnchorReplayPageInfo() {
        }

        protected AnchorReplayPageInfo(Parcel in) {
            anchorUid = in.readLong();
            ballotCount = in.readInt();
            guestCount = in.readInt();
            record_viewer = in.readInt();
            title = in.readString();
            startTime = in.readLong();
            endTime = in.readLong();
            video_url = in.readString();
            image_url = in.readString();
            flag = in.readInt();
            live_id = in.readString();
            vr = in.readInt();
            location = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(anchorUid);
            dest.writeInt(ballotCount);
            dest.writeInt(guestCount);
            dest.writeInt(record_viewer);
            dest.writeString(title);
            dest.writeLong(startTime);
            dest.writeLong(endTime);
            dest.writeString(video_url);
            dest.writeString(image_url);
            dest.writeInt(flag);
            dest.writeString(live_id);
            dest.writeInt(vr);
            dest.writeString(location);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<AnchorReplayPageInfo> CREATOR = new Creator<AnchorReplayPageInfo>() {
            @Override
            public AnchorReplayPageInfo createFromParcel(Parcel in) {
                return new AnchorReplayPageInfo(in);
            }

            @Override
            public AnchorReplayPageInfo[] newArray(int size) {
                return new AnchorReplayPageInfo[size];
            }
        };

        @Override
        public String toString() {
            return "AnchorReplayPageInfo{anchorUid=" + anchorUid + ", title=" + title + ", live_id=" + live_id + '}';
        }
    }
}
