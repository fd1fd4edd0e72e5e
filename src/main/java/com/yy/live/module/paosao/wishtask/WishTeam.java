/*
 * Holds one team's id, name, level, score and member count for the team picker. WishTeamView reads
 * the member count against its required count and uses the id for the stop request. It also uses
 * the name and score for the finish broadcast. The adapter displays only the name.
 */
package com.yy.live.module.paosao.wishtask;

public class WishTeam
{
    private int memberCount;
    private int teamId;
    private int teamLevel;
    private String teamName;
    private int teamScore;

    public int getMemberCount()
    {
        return this.memberCount;
    }

    public int getTeamId()
    {
        return this.teamId;
    }

    public int getTeamLevel()
    {
        return this.teamLevel;
    }

    public String getTeamName()
    {
        return this.teamName;
    }

    public int getTeamScore()
    {
        return this.teamScore;
    }

    public void setMemberCount(int memberCount)
    {
        this.memberCount = memberCount;
    }

    public void setTeamId(int teamId)
    {
        this.teamId = teamId;
    }

    public void setTeamLevel(int teamLevel)
    {
        this.teamLevel = teamLevel;
    }

    public void setTeamName(String teamName)
    {
        this.teamName = teamName;
    }

    public void setTeamScore(int teamScore)
    {
        this.teamScore = teamScore;
    }
}
