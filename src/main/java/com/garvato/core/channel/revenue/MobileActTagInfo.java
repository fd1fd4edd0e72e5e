/*
 * Pairs an activity tag with its tag id; equality and hashing depend only on actTag.
 */
package com.garvato.core.channel.revenue;

/**
 * 手机活动信息
 */
public class MobileActTagInfo {
    public static final String TAG_ACT_ID = "tag_ActId";
    public static final String TAG_ACT_NAME = "tag_ActName";

    public String actTag;
    public String tagId;

    public MobileActTagInfo() {
    }

    public MobileActTagInfo(String actTag, String tagId) {
        this.actTag = actTag;
        this.tagId = tagId;
    }

    @Override
    public String toString() {
        return "MobileActTagInfo{" +
                "actTag='" + actTag + '\'' +
                ", tagId='" + tagId + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MobileActTagInfo that = (MobileActTagInfo) o;
        return !(actTag != null ? !actTag.equals(that.actTag) : that.actTag != null);
    }

    @Override
    public int hashCode() {
        // A null actTag hashes to 0, which matches equals treating two null tags as equal.
        return actTag != null ? actTag.hashCode() : 0;
    }
}
