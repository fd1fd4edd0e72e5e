/*
 * Builds a channel message for an honor (medal value) change that does not come from a gift. There
 * is a copy constructor, a default constructor and a constructor that reads a PMobNobelCardHonour
 * protocol message. The protocol constructor takes type, honor value and uid from fixed fields,
 * and reads the remaining values by key from extInfo depending on the type.
 */
package com.garvato.core.noble;

import com.yy.mobile.util.DontProguardClass;
import com.garvato.core.channel.ChannelMessage;

/**
 * 不以礼物方式改变的勋章值变化消息
 */
@DontProguardClass
public class NobleHonorChangeWithoutGiftMessage extends ChannelMessage {

    public int messageType; //勋章变化类型，5登陆，6非YY豆
    public int logionDaySum; // 当前累计登录天数
    public int allMoney; // 非yy豆年费
    public int increaseHonor; // 增加亲密度
    public int bigpayMonth; // 非yy豆年费包含月数
    public String source; // 增加亲密度的来源


    public NobleHonorChangeWithoutGiftMessage(NobleHonorChangeWithoutGiftMessage other) {
        super(other);
        this.messageType = other.messageType;
        this.logionDaySum = other.logionDaySum;
        this.allMoney = other.allMoney;
        this.increaseHonor = other.increaseHonor;
        this.bigpayMonth = other.bigpayMonth;
        this.source = other.source;
    }

    public NobleHonorChangeWithoutGiftMessage() {
        super();
        // Both the default and protocol constructors put the same fixed text in place.
        this.text = "123";
    }

    /**
     * 初始化
     * @param nobelCardHonour 勋章变化协议消息
     */
    public NobleHonorChangeWithoutGiftMessage(NobleProtocol.PMobNobelCardHonour nobelCardHonour) {
        super();

        this.text = "123";
        this.messageType = nobelCardHonour.type.intValue();
        this.increaseHonor = nobelCardHonour.honorValue.intValue();
        // Integer division by 10 drops the remainder, so an honorValue of 25 gives 2.
        this.increaseHonor = this.increaseHonor / 10;

        this.uid = nobelCardHonour.uid.longValue();
        this.source = nobelCardHonour.extInfo.get("source");
        // When extInfo has no "source" key, the source falls back to "MOB".
        if (source == null){
            source = "MOB";
        }
        if (nobelCardHonour.extInfo.get("nobleLevel") != null){
            // Integer.valueOf throws NumberFormatException when the value is not numeric, which
            // aborts construction.
            this.nobleLevel = Integer.valueOf(nobelCardHonour.extInfo.get("nobleLevel"));
        }
        // Type 5 fills only logionDaySum and type 6 fills only bigpayMonth and allMoney. Any other
        // type leaves all three at 0.
        if(this.messageType == 5) {
            if (nobelCardHonour.extInfo.get("sum_day") != null){
                this.logionDaySum = Integer.valueOf(nobelCardHonour.extInfo.get("sum_day"));
            }
        } else if(this.messageType == 6) {
            if (nobelCardHonour.extInfo.get("nobel_month") != null){
                this.bigpayMonth = Integer.valueOf(nobelCardHonour.extInfo.get("nobel_month"));
            }
            if (nobelCardHonour.extInfo.get("nobel_consum") != null){
                this.allMoney = Integer.valueOf(nobelCardHonour.extInfo.get("nobel_consum"));
            }
        }
        // This division runs for every type. An nobel_consum of 1999 gives 199, and an unset value
        // stays 0.
        this.allMoney = this.allMoney / 10;
    }

    @Override
    public String toString() {
        return "ChannelMessage{" +
                " nickname='" + nickname + '\'' +
                ", text='" + text + '\'' +
                ", uid=" + uid +
                ", sid=" + sid +
                ", nobleLevel=" + nobleLevel +
                ", messagetype=" + messageType +
                ", logionDaySum=" + logionDaySum +
                ", allMoney=" + allMoney +
                ", increaseHonor=" + increaseHonor +
                ", source+" + source +
                '}';
    }
}
