/*
 * Holds the anchor uid, background image URL, program id, play URL, title and two integer type
 * codes of a replay, and moves them between Android components as a Parcelable. The fields are
 * public and each chained setter returns this, so an instance can be filled in one expression
 * before it is written to a Parcel.
 */
package com.yy.mobile.ui.mobilelive.replay;

import android.os.Parcel;
import android.os.Parcelable;

public class ReplayLeaveInfo implements Parcelable {

    public long mAnchorUid;

    public String mBgImgUrl;

    public String mProgamId;

    public String mPlayUrl;

    public String mMobileLiveTitle;

    public int mReplayVideoType;

    public int mReplayTypeFrom;

    public ReplayLeaveInfo(){ }

    /**
     * Reads fields in exactly the order writeToParcel writes them; mReplayTypeFrom comes before
     * mReplayVideoType here, unlike the field declarations, and both methods must change together
     * or the two ints swap.
     */
    protected ReplayLeaveInfo(Parcel in) {
        mAnchorUid = in.readLong();
        mBgImgUrl = in.readString();
        mProgamId = in.readString();
        mPlayUrl = in.readString();
        mMobileLiveTitle = in.readString();
        mReplayTypeFrom = in.readInt();
        mReplayVideoType = in.readInt();

    }

    public ReplayLeaveInfo setmAnchorUid(long mAnchorUid) {
        this.mAnchorUid = mAnchorUid;
        return this;
    }

    public ReplayLeaveInfo setmBgImgUrl(String mBgImgUrl) {
        this.mBgImgUrl = mBgImgUrl;
        return this;
    }

    public ReplayLeaveInfo setmProgamId(String mProgamId) {
        this.mProgamId = mProgamId;
        return this;
    }

    public ReplayLeaveInfo setmPlayUrl(String mPlayUrl) {
        this.mPlayUrl = mPlayUrl;
        return this;
    }

    public ReplayLeaveInfo setmMobileLiveTitle(String mMobileLiveTitle) {
        this.mMobileLiveTitle = mMobileLiveTitle;
        return this;
    }

    public ReplayLeaveInfo setmReplayVideoType(int mReplayVideoType) {
        this.mReplayVideoType = mReplayVideoType;
        return this;
    }

    public ReplayLeaveInfo setmReplayTypeFrom(int mReplayTypeFrom) {
        this.mReplayTypeFrom = mReplayTypeFrom;
        return this;
    }

    @Override
    public String toString() {
        return "ReplayLeaveInfo{" +
                "mAnchorUid=" + mAnchorUid +
                ", mBgImgUrl='" + mBgImgUrl + '\'' +
                ", mProgamId='" + mProgamId + '\'' +
                ", mPlayUrl='" + mPlayUrl + '\'' +
                ", mMobileLiveTitle='" + mMobileLiveTitle + '\'' +
                ", mReplayTypeFrom=" + mReplayTypeFrom +
                ", mReplayVideoType=" + mReplayVideoType +
                '}';
    }

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null String survives the round trip, since Parcel writes it as null and readString
        // returns null.
        dest.writeLong(mAnchorUid);
        dest.writeString(mBgImgUrl);
        dest.writeString(mProgamId);
        dest.writeString(mPlayUrl);
        dest.writeString(mMobileLiveTitle);
        dest.writeInt(mReplayTypeFrom);
        dest.writeInt(mReplayVideoType);
    }

    /**
     * Uses the raw Creator type; each callback delegates to a named helper that calls the Parcel
     * constructor or allocates an array of nulls of the requested size.
     */
    public static final Creator<ReplayLeaveInfo> CREATOR = new Creator() {
        @Override
        public ReplayLeaveInfo createFromParcel(Parcel source) {
            return createReplayLeaveInfo(source);
        }

        @Override
        public ReplayLeaveInfo[] newArray(int size) {
            return createReplayLeaveInfoArray(size);
        }

        public ReplayLeaveInfo createReplayLeaveInfo(Parcel in) {
            return new ReplayLeaveInfo(in);
        }

        public ReplayLeaveInfo[] createReplayLeaveInfoArray(int size) {
            return new ReplayLeaveInfo[size];
        }
    };

}
