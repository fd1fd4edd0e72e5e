package com.garvato.core.flower;

import com.garvato.core.IBaseCore;

/**
 * 送花的内核
 * 
 */
public interface IFlowerCore extends IBaseCore {
	
	/**
	 * 发送获取鲜花信息请求
	 */
	public void queryFlowerInfo();

	/**
	 * 送花
	 */
	public boolean sendFlower(long toUid, int number);
	
	/**
	 * 获取送花信息
	 */
	public FlowerInfo getFlowerInfo();
	
	/**
	 * 重置送花信息
	 */
	public void resetFlowerInfo();
}
