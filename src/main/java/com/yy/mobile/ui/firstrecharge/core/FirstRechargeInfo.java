package com.yy.mobile.ui.firstrecharge.core;

/**
 * The user's first-recharge state: days since registering, number of payments, and the offer's flags.
 */
public class FirstRechargeInfo {
	public int regDate;
	public int payTimes;
	public boolean isFirstPay;
	public boolean isShowFlash;
	public boolean isNeedShow;
}
