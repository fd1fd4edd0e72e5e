/*
 * Holds a user's stock of flowers that regrows over time: a cap, the amount added each period, the
 * period in seconds, the current count, and the progress into the current period, measured from a
 * wall-clock anchor in seconds. The setInfo overloads load server values and restamp the anchor.
 * calculate later folds the elapsed time into the count, and getFlowerRemainedSecs reports the
 * time until the next increment without changing state. reset restores the -1 markers, and while
 * they are set calculate only logs and waits.
 */
package com.garvato.core.flower;

import android.os.Parcel;
import android.os.Parcelable;

import com.yy.mobile.util.log.Logger2;

/**
 * 送花信息
 * 
 */

public class FlowerInfo implements Parcelable{
	
	public FlowerInfo(){}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, six ints plus one long for the
	 * start time; changing one side without the other shifts every later field.
	 */
	public FlowerInfo(Parcel in) {
		flowerNumMax = in.readInt();
		flowerIncNum = in.readInt();
		flowerIncInterval = in.readInt();
		flowerOwnedNums = in.readInt();
		hasIncreasedSecs = in.readInt();
		flowerStartTime = in.readLong();
		trueLoveLv = in.readInt();
	}
	
	private int flowerNumMax = 3; // 最大囤花数量 
	private int flowerIncNum = 1; // 每隔一个增长周期增加的鲜花数量
	private int flowerIncInterval = 300; // 增长周期
	private int flowerOwnedNums = 0; // 当前用户的囤花
	/**
	 * A value of -1 here, together with flowerStartTime at -1, marks that no server data has
	 * arrived yet; calculate checks both.
	 */
	private int hasIncreasedSecs = -1; // 已经增长秒数
	private long flowerStartTime = -1;//空闲计时开始的时间，秒
	private int trueLoveLv = 0;//获得鲜花后主播的真爱等级
	
	private long currentSec() 
	{
		return System.currentTimeMillis() / 1000;
	}
	
	/**
	 * Both overloads restamp the anchor with the current second, so hassec counts as progress up
	 * to now; this one keeps the existing cap, increment and period.
	 */
	public void setInfo(int num, int hassec, int lv)
	{
		flowerOwnedNums = num;
		hasIncreasedSecs = hassec;
		flowerStartTime = currentSec();
		trueLoveLv = lv;
	}
	
	public void setInfo(int numMax, int incNum, int interval,int num, int hassec) {
		flowerNumMax = numMax;
		flowerIncNum = incNum;
		flowerIncInterval = interval;
		flowerOwnedNums = num;
		hasIncreasedSecs = hassec;
		flowerStartTime = currentSec();
	}

	public int getTrueLoveLv()
	{
		return trueLoveLv;
	}
	
	public int getFlowerNumMax() {
		return flowerNumMax;
	}

	public int getFlowerIncNum() {
		return flowerIncNum;
	}
	
	public long getFlowerStartTime()
	{
		return flowerStartTime;
	}

	public int getFlowerIncInterval() {
		return flowerIncInterval;
	}

	public int getHasIncreasedSecs() {
		return hasIncreasedSecs;
	}

	public int getFlowerOwnedNums() {
		return flowerOwnedNums;
	}
	
	public void setFlowerOwnedNums(int flowerOwnedNums){
		this.flowerOwnedNums = flowerOwnedNums;
	}

	public int getFlowerRemainedSecs() {
		// Example: period 300, progress 100 and 50 seconds since the anchor give 150; a negative
		// result is reported as 0.
		int remain = flowerIncInterval - hasIncreasedSecs - (int)(currentSec() - flowerStartTime);
		return remain > 0 ? remain : 0;
	}
	
	public void calculate()
	{
		if(flowerStartTime==-1&&hasIncreasedSecs==-1)//啊，我还没有收到花信息呢
		{
			Logger2.info("hjinw", "waiting for flower query rsp", new Object[0]);
		}
		else
		{
			// Example: anchor 1000, now 1650, progress 100, period 300 and increment 1 give secs
			// 750, so two flowers are added and progress becomes 150 from a new anchor of now;
			// reaching the cap clamps the count and drops the progress.
			int secs=(int)(currentSec()-flowerStartTime)+hasIncreasedSecs;
			int nums=secs/flowerIncInterval*flowerIncNum;
			flowerStartTime=currentSec();
			hasIncreasedSecs=secs%flowerIncInterval;
			flowerOwnedNums+=nums;
			if(flowerOwnedNums>=flowerNumMax)
			{
				flowerOwnedNums=flowerNumMax;
				hasIncreasedSecs = 0;
			}
			if(!Logger2.isDebugDisabled())
				Logger2.debug("hjinw", "flower = "+toString(), new Object[0]);
		}
	}
	
	public boolean hasMaxOwnerNums() {
		return flowerOwnedNums == flowerNumMax;
	}
	
	public void reset()
	{
		hasIncreasedSecs = -1;
		flowerStartTime = -1;
		flowerOwnedNums = 0;
		trueLoveLv = 0;
	}
	
	@Override
	public String toString() {
		return "FlowerInfo[flowerNumMax = " + flowerNumMax
				+ ", flowerIncNum = " + flowerIncNum
				+ ", flowerIncInterval = " + flowerIncInterval
				+ ", flowerOwnedNums = " + flowerOwnedNums
				+ ", hasIncreasedSecs = " + hasIncreasedSecs + "]";
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(flowerNumMax);
		dest.writeInt(flowerIncNum);
		dest.writeInt(flowerIncInterval);
		dest.writeInt(flowerOwnedNums);
		dest.writeInt(hasIncreasedSecs);
		dest.writeLong(flowerStartTime);
		dest.writeInt(trueLoveLv);
	}
	
	public static final Parcelable.Creator<FlowerInfo> CREATOR = new Creator<FlowerInfo>() {  
        public FlowerInfo createFromParcel(Parcel in) {  
            return new FlowerInfo(in);   
        }   
  
        public FlowerInfo[] newArray(int size) {   
            return new FlowerInfo[size];   
        }   
    };  
}
