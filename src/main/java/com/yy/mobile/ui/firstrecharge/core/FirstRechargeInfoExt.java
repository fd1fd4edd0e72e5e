package com.yy.mobile.ui.firstrecharge.core;

/**
 * FirstRechargeInfo with the cross-room PK offer, the cherished medal and the first-add flag the server also sends.
 */
public class FirstRechargeInfoExt extends FirstRechargeInfo {
	public boolean isShowCrossPKFlash;
	public boolean isGiveCrossPKPacket;
	public boolean hasCherishMedal;
	public int isFirstAdd;
}
