package com.garvato.core.redpacket;

/**
 * One answer of an ad red packet's choice question.
 */
public class RedPacketAnswer {
    public int id;
    public String answer;
}
