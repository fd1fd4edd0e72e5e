/*
 * A mutable record of one group member, holding identity, level, rank, role, state and medal data.
 * It is filled either by the full constructor or by copyFrom methods. Each copyFrom method takes
 * one message type and overwrites only the fields that message carries, so the others keep earlier
 * values.
 */
package com.garvato.core.paosao;

public class PaoSaoMember {
    public long uid;
    public String nickname;
    public int level;
    public int rank;
    public int role;
    public int state;
    public int medalLevel;
    public int medalCount;

    public PaoSaoMember(long uid, String nickname, int level, int rank, int role, int state, int medalLevel, int medalCount) {
        this.uid = uid;
        this.nickname = nickname;
        this.level = level;
        this.rank = rank;
        this.role = role;
        this.state = state;
        this.medalLevel = medalLevel;
        this.medalCount = medalCount;
    }

    /**
     * Every field stays at its default (0 or null) until a copyFrom method or setter fills it.
     */
    public PaoSaoMember() {

    }

    /**
     * Sets uid, nickname, level, rank, role and state; the medal fields are left untouched.
     */
    public void copyFromGroupInfo(PaoSaoMessages.GroupInfoMsg data) {
        setUid(data.uid.longValue());
        setNickname(data.nickname);
        setLevel(data.level.intValue());
        setRank(data.rank.intValue());
        setRole(data.role.intValue());
        setState(data.state.intValue());
    }

    /**
     * Only uid, nickname and state change; level, rank, role and medal fields keep their previous
     * values.
     */
    public void copyFromGroupUpdate(PaoSaoMessages.GroupUpdateMsg data) {
        setUid(data.uid.longValue());
        setNickname(data.nickname);
        // a group update always marks the state as 1
        setState(1);
    }

    /**
     * Touches only uid and the two medal fields, so medal data can be layered onto a member
     * already filled from group info.
     */
    public void copyFromMedalUpdate(PaoSaoMessages.MedalUpdateMsg data) {
        setUid(data.uid.longValue());
        setMedalLevel(data.medalLevel.intValue());
        setMedalCount(data.medalCount.intValue());
    }

    /**
     * Sets the same six fields as copyFromGroupInfo, but from a member-update message; the medal
     * fields are not changed.
     */
    public void copyFromMemberUpdate(PaoSaoMessages.MemberUpdateMsg data) {
        setRole(data.role.intValue());
        setUid(data.uid.longValue());
        setNickname(data.nickname);
        setLevel(data.level.intValue());
        setRank(data.rank.intValue());
        setState(data.state.intValue());
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getMedalLevel() {
        return medalLevel;
    }

    public void setMedalLevel(int medalLevel) {
        this.medalLevel = medalLevel;
    }

    public int getMedalCount() {
        return medalCount;
    }

    public void setMedalCount(int medalCount) {
        this.medalCount = medalCount;
    }
}
