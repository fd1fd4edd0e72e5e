package com.garvato.core.channel.audience;

/**
 * A noble who holds a super seat in the channel.
 */
public class SuperSeatInfo {
    public long uid;
    public String nick;
    public int grade;
    public long honour;
    public String jifen;
    public int showInChn;
    public int showTime;
}
