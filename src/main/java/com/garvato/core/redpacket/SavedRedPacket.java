/*
 * Record of one grabbed red packet, kept per user in a JSON preference list by RedPacketCoreImpl
 * and dropped once its time is older than the age limit.
 */
package com.garvato.core.redpacket;

public class SavedRedPacket {
    public long uid;
    public long time;
    public String redpacketId = "";
    public boolean expired;// 是不是过期了

    @Override
    public String toString() {
        return "SavedRedPacket{" +
                "uid=" + uid +
                ", time=" + time +
                ", redpacketId='" + redpacketId + '\'' +
                ", expired=" + expired +
                '}';
    }
}
